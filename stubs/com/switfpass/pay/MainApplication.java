/*
 * Stand-in for the SwiftPass pay SDK (com.switfpass.pay): the trade type names.
 */
package com.switfpass.pay;

public class MainApplication {
	/** Alipay paid on a web page */
	public static final String PAY_NEW_ZFB_WAP = "pay.alipay.wap";
}
