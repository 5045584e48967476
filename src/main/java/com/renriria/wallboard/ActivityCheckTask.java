/*
 * Timer task started by InstallChecker once the advertised package is installed. On every tick it
 * checks whether the package appears among the recent tasks. The first time it does, it marks the
 * ad as opened on the web page, may request an activation report, and cancels its own timer. Until
 * then it repeats without side effects.
 */
package com.renriria.wallboard;

import android.os.Message;

import com.ko.game.tools.MiApiActivity;
import com.ko.game.tools.MiApiConnect;

import java.util.Timer;
import java.util.TimerTask;

final class ActivityCheckTask extends TimerTask {
	final InstallChecker owner;
	private final Timer timer;

	ActivityCheckTask(InstallChecker owner, Timer timer) {
		this.owner = owner;
		this.timer = timer;
	}

	@Override
	public final void run() {
		boolean inRecent = owner.isAppInRecentTasks(owner.packageName);
		if (inRecent) {
			PrefsStore adPrefs = new PrefsStore( owner.context, "miapiactan" );
			int actCount = adPrefs.getInt(owner.adId + "actcount");
			long lastActivate = adPrefs.getLong(owner.adId + "acttime");

			Message msg = new Message();
			msg.what = 0;
			msg.obj = ("javascript:updateState(" + this.owner.adId + ", 1)");
			MiApiActivity.updatestate.sendMessage(msg);

			PrefsStore prefs = new PrefsStore(owner.context, "miapiads");
			String miKey = "in" + owner.packageName;
			// A report needs the "in<package>" flag at 1, which DownloadThread sets after a
			// download, and at least 10 s since the stored "acttime". For example, a last stamp at
			// 100000 ms and now at 105000 ms gives 5000 < 10000, so nothing is reported.
			if ((prefs.getInt(miKey) == 1) && (System.currentTimeMillis() - lastActivate >= 10000L)) {
				prefs = new PrefsStore(owner.context, "miapiactan");
				// The stamp is written before reporting, so the 20 s check in AdActionHandler also
				// sees this activation.
				prefs.put(this.owner.adId + "acttime", Long.valueOf(System.currentTimeMillis()));
				if (MiApiConnect.dcflg)
				{
					long lastAnnounce = new PrefsStore(owner.context, "miapiactan").getLong(owner.adId + "acttimeann");
					long elapsed = System.currentTimeMillis() - lastAnnounce;
					if (elapsed > 30000L) {
						owner.reportActivation(Integer.valueOf(owner.adId), actCount, owner.trackId);
					}
				}
				else {
					owner.reportActivation(	Integer.valueOf(owner.adId), actCount, owner.trackId);
				}
			}
			// The timer is cancelled whether or not a report was sent, so the check ends once the
			// app has been seen.
			timer.cancel();
		}
	}
}
