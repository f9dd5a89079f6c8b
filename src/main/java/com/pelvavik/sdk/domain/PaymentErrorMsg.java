/*
 * Failure data for paymentError; AlipayActivity sets code -1 and the original price.
 */
package com.pelvavik.sdk.domain;

/**
 * 支付失败信息
 */
public class PaymentErrorMsg {
	public int code;
	public String msg;
	public double money;
}
