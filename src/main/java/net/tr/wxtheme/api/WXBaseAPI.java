/*
 * Every server call ends in request, which drops null params, adds the user, and builds a single
 * volley StringRequest that is never retried.
 */
package net.tr.wxtheme.api;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.tr.wxtheme.App;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.NetManager;

/**
 * The app's calls to its server, on volley. A call names its api as a path under C.WXTHEME_HOST,
 * and carries the signed-in user as "api.user". Volley hands the answer to the listener on the
 * main thread. When the host can't be reached, NetManager moves C.WXTHEME_HOST on to the next host
 * of the online params.
 */
public class WXBaseAPI {

	public interface RequestListener<T> extends Response.Listener<T>, Response.ErrorListener {
	}

	static RequestQueue mQueue;

	public static RequestQueue getQueue() {
		// Lazily built on first use with the application context; not synchronized, so it is used
		// from one thread.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(App.getApp());
		}
		return mQueue;
	}

	public static void get(String api, Map<String, String> params, RequestListener<String> listener) {
		request(Request.Method.GET, api, params, listener);
	}

	public static void post(String api, Map<String, String> params, RequestListener<String> listener) {
		request(Request.Method.POST, api, params, listener);
	}

	/**
	 * A GET sends the params in the URL, a POST as its form body. A null value is left out.
	 */
	static void request(final int method, String api, Map<String, String> params,
			final RequestListener<String> listener) {
		// A copy, so the caller's map is never changed.
		final Map<String, String> p = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					p.put(e.getKey(), e.getValue());
				}
			}
		}
		// Put after the caller's params, so it overrides any "api.user" the caller passed. Signed
		// out, the name is empty and the key is left out.
		if (!TextUtils.isEmpty(Env.get().getUsername())) {
			p.put("api.user", Env.get().getUsername());
		}
		// Read at call time, so a host change made by changeHost applies to the next request.
		String url = C.WXTHEME_HOST + api;
		if (method == Request.Method.GET) {
			// Uri.Builder encodes each key and value. For example, {kind=0} on "theme/list" gives
			// "theme/list?kind=0" after the host.
			Uri.Builder b = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> e : p.entrySet()) {
				b.appendQueryParameter(e.getKey(), e.getValue());
			}
			url = b.build().toString();
		}
		final String requestUrl = url;
		StringRequest request = new StringRequest(method, url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// no answer at all: the host is down or unreachable
				if (error instanceof NetworkError || error instanceof TimeoutError) {
					// Volley's NoConnectionError is a NetworkError too. A server error or a parse
					// error doesn't move the host.
					NetManager.get().changeHost(requestUrl);
				}
				listener.onErrorResponse(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Returning null for a GET keeps the params out of the body, since they are
				// already in the URL.
				return method == Request.Method.POST ? p : null;
			}
		};
		// Turned off so a GET never gets an old cached answer.
		request.setShouldCache(false);
		// sent once: a buy that timed out must not be sent again
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		getQueue().add(request);
	}
}
