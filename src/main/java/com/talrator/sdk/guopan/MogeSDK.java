/*
 * Adapts the game's MogeSDKImpl contract to the Guopan GP API obtained from GPApiFactory. init
 * reads the access id, key and test-environment flag from the app's manifest meta-data and starts
 * the SDK. login, pay, exit and role upload turn the game's arguments into GP request objects and
 * map GP result codes back onto the game's listeners. Each call that receives a Context keeps the
 * last non-null one in mContext, and the Activity lifecycle forwarders cast that stored value to
 * Activity, so an Activity context must have been passed before they run.
 */
package com.talrator.sdk.guopan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.talrator.sdk.bean.RoleInfo;
import com.talrator.sdk.impl.MogeSDKImpl;
import com.talrator.sdk.listener.LoginResult;
import com.talrator.sdk.listener.OnExitListener;
import com.talrator.sdk.listener.OnLoginListener;
import com.talrator.sdk.listener.OnPaymentListener;
import com.talrator.sdk.listener.OnSwitchAccountListener;
import com.talrator.sdk.listener.OnUserLogoutListener;
import com.talrator.sdk.listener.PaymentResult;
import com.pelvavik.sdk.util.MgLog;

import java.lang.reflect.Field;

public class MogeSDK implements MogeSDKImpl {
    /**
     * Last non-null Context handed to init, login, exit, pay or updateGameRoleData. It stays null
     * until one of those runs, and every lifecycle forwarder below casts it to Activity.
     */
    private Context mContext;

    /**
     * Static, so the id and key read by init are shared by every instance; they keep their
     * previous values when the manifest has no meta-data bundle or the package lookup fails.
     */
    private static String APP_ID = "";
    private static String APP_KEY = "";
    private OnSwitchAccountListener mSwitchAccountListener;

