/*
 * Shows the orders linked to one membership card, whose number arrives in the intent extra
 * "cardNum". onCreate binds the views, wraps the shared rentOrders list in a VipCardOrderAdapter
 * and then sends one GET request. The request callback clears and refills that same list instance
 * and toggles between the list and the no-data text. Each row is drawn by the adapter through a
 * cached ViewHolder. Tapping a row, or the link to an original order, opens
 * RentOrderDetailActivity. A replacement button row appears only when the order's permission list
 * allows it.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.RentOrder;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipCardOrdersActivity extends BaseActivity implements OnClickListener{

	ListView lvOrder;
	VipCardOrderAdapter adapter;
	TextView tvNoData ;
	/**
	 * The adapter holds this same list object, so it must be changed in place with clear and add
	 * and never reassigned, or the adapter would keep drawing the old list.
	 */
	private ArrayList<RentOrder> rentOrders = new ArrayList<RentOrder>() ;
	/**
	 * Null when the intent has no "cardNum" extra; encodeParam then sends the text "null", because
	 * String.valueOf turns a null reference into that word.
	 */
	String cardNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcard_order);
		
		cardNum = getIntent().getStringExtra("cardNum");
		// setViews must run before requestData, because the request callback uses lvOrder,
		// tvNoData and adapter.
		setViews();
		requestData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private void setViews() {
		((TextView) findViewById(R.id.title_muddle_text)).setText("会员卡关联订单");
		lvOrder = (ListView) findViewById(R.id.lvOrder);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		adapter = new VipCardOrderAdapter(this, rentOrders);
		lvOrder.setAdapter(adapter);
	}
	
	/**
	 * When there is no network it only shows a toast and sends nothing. Otherwise the progress
	 * dialog stays up until one of the two callbacks dismisses it.
	 */
	private void requestData() {
		// 判断网络是否可用
		if (!SystemUtil.isNetworkAvailable(this)) {
			ToastCenterUtil.warningShowShort(this, "当前网络不可用");
			return;
		}
		ProgressDialogUtils.showDialog(this);
		HttpVolleyChebyUtils hv = new HttpVolleyChebyUtils();
		// The customer id and card number are URL-encoded before they are joined into the query;
		// type is always "all".
		String url = "http://api.example/appCard/AppCard!getOrdersByVipCardNum?custid=" + encodeParam(String.valueOf(SystemUtil.getCustomerID(getApplicationContext())))+"&cardnumber="+encodeParam(cardNum)+"&type=all" ;
		hv.sendGETRequest(this, url, null, new ICallBack() {

			@Override
			public void onSuccess(JSONObject respObj) {
				JSONObject response ;
				// The dialog is dismissed here and in onFailure.
				ProgressDialogUtils.dismssDialog();
				// Clearing first makes each response replace the earlier contents instead of
				// adding to them.
				rentOrders.clear();
				// Only status 0 is parsed, along the path response, then oneCard, then
				// cardOrderList. A missing level or an empty array hides the list and shows the
				// no-data text. Any other status also shows the server's "description" as a toast.
				if(respObj.optInt("status") == 0){
					response = respObj.optJSONObject("response");
					if(response != null ){
						JSONObject oneCard = response.optJSONObject("oneCard");
						if(oneCard!= null){
							JSONArray cardOrderList = oneCard.optJSONArray("cardOrderList");
							if(cardOrderList != null && cardOrderList.length() >0 ){
								for (int i = 0; i < cardOrderList.length(); i++) {
									JSONObject cardOrder= cardOrderList.optJSONObject(i);
									// Only the first detail entry of each card order is used; a
									// card order without one is skipped.
									JSONArray detailList = cardOrder.optJSONArray("singleOrderDetailList");
									JSONObject order = detailList == null ? null : detailList.optJSONObject(0);
									if (order == null) {
										continue;
									}
									JSONObject priceParams = cardOrder.optJSONObject("orderPriceparams");
									// The RentOrder arguments are positional and must match its
									// constructor's order. Most come from the detail entry, while
									// orderBorn, orderNum, orderState, orderSum, permissionButton
									// and the two linked order numbers come from the card order,
									// and nickName comes from the top-level response. Freight
									// falls back to an empty string when orderPriceparams is
									// absent.
									RentOrder rentOrder = new RentOrder(order.optString("amount"), order.optString("allLeasePrice"), order.optString("lastDaysStr"), order.optString("itemCode"), order.optString("description"), order.optString("adapterCar"), order.optString("price"), order.optString("imageUrl"), order.optString("chitemCode"),order.optString("leasePrice"), cardOrder.optString("orderBorn"), order.optString("installPrice"), cardOrder.optString("orderNum"), cardOrder.optInt("orderState"), response.optString("nickName"), cardOrder.optString("orderSum"), (priceParams == null ? "" : priceParams.optString("freightprice")), order.optString("isEvaluate"), order.optString("installAmount"), cardOrder.optJSONArray("permissionButton"), cardOrder.optString("replacementOrderNum"), cardOrder.optString("parentOrderNum"), cardOrder.optString("showVIPCardAfterPagFlag"));
									rentOrder.setProType(cardOrder.optString("proType"));
									rentOrder.setOriginalOrderType(cardOrder.optString("originalOrderType"));
									rentOrders.add(rentOrder);
								}
								
								// This branch is taken whenever the array has entries, even when
								// every entry was skipped above; the list is then shown with no
								// rows.
								lvOrder.setVisibility(View.VISIBLE);
								tvNoData.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								
							}else{
								lvOrder.setVisibility(View.GONE);
								tvNoData.setVisibility(View.VISIBLE);
							}
						} else{
							lvOrder.setVisibility(View.GONE);
							tvNoData.setVisibility(View.VISIBLE);
						}
					}else{
						lvOrder.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					}
	        	}
				else{
					lvOrder.setVisibility(View.GONE);
					tvNoData.setVisibility(View.VISIBLE);
					ToastCenterUtil.errorShowShort(VipCardOrdersActivity.this, respObj.optString("description"));
	        	}
			}
			// On failure the list contents and the visibility of the list and the no-data text are
			// left as they were.
			@Override
			public void onFailure() {
				ProgressDialogUtils.dismssDialog();
				ToastCenterUtil.errorShowShort(VipCardOrdersActivity.this, "网络请求失败");
			}
		});
	}
	

	/**
	 * Encodes the value as UTF-8 form data, so "A 1&2" becomes "A+1%262". If the encoding is not
	 * supported, the text is returned unencoded.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Only the back id is handled, and it closes the screen; every other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Reads straight from the activity's list, so counts and rows follow its contents after each
	 * notifyDataSetChanged. Item ids are just positions.
	 */
	class VipCardOrderAdapter extends BaseAdapter {

		Context context;
		ArrayList<RentOrder> rentOrders ;
		public VipCardOrderAdapter(Context context,ArrayList<RentOrder> rentOrders) {
			this.context = context;
			this.rentOrders = rentOrders ;

		}

		@Override
		public int getCount() {
			return rentOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return rentOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView/* view复用 */,
				ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered. Its child lookups are
			// cached in a ViewHolder kept in the view's tag, so a recycled view reuses the holder
			// from the else branch.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.rent_order_cell, null);
				convertView.setFocusable(true);
				
				viewHolder = new ViewHolder();
				
				viewHolder.orderNo = (TextView) convertView.findViewById(R.id.orderNo_textview);
				viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
				viewHolder.orderCreateDate = (TextView) convertView.findViewById(R.id.order_createdate);
				viewHolder.orderdetail_rent_img = (ImageView) convertView.findViewById(R.id.orderdetail_rent_img);
				viewHolder.ivXin = (ImageView) convertView.findViewById(R.id.ivXin);
				viewHolder.orderdetail_item_info = (TextView) convertView.findViewById(R.id.orderdetail_item_info);
				viewHolder.order_rent = (TextView) convertView.findViewById(R.id.order_rent);
				viewHolder.order_rent_num = (TextView) convertView.findViewById(R.id.order_rent_num);
				viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
				viewHolder.pay_layout = (LinearLayout) convertView.findViewById(R.id.pay_layout);
				viewHolder.order_rent_sum = (TextView) convertView.findViewById(R.id.order_rent_sum);
				viewHolder.anzhuang_price = (TextView) convertView.findViewById(R.id.anzhuang_price);
				viewHolder.anzhuang_num = (TextView) convertView.findViewById(R.id.anzhuang_num);
				viewHolder.price_sum = (TextView) convertView.findViewById(R.id.price_sum);
				viewHolder.freight_price = (TextView) convertView.findViewById(R.id.freight_price);
				viewHolder.replaceOrder = (RelativeLayout) convertView.findViewById(R.id.replaceOrder);
				viewHolder.replaceOrderTxt = (TextView) convertView.findViewById(R.id.replaceOrderTxt);
				viewHolder.replaceOrderImg = (ImageView) convertView.findViewById(R.id.replaceOrderImg);
				viewHolder.llButtons = (LinearLayout) convertView.findViewById(R.id.llButtons);
				viewHolder.replace_btn = (Button) convertView.findViewById(R.id.replace_btn);
				viewHolder.buy_btn = (Button) convertView.findViewById(R.id.buy_btn);
				viewHolder.cancel_btn = (Button) convertView.findViewById(R.id.cancel_btn);
				viewHolder.operate_btn = (Button) convertView.findViewById(R.id.operate_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final RentOrder rentOrder = rentOrders.get(position);
			// Rows are recycled, so every view that some order changes is reset here or in both
			// branches below. Otherwise a row would keep the replace text, button visibility or
			// badge of the order it last showed.
			viewHolder.replace_btn.setText("置   换");
			viewHolder.replace_btn.setVisibility(View.VISIBLE);
			viewHolder.buy_btn.setVisibility(View.GONE);
			viewHolder.cancel_btn.setVisibility(View.GONE);
			viewHolder.operate_btn.setVisibility(View.GONE);
			
			viewHolder.orderNo.setText(rentOrder.getOrderNum());
			viewHolder.orderCreateDate.setText(rentOrder.getOrderBorn());
			
			// Loads the image asynchronously into the row's ImageView with the shared
			// VolleyUtil.options. Tapping the image opens the product page for chitemCode rather
			// than the order detail.
			ImageLoader.getInstance().displayImage(rentOrder.getImageUrl(), viewHolder.orderdetail_rent_img, VolleyUtil.options);
			
			viewHolder.orderdetail_rent_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					StringUtil.skipDetailPage(VipCardOrdersActivity.this, rentOrder.getChitemCode());
				}
			});
			// The small badge shows only when proType is exactly "new"; any other value, including
			// empty, hides it.
			if("new".equals(rentOrder.getProType())){
				viewHolder.ivXin.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivXin.setVisibility(View.GONE);
			}
			
			viewHolder.orderdetail_item_info.setText(rentOrder.getDescription() + "\n" + rentOrder.getAdapterCar());
			viewHolder.order_rent.setText("¥ " + StringUtil.formateDouble(rentOrder.getLeasePrice()) + "/天");
			viewHolder.order_rent_num.setText("X" + rentOrder.getAmount());
			viewHolder.product_price.setText("¥ " + StringUtil.formateDouble(rentOrder.getPrice()));
			viewHolder.order_rent_sum.setText("¥ " + StringUtil.formateDouble(rentOrder.getAllLeasePrice()));
			viewHolder.anzhuang_price.setText("¥ " + StringUtil.formateDouble(rentOrder.getInstallPrice()));
			viewHolder.anzhuang_num.setText("X" + rentOrder.getInstallAmount());
			viewHolder.price_sum.setText("¥ " + StringUtil.formateDouble(rentOrder.getOrderSum()));
			viewHolder.freight_price.setText("(含运费¥ " + StringUtil.formateDouble(rentOrder.getFreight_price()) + ")");
			
			// Each known state code sets its own text and colour. An unknown code clears the
			// status text.
			int orderState = rentOrder.getOrderState();
			// Hidden before the state check so that only state 17 shows the payment layout; a
			// recycled row would otherwise keep it.
			viewHolder.pay_layout.setVisibility(View.GONE);
			if( orderState == 5){
				viewHolder.orderStatus.setTextColor(Color.BLACK);
				viewHolder.orderStatus.setText("已取消，退款中");
			}else if(orderState == 6){
				viewHolder.orderStatus.setTextColor(Color.BLACK);
				viewHolder.orderStatus.setText("已取消");
			}else if(orderState == 16){
				viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
				// States 16 and 17 add lastDaysStr to their text; the other states use fixed text.
				viewHolder.orderStatus.setText("共享中：" + rentOrder.getLastDaysStr() + "天");
			}else if(orderState == 17){
				viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
				viewHolder.pay_layout.setVisibility(View.VISIBLE);
				viewHolder.orderStatus.setText("待付款,共享" + rentOrder.getLastDaysStr() + "天");
			}else if(orderState == 19 || orderState == 21){
				viewHolder.orderStatus.setTextColor(Color.parseColor("#ff8000"));
				viewHolder.orderStatus.setText("已预约...");
			}else if(orderState == 20 || orderState == 4){
				viewHolder.orderStatus.setTextColor(Color.BLACK);
				if(orderState == 20){
					viewHolder.orderStatus.setText("已完成");
				}else {
					viewHolder.orderStatus.setText("已购买");
				}
			}else if(orderState == 22 || orderState == 24){
				viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
				viewHolder.orderStatus.setText("已预约，未安装");
			}else if(orderState == 25 || orderState == 27){
				viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
				viewHolder.orderStatus.setText("待付款");
			}else if(orderState == 28 || orderState == 29){
				viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
				viewHolder.orderStatus.setText("待安装");
			}else{
				viewHolder.orderStatus.setTextColor(Color.BLACK);
				viewHolder.orderStatus.setText("");
			}
			
			
			// The replacement number wins over the parent number. For example, with "R1" and "P1"
			// the row shows "R1" and counts as a replacement. With both empty the original-order
			// strip is hidden.
			String replacementOrderNum = rentOrder.getReplacementOrderNum() ;
			String parentOrderNum = rentOrder.getParentOrderNum() ;
			String oldOrderNum = null;
			boolean isReplace = false ,isSplit = false;
			if(TextUtils.isEmpty(replacementOrderNum)&& TextUtils.isEmpty(parentOrderNum)){
				viewHolder.replaceOrder.setVisibility(View.GONE);
			}else{
				if(!TextUtils.isEmpty(replacementOrderNum)){
					oldOrderNum = replacementOrderNum ;
					isReplace = true ;
				}
				else if(!TextUtils.isEmpty(parentOrderNum)){
					oldOrderNum = parentOrderNum ;
					isSplit = true ;
				} 
				if(isReplace||isSplit){
					viewHolder.replaceOrder.setVisibility(View.VISIBLE);
					// The label is originalOrderType followed by the fixed prefix and the chosen
					// order number.
					viewHolder.replaceOrderTxt.setText(rentOrder.getOriginalOrderType()+"：原订单 "+oldOrderNum);
					// A final copy is needed so the anonymous listeners below can capture the
					// number.
					final String finalOldOrderNum = oldOrderNum ;
					viewHolder.replaceOrderTxt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The text and the icon open the same detail screen, with type
							// "oldOrder" and the original order number.
							Intent intent = new Intent(context,RentOrderDetailActivity.class);
							intent.putExtra("type", "oldOrder");
							intent.putExtra("orderNum", finalOldOrderNum);
							startActivity(intent);
						}
					});
					viewHolder.replaceOrderImg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,RentOrderDetailActivity.class);
							intent.putExtra("type", "oldOrder");
							intent.putExtra("orderNum", finalOldOrderNum);
							startActivity(intent);
						}
					});
				}
			}
			
			
			// Tapping anywhere else on the row opens this order's detail, with no "type" extra.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,RentOrderDetailActivity.class);
					intent.putExtra("orderNum", rentOrder.getOrderNum());
					startActivity(intent);
				}
			});
			// Scans the permissions for the first entry whose permission is "goToChangeNew" and
			// whose flag is "Y". That entry sets the replace button's action and shows the button
			// row. With no match, or an empty or missing array, the row is hidden. For example, a
			// reason of "" leads to RentProductActivity when tapped, while a non-empty reason only
			// shows a dialog with that reason.
			JSONArray permissionButton = rentOrder.getPermissionButton();
			if(permissionButton != null && permissionButton.length()>0){
				boolean isShowButton = false ;
				for (int i = 0; i < permissionButton.length(); i++) {
					JSONObject optJSONObject = permissionButton.optJSONObject(i);
					final String reason = optJSONObject.optString("reason");
					final String type = optJSONObject.optString("permission");//"permission":"goToChangeNew"
					if("goToChangeNew".equals(type) && optJSONObject.optString("flag").equals("Y")){
							viewHolder.replace_btn.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(!TextUtils.isEmpty(reason)){
										DialogUtil.showCustomMsgDialog(VipCardOrdersActivity.this,"不可置换的原因："+reason);
									}else{
										startActivity(new Intent(getApplicationContext(),RentProductActivity.class));
									}
								}
							});
						isShowButton = true;
						break ;
					}
				}
				if(isShowButton){
					viewHolder.llButtons.setVisibility(View.VISIBLE);
				}else{
					viewHolder.llButtons.setVisibility(View.GONE);
				}
			}else{
				viewHolder.llButtons.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * One instance per inflated row, stored in the row's tag so that recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView orderStatus;
		TextView orderdetail_item_info;
		TextView orderNo;
		TextView orderCreateDate;
		TextView order_rent;
		TextView order_rent_num;
		TextView product_price;
		TextView order_rent_sum;
		TextView anzhuang_price;
		TextView anzhuang_num;
		TextView price_sum;
		TextView freight_price;
		ImageView orderdetail_rent_img,ivXin;
		LinearLayout pay_layout;
		RelativeLayout replaceOrder;//置换订单
		TextView replaceOrderTxt;
		ImageView replaceOrderImg ;
		LinearLayout llButtons;
		Button replace_btn;
		Button buy_btn;
		 Button cancel_btn;
		 Button operate_btn;
	}

}
