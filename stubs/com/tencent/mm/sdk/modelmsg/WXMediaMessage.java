package com.tencent.mm.sdk.modelmsg;

/** Plain stand-in for the WeChat SDK's shared message (WeChat itself is not rebuilt). */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
