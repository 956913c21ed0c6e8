/*
 * Shows a list of Coupon objects in coupon cells and lets the user pick one. Each cell shows the
 * name, description, limit, end date, value and a unit label chosen from the coupon type. Tapping
 * a cell puts the coupon id into an Intent, sets that Intent as the hosting Activity's result and
 * finishes the Activity.
 */
package com.ralsazo.cbyshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.DetailPageActivity;
import com.ralsazo.cbyshare.model.Coupon;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

	Context context;
	ArrayList<Coupon> couponList;

	/**
	 * The context must be an Activity, because the click handler casts it to one in order to set
	 * the result and finish.
	 */
	public CouponAdapter(Context c, ArrayList<Coupon> data) {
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
	public View getView(int pos, View view, ViewGroup vg) {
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
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		final Coupon c = couponList.get(pos);

		// Copied into a final local so the click listener below returns this row's coupon id and
		// not the id of a later item.
		final String id = c.getId();
		vh.name.setText(c.getName());
		vh.desc.setText("· " + c.getDesc());
		vh.coupon_afford.setText("· " + c.getLimit());
		vh.time.setText("· " + c.getEnd());
		String value = c.getValue();
		// A type of "3" clears the label so only the value shows. A null type would throw here,
		// because a switch on a String calls its hashCode.
		switch (c.getType()) {
		case "0":
			vh.discount.setText("¥");
			break;
		case "1":
			vh.discount.setText("折");
			break;
		case "2":
			vh.discount.setText("减");
			break;
		case "3":
			vh.discount.setText("");
			break;

		default:
			break;
		}

		vh.value.setText(value);
		// Calling finish right after setResult delivers the Intent to the component that started
		// this Activity for a result.
		vh.rl_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将所选优惠券的 id 返回给调用方
				Intent i = new Intent(context, DetailPageActivity.class);
				// The caller reads the coupon id from the "id" extra.
				i.putExtra("id", id);
				((Activity) context).setResult(Activity.RESULT_CANCELED, i);
				((Activity) context).finish();
			}
		});

		return view;
	}

	class ViewHolder {
		TextView name, desc, coupon_afford, time, value, discount;
		RelativeLayout rl_coupon;
	}

}
