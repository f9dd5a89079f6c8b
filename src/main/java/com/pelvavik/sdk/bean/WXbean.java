package com.pelvavik.sdk.bean;

/**
 * 微信支付下单结果，resultCode 为 1 表示成功
 */
public class WXbean {
	public int resultCode;
	public String orderId;
	public String msg;
}
