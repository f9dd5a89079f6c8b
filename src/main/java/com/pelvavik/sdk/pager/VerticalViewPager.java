package com.pelvavik.sdk.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 翻页控件，适配器数据变化时由 PagerDataObserver 通知
 */
public class VerticalViewPager extends ViewPager {
	public VerticalViewPager(Context context) {
		super(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void dataSetChanged() {
		requestLayout();
	}
}
