/*
 * Base activity that subscribes itself to EventBus for its lifetime, shows a reusable loading
 * dialog and turns network task messages into overridable hooks. A subclass calls
 * initHttpCallbackHandler to create defaultCallbackHandler. Each message it receives is dispatched
 * by stage in arg1 and, for finished requests, by result code in arg2, with msg.what passed
 * through as the function id. The default hooks show a toast when they have text and close the
 * loading dialog, and a session error also sends the user to Act_Login.
 */
package com.garlerel.zjjk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
 * Activity基类
 */
public class FragmentAct_Base extends FragmentActivity {

	private CustomAlertDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; events tagged FINISH_SELF close this activity
        // unless it is already finishing.
        EventBus.getDefault().register(this);
	}
	
	@Subscriber(tag = "FINISH_SELF")
	private void finishSelf(boolean isFinish) {
		if (!this.isFinishing()) {
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	protected void showLoadingDialog(String text) {
		try {
			// The dialog is built once and reused on later calls; any exception while showing or
			// filling it is only printed.
			if (loadingDialog == null) {
				loadingDialog = new CustomAlertDialog(this,
						R.style.custom_dialog_dim_disabled,
						R.layout.dialog_loading);
			}
			loadingDialog.show();
			TextView tv = (TextView) loadingDialog
					.findViewById(R.id.loading_dialog_tv);
			tv.setText(text == null ? "" : text);
			// The back key may cancel the dialog, but a touch outside may not.
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void dismissLoadingDialog() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	/** notice 网络请求回调处理 */
	protected UiHandler defaultCallbackHandler;

	/**
	 * Starts target and finishes the given activity, so the new page replaces it rather than
	 * opening on top of it.
	 */
	protected static void intent2Page(Activity activity, Class<?> target) {
		Intent missionIntent = new Intent(activity, target);
		activity.startActivity(missionIntent);
		activity.finish();
	}

	/**
	 * Does nothing if initHttpCallbackHandler was never called; otherwise clears the handler's
	 * pending callbacks and messages with a null token.
	 */
	protected void removeDefaultCallbacHandlerMessages() {
		if (defaultCallbackHandler != null) {
			defaultCallbackHandler.removeCallbacksAndMessages(null);
		}
	}

	protected void initHttpCallbackHandler() {
		defaultCallbackHandler = new UiHandler() {
			@Override
			public void receiverMessage(Message msg) {
				// Messages arriving once the activity is finishing are dropped, so no hook runs.
				if (FragmentAct_Base.this == null || FragmentAct_Base.this.isFinishing()) {
					return;
				}

				// arg1: 回调阶段；arg2: 请求返回的结果码
				switch (msg.arg1) {
				case NetTaskStateListenner.STATE_STARTED:
					onRequestStarted(msg.what);
					break;
					
				case NetTaskStateListenner.STATE_FINISHED:
					// Result codes 1, session-invalid, -5, -3, -1 and parse-error each go to their
					// own hook; any other code only closes the dialog, with no toast. The message
					// texts are built by string concatenation, so a null obj arrives as "null".
					switch (msg.arg2) {
					case 1:
						onFinishedSucceed(msg.what, msg.obj);
						break;
					case BaseCallback.RESULT_SESSION_INVALID:
						onFinishedSessionErrored(msg.what);
						break;
					case -5:
						onFinishedServerErrored(msg.what, "" + msg.obj);
						break;
					case -3:
						onFinishedDataExpired(msg.what, "" + msg.obj);
						break;
					case -1:
						onFinishedErrored(msg.what, "" + msg.obj);
						break;
					case NetTaskStateListenner.RESULT_PARSE_ERROR:
						onFinishedParseErrored(msg.what);
						break;
					default:
						showToastAndDismissLoadingDialog(null);
						break;
					}
					// Every finished, error or time-out message ends with
					// onRequestAbsolutelyCompleted after its specific hook; started messages do
					// not.
					onRequestAbsolutelyCompleted(msg.what);
					break;
					
				case NetTaskStateListenner.STATE_ERROR:
					onRequestErrored(msg.what);
					onRequestAbsolutelyCompleted(msg.what);
					break;
					
				case NetTaskStateListenner.STATE_TIME_OUT:
					onRequestTimeOuted(msg.what);
					onRequestAbsolutelyCompleted(msg.what);
					break;
				}
			}
		};
	}
	
	protected void showToastAndDismissLoadingDialog(String toastMsg) {
		// Empty or null text skips the toast, but the dialog is dismissed in every case.
		if(!TextUtils.isEmpty(toastMsg)) {
			ToastUtil.showToast(toastMsg, Toast.LENGTH_LONG);
		}
		dismissLoadingDialog();
	}
	
	/** 1请求开始 */
	protected void onRequestStarted(int functionId) {
		showLoadingDialog("正在提交");
	}
	
	/** 2请求超时 */
	protected void onRequestTimeOuted(int functionId) {
		showToastAndDismissLoadingDialog("请求超时");
	}

	/** 3请求异常 */
	protected void onRequestErrored(int functionId) {
		showToastAndDismissLoadingDialog("请求出错，无法连接到服务器");
	}

	/** 4请求成功 */
	protected void onFinishedSucceed(int functionId, Object msgObj) {
		showToastAndDismissLoadingDialog(null);
	}

	/** 5请求返回，数据过期或无效 */
	protected void onFinishedDataExpired(int functionId, String msg) {
		showToastAndDismissLoadingDialog("请求失败，" + msg);
	}

	/** 6请求返回，失败 */
	protected void onFinishedErrored(int functionId, String msg) {
		showToastAndDismissLoadingDialog("请求失败，" + msg);
	}

	/** 7请求返回，服务器返回错误 */
	protected void onFinishedServerErrored(int functionId, String msg) {
		showToastAndDismissLoadingDialog("请求失败，" + msg);
	}

	/** 8请求返回，数据解析异常 */
	protected void onFinishedParseErrored(int functionId) {
		showToastAndDismissLoadingDialog("数据解析出错");
	}

	/** 9请求返回，Session过期或无效 */
	protected void onFinishedSessionErrored(int functionId) {
		showToastAndDismissLoadingDialog("登录验证信息已过期");
		// The toast comes first, then the Declare call, then intent2Page opens Act_Login and
		// finishes this activity.
		Declare.getInstance().finishAllActivity();
		intent2Page(this, Act_Login.class);
	}

	/** 10请求的最终方法 */
	protected void onRequestAbsolutelyCompleted(int functionId) {
	}
}
