/*
 * Shows review image thumbnails, one ImageView per EvaImage, loaded through an xUtils BitmapUtils.
 * getView reuses inflated rows through a ViewHolder kept as the view tag and passes the item's url
 * to getBitmap. getBitmap first asks the disk cache for a file under the key "cachePath/url". If
 * one exists, it displays from that key; otherwise it displays from the plain url.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.EvaImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;

/**
 * 评价图片
 */
public class EvaImageAdapter extends BaseAdapter {
	Context context;
	BitmapUtils bitmapUtils;
	ArrayList<EvaImage> evaImageList;
	String cachePath;

	public EvaImageAdapter(Context context, ArrayList<EvaImage> evaImageList) {
		this.context = context;
		this.evaImageList = evaImageList;
		bitmapUtils = new BitmapUtils(context);
		// The path under the external storage root is only a key prefix in getBitmap; the
		// BitmapUtils above is built from the context alone, not from this path.
		cachePath = Environment.getExternalStorageDirectory() + "/chebymall"
				+ "/" + "cacheFileDir";
	}

	@Override
	public int getCount() {
		return evaImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return evaImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaImage evaImage = evaImageList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.iv_eva_image, null);
			vh.iv_eva_image = (ImageView) convertView
					.findViewById(R.id.iv_eva_image);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, for new and recycled rows alike, so a recycled row's ImageView gets
		// the image for this position.
		getBitmap(vh.iv_eva_image, evaImageList.get(position).getUrl());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_eva_image;
	}

	/**
	 * The file-name generator is reconfigured per call and names each cached file after the url
	 * of its key.
	 */
	public void getBitmap(View v, String url) {
		final String fileName = url;
		// The generator is replaced on each call. It removes a leading "cachePath/" from a key, so
		// the prefixed lookup key and the bare url map to one file name: "cachePath/x.jpg" becomes
		// "x.jpg", and "x.jpg" stays "x.jpg".
		bitmapUtils
				.configDiskCacheFileNameGenerator(new FileNameGenerator() {
					@Override
					public String generate(String arg0) {
						return arg0.startsWith(cachePath + "/") ? arg0.substring(cachePath.length() + 1) : arg0;
					}
				});
		// 先从缓存中拿
		File bitmapFile = bitmapUtils.getBitmapFileFromDiskCache(cachePath
				+ "/" + fileName);
		// A null file means no cached file matched the generated name, so the image is fetched by
		// its url.
		if (bitmapFile == null) {
			bitmapUtils.display(v, url);
		} else {
			bitmapUtils.display(v, cachePath + "/" + fileName);
		}
	}
}
