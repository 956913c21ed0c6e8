/*
 * Runs the payment screen for one lease order. On each resume it fetches the order from the server
 * and fills the price rows, the product card and the service rows. It then asks the server for the
 * payable amount under the current coupon and deposit choice. Tapping pay repeats that amount
 * request: a non-zero amount opens a bottom popup with Alipay, WeChat, wallet balance and a
 * deposit switch, while a zero amount is settled at once through the wallet endpoint. Deposit and
 * balance payments first pass through a fingerprint or password screen, whose answers return
 * through onActivityResult. Successful outcomes end in payResultHandler, which opens the result
 * screen and closes this one.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.SelectCouponAdapter;
import com.ralsazo.cbyshare.model.PayCoupon;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.SwitchButton;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.lidroid.xutils.BitmapUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order state lives in fields. requestOrderInfo fills orderInfoJson, payNum and orderNum, and
 * gotoPay fills payJson. The payment methods read these fields, so they assume an order response
 * has already arrived.
 */
public class SharedProRentPayActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * checkInfo clears this flag before it launches a verification screen. The next onResume then
	 * skips requestOrderInfo once and sets the flag back to true. Without it, coming back from
	 * verification would refetch the order and run gotoPay(false) on top of the payment that is in
	 * progress.
	 */
	private boolean isRefresh = true;
	private LinearLayout llZongzujin;
	private LinearLayout llOrderInfo;
	private LinearLayout llSharedProInfo;

	/**
	 * Only the isPayRent branch of requestOrderInfo fills this view, from allLeasePrice. The other
	 * route hides its row.
	 */
	private TextView tvZongzujin;

	// 一个分享产品的信息
	private ImageView orderdetail_share_img;
	private TextView orderdetail_item_info, order_rent, order_rent_num,
			product_price, order_rentmoney_num, tvYouhuiquan;
	private TextView tvGoToPay;

	BitmapUtils bitmapUtils;
	/** 返回订单信息 */
	private JSONObject orderInfoJson;
	/**
	 * Selects which order-info endpoint requestOrderInfo calls and whether the total-rent row is
	 * visible. It defaults to true when the caller passes no extra.
	 */
	private boolean isPayRent;
	/**
	 * payNum and orderNum come from the order response and are sent by the wallet, Alipay and
	 * WeChat requests. orderNumIntent is only the key used to fetch that response.
	 */
	private String payNum, orderNum, orderNumIntent;
	/**
	 * Registered in initViews with StringUtil.WX_APP_ID. weixin uses it to check that the client
	 * is installed and to hand over the signed PayReq.
	 */
	private IWXAPI api;
	/**
	 * The deposit switch inside the payment popup view. Its checked state becomes rechargestatus Y
	 * or N in the payment requests. setCheckedNoEvent is used wherever code must change it without
	 * re-entering the listener.
	 */
	private SwitchButton switchButton;
	private TextView tvYajinDes, tvYueDes, tvZhifuTitle, tvUseYajinDes;
	/**
	 * Holds the last non-zero amount response from gotoPay and stays null until one arrives. The
	 * switch listener, the balance row and showPayView read its status, description and price
	 * fields from it.
	 */
	private JSONObject payJson;
	/**
	 * IDs of coupons confirmed in the coupon popup, and the first entry is sent as couponid. When
	 * the popup confirm rejects a multiple choice, the list can keep more than one ID. gotoPay
	 * catches that case by reopening the coupon list.
	 */
	private List<String> selectCoupon = new ArrayList<String>();

	/**
	 * Inflated once in initViews and reused as the content of every PopupWindow that showPayView
	 * creates. Its switch and text views therefore keep their state between popups.
	 */
	View viewPayWindow;
	/**
	 * The chosen coupon's description followed by its price. It is kept across reloads so
	 * requestOrderInfo can show the coupon label again after a resume.
	 */
	String strDesc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared_pro_rent_pay);
		// The order number supplied by the caller. Both order-info requests send it as ordernum.
		orderNumIntent = getIntent().getStringExtra("orderNum");

		isPayRent = getIntent().getBooleanExtra("isPayRent", true);

		// Image loader with a disk cache directory on external storage. requestOrderInfo uses it
		// to show the product image.
		bitmapUtils = new BitmapUtils(this, Environment
				.getExternalStorageDirectory()
				+ "/cacheFileDir");
		// initViews runs before the first onResume, so the views, the popup content and the
		// receiver all exist before requestOrderInfo runs.
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_muddle_text)).setText("支付方式");

		llZongzujin = (LinearLayout) findViewById(R.id.llZongzujin);
		llOrderInfo = (LinearLayout) findViewById(R.id.llOrderInfo);
		llSharedProInfo = (LinearLayout) findViewById(R.id.llSharedProInfo);
		orderdetail_share_img = (ImageView) findViewById(R.id.orderdetail_share_img);
		orderdetail_item_info = (TextView) findViewById(R.id.orderdetail_item_info);
		order_rent = (TextView) findViewById(R.id.order_rent);
		tvZongzujin = (TextView) findViewById(R.id.tvZongzujin);
		order_rent_num = (TextView) findViewById(R.id.order_rent_num);
		product_price = (TextView) findViewById(R.id.product_price);
		order_rentmoney_num = (TextView) findViewById(R.id.order_rentmoney_num);
		tvYouhuiquan = (TextView) findViewById(R.id.tvYouhuiquan);

		// The total-rent row is only filled by the isPayRent endpoint, so it is hidden for the
		// other route.
		if (isPayRent) {
			llZongzujin.setVisibility(View.VISIBLE);
		} else {
			llZongzujin.setVisibility(View.GONE);
		}

		// The payment popup content is built here with no parent and only shown later by
		// showPayView. The lookups below can therefore bind its views once, up front.
		viewPayWindow = LayoutInflater.from(SharedProRentPayActivity.this)
				.inflate(R.layout.view_popwindow_zhifu, null);
		tvZhifuTitle = (TextView) viewPayWindow
				.findViewById(R.id.tvZhifuTitle);
		tvYajinDes = (TextView) viewPayWindow.findViewById(R.id.tvYajinDes);
		tvYueDes = (TextView) viewPayWindow.findViewById(R.id.tvYueDes);
		tvUseYajinDes = (TextView) viewPayWindow
				.findViewById(R.id.tvUseYajinDes);
		switchButton = (SwitchButton) viewPayWindow
				.findViewById(R.id.switchButton);
		switchButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Acts only when the server marks the deposit as selectable; otherwise a
						// dialog appears and the switch is forced back off. payJson is already set
						// at this point, because the popup holding the switch opens only after
						// gotoPay has stored a response.
						if ("Y".equals(payJson
								.optString("rechargeSelectStatus"))) {
							if (SystemUtil
									.isNetworkAvailable(SharedProRentPayActivity.this)) {
								// Turning the switch on starts verification. If the server says
								// the deposit covers the whole amount (rechargeJudgeStatus Y), a
								// confirm dialog leads to the full-deposit path, checkInfo(3).
								// Otherwise it goes to partial deposit, checkInfo(1). Turning it
								// off hides the extra deposit text and reprices through
								// gotoPay(true) with rechargestatus N.
								if (isChecked) {
									if ("Y".equals(payJson
											.optString("rechargeJudgeStatus"))) {
										// 说明押金是支付的，提示押金支付优先。
										DialogUtil
												.showCustomMsgDialog(
														activity,
														"确定",
														"取消",
														"您的押金足以支付应付款，是否使用押金进行支付？",
														new DialogListener() {

															@Override
															public void onClick() {
																// 跳转到输入密码取值页面。
																switchButton
																		.setCheckedNoEvent(true);
																// Confirming sets the switch on without firing this
																// listener again, then verifies under request codes
																// 1005 or 1006. Those codes pay straight through
																// yueZhifu(false) instead of repricing.
																checkInfo(3);
															}
														},
														new DialogListener() {

															@Override
															public void onClick() {
																// 取消则保持押金开关为关闭状态。
																switchButton
																		.setChecked(false);
															}
														});
									} else {
										checkInfo(1);
									}
								} else {
									tvUseYajinDes.setVisibility(View.GONE);
									gotoPay(true);
								}
							} else {
								// With no network the tap is undone without firing events. For
								// example, a tap that turned the switch off restores it to on and
								// shows the extra deposit text again, while a tap that turned it
								// on restores it to off and hides the text.
								ToastCenterUtil.warningShowShort(
										SharedProRentPayActivity.this,
										"无网络，请检查网络设置");
								if (isChecked) {
									switchButton.setCheckedNoEvent(false);
								} else {
									switchButton.setCheckedNoEvent(true);
								}
								if (!isChecked) {
									tvUseYajinDes.setVisibility(View.VISIBLE);
								} else {
									tvUseYajinDes.setVisibility(View.GONE);
								}
							}
						} else {
							// The deposit cannot be used, so the switch is held off without an
							// event.
							DialogUtil.showCustomMsgDialog(
									SharedProRentPayActivity.this, "可用押金为0");
							switchButton.setCheckedNoEvent(false);
						}

					}
				});
		tvGoToPay = (TextView) findViewById(R.id.tvGoToPay);

		// The API object is created with no app id and then registered explicitly with the
		// configured one.
		api = WXAPIFactory.createWXAPI(SharedProRentPayActivity.this, null);
		api.registerApp(StringUtil.WX_APP_ID);

		// Listens for the "onlinepayclose" action. From API 33 a receiver registered at runtime
		// must state whether it is exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from
		// this app.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onlinepayclose");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the order on every resume, including the first one after onCreate. The exception
		// is the first resume after checkInfo launched verification: that one only resets the
		// flag, so later resumes reload again.
		if (isRefresh) {
			requestOrderInfo();
		} else {
			isRefresh = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes come in pairs. 1001/1002 are partial deposit, 1003/1004 are balance, and
		// 1005/1006 are full deposit; the odd code comes from the fingerprint-or-password screen
		// and the even one from the password screen. resultCode 1 continues the payment.
		// resultCode 3 from the first screen falls back to the password screen under the paired
		// even code.
		if (requestCode == 1001) {// 押金支付
			// Once the partial deposit is verified, the switch is shown on and gotoPay(true)
			// reprices with rechargestatus Y. The popup then reappears with the remaining amount,
			// or the order is paid directly if nothing remains.
			if (resultCode == 1) {
				if (switchButton != null) {
					switchButton.setCheckedNoEvent(true);
					tvUseYajinDes.setVisibility(View.VISIBLE);
				}
				// 走支付逻辑
				gotoPay(true);

			} else if (resultCode == 3) {
				// Falls back to password entry, keeping the switch off until that screen returns.
				// A 1002 success turns the switch back on, and any other 1002 result leaves it
				// off.
				Intent i = new Intent(activity,
						WalletEnterPasswordActivity.class);
				i.putExtra("type", "check");
				i.putExtra("deposit", true);
				startActivityForResult(i, 1002);

				if (switchButton != null) {
					switchButton.setCheckedNoEvent(false);
				}
			} else {
				if (switchButton != null) {
					switchButton.setCheckedNoEvent(false);
				}
			}
		}
		if (requestCode == 1002) {
			if (resultCode == 1) {
				if (switchButton != null) {
					switchButton.setCheckedNoEvent(true);
					tvUseYajinDes.setVisibility(View.VISIBLE);
				}
				// 走支付逻辑
				gotoPay(true);
			} else {
				if (switchButton != null) {
					switchButton.setCheckedNoEvent(false);
				}
			}
		}
		if (requestCode == 1003) {// 余额支付
			if (resultCode == 1) {
				// After the balance is verified, the wallet endpoint is called with walletstatus
				// Y.
				yueZhifu(true);
			} else if (resultCode == 3) {
				Intent i = new Intent(activity,
						WalletEnterPasswordActivity.class);
				i.putExtra("type", "check");
				i.putExtra("deposit", true);
				startActivityForResult(i, 1004);
			} else {
				// Any result other than 1 or 3 abandons the balance payment, and only a toast is
				// shown.
				ToastCenterUtil.warningShowShort(activity, "放弃余额支付");
			}
		}
		if (requestCode == 1004) {
			if (resultCode == 1) {
				yueZhifu(true);
			} else {
				ToastCenterUtil.warningShowShort(activity, "放弃余额支付");
			}
		}
		if (requestCode == 1005) {// 押金支付
			if (resultCode == 1) {
				// Full deposit is verified. The switch is already on, so yueZhifu(false) sends
				// rechargestatus Y with walletstatus N.
				yueZhifu(false);
			} else if (resultCode == 3) {
				Intent i = new Intent(activity,
						WalletEnterPasswordActivity.class);
				i.putExtra("type", "check");
				i.putExtra("deposit", true);
				startActivityForResult(i, 1006);
			} else {
				ToastCenterUtil.warningShowShort(activity, "放弃押金支付");
				// Abandoning the full-deposit payment also turns the switch back off, so later
				// requests send rechargestatus N.
				if (switchButton != null) {
					switchButton.setCheckedNoEvent(false);
				}
			}
		}
		if (requestCode == 1006) {
			if (resultCode == 1) {
				yueZhifu(false);
			} else {
				ToastCenterUtil.warningShowShort(activity, "放弃押金支付");
				if (switchButton != null) {
					switchButton.setCheckedNoEvent(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The pay button and the coupon row need a loaded order. Without orderInfoJson, the error
		// dialog closes the screen when dismissed.
		switch (v.getId()) {
		case R.id.zhifubao:
			zhifubao();
			break;
		case R.id.weixin:
			weixin();
			break;
		case R.id.tvGoToPay:
			if (orderInfoJson != null) {
				// Reprices with the popup enabled. A non-zero amount opens the payment popup, and
				// a zero amount pays at once.
				gotoPay(true);
			} else {
				showErrorMsgAndFinish("未获取到订单信息，请稍后再试");
			}
			break;
		case R.id.rlYouhuiquan:
			if (orderInfoJson != null) {
				getCoupon();
			} else {
				showErrorMsgAndFinish("未获取到订单信息，请稍后再试");
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.rlYue:// 余额支付
			// The balance row works only when the server has marked the wallet as able to cover
			// the amount. Otherwise an explanatory dialog is shown and nothing is charged.
			if ("Y".equals(payJson.optString("walletSelectStatus"))) {
				checkInfo(2);
			} else {
				DialogUtil.showCustomMsgDialog(SharedProRentPayActivity.this,
						"您的账户可用余额不足以支付本次消费，请选择其他支付方式");
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 获取订单信息
	 */
	private void requestOrderInfo() {
		// The two routes send the same parameters and parse the same fields. They differ in the
		// endpoint and in that only the isPayRent route fills the total rent.
		HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();

		// The loading overlay is hidden only on status "0". Every other outcome leads to
		// showErrorMsgAndFinish, which closes the screen instead.
		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);

		if (isPayRent) {
			// 分享订单路线
			RequestParams requestParams = new RequestParams();
			requestParams.addParameter("custid",
					SystemUtil
							.getCustomerID(SharedProRentPayActivity.this
									.getApplicationContext()));
			requestParams.addParameter("ordernum", orderNumIntent);
			httpVolleyChebyUtils
					.sendPostRequest(
							SharedProRentPayActivity.this,
							"http://ios.mobile.rentpay.example/"
									+ "appNewOrder/AppNewOrder!payLeaseProductByOrderNum",
							requestParams, new ICallBack() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									if ("0".equals(jsonObject
											.optString("status"))) {
										findViewById(R.id.loading_layout)
												.setVisibility(View.GONE);
										JSONObject responseObject = jsonObject
												.optJSONObject("response");
										if (responseObject != null) {
											// Stored first, because gotoPay and getCoupon refuse
											// to run until orderInfoJson holds a response with
											// oneProMsg.
											orderInfoJson = responseObject;

											payNum = responseObject
													.optString("payNum");
											tvZongzujin.setText(responseObject
													.optString("allLeasePrice"));

											orderNum = responseObject
													.optString("orderNum");

											// A coupon chosen before this reload keeps its "使用"
											// label. Otherwise the label shows how many coupons
											// can be used: a canUseCouponNum of 2 gives "2张可用".
											if (selectCoupon.size() > 0) {
												tvYouhuiquan.setText("使用"
														+ strDesc);
												tvYouhuiquan
														.setTextColor(getResources()
																.getColor(
																		R.color.title_color));
											} else {
												// 未使用优惠券，显示可用优惠券张数
												tvYouhuiquan
														.setTextColor(getResources()
																.getColor(
																		R.color.textcolor_gray));
												tvYouhuiquan
														.setText(responseObject
																.optString("canUseCouponNum")
																+ "张可用");
											}

											JSONArray allPriceJsonList = responseObject
													.optJSONArray("allPriceJsonList");
											if (allPriceJsonList != null) {
												// Old rows are cleared before new ones are added, so
												// repeated resumes do not duplicate them. Each array
												// entry becomes one row showing its name and price.
												llOrderInfo.removeAllViews();

												for (int i = 0; i < allPriceJsonList
														.length(); i++) {
													JSONObject object = allPriceJsonList
															.optJSONObject(i);

													View orderInfoView = View
															.inflate(
																	SharedProRentPayActivity.this,
																	R.layout.item_sharedproorder_info,
																	null);
													TextView tvName = (TextView) orderInfoView
															.findViewById(R.id.tvName);
													TextView tvPrice = (TextView) orderInfoView
															.findViewById(R.id.tvPrice);

													tvName.setText(object
															.optString("name"));
													tvPrice.setText(object
															.optString("price"));
													llOrderInfo
															.addView(orderInfoView);
												}
											}

											// 填充具体产品的信息
											JSONObject oneProMsgObject = responseObject
													.optJSONObject("oneProMsg");
											// From here on oneProMsg is read without a null check.
											// The image is loaded asynchronously through the cache
											// set up in onCreate.
											bitmapUtils
													.display(
															orderdetail_share_img,
															oneProMsgObject
																	.optString("imgUrl"));
											order_rent
													.setText(oneProMsgObject
															.optString("dailyLeasePrice"));
											order_rent_num
													.setText(oneProMsgObject
															.optString("amount"));
											order_rentmoney_num
													.setText(oneProMsgObject
															.optString("amount"));
											product_price
													.setText(oneProMsgObject
															.optString("price"));

											// 分享产品的服务信息
											JSONArray orderServiceList = oneProMsgObject
													.optJSONArray("orderServiceList");
											if (orderServiceList != null) {
												// Same clear-then-add pattern for the service list.
												// Each entry gives one row with its name, price and
												// amount.
												llSharedProInfo.removeAllViews();

												for (int i = 0; i < orderServiceList
														.length(); i++) {
													JSONObject object = orderServiceList
															.optJSONObject(i);

													View proInfoView = View
															.inflate(
																	SharedProRentPayActivity.this,
																	R.layout.item_sharedpro_info,
																	null);
													TextView tvServiceName = (TextView) proInfoView
															.findViewById(R.id.tvServiceName);
													TextView tvServicePrice = (TextView) proInfoView
															.findViewById(R.id.tvServicePrice);
													TextView tvServiceAmount = (TextView) proInfoView
															.findViewById(R.id.tvServiceAmount);

													tvServiceName
															.setText(object
																	.optString("serviceName"));
													tvServicePrice
															.setText(object
																	.optString("servicePrice"));
													tvServiceAmount
															.setText(object
																	.optString("serviceAmount"));

													llSharedProInfo
															.addView(proInfoView);
												}
											}

											// Title and description share one text view, separated
											// by a newline.
											orderdetail_item_info
													.setText(oneProMsgObject
															.optString("proTitle")
															+ "\n"
															+ oneProMsgObject
																	.optString("proDesc"));

											// Prices the order without opening the popup, to label
											// the pay button. If the server reports a zero amount,
											// the wallet endpoint settles the order immediately.
											gotoPay(false);
										} else {
											showErrorMsgAndFinish("获取订单信息失败，请稍后再试");
										}
									} else {
										if (TextUtils.isEmpty(jsonObject
												.optString("description"))) {
											showErrorMsgAndFinish("获取订单信息失败，请稍后再试");
										} else {
											showErrorMsgAndFinish(jsonObject
													.optString("description"));
										}
									}
								}

								@Override
								public void onFailure() {
									// A request failure also closes the screen once the dialog is
									// dismissed.
									showErrorMsgAndFinish("网络超时，请稍后再试");
								}
							});
		} else {
			// 便捷订单路线
			RequestParams requestParams = new RequestParams();
			requestParams.addParameter("custid",
					SystemUtil
							.getCustomerID(SharedProRentPayActivity.this
									.getApplicationContext()));
			requestParams.addParameter("ordernum", orderNumIntent);
			httpVolleyChebyUtils
					.sendPostRequest(
							SharedProRentPayActivity.this,
							"http://ios.mobile.rentpay.example/"
									+ "appNewOrder/AppNewOrder!quickBuyLeaseProductByOrderNum",
							requestParams, new ICallBack() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									if ("0".equals(jsonObject
											.optString("status"))) {
										findViewById(R.id.loading_layout)
												.setVisibility(View.GONE);
										JSONObject responseObject = jsonObject
												.optJSONObject("response");
										if (responseObject != null) {
											orderInfoJson = responseObject;

											// This route parses the same fields as the branch
											// above, except the total rent, whose row is hidden
											// here.
											payNum = responseObject
													.optString("payNum");

											orderNum = responseObject
													.optString("orderNum");

											if (selectCoupon.size() > 0) {
												tvYouhuiquan.setText("使用"
														+ strDesc);
												tvYouhuiquan
														.setTextColor(getResources()
																.getColor(
																		R.color.title_color));
											} else {
												// 未使用优惠券，显示可用优惠券张数
												tvYouhuiquan
														.setTextColor(getResources()
																.getColor(
																		R.color.textcolor_gray));
												tvYouhuiquan
														.setText(responseObject
																.optString("canUseCouponNum")
																+ "张可用");
											}

											JSONArray allPriceJsonList = responseObject
													.optJSONArray("allPriceJsonList");
											if (allPriceJsonList != null) {
												llOrderInfo.removeAllViews();

												for (int i = 0; i < allPriceJsonList
														.length(); i++) {
													JSONObject object = allPriceJsonList
															.optJSONObject(i);

													View orderInfoView = View
															.inflate(
																	SharedProRentPayActivity.this,
																	R.layout.item_sharedproorder_info,
																	null);
													TextView tvName = (TextView) orderInfoView
															.findViewById(R.id.tvName);
													TextView tvPrice = (TextView) orderInfoView
															.findViewById(R.id.tvPrice);

													tvName.setText(object
															.optString("name"));
													tvPrice.setText(object
															.optString("price"));
													llOrderInfo
															.addView(orderInfoView);
												}
											}

											// 填充具体产品的信息
											JSONObject oneProMsgObject = responseObject
													.optJSONObject("oneProMsg");
											bitmapUtils
													.display(
															orderdetail_share_img,
															oneProMsgObject
																	.optString("imgUrl"));
											order_rent
													.setText(oneProMsgObject
															.optString("dailyLeasePrice"));
											order_rent_num
													.setText(oneProMsgObject
															.optString("amount"));
											order_rentmoney_num
													.setText(oneProMsgObject
															.optString("amount"));
											product_price
													.setText(oneProMsgObject
															.optString("price"));

											// 分享产品的服务信息
											JSONArray orderServiceList = oneProMsgObject
													.optJSONArray("orderServiceList");
											if (orderServiceList != null) {
												llSharedProInfo.removeAllViews();

												for (int i = 0; i < orderServiceList
														.length(); i++) {
													JSONObject object = orderServiceList
															.optJSONObject(i);

													View proInfoView = View
															.inflate(
																	SharedProRentPayActivity.this,
																	R.layout.item_sharedpro_info,
																	null);
													TextView tvServiceName = (TextView) proInfoView
															.findViewById(R.id.tvServiceName);
													TextView tvServicePrice = (TextView) proInfoView
															.findViewById(R.id.tvServicePrice);
													TextView tvServiceAmount = (TextView) proInfoView
															.findViewById(R.id.tvServiceAmount);

													tvServiceName
															.setText(object
																	.optString("serviceName"));
													tvServicePrice
															.setText(object
																	.optString("servicePrice"));
													tvServiceAmount
															.setText(object
																	.optString("serviceAmount"));

													llSharedProInfo
															.addView(proInfoView);
												}
											}

											orderdetail_item_info
													.setText(oneProMsgObject
															.optString("proTitle")
															+ "\n"
															+ oneProMsgObject
																	.optString("proDesc"));

											// As in the other route, the loaded order is priced
											// right away to label the pay button.
											gotoPay(false);
										} else {
											showErrorMsgAndFinish("获取订单信息失败，请稍后再试");
										}
									} else {
										if (TextUtils.isEmpty(jsonObject
												.optString("description"))) {
											showErrorMsgAndFinish("获取订单信息失败，请稍后再试");
										} else {
											showErrorMsgAndFinish(jsonObject
													.optString("description"));
										}
										finish();
									}
								}

								@Override
								public void onFailure() {
									showErrorMsgAndFinish("网络超时，请稍后再试");
								}
							});
		}

	}

	/**
	 * The coupon popup. showCoupon dismisses and replaces it on every call, so at most one is
	 * open.
	 */
	PopupWindow pCouponWindow;

	/**
	 * 获取我的优惠券列表
	 */
	private void getCoupon() {
		// Category, amount and product id all come from oneProMsg, so the request is built only
		// when that object is present.
		if (orderInfoJson != null && orderInfoJson.optJSONObject("oneProMsg") != null) {
			if (SystemUtil.isNetworkAvailable(SharedProRentPayActivity.this)) {
				ProgressDialogUtils.showDialog(SharedProRentPayActivity.this);
				HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
				RequestParams requestParams = new RequestParams();
				requestParams.addParameter("custId", SystemUtil
						.getCustomerID(SharedProRentPayActivity.this));
				requestParams.addParameter("categoryId", orderInfoJson.optJSONObject("oneProMsg").optString("categoryId"));
				
				// The amount text may contain more than digits, so every run of digits is scanned
				// and the last one is kept. For example "3件" gives "3" and "2x10" gives "10". Text
				// with no digits sends an empty number.
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(orderInfoJson.optJSONObject("oneProMsg").optString("amount"));
				String amountNum = "";
				while (matcher.find()) {
					amountNum = matcher.group(0);
				}
				
				requestParams.addParameter("number", amountNum);
				requestParams.addParameter("ordernum", orderNum);
				requestParams.addParameter("goodId", orderInfoJson.optJSONObject("oneProMsg").optString("proId"));

				httpVolleyChebyUtils.sendPostRequest(
						SharedProRentPayActivity.this,
						"http://ios.mobile.rentpay.example/"
								+ "coupon-couponByLeasingOrder", requestParams,
						new ICallBack() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								ProgressDialogUtils.dismssDialog();
								// Here the status is read as an int, while other responses in this
								// class compare it as the string "0".
								if (jsonObject.optInt("status") == 0) {
									// 获取优惠券列表成功
									// 分为有效优惠券和无效优惠券
									validCoupons.clear();
									invalidCoupons.clear();

									JSONArray listCouM = jsonObject
											.optJSONObject("response")
											.optJSONArray("listCouM");
									if (listCouM != null
											&& listCouM.length() > 0) {
										for (int i = 0; i < listCouM.length(); i++) {
											JSONObject object = listCouM.optJSONObject(i);
											PayCoupon payCoupon = new PayCoupon();
											payCoupon.setDate(object.optString("date"));
											payCoupon.setCondition(object.optString("condition"));
											payCoupon.setPrice(object.optString("price"));
											payCoupon.setLimit(object.optString("limit"));
											payCoupon.setDescription(object.optString("description"));
											payCoupon.setId(object.optString("id"));
											payCoupon.setStoreId(object.optString("storeId"));
											payCoupon.setIsExpire(object.optString("isExpire"));
											payCoupon.setSeries_type(object.optInt("series_type"));
											payCoupon.setDesc(object.optString("desc"));
											payCoupon.setUseStatus(object.optString("useStatus"));
											payCoupon.setStatus(object.optInt("status"));

											// Marks coupons that were already confirmed, so the
											// list reopens with the previous choice ticked.
											if (selectCoupon.contains(object.optString("id"))) {
												payCoupon.setSelect(true);
											} else {
												payCoupon.setSelect(false);
											}

											// Only coupons with useStatus Y go to the selectable
											// tab. The rest are listed on the other tab, whose
											// adapter is built with false.
											if ("Y".equals(object.optString("useStatus"))) {
												validCoupons.add(payCoupon);
											} else {
												invalidCoupons.add(payCoupon);
											}
										}
									}
									// The popup opens even when both lists are empty; the no-data
									// image then takes the place of the list.
									showCoupon();
								} else {
									if (TextUtils.isEmpty(jsonObject
											.optString("description"))) {
										ToastCenterUtil.warningShowShort(
												SharedProRentPayActivity.this,
												"服务器异常，请稍后再试");
									} else {
										ToastCenterUtil.warningShowShort(
												SharedProRentPayActivity.this,
												jsonObject.optString("description"));
									}
								}
							}

							@Override
							public void onFailure() {
								// A failed request only removes the progress dialog, with no
								// message.
								ProgressDialogUtils.dismssDialog();
							}
						});
			} else {
				ToastCenterUtil.warningShowShort(
						SharedProRentPayActivity.this,
						"无网络，请检查网络设置");
			}
		} else {
			ToastCenterUtil.errorShowShort(this,
					"数据未成功获取，请稍后重试");
		}
	}

	/**
	 * Both lists are cleared and refilled on each getCoupon success. The tab buttons and the
	 * confirm button in showCoupon read them.
	 */
	List<PayCoupon> validCoupons = new ArrayList<PayCoupon>();
	List<PayCoupon> invalidCoupons = new ArrayList<PayCoupon>();

	/**
	 * 弹出选择优惠券View
	 */
	private void showCoupon() {
		// Both tabs share one ListView, and each tab click builds a fresh adapter over its list.
		// Confirming reads the isSelect flags on the valid coupons.
		View viewCoupon = LayoutInflater.from(
				SharedProRentPayActivity.this).inflate(
				R.layout.view_popwindow_select_coupon, null);
		final Button btCouponUnUsed = (Button) viewCoupon
				.findViewById(R.id.btCouponUnUsed);
		final Button btCouponUsed = (Button) viewCoupon
				.findViewById(R.id.btCouponUsed);
		final View vCouponUnUsed = viewCoupon.findViewById(R.id.vCouponUnUsed);
		final View vCouponUsed = viewCoupon.findViewById(R.id.vCouponUsed);
		final ImageView ivNoData = (ImageView) viewCoupon
				.findViewById(R.id.ivNoData);
		final ListView lvCoupon = (ListView) viewCoupon
				.findViewById(R.id.lvCoupon);

		viewCoupon.findViewById(R.id.ivClose).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (pCouponWindow != null) {
							pCouponWindow.dismiss();
							pCouponWindow = null;
						}
					}
				});
		btCouponUnUsed.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				btCouponUnUsed.setTextColor(getResources().getColor(
						R.color.bg_red));
				btCouponUsed.setTextColor(getResources().getColor(
						R.color.text_dark));
				vCouponUnUsed.setBackgroundResource(R.color.bg_red);
				vCouponUsed.setBackgroundResource(R.color.whilte);

				// The adapter for this tab is built with false, and only the other tab's list
				// feeds the confirm step.
				if (invalidCoupons.size() > 0) {
					ivNoData.setVisibility(View.GONE);
					lvCoupon.setVisibility(View.VISIBLE);
					SelectCouponAdapter adapter = new SelectCouponAdapter(
							SharedProRentPayActivity.this, invalidCoupons, false);
					lvCoupon.setAdapter(adapter);
				} else {
					ivNoData.setVisibility(View.VISIBLE);
					lvCoupon.setVisibility(View.GONE);
				}
			}
		});
		btCouponUsed.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				btCouponUsed.setTextColor(getResources().getColor(
						R.color.bg_red));
				btCouponUnUsed.setTextColor(getResources().getColor(
						R.color.text_dark));
				vCouponUsed.setBackgroundResource(R.color.bg_red);
				vCouponUnUsed.setBackgroundResource(R.color.whilte);

				if (validCoupons.size() > 0) {
					ivNoData.setVisibility(View.GONE);
					lvCoupon.setVisibility(View.VISIBLE);
					SelectCouponAdapter adapter = new SelectCouponAdapter(
							SharedProRentPayActivity.this, validCoupons, true);
					lvCoupon.setAdapter(adapter);
				} else {
					ivNoData.setVisibility(View.VISIBLE);
					lvCoupon.setVisibility(View.GONE);
				}
			}
		});
		viewCoupon.findViewById(R.id.tvSub).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Rebuilds the selection from the isSelect flags. selectPosition ends at
						// the last ticked index. If more than one is ticked, a dialog appears and
						// the popup stays open, with all ticked IDs left in selectCoupon.
						selectCoupon.clear();

						int selectPosition = -1;
						if (validCoupons.size() > 0) {
							for (int i = 0; i < validCoupons.size(); i++) {
								if (validCoupons.get(i).isSelect()) {
									selectCoupon
											.add(validCoupons.get(i).getId());
									selectPosition = i;
								}
							}
							if (selectCoupon.size() > 1) {
								DialogUtil.showCustomMsgDialog(
										SharedProRentPayActivity.this,
										"只能使用一张优惠券，请重新选择");
								return;
							}
							// The label text is description plus price. For example, a description
							// "Lease discount " with price "5" gives "Lease discount 5".
							if (selectPosition >= 0) {
								strDesc = validCoupons.get(selectPosition)
										.getDescription()
										+ validCoupons.get(selectPosition)
												.getPrice();
							}
						}

						// With exactly one coupon the label shows it. With none it reads "未使用优惠券",
						// and strDesc keeps its old text but is not shown.
						if (selectCoupon.size() == 1) {
							tvYouhuiquan.setText("使用" + strDesc);
							tvYouhuiquan.setTextColor(getResources().getColor(
									R.color.title_color));
						} else {
							tvYouhuiquan.setText("未使用优惠券");
							tvYouhuiquan.setTextColor(getResources().getColor(
									R.color.textcolor_gray));
						}

						if (pCouponWindow != null) {
							pCouponWindow.dismiss();
						}

						// Reprices with the new coupon so the pay button label changes. Because
						// the popup is not requested, only a zero amount leads further, straight
						// into the wallet payment.
						gotoPay(false);

					}
				});
		// Opens on the selectable tab, and binds its adapter before the window is shown.
		btCouponUsed.callOnClick();
		if (pCouponWindow != null) {
			pCouponWindow.dismiss();
			pCouponWindow = null;
		}
		// The popup takes three fifths of the display height using integer division. For example,
		// 1920 gives 1920 / 5 = 384, times 3 = 1152.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		pCouponWindow = new PopupWindow(viewCoupon, ViewGroup.LayoutParams.FILL_PARENT, height / 5 * 3);
		pCouponWindow.setOutsideTouchable(true);
		pCouponWindow.setTouchable(true);
		pCouponWindow.setFocusable(true);
		// A background drawable is set so touches outside can dismiss the window on older Android
		// versions.
		pCouponWindow.setBackgroundDrawable(new PaintDrawable(0));
		pCouponWindow.setAnimationStyle(R.style.popupwindow_custom);
		// Dims the activity window while the popup is open. The dismiss listener below restores
		// full opacity.
		darkenBackground(0.6f);
		pCouponWindow.showAtLocation((View) findViewById(R.id.rlData), Gravity.BOTTOM,
				0, 0);
		pCouponWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						darkenBackground(1f);
					}
				});
	}

	/**
	 * 
	 * @param isShowPayView
	 *            是否展示支付View
	 */
	private void gotoPay(final boolean isShowPayView) {
		// Asks the server for the payable amount of the loaded order. It sends the customer, the
		// single coupon (or an empty couponid), the order and pay numbers, and the deposit flag.
		if (orderInfoJson != null && orderInfoJson.optJSONObject("oneProMsg") != null) {
			if (SystemUtil.isNetworkAvailable(SharedProRentPayActivity.this)) {
				HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
				RequestParams requestParams = new RequestParams();
				requestParams.addParameter("custid",
						SystemUtil
								.getCustomerID(SharedProRentPayActivity.this));
				if (selectCoupon.size() > 0) {
					if (selectCoupon.size() == 1) {
						requestParams.addParameter("couponid",
								selectCoupon.get(0));
					} else {
						// More than one coupon ID reaches this point only after a rejected
						// confirm. The coupon list is reopened and no request is sent.
						DialogUtil.showCustomMsgDialog(
								SharedProRentPayActivity.this, "只能使用一张优惠券，请重新选择");
						getCoupon();
						return;
					}
				} else {
					requestParams.addParameter("couponid", "");
				}
				requestParams.addParameter("ordernum",
						orderInfoJson.optString("orderNum"));
				requestParams.addParameter("paynum",
						orderInfoJson.optString("payNum"));
				// The deposit flag is Y only when the popup is requested and the switch is on.
				// Background repricing always sends N, so the button label shows the price without
				// the deposit.
				if (isShowPayView) {
					if (switchButton != null && switchButton.isChecked()) {
						requestParams.addParameter("rechargestatus", "Y");
					} else {
						requestParams.addParameter("rechargestatus", "N");
					}
				} else {
					requestParams.addParameter("rechargestatus", "N");
				}

				ProgressDialogUtils.showDialog(SharedProRentPayActivity.this);

				// The amount request uses GET, while the order, coupon and payment requests use
				// POST.
				httpVolleyChebyUtils
						.sendGETRequest(
								SharedProRentPayActivity.this,
								"http://ios.mobile.rentpay.example/"
										+ "coupon-orderMoneyByLeasingOrder",
								requestParams, new ICallBack() {

									@Override
									public void onSuccess(JSONObject jsonObject) {
										ProgressDialogUtils.dismssDialog();
										if (jsonObject.optInt("status") == 0) {
											JSONObject responseJson = jsonObject
													.optJSONObject("response");
											if (responseJson != null) {
												// 界面展示字段处理，
												if (!isShowPayView) {
													tvGoToPay
															.setText("去支付（"
																	+ responseJson
																			.optDouble("cheapPrice")
																	+ "元）");
												}
												// A zero amount pays at once through the wallet
												// endpoint, whichever path asked, and payJson is
												// left unchanged. optDouble gives NaN for a missing
												// field, which is not equal to 0, so a missing
												// cheapPrice is treated as non-zero.
												if (responseJson
														.optDouble("cheapPrice") == 0) {
													yueZhifu(false);
												} else {
													// A non-zero response becomes payJson, which the
													// switch, the balance row and the popup read next.
													payJson = responseJson;
													// 使用金额大于0，显示支付窗口
													if (isShowPayView) {
														showPayView();
													}
												}
											} else {
												if (TextUtils
														.isEmpty(jsonObject
																.optString("description"))) {
													DialogUtil
															.showCustomMsgDialog(
																	SharedProRentPayActivity.this,
																	"计算金额失败");
												} else {
													DialogUtil
															.showCustomMsgDialog(
																	SharedProRentPayActivity.this,
																	jsonObject
																			.optString("description"));
												}
											}
										} else {
											if (TextUtils.isEmpty(jsonObject
													.optString("description"))) {
												DialogUtil
														.showCustomMsgDialog(
																SharedProRentPayActivity.this,
																"计算金额失败");
											} else {
												DialogUtil
														.showCustomMsgDialog(
																SharedProRentPayActivity.this,
																jsonObject
																		.optString("description"));
											}
										}
									}

									@Override
									public void onFailure() {
										// A failed request only removes the progress dialog, and
										// the popup is not shown.
										ProgressDialogUtils.dismssDialog();
									}
								});
			} else {
				ToastCenterUtil.warningShowShort(
						SharedProRentPayActivity.this,
						"无网络，请检查网络设置");
			}
		} else {
			ToastCenterUtil.errorShowShort(this,
					"数据未成功获取，请稍后重试");
		}
	}

	/**
	 * 顾客选择优惠券后总的计费金额不为0需要popWindow
	 */
	PopupWindow pWindow;

	/**
	 * Fills the shared popup view from payJson on every call. Since the view is shared, an open
	 * popup sees the new texts too. A new window is built only when none exists or the last one is
	 * not showing.
	 */
	private void showPayView() {
		int height = getWindowManager().getDefaultDisplay().getHeight();

		tvYajinDes.setText(payJson.optString("rechargeDesc"));
		tvUseYajinDes.setText(payJson.optString("rechargeDescExtra"));
		tvYueDes.setText(payJson.optString("walletDesc"));
		// The title uses cheapPrice exactly as the server sent it, unlike the pay button label,
		// which goes through optDouble.
		tvZhifuTitle.setText("支付（" + payJson.optString("cheapPrice") + "元）");

		if (pWindow == null || !pWindow.isShowing()) {
			pWindow = new PopupWindow(viewPayWindow, ViewGroup.LayoutParams.FILL_PARENT, height / 5 * 3);
			pWindow.setOutsideTouchable(true);
			pWindow.setTouchable(true);
			pWindow.setFocusable(true);
			pWindow.setBackgroundDrawable(new PaintDrawable(0));
			pWindow.setAnimationStyle(R.style.popupwindow_custom);
			darkenBackground(0.6f);
			pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					darkenBackground(1f);
				}
			});
		}
		pWindow.showAtLocation((View) findViewById(R.id.rlData), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Type 1 is partial deposit (1001/1002), 2 is balance (1003/1004) and 3 is full deposit
	 * (1005/1006). The fingerprint-or-password screen is used when GestureSPUtil reports finger
	 * payment enabled; otherwise the password screen opens directly with the same extras
	 * onActivityResult uses for fallbacks.
	 */
	private void checkInfo(int type) {
		// Set before launching, so the onResume that follows the return does not reload the order
		// and overwrite the pending choice.
		isRefresh = false;
		switch (type) {
		case 1:// 押金支付
			if (GestureSPUtil.getFingerPayStatus(activity)) {
				Intent i = new Intent(activity, FingerOrPasswordActivity.class);
				i.putExtra("type", "yajindikou");
				startActivityForResult(i, 1001);
			} else {
				Intent i1 = new Intent(activity,
						WalletEnterPasswordActivity.class);
				i1.putExtra("type", "check");
				i1.putExtra("deposit", true);
				startActivityForResult(i1, 1002);
			}
			break;
		case 2:// 余额支付
			if (GestureSPUtil.getFingerPayStatus(activity)) {
				Intent i = new Intent(activity, FingerOrPasswordActivity.class);
				i.putExtra("type", "yajindikou");
				startActivityForResult(i, 1003);
			} else {
				Intent i1 = new Intent(activity,
						WalletEnterPasswordActivity.class);
				i1.putExtra("type", "check");
				i1.putExtra("deposit", true);
				startActivityForResult(i1, 1004);
			}
			break;
		case 3:// 押金全额支付
			if (GestureSPUtil.getFingerPayStatus(activity)) {
				Intent i = new Intent(activity, FingerOrPasswordActivity.class);
				i.putExtra("type", "yajindikou");
				startActivityForResult(i, 1005);
			} else {
				Intent i1 = new Intent(activity,
						WalletEnterPasswordActivity.class);
				i1.putExtra("type", "check");
				i1.putExtra("deposit", true);
				startActivityForResult(i1, 1006);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 余额支付
	 */
	private void yueZhifu(boolean isUsedYue) {
		// Settles the order through the wallet endpoint. The switch gives rechargestatus and the
		// argument gives walletstatus. Only the balance verification path passes true; zero-amount
		// and full-deposit payments pass false. A coupon is sent only when one is selected.
		if (!SystemUtil.isNetworkConnected(this)) {
			ToastCenterUtil.warningShowLong(this, getResources().getString(
					R.string.network_connected_error));
		} else {
			ProgressDialogUtils.showDialog(this, true);

			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			RequestParams params = new RequestParams();

			params.addParameter("oauthId",
					SystemUtil.getCustomerID(getApplicationContext()));
			params.addParameter("oauth_token",
					SystemUtil.getOauthToken(getApplicationContext()));
			params.addParameter("custid",
					SystemUtil.getCustomerID(getApplicationContext()));
			params.addParameter("paynum", payNum);
			params.addParameter("ordernum", orderNum);

			// Reads the switch directly, so it must already reflect the deposit choice before this
			// request is built.
			if (switchButton.isChecked()) {
				params.addParameter("rechargestatus", "Y");
			} else {
				params.addParameter("rechargestatus", "N");
			}

			if (isUsedYue) {
				params.addParameter("walletstatus", "Y");
			} else {
				params.addParameter("walletstatus", "N");
			}

			if (selectCoupon.size() > 0) {
				params.addParameter("couponid", selectCoupon.get(0));
			}

			httpUtils
					.sendPostRequest(
							this,
							"http://ios.mobile.rentpay.example/"
									+ "appLeasePay/AppLeasePay!payForLeaseOrderByWallet",
							params, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									ProgressDialogUtils.dismssDialog();

									if ("0"
											.equals(jsonObject
													.optString("status"))) {
										ToastCenterUtil.sucessShowLong(
												SharedProRentPayActivity.this,
												"支付成功");

										// 通知完善订单
										Message message = new Message();
										// A success is reported by putting "9000" in msg.obj. The
										// handler then takes its obj branch instead of parsing an
										// Alipay result string.
										message.obj = "9000";
										payResultHandler
												.sendMessage(message);
									} else {
										// A non-zero status leaves the screen open and shows the
										// server's description, or "支付失败" when there is none.
										if (TextUtils.isEmpty(jsonObject
												.optString("description"))) {
											DialogUtil.showCustomMsgDialog(
													SharedProRentPayActivity.this,
													"支付失败");
										} else {
											DialogUtil
													.showCustomMsgDialog(
															SharedProRentPayActivity.this,
															jsonObject
																	.optString("description"));
										}
									}
								}

								@Override
								public void onFailure() {
									ProgressDialogUtils.dismssDialog();
									ToastCenterUtil.warningShowShort(
											SharedProRentPayActivity.this,
											"网络异常，请稍后再试");
								}
							});
		}
	}

	/**
	 * 支付宝支付功能
	 */
	private void zhifubao() {
		if (!SystemUtil.isNetworkConnected(this)) {
			ToastCenterUtil.warningShowLong(this, getResources().getString(
					R.string.network_connected_error));
		} else {
			ProgressDialogUtils.showDialog(SharedProRentPayActivity.this,
					"正在支付...", false);

			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			RequestParams params = new RequestParams();

			params.addParameter("oauthId",
					SystemUtil.getCustomerID(getApplicationContext()));
			params.addParameter("oauth_token",
					SystemUtil.getOauthToken(getApplicationContext()));
			params.addParameter("custid",
					SystemUtil.getCustomerID(getApplicationContext()));
			params.addParameter("paynum", payNum);
			params.addParameter("ordernum", orderNum);

			// The Alipay request sends the same order, deposit and coupon parameters as the wallet
			// payment, without walletstatus.
			if (switchButton.isChecked()) {
				params.addParameter("rechargestatus", "Y");
			} else {
				params.addParameter("rechargestatus", "N");
			}

			if (selectCoupon.size() > 0) {
				params.addParameter("couponid", selectCoupon.get(0));
			}

			httpUtils
					.sendPostRequest(
							getApplicationContext(),
							"http://ios.mobile.rentpay.example/"
									+ "appLeasePay/AppLeasePay!payForLeaseOrderSeverSign",
							params, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									ProgressDialogUtils.dismssDialog();

									if ("0"
											.equals(jsonObject
													.optString("status"))) {
										JSONObject response = jsonObject
												.optJSONObject("response");
										if (response != null) {
											// Builds the Alipay order string from the fields the
											// server signed. Server values are appended as sent,
											// and the fixed service, payment type, charset and
											// timeout fields are added in quotes.
											String orderInfo = "partner=";
											orderInfo += response
													.optString("partner");
											orderInfo += "&seller_id="
													+ response
															.optString("seller_id");
											orderInfo += "&out_trade_no="
													+ response
															.optString("out_trade_no");
											orderInfo += "&subject="
													+ response
															.optString("subject");
											orderInfo += "&body="
													+ response
															.optString("body");
											orderInfo += "&total_fee="
													+ response
															.optString("total_fee");
											orderInfo += "&notify_url="
													+ response
															.optString("notify_url");
											orderInfo += "&service=\"mobile.securitypay.pay\"";
											orderInfo += "&payment_type=\"1\"";
											orderInfo += "&_input_charset=\"utf-8\"";
											orderInfo += "&it_b_pay=\"30m\"";

											String sign = response
													.optString("sign");
											// The signature is URL-encoded before being quoted.
											// UTF-8 is always supported in Java, so the catch
											// branch, which would leave the signature unencoded,
											// is not reached in practice.
											try {
												sign = URLEncoder.encode(sign,
														"UTF-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}

											// The final string adds the quoted signature and an
											// RSA sign_type after all order fields.
											final String payInfo = orderInfo
													+ "&sign=" + "\"" + sign
													+ "\"&sign_type=\"RSA\"";

											// PayTask.pay blocks until Alipay returns, so it runs
											// on a worker thread. The result is split on ";" and
											// only the first part is posted to the handler in a
											// Bundle. For example, "resultStatus={9000};memo={}"
											// gives "resultStatus={9000}".
											Runnable payRunnable = new Runnable() {

												@Override
												public void run() {
													// 构造PayTask
													// 对象
													PayTask alipay = new PayTask(
															SharedProRentPayActivity.this);
													// 调用支付接口
													String result = alipay
															.pay(payInfo, true);

													String[] str = result
															.split(";");

													Bundle bundle = new Bundle();
													bundle.putString(
															"payResultCode",
															str[0]);

													Message msg = new Message();
													msg.setData(bundle);

													payResultHandler
															.sendMessage(msg);
												}
											};

											// 必须异步调用
											Thread payThread = new Thread(
													payRunnable);
											// The worker thread only posts a Message, so every UI
											// change happens on the handler's thread.
											payThread.start();
										}
									} else {
										if (TextUtils.isEmpty(jsonObject
												.optString("description"))) {
											DialogUtil
													.showCustomMsgDialog(
															SharedProRentPayActivity.this,
															"获取支付信息失败，请稍后再试");
										} else {
											DialogUtil
													.showCustomMsgDialog(
															SharedProRentPayActivity.this,
															jsonObject
																	.optString("description"));
										}
									}

								}

								@Override
								public void onFailure() {
									ProgressDialogUtils.dismssDialog();
									ToastCenterUtil.errorShowLong(
											SharedProRentPayActivity.this.activity, "网络请求超时");
								}
							});
		}
	}

	/**
	 * 通过网络去获取签名付款信息
	 */
	private void weixin() {
		if (!SystemUtil.isNetworkConnected(this)) {
			ToastCenterUtil.warningShowLong(this, getResources().getString(
					R.string.network_connected_error));
		} else {
			if (!api.isWXAppInstalled()) {
				DialogUtil.showCustomMsgDialog(SharedProRentPayActivity.this,
						"请先安装微信客户端!");
			} else {
				// 用于给微信回调目录判断使用。
				AppAplication.getInstance().setIsYangCheOrder(false);

				// The WeChat request sends the same order, deposit and coupon parameters as the
				// Alipay request.
				ProgressDialogUtils.showDialog(activity, "正在支付...", false);

				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				RequestParams params = new RequestParams();

				params.addParameter("oauthId",
						SystemUtil.getCustomerID(getApplicationContext()));
				params.addParameter("oauth_token",
						SystemUtil.getOauthToken(getApplicationContext()));
				params.addParameter("custid",
						SystemUtil.getCustomerID(getApplicationContext()));
				params.addParameter("paynum", payNum);
				params.addParameter("ordernum", orderNum);

				if (switchButton.isChecked()) {
					params.addParameter("rechargestatus", "Y");
				} else {
					params.addParameter("rechargestatus", "N");
				}

				if (selectCoupon.size() > 0) {
					params.addParameter("couponid", selectCoupon.get(0));
				}

				httpUtils
						.sendPostRequest(
								this,
								"http://ios.mobile.rentpay.example/"
										+ "appLeasePay/AppLeasePay!payForLeaseOrderByTencent",
								params, new ICallBack() {
									@Override
									public void onSuccess(JSONObject jsonObject) {
										ProgressDialogUtils.dismssDialog();

										if ("0".equals(jsonObject
												.optString("status"))) {
											JSONObject response = jsonObject
													.optJSONObject("response");
											if (response != null) {
												// Fills the WeChat PayReq from the server's prepay
												// response and hands it to the WeChat client.
												// Nothing in this method handles the outcome; the
												// activity hears of it through the "onlinepayclose"
												// broadcast or on later resumes.
												PayReq req = new PayReq();
												req.appId = response
														.optString("appid");
												req.partnerId = response
														.optString("partnerid");
												req.prepayId = response
														.optString("prepayid");
												req.nonceStr = response
														.optString("noncestr");
												req.timeStamp = response
														.optString("timestamp");
												req.packageValue = response
														.optString("package");
												req.sign = response
														.optString("sign");

												api.sendReq(req);
											}
										} else {
											if (TextUtils.isEmpty(jsonObject
													.optString("description"))) {
												DialogUtil
														.showCustomMsgDialog(
																SharedProRentPayActivity.this,
																"获取支付信息失败，请稍后再试");
											} else {
												DialogUtil
														.showCustomMsgDialog(
																SharedProRentPayActivity.this,
																jsonObject
																		.optString("description"));
											}
										}
									}

									@Override
									public void onFailure() {
										ProgressDialogUtils.dismssDialog();
										ToastCenterUtil.errorShowLong(
												SharedProRentPayActivity.this.activity,
												"网络请求超时");
									}
								});
			}
		}
	}

	/**
	 * Takes two message forms. Wallet payments and the broadcast put a status string in obj, and
	 * Alipay puts its first result segment in a Bundle. The status then decides what happens:
	 * 9000, 8000 and 4000 open the result screen, 6001 and 6002 show toasts, and any other value
	 * is ignored.
	 */
	private Handler payResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String status = null;

			if (msg.obj != null) {
				status = (String) msg.obj;
			} else {
				Bundle data = msg.getData();
				// Parses the Alipay segment. For example, "resultStatus={9000}" splits on "=" into
				// "{9000}", and the substring drops the first and last characters, leaving "9000".
				String[] str = data.getString("payResultCode").split("=");
				status = str[1].substring(1, str[1].length() - 1);
			}

			if ("9000".equals(status) || "8000".equals(status)
					|| "4000".equals(status)) {
				// The result screen gets the status, the order number and the VIP-card flag passed
				// into this activity, which defaults to false. This screen then finishes.
				Intent intent = new Intent(SharedProRentPayActivity.this,
						PayResultActivity.class);
				intent.putExtra("result", status);
				intent.putExtra("sharedOrderNum", orderNum);
				intent.putExtra(
						"showVIPCardAfterPagFlag",
						getIntent().getBooleanExtra("showVIPCardAfterPagFlag",
								false));
				// A static flag on the orders screen is set before the result screen starts.
				CustomerRentOrdersActivity.showAll = true;
				startActivity(intent);
				finish();
			} else if ("6001".equals(status)) {
				ToastCenterUtil.warningShowLong(SharedProRentPayActivity.this,
						"您取消了支付宝支付");
			} else if ("6002".equals(status)) {
				ToastCenterUtil.warningShowLong(SharedProRentPayActivity.this,
						"网络连接错误");
			}
		}
	};

	/**
	 * A close broadcast carrying a "result" extra is treated as a successful payment through the
	 * handler. One without that extra just closes this screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent paramIntent) {
			if (paramIntent.hasExtra("result")) {
				Message message = new Message();
				message.obj = "9000";
				payResultHandler.sendMessage(message);
			} else {
				finish();
			}
		}
	};

	private int selectPosition = -1;

	/**
	 * 背景变暗和恢复
	 */
	private void darkenBackground(Float alpha) {
		// Changes the alpha of the whole window through the inherited context cast to Activity.
		// 0.6f makes it 60% opaque while a popup is open, and 1f restores it. FLAG_DIM_BEHIND is
		// added on every call and is never cleared here.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = alpha;
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Shows the message in a dialog and finishes the activity only when its button is pressed.
	 */
	private void showErrorMsgAndFinish(String msg) {
		DialogUtil.showMsgDialog(SharedProRentPayActivity.this, msg,
				new DialogListener() {

					@Override
					public void onClick() {
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initViews, so the receiver lives exactly as long
		// as the activity.
		unregisterReceiver(receiver);
	}
}
