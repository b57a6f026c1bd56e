/*
 * Base class for the app's activities. It registers each activity on the EventBus in onCreate and
 * unregisters it in onDestroy, so a FINISH_SELF event finishes every live screen. A lazily created
 * loading dialog is shared by the request hooks. initHttpCallbackHandler builds a UiHandler that
 * reads network task messages (what is the request id, arg1 the state, arg2 the result code, obj
 * the payload) and calls overridable hooks. By default those hooks show a toast and close the
 * dialog. onDestroy closes the dialog and drops pending handler messages, so no late result
 * reaches a destroyed screen.
 */
package com.garlerel.zjjk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.network.callback.BaseCallback;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.CustomAlertDialog;

/**
 * 活动Activity的基础类
 */
@SuppressWarnings("deprecation")
public class Act_Base extends Activity {

    /**
     * Null until a subclass calls initHttpCallbackHandler; the cleanup code checks for null.
     */
    protected UiHandler defaultCallbackHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate to be subscribed; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }
    
    /**
     * Receives the event posted by Declare.finishAllActivity; the boolean argument is ignored, and
     * activities already finishing are skipped.
     */
    @Subscriber(tag = "FINISH_SELF")
	private void finishSelf(boolean isFinishSelf) {
		if (!this.isFinishing()) {
			finish();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and queued messages removed before unregistering, so no queued
        // request result runs hooks on a destroyed activity.
        dismissLoadingDialog();
        removeDefaultCallbacHandlerMessages();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Unchecked cast: a view of another type only fails with ClassCastException where the caller
     * assigns the result.
     */
    protected <T extends View> T getView(int viewId) {
        return (T) findViewById(viewId);
    }

    /** activity加载中的弹出框 */
    private CustomAlertDialog loadingDialog;

    /**
     * <b>功能：</b>显示正在加载对话框 <br>
     */
    protected void showLoadingDialog(String loadingMsg) {
        // The dialog is built once and reused, and only its text changes on later calls. A null
        // message shows empty text, and show is skipped if the dialog is already visible. Back can
        // cancel it but touching outside cannot. Exceptions, such as a window that is gone, are
        // printed and ignored.
        try {
            if (loadingDialog == null) {
                loadingDialog = new CustomAlertDialog(this, R.style.custom_dialog_dim_disabled, R.layout.dialog_loading);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(true);
            }
            TextView loadingTv = (TextView) loadingDialog.findViewById(R.id.loading_dialog_tv);
            loadingTv.setText((loadingMsg == null) ? "" : loadingMsg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <b>功能：</b>取消正在加载对话框 <br>
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // ///////////////////////界面跳转/////////////////////////////////////

    /**
     * 跳转到目标act，并杀死传入的act.<br>
     * 
     * @param act 原act
     * @param act2 目标act
     */
    protected static void intent2Page(Activity act, Class<?> act2) {
        // Static so any Activity can be passed; the source activity is always finished after
        // starting the target.
        Intent missionIntent = new Intent(act, act2);
        act.startActivity(missionIntent);
        act.finish();
    }
    
    /**
     * Same as above, but the source is finished only when isFinishCurAct is true.
     */
    protected static void intent2Page(Activity act, Class<?> act2, boolean isFinishCurAct) {
        Intent missionIntent = new Intent(act, act2);
        act.startActivity(missionIntent);
        if (isFinishCurAct) {
            act.finish();
        }
    }
    
    protected void removeDefaultCallbacHandlerMessages(){
    	if(defaultCallbackHandler!=null){
    		// A null token removes every pending callback and message on this handler.
    		defaultCallbackHandler.removeCallbacksAndMessages(null);
    	}
    }
    
    protected void initHttpCallbackHandler() {
        defaultCallbackHandler = new UiHandler() {

            @Override
            public void receiverMessage(Message msg) {
                // Messages arriving after the activity has begun finishing are dropped, so no
                // toast or dialog is shown for it.
                if ((Act_Base.this == null) || Act_Base.this.isFinishing()) {
                    return;
                }
                // arg1: 请求状态；arg2: 请求完成后的结果
                switch (msg.arg1) {
                    case NetTaskStateListenner.STATE_FINISHED: {
                        switch (msg.arg2) {
                            // Result 1 passes the raw payload to onFinishedSucceed. The error
                            // codes below turn obj into text with "" + obj, so a null payload
                            // becomes "null", and an obj of "x" ends up as the toast "请求失败，x".
                            case 1: {
                                onFinishedSucceed(msg.what, msg.obj);
                                break;
                            }
                            case -3: {
                                onFinishedDataExpired(msg.what, "" + msg.obj);
                                break;
                            }
                            case -1: {
                                onFinishedErrored(msg.what, "" + msg.obj);
                                break;
                            }
                            case -5: {
                                onFinishedServerErrored(msg.what, "" + msg.obj);
                                break;
                            }
                            case NetTaskStateListenner.RESULT_PARSE_ERROR: {
                                onFinishedParseErrored(msg.what);
                                break;
                            }
                            case BaseCallback.RESULT_SESSION_INVALID: {
                                onFinishedSessionErrored(msg.what);
                                break;
                            }
                            // An unknown result code closes the loading dialog without any toast.
                            default: {
                                showToastAndDismissLoadingDialog(null);
                                break;
                            }
                        }
                        onRequestAbsolutelyCompleted(msg.what);
                        break;
                    }
                    case NetTaskStateListenner.STATE_TIME_OUT: {
                        onRequestTimeOuted(msg.what);
                        onRequestAbsolutelyCompleted(msg.what);
                        break;
                    }
                    case NetTaskStateListenner.STATE_ERROR: {
                        onRequestErrored(msg.what);
                        onRequestAbsolutelyCompleted(msg.what);
                        break;
                    }
                    case NetTaskStateListenner.STATE_STARTED: {
                        onRequestStarted(msg.what);
                        break;
                    }
                }

            }
        };
    }
    
    protected void showToastAndDismissLoadingDialog(String toastMsg) {
        // Null or empty text shows no toast, but the dialog is still dismissed.
        if (!TextUtils.isEmpty(toastMsg)) {
            ToastUtil.showToast(toastMsg, Toast.LENGTH_LONG);
        }
        dismissLoadingDialog();
    }

    protected void onRequestStarted(int functionId) {
        showLoadingDialog("加载中...");
    }

    protected void onRequestTimeOuted(int functionId) {
        showToastAndDismissLoadingDialog("请求超时");
    }

    protected void onRequestErrored(int functionId) {
        showToastAndDismissLoadingDialog("请求出错，无法连接到服务器");
    }

    protected void onFinishedSucceed(int functionId, Object resultObj) {
        showToastAndDismissLoadingDialog(null);
    }

    protected void onFinishedDataExpired(int functionId, String errorMsg) {
        showToastAndDismissLoadingDialog("请求失败，" + errorMsg);
    }

    protected void onFinishedErrored(int functionId, String errorMsg) {
        showToastAndDismissLoadingDialog("请求失败，" + errorMsg);
    }

    protected void onFinishedServerErrored(int functionId, String errorMsg) {
        showToastAndDismissLoadingDialog("请求失败，" + errorMsg);
    }

    protected void onFinishedParseErrored(int functionId) {
        showToastAndDismissLoadingDialog("数据解析出错");
    }

    /**
     * Shows the expiry toast and posts FINISH_SELF to finish registered activities. It then starts
     * the login screen and finishes this one.
     */
    protected void onFinishedSessionErrored(int functionId) {
        showToastAndDismissLoadingDialog("登录验证信息已过期");
        Declare.getInstance().finishAllActivity();
        Act_Base.intent2Page(this, Act_Login.class);
    }

    /**
     * Empty by default; override to run code once a request has succeeded, failed, timed out or
     * errored.
     */
    protected void onRequestAbsolutelyCompleted(int functionId) {
    	
    }
}
