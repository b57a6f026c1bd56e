/*
 * Exercises the nearby-places flow from the more page: the category grid, a category search with
 * sorting, the detail map and web page, keyword search, loading more and pull-to-refresh. The
 * search and detail screens are built by hand from the intents that the earlier screen recorded.
 * The tall-screen qualifier makes every row a laid-out child, so names can read the children
 * directly. The second test overrides the qualifier with a short screen so that category rows are
 * scrolled away and bound again.
 */
package com.garlerel.zjjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.pulltorefreshview.MySwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A tall screen: every row of the lists is laid out. */
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /**
     * Idles the main looper first so that pending adapter changes are laid out; only attached
     * children are read.
     */
    private static List<String> names(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the adapter's item count, which can be larger than the number of attached children.
     */
    private static int rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getItemCount();
    }

    /**
     * Sends a down event, ten evenly spaced moves 10 ms apart and an up at 120 ms, all at x = 100;
     * from 400 to 100 the moves land at 370, 340 and so on down to 100.
     */
    private static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void aCategorySearchesAroundTheDriverSortsRefreshesLoadsMoreAndOpensAPlace() {
        NearbyActivity nearby = ScreenTests.fromMore(R.id.txt_perimeter_search, NearbyActivity.class);
        RecyclerView categories = (RecyclerView) nearby.findViewById(R.id.rv_main_content);
        // There are 8 category sections; the sixth cell (index 5) of the first section's grid
        // starts a search carrying its name extra.
        assertEquals(8, categories.getAdapter().getItemCount());
        View hot = categories.getChildAt(0);
        assertEquals("热门推荐", ((TextView) hot.findViewById(R.id.txt_title)).getText().toString());
        ((RecyclerView) hot.findViewById(R.id.recyv_list)).getChildAt(5).performClick();
        Intent search = shadowOf(nearby).getNextStartedActivity();
        assertEquals("加油站", search.getStringExtra("name"));

        NearbySearchActivity places = Robolectric.buildActivity(NearbySearchActivity.class, search).setup().get();
        RecyclerView list = (RecyclerView) places.findViewById(R.id.recyv_list);
        assertEquals(List.of("洲海路加油站", "杨高北路加油站", "港城路加油站", "外高桥加油站"), names(list));
        // The second sort button reorders the same four results, and the first row then shows a
        // distance of 120m.
        places.findViewById(R.id.txt_sort2).performClick();
        assertEquals(List.of("港城路加油站", "洲海路加油站", "外高桥加油站", "杨高北路加油站"), names(list));
        assertEquals("120m", ((TextView) list.getChildAt(0).findViewById(R.id.txt_distance)).getText().toString());

        list.getChildAt(1).performClick();
        ActivityController<NearbyDetailActivity> shown = Robolectric.buildActivity(NearbyDetailActivity.class,
                shadowOf(places).getNextStartedActivity()).setup();
        NearbyDetailActivity detail = shown.get();
        BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
        // The map carries two overlays, the first being a marker at the place's latitude, and the
        // map is centred on the location held in NearbyDetailActivity.detail.
        assertEquals(2, map.getOverlays().size());
        assertEquals(31.3577, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertEquals(NearbyDetailActivity.detail.getLocation(), map.getMapStatus().target);
        String page = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The detail page is loaded as a data: URL, and its percent-encoded text must contain the
        // place name's encoding.
        assertTrue(page, page.startsWith("data:text/html") && page.contains("%E6%B4%B2%E6%B5%B7%E8%B7%AF"));
        shown.pause().stop().destroy();
        // Destroying the detail screen also destroys its WebView.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_view)).wasDestroyCalled());

        ((TextView) places.findViewById(R.id.input_edittext)).setText("美食");
        places.findViewById(R.id.btn_search).performClick();
        assertEquals(10, rows(list));
        MySwipeRefreshLayout refresh = (MySwipeRefreshLayout) places.findViewById(R.id.refreshLv);
        // Scrolling to the last of the 10 rows and dragging upward loads one more row.
        list.scrollToPosition(9);
        drag(refresh, 400, 100);
        assertEquals(11, rows(list));
        list.scrollToPosition(0);
        // Called only to idle, so the scroll back to the top is applied before the drag.
        rows(list);
        drag(refresh, 50, 450);
        // Read before rows idles the looper: refreshing is still true here, and after idling the
        // list is back to 10 rows with refreshing ended.
        assertTrue(refresh.isRefreshing());
        assertEquals(10, rows(list));
        assertFalse(refresh.isRefreshing());
    }

    /** A short screen: rows of categories leave it and come back, bound again. */
    @Test
    @Config(qualifiers = "h600dp")
    public void theCategoryGridsKeepTheirSpacingWhenScrolledAwayAndBack() {
        NearbyActivity nearby = ScreenTests.fromMore(R.id.txt_perimeter_search, NearbyActivity.class);
        RecyclerView categories = (RecyclerView) nearby.findViewById(R.id.rv_main_content);
        // Scrolling to the last section and back makes the top sections get bound again; each
        // grid's first cell must still have a bottom decoration of 1.
        categories.scrollToPosition(7);
        rows(categories);
        categories.scrollToPosition(0);
        rows(categories);
        for (int i = 0; i < categories.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) categories.getChildAt(i).findViewById(R.id.recyv_list);
            assertEquals(1, grid.getLayoutManager().getBottomDecorationHeight(grid.getChildAt(0)));
        }
    }
}
