/*
 * Keeps Volley ImageLoader bitmaps in memory keyed by URL, evicting the least recently used once
 * their total bytes exceed maxSize.
 */
package com.ralsazo.process;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image memory cache, limited to maxSize bytes of bitmaps.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// For example, 100x100 ARGB_8888 gives 400*100 = 40000 bytes.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
