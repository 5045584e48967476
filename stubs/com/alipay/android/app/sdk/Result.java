package com.alipay.android.app.sdk;

/**
 * Plain stand-in for the Alipay SDK's result parser (billing is not rebuilt). It reads the
 * "resultStatus={code};memo={text};result={...}" text that AlipayHelper.payWithSign hands out.
 */
public class Result {
	private final String raw;
	private String resultStatus;
	private String memo;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		String code = field("resultStatus");
		memo = field("memo");
		if ("9000".equals(code)) {
			resultStatus = "操作成功(9000)";
		} else if ("6001".equals(code)) {
			resultStatus = "用户中途取消(6001)";
		} else {
			resultStatus = "支付失败(" + code + ")";
		}
	}

	private String field(String name) {
		int start = raw.indexOf(name + "={");
		if (start < 0) {
			return "";
		}
		start += name.length() + 2;
		return raw.substring(start, raw.indexOf('}', start));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
