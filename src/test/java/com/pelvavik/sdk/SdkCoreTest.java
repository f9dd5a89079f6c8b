package com.pelvavik.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvavik.sdk.domain.OnPaymentListener;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.domain.UserInfo;
import com.pelvavik.sdk.download.DownloadBean;
import com.pelvavik.sdk.download.DownloadControl;
import com.pelvavik.sdk.ui.ChargeActivity;
import com.pelvavik.sdk.ui.UpdateDialogActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.pelvavik.sdk.util.DialogUtil;
import com.platform.main.Game;
import com.platform.main.MainActivity;
import com.talrator.sdk.MGSDKManager;
import com.talrator.sdk.listener.OnUserLogoutListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mg channel SDK core, as the Cocos game reaches it (MogeSDK over YTSDKManager). */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
	private SdkServer server;
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		// the SDK initialises once per process; each test starts it afresh with the game
		Field instance = YTSDKManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		server.latestVersionCode = 0;
		server.popupStatus = 1;
		YTAppService.userinfo = null;
		YTAppService.isLogin = false;
	}

	/** With no newer version the init shows the SDK notice: title, date and content. */
	@Test
	public void initShowsNotice() throws Exception {
		game = Game.start().get();
		Game.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(notice.isShowing());
		assertEquals("系统公告", text(notice.getContentView(), "tv_title_notice"));
		assertEquals("2023-11-15", text(notice.getContentView(), "tv_date_notice"));
		WebView content = notice.getContentView().findViewById(id("tv_content_notice"));
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("欢迎来到游戏"));
	}

	/** A newer version on the server: the update dialog offers it, 更新 queues the download and shows its row; its completion leaves another download queued. */
	@Test
	public void updateOffered() throws Exception {
		server.latestVersionCode = 2;
		game = Game.start().get();
		Game.waitFor(() -> YTSDKManager.updateDialog != null);
		AlertDialog dialog = YTSDKManager.updateDialog;
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		List<DownloadBean> queue = DownloadControl.getImpl().getDownloadQueue();
		assertEquals(1, queue.size());
		final DownloadBean bean = queue.get(0);
		assertEquals("game_2", bean.name);
		assertEquals(server.downloadUrl, bean.url);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(UpdateDialogActivity.class.getName(), next.getComponent().getClassName());
		UpdateDialogActivity update = Robolectric.buildActivity(UpdateDialogActivity.class, next).setup().get();
		ListView rows = update.findViewById(id("rv_download_manager"));
		assertEquals(1, rows.getAdapter().getCount());
		DownloadBean other = new DownloadBean();
		other.name = "other";
		other.url = server.downloadUrl + ".missing";
		DownloadControl.getImpl().start(other);
		// the system runs FileDownloader's service; here the test starts it
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (FileDownloadService.SharedMainProcessService.class.getName().equals(service.getComponent() == null ? null : service.getComponent().getClassName())) {
				Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
			}
		}
		long end = System.currentTimeMillis() + 10000;
		while (bean.status != -3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(-3, bean.status);
		assertEquals(Collections.singletonList(other), queue);
		assertEquals(33, new File(bean.localpath).length());
		assertEquals("下载完成", text(rows, "tv_speed_download_item"));
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** Pay with popup status 3: empty fields are refused, a bad number is refused by the server, a good pair succeeds; closing goes on to pay, as closing status 2 does while the check is pending. */
	@Test
	public void realNameBeforePay() throws Exception {
		game = Game.start().get();
		signIn();
		server.popupStatus = 3;
		pay();
		Game.waitFor(() -> realNameDialog() != null);
		Dialog dialog = realNameDialog();
		assertTrue(shadowOf(dialog).isCancelable());
		View confirm = dialog.findViewById(id("btn_confirm"));
		confirm.performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(id("et_name"))).setText("张三");
		confirm.performClick();
		assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(id("et_number"))).setText("1101");
		confirm.performClick();
		Game.waitFor(() -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) dialog.findViewById(id("et_number"))).setText("110101199001011234");
		confirm.performClick();
		Game.waitFor(() -> dialog.findViewById(id("rl_real_name_success")).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, dialog.findViewById(id("ll_real_name")).getVisibility());
		JSONObject sent = last("/sdk/realname");
		assertEquals("u1", sent.getString("userId"));
		assertEquals("张三", sent.getString("name"));
		assertEquals("110101199001011234", sent.getString("idNumber"));
		assertFalse(DialogUtil.isShowing());
		dialog.findViewById(id("ibtn_close")).performClick();
		Game.idle();
		assertFalse(dialog.isShowing());
		// the pay goes on: the charge screen opens
		assertEquals(ChargeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// status 2 closed while the check is pending: the pay goes on, the late answer finds no dialog
		server.popupStatus = 2;
		int asked = server.received("/sdk/realname").size();
		pay();
		Game.waitFor(() -> realNameDialog() != null);
		Dialog again = realNameDialog();
		((EditText) again.findViewById(id("et_name"))).setText("张三");
		((EditText) again.findViewById(id("et_number"))).setText("110101199001011234");
		again.findViewById(id("btn_confirm")).performClick();
		again.findViewById(id("ibtn_close")).performClick();
		Game.waitFor(() -> server.received("/sdk/realname").size() > asked);
		Thread.sleep(200);
		Game.idle();
		assertEquals(ChargeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	/** Pay tapped twice before the first answer: no loading dialog is left on screen. */
	@Test
	public void payTwiceLeavesNoLoading() throws Exception {
		game = Game.start().get();
		signIn();
		int asked = server.received("/sdk/popup").size();
		pay();
		pay();
		Game.waitFor(() -> server.received("/sdk/popup").size() == asked + 2);
		Thread.sleep(200);
		Game.idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	/** A host may set the logout listener before init: only login, logout and pay need init first. */
	@Test
	public void logoutListenerBeforeInit() throws Exception {
		Field instance = MGSDKManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MGSDKManager.getInstance(RuntimeEnvironment.getApplication()).setUserLogoutListener(new OnUserLogoutListener() {
			public void onLogoutSuccess(int code, String msg) {
			}

			public void onLogoutFailure(int code, String msg) {
			}
		});
	}

	/** After login, popup status 3 locks the dialog (no close, not cancelable); status 1 shows nothing. */
	@Test
	public void realNameAfterLogin() throws Exception {
		game = Game.start().get();
		server.popupStatus = 1;
		int asked = server.received("/sdk/popup").size();
		Game.login("popper", "pw1234");
		Game.waitFor(() -> server.received("/sdk/popup").size() > asked);
		Thread.sleep(200);
		Game.idle();
		assertNull(realNameDialog());
		Game.call("logout", new JSONObject());
		server.popupStatus = 3;
		Game.login("popper", "pw1234");
		Game.waitFor(() -> realNameDialog() != null);
		Dialog dialog = realNameDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.INVISIBLE, dialog.findViewById(id("ibtn_close")).getVisibility());
		assertEquals("SDK_LOGIN_POPUP", last("/sdk/popup").getString("key"));
	}

	/** The game's role reports (types 1, 2, 4) reach the server with the role fields and the create-role flag. */
	@Test
	public void roleReport() throws Exception {
		game = Game.start().get();
		int before = server.received("/sdk/role").size();
		for (String type : new String[] {"1", "2", "4"}) {
			Game.call("receiveInformationFromLua", new JSONObject().put("type", type).put("ServerID", "3")
					.put("ServerName", "三区").put("Uname", "勇士").put("UID", "r" + type).put("Balance", "50")
					.put("VIP", "2").put("Ulevel", "10").put("RoleCreateTime", "1700000000"));
		}
		Game.waitFor(() -> server.received("/sdk/role").size() == before + 3);
		// each report is posted on its own thread, so they may arrive in any order
		java.util.Set<String> roles = new java.util.TreeSet<String>();
		for (SdkServer.Request report : server.received("/sdk/role").subList(before, before + 3)) {
			JSONObject role = report.json();
			roles.add(role.getString("roleId"));
			assertEquals("勇士", role.getString("roleName"));
			assertEquals("3", role.getString("serverId"));
			assertEquals("10", role.getString("roleLevel"));
			assertEquals("1001", role.getString("appid"));
			assertEquals(role.getString("roleId").equals("r1"), role.getBoolean("isCreateRole"));
		}
		assertEquals("[r1, r2, r4]", roles.toString());
	}

	/** The game's logout ends the server session and is heard once; a login right after it is a new login that the game hears. */
	@Test
	public void logout() throws Exception {
		game = Game.start().get();
		Game.call("initialize", new JSONObject());
		Game.login("leaver", "pw1234");
		int before = server.received("/sdk/logout").size();
		Game.call("logout", new JSONObject());
		Game.login("leaver", "pw1234");
		assertEquals(before + 1, server.received("/sdk/logout").size());
		assertEquals("leaver", last("/sdk/logout").getString("username"));
		assertEquals(1, Collections.frequency(Game.callbacks(), "logout"));
		assertTrue(YTAppService.isLogin);
		assertNotNull(YTAppService.userinfo);
	}

	/** The game's exit: the close button keeps the game running and reports nothing; the exit button reports success and the game hears luaQuit. */
	@Test
	public void exit() throws Exception {
		game = Game.start().get();
		signIn();
		Game.call("exit", new JSONObject());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id("ibtn_close")).performClick();
		Game.idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
		assertFalse(Game.callbacks().contains("luaQuit"));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pelvavikSDK")) {
			assertFalse(item.msg.equals("退出失败。"));
		}
		Game.call("exit", new JSONObject());
		final Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(Game.exits(() -> exit.findViewById(id("ibtn_exit")).performClick()));
		assertTrue(Game.callbacks().contains("luaQuit"));
		assertTrue(game.isFinishing());
	}

	/** As MogeSDK.pay calls it. */
	private void pay() {
		YTSDKManager.getInstance(game).showPay(game, "r1", "勇士", "10", "10", "3", "钻石", "钻石", "3_r1_2", new OnPaymentListener() {
			public void paymentSuccess(PaymentCallbackInfo info) {
			}

			public void paymentError(PaymentErrorMsg msg) {
			}
		});
	}

	private void signIn() {
		UserInfo user = new UserInfo();
		user.userId = "u1";
		user.username = "tester";
		YTAppService.userinfo = user;
		YTAppService.isLogin = true;
	}

	private static Dialog realNameDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(id("et_name")) != null ? dialog : null;
	}

	private JSONObject last(String path) {
		List<SdkServer.Request> list = server.received(path);
		return list.get(list.size() - 1).json();
	}

	private static String text(View root, String name) {
		return ((TextView) root.findViewById(id(name))).getText().toString();
	}

	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.jalleno.xyclient");
	}
}
