/*
 * Shows a floating button over the game's window, and tapping the button toggles a menu. Menu
 * entries open SDK web pages in FloatWebActivity or start a logout. One instance is built on the
 * first getInstance from an Activity, and the static ShowFloat and removeFloat check isShowing so
 * the view is added or removed only when needed. Opening a page or the logout dialog removes the
 * float first; the dialog's dismiss callback shows it again unless an action was chosen.
 */
package com.pelvavik.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.YTSDKManager;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;

/**
 * 游戏画面上的浮标，点开是菜单：用户中心、福利中心、客服中心、论坛、注销。
 * 浮标挂在第一次创建它的游戏 Activity 的窗口上。
 */
public class FloatViewImpl implements View.OnClickListener {
	private static final String BBS_URL = "http://bbs.sdk-platform.example/";
	private static FloatViewImpl instance;
	private Activity activity;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View floatView;
	private View menu;
	private boolean isShowing;

	private FloatViewImpl(Context context) {
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		windowManager = activity.getWindowManager();
		floatView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "mgsdk_float_layout"), null);
		menu = floatView.findViewById(MResource.getIdByName(activity, "id", "menu_item"));
		// All these views share this listener, and onClick tells them apart by resolved id.
		String[] ids = { "iv_float", "float_item_user_lay", "float_item_gift_lay", "float_item_server_lay",
				"float_item_bbs_lay", "float_item_user_out" };
		for (String id : ids) {
			floatView.findViewById(MResource.getIdByName(activity, "id", id)).setOnClickListener(this);
		}
		// An application-type window over the Activity; FLAG_NOT_FOCUSABLE leaves key input with
		// the game.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Offsets count from the top-left corner; x and y are never set, so the float sits there.
		params.gravity = Gravity.LEFT | Gravity.TOP;
	}

	public static synchronized FloatViewImpl getInstance(Context context) {
		if (instance == null) {
			// Later calls ignore their context, so the float stays on the first Activity's window.
			instance = new FloatViewImpl(context);
		}
		return instance;
	}

	/** 显示浮标；还没有创建时什么也不做 */
	public static void ShowFloat() {
		if (instance != null && !instance.isShowing) {
			// The isShowing check stops a second addView of the same view, which WindowManager
			// rejects.
			instance.windowManager.addView(instance.floatView, instance.params);
			instance.isShowing = true;
		}
	}

	public static void removeFloat() {
		if (instance != null && instance.isShowing) {
			// The menu is hidden so the float reappears collapsed.
			instance.menu.setVisibility(View.GONE);
			instance.windowManager.removeView(instance.floatView);
			instance.isShowing = false;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName(activity, "id", "iv_float")) {
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == MResource.getIdByName(activity, "id", "float_item_user_lay")) {
			openPage(pageUrl("user"), "用户中心");
		} else if (id == MResource.getIdByName(activity, "id", "float_item_gift_lay")) {
			openPage(pageUrl("gift"), "福利中心");
		} else if (id == MResource.getIdByName(activity, "id", "float_item_server_lay")) {
			openPage(pageUrl("service"), "客服中心");
		} else if (id == MResource.getIdByName(activity, "id", "float_item_bbs_lay")) {
			openPage(BBS_URL, "论坛");
		} else if (id == MResource.getIdByName(activity, "id", "float_item_user_out")) {
			// The float stays removed while the logout dialog is open; the listener's dismiss
			// decides whether it returns.
			removeFloat();
			DialogUtil.logoutDialog(activity, new DialogUtil.logoutListener() {
				/** 打开了页面或已注销：对话框关闭后浮标不再显示 */
				private boolean left;

				@Override
				public void dismiss() {
					// Example: closing the dialog without a choice leaves left false and shows the
					// float again, while choosing gift sets left, opens the page, and a later
					// dismiss keeps the float hidden.
					if (!left) {
						ShowFloat();
					}
				}

				@Override
				public void bbs() {
					left = true;
					openPage(BBS_URL, "论坛");
				}

				@Override
				public void gift() {
					left = true;
					openPage(pageUrl("gift"), "福利中心");
				}

				@Override
				public void logout() {
					left = true;
					// Going through getInstance also sets YTSDKManager.context to this Activity
					// before userout runs.
					YTSDKManager.getInstance(activity).userout();
				}
			});
		}
	}

	private String pageUrl(String page) {
		// Requires a logged-in user, since userinfo.username is read. Example: page "gift" gives
		// SERVER + "/sdk/page/gift?appid=" followed by the app id, game id and username.
		return GetDataImpl.SERVER + "/sdk/page/" + page + "?appid=" + YTAppService.appid + "&gameid="
				+ YTAppService.gameid + "&username=" + YTAppService.userinfo.username;
	}

	/** 隐藏浮标，在 FloatWebActivity 里打开页面，返回时浮标再显示 */
	private void openPage(String url, String title) {
		// The float is taken off the screen before the web page opens.
		removeFloat();
		Intent intent = new Intent(activity, FloatWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
}
