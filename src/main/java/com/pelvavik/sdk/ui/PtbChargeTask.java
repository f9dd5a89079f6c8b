package com.pelvavik.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ChargeResult;
import com.pelvavik.sdk.domain.OnPaymentListener;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.state.ChargeState;
import com.pelvavik.sdk.util.ActivityStack;
import com.pelvavik.sdk.util.DataClient;
import com.pelvavik.sdk.util.LoadingDialog;
import com.pelvavik.sdk.util.SdkLog;

/**
 * Background platform-currency charge for PtbActivity. The charging flag is set while the request
 * runs and cleared when the result arrives.
 */
class PtbChargeTask extends AsyncTask<Void, Void, ChargeResult> {
	final PtbActivity activity;

	PtbChargeTask(PtbActivity ptbactivity) {
		super();
		activity = ptbactivity;
	}

	protected ChargeResult chargeInBackground(Void... avoid) {
		ChargeResult bikebase = null;
		PtbActivity.setCharging(activity, true);
		DataClient dataimpl = DataClient.getInstance(PtbActivity.getAppContext(activity));
		bikebase = dataimpl.ptbCharge(
				"ptb",
				PtbActivity.getChargeAmount(activity),
				YTAppService.device.imei,
				YTAppService.gameCode,
				YTAppService.appCode,
				YTAppService.user.username,
				PtbActivity.getRoleId(activity),
				PtbActivity.getServerId(activity),
				PtbActivity.getRoleName(activity),
				PtbActivity.getServerName(activity),
				YTAppService.channel,
				PtbActivity.getProductName(activity),
				PtbActivity.getProductDesc(activity),
				PtbActivity.getCallbackUrl(activity),
				PtbActivity.getAttach(activity));

		return bikebase;
	}

	protected void onChargeResult(ChargeResult bikebase) {
		try {
			LoadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		PtbActivity.setCharging(activity, false);

		if (bikebase != null && bikebase.code == 1) {
			// Success path: mark the charge done and pass the login_success extra to YTAppService.
			ChargeState.charged = true;
			OnPaymentListener paymentListener = ChargeActivity.paymentListener;
			SdkLog.msg("平台币充值结果：result.code = "+bikebase.code);
			Intent Intent = new Intent(PtbActivity.getAppContext(activity),
					YTAppService.class);
			Intent.putExtra("login_success", "login_success");
			PtbActivity.getAppContext(activity).startService(Intent);

			PtbActivity.setMessage(activity, null);
			// Close both this screen and ChargeActivity so the user leaves the charge flow.
			activity.finish();
			ActivityStack.getInstance().finishActivity("ChargeActivity");
			Toast.makeText(PtbActivity.getAppContext(activity), "使用平台充值成功！谢谢您的支持！",
					Toast.LENGTH_SHORT).show();

			PaymentCallbackInfo pcb = new PaymentCallbackInfo();
			pcb.money = PtbActivity.getPayMoney(activity);
			pcb.msg = PtbActivity.getChargeName(activity)
					+ "充值成功！";

			// Reads the static ChargeActivity.paymentListener. It must be set before a successful
			// charge, or this call throws NullPointerException.
			paymentListener.paymentSuccess(pcb);

		} else {

			// A null result means no response came back, so a timeout message is shown. Otherwise
			// the server's msg is used.
			if ((bikebase == null)) {
				PtbActivity.setMessage(activity, "网络超时,请重试！");
			} else {
				PtbActivity.setMessage(activity, bikebase.msg);
			}
		}
		super.onPostExecute(bikebase);
	}

	@Override
	protected ChargeResult doInBackground(Void... params) {
		return chargeInBackground(params);
	}

	@Override
	protected void onPostExecute(ChargeResult result) {
		onChargeResult(result);
	}

}
