/*
 * A single shared push helper. init only logs, and only in debug mode. getDeviceToken always
 * returns null, and the face login passes that null on as its device token.
 */
package com.garlerel.umeng;

import android.content.Context;
import android.util.Log;

/**
 * 友盟推送封装。The Umeng push cloud cannot be had here (a plain stand-in): nothing registers, so
 * there is no device token and login goes on without one. The app's own push channel (pushwork)
 * brings the messages.
 */
public class UmengSDK {
    private static final String TAG = "UmengSDK";

    private static final UmengSDK instance = new UmengSDK();

    private UmengSDK() {
    }

    public static UmengSDK getInstance() {
        return instance;
    }

    /**
     * @param intentServiceClass the service that would take the messages of the push cloud
     */
    public void init(Context context, boolean debug, Class<?> intentServiceClass) {
        if (debug) {
            // intentServiceClass must not be null when debug is true, because its simple name is
            // read here.
            Log.d(TAG, "友盟推送不可用，未注册：" + intentServiceClass.getSimpleName());
        }
    }

    /**
     * @return 注册所得的设备 token；未注册时为 null
     */
    public String getDeviceToken() {
        return null;
    }
}
