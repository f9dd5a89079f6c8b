/*
 * Reads the device brand, model and Android release, and posts notifications branded with the app.
 * showNotification uses the app icon and label as its title and adds the message and a badge
 * number. A click sends an OnePush_Clicked broadcast limited to this app's package.
 */
package com.platform.onepush.service.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 设备信息和通知栏工具
 */

public class OnePushTools {
    private static final String CHANNEL_ID = "onepush";

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Shows a notification whose click sends this app's OnePush_Clicked broadcast, which
     * OnePushReceiver turns into the launch activity.
     */
    public static void showNotification(Context context, String tag, int id, String message, int number) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8+ shows a notification only in a channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent("OnePush_Clicked");
        intent.setPackage(context.getPackageName());
        // Request code 0 and a single action make every notification share one PendingIntent;
        // FLAG_UPDATE_CURRENT replaces its extras, and FLAG_IMMUTABLE meets the mutability flag
        // Android 12+ requires.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setNumber(number)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The tag and id pair identifies the notification: posting the same pair again replaces
        // it, and cancel(tag, id) removes it.
        manager.notify(tag, id, builder.build());
    }
}
