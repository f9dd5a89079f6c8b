/*
 * Forwards each adapter data change, whether onChanged or onInvalidated, to the held
 * VerticalViewPager's dataSetChanged so it refreshes its pages.
 */
package com.pelvavik.sdk.pager;

import android.database.DataSetObserver;

class PagerDataObserver extends DataSetObserver{
	final VerticalViewPager pager;
	PagerDataObserver(VerticalViewPager pager){
		super();
		this.pager = pager;
	}
	
	@Override
	public void onChanged() {
		pager.dataSetChanged();
		
	}

	@Override
	public void onInvalidated() {
		pager.dataSetChanged();
	}
}
