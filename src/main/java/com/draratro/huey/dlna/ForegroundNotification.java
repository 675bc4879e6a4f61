/*
 * Builds a minimal foreground notification with only a small icon, first registering a
 * low-importance channel named after its id on API 26 and later.
 */
package com.draratro.huey.dlna;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

/**
 * Builds the notification that a service shows while it runs in the foreground. Since Android 8
 * it needs a channel, and it always needs a small icon.
 */
class ForegroundNotification {

    static Notification build(Service service, String channelId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not fail, so this can run on every
            // build.
            nm.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, channelId);
        } else {
            builder = new Notification.Builder(service);
        }
        // The small icon is the application's icon from its ApplicationInfo.
        return builder.setSmallIcon(service.getApplicationInfo().icon).build();
    }
}
