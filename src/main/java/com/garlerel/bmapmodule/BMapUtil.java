package com.garlerel.bmapmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garlerel.bmapmodule.loc.BLocationManager;
import com.garlerel.bmapmodule.navi.BNaviManager;
import com.garlerel.zjjk.Declare;

/**
 * 百度地图模块入口：定位、逆地理编码、导航
 */
public class BMapUtil {

    private static final String TAG = BMapUtil.class.getSimpleName();

    /**
     * Every LocateWithGeoCallback result is posted through this main-looper handler, because the
     * callers touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static class CallbackManager {
        public interface LocateWithGeoCallback {
            /**
             * 定位及逆地理编码成功，两个参数都不为 null；result.getPoiList() 可能为 null
             */
            void onSuccess(BDLocation location, ReverseGeoCodeResult result);

            /**
             * @param errorCode 0：定位失败，location 不可用；其他：定位成功但逆地理编码失败
             */
            void onError(int errorCode, BDLocation location);
        }
    }

    public static void setDebug(boolean debug) {
        BMapLog.setEnable(debug);
    }

    public static BLocationManager createBLocationManager(Context appContext) {
        return new BLocationManager(appContext);
    }

    public static BNaviManager getBNaviManager() {
        return BNaviManager.getInstance();
    }

    /**
     * 定位一次，再对定位点做逆地理编码；callback 在主线程收到且只收到一次结果
     */
    public static void locateWithGeoResult(BLocationManager locationManager,
                                           final CallbackManager.LocateWithGeoCallback callback) {
        locationManager.requestLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {
                if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                    BMapLog.d(TAG, "定位失败：" + (location == null ? null : location.getLocType()));
                    postError(callback, 0, location);
                    return;
                }
                onLocated(location);
                final GeoCoder geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
                        geoCoder.destroy();
                        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            BMapLog.d(TAG, "逆地理编码失败：" + (result == null ? null : result.error));
                            postError(callback, 1, location);
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(location, result);
                            }
                        });
                    }
                });
                // A request that cannot be sent gets no result, so it is reported here instead.
                if (!geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new LatLng(location.getLatitude(), location.getLongitude())))) {
                    geoCoder.destroy();
                    postError(callback, 1, location);
                }
            }
        });
    }

    /**
     * 定位成功（无论逆地理编码结果如何）
     */
    private static void onLocated(BDLocation location) {
        BMapLog.d(TAG, "定位成功：" + location.getLatitude() + "," + location.getLongitude() + " " + location.getCity());
        Declare declare = Declare.getInstance();
        declare.latitude = location.getLatitude();
        declare.longitude = location.getLongitude();
        declare.city = location.getCity();
    }

    private static void postError(final CallbackManager.LocateWithGeoCallback callback, final int errorCode,
                                  final BDLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode, location);
            }
        });
    }
}
