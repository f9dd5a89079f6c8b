/*
 * Shows the given result text as a long toast, getting the application context through the
 * WxPayQueryTask it was built with and that task's parent activity.
 */
package com.pelvavik.sdk.ui;

import android.widget.Toast;

class WxPayErrorRunnable implements Runnable {
	final WxPayQueryTask parent;
	final String result;

	WxPayErrorRunnable(WxPayQueryTask task, String result) {
		this.parent = task;
		this.result = result;
	}

	@Override
	public void run() {
		Toast.makeText(parent.parent.activity.getApplicationContext(), result, Toast.LENGTH_LONG).show();
	}
}
