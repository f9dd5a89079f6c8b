/*
 * Amount and message, both strings, that OnPaymentListener.onPaySuccess receives.
 */
package com.talrator.sdk.listener;

public class PaymentResult {
	public String money;
	public String msg;
}
