/*
 * Drives the login, register and float-window screens under Robolectric. Most tests make the
 * game's login call through Game, build the activity that call started, then click and type into
 * its views by resource name. Each step is checked against three things: what the stub SdkServer
 * received, which callbacks Game heard, and what the saved-account store holds. setUp gives every
 * test a fresh server and an empty store. Helpers read FloatViewImpl's private singleton fields by
 * reflection to tell whether the float is on screen. Every click is followed by Game.idle, while
 * results that depend on the server are polled with Game.waitFor.
 */
package com.pelvavik.sdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.db.impl.UserLoginInfodao;
import com.pelvavik.sdk.domain.UserInfo;
import com.pelvavik.sdk.floatwindow.FloatViewImpl;
import com.pelvavik.sdk.floatwindow.FloatWebActivity;
import com.platform.main.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mg channel's account screens and float window, reached by the Cocos game's login call. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * A new stub server per test; tests both seed and inspect its accounts, userIds, smsCodes and
	 * online collections.
	 */
	private SdkServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The server is started before Game.start, as the game's start posts to it (see
		// savedLogsAreUploadedAtStart).
		server = SdkServer.start();
		Game.start();
		app = RuntimeEnvironment.getApplication();
		// a new install: no saved accounts
		Field dao = UserLoginInfodao.class.getDeclaredField("instance");
		dao.setAccessible(true);
		// A null target is accepted because the field is static.
		dao.set(null, null);
	}

	/** Empty fields are refused, a wrong password shows the server's message; the right one reaches the game. Forgot password opens its page. */
	@Test
	public void accountLogin() throws Exception {
		// Seeds the only account the stub server accepts in this test.
		server.accounts.put("player1", "secret1");
		LoginActivity screen = open();
		// Both fields are still empty, so the account check is met before the password check.
		click(screen, "btn_login");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(screen, "et_username", "player1");
		click(screen, "btn_login");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A wrong password goes to the server, so its toast is awaited rather than asserted at
		// once; the game must hear nothing and the screen must stay open.
		type(screen, "et_pwd", "wrong1");
		click(screen, "btn_login");
		Game.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Game.heard("receiveLoginInfo").isEmpty());
		assertFalse(screen.isFinishing());
		type(screen, "et_pwd", "secret1");
		click(screen, "btn_login");
		// On success the game gets one receiveLoginInfo payload carrying the name, state "0" and a
		// non-empty sid, and the screen finishes.
		Game.waitFor(() -> !Game.heard("receiveLoginInfo").isEmpty());
		JSONObject info = Game.heard("receiveLoginInfo").get(0);
		assertEquals("player1", info.getString("userName"));
		assertEquals("0", info.getString("state"));
		assertFalse(info.getString("sid").isEmpty());
		assertTrue(screen.isFinishing());
		// the session and the real-name check carry the server's user id
		assertEquals(server.userIds.get("player1"), YTAppService.userinfo.userId);
		// The popup request is polled, not asserted, and is matched on the userId field of its
		// JSON body.
		Game.waitFor(() -> server.received("/sdk/popup").stream().anyMatch(r -> r.json().optString("userId").equals(server.userIds.get("player1"))));
		// The store was emptied in setUp, so index 0 is the account just logged in.
		assertEquals("player1", saved().get(0).username);

		// A second login call starts a new screen, as the first one is finishing.
		LoginActivity again = open();
		click(again, "btn_forget");
		// Forgot password starts FloatWebActivity instead of changing the login layout; its title
		// extra is checked.
		Intent forget = shadowOf(app).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), forget.getComponent().getClassName());
		assertEquals("忘记密码", forget.getStringExtra("title"));
	}

	/** The newest saved account is filled in; the drop-down deletes one and logs in with another at a tap. */
	@Test
	public void savedAccounts() throws Exception {
		server.accounts.put("older1", "pass01");
		// Both accounts go straight into the store, older first, but only older1 exists on the
		// server, so only it can log in.
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("older1", "pass01");
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("newer2", "pass02");
		LoginActivity screen = open();
		// The later save, newer2, is the one pre-filled.
		assertEquals("newer2", text(screen.findViewById(id("et_username"))));
		click(screen, "iv_userselect");
		// The drop-down is a PopupWindow, so its list is found in the popup's content view, not in
		// the activity.
		ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id("lv_pw"));
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is newer2, since older1 remains afterwards; deleting it must shrink both the
		// adapter and the store from 2 to 1.
		list.getAdapter().getView(0, null, list).findViewById(id("ib_delete")).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, saved().size());
		View older = list.getAdapter().getView(0, null, list);
		assertEquals("older1", text(older.findViewById(id("tv_username"))));
		// Tapping a row logs in with that row's saved password, with no click on the login button.
		older.performClick();
		Game.waitFor(() -> !Game.heard("receiveLoginInfo").isEmpty());
		assertEquals("older1", Game.heard("receiveLoginInfo").get(0).getString("userName"));
	}

	/** Account register: a one-key name, a short password refused, then register logs in and the account is saved. */
	@Test
	public void accountRegister() throws Exception {
		LoginActivity screen = open();
		// Swaps the same activity to the register layout, so later lookups find the register
		// views.
		click(screen, "tv_register");
		// Fills et_code with a generated account name, awaited until it has the "mg" prefix; the
		// test then reuses that name.
		click(screen, "btn_sendcode_register");
		Game.waitFor(() -> text(screen.findViewById(id("et_code"))).startsWith("mg"));
		String name = text(screen.findViewById(id("et_code")));
		// Five characters is one short of the six-character minimum, and the refusal is checked at
		// once, without waiting.
		type(screen, "et_pwd", "12345");
		click(screen, "btn_game_in");
		assertEquals("密码只能由6至16位英文或数字组成", ShadowToast.getTextOfLatestToast());
		type(screen, "et_pwd", "abc123");
		click(screen, "btn_game_in");
		Game.waitFor(() -> !Game.heard("receiveLoginInfo").isEmpty());
		assertEquals(name, Game.heard("receiveLoginInfo").get(0).getString("userName"));
		// The server must now hold the new name with the typed password, and the session must
		// carry its user id.
		assertEquals("abc123", server.accounts.get(name));
		assertEquals(server.userIds.get(name), YTAppService.userinfo.userId);
		assertEquals(name, saved().get(0).username);
		assertTrue(screen.isFinishing());
	}

	/** Phone register: a bad number is refused, the SMS code starts the countdown, register logs in. */
	@Test
	public void phoneRegister() throws Exception {
		LoginActivity screen = open();
		// Phone register uses et_username for the number and et_code for the SMS code.
		click(screen, "btn_phoneRegister");
		// 12345 is too short for a phone number, so the send click is refused at once.
		type(screen, "et_username", "12345");
		click(screen, "btn_sendcode_register");
		assertEquals("请填写有效的手机号码", ShadowToast.getTextOfLatestToast());
		type(screen, "et_username", "13800138000");
		click(screen, "btn_sendcode_register");
		TextView send = screen.findViewById(id("btn_sendcode_register"));
		// A successful send starts the countdown at 59s and disables the button while it runs.
		Game.waitFor(() -> "59s".equals(text(send)));
		assertFalse(send.isEnabled());
		// The stub server keeps the code it issued per number, so the test types the real one.
		type(screen, "et_code", server.smsCodes.get("13800138000"));
		type(screen, "et_pwd", "abc123");
		click(screen, "btn_game_in");
		Game.waitFor(() -> !Game.heard("receiveLoginInfo").isEmpty());
		assertEquals("13800138000", Game.heard("receiveLoginInfo").get(0).getString("userName"));
	}

	/** The register screen's agreement link opens the agreement; back returns to register, and its back to login. */
	@Test
	public void userAgreement() throws Exception {
		LoginActivity screen = open();
		click(screen, "tv_register");
		// The agreement replaces the register layout, so btn_game_in leaves the activity; tv_back
		// brings it back, and tv_cut returns to the login layout without finishing.
		click(screen, "tv_user_aggrement");
		assertNull(screen.findViewById(id("btn_game_in")));
		click(screen, "tv_back");
		assertNotNull(screen.findViewById(id("btn_game_in")));
		click(screen, "tv_cut");
		assertNotNull(screen.findViewById(id("btn_login")));
		assertFalse(screen.isFinishing());
	}

	/** After login the float shows; each entry opens its page, back re-shows it; its logout reaches the game once. */
	@Test
	public void floatWindow() throws Exception {
		// initialize comes before login in the tests that use the float.
		Game.call("initialize", new JSONObject());
		Game.login("floater", "pw1234");
		assertTrue(floatShowing());
		// floatView is the float's root view, read from FloatViewImpl's singleton.
		View root = (View) floatField("floatView");
		// Clicking the icon opens the menu so its entries can be clicked.
		root.findViewById(id("iv_float")).performClick();
		assertEquals(View.VISIBLE, root.findViewById(id("menu_item")).getVisibility());
		// Each row holds a view id, the expected page title and a piece the page URL must contain;
		// the last is a full external address rather than a server path.
		String[][] entries = {{"float_item_user_lay", "用户中心", "/sdk/page/user?"}, {"float_item_gift_lay", "福利中心", "/sdk/page/gift?"},
				{"float_item_server_lay", "客服中心", "/sdk/page/service?"}, {"float_item_bbs_lay", "论坛", "http://bbs.sdk-platform.example/"}};
		for (String[] entry : entries) {
			root.findViewById(id(entry[0])).performClick();
			// Opening a page hides the float before the page activity is built.
			assertFalse(floatShowing());
			Intent page = shadowOf(app).getNextStartedActivity();
			assertEquals(entry[1], page.getStringExtra("title"));
			assertTrue(page.getStringExtra("url").contains(entry[2]));
			// The started intent is built into a real FloatWebActivity so its title and back
			// button can be checked; back must show the float again.
			Activity web = Robolectric.buildActivity(FloatWebActivity.class, page).setup().get();
			assertEquals(entry[1], text(web.findViewById(id("tv_charge_title"))));
			web.findViewById(id("tv_back")).performClick();
			assertTrue(floatShowing());
		}
		// a page opened from the logout dialog shows without the float, which comes back when it closes
		root.findViewById(id("float_item_user_out")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("ibtn_bbs")).performClick();
		// This click skips the click helper, so Game.idle is run here.
		Game.idle();
		assertFalse(floatShowing());
		Robolectric.buildActivity(FloatWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
				.findViewById(id("tv_back")).performClick();
		assertTrue(floatShowing());
		// Opening the logout dialog itself hides the float.
		root.findViewById(id("float_item_user_out")).performClick();
		assertFalse(floatShowing());
		ShadowDialog.getLatestDialog().findViewById(id("ibtn_exit")).performClick();
		// Exit clears YTAppService.userinfo, which is awaited; the game must hear logout exactly
		// once, and the server must no longer list floater online.
		Game.waitFor(() -> YTAppService.userinfo == null);
		assertFalse(floatShowing());
		assertEquals(1, Collections.frequency(Game.callbacks(), "logout"));
		assertFalse(server.online.contains("floater"));
	}

	/** Login while logged in switches: the game hears logout, and its next login gets the new account without the screen. */
	@Test
	public void switchAccount() throws Exception {
		Game.call("initialize", new JSONObject());
		Game.login("first1", "pw1234");
		server.accounts.put("second2", "pw5678");
		LoginActivity screen = open();
		// With first1 logged in, the game's login call opens the screen flagged isSwitchAccount.
		assertTrue(screen.getIntent().getBooleanExtra("isSwitchAccount", false));
		type(screen, "et_username", "second2");
		type(screen, "et_pwd", "pw5678");
		click(screen, "btn_login");
		// Logging in on the switch screen sends only logout, so receiveLoginInfo still holds just
		// first1's entry.
		Game.waitFor(() -> Game.callbacks().contains("logout"));
		assertEquals(1, Game.heard("receiveLoginInfo").size());
		// The game's next login call delivers second2 directly, as a second receiveLoginInfo, and
		// starts no activity.
		Game.call("login", new JSONObject());
		List<JSONObject> infos = Game.heard("receiveLoginInfo");
		assertEquals("second2", infos.get(1).getString("userName"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The game's login call opens the login screen. */
	private LoginActivity open() throws Exception {
		// Asserts the started intent targets LoginActivity, then builds it through setup so it is
		// created, started and resumed.
		Game.call("login", new JSONObject());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Reads every saved account through the store singleton that setUp reset.
	 */
	private List<UserInfo> saved() {
		return UserLoginInfodao.getInstance(app).findAllUserLoginInfo();
	}

	/**
	 * Reads the private isShowing flag on FloatViewImpl's singleton.
	 */
	private static boolean floatShowing() throws Exception {
		return (Boolean) floatField("isShowing");
	}

	/**
	 * The static instance and the named field are both private, so both are opened;
	 * instance.get(null) works because instance is static.
	 */
	private static Object floatField(String name) throws Exception {
		Field instance = FloatViewImpl.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Field field = FloatViewImpl.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(instance.get(null));
	}

	/**
	 * Finds the view by resource name, clicks it, then runs Game.idle before returning.
	 */
	private static void click(Activity screen, String name) {
		screen.findViewById(id(name)).performClick();
		Game.idle();
	}

	/**
	 * Only sets the text; no click or idle follows.
	 */
	private static void type(Activity screen, String name, String value) {
		((EditText) screen.findViewById(id(name))).setText(value);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Looks the name up in the com.jalleno.xyclient resource package; getIdentifier returns 0 for
	 * a name it does not know.
	 */
	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.jalleno.xyclient");
	}
}
