/*
 * Names the task keys and reads or writes task state through SharedPreManager: completion as a
 * lasting boolean, check-in and give-up as today's-date flags. doTask forwards only the share,
 * check-in, bind-mobile and TASK_SHARE_YYS keys to WXAPIHelper; any other key, including
 * TASK_FOLLOW and TASK_CHECK_IN_GIVEUP, is ignored and the listener is not called.
 */
package net.tr.wxtheme.manager;

public class TaskManager {
	public static final String TASK_FOLLOW = "follow_mp";
	public static final String TASK_CHECK_IN = "check_in";
	public static final String TASK_CHECK_IN_GIVEUP = "check_in_giveup";
	public static final String TASK_SHARE_CIRCLE = "share_circle";
	public static final String TASK_SHARE_WEIBO = "share_weibo";
	public static final String TASK_SHARE_WECHAT = "share_wechat";
	public static final String TASK_BIND_MOBILE = "bind_mobile";
	public static final String TASK_SHARE_YYS = "share_yys";
	static TaskManager mTaskManager;

	private TaskManager() {

	}

	public static TaskManager get() {
		if (mTaskManager == null) {
			mTaskManager = new TaskManager();
		}
		return mTaskManager;
	}

	public boolean isTaskDone(String task) {
		return SharedPreManager.get().isTaskDone(task);
	}

	public void setTaskDone(String task) {
		SharedPreManager.get().doTask(task);
	}

	public void setCheckinGiveup() {
		// Stores today's date under the give-up key, so isCheckinGiveup is true only for the rest
		// of that day.
		SharedPreManager.get().taskDate(TASK_CHECK_IN_GIVEUP);
	}

	public boolean isCheckin() {
		return SharedPreManager.get().isCheckin(TASK_CHECK_IN);
	}

	public boolean isCheckinGiveup() {
		return SharedPreManager.get().isTaskDate(TASK_CHECK_IN_GIVEUP);
	}

	public void doTask(String task, WXAPIHelper.OnResponseListener listener) {
		// task must be non-null, since equals is called on it.
		if (task.equals(TASK_SHARE_WECHAT) || task.equals(TASK_SHARE_CIRCLE) || task.equals(TASK_SHARE_WEIBO) || task.equals(TASK_CHECK_IN) || task.equals(TASK_BIND_MOBILE) || task.equals(TASK_SHARE_YYS)) {
			WXAPIHelper.get().doTask(task, listener);
		}
	}
}
