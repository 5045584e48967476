/*
 * Singleton that maps negative integer error codes to Chinese messages for the user; any code not
 * listed gets the generic "try again later" message.
 */
package net.tr.wxtheme.manager;

public class ErrorManager {
	static ErrorManager mErrorManager;

	private ErrorManager() {
	}

	public static ErrorManager get() {
		if (mErrorManager == null) {
			mErrorManager = new ErrorManager();
		}
		return mErrorManager;
	}

	public String getMessage(int code) {
		String msg = "使用主题出错了请稍后重试";
		if (code == -404) {
			msg = "您还没有安装微信...";
		} else if (code == -901) {
			msg = "非常抱歉,你的手机没有root权限,无法使用主题助手!";
		} else if (code == -902) {
			msg = "非常抱歉,你的手机系统暂不支持使用微信主题";
		} else if (code == -701) {
			msg = "主题包下载失败...";
		} else if (code == -402 || code == -406) {
			msg = "非常抱歉,你的手机没有root权限,无法使用主题助手!";
		} else if (code == -405) {
			msg = "使用主题出错了,您的微信安装在SDCard里,请移到手机内存中!";
		}
		return msg;
	}
}
