/*
 * Bridges a WebView page to its Activity: page script calling closeWindow finishes the Activity in
 * ctx, which must be set before the page can call it.
 */
package com.pelvavik.sdk.domain;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 网页里的 js 调用 closeWindow() 关闭所在页面
 */
public class CloseWindowJavaScriptInterface {
	public Activity ctx;

	@JavascriptInterface
	public void closeWindow() {
		ctx.finish();
	}
}
