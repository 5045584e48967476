/*
 * Receives callbacks for one WeChat action. Subclasses implement the three outcomes, and the
 * no-argument onComplete forwards the stored actionType as the result with null data.
 */
package net.tr.wxtheme.wechat;

import android.content.Intent;

/**
 * The result of a WeChat action (share, login, pay). WechatManager names the action with
 * setActionType before it sends the request.
 */
public abstract class WechatActionListener {
	/**
	 * Stays null until setActionType is called; onComplete() then passes null as the result.
	 */
	String actionType;

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public abstract void onComplete(String result, Intent data);

	public abstract void onError();

	public abstract void onCancel();

	/** A completion without data (a bound account): reaches onComplete with the action type. */
	public void onComplete() {
		onComplete(actionType, null);
	}
}
