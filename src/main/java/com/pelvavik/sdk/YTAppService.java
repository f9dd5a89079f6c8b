/*
 * Holds the SDK's process-wide state in public static fields: app identifiers, device info and the
 * login session that LoginActivity fills on success. Binding returns null, so the service offers
 * no bind interface.
 */
package com.pelvavik.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvavik.sdk.domain.DeviceMsg;
import com.pelvavik.sdk.domain.UserInfo;

/**
 * SDK的服务，静态字段保存应用信息与登录会话
 */
public class YTAppService extends Service {
    /** 应用id、游戏id、渠道id、应用key */
    public static String appid;
    public static String gameid;
    public static String agentid;
    public static String appKey;
    /** 设备信息 */
    public static DeviceMsg dm;
    /** 登录的用户，未登录时为 null */
    public static UserInfo userinfo;
    /**
     * Set true by a successful login and false by YTSDKManager.logout; showLogin passes it on as
     * the switch-account flag.
     */
    public static boolean isLogin;
    /** 平台币余额 */
    public static double balance;
    public static String ptbkey;
    /** 可以领取礼包 */
    public static boolean isCanGetGift;
    /** 登录后第一次打开浮标页面 */
    public static boolean isFirstClick;
    /** 登录时服务端给的论坛页 html */
    public static String jsInfo;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
