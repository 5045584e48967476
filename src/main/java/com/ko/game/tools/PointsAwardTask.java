/*
 * Sends a points award request with the owner's pointsAmount and passes the response to
 * handlePointsResponse. A null response, or a false result from handlePointsResponse, makes the
 * listener receive a points failure.
 */
package com.ko.game.tools;

final class PointsAwardTask implements Runnable {
	final QmOs owner;

	PointsAwardTask(final QmOs owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		final String resultString = HttpHelper.get("http://wall.adservice.example/api/sdk/wallboard/point/award?", (new StringBuilder(String.valueOf(QmOs.baseParams))).append("&point=").append(owner.pointsAmount).append("&").toString());
		final boolean noResult = resultString == null ? true : !owner.handlePointsResponse(resultString);
		if (noResult) {
			QmOs.listener.getUpdatePointsFailed("Failed to retrieve points from server");
		}
	}
}
