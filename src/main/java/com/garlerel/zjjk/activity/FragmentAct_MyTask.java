/*
 * Hosts the driver's task list fragment and lets the driver accept a job by typing or scanning an
 * order code. Accepting is allowed only when a transition id is stored; the code goes to
 * RequestHttp.receiveJobByBarcode, and the reply comes back through callbackHandler, which maps
 * request state and result codes to toasts or base-class handlers. A banner shows how many job
 * operations are cached in RequestCacheTable and not yet submitted. Tapping the banner uploads
 * them through SyncRequestCacheManager, whose callback refreshes the count and re-enables the
 * banner. The count is also refreshed when an EventBus event with the tag UPDATE_JOB_REQUEST_CACHE
 * carries true.
 */
package com.garlerel.zjjk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.network.SyncRequestCacheManager;
import com.garlerel.zjjk.network.callback.BaseCallback;
import com.garlerel.zjjk.util.DisplayUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.zxing.activity.CaptureActivity;

public class FragmentAct_MyTask extends FragmentAct_Base {
	
	private Button		leftBtn;
	private FragmentManager fm;
	private Frag_MyTaskVP	myTaskVPFrag;
	/**
	 * Fragment tag used both to look up an existing list fragment and to add a new one, so a
	 * recreated activity reuses the fragment the manager kept.
	 */
	private final String TAG_MY_TASK_VP="tag_my_task_vp";
	private LinearLayout warningLL;
	private TextView warningTV;
	private SyncRequestCacheManager syncRequestCacheManager;
	private Dialog dialog;
	private InputMethodManager inputMethodManager;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_act_mytask);
		fm=getSupportFragmentManager();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		initMonitor();
		initData();
		// Registered after initData has run and unregistered in onDestroy, so tagged events reach
		// receiveJobRequestCachesChanged only while the activity exists.
		EventBus.getDefault().register(this);
		// The dialog is built once and reused on every right-button tap, which is why its input
		// field is cleared on both OK and cancel.
		dialog = getInputTwoBtnDialog(this);
	}
	public Dialog getInputTwoBtnDialog(Context activity) {
		// custom dialog
		final Dialog dialog = new Dialog(activity, R.style.custom_dialog_dim_enabled);
		// 去掉Dialog标题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_input_two_btn, null);
		// Dialog width is 12/13 of the display metric x using integer division, e.g. 1080 * 12 /
		// 13 = 996 pixels; height wraps the content.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtil.getDisplayMetrics().x * 12 / 13, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(contentView, params);
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		
		tv_title.setText("接单");
		
		final EditText dialog_input_et=(EditText) dialog.findViewById(R.id.dialog_input_et);
		dialog_input_et.setHint("请输入单号");
		// 只允许输入数字和字母
		String digists = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		dialog_input_et.setKeyListener(DigitsKeyListener.getInstance(digists));
		ImageView img_scan=(ImageView) dialog.findViewById(R.id.img_scan);
		img_scan.setVisibility(View.VISIBLE);

		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// The trimmed text is read before the field is cleared. Blank input shows a toast
				// and leaves the dialog open; otherwise the dialog closes and the request's result
				// arrives on callbackHandler.
				String barCode=dialog_input_et.getText().toString().trim();
				dialog_input_et.setText("");
				if(!TextUtils.isEmpty(barCode)){
					RequestHttp.receiveJobByBarcode(callbackHandler, barCode);
					dialog.dismiss();
				}else{
					ToastUtil.showToast("请输入单号",Toast.LENGTH_SHORT);
				}
			}
		});

		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog_input_et.setText("");
			}
		});
		// Scanning closes the dialog and opens the scanner; its result comes back to
		// onActivityResult under request code 6.
		img_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openZxingAct();
			}
		});
		
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	protected void hideSoftKeyboard() {
        // The keyboard is hidden only when a view has focus, because the window token comes from
        // getCurrentFocus().
        if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

	private void initView() {
		leftBtn = (Button) findViewById(R.id.left_btn);
		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		String strName = SPUserUtil.getPersonName();
		String plateNum = SPTransitionUtil.getCurPlateNum();
		titleTV.setText(strName + "·" + plateNum);

		warningLL = (LinearLayout) findViewById(R.id.warningLL);
		warningTV = (TextView) findViewById(R.id.warningTV);
		// Starts hidden; updateJobRequestCaches shows it only when the cached count is above zero.
		warningLL.setVisibility(View.GONE);
	}
	
	private void initMonitor() {
		ClickListener cl=new ClickListener();
		leftBtn.setOnClickListener(cl);
		findViewById(R.id.right_btn).setOnClickListener(cl);
		warningLL.setOnClickListener(cl);
		// Created here, before initData, so it exists before the banner can be tapped.
		syncRequestCacheManager = new SyncRequestCacheManager(this);
		// 任务操作的同步回调
		syncRequestCacheManager.setSyncCallback(new JobRequestCachesCallback());
		
	}
	
	/**
	 * Every upload finish, success or not, shows a toast, recounts the cache, re-enables the
	 * banner that uploadJobRequestCaches disabled, and then broadcasts the change.
	 */
	private class JobRequestCachesCallback implements SyncRequestCacheManager.SyncRequestCallback {
		@Override
		public void onStart(String msg) {
			showLoadingDialog(msg);
		}

		@Override
		public void onFinish(boolean isSync, String msg) {
			if (isSync) {
				showToastAndDismissLoadingDialog("缓存任务操作提交成功！");
			} else {
				showToastAndDismissLoadingDialog(msg);
			}
			updateJobRequestCaches(); // 刷新缓数据库的缓存信息
			warningLL.setEnabled(true);
			notifyUpdateJobRequestCaches();
		}

		@Override
		public void onSessionError() {
			// Passes 0 as the request id because a sync upload has no request id from
			// callbackHandler.
			onFinishedSessionErrored(0);
		}
	}
	private void initData() {
		displayTaskFrag();
		updateJobRequestCaches();
	}
	
	/**
	 * Only a true payload triggers a recount, so the false value posted by
	 * notifyUpdateJobRequestCaches does not make this activity count a second time.
	 */
	@Subscriber(tag = "UPDATE_JOB_REQUEST_CACHE")
	private void receiveJobRequestCachesChanged(boolean updateJobs) {
		if (updateJobs) {
			updateJobRequestCaches();
		}
	}
	
	private void updateJobRequestCaches() {
		// With a count of 3 the banner reads "您有3条任务操作未提交，点击提交"; a count of 0 or less hides it.
		int count = RequestCacheTable.getJobRequestCachesCount();
		if (count > 0) {
			warningLL.setVisibility(View.VISIBLE);
			warningTV.setText("您有" + count + "条任务操作未提交，点击提交");
		} else {
			warningLL.setVisibility(View.GONE);
		}

	}
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;

			case R.id.right_btn:
				// Both accepting a job and uploading cached operations require a non-empty stored
				// transition id; otherwise the driver is told to take a vehicle first.
				if(SPTransitionUtil.getTransitionId().length()>0){
					dialog.show();
				}else{
					ToastUtil.showToast("请先接车", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.warningLL:
				if(SPTransitionUtil.getTransitionId().length()>0){
					uploadJobRequestCaches();
				}else{
					ToastUtil.showToast("请先接车", Toast.LENGTH_SHORT);
				}
				
				break;

			default:
				break;
			}
			
		}
	}
	
	
	

	/**
	 * 打开二维码识别扫描页面
	 */
	private void openZxingAct() {
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// Request code 6 is the value onActivityResult checks for a scan result.
		startActivityForResult(openCameraIntent, 6);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are cancelled, have no data or carry an empty "result" extra are ignored
		// without a message; super is called in every case.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 6: // 二维码扫描结果
				if(data!= null){
					String qrscode = data.getStringExtra("result");
					if(!TextUtils.isEmpty(qrscode)){
						RequestHttp.receiveJobByBarcode(callbackHandler, qrscode);
					}
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void uploadJobRequestCaches() {
		// When an upload starts, the banner is disabled to block repeat taps until onFinish. When
		// no upload starts, the banner is recounted so it matches the table.
		boolean isUpload = syncRequestCacheManager.startUploadJobRequestCachesIfNeed();
		if (isUpload) {
			warningLL.setEnabled(false);
		} else {
			updateJobRequestCaches();
		}
	}

	private void notifyUpdateJobRequestCaches() {
		// Posts false under the shared tag; a subscriber to this tag reads the value to decide
		// whether to refresh.
		EventBus.getDefault().post(false, "UPDATE_JOB_REQUEST_CACHE");
	}
	
	private void displayTaskFrag(){
		
		FragmentTransaction ft=fm.beginTransaction();
		// An existing fragment with the tag is reused; otherwise a new one is created, and in both
		// cases it replaces the container's contents.
		myTaskVPFrag=(Frag_MyTaskVP) fm.findFragmentByTag(TAG_MY_TASK_VP);
		if(myTaskVPFrag==null){
			myTaskVPFrag=new Frag_MyTaskVP();
		}
		ft.replace(R.id.myTaskFragRL, myTaskVPFrag, TAG_MY_TASK_VP);
		ft.commit();
	}

	/**
	 * arg1 carries the request state, arg2 the result code, what the request id, and obj the
	 * server message, which is turned into a string with "" + obj.
	 */
	UiHandler callbackHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			switch (msg.arg1) {
			case NetTaskStateListenner.STATE_STARTED: // 请求开始
				onRequestStarted(msg.what);
				break;

			case NetTaskStateListenner.STATE_FINISHED: // 请求结束
				switch (msg.arg2) {
				case 1: // 成功
					showToastAndDismissLoadingDialog("接单成功");
					// After a successful accept, the list fragment is moved to its first page and
					// refreshed.
					myTaskVPFrag.setCurrentItemZeroAndRefresh();
					break;

				case -1: // 业务错误
					showToastAndDismissLoadingDialog("" + msg.obj);
					break;
				case -3: // 数据过期
					onFinishedDataExpired(msg.what, "" + msg.obj);
					break;
				case BaseCallback.RESULT_SESSION_INVALID: // 会话失效
					onFinishedSessionErrored(msg.what);
					break;
				case -5: // 服务器错误
					onFinishedServerErrored(msg.what, "" + msg.obj);
					break;
				case NetTaskStateListenner.RESULT_PARSE_ERROR: // 解析错误
					onFinishedParseErrored(msg.what);
					break;
				default:
					showToastAndDismissLoadingDialog(null);
					break;
				}

				// Finished, timed-out and errored requests all end with
				// onRequestAbsolutelyCompleted; a started request does not.
				onRequestAbsolutelyCompleted(msg.what);
				break;

			case NetTaskStateListenner.STATE_TIME_OUT: // 请求超时
				onRequestTimeOuted(msg.what);
				onRequestAbsolutelyCompleted(msg.what);
				break;

			case NetTaskStateListenner.STATE_ERROR: // 请求出错
				onRequestErrored(msg.what);
				onRequestAbsolutelyCompleted(msg.what);
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
