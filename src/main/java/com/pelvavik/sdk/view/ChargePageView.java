/*
 * Inflates one named layout as a root view and routes its back and close buttons to one listener
 * the caller passes; ChargeExplainView and kefuView differ only in the layout name.
 */
package com.pelvavik.sdk.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvavik.sdk.util.MResource;

/**
 * 充值菜单打开的说明页：一个布局，返回、关闭按钮交给 ChargeActivity 处理
 */
class ChargePageView {
	private Activity activity;
	private View content_view;

	ChargePageView(Activity activity, String layout) {
		this.activity = activity;
		// The layout id is looked up by name at run time through MResource; a null parent leaves
		// attaching the view to the caller.
		content_view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", layout), null);
	}

	public View getContentView() {
		return content_view;
	}

	/**
	 * The layout must contain both tv_back and iv_close; both get the same listener, so the
	 * listener has to tell them apart by view id if it needs to.
	 */
	public void setBackOnclik(View.OnClickListener listener) {
		content_view.findViewById(MResource.getIdByName(activity, "id", "tv_back")).setOnClickListener(listener);
		content_view.findViewById(MResource.getIdByName(activity, "id", "iv_close")).setOnClickListener(listener);
	}
}
