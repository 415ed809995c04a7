/*
 * Fills resultStatus, result and memo by finding each key={...} section in a raw payment result
 * string; null input leaves all three null.
 */
package com.beldabex.zukelai.utils;

/**
 * 解析支付宝返回的结果：resultStatus={...};memo={...};result={...}
 */
public class AliPayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * 取key={value}中的value
	 */
	private String getValue(String content, String key) {
		// The key only matches at the very start or right after a semicolon, so the same text
		// inside another value is not matched; a leading ';' match is stepped past before the
		// prefix.
		String prefix = key + "={";
		int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
		if (start < 0) {
			return null;
		}
		if (start > 0) {
			start++;
		}
		start += prefix.length();
		// The last section has no "};" after it, so the final '}' is used; an end before the start
		// yields null.
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
