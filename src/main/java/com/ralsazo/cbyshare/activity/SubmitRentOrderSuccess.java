/*
 * Confirms a submitted order and suggests products that can be rented. onCreate wires the back
 * button to MainActivity and loads a strip of hot products when online; offline, it turns the
 * button into a reload action. It then switches on the "type" extra: "buyout" shows the card page
 * and, after 1.5 s, plays the card animation and reveals its close button when done; "exchange"
 * shows the card page without animation; anything else shows the share text. getsalesInfo fetches
 * recommended products, keeps up to four that can be leased, and showRentDate lays them out two
 * per row.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.AnimationDrawableUpdate;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  提交订单成功提示页面
 * 
 */
public class SubmitRentOrderSuccess extends BaseActivity {
	/**
	 * Its label and click action are chosen once in onCreate, based on whether the network was
	 * connected at that moment.
	 */
	private Button moreSales;
	private ImageView animImg;
	private AnimationDrawable anim;
	private RelativeLayout animLayout;
	private ImageView closeCard;
	/**
	 * The empty default makes the switch fall through to the share text when no "type" extra is
	 * sent.
	 */
	private String orderType=""; // 订单的类型

	private TextView  tip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_rentorder_success);
		moreSales = (Button) findViewById(R.id.more_sales_my);
		tip =  (TextView) findViewById(R.id.success_tip);
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SubmitRentOrderSuccess.this,MainActivity.class));
				finish();
				
			}
		});
		// When online, the strip loads at once and the button opens the full hot-sale list; when
		// offline, the button retries the load and shows a toast if the network is still down.
		if(SystemUtil.isNetworkConnected(SubmitRentOrderSuccess.this)){
			getsalesInfo();
			moreSales.setText("点击查看更多");
			moreSales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SubmitRentOrderSuccess.this,HotsaleActivity.class);
				
					startActivity(intent);
				}
			});
		}else{
			moreSales.setText("点击重新加载");
			moreSales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SystemUtil.isNetworkConnected(SubmitRentOrderSuccess.this)){
						getsalesInfo();
					}else{

						ToastCenterUtil.warningShowShort(SubmitRentOrderSuccess.this, getResources().getString(R.string.network_connected_error));
					}
				}
			});
		}
		closeCard = (ImageView) findViewById(R.id.close_card);
		closeCard.setOnClickListener(new View.OnClickListener() {//关闭动画的点击事件 
			
			@Override
			public void onClick(View v) {
				animLayout.setVisibility(View.GONE);
				closeCard.setVisibility(View.INVISIBLE);
		
			}
		});
		animLayout = (RelativeLayout) findViewById(R.id.anim_layout);//动画的背景
		// An empty listener still makes the overlay clickable, so taps on it are consumed and do
		// not reach the views beneath.
		animLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		animImg = (ImageView) findViewById(R.id.anim);//动画图
		// The cast requires the "anim" ImageView's drawable to be an AnimationDrawable, otherwise
		// it throws ClassCastException.
		anim = (AnimationDrawable) animImg.getDrawable();
		
		// buyout 买断, exchange 置换, 其他为分享
		 if (getIntent().hasExtra("type"))
			 orderType = getIntent().getStringExtra("type");
		 switch (orderType) {
		case "buyout": 
			tip.setText(getString(R.string.submit_success_buyout));
			findViewById(R.id.card_page).setVisibility(View.VISIBLE);
			// buyout为1.5秒后执行动画
			Handler handler = new Handler();
			
			// The Handler is created on the UI thread in onCreate, so the delayed Runnable runs
			// there and may touch the views.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					animLayout.setVisibility(View.VISIBLE);
					// The first Runnable passed does nothing; the second makes the close button
					// visible, which is the only way the overlay can be dismissed.
					AnimationDrawableUpdate.animateRawManuallyFromXML(R.drawable.anim_card, animImg, new Runnable() {
						
						@Override
						public void run() {
						}
					}, new Runnable() {
						
						@Override
						public void run() {
							closeCard.setVisibility(View.VISIBLE);
						}
					});
					
				}
			},1500);
			
			break;
		case "exchange" : 
			tip.setText(getString(R.string.submit_success_exchange));
			findViewById(R.id.card_page).setVisibility(View.VISIBLE);
			break;
		default:
			tip.setText(getString(R.string.submit_success_share));
			break;
		}
	}
	/**
	 * 跳转到会员卡详情
	 * @param v
	 */
	public void toCardDetail(View v){
		startActivity(new Intent(this,MyVipCardActivity.class));
	}
	
	/**
	 * 跳转到 我的订单页面
	 * @param v
	 */
	public void toOrderDetail(View v){
		
		// Broadcasts the "showAll" action with a "refreshOrders" extra, so any registered receiver
		// can refresh before the order list opens with the "all" filter.
		Intent intent1 = new Intent("showAll");
		intent1.putExtra("refreshOrders", "commitOrder");//判断是否有下单打标，传递参数
		sendBroadcast(intent1);//发通知
		Intent intent =new Intent(this, CustomerRentOrdersActivity.class);
		intent.putExtra("orderStatus", "all"); //全部
		startActivity(intent);
		
	}
	@Override
	public void onBackPressed() {
		// Back always returns to MainActivity instead of the screen that opened this one.
		startActivity(new Intent(this, MainActivity.class));
		finish();
		super.onBackPressed();
	}
	
	
	// 获取热销列表
		private void getsalesInfo() {
			String URL = "http://api.shop.example/appNewProduct/AppNewProduct!getHotRecommendProduct";
			// Asks for the first page of eight recommended products in the user's area; at most
			// four of them are shown.
			RequestParams params = new RequestParams();
			params.addParameter("page", "1");
			params.addParameter("pagesize", "8");
			params.addParameter("areaid", "" + SystemUtil.getAreaID(this));
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendGETRequest(this, URL, params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					JSONObject response = jsonObject.optJSONObject("response");
					// Only status 0 builds the strip. Other statuses, and onFailure, leave the
					// current strip as it is.
					if(response.optInt("status")==0){
						JSONArray data =response.optJSONObject("allPro").optJSONArray("list");
						JSONArray array = new JSONArray();
						int count = 0;
						for(int i=0;i<data.length();i++){
							// Keeps the first four products whose lease is "Y", in server order.
							// For example, if the leasable products are at indices 1, 2, 5, 6 and
							// 7, the kept products are 1, 2, 5 and 6. put(count, …) appends each
							// one at the next free slot.
							if(data.optJSONObject(i).optString("lease").equals("Y")&&count<4){
								try {
									array.put(count,data.optJSONObject(i));
									count++;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// This runs even with zero matches, which clears the strip through
						// removeAllViews.
						showRentDate(array);
					}
				}

				@Override
				public void onFailure() {
					
				}
			});
		}

		// 热销界面
		private void showRentDate(JSONArray data) {
			
			LinearLayout group = (LinearLayout) findViewById(R.id.hot_sales_home);
			// Removing the old rows first keeps a repeated load from stacking duplicate rows.
			group.removeAllViews();
			LayoutInflater layoutInflater = getLayoutInflater();
			// Each inflated row holds two products, so i steps by 2. For example, three products
			// give rows at i=0 and i=2, and the second row's right half is hidden.
			for (int i = 0; i < data.length(); i = i + 2) {
				final JSONObject sale0 = data.optJSONObject(i);
				View view = layoutInflater.inflate(
						R.layout.layout_hotsaleadapter, group, false);

				ImageView sale_img0 = (ImageView) view
						.findViewById(R.id.sale_img0);
				ImageLoader.getInstance().displayImage(
						sale0.optString("colorImage"), sale_img0,
						VolleyUtil.options);
				sale_img0.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StringUtil.skipDetailPage(SubmitRentOrderSuccess.this, sale0.optString("productId"));
					}
				});
				TextView sale_desc0 = (TextView) view
						.findViewById(R.id.sale_desc0);
				sale_desc0.setText(sale0.optString("title"));
				TextView sale_adapter0 = (TextView) view
						.findViewById(R.id.sale_adapter0);
				sale_adapter0.setText(sale0.optString("adapterCar"));
				//购买起价
				String price = StringUtil.formateDouble(sale0.optString("price"));
				TextView sale_price_big0 = (TextView) view.findViewById(R.id.sale_price_big0);
				sale_price_big0.setText(price.split("\\.")[0]+".");
				TextView sale_price_small0 = (TextView) view.findViewById(R.id.sale_price_small0);
				sale_price_small0.setText(price.split("\\.")[1]);
				
				TextView inventoryAmount0 = (TextView) view.findViewById(R.id.inventoryAmount0);
				inventoryAmount0.setText("库存 "+sale0.optString("inventoryAmount"));
				//租价
				LinearLayout rent_price_layout0 = (LinearLayout) view.findViewById(R.id.rent_price_layout0);
				TextView rent0 = (TextView) view.findViewById(R.id.rent0);
				TextView rent_Amount0 = (TextView) view.findViewById(R.id.rent_Amount0);
				// All products passed in from getsalesInfo have lease "Y", so for them the rent
				// layout is always shown.
				if(sale0.optString("lease").equals("Y")){
					rent_price_layout0.setVisibility(View.VISIBLE);
					rent_Amount0.setVisibility(View.VISIBLE);
					rent0.setText(sale0.optString("leasePrice"));
					rent_Amount0.setText("共享库存 "+sale0.optString("leaseNum"));
				}else{
					rent_price_layout0.setVisibility(View.GONE);
					rent_Amount0.setVisibility(View.GONE);
				}
				
				// Hides the purchase price and shows the rent line in its place, because this page
				// promotes renting.
				view.findViewById(R.id.sale_price_layout0).setVisibility(View.GONE);
				
				TextView sale_rent_price = (TextView) view.findViewById(R.id.sale_rent_price0);
				sale_rent_price.setVisibility(View.VISIBLE);
				sale_rent_price.setText("租金：¥" +sale0.optString("leasePrice"));
								
				// The right cell is filled only when there is a second product for this row.
				if (i + 1 < data.length()) {
					final JSONObject sale = data.optJSONObject(i + 1);
					ImageView sale_img = (ImageView) view
							.findViewById(R.id.sale_img);
					ImageLoader.getInstance().displayImage(
							sale.optString("colorImage"), sale_img,
							VolleyUtil.options);
					sale_img.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							StringUtil.skipDetailPage(SubmitRentOrderSuccess.this, sale.optString("productId"));
						}
					});
					TextView sale_desc = (TextView) view
							.findViewById(R.id.sale_desc);
					sale_desc.setText(sale.optString("name"));
					TextView sale_adapter = (TextView) view
							.findViewById(R.id.sale_adapter);
					sale_adapter.setText(sale.optString("adapterCar"));
					price = StringUtil.formateDouble(sale.optString("price"));
					TextView sale_price_big = (TextView) view.findViewById(R.id.sale_price_big);
					sale_price_big.setText(price.split("\\.")[0]+".");
					TextView sale_price_small = (TextView) view.findViewById(R.id.sale_price_small);
					sale_price_small.setText(price.split("\\.")[1]);
					TextView inventoryAmount = (TextView) view.findViewById(R.id.inventoryAmount);
					inventoryAmount.setText("库存 "+sale.optString("inventoryAmount"));
					
					LinearLayout rent_price_layout = (LinearLayout) view.findViewById(R.id.rent_price_layout);
					TextView rent = (TextView) view.findViewById(R.id.rent);
					TextView rent_Amount = (TextView) view.findViewById(R.id.rent_Amount);
					if(sale.optString("lease").equals("Y")){
						rent_price_layout.setVisibility(View.VISIBLE);
						rent_Amount.setVisibility(View.VISIBLE);
						rent.setText(sale.optString("leasePrice"));
						rent_Amount.setText("共享库存 "+sale.optString("leaseNum"));
					}else{
						rent_price_layout.setVisibility(View.GONE);
						rent_Amount.setVisibility(View.GONE);
					}
					
					view.findViewById(R.id.sale_price_layout).setVisibility(View.GONE);
					
					TextView sale_rent_price1 = (TextView) view.findViewById(R.id.sale_rent_price);
					sale_rent_price1.setVisibility(View.VISIBLE);
					sale_rent_price1.setText("租金：¥" +sale.optString("leasePrice"));

				} else {// 本行只有一个商品

					// INVISIBLE rather than GONE keeps the right cell's space, so the single left
					// product stays where it would be in a full row.
					view.findViewById(R.id.right_layout).setVisibility(
							View.INVISIBLE);
				}
				group.addView(view);
			}

		}
	
}
