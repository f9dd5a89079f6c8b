/*
 * Bridges a game's script layer to a third-party login and payment SDK from inside the activity.
 * The script side sends JSON objects that are routed to login, pay, exit or role-reporting
 * methods. Each method turns the JSON into SDK calls and reports results back through methods
 * inherited from InterfaceAndroid. The SDK manager is created in onCreate, so every other method
 * needs onCreate to have run first, and each lifecycle callback is forwarded to it after the
 * superclass handles it. The user name and memkey live in static fields shared by initialize and
 * login, so an account switch carries over to the next login.
 */
package com.platform.main.sdk.src;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.talrator.sdk.MGSDKManager;
import com.talrator.sdk.bean.RoleInfo;
import com.talrator.sdk.listener.LoginResult;
import com.talrator.sdk.listener.OnExitListener;
import com.talrator.sdk.listener.OnLoginListener;
import com.talrator.sdk.listener.OnPaymentListener;
import com.talrator.sdk.listener.OnSwitchAccountListener;
import com.talrator.sdk.listener.OnUserLogoutListener;
import com.talrator.sdk.listener.PaymentResult;
import com.platform.main.sdk.base.InterfaceAndroid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk基类
 */
public abstract class SdkBaseActivity extends InterfaceAndroid {
	/**
	 * Log tag used by the SDK callback messages in this class.
	 */
	private final String TAG = "pelvavikSDK";
	/**
	 * Set by a successful account switch and cleared by the next login, which then reuses the
	 * stored credentials instead of opening the SDK login.
	 */
	private static boolean isSwtichAccount = false;

	/** 用户名 */
	private static String userName = "";

	/** 登录凭证 memkey */
	private static String memkey = "";

	/**
	 * Assigned in onCreate; any method below that is called earlier throws a NullPointerException.
	 */
	private MGSDKManager sdkManager;

	/**
	 * Reports a newly created role by reading the keys ServerID, ServerName, Uname, UID, Balance,
	 * VIP, Ulevel and RoleCreateTime from the JSON and sending them with the create flag set.
	 */
	public void createNewRole(JSONObject obj) {
		RoleInfo roleInfo = new RoleInfo();
		String g_zoneid = obj.optString("ServerID");
		String g_zonename = obj.optString("ServerName");
		String g_rolename = obj.optString("Uname");
		String g_roleid = obj.optString("UID");
		String g_gold = obj.optString("Balance");
		String g_viplvl = obj.optString("VIP");
		String g_level = obj.optString("Ulevel");
		String g_createDate = obj.optString("RoleCreateTime");

		if (g_zoneid == null) {
			g_zoneid = "0";
		}

		if (g_zonename == null) {
			g_zonename = "noServerName";
		}

		if (g_rolename == null) {
			g_rolename = "noRole";
		}

		if (g_roleid == null) {
			g_roleid = "123456789";
		}

		if (g_gold == null) {
			g_gold = "999";
		}

		if (g_viplvl == null) {
			g_viplvl = "0";
		}

		if (g_level == null) {
			g_level = "1";
		}

		if (g_createDate == null) {
			g_createDate = "Now";
		}
		// A create flag of true is the only difference from enterTheGameHall and roleLevel, which
		// send the same fields with it false.
		roleInfo.setCreateRole(true);
		roleInfo.setPartyName("wu");
		roleInfo.setRoleBalance(g_gold);
		roleInfo.setRoleCreateTime(g_createDate);
		roleInfo.setRoleID(g_roleid);
		roleInfo.setRoleLevel(g_level);
		roleInfo.setRoleName(g_rolename);
		roleInfo.setServerID(g_zoneid);
		roleInfo.setServerName(g_zonename);
		roleInfo.setVipLevel(g_viplvl);
		sdkManager.updateGameRoleData(this, roleInfo);

	}

