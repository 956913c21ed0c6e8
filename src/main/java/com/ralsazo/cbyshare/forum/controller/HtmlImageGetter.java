/*
 * Supplies images for Html.fromHtml. A cached bitmap is returned straight away; otherwise a
 * placeholder URLDrawable showing the default drawable is returned, and an AsyncTask fetches and
 * decodes the image off the UI thread. When the download finishes, the bitmap goes into the shared
 * BitmapCache, the placeholder is pointed at the new drawable, and the TextView's text is set
 * again so it is laid out and drawn with the real image. Both paths size their drawables through
 * setDrawableBounds.
 */
package com.ralsazo.cbyshare.forum.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;

/**
 * 用于获取HTML中的image，实现原理：当遇到ＨＴＭＬ中的Image时，会实例化URLDrawable，
 * 它是一个自定义的Drawable，这时它其实是一个空壳，没有真实的图像文件，同时新建一个
 * asynctask用于从服务器获取真实的图片，得到真实的图片后，刷新UI。
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private TextView htmlText;
	private String TAG = "HtmlImageGetter";
	private BitmapCache bitmapCache;
	private Drawable defaultDrawable;

	public HtmlImageGetter(TextView text, Drawable drawable) {
		this.htmlText = text;
		this.bitmapCache = BitmapCache.getInstance();
		this.defaultDrawable = drawable;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable res = null;
		Bitmap bmp = bitmapCache.getBitmap(source);
		if (null != bmp) {
			res = new BitmapDrawable(bmp);
			if (null != res) {
				setDrawableBounds(res);
				return res;
			}
		}
		URLDrawable urlDrawable = new URLDrawable(defaultDrawable);
		// get the actual source
		AsyncThread asyncThread = new AsyncThread(urlDrawable, source);
		asyncThread.execute(source);
		res = urlDrawable;
		return res;
	}

	/**
	 * Bounds come from the intrinsic height alone. A height of 80 or less gives an 80x80 box.
	 * Below 600 or above 900, the width becomes 600 and the height becomes height*600/height,
	 * about 600, so 300 gives roughly 600x600. From 600 to 900 the result is a square of that
	 * height, for example 700x700.
	 */
	private void setDrawableBounds(Drawable drawable) {
		int left = 0;
		int top = 0;
		int right = 80;
		int bottom = 80;
		if (null != drawable) {
			right = drawable.getIntrinsicHeight();
			bottom = drawable.getIntrinsicHeight();
			if (right <= 80) {
				right = 80;
				bottom = 80;
			} else if (right < 600 || right > 900) {
				right = 600;
				double ratio = 600f / drawable.getIntrinsicHeight();
				bottom = (int) (bottom * ratio);
			}
			drawable.setBounds(left, top, right, bottom);
		}
	}

	/**
	 * 实现从网络上获取真实图片的线程
	 */
	private class AsyncThread extends AsyncTask<String, Integer, Drawable> {
		private URLDrawable _drawable = null;
		private String imgKey;

		public AsyncThread(URLDrawable urlDrawable, String key) {
			_drawable = urlDrawable;
			imgKey = key;
		}

		/**
		 * 从网络获取图片
		 */
		@Override
		protected Drawable doInBackground(String... params) {
			Drawable drawable = _drawable;
			InputStream inps = NetWork.getInputStream(imgKey);
			if (null != inps) {
				Bitmap bitmap = BitmapFactory.decodeStream(inps);
				if (null != bitmap) {
					bitmapCache.addCacheBitmap(bitmap, imgKey);
				}
				drawable = new BitmapDrawable(bitmap);
				setDrawableBounds(drawable);
			}

			return drawable;
		}

		/**
		 * 刷新UI界面，由于采用了异步获取图片，所以当先在内存中不存在图片， 将会默认加载一个本地的图片，当图片下载完成后刷新UI
		 */
		@Override
		protected void onPostExecute(Drawable result) {
			// Runs on the UI thread. The placeholder takes on the bounds of the downloaded
			// drawable, so the space it reserves changes size.
			_drawable.setDrawable(result);
			if (null != HtmlImageGetter.this.htmlText) {
				if (HtmlImageGetter.this.htmlText.isEnabled()) {
					// Setting the same text again makes the TextView redraw with the loaded image.
					// This only happens while the view is enabled.
					HtmlImageGetter.this.htmlText
							.setText(HtmlImageGetter.this.htmlText.getText());
				}
			}
		}

		@Override
		public void onProgressUpdate(Integer... values) {

		}

	}

	/**
	 * 自定义Drawable用于取代ＨＴＭＬ中的类似imge这样的tag，实现异步加载图片
	 */
	public class URLDrawable extends BitmapDrawable {
		private Drawable drawable;

		public URLDrawable(Drawable dw) {
			this.setDrawable(dw);
		}

		private void setDrawable(Drawable ndrawable) {
			// A null drawable is ignored, which leaves the previous content and bounds in place.
			if (null != ndrawable) {
				drawable = ndrawable;
				setDrawableBounds(drawable);
				setBounds(drawable.getBounds());
			}
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
