// Stand-in for the Baidu navigation SDK's BaiduNaviManager (com.baidu.navisdk): a plain engine.
// initEngine passes the key check and reports success; launchNavigator hands the route to the
// listener in the bundle (ROUTE: ArrayList<BNaviPoint>, POLICY, GPS_NAV, PROVIDER).
package com.baidu.navisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {
    public static final String ROUTE = "route";
    public static final String POLICY = "policy";
    public static final String GPS_NAV = "gps_nav";
    public static final String PROVIDER = "provider";

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle bundle);

        void onJumpToDownloader();
    }

    private static final BaiduNaviManager instance = new BaiduNaviManager();
    private boolean engineInited;

    public static BaiduNaviManager getInstance() {
        return instance;
    }

    public boolean checkEngineStatus(Context context) {
        return engineInited;
    }

    /**
     * activity and sdcardPath are ignored here, while the navigation SDK's engine keeps its data
     * under sdcardPath.
     */
    public void initEngine(Activity activity, String sdcardPath,
            BNaviEngineManager.NaviEngineInitListener initListener, LBSAuthManagerListener authListener) {
        if (authListener != null) {
            authListener.onAuthResult(0, "");
        }
        if (initListener != null) {
            initListener.engineInitStart();
        }
        engineInited = true;
        if (initListener != null) {
            initListener.engineInitSuccess();
        }
    }

    public void launchNavigator(Activity activity, List<BNaviPoint> points, int policy, boolean isGPSNav,
            int provider, OnStartNavigationListener listener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ROUTE, new ArrayList<BNaviPoint>(points));
        bundle.putInt(POLICY, policy);
        bundle.putBoolean(GPS_NAV, isGPSNav);
        bundle.putInt(PROVIDER, provider);
        listener.onJumpToNavigator(bundle);
    }
}