	/**
	 * 进入游戏大厅
	 */
	public void enterTheGameHall(JSONObject obj) {
		RoleInfo roleInfo = new RoleInfo();
		String g_zoneid = obj.optString("ServerID");
		String g_zonename = obj.optString("ServerName");
		String g_rolename = obj.optString("Uname");
		String g_roleid = obj.optString("UID");
		String g_gold = obj.optString("Balance");
		String g_viplvl = obj.optString("VIP");
		String g_level = obj.optString("Ulevel");
		String g_createDate = obj.optString("RoleCreateTime");
		if (g_zoneid == null) {
			g_zoneid = "0";
		}

		if (g_zonename == null) {
			g_zonename = "noServerName";
		}

		if (g_rolename == null) {
			g_rolename = "noRole";
		}

		if (g_roleid == null) {
			g_roleid = "123456789";
		}

		if (g_gold == null) {
			g_gold = "999";
		}

		if (g_viplvl == null) {
			g_viplvl = "0";
		}

		if (g_level == null) {
			g_level = "1";
		}

		if (g_createDate == null) {
			g_createDate = "Now";
		}
		roleInfo.setCreateRole(false);
		roleInfo.setPartyName("wu");
		roleInfo.setRoleBalance(g_gold);
		roleInfo.setRoleCreateTime(g_createDate);
		roleInfo.setRoleID(g_roleid);
		roleInfo.setRoleLevel(g_level);
		roleInfo.setRoleName(g_rolename);
		roleInfo.setServerID(g_zoneid);
		roleInfo.setServerName(g_zonename);
		roleInfo.setVipLevel(g_viplvl);
		sdkManager.updateGameRoleData(this, roleInfo);

	}

	/**
	 * Asks the SDK to run its exit flow; only on success does the game exit through the inherited
	 * exitGame, while a failure is only logged and the game keeps running.
	 */
	public void exit(JSONObject obj) {
		sdkManager.exit(this, new OnExitListener() {
			@Override
			public void onSuccess() {
				exitGame();
			}

			@Override
			public void onFailure() {
				Log.d(TAG, "退出失败。");
			}
		});
	}

	/**
	 * Dispatches a script request to one of the role-reporting methods by its numeric "type"
	 * field.
	 */
	public void handleInfonFromLua(JSONObject obj) {

		System.out.println("android logcat handleInfonFromLua prms="
				+ obj.toString());

		fanctionType functionType = null;
		int type = 0;
		try {
			// If "type" is missing, the exception is only printed and type stays 0, so the first
			// enum constant is dispatched; a non-numeric string throws NumberFormatException,
			// which is not caught here.
			type = Integer.valueOf(obj.getString("type"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println(fanctionType.K_ENTER_GAMESERVE.ordinal());
		System.out.println(fanctionType.K_CREATE_NEWROLE.ordinal());
		System.out.println(fanctionType.values()[0]);
		System.out.println(fanctionType.values()[1]);
		// The number selects a constant by declaration order, so reordering fanctionType changes
		// which handler a given number reaches; a number outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		functionType = fanctionType.values()[type];

		// Constants without a case here, such as K_ENTER_GAMESERVE, do nothing.
		switch (functionType) {
		case K_ENTER_THEGAMEHALL:
			enterTheGameHall(obj);
			break;
		case K_CREATE_NEWROLE:
			createNewRole(obj);
			break;
		case K_ROLE_LEVEL:
			roleLevel(obj);
			break;
		}

	}

	/**
	 * Registers the SDK's logout and account-switch listeners, which forward a floating-button
	 * logout or a successful switch to the game through logoutCallBack.
	 */
	public void initialize(JSONObject obj) {
		sdkManager.setUserLogoutListener(new OnUserLogoutListener() {
			@Override
			public void onLogoutSuccess(int oldUin, String oldmemkey) {
				logoutCallBack();
				Log.d(TAG, "浮标退出成功。");
			}

			@Override
			public void onLogoutFailure(int errorCode, String errorMsg) {
				Log.d(TAG, "浮标退出失败。");
			}
		});

		sdkManager.setSwitchAccountListener(new OnSwitchAccountListener() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// 记住新账号，下一次 login 直接使用
				isSwtichAccount = true;
				// Stores the new account in the static fields that login reads; the game is then
				// told it was logged out, and its next login call gets these values without
				// opening the SDK login.
				userName = loginResult.username;
				memkey = loginResult.memkey;
				System.out.println("aaa = " + userName);
				Log.d(TAG, "切换账号成功。");
				logoutCallBack();
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "切换账号取消。");
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Log.d(TAG, "切换账号失败。");
			}
		});
	}

	public void login(JSONObject json) {
		// After an account switch the credentials are already known, so they go straight to the
		// game, and the flag is cleared so later logins go through the SDK again.
		if (isSwtichAccount) {
			onGotAuthorizationCode(memkey, userName);
			isSwtichAccount = false;
		} else {
			sdkManager.login(this, true, new OnLoginListener() {
				@Override
				public void onLoginSuccess(LoginResult loginResult) {
					userName = loginResult.username;
					memkey = loginResult.memkey;

					onGotAuthorizationCode(memkey, userName);
				}

				@Override
				public void onLoginFailure(int errorCode, String errorMsg) {
					// On failure the game still gets a callback, with an empty memkey and user
					// name.
					onGotAuthorizationCode("", "");
					Log.e(TAG, "登录失败。");
				}
			});
		}

	}

