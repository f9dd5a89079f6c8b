/*
 * Inflates the user agreement layout and exposes its root view and its back button for the caller
 * to wire.
 */
package com.pelvavik.sdk.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvavik.sdk.util.MResource;

/**
 * 用户协议界面
 */
public class UserAgreementView {
	private Activity acontext;
	private View content_view;

	public UserAgreementView(Activity ctx) {
		acontext = ctx;
		content_view = LayoutInflater.from(ctx).inflate(MResource.getIdByName(ctx, "layout", "mgsdk_ttw_user_agreement"), null);
	}

	public View getView() {
		return content_view;
	}

	/** 返回按钮 tv_back */
	public void setBackListener(View.OnClickListener onclick) {
		// The layout must contain tv_back; the id is resolved by name through MResource.
		content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_back")).setOnClickListener(onclick);
	}
}
