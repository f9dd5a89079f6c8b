package com.pelvavik.sdk;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PayReceiverTest {

	@Test
	public void pluginResultReachesListener() {
		final List<String> heard = new ArrayList<String>();
		PayReceiver receiver = new PayReceiver();
		receiver.setOnPayInfoListener(new PayReceiver.onPayInfoListener() {
			public void onSuccess(Context context) { heard.add("success"); }
			public void onCancel() { heard.add("cancel"); }
			public void onError(String message) { heard.add("error " + message); }
		});
		Context ctx = RuntimeEnvironment.getApplication();
		for (int code : new int[] {0, -2, 5}) {
			receiver.onReceive(ctx, new Intent("moge.wx.BroadcastRecevier").putExtra("code", code).putExtra("message", "失败"));
		}
		assertEquals("[success, cancel, error 失败]", heard.toString());
	}
}
