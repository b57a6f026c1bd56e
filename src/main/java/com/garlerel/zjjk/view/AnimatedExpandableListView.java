/*
 * Animates expanding and collapsing a group by putting one placeholder row in place of its
 * children for a while. The list's animated expand and collapse methods mark the group in the
 * adapter. While a group is marked, getChildrenCount reports 1 and getChildView returns a vertical
 * LinearLayout holding all the real children, and a ValueAnimator moves its height between 0 and
 * their full height. When the animation ends, the mark is removed, a collapsing group is really
 * collapsed, and the adapter is refreshed so the real children return. Only adapters that extend
 * AnimatedExpandableListAdapter get the animation.
 */
package com.garlerel.zjjk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * 分组展开/收起带动画的ExpandableListView：动画期间分组只显示一个占位View，
 * 里面是该组的全部子项，高度逐渐变大(展开)或变小(收起)。
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 300;

	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof AnimatedExpandableListAdapter) {
			this.adapter = (AnimatedExpandableListAdapter) adapter;
			// The adapter needs this back reference to call collapseGroup when a collapse
			// animation ends. The WithAnimation methods require that an
			// AnimatedExpandableListAdapter was set.
			this.adapter.parent = this;
		}
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		// 分组下方已在屏幕外时，子项看不到，不需要动画
		int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
		// getChildAt takes an index among the visible children, so the flat position is shifted by
		// the first visible position. The result is null when the group row is off screen.
		View groupView = getChildAt(groupFlatPos - getFirstVisiblePosition());
		// Only a collapsed group whose row is on screen and ends above the list's bottom edge is
		// animated. In every other case the group simply expands.
		if (!isGroupExpanded(groupPos) && groupView != null && groupView.getBottom() < getHeight()) {
			adapter.startAnimation(groupPos, true);
		}
		// startAnimation only marks the group. The expand call makes the list ask for the child
		// views, and that is when the placeholder and its animator are created.
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		// 子项不在屏幕内时直接收起
		int childFlatPos = getFlatListPosition(getPackedPositionForChild(groupPos, 0));
		// If the first child's flat position is past the last visible position, none of the
		// children are on screen, so there is nothing to animate.
		if (!isGroupExpanded(groupPos) || childFlatPos > getLastVisiblePosition()) {
			return collapseGroup(groupPos);
		}
		// The group stays expanded during the animation. notifyDataSetChanged makes the list fetch
		// the children again, and it now gets the single placeholder. The real collapseGroup runs
		// when the animation ends.
		adapter.startAnimation(groupPos, false);
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * 子类实现getRealChildrenCount和getRealChildView，代替getChildrenCount和getChildView
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		// 正在动画的分组：true展开，false收起
		private SparseArray<Boolean> animatingGroups = new SparseArray<Boolean>();
		/**
		 * One cached placeholder per animating group, so that repeated getChildView calls during
		 * layout return the same view instead of starting a new animator each time.
		 */
		private SparseArray<View> dummyViews = new SparseArray<View>();
		private AnimatedExpandableListView parent;

		public abstract int getRealChildrenCount(int groupPosition);

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		private void startAnimation(int groupPosition, boolean expand) {
			animatingGroups.put(groupPosition, expand);
			// Dropping any cached placeholder means the next getChildView builds a fresh one for
			// the new direction.
			dummyViews.remove(groupPosition);
		}

		private void stopAnimation(int groupPosition) {
			animatingGroups.remove(groupPosition);
			dummyViews.remove(groupPosition);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			// While a group is animating, it shows exactly one child, the placeholder. For
			// example, a group with 5 real children reports 1 until stopAnimation clears its mark.
			return animatingGroups.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
		}

		@Override
		public int getChildTypeCount() {
			// Two view types keep the list from handing a recycled real child to the placeholder
			// slot, or a placeholder to getRealChildView.
			return 2;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// 0 动画占位View，1 真实子项
			return animatingGroups.get(groupPosition) != null ? 0 : 1;
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// null means the group is not animating; otherwise the value gives the direction.
			Boolean expand = animatingGroups.get(groupPosition);
			if (expand == null) {
				return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			}
			View dummyView = dummyViews.get(groupPosition);
			if (dummyView == null) {
				dummyView = createDummyView(groupPosition, expand, parent);
				dummyViews.put(groupPosition, dummyView);
			}
			return dummyView;
		}

		/**
		 * 占位View：竖排放入该组全部子项，高度在0和全部子项高度之间做动画
		 */
		private View createDummyView(final int groupPosition, final boolean expand, ViewGroup parent) {
			final LinearLayout dummyView = new LinearLayout(parent.getContext());
			dummyView.setOrientation(LinearLayout.VERTICAL);
			// Real children are created with a null convertView and parented to the placeholder,
			// so they never take rows that the list recycles.
			int count = getRealChildrenCount(groupPosition);
			for (int i = 0; i < count; i++) {
				dummyView.addView(getRealChildView(groupPosition, i, i == count - 1, null, dummyView));
			}
			// Measured at the list's exact width with unbounded height, which gives the total
			// height of all the children stacked.
			dummyView.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int fullHeight = dummyView.getMeasuredHeight();
			// The starting height matches the animator's start value so the first frame does not
			// jump: 0 for expand, full height for collapse.
			final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, expand ? 0 : fullHeight);
			dummyView.setLayoutParams(params);

			// For example, children totalling 300px run from 0 to 300 over ANIMATION_DURATION ms
			// when expanding, and from 300 to 0 when collapsing.
			ValueAnimator animator = ValueAnimator.ofInt(expand ? 0 : fullHeight, expand ? fullHeight : 0);
			animator.setDuration(ANIMATION_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame writes the new height into the shared params and requests layout,
					// so the rows below move with it.
					params.height = (Integer) animation.getAnimatedValue();
					dummyView.requestLayout();
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The mark is cleared before collapseGroup and notifyDataSetChanged, so the
					// list sees the real child counts again. For a collapse, the group is only
					// collapsed now, after its placeholder reached height 0.
					stopAnimation(groupPosition);
					if (!expand) {
						AnimatedExpandableListAdapter.this.parent.collapseGroup(groupPosition);
					}
					notifyDataSetChanged();
				}
			});
			animator.start();
			return dummyView;
		}
	}

}
