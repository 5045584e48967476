/*
 * Binds one cell of a DIY-theme row and handles its taps. setView puts the JSON entry for its data
 * index into the tags of the cell, the use button and, when is_online is false, the upload button,
 * then loads the cover. Each handler reads the entry back from the tapped view's tag. Use
 * confirms, fetches the WeChat config and applies a theme built from the entry; upload sends the
 * entry's id; a long press confirms a remote delete, then removes the local copy and reloads the
 * fragment's list.
 */
package net.tr.wxtheme.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.ImageLoaderManager;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.DIYManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.model.MTheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MyDIYAdapterViewHolderChild implements View.OnClickListener,
		View.OnLongClickListener {
	final MyDIYAdapterViewHolder holder;
	ImageView iv_cover;
	Button tv_use;
	TextView tv_save;
	View view_root;

	int position;
	JSONObject item;

	MyDIYAdapterViewHolderChild(MyDIYAdapterViewHolder holder) {
		super();
		this.holder = holder;
	}

	/**
	 * Sends the delete using the "id" string. On success it removes the local copy by the same id
	 * read as an int, then asks the fragment to refetch its list. A missing id only logs a stack
	 * trace.
	 */
	void doDeleteDIYTheme(final JSONObject object) {
		try {
			WXAPIHelper.get().deleteDIYTheme(object.getString("id"),
					new WXAPIHelper.OnResponseListener() {

						@Override
						public void onSuccess(String result) {
							Toast.makeText(holder.adapter.mContext, R.string.remove_diy_success, Toast.LENGTH_LONG).show();
							
							try {
								DIYManager.get().removeLocalData(object.getInt("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							holder.adapter.fragment.getMyDIYThemeList();
						}

						@Override
						public void onError(String result) {
							Toast.makeText(holder.adapter.mContext, R.string.remove_diy_faild, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCache(String result) {

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once per cell by the row holder. Only tv_use gets its listener here; tv_save's
	 * listener is set or cleared for each entry in setView.
	 */
	void init(View root) {
		this.view_root = root;
		iv_cover = (ImageView) root.findViewById(R.id.iv_cover);
		tv_use = (Button) root.findViewById(R.id.tv_use);
		tv_save = (TextView) root.findViewById(R.id.tv_save);
		tv_use.setOnClickListener(this);

		// Cover width is half the screen minus a scaled margin, and height is 1.78 times that: on
		// a 1080 px screen with a 40 px margin, that is 500 x 890.
		int width = UIManager.get().getScreenWidth() / 2
				- UIManager.get().getScaleLength(25);
		UIManager.get().setViewLength(iv_cover, width, (int) (width * 1.78));
	}

	public void onClick(final View v) {
		// Views with no entry in their tag ignore the tap.
		if (v.getTag() == null) {
			return;
		}
		if(v.getId() == R.id.tv_use){
			UmengManager.get().onEvent(UmengManager.STAT_TOUCH_MYDIY_USE);
			// The item is the one tapped, whatever the view is bound to when the callback runs.
			final JSONObject tapped = (JSONObject) v.getTag();

			// On config failure the activity shows a tip. On success the tapped entry becomes an
			// MTheme and is applied, and any exception is only logged.
			final WXAPIHelper.OnResponseListener listener = new WXAPIHelper.OnResponseListener() {

				@Override
				public void onError(String result) {
					holder.adapter.mContext.showDownloadWeChatTips(holder.adapter.mContext.getString(R.string.diy_check_confit));
				}

				@Override
				public void onCache(String result) {

				}

				@Override
				public void onSuccess(String result) {
					try {
						MTheme theme = DIYManager.get().generateMTheme(tapped);
						holder.adapter.mContext.useDIYTheme(theme);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The config request starts only after the user confirms; cancelling the
					// dialog does nothing.
					DIYManager.get().getWechatConfig(listener);
				}
			};
			String title = holder.adapter.mContext.getString(R.string.dialog_title_use_theme);
			String message = holder.adapter.mContext
					.getString(R.string.will_reboot_for_change_wechat_theme);
			String neg = holder.adapter.mContext.getString(R.string.cancel);
			String pos = holder.adapter.mContext.getString(R.string.ok);

			showDialog(holder.adapter.mContext, title, message, neg, null, pos,
					positiveListener, true);
		}
		if(v.getId() == R.id.tv_save){
			ProgressManager.showLoading(holder.adapter.mContext, "正在上传，请稍候...",false);
			UmengManager.get().onEvent(UmengManager.STAT_TOUCH_MYDIY_UPLOAD);
			try {
				final JSONObject item = (JSONObject) v.getTag();
				// A null result counts as a failed upload.
				DIYManager.get().uploadDIYTheme(item.getInt("id"),
						new DIYManager.OnFinishListener() {

							@Override
							public void onFinish(Object result) {
								if (result == null) {
									Toast.makeText(holder.adapter.mContext,
											R.string.upload_faild,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(holder.adapter.mContext,
											R.string.upload_success,
											Toast.LENGTH_LONG).show();
									// After a successful upload the button is hidden and detached
									// from this listener, while it still shows the uploaded item.
									if (v.getTag() == item) {
										v.setVisibility(View.INVISIBLE);
										v.setOnClickListener(null);
									}
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public boolean onLongClick(final View v) {
		// The entry is read from the tag only when OK is pressed. Returning false reports the long
		// press as not consumed.
		if (v.getTag() != null) {
			UmengManager.get().onEvent(UmengManager.STAT_TOUCH_MYDIY_DELETE);
			String title = holder.adapter.mContext
					.getString(R.string.remove_diy);
			String message = holder.adapter.mContext
					.getString(R.string.will_remove_diy);
			String neg = holder.adapter.mContext.getString(R.string.cancel);
			String pos = holder.adapter.mContext.getString(R.string.ok);

			showAlertDialog(holder.adapter.mContext, title, message, neg, null, pos, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject item = (JSONObject) v.getTag();
					doDeleteDIYTheme(item);
				}
			}, true);
			
			
			
		}
		return false;
	}

	void setView(int position) {
		this.position = position;
		// An index past the end, such as the right cell of an odd-length list's last row, hides
		// the cell and clears item. The long-click listener is attached in both cases.
		if (position < holder.adapter.data.size()) {
			view_root.setVisibility(View.VISIBLE);
			item = (JSONObject) holder.adapter.data.get(position);
			view_root.setTag(item);
			tv_use.setTag(item);

			// 默认配图
			iv_cover.setImageResource(R.drawable.ic_default_diy_theme);

			try {
				// Entries without is_online, or with it true, hide the upload button and drop its
				// listener.
				if (item.has("is_online") && !item.getBoolean("is_online")) {
					tv_save.setTag(item);
					tv_save.setVisibility(View.VISIBLE);
					tv_save.setOnClickListener(this);
				} else {
					tv_save.setVisibility(View.INVISIBLE);
					tv_save.setOnClickListener(null);
				}
				if (item.has("images")) {
					JSONArray images = item.getJSONArray("images");
					String url = "";
					// Each "thumb" image is applied in order. http URLs go through the image
					// loader, and anything else is parsed as a local URI.
					for (int i = 0; i < images.length(); i++) {
						JSONObject image = images.getJSONObject(i);
						if (image.has("image_type")) {
							String type = image.getString("image_type");
							if ("thumb".equals(type)) {
								url = image.getString("image_url");
								if (url.startsWith("http")) {
									ImageLoaderManager.get().displayImage(url,
											iv_cover);
								} else {
									iv_cover.setImageURI(Uri.parse(url));
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			item = null;
			view_root.setVisibility(View.INVISIBLE);
		}
		view_root.setOnLongClickListener(this);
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

	void showAlertDialog(Activity activity, String title, String message,
			String neg, DialogInterface.OnClickListener negListener, String pos,
			DialogInterface.OnClickListener posListener, boolean cancelOnTouchOutside) {
		// Same as showDialog, but also sets the launcher icon.
		if (!activity.isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(
					title).setMessage(message).setNegativeButton(neg,
					negListener).setPositiveButton(pos, posListener).create();

			dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.show();
		}
	}
}
