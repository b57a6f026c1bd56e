/*
 * Robolectric tests of the trailer-point list and its map view, which share the helpers of
 * JobScreens. Both tests call takeCar first, then open Act_DotList and wait for the stub server's
 * two points. The list test taps a row's button, and the map test taps a marker and then the
 * bottom panel's button. In both, the same addTrailer request is checked in the server's records,
 * and the toast and the finishing screens are checked too.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;

import org.junit.Test;

import java.util.List;

public class DotTest extends JobScreens {

    @Test
    public void theTrailerPointsAreListedAndATapAddsOne() throws Exception {
        takeCar();
        Act_DotList dots = start(Act_DotList.class);
        ListView lv = dots.findViewById(R.id.listview);
        waitUntil("the dots", () -> lv.getAdapter().getCount() == 2);
        // Robolectric gives a ListView no child rows until populateItems lays them out, so
        // getChildAt would return null without this.
        shadowOf(lv).populateItems();
        // The second row is index 1, and its trailer id B002 is what the addTrailer record must
        // carry.
        View row = lv.getChildAt(1);
        assertEquals("BL0902", ((TextView) row.findViewById(R.id.txt_no)).getText().toString());
        assertEquals("浙A902挂", ((TextView) row.findViewById(R.id.txt_trailer_no)).getText().toString());
        assertEquals("杭州市萧山区物流园甩挂点", ((TextView) row.findViewById(R.id.txt_address)).getText().toString());

        click(row.findViewById(R.id.submitBtn));
        awaitToast("加挂成功");
        assertTrue(dots.isFinishing());
        // This is the first addTrailer call the server recorded. It carries the tapped row's
        // trailer id and the car taken at the start, C001.
        ZjjkServer.Record added = ZjjkServer.records("addTrailer").get(0);
        assertEquals("B002", added.params.get("trailerId"));
        assertEquals("C001", added.params.get("truckId"));
    }

    @Test
    public void theTrailerPointsAreMarkedOnTheMapAndAMarkerAddsOne() throws Exception {
        takeCar();
        Act_DotList dots = start(Act_DotList.class);
        click(dots.findViewById(R.id.right_btn));
        Act_DotMap map = follow(dots, Act_DotMap.class);
        // bmapView is a container whose first child is the MapView. The BaiduMap behind it holds
        // the overlays read below.
        BaiduMap baiduMap = ((MapView) ((ViewGroup) map.findViewById(R.id.bmapView)).getChildAt(0)).getMap();
        // The markers are added after the points load, so the test polls until both overlays
        // exist.
        waitUntil("the overlays", () -> baiduMap.getOverlays().size() == 2);
        List<Overlay> markers = baiduMap.getOverlays();
        Marker urgent = (Marker) markers.get(0);
        // Overlays keep the order they were added in, so the first is the urgent marker and the
        // second the non-urgent one.
        assertEquals(R.drawable.guache_jinji, urgent.getIcon().getResourceId());
        assertEquals(R.drawable.guache_feijinji, ((Marker) markers.get(1)).getIcon().getResourceId());

        // The bottom panel stays hidden until a marker is clicked. Clicking one fills it with that
        // point's contact.
        assertEquals(View.GONE, map.findViewById(R.id.ll_bottom).getVisibility());
        baiduMap.clickMarker(urgent);
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("赵调度", ((TextView) map.findViewById(R.id.txt_name)).getText().toString());
        click(map.findViewById(R.id.submitBtn));
        awaitToast("加挂成功");
        assertTrue(map.isFinishing());
        // Adding a trailer from the map also closes the list screen that opened the map.
        assertTrue(dots.isFinishing());
        // The urgent marker is the first point, so the recorded trailer id is B001 rather than the
        // list test's B002.
        assertEquals("B001", ZjjkServer.records("addTrailer").get(0).params.get("trailerId"));
    }
}
