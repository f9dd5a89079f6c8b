/*
 * A ViewPager that registers its own observer on whichever adapter is set, so adapter data changes
 * reach dataSetChanged and request a relayout.
 */
package com.pelvavik.sdk.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 翻页控件，适配器数据变化时由 PagerDataObserver 通知
 */
public class VerticalViewPager extends ViewPager {
	private final PagerDataObserver mObserver = new PagerDataObserver(this);

	public VerticalViewPager(Context context) {
		super(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// The old adapter's observer is removed first, so a replaced adapter no longer triggers
		// relayouts of this pager.
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
		// Setting a null adapter leaves no observer registered.
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
	}

	void dataSetChanged() {
		// Only a new layout pass is requested; page positions are left to ViewPager.
		requestLayout();
	}
}
