package com.toraysoft.widget.tabviewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Working replacement for the toraysoft tab pager: a row of tabs over a ViewPager. Tapping a tab
 * shows its page, and the tab of the page shown is selected (and green).
 */
public class TabViewPager extends LinearLayout {
	protected final LinearLayout tabRow;
	protected final ViewPager pager;
	View[] tabs = new View[0];

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabRow = new LinearLayout(context);
		pager = new ViewPager(context);
		pager.setId(View.generateViewId());
		addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	public void setAdapter(TabFragmentPagerAdapter adapter) {
		String[] titles = adapter.getTabs();
		View[] views = new View[titles.length];
		for (int i = 0; i < titles.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
			views[i] = tab;
		}
		bind(adapter, views);
	}

	/** Shows the pages of adapter under the given tab views. */
	protected void bind(PagerAdapter adapter, View[] tabViews) {
		tabs = tabViews;
		tabRow.removeAllViews();
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabRow.addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		pager.setAdapter(adapter);
		select(pager.getCurrentItem());
	}

	void select(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
			if (tabs[i] instanceof TextView) {
				((TextView) tabs[i]).setTextColor(i == position ? Color.rgb(0x2b, 0xa2, 0x45) : Color.GRAY);
			}
		}
	}
}
