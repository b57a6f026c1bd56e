/*
 * Lists current truck orders from TruckOrderTable under date title rows built from each order's
 * assign time, but only when SPTransitionUtil holds a non-empty transition id; otherwise pull to
 * refresh is disabled and no adapter is set. There is no paging: every table read replaces the
 * whole list. A server request, sent at setup and on each pull, is followed on success by a reread
 * of the table. Events tagged UPDATE_MY_TASK trigger a reread without a request, and each read
 * rewrites the stored task count.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.TruckOrderBriefAdapter;
import com.garlerel.zjjk.bean.TaskPinLVItem;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TruckOrderTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class Frag_MyTaskList extends Frag_Base {
	private View rootView;
	private PinnedSectionListView taskPinnedLV;
	private SwipeRefreshLayout swipeLayout;

	private TruckOrderBriefAdapter taskAdapter;
	private List<TaskPinLVItem> truckOrderList;

	private boolean isRefreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_task_list, container,
				false);
		// Setup runs eagerly here, and the callback handler is created before initData can send
		// the first request.
		initHttpCallbackHandler();
		initView();
		initMonitor();
		initData();

		EventBus.getDefault().register(this);

		return rootView;
	}

	private void initView() {
		taskPinnedLV = (PinnedSectionListView) rootView
				.findViewById(R.id.cur_task_lv);

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
	}

	private void initData() {
		// Without a transition id, taskAdapter stays null and the list is created later by
		// updateMyTruckOrder, which is why that method checks both.
		if (isGetCar()) {
			truckOrderList = new ArrayList<TaskPinLVItem>();
			taskAdapter = new TruckOrderBriefAdapter(getActivity(),
					truckOrderList);
			taskPinnedLV.setAdapter(taskAdapter);

			// 显示数据库中的所有任务
			updateMyTruckOrder();

			getDataFromServer();
		} else {
			swipeLayout.setEnabled(false);
		}
	}

	/**
	 * True only when the stored transition id has at least one character.
	 */
	private boolean isGetCar() {
		if (SPTransitionUtil.getTransitionId().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 向服务器获取数据
	 */
	public void getDataFromServer() {
		int cacheCount = RequestCacheTable.getJobRequestCachesCount();
		if (cacheCount > 0) {
			ToastUtil.showToast("您有缓存的任务未提交请先提交再刷新",
					Toast.LENGTH_LONG);
			stopRefresh();
		} else {
			// The request carries the last query time kept by SPRequestUtil rather than a row's
			// timestamp.
			RequestHttp.getMyJob(defaultCallbackHandler,
					SPRequestUtil.getMyJobLastQueryTime());
		}
	}

	@Override
	public void showToastAndDismissLoadingDialog(String toastMsg) {
		if (!TextUtils.isEmpty(toastMsg)) {
			ToastUtil.showToast(toastMsg, Toast.LENGTH_SHORT);
		}
		stopRefresh();
	}

	@Override
	public void onRequestStarted(int functionId) {
		startRefresh();
	}

	@Override
	public void onFinishedSucceed(int what, Object msgObj) {
		// The spinner is stopped before the table is reread; the reply object itself is not used.
		showToastAndDismissLoadingDialog(null);

		updateMyTruckOrder();
	}

	private void startRefresh() {
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				isRefreshing = true;
			}
		});
		// Also set synchronously, unlike the posted copy, so a pull that arrives before the
		// runnable runs is already ignored by RefreshListener.
		isRefreshing = true;
	}

	private void stopRefresh() {
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
				isRefreshing = false;
			}
		});
	}

	private void initMonitor() {
		taskPinnedLV.setOnItemClickListener(new ItemClickListener());

		swipeLayout.setOnRefreshListener(new RefreshListener());
	}

	// 因为不是分页获取 直接获取DB 保持数据跟DB一致就可以了
	private void updateMyTruckOrder() {
		if (truckOrderList != null) {
			truckOrderList.clear();
		} else {
			truckOrderList = new ArrayList<TaskPinLVItem>();
		}

		ArrayList<TruckOrder> dbJobs = TruckOrderTable.getMyTruckOrders();
		// A title is added whenever an order's assign-time day differs from the previous one; for
		// example, orders on D1, D1, D2 give [D1, J0, J1, D2, J2] and a stored task count of 3.
		String compareDateTime = "";
		// The third constructor argument is the order's index in dbJobs, not its row position,
		// which title rows shift.
		for (int i = 0; i < dbJobs.size(); i++) {
			TruckOrder item = dbJobs.get(i);
			String dateStr = DateUtil.getToCompareDate(item.assignTime);
			if (!compareDateTime.equals(dateStr)) {
				compareDateTime = dateStr;

				// 不同日期加标题
				TaskPinLVItem title = new TaskPinLVItem();
				title.itemType = TaskPinLVItem.TITLE;
				title.titleContent = dateStr;
				truckOrderList.add(title);
			}

			// 加条目
			truckOrderList.add(new TaskPinLVItem(TaskPinLVItem.ITEM, "", i, item));
		}
		// 未领车时没有创建adapter
		if (taskAdapter != null) {
			taskAdapter.notifyDataSetChanged();
		}

		// 设置任务个数
		SPTransitionUtil.setMyTaskCount(dbJobs.size());
	}

	@Override
	public void onDestroy() {
		stopRefresh();

		// Unregistering here pairs with the register call in onCreateView.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 点击下拉刷新才会请求数据 不下拉就不需要
	@Subscriber(tag = "UPDATE_MY_TASK")
	private void receiveUpdateMyJob(TruckOrder truckOrder) {
		// The posted order is ignored and the whole list is rebuilt from the table.
		updateMyTruckOrder();
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position maps straight into truckOrderList because this list has no header or footer
			// views.
			TaskPinLVItem taskItem = truckOrderList.get(position);
			if (taskItem.itemType == TaskPinLVItem.ITEM) {
				Intent intent = new Intent(getActivity(), Act_JobList.class);
				intent.putExtra(TruckOrder.class.getSimpleName(),
						taskItem.convertToTruckOrder());
				startActivity(intent);
			}
		}
	}

	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Skips the request while a refresh is marked as running.
			if (!isRefreshing) {
				getDataFromServer();
			}
		}
	}

}
