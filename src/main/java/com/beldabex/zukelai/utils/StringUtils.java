/*
 * Null-or-zero-length check; a whitespace-only string counts as non-empty.
 */
package com.beldabex.zukelai.utils;

public class StringUtils {

	/**
	 * 判断字符串是否为null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
