/*
 * Shows the account login screen and runs the login request. onCreate builds the main view, can
 * prefill the newest saved account, and pushes the view onto the base class's view stack. login
 * builds a UserInfo and starts LoginTask. On success, LoginTask saves the account, fills the
 * YTAppService session, notifies the login or switch-account listener, finishes, and then starts
 * the real-name check. The saved-account popup reads and deletes rows through UserLoginInfodao.
 * The static listeners must be set beforehand, as showLogin does.
 */
package com.pelvavik.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.pelvavik.sdk.floatwindow.FloatWebActivity;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;

import java.util.List;

/**
 * 登录界面：账号登录、已保存账号的下拉列表、忘记密码；注册界面与用户协议由 LoginClickListener 压入视图栈。
 * 监听由 YTSDKManager.showLogin 设置。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static so that showLogin can set the listeners before the Activity exists; each new
	 * showLogin overwrites them.
	 */
	public static OnLoginListener loginlistener;
	public static OnSwitchAccountListener switchAccountListener;
	public static OnRealnameListener realNameListener;
	private LoginClickListener onclick;
	private EditText et_username;
	private EditText et_pwd;
	private PopupWindow pw;
	/**
	 * Saved accounts, newest first; reloaded when the popup opens and shrunk when an entry is
	 * deleted.
	 */
	private List<UserInfo> users;
	/** 已登录时再登录即为切换账号 */
	private boolean isSwitchAccount;

	/** 一键用户名取得后的回调 */
	public interface onRegisterBack {
		public void toRegister();
	}

	/** 登录界面与其子界面共用的点击监听 */
	static View.OnClickListener getClickListener(LoginActivity activity) {
		// onclick is created in onCreate, so this returns null before then.
		return activity.onclick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false, so an intent without the extra is treated as a first login.
		isSwitchAccount = getIntent().getBooleanExtra("isSwitchAccount", false);
		onclick = new LoginClickListener(this);
		View view = getLayoutInflater().inflate(MResource.getIdByName(this, "layout", "mgsdk_ttw_login"), null);
		et_username = (EditText) view.findViewById(MResource.getIdByName(this, "id", "et_username"));
		et_pwd = (EditText) view.findViewById(MResource.getIdByName(this, "id", "et_pwd"));
		view.findViewById(MResource.getIdByName(this, "id", "iv_userselect")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName(this, "id", "btn_login")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName(this, "id", "btn_forget")).setOnClickListener(this);
		// The registration buttons go to LoginClickListener, not to this activity's onClick.
		view.findViewById(MResource.getIdByName(this, "id", "btn_phoneRegister")).setOnClickListener(onclick);
		view.findViewById(MResource.getIdByName(this, "id", "tv_register")).setOnClickListener(onclick);
		// 快速登录：填入最近登录的账号
		users = UserLoginInfodao.getInstance(this).findAllUserLoginInfo();
		// Quick login only fills the fields from users.get(0), the newest save; the user still has
		// to press login.
		if (getIntent().getBooleanExtra("isShowQuickLogin", false) && users.size() > 0) {
			et_username.setText(users.get(0).username);
			et_pwd.setText(users.get(0).password);
		}
		pushView2Stack(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(this, "id", "btn_login")) {
			// Both fields are trimmed, and the username is checked before the password, so at most
			// one toast shows.
			String username = et_username.getText().toString().trim();
			String password = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				login(username, password);
			}
		} else if (v.getId() == MResource.getIdByName(this, "id", "iv_userselect")) {
			// The popup is anchored below the username field's parent and takes that parent's
			// width.
			showUserList((View) et_username.getParent());
		} else if (v.getId() == MResource.getIdByName(this, "id", "btn_forget")) {
			Intent intent = new Intent(this, FloatWebActivity.class);
			intent.putExtra("url", GetDataImpl.SERVER + "/sdk/page/forget");
			intent.putExtra("title", "忘记密码");
			startActivity(intent);
		}
	}

	private void login(String username, String password) {
		UserInfo userinfo = new UserInfo();
		userinfo.username = username;
		userinfo.password = password;
		// Requires YTAppService.dm, which YTSDKManager's constructor sets, so getInstance must
		// have run before this screen is used.
		userinfo.imeil = YTAppService.dm.imeil;
		// Example: on a device whose release string is "9", deviceinfo becomes "android9".
		userinfo.deviceinfo = "android" + Build.VERSION.RELEASE;
		userinfo.agent = YTAppService.agentid;
		DialogUtil.showDialog(this, "正在登录...");
		new LoginTask(userinfo).execute();
	}

	/** 已保存账号的下拉列表：点账号即用它登录，删除键把它从本机删除 */
	private void showUserList(View anchor) {
		users = UserLoginInfodao.getInstance(this).findAllUserLoginInfo();
		// With no saved accounts, no popup is shown.
		if (users.size() == 0) {
			return;
		}
		View view = getLayoutInflater().inflate(MResource.getIdByName(this, "layout", "mgsdk_ttw_pw_list"), null);
		ListView lv_pw = (ListView) view.findViewById(MResource.getIdByName(this, "id", "lv_pw"));
		lv_pw.setAdapter(new UserListAdapter());
		pw = new PopupWindow(view, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.showAsDropDown(anchor);
	}

	private class UserListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(MResource.getIdByName(LoginActivity.this, "layout", "mgsdk_ttw_pw_list_item"), null);
			}
			// Rows are reused through convertView, so both click listeners are set again on every
			// bind to point at the current user.
			final UserInfo user = users.get(position);
			((TextView) convertView.findViewById(MResource.getIdByName(LoginActivity.this, "id", "tv_username"))).setText(user.username);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					et_username.setText(user.username);
					et_pwd.setText(user.password);
					// Tapping a row logs in at once with the stored password.
					login(user.username, user.password);
				}
			});
			convertView.findViewById(MResource.getIdByName(LoginActivity.this, "id", "ib_delete")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes every stored row for the name, then the in-memory entry, and
					// refreshes the list; removing the last entry closes the popup.
					UserLoginInfodao.getInstance(LoginActivity.this).deleteUserLoginByName(user.username);
					users.remove(user);
					notifyDataSetChanged();
					if (users.size() == 0) {
						pw.dismiss();
					}
				}
			});
			return convertView;
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, ResultCode> {
		private UserInfo userinfo;

		LoginTask(UserInfo userinfo) {
			this.userinfo = userinfo;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			// The body comes from buildJson, so it carries the device keys plus any registerType
			// or verificationCode that are set.
			return GetDataImpl.getInstance(LoginActivity.this).userLogin(userinfo.buildJson().toString());
		}

		/** 成功时同注册：保存账号与会话，通知游戏，关闭界面，最后检查实名认证 */
		@Override
		protected void onPostExecute(ResultCode result) {
			try {
				// Dismiss errors are logged and ignored, so the result is still handled.
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the screen is already finishing, the result is dropped: no session is stored and
			// no listener is told.
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				Toast.makeText(LoginActivity.this, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.code != 1) {
				Toast.makeText(LoginActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				return;
			}
			// 保存账号，最近登录的排在最前
			UserLoginInfodao.getInstance(LoginActivity.this).deleteUserLoginByName(result.username);
			UserLoginInfodao.getInstance(LoginActivity.this).saveUserLoginInfo(result.username, userinfo.password);
			// The session user is this UserInfo, with the server's id and username replacing the
			// typed name.
			userinfo.userId = result.userId;
			userinfo.username = result.username;
			YTAppService.isLogin = true;
			YTAppService.userinfo = userinfo;
			YTAppService.ptbkey = result.ptbkey;
			// On success the reply's msg carries the page content kept in jsInfo, not an error
			// text.
			YTAppService.jsInfo = result.msg;
			YTAppService.isFirstClick = true;
			LogincallBack loginCallback = new LogincallBack();
			loginCallback.logintime = result.logintime;
			loginCallback.sign = result.sign;
			loginCallback.username = result.username;
			// The game receives as memkey the same ptbkey that is stored in the session.
			loginCallback.memkey = result.ptbkey;
			// The flag comes from the intent, and the matching static listener must be non-null.
			if (isSwitchAccount) {
				switchAccountListener.switchSuccess(loginCallback);
			} else {
				loginlistener.loginSuccess(loginCallback);
			}
			finish();
			// Runs after finish is requested, so the check uses the context that showLogin passed
			// to LoginPopupOwner, not this activity.
			realNameListener.success();
		}
	}
}
