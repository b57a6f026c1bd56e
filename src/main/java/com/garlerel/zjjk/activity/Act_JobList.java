/*
 * Shows the jobs of one truck order passed in the launching intent and lets the driver accept,
 * reject or dispatch it, with the buttons depending on the order's status. Button clicks send
 * requests through RequestHttp with the shared defaultCallbackHandler, and results come back
 * through the base class's onRequest and onFinished hooks. onFinishedSucceed maps the request id
 * to a new status, which updateTruckOrder stores locally and broadcasts. A failed dispatch can be
 * cached with the parameters kept in requestParams and then handled as a success. The activity
 * also listens on the UPDATE_MY_TASK tag, so its EventBus registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.garlerel.zjjk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.JobAdapterNew;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.bean.TruckOrderStatus;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TruckOrderTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.CacheUtils;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.QueRenDialog;

import java.util.ArrayList;

/** 
 * @describe:  运输任务列表
 */

public class Act_JobList extends Act_Base {
	
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static Act_JobList instance;
	private ListView jobLV;
	private JobAdapterNew jobAdapter;
	private LinearLayout btnContainerLL;
	private Button rejectBtn,submitBtn;
	private ArrayList<Job> jobList;
	private Dialog inputReasonDialog;
	/**
	 * Order being shown; its status decides the buttons and its mainJobId identifies it in every
	 * request.
	 */
	private TruckOrder truckOrder;
	/**发车时的请求参数信息，需要再异常情况下缓存*/
	private String requestParams;
	/**
	 * Built on first use and then reused for later failures.
	 */
	private QueRenDialog saveDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_job_list);
		instance = this;
		// The callback handler is set up before any request can be sent, and views are found
		// before initMonitor attaches listeners and before initData sets the adapter.
		initHttpCallbackHandler();
		initView();
		initMonitor();
		initData();
		EventBus.getDefault().register(this);
	}

	private void initView(){
		((TextView)findViewById(R.id.title_tv)).setText("任务单");
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		jobLV = (ListView)findViewById(R.id.job_lv);
		btnContainerLL = (LinearLayout)findViewById(R.id.btnContainerLL);
		rejectBtn = (Button)findViewById(R.id.rejectBtn);
		submitBtn = (Button)findViewById(R.id.submitBtn);
	}

	private void initMonitor(){
		ClickListener clickListener = new ClickListener();
		findViewById(R.id.left_btn).setOnClickListener(clickListener);
		rejectBtn.setOnClickListener(clickListener);
		submitBtn.setOnClickListener(clickListener);
		jobLV.setOnItemClickListener(new ItemClickListener());
	}

	private void initData(){
		truckOrder = (TruckOrder)getIntent().getSerializableExtra(TruckOrder.class.getSimpleName());
		if(null == truckOrder){
			ToastUtil.showToast("数据异常，请重试！", Toast.LENGTH_LONG);
			finish();
		}else{
			// A missing job list becomes an empty list so the adapter and item clicks still work;
			// otherwise the adapter shares the order's own list object.
			jobList = truckOrder.jobList == null ? new ArrayList<Job>() : truckOrder.jobList;
			jobAdapter = new JobAdapterNew(this, jobList);
			jobLV.setAdapter(jobAdapter);
			changeSubmitBtnContent();
		}
	}

	/**
	 * 根据订单的状态，显示按钮的content
	 */
	private void changeSubmitBtnContent() {
		// ASSIGNED shows 接单 beside the reject button, ACCEPT_CONFIRM shows 发车 and hides reject,
		// and any other status hides the whole button bar.
		TruckOrderStatus status =TruckOrderStatus.fromValue(truckOrder.status);
		switch (status) {
		case ASSIGNED://待接单：显示 接单、拒绝
			submitBtn.setText("接单");
			break;
		case ACCEPT_CONFIRM://待发车：显示 发车
			submitBtn.setText("发车");
			rejectBtn.setVisibility(View.GONE);
			break;
		default:
			btnContainerLL.setVisibility(View.GONE);
			break;
		}
	}
	
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.left_btn:
				finish();
				break;
			case R.id.rejectBtn://拒绝
				rejectOrder();
				break;
			case R.id.submitBtn:
				submitClick();
				break;
			}
		}
	}

	/**
	 * 拒绝按钮的点击事件
	 */
	private void rejectOrder() {
		try {
			if(null==inputReasonDialog){
				// The dialog and its OK listener are created only once; later calls just show it
				// again.
				inputReasonDialog = CustomDialogUtil.getInputTwoBtnDialog(this, "拒绝接单？", "请输入拒绝理由");
				Button btn = (Button)inputReasonDialog.findViewById(R.id.ok);
				final EditText editText = (EditText)inputReasonDialog.findViewById(R.id.dialog_input_et);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String reason = editText.getText().toString().trim();
						// A blank or whitespace-only reason shakes the field and leaves the dialog
						// open.
						if(reason.length()>0){
							submitRejectTruckOrder(reason);
							inputReasonDialog.dismiss();
						}else{
							AnimShakeUtil.shake(editText);
						}

					}
				});
			}
			if(!inputReasonDialog.isShowing())inputReasonDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**提交删除车单的拒绝*/
	private void submitRejectTruckOrder(String returnReason) {
		// The reply arrives in onFinishedSucceed as id 27.
		RequestHttp.rejectTruckOrder(defaultCallbackHandler, truckOrder.mainJobId,returnReason);
	}

	private void submitClick() {
		// Every status other than ASSIGNED is handled as dispatch; the button is only visible for
		// ASSIGNED and ACCEPT_CONFIRM.
		TruckOrderStatus status =TruckOrderStatus.fromValue(truckOrder.status);
		if (status == TruckOrderStatus.ASSIGNED) {//接单
			acceptOrder();
		}else{//发车
			dispatchTruckAndSendMessage();
		}
	}

	/**提交车单的接受*/
	private void acceptOrder() {
		RequestHttp.acceptConfirm(defaultCallbackHandler, truckOrder.mainJobId);
	}

	/**发车和发车短信，一起请求*/
	private void dispatchTruckAndSendMessage() {
		// Both requests are sent together; the parameters returned by dispatchCar are kept so that
		// addFailedRequest can cache exactly this dispatch if it fails.
		requestParams = RequestHttp.dispatchCar(defaultCallbackHandler, truckOrder.mainJobId);
		RequestHttp.sendDeliveryMessage(defaultCallbackHandler, truckOrder.mainJobId);
	}

	@Override
	protected void onRequestStarted(int functionId) {
		// The delivery-message request (34) skips the base start handling, so only the dispatch
		// request reports its start.
		if(functionId!=34){
			super.onRequestStarted(functionId);
		}
	}

	@Override
	protected void onFinishedDataExpired(int functionId, String reason) {
		super.onFinishedDataExpired(functionId, reason);
		// Besides the base handling, all locally stored truck orders are deleted and the last job
		// query time is reset to 0.
		TruckOrderTable.deleteAll();
		SPRequestUtil.setMyJobLastQueryTime(0);
	}

	/**
	 * 发车请求失败时提示缓存
	 * @param functionId
	 */
	@Override
	protected void onRequestErrored(int functionId) {
		super.onRequestErrored(functionId);
		// Only a failed dispatch (9) offers caching; failed accept or reject requests get only the
		// base handling.
		if(functionId==9){
			showSaveDialog(functionId);
		}
	}

	/**
	 * 发车请求超时时提示缓存
	 * @param functionId
	 */
	@Override
	protected void onRequestTimeOuted(int functionId) {
		super.onRequestTimeOuted(functionId);
		if(functionId==9){
			showSaveDialog(functionId);
		}
	}

	/**
	 * 发车请求服务端出错时提示缓存
	 * @param functionId
	 * @param reason
	 */
	@Override
	protected void onFinishedServerErrored(int functionId, String reason) {
		super.onFinishedServerErrored(functionId, reason);
		if(functionId==9){
			showSaveDialog(functionId);
		}
	}

	/**
	 * 配置 了缓存， 才显示缓存框
	 * @param requestId
     */
	private void showSaveDialog(final int requestId) {
		// When caching is not configured, no dialog appears and the failure stays as the base
		// class reported it.
		if(CacheUtils.needCache()) {
			if (null == saveDialog) {
				saveDialog = new QueRenDialog(this);
				saveDialog.setTitleText("失败提示");
				saveDialog.setContentText("提交失败！是否要继续完成该操作，稍候再提交？");
				saveDialog.setButtonFuntion(new QueRenDialog.QuerenInterface() {

					@Override
					public void button1function() {
						saveDialog.dismiss();
						addFailedRequest(requestId);
					}

					@Override
					public void button2function() {
						saveDialog.dismiss();
					}
				});
			}
			if (!saveDialog.isShowing()) {
				try {
					saveDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 缓存失败的请求，并按成功处理
	 * @param requestId
	 */
	private void addFailedRequest(int requestId) {
		// The cached entry holds the dispatch id and the parameters from the last dispatch; the
		// request is then handled as a success, so the order moves to DISPATCH_CAR locally.
		RequestCache requestCache = new RequestCache(requestId,requestParams,null,null);
		RequestCacheTable.add(requestCache);
		onFinishedSucceed(requestId,null);
		notifyUpdateJobRequestCaches();
	}

	/**
	 * 通知 去更新Job的缓存列表
 	 */
	private void notifyUpdateJobRequestCaches() {
		EventBus.getDefault().post(true,"UPDATE_JOB_REQUEST_CACHE");
	}

	@Override
	protected void onFinishedSucceed(int what, Object msgObj) {
		TruckOrderStatus status = null;
		String successStr = "";
		// For example, id 25 toasts 接受成功！ and sets ACCEPT_CONFIRM, after which the button reads
		// 发车.
		switch (what) {
		case 25://接单
			successStr = "接受成功！";
			status = TruckOrderStatus.ACCEPT_CONFIRM;
			break;
		case 9://发车
			successStr = "发车成功！";
			status = TruckOrderStatus.DISPATCH_CAR;
			// A dispatch updates the order first and then opens the detail page for the first job;
			// an empty job list skips the page.
			showToastAndDismissLoadingDialog(successStr);
			updateTruckOrder(status);
			if(jobList != null && jobList.size() > 0){
				Job jobItem = jobList.get(0);
		    	Intent intent = new Intent(this,FragmentAct_TaskDetail.class);
		    	intent.putExtra(TruckOrder.class.getSimpleName(), truckOrder);
		    	intent.putExtra(Job.class.getSimpleName(), jobItem);
	      		startActivity(intent);
			}
			return;
		case 27://拒绝
			successStr = "拒绝成功！";
			status = TruckOrderStatus.REJECT;
			break;
		// The delivery message gets no toast or status change because the dispatch reply already
		// updated the order.
		case 34://发车短信，车单已随发车更新
			return;
		}
		showToastAndDismissLoadingDialog(successStr);
		updateTruckOrder(status);
	}

	/**更新车单状态的信息*/
	private void updateTruckOrder(TruckOrderStatus status) {
		truckOrder.status = status.getValue();
		truckOrder.onStatusChanged();
		// A rejected order is removed from the local table and the history list is told to
		// refresh; any other status is written back to the table.
		if(status == TruckOrderStatus.REJECT){//拒绝 需要删除车单，添加到历史车单中
			TruckOrderTable.deleteById(truckOrder.mainJobId);
			notifyUpdateMyFinishTruckOrder();
		}else{
			TruckOrderTable.update(truckOrder);
		}
		refreshTruckOrderUi();
		// This activity also receives this post, but as the same object, so receiveUpdateMyJob
		// ignores it.
		notifyUpdateMyTruckOrder();
	}

	private void refreshTruckOrderUi() {
		jobAdapter.notifyDataSetChanged();
		changeSubmitBtnContent();
	}

	/**通知 更新我的车单界面*/
	private void notifyUpdateMyTruckOrder(){
		EventBus.getDefault().post(truckOrder,"UPDATE_MY_TASK");
	}

	/**通知 更新历史车单界面*/
	private void notifyUpdateMyFinishTruckOrder(){
		EventBus.getDefault().post(true,"UPDATE_HISTORY_TASK");
	}

	/**接收到更新车单*/
	@Subscriber(tag = "UPDATE_MY_TASK")
	private void receiveUpdateMyJob(TruckOrder truckOrder) {
		//车单被操作列表更新，修改结束，车单不是正在处理的车单就不在处理以下流程
		if(this.truckOrder!=truckOrder){
			this.truckOrder = truckOrder;
			jobList.clear();
			jobList.addAll(truckOrder.jobList);
			refreshTruckOrderUi();
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes jobList, which is the list backing the adapter.
			Job jobItem = jobList.get(position);
	    	Intent intent = new Intent(Act_JobList.this,FragmentAct_TaskDetail.class);
	    	intent.putExtra(TruckOrder.class.getSimpleName(), truckOrder);
	    	intent.putExtra(Job.class.getSimpleName(), jobItem);
      		startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
