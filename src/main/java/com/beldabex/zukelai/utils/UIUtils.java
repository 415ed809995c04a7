/*
 * Static helpers that resolve resources, inflate views and convert units through the application
 * context, plus a way to run code on the main thread. One main-looper Handler is created lazily
 * and reused for every post.
 */
package com.beldabex.zukelai.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.beldabex.zukelai.application.ZKLApplication;

/**
 * UI相关的工具类
 */
public final class UIUtils {
	private static Handler mHandler;

	private UIUtils() {
	}

	public static Context getContext() {
		return ZKLApplication.getContext();
	}

	public static String getString(int resId) {
		return getContext().getResources().getString(resId);
	}

	public static int getColor(int resId) {
		return getContext().getResources().getColor(resId);
	}

	public static Drawable getDrawable(int resId) {
		return getContext().getResources().getDrawable(resId);
	}

	public static int getDimens(int resId) {
		return getContext().getResources().getDimensionPixelSize(resId);
	}

	/**
	 * dip转px
	 */
	public static int dip2px(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5,
		// cast to 5 rather than 4.
		return (int) (dip * density + 0.5f);
	}

	public static View inflate(int layoutId) {
		return View.inflate(getContext(), layoutId, null);
	}

	/**
	 * 在主线程执行，已在主线程时直接执行
	 */
	public static void runInMainThread(Runnable runnable) {
		// On a background thread the runnable is posted and runs later, after this method has
		// returned.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			getHandler().post(runnable);
		}
	}

	/**
	 * synchronized so two background threads cannot each create a Handler.
	 */
	private static synchronized Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	/**
	 * 请求的时间戳，毫秒
	 */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis());
	}
}
