package com.garlerel.bmapmodule.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.garlerel.bmapmodule.BMapLog;

import java.util.List;

/**
 *
 * 百度导航管理类
 */
public class BNaviManager {

    private static final String TAG = BNaviManager.class.getSimpleName();

    /**
     * Listener callbacks are reposted through this main-looper handler, so callers always receive
     * onSuccess/onFail on the main thread, whichever thread the SDK reports on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BNaviManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static BNaviManager mBNaviManager = new BNaviManager();
    }

    public static BNaviManager getInstance() {
        return InstanceHolder.mBNaviManager;
    }

    public static class CallbackManager {
        public interface BNaviInitCallback {
            void onSuccess();
            void onFail(String reason);
        }
    }

    public boolean isInited(Context fromAct) {
        return BaiduNaviManager.getInstance().checkEngineStatus(fromAct);
    }

    /**
     * The callback may be null. onFail can be posted both by the key check and by engine init, so
     * one call may deliver more than one result.
     */
    public void initNaviEngine(Activity fromAct, final CallbackManager.BNaviInitCallback callback) {
        BaiduNaviManager.getInstance().initEngine(fromAct,
                getSdcardDir(),
                new BNaviEngineManager.NaviEngineInitListener() {
                    @Override
                    public void engineInitSuccess() {
                        BMapLog.d(TAG, "百度导航引擎初始化成功");
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                        }
                    }
                    @Override
                    public void engineInitStart() {
                        BMapLog.d(TAG, "百度导航引擎初始化开始");
                    }
                    @Override
                    public void engineInitFail() {
                        BMapLog.d(TAG, "百度导航引擎初始化失败");
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail("百度导航引擎初始化失败");
                                }
                            });
                        }
                    }
                },
                new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int status, String message) {
                        String result = null;
                        // Status 0 means the key check passed. Only a failed check reaches the
                        // callback; success is reported by engineInitSuccess alone.
                        if (0 == status) {
                            result = "百度导航：key校验成功!";
                        } else {
                            result = "百度导航：key校验失败, " + message;
                            if (callback != null) {
                                // Copied into a final local so the anonymous Runnable can capture
                                // it.
                                final String failMessage = result;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail(failMessage);
                                    }
                                });

                            }
                        }
                        BMapLog.d(TAG, result);
                    }
                });
    }

    /**
     *
     * @param routeNaviPoints
     *      路线途径点 List<BNaviPoint>
     * @param nRPPolicy
     *      路线计算策略
     * @param isGPSNav
     *      是否使用GPS导航
     * @param fromAct
     *      Activity
     * @param toAct
     *      跳转至的Activity
     */
    public void routeplanToNavi(List<BNaviPoint> routeNaviPoints, int nRPPolicy, boolean isGPSNav, int provider, final Activity fromAct, final Class<?> toAct) {
        BaiduNaviManager.getInstance().launchNavigator(fromAct, routeNaviPoints, nRPPolicy,
                isGPSNav, provider, new BaiduNaviManager.OnStartNavigationListener() {
            @Override
            public void onJumpToNavigator(Bundle bundle) {
                BMapLog.d(TAG, "onJumpToNavigator..." + bundle);
                // The SDK's bundle is passed unchanged as extras to toAct, which fromAct starts.
                Intent intent = new Intent(fromAct, toAct);
                intent.putExtras(bundle);
                fromAct.startActivity(intent);
            }

            @Override
            public void onJumpToDownloader() {
                BMapLog.d(TAG, "onJumpToDownloader...");

            }
        });
    }

    /**
     * Returns the external storage root only while it is mounted; otherwise null is handed to
     * initEngine.
     */
    private String getSdcardDir() {
        String sdcardState = Environment.getExternalStorageState();
        if(sdcardState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
}
