package com.pelvavik.sdk.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ChargeResult;
import com.pelvavik.sdk.util.DataClient;
import com.pelvavik.sdk.util.LoadingDialog;

/**
 * Requests an Alipay order. On success the activity loads the payment URL; on failure it shows a
 * message and closes.
 */
class AlipayChargeTask extends AsyncTask<Void, Void, ChargeResult>{
	final AlipayActivity activity;

	AlipayChargeTask(AlipayActivity alipayactivity) {
		super();
		activity = alipayactivity;
	}

	protected ChargeResult requestPayment(Void... avoid) {
		ChargeResult bikebase = null;
		// Any exception is printed and leaves the result null, which goes down the failure path.
		try {
			bikebase = DataClient.getInstance(AlipayActivity.getAppContext(activity)).alipayCharge(
					"zfb", AlipayActivity.getChargeAmount(activity),
					YTAppService.user.username,
					AlipayActivity.getRoleId(activity),
					AlipayActivity.getServerId(activity),
					AlipayActivity.getRoleName(activity),
					AlipayActivity.getServerName(activity),
					YTAppService.channel,
					YTAppService.device.imei,
					YTAppService.gameCode,
					YTAppService.appCode,
					AlipayActivity.getProductName(activity),
					AlipayActivity.getProductDesc(activity),
					AlipayActivity.getCallbackUrl(activity),
					AlipayActivity.getAttach(activity));
		} catch (Exception bikeexception) {
			bikeexception.printStackTrace();
		}
		return bikebase;
	}

	protected void onPaymentResult(ChargeResult bikebase) {
		super.onPostExecute(bikebase);
		try {
			LoadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Code 1 is success, and the returned url is loaded by the activity.
		if (bikebase != null && bikebase.code == 1) {
			String s = bikebase.url;
			AlipayActivity.loadPayUrl(activity, s);
		} else {
			// A null result gets a generic message; otherwise the server's msg is shown. The
			// activity finishes in both failure cases.
			String r = "服务端异常请稍候重试！";
			if (bikebase != null) {
				r = bikebase.msg;
			}
			Toast.makeText(AlipayActivity.getAppContext(activity), r, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

	@Override
	protected ChargeResult doInBackground(Void... params) {
		return requestPayment(params);
	}

	@Override
	protected void onPostExecute(ChargeResult result) {
		onPaymentResult(result);
	}
}
