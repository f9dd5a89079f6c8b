package com.platform.onepush.service.notification;

import android.content.Context;

import com.platform.onepush.service.log.OnePushLog;
import com.platform.onepush.service.tools.OnePushTools;

/**
 * 远程推送通知：UDPClient 收到服务器推送后在接收线程上调用 show
 */

public class OnePushRemoteNotification {
    private static OnePushRemoteNotification notification = new OnePushRemoteNotification();
    private Context mContext;
    /** One notification id per remote push; untagged, so it never meets a local push (tagged by key). */
    private int mId = 0;

    public static OnePushRemoteNotification getInstance() {
        return notification;
    }

    public void init(Context context) {
        mContext = context;
    }

    public synchronized void show(String alert, int badge) {
        OnePushLog.d("OnePushRemoteNotification show:" + alert + "|" + badge);
        OnePushTools.showNotification(mContext, null, ++mId, alert, badge);
    }
}
