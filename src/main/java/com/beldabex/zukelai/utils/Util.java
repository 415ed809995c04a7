/*
 * Static helpers. They cover network state, a cached device id, the app version, a sorted signing
 * string, mobile checks and masking, JPEG compression to a size limit and file-size totals. comp
 * and Bitmap2IS share compress. totalPicSize reuses DataCleanManager.getFormatSize.
 */
package com.beldabex.zukelai.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.beldabex.zukelai.application.ZKLApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class Util {
	private static final String TAG = "Util";
	/**
	 * 大陆手机号码
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[34578]\\d{9}$");
	/**
	 * Set on the first getDeviceId call and reused for the life of the process.
	 */
	private static String mDeviceId;

	/**
	 * 检测网络，并记录到ZKLApplication.NETWORK_LINK_INTERRUPT
	 * @return true表示网络已断开
	 */
	public static boolean getNet() {
		ConnectivityManager manager = (ConnectivityManager) UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing ConnectivityManager and no active network both count as disconnected.
		ZKLApplication.NETWORK_LINK_INTERRUPT = info == null || !info.isConnected();
		return ZKLApplication.NETWORK_LINK_INTERRUPT;
	}

	/**
	 * 设备id：ANDROID_ID，取不到时用本机生成并保存的id
	 */
	public static synchronized String getDeviceId() {
		// Order: ANDROID_ID, then a saved id, then a new dashless UUID that is saved so later runs
		// reuse it.
		if (TextUtils.isEmpty(mDeviceId)) {
			String id = Settings.Secure.getString(UIUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				id = SharedPreferencesUtil.getString("device_id", null);
				if (TextUtils.isEmpty(id)) {
					id = UUID.randomUUID().toString().replace("-", "");
					SharedPreferencesUtil.saveString("device_id", id);
				}
			}
			mDeviceId = id;
		}
		return mDeviceId;
	}

	/**
	 * 版本名
	 */
	public static String getVersion() {
		Context context = UIUtils.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(TAG, "getVersion", e);
			// A failed package lookup is logged and gives an empty string.
			return "";
		}
	}

	/**
	 * 签名原串：按key升序，空值不参与，拼成k1=v1&k2=v2
	 */
	public static String sort(Map<String, String> map) {
		// TreeMap orders keys naturally; example {b=2, a=1, c=""} gives "a=1&b=2".
		Map<String, String> sorted = new TreeMap<String, String>(map);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (TextUtils.isEmpty(entry.getValue())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 是否是手机号码
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 隐藏手机号中间四位：138****1234
	 */
	public static String hideSomeMobilePhoneNumber(String mobile) {
		// Null or any length other than 11 is returned unchanged.
		if (mobile == null || mobile.length() != 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/**
	 * 压缩图片到size(KB)以内，用于分享缩略图
	 */
	public static Bitmap comp(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		byte[] bytes = compress(bitmap, size);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 压缩图片到maxKb以内，用于上传
	 */
	public static InputStream Bitmap2IS(Bitmap bitmap, int maxKb) {
		return new ByteArrayInputStream(compress(bitmap, maxKb));
	}

	/**
	 * 先降低质量，仍超过大小时缩小尺寸
	 */
	private static byte[] compress(Bitmap bitmap, int maxKb) {
		// Quality drops from 100 by 10 down to 10; if still too large, the bitmap is halved in
		// both dimensions and the quality loop restarts at 100.
		int max = maxKb * 1024;
		Bitmap bmp = bitmap;
		while (true) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			while (baos.size() > max && quality > 10) {
				quality -= 10;
				baos.reset();
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			// Also stops once a side reaches 1 pixel, so the returned bytes can still exceed max.
			if (baos.size() <= max || bmp.getWidth() <= 1 || bmp.getHeight() <= 1) {
				return baos.toByteArray();
			}
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 2), Math.max(1, bmp.getHeight() / 2), true);
		}
	}

	/**
	 * 已选图片的总大小，没有时返回"0"
	 */
	public static String totalPicSize(List<String> paths) {
		long total = 0;
		if (paths != null) {
			for (String path : paths) {
				total += new File(path).length();
			}
		}
		// A null or empty list, or only missing files (length 0), gives "0" instead of "0B".
		if (total == 0) {
			return "0";
		}
		return DataCleanManager.getFormatSize(total);
	}
}
