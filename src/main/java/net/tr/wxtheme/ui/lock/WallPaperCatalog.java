/*
 * Shows a list of wallpaper catalog entries fetched as a JSON array, and closes itself once a
 * wallpaper crop is saved elsewhere. getImageLibCatalog fills the shared items list from the
 * cached reply or the fresh reply, then tells the adapter to redraw. onCreate builds the list,
 * starts the fetch and registers a WallPaperShotReceiver for the wallpapershot action; onDestroy
 * unregisters it. Any result from a started activity is handed straight back to this activity's
 * caller.
 */
package net.tr.wxtheme.ui.lock;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.WallPaperCatalogAdapter;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.ui.Base;

public class WallPaperCatalog extends Base {

	ListView mListView;
	List items;
	WallPaperCatalogAdapter mWallPaperCatalogAdapter;

	WallPaperShotReceiver mWallPaperShotReceiver;
	boolean isInit;
	int source;

	/**
	 * Both onCache and onSuccess clear items before adding, so a cached reply followed by a fresh
	 * one leaves only the fresh entries, not both.
	 */
	void getImageLibCatalog() {
		initActionBarLoadingState(true);
		WXAPIHelper.get().getImagelibcatalog(new OnResponseListener() {

			@Override
			public void onSuccess(String result) {
				initActionBarLoadingState(false);
				if (!TextUtils.isEmpty(result)) {
					try {
						items.clear();
						JSONArray root = new JSONArray(result);
						for (int i = 0; i < root.length(); i++) {
							JSONObject item = root.getJSONObject(i);
							items.add(item);
						}
						mWallPaperCatalogAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(String error) {
				initActionBarLoadingState(false);
			}

			@Override
			public void onCache(String result) {
				initActionBarLoadingState(false);
				if (!TextUtils.isEmpty(result)) {
					try {
						items.clear();
						JSONArray root = new JSONArray(result);
						for (int i = 0; i < root.length(); i++) {
							JSONObject item = root.getJSONObject(i);
							items.add(item);
						}
						mWallPaperCatalogAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Holds the "source" intent extra, or 0 when the extra is absent; it is read at the end of
	 * onCreate.
	 */
	public int getSource() {
		return this.source;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwards resultCode and data unchanged for every requestCode, then closes, so this
		// screen never stays open after a child returns.
		this.setResult(resultCode, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wallpapercatalog);

		mListView = (ListView) findViewById(R.id.listview);
		// The adapter is given this same list object, so the callbacks must mutate it in place
		// rather than replace it.
		items = new ArrayList();
		mWallPaperCatalogAdapter = new WallPaperCatalogAdapter(this, items);
		mListView.setAdapter(mWallPaperCatalogAdapter);

		getImageLibCatalog();

		mWallPaperShotReceiver = new WallPaperShotReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.tr.wxtheme.action.wallpapershot");
		// The receiver is registered here and unregistered in onDestroy, so each activity instance
		// registers exactly once.
		this.registerReceiver(mWallPaperShotReceiver, intentFilter);

		source = getIntent().getIntExtra("source", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mWallPaperShotReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isInit limits the action-bar setup to the first onResume; later resumes skip it.
		if (!isInit) {
			isInit = true;
			initActionBarDisplayHomeAsUpEnabled(true);
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL,ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
			initActionBarTitle(getString(R.string.title_wallpapercatalog));
		}

	}

}
