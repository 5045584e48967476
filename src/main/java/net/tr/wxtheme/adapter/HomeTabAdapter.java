/*
 * Supplies a tabbed pager with home-screen fragments, creating each one on its first request and
 * reusing it afterwards, with the second set to order "new". Tab titles are set separately, so
 * setTabs must run before the pager asks for a count.
 */
package net.tr.wxtheme.adapter;

import android.support.v4.app.Fragment;

import com.toraysoft.widget.tabviewpager.TabFragmentPagerAdapter;

import net.tr.wxtheme.ui.Home;
import net.tr.wxtheme.ui.fragment.HomeFragment;

public class HomeTabAdapter extends TabFragmentPagerAdapter {

	HomeFragment homeRecommend;
	HomeFragment homeNew;
	Home context;
	String[] tabs;

	public HomeTabAdapter(Home context) {
		super(context.getSupportFragmentManager());
		this.context = context;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

	@Override
	public Fragment getItem(int position) {
		HomeFragment fragment = null;
		if (position == 0) {
			if (homeRecommend == null)
				homeRecommend = new HomeFragment(context);
			fragment = homeRecommend;
		} else if (position == 1) {
			if (homeNew == null) {
				homeNew = new HomeFragment(context);
				homeNew.setOrder("new");
			}
			fragment = homeNew;
		}
		// Positions other than 0 or 1 yield null.
		return fragment;
	}

	@Override
	public String[] getTabs() {
		return tabs;
	}

	public void setTabs(String[] tabs) {
		this.tabs = tabs;
	}

}
