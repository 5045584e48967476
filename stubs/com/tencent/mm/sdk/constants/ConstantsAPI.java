package com.tencent.mm.sdk.constants;

/**
 * Plain stand-in for the WeChat SDK's command types (WeChat itself is not rebuilt): the type that
 * each request and response reports through getType().
 */
public final class ConstantsAPI {
	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
