package com.toraysoft.widget.tabviewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** Working replacement for the toraysoft tab adapter: fragment pages, each with a tab title. */
public abstract class TabFragmentPagerAdapter extends FragmentPagerAdapter {
	public TabFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/** The tab titles, one per page. */
	public abstract String[] getTabs();
}
