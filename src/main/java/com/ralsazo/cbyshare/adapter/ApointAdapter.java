/*
 * Binds a list of JSON appointment objects to appointment_cell rows through a cached Zujian
 * holder. Tapping a row opens DetailPageActivity with the product id. A long press hands the view,
 * product id, warehouse code and position to CustomerAppointment.deleteMyApoint, which handles the
 * removal. Each row shows the product name, sale price, lease price and notify status, and loads
 * its picture from imgPath through the shared ImageLoader.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.CustomerAppointment;
import com.ralsazo.cbyshare.activity.DetailPageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 预约消息适配器
 */
public class ApointAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and to start the detail screen, while activity only receives delete
	 * requests; the two are passed in separately.
	 */
	private Context context;
	private List<JSONObject> list;
	private LayoutInflater layoutInflater;
	private CustomerAppointment activity;

	public ApointAdapter(Context context, List<JSONObject> list,CustomerAppointment activity) {
		super();
		this.context = context;
		this.list = list;
		this.activity = activity;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View contentview, ViewGroup arg2) {
		final JSONObject childItems = list.get(position);
		Zujian zujian = null;
		if (contentview == null) {
			zujian = new Zujian();
			contentview = layoutInflater.inflate(R.layout.appointment_cell,null);
			zujian.item = (RelativeLayout) contentview.findViewById(R.id.one_appointment_cell);
			zujian.titlename = (TextView) contentview.findViewById(R.id.appointment_title);
			zujian.shareprice = (TextView) contentview.findViewById(R.id.appointment_shareprice);
			zujian.price = (TextView) contentview.findViewById(R.id.appointment_price);
			zujian.status = (TextView) contentview.findViewById(R.id.appointment_status);
			// Captured once, before any green is applied, so it holds the layout's default colors
			// that the else branch below restores on recycled rows.
			zujian.statusColors = zujian.status.getTextColors();
			zujian.appoint_show_pic = (ImageView) contentview.findViewById(R.id.appointment_icon);
			contentview.setTag(zujian);
		} else {
			zujian = (Zujian) contentview.getTag();
		}
		// Reassigned on each bind so that a recycled row targets the current childItems and
		// position rather than the ones it was first built for.
		zujian.item.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(context,DetailPageActivity.class);
				intent.putExtra("childItemId", childItems.optString("productId"));
				context.startActivity(intent);
			}
		});
		zujian.item.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				// Returning true consumes the long press, so the click listener does not also fire.
				activity.deleteMyApoint(arg0,childItems.optString("productId"),childItems.optString("warehouseCode"),position);
				return true;
			}
		});
		zujian.titlename.setText(childItems.optString("productName"));
		// Missing keys become empty strings, so a row with no price shows "售价:¥" with nothing
		// after it.
		zujian.price.setText("售价:" + "¥"+ childItems.optString("price"));
		zujian.shareprice.setText("¥"+childItems.optString("leasePrice"));
		zujian.status.setText(childItems.optString("notifyStatus"));
		// The "已通知" status is shown in green; other statuses get the layout's original colors back.
		if("已通知".equals(childItems.optString("notifyStatus"))){
			zujian.status.setTextColor(Color.parseColor("#34c242"));
		} else {
			zujian.status.setTextColor(zujian.statusColors);
		}
		// Called on every bind so a recycled ImageView is pointed at the current row's imgPath
		// instead of keeping the previous row's picture.
		ImageLoader.getInstance().displayImage(
				childItems.optString("imgPath"),
				zujian.appoint_show_pic);
		return contentview;
	}

	/***
	 * 
	 * 该类作用：预约消息列表
	 */
	public final class Zujian {
		private RelativeLayout item;
		public TextView price, shareprice, status, titlename;
		public ImageView appoint_show_pic;
		private ColorStateList statusColors;
	}

}
