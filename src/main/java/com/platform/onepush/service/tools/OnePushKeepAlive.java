/*
 * Schedules a repeating alarm that starts the app's push service about every 30 seconds, so the
 * service is restarted if it has stopped. The single shared instance keeps the context that init
 * stores, and init must run first because the alarm setup reads that context.
 */
package com.platform.onepush.service.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 保活机制
 */

public class OnePushKeepAlive {
    private static OnePushKeepAlive keepAlive = new OnePushKeepAlive();
    private  Context mContext;
    public static OnePushKeepAlive getInstance(){
        return keepAlive;
    }

    private void keepAliveByAlarm(){
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.setAction("com.platform.onepush.service");
        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 and the same
        // intent, so calling init again replaces the old alarm target instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getService(mContext,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC uses wall-clock time and does not wake the device; the first start is due now, then
        // every 30000 ms, though inexact repeating lets the system shift and batch the firings.
        alarmManager.setInexactRepeating(AlarmManager.RTC,System.currentTimeMillis(),30*1000L,pendingIntent);
    }

    public void init(Context context){
        mContext = context;
        keepAliveByAlarm();
    }


}
