/*
 * Sends a charge request with channel code "zfb" off the UI thread. On the main thread it then
 * either loads the returned payment URL in the owning AlipayActivity, or shows an error toast and
 * closes that activity. doInBackground delegates to requestPayment and onPostExecute delegates to
 * onPaymentResult. All order data is read through AlipayActivity's static accessors and the
 * YTAppService globals.
 */
package com.pelvavik.sdk.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;

class AlipayChargeTask extends AsyncTask<Void, Void, ResultCode>{
	final AlipayActivity activity;

	AlipayChargeTask(AlipayActivity alipayactivity) {
		super();
		activity = alipayactivity;
	}

	/**
	 * Any exception is printed and gives a null result, which onPaymentResult reports with the
	 * default server-error message. This includes a null YTAppService.userinfo or dm.
	 */
	protected ResultCode requestPayment(Void... params) {
		ResultCode result = null;
		try {
			result = GetDataImpl.getInstance(AlipayActivity.getAppContext(activity)).alipayCharge(
					"zfb", AlipayActivity.getChargeAmount(activity),
					YTAppService.userinfo.username,
					AlipayActivity.getRoleId(activity),
					AlipayActivity.getServerId(activity),
					AlipayActivity.getRoleName(activity),
					AlipayActivity.getServerName(activity),
					YTAppService.agentid,
					YTAppService.dm.imeil,
					YTAppService.gameid,
					YTAppService.appid,
					AlipayActivity.getProductName(activity),
					AlipayActivity.getProductDesc(activity),
					AlipayActivity.getCallbackUrl(activity),
					AlipayActivity.getAttach(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void onPaymentResult(ResultCode result) {
		super.onPostExecute(result);
		try {
			// A failure to dismiss the loading dialog is only printed, so the result is still
			// handled.
			DialogUtil.dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only code 1 loads the URL. Any other code, or a null result, shows result.msg (or the
		// default text when null) and finishes the activity.
		if (result != null && result.code == 1) {
			AlipayActivity.loadPayUrl(activity, result.url);
		} else {
			String r = "服务端异常请稍候重试！";
			if (result != null) {
				r = result.msg;
			}
			Toast.makeText(AlipayActivity.getAppContext(activity), r, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

	@Override
	protected ResultCode doInBackground(Void... params) {
		return requestPayment(params);
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		onPaymentResult(result);
	}
}
