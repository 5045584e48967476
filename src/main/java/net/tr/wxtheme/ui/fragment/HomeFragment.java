package net.tr.wxtheme.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.utils.Cache;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Paged theme list with pull-to-refresh and load-more. Page 1 replaces the rows and later pages
 * append to them.
 */
public class HomeFragment extends Fragment implements
		OnRefreshListioner {
	Context context;
	private static final int RESPONSE_THEMELIST_SUCCESS = 1;
	private static final int RESPONSE_THEMELIST_FAIL = -1;

	SimplePullView mSimplePullView;

	private ListView mListView;

	ArrayList mList;

	ThemeAdapter mAdapter;

	int page = 1;

	String order;

	boolean isInitialize;

	public HomeFragment(Activity activity) {
		super();
		this.context = activity;
	}

	/** For the framework, which makes the fragment again after the activity was destroyed. */
	public HomeFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	/**
	 * Network and cache replies are posted here, so mList and the adapter are only changed on this
	 * Handler's thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_THEMELIST_SUCCESS:
				// The cache thread's page (arg2 1) is older than any rows already shown.
				if (msg.arg2 == 1 && mList.size() > 0) {
					break;
				}
				String data = (String) msg.obj;
				List list = buildThemeList(data);
				// An empty or unparsable reply only turns off hasMore; the rows already shown are
				// kept, even on page 1. arg1 is the page the reply answers.
				if (list != null && list.size() > 0) {
					if (msg.arg1 == 1) {
						mList.clear();
					}
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					Debug.d("HOME", "theme list refresh!");
					mSimplePullView.setHasMore(true);
				} else {
					mSimplePullView.setHasMore(false);
				}
				// A cached page 1 closes the refresh indicator too.
				if (msg.arg1 == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
				break;
			case RESPONSE_THEMELIST_FAIL:
				if (msg.arg1 == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					// the page that failed is asked for again by the next load-more
					mSimplePullView.onLoadMoreComplete();
					page = msg.arg1 - 1;
				}
				break;
			}
		}
	};

	/**
	 * Returns null when data is empty, is not a JSON array, or is an empty array.
	 */
	final List buildThemeList(String data) {
		List list = null;

		if (!TextUtils.isEmpty(data)) {
			try {
				JSONArray array = new JSONArray(data);
				if (array != null && array.length() > 0) {
					list = MTheme.parse(array);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private void getThemeList(final int page) {
		WXAPIHelper.get().getThemeList(page, getOrder(),
				new OnResponseListener() {

					@Override
					public void onSuccess(String data) {
						Message msg = mHandler.obtainMessage();
						msg.what = RESPONSE_THEMELIST_SUCCESS;
						msg.obj = data;
						msg.arg1 = page;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onError(String error) {
						mHandler.obtainMessage(RESPONSE_THEMELIST_FAIL, page, 0).sendToTarget();
					}

					@Override
					public void onCache(String data) {
						Message msg = mHandler.obtainMessage();
						msg.what = RESPONSE_THEMELIST_SUCCESS;
						msg.obj = data;
						msg.arg1 = page;
						mHandler.sendMessage(msg);
					}

				});
	}

	/**
	 * Reads the cached first page on a worker thread and posts it as a normal success. A missing
	 * entry arrives as empty data.
	 */
	private void getThemeListCache() {
		new Thread() {
			public void run() {
				super.run();
				// cached first page is keyed by the hash of its request URL
				String cacheKey = C.API_THEME + "?api.page=1&kind=1" + (order == null ? "" : "&order=" + order);
				String data = Cache.getJsonCacheValue(cacheKey.hashCode());
				Message msg = mHandler.obtainMessage();
				msg.what = RESPONSE_THEMELIST_SUCCESS;
				msg.obj = data;
				msg.arg1 = 1;
				msg.arg2 = 1;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	public String getOrder() {
		return order;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			order = savedInstanceState.getString("order");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("order", order);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list_theme, null);
		mSimplePullView = (SimplePullView) root
				.findViewById(R.id.uiPullListView);
		mListView = (ListView) root.findViewById(R.id.theme_listView);
		mSimplePullView.setRefreshListioner(this);
		mList = new ArrayList();
		mAdapter = new ThemeAdapter(context, mList);
		mListView.setAdapter(mAdapter);
		// onResume, which follows, loads the first page
		return root;
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; its reply carries the page it answers.
		page++;
		getThemeList(page);
	}

	@Override
	public void onRefresh() {
		page = 1;
		getThemeList(page);
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests again only while nothing is loaded, using the current page rather than 1. The
		// cached page is only read when a username is set.
		if (mList.size() == 0) {
			if (!TextUtils.isEmpty(Env.get().getUsername())) {
				getThemeListCache();
			}
			getThemeList(this.page);
		}
	}
}
