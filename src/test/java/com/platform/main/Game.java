package com.platform.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.EditText;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.floatwindow.FloatViewImpl;
import com.pelvavik.sdk.ui.LoginActivity;
import com.pelvavik.sdk.util.MResource;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.SdkServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Cocos game as the tests play it: the host starts MainActivity, the script calls through the bridge. */
public class Game {
	private static final Thread.UncaughtExceptionHandler HOST_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

	/** Starts the stand-in server and the game's MainActivity, as the splash hands over. */
	public static ActivityController<MainActivity> start() throws Exception {
		reset();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Starts the stand-in server and clears what an earlier test's game left, as a new process would. */
	public static void reset() throws Exception {
		SdkServer.start();
		AndroidNDKHelper.sent.clear();
		// each test's game runs as a new process would: its crash handler wraps the host's, not an earlier game's
		Thread.setDefaultUncaughtExceptionHandler(HOST_HANDLER);
		// and starts signed out, with no float window over an earlier game
		YTAppService.isLogin = false;
		YTAppService.userinfo = null;
		Field flt = FloatViewImpl.class.getDeclaredField("instance");
		flt.setAccessible(true);
		flt.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
		// a device gives the manifest's icon; Robolectric's package manager needs to be told
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(info.icon));
	}

	/** The game script calls a method of the receiver with these params, as EasyNDK does. */
	public static void call(String method, JSONObject params) throws Exception {
		JSONObject message = new JSONObject().put("calling_method_name", method).put("calling_method_params", params);
		AndroidNDKHelper.RecieveCppMessage(message.toString());
		idle();
	}

	/** The game's login, done on the SDK's login screen with this account (put on the server first); returns when the game heard receiveLoginInfo. */
	public static void login(String user, String password) throws Exception {
		int before = heard("receiveLoginInfo").size();
		call("login", new JSONObject());
		completeLogin(user, password);
		waitFor(() -> heard("receiveLoginInfo").size() > before);
	}

	/** Logs in on the login screen the SDK opened. */
	public static void completeLogin(String user, String password) throws Exception {
		SdkServer.start().accounts.putIfAbsent(user, password);
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!LoginActivity.class.getName().equals(intent.getComponent().getClassName()));
		Activity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) screen.findViewById(MResource.getIdByName(screen, "id", "et_username"))).setText(user);
		((EditText) screen.findViewById(MResource.getIdByName(screen, "id", "et_pwd"))).setText(password);
		screen.findViewById(MResource.getIdByName(screen, "id", "btn_login")).performClick();
	}

	/** The params of every message the game heard on this selector, oldest first. */
	public static List<JSONObject> heard(String selector) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (AndroidNDKHelper.sent) {
			for (JSONObject m : AndroidNDKHelper.sent) {
				if (selector.equals(m.optString("calling_method_name"))) {
					list.add(m.optJSONObject("calling_method_params"));
				}
			}
		}
		return list;
	}

	/** The functionNames the game heard on receiveCallBack. */
	public static List<String> callbacks() {
		List<String> names = new ArrayList<String>();
		for (JSONObject params : heard("receiveCallBack")) {
			names.add(params.optString("functionName"));
		}
		return names;
	}

	/** Runs code that ends in System.exit, which throws here instead of ending the test JVM; true if it tried to exit. */
	public static boolean exits(Callable<?> code) throws Exception {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			code.call();
			return false;
		} catch (Throwable e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof SecurityException && String.valueOf(t.getMessage()).startsWith("exit")) {
					return true;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(old);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background threads and AsyncTasks finish), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("condition not met in 10 s", condition.call());
	}
}
