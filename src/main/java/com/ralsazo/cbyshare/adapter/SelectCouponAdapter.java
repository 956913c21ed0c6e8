/*
 * Binds a list of PayCoupon objects to coupon rows and draws each row as selectable or as
 * unusable, depending on the isUse flag given at construction. Selection is stored in each
 * PayCoupon itself. Tapping a row's background flips that coupon's select flag and redraws the
 * list, so getView restyles every visible row from the flag. The adapter holds a reference to the
 * caller's list, so the caller reads the chosen coupons from those same objects.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.PayCoupon;

import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {
	Context context;
	List<PayCoupon> coupons;
	/**
	 * When true, rows show the selection indicator with selected or unselected styling. When
	 * false, every row gets the muted unusable styling and no indicator.
	 */
	boolean isUse;
	public SelectCouponAdapter(Context context, List<PayCoupon> coupons,boolean isUse) {
		this.context = context;
		this.coupons = coupons;
		this.isUse = isUse;
	}
	@Override
	public int getCount() {
		
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only for a freshly inflated row. A recycled row brings its
		// holder back through the view tag, which avoids repeating the findViewById calls.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.coupon_cell, null);
			viewHolder = new ViewHolder();
			viewHolder.coupon_bkg = (RelativeLayout) convertView.findViewById(R.id.coupon_bkg);
			viewHolder.coupon_discount = (TextView) convertView.findViewById(R.id.coupon_discount);
			viewHolder.coupon_price = (TextView) convertView.findViewById(R.id.coupon_price);
			viewHolder.coupon_type = (TextView) convertView.findViewById(R.id.coupon_type);
			viewHolder.coupon_date = (TextView) convertView.findViewById(R.id.coupon_date);
			viewHolder.coupon_desc = (TextView) convertView.findViewById(R.id.coupon_desc);
			viewHolder.coupon_afford = (TextView) convertView.findViewById(R.id.coupon_afford);
			viewHolder.coupon_checkbox = (CheckBox) convertView.findViewById(R.id.coupon_checkbox);
			viewHolder.tvCheckBox = (TextView) convertView.findViewById(R.id.tvCheckBox);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PayCoupon coupon = coupons.get(position);
		// The real CheckBox is always hidden. The visible indicator is tvCheckBox, whose
		// background image swaps between the two states.
		viewHolder.coupon_checkbox.setVisibility(View.GONE);
		if(isUse){
			viewHolder.tvCheckBox.setVisibility(View.VISIBLE);
			// Both branches set the same background and the same three text colors, so a recycled
			// row never keeps the other state's look.
			if(coupon.isSelect()){
				viewHolder.coupon_bkg.setBackgroundResource(R.mipmap.yhq_background);
				viewHolder.tvCheckBox.setBackgroundResource(R.mipmap.xuanquananniu);
				viewHolder.coupon_discount.setTextColor(context.getResources().getColor(R.color.title_color));
				viewHolder.coupon_price.setTextColor(context.getResources().getColor(R.color.title_color));
				viewHolder.coupon_type.setTextColor(context.getResources().getColor(R.color.title_color));
				
			}else{
				viewHolder.coupon_bkg.setBackgroundResource(R.mipmap.sxq_background);
				viewHolder.tvCheckBox.setBackgroundResource(R.mipmap.weixuanquananniu);
				viewHolder.coupon_discount.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
				viewHolder.coupon_price.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
				viewHolder.coupon_type.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
			}
			// These three lines are gray in both states, so only the amount, price and type lines
			// show whether a coupon is selected.
			viewHolder.coupon_date.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
			viewHolder.coupon_desc.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
			viewHolder.coupon_afford.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
		}else{
			viewHolder.tvCheckBox.setVisibility(View.GONE);
			viewHolder.coupon_bkg.setBackgroundResource(R.mipmap.sxq_background);
			viewHolder.coupon_discount.setTextColor(context.getResources().getColor(R.color.coupon_unuseful));
			viewHolder.coupon_price.setTextColor(context.getResources().getColor(R.color.coupon_unuseful));
			viewHolder.coupon_type.setTextColor(context.getResources().getColor(R.color.coupon_unuseful));
			viewHolder.coupon_date.setTextColor(context.getResources().getColor(R.color.coupon_unuseful));
			viewHolder.coupon_desc.setTextColor(context.getResources().getColor(R.color.coupon_unuseful));
			viewHolder.coupon_afford.setTextColor(context.getResources().getColor(R.color.coupon_unuseful));
		}
		// series_type picks the symbol shown beside the price: 0 gives a currency sign, and 1 to 3
		// give the characters set in the cases below.
		switch(coupon.getSeries_type()){
			case 0:
				viewHolder.coupon_discount.setText("¥");
				break;
			case 1://折扣
				viewHolder.coupon_discount.setText("折");
				break;
			case 2://减价
				viewHolder.coupon_discount.setText("减");
				break;
			case 3://免金额
				viewHolder.coupon_discount.setText("免");
				break;
		}
		viewHolder.coupon_price.setText(coupon.getPrice());
		viewHolder.coupon_type.setText(coupon.getDescription());
		viewHolder.coupon_date.setText(coupon.getDate());
		viewHolder.coupon_desc.setText(coupon.getDesc());
		viewHolder.coupon_afford.setText(coupon.getLimit());
		// The listener is attached on every bind, even when isUse is false, and captures this
		// row's coupon, so a recycled view toggles the coupon it currently shows. Example: tapping
		// an unselected coupon sets select to true, notifyDataSetChanged reruns getView, and the
		// row switches to the yhq background and title color.
		viewHolder.coupon_bkg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(coupon.isSelect()){
					coupon.setSelect(false);
				}else{
					coupon.setSelect(true);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	class ViewHolder{
		RelativeLayout coupon_bkg;
		TextView coupon_discount;
		TextView coupon_price;
		TextView coupon_type;
		TextView coupon_date;
		TextView coupon_desc;
		TextView coupon_afford;
		CheckBox coupon_checkbox;
		TextView tvCheckBox;
	}
	
}
