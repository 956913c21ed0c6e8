/*
 * Binds rent order rows in a list: each row shows the order number, creation date, product image,
 * prices, amount and, when the item has a card number, a collapsible card block. The adapter keeps
 * per-row state on the caller's RentModel objects rather than on the views: checked drives the
 * selection icon and showVipInfo drives the card block, so the state survives view recycling.
 * Tapping a row's body flips checked and reports the new state through CheckBoxCallBack. Tapping
 * the arrow expands or collapses the card details at once.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.RentModel;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChangeRentAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<RentModel> list;

	/**
	 * Overwritten with the order number of whichever row was bound last, so it is not tied to any
	 * particular position.
	 */
	private String ordernum;

	/**
	 * May be null; row taps then still flip the model's checked flag, but no one is told.
	 */
	private CheckBoxCallBack checkBoxCallBack;

	public ChangeRentAdapter(Context context, ArrayList<RentModel> shareOrders,
			CheckBoxCallBack checkBoxCallBack) {
		mContext = context;
		list = shareOrders;
		this.checkBoxCallBack = checkBoxCallBack;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Returns null instead of throwing when position is at or past the end, e.g. position 3 in
		// a list of 3 items.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no view to recycle; the ViewHolder stored as
		// its tag saves the findViewById calls on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.change_rent_adapter, null);
			convertView.setFocusable(true);
			holder = new ViewHolder();
			holder.orderNo_textview = (TextView) convertView
					.findViewById(R.id.orderNo_textview);
			holder.order_createdate = (TextView) convertView
					.findViewById(R.id.order_createdate);
			holder.orderdetail_rent_img = (ImageView) convertView
					.findViewById(R.id.orderdetail_rent_img);
			holder.orderdetail_item_info = (TextView) convertView
					.findViewById(R.id.orderdetail_item_info);
			holder.order_rent = (TextView) convertView
					.findViewById(R.id.order_rent);
			holder.order_rent_num = (TextView) convertView
					.findViewById(R.id.order_rent_num);
			holder.product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			holder.order_rent_sum = (TextView) convertView
					.findViewById(R.id.order_rent_sum);
			holder.ivCheckBox = (ImageView) convertView
					.findViewById(R.id.ivCheckBox);
			holder.llVipCardInfo = (LinearLayout) convertView
					.findViewById(R.id.llVipCardInfo);
			holder.tvCardNum = (TextView) convertView
					.findViewById(R.id.tvCardNum);
			holder.tvCardPrice = (TextView) convertView
					.findViewById(R.id.tvCardPrice);
			holder.tvCardChangeNum = (TextView) convertView
					.findViewById(R.id.tvCardChangeNum);
			holder.ivJiantou = (ImageView) convertView
					.findViewById(R.id.ivJiantou);
			holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RentModel rentModel = list.get(position);

		ordernum = rentModel.getOrderNum();
		holder.orderNo_textview.setText(ordernum);
		holder.order_createdate.setText(rentModel.getOrderBorn());

		ImageLoader.getInstance().displayImage(rentModel.getImageUrl(),
				holder.orderdetail_rent_img, VolleyUtil.options);
		// Set on every bind so the listener captures this row's rentModel and position, not those
		// of the item the recycled view showed before.
		holder.rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rentModel.isChecked()) {
					rentModel.setChecked(false);
				} else {// 选定
					rentModel.setChecked(true);
				}
				// The icon is not changed in this handler; it follows isChecked only when the row
				// is bound again, for example after the callback side refreshes the list.
				if (checkBoxCallBack != null) {
					if (rentModel.isChecked()) {
						checkBoxCallBack.checkBoxChanged(position, true);
					} else {
						checkBoxCallBack.checkBoxChanged(position, false);
					}
				}
			}
		});
		// Set on every bind because a recycled view may still show the previous item's icon.
		if (rentModel.isChecked()) {// 选定
			holder.ivCheckBox.setImageResource(R.mipmap.xuanquananniu);
		} else {
			holder.ivCheckBox.setImageResource(R.mipmap.weixuanquananniu);
		}

		holder.orderdetail_item_info.setText(rentModel.getDescription());
		holder.order_rent.setText("¥ " + rentModel.getLeasePrice());
		holder.order_rent_num.setText("X" + rentModel.getAmount());
		holder.product_price.setText("¥ " + rentModel.getPrice());
		holder.order_rent_sum.setText("¥ " + rentModel.getAllLeasePrice());
		// TextUtils.isEmpty treats both null and "" as no card, which hides the whole card block.
		if (TextUtils.isEmpty(rentModel.getCardNumber())) {
			holder.llVipCardInfo.setVisibility(View.GONE);
		} else {
			holder.llVipCardInfo.setVisibility(View.VISIBLE);
			holder.tvCardNum.setText("会员卡：" + rentModel.getCardNumber());
			holder.tvCardPrice.setText("服务金卡价值：" + rentModel.getLimitPrice()
					+ "元");
			holder.tvCardChangeNum.setText("剩余可换新次数："
					+ rentModel.getOneCardChangeNewNum());
			// The expanded state comes from the model, not the view, so a recycled row opens or
			// closes to match its current item.
			if (rentModel.isShowVipInfo()) {
				holder.tvCardPrice.setVisibility(View.VISIBLE);
				holder.tvCardChangeNum.setVisibility(View.VISIBLE);
				holder.ivJiantou.setImageResource(R.mipmap.f_below_jiantou);
			} else {
				holder.tvCardPrice.setVisibility(View.GONE);
				holder.tvCardChangeNum.setVisibility(View.GONE);
				holder.ivJiantou.setImageResource(R.mipmap.f_right_jiantou);
			}
			final ViewHolder finalViewHolder = holder;
			// Unlike the row tap, this click updates the views directly and then stores the new
			// state on the model, so later binds repeat it.
			holder.ivJiantou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rentModel.isShowVipInfo()) {
						finalViewHolder.tvCardPrice.setVisibility(View.GONE);
						finalViewHolder.tvCardChangeNum
								.setVisibility(View.GONE);
						finalViewHolder.ivJiantou
								.setImageResource(R.mipmap.f_right_jiantou);
						rentModel.setShowVipInfo(false);
					} else {
						finalViewHolder.tvCardPrice.setVisibility(View.VISIBLE);
						finalViewHolder.tvCardChangeNum
								.setVisibility(View.VISIBLE);
						finalViewHolder.ivJiantou
								.setImageResource(R.mipmap.f_below_jiantou);
						rentModel.setShowVipInfo(true);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView orderdetail_rent_img, ivCheckBox, ivJiantou;
		TextView orderNo_textview;
		TextView order_createdate;
		TextView orderdetail_item_info;
		TextView order_rent;
		TextView order_rent_num;
		TextView product_price;
		TextView order_rent_sum;
		LinearLayout llVipCardInfo;
		TextView tvCardNum, tvCardPrice, tvCardChangeNum;
		RelativeLayout rl1;

	}

	/**
	 * Implemented by the owner of the list; it is called once per row tap with the position and
	 * the checked value just stored on the model.
	 */
	public interface CheckBoxCallBack {
		/**
		 * 是否选中变换
		 * 
		 * @param position
		 *            改变的位置
		 * @param isSelected
		 *            是否选中
		 */
		void checkBoxChanged(int position, boolean isSelected);
	}
}
