/*
 * Decodes downsampled bitmaps from file paths on a two-thread pool and keeps them in an LRU cache.
 * A cache hit is shown at once. Otherwise the view is cleared, and the decoded bitmap is cached
 * and posted to the main thread. The caller must set the ImageView's tag to the path first,
 * because the result is applied only if the tag still matches, so a recycled view won't show an
 * old image.
 */
package com.beldabex.zukelai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载本地图片的缩略图，带内存缓存
 */
public class SDCardImageLoader {
	private LruCache<String, Bitmap> mImageCache;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private int mScreenW;
	private int mScreenH;

	public SDCardImageLoader(int screenW, int screenH) {
		mScreenW = screenW;
		mScreenH = screenH;
		// One eighth of the VM's maximum heap, counted in bytes because sizeOf returns row bytes
		// times height.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mImageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 加载图片
	 * @param smallRate 缩略图宽度为屏幕宽度的几分之一
	 * @param filePath 图片路径，与imageView的tag相同时才显示
	 * @param imageView
	 */
	public void loadImage(final int smallRate, final String filePath, final ImageView imageView) {
		Bitmap bitmap = mImageCache.get(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decodeThumbnail(filePath, smallRate);
				if (bmp == null) {
					return;
				}
				mImageCache.put(filePath, bmp);
				UIUtils.runInMainThread(new Runnable() {
					@Override
					public void run() {
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap decodeThumbnail(String filePath, int smallRate) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Bounds-only pass; an undecodable file reports a non-positive size and yields null, so
		// nothing is cached or shown.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int reqW = Math.max(1, mScreenW / Math.max(1, smallRate));
		int reqH = Math.max(1, mScreenH / Math.max(1, smallRate));
		int sampleSize = 1;
		// Example: 4000x3000 image, 1080x1920 screen, smallRate 4 gives a 270x480 target;
		// sampleSize reaches 4 (1000x750), as 8 would give 375 height, below 480.
		while (options.outWidth / (sampleSize * 2) >= reqW && options.outHeight / (sampleSize * 2) >= reqH) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
