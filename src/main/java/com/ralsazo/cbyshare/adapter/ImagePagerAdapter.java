/*
 * A pager of ImageViews whose images are requested through Universal Image Loader as soon as urls
 * are given, in the constructor or in setImageURLses, rather than in instantiateItem. A failed or
 * cancelled load posts a message holding the url to a Handler. The Handler looks the url up and
 * calls displayImage again for the matching view. onStop clears the context and the listener and
 * drops queued messages.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.cbyshare.listener.ImageOnClickListener;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImagePagerAdapter extends  PagerAdapter  {
	/**
	 * A Handler built without a Looper argument binds to the Looper of the thread that creates the
	 * adapter, so construction needs a thread that has one, such as the main thread.
	 */
	private Handler loadImageFailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String imageURL = bundle.getString("imageURL");
			reloadImage(imageURL);
		}
	};
	private Context mContext;
	private String[] imageURLses;
	private ImageView[] imageViews;
	private ImageLoadingListener imageLoadingListener;
	private ImageOnClickListener imageOnClickListener;

	public ImagePagerAdapter(Context context, ImageView[] images,
			String[] imageURLses) {
		this.mContext = context;
		this.imageViews = images;
		this.imageURLses = imageURLses;
		// Both callbacks build the same message. The url in the bundle is its only payload, and
		// reloadImage uses it to find the view.
		imageLoadingListener = new SimpleImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				LogUtils.e("Cancelled",imageUri);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("imageURL", imageUri);
				message.setData(bundle);
				loadImageFailHandler.sendMessage(message);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				//再次加载图片
				//加入队列
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("imageURL", imageUri);
				message.setData(bundle);
				loadImageFailHandler.sendMessage(message);
			}
		};
		// Views and urls are paired by index; the url array must have at least as many entries as
		// images.
		for (int i = 0; i < images.length; i++) {
			ImageView iv = images[i];
			ImageLoader.getInstance().displayImage(imageURLses[i], iv,
					VolleyUtil.options,imageLoadingListener);
		}
	}

	@Override
	public int getCount() {
		return imageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Nothing is loaded here; the view's image was already requested when the urls were set.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = imageViews[position];
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * The array is rebuilt only when its size changes, with fresh ImageViews. An equal size keeps
	 * the existing views and their images. Call this before setImageURLses when the url count
	 * grows, because that method indexes imageViews by url index.
	 */
	public void setImageViews(int size) {
		if (imageViews == null || imageViews.length != size) {
			imageViews = new ImageView[size];
			for (int i = 0; i < size; i++) {
				imageViews[i] = new ImageView(mContext);
			}
		}
	}

	/**
	 * Iterates over the url count and indexes imageViews with it, so imageViews must be at least
	 * as long as the new array.
	 */
	public void setImageURLses(String[] imageURLses) {
		this.imageURLses = imageURLses;
		for (int i = 0; i < imageURLses.length; i++) {
			ImageView iv = imageViews[i];
			ImageLoader.getInstance().displayImage(imageURLses[i], iv,
					VolleyUtil.options,imageLoadingListener);
		}
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * Finds the first index whose url equals the reported one. With urls [a, b, a], a failure for
	 * either "a" reloads index 0.
	 */
	private void reloadImage(String imageURL) {
		// 找到URL对应图片
		int position = -1;
		for (int i = 0; i < imageURLses.length; i++) {
			LogUtils.e("reloadImage",imageURLses[i]);
			if (imageURL.equals(imageURLses[i])) {
				position = i;
				break;
			}
		}
		// The position stays -1 when no url matches, for example when the array was replaced after
		// the load started. In that case no reload happens.
		if (position < 0 || position >= imageURLses.length) {
			return;
		}
		// 取出对应的ImageView
		ImageView iv = imageViews[position];
		// 重新加载图片
		ImageLoader.getInstance().displayImage(imageURL, iv, VolleyUtil.options,
				imageLoadingListener);
	}
	/**
	 * removeCallbacksAndMessages(null) removes every queued reload message for this Handler, so no
	 * reload runs after the stop.
	 */
	public void onStop() {
		mContext = null;
		imageLoadingListener = null;
		loadImageFailHandler.removeCallbacksAndMessages(null);
	}
}
