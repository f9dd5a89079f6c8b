/*
 * Handles the cancel click on the PtbActivity payment screen. It dismisses the pay dialog if it is
 * showing, clears the activity's message, and finishes both this activity and the one registered
 * as "ChargeActivity".
 */
package com.pelvavik.sdk.ui;

import android.view.View;

import com.pelvavik.sdk.util.ActivityTaskManager;

class PtbCancelListener implements View.OnClickListener {
	final PtbActivity activity;

	PtbCancelListener(PtbActivity ptbactivity) {
		super();
		activity = ptbactivity;
	}

	@Override
	public void onClick(View v) {
		if (PtbActivity.getPayDialog(activity).isShowing()) {
			PtbActivity.getPayDialog(activity).dismiss();
		}
		PtbActivity.setMessage(activity, null);
		activity.finish();
		ActivityTaskManager.getInstance().finishActivity("ChargeActivity");
	}
}
