package com.garlerel.zjjk.service;

import android.content.Context;
import android.content.Intent;

/**
 * 接车后开始、还车后停止上传车辆位置
 */
public class SendLocationServiceManager {

    public static void startService(Context context) {
        context.startService(new Intent(context, SendLocationService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, SendLocationService.class));
    }
}
