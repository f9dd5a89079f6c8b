/*
 * Shows a fixed payment-success long toast, reaching the application context through the given
 * WxPayQueryTask and that task's parent activity.
 */
package com.pelvavik.sdk.ui;

import android.widget.Toast;

class WxPaySuccessRunnable implements Runnable {
	final WxPayQueryTask parent;

	WxPaySuccessRunnable(WxPayQueryTask task) {
		this.parent = task;
	}

	@Override
	public void run() {
		Toast.makeText(parent.parent.activity.getApplicationContext(), "支付成功", Toast.LENGTH_LONG).show();
	}
}
