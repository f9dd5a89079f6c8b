/*
 * Stand-in for the Alipay SDK's PayTask: no payment service behind it, so every order answers
 * unpaid (resultStatus 4000) after the call, as the real pay call answers a failed payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Blocking, called off the main thread; the answer is "resultStatus={code};memo={text};result={}". */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
