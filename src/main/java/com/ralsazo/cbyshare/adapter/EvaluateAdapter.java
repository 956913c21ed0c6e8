/*
 * Renders review entries held as JSONObjects: nickname, date, text, avatar, up to four attached
 * images, a five-star grade row, a product description and an optional reply block. Rows are
 * recycled through a ViewHolder stored as the view tag. Every bind resets visibility and content,
 * so a recycled row does not keep the previous entry's data. "imageId" holds a semicolon-separated
 * url list. imagesIsVisible loads the first four urls, and tapping one opens ViewPagerActivity
 * with the whole url array, the tapped index, the type "eva" and the review as JSON text.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.ViewPagerActivity;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class EvaluateAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> list;

	public EvaluateAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {

		// Subviews are looked up and tagged only when a row is first inflated; the code after this
		// block binds both new and recycled rows.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.view_adapter_show_evaluate, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nickName = (TextView) convertView
					.findViewById(R.id.nickName);
			viewHolder.evaluateDate = (TextView) convertView
					.findViewById(R.id.evaluateDate);
			viewHolder.evaluateContent = (TextView) convertView
					.findViewById(R.id.evaluateContent);
			viewHolder.ivIcon = (CircleImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.iv_eva_0 = (ImageView) convertView
					.findViewById(R.id.iv_eva_0);
			viewHolder.iv_eva_1 = (ImageView) convertView
					.findViewById(R.id.iv_eva_1);
			viewHolder.iv_eva_2 = (ImageView) convertView
					.findViewById(R.id.iv_eva_2);
			viewHolder.iv_eva_3 = (ImageView) convertView
					.findViewById(R.id.iv_eva_3);
			viewHolder.ll_eva_image = (LinearLayout) convertView
					.findViewById(R.id.ll_eva_image);
			viewHolder.evaluateGrade = (LinearLayout) convertView
					.findViewById(R.id.evaluateGrade);
			viewHolder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
			viewHolder.tvBussinessReplay = (TextView) convertView
					.findViewById(R.id.tvBussinessReplay);
			viewHolder.rlBussinessReplay = (RelativeLayout) convertView
					.findViewById(R.id.rlBussinessReplay);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final JSONObject object = list.get(position);
		// optString returns an empty string for a missing key, so an absent field shows as blank
		// text instead of failing.
		viewHolder.nickName.setText(object.optString("nickName"));
		viewHolder.evaluateDate.setText(object.optString("evaluateDate"));
		viewHolder.evaluateContent.setText(object
				.optString("evaluateContent"));
		viewHolder.ivIcon.setImageUrl(object.optString("appCustPhoto"),
				RequestManager.getImageLoader());
		final String url = object.optString("imageId");
		// TextUtils.isEmpty covers both a missing "imageId" and an empty one, so the image strip
		// is hidden in either case.
		if (TextUtils.isEmpty(url)) {
			viewHolder.ll_eva_image.setVisibility(View.GONE);
		} else {
			
			viewHolder.ll_eva_image.setVisibility(View.VISIBLE);
			// String.split drops trailing empty strings. "a;b;" gives two urls, and ";" gives an
			// empty array, which imagesIsVisible then hides.
			final String[] urls = url.split(";");
			imagesIsVisible(viewHolder, urls);
			// The four listeners differ only in the index they pass. Each captures this bind's
			// urls and object, and is replaced on the next bind of the row.
			viewHolder.iv_eva_0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent toImage = new Intent(
							context, ViewPagerActivity.class);
					toImage.putExtra("position", 0);
					toImage.putExtra("urls", urls);
					toImage.putExtra("type", "eva");
					toImage.putExtra("json", object.toString());
					context.startActivity(toImage);
				}
			});
			viewHolder.iv_eva_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent itn = new Intent(
							context, ViewPagerActivity.class);
					itn.putExtra("position", 1);
					itn.putExtra("urls", urls);
					itn.putExtra("type", "eva");
					itn.putExtra("json", object.toString());
					context.startActivity(itn);
				}
			});
			viewHolder.iv_eva_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent itn = new Intent(
							context, ViewPagerActivity.class);
					itn.putExtra("position", 2);
					itn.putExtra("urls", urls);
					itn.putExtra("type", "eva");
					itn.putExtra("json", object.toString());
					context.startActivity(itn);
				}
			});
			viewHolder.iv_eva_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent itn = new Intent(
							context, ViewPagerActivity.class);
					itn.putExtra("position", 3);
					itn.putExtra("urls", urls);
					itn.putExtra("type", "eva");
					itn.putExtra("json", object.toString());
					context.startActivity(itn);
				}
			});
		}

		// Stars from an earlier bind of a recycled row are removed first; otherwise every bind
		// would append five more stars.
		viewHolder.evaluateGrade.removeAllViews();
		// optInt gives 0 when the key is missing, so the row shows five gray stars. A grade of 3
		// gives three red stars and then two gray ones. A grade above 5 gives that many red stars
		// and no gray ones.
		int evaluateGrade = object.optInt("evaluateGrade");
		int i = 0;
		// Converts 10 dp to pixels for the star size; at a density of 2.0 this is 20 px.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
						.getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				width, height);
		layoutparams.setMargins(10, 0, 0, 0);
		for (; i < evaluateGrade; i++) {
			ImageView imageView = new ImageView(context);
			if (i != 0) {
				layoutparams.setMargins(0, 0, 0, 0);
			} else {
				layoutparams.setMargins(10, 0, 0, 0);
			}
			imageView.setLayoutParams(layoutparams);
			imageView.setImageResource(R.mipmap.red_star);
			viewHolder.evaluateGrade.addView(imageView);
		}
		// The loop continues from the i left by the red-star loop, so the total reaches five
		// whenever the grade is 5 or less.
		for (; i < 5; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(layoutparams);
			imageView.setImageResource(R.mipmap.gray_star);
			viewHolder.evaluateGrade.addView(imageView);
		}
		viewHolder.tvDes.setText(object.optString("appProductParamDes"));

		// The reply block is hidden when there is no reply text. Otherwise the reply is shown
		// after a fixed label.
		if (TextUtils.isEmpty(object.optString("businessReply"))) {
			viewHolder.rlBussinessReplay.setVisibility(View.GONE);
		} else {
			viewHolder.rlBussinessReplay.setVisibility(View.VISIBLE);
			viewHolder.tvBussinessReplay.setText("商家回复：" + object.optString("businessReply"));
		}

		return convertView;

	}

	class ViewHolder {
		TextView nickName;
		TextView evaluateContent;
		TextView evaluateDate;
		ImageView iv_eva_0, iv_eva_1, iv_eva_2, iv_eva_3;
		CircleImageView ivIcon;
		LinearLayout ll_eva_image,evaluateGrade;
		TextView tvDes,tvBussinessReplay;
		RelativeLayout rlBussinessReplay;
	}

	/**
	 * Each slot above the first is shown only if the array reaches its index. With 2 urls, slots 0
	 * and 1 are loaded and slots 2 and 3 are set to GONE. Urls past the fourth are not shown in
	 * the row but still reach the pager through the click intents.
	 */
	private void imagesIsVisible(final ViewHolder viewHolder, final String[] urls) {
		if (urls == null || urls.length == 0) {
			viewHolder.ll_eva_image.setVisibility(View.GONE);
			return;
		}
		viewHolder.ll_eva_image.setVisibility(View.VISIBLE);
		if (urls.length >= 4) {
			viewHolder.iv_eva_3.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(urls[3], viewHolder.iv_eva_3,
							VolleyUtil.options);
		} else {
			viewHolder.iv_eva_3.setVisibility(View.GONE);
		}
		if (urls.length >= 3) {
			viewHolder.iv_eva_2.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(urls[2], viewHolder.iv_eva_2,
							VolleyUtil.options);
		} else {
			viewHolder.iv_eva_2.setVisibility(View.GONE);
		}
		if (urls.length >= 2) {
			viewHolder.iv_eva_1.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(urls[1], viewHolder.iv_eva_1,
							VolleyUtil.options);
		} else {
			viewHolder.iv_eva_1.setVisibility(View.GONE);
		}
			// After the empty check the array has at least one element, so index 0 always exists
			// here.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(urls[0], viewHolder.iv_eva_0,
							VolleyUtil.options);
	}

}
