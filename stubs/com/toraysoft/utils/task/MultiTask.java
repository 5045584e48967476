package com.toraysoft.utils.task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Working replacement for the toraysoft task: one step of a TaskQueue. runInBackground runs on the
 * queue's thread with the queue's parameters. With auto finish (the default) the task succeeds
 * when runInBackground returns and fails when it throws; without it, the task lasts until
 * finish(ok) is called, or fails when the timeout (in minutes; 0 = none) runs out.
 */
public abstract class MultiTask {
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile boolean ok;
	private boolean autoFinish = true;
	private int timeout;

	protected abstract Object runInBackground(Object... params);

	public void setAutoFinish(boolean autoFinish) {
		this.autoFinish = autoFinish;
	}

	public void setTimeout(int minutes) {
		this.timeout = minutes;
	}

	/** Ends the task; only the first call counts. */
	public synchronized void finish(boolean ok) {
		if (done.getCount() > 0) {
			this.ok = ok;
			done.countDown();
		}
	}

	/** Runs the task to its end on the calling thread and tells whether it succeeded. */
	boolean run(Object... params) {
		try {
			runInBackground(params);
			if (autoFinish) {
				finish(true);
			}
			if (timeout > 0) {
				if (!done.await(timeout, TimeUnit.MINUTES)) {
					finish(false);
				}
			} else {
				done.await();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			finish(false);
		} catch (InterruptedException e) {
			finish(false);
		}
		return ok;
	}
}
