package com.platform.onepush.service.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.platform.onepush.service.db.LocalPushDBHelper;
import com.platform.onepush.service.db.LocalPushData;
import com.platform.onepush.service.log.OnePushLog;
import com.platform.onepush.service.tools.OnePushTools;

import java.util.HashMap;

/**
 * 本地推送：按时间显示通知，保存在 LocalPushDBHelper 里，服务重启后重新排期
 */

public class OnePushLocalNotification {
    private static OnePushLocalNotification notification = new OnePushLocalNotification();
    /**
     * repeatInterval is counted in days (the game's default 4 = every 4 days); 0 or less means
     * no repeat.
     */
    private static final long REPEAT_UNIT = 24 * 60 * 60 * 1000L;
    private Context mContext;
    /** One handler for the life of the process, so removeCallbacks finds what an earlier init posted. */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LocalPushDBHelper mDBHelper;
    private HashMap<String, LocalPushData> mPushMap = new HashMap<>();

    public static OnePushLocalNotification getInstance() {
        return notification;
    }

    /**
     * The stored time is absolute (System.currentTimeMillis ms), so a restarted service fires each
     * push at its own time; one already due fires at once.
     */
    public void init(Context context) {
        mContext = context;
        mDBHelper = new LocalPushDBHelper(context);
        for (LocalPushData data : mDBHelper.queryAllData()) {
            schedule(data);
        }
    }

    /**
     * data's time arrives as a delay in ms from now and is stored as an absolute time. A push
     * with the same key replaces the earlier one.
     */
    public void addPush(LocalPushData data) {
        data.setTime(System.currentTimeMillis() + data.getTime());
        mDBHelper.insertData(data);
        schedule(data);
    }

    public void clearAllNotification() {
        for (LocalPushData data : mDBHelper.queryAllData()) {
            clearNotificationByKey(data.getKey());
        }
    }

    public void clearNotificationByKey(String key) {
        LocalPushData data = mPushMap.remove(key);
        if (data != null) {
            mHandler.removeCallbacks(data.getRunnable());
        }
        mDBHelper.deleteData(key);
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(key, 0);
    }

    private void schedule(final LocalPushData data) {
        LocalPushData old = mPushMap.put(data.getKey(), data);
        if (old != null) {
            mHandler.removeCallbacks(old.getRunnable());
        }
        data.setRunnable(new Runnable() {
            @Override
            public void run() {
                show(data);
            }
        });
        mHandler.postDelayed(data.getRunnable(), data.getTime() - System.currentTimeMillis());
    }

    private void show(LocalPushData data) {
        OnePushLog.d("OnePushLocalNotification show:" + data.toString());
        OnePushTools.showNotification(mContext, data.getKey(), 0, data.getMessage(), 0);
        if (data.getRepeatInterval() > 0) {
            data.setTime(System.currentTimeMillis() + data.getRepeatInterval() * REPEAT_UNIT);
            mDBHelper.updateData(data);
            schedule(data);
        } else {
            mPushMap.remove(data.getKey());
            mDBHelper.deleteData(data.getKey());
        }
    }
}
