/*
 * Success data for paymentSuccess; AlipayActivity puts the original price in money.
 */
package com.pelvavik.sdk.domain;

/**
 * 支付成功信息
 */
public class PaymentCallbackInfo {
	public double money;
	public String msg;
}
