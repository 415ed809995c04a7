/*
 * Static string and boolean reads and writes against one private preferences file, fetched through
 * the application context on every call.
 */
package com.beldabex.zukelai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存
 */
public class SharedPreferencesUtil {
	private static final String NAME = "zkl_config";

	private static SharedPreferences getSp() {
		return UIUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return getSp().getString(key, defValue);
	}

	/**
	 * 保存字符串，value为null时清除
	 */
	public static void saveString(String key, String value) {
		// commit() blocks until the write finishes, so a main-thread caller waits for it.
		getSp().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getSp().getBoolean(key, defValue);
	}

	public static void saveBoolean(String key, boolean value) {
		getSp().edit().putBoolean(key, value).commit();
	}
}
