/*
 * Submits a charge with channel code "ptb" off the UI thread and keeps the activity's charging
 * flag set from the start of the request until the result arrives. On code 1 it marks
 * ChargeView.ischarge and restarts YTAppService with a "login_success" extra. It then closes
 * PtbActivity and the activity registered as "ChargeActivity", shows a toast, and reports a
 * PaymentCallbackInfo to ChargeActivity.paymentListener. On failure it only stores a message in
 * the activity, which stays open.
 */
package com.pelvavik.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.domain.OnPaymentListener;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.util.ActivityTaskManager;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MgLog;
import com.pelvavik.sdk.view.ChargeView;

class PtbChargeTask extends AsyncTask<Void, Void, ResultCode> {
	final PtbActivity activity;

	PtbChargeTask(PtbActivity ptbactivity) {
		super();
		activity = ptbactivity;
	}

	protected ResultCode chargeInBackground(Void... params) {
		ResultCode result = null;
		// The flag is set on the background thread here and cleared on the main thread in
		// onChargeResult.
		PtbActivity.setCharging(activity, true);
		GetDataImpl dataimpl = GetDataImpl.getInstance(PtbActivity.getAppContext(activity));
		result = dataimpl.ptbCharge(
				"ptb",
				PtbActivity.getChargeAmount(activity),
				YTAppService.dm.imeil,
				YTAppService.gameid,
				YTAppService.appid,
				YTAppService.userinfo.username,
				PtbActivity.getRoleId(activity),
				PtbActivity.getServerId(activity),
				PtbActivity.getRoleName(activity),
				PtbActivity.getServerName(activity),
				YTAppService.agentid,
				PtbActivity.getProductName(activity),
				PtbActivity.getProductDesc(activity),
				PtbActivity.getCallbackUrl(activity),
				PtbActivity.getAttach(activity));

		return result;
	}

	protected void onChargeResult(ResultCode result) {
		try {
			DialogUtil.dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

		PtbActivity.setCharging(activity, false);

		if (result != null && result.code == 1) {
			ChargeView.ischarge = true;
			// The static listener is read before the activities are finished, and it is called
			// last, after the toast.
			OnPaymentListener paymentListener = ChargeActivity.paymentListener;
			MgLog.msg("平台币充值结果：result.code = "+result.code);
			Intent intent = new Intent(PtbActivity.getAppContext(activity),
					YTAppService.class);
			intent.putExtra("login_success", "login_success");
			PtbActivity.getAppContext(activity).startService(intent);

			PtbActivity.setMessage(activity, null);
			activity.finish();
			ActivityTaskManager.getInstance().finishActivity("ChargeActivity");
			Toast.makeText(PtbActivity.getAppContext(activity), "使用平台充值成功！谢谢您的支持！",
					Toast.LENGTH_SHORT).show();

			PaymentCallbackInfo pcb = new PaymentCallbackInfo();
			// The callback carries the activity's pay money, and a message made of the charge name
			// followed by the success suffix.
			pcb.money = PtbActivity.getPayMoney(activity);
			pcb.msg = PtbActivity.getChargeName(activity)
					+ "充值成功！";

			paymentListener.paymentSuccess(pcb);

		} else {

			// A null result means no response arrived, so a timeout message is stored. Otherwise
			// the server's msg is stored.
			if ((result == null)) {
				PtbActivity.setMessage(activity, "网络超时,请重试！");
			} else {
				PtbActivity.setMessage(activity, result.msg);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected ResultCode doInBackground(Void... params) {
		return chargeInBackground(params);
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		onChargeResult(result);
	}

}
