/*
 * Receives the WeChat plugin's payment outcome and turns it into calls on the shared payment
 * listener. Cancel and error both report code -1, using the WXPAY amount from ChargeActivity.PAY
 * when a discount applies and the plain money otherwise, then finish the activity. Success needs
 * the order id that WxPayOrderTask stored: without one an EmptyOrderRunnable is posted to the
 * handler, and with one a progress dialog is shown while WxPayQueryTask confirms the order with
 * the server.
 */
package com.pelvavik.sdk.ui;

import android.content.Context;
import android.text.TextUtils;

import com.pelvavik.sdk.PayReceiver;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.util.DialogUtil;

class ChargePayCallback
        implements PayReceiver.onPayInfoListener {
    final ChargeActivity activity;

    ChargePayCallback(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    @Override
    public void onCancel() {
        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
        // The test is negated here, but the chosen amount matches onError's; only the branch order
        // differs.
        paymentErrorMsg.money = !ChargeActivity.isDiscounted(this.activity) ? ChargeActivity.getMoney(this.activity) : ChargeActivity.PAY.WXPAY.amount;
        paymentErrorMsg.msg = "\u7528\u6237\u53d6\u6d88\u5145\u503c\uff01";
        paymentErrorMsg.code = -1;
        ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
        this.activity.finish();
    }

    @Override
    public void onSuccess(Context context) {
        if (TextUtils.isEmpty(ChargeActivity.getWxOrderId(this.activity))) {
            ChargeActivity.getHandler(this.activity).post(new EmptyOrderRunnable(this));
        } else {
            ChargeActivity.setProgressDialog(this.activity, DialogUtil.craeteDialog(this.activity, true, "\u6b63\u5728\u5145\u503c\u4e2d\uff0c\u8bf7\u7a0d\u7b49"));
            new WxPayQueryTask(this).execute(new Void[0]);
        }
    }

    @Override
    public void onError(String message) {
        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
        paymentErrorMsg.money = ChargeActivity.isDiscounted(this.activity) ? ChargeActivity.PAY.WXPAY.amount : ChargeActivity.getMoney(this.activity);
        paymentErrorMsg.msg = "\u7528\u6237\u5145\u503c\u5931\u8d25\uff01";
        paymentErrorMsg.code = -1;
        ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
        this.activity.finish();
    }
}
