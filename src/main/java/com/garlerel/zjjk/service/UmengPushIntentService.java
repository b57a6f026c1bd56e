package com.garlerel.zjjk.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * 友盟推送消息的服务(UmengSDK.init 指定)
 */
public class UmengPushIntentService extends IntentService {

    public UmengPushIntentService() {
        super("UmengPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
