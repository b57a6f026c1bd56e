package com.garlerel.pushwork.client;

import android.util.Log;

/**
 * 推送模块日志：开发者模式下输出日志
 */
public class Logger {
	private static final String TAG = "pushwork";
	private static boolean isDebug = false;

	public static void openDebug() {
		isDebug = true;
	}

	public static void closeDebug() {
		isDebug = false;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
