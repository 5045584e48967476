/*
 * Runs an InstallChecker on each timer tick. The checker is built once, from the download thread's
 * context and baseParams, so every tick uses the same timer and ids.
 */
package com.renriria.wallboard;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载完成后定时检查安装（同InstallChecker）
 */
final class InstallPollTask extends TimerTask {
	private final InstallChecker checker;

	InstallPollTask(DownloadThread owner, String appName, String packageName, String adId, Timer timer, String trackId) {
		this.checker = new InstallChecker(owner.context, packageName, adId, timer, trackId, owner.baseParams);
	}

	@Override
	public final void run() {
		this.checker.run();
	}
}
