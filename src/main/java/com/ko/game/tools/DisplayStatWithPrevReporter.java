/*
 * Same display report as DisplayStatReporter, sending position, visibility and the last accepted
 * ad id. It also records the shown ad id and its queue index on the MiApiConnect singleton. The
 * singleton update happens whatever the server answers. The stored previous id changes only on a
 * success state.
 */
package com.ko.game.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告发送展示事件，并记录上一个广告
 *
 */
final class DisplayStatWithPrevReporter implements Runnable {
	final QD owner;
	private final String adId;
	private final String trackId;
	private final int prevAdNum;

	DisplayStatWithPrevReporter(final QD owner,
			final String adId, final String trackId, final int prevAdNum) {
		this.owner = owner;
		this.adId = adId;
		this.trackId = trackId;
		this.prevAdNum = prevAdNum;
	}

	@Override
	public final void run() {

		// x and y come from getLocationOnScreen in that order and are sent as posi=XxY.
		final int[] viewPositionArray = new int[2];
		this.owner.adView.getLocationOnScreen(viewPositionArray);
		final int adViewX = viewPositionArray[0];
		final int adViewY = viewPositionArray[1];
		final int visibility = this.owner.adView.getVisibility();
		String lastAdId = new PrefsHelper(this.owner.context,
				"miapibpre").get("miapibpreid");
		String resultString;
		// The last_ad_id parameter is omitted when nothing has been stored yet.
		if (lastAdId == null) {
			resultString = HttpHelper
					.get("http://banner.adservice.example/api/sdk/stat/displayed?",
							(new StringBuilder(String
									.valueOf(this.owner.baseParams))
									.append("&ad_id=").append(this.adId)
									.append("&track_id=").append(this.trackId)
									.append("&posi=").append(adViewX)
									.append("x").append(adViewY).append("&vis=")
									.append(visibility).append("&&from=banner&")
									.toString()));
		} else {
			resultString = HttpHelper
					.get("http://banner.adservice.example/api/sdk/stat/displayed?",
							(new StringBuilder(String
									.valueOf(this.owner.baseParams))
									.append("&ad_id=").append(this.adId)
									.append("&track_id=").append(this.trackId)
									.append("&posi=").append(adViewX)
									.append("x").append(adViewY).append("&vis=")
									.append(visibility)
									.append("&last_ad_id=").append(lastAdId)
									.append("&&from=banner&").toString()));
		}
		// These follow what was shown, not what the server accepted. adId must be numeric, or
		// Integer.valueOf throws NumberFormatException after the request has already gone out.
		MiApiConnect.getMiapiConnectInstance().prevAdId = Integer.valueOf(adId);
		MiApiConnect.getMiapiConnectInstance().prevQueueIndex = prevAdNum;
		// Only a parsed success state moves the stored previous id to this ad.
		if (resultString != null && resultString.length() != 0) {
			try {

				JSONObject resultObject = new JSONObject(resultString);
				if (resultObject.getString("state").equalsIgnoreCase("success")) {
					new PrefsHelper(owner.context,
							"miapibpre").put("miapibpreid",this.adId);
				}
			} catch (JSONException e) {
			}
		}
	}

}
