package com.tencent.smtt.sdk;

/** Plain stand-in for the X5 web view's settings: each is handed on to android.webkit.WebSettings. */
public class WebSettings {
	public enum LayoutAlgorithm {
		/**
		 * Only NARROW_COLUMNS in this stub; X5's enum, like the platform's, also has NORMAL and
		 * SINGLE_COLUMN.
		 */
		NARROW_COLUMNS
	}

	public enum PluginState {
		/**
		 * Only ON_DEMAND here; the platform's enum also has ON and OFF.
		 */
		ON_DEMAND
	}

	public enum RenderPriority {
		/**
		 * Only HIGH here; the platform's enum also has NORMAL and LOW.
		 */
		HIGH
	}

	final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm l) {
		settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
	}

	public void setSupportZoom(boolean support) {
		settings.setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public void setUseWideViewPort(boolean use) {
		settings.setUseWideViewPort(use);
	}

	public void setSupportMultipleWindows(boolean support) {
		settings.setSupportMultipleWindows(support);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		settings.setLoadWithOverviewMode(overview);
	}

	public void setAppCacheEnabled(boolean flag) {
		settings.setAppCacheEnabled(flag);
	}

	public void setDatabaseEnabled(boolean flag) {
		settings.setDatabaseEnabled(flag);
	}

	public void setDomStorageEnabled(boolean flag) {
		settings.setDomStorageEnabled(flag);
	}

	public void setGeolocationEnabled(boolean flag) {
		settings.setGeolocationEnabled(flag);
	}

	public void setAppCacheMaxSize(long size) {
		settings.setAppCacheMaxSize(size);
	}

	public void setAppCachePath(String path) {
		settings.setAppCachePath(path);
	}

	public void setDatabasePath(String path) {
		settings.setDatabasePath(path);
	}

	public void setGeolocationDatabasePath(String path) {
		settings.setGeolocationDatabasePath(path);
	}

	public void setPluginState(PluginState state) {
		settings.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
	}

	public void setRenderPriority(RenderPriority priority) {
		settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
	}

	public String getUserAgentString() {
		return settings.getUserAgentString();
	}

	public void setUserAgentString(String ua) {
		settings.setUserAgentString(ua);
	}
}
