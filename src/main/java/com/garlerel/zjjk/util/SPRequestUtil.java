/*
 * Stores the last query timestamps for car info and the job list in the private "REQUEST"
 * preferences file. init must run before any other call, and each setter writes synchronously
 * through commit.
 */
package com.garlerel.zjjk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPRequestUtil {
private static final String REQUEST = "REQUEST";
	
	/**
	 * This field stays null until init is called, so every other method depends on init.
	 */
	private static SharedPreferences sp;
	
	public static void init(Context context) {
		sp = context.getSharedPreferences(REQUEST, Context.MODE_PRIVATE);
	}
	
	public static void clear() {
		sp.edit().clear().commit();
	}
	
	// 储存车辆信息请求时间戳
	public static void setCarLastQueryTime(long carLastQueryTime) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("carLastQueryTime", carLastQueryTime);
		editor.commit();
	}
	
	public static long getCarLastQueryTime() {
		// A result of 0 means no timestamp has been stored since install or since the last clear.
		return sp.getLong("carLastQueryTime", 0l);
	}
	
	// 我的任务列表请求时间戳
	public static void setMyJobLastQueryTime(long myJobLastQueryTime) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("myJobLastQueryTime", myJobLastQueryTime);
		editor.commit();
	}
	
	public static long getMyJobLastQueryTime() {
		Logger.d(sp.getLong("myJobLastQueryTime", 0l) + "");
		return sp.getLong("myJobLastQueryTime", 0l);
	}
	
}
