package com.pelvavik.sdk.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvavik.sdk.util.MResource;

/**
 * 充值说明
 */
public class ChargeExplainView {
	private Activity activity;
	private View content_view;

	public ChargeExplainView(Activity activity) {
		this.activity = activity;
		content_view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "mgsdk_ttw_charge_list"), null);
	}

	public View getContentView() {
		return content_view;
	}

	/** 返回、关闭按钮交给 ChargeActivity 处理 */
	public void setBackOnclik(View.OnClickListener listener) {
		content_view.findViewById(MResource.getIdByName(activity, "id", "tv_back")).setOnClickListener(listener);
		content_view.findViewById(MResource.getIdByName(activity, "id", "iv_close")).setOnClickListener(listener);
	}
}
