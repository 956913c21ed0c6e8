/*
 * A pager over a fixed array of ImageViews, paired by index with an array of urls. instantiateItem
 * loads a page's url into its ImageView through xUtils BitmapUtils, with the disk cache under
 * external storage. It then adds the view to the container and attaches an ImageOnClickListener
 * that carries the position and the url array. getCount is taken from urls, so imageViews must be
 * at least as long.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.cbyshare.listener.ImageOnClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;

public class ImagePageAdapter extends PagerAdapter {

	Context context;
	BitmapUtils bitmapUtils;
	ImageView[] imageViews;
	String[] urls;
	private ImageOnClickListener imageOnClickListener;
	String cachePath;

	public ImagePageAdapter(Context context, ImageView[] imageViews,
			String[] urls) {
		this.context = context;
		this.imageViews = imageViews;
		this.urls = urls;
		cachePath = Environment.getExternalStorageDirectory() + "/"
				+ "cacheFileDir";
		bitmapUtils = new BitmapUtils(context,cachePath);
		
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page object is the ImageView itself, so identity comparison matches a page to its
		// view.
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager drop and re-create every page after notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = imageViews[position];
		getBitmap(iv, urls[position]);
		// The ImageView must have no parent here. destroyItem removes it, and adding a view that
		// still has a parent throws IllegalStateException.
		container.addView(iv);
		// The field is overwritten for each page, but each ImageView keeps the listener made for
		// its own position.
		imageOnClickListener = new ImageOnClickListener(position, context,
				urls);
		iv.setOnClickListener(imageOnClickListener);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * File-name generator that names every cached file after its own url, with any leading
	 * cache path removed from the key.
	 */
	public void getBitmap(View v, String url) {
		final String fileName = url;
		// The generator is set again on each call and removes a leading "cachePath/" from a key.
		// "cachePath/x.jpg" and "x.jpg" both become "x.jpg", so the lookup and the url share one
		// cache file.
		bitmapUtils
				.configDiskCacheFileNameGenerator(new FileNameGenerator() {
					@Override
					public String generate(String arg0) {
						String prefix = cachePath + "/";
						return arg0.startsWith(prefix) ? arg0.substring(prefix
								.length()) : arg0;
					}
				});
		// 先从缓存中拿
		File bitmapFile = bitmapUtils.getBitmapFileFromDiskCache(cachePath
				+ "/" + fileName);
		// A null file means nothing is cached under that name, so the image is loaded from the
		// url.
		if (bitmapFile == null) {
			bitmapUtils.display(v, url);
		} else {
			bitmapUtils.display(v, cachePath + "/" + fileName);
		}

	}

}
