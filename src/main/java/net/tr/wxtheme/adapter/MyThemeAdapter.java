/*
 * Backs a list of ready-made themes, laid out two per row. getCount is half the data size rounded
 * up. getView reuses the holder from a recycled view's tag, or builds one, then binds data indices
 * 2*position and 2*position+1.
 */
package net.tr.wxtheme.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import net.tr.wxtheme.ui.Self;

public class MyThemeAdapter extends BaseAdapter {
	Self mContext;
	DisplayImageOptions options;
	List data;
	
	public MyThemeAdapter(Self mContext, List data){
		super();
		this.mContext = mContext;
		this.data = data;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	public int getCount() {
		return (int) Math.ceil(data.size() / 2f);
	}

	public List getData() {
		return data;
	}

	/**
	 * Returns the row index, not a data entry; the entries themselves come from getData.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is reused only when its tag holds a holder; the holder's row view is returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		MyThemeAdapterViewHolder holder = null;
		if(convertView == null || convertView.getTag() == null){
			holder = new MyThemeAdapterViewHolder(this);
		}else{
			holder = (MyThemeAdapterViewHolder)convertView.getTag();
		}
		holder.setView(position);
		return holder.view_parent;
		
	}
	public void setData(List data) {
		this.data = data;
	}
}
