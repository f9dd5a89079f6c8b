/*
 * Shows a charge form: the user edits an amount and taps pay, which submits a caifutongCharge
 * order with channel code "301". In onCreate the order details come from the host activity's
 * intent extras. The amount field starts from the "money" extra, and a text watcher keeps
 * charge_money and the pay button colour in step with it. ctx, contentView, et_money and tv_pay
 * are superclass fields that this fragment assigns. On success it opens OnkeypayChargeNextActivity
 * with the returned URL and order id and finishes the host activity. On failure it shows a toast
 * and stays on screen.
 */
package com.pelvavik.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.util.MgLog;

public class TenpayFragment extends BaseFragment implements View.OnClickListener {
	private TextView tv_desc;
	private String roleid;
	private String serverid;
	/**
	 * This is the amount sent with the order. It starts from the "money" extra and is overwritten
	 * on every text change, becoming 0 whenever the text is not 1–9 digits.
	 */
	private int charge_money;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ctx is set here, before onCreateView, which resolves ids and colours through it.
		ctx = getActivity().getApplicationContext();

		Intent intent = getActivity().getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		// A missing "money" extra gives 0, which shows as "0" and makes the button gray.
		charge_money = intent.getIntExtra("money", 0);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and view ids are looked up by resource name through MResource at runtime.
		contentView = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "mgsdk_ttw_alipay_pay"), null);
		et_money = (EditText) contentView.findViewById(MResource.getIdByName(
				ctx, "id", "et_money"));
		tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx,
				"id", "tv_pay"));
		tv_desc = (TextView) contentView.findViewById(MResource.getIdByName(ctx,
				"id", "tv_desc"));

		tv_desc.setText("没有财付通账户？有卡就能付");
		// The text is set before the watcher is added, so the watcher does not fire for it. That
		// is why init_btn_charge_color is called explicitly below.
		et_money.setText("" + charge_money);
		et_money.setOnFocusChangeListener(fc_et_money);
		et_money.addTextChangedListener(tw_et_money);
		et_money.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		init_btn_charge_color(et_money.getText().toString().trim());

		return contentView;
	}

	@Override
	public void onClick(View v) {
		// et_money clicks are also routed here, but only a tv_pay click starts a payment.
		if (tv_pay != null) {
			if (v.getId() == tv_pay.getId()) {
				MgLog.msg("安全支付");
				toPay();
			}
		}
	}

	/**
	 * Registered on et_money, but it does nothing on focus change.
	 */
	private View.OnFocusChangeListener fc_et_money = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}
	};

	private TextWatcher tw_et_money = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Recomputes charge_money and the button colour after every edit.
			init_btn_charge_color(s.toString());
		}
	};

	/**
	 * Gray for empty, zero or more than nine digits, green otherwise. The amount typed becomes
	 * charge_money (0 when there is none), which the order carries. This only changes the colour
	 * and does not block clicks.
	 */
	private void init_btn_charge_color(String num) {
		// For example, "abc" or a ten-digit entry gives 0 and gray, "007" gives 7 and green, and
		// "0" gives 0 and gray. The nine-digit cap keeps parseInt within int range, since
		// 999999999 is less than 2147483647.
		if (TextUtils.isEmpty(num) || "".equals(num) || !num.matches("[0-9]{1,9}")) {
			charge_money = 0;
			tv_pay.setBackgroundColor(ctx.getResources().getColor(
					MResource.getIdByName(ctx, "color",
							"mgsdk_btn_charge_gray")));
		} else {
			int result = Integer.parseInt(num);
			charge_money = result;
			if (result == 0) {
				tv_pay.setBackgroundColor(ctx.getResources().getColor(
						MResource.getIdByName(ctx, "color",
								"mgsdk_btn_charge_gray")));
			} else {
				tv_pay.setBackgroundColor(ctx.getResources().getColor(
						MResource.getIdByName(ctx, "color",
								"mgsdk_btn_charge_green")));
			}
		}

	}

	private void toPay() {
		// The dialog shown here also gates onPostExecute: if it was dismissed before the result
		// arrives, the result is dropped without a toast or navigation.
		DialogUtil.showDialog(getActivity(), "正在努力的加载...");
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode result;
				try {
					// Any exception, including a null userinfo or dm, becomes a null result and
					// leads to the default error toast.
					result = GetDataImpl.getInstance(ctx).caifutongCharge(
							"301", charge_money, YTAppService.userinfo.username,
							roleid, serverid, YTAppService.gameid,
							YTAppService.dm.imeil, YTAppService.appid,
							YTAppService.agentid, productname, productdesc,
							fcallbackurl, attach);
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				if (DialogUtil.isShowing()) {
					super.onPostExecute(result);
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only code 1 continues. The returned url goes in as "bank_pay_url" and
					// orderid as "ORDER_ID", and the host activity is finished after the next one
					// starts.
					if (result != null && result.code == 1) {
						String bankpayurl = result.url;
						MgLog.msg("bankurl:" + bankpayurl);
						Intent i = new Intent(getActivity(),
								OnkeypayChargeNextActivity.class);
						i.putExtra("bank_pay_url", bankpayurl);
						i.putExtra("ORDER_ID", result.orderid);
						startActivity(i);
						getActivity().finish();
					} else {
						String errormsg = "服务端异常请稍候重试！";
						if (result != null) {
							errormsg = result.msg;
						}
						Toast.makeText(ctx, errormsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		}.execute();
	}

}
