/*
 * Fills a DIY fragment from a theme's JSON. On creation it fixes the picture size at 1080 by 1920,
 * and setInfo scans the entity's "images" array, sending the "startpage" image to bg through
 * loadBG and the "shadestart" image straight into front.
 */
package net.tr.wxtheme.ui.diy;

import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.ImageLoaderManager;

import net.tr.wxtheme.ui.Self;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIYLauncherFragment extends DIYFragment {
	
	public DIYLauncherFragment() {
		super(Self.get());
	}
	
	public DIYLauncherFragment(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPicWidth(1080);
		setPicHeight(1920);
	}
	
	
	@Override
	public void setInfo(JSONObject entity){
		super.setInfo(entity);
		// A missing array or field throws JSONException, which stops the scan there; images
		// already started keep loading.
		try {
			JSONArray imgs = entity.getJSONArray("images");
			for(int i=0;i<imgs.length();i++){
				JSONObject img = imgs.getJSONObject(i);
				if("startpage".equals(img.getString("image_type"))){
					loadBG(img.getString("image_url"), bg);
				}
				if("shadestart".equals(img.getString("image_type"))){
					ImageLoaderManager.get().displayImage(img.getString("image_url"), front);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
