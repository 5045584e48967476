/*
 * Lists payment plans one per row, each with its name and a button; the rows themselves are not
 * selectable. The adapter is the click listener for every button. It reads the plan's JSON from
 * the button tag, records the choice for analytics, converts the amount and starts a WeChat
 * payment through the activity passed as context.
 */
package net.tr.wxtheme.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.PaymentManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPlanAdapter extends BaseAdapter implements View.OnClickListener {
	private List items;
	private Context mContext;

	public PayPlanAdapter(Context context, List items) {
		mContext = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returning false for every position disables row selection, while the buttons still take
	 * clicks.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PayPlanAdapterViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null) {
			holder = (PayPlanAdapterViewHolder) convertView.getTag();
		} else {
			holder = new PayPlanAdapterViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_action_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.btn = (Button) convertView.findViewById(R.id.btn);
			holder.btn.setText(2131427566);
			UIManager.get().setViewScaleLength(holder.btn, 154, 44);
			convertView.setTag(holder);
		}
		JSONObject item = (JSONObject) items.get(position);
		// Clearing the tag first means that if "name" is missing, a reused button holds no stale
		// plan and onClick ignores it.
		holder.btn.setTag(null);
		try {
			holder.tv_title.setText(item.getString("name"));
			holder.btn.setTag(item);
			holder.btn.setOnClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn && v.getTag() != null) {
			JSONObject item = (JSONObject) v.getTag();
			try {
				UmengManager.get().onDonatePay(item.getString("name"));
				// value为分，转换为元
				String value = Float.toString(Float.parseFloat(item.getString("value")) / 100f);
				// This cast requires the adapter to be built with an Activity as its context.
				PaymentManager.get().wechatPay(((Activity) mContext), item.getString("id"),
						item.getString("name"), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
