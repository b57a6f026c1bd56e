/*
 * Keeps the logged-in user's session and identity fields, last known position and app version in
 * the private "USER" preferences file. init must run first. Each setter commits synchronously, and
 * string getters default to "". setPassword passes its value through IDEAEncrytion before storing
 * it, and getPassword reverses that on read. Coordinates are kept as text and parsed back as
 * doubles.
 */
package com.garlerel.zjjk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUserUtil {

private static final String USER = "USER";
	
	private static SharedPreferences sp;
	
	public static void init(Context context) {
		sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
	}
	
	public static void setSessionId(String sessionId) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("sessionId", sessionId);
		editor.commit();
	}
	
	public static String getSessionId() {
		return sp.getString("sessionId", "");
	}
	
	public static void setDriverId(String driverId) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("driverId", driverId);
		editor.commit();
	}
	
	public static String getDriverId() {
		return sp.getString("driverId", "");
	}
	
	public static void setUserId(String userId) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userId", userId);
		editor.commit();
	}
	
	public static String getUserId() {
		return sp.getString("userId", "");
	}
	
	public static void setUserPwd(String userPwd) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userPwd", userPwd);
		editor.commit();
	}
	
	public static String getUserPwd() {
		return sp.getString("userPwd", "");
	}
	
	public static void setEnterpriseId(String enterpriseId) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("enterpriseId", enterpriseId);
		editor.commit();
	}
	
	public static String getEnterpriseId() {
		return sp.getString("enterpriseId", "");
	}
	
	public static void setUserName(String userName) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", userName);
		editor.commit();
	}
	
	public static String getUserName() {
		return sp.getString("userName", "");
	}
	
	/**
	 * Joins enterprise id and user name with an underscore. For example, "7" and "driver" give
	 * "7_driver", and with nothing stored the result is "_".
	 */
	public static String getUserTag() {
		return getEnterpriseId() + "_" + getUserName();
	}
	
	public static void setPassword(String password) {
		// The encoded form is what gets stored, so other code reading the "password" key sees
		// ciphertext.
		String encodePwd = IDEAEncrytion.getEncString(password);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("password", encodePwd);
		editor.commit();
	}

	public static String getPassword() {
		// With nothing stored, the empty string is what gets handed to getDesString.
		return IDEAEncrytion.getDesString(sp.getString("password", ""));
	}
	
	public static void setPersonName(String personName) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("personName", personName);
		editor.commit();
	}
	
	public static String getPersonName() {
		return sp.getString("personName", "");
	}
	
	public static void setIsNormalExit(boolean isNormalExit) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isNormalExit", isNormalExit);
		editor.commit();
	}
	
	public static boolean isNormalExit() {
		// This defaults to true, so a fresh install is treated as having exited normally.
		return sp.getBoolean("isNormalExit", true);
	}
	
	public static String getEasyPwdPreferences() {
		return sp.getString("easypwd", "");
	}
	
	public static void setEasyPwdPreferences(String strEasyPwd) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("easypwd", strEasyPwd);
		edit.commit();
	}
	
	public static void setNowLon(double nowLon) {
		SharedPreferences.Editor edit = sp.edit();
		// The double is saved as its decimal text, for example 113.25 as "113.25".
		// Double.parseDouble reads that text back to the same value.
		edit.putString("nowLon", nowLon + "");
		edit.commit();
	}
	
	public static double getNowLon() {
		// The "0" default parses to 0.0 when no position has been saved.
		return Double.parseDouble(sp.getString("nowLon", "0"));
	}
	
	public static double getNowLat() {
		return Double.parseDouble(sp.getString("nowLat", "0"));
	}

	public static void setNowLat(double nowLat) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("nowLat", nowLat + "");
		edit.commit();
	}
	
	public static int getCurVersion() {
		return sp.getInt("curVersion", 0);
	}

	public static void setCurVersion(int curVersion) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("curVersion", curVersion);
		edit.commit();
	}
}
