package com.toraysoft.widget.customtabviewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.toraysoft.widget.tabviewpager.TabViewPager;

/**
 * Working replacement for the toraysoft custom-tab pager: a TabViewPager whose tabs are the
 * adapter's own views (each is marked selected while its page shows).
 */
public class CustomTabViewPager extends TabViewPager {
	public CustomTabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(CustomTabFragmentPagerAdapter adapter) {
		bind(adapter, adapter.getTabViews());
	}
}
