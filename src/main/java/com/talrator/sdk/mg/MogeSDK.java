/*
 * Adapts the game's MogeSDKImpl contract to YTSDKManager. init obtains the manager for the
 * context, and the other calls forward to it, wrapping its login, payment, logout, switch-account
 * and exit callbacks into the game's own listener types. The float view is shown after a
 * successful login or account switch and on resume or restart, hidden on pause or stop, and the
 * manager is recycled on destroy. Most forwarders check sdkmanager for null and do nothing before
 * init, but login, logout and pay use it directly, so init must come first.
 */
package com.talrator.sdk.mg;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.pelvavik.sdk.YTSDKManager;
import com.pelvavik.sdk.domain.LoginErrorMsg;
import com.pelvavik.sdk.domain.LogincallBack;
import com.pelvavik.sdk.domain.OnUserOutListener;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.util.DialogUtil;
import com.talrator.sdk.bean.RoleInfo;
import com.talrator.sdk.impl.MogeSDKImpl;
import com.talrator.sdk.listener.LoginResult;
import com.talrator.sdk.listener.OnExitListener;
import com.talrator.sdk.listener.OnLoginListener;
import com.talrator.sdk.listener.OnPaymentListener;
import com.talrator.sdk.listener.OnSwitchAccountListener;
import com.talrator.sdk.listener.OnUserLogoutListener;
import com.talrator.sdk.listener.PaymentResult;

public class MogeSDK implements MogeSDKImpl {

    /**
     * Assigned only by init and null until then.
     */
    private YTSDKManager sdkmanager;
    /**
     * Role id of the most recent pay request.
     */
    private String roleid;

    @Override
    public void init(Context context) {
        sdkmanager = YTSDKManager.getInstance(context);
    }

    /**
     * Copies the four credential fields into a LoginResult, notifies the listener, and only then
     * shows the float view. Errors pass the manager's code and message through unchanged.
     */
    @Override
    public void login(Context context, boolean isShowQuickLogin, final OnLoginListener listener) {
        sdkmanager.showLogin(context, isShowQuickLogin, new com.pelvavik.sdk.domain.OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallback) {
                LoginResult ret = new LoginResult();
                ret.username = logincallback.username;
                ret.logintime = logincallback.logintime;
                ret.memkey = logincallback.memkey;
                ret.sign = logincallback.sign;
                listener.onLoginSuccess(ret);
                sdkmanager.showFloatView();
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                listener.onLoginFailure(errorMsg.code, errorMsg.msg);
            }
        });
    }

    @Override
    public void logout() {
        sdkmanager.logout();
    }

    /**
     * Overload for callers without a role name and level; both are sent as empty strings.
     */
    public void pay(Context context, String roleid, String money, String serverid, String productName, String productDesc,
                    String attach, OnPaymentListener listener) {
        this.pay(context, roleid, "", "", money, serverid, productName, productDesc, attach, listener);
    }

    @Override
    public void pay(Context context, String roleid, String rolename, String rolelevel, String money, String serverid,
                    String productName, String productDesc, String attach, final OnPaymentListener listener) {
        this.roleid = roleid;
        sdkmanager.showPay(context, roleid, rolename, rolelevel, money, serverid, productName, productDesc, attach, new com.pelvavik.sdk.domain.OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
                PaymentResult ret = new PaymentResult();
                // The manager reports money as a non-String value, so it is converted to text for
                // PaymentResult; the error path converts errorMsg.money the same way.
                ret.money = String.valueOf(callbackInfo.money);
                ret.msg = callbackInfo.msg;
                listener.onPaySuccess(ret);
            }

            @Override
            public void paymentError(PaymentErrorMsg errorMsg) {
                listener.onPayFailure(errorMsg.code, errorMsg.msg, String.valueOf(errorMsg.money));
            }
        });
    }

    /**
     * The listener is registered only if init has run; if this is called earlier, it is not
     * registered.
     */
    @Override
    public void setUserLogoutListener(final OnUserLogoutListener listener) {
        if (sdkmanager != null) {
            sdkmanager.setUserOutListener(new OnUserOutListener() {
                @Override
                public void useroutSuccess(int code, String msg) {
                    listener.onLogoutSuccess(code, msg);
                }

                @Override
                public void useroutFail(int code, String msg) {
                    listener.onLogoutFailure(code, msg);
                }
            });
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {
        // The float view is hidden while the activity is paused or stopped and shown again by
        // onResume and onRestart.
        if (sdkmanager != null) {
            sdkmanager.removeFloatView();
        }
    }

    @Override
    public void onDestroy() {
        if (sdkmanager != null) {
            // Releases the manager when the activity is destroyed.
            sdkmanager.recycle();
        }
    }

    @Override
    public void onStop() {
        if (sdkmanager != null) {
            sdkmanager.removeFloatView();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        if (sdkmanager != null) {
            sdkmanager.showFloatView();
        }
    }

    @Override
    public void onRestart() {
        if (sdkmanager != null) {
            sdkmanager.showFloatView();
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Relays the success and failure results of the manager's exit flow to the game's listener;
     * this adapter does not end the process itself.
     */
    @Override
    public void exit(Context context, final OnExitListener listener) {
        if (sdkmanager != null) {
            sdkmanager.exit(context, new DialogUtil.OnExitListener() {
                @Override
                public void success() {
                    listener.onSuccess();
                }

                @Override
                public void fail() {
                    listener.onFailure();
                }
            });
        }
    }

    @Override
    public void setSwitchAccountListener(final OnSwitchAccountListener listener) {
        if (sdkmanager != null) {
            // A successful switch is mapped like a login and then shows the float view. Failure
            // and cancel are forwarded to the game's listener unchanged.
            sdkmanager.setSwitchAccountListener(new com.pelvavik.sdk.domain.OnSwitchAccountListener() {
                @Override
                public void switchSuccess(LogincallBack logincallback) {
                    LoginResult ret = new LoginResult();
                    ret.username = logincallback.username;
                    ret.logintime = logincallback.logintime;
                    ret.memkey = logincallback.memkey;
                    ret.sign = logincallback.sign;
                    listener.onSuccess(ret);
                    sdkmanager.showFloatView();
                }

                @Override
                public void switchFailed(int code, String msg) {
                    listener.onFailure(code, msg);
                }

                @Override
                public void switchCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    /**
     * 游戏数据上报
     */
    @Override
    public void updateGameRoleData(Context context, RoleInfo role) {
        if (sdkmanager != null) {
            // The arguments follow setGameRoleInfo's own order, which differs from RoleInfo's
            // getters, and include the creation time and the create-role flag.
            sdkmanager.setGameRoleInfo(context, role.getServerID(),
                    role.getServerName(), role.getRoleName(), role.getRoleID(), role.getRoleBalance(), role.getVipLevel(),
                    role.getRoleLevel(), role.getPartyName(), role.getRoleCreateTime(), role.isCreateRole());
        }
    }

    @Override
    public void setUID(String uid) {

    }
}
