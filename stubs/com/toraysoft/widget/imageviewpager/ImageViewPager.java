package com.toraysoft.widget.imageviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Working replacement for the toraysoft image pager: a ViewPager with one page per given view. */
public class ImageViewPager extends ViewPager {
	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews(final List<View> views) {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setPagePosition(int position) {
		setCurrentItem(position, false);
	}
}
