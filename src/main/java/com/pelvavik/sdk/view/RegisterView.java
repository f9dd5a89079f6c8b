/*
 * Registration screen that works in one of two modes, chosen by the isregister flag. In account
 * mode mEtCode holds the user name, and the send-code button asks the server for a generated name.
 * In mobile mode et_username holds a phone number and mEtCode the SMS code. onClick validates the
 * input, copies it into the userinfo built by initData, and RegisterAsyTask sends it on a
 * background thread. On success the result goes to static fields, the local account store,
 * preferences and YTAppService globals; a listener is notified and the activity is finished.
 */
package com.pelvavik.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.db.impl.UserLoginInfodao;
import com.pelvavik.sdk.domain.LogincallBack;
import com.pelvavik.sdk.domain.OnLoginListener;
import com.pelvavik.sdk.domain.OnRealnameListener;
import com.pelvavik.sdk.domain.OnSwitchAccountListener;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.domain.UserInfo;
import com.pelvavik.sdk.ui.LoginActivity;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 **/
public class RegisterView extends BaseView
{
/**
 * Credentials of the last successful registration, set in RegisterAsyTask.onPostExecute and
 * readable from any class.
 */
public static String pwd;
public static String username;
public static boolean isSelfRegister = false;// 是否是自己注册的
private Handler mHandler;
/**
 * 倒计时
 */
private int mRemainingTime = 60;
private Button mBtnSendCode;
  
private EditText et_username;
private EditText mEtCode;
private EditText et_pwd;
private TextView tv_cut;
private TextView tv_user_aggrement;
private Button btn_game_in;
private ImageView iv_logo;
private TextView tv_copy;
/**
 * Static, so each constructor replaces it; the async tasks and validation toasts all use whichever
 * activity was set last.
 */
public static Activity acontext;
private OnRealnameListener realNameListener;
/**
 * Also static and overwritten by each instance; RegisterAsyTask calls exactly one of the two,
 * depending on isSwitchAccount.
 */
private static OnLoginListener loginListener;
private static OnSwitchAccountListener switchAccountListener;
private UserInfo userinfo;
private boolean isSwitchAccount;
private SharedPreferences sp;
private TimerTask mTimeTask;
private Timer mTimer;
/**
 * Written only by a successful one-key registration.
 */
private String uname = "";
private boolean isRegister;

/**
 * acontext is assigned before initData runs, because initData reads the telephony service through
 * it. Switch-account mode comes from the activity's intent extra, not from a parameter.
 */
@SuppressLint("NewApi")
public RegisterView(Activity ctx, OnRealnameListener listener, OnLoginListener logininlist,OnSwitchAccountListener switchListener, boolean isregister)
{
	super();
	this.isRegister = isregister;
	acontext = ctx;
	this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	this.isSwitchAccount = ctx.getIntent().getBooleanExtra("isSwitchAccount", false);
	loginListener = logininlist;
	switchAccountListener = switchListener;
	this.realNameListener = listener;
	this.content_view = inflater.inflate(MResource.getIdByName(ctx, "layout", "mgsdk_ttw_register"), null);
	initData();
	et_username = (EditText) content_view.findViewById(MResource.getIdByName(ctx, "id", "et_username"));
	et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(ctx, "id", "et_pwd"));
	this.mEtCode = (EditText) content_view.findViewById(MResource.getIdByName(ctx,"id", "et_code"));
	tv_cut = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_cut"));
	tv_user_aggrement = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_user_aggrement"));
	btn_game_in = (Button) content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_game_in"));
	iv_logo = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id", "iv_logo"));
	tv_copy = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id","tv_copy"));
	mBtnSendCode = (Button) content_view.findViewById(MResource.getIdByName(ctx,"id", "btn_sendcode_register"));
	ImageView ivCode = (ImageView) content_view.findViewById(MResource.getIdByName(ctx,"id", "iv_icon_codeorname_register"));
	// Account mode reuses the code field as the account field and the send-code button as a name
	// generator. It hides the phone row, so et_username stays empty.
	if (isregister) {
		ivCode.setImageResource(MResource.getIdByName(ctx, "drawable", "mgsdk_icon_user"));
		tv_copy.setText("用户注册");
		// setBackground exists only from API 16, so older devices fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            et_username.setBackground(null);
        } else {
        	et_username.setBackgroundDrawable(null);
        }
		tv_copy.setText("用户注册");
		mBtnSendCode.setText("一键用户名");
		mEtCode.setHint("请输入账号");
		content_view.findViewById(MResource.getIdByName(ctx, "id", "rl_username")).setVisibility(View.GONE);
		content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_line_phone")).setVisibility(View.GONE);
	}
	mBtnSendCode.setOnClickListener(this);
	btn_game_in.setOnClickListener(this);
	tv_user_aggrement.setOnClickListener(this);
	et_username.setText("");
	sp = acontext.getSharedPreferences("config", Context.MODE_PRIVATE);
	// Bound to the thread running the constructor; the SMS countdown posts its UI updates here.
	mHandler = new Handler();
}

