/*
 * Game-facing entry point, kept as a lazily created singleton whose constructor initializes the
 * SDK once. That setup reads the app ids from the manifest, fills device info, starts storage
 * setup on a thread, initializes downloads and runs an update check. Later calls hand the game's
 * listeners to LoginActivity or ChargeActivity through those classes' static fields and start the
 * screens. showPay starts SimplePayPopupTask with the order data, while the package-private
 * startPayment opens the charge screen. The static context follows the latest getInstance call and
 * is what the float view is built from.
 */
package com.pelvavik.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelvavik.sdk.domain.DeviceMsg;
import com.pelvavik.sdk.domain.OnLoginListener;
import com.pelvavik.sdk.domain.OnPaymentListener;
import com.pelvavik.sdk.domain.OnSwitchAccountListener;
import com.pelvavik.sdk.domain.OnUserOutListener;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.download.DownloadControl;
import com.pelvavik.sdk.floatwindow.FloatViewImpl;
import com.pelvavik.sdk.ui.ChargeActivity;
import com.pelvavik.sdk.ui.LoginActivity;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MgLog;
import com.pelvavik.sdk.view.NoticeDialog;
import com.platform.onepush.service.tools.DeviceUuidFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化（应用信息、充值开关、版本更新与公告）、登录、支付、浮标、注销、退出、角色上报
 */
public class YTSDKManager {
    /** 游戏的 Activity，每次 getInstance 更新 */
    public static Context context;
    public static NoticeDialog noticeView;
    public static AlertDialog updateDialog;
    private static YTSDKManager instance;
    /** 切换账号的监听，showLogin 交给登录界面 */
    private OnSwitchAccountListener switchAccountListener;
    /**
     * Told about logouts made through userout; when null, nobody is told.
     */
    private OnUserOutListener userOutListener;

    /** 第一次创建时初始化SDK */
    public static synchronized YTSDKManager getInstance(Context ctx) {
        // Overwritten on every call, even when the instance already exists, so only the first
        // call's Context reaches the constructor.
        context = ctx;
        if (instance == null) {
            instance = new YTSDKManager(ctx);
        }
        return instance;
    }

    /**
     * Only getInstance calls this private constructor, and only while instance is null, so the
     * initialization below runs once per process.
     */
    private YTSDKManager(Context ctx) {
        readAppInfo(ctx);
        // Storage setup runs on its own thread and the update check as an AsyncTask, so
        // getInstance returns before either finishes.
        new Thread(new StorageInitRunnable(this)).start();
        DownloadControl.getImpl().init(ctx);
        new UpdateCheckTask(this, ctx).execute();
    }

