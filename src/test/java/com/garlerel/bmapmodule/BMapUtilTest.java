/*
 * Robolectric tests for BMapUtil.locateWithGeoResult, using a manager from
 * BMapUtil.createBLocationManager. Each test puts a fix string into the system property named by
 * LocationClient.FIX_PROPERTY, runs the locate, drains the main looper so posted callbacks run,
 * and then checks what Result recorded. The cases are a fix whose address lookup succeeds, no fix,
 * and a fix whose address lookup fails.
 */
package com.garlerel.bmapmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garlerel.bmapmodule.loc.BLocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BMapUtilTest {

    static class Result implements BMapUtil.CallbackManager.LocateWithGeoCallback {
        /**
         * Callback names in arrival order, so a test can assert that exactly one callback came and
         * which one it was.
         */
        final List<String> calls = new ArrayList<String>();
        BDLocation location;
        ReverseGeoCodeResult geo;
        /**
         * Stays -1 if onError never ran.
         */
        int code = -1;

        @Override
        public void onSuccess(BDLocation location, ReverseGeoCodeResult result) {
            calls.add("success");
            this.location = location;
            this.geo = result;
        }

        @Override
        public void onError(int errorCode, BDLocation location) {
            calls.add("error");
            this.code = errorCode;
            this.location = location;
        }
    }

    /**
     * One manager per test instance, reused by every locate call within a test.
     */
    private final BLocationManager manager = BMapUtil.createBLocationManager(RuntimeEnvironment.getApplication());

    private Result locate(String fix) {
        System.setProperty(LocationClient.FIX_PROPERTY, fix);
        Result result = new Result();
        BMapUtil.locateWithGeoResult(manager, result);
        // Runs everything queued on the main looper before returning, so the callbacks have
        // arrived when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @After
    public void clearFix() {
        // Clears the fix so it does not carry over into later tests in the same JVM.
        System.clearProperty(LocationClient.FIX_PROPERTY);
    }

    @Test
    public void eachLocateDeliversOneSuccessWithTheFixAndThePlacesAroundIt() {
        Result first = locate("31.3577,121.5902,上海市,上海市浦东新区港城路88号");
        // the screens reuse their manager for "locate again"
        Result again = locate("31.3577,121.5902,上海市,上海市浦东新区港城路88号");

        // Each call must succeed exactly once, so the reused manager must neither deliver twice
        // nor drop the second request.
        assertEquals(List.of("success"), first.calls);
        assertEquals(List.of("success"), again.calls);
        assertEquals(31.3577, first.location.getLatitude(), 1e-9);
        assertEquals(121.5902, first.location.getLongitude(), 1e-9);
        assertEquals("上海市浦东新区港城路88号", first.location.getAddrStr());
        List<PoiInfo> pois = first.geo.getPoiList();
        // The reverse-geocode result is expected to carry ten nearby places in a fixed order.
        assertEquals(10, pois.size());
        assertEquals("外高桥物流园区", pois.get(0).name);
        assertEquals("司机之家快餐", pois.get(1).name);
    }

    @Test
    public void noFixIsErrorZero() {
        Result result = locate("none");

        // A fix string of none expects a single onError with code 0.
        assertEquals(List.of("error"), result.calls);
        assertEquals(0, result.code);
    }

    @Test
    public void aFixWhoseAddressLookupFailsIsANonZeroErrorWithTheFix() {
        Result result = locate("30.2,120.1,杭州市,杭州市某路1号");

        assertEquals(List.of("error"), result.calls);
        // A failed lookup expects a nonzero code, with the fix still passed to onError.
        assertNotEquals(0, result.code);
        assertEquals(30.2, result.location.getLatitude(), 1e-9);
        assertEquals("杭州市某路1号", result.location.getAddrStr());
    }
}
