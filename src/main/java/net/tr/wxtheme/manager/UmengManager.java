/*
 * Wraps Umeng analytics and update checks behind one lazily created instance. The STAT_ constants
 * are the event IDs that callers pass in. Each typed on... helper builds a fresh HashMap of string
 * attributes and reports it through onEvent(String, HashMap). The context-free onEvent overloads
 * fill in the application context from App.getApp(). The overloads that take a context hand the
 * event directly to MobclickAgent. update() only forwards to UmengUpdateAgent. No state is kept
 * apart from the shared instance.
 */
package net.tr.wxtheme.manager;

import android.content.Context;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

import net.tr.wxtheme.App;

public class UmengManager {

	public static final String PLATFORM_WECHAT="wechat"; //微信
	public static final String PLATFORM_WECHAT_MOMENTS="wechatMoments"; //微信朋友圈
	/**
	 * Each STAT_ string is the event ID sent to MobclickAgent.onEvent. Events reported under a
	 * renamed string are counted apart from earlier ones, so these values must stay stable once
	 * released.
	 */
	public static final String STAT_TOUCHUSERBIND = "TouchUserBind";
	public static final String STAT_TOUCHUSERUPDATE = "TouchUserUpdate";
	public static final String STAT_TOUCHUSERBTN = "TouchUserBtn";
	public static final String STAT_TOUCHUSERUSE = "TouchUserUse"; //我的主题启用
	public static final String STAT_TOUCHTHEMELIKE = "TouchThemeLike"; //点击点赞
	public static final String STAT_TOUCHTHEMEGIFT = "TouchThemeGift"; //点击赠送
	public static final String STAT_TOUCHTHEMEDETAIL = "TouchThemeDetail"; //详情页点击
	public static final String STAT_TOUCHTHEMEDETAILUSE= "TouchThemeDetailUse"; //详情页使用主题
	public static final String STAT_TOUCHTHEMEDETAILUPDATE= "TouchThemeDetailUpdate"; //详情页更新主题
	public static final String STAT_TOUCHTHEMEDETAILBUY= "TouchThemeDetailBuy"; //详情页购买主题
	public static final String STAT_USETHEMSUCCESS = "UseThemeSuccess"; //主题修改成功
	public static final String STAT_USETHEMEERROR = "UseThemeError"; //主题修改失败
	public static final String STAT_USETHEMECANCEL = "UseThemeCancel"; //主题修改取消
	public static final String STAT_PHONENOSUPPORT = "PhoneNoSupport"; //暂时不支持的手机型号
	public static final String STAT_TOUCHTHEMEDETAILSHARE= "TouchThemeDetailShare"; //详情页分享

	public static final String STAT_TOUCHSHAREWEIBO = "TouchShareWeibo"; //详情页分享

	public static final String STAT_TOUCHSHAREWECHATTIMES = "TouchShareWechatTimes"; //详情页分享
	public static final String STAT_TOUCHOPENWECHATTIMES = "TouchOpenWechatTimes"; //详情页打开微信

	public static final String STAT_TOUCHHEARTBTN = "TouchHeartBtn";

	public static final String STAT_TOUCHDONATEPAYBTN = "TouchDonatePayBtn";

