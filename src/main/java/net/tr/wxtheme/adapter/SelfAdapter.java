/*
 * Supplies the pages of a two-tab pager: getCount follows the tabs array, and getItem creates each
 * fragment on first request and then returns the same cached instance for positions 0 and 1.
 */
package net.tr.wxtheme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.toraysoft.widget.tabviewpager.TabFragmentPagerAdapter;

import net.tr.wxtheme.ui.fragment.SelfDIYFragment;
import net.tr.wxtheme.ui.fragment.SelfThemeFragment;

public class SelfAdapter extends TabFragmentPagerAdapter {
	Fragment myTheme;
	Fragment myDIY;
	/**
	 * 标签数组
	 */
	String[] tabs = new String[] {
		"购买的主题"	,"我的作品"
	};
	public SelfAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return tabs.length;
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions other than 0 and 1 fall through the switch and return null.
		switch (position) {
		case 0:
			if(myTheme == null){
				myTheme =  new SelfThemeFragment();
			}
			fragment = myTheme;
			break;
		case 1:
			if(myDIY == null){
				myDIY =  new SelfDIYFragment();
			}
			fragment = myDIY;
			break;
		}
		return fragment;
	}
	
	@Override
	public String[] getTabs() {
		return tabs;
	}

	/**
	 * Replacing the array changes the tab titles and getCount, but not which fragments getItem
	 * builds.
	 */
	public void setTabs(String[] tabs) {
		this.tabs = tabs;
	}
	
}
