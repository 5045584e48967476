/*
 * Shows the chatting page's picture. After the base class clears the overlay, setInfo scans the
 * template's images array and loads every entry whose image_type is chatpage into bg, so a later
 * match replaces an earlier one.
 */
package net.tr.wxtheme.ui.diy;

import android.content.Context;

import net.tr.wxtheme.ui.Self;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The chatting page: the template's "chatpage" picture. */
public class DIYChatFragment extends DIYFragment {

	/**
	 * Takes its context from Self.get(); the other constructor lets the caller supply one.
	 */
	public DIYChatFragment() {
		super(Self.get());
	}

	public DIYChatFragment(Context context) {
		super(context);
	}

	@Override
	public void setInfo(JSONObject entity) {
		super.setInfo(entity);
		try {
			JSONArray imgs = entity.getJSONArray("images");
			for (int i = 0; i < imgs.length(); i++) {
				JSONObject img = imgs.getJSONObject(i);
				if ("chatpage".equals(img.getString("image_type"))) {
					loadBG(img.getString("image_url"), bg);
				}
			}
		} catch (JSONException e) {
			// A missing images array or a malformed entry ends the scan there, and pictures
			// already loaded stay shown.
			e.printStackTrace();
		}
	}
}
