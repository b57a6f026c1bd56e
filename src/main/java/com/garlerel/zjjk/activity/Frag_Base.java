/*
 * Base fragment that turns network-task messages into UI callbacks and manages one shared loading
 * dialog. initHttpCallbackHandler builds a UiHandler whose receiverMessage reads msg.arg1 as the
 * request state and, for finished requests, msg.arg2 as the result code, then calls a protected
 * on* hook with msg.what as the function id. The default hooks show a toast, dismiss the loading
 * dialog, or both, and subclasses override them. For finished, timed-out and errored states,
 * onRequestAbsolutelyCompleted runs after the specific hook. Subclasses must call
 * initHttpCallbackHandler before handing defaultCallbackHandler to a request, because the field
 * stays null until then.
 */
package com.garlerel.zjjk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.network.callback.BaseCallback;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.CustomAlertDialog;

public class Frag_Base extends Fragment {
    /**
     * Null until initHttpCallbackHandler runs.
     */
    protected UiHandler defaultCallbackHandler;
    /**
     * Created on the first showLoadingDialog call and reused after that, so each fragment instance
     * has at most one loading dialog.
     */
    private CustomAlertDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment has no layout of its own; subclasses inflate and return theirs.
        return null;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        // Closes the dialog before the view goes away, so it does not stay on screen after its
        // fragment's view is gone.
        dismissLoadingDialog();
        super.onDestroyView();
    }

    /**
     * The source activity is finished after the new one starts, so Back does not return to it.
     */
    protected void intent2Page(Activity act, Class<?> act2) {
        Intent missionIntent = new Intent(act, act2);
        act.startActivity(missionIntent);
        act.finish();
    }

    protected void showLoadingDialog(String text) {
        // Any exception, for example from a missing activity or view, is printed and swallowed, so
        // showing the indicator never throws to the caller.
        try {
            if (loadingDialog == null) {
                loadingDialog = new CustomAlertDialog(getActivity(), R.style.custom_dialog_dim_disabled, R.layout.dialog_loading);
            }
            loadingDialog.show();
            TextView tv = (TextView) loadingDialog.findViewById(R.id.loading_dialog_tv);
            // A null label shows as empty text.
            tv.setText(text == null ? "" : text);
            // Touching outside the dialog does not close it, but the Back key does.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissLoadingDialog() {
        // This guard means a call does nothing when no dialog was ever created or it is already
        // hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void initHttpCallbackHandler() {
        defaultCallbackHandler = new UiHandler() {

            @Override
            public void receiverMessage(Message msg) {
                // Messages that arrive after the activity is gone or finishing are dropped, so no
                // hook runs, including onRequestAbsolutelyCompleted.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                switch (msg.arg1) {
                    case NetTaskStateListenner.STATE_STARTED:// 请求开始
                        onRequestStarted(msg.what);
                        break;
                    case NetTaskStateListenner.STATE_FINISHED:// 请求已返回结果
                        // Calls toString on msg.obj, so a finished message needs a non-null obj.
                        Logger.d(msg.obj.toString());

                        // In arg2, 1 means success with obj as the payload, and -1, -5 and -3 pass
                        // obj as a text reason. For example, arg2 -5 with obj "x" calls
                        // onFinishedServerErrored(what, "x"), which toasts the fixed prefix
                        // followed by x. An unknown code only dismisses the dialog.
                        switch (msg.arg2) {
                            case 1:
                                onFinishedSucceed(msg.what, msg.obj);
                                break;
                            case -1:
                                onFinishedErrored(msg.what, "" + msg.obj);
                                break;
                            case -5:
                                onFinishedServerErrored(msg.what, "" + msg.obj);
                                break;
                            case NetTaskStateListenner.RESULT_PARSE_ERROR:
                                onFinishedParseErrored(msg.what);
                                break;
                            case BaseCallback.RESULT_SESSION_INVALID:
                                onFinishedSessionErrored(msg.what);
                                break;
                            case -3:
                                onFinishedDataExpired(msg.what, "" + msg.obj);
                                break;
                            default:
                            	showToastAndDismissLoadingDialog(null);
                                break;
                        }

                        // Runs after every result branch, including the default one.
                        onRequestAbsolutelyCompleted(msg.what);

                        break;
                    case NetTaskStateListenner.STATE_TIME_OUT:// 请求超时
                        onRequestTimeOuted(msg.what);
                        onRequestAbsolutelyCompleted(msg.what);
                        break;
                    case NetTaskStateListenner.STATE_ERROR:// 请求出错
                        Logger.d(msg.obj.toString());
                        onRequestErrored(msg.what);
                        onRequestAbsolutelyCompleted(msg.what);
                }

            }
        };
    }
    
    protected void showToastAndDismissLoadingDialog(String toastMsg){
    	// Null or empty text skips the toast but still dismisses the dialog.
    	if (!TextUtils.isEmpty(toastMsg)){
    		ToastUtil.showToast(toastMsg, Toast.LENGTH_LONG);
    	}
    	dismissLoadingDialog();
    }

    /**
     * 开始请求<br>
     * 这时通常会有加载的效果，如loading dialog、swipeRefreshLayout
     *
     * @param functionId
     */
    protected void onRequestStarted(int functionId) {
    	// Subclasses that don't want a dialog on start override this with an empty body.
    	showLoadingDialog("正在提交");
    }

    /**
     * 网络请求超时
     *
     * @param functionId
     */
    protected void onRequestTimeOuted(int functionId) {
    	showToastAndDismissLoadingDialog("请求超时");
    }

    /**
     * 网络请求出错<br>
     * 通常情况下是断网、服务器拒绝连接、服务器无响应、返回数据格式错误等
     *
     * @param functionId
     */
    protected void onRequestErrored(int functionId) {
    	showToastAndDismissLoadingDialog("请求出错，无法连接到服务器");
    }

    /**
     * 请求成功
     *
     * @param what
     * @param msgObj
     */
    protected void onFinishedSucceed(int what, Object msgObj) {
    	// A successful request shows no toast and only closes the dialog.
    	showToastAndDismissLoadingDialog(null);
    }

    /**
     * 数据过期<br>
     * 数据时效过期或者数据过期
     *
     * @param functionId
     */
    protected void onFinishedDataExpired(int functionId, String reason) {
    	showToastAndDismissLoadingDialog("请求失败，" + reason);
    }

    /**
     * 请求异常<br>
     * 通常情况下是数据过期、当前状态不符合等
     *
     * @param functionId
     */
    protected void onFinishedErrored(int functionId, String reason) {
    	showToastAndDismissLoadingDialog("请求失败，" + reason);
    }

    /**
     * 服务器异常
     *
     * @param functionId
     * @param reason     服务器返回的异常信息,msgObj
     */
    protected void onFinishedServerErrored(int functionId, String reason) {
    	showToastAndDismissLoadingDialog("请求失败，" + reason);
    }

    /**
     * 数据解析异常
     *
     * @param functionId
     */
    protected void onFinishedParseErrored(int functionId) {
    	showToastAndDismissLoadingDialog("数据解析出错");
    }

    /**
     * Session异常
     *
     * @param functionId
     */
    protected void onFinishedSessionErrored(int functionId) {
    	// The toast and dismiss come first, then every activity is finished and the login page
    	// opens. The activity's presence is already checked by the handler before this runs.
    	showToastAndDismissLoadingDialog("登录验证信息已过期");
        Declare.getInstance().finishAllActivity();
        intent2Page(getActivity(), Act_Login.class);
    }


    /**
     * 此请求结束<br>
     * 在这里进行收尾工作<br>
     * 进到此方法时，请求已经结束，不论结果如何，所以请谨慎处理，因为如果在上面对默认行为如显示toast进行了重写<br>
     * 当错误发生时，此处的代码依然会执行，所以请在此处加入最终代码时，加以考量<br>
     * 一般用于关闭加载进度条等操作
     *
     * @param functionId
     */
    protected void onRequestAbsolutelyCompleted(int functionId) {
    }
}
