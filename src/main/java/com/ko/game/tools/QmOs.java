/*
 * Reads and awards offer-wall points through worker threads. The constructor fills static context,
 * listener and baseParams, which the tasks read, so the last QmOs built sets them for all.
 */
package com.ko.game.tools;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分墙积分：查询和奖励/消费
 */
public final class QmOs {
	static String baseParams;
	static Context context;
	static MiApiNotifier listener;
	int pointsAmount;

	public QmOs(Context context, MiApiNotifier listener) {
		QmOs.context = context.getApplicationContext();
		// The same listener also becomes MiApiActivity.miapiNotifier, so page-side rewards reach
		// it as well.
		QmOs.listener = MiApiActivity.miapiNotifier = listener;
		MiApiConnect.ctx = QmOs.context;
		baseParams = Bota.getBaseParams();
	}

	public void getPoints() {
		new Thread(new PointsFetchTask(this)).start();
	}

	public void awardPoints(int points) {
		// Stored before the thread starts, so the award task reads this amount.
		this.pointsAmount = points;
		new Thread(new PointsAwardTask(this)).start();
	}

	boolean handlePointsResponse(String response) {
		try {
			JSONObject result = new JSONObject(response);
			if (!result.getString("state").equalsIgnoreCase("success")) {
				return false;
			}
			// "data" is a JSON string holding {"point":n}; n goes to the listener, which is called
			// on the thread running this method.
			listener.getUpdatePoints(new JSONObject(result.getString("data")).getInt("point"));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
