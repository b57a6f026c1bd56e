/*
 * Holds the current trip state in the private "TRANSITION" preferences file: trip id, truck id,
 * plate number, mileage at pickup and task count. Setting the trip id also starts or stops the
 * location-sending service, so the stored id and the running service stay in step. init must be
 * called before any access.
 */
package com.garlerel.zjjk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.service.SendLocationServiceManager;

public class SPTransitionUtil {

	private static final String TRANSITION = "TRANSITION";
	
	private static SharedPreferences sp;
	
	public static void init(Context context) {
		sp = context.getSharedPreferences(TRANSITION, Context.MODE_PRIVATE);
	}
	
	public static void clear() {
		sp.edit().clear().commit();
	}
	
	/**
	 * The service is switched before the id is saved. An empty or null id stops it, and any other
	 * value starts it.
	 */
	public static void setTransitionId(String transitionId) {
		if (TextUtils.isEmpty(transitionId)) {
			SendLocationServiceManager.stopService(Declare.context);
		} else {
			SendLocationServiceManager.startService(Declare.context);
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("transitionId", transitionId);
		edit.commit();
	}
	
	public static String getTransitionId() {
		// An empty string means there is no active trip, which is the same test setTransitionId
		// uses to stop the service.
		return sp.getString("transitionId", "");
	}
	
	public static void setCurTruckId(String curTruckId) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("curTruckId", curTruckId);
		edit.commit();
	}
	
	public static String getCurTruckId() {
		return sp.getString("curTruckId", "");
	}
	
	public static void setCurPlateNum(String curPlateNum) {
		SharedPreferences.Editor edit = sp.edit();
		// An empty or null plate is stored as "未接车", the same value the getter returns when
		// nothing is stored, so callers never get an empty plate.
		edit.putString("curPlateNum", TextUtils.isEmpty(curPlateNum) ? "未接车" : curPlateNum);
		edit.commit();
	}
	
	public static String getCurPlateNum() {
		return sp.getString("curPlateNum", "未接车");
	}
	
	public static void setMeetMileage(String meetMileage) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("meetMileage", meetMileage);
		edit.commit();
	}
	
	public static String getMeetMileage() {
		return sp.getString("meetMileage", "");
	}
	
	public static void setMyTaskCount(int myTaskCount) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("myTaskCount", myTaskCount);
		edit.commit();
	}
	
	public static int getMyTaskCount() {
		return sp.getInt("myTaskCount", 0);
	}
}
