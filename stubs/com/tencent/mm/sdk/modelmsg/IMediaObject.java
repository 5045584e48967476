package com.tencent.mm.sdk.modelmsg;

/** Plain stand-in for the WeChat SDK: the content of a WXMediaMessage. */
public interface IMediaObject {
}
