/*
 * Wraps android.util.Log so that every level and overload logs only while the static flag is true.
 * Otherwise it returns 0 and writes nothing. Other utilities, such as HtmlHttpHelper, call it in
 * place of Log.
 */
package com.beldabex.zukelai.utils;

import android.util.Log;

/**
 * 对log输出类重新封装
 */
public class LogUtils {
	/**
	 * 是否打印日志的标示
	 */
	private static boolean flag = false;

	/**
	 * Each method returns Log's own result when enabled and 0 when disabled. With flag false, even
	 * messages containing tokens or URLs are dropped.
	 */
	public static int v(String tag, String msg) {
		return flag ? Log.v(tag, msg) : 0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return flag ? Log.v(tag, msg, tr) : 0;
	}

	public static int d(String tag, String msg) {
		return flag ? Log.d(tag, msg) : 0;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return flag ? Log.d(tag, msg, tr) : 0;
	}

	public static int i(String tag, String msg) {
		return flag ? Log.i(tag, msg) : 0;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return flag ? Log.i(tag, msg, tr) : 0;
	}

	public static int w(String tag, String msg) {
		return flag ? Log.w(tag, msg) : 0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return flag ? Log.w(tag, msg, tr) : 0;
	}

	public static int e(String tag, String msg) {
		return flag ? Log.e(tag, msg) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return flag ? Log.e(tag, msg, tr) : 0;
	}

	/**
	 * wtf goes through the same flag, so these reports are also silenced when logging is off.
	 */
	public static int wtf(String tag, String msg) {
		return flag ? Log.wtf(tag, msg) : 0;
	}

	public static int wtf(String tag, String msg, Throwable tr) {
		return flag ? Log.wtf(tag, msg, tr) : 0;
	}
}
