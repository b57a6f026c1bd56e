/*
 * Posts and clears the app's status-bar message notification through the system
 * NotificationManager, using the global Declare.context. Each message gets the notify sound, a
 * blinking LED and a short vibration, and always reuses one notification id, so a newer message
 * replaces the older one.
 */
package com.garlerel.zjjk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;

public class NotificationUtil {
    /**
     * This single id is shared by showMessageNoti and clearMessageNoti, so cancelling it removes
     * whatever message is showing.
     */
    private final static int ID_MESSAGE = 1;
    
    public final static int NOTIFY_ICON = R.drawable.desk_icon;

    private static void showNotification(String title, String content,
			PendingIntent intent, int id, int flag) {
		NotificationManager notificationManager = (NotificationManager) Declare.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.desk_icon, content,
				System.currentTimeMillis());
		notification.sound = Uri.parse("android.resource://"
				+ Declare.context.getPackageName() + "/" + R.raw.notify);
		notification.vibrate = null;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.contentIntent = intent;
		// The caller's flags are OR-ed with FLAG_SHOW_LIGHTS, so the LED is requested for every
		// notification.
		notification.flags |= (flag | Notification.FLAG_SHOW_LIGHTS);
		// The LED is on for 3000 ms and off for 5000 ms.
		notification.ledOnMS = 3000;
		notification.ledOffMS = 5000;
		notification.ledARGB = 0xFF263FFF;
		// The vibration is triggered directly because notification.vibrate is null.
		SoundAndVibrateUtil.playShortVibrate();
		notificationManager.notify(id, notification);
	}
    
    public static void showMessageNoti(String title, String content, Intent intent){
        // A null intent is replaced by an empty one, so tapping the notification still has a
        // target.
        Intent notifyIntent = intent == null ? new Intent() : intent;
        // Request code 1 plus FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(Declare.context, 1,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(title, content, contentIntent, ID_MESSAGE,Notification.FLAG_AUTO_CANCEL);
    }

    public static void clearMessageNoti(){
        NotificationManager nm=(NotificationManager)Declare.context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(ID_MESSAGE);
    }

    public static void clearAllNoti() {
        NotificationManager nm = (NotificationManager) Declare.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
