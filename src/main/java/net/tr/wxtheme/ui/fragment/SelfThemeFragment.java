/*
 * Shows the user's themes page by page in a pull-to-refresh list: pulling down asks for page 1
 * again, and reaching the end asks for the next page. Each reply is parsed as a JSON array whose
 * objects are appended to data, or start a new list on page 1, and the list is then passed to the
 * adapter. The page counter is shared between the pull callbacks and the request replies, which
 * move it back one when a later page fails.
 */
package net.tr.wxtheme.ui.fragment;

import android.os.Bundle;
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
import net.tr.wxtheme.adapter.MyThemeAdapter;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.ui.Self;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfThemeFragment extends Fragment implements OnRefreshListioner {
	SimplePullView mSimplePullView;
	ListView mListView;
	MyThemeAdapter adapter;
	List data = new ArrayList();
	/**
	 * The last page asked for; onLoadMore increments it before the request, and onRefresh resets
	 * it to 1.
	 */
	int page = 1;

	private void getMyThemeList(final int page) {
		WXAPIHelper.get().getMyTheme(page, new OnResponseListener() {

			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONArray array = new JSONArray(result);
						// Page 1 starts a new list, so a refresh drops the rows of later pages;
						// other pages append to the rows already shown.
						if (page == 1) {
							data = new ArrayList();
						}
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject dataItem = array.getJSONObject(i);
								data.add(dataItem);
							}
							adapter.setData(data);
							adapter.notifyDataSetChanged();
							mSimplePullView.setHasMore(true);
						} else {
							// An empty page turns off hasMore; the rows already shown stay.
							mSimplePullView.setHasMore(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached even when the reply was empty or failed to parse, so the indicator that
				// started this request is closed either way.
				if (page == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
			}

			@Override
			public void onError(String error) {
				if (page == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
					// the page that failed is asked for again by the next load-more
					SelfThemeFragment.this.page = page - 1;
				}
			}

			@Override
			public void onCache(String result) {
				// A cached reply stands in for page 1 only and replaces the list; later pages wait
				// for the server's reply, which appends.
				if (page == 1 && !TextUtils.isEmpty(result)) {
					try {
						JSONArray array = new JSONArray(result);
						data = new ArrayList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject dataItem = array.getJSONObject(i);
							data.add(dataItem);
						}
						adapter.setData(data);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list_theme, null);
		adapter = new MyThemeAdapter((Self) getActivity(), data);
		mListView = (ListView) root.findViewById(R.id.theme_listView);
		mListView.setAdapter(adapter);
		mSimplePullView = (SimplePullView) root.findViewById(R.id.uiPullListView);
		mSimplePullView.setRefreshListioner(this);
		// Loads page 1 directly; page stays 1, so the first load-more asks for page 2.
		getMyThemeList(1);
		return root;
	}

	@Override
	public void onLoadMore() {
		page++;
		getMyThemeList(page);
	}

	@Override
	public void onRefresh() {
		page = 1;
		getMyThemeList(page);
	}

}