	public static final String STAT_TOUCHTASKSHAREBTN = "TouchTaskShareBtn";
	public static final String STAT_TOUCHUSELOCUS = "TouchUseLocus"; //使用简说
	public static final String STAT_TOUCHCLOSEUSELOCUS = "TouchCloseUseLocus"; //关闭简说
	public static final String STAT_TOUCHOPENLOCUS = "TouchOpenLocus"; //打开简说应用
	public static final String STAT_OPENLOCUSWECHAT = "OpenLocusWechat"; //打开微卡应用
	public static final String STAT_TOUCHLOCUSHELP = "TouchLocusHelp"; //设置点击设置帮助
	public static final String STAT_TOUCHLOCUSSWITCH = "TouchLocusSwitch"; //开关简说
	public static final String STAT_TOUCHLOCUSNOTIFY = "TouchLocusNotify"; //设置站内通知
	public static final String STAT_TOUCHLOCUSSETTING = "TouchLocusSetting"; //设置点击设置
	public static final String STAT_TOUCHLOCUSRESET = "TouchLocusReset"; //设置恢复默认
	public static final String STAT_TOUCHLOCUSWALLPAPER= "TouchLocusWallPaper"; //设置壁纸
	public static final String STAT_TOUCHLOCUSWALLPAPERSWITCH= "TouchLocusWallPaperSwitch"; //设置壁纸切换
	public static final String STAT_TOUCHLOCUSTHEME= "TouchLocusTheme"; //详情页点击主题
	public static final String STAT_TOUCHLOCUSMODE= "TouchLocusMode"; //详情页点击模式
	public static final String STAT_TOUCHLOCUSUPGUARDVIP = "TouchLocusUpguardVip"; //设置点击

	public static final String STAT_TOUCHGETCOINBTN = "TouchGetCoinBtn";

	public static final String STAT_TOUCHCLEARCACHE = "TouchClearCache";

	public static final String STAT_UNROOT = "UNROOT";
	public static final String STAT_TOUCHROOT= "TouchRoot";
	public static final String STAT_TOUCHHELP= "TouchHelp";
	public static final String STAT_TOUCHROOTAPPINSTALL = "TouchRootAppInstall";

	public static final String STAT_TOUCHROOTAPPMOREREC = "TouchRootAppMoreRec";
	public static final String STAT_REPLACECOMMAND= "ReplaceCommand";

	public static final String STAT_TOUCHAPPADSINVITE= "TouchAppAdsInvite"; //打开应用广告邀请
	public static final String STAT_TOUCHTASKWAPSBTN= "TouchTaskWapsBtn";// 积分墙数据
	public static final String STAT_TOUCHTASKDIANLE= "TouchTaskDianle"; //点乐积分
	public static final String STAT_TOUCHTASKDONATEBTN= "TouchTaskDonateBtn";//积分捐赠测试
	public static final String STAT_TOUCHTASKFOLLOW= "TouchTaskFollow";//任务关注
	public static final String STAT_TOUCHTASKSHAREAPPADS= "TouchTaskShareAppAds";//应用推荐分享
	public static final String STAT_TOUCHAPPADSINSTALL= "TouchAppAdsInstall";//应用推荐安装
	public static final String STAT_TOUCHAPP= "TouchApp";//应用更多推荐，如移动MM

	/**
	 * Holds the same string as STAT_TOUCHTHEMEGIFT, so gifts reported through onTouchThemeGift
	 * land in the same event as any direct use of that constant.
	 */
	public static final String STAT_ONTOUCHTHEMEGIFT= "TouchThemeGift";//点击赠送


	public static final String STAT_TOUCHCOPYANDOPENWECHAT= "TouchCopyAndOpenWechat";//通过腾讯微信打开失败进行复制
	public static final String STAT_TOUCHOPENLOCUSWALLPAPERPHOTO= "TouchOpenLocusWallPaperPhoto"; //粘贴图片
	public static final String STAT_TOUCHOPENLOCUSWALLPAPERLIB= "TouchOpenLocusWallPaperLib"; //更换壁纸
	public static final String STAT_TOUCHCHECKINBANNER= "TouchCheckinBanner"; //签到界面点击广告
	
	/**
	 * 新首页
	 */
	public static final String STAT_TOUCH_SPLASH_AD = "TouchSplashAD";
	public static final String STAT_TOUCH_OPEN_TOOLBOX= "TouchOpenToolbox"; //工具箱使用
	public static final String STAT_TOUCH_ALIPAY= "TouchAlipay"; //支付宝支付
	public static final String STAT_TOUCH_WECHATPAY= "TouchWechatPay"; //微信支付
	public static final String STAT_TOUCH_EXIT_BANNER= "TouchExitBanner"; //站内横幅广告
	public static final String STAT_TOUCH_OPEN_TOOLBOX_ITEM= "TouchOpenToolboxItem"; //工具箱单个使用
	
