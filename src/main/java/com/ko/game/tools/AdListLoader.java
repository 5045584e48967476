/*
 * Fetches the full banner ad list on a background thread and appends each entry as an AdInfo to
 * the MiApiConnect singleton's banner list. It stores the ad queue, then asks the owning QD to
 * show the next ad. The request mode follows Bota.testMode. A network failure reports to the
 * listener and shows nothing, while a parse failure or a non-success state still falls through to
 * showing an ad from whatever the lists already hold.
 */
package com.ko.game.tools;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载banner列表
 *
 */
final class AdListLoader implements Runnable {
	final QD owner;

	AdListLoader(final QD owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The two branches differ only in the mode value appended to the base parameters.
		String resultString = Bota.testMode ? (HttpHelper
				.get("http://banner.adservice.example/api/sdk/ad/gets?",
						(new StringBuilder(String.valueOf(this.owner.baseParams)).append("&mode=test&from=banner&").toString())))
				: (HttpHelper.get("http://banner.adservice.example/api/sdk/ad/gets?",
						(new StringBuilder(String.valueOf(this.owner.baseParams)).append("&mode=deploy&from=banner&").toString())));
		// Null and empty responses are both treated as network errors.
		if (resultString == null || resultString.length() == 0) {
			this.owner.listener
					.getDisplayAdResponseFailed("Network error.");
		} else {
			try {
				JSONObject resultJSON = new JSONObject(resultString);
				if (resultJSON.getString("state").equalsIgnoreCase("success")) {
					JSONObject adsInformation = new JSONObject(resultJSON.getString("data"));
					JSONObject existingAds = new JSONObject(adsInformation.getString("addata"));
					Iterator<String> keyItr = existingAds.keys();
					while (keyItr.hasNext()) {
						String adIndex = keyItr.next();
						JSONObject adJson = new JSONObject(existingAds.getString(adIndex));
	
						// The string fields are cast directly, so they must be JSON strings. ad_id
						// and click_event are concatenated into strings first, so numbers or
						// strings both work, and they are then parsed with Integer.valueOf below.
						String packageName = (String) adJson.get("package_name");
						String adId = ""+ adJson.get("ad_id");
						String appName = (String) adJson.get("app_name");
						String pictureUrl = (String) adJson.get("picture_url");
						String clickEvent = "" + adJson.get("click_event");
						String targetUrl = (String) adJson.get("target_url");
						String trackId = (String) adJson.get("track_id");
						AdInfo adObj = new AdInfo();
						adObj.adId = adId;
						adObj.targetUrl = targetUrl;
						adObj.appName = appName;
						adObj.packageName = packageName;
						adObj.adIdValue = Integer.valueOf(adId);
						adObj.trackId = trackId;
						adObj.pictureUrl = pictureUrl;
						adObj.clickEvent = Integer.valueOf(clickEvent);
						// This appends to the shared list; nothing in this method clears it first.
						MiApiConnect.getMiapiConnectInstance().getBannerAds().add(adObj);
					}
					JSONArray queueJSON = new JSONArray(adsInformation.getString("adqueue"));
					MiApiConnect.getMiapiConnectInstance().setBannerQueue(queueJSON);
				}
			}catch(JSONException e) {
			}
			// Reached after a success, a non-success state or a swallowed JSONException alike; the
			// same index is passed as both arguments.
			int iniIndex = this.owner.nextAdIndex();
			this.owner.showAd(iniIndex,iniIndex);
		}
	}
}
