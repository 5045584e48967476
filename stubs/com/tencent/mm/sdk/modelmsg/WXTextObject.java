package com.tencent.mm.sdk.modelmsg;

/** Plain stand-in for the WeChat SDK: text content. */
public class WXTextObject implements IMediaObject {
	public String text;
}