    /**
     * Reads the GP settings from the application meta-data, then calls initSdk with them. The init
     * callback only logs the outcome and reports nothing back to the caller.
     */
    @Override
    public void init(Context context) {
        //        获取接入ID和接入KEY
        if (context != null) {
            mContext = context;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed here; without it appinfo.metaData is not filled in and the
            // settings below would never be read.
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appinfo.metaData;
            if (null != bundle) {
                // GP_ID is stored as an int in the manifest and converted to a String; when the
                // key is missing, Bundle.getInt returns 0, so APP_ID becomes "0".
                APP_ID = String.valueOf(bundle.getInt("GP_ID"));
                APP_KEY = bundle.getString("GP_KEY");
                String env = bundle.getString("GP_ENVTEST");
                // Only the exact value "debug" selects the debug branch; any other value, or a
                // missing key, turns GP logging off.
                if (null != env && env.compareTo("debug") == 0) {
                    try {
                        // Sets the static field b of this class to true by reflection, with a null
                        // target because the field is static, and then opens GP logging. If any
                        // reflective step throws, the trace is printed and setLogOpen(true) is
                        // skipped.
                        Class clazz = Class.forName("com.flamingo.sdk.bk.a");
                        Field field = clazz.getField("b");
                        field.setAccessible(true);
                        field.set(null, true);
                        GPApiFactory.getGPApi().setLogOpen(true);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                } else {
                    GPApiFactory.getGPApi().setLogOpen(false);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup skips all meta-data reading, but initSdk below still runs
            // with whatever APP_ID and APP_KEY already hold.
            e.printStackTrace();
        }
        //初始化SDK
        GPApiFactory.getGPApi().initSdk(context, APP_ID, APP_KEY,
                new IGPSDKInitObsv() {
                    @Override
                    public void onInitFinish(GPSDKInitResult initResult) {
                        // Codes 0 to 3 are logged as success, network error, configuration error
                        // and update required; any other code is ignored without a log line.
                        switch (initResult.mInitErrCode) {
                            case 0:
                                //初始化成功
                                MgLog.msg("初始化回调:初始化成功");
                                break;
                            case 1:
                                //初始化网络错误
                                MgLog.msg("初始化回调:初始化网络错误");
                                break;
                            case 2:
                                //初始化配置错误
                                MgLog.msg("初始化回调:初始化配置错误");
                                break;
                            case 3:
                                //游戏需要更新
                                MgLog.msg("初始化回调:游戏需要更新");
                                break;
                        }
                    }
                });
    }

    /**
     * Starts the GP login. Code 0 also checks isLogin before building the result, so a finished
     * flow without a session still counts as failure -99. Code 1 reports failure -99, and any
     * other code calls neither listener method.
     */
    @Override
    public void login(Context context, boolean isShowQuickLogin, OnLoginListener listener) {
        if (context != null) {
            mContext = context;
        }
        GPApiFactory.getGPApi().login(context, new IGPUserObsv() {
            @Override
            public void onFinish(GPUserResult userResult) {
                switch (userResult.mErrCode) {
                    case 0:
                        if (GPApiFactory.getGPApi().isLogin()) {
                            LoginResult ret = new LoginResult();
                            ret.username = GPApiFactory.getGPApi().getAccountName();
                            ret.sign = GPApiFactory.getGPApi().getLoginToken();
                            // memkey is the login token with a "Guopan_" prefix; for example,
                            // token "t9x" gives memkey "Guopan_t9x".
                            ret.memkey = "Guopan_" + ret.sign;
                            listener.onLoginSuccess(ret);
                        } else {
                            listener.onLoginFailure(-99, "登录失败");
                        }
                        break;
                    case 1:
                        listener.onLoginFailure(-99, "登录失败");
                        break;
                }

            }
        });
    }


    @Override
    public void logout() {
        GPApiFactory.getGPApi().logout();
    }

    @Override
    public void exit(Context context, final OnExitListener listener) {
        if (context != null) {
            mContext = context;
        }
        //设置退出监听
        GPApiFactory.getGPApi().exit(new IGPExitObsv() {
            @Override
            public void onExitFinish(GPExitResult exitResult) {
                // Code 1 is a confirmed exit. The listener runs first and System.exit(0) then ends
                // the process, so any work the listener starts must finish synchronously. Codes 6
                // and 7 report failure, and other codes do nothing.
                switch (exitResult.mResultCode) {
                    case 1:
                        //退出
                        listener.onSuccess();
                        System.exit(0);
                        break;
                    case 6:
                    case 7:
                        listener.onFailure();
                        break;
                }
            }
        });
    }


    /**
     * @param context      上下文，会被强转为Activity，须传入有效的activity
     * @param roleid       角色编号
     * @param rolename     角色名称
     * @param rolelevel    角色等级
     * @param money        金额
     * @param serverid     角色所属服务器id
     * @param productName  商品名称
     * @param productDesc  商品描述
     * @param attach       订单透传信息
     * @param listener     回调
     */
    @Override
    public void pay(Context context, String roleid, String rolename,
                    String rolelevel, String money, String serverid,
                    String productName, String productDesc, String attach,
                    final OnPaymentListener listener) {
        if (context != null) {
            mContext = context;
        }

        GPSDKGamePayment payParam = new GPSDKGamePayment();
        payParam.mItemName = productName;
        payParam.mPaymentDes = productDesc;
        // money must parse as a float and is used for both the current and the original price;
        // "6.00" gives 6.0f for both. A non-numeric string throws NumberFormatException before buy
        // is reached.
        payParam.mItemPrice = Float.parseFloat(money);
        payParam.mItemOrigPrice = Float.parseFloat(money);
        // Every order is sent as one unit of item "1", so the whole amount comes from money alone.
        payParam.mItemId = "1";
        payParam.mItemCount = 1;
        // attach is sent both as the serial number and as the reserved field.
        payParam.mSerialNumber = attach;
        // The GP payment needs the current Activity, so context must be an Activity; any other
        // Context type throws ClassCastException here.
        payParam.mCurrentActivity = (Activity)context;
        payParam.mReserved = attach;


        payParam.mPlayerId = roleid;
        payParam.mPlayerNickName = rolename;
        payParam.mServerId = serverid;
        // No server name is passed to GP, and the rate is fixed at 1.0.
        payParam.mServerName = "";

        payParam.mRate = 1.0f;
        // ret is final so the callback can fill it in. money is set before buy, and msg is set
        // only in the success branches.
        final PaymentResult ret = new PaymentResult();
        ret.money = money;

        GPApiFactory.getGPApi().buy(payParam, new IGPPayObsv() {
            @Override
            public void onPayFinish(GPPayResult payResult) {
                // Codes 0, 3 and 7 (paid, order already completed, background purchase succeeded)
                // go to onPaySuccess with different messages. Every other code fails with code -99
                // and the original money string, and unlisted codes reach the default branch.
                switch (payResult.mErrCode) {
                    case 0:
                        //支付成功
                        ret.msg = "充值成功";
                        listener.onPaySuccess(ret);
                        break;
                    case -2:
                        //支付参数错误
                        listener.onPayFailure(-99, "参数错误 ", ret.money);
                        break;
                    case -1:
                        //未登录
                        listener.onPayFailure(-99, "无登陆 ", ret.money);
                        break;
                    case 1:
                        //用户被限制
                        listener.onPayFailure(-99, "用户被限制 ", ret.money);
                        break;
                    case 2:
                        //余额不足
                        listener.onPayFailure(-99, "余额不足 ", ret.money);
                        break;
                    case 3:
                        //该订单已经完成
                        ret.msg = "该订单已经完成";
                        listener.onPaySuccess(ret);
                        break;
                    case 4:
                        //用户取消
                        listener.onPayFailure(-99, "用户取消 ", ret.money);
                        break;
                    case 5:
                        //服务器错误
                        listener.onPayFailure(-99, "服务器错误", ret.money);
                        break;
                    case 6:
                        //后台正在轮询购买
                        listener.onPayFailure(-99, "后台正在轮循购买 ", ret.money);
                        break;
                    case 7:
                        //后台轮询购买成功
                        ret.msg = "后台购买成功";
                        listener.onPaySuccess(ret);
                        break;
                    case 8:
                        //后台购买超时
                        listener.onPayFailure(-99, "后台购买超时 ", ret.money);
                        break;
                    case 9:
                        //登录态失效
                        listener.onPayFailure(-99, "登录态失效 ", ret.money);
                        break;
                    case 1000:
                        //其他错误
                        listener.onPayFailure(-99, "其他错误", ret.money);
                        break;
                    default:
                        // For codes not listed above, the GP result's toString() is added to the
                        // message so the raw result is visible to the caller.
                        listener.onPayFailure(-99, "未知错误 " + payResult.toString(), ret.money);
                }
            }
        });
    }

    @Override
    public void setUserLogoutListener(OnUserLogoutListener listener) {
    }


    @Override
    public void setSwitchAccountListener(OnSwitchAccountListener listener) {
        mSwitchAccountListener = listener;
    }


    /**
     * 游戏数据上报
     */

    @Override
    public void updateGameRoleData(Context context, RoleInfo role) {
        if (context != null) {
            mContext = context;
        }
        // Copies the RoleInfo fields one by one onto GP's player-info object.
        GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
        gpsdkPlayerInfo.mGameLevel = role.getRoleLevel();
        gpsdkPlayerInfo.mPlayerId = role.getRoleID();
        gpsdkPlayerInfo.mPlayerNickName = role.getRoleName();
        gpsdkPlayerInfo.mServerId = role.getServerID();
        gpsdkPlayerInfo.mServerName = role.getServerName();
        // The balance string must parse as a float; otherwise NumberFormatException is thrown
        // before the upload is attempted.
        gpsdkPlayerInfo.mBalance = Float.parseFloat(role.getRoleBalance());
        gpsdkPlayerInfo.mGameVipLevel = role.getVipLevel();
        gpsdkPlayerInfo.mPartyName = role.getPartyName();

        // The log line holds only level, id, nickname, server id and server name, separated by
        // ";".
        MgLog.msg("上报的信息为:" + gpsdkPlayerInfo.mGameLevel
                + ";" + gpsdkPlayerInfo.mPlayerId
                + ";" + gpsdkPlayerInfo.mPlayerNickName
                + ";" + gpsdkPlayerInfo.mServerId
                + ";" + gpsdkPlayerInfo.mServerName);
        //上报角色信息
        GPApiFactory.getGPApi().uploadPlayerInfo(gpsdkPlayerInfo, new IGPUploadPlayerInfoObsv() {
            // The upload result is not inspected and nothing is reported to the caller.
            @Override
            public void onUploadFinish(GPUploadPlayerInfoResult uploadResult) {
            }
        });


    }


    @Override
    public void setUID(String uid) {
    }


    //下面是提供给Activity的生命周期方法
    @Override
    public void onCreate() {
        // Each lifecycle forwarder passes mContext cast to Activity. If the last stored context is
        // not an Activity, the cast throws ClassCastException.
        GPApiFactory.getGPApi().onCreate((Activity) mContext);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        GPApiFactory.getGPApi().onNewIntent((Activity) mContext);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        GPApiFactory.getGPApi().onActivityResult((Activity) mContext, requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        GPApiFactory.getGPApi().onPause((Activity) mContext);
    }

    @Override
    public void onDestroy() {
        GPApiFactory.getGPApi().onDestroy((Activity) mContext);
    }

    @Override
    public void onStop() {
        GPApiFactory.getGPApi().onStop((Activity) mContext);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        GPApiFactory.getGPApi().onResume((Activity) mContext);
    }

    @Override
    public void onRestart() {
        GPApiFactory.getGPApi().onRestart((Activity) mContext);
    }

    @Override
    public void onBackPressed() {
    }

}
