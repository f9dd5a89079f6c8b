/*
 * Routes incoming broadcasts by action. A click action opens the app's launcher activity, and
 * every other action starts the app's own push service by its action name.
 */
package com.platform.onepush.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.platform.onepush.service.log.OnePushLog;

/**
 * 默认广播对象
 */

public class OnePushReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        OnePushLog.d("OnePushReceiver onReceive:" + action);
        if (action.equals("OnePush_Clicked")) {
            // Asks the package manager for this app's own launch intent, so the click opens
            // whatever activity is the app's entry point.
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(appIntent);
        } else {
            Intent serviceIntent = new Intent();
            // Setting the package limits the service intent to this app, so only the app's own
            // push service can be started by it.
            serviceIntent.setPackage(context.getPackageName());
            serviceIntent.setAction("com.platform.onepush.service");
            context.startService(serviceIntent);
        }
    }
}
