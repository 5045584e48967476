/*
 * Backs a list where each row shows two DIY theme entries side by side. getView reuses the holder
 * found in a recycled view's tag, or builds a new one, and asks it to bind row position. A row
 * maps to data indices 2*position and 2*position+1.
 */
package net.tr.wxtheme.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import net.tr.wxtheme.ui.Self;
import net.tr.wxtheme.ui.fragment.SelfDIYFragment;

public class MyDIYAdapter extends BaseAdapter {
	SelfDIYFragment fragment;
	Self mContext;
	DisplayImageOptions options;
	List data;

	public MyDIYAdapter(SelfDIYFragment fragment, List data) {
		super();
		this.fragment = fragment;
		this.mContext = (Self) fragment.getActivity();
		this.data = data;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	public int getCount() {
		// Example: 5 entries give ceil(2.5) = 3 rows, and the last row's right cell gets index 5,
		// which the child holder hides; empty data gives 0 rows.
		return (int) Math.ceil(data.size() / 2f);
	}

	public List getData() {

		return data;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is reused only when its tag holds a holder; otherwise a new row is inflated. The
	 * holder's own row view is returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		MyDIYAdapterViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new MyDIYAdapterViewHolder(this);
		} else {
			holder = (MyDIYAdapterViewHolder) convertView.getTag();
		}
		holder.setView(position);
		return holder.view_parent;

	}

	public void setData(List data) {
		this.data = data;
	}
}
