/*
 * Payment outcome: a PaymentResult on success; a failure also names the pay type.
 */
package com.talrator.sdk.listener;

public interface OnPaymentListener {
	void onPaySuccess(PaymentResult result);

	void onPayFailure(int errorCode, String errorMsg, String payType);
}
