/*
 * Reports an app activation to the stats server on its own thread and acts on the JSON reply. A
 * "success" state raises the stored activation count for the ad and stamps the announce time under
 * "<adId>acttimeann". ActivityCheckTask and AdActionHandler read that stamp to space out repeat
 * reports. When the reply asks for points, the new balance goes to the web page through
 * MiApiActivity.updatestate, and a positive point value hands off to RewardScheduler. Other states
 * and malformed JSON are only logged.
 */
package com.renriria.wallboard;

import android.os.Message;
import android.util.Log;

import com.ko.game.tools.HttpHelper;
import com.ko.game.tools.MiApiActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class ActiveReporter implements Runnable {
	final InstallChecker owner;
	private final int adId;
	private final int activeCount;
	private final String trackId;

	ActiveReporter(InstallChecker owner, int adId, int activeCount, String trackId)
	{
		this.owner = owner;
		this.adId = adId;
		this.activeCount = activeCount;
		this.trackId = trackId;
	}

	@Override
	public final void run() {
		String urlParams = owner.urlParams;
		String requestUrl = "http://ads.example/api/sdk/wallboard/stat/actived?";
		// The owner's base parameters come first, then ad, count and track fields, each joined
		// with "&" and ending with a trailing "&".
		String params = urlParams + "&ad_id=" + adId+ "&active_count="+activeCount+ "&track_id=" + trackId + "&";

		String response = HttpHelper.request(requestUrl, params);
		if (response != null) {
			try
			{
				JSONObject result = new JSONObject(response);
				String state = result.getString("state");
				// optString with a "{}" default lets a reply without "data" still parse, leaving
				// returnPoint empty and balancePoint 0.
				JSONObject data = new JSONObject(result.optString("data", "{}"));
				String returnPoint = data.optString("return_point");
				int balancePoint = data.optInt("balance_point");
				if (state.equalsIgnoreCase("success")) {

					PrefsStore actPrefs = new PrefsStore(this.owner.context, "miapiactan");
					// The stored count is the one passed in plus one, so a report sent with
					// activeCount 2 stores 3 under "<adId>actcount".
					actPrefs.put(adId + "actcount", activeCount+1);
					actPrefs.put(adId + "acttimeann", Long.valueOf(System.currentTimeMillis()));
					if (returnPoint.equalsIgnoreCase("true")) {
						if (owner.miapiNotifier != null) {

							Message localUpdatePointMessage = new Message();
							localUpdatePointMessage.what = 0;
							localUpdatePointMessage.obj = ("javascript:updatePoint(" + balancePoint+ ")");
							MiApiActivity.updatestate.sendMessage(localUpdatePointMessage);

							int point = data.getInt("point");
							if (point > 0)
							{
								// getString throws JSONException when "verifycode" is absent,
								// which lands in the catch below, so no reward thread is started
								// for such a reply.
								data.getString("verifycode");
								new Thread(new RewardScheduler(this, balancePoint, point)).start();
							}
						}
					}
					else
					{
						Log.i("激活积分奖励", "无需奖励积分2 ");
					}
				}
				else if (state.equalsIgnoreCase("error"))
				{
					Log.i("miapi激活通知", "激活通知 失败 ");
				}
			}
			catch (JSONException localJSONException)
			{
				Log.i("激活通知时", "json错误");
			}
		}
	}
}
