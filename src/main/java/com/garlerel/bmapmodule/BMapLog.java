package com.garlerel.bmapmodule;

import android.util.Log;

/**
 * 百度地图模块日志，由 BMapUtil.setDebug 开关
 */
public class BMapLog {

    private static boolean enable = false;

    public static void setEnable(boolean enable) {
        BMapLog.enable = enable;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            Log.d(tag, msg);
        }
    }
}
