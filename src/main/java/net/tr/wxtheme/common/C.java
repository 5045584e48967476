/*
 * Holds the server host, API paths and channel lists.
 */
package net.tr.wxtheme.common;

/**
 * Constants. WXTHEME_HOST is not final: NetManager.changeHost moves it to the next host of the
 * online param "avaible_api_hosts". Its first value comes from the system property
 * "wxtheme.host", so a run can point the app at another server.
 */
public class C {
	/**
	 * Static initializers run in order, so this is set before ALIPAY_CALLBACK_URL reads it.
	 */
	public static String WXTHEME_HOST = System.getProperty("wxtheme.host", "http://api.theme-host.example/");

	/*
	 * API paths under WXTHEME_HOST (requests go to WXTHEME_HOST + path, so a host change reaches
	 * them). The first pages are cached under the path and its query, e.g. API_THEME +
	 * "?api.page=1&kind=0|1" and API_TEMPLATE_LIST + "?api.page=1".
	 */
	public static final String API_THEME = "theme/list";
	public static final String API_TEMPLATE_LIST = "diy/template/list";
	/**
	 * Built once when C loads, from the host of that moment, so it keeps the first host even after
	 * changeHost moves WXTHEME_HOST.
	 */
	public static final String ALIPAY_CALLBACK_URL = WXTHEME_HOST + "payment/alipay/notify";

	/** Channels (AppManager.getChannel) that show the offer walls on the mission screen. */
	public static final String[] SHOW_MONEYWALL_CHANNELS_MISSION = { "official", "youmi", "domob" };
	/** Channels that show the offer-wall window instead of the coins dialog when coins run short. */
	public static final String[] SHOW_MONEYWALL_CHANNELS_NOMONEY = { "official" };
}
