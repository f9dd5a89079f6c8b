/*
 * Shows a submitted phone-card order as still being processed and holds that screen's state for
 * helper classes in this package. onCreate reads the order id and amount from the intent, fills
 * the views, spins the loading image and locks the confirm button, then creates the handler and
 * starts one polling thread. The helpers reach the private fields only through the static
 * accessors.
 */
package com.pelvavik.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.MResource;

/**
 * 充值卡订单处理中：每 2 秒向服务端查询订单（OrderPollRunnable），结果由 OrderPollHandler 处理
 */
public class MoblieCardNextDealActivity extends Activity {
	private String orderId;
	private int money;
	private Handler mHandler;
	/**
	 * Volatile so a write through setPolling on one thread is seen by a read through isPolling on
	 * another.
	 */
	private volatile boolean isPolling;
	/** 服务端没有应答的次数 */
	private int retryCount;
	private ImageView iv_circle;
	private TextView tv_order_tip;
	private View btn_sure;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("ORDER_ID");
		// Defaults to 0 when the CHARGE_MONEY extra is absent; orderId is null in the same case.
		money = getIntent().getIntExtra("CHARGE_MONEY", 0);
		setContentView(MResource.getIdByName(this, "layout", "mgsdk_ttw_order_dealing"));
		((TextView) find("tv_orderid")).setText(orderId);
		((TextView) find("tv_paytype")).setText("充值卡");
		tv_order_tip = (TextView) find("tv_order_tip");
		iv_circle = (ImageView) find("iv_circle");
		iv_circle.startAnimation(DialogUtil.rotaAnimation());
		btn_sure = find("btn_sure");
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 订单处理完之前不能点
		btn_sure.setClickable(false);
		// The handler is assigned before the thread starts, so anything the new thread reads
		// through getHandler is already set.
		mHandler = new OrderPollHandler(this);
		isPolling = true;
		new Thread(new OrderPollRunnable(this)).start();
	}

	private View find(String id) {
		return findViewById(MResource.getIdByName(this, "id", id));
	}

	// OrderPollRunnable、OrderPollHandler、CancelPayClickListener 用的访问方法
	static String getOrderId(MoblieCardNextDealActivity a) { return a.orderId; }
	static int getMoney(MoblieCardNextDealActivity a) { return a.money; }
	static Handler getHandler(MoblieCardNextDealActivity a) { return a.mHandler; }
	static boolean isPolling(MoblieCardNextDealActivity a) { return a.isPolling; }
	static void setPolling(MoblieCardNextDealActivity a, boolean polling) { a.isPolling = polling; }
	static int getRetryCount(MoblieCardNextDealActivity a) { return a.retryCount; }
	/**
	 * retryCount starts at 0 and only grows; no shown code resets it.
	 */
	static void incrementRetryCount(MoblieCardNextDealActivity a) { a.retryCount++; }
	static ImageView getLoadingImage(MoblieCardNextDealActivity a) { return a.iv_circle; }
	static TextView getStatusView(MoblieCardNextDealActivity a) { return a.tv_order_tip; }
	static View getSubmitButton(MoblieCardNextDealActivity a) { return a.btn_sure; }
	/**
	 * Returns the same object typed as Activity, for helpers that need a Context or want to finish
	 * the screen.
	 */
	static Activity getHostActivity(MoblieCardNextDealActivity a) { return a; }
	static Dialog getDialog(MoblieCardNextDealActivity a) { return a.mDialog; }
	static void setDialog(MoblieCardNextDealActivity a, Dialog dialog) { a.mDialog = dialog; }

	/** 订单处理失败的弹框，“确定”回调支付未成功（CancelPayClickListener） */
	static void showFailureDialog(MoblieCardNextDealActivity a) {
		// Each call builds a new dialog and overwrites mDialog, so only the latest one stays
		// reachable through getDialog.
		a.mDialog = new Dialog(a, MResource.getIdByName(a, "style", "mgsdk_exitDialog"));
		a.mDialog.setContentView(MResource.getIdByName(a, "layout", "mgsdk_sdk_tell_service"));
		((TextView) a.mDialog.findViewById(MResource.getIdByName(a, "id", "tv_tip"))).setText("订单处理失败，请联系客服");
		a.mDialog.findViewById(MResource.getIdByName(a, "id", "btn_sure")).setOnClickListener(new CancelPayClickListener(a));
		a.mDialog.show();
	}
}
