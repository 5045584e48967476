/*
 * Every public call builds a path and a parameter map, and get, post or request hands them to
 * WXBaseAPI. The listener there stores the cache, applies any user found in the answer, then calls
 * the caller's listener. With a cache key, the stored text is posted to the main-thread handler
 * before the request is sent. Some calls wrap the caller's listener to act on the answer first
 * (task claims, DIY lists, QQ sign-in), and the background syncs pass listeners that ignore errors
 * and cache.
 */
package net.tr.wxtheme.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tr.wxtheme.api.WXBaseAPI;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.model.MPush;
import net.tr.wxtheme.model.MWechatTimes;
import net.tr.wxtheme.utils.Cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server API. Every answer comes to the listener on the main thread: onSuccess with the
 * server's JSON, onError with the error body ({"errno":..,"error":..}) or, when no server answered,
 * the network error's text. The first page of the lists is kept in Cache under its URL and given to
 * onCache before the server answers. An answer that carries the user ({"user":{..}}: sign-up,
 * bindings, VIP, task claims) first becomes the signed-in user of Env / UserManager.
 */
public class WXAPIHelper {

	public interface OnResponseListener {
		void onCache(String data);

		void onSuccess(String data);

		void onError(String error);
	}

	/** Told the outcome of qqLogin when the activity that starts it is one. */
	public interface LoginCallback {
		void callback();

		void fail();
	}

	static WXAPIHelper mWXAPIHelper;
	/**
	 * Bound to the main looper, so everything posted through it runs on the UI thread, whatever
	 * thread calls in.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	private WXAPIHelper() {
	}

	public static WXAPIHelper get() {
		if (mWXAPIHelper == null) {
			mWXAPIHelper = new WXAPIHelper();
		}
		return mWXAPIHelper;
	}

	/**
	 * Reads alternating key and value pairs: params("id", "7", "type", "qq") gives {id=7,
	 * type=qq}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated
	 * key keeps its last value.
	 */
	static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	void get(String api, Map<String, String> params, OnResponseListener l) {
		request(false, api, params, null, l);
	}

	void post(String api, Map<String, String> params, OnResponseListener l) {
		request(true, api, params, null, l);
	}

