/*
 * Game callback for payment results; AlipayActivity reports the original price in both outcomes.
 */
package com.pelvavik.sdk.domain;

public interface OnPaymentListener {
	public void paymentSuccess(PaymentCallbackInfo callbackInfo);

	public void paymentError(PaymentErrorMsg errorMsg);
}
