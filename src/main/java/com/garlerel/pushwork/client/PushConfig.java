package com.garlerel.pushwork.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送通道的本地配置：用户id、加密后的密码、设备id、token、启动标志
 */
public class PushConfig {
	private static final String PREFS_NAME = "push_config";

	private static SharedPreferences sp;

	private static SharedPreferences getSp(Context ctx) {
		if (sp == null) {
			sp = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}

	/**
	 * 只丢弃内存中的缓存，已保存的登录信息保留（重连时还要读取）
	 */
	public static void clearData() {
		sp = null;
	}

	public static String getUserID(Context ctx) {
		return getSp(ctx).getString("userID", "");
	}

	public static void setUserID(Context ctx, String userID) {
		getSp(ctx).edit().putString("userID", userID).commit();
	}

	public static String getEncryptPassword(Context ctx) {
		return getSp(ctx).getString("encryptPassword", "");
	}

	public static void setEncryptPassword(Context ctx, String encryptPassword) {
		getSp(ctx).edit().putString("encryptPassword", encryptPassword).commit();
	}

	public static int getDeviceID(Context ctx) {
		return getSp(ctx).getInt("deviceID", 0);
	}

	public static void setDeviceID(Context ctx, int deviceID) {
		getSp(ctx).edit().putInt("deviceID", deviceID).commit();
	}

	public static void setToken(Context ctx, String token) {
		getSp(ctx).edit().putString("token", token).commit();
	}

	public static void setDeviceDes(Context ctx, String deviceDes) {
		getSp(ctx).edit().putString("deviceDes", deviceDes).commit();
	}

	/**
	 * 登录时上报的通道状态，2以外都按1上报
	 */
	public static int getChannelStatus(Context ctx) {
		return getSp(ctx).getInt("channelStatus", 1);
	}

	public static boolean isStartedFlag(Context ctx) {
		return getSp(ctx).getBoolean("startedFlag", false);
	}

	public static void setStartedFlag(Context ctx, boolean startedFlag) {
		getSp(ctx).edit().putBoolean("startedFlag", startedFlag).commit();
	}
}