/**
 * Captures device identifiers into a fresh UserInfo. With no phone number, string concatenation
 * yields "null||android" followed by the release version.
 */
private void initData() {
	userinfo = new UserInfo();
	TelephonyManager tm = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
	userinfo.imeil = tm.getDeviceId();
	userinfo.deviceinfo = tm.getLine1Number() + "||" + "android" + Build.VERSION.RELEASE;
	userinfo.agent = YTAppService.agentid;
}

/**
 * Replaces the agreement link's listener that the constructor set, and gives tv_cut its only
 * listener.
 */
public void setOnClick(View.OnClickListener onclick)
{
	tv_cut.setOnClickListener(onclick);
	tv_user_aggrement.setOnClickListener(onclick);
}

@Override
public void onClick(View v)
{
	if (v.getId() == MResource.getIdByName(acontext, "id", "btn_game_in"))
	{
		// Checks run in order and stop at the first failure: empty account, empty password, then
		// length 6 to 16 plus the Util.isMatch test on the CJK ideograph range. For example,
		// "abc12" fails on length.
		if (isRegister) {
			String username = mEtCode.getText().toString().trim();
			String password = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			} else if (username.length() < 6 || username.length() > 16 || Util.isMatch("[\u4e00-\u9fa5]", username)) {
				Toast.makeText(acontext, "账号只能由6至16位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			} else if (password.length() < 6 || password.length() > 16 || Util.isMatch("[\u4e00-\u9fa5]", password)) {
				Toast.makeText(acontext, "密码只能由6至16位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// userinfo is normally set by the constructor. This fallback re-captures device
				// data before the entered values are written next.
				if (userinfo == null) {
					initData();
				}
				userinfo.username = username;
				userinfo.password = password;
				DialogUtil.showDialog(acontext, "正在注册帐号...");
				new RegisterAsyTask().execute();
			}
		} else {
			// Mobile mode also requires a code and a number Util.isPhone accepts before the
			// password rule. It tags the request with registerType "mobile".
			String username = et_username.getText().toString().trim();
			String password = et_pwd.getText().toString().trim();
			String code = mEtCode.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(acontext, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			} else if (!Util.isPhone(username)) {
				Toast.makeText(acontext, "请填写有效的手机号码", Toast.LENGTH_SHORT).show();
				return;
			} else if (password.length() < 6 || password.length() > 16 || Util.isMatch("[\u4e00-\u9fa5]", password)) {
				Toast.makeText(acontext, "密码只能由6至16位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (userinfo == null) {
					initData();
				}
				userinfo.username = username;
				userinfo.password = password;
				userinfo.verificationCode = code;
				userinfo.registerType = "mobile";
				DialogUtil.showDialog(acontext, "正在注册帐号...");
				new RegisterAsyTask().execute();
			}
		}
	} else if (v.getId() == MResource.getIdByName(acontext, "id", "btn_sendcode_register")) {
		if (isRegister) {
			// The callback is empty; the task itself fills in the generated name.
			OneKeyRegister(new LoginActivity.onRegisterBack() {
				@Override
				public void toRegister() {
				}
			});
		} else {
			// Validation uses the raw text, while the request sends the trimmed number.
			if (!Util.isPhone(et_username.getText().toString())) {
				Toast.makeText(acontext, "请填写有效的手机号码", Toast.LENGTH_SHORT).show();
			} else {
				new GetSmsVerifyCodeAsynTask().execute(et_username.getText().toString().trim());
			}
		}
	}
}

/**
 * The button stays disabled until the countdown ends. Ticks run on the Timer thread, but each one
 * posts to mHandler, so the counter and button text change only on the handler's thread.
 */
private void startSmsTimer() {
	this.mBtnSendCode.setEnabled(false);
	// a send before the last countdown ended replaces it
	if (mTimer != null) {
		mTimer.cancel();
	}
	mTimer = new Timer();
    mTimeTask = new TimerTask() {
        public void run() {
            mHandler.post(new Runnable() { //使用Handler.post方法，将要执行的操作正如以下run（）中，这样就能正常操作Button。
                @Override
                public void run() {
					// The first tick runs at once: 60 becomes 59 and shows "59s". The sixtieth
					// tick, about 59 seconds later, reaches 0, resets to 60, re-enables the button
					// and stops the timer.
					mRemainingTime--;
                    if (mRemainingTime == 0) {
						mRemainingTime = 60;
						mBtnSendCode.setEnabled(true);
                        //将Button上的文字再次修改回来。
                        mBtnSendCode.setText("发送验证码");
                        mTimer.cancel();
                    } else {
                    	mBtnSendCode.setText(mRemainingTime + "s");
                    }
                }
            });
        }
    };
    mTimer.schedule(mTimeTask, 0, 1000);
}

/**
 * Public entry taking a caller-supplied callback; makes sure userinfo exists before its device
 * JSON is sent.
 */
public void OneKeyRegister(LoginActivity.onRegisterBack onregister) {
	if (userinfo == null) {
		initData();
	}
	new UserOneKeyRegisterTask(onregister).execute();
}

private class UserOneKeyRegisterTask extends AsyncTask<Void, Void, ResultCode> {
	public LoginActivity.onRegisterBack onRegisterBack;
	public UserOneKeyRegisterTask(LoginActivity.onRegisterBack onRegisterBack) {
		this.onRegisterBack = onRegisterBack;
	}
	@Override
	protected ResultCode doInBackground(Void... params) {
		JSONObject json = userinfo.deviceInfoToJson();
		return GetDataImpl.getInstance(acontext).UserOneKeyRegister(json.toString());
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		// Errors from closing the progress dialog are swallowed, so the result is still applied.
		try {
			DialogUtil.dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callback fires whenever mEtCode is set, even for a null or failed result. Only code
		// 1 writes the generated name into the mode's account field and into userinfo.
		if (mEtCode != null) {
			onRegisterBack.toRegister();
			if (result != null) {
				if (!acontext.isFinishing()) {
					if (result.code == 1) {
						if (isRegister) {
							mEtCode.setText(result.username);
						} else {
							et_username.setText(result.username);
						}
						userinfo.username = result.username;
						uname = result.username;
					}
				}
			}
		}
	}
}

private class GetSmsVerifyCodeAsynTask extends AsyncTask<String, Void, ResultCode> {

	@Override
	protected ResultCode doInBackground(String... params) {
		String phoneNum = params[0];
		return GetDataImpl.getInstance(acontext).sendVerifyCode(YTAppService.appid, phoneNum);
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		// A null result is ignored. Code 1 starts the countdown; any other code shows the server
		// message if it has one.
		if (result != null) {
			if (!acontext.isFinishing()) {
				if (result.code == 1) {
					startSmsTimer();
				} else {
					if (!TextUtils.isEmpty(result.msg)) {
						Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}

private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {

	@Override
	protected ResultCode doInBackground(Void... params) {
		JSONObject json;
		ResultCode result;
		// 如果是切换账号那么就走切换账号的注册，否则就是初始化注册
		if (isSwitchAccount) {
			// The switch path pairs the logged-in account from YTAppService with the new one
			// through buildJson. Otherwise the user's own JSON is sent.
			result = GetDataImpl.getInstance(acontext).switchRegister(buildJson(userinfo));
		} else {
			json = userinfo.buildJson();
			result = GetDataImpl.getInstance(acontext).register(json.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		try {
			DialogUtil.dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nothing is applied if the activity is already finishing.
		if (!acontext.isFinishing()) {
			if (result != null) {
				if (result.code == 1) {
					isSelfRegister = true;
					username = result.username;
					pwd = result.password;
					YTAppService.ptbkey = result.ptbkey;
					LogincallBack loginCallback = new LogincallBack();
					// 保存用户到数据库
					if (!UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(result.username)) {
						UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(result.username, result.password);
					} else {
						UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(result.username);
						UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(result.username, result.password);
					}
					// 把配置标记为不是首次安装
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isfirst_install_config", false);
					// commit writes synchronously, before the listeners run and the activity
					// finishes.
					editor.commit();
					
					YTAppService.isLogin = true;
					userinfo.userId = result.userId;
					YTAppService.userinfo = userinfo;
					YTAppService.jsInfo = result.msg;
					YTAppService.isFirstClick = true;
					loginCallback.logintime = result.logintime;
					loginCallback.sign = result.sign;
					loginCallback.username = result.username;
					loginCallback.memkey = result.ptbkey;
					// Exactly one listener is told, then the activity is finished before
					// realNameListener.success runs.
					if (isSwitchAccount) {
						switchAccountListener.switchSuccess(loginCallback);
					} else {
						loginListener.loginSuccess(loginCallback);
					}
					acontext.finish();
					realNameListener.success();
				} else {
					Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reached only when result is null, so a generic server error toast is shown.
				String msg = "";
				if (result != null) {
					msg = result.msg;
				}
				Toast.makeText(acontext, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

@Override
public View getContentView()
{
	return content_view;
}

/**
 * 构建切换注册json
 */
public String buildJson(UserInfo userInfo) {

	// Keys a to e describe the account in YTAppService.userinfo, which an earlier login must
	// already have set; keys f to k describe the new registration. The new name is lower-cased, so
	// "AbC123" is sent as "abc123". A JSONException is only printed, and the keys put so far are
	// still returned.
	JSONObject jsonAll = new JSONObject();

	try {
		jsonAll.put("a", YTAppService.userinfo.username);
		jsonAll.put("b", YTAppService.userinfo.deviceinfo);
		jsonAll.put("c", YTAppService.gameid);
		jsonAll.put("d", YTAppService.userinfo.imeil);// imel
		jsonAll.put("e", YTAppService.userinfo.agent);

		jsonAll.put("f", YTAppService.appid);
		jsonAll.put("g", userInfo.username.toLowerCase());
		jsonAll.put("h", userInfo.password);

		jsonAll.put("i", userInfo.deviceinfo);
		jsonAll.put("j", userInfo.registerType);
		jsonAll.put("k", userInfo.verificationCode);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return jsonAll.toString();

}

}
