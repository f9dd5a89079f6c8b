/*
 * Stand-in for the SwiftPass pay SDK (com.switfpass.pay): unifiedH5Pay opens the plugin's pay
 * screen for a result, as the real plugin does. No payment service behind it: the screen answers
 * the caller's onActivityResult at once with "resultCode" = "fail" (unpaid) and closes.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin extends Activity {
	public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
		Intent intent = new Intent(activity, PayPlugin.class);
		intent.putExtra("token_id", msg.getTokenId());
		intent.putExtra("trade_type", msg.getTradeType());
		activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("resultCode", "fail"));
		finish();
	}
}
