package com.garlerel.zjjk.pulltorefreshview;

/**
 * MySwipeRefreshLayout的监听：下拉刷新、上拉加载更多。
 */
public interface MyOnRefreshListener {

	void onHeadRefresh();

	void onFootRefresh();

}
