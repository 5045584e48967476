/*
 * Shows the chat list page. setInfo scans the template's images once and sends the listpage entry
 * to bg and the shadelist entry to front, so one JSON pass fills both layers of the page.
 */
package net.tr.wxtheme.ui.diy;

import android.content.Context;

import com.nostra13.universalimageloader.ImageLoaderManager;

import net.tr.wxtheme.ui.Self;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The chat list page: the template's "listpage" picture under its "shadelist" overlay. */
public class DIYChatlistFragment extends DIYFragment {

	public DIYChatlistFragment() {
		super(Self.get());
	}

	public DIYChatlistFragment(Context context) {
		super(context);
	}

	@Override
	public void setInfo(JSONObject entity) {
		super.setInfo(entity);
		try {
			JSONArray imgs = entity.getJSONArray("images");
			for (int i = 0; i < imgs.length(); i++) {
				JSONObject img = imgs.getJSONObject(i);
				if ("listpage".equals(img.getString("image_type"))) {
					loadBG(img.getString("image_url"), bg);
				}
				// Both checks run on every entry. listpage goes through loadBG and becomes the
				// page's picture (pic), while shadelist is displayed directly and is never stored,
				// so a re-created page gets it back only through setInfo.
				if ("shadelist".equals(img.getString("image_type"))) {
					ImageLoaderManager.get().displayImage(img.getString("image_url"), front);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
