/*
 * Supplies ViewPager pages that summarize rent orders, one page per RentOrder. instantiateItem
 * inflates each page fresh, adds it to the container and returns the page view itself as the key.
 * Position 6 is drawn as a summary page that opens the list of in-lease orders. Every other
 * position shows one order and opens its detail screen. isViewFromObject and destroyItem both rely
 * on the page view being that key.
 */
package com.ralsazo.cbyshare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.CustomerRentOrdersActivity;
import com.ralsazo.cbyshare.activity.RentOrderDetailActivity;
import com.ralsazo.cbyshare.model.RentOrder;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{
	private Activity activity;
	List<RentOrder> rentOrders;
	public ViewPagerAdapter(Activity activity, List<RentOrder> rentOrders) {
		this.activity = activity;
		this.rentOrders = rentOrders;
		
	}

	@Override
	public int getCount() {
		return rentOrders.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(activity, R.layout.layout_index_order, null);
		
		LinearLayout renting = (LinearLayout) view.findViewById(R.id.renting);
		TextView rent_days = (TextView) view.findViewById(R.id.rent_days);
		TextView ordering = (TextView) view.findViewById(R.id.ordering);
		ImageView rent_imgurl = (ImageView) view.findViewById(R.id.rent_imgurl);
		TextView rent_desc = (TextView) view.findViewById(R.id.rent_desc);
		TextView rent_price = (TextView) view.findViewById(R.id.rent_price);
		LinearLayout price_sum_layout = (LinearLayout) view.findViewById(R.id.price_sum_layout);
		TextView rent_price_sum = (TextView) view.findViewById(R.id.rent_price_sum);
		// The order is read before the position check, so the list needs an element at every
		// position shown, including 6.
		final RentOrder order = rentOrders.get(position);
		// At position 6 the single-order details are hidden, the multiOrders panel is shown, and
		// rent_days shows an ellipsis.
		if(position==6){
			view.findViewById(R.id.multiOrders).setVisibility(View.VISIBLE);
			view.findViewById(R.id.order_details).setVisibility(View.GONE);
			rent_days.setText("...");
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CustomerRentOrdersActivity.class);
					intent.putExtra("orderStatus", "inlease");
					activity.startActivity(intent);
				}
			});
		}else{
			view.findViewById(R.id.multiOrders).setVisibility(View.GONE);
			view.findViewById(R.id.order_details).setVisibility(View.VISIBLE);
			// Order state 16 or 17 shows the remaining-days text and the total lease price
			// formatted by StringUtil.formateDouble, and hides the ordering marker. Any other
			// state shows only the ordering marker.
			if(order.getOrderState_index().equals("16")||order.getOrderState_index().equals("17")){
				renting.setVisibility(View.VISIBLE);
				rent_days.setText(order.getLastDaysStr());
				price_sum_layout.setVisibility(View.VISIBLE);
				rent_price_sum.setText("¥"+StringUtil.formateDouble(order.getAllLeasePrice()));
				ordering.setVisibility(View.GONE);
			}else{
				ordering.setVisibility(View.VISIBLE);
				renting.setVisibility(View.GONE);
				price_sum_layout.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(order.getImageUrl(), rent_imgurl, VolleyUtil.options);
			rent_desc.setText(order.getDescription());
			// The unit lease price gets a ¥ prefix and no formatting, unlike the total above.
			rent_price.setText("¥"+order.getLeasePrice());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, RentOrderDetailActivity.class);
					// Passes index 1 and the order number as extras to RentOrderDetailActivity.
					intent.putExtra("index", 1);
					intent.putExtra("orderNum", order.getOrderNum());
					activity.startActivity(intent);
				}
			});
		}
		// The page is added to the container before it is returned, because a PagerAdapter must
		// attach its own page views.
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem added and returned, so it can be removed
		// directly.
		container.removeView((View) object);
	}
}
