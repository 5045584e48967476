package com.sina.weibo.sdk.exception;

/** Plain stand-in for the Sina Weibo SDK's error type. */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
