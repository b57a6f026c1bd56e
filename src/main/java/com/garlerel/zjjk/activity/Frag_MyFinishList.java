/*
 * Shows finished truck orders as a pinned-section list in which date title rows separate order
 * rows. The list is filled first from HistoryTruckOrderTable and then kept in step with the
 * server. Setup waits until the fragment first becomes visible, and onDestroyView clears that flag
 * so the next visible hint sets up again. Each request carries a load type, refresh or more, plus
 * the finish time of an edge row; the Frag_Base callbacks start and stop either the swipe spinner
 * or the footer according to curLoadType, and on success reread the matching page from the table.
 * Pull to refresh, settling the scroll on the footer and an UPDATE_HISTORY_TASK event start
 * requests, gated by isRefreshing, isLoadingMore and canLoadMore.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.TruckOrderBriefAdapter;
import com.garlerel.zjjk.bean.TaskPinLVItem;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.HistoryTruckOrderTable;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class Frag_MyFinishList extends Frag_Base {
	private View rootView;
	private PinnedSectionListView taskPinnedLV;
	private SwipeRefreshLayout swipeLayout;
	private TruckOrderBriefAdapter truckOrderAdapter;
	private List<TaskPinLVItem> truckOrderList;
	private View loadMoreView;// 加载更多view

	/**
	 * Set just before each request and read by every callback, so it must not change between a
	 * request and its callbacks.
	 */
	private String curLoadType;
	private final String LOAD_TYPE_REFRESH = "1";
	private final String LOAD_TYPE_MORE = "2";
	/**
	 * Finish-time anchor sent to the server and used for the following table read; it starts at 0
	 * and keeps its old value when the list has too few rows to supply a new one.
	 */
	private long curFinishTime;

	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	/**
	 * Cleared once a load-more reply reports zero new orders; nothing in this class sets it back
	 * to true.
	 */
	private boolean canLoadMore = true;
	private boolean hasInited = false;// 标注 初始化数据

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.i("Frag_MyFinishList" + "------setUserVisibleHint("
				+ isVisibleToUser + ")");
		if (isVisibleToUser && !hasInited) {
			// The callback handler is created first because initData already submits a request
			// through defaultCallbackHandler.
			initHttpCallbackHandler();
			initView();
			initMonitor();
			initData();

			hasInited = true;

			EventBus.getDefault().register(this);
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i("Frag_MyFinishList" + "------onCreateView");

		// The inflated view is kept until onDestroyView, which drops it, so a recreated view is
		// inflated anew.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_task_list, container,
					false);
		}
		return rootView;
	}

	private void initView() {
		taskPinnedLV = (PinnedSectionListView) rootView
				.findViewById(R.id.cur_task_lv);

		loadMoreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_load_more, null);

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
	}

	private void initData() {
		truckOrderList = new ArrayList<TaskPinLVItem>();
		truckOrderAdapter = new TruckOrderBriefAdapter(getActivity(),
				truckOrderList);

		// The footer is added before setAdapter and becomes a list position just after the last
		// data row, which isLastOne and the click listener both account for.
		taskPinnedLV.addFooterView(loadMoreView);
		hideLoadingMoreView();
		taskPinnedLV.setAdapter(truckOrderAdapter);

		// 先显示数据库中的历史数据
		updateRefreshJobs(0);

		// Sent right after the table read, so when rows exist the anchor is the finish time of the
		// row at index 1.
		submitLoadRefresh();
	}

	/**
	 * 向服务器获取数据
	 * 
	 * @param type
	 * @param finishDate
	 */
	public void getDataFromServer(String type, String finishDate) {
		// While any job request is still cached locally, nothing is sent and only the spinner is
		// stopped.
		int cacheCount = RequestCacheTable.getJobRequestCachesCount();
		if (cacheCount > 0) {
			ToastUtil.showToast("您有缓存的任务未提交请先提交再刷新",
					Toast.LENGTH_LONG);
			stopRefresh();
		} else {
			RequestHttp.getFinishedJob(defaultCallbackHandler, type, finishDate);
		}
	}

	@Override
	public void showToastAndDismissLoadingDialog(String toastMsg) {
		if (!TextUtils.isEmpty(toastMsg)) {
			ToastUtil.showToast(toastMsg, Toast.LENGTH_SHORT);
		}
		if (curLoadType.equals(LOAD_TYPE_REFRESH)) {
			stopRefresh();
		} else {
			stopLoadMore();
		}
	}

	@Override
	public void onRequestStarted(int functionId) {
		// Start and stop both branch on curLoadType, so a refresh drives the spinner and a
		// load-more drives the footer.
		if (curLoadType.equals(LOAD_TYPE_REFRESH)) {
			startRefresh();
		} else {
			startLoadMore();
		}
	}

	@Override
	public void onFinishedSucceed(int what, Object msgObj) {
		String toastMsg = null;
		if (curLoadType.equals(LOAD_TYPE_MORE)) {
			isLoadingMore = false;

			// In load-more mode msgObj is unboxed as an Integer count of new orders; a zero count
			// disables further loads and hides the footer, and the table is still read afterwards.
			int count = (Integer) msgObj;
			if (count == 0) {
				toastMsg = "已无更多历史派车单";
				canLoadMore = false;
				hideLoadingMoreView();
			}
			updateMoreJobs(curFinishTime);
		} else {
			// A refresh reads HistoryTruckOrderTable.getRefresh with the same anchor the request
			// carried and inserts the result at the front.
			updateRefreshJobs(curFinishTime);
		}
		showToastAndDismissLoadingDialog(toastMsg);
	}

	private void startRefresh() {
		// The flag is set inside the posted runnable, so it changes only when the view's message
		// queue runs it, not when startRefresh returns.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				isRefreshing = true;
			}
		});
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

	/**
	 * 开始加载更多，显示加载更多view
	 */
	private void startLoadMore() {
		isLoadingMore = true;
		showLoadingMoreView();
	}

	/**
	 * 停止加载更多，隐藏加载更多view
	 */
	private void stopLoadMore() {
		isLoadingMore = false;
		hideLoadingMoreView();
	}

	private void showLoadingMoreView() {
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreView.setPadding(0, 0, 0, 0);
	}

	private void hideLoadingMoreView() {
		loadMoreView.setVisibility(View.GONE);
		// Besides GONE, the top padding is set to minus the footer's measured height.
		loadMoreView.setPadding(0, -loadMoreView.getHeight(), 0, 0);
	}

	private void submitLoadRefresh() {
		curLoadType = LOAD_TYPE_REFRESH;

		// Index 1 is used because updateRefreshJobs keeps a date title at index 0, which makes
		// index 1 the first order row.
		if (truckOrderList.size() > 1) {
			curFinishTime = truckOrderList.get(1).finishTime;
		}
		getDataFromServer(curLoadType, curFinishTime + "");
	}

	private void submitLoadMore() {
		curLoadType = LOAD_TYPE_MORE;

		int size = truckOrderList.size();
		if (size > 1) {
			// The last row is an order row because updateMoreJobs appends each title directly
			// before its item.
			curFinishTime = truckOrderList.get(size - 1).finishTime;
		}
		getDataFromServer(curLoadType, curFinishTime + "");
	}

	private void initMonitor() {
		taskPinnedLV.setOnItemClickListener(new ItemClickListener());
		taskPinnedLV.setOnScrollListener(new LVScrollListener());

		swipeLayout.setOnRefreshListener(new RefreshListener());
	}

	private void updateRefreshJobs(long finishTime) {
		ArrayList<TruckOrder> dbJobs = HistoryTruckOrderTable
				.getRefresh(finishTime);
		String compareDateTime = DateUtil.getToCompareDate(finishTime);
		for (int i = 0; i < dbJobs.size(); i++) {
			TruckOrder item = dbJobs.get(i);
			String dateStr = DateUtil.getToCompareDate(item.finishTime);
			// Example on an empty list with anchor 0: jobs A and B on day D give title D at 0,
			// then A at 1, then B at 1, so the list reads [D, B, A]; later jobs land just after
			// the front title, and a title is inserted only when the day changes.
			if (!compareDateTime.equals(dateStr)) {
				compareDateTime = dateStr;

				// 不同日期加标题
				TaskPinLVItem title = new TaskPinLVItem();
				title.itemType = TaskPinLVItem.TITLE;
				title.titleContent = dateStr;
				truckOrderList.add(0, title);
			}

			// 加条目
			truckOrderList.add(1, new TaskPinLVItem(TaskPinLVItem.ITEM, "", 0, item));
		}
		truckOrderAdapter.notifyDataSetChanged();
	}

	private void updateMoreJobs(long finishTime) {
		ArrayList<TruckOrder> dbJobs = HistoryTruckOrderTable
				.getMore(finishTime);
		// The first comparison uses the anchor's day, so with [D2, X], fetched Y on D2 and Z on D1
		// the list becomes [D2, X, Y, D1, Z].
		String compareDateTime = DateUtil.getToCompareDate(finishTime);
		int historySize = truckOrderList.size();
		// The third constructor argument is historySize plus the job's index in dbJobs, counting
		// on from the list's size before this append, title rows included.
		for (int i = 0; i < dbJobs.size(); i++) {
			TruckOrder item = dbJobs.get(i);
			String dateStr = DateUtil.getToCompareDate(item.finishTime);
			if (!compareDateTime.equals(dateStr)) {
				compareDateTime = dateStr;

				// 不同日期加标题
				TaskPinLVItem title = new TaskPinLVItem();
				title.itemType = TaskPinLVItem.TITLE;
				title.titleContent = dateStr;
				truckOrderList.add(title);
			}

			// 加条目
			truckOrderList.add(new TaskPinLVItem(TaskPinLVItem.ITEM, "", historySize + i, item));
		}

		truckOrderAdapter.notifyDataSetChanged();
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer's position equals the list size, so it returns here before get would run
			// past the end.
			if (view == loadMoreView) {
				return;
			}
			TaskPinLVItem taskItem = truckOrderList.get(position);
			// Title rows are ignored; order rows open Act_JobList with the converted order stored
			// under the key TruckOrder.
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
			// A pull is ignored while a refresh or a load-more is still running.
			if (!isRefreshing && !isLoadingMore) {
				submitLoadRefresh();
			}
		}
	}

	private class LVScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Loading more is tried only when scrolling settles, not in onScroll.
				if (canLoadMore() && isLastOne()) {
					submitLoadMore();
				}
				break;
			}
		}

		private boolean canLoadMore() {
			return canLoadMore && !isLoadingMore && !isRefreshing;
		}

		private boolean isLastOne() {
			// Subtracting 1 drops the footer's position, so this is true when the footer is the
			// last visible position.
			return (taskPinnedLV.getLastVisiblePosition() - 1) == (truckOrderList
					.size() - 1);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Cleared so the next visible hint rebuilds against the new view and registers again; the
		// old view is dropped, so onCreateView inflates that new view.
		hasInited = false;
		rootView = null;

		// Undoes the registration made in setUserVisibleHint.
		EventBus.getDefault().unregister(this);
		
		super.onDestroyView();
	}

	@Subscriber(tag = "UPDATE_HISTORY_TASK")
	private void receiveUpdateMyFinishJob(boolean isFinish) {
		// The boolean is ignored, and the refresh is submitted without checking isRefreshing or
		// isLoadingMore.
		submitLoadRefresh();
	}

}
