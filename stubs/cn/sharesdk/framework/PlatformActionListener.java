package cn.sharesdk.framework;

/** Plain stand-in for ShareSDK: the listener of a share (the app only passes it on). */
public interface PlatformActionListener {
}
