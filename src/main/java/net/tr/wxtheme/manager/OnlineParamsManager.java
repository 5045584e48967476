/*
 * Stores remotely synced configuration values through SharedPreManager and turns them into typed
 * settings, each with its own fallback. Every string lookup goes through getOpVal(key). When the
 * device language is not Chinese, it tries an "en_"-prefixed key first and then the bare key, so a
 * localized value wins where one exists. JSON-valued settings are parsed again on each call. A
 * parse failure is printed, and the getter then returns either null or a built-in default object,
 * depending on which getter it is. Sync time and install time are kept as long values, and
 * updateOnlineConfig hands the refresh to WXAPIHelper.
 */
package net.tr.wxtheme.manager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineParamsManager {
	/**
	 * Lazily created shared instance handed out by get(). The constructor is private, so every
	 * caller goes through get().
	 */
	static OnlineParamsManager mOnlineParamsManager;
	
	public static final String KEY_INSTALL_TIME          = "install_time";
	/**
	 * KEY_SYNC_TIME and KEY_INSTALL_TIME go through the long-valued setOptimes/getOpTimes store,
	 * not the string store that getOpVal reads.
	 */
	public static final String KEY_SYNC_TIME  	         = "last_modify";
	public static final String KEY_APP_ADS  	         = "app_ads";
	public static final String KEY_SILENT_INSTALL  	     = "app_install";
	public static final String KEY_TASK_LIST  	         = "task_list";
	public static final String KEY_AVAIBLE_API_HOSTS     = "avaible_api_hosts";
	public static final String KEY_TASK_SHARE_TITLE      = "task_share_title";
	public static final String KEY_TASK_SHARE_IMAGE      = "task_share_image";
	public static final String KEY_TASK_SHARE_URL        = "task_share_url";
	public static final String KEY_QINIU_HOST            = "qiniu_host";
	public static final String KEY_SHOW_WDJ_ADS          = "show_wdj_ads";
	public static final String KEY_TASK_SHARE_WEIBO_TEXT = "task_share_weibo_text";
	public static final String KEY_TASK_SHARE_DESCRIPTION= "task_share_description";
	public static final String KEY_CHECKIN_ADS           = "checkin_ads";
	public static final String KEY_EXIT_ADS              = "exit_ads";
	public static final String KEY_SHARE_AD_IMAGE        = "share_ad_image";
	public static final String KEY_DEBUG_USER            = "debug_users";
	public static final String KEY_DEBUG_LINK            = "debug_link";
	public static final String KEY_WECHAT_KEY            = "wechat_key";
	public static final String KEY_WECHAT_SECRET         = "wechat_secret";
	public static final String KEY_WECHAT_MP             = "wechat_mp";
	public static final String KEY_ROOT_APPS             = "root_apps";
	public static final String KEY_ROOT_URL              = "root_url";
	public static final String KEY_SUPPORT_WECHATPAY     = "support_wechatpay";
	public static final String KEY_TOOLBOX_NEW           = "toolbox_new_flag";
	public static final String KEY_TOOLBOX_EXTRA_DATA    = "toolbox_extend_data";
	public static final String KEY_SPLASH_AD             = "splash_ad";
	public static final String KEY_CHECKIN_SHARE_TEXT    = "checkin_share_text";
	public static final String KEY_CHECKIN_SHARE_PIC     = "checkin_share_pic";
	public static final String KEY_CHECKIN_SHARE_TYPE    = "checkin_share_type";
	public static final String KEY_FONT_MANAGER_DOWNLOAD_URL
	                                                     = "font_manager_download_url";
	public static final String KEY_REC_APP               = "rec_app";
	public static final String KEY_THEME_SHARE           = "theme_share";
	public static final String KEY_THEME_SHARE_URL       = "theme_share_url";
	public static final String KEY_LOCUS_HELP_URL        = "locus_help_url";
	public static final String KEY_HELP_URL              = "help_url";
	
	
	boolean isInitialize;
	private OnlineParamsManager() {
	}
	
	public static OnlineParamsManager get() {
		if(mOnlineParamsManager == null)
			mOnlineParamsManager = new OnlineParamsManager();
		return mOnlineParamsManager;
	}
		
	public void setOpSyncTime(long time) {
		SharedPreManager.get().setOptimes(KEY_SYNC_TIME, time);
	}
	
	/**
	 * Writes under exactly the key given, with no language prefix added. To set the value that
	 * non-Chinese lookups see first, a caller must pass the "en_"-prefixed key itself.
	 */
	public void setOpVal(String key, String value) {
		SharedPreManager.get().setOpVal(key, value);
	}
	
	public long getOpSyncTime() {
		return SharedPreManager.get().getOpTimes(KEY_SYNC_TIME);
	}
	
	public long getInstallTime() {
		return SharedPreManager.get().getOpTimes(KEY_INSTALL_TIME);
	}
	
	public void setInstallTime(long time) {
		SharedPreManager.get().setOptimes(KEY_INSTALL_TIME, time);
	}
	
	/**
	 * A null or empty lookup result, after getOpVal's own fallback, becomes defaultValue. For
	 * example, getOpVal(KEY_TOOLBOX_NEW, "0") gives "0" when neither "en_toolbox_new_flag" nor
	 * "toolbox_new_flag" holds text.
	 */
	public String getOpVal(String key, String defaultValue) {
		String value = getOpVal(key);
		
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}
		
	/**
	 * Lookup order for a non-Chinese language setting: "en_help_url" first, then "help_url" if
	 * that is empty. For Chinese the prefix is empty, so both reads hit the same key. The result
	 * can still be null or empty when nothing is stored.
	 */
	public String getOpVal(String key) {
		String keyprefix = "";
		if(!PhoneManager.get().isChineseLanguage())
			keyprefix = "en_";
		String result = SharedPreManager.get().getOpVal(keyprefix + key);
		
		// The bare key replaces the localized result only when the bare key has text. Otherwise
		// the original null or empty result is returned unchanged.
		if(TextUtils.isEmpty(result)) {
			String fallback = SharedPreManager.get().getOpVal(key);
			 if(!TextUtils.isEmpty(fallback))
				 return fallback;
		}
		
		return result;
	}
	
	/**
	 * Only delegates the sync. Any change to stored values happens inside
	 * WXAPIHelper.onlineParamsSync.
	 */
	public void updateOnlineConfig() {
		WXAPIHelper.get().onlineParamsSync();
	}
	
	/**
	 * 获取微信MP(公众号ID)
	 * 
	 * @return
	 */
	public String getWechatMP() {
		return getOpVal(KEY_WECHAT_MP, "demo_account");
	}
	
	public String getQiniuHost() {
		return getOpVal(KEY_QINIU_HOST, "http://assets-cdn.example/");
	}
	
	/**
	 * Returns null when the value is missing, blank after trimming, or not valid JSON, so callers
	 * must null-check. getSplash below follows the same rule.
	 */
	public JSONObject getSilentInstall() {
		String value = getOpVal(KEY_SILENT_INSTALL);
		if(null !=  value && !"".equals(value.trim())) {
			try {
				return new JSONObject(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	   return null;	
	}
	
	public String getShareWeiboText() {
		String result = getOpVal(KEY_TASK_SHARE_WEIBO_TEXT);
		// Any empty stored value, including an empty localized and bare key, yields the built-in
		// share text.
		if(TextUtils.isEmpty(result))
			result = "哇哈哈~终于给微信换主题啦，真漂亮，超喜欢的！@微信主题助手 一键给微信换装，超赞主题设计。已支持iOS与安卓系统。使用方式请戳->http://app.theme-site.example/theme/down?v=wb";
		
		return result;
	}
	
	public JSONObject getSplash() {
		String value = getOpVal(KEY_SPLASH_AD);
		if(null !=  value && !"".equals(value.trim())) {
			try {
				return  new JSONObject(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	   return null;	
	}
	
	
	/**
	 * Unlike getSilentInstall, this never returns null. A missing or unparsable value falls
	 * through to a default object whose "v" is the string "0". The final empty object is reached
	 * only if that literal itself fails to parse.
	 */
	public JSONObject getCheckinAds() {
		try {
			String json = getOpVal(KEY_CHECKIN_ADS);
			if(!TextUtils.isEmpty(json))
				return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			 //示例
			return new JSONObject("{'v':'0'}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	/**
	 * Same fallback chain as getCheckinAds, read from KEY_EXIT_ADS.
	 */
	public JSONObject getExitAds() {
		try {
			String json = getOpVal(KEY_EXIT_ADS);
			if(!TextUtils.isEmpty(json))
				return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			return new JSONObject("{'v':'0'}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	/**
	 * 工具箱是否有新内容
	 * @return
	 */
	public boolean hasToolboxNew() {
		// Only the exact string "1" counts as new. A missing value defaults to "0" and gives
		// false, and other text such as "true" also gives false.
		String newOp = getOpVal(KEY_TOOLBOX_NEW, "0");
		if("1".equals(newOp)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 获取分享广告图片地址
	 * @return
	 */
	public String getShareAD() {
		return getOpVal(KEY_SHARE_AD_IMAGE, "http://sample-cdn.example/ad.jpg");
	}
	
	/**
	 * 判断是否应该支持微信支付
	 * @return
	 */
	public boolean isSupportWechatPay() {
		// Defaults to "1", so this is on unless a stored value says otherwise. Any stored text
		// other than "1", such as "0" or "yes", turns it off.
		String op = getOpVal(KEY_SUPPORT_WECHATPAY, "1");
		
		if("1".equals(op)) {
			return true;
		}
		
		return false;
		
	}
	
	public String getCheckinShareText() {
		return getOpVal(KEY_CHECKIN_SHARE_TEXT, "哇哈哈~终于给微信换主题啦，真漂亮，超喜欢的！#微信主题助手#一键给微信换装，超赞主题设计。已支持iOS与安卓系统。使用方式请戳->http://app.theme-site.example/theme/down");
	}
	
	/**
	 * When the stored value is missing or unparsable, returns a built-in object holding a
	 * top-level "u" and an "apps" array of two entries.
	 */
	public JSONObject getRootAds() {
		try {
			String json = getOpVal(KEY_ROOT_APPS);
			if(!TextUtils.isEmpty(json))
				return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
//			{i=图标，d=描述， u=下载地址，n-名字}
			return new JSONObject("{'u':'http://app.media-host.example/weixin/download.php?action=360root'," +
					"'apps':[" +
					"{'i':'http://img.media-host.example/mf/msimg/theme/360root.png','n':'360超级ROOT','d':'一款最安全、最全面、最高效的ROOT授权软件!','u':'http://app.media-host.example/weixin/download.php?action=360root'}," +
					"{'i':'http://store-cdn.example/tm/1711356d206c59d5568808c157597a582a3d2007.png','n':'微信保镖','d':'微信锁屏主题，快速保护你的聊天隐私!','u':'http://img.media-host.example/mf/apk/WechatLock_1.2.apk'}" +
					"]" +
					"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	/**
	 * 获取主题分享信息
	 * @return
	 */
	public JSONObject getThemeShare() {
		// The built-in "t" and "u" strings hold %1$s and %2$s format placeholders, which this
		// method returns unfilled.
		try {
			String json = getOpVal(KEY_THEME_SHARE);
			if(!TextUtils.isEmpty(json))
				return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
//			t=文字，u=链接，c=描述
			return new JSONObject("{'v':'1'," +
					"'t':'我超喜欢这套《%1$s》微信主题，求人品爆发，小伙伴帮帮忙！'," +
					"'u':'http://themed.theme-site.example/web/friendshelp/%1$s/%2$s/'," +
					"'c':'微信主题助手：一键给微信换肤'" +
					"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	/**
	 * 获取推荐应用
	 * @return
	 */
	public JSONObject getRecApp() {
		try {
			String json = getOpVal(KEY_REC_APP);
			if(!TextUtils.isEmpty(json))
				return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Here the default "v" is the number 0, while getCheckinAds and getExitAds use the
			// string "0".
			return new JSONObject("{'v':0}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	public String getToolboxExtra() {
		return getOpVal(KEY_TOOLBOX_EXTRA_DATA);
	}
	
	public String getFontManagerUrl() {
		// Passing null as the default means an empty stored value comes back as null rather than
		// "".
		return getOpVal(KEY_FONT_MANAGER_DOWNLOAD_URL,null);
	}
	
	
	/**
	 * 获取测试链接
	 * @return
	 */
	public String getDebugLink() {
		// There is no default, so this returns whatever the lookup yields, possibly null or empty.
		// getDebugUser behaves the same way.
		String link = getOpVal(KEY_DEBUG_LINK);
		
		return link;
	}
	
	public String getLocusHelpUrl() {
		String defaultUrl = "http://ms.media-host.example/wechat_lock/help";
		String link = getOpVal(KEY_LOCUS_HELP_URL);
		
		// A null or empty stored value yields the built-in help address.
		if(TextUtils.isEmpty(link))
			return defaultUrl;
		
		return link;
	}
	
	/**
	 * 获取测试用户
	 * @return
	 */
	public String getDebugUser() {
		String user = getOpVal(KEY_DEBUG_USER);
		
		return user;
	}
}
