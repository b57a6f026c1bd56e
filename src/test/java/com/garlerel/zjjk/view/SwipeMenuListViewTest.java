/*
 * Checks the swipe menu of SwipeMenuListView end to end with synthetic touches. A leftward drag on
 * the third row opens its single 90 px menu item. A tap inside that item then reports the row's
 * data position and the item's index. The listener's false return makes the row close again. The
 * touch helper is also used by PinnedSectionListViewTest.
 */
package com.garlerel.zjjk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Each event gets its own down time equal to its event time and no meta state. The
		// coordinates are in the view's own frame, since the event goes straight to
		// dispatchTouchEvent rather than through the window.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void swipeLeftThenTapMenuItemReportsDataPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		// Four rows, so the third child is data position 2 with nothing scrolled off above it.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c", "d")));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(activity);
				item.setBackground(new ColorDrawable(0xFFF93F25));
				// The 90 px width is the distance the row must scroll to show the menu, which the
				// assert after the swipe checks.
				item.setWidth(90);
				item.setIcon(android.R.drawable.ic_delete);
				menu.addMenuItem(item);
			}
		});
		// Slot 0 receives the row's position and slot 1 the menu item's index; -1 shows the
		// listener never ran.
		final int[] clicked = { -1, -1 };
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
				return false;
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		View row = list.getChildAt(2);
		// The touches aim at the vertical middle of the third row so every event stays on that
		// row.
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth();
		// The drag goes from 10 px to 150 px inside the right edge: 140 px leftward, more than the
		// 90 px menu. Passing through right - 60 gives an intermediate move, so the gesture is
		// taken as a swipe before it ends.
		touch(list, MotionEvent.ACTION_DOWN, right - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 60, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 150, y);
		touch(list, MotionEvent.ACTION_UP, right - 150, y);
		assertEquals(90, row.getScrollX());

		// right - 45 is the middle of the opened 90 px strip, over its only item, index 0.
		touch(list, MotionEvent.ACTION_DOWN, right - 45, y);
		touch(list, MotionEvent.ACTION_UP, right - 45, y);
		// Runs whatever the click posted before the position, the index and the closed scroll are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, clicked[0]);
		assertEquals(0, clicked[1]);
		// 返回false时收回菜单
		assertEquals(0, row.getScrollX());
	}

}
