/*
 * Checks that the route-planning screen, opened with a Job that carries container and destination
 * coordinates, waits for the driver's own position before it allows navigation, and then starts
 * BNavigatorActivity with a three-point route. The Job goes in as an extra keyed by its simple
 * class name. The started intent's BaiduNaviManager.ROUTE extra is read back as a list of
 * BNaviPoint and checked by the order of its names and by the container point's coordinates.
 */
package com.garlerel.zjjk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BNavigatorActivity;
import com.baidu.navisdk.BaiduNaviManager;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Act_RoutePlanTest {

    @Test
    public void handsTheRouteFromHereThroughTheJobsPlacesToTheNavigator() throws Exception {
        Job job = new Job();
        job.containerPlace = "洋山港";
        job.containerLatitude = 30.62;
        job.containerLongitude = 122.07;
        job.destinationPlace = "外高桥仓库";
        job.destinationLatitude = 31.35;
        job.destinationLongitude = 121.59;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_RoutePlan.class)
                .putExtra(Job.class.getSimpleName(), job);
        final Act_RoutePlan act = Robolectric.buildActivity(Act_RoutePlan.class, intent).setup().get();

        // The click comes only once naviBtn is enabled, which the test takes as the sign that the
        // driver's position is known.
        ScreenTests.waitUntil("the driver located", () -> act.findViewById(R.id.naviBtn).isEnabled());
        act.findViewById(R.id.naviBtn).performClick();

        Intent navigator = shadowOf(act).getNextStartedActivity();
        assertEquals(BNavigatorActivity.class.getName(), navigator.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<BNaviPoint> route = (List<BNaviPoint>) navigator.getSerializableExtra(BaiduNaviManager.ROUTE);
        List<String> names = new ArrayList<String>();
        for (BNaviPoint point : route) {
            names.add(point.getName());
        }
        assertEquals("[我的位置, 洋山港, 外高桥仓库]", names.toString());
        // Index 1 is the container stop. The 1e-9 tolerance means the coordinates set on the Job,
        // 30.62 and 122.07, must reach the navigator unchanged.
        assertEquals(30.62, route.get(1).getLatitude(), 1e-9);
        assertEquals(122.07, route.get(1).getLongitude(), 1e-9);
    }
}
