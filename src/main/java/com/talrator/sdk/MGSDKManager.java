/*
 * Routes a game's SDK calls to a channel object loaded by reflection, using a channel name read
 * from a properties asset. A singleton holds that object along with static state: the context, the
 * logged-in username, and the app and game ids read from manifest meta-data in init. For any
 * channel other than "mg", login and account-switch results are checked against a login endpoint,
 * and payments first get an order id from a pay endpoint, in an AsyncTask before the game's
 * listener or the channel's pay is reached. Lifecycle and other calls pass straight through when a
 * channel object exists.
 */
package com.talrator.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MgLog;
import com.talrator.sdk.bean.RoleInfo;
import com.talrator.sdk.impl.MogeSDKImpl;
import com.talrator.sdk.listener.LoginResult;
import com.talrator.sdk.listener.OnExitListener;
import com.talrator.sdk.listener.OnLoginListener;
import com.talrator.sdk.listener.OnPaymentListener;
import com.talrator.sdk.listener.OnSwitchAccountListener;
import com.talrator.sdk.listener.OnUserLogoutListener;
import com.talrator.sdk.utils.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MGSDKManager implements MogeSDKImpl {
	/**
	 * Stays null if the plugin class cannot be found or created; the forwarding methods below
	 * check for that and then do nothing.
	 */
	private static MogeSDKImpl channel_sdk = null;
	private static MGSDKManager instance;
	private static Context mContext;
	/**
	 * Set only after a successful login or account switch and cleared by logout; logout and pay do
	 * nothing while it is null.
	 */
	private static String username = null;
	/**
	 * appid and gameid are filled by getAppID; gameid is sent in the login and pay requests and
	 * stays null until init has run.
	 */
	private static String appid = null;
	/**
	 * Falls back to "mg" when the properties asset cannot be read; with "mg", login and pay
	 * results go straight on without a server round trip.
	 */
	private static String channel_name = null;
	private static String gameid = null;

	/**
	 * Creates the singleton on the first call, which loads the plugin; later calls only replace
	 * the stored context when a non-null one is passed. A call off the main thread is logged but
	 * still proceeds.
	 */
	public static synchronized MGSDKManager getInstance(Context context) {
		MgLog.msg("get instance");
		if (Looper.myLooper() != Looper.getMainLooper())
			MgLog.msg("实例化失败，未在主线程调用");
		if (instance == null) {
			instance = new MGSDKManager(context);
		}
		if (context != null) {
			mContext = context;
		}
		return instance;
	}

	private MGSDKManager(Context context) {
		// Must be set before initPlugin, which opens the asset through it.
		mContext = context;
		initPlugin();
	}

	private void initPlugin() {
		MgLog.msg("SDK Plugin: initialize...");
		String fileName = "mgsdk_config.properties";
		try {
			Properties p = new Properties();
			p.load(mContext.getAssets().open(fileName));
			// A file without a channel key also yields "mg".
			channel_name = p.getProperty("channel", "mg");

		} catch (IOException e1) {
			e1.printStackTrace();
			MgLog.msg(Log.DEBUG, "NOT FOUND Plugin setting");
			channel_name = "mg";
		}
		// the channel plugin class is chosen by the configured channel name
		String className = "com.talrator.sdk." + channel_name + ".MogeSDK";
		MgLog.msg("SDK Plugin: " + className);
		try {
			// For example, channel "mg" loads com.talrator.sdk.mg.MogeSDK; any reflection failure
			// is logged and leaves channel_sdk null.
			Class<?> channel_sdk_Class = Class.forName(className);
			channel_sdk = (MogeSDKImpl) channel_sdk_Class.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			MgLog.msg(Log.INFO, "SDK Plugin: ClassNotFoundException");
		} catch (InstantiationException e) {
			e.printStackTrace();
			MgLog.msg(Log.INFO, "SDK Plugin: InstantiationException");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			MgLog.msg(Log.INFO, "SDK Plugin: IllegalAccessException");
		}
		MgLog.msg("SDK Plugin: initialize... DONE! ");
	}
	
	/**
	 * Reads MG_APPID and MG_GAMEID as ints and stores them as strings; Bundle.getInt returns 0 for
	 * a missing key, giving "0".
	 */
	private void getAppID(Context context)
	{
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appinfo.metaData;
			if (bundle != null)
			{
				appid = String.valueOf( bundle.getInt("MG_APPID") );
				gameid = String.valueOf( bundle.getInt("MG_GAMEID") );
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Should run before login or pay so that gameid is set for their requests.
	 */
	public void init(Context context) {
		getAppID(context);
		if (channel_sdk != null) {
			channel_sdk.init(context);
		}
	}

	/**
	 * Wraps the game's listener so that the channel's result can be checked by the server before
	 * the game sees it; with no channel object, nothing happens and the listener is never called.
	 */
	public void login(final Context context, final boolean isShowQuickLogin, OnLoginListener listener) {
		final OnLoginListener ls = listener;
		if (channel_sdk != null) {
			MgLog.msg(channel_sdk.toString());
			channel_sdk.login(context, isShowQuickLogin, new OnLoginListener() {

				@Override
				public void onLoginSuccess(LoginResult result) {
					MgLog.msg("onLoginSuccess: " + result.username);
					if (!channel_name.contentEquals("mg")) {
						// The channel's username is URL-encoded and posted with the channel prefix
						// and game id to the login endpoint on a background thread.
						new AsyncTask<LoginResult, Void, String>() {
							LoginResult mRet = null;

							@Override
							protected String doInBackground(LoginResult... params) {
								mRet = params[0];
								JSONObject req = new JSONObject();
								try {
									req.put("username", URLEncoder.encode(mRet.username, "UTF-8"));
									req.put("prefix", channel_name);
									req.put("gameid", gameid);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// Encoding or JSON errors are only printed, so the request may go
								// out with fewer fields.
								return GetDataImpl.getInstance(mContext)
										.login(Constants.LOGIN_URL, req.toString());
							}

							@Override
							protected void onPostExecute(String res) {
								MgLog.msg("onPostExecute:" + res);
								// -99 is the failure code for a parse error or rejected response;
								// a null code field becomes -1 but is then replaced with -99 too,
								// since it is not 0.
								int code = -99;
								String msg = "";
								try {
									JSONObject js = new JSONObject(res);
									if (js.isNull("code")) {
										code = -1;
									} else {
										code = js.getInt("code");
									}
									msg = js.getString("message");
									JSONObject data = js.getJSONObject("data");

									// On success, the server's username, login time and sign
									// replace the values in the same LoginResult object that is
									// then passed on.
									if (code == 0 && data != null && !data.isNull("username")) {
										String uname = data.getString("username");
										mRet.username = uname;
										mRet.logintime = Long.parseLong(data.getString("logintime"));
										mRet.sign = data.getString("sign");
										mRet.memkey = data.getString("sign");
										// the channel uid follows the "___" separator
										int index = uname.indexOf("___");
										// index > 0 skips names that start with the separator; for
										// example "abc___123" gives index 3 and uid "123".
										if (index > 0) {
											channel_sdk.setUID(uname.substring(index + 3));
										}
									} else {
										System.out.println("prefix error: " + code + "  " + msg);
										code = -99;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									code = -99;
								}

								// username is stored only on success, so logout and pay stay
								// inactive after a failed server check.
								if (code == 0) {
									username = mRet.username;
									ls.onLoginSuccess(mRet);
								} else {
									ls.onLoginFailure(code, msg);
								}
							}

						}.execute(result);
					} else {
						// The "mg" channel's result is passed on as it is.
						username = result.username;
						ls.onLoginSuccess(result);
					}

				}

				@Override
				public void onLoginFailure(int code, String msg) {
					MgLog.msg(msg);
					ls.onLoginFailure(code, msg);
				}

			});
		}
	}

	@Override
	public void logout() {
		// Clearing username makes later pay calls return without doing anything until the next
		// login.
		if (channel_sdk != null && username != null) {
			channel_sdk.logout();
			username = null;
		}
	}

	/**
	 * Short form that sends an empty role name and level.
	 */
	public void pay(Context context, String roleID, String money, String serverID, String productName,
			String productDesc, String extensionInfo, OnPaymentListener listener) {
		pay(context, roleID, "", "", money, serverID, productName, productDesc, extensionInfo, listener);
	}

	public void pay(final Context context, final String roleid, final String rolename, final String rolelevel,
			final String money, final String serverid, final String productName, final String productDesc,
			final String attach, final OnPaymentListener listener) {
		// With no channel or no logged-in user, the call returns without touching the listener.
		if (channel_sdk != null && username != null) {
			if (!channel_name.contentEquals("mg")) {
				// An order is created on the server first; the order id it returns replaces attach
				// as the last argument to the channel's pay.
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						String payUrl = Constants.PAY_URL;
						JSONObject req = new JSONObject();
						try {
							// The "xiaoqi" channel also posts game area, level and price and uses
							// its own payUrl value.
							if (channel_name.contentEquals("xiaoqi")){
								payUrl = "";
								req.put("game_area", serverid);
								req.put("game_level", rolelevel);
								req.put("game_price", money);
							}
							req.put("username", URLEncoder.encode(username, "UTF-8"));
							req.put("prefix", channel_name);
							req.put("gameid", gameid);
							req.put("roleid", roleid);
							// An empty or null server id is sent as "99999".
							req.put("serverid", TextUtils.isEmpty(serverid) ? URLEncoder.encode(
										"99999", "UTF-8") : URLEncoder.encode(serverid, "UTF-8"));
							req.put("amount", money);
							req.put("paytype", "");
							req.put("attach", URLEncoder.encode(attach, "UTF-8"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						MgLog.msg("pay post json =" + req + "  pay ");
						return GetDataImpl.getInstance(mContext).pay(payUrl, req.toString());
					}

					@Override
					protected void onPostExecute(String res) {
						MgLog.msg(res);
						int code = -99;
						String msg = "";
						String orderid = "";
						try {
							JSONObject js = new JSONObject(res);
							if (js.isNull("code")) {
								code = -1;
							} else {
								code = js.getInt("code");
							}
							msg = js.getString("message");
							JSONObject data = js.getJSONObject("data");
							System.out.println(data.optString("orderid"));

							// Any code other than 0, or a missing orderid, becomes -99 and goes to
							// onPayFailure together with the amount.
							if (code == 0 && data != null && !data.isNull("orderid")) {
								orderid = data.getString("orderid");
							} else {
								System.out.println("prefix error: " + code + "  " + msg);
								code = -99;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							code = -99;
						}
						if (code == 0) {
							channel_sdk.pay(context, roleid, rolename, rolelevel, money, serverid, productName,
									productDesc, orderid, listener);
						} else {
							listener.onPayFailure(code, msg, money);
						}
					}

				}.execute();
			} else {
				// On "mg", the game's attach string reaches the channel unchanged.
				channel_sdk.pay(context, roleid, rolename, rolelevel, money, serverid, productName, productDesc,
						attach, listener);
			}
			
		}
	}

	@Override
	public void setUserLogoutListener(OnUserLogoutListener listener) {
		// Applies to the channel's own logout notices; this class does not clear username there.
		if (channel_sdk != null) {
			channel_sdk.setUserLogoutListener(listener);
		}
	}

	/**
	 * The lifecycle callbacks from here on forward to the channel object only when one was loaded.
	 */
	@Override
	public void onCreate() {
		if (channel_sdk != null) {
			channel_sdk.onCreate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (channel_sdk != null) {
			channel_sdk.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (channel_sdk != null) {
			channel_sdk.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (channel_sdk != null) {
			// Logs the returned intent before the channel handles it.
			MgLog.msg("account = " + data);
			channel_sdk.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		if (channel_sdk != null) {
			channel_sdk.onPause();
		}
	}

	@Override
	public void onDestroy() {
		if (channel_sdk != null) {
			channel_sdk.onDestroy();
		}
	}

	@Override
	public void onStop() {
		if (channel_sdk != null) {
			channel_sdk.onStop();
		}
	}

	@Override
	public void onStart() {
		if (channel_sdk != null) {
			channel_sdk.onStart();
		}
	}

	@Override
	public void onResume() {
		if (channel_sdk != null) {
			channel_sdk.onResume();
		}
	}

	@Override
	public void onRestart() {
		if (channel_sdk != null) {
			channel_sdk.onRestart();
		}
	}

	@Override
	public void onBackPressed() {
		if (channel_sdk != null) {
			channel_sdk.onBackPressed();
		}
	}

	@Override
	public void exit(Context context, OnExitListener listener) {
		if (channel_sdk != null) {
			channel_sdk.exit(context, listener);
		}
	}

	/**
	 * Passes a null context and a null listener to the channel's exit.
	 */
	public void exit() {
		if (channel_sdk != null) {
			channel_sdk.exit(null, null);
		}
	}

	/**
	 * Applies the same server check as login to account switches; failure and cancel go straight
	 * to the game's listener.
	 */
	@Override
	public void setSwitchAccountListener(OnSwitchAccountListener listener) {
		final OnSwitchAccountListener ls = listener;
		if (channel_sdk != null) {
			channel_sdk.setSwitchAccountListener(new OnSwitchAccountListener() {

				@Override
				public void onSuccess(LoginResult result) {
					if (!channel_name.contentEquals("mg")) {
						new AsyncTask<LoginResult, Void, String>() {
		
							LoginResult mRet = null;
		
							@Override
							protected String doInBackground(LoginResult... params) {
								mRet = params[0];
		
								JSONObject req = new JSONObject();
								try {
									req.put("username", URLEncoder.encode(mRet.username, "UTF-8"));
									req.put("prefix", channel_name);
									req.put("gameid", gameid);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
		
								return GetDataImpl.getInstance(mContext).login(
										Constants.LOGIN_URL, req.toString());
							}
		
							@Override
							protected void onPostExecute(String res) {
								MgLog.msg("onPostExecute:" + res);
								int code = -99;
								String msg = "";
								try {
									JSONObject js = new JSONObject(res);
									if (js.isNull("code")) {
										code = -1;
									} else {
										code = js.getInt("code");
									}
									msg = js.getString("message");
									JSONObject data = js.getJSONObject("data");
		
									if (code == 0 && data != null && !data.isNull("username")) {
										String uname = data.getString("username");
										// Unlike login, memkey is left as the channel set it.
										mRet.username = data.getString("username");
										mRet.logintime = Long.parseLong(data.getString("logintime"));
										mRet.sign = data.getString("sign");
										int index = uname.indexOf("___");
										if (index > 0) {
											channel_sdk.setUID(uname.substring(index + 3));
										}
									} else {
										System.out.println("prefix error: " + code + "  " + msg);
										code = -99;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									code = -99;
								}
		
								if (code == 0) {
									// A successful switch replaces the stored username, so pay
									// uses the new account.
									username = mRet.username;
									ls.onSuccess(mRet);
								} else {
									ls.onFailure(code, msg);
								}
		
							}
		
						}.execute(result);
					} else {
						username = result.username;
						ls.onSuccess(result);
					}
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					ls.onFailure(errorCode, msg);
				}

				@Override
				public void onCancel() {
					ls.onCancel();
				}

			});
		}
	}

	@Override
	public void updateGameRoleData(Context context, RoleInfo roleInfo) {
		if (channel_sdk != null) {
			channel_sdk.updateGameRoleData(context, roleInfo);
		}
	}

	/**
	 * Empty here; the uid taken from the server username goes to the channel object's setUID
	 * instead.
	 */
	@Override
	public void setUID(String uid) {
	}

}
