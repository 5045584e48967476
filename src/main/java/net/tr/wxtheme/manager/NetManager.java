/*
 * Rotates the API host among the comma-separated list in the online param avaible_api_hosts and
 * publishes the choice in C.WXTHEME_HOST. The constructor runs init, and changeHost moves
 * round-robin to the next host only when the failing URL has the same host name as the current
 * one.
 */
package net.tr.wxtheme.manager;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import net.tr.wxtheme.common.C;

public class NetManager {
	static NetManager mNetManager;
	int index;
	String[] hosts;
	String host;
	
	private NetManager() {init();};
	
	public static NetManager get() {
		if (mNetManager == null) {
			mNetManager = new NetManager();
		}
		return mNetManager;
	}
	
	public void changeHost(String errorHost) {
		if (!TextUtils.isEmpty(host) && hosts.length > 0) {
			try {
				URL url = new URL(errorHost);
				URL hostUrl = new URL(host);
				if (hostUrl.getHost().equals(url.getHost())) {//errorhost和host 是同一个子域名，更换host
					index = (index + 1) % hosts.length;
					host = hosts[index];
					C.WXTHEME_HOST = host;
				}
			} catch (MalformedURLException e) {
			}
		}
	}
	
	public void init() {
		String api_hosts = OnlineParamsManager.get().getOpVal("avaible_api_hosts");
		if (!TextUtils.isEmpty(api_hosts)) {
			hosts = api_hosts.split(",");
			host = C.WXTHEME_HOST;
			// If the current host is not listed, index stays 0, so the first failure moves to
			// hosts[1].
			int at = Arrays.asList(hosts).indexOf(host);
			if (at >= 0) {
				index = at;
			}
		}
	}
}
