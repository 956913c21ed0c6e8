/*
 * Shows local image files in ImageViews through one shared instance. displayBmp picks the
 * thumbnail or the source path and a target size, then tags the view with a key made of the path
 * and the size. A cached bitmap is set at once. Otherwise the view is cleared and the file is
 * decoded on AsyncTask's thread pool. The result goes into an LruCache and is posted to the main
 * thread, where it is set only if the view's tag still matches, so a reused view never shows an
 * earlier request's image.
 */
package com.ralsazo.muiselimg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows local photos: decodes them off the UI thread, scaled down, into a memory cache, and
 * sets them on the view unless it has since been given another path.
 */
public class ImageDisplayer {
	/**
	 * Smallest side, in pixels, that a thumbnail decode keeps.
	 */
	private static final int THUMB_SIZE = 256;
	private static ImageDisplayer instance;
	/**
	 * Screen width in pixels, read once when the first instance is created.
	 */
	private final int fullSize;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Capacity is one eighth of the maximum heap in bytes, matching sizeOf, which counts bytes per
	 * bitmap.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private ImageDisplayer(Context context) {
		fullSize = context.getResources().getDisplayMetrics().widthPixels;
	}

	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer(context.getApplicationContext());
		}
		return instance;
	}

	/** The thumbnail, or the source scaled down when there is none. */
	public void displayBmp(ImageView imageView, String thumbPath, String sourcePath) {
		displayBmp(imageView, thumbPath, sourcePath, true);
	}

	/** showThumb false: the source at screen width. */
	public void displayBmp(final ImageView imageView, String thumbPath, String sourcePath, boolean showThumb) {
		// An empty thumbPath falls back to the source, but the size stays 256 while showThumb is
		// true.
		final String path = showThumb && !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
		final int size = showThumb ? THUMB_SIZE : fullSize;
		// The size is part of the key, so the same file at thumbnail and full size is cached
		// separately.
		final String key = path + "@" + size;
		imageView.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Cleared before the async decode so the view never shows an earlier request's bitmap
		// while it waits.
		imageView.setImageBitmap(null);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, size);
				// A file that cannot be decoded leaves the view blank and caches nothing.
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A newer displayBmp on this view changes the tag, so a late result is
						// dropped.
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only pass that fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while both halved sides stay at or above size; a 3000x2000 file
		// at 256 stops at 4, because 2000/8 = 250, and decodes to about 750x500.
		while (options.outWidth / (options.inSampleSize * 2) >= size
				&& options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
