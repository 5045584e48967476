/*
 * Binds one cell of a theme row and handles its tap. setView tags the whole cell with the JSON
 * entry at its data index and loads the entry's "cover" URL. A tap shows a confirmation; on OK it
 * builds an MTheme from the tagged entry and applies it through the activity.
 */
package net.tr.wxtheme.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.ImageLoaderManager;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.model.MTheme;

import org.json.JSONException;
import org.json.JSONObject;

class MyThemeAdapterViewHolderChild implements View.OnClickListener {
	final MyThemeAdapterViewHolder holder;
	ImageView iv_cover;
	Button tv_use;
	View view_lock;
	View view_root;

	int position;
	JSONObject item;

	MyThemeAdapterViewHolderChild(MyThemeAdapterViewHolder holder) {
		super();
		this.holder = holder;
	}

	void init(View root) {
		this.view_root = root;
		view_lock = root.findViewById(R.id.iv_lock);
		iv_cover = (ImageView) root.findViewById(R.id.iv_cover);
		tv_use = (Button) root.findViewById(R.id.tv_use);
		int width = UIManager.get().getScreenWidth() / 2
				- UIManager.get().getScaleLength(25);
		UIManager.get().setViewLength(iv_cover, width, (int) (width * 1.78));
	}

	public void onClick(final View v) {
		// A cell that was never bound to an entry carries no tag and ignores the tap.
		if (v.getTag() == null)
			return;
		String title = holder.adapter.mContext.getString(2131427658);
		String message = holder.adapter.mContext
				.getString(R.string.will_reboot_for_change_wechat_theme);
		String neg = holder.adapter.mContext.getString(R.string.cancel);
		String pos = holder.adapter.mContext.getString(R.string.ok);

		showDialog(holder.adapter.mContext, title, message, neg, null, pos,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							// The entry is read from the tag when OK is pressed, and any failure
							// to build or apply the theme is only logged.
							JSONObject item = (JSONObject) v.getTag();
							MTheme theme = new MTheme(item);
							holder.adapter.mContext.useTheme(theme);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, true);
	}

	void setView(int position) {
		this.position = position;
		if (position < holder.adapter.data.size()) {
			view_root.setVisibility(View.VISIBLE);
			item = (JSONObject) holder.adapter.data.get(position);
			view_root.setTag(item);
			try {
				// The cover URL goes straight to the image loader; no default image is set
				// beforehand.
				String url = item.getString("cover");
				ImageLoaderManager.get().displayImage(url, iv_cover);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			item = null;
			view_root.setVisibility(View.INVISIBLE);
		}
		// The listener is attached on every bind, including cells past the end of the data.
		view_root.setOnClickListener(this);
	}

	void showDialog(Activity activity, String title, String message,
			String neg, DialogInterface.OnClickListener negListener, String pos,
			DialogInterface.OnClickListener posListener, boolean cancelOnTouchOutside) {
		// Nothing is shown while the activity is finishing.
		if (!activity.isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(
					title).setMessage(message).setNegativeButton(neg,
					negListener).setPositiveButton(pos, posListener).create();

			dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			dialog.show();
		}
	}
}