	public static final String STAT_TOUCH_OPEN_FONTMANAGER= "TouchOpenFontManager";
	
	/**
	 * DIY应用
	 */
	public static final String STAT_TOUCH_OPEN_DIY= "TouchOpenToolboxDIY"; //工具箱DIY使用
	public static final String STAT_TOUCH_DIY_TEMPLATE= "TouchDIYTemplate"; //DIY模板
	public static final String STAT_TOUCH_DIY_WALLPAPER= "TouchDIYWallPaper"; //DIY背景
	public static final String STAT_TOUCH_DIY_WALLPAPER_TAG= "TouchDIYWallpaperTag"; //DIY背景标签
	public static final String STAT_TOUCH_DIY_KEEP_DIY= "TouchDIYKeepDIY"; //DIY保持效果
	public static final String STAT_TOUCH_DIY_PREVIEW= "TouchDIYPreview"; //DIY预览
	public static final String STAT_TOUCH_DIY_SAVE= "TouchDIYSave"; //DIY保存
	public static final String STAT_TOUCH_DIY_UPGRADE_VIP= "TouchDIYUpgradeVIP"; //DIY升级为VIP
	public static final String STAT_TOUCH_DIY_ALBUM= "TouchDIYAlbum"; //DIY访问相册
	public static final String STAT_TOUCH_MYDIY_UPLOAD = "TouchMyDIYUpload"; //上传模板
	public static final String STAT_TOUCH_MYDIY_DELETE = "TouchMyDIYDelete"; //删除模板
	public static final String STAT_TOUCH_MYDIY_USE = "TouchMyDIYUse"; //使用DIY模板
	
	
	/**
	 * Filled on the first call to get() and reused for every later call; it is never reset.
	 */
	static UmengManager mUmengManager;

	private UmengManager() {
	}

	/**
	 * Creates the instance on first use and returns the same object afterwards. The constructor is
	 * private, so this is the only way to get one.
	 */
	public static UmengManager get(){
		if(mUmengManager== null){
			mUmengManager = new UmengManager();
		}
		return mUmengManager;
	}

	/**
	 * The given context and attribute map go to MobclickAgent unchanged. Every key/value pair
	 * becomes an attribute of this single event occurrence.
	 */
	public void onEvent(Context activity, String event, HashMap<String, String> mapData) {
		MobclickAgent.onEvent(activity, event, mapData);
	}
	public void onEvent(Context activity, String event) {
		MobclickAgent.onEvent(activity, event);
	}
	/**
	 * Uses the application context from App, so code without an Activity at hand can still report.
	 * App.getApp() must already return a context when this is called.
	 */
	public void onEvent(String event, HashMap<String, String> mapData) {
		onEvent(App.getApp(), event, mapData);
	}
	public void onEvent(String event) {
		onEvent(App.getApp(), event);
	}

