/*
 * Handles cancelling a pending card payment: it closes and clears the activity's dialog, reports a
 * failure with code 2 and zero money to the shared payment listener, then finishes the activity.
 */
package com.pelvavik.sdk.ui;

import android.view.View;

import com.pelvavik.sdk.domain.PaymentErrorMsg;

class CancelPayClickListener
implements View.OnClickListener {
    final MoblieCardNextDealActivity activity;

    CancelPayClickListener(MoblieCardNextDealActivity moblieCardNextDealActivity) {
        this.activity = moblieCardNextDealActivity;
    }

    @Override
    public void onClick(View view) {
        MoblieCardNextDealActivity.getDialog(this.activity).dismiss();
        MoblieCardNextDealActivity.setDialog(this.activity, null);
        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
        paymentErrorMsg.code = 2;
        paymentErrorMsg.msg = "\u652f\u4ed8\u672a\u6210\u529f";
        paymentErrorMsg.money = 0.0;
        ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
        this.activity.finish();
    }
}
