package com.toraysoft.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement for the toraysoft task queue. exe runs every task off the caller's thread
 * with the same parameters, one after another (SERIAL, the only mode callers use), then tells the
 * OnFinishListener on the main thread; isOK says whether every task succeeded.
 */
public class TaskQueue {
	public enum RunningMode {
		SERIAL
	}

	public interface OnFinishListener {
		void onFinish();
	}

	private final List<MultiTask> tasks = new ArrayList<MultiTask>();
	private RunningMode runningMode = RunningMode.SERIAL;
	private OnFinishListener onFinishListener;
	private volatile boolean ok;

	public static TaskQueue create() {
		return new TaskQueue();
	}

	public void addTask(MultiTask task) {
		tasks.add(task);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		onFinishListener = listener;
	}

	public void setRunningMode(RunningMode mode) {
		runningMode = mode;
	}

	public boolean isOK() {
		return ok;
	}

	public void exe(final Object... params) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				ok = runSerial(params);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (onFinishListener != null) {
							onFinishListener.onFinish();
						}
					}
				});
			}
		}.start();
	}

	private boolean runSerial(Object... params) {
		boolean all = true;
		for (MultiTask task : tasks) {
			all &= task.run(params);
		}
		return all;
	}
}
