/*
 * Callbacks for points results; QmOs.handlePointsResponse passes the server's "point" value to
 * getUpdatePoints.
 */
package com.ko.game.tools;

/**
 * 积分变化通知（积分墙）
 */
public interface MiApiNotifier {
	void getUpdatePoints(int points);

	void getUpdatePointsFailed(String reason);
}
