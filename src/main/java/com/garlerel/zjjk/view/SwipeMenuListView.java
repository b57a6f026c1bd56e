/*
 * Lets each list row slide left to reveal menu buttons. setAdapter wraps the caller's adapter so
 * every row becomes a SwipeMenuLayout, with the content on the left and, when a creator is set, a
 * button strip laid out just past its right edge. Swiping changes the row's scrollX. Touches
 * follow a small state machine: a down records the row and may close an open menu, the first move
 * past the touch slop chooses between swipe and scroll, and the release snaps the row open or
 * shut.
 */
package com.garlerel.zjjk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 支持侧滑菜单的ListView：向左滑动一行，显示由SwipeMenuCreator创建的菜单项，
 * 点击菜单项回调OnMenuItemClickListener(数据位置, 菜单, 菜单项序号)。
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Per-gesture state, reset on every down. It stays NONE until the first move decides, then
	 * becomes SWIPE for horizontal drags or SCROLL for vertical ones.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_SWIPE = 1;
	private static final int TOUCH_STATE_SCROLL = 2;
	// 本次触摸只用来关闭已打开的菜单
	private static final int TOUCH_STATE_CLOSE = 3;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mTouchSlop;
	private int mTouchState;
	private float mDownX;
	private float mDownY;
	/**
	 * The row's scrollX at the down, so a drag on a row that is already open continues from its
	 * open offset.
	 */
	private int mDownScrollX;
	// 当前触摸的行 和 菜单已打开的行
	private SwipeMenuLayout mTouchView;
	/**
	 * Only one row is remembered as open, and a down elsewhere closes it.
	 */
	private SwipeMenuLayout mOpenedView;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The wrapper is what getAdapter returns. The caller's adapter is reached through
		// getWrappedAdapter.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			// Intercepting the whole close gesture keeps the tap from also reaching the row or
			// starting a scroll.
			if (mTouchState == TOUCH_STATE_CLOSE) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepting once a horizontal swipe starts stops the child views from receiving the
			// rest of the gesture.
			if (checkSwipeStart(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// The rest of a close gesture is swallowed, so closing a menu never clicks or scrolls the
		// list.
		if (mTouchState == TOUCH_STATE_CLOSE) {
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// When no child took the down, later moves come straight here without passing through
			// onInterceptTouchEvent, so the swipe check also runs here.
			checkSwipeStart(ev);
		}
		if (mTouchState == TOUCH_STATE_SWIPE) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Moving the finger left increases scrollX. For example, a down at x=300 on a
				// closed row and a finger now at x=220 give swipe(80), which swipe clamps to the
				// menu width.
				mTouchView.swipe(mDownScrollX + (int) (mDownX - ev.getX()));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 拉出超过一半就打开，否则收回
				if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
					mTouchView.swipe(mTouchView.getMenuWidth());
					mOpenedView = mTouchView;
				} else {
					mTouchView.swipe(0);
				}
				// Returning true without calling super keeps the list from treating the release as
				// a click.
				mTouchState = TOUCH_STATE_NONE;
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void onTouchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mTouchState = TOUCH_STATE_NONE;
		// pointToPosition returns -1 below the last row. getChildAt then gets an index out of
		// range and returns null, so mTouchView becomes null.
		int position = pointToPosition((int) mDownX, (int) mDownY);
		View view = getChildAt(position - getFirstVisiblePosition());
		// Rows that are not SwipeMenuLayout, such as headers or footers, cannot be swiped.
		mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
		// A down counts as outside the open menu if it is on another row, or on the open row to
		// the left of where its menu starts. For example, with width 720 and scrollX 200, any x
		// below 520 closes it, while a down on the buttons leaves the menu open for their click.
		if (mOpenedView != null && mOpenedView.getScrollX() > 0) {
			// 点在已打开的菜单之外：收回菜单
			if (mOpenedView != mTouchView || mDownX < mTouchView.getWidth() - mTouchView.getScrollX()) {
				mOpenedView.swipe(0);
				mOpenedView = null;
				mTouchState = TOUCH_STATE_CLOSE;
			}
		}
		if (mTouchView != null) {
			mDownScrollX = mTouchView.getScrollX();
		}
	}

	/**
	 * 横向移动超过touchSlop且大于纵向时开始侧滑，纵向先超过则为列表滚动
	 */
	private boolean checkSwipeStart(MotionEvent ev) {
		// The direction is decided only once per gesture, and a row without a SwipeMenuLayout
		// never swipes.
		if (mTouchState != TOUCH_STATE_NONE || mTouchView == null) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// For example, with a slop of 16, dx 20 and dy 5 start a swipe, while dx 10 and dy 20 mark
		// a scroll. After a scroll is marked, this check returns false for the rest of the
		// gesture.
		if (dx > mTouchSlop && dx > dy) {
			mTouchState = TOUCH_STATE_SWIPE;
			// 取消ListView自身对本次触摸的处理(按下状态、长按)
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// The cancel goes to super so that this class's own onTouchEvent does not act on it.
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		if (dy > mTouchSlop) {
			mTouchState = TOUCH_STATE_SCROLL;
		}
		return false;
	}

	public interface OnMenuItemClickListener {
		/**
		 * @param position 数据中的位置
		 * @param index 菜单项序号
		 * @return true 保持菜单打开；false 收回菜单
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * 一行：内容在左，菜单紧接在内容右侧，通过scrollX拉出菜单
	 */
	private class SwipeMenuLayout extends ViewGroup {
		private View mContentView;
		private LinearLayout mMenuView;
		private SwipeMenu mMenu;
		/**
		 * Adapter position from the latest getView, passed to the click listener.
		 */
		private int mPosition;

		SwipeMenuLayout(View contentView) {
			super(SwipeMenuListView.this.getContext());
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mContentView = contentView;
			addView(contentView);
		}

		void setContentView(View contentView) {
			if (contentView != mContentView) {
				removeView(mContentView);
				mContentView = contentView;
				// Index 0 keeps the content ahead of the menu strip among the children.
				addView(contentView, 0);
			}
		}

		void createMenu() {
			mMenu = new SwipeMenu();
			// Requires mMenuCreator, which getView checks before calling this. Each row gets its
			// own SwipeMenu instance.
			mMenuCreator.create(mMenu);
			mMenuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = mMenu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				ImageView itemView = new ImageView(getContext());
				itemView.setBackgroundDrawable(item.getBackground());
				itemView.setImageDrawable(item.getIcon());
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener, or a listener that returns false, the row slides shut
						// after the click.
						if (mOnMenuItemClickListener == null
								|| !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
							swipe(0);
						}
					}
				});
				// Each button is as wide as its item's width. The strip's measured width is their
				// sum, and that sum is the largest scroll.
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
		}

		int getMenuWidth() {
			// Zero before a menu exists or before the first measure. In that case swipe clamps
			// every offset to 0.
			return mMenuView == null ? 0 : mMenuView.getMeasuredWidth();
		}

		void swipe(int scrollX) {
			// Clamps the offset into the range from 0 to the menu width. For example, with a 240px
			// menu a request of 300 scrolls to 240, and a negative request scrolls to 0.
			scrollTo(Math.max(0, Math.min(scrollX, getMenuWidth())), 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
			int height = mContentView.getMeasuredHeight();
			if (mMenuView != null) {
				// The strip is measured at its natural width and forced to the content's height,
				// so the buttons fill the row.
				mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(getDefaultSize(mContentView.getMeasuredWidth(), widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			mContentView.layout(0, 0, mContentView.getMeasuredWidth(), height);
			if (mMenuView != null) {
				// Laid out just past the row's right edge, so it is hidden at scrollX 0 and slides
				// in as scrollX grows.
				mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
			}
		}
	}

	/**
	 * 把每一行包进SwipeMenuLayout，其余都交给原Adapter
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter {
		private ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				// The old content is offered to the wrapped adapter as convertView. setContentView
				// swaps it only if a different view comes back.
				layout.setContentView(mAdapter.getView(position, layout.mContentView, parent));
				// A recycled row may have been left open for another position, so it is reset to
				// closed.
				layout.swipe(0);
			} else {
				layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent));
			}
			// The menu is built once per layout and kept when the layout is reused. A creator set
			// after rows exist only affects rows that have no menu yet.
			if (layout.mMenuView == null && mMenuCreator != null) {
				layout.createMenu();
			}
			layout.mPosition = position;
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged, so the list only hands a recycled SwipeMenuLayout
			// to a row of the same type as its content.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

}
