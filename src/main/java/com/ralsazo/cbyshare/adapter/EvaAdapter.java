/*
 * Shows a list of reviews; each row gets the reviewer's name, date, text, up to four photos and a
 * star rating. The photo field is a semicolon-separated list of URLs. Each shown photo is loaded
 * through getBitmap, which first looks for a file in the BitmapUtils disk cache under cachePath.
 * Tapping a photo opens ViewPagerActivity with the full URL array and that photo's index. The star
 * views are rebuilt from the review's grade on every bind.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.ViewPagerActivity;
import com.ralsazo.cbyshare.model.EvaItem;
import com.ralsazo.cbyshare.view.MyImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;

public class EvaAdapter extends BaseAdapter {
	Context context;
	ArrayList<EvaItem> evaList;
	BitmapUtils bitmapUtils;

	String cachePath;

	public EvaAdapter(Context c, ArrayList<EvaItem> data) {
		context = c;
		evaList = data;
		bitmapUtils = new BitmapUtils(context);
		// A fixed folder on external storage; getBitmap uses it as a key prefix when it checks the
		// disk cache.
		cachePath = Environment.getExternalStorageDirectory()
				+ "/chebymall/cacheFileDir";
	}

	@Override
	public int getCount() {
		return evaList.size();
	}

	@Override
	public Object getItem(int position) {
		return evaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		final EvaItem ei = evaList.get(pos);

		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.view_show_evaluate, null);

			vh.nickName = (TextView) view.findViewById(R.id.nickName);
			vh.evaluateDate = (TextView) view.findViewById(R.id.evaluateDate);
			vh.evaluateContent = (TextView) view
					.findViewById(R.id.evaluateContent);
			vh.evaImage = (LinearLayout) view.findViewById(R.id.ll_eva_image);
			vh.iv_eva_0 = (MyImageView) view.findViewById(R.id.iv_eva_0);
			vh.iv_eva_1 = (MyImageView) view.findViewById(R.id.iv_eva_1);
			vh.iv_eva_2 = (MyImageView) view.findViewById(R.id.iv_eva_2);
			vh.iv_eva_3 = (MyImageView) view.findViewById(R.id.iv_eva_3);
			vh.evaluateGrade = (LinearLayout) view
					.findViewById(R.id.evaluateGrade);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		vh.nickName.setText(ei.getNickName());
		vh.evaluateDate.setText(ei.getEvaluateDate());
		vh.evaluateContent.setText(ei.getEvaluateContent());

		String url = ei.getImageId();

		// An empty string hides the photo strip. equals is called on the value, so the value must
		// not be null.
		if (url.equals("")) {
			vh.evaImage.setVisibility(View.GONE);
		} else {
			vh.evaImage.setVisibility(View.VISIBLE);

			// String.split drops trailing empty entries, so "a;b;" gives two URLs and shows two
			// photos.
			final String[] urls = url.split(";");

			vh.iv_eva_0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(context,
							ViewPagerActivity.class);
					i.putExtra("position", 0);
					i.putExtra("urls", urls);
					context.startActivity(i);

				}
			});
			vh.iv_eva_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(context,
							ViewPagerActivity.class);
					i.putExtra("position", 1);
					i.putExtra("urls", urls);
					context.startActivity(i);

				}
			});
			vh.iv_eva_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(context,
							ViewPagerActivity.class);
					i.putExtra("position", 2);
					i.putExtra("urls", urls);
					context.startActivity(i);

				}
			});
			vh.iv_eva_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(context,
							ViewPagerActivity.class);
					i.putExtra("position", 3);
					i.putExtra("urls", urls);
					context.startActivity(i);

				}
			});
			
			// All four slots are hidden and made unclickable first, because a recycled row may
			// still show more photos than this review has. The loop then turns on only the slots
			// it fills.
			vh.iv_eva_0.setVisibility(View.GONE);
			vh.iv_eva_1.setVisibility(View.GONE);
			vh.iv_eva_2.setVisibility(View.GONE);
			vh.iv_eva_3.setVisibility(View.GONE);
			
			vh.iv_eva_0.setClickable(false);
			vh.iv_eva_1.setClickable(false);
			vh.iv_eva_2.setClickable(false);
			vh.iv_eva_3.setClickable(false);
			
			// Index j picks the slot, so "a;b" fills slots 0 and 1. Any index past 3 falls into
			// the last branch, which reloads slot 3 with urls[3], so at most four photos show.
			for (int j = 0; j < urls.length; j++) {
				if (j==0) {
					getBitmap(vh.iv_eva_0, urls[0]);
					vh.iv_eva_0.setClickable(true);
					vh.iv_eva_0.setVisibility(View.VISIBLE);
					
				}else if(j==1){
					getBitmap(vh.iv_eva_1, urls[1]);
					vh.iv_eva_1.setClickable(true);
					vh.iv_eva_1.setVisibility(View.VISIBLE);
				}else if(j==2){
					getBitmap(vh.iv_eva_2, urls[2]);
					vh.iv_eva_2.setClickable(true);
					vh.iv_eva_2.setVisibility(View.VISIBLE);
					
				}else{
					getBitmap(vh.iv_eva_3, urls[3]);
					vh.iv_eva_3.setClickable(true);
					vh.iv_eva_3.setVisibility(View.VISIBLE);
					
				}

				
			}
		}

		int evaluateGrade = ei.getEvaluateGrade();

		// Cleared first because each bind adds the stars as new child views, and a recycled row
		// would otherwise keep the old ones.
		vh.evaluateGrade.removeAllViews();

		// Converts 10dp to pixels for the star size, e.g. 20px on a screen with density 2.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
						.getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, context.getResources().getDisplayMetrics());

		int i = 0;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		params.setMargins(10, 0, 0, 0);
		// A grade of 3 draws three red stars, and the next loop adds two gray ones to reach five.
		// A grade of 0 or less gives five gray stars, and a grade above 5 draws that many red
		// stars and no gray ones.
		for (; i < evaluateGrade; i++) {

			ImageView imageView = new ImageView(context);

			if (i != 0) {
				params.setMargins(0, 0, 0, 0);
			}else {
				params.setMargins(10, 0, 0, 0);
			}

			imageView.setLayoutParams(params);
			imageView.setImageResource(R.mipmap.red_star);
			vh.evaluateGrade.addView(imageView);
		}

		for (; i < 5; i++) {

			ImageView imageView = new ImageView(context);

			imageView.setLayoutParams(params);
			imageView.setImageResource(R.mipmap.gray_star);
			vh.evaluateGrade.addView(imageView);
		}

		return view;
	}

	class ViewHolder {
		TextView nickName, evaluateDate, evaluateContent;
		MyImageView iv_eva_0, iv_eva_1, iv_eva_2, iv_eva_3;
		LinearLayout evaImage, evaluateGrade;
	}

	/**
	 * The generator set here strips the cachePath prefix from a key, so the prefixed key and the
	 * bare url both map to a cache file named by the url itself. A cache hit is displayed under
	 * the prefixed key; otherwise the url is loaded directly.
	 */
	public void getBitmap(View v, String url) {
		final String fileName = url;

		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {

			@Override
			public String generate(String key) {
				return key.startsWith(cachePath + "/") ? key.substring(cachePath.length() + 1) : key;
			}
		});

		File bitmapFileFromDiskCache = bitmapUtils
				.getBitmapFileFromDiskCache(cachePath + "/" + fileName);

		if (bitmapFileFromDiskCache == null) {
			bitmapUtils.display(v, url);
		} else {
			bitmapUtils.display(v, cachePath + "/" + fileName);
		}

	}

}
