package com.garlerel.iflymodule;

import android.util.Log;

/**
 * 科大讯飞模块日志，由 IFlyUtil.setDebug 开关
 */
public class IFlyLog {
	private static final String TAG = "IFlyModule";
	private static boolean enable = false;

	public static void setEnable(boolean enable) {
		IFlyLog.enable = enable;
	}

	public static void d(String msg) {
		if (enable) {
			Log.d(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (enable) {
			Log.w(TAG, msg);
		}
	}
}
