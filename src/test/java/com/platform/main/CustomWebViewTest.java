/*
 * Checks the game's floating web views and SystemWebActivity. The game opens a view with
 * openCustomWebView, whose JSON gives the URL, size, position and flags, and each open adds a
 * window holding system_webview. overlays counts only those windows. Tests therefore compare
 * against a base count taken first, since other SDK windows may already be showing. A view closes
 * through its own close image or through closeCustomWebView from the game. Link handling and
 * certificate errors are checked on both the floating view and the activity.
 */
package com.platform.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalleno.xyclient.R;
import com.platform.main.sdk.base.SystemWebActivity;
import com.platform.unitils.PlatformType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

	/**
	 * Builds the openCustomWebView payload: 300 by 200 at offset 10, 20, close button on,
	 * background off; callers override single keys with put.
	 */
	private static JSONObject web(String url) throws Exception {
		return new JSONObject().put("url", url).put("webW", 300).put("webH", 200).put("webPx", 10)
				.put("webPy", 20).put("showCloseBtn", "1").put("showBg", "0");
	}

	/** The windows that hold a web view (the SDK's notice may show beside them). */
	private static List<View> overlays(MainActivity game) {
		// Walks the views held by Robolectric's window manager shadow and keeps those containing
		// system_webview.
		WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		List<View> webs = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			if (view.findViewById(R.id.system_webview) != null) {
				webs.add(view);
			}
		}
		return webs;
	}

	@Test
	public void gameOpensAndClosesWebViews() throws Exception {
		MainActivity game = Game.start().get();
		int base = overlays(game).size();
		// An empty URL opens nothing, so the count stays at base.
		Game.call("openCustomWebView", web(""));
		assertEquals(base, overlays(game).size());

		Game.call("openCustomWebView", web("http://127.0.0.1:18080/a"));
		Game.call("openCustomWebView", web("http://127.0.0.1:18080/b"));
		// Two opens add two windows; base + 1 is the second, loaded with /b.
		View last = overlays(game).get(base + 1);
		WebView webView = last.findViewById(R.id.system_webview);
		assertEquals("http://127.0.0.1:18080/b", shadowOf(webView).getLastLoadedUrl());
		// showBg "0" hides the border image.
		assertEquals(View.GONE, last.findViewById(R.id.webborderImageView).getVisibility());

		// The close image removes only its own window; closeCustomWebView then removes the
		// remaining one.
		last.findViewById(R.id.webview_close_imageview).performClick();
		assertEquals(base + 1, overlays(game).size());
		Game.call("closeCustomWebView", new JSONObject());
		assertEquals(base, overlays(game).size());
	}

	/** A page's links and certificate errors, in the game's floating web view and in SystemWebActivity. */
	@Test
	public void pageLinksAndCertificateErrors() throws Exception {
		MainActivity game = Game.start().get();
		// no app on this device handles the chat scheme
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		int base = overlays(game).size();
		// webW 0 still yields a window with a positive width.
		Game.call("openCustomWebView", web("http://127.0.0.1:18080/a").put("webW", 0));
		View layout = overlays(game).get(base);
		assertTrue(layout.getLayoutParams().width > 0);
		WebView floating = layout.findViewById(R.id.system_webview);
		SystemWebActivity activity = Robolectric.buildActivity(SystemWebActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1:18080/c")).setup().get();
		// platformType is static, so it is set to 1 for the loop and restored in finally for later
		// tests.
		int platformType = PlatformType.platformType;
		PlatformType.platformType = 1;
		try {
			for (WebView view : new WebView[] { floating, activity.findViewById(R.id.system_webview) }) {
				WebViewClient client = shadowOf(view).getWebViewClient();
				// Both clients must claim the chat-scheme link, since no activity can handle it.
				assertTrue(client.shouldOverrideUrlLoading(view, "mqqwpa://im/chat?uin=1"));
				final boolean[] proceeded = new boolean[1];
				// The stub handler records whether proceed is called; the error shows a dialog,
				// and pressing its positive button must not lead to proceed.
				client.onReceivedSslError(view, new SslErrorHandler() {
					@Override
					public void proceed() {
						proceeded[0] = true;
					}

					@Override
					public void cancel() {
					}
				}, null);
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				assertFalse(proceeded[0]);
			}
		} finally {
			PlatformType.platformType = platformType;
		}
		// the close flag closes the floating web view, not the game, and is not loaded
		shadowOf(floating).getWebViewClient().shouldOverrideUrlLoading(floating, "http://127.0.0.1:18080/x?close=1");
		// The window leaves the manager, the game keeps running, and the last loaded URL is still
		// /a.
		assertFalse(overlays(game).contains(layout));
		assertFalse(game.isFinishing());
		assertEquals("http://127.0.0.1:18080/a", shadowOf(floating).getLastLoadedUrl());
	}

	@Test
	public void systemWebActivityOpensWithTheSameExtras() {
		// SystemWebActivity reads the same keys as intent extras; webW sets the window width to
		// 300.
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18080/c").putExtra("webW", 300)
				.putExtra("webH", 200).putExtra("showCloseBtn", "1").putExtra("showBg", "0");
		SystemWebActivity web = Robolectric.buildActivity(SystemWebActivity.class, intent).setup().get();
		WebView webView = web.findViewById(R.id.system_webview);
		assertEquals("http://127.0.0.1:18080/c", shadowOf(webView).getLastLoadedUrl());
		assertEquals(300, web.getWindow().getAttributes().width);
		// The close image finishes the activity.
		web.findViewById(R.id.webview_close_imageview).performClick();
		assertTrue(web.isFinishing());
	}
}