	public void onTouchLocusSwitch(boolean b) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		// b+"" turns the flag into the text "true" or "false", because the attribute map holds
		// only strings.
		mapData.put("switch", b+"");
		onEvent(STAT_TOUCHLOCUSSWITCH, mapData);
	}

	public void onTouchLocusWallPaperSwitch(boolean b) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("switch", b+"");
		onEvent(STAT_TOUCHLOCUSWALLPAPERSWITCH, mapData);
	}

	/**
	 * The URL is stored as given, with no trimming or encoding, under the "url" attribute.
	 */
	public void onTouchSplashAD(String url) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("url", url);
		onEvent(STAT_TOUCH_SPLASH_AD, mapData);
	}

	/**
	 * The puid argument is recorded under the key "name", not "puid".
	 */
	public void onTouchToolboxItem(String puid) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("name", puid);
		onEvent(STAT_TOUCH_OPEN_TOOLBOX_ITEM, mapData);
	}

	public void onTouchDIYWallpaperItem(String item) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("item", item);
		onEvent(STAT_TOUCH_DIY_WALLPAPER_TAG, mapData);
	}

	public void onTouchLocusMode(String mode) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("mode", mode);
		onEvent(STAT_TOUCHLOCUSMODE, mapData);
	}
	/**
	 * The plan name is reported under the attribute key "type".
	 */
	public void onDonatePay(String planName) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("type", planName);
		onEvent(STAT_TOUCHDONATEPAYBTN, mapData);
	}

	public void onTaskShareEvent(String platform) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("platform", platform);
		onEvent(STAT_TOUCHTASKSHAREBTN, mapData);
	}

	public void onTouchRootAppInstall(String name) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("name", name);
		onEvent(STAT_TOUCHROOTAPPINSTALL, mapData);
	}

	public void onThemeDetailBuy(String title) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("theme", title);
		onEvent(STAT_TOUCHTHEMEDETAILBUY, mapData);

	}

	public void onTouchThemeLike(String title) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("theme", title);
		onEvent(STAT_TOUCHTHEMELIKE, mapData);

	}

	/**
	 * Two attributes go into one event. type is stored as "platform" and title as "theme". For
	 * example, ("Dark", "wechat") sends {platform=wechat, theme=Dark}.
	 */
	public void onTouchThemeGift(String title, String type) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("platform", type);
		mapData.put("theme", title);
		onEvent(STAT_ONTOUCHTHEMEGIFT, mapData);
	}

	public void onThemeDetail(String title) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("theme", title);
		onEvent(STAT_TOUCHTHEMEDETAIL, mapData);

	}

	public void onThemeUseFromDetail(String title) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("theme", title);
		onEvent(STAT_TOUCHTHEMEDETAILUSE, mapData);
	}

	public void onThemeUseFromUser(String title) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("theme", title);
		onEvent(STAT_TOUCHUSERUSE, mapData);
	}

	/**
	 * Unlike the title-based helpers, this stores a package name under the same "theme" key.
	 * Values in that attribute can therefore be either titles or package names, depending on the
	 * event.
	 */
	public void onThemeUpdateFromUser(String themePackageName) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("theme", themePackageName);
		onEvent(STAT_TOUCHUSERUPDATE, mapData);
	}

	/**
	 * Sends the numeric code twice: on its own as "errno", and inside "log" as
	 * fingerprint_ret_path. For example, ret -2 and path /x give errno "-2" and log
	 * "<fingerprint>_-2_/x". This lets failures be grouped by code while keeping the device and
	 * file detail.
	 */
	public void onThemeUseError(int ret, String path) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("errno", ret+"");
		mapData.put("log", Build.FINGERPRINT+"_"+ret+"_"+path);
		onEvent(STAT_USETHEMEERROR, mapData);
	}
	/**
	 * The ""+ prefixes turn each Build field into a String. A null field would become the text
	 * "null" rather than a null map value. "support" records the flag as "true" or "false".
	 */
	public void onReplaceCommand(boolean b){
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("model", ""+Build.MODEL);
		mapData.put("release", ""+Build.VERSION.RELEASE);
		mapData.put("fingerprint", ""+Build.FINGERPRINT);
		mapData.put("support", ""+b);
		onEvent(STAT_REPLACECOMMAND, mapData);
	}

	/**
	 * Both attributes are supplied by the caller. The platform string is not checked against
	 * PLATFORM_WECHAT or PLATFORM_WECHAT_MOMENTS.
	 */
	public void onThemeShareEvent(String theme,String platform) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("platform", platform);
		mapData.put("theme", theme);
		onEvent(STAT_TOUCHTHEMEDETAILSHARE, mapData);

	}

	public void onThemeUpdateFromDetail(String theme) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("theme", theme);
		onEvent(STAT_TOUCHTHEMEDETAILUPDATE, mapData);
	}

	/**
	 * Forwards the given context to UmengUpdateAgent.update. Nothing here runs on the result.
	 */
	public void update(Context ctx) {
		UmengUpdateAgent.update(ctx);
	}


}
