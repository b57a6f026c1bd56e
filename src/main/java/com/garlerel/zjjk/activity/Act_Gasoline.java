/*
 * Shows the fuel records of the current truck and lets the driver add new ones or resend cached
 * requests that were never submitted. Setup runs in a fixed order: view lookup, listener wiring,
 * then data loading, and only then registration with the event bus, which onDestroy undoes. The
 * record list is a single instance shared with the adapter and refilled in place from OilTable. A
 * warning bar shows how many add-fuel requests are cached. Tapping it starts an upload whose
 * callback posts an event; every subscriber then recounts the cache, and the bar becomes clickable
 * again.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.GasOlineAdapter;
import com.garlerel.zjjk.bean.Oil;
import com.garlerel.zjjk.db.OilTable;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.network.SyncRequestCacheManager;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;

import java.util.ArrayList;
import java.util.List;

public class Act_Gasoline extends Act_Base {

	private Button leftBtn; // 左边按钮
	private Button rightBtn; // 右边按钮
	private ListView oilLV; // 汽油列表
	private List<Oil> oilList; // 汽油列表
	private GasOlineAdapter oilAdapter;
	private TextView oilTxt;

	private SyncRequestCacheManager syncRequestCacheManager;
	private LinearLayout warningLL;
	private TextView warningTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_gasoline);
		
		Logger.i("GasolineActivity  加油记录页面   onCreateView");

		initView();
		initMonitor();
		initData();

		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);

		((TextView) findViewById(R.id.title_tv)).setText("加油记录");

		// The add button shows only its drawable, so its text is cleared.
		rightBtn.setText("");
		rightBtn.setBackgroundResource(R.drawable.sel_right_btn_add);
		oilLV = (ListView) findViewById(R.id.list_oil_record);
		View emptyView = findViewById(R.id.emptyView);
		oilLV.setEmptyView(emptyView);
		oilTxt = (TextView) findViewById(R.id.oilTxt);

		warningLL = (LinearLayout) findViewById(R.id.warningLL);
		warningTV = (TextView) findViewById(R.id.warningTV);

		warningLL.setVisibility(View.GONE);
	}

	private void initMonitor() {
		ClickListener clickListener = new ClickListener();
		leftBtn.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);		
		warningLL.setOnClickListener(clickListener);
		
		syncRequestCacheManager = new SyncRequestCacheManager(this);
		syncRequestCacheManager.setSyncCallback(new OilRequestCachesCallback());
	}

	private void initData() {
		String strName = SPUserUtil.getPersonName();
		String strPlateNum = SPTransitionUtil.getCurPlateNum();
		oilTxt.setText("当前司机 : " + strName + "·" + strPlateNum);

		oilList = new ArrayList<Oil>();
		oilAdapter = new GasOlineAdapter(this);
		oilAdapter.setData(oilList);
		oilLV.setAdapter(oilAdapter);

		// Records and the add button appear only while a transition id is stored. With an empty id
		// the list stays empty and shows the empty view.
		if (SPTransitionUtil.getTransitionId().length() > 0) {
			updateData();
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}

		// Runs whether or not a transition exists, so unsent records from earlier still raise the
		// warning bar.
		updateAddOilRequestCaches();
	}

	// 更新加油未提交记录
	private void updateAddOilRequestCaches() {
		int requestCachesCount = RequestCacheTable
				.getAddOilRequestCachesCount();
		// Example: a count of 2 shows the bar with "您有2条加油记录未提交，点击提交". A count of zero hides it.
		if (requestCachesCount > 0) {
			warningLL.setVisibility(View.VISIBLE);
			warningTV.setText("您有" + requestCachesCount + "条加油记录未提交，点击提交");
		} else {
			warningLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the post from notifyOilRequestCachesChanged. The boolean payload is ignored and
	 * only triggers a recount.
	 */
	@Subscriber(tag = "UPDATE_OIL_REQUEST_CACHE")
	private void receiveOilRequestCachesChanged(boolean event) {
		updateAddOilRequestCaches();
	}

	// 加油更新后广播
	private void notifyOilRequestCachesChanged() {
		EventBus.getDefault().post(true, "UPDATE_OIL_REQUEST_CACHE");
	}

	private void uploadUnSubmitOilRecords() {
		// When an upload starts, the bar is disabled so it cannot start a second one until
		// onFinish re-enables it. Otherwise the bar is just refreshed, which hides it if the cache
		// is empty.
		if (syncRequestCacheManager.startUploadOilRequestCachesIfNeed()) {
			warningLL.setEnabled(false);
		} else {
			updateAddOilRequestCaches();
		}
	}

	// 根据车辆Id 更新汽油记录
	private void updateData() {
		// Clears and refills the same list instance the adapter holds, so notifyDataSetChanged
		// picks up the new rows.
		if (oilList != null) {
			oilList.clear();
		} else {
			oilList = new ArrayList<Oil>();
		}

		oilList.addAll(OilTable.getOils(SPTransitionUtil.getCurTruckId()));
		oilAdapter.setData(oilList);
		oilAdapter.notifyDataSetChanged();
	}

	public void intent2AddOilAct() {
		Intent intent = new Intent(this, Act_SubmitOil.class);
		// Request code 3 is matched in onActivityResult.
		startActivityForResult(intent, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i("GasolineActivity  onActivityResult");

		switch (requestCode) {
		case 3:
			if (resultCode == RESULT_OK && data != null) {
				// The list is reloaded only when the submit screen returns OK with "update" set
				// and without "gotoTransitions". Any other result leaves it as it is.
				if (!data.getBooleanExtra("gotoTransitions", false)) {
					if (data.getBooleanExtra("update", false)) {
						updateData();
					}
				}
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;

			case R.id.right_btn:
				intent2AddOilAct();
				break;

			case R.id.warningLL:
				uploadUnSubmitOilRecords();
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onDestroy() {
		// Closes a loading dialog that an unfinished upload may have opened before the screen goes
		// away.
		dismissLoadingDialog();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	private class OilRequestCachesCallback implements SyncRequestCacheManager.SyncRequestCallback {
		@Override
		public void onStart(String msg) {
			showLoadingDialog(msg);
		}

		@Override
		public void onFinish(boolean success, String msg) {
			if (success) {
				showToastAndDismissLoadingDialog("缓存加油操作提交成功！");
			} else {
				showToastAndDismissLoadingDialog(msg);
			}

			notifyOilRequestCachesChanged();
			warningLL.setEnabled(true);
		}

		@Override
		public void onSessionError() {
			// A session error skips the toast and the recount and is handed to the base class with
			// argument 0.
			Act_Gasoline.this.onFinishedSessionErrored(0);
		}
	}
}
