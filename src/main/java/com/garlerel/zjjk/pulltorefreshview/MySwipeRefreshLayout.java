package com.garlerel.zjjk.pulltorefreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 下拉刷新(onHeadRefresh)、在列表底部上拉加载更多(onFootRefresh)的SwipeRefreshLayout。
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private MyOnRefreshListener mListener;
	private int mTouchSlop;
	private float mDownY;
	// 正在加载更多；本次触摸已触发过加载更多
	private boolean isLoadMore;
	private boolean hasPulledUp;

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMyOnRefreshListener(MyOnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 设置是否正在加载更多，正在加载时上拉不再触发onFootRefresh
	 */
	public void setLoadMore(boolean loadMore) {
		isLoadMore = loadMore;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			hasPulledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!hasPulledUp && mDownY - ev.getY() > mTouchSlop && canLoadMore()) {
				hasPulledUp = true;
				isLoadMore = true;
				mListener.onFootRefresh();
			}
			break;
		}
		// 下拉松手后进入刷新状态即通知刷新(不等刷新圈的动画结束)
		boolean wasRefreshing = isRefreshing();
		boolean handled = super.dispatchTouchEvent(ev);
		if (!wasRefreshing && isRefreshing() && mListener != null) {
			mListener.onHeadRefresh();
		}
		return handled;
	}

	private boolean canLoadMore() {
		// 刷新圈是构造时最先加入的子View，列表是布局中的子View，在最后
		View target = getChildAt(getChildCount() - 1);
		return mListener != null && !isLoadMore && !isRefreshing() && !target.canScrollVertically(1);
	}

}
