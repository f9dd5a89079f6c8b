/*
 * Feeds MainActivity what the system sends it and reads what the bridge passes on. A gift deep
 * link's code and server query parameters arrive as a giftCodeBack callback. An intent without
 * data adds nothing. onLowMemory sends lowMemory with isSystemWarning "1". The back key shows a
 * dialog.
 */
package com.platform.main;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.pelvavik.sdk.util.DialogUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

	@Test
	public void giftLinkAndLowMemoryReachTheGame() throws Exception {
		ActivityController<MainActivity> game = Game.start();
		game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xyclient://gift?code=GIFT88&server=3")));
		// An intent with no data must add no callback; that is why exactly two are expected.
		game.newIntent(new Intent());
		game.get().onLowMemory();

		List<JSONObject> heard = Game.heard("receiveCallBack");
		assertEquals(2, heard.size());
		assertEquals("giftCodeBack", heard.get(0).getString("functionName"));
		assertEquals("GIFT88", heard.get(0).getString("code"));
		assertEquals("3", heard.get(0).getString("server"));
		assertEquals("lowMemory", heard.get(1).getString("functionName"));
		assertEquals("1", heard.get(1).getString("isSystemWarning"));
	}

	@Test
	public void backKeyOpensTheChannelsExitDialog() throws Exception {
		MainActivity game = Game.start().get();
		// The key event goes straight to onKeyDown, not through the window, so only the activity's
		// own handling is exercised.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// closed here, so that no later game finds it
		DialogUtil.recycle();
	}
}
