package com.tencent.mm.sdk.modelmsg;

/** Plain stand-in for the WeChat SDK: emoji content. */
public class WXEmojiObject implements IMediaObject {
	public byte[] emojiData;
}
