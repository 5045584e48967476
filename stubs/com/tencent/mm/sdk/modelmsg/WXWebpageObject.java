package com.tencent.mm.sdk.modelmsg;

/** Plain stand-in for the WeChat SDK: web page content. */
public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;
}
