/*
 * Shows a pull-to-refresh list of wallpapers for one catalog. The catalog's id and title come from
 * the "catalog" JSON extra. getImageLib fetches pages of the size below through WXAPIHelper. Its
 * cached and fresh responses go into the shared items list that the adapter displays. A pull
 * refreshes page 1, and loading more requests the next page. A receiver for the wallpaper-shot
 * broadcast closes the screen while LocusManager's wallpaper switch is on. It is registered in
 * onCreate and unregistered in onDestroy.
 */
package net.tr.wxtheme.ui.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.toraysoft.widget.simplepullview.SimplePullView;
import com.toraysoft.widget.simplepullview.SimplePullView.OnRefreshListioner;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.WallPaperAdapter;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.ui.Base;
import net.tr.wxtheme.ui.Base.ENUM_TYPE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPaper extends Base implements OnRefreshListioner {

	SimplePullView mSimplePullView;
	ListView mListView;
	WallPaperAdapter mWallPaperAdapter;
	/**
	 * The same list instance is handed to the adapter. It is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	List items;
	/**
	 * The next page to request. It moves forward only after a page has been parsed.
	 */
	int page = 1;
	/**
	 * Page size sent with every request.
	 */
	int size = 21;
	String id;
	JSONObject catalog;
	boolean isInit;

	/**
	 * Read from the "source" extra, 0 when absent, and exposed through getSource.
	 */
	int source;
	
	WallPaperShotReceiver mWallPaperShotReceiver;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper);
		mSimplePullView = (SimplePullView) findViewById(R.id.simplepullview);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setDivider(getResources().getDrawable(R.drawable.async_no_image));
		mListView.setDividerHeight(0);
		mListView.setSelector(R.drawable.async_no_image);
		items = new ArrayList();
		mWallPaperAdapter = new WallPaperAdapter(this, items);
		mListView.setAdapter(mWallPaperAdapter);
		mSimplePullView.setRefreshListioner(this);
		
		// This registration is paired with the unregister in onDestroy.
		mWallPaperShotReceiver = new WallPaperShotReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.tr.wxtheme.action.wallpapershot");
		registerReceiver(mWallPaperShotReceiver, filter);
		
		Intent intent = getIntent();
		source = intent.getIntExtra("source", 0);
	}
	
	public int getSource() {
		return source;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInit) {
			isInit = true;
			initActionBarTitle(getString(R.string.wallpaper_title));
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
			initActionBarDisplayHomeAsUpEnabled(true);
			Intent intent = getIntent();
			String json = intent.getStringExtra("catalog");
			// Without a parsable catalog, id stays null and the default title remains.
			// getImageLib(1) still runs.
			if (!TextUtils.isEmpty(json)) {
				try {
					catalog = new JSONObject(json);
					id = catalog.getString("id");
					initActionBarTitle(catalog.getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			getImageLib(1);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mWallPaperShotReceiver);
	}


	/**
	 * Page 1 replaces the list and any other page adds to the end of it. This is the same for
	 * cached and fresh data; a fresh copy replaces the cached copy of its page.
	 */
	void getImageLib(final int pageNo) {
		// Where this page starts in the list.
		final int from = pageNo == 1 ? 0 : items.size();
		initActionBarLoadingState(true);
		// For example, with 42 items shown and page 3 requested, from is 42. A cached page grows
		// the list to 63, then the fresh page cuts it back to 42 and adds its own rows. Math.min
		// guards the case where the list has shrunk since the request.
		WXAPIHelper.get().getImageLib(id, pageNo, size, new OnResponseListener() {

			@Override
			public void onSuccess(String response) {
				initActionBarLoadingState(false);
				if (!TextUtils.isEmpty(response)) {
					try {
						// Read before anything is cleared, so a bad answer keeps the list.
						JSONArray array = new JSONArray(response);
						// Clearing from the page's start lets a fresh page replace an earlier
						// cached copy of it instead of doubling it.
						items.subList(Math.min(from, items.size()), items.size()).clear();
						for (int i = 0; i < array.length(); i++) {
							items.add(array.getJSONObject(i));
						}
						mWallPaperAdapter.notifyDataSetChanged();
						// With a parse failure the page number does not change, so the next load
						// more asks for the same page again.
						page = pageNo + 1;
						if (pageNo == 1) {
							mSimplePullView.onRefreshComplete();
						} else {
							mSimplePullView.onLoadMoreComplete();
						}
						// An empty page turns off further loading.
						mSimplePullView.setHasMore(array.length() > 0);
					} catch (JSONException e) {
						e.printStackTrace();
						// The parse failed before anything was cleared, so the list is unchanged.
						// Only the pull view state is reset.
						onError(response);
					}
				} else {
					onError(response);
				}
			}

			@Override
			public void onError(String error) {
				// Leaves items and page as they were, and only ends the refresh or load-more state
				// that matches this request.
				initActionBarLoadingState(false);
				if (pageNo == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
			}

			@Override
			public void onCache(String cache) {
				// Cached data turns the loading indicator off while the network request may still
				// be answered later.
				initActionBarLoadingState(false);
				if (!TextUtils.isEmpty(cache)) {
					try {
						JSONArray array = new JSONArray(cache);
						items.subList(Math.min(from, items.size()), items.size()).clear();
						for (int i = 0; i < array.length(); i++) {
							items.add(array.getJSONObject(i));
						}
						mWallPaperAdapter.notifyDataSetChanged();
						page = pageNo + 1;
						if (pageNo == 1) {
							mSimplePullView.onRefreshComplete();
						} else {
							mSimplePullView.onLoadMoreComplete();
						}
						mSimplePullView.setHasMore(array.length() > 0);
					} catch (JSONException e) {
						// A bad cache is ignored, and the list waits for the network answer.
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		getImageLib(1);
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the last one that loaded.
		getImageLib(page);
	}
	
	class WallPaperShotReceiver extends BroadcastReceiver {
		
		final WallPaper wallPaper;
		
		WallPaperShotReceiver(WallPaper wallPaper) {
			this.wallPaper = wallPaper;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("net.tr.wxtheme.action.wallpapershot".equals(intent.getAction())) {
				// The broadcast closes the screen only while the wallpaper switch is on. Otherwise
				// it is ignored.
				if (LocusManager.get().isLocusWallPaperSwitch()) {
					wallPaper.finish();
				}
			}
		}

	}
}
