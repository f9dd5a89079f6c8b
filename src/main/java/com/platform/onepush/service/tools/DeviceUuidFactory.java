/*
 * Gives a per-install UUID: it is created once, kept in the device_id preferences file, and cached
 * in a static field after the first read. Also reads the IMEI when the telephony service allows
 * it.
 */
package com.platform.onepush.service.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备标识：每次安装一个UUID，保存在 SharedPreferences 里
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static UUID uuid;

    /**
     * synchronized, so two first calls in one process cannot create two different ids.
     */
    public static synchronized UUID getUUID(Context context) {
        if (uuid == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is stored before it is returned.
                prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            uuid = UUID.fromString(id);
        }
        return uuid;
    }

    /** 设备IMEI，拿不到时返回"" */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
