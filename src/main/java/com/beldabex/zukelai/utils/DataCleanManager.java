/*
 * Measures and empties the app's internal cache directory, and also the external one when external
 * storage is mounted. Both operations walk the tree recursively. Sizes are summed in bytes and
 * turned into a readable string by getFormatSize, which other classes also call.
 */
package com.beldabex.zukelai.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小及清除缓存
 */
public class DataCleanManager {

	/**
	 * 内部和外部缓存目录的总大小
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清除内部和外部缓存目录
	 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * Returns 0 for a null or missing file; a directory whose listing fails counts as 0.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * Empties dir but keeps dir itself; subdirectories are emptied before their own delete, since
	 * File.delete fails on a non-empty directory.
	 */
	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}

	/**
	 * 格式化大小：B、KB、MB、GB
	 */
	public static String getFormatSize(double size) {
		// Example: 1536 bytes gives 1.5, printed as "1.50KB"; below 1024 the value is truncated to
		// whole bytes.
		if (size < 1024) {
			return (long) size + "B";
		}
		double kiloByte = size / 1024;
		if (kiloByte < 1024) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1024) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double gigaByte = megaByte / 1024;
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
