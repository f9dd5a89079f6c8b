/*
 * Sends the game's utility calls through the bridge and checks their effect on the system services
 * Robolectric records. Clipboard, browser and dialer calls are checked through the clipboard and
 * the started intents. Restart and quit both end in System.exit, caught by Game.exits. The second
 * test calls MainActivity's static getters directly, as native code would, and checks
 * checkMethodInfo on a known and an unknown method name.
 */
package com.platform.main;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.platform.onepush.service.tools.DeviceUuidFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilityCallsTest {

	@Test
	public void gameCallsReachTheSystem() throws Exception {
		final MainActivity game = Game.start().get();
		// The surrounding spaces are trimmed before copying: " ABC-123 " is stored as "ABC-123".
		Game.call("copyStringToPasteboard", new JSONObject().put("string", " ABC-123 "));
		assertEquals("ABC-123", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		Game.call("openUrl", new JSONObject().put("url", "http://127.0.0.1:18080/news"));
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/news", view.getDataString());

		// For call the url parameter is a bare number, sent as the data tel:10086 with
		// ACTION_CALL.
		Game.call("call", new JSONObject().put("url", "10086"));
		Intent call = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		assertTrue(Game.exits(() -> {
			Game.call("restartApplication", new JSONObject());
			return null;
		}));
		// Before exiting, restartApplication has scheduled an alarm whose PendingIntent starts
		// MainActivity again; without it the process would only end.
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());

		// Quit also exits the process, and it finishes the activity first, as the check below
		// shows.
		assertTrue(Game.exits(() -> {
			Game.call("quit", new JSONObject());
			return null;
		}));
		assertTrue(game.isFinishing());
	}

	@Test
	public void nativeGettersAnswer() throws Exception {
		MainActivity game = Game.start().get();
		assertEquals(DeviceUuidFactory.getUUID(game).toString(), MainActivity.getUuid());
		assertEquals("1.0", MainActivity.getVersion());
		JSONObject device = new JSONObject(MainActivity.getDeviceInfo());
		assertEquals(game.getPackageName(), device.getString("packagename"));
		assertEquals(MainActivity.getUuid(), device.getString("uuid"));
		assertTrue(new File(MainActivity.getSDCardPath()).isDirectory());
		assertEquals(Locale.getDefault().toString(), MainActivity.getLocalLang());
		// getLength reads the string field of the JSON it gets: "abc" gives 3.
		assertEquals(3, MainActivity.getLength("{\"string\":\"abc\"}"));

		// A funcname MainActivity answers to (pay) is accepted; one it does not (fly) is refused.
		assertTrue(game.checkMethodInfo(new JSONObject().put("classname", MainActivity.class.getName()).put("funcname", "pay")));
		assertFalse(game.checkMethodInfo(new JSONObject().put("classname", MainActivity.class.getName()).put("funcname", "fly")));
	}
}
