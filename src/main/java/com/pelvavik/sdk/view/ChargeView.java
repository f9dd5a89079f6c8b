/*
 * Builds the charge screen from the intent's product name and amount and the logged-in username,
 * and lists in a grid only the pay methods whose switch is 1. Tapping a grid item stores its type
 * in checkpay, redraws the grid so only that item shows its check mark, and refreshes the discount
 * price. setDiscountPay shows or hides the price row, and the price itself comes from the amount
 * on the matching ChargeActivity.PAY constant. The caller wires the close, menu and pay buttons
 * through setBackOnlist.
 */
package com.pelvavik.sdk.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.OnChargerListener;
import com.pelvavik.sdk.ui.ChargeActivity;
import com.pelvavik.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值界面：充值账号、金额、折扣价、开放的支付方式（按开关）和“去支付”按钮
 */
public class ChargeView {
	/** 本次充值已成功，关闭界面时不再回调“用户取消充值” */
	public static boolean ischarge;
	/** 选中的支付方式：checkpay（未选）、alipay、alipaywap、ptb、wxpay */
	public String checkpay = "checkpay";

	private Activity activity;
	private View content_view;
	private View layout_pay_price;
	private TextView tv_discounted_price;
	/**
	 * Starts false, so the price row stays hidden until setDiscountPay(true) is called, even when
	 * the user picks a method.
	 */
	private boolean isDiscount;
	/** 开放的支付方式：类型、名称、图标 */
	private List<String[]> pays = new ArrayList<String[]>();
	/**
	 * The adapter reads pays and checkpay from this instance, so it draws whatever they hold at
	 * redraw time.
	 */
	private PaySortAdapter adapter = new PaySortAdapter();

	public ChargeView(Activity activity, OnChargerListener listener, boolean isPortrait, int alipay, int ptb, int wxpay,
			int alipaywap) {
		this.activity = activity;
		// ischarge is static, so each new charge screen clears the flag left by an earlier one.
		ischarge = false;
		// Picks the layout by orientation: mgsdk_sdk_charge_one for portrait, mgsdk_sdk_charge_two
		// otherwise.
		content_view = LayoutInflater.from(activity).inflate(
				MResource.getIdByName(activity, "layout", isPortrait ? "mgsdk_sdk_charge_one" : "mgsdk_sdk_charge_two"), null);
		text("tv_charge_title").setText(activity.getIntent().getStringExtra("productname"));
		text("tv_username").setText(YTAppService.userinfo.username);
		// A missing money extra shows as 0元.
		text("tv_money").setText(activity.getIntent().getIntExtra("money", 0) + "元");
		layout_pay_price = find("layout_pay_price_chargeview");
		tv_discounted_price = text("tv_discounted_price_chargeview");
		// Only a switch value of exactly 1 opens a method, and the order alipay, alipaywap, ptb,
		// wxpay is the grid order. With every switch off the grid is empty and checkpay stays
		// checkpay.
		if (alipay == 1) {
			pays.add(new String[] { "alipay", "支付宝", "mgsdk_sdk_alipay" });
		}
		if (alipaywap == 1) {
			pays.add(new String[] { "alipaywap", "支付宝网页支付", "mgsdk_sdk_alipay" });
		}
		if (ptb == 1) {
			pays.add(new String[] { "ptb", "平台币", "mgsdk_sdk_ptb" });
		}
		if (wxpay == 1) {
			pays.add(new String[] { "wxpay", "微信支付", "mgsdk_sdk_wx" });
		}
		GridView gv_pay_sort = (GridView) find("gv_pay_sort");
		gv_pay_sort.setAdapter(adapter);
		gv_pay_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes pays directly, because the adapter's items are pays in the same
				// order.
				checkpay = pays.get(position)[0];
				// Redraws the grid so the check mark moves to the tapped item.
				adapter.notifyDataSetChanged();
				showPrice();
			}
		});
	}

	/** 关闭、菜单、去支付三个按钮交给 ChargeActivity 处理 */
	public void setBackOnlist(View.OnClickListener listener) {
		find("iv_close").setOnClickListener(listener);
		find("iv_ingame").setOnClickListener(listener);
		find("btn_goto_pay").setOnClickListener(listener);
	}

	public View getContentView() {
		return content_view;
	}

	/** 有折扣时显示所选支付方式的折扣价（ChargeActivity.PAY） */
	public void setDiscountPay(boolean discount) {
		isDiscount = discount;
		showPrice();
	}

	/**
	 * Maps checkpay to a PAY constant: ptb to MGPTB, wxpay to WXPAY, and anything else, including
	 * alipaywap and the unselected checkpay, to ALIPAY. E.g. before any method is tapped the
	 * ALIPAY amount is shown.
	 */
	private void showPrice() {
		layout_pay_price.setVisibility(isDiscount ? View.VISIBLE : View.GONE);
		ChargeActivity.PAY pay = checkpay.equals("ptb") ? ChargeActivity.PAY.MGPTB
				: checkpay.equals("wxpay") ? ChargeActivity.PAY.WXPAY : ChargeActivity.PAY.ALIPAY;
		tv_discounted_price.setText(pay.amount + "元");
	}

	/**
	 * Resolves the id by resource name and searches only this screen's root view.
	 */
	private View find(String id) {
		return content_view.findViewById(MResource.getIdByName(activity, "id", id));
	}

	private TextView text(String id) {
		return (TextView) find(id);
	}

	/**
	 * Grid adapter over pays: each cell shows icon pay[2] and name pay[1], and shows the check
	 * mark only when pay[0] equals checkpay.
	 */
	private class PaySortAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pays.size();
		}

		@Override
		public Object getItem(int position) {
			return pays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled cell when the grid passes one, otherwise inflates a new one.
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "mgsdk_sdk_charge_item"), null);
			}
			String[] pay = pays.get(position);
			((ImageView) view.findViewById(MResource.getIdByName(activity, "id", "img_alipay")))
					.setImageResource(MResource.getIdByName(activity, "drawable", pay[2]));
			((TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_pay_type"))).setText(pay[1]);
			// INVISIBLE rather than GONE keeps the mark's space, so the cell keeps its size as the
			// selection moves.
			view.findViewById(MResource.getIdByName(activity, "id", "img_check_pay"))
					.setVisibility(pay[0].equals(checkpay) ? View.VISIBLE : View.INVISIBLE);
			return view;
		}
	}
}
