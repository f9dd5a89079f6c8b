/*
 * Shows a long toast saying the payment order id was empty, using the application context of the
 * ChargePayCallback's activity.
 */
package com.pelvavik.sdk.ui;

import android.widget.Toast;

class EmptyOrderRunnable implements Runnable {
	final ChargePayCallback parent;

	EmptyOrderRunnable(ChargePayCallback callback) {
		this.parent = callback;
	}

	@Override
	public void run() {
		Toast.makeText(parent.activity.getApplicationContext(), "支付异常，订单Id为空", Toast.LENGTH_LONG).show();
	}
}
