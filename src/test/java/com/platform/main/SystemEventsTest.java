package com.platform.main;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

	@Test
	public void giftLinkAndLowMemoryReachTheGame() throws Exception {
		ActivityController<MainActivity> game = Game.start();
		game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xyclient://gift?code=GIFT88&server=3")));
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
}
