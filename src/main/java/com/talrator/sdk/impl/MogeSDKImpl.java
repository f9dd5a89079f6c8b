/*
 * The contract each channel SDK implements: init, login, logout and pay with result listeners,
 * role data updates, exit, and listeners for account switch and user logout. The on* methods match
 * Activity lifecycle, result and back-press callbacks, so the host can forward each one to the
 * channel.
 */
package com.talrator.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.talrator.sdk.bean.RoleInfo;
import com.talrator.sdk.listener.OnExitListener;
import com.talrator.sdk.listener.OnLoginListener;
import com.talrator.sdk.listener.OnPaymentListener;
import com.talrator.sdk.listener.OnSwitchAccountListener;
import com.talrator.sdk.listener.OnUserLogoutListener;

/**
 * 渠道SDK接口，每个渠道的 com.talrator.sdk.&lt;channel&gt;.MogeSDK 实现它
 */
public interface MogeSDKImpl {
	void init(Context context);

	void login(Context context, boolean isShowQuickLogin, OnLoginListener listener);

	void logout();

	/**
	 * Every pay argument is a string, money included; the outcome returns through the listener.
	 */
	void pay(Context context, String roleid, String rolename, String rolelevel, String money, String serverid,
			String productName, String productDesc, String attach, OnPaymentListener listener);

	void setUserLogoutListener(OnUserLogoutListener listener);

	void onCreate();

	void onConfigurationChanged(Configuration newConfig);

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onPause();

	void onDestroy();

	void onStop();

	void onStart();

	void onResume();

	void onRestart();

	void onBackPressed();

	void exit(Context context, OnExitListener listener);

	void setSwitchAccountListener(OnSwitchAccountListener listener);

	/**
	 * Takes the RoleInfo holder, whose createRole flag comes along with the role fields.
	 */
	void updateGameRoleData(Context context, RoleInfo roleInfo);

	void setUID(String uid);
}
