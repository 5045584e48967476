/*
 * List adapter for DIY templates, each row a JSONObject.
 */
package net.tr.wxtheme.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.ImageLoaderManager;

import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.ui.diy.DIY;

import org.json.JSONArray;
import org.json.JSONObject;

/** The DIY templates of TemplateList: the "thumb" picture and the name; a tap opens the DIY editor. */
public class TemplateAdapter extends BaseAdapter implements View.OnClickListener {
	Context mContext;
	List mList;

	public TemplateAdapter(Context context, List list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent but not attached, as adapters require.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_template, parent, false);
			// The click listener is attached only when a row is inflated. A recycled row keeps it
			// and finds its item through the tag set below.
			convertView.setOnClickListener(this);
		}
		JSONObject item = (JSONObject) mList.get(position);
		// Refreshed on every bind, so a recycled row opens the template it now shows.
		convertView.setTag(item);
		((TextView) convertView.findViewById(R.id.tv_template_name)).setText(item.optString("name"));
		ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_template_thumb);
		// Reset first, so a recycled row never keeps the last template's thumb while the new one
		// loads, or when there is none.
		thumb.setImageResource(R.drawable.ic_default_diy_theme);
		JSONArray images = item.optJSONArray("images");
		// A missing "images" array skips the loop and leaves the default image. Every "thumb"
		// entry starts a load into the same view.
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject image = images.optJSONObject(i);
			if (image != null && "thumb".equals(image.optString("image_type"))) {
				ImageLoaderManager.get().displayImage(image.optString("image_url"), thumb);
			}
		}
		return convertView;
	}

	public void onClick(View v) {
		UmengManager.get().onEvent(UmengManager.STAT_TOUCH_DIY_TEMPLATE);
		Intent intent = new Intent(mContext, DIY.class);
		// The tag's toString is the template's JSON text, which the DIY screen receives as the
		// "data" extra.
		intent.putExtra("data", v.getTag().toString());
		mContext.startActivity(intent);
	}
}
