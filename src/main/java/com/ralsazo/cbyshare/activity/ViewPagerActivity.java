/*
 * Shows a full-screen, swipeable viewer for the image addresses passed in the intent, starting at
 * the requested index. When a "type" extra is present, it also fills an evaluation panel from a
 * "json" extra: nickname, date, text, avatar and a five-star row. The panel is rebuilt from that
 * same JSON on every page change. Each page is a PhotoView loaded through a disk cache under
 * external storage. A tap closes the activity, and a long press opens a bottom popup that dims the
 * window and offers to download the image.
 */
package com.ralsazo.cbyshare.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.cbyshare.view.PhotoView;
import com.ralsazo.dataprocess.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerActivity extends BaseActivity {

	private ViewPager mPager;
	/**
	 * Image addresses from the "urls" extra; each entry is the remote address, the disk-cache file
	 * name and the source of the download name.
	 */
	private String[] urls;
	/**
	 * No trailing slash, so every later use joins it with "/"; downloadPath ends with "/" so the
	 * image name is appended directly.
	 */
	String cachePath;
	String downloadPath;
	private PopupWindow popupWindow;
	/**
	 * Start page index, defaulting to 0; the listener and adapter parameters named position shadow
	 * it.
	 */
	private int position;
	/**
	 * Only whether this is null matters; any non-null value turns on the evaluation panel.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		cachePath = Environment.getExternalStorageDirectory()
				+ "/cbyshare/cacheFileDir";
		downloadPath = Environment.getExternalStorageDirectory()
				+ "/cbyshare/downLoadImg/";

		type = getIntent().getStringExtra("type");
		// The extra must be a String array; its length becomes the page count in getCount.
		urls = (String[]) getIntent().getExtras().get("urls");
		position = getIntent().getIntExtra("position", 0);

		//评价再次加载
		if (type != null) {
			ll_eva = (LinearLayout) findViewById(R.id.ll_eva);
			ll_eva.setVisibility(View.VISIBLE);
			try {
				JSONObject jsonObject = new JSONObject(getIntent().getStringExtra(
						"json"));

				int evaluateGrade = jsonObject.optInt("evaluateGrade");
				TextView nickNameView = (TextView) findViewById(R.id.nickName);
				nickNameView.setText(jsonObject.optString("nickName"));
				TextView evaluateDateView = (TextView) findViewById(R.id.evaluateDate);
				evaluateDateView.setText(jsonObject.optString("evaluateDate"));
				TextView evaluateContentView = (TextView) findViewById(R.id.evaluateContent);
				evaluateContentView.setText(jsonObject.optString("evaluateContent"));
				ImageView ivIcon = (ImageView) findViewById(R.id.ivIcon);
				ImageLoader.getInstance().displayImage(
						jsonObject.optString("appCustPhoto"), ivIcon,
						VolleyUtil.circleOptions);

				// 星星view加载
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
								.getDisplayMetrics());
				int width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
								.getDisplayMetrics());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				params.setMargins(10, 0, 0, 0);
				LinearLayout evaGrade = (LinearLayout) findViewById(R.id.evaluateGrade);
				// Clearing first keeps repeated rebuilds from stacking stars.
				evaGrade.removeAllViews();
				int j;
				// A grade of 3 adds three red stars, then the next loop adds two gray ones to
				// reach five; a grade of 0 gives five gray stars.
				for (j = 0; j < evaluateGrade; j++) {
					ImageView imageView = new ImageView(evaGrade.getContext());
					if (j != 0) {
						params.setMargins(0, 0, 0, 0);
					} else {
						params.setMargins(10, 0, 0, 0);
					}
					imageView.setLayoutParams(params);
					imageView.setImageResource(R.mipmap.red_star);
					evaGrade.addView(imageView);
				}
				for (; j < 5; j++) {
					ImageView imageView = new ImageView(evaGrade.getContext());
					imageView.setLayoutParams(params);
					imageView.setImageResource(R.mipmap.gray_star);
					evaGrade.addView(imageView);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The panel is rebuilt from the same JSON extra whatever the page index, so every
				// page shows identical text and stars; the avatar is not reloaded here.
				if (type != null) {
					try {
						JSONObject jsonObject = new JSONObject(getIntent()
								.getStringExtra("json"));

						TextView nickNameView = (TextView) findViewById(R.id.nickName);
						nickNameView.setText(jsonObject.optString("nickName"));

						TextView evaluateDateView = (TextView) findViewById(R.id.evaluateDate);
						evaluateDateView.setText(jsonObject
								.optString("evaluateDate"));

						TextView evaluateContentView = (TextView) findViewById(R.id.evaluateContent);
						evaluateContentView.setText(jsonObject
								.optString("evaluateContent"));
						// 星星view加载
						int evaluateGrade = jsonObject.optInt("evaluateGrade");
						int height = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10, context
										.getResources().getDisplayMetrics());
						int width = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10, context
										.getResources().getDisplayMetrics());

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
						params.setMargins(10, 0, 0, 0);
						LinearLayout evaGrade = (LinearLayout) findViewById(R.id.evaluateGrade);
						evaGrade.removeAllViews();
						int j;
						for (j = 0; j < evaluateGrade; j++) {
							ImageView imageView = new ImageView(evaGrade
									.getContext());
							if (j != 0) {
								params.setMargins(0, 0, 0, 0);
							} else {
								params.setMargins(10, 0, 0, 0);
							}
							imageView.setLayoutParams(params);
							imageView.setImageResource(R.mipmap.red_star);
							evaGrade.addView(imageView);
						}
						for (; j < 5; j++) {
							ImageView imageView = new ImageView(evaGrade
									.getContext());
							imageView.setLayoutParams(params);
							imageView.setImageResource(R.mipmap.gray_star);
							evaGrade.addView(imageView);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A 15dp gap between pages, e.g. 45 px at density 3.
		mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
		myadapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key, matching what instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView view = new PhotoView(ViewPagerActivity.this);
				
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A single tap closes the viewer.
						finish();
					}
				});
				view.enable();
				view.setScaleType(ScaleType.FIT_CENTER);
				// The page's address, captured for the cache-name generator and the download
				// handler.
				final String fileName = new String(urls[position]);
				// A new BitmapUtils per page, with its disk cache rooted at cachePath.
				BitmapUtils bitmapUtils = new BitmapUtils(
						ViewPagerActivity.this, cachePath);
				bitmapUtils
						.configDefaultLoadingImage(R.drawable.loading_small_center);
				// 磁盘缓存文件名使用完整图片地址
				bitmapUtils
						.configDiskCacheFileNameGenerator(new FileNameGenerator() {
							
							@Override
							public String generate(String url) {
								return fileName;
							}
						});
				// On a cache miss the remote address is loaded; on a hit the local cache path is
				// displayed instead.
				File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" + fileName);
				if (bitmapFileFromDiskCache == null) {
					bitmapUtils.display(view, urls[position]);
				}else {
					bitmapUtils.display(view, cachePath + "/" + fileName);
				}
				view.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						//点击长按弹出PopupWindow
						View inflate = View.inflate(ViewPagerActivity.this, R.layout.downloadimage_pop, null);
						TextView tvCancle = (TextView) inflate.findViewById(R.id.tvCancle);
						TextView tvLoad = (TextView) inflate.findViewById(R.id.tvLoad);
						tvCancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (popupWindow != null) {
								popupWindow.dismiss();
							}
							}
						});
						tvLoad.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (popupWindow != null) {
								popupWindow.dismiss();
								}
								// The saved file is named after the last "/" segment, so
								// "a/b/c.jpg" is stored as downloadPath plus "c.jpg".
								String[] fileNameList = fileName.split("/");
								
								//点击下载图片
								String imgName = fileNameList[fileNameList.length-1];
								File file = new File(downloadPath+imgName );
								// An existing file of the same name skips the download, even if it
								// came from a different address.
								if(file.exists()){
									ToastUtil.showLong(ViewPagerActivity.this, "文件已经存在");
								}else{
									ToastUtil.showLong(ViewPagerActivity.this, "马上下载...");
									HttpUtils httpUtils = new HttpUtils();
									// Both callbacks only report the outcome in a toast.
									httpUtils.download(fileName, downloadPath+imgName, true, true, new RequestCallBack<File>() {

										@Override
										public void onSuccess(ResponseInfo<File> responseInfo) {
											ToastUtil.showLong(ViewPagerActivity.this, "成功下载到"+downloadPath+"目录下");
										}

										@Override
										public void onFailure(HttpException e, String s) {
											ToastUtil.showLong(ViewPagerActivity.this, "下载失败");
										}
									});
								}
							}
						});

						// Every long press creates a new popup and replaces the field, so the
						// cancel and load handlers dismiss the latest one.
						popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						popupWindow.setFocusable(true);
						// With a background drawable set, a touch outside the popup dismisses it.
						popupWindow.setOutsideTouchable(true);
						ColorDrawable dw = new ColorDrawable(0xffffffff);
						popupWindow.setBackgroundDrawable(dw);
						//设置透明度
						WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
						// Dims the whole activity to 70% opacity while the popup is showing.
						layoutParams.alpha = 0.7f;
						getWindow().setAttributes(layoutParams);
						
						//PopupWindow消失时恢复原透明度
						popupWindow.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = getWindow().getAttributes();
								lp.alpha = 1.0f;
								getWindow().setAttributes(lp);
							}
						});
						//在页面底部居中显示popupWindow
						popupWindow.showAtLocation((View) findViewById(R.id.rlParet), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						
						// Returning true consumes the long press, so the tap handler does not also
						// finish the activity.
						return true;
					}
				});
				// The view is added to the pager and returned as its own key.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removing the view discards the page; a later instantiateItem rebuilds it and
				// reloads the image through the cache.
				container.removeView((View) object);
			}
		};
		mPager.setAdapter(myadapter);

		// Jumps to the requested index once the adapter is set.
		mPager.setCurrentItem(position);
	}

	private PagerAdapter myadapter;
	/**
	 * Found and shown only when a type extra was given.
	 */
	LinearLayout ll_eva;

}
