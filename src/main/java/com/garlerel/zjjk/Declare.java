/*
 * Sets up process-wide state when the application starts, before any activity runs. The
 * developer_mode manifest flag is read once, then used to switch logging and debug output in each
 * module and to choose the server configuration. The shared-preference helpers, map SDK, speech
 * module, crash handler, push module and image loader are then initialized with the application
 * context. The static context and instance set here are what other classes reach through
 * getInstance and Declare.context. finishAllActivity posts a FINISH_SELF event that every
 * registered Act_Base handles by finishing itself.
 */
package com.garlerel.zjjk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.eventbus.EventBus;
import com.garlerel.iflymodule.IFlyUtil;
import com.garlerel.umeng.UmengSDK;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.service.CameraWindow;
import com.garlerel.zjjk.service.UmengPushIntentService;
import com.garlerel.zjjk.util.CrashHandler;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.ManifestConfig;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;

/**
 * 全局申明
 * 
 */
public class Declare extends Application {
    /**
     * Application context shared statically so code without its own Context can use one; it stays
     * null until onCreate runs.
     */
    public static Context context = null;
    // 经度
    public double longitude;
    // 纬度
    public double latitude;
    // 城市
    public String city;
    
    /**
     * Set in onCreate to the Application object the framework created, so getInstance returns that
     * object from then on.
     */
    private static Declare instance;
    @SuppressLint("NewApi")
	@Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that activities calling getInstance get this object rather than a new
        // one.
        instance = this;

        context = getApplicationContext();
        // isDeveloperMode reads the static context, so this must come after context is assigned;
        // the single result is reused for every debug switch below so all modules agree.
        final boolean developerModeFlag = isDeveloperMode();
        CameraWindow.show(context);
        // Server settings are loaded with the developer flag before any request code runs.
        RequestHttp.loadServerConfigFromAssets(context, developerModeFlag);
        // 日志管理器
        if (developerModeFlag) {
            Logger.openDebug();// 日志管理
			com.garlerel.pushwork.client.Logger.openDebug();
        } else {
            Logger.closeDebug();
			com.garlerel.pushwork.client.Logger.closeDebug();
        }
        // Initialized here, before any activity starts, so static getters such as
        // SPUserUtil.getEnterpriseId have a context when screens call them.
        SPUserUtil.init(context);
        SPRequestUtil.init(context);
        SPTransitionUtil.init(context);

        // The receiver is registered before SDKInitializer.initialize so that a permission-check
        // error broadcast during initialization is caught and logged.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        SDKReceiver mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
        // 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(context);
        // 初始化百度地图模块
        BMapUtil.setDebug(developerModeFlag);
        // 初始化科大讯飞模块
        IFlyUtil.initSpeechUtility(context, ManifestConfig.getStringMetaValue(context, "IFLYTEK_APPKEY"));
        // The speech module's app key comes from the IFLYTEK_APPKEY manifest meta-data entry read
        // just above.
        IFlyUtil.setDebug(developerModeFlag);
        // 初始化崩溃处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);
        // 初始化推送模块
        UmengSDK.getInstance().init(context, developerModeFlag, UmengPushIntentService.class);

        // 初始化ImageLoader
        initImageLoader(getApplicationContext());
    }

    /** 获取是否为开发者模式 */
    private boolean isDeveloperMode() {
        // Reads a boolean from the manifest meta-data; it depends on the static context having
        // been set first.
        return ManifestConfig.getBooleanMetaValue(context, "developer_mode");
    }

    @SuppressLint("NewApi")
    private void initStrictMode() {
        // StrictMode exists only from API level 9, so the policies are applied only on those
        // versions.
        if (Build.VERSION.SDK_INT >= 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectCustomSlowCalls() // API等级11，使用StrictMode.noteSlowCode
                    .detectNetwork() // or .detectAll() for all detectable problems
                    .penaltyLog().penaltyDialog().penaltyFlashScreen().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }
    
    /**
     * Once onCreate has run, this returns the framework-created Application held in instance.
     */
    public static Declare getInstance() {
        if (instance == null) {
            instance = new Declare();
        }
        return instance;
    }

    public void finishAllActivity() {
        // Posts true with the FINISH_SELF tag; each Act_Base registered on the bus receives it in
        // finishSelf and finishes.
        EventBus.getDefault().post(true, "FINISH_SELF");
    }

    private class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate holds only this action, so any other action is
            // ignored.
            if (action.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
                Logger.d("百度地图模块验证失败，请与相关人员联系");
            }
        }
    }
    
    // 创建ImageLoader配置参数
    public static void initImageLoader(Context context) {
        // Worked values: thread priority is NORM_PRIORITY minus 2, which is 3. The disk cache is
        // 50*1024*1024 = 52,428,800 bytes. Five download threads are used, with a 5000 ms connect
        // timeout and a 30000 ms read timeout. LIFO order loads the most recently requested image
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .threadPoolSize(5).imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5s), readTimeout (30s)超时时间
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
