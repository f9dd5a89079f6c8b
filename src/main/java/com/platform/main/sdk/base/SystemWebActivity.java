/*
 * Shows a URL in a WebView inside a window whose size and position come from Intent extras. The
 * close button and border image are hidden when their extras equal "0". Link taps are intercepted:
 * a URL containing "close=1" finishes the activity, an "mqqwpa:" URL is handed to an external app,
 * and any other URL loads in the same WebView. A static field points to the live activity until it
 * is destroyed.
 */
package com.platform.main.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.platform.unitils.PlatformType;
import com.jalleno.xyclient.R;

/**
 * 本地webview
 */
public class SystemWebActivity extends Activity
{
	WebView syswv;

	ImageView webview_close_imageview;
	ImageView webborderImageView;
	String url = "";
	int webW = 0;
	int webH = 0;
	int webPx = 0;
	int webPy = 0;
	String showCloseBtn = "";
	String showBg = "";
	/**
	 * Assigned in onCreate and cleared in onDestroy only while it still points to the activity
	 * being destroyed, so an older instance cannot null out a newer one.
	 */
	public static SystemWebActivity instance;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.systemweb);

		instance = this;
		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		webW = intent.getIntExtra("webW", 0);
		webH = intent.getIntExtra("webH", 0);
		webPx = intent.getIntExtra("webPx", 0);
		webPy = intent.getIntExtra("webPy", 0);

		showCloseBtn = intent.getStringExtra("showCloseBtn");
		showBg = intent.getStringExtra("showBg");
		syswv = (WebView) findViewById(R.id.system_webview);
		webview_close_imageview = (ImageView) findViewById(R.id.webview_close_imageview);
		webborderImageView = (ImageView) findViewById(R.id.webborderImageView);
		Display display = getWindowManager().getDefaultDisplay();

		// The extra is null when absent; comparing in the "0".equals form avoids a
		// NullPointerException, and any value other than "0" keeps the view visible.
		if ("0".equals(showCloseBtn))
		{
			webview_close_imageview.setVisibility(View.GONE);
		}
		if ("0".equals(showBg))
		{
			webborderImageView.setVisibility(View.GONE);
		}
		// A zero or missing size falls back to 80% of the display, for example a 1280-pixel-wide
		// display gives 1024.
		if (webW <= 0)
		{
			webW = (int) (display.getWidth() * 0.8);// 默认为屏幕宽度的0.8
		}

		if (webH <= 0)
		{
			webH = (int) (display.getHeight() * 0.8);// 默认为屏幕高度的0.8
		}

		// Negative offsets are clamped to 0.
		if (webPx <= 0)
		{
			webPx = 0;
		}

		if (webPy <= 0)
		{
			webPy = 0;
		}
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();

		lp.height = webH;
		lp.width = webW;

		// Half the display size is subtracted from each offset; for example, on a 1280-pixel
		// display webPx 640 gives x = 0 and webPx 0 gives x = -640.
		lp.x = webPx - display.getWidth() / 2;
		lp.y = webPy - display.getHeight() / 2;

		// 透明度
		lp.alpha = 1.0f;
		// 背景变暗程度
		lp.dimAmount = 0.5f;

		getWindow().setAttributes(lp);

		final WebSettings setting = syswv.getSettings();
		setting.setJavaScriptEnabled(true);
		// Together with clearCache below, this makes each load fetch the page fresh instead of
		// using cached content.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		syswv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

		syswv.clearCache(true);
		syswv.loadUrl(url);
		syswv.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error)
			{
				// For any platform type other than 1, the default WebViewClient handling cancels
				// the load.
				if (PlatformType.platformType != 1)
				{
					super.onReceivedSslError(view, handler, error);
				}

				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SystemWebActivity.this);
					builder.setMessage("SSL Error");
					builder.setPositiveButton("continue",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									handler.cancel();
								}
							});
					builder.setNegativeButton("cancel",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									handler.cancel();
								}
							});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// This test comes first, so a URL containing both "close=1" and "reload=1" closes
				// the activity.
				if (url.contains("close=1"))
				{
					finish();
					return true;
				} else if (url.contains("reload=1"))
				{
					view.loadUrl(url);
				}
				// 手Q跳转协议
				else if (url.startsWith("mqqwpa:"))
				{
					// Hands the URL to whatever app handles the scheme; if none is installed, the
					// exception is only logged and the page stays as it is.
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					try
					{
						startActivity(intent);
					} catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;
				}
				// Returning true after loading keeps every other link inside this WebView instead
				// of an external browser.
				view.loadUrl(url);
				return true;

			}
		});

		// The close image finishes the activity, just as a "close=1" link does.
		webview_close_imageview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (instance == this)
		{
			instance = null;
		}
	}
}
