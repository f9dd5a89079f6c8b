/*
 * Fetches the user's balance for the current game off the UI thread and stores it in the shared
 * static YTAppService.balance. The request body is a JSON object holding the game id under "a" and
 * the username under "b". On the main thread, onBalanceResult shows a toast, writes the balance
 * into the PtbActivity view, records the refresh time and sets the load flag to 1.
 */
package com.pelvavik.sdk.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.GetDataImpl;

import org.json.JSONException;
import org.json.JSONObject;

class BalanceRefreshTask extends AsyncTask<Void, Void, ResultCode> {
	final PtbActivity activity;

	BalanceRefreshTask(PtbActivity ptbactivity) {
		super();
		activity = ptbactivity;
	}

	protected ResultCode fetchBalance(Void... params) {
		ResultCode result = null;
		JSONObject json = new JSONObject();
		// A JSONException is only printed, and the request is still sent with whatever keys were
		// already added.
		try {
			json.put("a", YTAppService.gameid);
			json.put("b", YTAppService.userinfo.username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = GetDataImpl.getInstance(PtbActivity.getAppContext(activity)).getBalance(
				json.toString());
		return result;
	}

	protected void onBalanceResult(ResultCode result) {
		// A null result changes nothing: there is no toast, no view update and no new refresh
		// time.
		if (result != null) {
			String str = "";
			if (result.code == 1) {// 刷新余额成功
				try {
					// If data is not a number, the balance keeps its previous value and the toast
					// shows an empty string.
					YTAppService.balance = Double
							.parseDouble(result.data);
					str = "余额刷新成功！";
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (result.code == -2) {
				YTAppService.balance = 0D;
				str = "余额刷新成功！";
			} else {// 刷新余额失败
				str = "余额刷新失败！";
			}
			Toast.makeText(PtbActivity.getAppContext(activity), str, Toast.LENGTH_SHORT).show();

			// The view shows the double's string form, so 12.5 shows "12.5" and zero shows "0.0".
			PtbActivity.getBalanceView(activity).setText(
					YTAppService.balance + "");
			PtbActivity.setRefreshTime(activity, System.currentTimeMillis());
			PtbActivity.setLoadBalance(activity, 1);
		}
	}

	@Override
	protected ResultCode doInBackground(Void... params) {
		return fetchBalance(params);
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		onBalanceResult(result);
	}

}
