/*
 * Abstract base for sub-screens: each supplies its root view and handles its own clicks.
 */
package com.pelvavik.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 压入登录界面视图栈的子界面
 */
public abstract class BaseView implements View.OnClickListener {
	protected LayoutInflater inflater;
	protected View content_view;

	public abstract View getContentView();
}
