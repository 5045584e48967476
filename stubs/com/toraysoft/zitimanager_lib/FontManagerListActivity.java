package com.toraysoft.zitimanager_lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

/**
 * Working replacement for the toraysoft font manager screen: it fetches the JSON array at its
 * "url" extra and lists the "name" of each font in it.
 */
public class FontManagerListActivity extends Activity {
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("字体");
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		setContentView(listView);
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			return;
		}
		Volley.newRequestQueue(this).add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray fonts) {
				for (int i = 0; i < fonts.length(); i++) {
					adapter.add(fonts.optJSONObject(i).optString("name"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(FontManagerListActivity.this, "字体列表加载失败", Toast.LENGTH_SHORT).show();
			}
		}));
	}
}
