package com.garlerel.zjjk.service;

import android.app.IntentService;
import android.content.Intent;

import com.garlerel.zjjk.push.PushMessageHandler;

import org.json.JSONObject;

/**
 * 友盟推送的消息：extra "body"为消息JSON，与推送通道的消息同样处理
 */
public class UmengPushIntentService extends IntentService {

	public UmengPushIntentService() {
		super("UmengPushIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			PushMessageHandler.handleMessage(new JSONObject(intent.getStringExtra("body")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
