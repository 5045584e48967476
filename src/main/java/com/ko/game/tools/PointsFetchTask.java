/*
 * Requests the current points with only the base parameters. A null response, or a rejected
 * response from handlePointsResponse, is reported to the listener as a failure.
 */
package com.ko.game.tools;

/**
 * 积分管理
 */
final class PointsFetchTask implements Runnable {
	final QmOs owner;

	PointsFetchTask(final QmOs owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		String resultString = HttpHelper.get("http://wall.adservice.example/api/sdk/wallboard/point/get?", QmOs.baseParams);
		final boolean noResult = resultString == null ? true : !owner.handlePointsResponse(resultString);
		if (noResult) {
			QmOs.listener.getUpdatePointsFailed("Failed to retrieve points from server");
		}
	}
}
