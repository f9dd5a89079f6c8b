/*
 * Robolectric tests of the mg channel's charge flow, run against the stub SdkServer. Each test
 * calls pay(), which starts the game, waits for the SDK init and its pay switches, logs in, sends
 * the game's pay call and builds the ChargeActivity that call starts. pay() then wraps the static
 * payment listener so that every result the game hears is also recorded in heard. The tests click
 * views looked up by resource name and check both the screens and the requests and orders the
 * server recorded. setUp and tearDown reset the SDK singleton and the server settings, so no test
 * depends on another.
 */
package com.pelvavik.sdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.YTSDKManager;
import com.pelvavik.sdk.domain.OnPaymentListener;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.platform.main.Game;
import com.platform.main.MainActivity;
import com.switfpass.pay.activity.PayPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mg channel's charge screens, from the game's pay call on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
	/**
	 * The Robolectric application, through which popups, broadcasts and the package manager are
	 * reached.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private SdkServer server;
	private MainActivity game;
	/** What the game's pay listener heard: "success msg" / "error msg". */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		// The notice title is cleared for these tests; tearDown puts back 系统公告, the title
		// SdkCoreTest's notice check expects.
		server.noticeTitle = null;
		// Clearing YTSDKManager's static instance by reflection makes Game.start initialise the
		// SDK anew in each test.
		Field instance = YTSDKManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		server.noticeTitle = "系统公告";
		// Undoes what single tests change: chargeScreen turns the WAP switch off, payForms makes
		// order queries fail, and platformCurrency and discount set balances and discounts.
		server.paySwitches.put("alipaywap", 1);
		server.orderQueryFails = false;
		server.balances.clear();
		server.discounts.clear();
	}

	/** The game buys 600 coins (60 yuan) of 钻石; returns the charge screen it opens. */
	private ChargeActivity pay() throws Exception {
		// Counted before the game starts, so that the wait below ends only on this test's own init
		// request.
		int inits = server.received("/sdk/init").size();
		game = Game.start().get();
		GetDataImpl data = GetDataImpl.getInstance(app);
		// Also waits until the client's alipaywap switch equals the server's, so the charge screen
		// is built with this test's switches; with chargeScreen's value of 0, the wait ends only
		// once data.alipaywap is 0.
		Game.waitFor(() -> server.received("/sdk/init").size() > inits && data.alipaywap == server.paySwitches.getInt("alipaywap"));
		Game.login("tester", "pw123456");
		Game.call("pay", new JSONObject().put("groupId", "3").put("pid", "r1").put("payType", "2").put("appUid", "r1")
				.put("appUname", "勇士").put("appUlevel", "10").put("coins", "600").put("productName", "钻石"));
		// peek leaves the intent queued, and the get on the next line then takes it.
		Game.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch started activities, so the charge screen is built from the
		// intent and taken through setup.
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
		Game.waitFor(() -> !DialogUtil.isShowing());
		// The game's listener is kept, and the static field is replaced by one that records each
		// result and then forwards it, so the game still hears everything.
		final OnPaymentListener toGame = ChargeActivity.paymentListener;
		ChargeActivity.paymentListener = new OnPaymentListener() {
			public void paymentSuccess(PaymentCallbackInfo info) {
				heard.add("success " + info.msg);
				toGame.paymentSuccess(info);
			}

			public void paymentError(PaymentErrorMsg msg) {
				heard.add("error " + msg.msg);
				toGame.paymentError(msg);
			}
		};
		return charge;
	}

	/** Chooses a pay type on the charge screen and clicks 去支付. */
	private static void goPay(ChargeActivity charge, String type) {
		// Adapter items are String arrays: element 0 is the pay type code matched here, and
		// element 1 is the name that chargeScreen reads.
		GridView types = (GridView) find(charge, "gv_pay_sort");
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			if (((String[]) types.getAdapter().getItem(i))[0].equals(type)) {
				types.performItemClick(null, i, i);
			}
		}
		// If no item matched, no type is chosen and this click only shows the 请选择支付方式！ toast.
		find(charge, "btn_goto_pay").performClick();
		Game.idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Job 1: product, amount and the switched-on pay types; no type chosen; back reports the cancel. */
	@Test
	public void chargeScreen() throws Exception {
		// With the WAP Alipay switch off, the type list below holds only three names.
		server.paySwitches.put("alipaywap", 0);
		ChargeActivity charge = pay();
		assertEquals("钻石", text(charge, "tv_charge_title"));
		assertEquals("60元", text(charge, "tv_money"));
		assertEquals("tester", text(charge, "tv_username"));
		AdapterView<?> types = (AdapterView<?>) find(charge, "gv_pay_sort");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			names.add(((String[]) types.getAdapter().getItem(i))[1]);
		}
		assertEquals("[支付宝, 平台币, 微信支付]", names.toString());
		// The discount request carries the amount in yuan: 60 for the 600 coins bought.
		assertEquals(60, server.received("/sdk/discount").get(0).json().getInt("money"));
		find(charge, "btn_goto_pay").performClick();
		assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
		// Pressing back with no type chosen reports a cancel to the game as an error and closes
		// the screen.
		charge.onBackPressed();
		assertEquals("[error 用户取消充值！]", heard.toString());
		assertTrue(charge.isFinishing());
	}

	/** Job 2: balance and refresh; with no balance the server's refusal shows; a covered charge succeeds and closes both screens. */
	@Test
	public void platformCurrency() throws Exception {
		ChargeActivity charge = pay();
		goPay(charge, "ptb");
		// Choosing ptb opens the platform currency screen, which refreshes the balance as it
		// opens.
		PtbActivity ptb = next(charge, PtbActivity.class);
		Game.waitFor(() -> "余额刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.0", text(ptb, "tv_balance"));
		find(ptb, "tv_pay").performClick();
		// With a balance of 0 the server refuses the 60 yuan charge, and its reason shows in the
		// pay dialog.
		Game.waitFor(() -> PtbActivity.getPayDialog(ptb) != null);
		assertEquals("平台币余额不足", ((TextView) PtbActivity.getPayDialog(ptb).findViewById(id("tv_tip"))).getText().toString());
		server.balances.put("tester", 100.0);
		find(ptb, "tv_refresh").performClick();
		Game.waitFor(() -> "100.0".equals(text(ptb, "tv_balance")));
		find(ptb, "tv_pay").performClick();
		Game.waitFor(() -> !heard.isEmpty());
		assertEquals("[success 平台币充值成功！]", heard.toString());
		// The charge takes 60 of the 100, so 100 − 60 leaves 40.0 on the server.
		assertEquals(40.0, server.balances.get("tester"), 0);
		assertTrue(ptb.isFinishing());
		assertTrue(charge.isFinishing());
	}

	/** Job 3: the Alipay order is placed and answered unpaid; too quick a second click is refused; the WAP token order ends unpaid. */
	@Test
	public void alipay() throws Exception {
		ChargeActivity charge = pay();
		goPay(charge, "alipay");
		// A second pay click within a second of the first is refused by the click-rate check, so
		// no second order starts.
		goPay(charge, "alipaywap");
		assertEquals("您点击频率太快，请休息1秒钟", ShadowToast.getTextOfLatestToast());
		// This is the first click's Alipay screen; the stub answers its order as unpaid, so the
		// game hears a failure.
		next(charge, AlipayActivity.class);
		Game.waitFor(() -> !heard.isEmpty());
		assertEquals("[error 支付宝充值失败！]", heard.toString());
		JSONObject order = last("/sdk/order");
		assertEquals("zfb", order.getString("paytype"));
		assertEquals(60.0, order.getDouble("money"), 0);
		// Waits out the one-second click guard before the next pay click.
		Thread.sleep(1000);
		goPay(charge, "alipaywap");
		Game.waitFor(() -> shadowOf(charge).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(charge).getNextStartedActivityForResult();
		// The token_id extra is the key of the WAP order on the server.
		assertEquals("zfbwap", server.orders.get(request.intent.getStringExtra("token_id")).getString("paytype"));
		PayPlugin plugin = Robolectric.buildActivity(PayPlugin.class, request.intent).setup().get();
		// The plugin's own result is passed back to the charge screen, which reports 支付未成功 as the
		// game's second result.
		shadowOf(charge).receiveResult(request.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("error 支付未成功", heard.get(1));
	}

	/** Job 3b: the server's discounted price shows for the chosen pay type and is what the Alipay order charges; a type it leaves out charges the full price. */
	@Test
	public void discount() throws Exception {
		// Only zfb gets a discounted price; the balance of 60 exactly covers a full-price ptb
		// charge.
		server.discounts.put("zfb", 54.0);
		server.balances.put("tester", 60.0);
		ChargeActivity charge = pay();
		goPay(charge, "alipay");
		assertEquals(View.VISIBLE, find(charge, "layout_pay_price_chargeview").getVisibility());
		assertEquals("54.0元", text(charge, "tv_discounted_price_chargeview"));
		next(charge, AlipayActivity.class);
		Game.waitFor(() -> !heard.isEmpty());
		assertEquals(54.0, last("/sdk/order").getDouble("money"), 0);
		Thread.sleep(1000);
		goPay(charge, "ptb");
		assertEquals("60.0元", text(charge, "tv_discounted_price_chargeview"));
		PtbActivity ptb = next(charge, PtbActivity.class);
		Game.waitFor(() -> "60.0".equals(text(ptb, "tv_balance")));
		find(ptb, "tv_pay").performClick();
		Game.waitFor(() -> heard.size() == 2);
		assertEquals("success 平台币充值成功！", heard.get(1));
		assertEquals(60.0, last("/sdk/order").getDouble("money"), 0);
		// The full price comes out of the balance: 60 − 60 leaves 0.0.
		assertEquals(0.0, server.balances.get("tester"), 0);
	}

	/** Job 4: without the WeChat plugin its install is offered, the package readable but not writable by others; with it the order is handed over and its broadcasts reach the game. */
	@Test
	public void wechatPlugin() throws Exception {
		ChargeActivity charge = pay();
		// The plugin is not installed yet, so the click shows an install tip popup instead of
		// placing an order.
		goPay(charge, "wxpay");
		PopupWindow tip = shadowOf(app).getLatestPopupWindow();
		assertTrue(text(tip.getContentView(), "tv_title_notice").contains("微信支付安全插件"));
		tip.getContentView().findViewById(id("btn_install_installtip")).performClick();
		// The install button starts a package-archive install intent for a file in the .mogepay
		// directory.
		Intent install = shadowOf(charge).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/.mogepay/MogePay.apk"));
		ComponentName plugin = new ComponentName("com.mogepay.plugin", "com.mogepay.plugin.PayActivity");
		// Registers the plugin activity with a launcher filter, so that the next wxpay click finds
		// it installed.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(plugin);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(plugin, launcher);
		Thread.sleep(1000);
		// The mode string has nine characters, such as rw-r--r--; ending in r-- means others may
		// read the file but not write or run it.
		String mode = PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(install.getData().getPath())));
		assertTrue(mode, mode.endsWith("r--"));
		goPay(charge, "wxpay");
		Game.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent handed = shadowOf(app).getNextStartedActivity();
		// The order is handed to the plugin activity, with the server's order id in the orderId
		// extra.
		assertEquals(plugin, handed.getComponent());
		String orderId = handed.getStringExtra("orderId");
		assertEquals("wxpay", server.orders.get(orderId).getString("paytype"));
		// Broadcast codes traced against the expected list: 5 gives 用户充值失败, -2 gives 用户取消充值, and 0
		// gives 微信充值异常 while the order is unpaid but success once it is marked paid.
		broadcast(5);
		broadcast(-2);
		broadcast(0);
		Game.waitFor(() -> heard.size() == 3);
		server.orders.get(orderId).put("paid", true);
		broadcast(0);
		Game.waitFor(() -> heard.size() == 4);
		assertEquals("[error 用户充值失败！, error 用户取消充值！, error 微信充值异常！, success 微信充值成功！]", heard.toString());
	}

	/** Job 5: the menu's records, service and explanation pages open and go back to the charge screen. */
	@Test
	public void chargeMenu() throws Exception {
		// There is exactly one paid order for tester, so the records page should list one row.
		server.orders.clear();
		server.orders.put("9", new JSONObject().put("orderid", "9").put("username", "tester").put("paid", true)
				.put("productname", "钻石").put("money", 60));
		ChargeActivity charge = pay();
		// A view that proves page i is shown: the records list for item 0, and the back button for
		// the service and explanation pages.
		String[] pages = {"lv_order_success", "tv_back", "tv_back"};
		for (int i = 0; i < 3; i++) {
			find(charge, "iv_ingame").performClick();
			ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id("lv_menu"));
			menu.performItemClick(null, i, i);
			assertNotNull(find(charge, pages[i]));
			assertNull(find(charge, "btn_goto_pay"));
			if (i == 0) {
				ListView records = (ListView) find(charge, "lv_order_success");
				// Records arrive from the server after the page opens, so the row count is awaited
				// before the empty placeholder is checked.
				Game.waitFor(() -> records.getAdapter().getCount() == 1);
				assertEquals(View.GONE, find(charge, "ll_null").getVisibility());
			}
			find(charge, "tv_back").performClick();
			assertNotNull(find(charge, "btn_goto_pay"));
		}
		assertTrue(heard.isEmpty());
	}

	/** Job 6: the bank form's order carries the amount typed and leaving it ends its listening; the card form checks type, then number and password and orders the amount picked; the card order's polling succeeds, fails or gives up; Tenpay orders the amount typed and opens the bank page. */
	@Test
	public void payForms() throws Exception {
		ChargeActivity charge = pay();
		// The charge intent is kept because the card order below finishes this screen; a new
		// charge screen is later built from it for Tenpay.
		Intent extras = charge.getIntent();
		Fragment eco = host(charge, new BankEcopayFragment());
		assertEquals("支持工、招、建、中、农等主流信用卡和储蓄卡", text(charge, "tv_desc"));
		((EditText) eco.getView().findViewById(id("et_money"))).setText("12345678901");
		eco.getView().findViewById(id("tv_pay")).performClick();
		Game.waitFor(() -> !DialogUtil.isShowing());
		assertEquals("eco", last("/sdk/order").getString("paytype"));
		assertEquals(0, last("/sdk/order").getInt("money"));
		charge.getSupportFragmentManager().beginTransaction().remove(eco).commitNow();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.merchant.broadcast")).isEmpty());
		Fragment card = host(charge, new MoblieCardpayFragment());
		View pay = card.getView().findViewById(id("tv_pay"));
		pay.performClick();
		assertEquals("请选择充值卡类型", ShadowToast.getTextOfLatestToast());
		card.getView().findViewById(id("et_mobliecard_type")).performClick();
		// Card type item 0 is the type whose number must have 17 digits and whose orders carry
		// paytype SZX.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		card.getView().findViewById(id("et_money")).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id("lv_money"))).performItemClick(null, 1, 1);
		pay.performClick();
		assertEquals("充值卡卡号与密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) card.getView().findViewById(id("et_mobliecard_no"))).setText("1234");
		((EditText) card.getView().findViewById(id("et_mobliecard_pwd"))).setText("123456789012345678");
		pay.performClick();
		assertEquals("移动充值卡卡号应为17位数字", ShadowToast.getTextOfLatestToast());
		((EditText) card.getView().findViewById(id("et_mobliecard_no"))).setText("12345678901234567");
		pay.performClick();
		Game.waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
		Intent deal = shadowOf(charge).getNextStartedActivity();
		assertTrue(charge.isFinishing());
		String orderId = deal.getStringExtra("ORDER_ID");
		assertEquals("SZX", server.orders.get(orderId).getString("paytype"));
		assertEquals(20, server.orders.get(orderId).getInt("money"));
		assertEquals(20, deal.getIntExtra("CHARGE_MONEY", 0));
		server.orders.get(orderId).put("paid", true);
		// Each polling screen is built from the same intent while the stub's order state changes:
		// first paid, then removed, then with failing queries.
		MoblieCardNextDealActivity paid = Robolectric.buildActivity(MoblieCardNextDealActivity.class, deal).setup().get();
		Game.waitFor(paid::isFinishing);
		server.orders.remove(orderId);
		MoblieCardNextDealActivity failed = Robolectric.buildActivity(MoblieCardNextDealActivity.class, deal).setup().get();
		Game.waitFor(failed::isFinishing);
		assertEquals("订单处理失败！", text(failed, "tv_order_tip"));
		assertEquals("[success 充值成功，正在处理发放金币（1~10分钟）, error 订单不存在]", heard.toString());
		server.orderQueryFails = true;
		int asked = server.received("/sdk/order/query").size();
		MoblieCardNextDealActivity silent = Robolectric.buildActivity(MoblieCardNextDealActivity.class, deal).setup().get();
		Game.waitFor(silent::isFinishing);
		assertEquals("服务端异常！请联系客服", ShadowToast.getTextOfLatestToast());
		// With every query failing, the screen asks exactly four times before it gives up with the
		// toast.
		assertEquals(asked + 4, server.received("/sdk/order/query").size());
		ChargeActivity host = Robolectric.buildActivity(ChargeActivity.class, extras).setup().get();
		Game.waitFor(() -> !DialogUtil.isShowing());
		Fragment tenpay = host(host, new TenpayFragment());
		((EditText) tenpay.getView().findViewById(id("et_money"))).setText("30");
		tenpay.getView().findViewById(id("tv_pay")).performClick();
		Game.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		OnkeypayChargeNextActivity bank = next(host, OnkeypayChargeNextActivity.class);
		String bankOrder = bank.getIntent().getStringExtra("ORDER_ID");
		// Tenpay places a bank order with paytype 301 for the 30 typed in, and the bank page loads
		// that order's pay page.
		assertEquals("301", server.orders.get(bankOrder).getString("paytype"));
		assertEquals(30, server.orders.get(bankOrder).getInt("money"));
		WebView page = bank.findViewById(id("wv_content"));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/sdk/page/pay?orderid=" + bankOrder));
	}

	/** As the README shows: a pay form added to the charge screen. */
	private static Fragment host(ChargeActivity charge, Fragment form) {
		// commit is asynchronous; idling the main looper runs it, so the form's view exists when
		// this method returns.
		charge.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	private void broadcast(int code) {
		// Sends the WeChat result broadcast with a code and message; idling lets the receiver run
		// before the next broadcast is sent.
		app.sendBroadcast(new Intent("moge.wx.BroadcastRecevier").putExtra("code", code).putExtra("message", "失败"));
		Game.idle();
	}

	private JSONObject last(String path) {
		List<SdkServer.Request> list = server.received(path);
		return list.get(list.size() - 1).json();
	}

	private static View find(Activity activity, String name) {
		return activity.findViewById(id(name));
	}

	private static String text(Activity activity, String name) {
		return ((TextView) find(activity, name)).getText().toString();
	}

	private static String text(View root, String name) {
		return ((TextView) root.findViewById(id(name))).getText().toString();
	}

	private static int id(String name) {
		// Looks up a view id by resource name in the app package; getIdentifier gives 0 for an
		// unknown name.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.jalleno.xyclient");
	}
}
