/*
 * Caches the default display's pixel width and height when initScreen runs. Until then the getters
 * return 0, and they do not refresh on their own afterwards.
 */
package com.beldabex.zukelai.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 记录屏幕宽高
 */
public class ScreenUtils {
	private static int screenW;
	private static int screenH;

	public static void initScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenW = metrics.widthPixels;
		screenH = metrics.heightPixels;
	}

	public static int getScreenW() {
		return screenW;
	}

	public static int getScreenH() {
		return screenH;
	}
}