	/**
	 * With a cacheKey the cached answer goes to onCache first, and the server's answer is kept
	 * under that key.
	 */
	void request(boolean post, String api, Map<String, String> params, final String cacheKey,
			final OnResponseListener l) {
		if (cacheKey != null && l != null) {
			// The cache is looked up by the key's int hashCode, the same value used when storing
			// below.
			final String cache = Cache.getJsonCacheValue(cacheKey.hashCode());
			if (cache != null) {
				// Posting instead of calling directly means onCache runs on the main thread, even
				// when request is called from another thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						l.onCache(cache);
					}
				});
			}
		}
		WXBaseAPI.RequestListener<String> listener = new WXBaseAPI.RequestListener<String>() {
			@Override
			public void onResponse(String response) {
				if (cacheKey != null) {
					// Every answer overwrites the stored one, so the next call's onCache shows the
					// latest first page.
					Cache.putJsonCache(cacheKey.hashCode(), response);
				}
				// Any user in the answer is applied before the caller's onSuccess runs.
				setUser(response);
				if (l != null) {
					l.onSuccess(response);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (l != null) {
					l.onError(getErrorText(error));
				}
			}
		};
		if (post) {
			WXBaseAPI.post(api, params, listener);
		} else {
			WXBaseAPI.get(api, params, listener);
		}
	}

	static String getErrorText(VolleyError error) {
		// When a server answered, its body is the error text. With no answer, networkResponse is
		// null and the error's toString is used instead.
		if (error.networkResponse != null && error.networkResponse.data != null) {
			try {
				// UTF-8 is always supported, so the empty catch only falls through to the toString
				// text.
				return new String(error.networkResponse.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return String.valueOf(error);
	}

	/** The user of an answer becomes the signed-in user; another user switches the database. */
	void setUser(String response) {
		try {
			// optJSONObject gives null for a missing or non-object user, so most answers skip this
			// block. An answer that is a JSON array throws and is caught below.
			JSONObject user = new JSONObject(response).optJSONObject("user");
			if (user != null) {
				String name = user.getString("username");
				// Only a different username switches users; the same name just refreshes the
				// fields below.
				if (!name.equals(Env.get().getUsername())) {
					UserManager.get().setUser(name);
				}
				for (Iterator<String> it = user.keys(); it.hasNext();) {
					String key = it.next();
					// Every field is stored as a string through getString, so a number 100 becomes
					// "100".
					UserManager.get().set(key, user.getString(key));
				}
			}
		} catch (JSONException e) {
			// not an object: nothing about the user
		}
	}

	public void onlineParamsSync() {
		get("params", null, new OnResponseListener() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// getJSONObject throws when params is missing, and the catch then skips the
					// sync time and the NetManager init as well.
					JSONObject params = json.getJSONObject("params");
					for (Iterator<String> it = params.keys(); it.hasNext();) {
						String key = it.next();
						OnlineParamsManager.get().setOpVal(key, params.getString(key));
					}
					OnlineParamsManager.get().setOpSyncTime(json.getLong("last_modify"));
					// the API host list may have changed
					NetManager.get().init();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
			}

			@Override
			public void onCache(String data) {
			}
		});
	}

	/** A new user of this device. */
	public void signup(OnResponseListener l) {
		post("user/signup", params("api.did", PhoneManager.get().getDeviceId()), l);
	}

	/** Binds the verified phone; a phone bound before signs in to its account. */
	public void bindMobile(String phone, OnResponseListener l) {
		post("user/bind", params("type", "mobile", "value", phone), l);
	}

	public void bindWechat(String openid, JSONObject userInfo, OnResponseListener l) {
		// optString with a null fallback sends null for a missing nickname or headimgurl.
		post("user/bind", params("type", "wechat", "value", openid, "name", userInfo.optString("nickname", null),
				"cover", userInfo.optString("headimgurl", null)), l);
	}

	/** Signs in to QQ (ShareSDK's QQ platform), then binds the QQ account. */
	public void qqLogin(final Activity activity, final OnResponseListener l) {
		// Only an activity that implements LoginCallback is told the outcome, while l is always
		// told.
		final LoginCallback callback = activity instanceof LoginCallback ? (LoginCallback) activity : null;
		final OnResponseListener bind = new OnResponseListener() {
			@Override
			public void onSuccess(String data) {
				l.onSuccess(data);
				if (callback != null) {
					callback.callback();
				}
			}

			@Override
			public void onError(String error) {
				l.onError(error);
				if (callback != null) {
					callback.fail();
				}
			}

			@Override
			public void onCache(String data) {
			}
		};
		Platform qq = ShareSDK.getPlatform(activity, "QQ");
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
				// The bind request is moved onto the main thread through the handler, whatever
				// thread the platform calls back on.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The QQ user id is the bound value and the QQ user name is its name, both
						// read from the platform's stored data after sign-in.
						post("user/bind", params("type", "qq", "value", platform.getDb().getUserId(), "name",
								platform.getDb().getUserName()), bind);
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, final Throwable t) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						bind.onError(String.valueOf(t));
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// A cancel takes the error path with a null throwable, so l.onError receives the
				// text "null".
				onError(platform, action, null);
			}
		});
		// showUser(null) starts the QQ sign-in, and its result comes back through the listener set
		// above.
		qq.showUser(null);
	}

	/** order null for the recommended themes, "new" for the newest. */
	public void getThemeList(int page, String order, OnResponseListener l) {
		// Page 2 with order "new" gives C.API_THEME + "?api.page=2&kind=1&order=new". Only page 1
		// uses its URL as a cache key, so later pages are never cached.
		String api = C.API_THEME + "?api.page=" + page + "&kind=1" + (order == null ? "" : "&order=" + order);
		request(false, api, null, page == 1 ? api : null, l);
	}

	public void getOfficialThemeList(int page, OnResponseListener l) {
		// Works like getThemeList but sends kind=0 and no order. Again, only page 1 is cached.
		String api = C.API_THEME + "?api.page=" + page + "&kind=0";
		request(false, api, null, page == 1 ? api : null, l);
	}

	/** {purchase, like, extra: the theme} */
	public void getThemeInfo(String themeId, OnResponseListener l) {
		get("theme/info", params("id", themeId), l);
	}

	/** {like_cnt} */
	public void doThemeLike(String themeId, OnResponseListener l) {
		post("theme/like", params("id", themeId), l);
	}

	/** {cost, time, version}; errno 5006 when the coins are short. */
	public void buyTheme(String themeId, OnResponseListener l) {
		post("theme/buy", params("id", themeId), l);
	}

	/**
	 * The theme's packages, one a WeChat version; with the version in use, only newer ones.
	 * errno 5002 when the theme is not bought.
	 */
	public void getThemePackage(String themeId, String version, OnResponseListener l) {
		get("theme/package", params("id", themeId, "version", version), l);
	}

	public void getMyTheme(int page, OnResponseListener l) {
		get("theme/mine", params("api.page", "" + page), l);
	}

	/** {cost, vip} */
	public void getVipCost(OnResponseListener l) {
		get("vip/cost", null, l);
	}

	/** errno 5006 when the coins are short. */
	public void buyVip(OnResponseListener l) {
		post("vip/buy", null, l);
	}

	public void getTemplateList(int page, OnResponseListener l) {
		String api = C.API_TEMPLATE_LIST + "?api.page=" + page;
		request(false, api, null, page == 1 ? api : null, l);
	}

	/** errno 4006 for a user without VIP, another errno when the DIY quota is used up. */
	public void isCanAddDIYTheme(OnResponseListener l) {
		get("diy/quota", null, l);
	}

	/** {data: [{status: MTheme.StatusDIY code}], diyid: the DIY theme in use} */
	public void isCanUseDIYTheme(OnResponseListener l) {
		get("diy/status", null, l);
	}

	/** {package: [..]}, versions one of MThemePackage.Wechat.VERSIONS_* */
	public void getDIYPackage(String versions, OnResponseListener l) {
		get("diy/package", params("versions", versions), l);
	}

	public void useDIYTheme(String diyId, OnResponseListener l) {
		post("diy/use", params("id", diyId), l);
	}

	/**
	 * The uploaded DIY themes, then the ones only saved here ("is_online" false), whose thumb is
	 * handed on as an uploaded theme's is, in "images".
	 */
	public void getMyDIYTheme(final OnResponseListener l) {
		// The local works are read once and reused for both onCache and onSuccess, so both lists
		// carry the same local entries.
		final JSONArray local = DIYManager.get().getLocalData();
		try {
			for (int i = 0; i < local.length(); i++) {
				// put returns the same object, so the flag is written into the local array itself.
				JSONObject work = local.getJSONObject(i).put("is_online", false);
				if (work.has("thumb")) {
					// Wraps the thumb as [{image_type: "thumb", image_url: thumb}], the shape the
					// uploaded themes use.
					work.put("images", new JSONArray().put(new JSONObject().put("image_type", "thumb").put("image_url", work.getString("thumb"))));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The local works go to onCache right away, through the main-thread handler, before the
		// server list is requested.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onCache(local.toString());
			}
		});
		get("diy/mine", null, new OnResponseListener() {
			@Override
			public void onSuccess(String data) {
				try {
					// Server works come first and local ones are appended. If the answer is not an
					// array, the raw server text is passed on unchanged.
					JSONArray all = new JSONArray(data);
					for (int i = 0; i < local.length(); i++) {
						all.put(local.get(i));
					}
					data = all.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				l.onSuccess(data);
			}

			@Override
			public void onError(String error) {
				l.onError(error);
			}

			@Override
			public void onCache(String data) {
			}
		});
	}

	/** Stores the uploaded DIY theme id with its images [{image_type, image_url}]. */
	public void updateDIYTheme(String id, JSONArray images, OnResponseListener l) {
		post("diy/update", params("id", id, "images", images.toString()), l);
	}

	public void deleteDIYTheme(String id, OnResponseListener l) {
		post("diy/delete", params("id", id), l);
	}

	/** {uptoken} for the Qiniu uploads */
	public void getUploadToken(OnResponseListener l) {
		get("diy/uptoken", null, l);
	}

	/** {drawables: {welcome, home_bg_h, chatting_bg_purecolor_thumb_h}} */
	public void getWechatConfig(OnResponseListener l) {
		get("wechat/config", null, l);
	}

	public void getImagelibcatalog(OnResponseListener l) {
		// The path itself is the cache key, so a stored catalog is shown first on every call.
		request(false, "imagelib/catalog", null, "imagelib/catalog", l);
	}

	/** [{thumbimgurl, originalimgurl}] of one catalog */
	public void getImageLib(String catalogId, int page, int size, OnResponseListener l) {
		String api = "imagelib?catalog=" + catalogId + "&api.page=" + page + "&size=" + size;
		request(false, api, null, page == 1 ? api : null, l);
	}

	/** [{icon, name, description, url}] */
	public void getAppRecommend(OnResponseListener l) {
		get("app/recommend", null, l);
	}

	/** The user's orders (payment record): [{id, name, price (cents), channel, status, time}]. */
	public void getPayRecord(OnResponseListener l) {
		get("pay/orders", null, l);
	}

	/** [{id, name, value (cents)}] */
	public void getPlan(OnResponseListener l) {
		request(false, "pay/plan", null, "pay/plan", l);
	}

	/**
	 * Claims the coins of a task: {valid, cost}. A valid claim marks the task done here (check-in
	 * for today).
	 */
	public void doTask(final String task, final OnResponseListener l) {
		post("task", params("task", task), new OnResponseListener() {
			@Override
			public void onSuccess(String data) {
				try {
					// getBoolean throws when valid is missing, which skips the marking but still
					// passes the answer on.
					if (new JSONObject(data).getBoolean("valid")) {
						// A check-in is recorded by date through SharedPreManager, while other
						// tasks go through TaskManager.
						if (TaskManager.TASK_CHECK_IN.equals(task)) {
							SharedPreManager.get().taskDate(task);
						} else {
							TaskManager.get().setTaskDone(task);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				l.onSuccess(data);
			}

			@Override
			public void onError(String error) {
				l.onError(error);
			}

			@Override
			public void onCache(String data) {
			}
		});
	}

	/** {code} to send to the WeChat account; errno 5009 once it was sent. */
	public void getCouponcode(OnResponseListener l) {
		get("coupon/code", null, l);
	}

	/** Stores the server's pushes for the lock screen to show. */
	public void getSimulatePush() {
		get("push/simulate", null, new OnResponseListener() {
			@Override
			public void onSuccess(String data) {
				try {
					DatabaseHelper.get().setSimulatePush(MPush.parse(new JSONArray(data)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
			}

			@Override
			public void onCache(String data) {
			}
		});
	}

	/** Reports the WeChat opens of past days; they are then marked as pushed. */
	public void pushWechatOpenCount(List list) {
		// Each day becomes {date, count}. A JSONException stops the loop, so only the days built
		// so far are sent.
		JSONArray days = new JSONArray();
		try {
			for (MWechatTimes t : (List<MWechatTimes>) list) {
				days.put(new JSONObject().put("date", t.getDate()).put("count", t.getCount()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty list sends nothing and leaves the days unmarked.
		if (days.length() == 0) {
			return;
		}
		post("wechat/opens", params("data", days.toString()), new OnResponseListener() {
			@Override
			public void onSuccess(String data) {
				// The days are marked only on success, so a failed post leaves them unmarked.
				LocusManager.get().setPushWechatOpenTimeList();
			}

			@Override
			public void onError(String error) {
			}

			@Override
			public void onCache(String data) {
			}
		});
	}
}
