/*
 * Shows a list of wallpaper JSON objects in the WallPaper screen as rows of ROW_SIZE thumbnails.
 * Each row's ViewHolder builds its LinearLayout of image cells in code the first time it is used
 * and afterwards only rebinds them to a position. Each cell loads a thumbnail of the cell's width
 * through ImageManager and fades it in when the image changes. A tap either opens WallPaperShot
 * with the original image URL or returns that URL as the screen's result, depending on
 * WallPaper.getSource().
 */
package net.tr.wxtheme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.AnimManager;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.ui.lock.WallPaper;
import net.tr.wxtheme.ui.lock.WallPaperShot;

import org.json.JSONException;
import org.json.JSONObject;

public class WallPaperAdapter extends BaseAdapter {
	WallPaper mContext;
	/**
	 * Thumbnails per row; it also sets the row count, the cell width and the index arithmetic in
	 * init.
	 */
	static final int ROW_SIZE = 3;
	List items;
	public WallPaperAdapter(WallPaper context, List items) {
		mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 7 items give 7 / 3 = 2 with remainder 1, so 3 rows; a null or
		// empty list gives 0.
		int size = 0;
		if(items != null && items.size() > 0){
			size = items.size();
			size = size % ROW_SIZE == 0 ? size / ROW_SIZE : size / ROW_SIZE + 1;
		}
		return size;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =  null;
		// Nothing is inflated here: a new holder has no view until init builds one, and the holder
		// is stored on its own root view so the next recycle finds it.
		if(convertView != null && convertView.getTag() != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
		}
		holder.init(position);
		holder.view_parent.setTag(holder);
		return holder.view_parent;
	}

	class ViewHolder {
		View view_parent;
		int position;
		LinearLayout view_group;
		boolean isInit;
		void init(int position) {
			this.position = position;
			// The row layout is built only once per holder; later calls just rebind the cells to a
			// new position.
			if(!isInit){
				isInit = true;
				view_group = new LinearLayout(mContext);
				view_group.setGravity(Gravity.CENTER);
				view_group.setOrientation(LinearLayout.HORIZONTAL);
				view_group.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				// Cell width is the default screen width divided by ROW_SIZE, minus 8 per column:
				// a width of 1080 gives 360 - 24 = 336.
				imgWidth = UIManager.get().getScreenWidthDefault() / ROW_SIZE - 8 * ROW_SIZE;
				for(int i = 0; i < ROW_SIZE; i++){
					RelativeLayout layout = new RelativeLayout(mContext);
					ImageView iv_icon = new ImageView(mContext);
					iv_icon.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
					UIManager.get().setViewScalePadding(layout, 12);
					UIManager.get().setViewSquareScaleLength(iv_icon, imgWidth);
					layout.addView(iv_icon);
					view_group.addView(layout);
				}
				this.view_parent = view_group;
			}
			for(int i = 0; i < ROW_SIZE; i++){
				ViewGroup layout = (ViewGroup) view_group.getChildAt(i);
				
				int index = position * ROW_SIZE + i;
				// Cells past the end of the list are hidden in the last row: with 7 items, row 2
				// shows index 6 and hides indices 7 and 8.
				if(index >= items.size()){
					layout.setVisibility(View.INVISIBLE);
				}else{
					layout.setVisibility(View.VISIBLE);
					
					final JSONObject object = (JSONObject) items.get(index);
					final ImageView iv_icon = (ImageView) layout.getChildAt(0);
					try
					{
						// The cell width is appended to the thumbnail URL, so the image requested
						// matches the cell size.
						final String thumbUrl = object.getString("thumbimgurl") + "?imageView2/2/w/" + imgWidth;
						
						// The URL is stored on the view before the load starts, so the callback
						// can tell whether the cell has since been bound to another wallpaper. The
						// bitmap is cleared so a recycled cell does not show its old image while
						// loading.
						iv_icon.setTag(R.id.network_image_url, thumbUrl);
						iv_icon.setImageBitmap(null);
						ImageManager.get().getImageBitmap(thumbUrl, new ImageLoader.ImageListener(){
			                public void onErrorResponse(VolleyError error)
			                {
			                	
			                }

			                public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate)
			                {
			                	// A late response for a URL this cell no longer shows is dropped.
			                	// The second tag records the URL that was last faded in, so the
			                	// alpha animation plays only when a different image appears and
			                	// not on every rebind.
			                	if ((container.getBitmap() != null) && (thumbUrl.equals(iv_icon.getTag(R.id.network_image_url)))) {
			                		iv_icon.setImageBitmap(container.getBitmap());
			                        if (!thumbUrl.equals(iv_icon.getTag(R.id.view_holder_tag_string))) {
			                        	iv_icon.setAnimation(AnimManager.get().getShowAlphaAnimation(500L));
			                        	iv_icon.setTag(R.id.view_holder_tag_string, thumbUrl);
			                        }
			                    }
			                }});
				        iv_icon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Source 0 opens the full-size viewer; any other source gives
									// the original URL back to the caller and closes the screen.
									if(mContext.getSource() == 0){
										Intent intent = new Intent(mContext, WallPaperShot.class);
										intent.putExtra("url", object.getString("originalimgurl"));
										mContext.startActivity(intent);
									}else{
										Intent intent = new Intent();
										intent.putExtra("url", object.getString("originalimgurl"));
										mContext.setResult(Activity.RESULT_OK, intent);
										mContext.finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * Set on the holder's first init and read again on each later bind to build the thumbnail
		 * URL.
		 */
		int imgWidth;
	}
}
