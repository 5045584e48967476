/*
 * Lists official themes in a pull-to-refresh list with paging. Each request is tagged with the
 * page it asks for. Network replies, cache callbacks and a background read of the local cache are
 * all posted to mHandler as messages, with arg1 holding the page and arg2 set to 1 only for the
 * local cache read. The handler runs on the main thread and is the only place that changes mList,
 * which backs mAdapter. It also ends the pull view's refresh or load-more state. The page field is
 * set to 1 on refresh, advanced on load-more and rolled back when a load-more fails.
 */
package net.tr.wxtheme.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.toraysoft.widget.simplepullview.SimplePullView;
import com.toraysoft.widget.simplepullview.SimplePullView.OnRefreshListioner;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.ThemeAdapter;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Debug;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.utils.Cache;

import org.json.JSONArray;
import org.json.JSONException;

public class ThemeDefault extends Base implements View.OnClickListener,OnRefreshListioner{

	private static final int RESPONSE_THEMELIST_SUCCESS = 1;
	private static final int RESPONSE_THEMELIST_FAIL = -1;
	/**
	 * Holds the last page requested; it starts at 1.
	 */
	int page = 1;
	/**
	 * This list is shared with mAdapter, so every change to it is followed by notifyDataSetChanged
	 * on the main thread.
	 */
	ArrayList mList;
	ThemeAdapter mAdapter;
	SimplePullView mSimplePullView;
	private ListView mListView;
	boolean isInitialize;
	
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_THEMELIST_FAIL:
				initActionBarLoadingState(false);
				// arg1 is the page that failed; page 1 can only come from a refresh or the first
				// load.
				if(msg.arg1 == 1){
					mSimplePullView.onRefreshComplete();
				}else{
					// the page that failed is asked for again by the next load-more
					mSimplePullView.onLoadMoreComplete();
					// For example, if page 3 fails, page is set to 2, so the next onLoadMore asks
					// for 3 again.
					page = msg.arg1 - 1;
				}
				break;
			case RESPONSE_THEMELIST_SUCCESS:
				// The cache thread's page (arg2 1) is older than any rows already shown.
				if(msg.arg2 == 1 && mList.size() > 0){
					break;
				}
				initActionBarLoadingState(false);
				String result = (String) msg.obj;
				// Cache and network replies both come here. A reply to page 1 (arg1) clears and
				// replaces the list.
				List list = buildThemeList(result);
				// An empty reply, invalid JSON or an empty array leaves the list as it is and
				// turns off load-more.
				if(list != null && list.size() > 0){
					if(msg.arg1 == 1){
						mList.clear();
					}
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					Debug.d("HOME", "theme list refresh!");
					// Any non-empty page turns load-more on, so the end of the list is only
					// detected when a later page comes back empty.
					mSimplePullView.setHasMore(true);
				}else{
					mSimplePullView.setHasMore(false);
				}
				if(msg.arg1 == 1){
					mSimplePullView.onRefreshComplete();
				}else{
					mSimplePullView.onLoadMoreComplete();
				}
				
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_default_theme);
		mSimplePullView = (SimplePullView) findViewById(R.id.simple_pull_view);
		mListView = (ListView) findViewById(R.id.listview);
		mSimplePullView.setRefreshListioner(this);
		mList = new ArrayList();
		mAdapter = new ThemeAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new ImageManager.OnLockLoadImageScrollListener());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isInitialize){
			isInitialize = true;
			this.initActionBarTitle(getString(R.string.title_default_theme));
			this.initActionBarDisplayHomeAsUpEnabled(true);
			this.initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
		}
		
		// Loading starts only while the list is empty, so returning to a filled screen does not
		// fetch again. The local cache is read only when a username is set.
		if(mList.size() == 0){
			if(!TextUtils.isEmpty(Env.get().getUsername())){
				getThemeListCache();
			}
			getThemeList(page);
			initActionBarLoadingState(true);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		page = 1;
		getThemeList(page);
	}
	
	@Override
	public void onLoadMore() {
		// The page is advanced before the request; its reply carries the page it answers.
		page = page +1;
		getThemeList(page);
	}
	
	/**
	 * The parameter shadows the field and is captured by the listener, so each reply carries the
	 * page it was asked for even if the field has changed since.
	 */
	private void getThemeList(final int page){
		WXAPIHelper.get().getOfficialThemeList(page, new OnResponseListener() {
			@Override
			public void onSuccess(String result) {
				Message msg = mHandler.obtainMessage();
				msg.what = RESPONSE_THEMELIST_SUCCESS;
				msg.obj = result;
				msg.arg1 = page;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onError(String error) {
				// obtainMessage(what, arg1, arg2) sets arg2 to 0, so this is never mistaken for
				// the local cache read.
				mHandler.obtainMessage(RESPONSE_THEMELIST_FAIL, page, 0).sendToTarget();
			}

			// A cache reply is posted exactly like a network reply, so a cached page 1 also clears
			// and replaces the list.
			@Override
			public void onCache(String result) {
				Message msg = mHandler.obtainMessage();
				msg.what = RESPONSE_THEMELIST_SUCCESS;
				msg.obj = result;
				msg.arg1 = page;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Returns null for an empty string, invalid JSON or an empty array; otherwise it returns
	 * MTheme.parse's list. The handler treats null and an empty list the same way.
	 */
	final List buildThemeList(String str){
		List list = null;
		if(!TextUtils.isEmpty(str)){
			try {
				JSONArray jArray = new JSONArray(str);
				if(jArray != null && jArray.length() > 0){
					list = MTheme.parse(jArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	private void getThemeListCache(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				// The cache key is this URL's String.hashCode, for page 1 and kind 0 only, so
				// later pages are never read from this cache.
				String cacheUrl = C.API_THEME + "?api.page=" + 1 + "&kind=" + 0;
				String result = Cache.getJsonCacheValue(cacheUrl.hashCode());
				Message msg = mHandler.obtainMessage();
				msg.what = RESPONSE_THEMELIST_SUCCESS;
				msg.obj = result;
				msg.arg1 = 1;
				// arg1 1 makes this reply replace the list, and arg2 1 lets the handler drop it
				// when rows are already shown.
				msg.arg2 = 1;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
