/*
 * Runs one Alipay payment: onCreate reads the order from the intent, shows a loading dialog and
 * starts AlipayChargeTask, which reads the order through the static accessors below. loadPayUrl
 * hands the order string to AlipayPayRunnable on a new thread. The result returns as a Handler
 * message with what 1000; payResult reports it to ChargeActivity.paymentListener, and the activity
 * finishes in either case.
 */
package com.pelvavik.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.util.ActivityTaskManager;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.MgLog;
import com.pelvavik.sdk.view.ChargeView;

/**
 * 支付宝支付：向服务端下单（AlipayChargeTask），把订单串交给支付宝（AlipayPayRunnable），按支付宝的结果回调
 */
public class AlipayActivity extends Activity {
	private String roleid;
	private String rolename;
	private String serverid;
	private String servername;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	/** 实付金额（有折扣时为折扣价） */
	private double money;
	/** 原价 */
	private double omoney;

	/**
	 * Created with this object on the main thread, so the handler runs payResult on the main
	 * thread even though the result is posted from the worker thread; messages with any other what
	 * are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				payResult((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		roleid = intent.getStringExtra("roleid");
		rolename = intent.getStringExtra("rolename");
		serverid = intent.getStringExtra("serverid");
		servername = intent.getStringExtra("servername");
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		// Read as double extras: a missing extra, or one stored as another type such as int, reads
		// as 0.
		money = intent.getDoubleExtra("money", 0);
		omoney = intent.getDoubleExtra("omoney", 0);
		DialogUtil.showDialog(this, "正在努力的加载...");
		new AlipayChargeTask(this).execute();
	}

	/** 支付宝的结果：resultStatus 为 9000 表示支付成功 */
	private void payResult(String result) {
		MgLog.msg("支付宝支付结果：" + result);
		// Success is decided only by the substring resultStatus={9000} in the result text; a null
		// result or any other text counts as failure.
		if (result != null && result.contains("resultStatus={9000}")) {
			ChargeView.ischarge = true;
			PaymentCallbackInfo pci = new PaymentCallbackInfo();
			// Both outcomes report omoney, the original price, not the discounted amount in money.
			pci.money = omoney;
			pci.msg = "支付宝充值成功！";
			// ChargeActivity.paymentListener must already be set, as startPayment does before
			// opening the charge screen.
			ChargeActivity.paymentListener.paymentSuccess(pci);
			// Success also closes the charge screen; on failure that screen stays open.
			ActivityTaskManager.getInstance().finishActivity("ChargeActivity");
		} else {
			PaymentErrorMsg pci = new PaymentErrorMsg();
			pci.money = omoney;
			pci.msg = "支付宝充值失败！";
			pci.code = -1;
			ChargeActivity.paymentListener.paymentError(pci);
		}
		finish();
	}

	// AlipayChargeTask、AlipayPayRunnable 用的访问方法
	static Context getAppContext(AlipayActivity a) { return a.getApplicationContext(); }
	static double getChargeAmount(AlipayActivity a) { return a.money; }
	static String getRoleId(AlipayActivity a) { return a.roleid; }
	static String getServerId(AlipayActivity a) { return a.serverid; }
	static String getRoleName(AlipayActivity a) { return a.rolename; }
	static String getServerName(AlipayActivity a) { return a.servername; }
	static String getProductName(AlipayActivity a) { return a.productname; }
	static String getProductDesc(AlipayActivity a) { return a.productdesc; }
	static String getCallbackUrl(AlipayActivity a) { return a.fcallbackurl; }
	static String getAttach(AlipayActivity a) { return a.attach; }
	static Handler getHandler(AlipayActivity a) { return a.mHandler; }

	/** 订单串交给支付宝，在子线程里等结果 */
	static void loadPayUrl(AlipayActivity a, String url) {
		new Thread(new AlipayPayRunnable(a, url)).start();
	}
}
