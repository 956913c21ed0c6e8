/*
 * Shows images in a swipeable pager where each page has a badge that adds or removes its path from
 * the selection list filePaths, then returns the selection to the caller. When the intent has an
 * isAll extra, it pages through every image from the ImageFetcher buckets, counts selections and
 * caps them at availableSize. Otherwise it pages through the passed-in selection itself, so
 * removing an image rebuilds the pager. addImg and removeImg change filePaths and then call
 * showCurrPos to refresh the pages and the counter; the finish button sends the result through
 * notifyChange.
 */
package com.ralsazo.muiselimg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.muiselimg.R;
import com.ralsazo.muiselimg.model.ImageBucket;
import com.ralsazo.muiselimg.model.ImageItem;
import com.ralsazo.muiselimg.model.Mui_PhotoView;
import com.ralsazo.muiselimg.utils.ImageDisplayer;
import com.ralsazo.muiselimg.utils.ImageFetcher;
import com.ralsazo.muiselimg.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览与选择页面，支持左右滑动查看图片
 */
public class ImageZoomActivity extends Activity {
	/**
	 * Stays null when all-images mode finds no images, which is why showCurrPos checks it before
	 * use.
	 */
	private MyPageAdapter adapter;
	private TextView curr_pos;
	/**
	 * Seeded from EXTRA_CURRENT_IMG_POSITION and updated on each page change.
	 */
	private int currentPosition;// 点击进来的位置
	private ViewPager pager;
	private List<String> allFilePaths = new ArrayList<String>();
	/**
	 * The selection that addImg and removeImg edit and notifyChange returns.
	 */
	private List<String> filePaths = new ArrayList<String>();
	boolean isAll = false;// 是否是全部图片
	/**
	 * Compared with the selection size in addImg, and only when isAll is set.
	 */
	private int availableSize = 0;// 最多可再选的图片数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mui_act_zoom);
		curr_pos = (TextView) findViewById(R.id.curr_pos);
		findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyChange();
			}
		});
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The selection arrives as one string under ToolUtils.key; a missing or empty value leaves
		// filePaths as an empty list.
		String paths = getIntent().getStringExtra(ToolUtils.key);
		if (!TextUtils.isEmpty(paths)) {
			filePaths = ToolUtils.String4List(getIntent().getStringExtra(ToolUtils.key));
			LogUtils.i("ImageZoom-onCreate", "选择图片" + filePaths.size() + ":" + filePaths.toString());
		}
		currentPosition = getIntent().getIntExtra("EXTRA_CURRENT_IMG_POSITION", 0);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);	
		// Only the presence of the extra picks this mode; its value goes to showCurrPos, which
		// ignores the path in this mode.
		if (getIntent().hasExtra("isAll")) {
			isAll = true;
			availableSize = getIntent().getIntExtra("availableSize", 0);
			List<ImageBucket> mBucketList = ImageFetcher.getInstance(getApplicationContext()).getImagesBucketList();
			List<ImageItem> mDataList = new ArrayList<ImageItem>();
			mDataList.clear();
			// Flattens all buckets into one list, so page indices run across the buckets in bucket
			// order.
			for (int j = 0; j < mBucketList.size(); j++) {
				mDataList.addAll(mBucketList.get(j).imageList);
			}
			if (mDataList.size()>0) {
				for (int i = 0; i < mDataList.size(); i++) {
					allFilePaths.add(mDataList.get(i).sourcePath);
				}
				adapter = new MyPageAdapter(allFilePaths);
				pager.setAdapter(adapter);
				pager.setCurrentItem(currentPosition);
			}
			showCurrPos(getIntent().getStringExtra("isAll"));
		}else {
			// The adapter holds the filePaths list object itself, so edits to the selection change
			// these pages.
			adapter = new MyPageAdapter(filePaths);
			pager.setAdapter(adapter);
			pager.setCurrentItem(currentPosition);
			if (filePaths.size()>0) {
				// The counter is one-based: position 2 of 5 paths shows 3 / 5.
				curr_pos.setText((getIntent().getIntExtra("EXTRA_CURRENT_IMG_POSITION", 0)+1) + " / " + filePaths.size());
			} else {
				curr_pos.setText("0 / 0");
			}
		}
		LogUtils.i("ImageZoom-onCreate", "选择图片" + "isAll=" + isAll);
	}

	class MyPageAdapter extends PagerAdapter {
		private List<String> dataList;

		public MyPageAdapter(List<String> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check
			// matches them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = View.inflate(getApplicationContext(), R.layout.view_zoom_img, null);
			view.setBackgroundColor(0x70000000);
			final String currImgPath = dataList.get(position);
			final ImageButton photo_choose = (ImageButton) view.findViewById(R.id.photo_choose);
			// The badge starts from whether the path is already selected.
			if (filePaths.contains(currImgPath))
				photo_choose.setImageResource(R.drawable.mui_tag_selected);
			else
				photo_choose.setImageResource(R.drawable.mui_tag_unselect);
			photo_choose.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (filePaths.contains(currImgPath)) {
						removeImg(currImgPath);
						photo_choose.setImageResource(R.drawable.mui_tag_unselect);
					} else {
						// addImg refuses when the limit is reached, and then the badge stays
						// unselected.
						if (addImg(currImgPath))
							photo_choose.setImageResource(R.drawable.mui_tag_selected);
					}
				}
			});
			Mui_PhotoView photoView = (Mui_PhotoView) view.findViewById(R.id.item_imageview);
			photoView.enable();
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageDisplayer.getInstance(getApplicationContext()).displayBmp(photoView, null, dataList.get(position), false);
			// The page must be added here and removed in destroyItem, because the pager does not
			// do either itself.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int arg0) {
			ImageZoomActivity.this.currentPosition = arg0;
			// 设置第几张图片
			if (isAll) {
				curr_pos.setText("已选" + filePaths.size() + "张");
			} else {
				curr_pos.setText((currentPosition + 1) + " / " + filePaths.size());
			}
		}

		// 当滑动时被调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private boolean addImg(String filePath) {
		// The limit applies only in all-images mode: with availableSize 3 and three paths chosen,
		// a fourth is refused with a toast.
		if (isAll && filePaths.size() == availableSize) {
			ToolUtils.showToast(getApplicationContext(), "最多可再选 " + availableSize + "张图片");
			return false;
		}
		LogUtils.i("addImg", "选择图片" + filePath);
		// A path that is already selected is not added twice.
		if (!filePaths.contains(filePath)) {
			filePaths.add(filePath);
		}
		showCurrPos(filePath);
		return true;
	}

	private void removeImg(String filePath) {
		LogUtils.i("removeImg", "选择图片" + filePath);
		// Removing the last path empties the list, and the pager is not rebuilt in this branch.
		if (filePaths.size() == 1) {
			filePaths.clear();
			showCurrPos(filePath);
		} else {
			if (filePaths.contains(filePath)) {
				filePaths.remove(filePath);
			}
			// In preview mode, the pager gets a new adapter and jumps to the first page, so the
			// removed image's page disappears.
			if (!isAll) {
				adapter = new MyPageAdapter(filePaths);
				pager.setAdapter(adapter);
				pager.setCurrentItem(0);
			}
			// The removed path is no longer in the list, so showCurrPos falls back to index 0 and
			// shows 1 / n, matching the first page.
			showCurrPos(filePath);
		}
	}

	private void showCurrPos(String filePath) {
		// 图库为空时不会创建adapter
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (isAll) {
			curr_pos.setText("已选" + filePaths.size() + "张");
		} else {
			int p = 0;
			// Keeps the last match: with [a, b, c] and b, the counter reads 2 / 3.
			for (int i = 0; i < filePaths.size(); i++) {
				if (filePath.equals(filePaths.get(i))) {
					p = i;
				}
			}
			curr_pos.setText((p + 1) + " / " + filePaths.size());
		}
	}

	private void notifyChange() {
		LogUtils.i("notifyChange", "选择图片" + filePaths.size() + ":" + filePaths.toString());
		// Joins with semicolons and drops the trailing one: [a, b] becomes a;b, and an empty
		// selection gives an empty string.
		String paths = "";
		for (int i = 0; i < filePaths.size(); i++) {
			paths += filePaths.get(i) + ";";
		}
		if (paths.endsWith(";")) {
			paths = paths.substring(0, paths.length() - 1);
		}
		Intent intent = new Intent();
		// The isSelected flag is only sent from preview mode.
		if (!isAll) {
			intent.putExtra("isSelected", true);// 重新赋值
			LogUtils.i("notifyChange", "选择图片" + "isSelected=true");
		}
		intent.putExtra(ToolUtils.key, paths);
		LogUtils.i("notifyChange2", "选择图片" + paths);
		// The result is OK even when the selection is empty.
		setResult(RESULT_OK, intent);
		finish();
	}
}
