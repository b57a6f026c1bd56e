/*
 * Shows one toast at a time through a shared static field. Each show cancels and clears the
 * previous toast first, then builds the new one from Declare.context, so the new message replaces
 * the old one at once.
 */
package com.garlerel.zjjk.util;

import android.widget.Toast;

import com.garlerel.zjjk.Declare;

/**
 * Toast工具：同一时间只显示一个Toast，新的内容替换旧的
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, int duration) {
        cancelToast();
        toast = Toast.makeText(Declare.context, msg, duration);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
