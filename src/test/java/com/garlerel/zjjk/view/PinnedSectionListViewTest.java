/*
 * Checks that PinnedSectionListView still pins its section title and hit-tests it when the list
 * also has a footer and the caller sets its own scroll listener. SectionAdapter makes 40 rows with
 * a pinnable title every tenth row. After row 13 is scrolled to the top, a tap at the very top
 * must land on title 10, which is drawn pinned over the rows. The caller's listener must also have
 * seen the scroll.
 */
package com.garlerel.zjjk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinnedSectionListViewTest {

	/** 每10行一个分组标题(view type 1)，与任务列表的TruckOrderBriefAdapter一样 */
	static class SectionAdapter extends ArrayAdapter<String> implements PinnedSectionListView.PinnedSectionListAdapter {
		SectionAdapter(Activity activity) {
			super(activity, android.R.layout.simple_list_item_1);
			// i % 10 == 0 marks positions 0, 10, 20 and 30 as titles, the same test
			// getItemViewType uses, so the 40 rows form four sections of ten.
			for (int i = 0; i < 40; i++) {
				add(i % 10 == 0 ? "title " + i : "row " + i);
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position % 10 == 0 ? 1 : 0;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only type 1, the title rows, is pinned; plain rows never are.
			return viewType == 1;
		}
	}

	@Test
	public void tapAtTopHitsPinnedSectionWithFooterAndOwnScrollListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PinnedSectionListView list = new PinnedSectionListView(activity, null);
		// A footer makes ListView wrap the adapter in a HeaderViewListAdapter, so the list has 41
		// rows and the pinned view types must still be found through that wrapper.
		list.addFooterView(new TextView(activity));
		list.setAdapter(new SectionAdapter(activity));
		final int[] scrolled = { 0 };
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				scrolled[0]++;
			}
		});
		final int[] clicked = { -1 };
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		// A fixed 400 px height keeps the 41 rows from all fitting, so setSelection(13) can really
		// put row 13 at the top.
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		// Idling the main looper runs the pending layout, so the rows exist before the selection
		// is made.
		shadowOf(Looper.getMainLooper()).idle();

		// 第13行在顶部：分组标题第10行已滚出，应固定在顶部
		list.setSelection(13);
		// The layout after setSelection is what scrolls the list and fires onScroll, so both
		// asserts below need this idle first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, list.getFirstVisiblePosition());
		assertTrue(scrolled[0] > 0);

		// y = 5 is inside the top strip where title 10 is pinned over row 13. The click must
		// therefore report 10, the section's position, not 13, the row drawn beneath it.
		SwipeMenuListViewTest.touch(list, MotionEvent.ACTION_DOWN, 20, 5);
		SwipeMenuListViewTest.touch(list, MotionEvent.ACTION_UP, 20, 5);
		assertEquals(10, clicked[0]);
	}

}
