package com.tencent.smtt.export.external.interfaces;

/** Plain stand-in for the X5 web view: the answer to a JavaScript dialog. */
public interface JsResult {
	/**
	 * No cancel here, unlike X5's and the platform's JsResult.
	 */
	void confirm();
}
