/*
 * Guards one-time setup of the speech SDK. initSpeechUtility registers the app id once and ignores
 * later calls, and getTtsManager throws until that registration has happened.
 */
package com.garlerel.iflymodule;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.garlerel.iflymodule.tts.TtsManager;

public class IFlyUtil {
	private static boolean isInited;

	public static void initSpeechUtility(Context context, String appid) {
		if (!isInited) {
			// Passes the application context rather than the caller's, and sends the id as the
			// string "appid=" followed by the given value.
			SpeechUtility.createUtility(context.getApplicationContext(), "appid=" + appid);
			isInited = true;
		}
	}

	private static void validateInit() {
		if (!isInited) {
			throw new RuntimeException("you must call initSpeechUtility() firstly");
		}
	}

	public static void setDebug(boolean debug) {
		IFlyLog.setEnable(debug);
	}

	public static TtsManager getTtsManager() {
		validateInit();
		return TtsManager.getInstance();
	}
}
