/*
 * Exercises MGSDKManager's channel branch, with the channel SDK replaced by Channel. setUp puts
 * Channel into GPApiFactory's static api field, so the SDK's buy, uploadPlayerInfo and exit reach
 * it, while SdkServer answers the complex login and pay requests. complexCode 0 with a null
 * complexAnswer gives normal replies; a nonzero code or a set complexAnswer makes the server
 * refuse. Since SdkServer outlives a test, setUp resets both before starting the game.
 */
package com.talrator.sdk.guopan;

import android.util.Log;

import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.platform.main.Game;
import com.platform.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Guopan channel (this run's assets say channel=guopan): MGSDKManager's non-mg branch. */
@RunWith(RobolectricTestRunner.class)
public class GuopanChannelTest {
	/**
	 * The name the game is told: the prefix guopan, three underscores and the channel user id
	 * gp10001 sent in the login request.
	 */
	private static final String USER = "guopan___gp10001";

	/** The channel SDK as the tests drive it: keeps what reaches it, answers exit with exitCode. */
	static class Channel extends GPApi {
		final List<GPSDKGamePayment> bought = new ArrayList<GPSDKGamePayment>();
		final List<GPSDKPlayerInfo> uploads = new ArrayList<GPSDKPlayerInfo>();
		/**
		 * 1 is the exit result that quits; the exit test also sets 6, which keeps the game
		 * running.
		 */
		int exitCode = 1;

		@Override
		public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
			bought.add(payment);
			// The base class still runs after recording, so the payment observer is answered as it
			// would be without the override.
			super.buy(payment, obsv);
		}

		@Override
		public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
			uploads.add(info);
			super.uploadPlayerInfo(info, obsv);
		}

		@Override
		public void exit(IGPExitObsv obsv) {
			// Answers at once on the calling thread, so the bridge call has finished its exit
			// handling when Game.call returns.
			GPExitResult result = new GPExitResult();
			result.mResultCode = exitCode;
			obsv.onExitFinish(result);
		}
	}

	private final Channel channel = new Channel();
	private SdkServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// the factory hands out this test's channel
		Field api = GPApiFactory.class.getDeclaredField("api");
		api.setAccessible(true);
		// The static field is overwritten, not merely read, so each test gets a fresh Channel with
		// empty lists.
		api.set(null, channel);
		server = SdkServer.start();
		server.complexCode = 0;
		server.complexAnswer = null;
		activity = Game.start().get();
	}

	private void login() throws Exception {
		Game.call("login", new JSONObject());
		// Waits for the first login info only, so it suits a game that has heard none yet.
		Game.waitFor(() -> !Game.heard("receiveLoginInfo").isEmpty());
	}

	/**
	 * Counts ERROR logs with the failure message under the SDK's tag. Both a refused order and a
	 * buy answered unpaid end this way, so the count tells how many pay calls have finished.
	 */
	private static int payFailures() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pelvavikSDK")) {
			n += item.type == Log.ERROR && item.msg.equals("支付失败。") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void loginTakesTheServersSignAndNameAndARefusalTellsTheGameNothing() throws Exception {
		login();
		JSONObject info = Game.heard("receiveLoginInfo").get(0);
		// The sid the game gets is the sign the server made for this user.
		assertEquals(server.complexSigns.get(USER), info.getString("sid"));
		assertEquals(USER, info.getString("userName"));
		assertEquals("0", info.getString("state"));
		List<SdkServer.Request> asked = server.received("/sdk/complex/login.php");
		JSONObject req = asked.get(asked.size() - 1).json();
		assertEquals("gp10001 guopan 2001", req.getString("username") + " " + req.getString("prefix") + " " + req.getString("gameid"));

		// With code 1 the failure toast appears and receiveLoginInfo stays at one message.
		server.complexCode = 1;
		Game.call("login", new JSONObject());
		Game.waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Game.heard("receiveLoginInfo").size());
	}

	@Test
	public void payCreatesTheOrderThenBuyAnswersUnpaidAndARefusalSkipsBuy() throws Exception {
		login();
		JSONObject pay = pay();
		Game.call("pay", pay);
		Game.waitFor(() -> payFailures() == 1);
		List<SdkServer.Request> asked = server.received("/sdk/complex/pay.php");
		JSONObject req = asked.get(asked.size() - 1).json();
		// attach joins groupId, pid and payType: 3_1001_2. coins 60 arrive as amount 6.
		assertEquals(USER + " r1001 3 6 3_1001_2", req.getString("username") + " " + req.getString("roleid") + " "
				+ req.getString("serverid") + " " + req.getString("amount") + " " + req.getString("attach"));
		assertEquals(1, channel.bought.size());
		GPSDKGamePayment bought = channel.bought.get(0);
		// The server still holds the order unpaid, because the channel's buy did not complete it.
		assertFalse(server.orders.get(bought.mSerialNumber).getBoolean("paid"));
		assertEquals("r1001 勇者 3 6.0", bought.mPlayerId + " " + bought.mPlayerNickName + " " + bought.mServerId + " " + bought.mItemPrice);

		// A refused order never reaches buy, so the count stays at 1.
		server.complexCode = 1;
		Game.call("pay", pay);
		Game.waitFor(() -> payFailures() == 2);
		assertEquals(1, channel.bought.size());
	}

	@Test
	public void aCodeZeroReplyWithoutMessageOrDataIsARefusal() throws Exception {
		// Code 0 alone, with neither message nor data, is still a refusal: no login info is sent.
		server.complexAnswer = "{\"code\":0}";
		Game.call("login", new JSONObject());
		Game.waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Game.heard("receiveLoginInfo").isEmpty());

		server.complexAnswer = null;
		login();
		// Code 0 with a message but no data is refused at pay too, and buy is never called.
		server.complexAnswer = "{\"code\":0,\"message\":\"ok\"}";
		Game.call("pay", pay());
		Game.waitFor(() -> payFailures() == 1);
		assertTrue(channel.bought.isEmpty());
	}

	private static JSONObject pay() throws Exception {
		return new JSONObject().put("groupId", "3").put("pid", "1001").put("payType", "2")
				.put("appUid", "r1001").put("appUname", "勇者").put("appUlevel", "12").put("coins", "60").put("productName", "60钻石");
	}

	@Test
	public void roleReportsOfTypes1And2And4ReachTheUpload() throws Exception {
		// Types 0 to 4 are sent; only 1, 2 and 4 are uploaded, so three uploads are expected in
		// that order.
		for (int type = 0; type <= 4; type++) {
			Game.call("receiveInformationFromLua", new JSONObject().put("type", String.valueOf(type)).put("ServerID", "3")
					.put("ServerName", "三区").put("Uname", "勇者").put("UID", "r" + type).put("Balance", "88.5")
					.put("VIP", "2").put("Ulevel", "12"));
		}
		assertEquals(3, channel.uploads.size());
		String[] ids = {"r1", "r2", "r4"};
		for (int i = 0; i < 3; i++) {
			GPSDKPlayerInfo info = channel.uploads.get(i);
			assertEquals(ids[i] + " 勇者 3 三区 12 2 88.5", info.mPlayerId + " " + info.mPlayerNickName + " " + info.mServerId
					+ " " + info.mServerName + " " + info.mGameLevel + " " + info.mGameVipLevel + " " + info.mBalance);
		}
	}

	@Test
	public void exitResult1QuitsTheGameAnd6KeepsItRunning() throws Exception {
		// Exit result 6 neither sends luaQuit nor finishes the activity, and no exit is attempted.
		channel.exitCode = 6;
		Game.call("exit", new JSONObject());
		assertFalse(Game.callbacks().contains("luaQuit") || activity.isFinishing());

		channel.exitCode = 1;
		// Exit result 1 sends luaQuit, finishes the activity and calls System.exit, which
		// Game.exits catches.
		assertTrue(Game.exits(() -> {
			Game.call("exit", new JSONObject());
			return null;
		}));
		assertTrue(Game.callbacks().contains("luaQuit") && activity.isFinishing());
	}
}
