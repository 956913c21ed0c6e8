/*
 * Binds product rows from JSONObjects. Each row shows an image from "colorImage" via Universal
 * Image Loader, a title, a compatible-car line, a lease price and a price formatted through
 * StringUtil. Each row layout is inflated once, and its subviews are cached in a ViewHolder set as
 * the view tag. Every field is written again on each bind, so recycled rows show the current item.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 商品item的适配容器
 */
public class HotSalesAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> list;

	public HotSalesAdapter(Context context, List<JSONObject> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_hot_sales2, null);
			hodler = new ViewHolder();
			hodler._sale_desc = (TextView) convertView
					.findViewById(R.id.sale_desc);
			hodler._sale_adapter = (TextView) convertView
					.findViewById(R.id.sale_adapter);
			hodler._sale_price = (TextView) convertView
					.findViewById(R.id.sale_price);
			hodler._sale_price_rent = (TextView) convertView
					.findViewById(R.id.sale_price_rent);
			hodler._sale_img = (ImageView) convertView
					.findViewById(R.id.sale_img);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		JSONObject itemData = list.get(position);

		// All product images are loaded with the shared VolleyUtil.options into the row's cached
		// ImageView.
		ImageLoader.getInstance().displayImage(
				itemData.optString("colorImage"), hodler._sale_img,
				VolleyUtil.options);
		hodler._sale_desc.setText(itemData.optString("title"));
		// The empty branch clears the text explicitly, so a recycled row does not keep the
		// previous item's car line. A non-empty value gets a fixed label in front.
		if (TextUtils.isEmpty(itemData.optString("adapterCar"))) {
			hodler._sale_adapter.setText("");
		} else {
			hodler._sale_adapter.setText("适配车型:"+ itemData.optString("adapterCar"));
		}
		// The lease price is shown as the raw JSON string, while the price goes through
		// StringUtil.formateDouble first.
		hodler._sale_price_rent.setText(itemData
				.optString("leasePrice"));
		hodler._sale_price.setText(StringUtil.formateDouble(itemData
				.optString("price")));

		return convertView;
	}

	/**
	 * Caches the row's subviews so binds skip repeated findViewById calls.
	 */
	class ViewHolder {
		TextView _sale_desc, _sale_adapter, _sale_price,
				_sale_price_rent;
		ImageView _sale_img;
	}

}
