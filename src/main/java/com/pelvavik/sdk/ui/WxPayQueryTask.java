/*
 * Confirms a WeChat payment with the server after the plugin reports success, using the order id
 * stored on the activity. It extends the raw AsyncTask type, so doInBackground and onPostExecute
 * cast between Object and the typed helpers. On the main thread it dismisses the progress dialog,
 * reports the outcome to the shared payment listener and then finishes the activity.
 */
package com.pelvavik.sdk.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.util.GetDataImpl;

class WxPayQueryTask
        extends AsyncTask {
    final ChargePayCallback parent;

    WxPayQueryTask(ChargePayCallback chargePayCallback) {
        this.parent = chargePayCallback;
    }

    protected String queryWxResult(Void... params) {
        return GetDataImpl.getInstance(this.parent.activity.getApplicationContext()).queryWXPayOrder(YTAppService.appid, ChargeActivity.getWxOrderId(this.parent.activity));
    }

    protected void handleWxResult(String result) {
        PaymentCallbackInfo paymentCallbackInfo;
        if (ChargeActivity.getProgressDialog(this.parent.activity) != null) {
            ChargeActivity.getProgressDialog(this.parent.activity).dismiss();
        }
        paymentCallbackInfo = new PaymentCallbackInfo();
        paymentCallbackInfo.money = ChargeActivity.getMoney(this.parent.activity);
        // An empty or null reply counts as success; any non-empty text is treated as the error,
        // passed to WxPayErrorRunnable and reported as a code -1 failure with the same money.
        if (!TextUtils.isEmpty(result)) {
            ChargeActivity.getHandler(this.parent.activity).post(new WxPayErrorRunnable(this, result));
            PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
            paymentErrorMsg.money = paymentCallbackInfo.money;
            paymentErrorMsg.msg = "\u5fae\u4fe1\u5145\u503c\u5f02\u5e38\uff01";
            paymentErrorMsg.code = -1;
            ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
        } else {
            ChargeActivity.getHandler(this.parent.activity).post(new WxPaySuccessRunnable(this));
            paymentCallbackInfo.msg = "\u5fae\u4fe1\u5145\u503c\u6210\u529f\uff01";
            ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
        }
        // The activity is finished in both cases, after the listener has been told.
        this.parent.activity.finish();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.queryWxResult((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        this.handleWxResult((String) object);
    }
}
