package com.garlerel.bmapmodule.loc;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位管理类：每次 requestLocation 只回调一次，没有请求在等待时停止定位
 */
public class BLocationManager {

    private LocationClient mLocationClient;
    /**
     * Requests still waiting for a fix; the client is stopped when this drops to 0.
     */
    private int waitingCount = 0;

    public BLocationManager(Context appContext) {
        mLocationClient = new LocationClient(appContext);
        LocationClientOption option = new LocationClientOption();
        // 百度经纬度坐标，与地图、检索一致
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * 定位一次
     * @param listener 收到一次定位结果（定位失败时结果的 locType 为失败类型）
     */
    public void requestLocation(final BDLocationListener listener) {
        waitingCount++;
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mLocationClient.unRegisterLocationListener(this);
                if (--waitingCount == 0) {
                    mLocationClient.stop();
                }
                listener.onReceiveLocation(location);
            }
        });
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }
}
