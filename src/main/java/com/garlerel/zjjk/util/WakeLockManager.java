/*
 * Keeps one process-wide partial wake lock so the CPU stays running while the screen may be off.
 * acquire creates it lazily from the first context and takes it only if it is not held; release
 * frees it only while it is held.
 */
package com.garlerel.zjjk.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {
    
    private static final String TAG = WakeLockManager.class.getSimpleName();
    
    private static PowerManager.WakeLock wakeLock = null;
    
    public static void acquire(Context context) {
        if (context == null)
            return;
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zjjk");
        }
        // Wake locks count references by default; this check keeps repeated acquire calls from
        // stacking, so a single release always frees the lock.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            Logger.d(TAG + ":acquire WakeLock...");
        }
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try{
                wakeLock.release();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            Logger.d(TAG + ":release WakeLock...");
        }
    }
    
}
