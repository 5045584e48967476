/*
 * List adapter that shows one row per MWechatTimes day, reusing recycled rows.
 */
package net.tr.wxtheme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.model.MWechatTimes;
import net.tr.wxtheme.ui.lock.WechatTimes;

/** One row a day (MWechatTimes): the date (yyyyMMdd) and how often WeChat was opened. */
public class WechatTimesAdapter extends BaseAdapter {
	WechatTimes mContext;
	List items;

	public WechatTimesAdapter(WechatTimes context, List items) {
		mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wechattimes, parent, false);
		}
		// Every item must be an MWechatTimes, or this cast throws.
		MWechatTimes day = (MWechatTimes) items.get(position);
		((TextView) convertView.findViewById(R.id.tv_date)).setText(day.getDate());
		((TextView) convertView.findViewById(R.id.tv_count)).setText(day.getCount() + "");
		return convertView;
	}
}
