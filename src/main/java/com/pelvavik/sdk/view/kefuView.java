/*
 * Customer-service contact page that ChargePageView builds from the mgsdk_ttw_kefu layout.
 */
package com.pelvavik.sdk.view;

import android.app.Activity;

/**
 * 联系客服：客服QQ与电话
 */
public class kefuView extends ChargePageView {

	public kefuView(Activity activity) {
		super(activity, "mgsdk_ttw_kefu");
	}
}
