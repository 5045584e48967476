/*
 * List adapter for wallpaper catalogs, each row a JSONObject. Picking a catalog opens WallPaper
 * from the catalog screen itself.
 */
package net.tr.wxtheme.adapter;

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
import net.tr.wxtheme.ui.lock.WallPaper;
import net.tr.wxtheme.ui.lock.WallPaperCatalog;

import org.json.JSONObject;

/**
 * The wallpaper catalogs ({id, title, cover}). A tap opens the catalog's pictures (WallPaper) for a
 * result, which WallPaperCatalog passes on to its own caller.
 */
public class WallPaperCatalogAdapter extends BaseAdapter {
	WallPaperCatalog mContext;
	List items;

	public WallPaperCatalogAdapter(WallPaperCatalog context, List items) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wallpaper_catalog, parent, false);
		}
		// Declared final so the click listener below can capture it.
		final JSONObject catalog = (JSONObject) items.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(catalog.optString("title"));
		ImageLoaderManager.get().displayImage(catalog.optString("cover"),
				(ImageView) convertView.findViewById(R.id.iv_cover));
		// A new listener is set on every bind, so a recycled row always opens the catalog it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WallPaper.class);
				intent.putExtra("catalog", catalog.toString());
				// The source is passed along unchanged. Request code 0 is the one
				// WallPaperCatalog's result handling gets back.
				intent.putExtra("source", mContext.getSource());
				mContext.startActivityForResult(intent, 0);
			}
		});
		return convertView;
	}
}
