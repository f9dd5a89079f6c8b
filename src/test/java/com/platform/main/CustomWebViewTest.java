package com.platform.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jalleno.xyclient.R;
import com.platform.main.sdk.base.SystemWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

	private static JSONObject web(String url) throws Exception {
		return new JSONObject().put("url", url).put("webW", 300).put("webH", 200).put("webPx", 10)
				.put("webPy", 20).put("showCloseBtn", "1").put("showBg", "0");
	}

	private static List<View> overlays(MainActivity game) {
		WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
	}

	@Test
	public void gameOpensAndClosesWebViews() throws Exception {
		MainActivity game = Game.start().get();
		int base = overlays(game).size();
		Game.call("openCustomWebView", web(""));
		assertEquals(base, overlays(game).size());

		Game.call("openCustomWebView", web("http://127.0.0.1:18080/a"));
		Game.call("openCustomWebView", web("http://127.0.0.1:18080/b"));
		View last = overlays(game).get(base + 1);
		WebView webView = last.findViewById(R.id.system_webview);
		assertEquals("http://127.0.0.1:18080/b", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, last.findViewById(R.id.webborderImageView).getVisibility());

		last.findViewById(R.id.webview_close_imageview).performClick();
		assertEquals(base + 1, overlays(game).size());
		Game.call("closeCustomWebView", new JSONObject());
		assertEquals(base, overlays(game).size());
	}

	@Test
	public void systemWebActivityOpensWithTheSameExtras() {
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18080/c").putExtra("webW", 300)
				.putExtra("webH", 200).putExtra("showCloseBtn", "1").putExtra("showBg", "0");
		SystemWebActivity web = Robolectric.buildActivity(SystemWebActivity.class, intent).setup().get();
		WebView webView = web.findViewById(R.id.system_webview);
		assertEquals("http://127.0.0.1:18080/c", shadowOf(webView).getLastLoadedUrl());
		assertEquals(300, web.getWindow().getAttributes().width);
		web.findViewById(R.id.webview_close_imageview).performClick();
		assertTrue(web.isFinishing());
	}
}