    /** 应用id、游戏id取自 manifest 的 meta-data MG_APPID、MG_GAMEID */
    private void readAppInfo(Context ctx) {
        try {
            // Bundle.getInt returns 0 for a missing or non-integer key, so an absent MG_APPID
            // yields appid "0"; an integer 123 yields "123".
            ApplicationInfo appinfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appinfo.metaData;
            // With no meta-data at all, appid and gameid keep their previous values, which are
            // null on the first run.
            if (bundle != null) {
                YTAppService.appid = String.valueOf(bundle.getInt("MG_APPID"));
                YTAppService.gameid = String.valueOf(bundle.getInt("MG_GAMEID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged; device info below is still filled.
            e.printStackTrace();
        }
        YTAppService.dm = new DeviceMsg();
        YTAppService.dm.imeil = DeviceUuidFactory.getIMEI(ctx);
        // System.getProperty returns null when http.agent is unset, so userua can be null.
        YTAppService.dm.userua = System.getProperty("http.agent");
    }

    /** 打开登录界面；已登录时再登录是切换账号，成功后通知切换账号的监听。登录后检查实名认证 */
    public void showLogin(Context ctx, boolean isShowQuickLogin, OnLoginListener listener) {
        // The listeners go into static fields of LoginActivity, so a second showLogin replaces the
        // first call's listeners.
        LoginActivity.loginlistener = listener;
        LoginActivity.switchAccountListener = switchAccountListener;
        // A new LoginPopupOwner bound to this call's context runs the real-name check after a
        // successful login.
        LoginActivity.realNameListener = new LoginPopupOwner(ctx);
        Intent intent = new Intent(ctx, LoginActivity.class);
        // An existing session decides whether LoginActivity reports to the switch-account listener
        // or to the login listener.
        intent.putExtra("isSwitchAccount", YTAppService.isLogin);
        intent.putExtra("isShowQuickLogin", isShowQuickLogin);
        ctx.startActivity(intent);
    }

    public void setSwitchAccountListener(OnSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    public void setUserOutListener(OnUserOutListener listener) {
        userOutListener = listener;
    }

    /** 登录后显示浮标 */
    public void showFloatView() {
        // Does nothing before login. FloatViewImpl builds its view only on the first getInstance,
        // from the static context, and casts that context to Activity.
        if (YTAppService.isLogin) {
            FloatViewImpl.getInstance(context);
            FloatViewImpl.ShowFloat();
        }
    }

    public void removeFloatView() {
        FloatViewImpl.removeFloat();
    }

    /** 注销：通知服务端并清除会话；之后的登录是新的登录，不是切换账号 */
    public void logout() {
        // The server call runs asynchronously while isLogin drops at once, so the next showLogin
        // is a fresh login even if the request has not finished.
        new LogoutTask(this).execute();
        YTAppService.isLogin = false;
    }

    /** 浮标的注销：注销后告诉游戏用户已注销 */
    public void userout() {
        logout();
        if (userOutListener != null) {
            // The game gets code 0 as soon as the logout task starts, not when the server answers.
            userOutListener.useroutSuccess(0, "注销成功");
        }
    }

    /** 支付：先检查是否要实名认证，再进入充值界面 */
    public void showPay(Context ctx, String roleid, String rolename, String rolelevel, String money, String serverid,
            String productName, String productDesc, String attach, OnPaymentListener listener) {
        // The loading dialog stays open here; startPayment dismisses it before opening the charge
        // screen.
        DialogUtil.showDialog(ctx, "正在努力的加载");
        new SimplePayPopupTask(this, ctx, roleid, rolename, rolelevel, money, serverid, productName, productDesc, attach, listener).execute();
    }

    /** 打开充值界面 ChargeActivity，带上订单信息与充值方式开关 */
    void startPayment(Context ctx, String roleid, String rolename, String rolelevel, String money, String serverid,
            String productName, String productDesc, String fcallbackurl, String attach, OnPaymentListener listener) {
        try {
            // Any exception from dismissing is logged and ignored, so the charge screen still
            // opens.
            DialogUtil.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored in a static field that AlipayActivity reads when it reports the result; a later
        // payment replaces it.
        ChargeActivity.paymentListener = listener;
        GetDataImpl data = GetDataImpl.getInstance(ctx);
        Intent intent = new Intent(ctx, ChargeActivity.class);
        intent.putExtra("roleid", roleid);
        intent.putExtra("rolename", rolename);
        intent.putExtra("rolelevel", rolelevel);
        // money must be whole-number text: "30" gives 30, while "30.00" or null makes parseInt
        // throw before the screen opens.
        intent.putExtra("money", Integer.parseInt(money));
        intent.putExtra("serverid", serverid);
        intent.putExtra("productname", productName);
        intent.putExtra("productdesc", productDesc);
        intent.putExtra("fcallbackurl", fcallbackurl);
        intent.putExtra("attach", attach);
        // The payment-method switches are whatever GetDataImpl holds at the moment of this call.
        intent.putExtra("alipay", data.alipay);
        intent.putExtra("ptb", data.ptb);
        intent.putExtra("wxpay", data.wxpay);
        intent.putExtra("alipaywap", data.alipaywap);
        ctx.startActivity(intent);
    }

    /** 游戏数据上报 */
    public void setGameRoleInfo(Context ctx, String serverId, String serverName, String roleName, String roleId,
            String roleBalance, String vipLevel, String roleLevel, String partyName, String roleCreateTime,
            boolean isCreateRole) {
        // JSONObject.put with a null value removes the key, so null arguments are simply absent
        // from the upload; with no logged-in user, username is sent as an empty string.
        final JSONObject json = new JSONObject();
        try {
            json.put("appid", YTAppService.appid);
            json.put("gameid", YTAppService.gameid);
            json.put("username", YTAppService.userinfo == null ? "" : YTAppService.userinfo.username);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("roleName", roleName);
            json.put("roleId", roleId);
            json.put("roleBalance", roleBalance);
            json.put("vipLevel", vipLevel);
            json.put("roleLevel", roleLevel);
            json.put("partyName", partyName);
            json.put("roleCreateTime", roleCreateTime);
            json.put("isCreateRole", isCreateRole);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The background thread gets the application context rather than the caller's, so the
        // upload holds no Activity.
        final Context appContext = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a plain thread with no callback to the game; the outcome is only logged,
                // and a null result is logged as a failure.
                ResultCode result = GetDataImpl.getInstance(appContext).uploadRoleInfo(json.toString());
                MgLog.msg("游戏数据上报: " + (result == null ? "失败" : result.msg));
            }
        }).start();
    }

    /** 退出框：退出时游戏结束，关闭时游戏继续 */
    public void exit(Context ctx, DialogUtil.OnExitListener listener) {
        // The float view is removed before the exit dialog appears.
        removeFloatView();
        DialogUtil.exitDialog(ctx, listener);
    }

    public void recycle() {
        DialogUtil.recycle();
    }

    /** 更新包的文件名（不带 .apk）：下载地址里的文件名加版本号 */
    String getApkName(String downloadUrl, int latestVersionCode) {
        // Example: "a/b/game.apk" with version 12 gives "game_12". Without any slash, lastIndexOf
        // returns -1 and the whole URL is used as the name. A name not ending in .apk is kept
        // whole.
        String name = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        return name + "_" + latestVersionCode;
    }
}
