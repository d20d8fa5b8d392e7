package com.renralia.vcode.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Registers the channel that the app's push notifications are posted to. Channels exist from
 * Android 8.0 on; registering the same channel again changes nothing.
 */
public class VCRegisterNotificationChannel {
    private static final String CHANNEL_ID = "fcm_default_channel";
    private static final String CHANNEL_NAME = "Notifications";

    public void create(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
    }
}
