/*
 * Drives the bridge's playVideo call and reads what the game hears back. Every ending is reported
 * as a receiveCallBack with functionName playFinish and a flag. A call with no path and a path the
 * media player refuses each give -1. A clip that plays to its end, or one cut short by clicking
 * its skip icon, gives 0. find walks the activity's view tree to reach the views the video layer
 * adds over the game.
 */
package com.platform.main;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

	/**
	 * Collects the flag of every receiveCallBack message in arrival order; asserting playFinish on
	 * each makes any other callback fail the test instead of being silently skipped.
	 */
	private static List<Integer> flags() {
		List<Integer> flags = new ArrayList<Integer>();
		for (JSONObject params : Game.heard("receiveCallBack")) {
			assertEquals("playFinish", params.optString("functionName"));
			flags.add(params.optInt("flag"));
		}
		return flags;
	}

	/** The last view of this type, in drawing order: the video layer lies over the game's view. */
	private static <T extends View> T find(View root, Class<T> type) {
		if (root instanceof ViewGroup) {
			// Children are searched from last to first, so a layer added later (drawn on top) wins
			// over the game's own view; the root itself is tested only after its children, so the
			// deepest, topmost match is returned.
			for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return type.isInstance(root) ? type.cast(root) : null;
	}

	@Test
	public void missingOrBrokenVideoEndsWithError() throws Exception {
		MainActivity game = Game.start().get();
		// No path at all: the first -1.
		Game.call("playVideo", new JSONObject().put("fit", "true"));
		// ShadowMediaPlayer throws this IOException when the player is given this source, which
		// gives the second -1.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new java.io.IOException("bad"));
		Game.call("playVideo", new JSONObject().put("path", "/sdcard/broken.mp4"));
		assertEquals("[-1, -1]", flags().toString());
	}

	@Test
	public void playedVideoOrIconClickEndsWithFinish() throws Exception {
		MainActivity game = Game.start().get();
		View root = game.getWindow().getDecorView();
		// MediaInfo(1000, 0) makes a 1 s clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Game.call("playVideo", new JSONObject().put("path", "/sdcard/intro.mp4").put("fit", "false"));
		SurfaceView surface = find(root, SurfaceView.class);
		SurfaceHolder holder = surface.getHolder();
		// The shadow surface never creates itself; calling surfaceCreated on each registered
		// callback is what lets the player attach its display and start.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Two seconds of main-looper time run past the 1 s clip, so playback completes and reports
		// 0.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

		// Writes a real 20x10 PNG so the icon path names a decodable image for the skip button.
		File icon = new File(game.getFilesDir(), "skip.png");
		FileOutputStream out = new FileOutputStream(icon);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A 60 s clip cannot finish during the test, so only the click can end it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro2.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Game.call("playVideo", new JSONObject().put("path", "/sdcard/intro2.mp4").put("icon", icon.getPath()));
		find(root, ImageView.class).performClick();
		assertEquals("[0, 0]", flags().toString());
	}
}
