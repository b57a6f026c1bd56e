package com.garlerel.zjjk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.bmapmodule.loc.BLocationManager;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.Logger;

/**
 * 持车期间定时定位，并把车辆位置上传到服务器
 */
public class SendLocationService extends Service {

    /** 上传间隔 */
    public static final long INTERVAL = 60 * 1000;

    private Handler handler = new Handler();
    private BLocationManager mBLocationManager;
    private boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        mBLocationManager = BMapUtil.createBLocationManager(getApplicationContext());
        handler.post(locateTask);
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(locateTask);
        super.onDestroy();
    }

    private Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            BMapUtil.locateWithGeoResult(mBLocationManager, locateWithGeoCallback);
            handler.postDelayed(this, INTERVAL);
        }
    };

    private BMapUtil.CallbackManager.LocateWithGeoCallback locateWithGeoCallback = new BMapUtil.CallbackManager.LocateWithGeoCallback() {

        @Override
        public void onSuccess(BDLocation bdLocation, ReverseGeoCodeResult mReverseGeoCodeResult) {
            uploadLocation(bdLocation);
        }

        @Override
        public void onError(int errorCode, BDLocation bdLocation) {
            // 0：定位失败；其他：定位成功但逆地理编码失败，位置仍可用
            if (errorCode != 0) {
                uploadLocation(bdLocation);
            }
        }
    };

    private void uploadLocation(BDLocation bdLocation) {
        if (!running) {
            return;
        }
        Logger.i("uploadLocation");
        RequestHttp.uploadLocation(null, bdLocation.getLatitude(), bdLocation.getLongitude());
    }
}
