/*
 * Charge-explanation page that ChargePageView builds from the mgsdk_ttw_charge_list layout.
 */
package com.pelvavik.sdk.view;

import android.app.Activity;

/**
 * 充值说明
 */
public class ChargeExplainView extends ChargePageView {

	public ChargeExplainView(Activity activity) {
		super(activity, "mgsdk_ttw_charge_list");
	}
}