	/**
	 * Logs out in the SDK and then notifies the game at once, without waiting for any SDK result.
	 */
	public void logout() {
		sdkManager.logout();
		logoutCallBack();
	}

	/**
	 * Each lifecycle and system callback below first runs the superclass version and then forwards
	 * the same arguments to the SDK manager.
	 */
	public void onActivityResult(int requstCode, int resultCode, Intent data) {
		super.onActivityResult(requstCode, resultCode, data);
		sdkManager.onActivityResult(requstCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sdkManager.onConfigurationChanged(newConfig);
	}

	/**
	 * Gets the SDK manager, initializes it with this activity and forwards onCreate; this must
	 * follow super.onCreate and come before any other method here that uses sdkManager.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdkManager = MGSDKManager.getInstance(this);
		sdkManager.init(this);
		sdkManager.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
		sdkManager.onDestroy();
	}

	/**
	 * The back key is reported to the SDK but still passed to the superclass, so the default back
	 * handling also runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sdkManager.onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdkManager.onNewIntent(intent);
	}

	public void onPause() {
		super.onPause();
		sdkManager.onPause();
	}

	public void onRestart() {
		super.onRestart();
		sdkManager.onRestart();
	}

	public void onResume() {
		super.onResume();
		sdkManager.onResume();
	}

	public void onStart() {
		super.onStart();
		sdkManager.onStart();
	}

	public void onStop() {
		super.onStop();
		sdkManager.onStop();
	}

	/**
	 * 支付接口
	 */
	public void pay(JSONObject json) {
		String serverId = json.optString("groupId");
		String roleId = json.optString("pid");
		// extraInfo joins server, role and pay type with underscores; for example, groupId "3",
		// pid "1001" and payType "2" give "3_1001_2".
		String extraInfo = serverId + "_" + roleId + "_"
				+ json.optString("payType");
		String appUid = json.optString("appUid");
		String appUname = json.optString("appUname");
		String appUlevel = json.optString("appUlevel");
		// The price is coins divided by 10 with integer division, so "65" becomes "6" and "5"
		// becomes "0"; a missing or non-numeric coins value throws NumberFormatException before
		// the SDK is called.
		String productPrice = String.valueOf(Integer.parseInt(json
				.optString("coins")) / 10);
		String productId = json.optString("groupId");
		String productName = json.optString("productName");
		String paymentDesc = json.optString("productName");

		// Payment results are only logged; neither callback reports anything back to the game.
		sdkManager.pay(this, appUid, appUname, appUlevel, productPrice,
				productId, productName, paymentDesc, extraInfo,
				new OnPaymentListener() {
					@Override
					public void onPaySuccess(PaymentResult result) {
						Log.e(TAG, "支付成功。");
					}

					@Override
					public void onPayFailure(int errorCode, String errorMsg,
							String payType) {
						Log.e(TAG, "支付失败。");
					}
				});
	}

	/**
	 * Reports a role update, such as a level change, with the same fields and a create flag of
	 * false; the body is identical to enterTheGameHall.
	 */
	public void roleLevel(JSONObject obj) {
		RoleInfo roleInfo = new RoleInfo();
		String g_zoneid = obj.optString("ServerID");
		String g_zonename = obj.optString("ServerName");
		String g_rolename = obj.optString("Uname");
		String g_roleid = obj.optString("UID");
		String g_gold = obj.optString("Balance");
		String g_viplvl = obj.optString("VIP");
		String g_level = obj.optString("Ulevel");
		String g_createDate = obj.optString("RoleCreateTime");
		if (g_zoneid == null) {
			g_zoneid = "0";
		}

		if (g_zonename == null) {
			g_zonename = "noServerName";
		}

		if (g_rolename == null) {
			g_rolename = "noRole";
		}

		if (g_roleid == null) {
			g_roleid = "123456789";
		}

		if (g_gold == null) {
			g_gold = "999";
		}

		if (g_viplvl == null) {
			g_viplvl = "0";
		}

		if (g_level == null) {
			g_level = "1";
		}

		if (g_createDate == null) {
			g_createDate = "Now";
		}
		roleInfo.setCreateRole(false);
		roleInfo.setPartyName("wu");
		roleInfo.setRoleBalance(g_gold);
		roleInfo.setRoleCreateTime(g_createDate);
		roleInfo.setRoleID(g_roleid);
		roleInfo.setRoleLevel(g_level);
		roleInfo.setRoleName(g_rolename);
		roleInfo.setServerID(g_zoneid);
		roleInfo.setServerName(g_zonename);
		roleInfo.setVipLevel(g_viplvl);
		sdkManager.updateGameRoleData(this, roleInfo);

	}
}
