/*
 * Runs on a thread started by ActiveReporter and schedules a DelayedReportTask after a delay based
 * on the "<package>dur" value in "miapiads". A stored value of 3 gives (2 + 3) * 1000 = 5000 ms,
 * and a negative value is replaced by 1, giving 3000 ms.
 */
package com.renriria.wallboard;

import java.util.Timer;

final class RewardScheduler
  implements Runnable
{
  final ActiveReporter owner;
  private final int balancePoint;
  private final int point;

  RewardScheduler(ActiveReporter owner, int balancePoint,int point)
  {
    this.owner = owner;
    this.balancePoint = balancePoint;
    this.point = point;
  }

  @Override
  public final void run() {
    int duration = new PrefsStore( owner.owner.context, "miapiads").getInt(owner.owner.packageName + "dur");

	Timer taskTimer;
	if (duration < 0) {
		duration = 1;
	}
	taskTimer = new Timer();

	DelayedReportTask reportTask = new DelayedReportTask( this, balancePoint, point);
    taskTimer.schedule( reportTask, (2 + duration) * 1000);
  }
}
