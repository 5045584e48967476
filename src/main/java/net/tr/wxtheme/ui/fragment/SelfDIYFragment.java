/*
 * Fetches the user's DIY themes in one request when the view is made and shows each JSON object of
 * the reply as a row. The server reply and the cached reply go through the same steps: parse the
 * string as a JSON array, collect its objects into a new list, hand that list to the adapter and
 * refresh. An empty reply, or one that does not parse, leaves the rows as they were.
 */
package net.tr.wxtheme.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.MyDIYAdapter;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfDIYFragment extends Fragment {
	ListView mListView;

	MyDIYAdapter adapter;
	/**
	 * Starts empty so the adapter made in onCreateView has a list to show; each reply replaces
	 * this field with a new list rather than adding to it.
	 */
	List data = new ArrayList();

	public void getMyDIYThemeList() {
		WXAPIHelper.get().getMyDIYTheme(new OnResponseListener() {

			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONArray array = new JSONArray(result);
						// A fresh list for each reply, so a cached reply followed by the server's
						// shows only the latest rows, not both.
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

			@Override
			public void onError(String error) {

			}

			@Override
			public void onCache(String result) {
				if (!TextUtils.isEmpty(result)) {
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
		View root = inflater.inflate(R.layout.fragment_self_list, null);
		adapter = new MyDIYAdapter(SelfDIYFragment.this, data);
		mListView = (ListView) root.findViewById(R.id.uiListView);
		mListView.setAdapter(adapter);
		getMyDIYThemeList();
		return root;
	}

}
