package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Working replacement for Qiniu: told once an upload ends, with the server's JSON or null. */
public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
