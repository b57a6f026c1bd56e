// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): there is no key check here,
// so the permission-check error is never broadcast.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR =
            "permission check error";

    public static void initialize(Context context) {
    }
}
