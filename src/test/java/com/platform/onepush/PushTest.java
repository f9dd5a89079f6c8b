/*
 * Exercises local and remote push as the game uses them. @Before creates an OnePushService and has
 * Robolectric hand its binder to any bind of that component before the game starts, so the SDK's
 * calls reach a live service. Local push is timed by advancing the main looper's clock: same-key
 * replacement, a four-day default repeat, cancel by key or all, and rescheduling of stored rows
 * when a new service is created. Remote push runs against the stub UDP PushServer: registration,
 * shown and acknowledged messages, a dropped foreign packet, and re-registration after the socket
 * is closed.
 */
package com.platform.onepush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;

import com.platform.main.Game;
import com.platform.onepush.service.OnePushService;
import com.platform.onepush.service.db.LocalPushDBHelper;
import com.platform.onepush.service.db.LocalPushData;
import com.platform.onepush.service.receiver.OnePushReceiver;
import com.platform.onepush.service.tools.DeviceUuidFactory;
import com.platform.onepush.service.udp.UDPClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's push calls, through OnePushSDK and the service bound as the host binds it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;

	@Before
	public void bindAndStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		OnePushService service = Robolectric.buildService(OnePushService.class).create().get();
		// The binder must be registered before Game.start, since the game binds while it starts;
		// bound later, the call would find no service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OnePushService.class), service.onBind(new Intent()));
		Game.start();
	}

	@Test
	public void localPushShowsReplacesRepeatsAndCancels() throws Exception {
		// Two adds under key k1: the second replaces the first, so one row holds the second's
		// time, now + 120 s, checked to within 1 s.
		Game.call("addLocalNotification", new JSONObject().put("body", "体力已满").put("key", "k1").put("time", 60).put("repeatInterval", 0));
		Game.call("addLocalNotification", new JSONObject().put("body", "新活动").put("key", "k1").put("time", 120).put("repeatInterval", 0));
		assertEquals(System.currentTimeMillis() + 120000, stored().get(0).getTime(), 1000);
		// At 119 s nothing shows; one more second reaches 120 s and shows only the replacing text.
		later(Duration.ofSeconds(119));
		assertEquals("[]", texts().toString());
		later(Duration.ofSeconds(1));
		assertEquals("[新活动]", texts().toString());
		// The notification's channel must exist in the manager, as posting needs one on newer API
		// levels.
		assertNotNull(manager().getNotificationChannel(shown().get(0).getChannelId()));
		// A one-shot push's row is deleted once shown.
		assertTrue(stored().isEmpty());

		// no repeatInterval: every 4 days, until cancelled by key
		Game.call("addLocalNotification", new JSONObject().put("body", "签到").put("key", "k2").put("time", 10));
		// The first showing comes at 10 s; clearing it proves the next one after 4 days is a new
		// posting.
		later(Duration.ofSeconds(10));
		clearShown();
		later(Duration.ofDays(4));
		assertEquals("[签到]", texts().toString());
		// Cancelling by key also removes the notification already shown, so the list is empty at
		// once.
		Game.call("cancelLocalNotification", new JSONObject().put("key", "k2"));
		assertEquals("[]", texts().toString());
		Game.call("addLocalNotification", new JSONObject().put("body", "a").put("key", "k3").put("time", 10));
		Game.call("addLocalNotification", new JSONObject().put("body", "b").put("key", "k4").put("time", 20));
		// Cancel-all empties the store, and 5 days, longer than the 4-day repeat, show nothing.
		Game.call("cancelAllLocalNotification", new JSONObject());
		assertTrue(stored().isEmpty());
		later(Duration.ofDays(5));
		assertEquals("[]", texts().toString());
	}

	@Test
	public void localPushClosesItsCursors() throws Exception {
		final List<String> leaks = Collections.synchronizedList(new ArrayList<String>());
		// Only SQLite leak reports naming the push table count; Runnable::run delivers them on the
		// reporting thread, hence the synchronized list.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run, v -> {
			if (v.getMessage().contains(LocalPushDBHelper.TABLE_NAME)) leaks.add(v.getMessage());
		}).build());
		try {
			Game.call("addLocalNotification", new JSONObject().put("body", "体力已满").put("key", "k7").put("time", 60));
			Game.call("cancelAllLocalNotification", new JSONObject());
			// Leaked cursors are reported when finalized, so garbage collection and finalization
			// are forced before reading the list.
			System.gc();
			System.runFinalization();
			assertEquals("[]", leaks.toString());
		} finally {
			// Restoring LAX keeps the leak listener from reaching later tests.
			StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		}
	}

	@Test
	public void restartedServiceReschedulesStoredPush() throws Exception {
		// a row the service stored before its process died: its time is absolute
		LocalPushData data = new LocalPushData();
		data.setKey("k5");
		data.setMessage("回来玩");
		data.setTime(System.currentTimeMillis() + 30000);
		new LocalPushDBHelper(app).insertData(data);
		// Only creating a fresh service makes it read the stored rows and schedule them again.
		Robolectric.buildService(OnePushService.class).create();
		later(Duration.ofSeconds(29));
		assertEquals("[]", texts().toString());
		later(Duration.ofSeconds(1));
		assertEquals("[回来玩]", texts().toString());
	}

	@Test
	public void clickOpensLaunchActivityOtherActionRestartsService() throws Exception {
		Game.call("addLocalNotification", new JSONObject().put("body", "点我").put("key", "k6").put("time", 1));
		later(Duration.ofSeconds(1));
		// Drains the activities and services queued while the game started, so the next ones read
		// are those caused here.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		while (shadowOf(app).getNextStartedService() != null) { }
		shown().get(0).contentIntent.send();
		Game.idle();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(launch.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

		// The boot broadcast restarts the service through an action plus this package, not a
		// component.
		new OnePushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.platform.onepush.service", service.getAction());
		assertEquals(app.getPackageName(), service.getPackage());
	}

	@Test
	public void remotePushRegistersShowsAcknowledgesAndSurvivesRestart() throws Exception {
		final PushServer server = PushServer.start();
		final String uuid = DeviceUuidFactory.getUUID(app).toString();
		JSONObject params = new JSONObject().put("gn", "g1").put("platform", "p1").put("serverid", "s1").put("pid", "u1");
		// A copy of params is used because params is put to again below. A url without a port
		// registers nothing: no ip is saved in the OnePush preferences.
		Game.call("addRemoteNotification", new JSONObject(params.toString()).put("url", "127.0.0.1"));
		assertFalse(app.getSharedPreferences("OnePush", Context.MODE_PRIVATE).contains("ip"));

		Game.call("addRemoteNotification", params.put("url", "127.0.0.1:" + PushServer.PORT));
		Game.waitFor(() -> server.registrations.containsKey(uuid));
		JSONObject registration = server.registrations.get(uuid);
		// The registration carries type 1, the four game parameters, os android and the device's
		// brand, model and release, in this order.
		assertEquals("1 g1 p1 s1 u1 android " + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE,
				String.join(" ", registration.getString("type"), registration.getString("gn"), registration.getString("platform"),
						registration.getString("serverid"), registration.getString("pid"), registration.getString("os"),
						registration.getString("deviceBrand"), registration.getString("deviceModel"), registration.getString("systemVersion")));

		// a packet from another address is dropped; the server's push is shown (badge 1 when empty) and acknowledged
		try (DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
			byte[] fake = "{\"aps\":{\"alert\":\"假的\",\"badge\":\"7\"},\"ext\":{\"id\":\"99\"}}".getBytes(StandardCharsets.UTF_8);
			other.send(new DatagramPacket(fake, fake.length, server.addresses.get(uuid)));
		}
		// The empty badge is shown as number 1.
		assertTrue(server.push(uuid, "开服了", "", "42"));
		Game.waitFor(() -> server.acknowledged.contains("42"));
		Game.waitFor(() -> shown().size() == 1);
		assertEquals("[开服了]", texts().toString());
		assertEquals(1, shown().get(0).number);
		assertFalse(server.acknowledged.contains("99"));

		// the old process's socket is gone; the restarted service keeps the registration and its heartbeat re-registers
		UDPClient.getInstance().close();
		Robolectric.buildService(OnePushService.class).create();
		final int sent = server.received.size();
		// Two minutes of looper time let the heartbeat fire, and its packet raises the server's
		// received count.
		later(Duration.ofMinutes(2));
		Game.waitFor(() -> server.received.size() > sent);
		// The restarted service reused the stored parameters, so the registration still names g1.
		assertEquals("g1", server.registrations.get(uuid).getString("gn"));
		clearShown();
		// Badge "3" is shown as number 3.
		assertTrue(server.push(uuid, "第二条", "3", "43"));
		Game.waitFor(() -> server.acknowledged.contains("43") && shown().size() == 1);
		assertEquals("[第二条]", texts().toString());
		assertEquals(3, shown().get(0).number);
	}

	private static void later(Duration duration) {
		// Advances the main looper's clock by duration, running every message and alarm that falls
		// due meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private List<LocalPushData> stored() {
		return new LocalPushDBHelper(app).queryAllData();
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> shown() {
		return shadowOf(manager()).getAllNotifications();
	}

	/**
	 * Cancelling everything lets a later shown() count only new postings.
	 */
	private void clearShown() {
		manager().cancelAll();
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Notification notification : shown()) {
			// The body of a push is read back from EXTRA_TEXT.
			texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
		}
		return texts;
	}
}
