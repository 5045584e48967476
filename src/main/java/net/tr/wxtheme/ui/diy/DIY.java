package net.tr.wxtheme.ui.diy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.toraysoft.widget.customtabviewpager.CustomTabViewPager;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.DIYPagerAdapter;
import net.tr.wxtheme.manager.DIYManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.ui.Base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DIY editor for one template (extra "data", the template's JSON from TemplateList): three
 * pages (launcher, chat list, chatting) show the template's pictures, each can be replaced, and
 * save hands them to DIYManager.saveDIY, then opens DIYSave with the saved entity.
 */
public class DIY extends Base implements OnClickListener {
	CustomTabViewPager mViewPager;
	DIYPagerAdapter mAdapter;
	/** The template; its "images" are [{image_type, image_url}]. */
	JSONObject info;

	/** What DIYManager saves: the pictures are http URLs or local files, the fronts are overlays. */
	public static class DIYEntity {
		public int id;
		public String launcher, launcher_front, chatlist, chatlist_front, chatting, thumb;

		/** The entity as JSON text; a null field is left out. */
		@Override
		public String toString() {
			JSONObject json = new JSONObject();
			try {
				json.put("id", id).put("launcher", launcher).put("launcher_front", launcher_front)
						.put("chatlist", chatlist).put("chatlist_front", chatlist_front)
						.put("chatting", chatting).put("thumb", thumb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}

	/** The template's picture of this type, or null. */
	String getImage(String type) {
		JSONArray images = info.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject image = images.optJSONObject(i);
			if (image != null && type.equals(image.optString("image_type"))) {
				return image.optString("image_url");
			}
		}
		return null;
	}

	/** The picture the page shows; a page not opened yet keeps the template's. */
	String getPic(int position, String type) {
		String pic = ((DIYFragment) mAdapter.getItem(position)).pic;
		return pic != null ? pic : getImage(type);
	}

	@Override
	public void onClick(View v) {
		UmengManager.get().onEvent(UmengManager.STAT_TOUCH_DIY_SAVE);
		DIYEntity entity = new DIYEntity();
		entity.id = (int) (System.currentTimeMillis() / 1000);
		entity.launcher = getPic(0, "startpage");
		entity.launcher_front = getImage("shadestart");
		entity.chatlist = getPic(1, "listpage");
		entity.chatlist_front = getImage("shadelist");
		entity.chatting = getPic(2, "chatpage");
		ProgressManager.showLoading(this, getString(R.string.diy_saving), false);
		DIYManager.get().saveDIY(entity.id, entity, new DIYManager.OnFinishListener() {
			@Override
			public void onFinish(Object obj) {
				ProgressManager.hideLoading();
				if (obj == null) {
					Toast.makeText(DIY.this, R.string.diy_save_failed, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(DIY.this, DIYSave.class);
					intent.putExtra("data", obj.toString());
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_activity);
		initActionBarTitle(getString(R.string.home_title_diy));
		initActionBarDisplayHomeAsUpEnabled(true);
		addActionBarButton(R.string.diy_save, this);
		try {
			info = new JSONObject(getIntent().getStringExtra("data"));
		} catch (Exception e) {
			info = new JSONObject();
		}
		String[] titles = getResources().getStringArray(R.array.diy_tabs);
		View[] tabs = new View[titles.length];
		for (int i = 0; i < titles.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
			tabs[i] = tab;
		}
		mAdapter = new DIYPagerAdapter(this, getSupportFragmentManager(), tabs);
		mViewPager = (CustomTabViewPager) findViewById(R.id.diy_tabviewpager);
		mViewPager.setAdapter(mAdapter);
	}
}
