/*
 * Robolectric tests that start the Unity game's MainActivity and drive it through the bridge with
 * Game.call. Each test checks two things: what the game hears back on receiveCallBack, and what
 * SdkServer receives. Every test first runs Game.reset through start, so it begins with an empty
 * record of bridge messages, signed out and with no float window. The tests cover stored
 * single-game orders (saving, issuing in groups of ten, confirming, retry timing and dropping),
 * signed retention posts, and crash reports that are either uploaded or saved to the Bugly
 * directory. Server failure flags are set inside try blocks and cleared in finally, so a failed
 * assertion cannot leave the shared server refusing later requests.
 */
package newsdk.base;

import android.content.pm.ActivityInfo;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.util.MResource;
import com.talrator.sdk.MGSDKManager;
import com.talrator.sdk.listener.LoginResult;
import com.talrator.sdk.listener.OnLoginListener;
import com.jalleno.xyclient.MainActivity;
import com.platform.main.Game;
import com.platform.main.sdk.haina.HainaBean;
import com.platform.main.sdk.haina.HainaDBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Unity game: its MainActivity started by the host, the game's calls through the bridge to BaseSdk. */
@RunWith(RobolectricTestRunner.class)
public class UnityGameTest {

	/**
	 * Game.reset must run before the activity is built, so that this activity's bridge messages
	 * and login state are not mixed with an earlier test's; setup takes it through create, start
	 * and resume.
	 */
	private static ActivityController<MainActivity> start() throws Exception {
		Game.reset();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Throws if the game has heard no receiveCallBack yet, so call it only after a bridge call
	 * that answers.
	 */
	private static JSONObject last() {
		List<JSONObject> heard = Game.heard("receiveCallBack");
		return heard.get(heard.size() - 1);
	}

	private static void save(String id) throws Exception {
		// WebInfo is a JSON string rather than an object, so the order id travels nested inside a
		// string, as the game sends it.
		Game.call("saveDJOrder", new JSONObject().put("WebInfo", new JSONObject().put("id", id).toString())
				.put("PayType", "1").put("ProductId", "gem").put("ProductPrice", "6"));
	}

	/** The server's answer: ids and statuses in pairs, each order's money "m" + its id. */
	private static void result(String isIssueOrder, String... idStatus) throws Exception {
		// For example, result("0", "s1", "0") builds list {"s1":
		// "{\"status\":\"0\",\"money\":\"ms1\"}"}; each value is itself a JSON string, and the
		// whole list is stringified again into WebInfo. Arguments must come in pairs, since an odd
		// count reads past the end at i + 1.
		JSONObject list = new JSONObject();
		for (int i = 0; i < idStatus.length; i += 2) {
			list.put(idStatus[i], new JSONObject().put("status", idStatus[i + 1]).put("money", "m" + idStatus[i]).toString());
		}
		Game.call("setRequestDJOrderInfo", new JSONObject().put("isIssueOrder", isIssueOrder)
				.put("WebInfo", new JSONObject().put("list", list.toString()).toString()));
	}

	/** The order ids of each queryDJOrder callback after issueDJOrders. */
	private static List<String> issue() throws Exception {
		// Counting first means only the callbacks produced by this issueDJOrders call are read.
		int before = Game.heard("receiveCallBack").size();
		Game.call("issueDJOrders", new JSONObject());
		List<JSONObject> heard = Game.heard("receiveCallBack");
		List<String> groups = new ArrayList<String>();
		for (JSONObject m : heard.subList(before, heard.size())) {
			// An error callback maps to "error"; otherwise the id inside WebInfo is read, which is
			// the group's ids joined by "_".
			groups.add(m.has("queryDJOrderError") ? "error" : new JSONObject(m.getString("WebInfo")).getString("id"));
		}
		return groups;
	}

	@Test
	public void startsLandscapeWithTheSdkUp() throws Exception {
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertSame(activity, BaseSdk.instances.gameactivity);
		// the game's call reaches BaseSdk: no stored orders
		assertEquals(Arrays.asList("error"), issue());
		// With no stored orders, issuing gives exactly one callback, carrying error "1" and
		// functionName "6".
		assertEquals("1", last().getString("queryDJOrderError"));
		assertEquals("6", last().getString("functionName"));
		// once logged in, the channel's float window follows the lifecycle
		MGSDKManager.getInstance(activity).login(activity, true, new OnLoginListener() {
			public void onLoginSuccess(LoginResult result) {
			}

			public void onLoginFailure(int errorCode, String errorMsg) {
			}
		});
		// Fills in the LoginActivity that the login call opened; waitFor then runs the looper
		// until the background login sets isLogin.
		Game.completeLogin("unity01", "pw123456");
		Game.waitFor(() -> YTAppService.isLogin);
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		// The float window is hidden on pause, shown again on resume, and gone after the full
		// cycle ends in destroy.
		controller.pause();
		assertFalse(floatShown(windows));
		controller.resume();
		assertTrue(floatShown(windows));
		controller.pause().stop().restart().start().resume().pause().stop().destroy();
		assertFalse(floatShown(windows));
	}

	private static boolean floatShown(ShadowWindowManagerImpl windows) {
		// The id is looked up by name, and every root view added through the window manager is
		// searched for it.
		int id = MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", "iv_float");
		for (android.view.View root : windows.getViews()) {
			if (root.findViewById(id) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void storedOrdersAreQueriedInGroupsOfTen() throws Exception {
		start();
		StringBuilder[] groups = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
		for (int i = 1; i <= 23; i++) {
			save("o" + i);
			// (i - 1) / 10 puts o1 to o10 in group 0, o11 to o20 in group 1 and o21 to o23 in
			// group 2, giving "o1_o2_…_o10", then "o11_…_o20", then "o21_o22_o23".
			StringBuilder g = groups[(i - 1) / 10];
			g.append(g.length() == 0 ? "" : "_").append("o" + i);
		}
		assertEquals(Arrays.asList(groups[0].toString(), groups[1].toString(), groups[2].toString()), issue());
		assertEquals("queryDJOrder查询单机订单", last().getString("msg"));
	}

	@Test
	public void oneResultConfirmsOrRetriesThenGivesUp() throws Exception {
		start();
		save("s1");
		save("f1");
		// a result that lists no order changes nothing
		result("0");
		result("0", "s1", "0");
		JSONObject ok = last();
		assertEquals("0", ok.getString("status"));
		assertEquals("充值成功", ok.getString("msg"));
		assertEquals("s1", ok.getString("orderid"));
		assertEquals("ms1", ok.getString("ProductPrice"));
		assertEquals("1", ok.getString("isConfirm"));

		// Retry times below are measured from this moment, taken just before f1's first failure.
		long t0 = System.currentTimeMillis();
		result("0", "f1", "2");
		result("0", "f1", "2");
		// The first two failing results send no callback at once. The third is answered with 充值失败
		// and isConfirm 1, and a fourth gets no answer.
		int before = Game.heard("receiveCallBack").size();
		result("0", "f1", "2");
		assertEquals(before + 1, Game.heard("receiveCallBack").size());
		assertEquals("充值失败", last().getString("msg"));
		assertEquals("1", last().getString("isConfirm"));
		result("0", "f1", "2");
		assertEquals(before + 1, Game.heard("receiveCallBack").size());

		// the first two failures retry after 1.5 s and 2.5 s
		long[] at = new long[2];
		long end = t0 + 6000;
		// Polls for up to 6 s after t0, recording for each of the first two retry callbacks the
		// elapsed ms when it was first seen; the 20 ms sleep sets the resolution.
		while ((at[0] == 0 || at[1] == 0) && System.currentTimeMillis() < end) {
			int retries = 0;
			for (JSONObject m : Game.heard("receiveCallBack")) {
				retries += m.optString("msg").equals("setRequestDJOrderInfo查询单机订单") ? 1 : 0;
			}
			for (int i = 0; i < retries && i < 2; i++) {
				at[i] = at[i] == 0 ? System.currentTimeMillis() - t0 : at[i];
			}
			Thread.sleep(20);
		}
		// The first retry must arrive in the range [1500, 2500) ms and the second at 2500 ms or
		// later.
		assertTrue("first retry at " + at[0], at[0] >= 1500 && at[0] < 2500);
		assertTrue("second retry at " + at[1], at[1] >= 2500);
		assertEquals(before + 3, Game.heard("receiveCallBack").size());
		assertEquals("1", last().getString("status"));
		// only the confirmed order is gone
		assertEquals(Arrays.asList("f1"), issue());
	}

	@Test
	public void issuedResultsConfirmTogetherAndDropOrdersFailingPastTen() throws Exception {
		start();
		save("a");
		save("b");
		save("x");
		int before = Game.heard("receiveCallBack").size();
		// Ten issued results in which x fails give no callback and keep x stored, so issue still
		// returns "a_b_x".
		for (int i = 0; i < 10; i++) {
			result("1", "x", "1");
		}
		assertEquals(before, Game.heard("receiveCallBack").size());
		assertEquals(Arrays.asList("a_b_x"), issue());

		// a and b succeed and are confirmed together in one callback with ActionType 24. x fails
		// for the eleventh time and is dropped, leaving nothing to issue.
		result("1", "a", "0", "x", "1", "b", "0");
		JSONObject ok = last();
		assertEquals("充值成功", ok.getString("msg"));
		assertEquals("24", ok.getString("ActionType"));
		assertEquals("1", ok.getString("isConfirm"));
		JSONArray orders = new JSONArray(ok.getString("issueDJOrders"));
		assertEquals(2, orders.length());
		assertEquals("a", orders.getJSONObject(0).getString("orderid"));
		assertEquals("b", orders.getJSONObject(1).getString("orderid"));
		// a and b confirmed, x dropped on its 11th failure
		assertEquals(Arrays.asList("error"), issue());
	}

	@Test
	public void retentionIsPostedSignedAndKeptUntilTheServerTakesIt() throws Exception {
		final SdkServer server = SdkServer.start();
		final MainActivity activity = start().get();
		final HainaDBHelper rows = new HainaDBHelper(activity);
		// nanoTime makes the record unique, so posts counts only this run's records on a server
		// shared across tests.
		final String data = "{\"day\":\"" + System.nanoTime() + "\"}";
		Game.call("addRetention", new JSONObject().put("data", data));
		// An empty table shows the record was deleted only after the server took it.
		Game.waitFor(() -> posts(server, data) == 1 && rows.queryAllData().isEmpty());
		SdkServer.Request post = server.received("/c.gif").get(server.received("/c.gif").size() - 1);
		assertEquals("xyclient", post.params.get("appId"));
		assertEquals("1", post.params.get("r"));
		// the server's check: MD5 of the fields in order, key last
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("appId=xyclient&data=" + data + "&r=1&xyclient_track_key").getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), post.params.get("c"));

		final String failed = data + "-failed";
		final String next = data + "-next";
		try {
			server.trackFails = true;
			Game.call("addRetention", new JSONObject().put("data", failed));
			Game.waitFor(() -> posts(server, failed) == 1);
			server.trackFails = false;
			// the failed record is still stored and goes again with the next one
			Game.call("addRetention", new JSONObject().put("data", next));
			// posts(failed) == 2 shows the refused record stayed stored and was sent again
			// alongside the next one.
			Game.waitFor(() -> posts(server, failed) == 2 && posts(server, next) == 1 && rows.queryAllData().isEmpty());
		} finally {
			server.trackFails = false;
		}
	}

	private static int posts(SdkServer server, String data) {
		int n = 0;
		for (SdkServer.Request r : server.received("/c.gif")) {
			n += data.equals(r.params.get("data")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void crashLogsArePostedOrSaved() throws Exception {
		final SdkServer server = SdkServer.start();
		final String id = String.valueOf(System.nanoTime());
		try {
			// Status 0 has the report posted; status 1 has it saved as a .log file in the Bugly
			// directory and not posted.
			server.crashStatus = 0;
			final File dir = new File(BuglyReport.getBuglyDir(start().get()));
			Game.call("submitBug", new JSONObject().put("content", "bug=one" + id));
			Game.waitFor(() -> crashPosts(server, "one" + id) == 1);

			server.crashStatus = 1;
			Game.call("submitBug", new JSONObject().put("content", "bug=two" + id));
			// Expects exactly one file, so the directory must hold no earlier report when this
			// test starts.
			Game.waitFor(() -> dir.listFiles().length == 1);
			assertTrue(dir.listFiles()[0].getName().endsWith(".log"));
			assertEquals(0, crashPosts(server, "two" + id));
		} finally {
			server.crashStatus = 0;
		}
	}

	/** A failed upload keeps the saved dump and log and the new report; the next start sends them. */
	@Test
	public void crashReportsStayWhenTheirUploadFails() throws Exception {
		final SdkServer server = SdkServer.start();
		final String id = String.valueOf(System.nanoTime());
		final File dir = new File(BuglyReport.getBuglyDir(RuntimeEnvironment.getApplication()));
		// A log and a dump are seeded before the game starts, as an earlier run would leave them.
		File log = Files.write(new File(dir, "1.log").toPath(), ("bug=saved" + id).getBytes("UTF-8")).toFile();
		File dump = Files.write(new File(dir, "2.dmp").toPath(), "MDMP".getBytes("UTF-8")).toFile();
		final int before = server.received("/index.php").size();
		server.crashFails = true;
		try {
			start();
			// Starting the game sends both saved files, giving two /index.php requests, and the
			// server refuses both.
			Game.waitFor(() -> server.received("/index.php").size() == before + 2);
			Game.call("submitBug", new JSONObject().put("content", "bug=new" + id));
			// The refused new report is saved too, making three files, and the seeded ones stay.
			Game.waitFor(() -> dir.listFiles().length == 3);
			assertTrue(log.exists() && dump.exists());
		} finally {
			server.crashFails = false;
		}
		// each refused once, then taken
		start();
		// On a second start with the server accepting, each report has been posted twice (refused
		// once, then taken), and the directory ends empty.
		Game.waitFor(() -> crashPosts(server, "saved" + id) == 2 && crashPosts(server, "new" + id) == 2 && dir.listFiles().length == 0);
	}

	private static int crashPosts(SdkServer server, String bug) {
		int n = 0;
		for (SdkServer.Request r : server.received("/index.php")) {
			n += bug.equals(r.params.get("bug")) ? 1 : 0;
		}
		return n;
	}
}
