/*
 * Renders the coupons offered on the rent order submit screen from raw JSONObject entries, reading
 * the keys description, condition, limit, date, price, series_type, useStatus and isSelect. The
 * value text is cut down according to series_type using getNumbers or getDecimalNumber. Usable
 * coupons (useStatus "Y") get a highlighted style and a checkbox, and the checkbox reflects
 * isSelect. A checkbox tap does not change the JSON itself; it asks SubmitRentOrder, through
 * onclickCouponButton, to select or deselect that position.
 */
package com.ralsazo.cbyshare.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.SubmitRentOrder;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CouponAdapter_SubmitOrder extends BaseAdapter {

	SubmitRentOrder context;
	ArrayList<JSONObject> couponList;

	/**
	 * The raw list is stored unchecked, so every element must be a JSONObject or getView fails
	 * with a ClassCastException when it reads the element.
	 */
	public CouponAdapter_SubmitOrder(SubmitRentOrder c, ArrayList data) {
		context = c;
		couponList = data;
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup vg) {
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.coupon_cell,
					null);

			vh.name = (TextView) view.findViewById(R.id.coupon_type);
			vh.desc = (TextView) view.findViewById(R.id.coupon_desc);
			vh.coupon_afford = (TextView) view.findViewById(R.id.coupon_afford);
			vh.time = (TextView) view.findViewById(R.id.coupon_date);
			vh.value = (TextView) view.findViewById(R.id.coupon_price);
			vh.discount = (TextView) view.findViewById(R.id.coupon_discount);
			vh.rl_coupon = (RelativeLayout) view.findViewById(R.id.coupon_bkg);
			vh.button = (CheckBox) view.findViewById(R.id.coupon_checkbox);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		final JSONObject coupon = couponList.get(pos);

		vh.name.setText(coupon.optString("description"));
		vh.desc.setText("· 适用于" + coupon.optString("condition"));
		vh.coupon_afford.setText("· " + coupon.optString("limit"));
		vh.time.setText("· " + coupon.optString("date"));
		String value = coupon.optString("price");
		// Reset on every bind because series_type "3" hides the unit, and a recycled view would
		// otherwise keep it hidden for other types.
		vh.discount.setVisibility(View.VISIBLE);
		switch (coupon.optString("series_type")) {
		case "0": // 现金券
			vh.discount.setText("¥");
			vh.value.setText(getNumbers(value));
			break;
		case "1": // 折扣券
			vh.discount.setText("折");
			vh.value.setText(getDecimalNumber(value));
			break;
		case "2": // 减免券
			vh.discount.setText("减");
			vh.value.setText(getNumbers(value));
			break;
		case "3": // 免租券，隐藏单位并将最后一个字符变小
			vh.discount.setVisibility(View.GONE);
			// Shrinks only the last character to 35% size. An empty value is shown without a
			// span.
			Spannable span = new SpannableString(value);
			if (value.length() > 0) {
				span.setSpan(new RelativeSizeSpan(0.35f), value.length() - 1, value
						.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			vh.value.setText(span);
			break;

		default:
			break;
		}
		// Only usable coupons show the checkbox. optString returns "" for a missing key, so a
		// coupon without useStatus gets the gray style and cannot be picked from this row.
		if (("Y").equals(coupon.optString("useStatus"))) {
			vh.button.setVisibility(View.VISIBLE);
			vh.rl_coupon.setBackgroundResource(R.mipmap.yhq_background);
			vh.discount.setTextColor(Color.parseColor("#ff7e00"));
			vh.name.setTextColor(Color.parseColor("#ff7e00"));
			vh.value.setTextColor(Color.parseColor("#ff7e00"));
		} else {
			vh.button.setVisibility(View.GONE);
			vh.rl_coupon.setBackgroundResource(R.mipmap.sxq_background);
			vh.discount.setTextColor(Color.parseColor("#999999"));
			vh.name.setTextColor(Color.parseColor("#999999"));
			vh.value.setTextColor(Color.parseColor("#bebebe"));
		}

		// Both checked and selected are set so the checkbox state and any selector drawable agree;
		// a missing isSelect counts as false.
		if (coupon.optBoolean("isSelect", false)) {
			vh.button.setChecked(true);
			vh.button.setSelected(true);
		} else {
			vh.button.setChecked(false);
			vh.button.setSelected(false);
		}

		vh.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the inverse of the stored isSelect, so a stored false is a request to
				// select. Changing isSelect is left to the screen.
				if (coupon.optBoolean("isSelect", false)) {
					context.onclickCouponButton(pos, false);
				} else {
					context.onclickCouponButton(pos, true);
				}
			}
		});
		return view;
	}

	/**
	 * Returns the first run of digits in content and drops any decimal part: "12.5 off" gives
	 * "12", and text without digits gives "".
	 */
	public String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	/**
	 * Like getNumbers, but it keeps one decimal part, so "8.5 off" gives "8.5" and "8" stays "8".
	 */
	private String getDecimalNumber(String content) {
		Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(content);
		return matcher.find() ? matcher.group(0) : "";
	}

	class ViewHolder {
		TextView name, desc, coupon_afford, time, value, discount;
		CheckBox button;
		RelativeLayout rl_coupon;
	}

}
