/*
 * Keeps decoded bitmaps in one process-wide cache keyed by URL, holding each only through a soft
 * reference so the garbage collector can reclaim it under memory pressure. Each reference is
 * registered with a queue, and once its bitmap is collected the reference shows up there;
 * cleanCache drains that queue to drop the matching map entries before every add and on a full
 * clear.
 */
package com.ralsazo.cbyshare.forum.controller;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {

	/** 软引用缓存 */
	private Hashtable<String, MySoftRef> hashRefs;

	/** 垃圾Reference的队列（所引用的对象已经被回收，则将该引用存入队列中） */
	private ReferenceQueue<Bitmap> q;

	private static BitmapCache cache = null;

	/** 继承SoftReference,使得每一个实例都具有可识别的标识 */
	private class MySoftRef extends SoftReference<Bitmap> {
		/**
		 * Stored so that a reference taken from the queue can find and remove its own map entry.
		 */
		private String _key = "";

		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			_key = key;
		}
	}

	private BitmapCache() {
		hashRefs = new Hashtable<String, BitmapCache.MySoftRef>();
		q = new ReferenceQueue<Bitmap>();
	}

	/**
	 * 取得缓存器实例 */
	public static BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * 以软引用的方式对一个Bitmap对象的实例进行引用并保存该引用 */
	public void addCacheBitmap(Bitmap bmp, String url) {
		// 清除垃圾引用
		cleanCache();
		MySoftRef ref = new MySoftRef(bmp, q, url);
		hashRefs.put(url, ref);
	}

	/**
	 * 依据所指定的关键字，重新获取相应Bitmap对象的实例 */
	public Bitmap getBitmap(String url) {
		Bitmap bmp = null;

		// 缓存中是否有该Bitmap实例的软引用，如果有，从软引用中取得。
		if (hashRefs.containsKey(url)) {
			MySoftRef ref = hashRefs.get(url);
			// Null when the bitmap has already been collected, even though its entry is still in
			// the map.
			bmp = ref.get();
		}

		return bmp;
	}

	/**
	 * 清除那些所引用的Bitmap被回收的软引用对象
	 * */
	private void cleanCache() {
		MySoftRef ref = null;
		while ((ref = (MySoftRef) q.poll()) != null) {
			hashRefs.remove(ref._key);
		}
	}

	/** 清除Cache内的全部内容 */
	public void clearCache() {
		cleanCache();
		hashRefs.clear();
	}

}
