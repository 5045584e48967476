package com.toraysoft.widget.customtabviewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

/** Working replacement for the toraysoft custom-tab adapter: fragment pages with the app's own tab views. */
public abstract class CustomTabFragmentPagerAdapter extends FragmentPagerAdapter {
	public CustomTabFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/** The tab views, one per page. */
	public abstract View[] getTabViews();
}
