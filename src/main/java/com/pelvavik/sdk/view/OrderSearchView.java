/*
 * Shows the user's orders in two list pages, paid and waiting, switched by the tv_success and
 * tv_wait tabs. The constructor inflates the layout, gives each list an adapter over its own JSON
 * list, shows the paid page, and starts a background fetch of the order list for the current app,
 * game and username. On the main thread the result data is parsed as a JSON array, each order is
 * put on a page by its paid flag, and the page visible at that moment is redrawn. ll_null is shown
 * whenever the visible page has no rows.
 */
package com.pelvavik.sdk.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录：从服务端取用户的订单，分“充值成功”和“等待支付”两页
 */
public class OrderSearchView implements View.OnClickListener {
	private Activity activity;
	private View content_view;
	private ListView lv_order_success;
	private ListView lv_order_wait;
	private View ll_null;
	/**
	 * Both lists are filled only in onPostExecute on the main thread and are read by their
	 * adapters.
	 */
	private List<JSONObject> success = new ArrayList<JSONObject>();
	private List<JSONObject> wait = new ArrayList<JSONObject>();

	public OrderSearchView(Activity activity) {
		this.activity = activity;
		content_view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "mgsdk_ttw_order_account"), null);
		lv_order_success = (ListView) find("lv_order_success");
		lv_order_wait = (ListView) find("lv_order_wait");
		ll_null = find("ll_null");
		// Each adapter holds its list itself, so orders added later appear after
		// notifyDataSetChanged without a new adapter.
		lv_order_success.setAdapter(new OrderAdapter(success));
		lv_order_wait.setAdapter(new OrderAdapter(wait));
		find("tv_success").setOnClickListener(this);
		find("tv_wait").setOnClickListener(this);
		// Called before the fetch, so the empty hint is already set while loading.
		showPage(lv_order_success);
		// The network call runs in doInBackground off the main thread; onPostExecute runs on the
		// main thread, where the lists and views may be changed.
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(OrderSearchView.this.activity).getOrderList(YTAppService.appid,
						YTAppService.gameid, YTAppService.userinfo.username);
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				// A null result or any code other than 1 leaves both lists empty and the empty
				// hint unchanged.
				if (result == null || result.code != 1) {
					return;
				}
				try {
					JSONArray orders = new JSONArray(result.data);
					for (int i = 0; i < orders.length(); i++) {
						// optBoolean gives false for a missing or non-boolean paid field, so such
						// orders go to the waiting page.
						JSONObject order = orders.getJSONObject(i);
						(order.optBoolean("paid") ? success : wait).add(order);
					}
				} catch (JSONException e) {
					// On a parse error, orders added before it stay in the lists and are still
					// shown.
					e.printStackTrace();
				}
				// Redraws whichever page is visible now, since the user may have switched tabs
				// while the fetch ran.
				showPage(lv_order_success.getVisibility() == View.VISIBLE ? lv_order_success : lv_order_wait);
			}
		}.execute();
	}

	public View getContentView() {
		return content_view;
	}

	/** 返回、关闭按钮交给 ChargeActivity 处理 */
	public void setBackOnlist(View.OnClickListener listener) {
		find("tv_back").setOnClickListener(listener);
		find("iv_close").setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		// Any click other than tv_success shows the waiting page; only the two tabs are given this
		// listener.
		showPage(v.getId() == MResource.getIdByName(activity, "id", "tv_success") ? lv_order_success : lv_order_wait);
	}

	/**
	 * Shows one list and hides the other, notifies that list's adapter so new rows are drawn, then
	 * shows the empty hint only if that list has no rows.
	 */
	private void showPage(ListView page) {
		lv_order_success.setVisibility(page == lv_order_success ? View.VISIBLE : View.GONE);
		lv_order_wait.setVisibility(page == lv_order_wait ? View.VISIBLE : View.GONE);
		((BaseAdapter) page.getAdapter()).notifyDataSetChanged();
		ll_null.setVisibility(page.getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private View find(String id) {
		return content_view.findViewById(MResource.getIdByName(activity, "id", id));
	}

	/**
	 * Renders each order as productname, two spaces, money and 元, with its order id below;
	 * optString gives an empty string for a missing field.
	 */
	private class OrderAdapter extends BaseAdapter {
		private List<JSONObject> orders;

		OrderAdapter(List<JSONObject> orders) {
			this.orders = orders;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "mgsdk_ttw_order_item"), null);
			}
			JSONObject order = orders.get(position);
			((TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_detail_title")))
					.setText(order.optString("productname") + "  " + order.optString("money") + "元");
			((TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_detail")))
					.setText("订单号：" + order.optString("orderid"));
			return view;
		}
	}
}
