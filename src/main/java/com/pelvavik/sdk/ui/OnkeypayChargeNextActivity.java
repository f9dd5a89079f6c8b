/*
 * Opens the bank payment page, whose address arrives as the bank_pay_url intent extra, inside a
 * WebView with JavaScript turned on.
 */
package com.pelvavik.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvavik.sdk.util.MResource;

/**
 * 财付通：在网页里打开银行支付页 bank_pay_url
 */
public class OnkeypayChargeNextActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mgsdk_ttw_pay_onekeyzifu_next"));
		WebView wv_content = (WebView) findViewById(MResource.getIdByName(this, "id", "wv_content"));
		wv_content.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links and redirects inside this WebView rather than
		// handing them to an outside browser.
		wv_content.setWebViewClient(new WebViewClient());
		wv_content.loadUrl(getIntent().getStringExtra("bank_pay_url"));
	}
}
