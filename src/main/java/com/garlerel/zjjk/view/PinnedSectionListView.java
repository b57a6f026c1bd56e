/*
 * Draws a copy of the current section's header over the top of the list while it scrolls. The
 * internal scroll listener forwards each event to the caller's listener and then calls
 * updatePinnedSection. That method searches back from the first visible row for the nearest pinned
 * row, gets its view from the adapter, measures and lays it out, and computes an upward offset
 * when the next header comes close. dispatchDraw paints this view after the children, and
 * dispatchTouchEvent turns a tap on it into performItemClick while passing drags back to the list.
 */
package com.garlerel.zjjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题固定在顶部的ListView：滚动时，当前分组的标题行(isItemViewTypePinned)停在列表顶部，
 * 下一个标题到达时把它推上去。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Adapter指明哪种view type的行需要固定在顶部
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	// 调用者自己的滚动监听
	private OnScrollListener mDelegateOnScrollListener;

	// 固定在顶部的标题行(单独的View，不在列表中)
	private View mPinnedView;
	private int mPinnedViewType;
	/**
	 * Adapter position of the pinned header, or -1 when nothing is pinned. It is used for the
	 * click on the pinned view.
	 */
	private int mPinnedPosition = -1;
	/**
	 * Zero or negative: how far above its normal place the pinned view is drawn while the next
	 * header pushes it up.
	 */
	private int mTranslateY;

	private int mTouchSlop;
	/**
	 * Copy of a down event that landed on the pinned view. It is kept until the gesture ends or
	 * turns into a drag.
	 */
	private MotionEvent mDownEvent;

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegateOnScrollListener != null) {
				mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mDelegateOnScrollListener != null) {
				mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinnedSection(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// super is called directly because this class's setOnScrollListener only stores a
		// delegate. The internal listener must stay installed for pinning to work.
		super.setOnScrollListener(mOnScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mDelegateOnScrollListener = listener;
	}

	private boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		// Guards positions past the end of the adapter, which the forward scan for the next header
		// can reach.
		if (position >= adapter.getCount()) {
			return false;
		}
		// 加了header/footer时，getAdapter()是包了一层的HeaderViewListAdapter
		ListAdapter wrapped = adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		// The view type comes from the outer adapter, while the pinned test is asked of the
		// wrapped one.
		return wrapped instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
		int section = -1;
		if (getAdapter() != null && visibleItemCount > 0) {
			// Scanning back from the first visible row finds the header of the section being
			// shown. For example, with the first visible row at 7 and headers at 0 and 5, section
			// is 5.
			for (int i = firstVisibleItem; i >= 0; i--) {
				if (isPinned(i)) {
					section = i;
					break;
				}
			}
		}
		// 没有分组，或者分组标题本身完整地显示在顶部时不需要固定
		if (section < 0 || (section == firstVisibleItem && getChildAt(0).getTop() >= getPaddingTop())) {
			// Clearing the view stops dispatchDraw from painting it and stops dispatchTouchEvent
			// from catching touches on it.
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}

		int viewType = getAdapter().getItemViewType(section);
		// The previous pinned view is reused as convertView only if its view type matches, as in
		// list recycling.
		View convertView = mPinnedView != null && mPinnedViewType == viewType ? mPinnedView : null;
		mPinnedView = getAdapter().getView(section, convertView, this);
		mPinnedViewType = viewType;
		mPinnedPosition = section;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The view is measured at the content width and laid out at the origin because it never
		// joins the list's view hierarchy. dispatchDraw adds the padding offset.
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());

		// 下一个分组标题到达时，把固定的标题往上推
		mTranslateY = 0;
		// Only the first header below the top row matters. For example, with pinned height 40, top
		// padding 0 and the next header's top at 25, mTranslateY = 25 - 40 = -15, which moves the
		// pinned view up 15px.
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
			if (isPinned(i)) {
				int nextTop = getChildAt(i - firstVisibleItem).getTop();
				int pinnedBottom = getPaddingTop() + mPinnedView.getHeight();
				if (nextTop < pinnedBottom) {
					mTranslateY = nextTop - pinnedBottom;
				}
				break;
			}
		}
		// Triggers a redraw so dispatchDraw paints the new header and offset.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			// Clipping to the padded area keeps the header from drawing into the top padding when
			// it is shifted upward.
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
			canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
			mPinnedView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 点在固定标题上时由它处理点击；拖动则交回列表滚动
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A down inside the visible band of the pinned view is held back from the list, which
		// would otherwise treat it as a touch on the row underneath.
		if (action == MotionEvent.ACTION_DOWN && mPinnedView != null
				&& ev.getY() >= getPaddingTop() && ev.getY() < getPaddingTop() + mTranslateY + mPinnedView.getHeight()) {
			// The event is copied because the original may be recycled after dispatch.
			mDownEvent = MotionEvent.obtain(ev);
			return true;
		}
		if (mDownEvent != null) {
			// Once the finger moves more than the touch slop, the saved down is replayed to the
			// list first so it sees a complete gesture. The current move is then passed on, and
			// the list scrolls.
			if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownEvent.getY()) > mTouchSlop) {
				super.dispatchTouchEvent(mDownEvent);
				clearDownEvent();
				return super.dispatchTouchEvent(ev);
			}
			if (action == MotionEvent.ACTION_UP && mPinnedView != null) {
				// A release without a drag counts as a click on the pinned section's adapter
				// position.
				performItemClick(mPinnedView, mPinnedPosition, getAdapter().getItemId(mPinnedPosition));
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				clearDownEvent();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void clearDownEvent() {
		// Returns the copy made by obtain to the event pool.
		mDownEvent.recycle();
		mDownEvent = null;
	}

}
