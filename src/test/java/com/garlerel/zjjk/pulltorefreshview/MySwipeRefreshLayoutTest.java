/*
 * Drives MySwipeRefreshLayout with synthetic drags over a two-row RecyclerView that cannot scroll
 * in either direction. It checks that a pull down calls onHeadRefresh once and that each pull up
 * calls onFootRefresh once.
 */
package com.garlerel.zjjk.pulltorefreshview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySwipeRefreshLayoutTest {

	/**
	 * The first slot counts head refreshes and the second counts foot refreshes.
	 */
	private final int[] calls = new int[2];

	/**
	 * Sends one down event, ten evenly spaced moves 10 ms apart and an up event at 120 ms, all at
	 * x 100. For example, 50 to 450 moves 40 px per step.
	 */
	private void drag(MySwipeRefreshLayout layout, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// The fraction i / 10 reaches 1 on the last step, so the final move lands exactly on
			// toY.
			float y = fromY + (toY - fromY) * i / 10;
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullDownRefreshesAndPullUpAtEndLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The layout is built in code with no attributes.
		final MySwipeRefreshLayout layout = new MySwipeRefreshLayout(activity, null);
		// 与附近搜索一样，内容是RecyclerView(嵌套滚动)；两行，上下都不能滚动
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				((TextView) holder.itemView).setText("row " + position);
			}

			@Override
			public int getItemCount() {
				return 2;
			}
		});
		layout.addView(list);
		layout.setMyOnRefreshListener(new MyOnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				calls[0]++;
			}

			@Override
			public void onFootRefresh() {
				// 与NearbySearchActivity一样，立即设回false再请求下一页
				layout.setLoadMore(false);
				calls[1]++;
			}
		});
		activity.setContentView(layout);
		// Idling lets the layout and the list binding finish before any touch arrives.
		shadowOf(Looper.getMainLooper()).idle();

		drag(layout, 50, 450);
		assertEquals(1, calls[0]);
		// Clears the refreshing state left by the pull down before the two pull ups.
		layout.setRefreshing(false);

		drag(layout, 400, 100);
		drag(layout, 400, 100);
		assertEquals(1, calls[0]);
		// The two pull ups give two foot refreshes, because the listener resets loadMore each
		// time, and the head count stays at one.
		assertEquals(2, calls[1]);
	}

}
