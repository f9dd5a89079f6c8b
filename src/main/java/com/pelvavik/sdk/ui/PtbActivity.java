/*
 * Pays for an in-game product with the platform-currency balance. onCreate copies the order
 * details from intent extras, shows the user name, the price and the balance YTAppService holds,
 * then starts BalanceRefreshTask at once; the refresh link starts another. Paying starts
 * PtbChargeTask behind a progress dialog. The tasks read and write this screen's state only
 * through the static accessors, and setMessage turns a non-null failure reason into the dialog.
 */
package com.pelvavik.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.MResource;

/**
 * 平台币支付：显示余额（可刷新），用余额支付；支付失败时弹框显示原因，关闭弹框即离开充值
 */
public class PtbActivity extends Activity implements View.OnClickListener {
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
	private int omoney;
	private TextView tv_balance;
	private Dialog payDialog;
	/**
	 * Blocks a second PtbChargeTask while true; this class never sets it, so it changes only
	 * through setCharging.
	 */
	private boolean isCharging;
	private String message;
	private long refreshTime;
	private int loadBalance;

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
		// A missing money or omoney extra reads as 0.
		money = intent.getDoubleExtra("money", 0);
		omoney = intent.getIntExtra("omoney", 0);
		setContentView(MResource.getIdByName(this, "layout", "mgsdk_sdk_ptb_pay"));
		((TextView) find("tv_ptb_username")).setText(YTAppService.userinfo.username);
		((TextView) find("tv_ptb_money")).setText(money + "");
		tv_balance = (TextView) find("tv_balance");
		tv_balance.setText(YTAppService.balance + "");
		find("tv_refresh").setOnClickListener(this);
		find("tv_pay").setOnClickListener(this);
		new BalanceRefreshTask(this).execute();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click; a pay click while isCharging is true is ignored,
		// with no dialog and no new task.
		if (v.getId() == MResource.getIdByName(this, "id", "tv_refresh")) {
			new BalanceRefreshTask(this).execute();
		} else if (v.getId() == MResource.getIdByName(this, "id", "tv_pay") && !isCharging) {
			// This class never closes the progress dialog itself.
			DialogUtil.showDialog(this, "正在支付，请稍等...");
			new PtbChargeTask(this).execute();
		}
	}

	/** 支付失败的弹框：显示原因，“确定”离开充值（PtbCancelListener） */
	private void showPayDialog() {
		// Each call makes a new dialog and overwrites payDialog, which getPayDialog hands out.
		payDialog = new Dialog(this, MResource.getIdByName(this, "style", "mgsdk_exitDialog"));
		payDialog.setContentView(MResource.getIdByName(this, "layout", "mgsdk_sdk_tell_service"));
		((TextView) payDialog.findViewById(MResource.getIdByName(this, "id", "tv_tip"))).setText(message);
		payDialog.findViewById(MResource.getIdByName(this, "id", "btn_sure")).setOnClickListener(new PtbCancelListener(this));
		payDialog.show();
	}

	private View find(String id) {
		return findViewById(MResource.getIdByName(this, "id", id));
	}

	// PtbChargeTask、BalanceRefreshTask、PtbCancelListener 用的访问方法
	static Context getAppContext(PtbActivity a) { return a.getApplicationContext(); }
	static double getChargeAmount(PtbActivity a) { return a.money; }
	static String getRoleId(PtbActivity a) { return a.roleid; }
	static String getServerId(PtbActivity a) { return a.serverid; }
	static String getRoleName(PtbActivity a) { return a.rolename; }
	static String getServerName(PtbActivity a) { return a.servername; }
	static String getProductName(PtbActivity a) { return a.productname; }
	static String getProductDesc(PtbActivity a) { return a.productdesc; }
	static String getCallbackUrl(PtbActivity a) { return a.fcallbackurl; }
	static String getAttach(PtbActivity a) { return a.attach; }
	/**
	 * Returns omoney, the original price, widened from int to double; getChargeAmount returns the
	 * amount actually paid.
	 */
	static double getPayMoney(PtbActivity a) { return a.omoney; }
	static String getChargeName(PtbActivity a) { return "平台币"; }
	static void setCharging(PtbActivity a, boolean charging) { a.isCharging = charging; }
	static TextView getBalanceView(PtbActivity a) { return a.tv_balance; }
	static void setRefreshTime(PtbActivity a, long time) { a.refreshTime = time; }
	static void setLoadBalance(PtbActivity a, int loaded) { a.loadBalance = loaded; }
	static Dialog getPayDialog(PtbActivity a) { return a.payDialog; }

	/**
	 * Stores the reason and, only when it is non-null, builds and shows the failure dialog at
	 * once, so it belongs on the UI thread; null clears the message with no dialog.
	 */
	static void setMessage(PtbActivity a, String message) {
		a.message = message;
		if (message != null) {
			a.showPayDialog();
		}
	}
}
