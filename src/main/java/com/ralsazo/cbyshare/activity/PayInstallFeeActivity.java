/*
 * Lets the user pay the fee for one order through Alipay or WeChat and then routes them on
 * according to the outcome. Each payment button shows a loading dialog and posts the customer ID
 * and order number to the server, which returns signed payment fields. The Alipay path builds an
 * order string and runs PayTask on a worker thread, then passes the result code to
 * payResultHandler. The WeChat path hands a PayReq to the IWXAPI; an "onlinepayclose" broadcast
 * that carries a "result" extra is later turned into a success code for the same handler. After a
 * success, buyout orders open PayResultActivity; other orders broadcast "installFeeFinished",
 * which this screen's own receiver catches to close itself and open SubmitRentOrderSuccess.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ClickUtils;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PayInstallFeeActivity extends BaseActivity {
	// 微信实例对象
	private IWXAPI api;

	private String orderNum; // 订单编号

	/**
	 * Read from the "isBuyout" extra. When true, it changes the title text, sends a successful
	 * payment to PayResultActivity instead of broadcasting, and makes "pay later" only close the
	 * screen.
	 */
	private boolean isBuyout;

	/**
	 * Created on first use in onLoading and reused for later requests.
	 */
	private Dialog loadingDialog; // 加载提示框

	/**
	 * onResume runs each time the screen returns to the foreground, so this flag keeps the two
	 * receivers from being registered twice. onDestroy checks it so that it never unregisters
	 * receivers that were never registered, which would throw IllegalArgumentException.
	 */
	private boolean receiversRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_installfee);
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The title back button asks for confirmation in the same way as the
						// hardware back key, rather than closing the screen straight away.
						dialogShow();
					}
				});

		TextView title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("支付安装费");

		if (getIntent().hasExtra("isBuyout")) {
			if (getIntent().getBooleanExtra("isBuyout", false)) {
				isBuyout = true;
				title_muddle_text.setText("支付");
				((TextView) findViewById(R.id.type)).setText("请支付");
			}
		}

		findViewById(R.id.title_right_button).setVisibility(View.GONE);

		orderNum = getIntent().getStringExtra("orderNum");
		if (TextUtils.isEmpty(orderNum)) {
			finish();
		}

		// The amount comes from the "installFee" extra and is shown formatted with a currency sign
		// before it and a unit after it.
		TextView pay_price = (TextView) findViewById(R.id.pay_price);
		pay_price.setText("¥ "
				+ StringUtil.formateDouble(getIntent().getStringExtra(
						"installFee")) + "元");
		LogUtils.i(
				"支付安装费",
				"订单号-"
						+ orderNum
						+ ", 安装费金额-¥ "
						+ StringUtil.formateDouble(getIntent().getStringExtra(
								"installFee")) + "元");

		RelativeLayout zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
		zhifubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastClick drops rapid repeat taps, so a double tap cannot start two payment
				// requests for the same order.
				if (!ClickUtils.isFastClick()) {
					if (SystemUtil.isNetworkAvailable(activity)) {
						// The dialog is dismissed in the request's onSuccess callback.
						onLoading();
						aliPay();
					} else {
						ToastCenterUtil.errorShowShort(
								PayInstallFeeActivity.this,
								"当前网络不可用，请检查网络连接是否正常！");
					}
				}
			}
		});

		// This instance is created once and registered under WX_APP_ID; wxPay later sends its
		// PayReq through it.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(StringUtil.WX_APP_ID); // 将该app注册到微信

		RelativeLayout weixin = (RelativeLayout) findViewById(R.id.weixin);
		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					if (SystemUtil.isNetworkAvailable(activity)) {
						onLoading();
						// The loading dialog is already showing at this point, so the branch for a
						// missing WeChat app dismisses it again after showing its message.
						if (isWXAppInstalledAndSupported()) {
							wxPay();
						} else {
							DialogUtil.showCustomMsgDialog(
									PayInstallFeeActivity.this, "您还没有安装微信app，请您安装后再继续支付！");
							onLoadingComplete();
						}
					} else {
						ToastCenterUtil.errorShowShort(
								PayInstallFeeActivity.this,
								"当前网络不可用，请检查网络连接是否正常！");
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (receiversRegistered) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onlinepayclose");
		registerReceiver(receiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("installFeeFinished");
		registerReceiver(installFeeFinished, intentFilter2);
		receiversRegistered = true;
	}

	/**
	 * 支付安装费---支付宝支付
	 */
	private void aliPay() {
		final RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(activity)); // 用户的customerID
		params.addParameter("ordernum", orderNum); // 订单编号
		// The Alipay and WeChat requests differ only in the endpoint and this order-style value
		// ("1" here, "4" in wxPay).
		params.addParameter("orderstyle", "1"); // 订单类型

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(activity,
				"http://mobile.carshare.example/appLeasePay/AppLeasePay!payForLeaseOrderByAlipayBeforeLeasing",
				params, new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						onLoadingComplete();
						int status = jsonObject.optInt("status"); // 获取返回状态码
						// Any other status shows the server's "description" text, and no payment
						// is started.
						if (status == 0) { // 正常执行
							JSONObject response = jsonObject
									.optJSONObject("response");

							// 组装支付宝支付需要传输的数据---start
							String orderInfo = "partner=";
							// Server fields are appended exactly as returned, while the fixed
							// fields below are wrapped in double quotes. Example:
							// partner=P&seller_id=S&...&service="mobile.securitypay.pay"&payment_type="1".
							orderInfo += response.optString("partner");
							orderInfo += "&seller_id=";
							orderInfo += response.optString("seller_id");
							orderInfo += "&out_trade_no=";
							orderInfo += response.optString("out_trade_no");
							orderInfo += "&subject=";
							orderInfo += response.optString("subject");
							orderInfo += "&body=";
							orderInfo += response.optString("body");
							orderInfo += "&total_fee=";
							orderInfo += response.optString("total_fee");
							orderInfo += "&notify_url=";
							orderInfo += response.optString("notify_url");
							orderInfo += "&service=\"mobile.securitypay.pay\"";
							orderInfo += "&payment_type=\"1\"";
							orderInfo += "&_input_charset=\"utf-8\"";
							orderInfo += "&it_b_pay=\"30m\"";
							String sign = response.optString("sign");
							// 对sign进行编码转换
							try {
								// URL-encoding keeps characters such as '+', '/' and '=' in the
								// signature intact inside the query-style string. UTF-8 is a
								// charset every JVM must support, so the catch cannot be reached.
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							final String payInfo = orderInfo + "&sign=\""
									+ sign + "\"&sign_type=\"RSA\"";

							// PayTask.pay blocks while the payment UI runs, so it executes on a
							// new thread. The result is sent to payResultHandler, which was
							// created on the main thread and therefore handles it there.
							final Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									PayTask alipay = new PayTask(
											PayInstallFeeActivity.this);
									String resultInfo = alipay.pay(payInfo,
											true);

									// Only the first ';'-separated segment is forwarded. The
									// handler splits that segment at '=' and strips one character
									// from each end of the value: for a segment
									// "resultStatus={9000}", that yields "9000".
									String[] payResult = resultInfo.split(";");

									Bundle bundle = new Bundle();
									bundle.putString("payResultCode",
											payResult[0]);
									Message msg = new Message();
									msg.setData(bundle);
									payResultHandler.sendMessage(msg);
								}
							};

							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} else {
							DialogUtil.showCustomMsgDialog(PayInstallFeeActivity.this,
									jsonObject.optString("description"));
						}
					}

					@Override
					public void onFailure() {
						ToastCenterUtil.errorShowLong(activity, "网络请求超时");
					}
				});
	}

	/**
	 * 支付结果的返回handler
	 */
	private Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = null;
			if (msg.obj != null) {
				result = (String) msg.obj;
			} else {
				String[] payResult = msg.getData().getString("payResultCode")
						.split("=");
				result = payResult[1].substring(1, payResult[1].length() - 1);
			}

			if ("9000".equals(result)) { // 支付成功
				ToastCenterUtil.sucessShowLong(activity, "支付成功！");
				// For a buyout, the result screen is opened and a static flag is set on
				// CustomerRentOrdersActivity before this screen closes.
				if (isBuyout) {
					Intent sIntent = new Intent(activity, PayResultActivity.class);
					sIntent.putExtra("result", result);
					sIntent.putExtra("sharedOrderNum", orderNum);
					sIntent.putExtra("showVIPCardAfterPagFlag", getIntent()
							.getBooleanExtra("showVIPCardAfterPagFlag", false));
					startActivity(sIntent);
					CustomerRentOrdersActivity.showAll = true;
					finish();
				} else {
					// "installFeeFinished" is caught by this activity's own installFeeFinished
					// receiver, which then closes the screen and opens the success page.
					sendBroadcast(new Intent("showAll"));
					sendBroadcast(new Intent("installFeeFinished"));
				}
			} else if ("8000".equals(result)) { // 支付结果确认中
				// The remaining codes only show a toast and keep the screen open, so the user can
				// retry. A code not listed here produces no feedback.
				ToastCenterUtil.sucessShowLong(activity, "当前支付正在处理中！");
			} else if ("4000".equals(result)) { // 支付失败
				ToastCenterUtil.errorShowLong(activity, "支付失败！");
			} else if ("6001".equals(result)) { // 客户取消支付
				ToastCenterUtil.warningShowLong(activity, "退出了当前支付！");
			} else if ("6002".equals(result)) { // 网络连接异常
				ToastCenterUtil.warningShowLong(activity, "网络连接错误");
			}
		}
	};

	/**
	 * 支付安装费---微信支付
	 */
	private void wxPay() {
		// The application-wide flag is reset through setIsYangCheOrder(false) before the WeChat
		// request starts.
		AppAplication.getInstance().setIsYangCheOrder(false);

		final RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(activity)); // 用户的customerID
		params.addParameter("ordernum", orderNum); // 订单编号
		params.addParameter("orderstyle", "4"); // 订单类型

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(activity,
				"http://mobile.carshare.example/appLeasePay/AppLeasePay!payForLeaseOrderByTencentBeforeLeasing",
				params, new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							onLoadingComplete(); // 取消提示加载框
							int status = jsonObject.optInt("status"); // 获取返回状态码
							if (status == 0) { // 正常执行
								// Even when status is 0, the presence of "retcode" marks an error.
								// A "NULLORDER" error closes the screen, but the description
								// dialog is still shown.
								if (jsonObject.has("retcode")) { // 说明请求出错
									JSONObject responseObject = jsonObject
											.optJSONObject("response");
									if (responseObject.optString("error")
											.equals("NULLORDER")) {
										finish();
									}
									DialogUtil.showCustomMsgDialog(PayInstallFeeActivity.this,
											jsonObject.optString("description"));
								} else {
									// getJSONObject throws when "response" is missing; the catch
									// below only logs the message.
									JSONObject response = jsonObject
											.getJSONObject("response");
									PayReq req = new PayReq();
									req.appId = response.optString("appid");
									req.partnerId = response
											.optString("partnerid");
									req.prepayId = response.optString("prepayid");
									req.nonceStr = response.optString("noncestr");
									req.timeStamp = response
											.optString("timestamp");
									req.packageValue = response
											.optString("package");
									req.sign = response.optString("sign");
									// sendReq returns without the payment outcome. The outcome
									// arrives later through the "onlinepayclose" broadcast handled
									// by the receiver field.
									api.sendReq(req);
								}
							} else {
								DialogUtil.showCustomMsgDialog(PayInstallFeeActivity.this,
										jsonObject.optString("description"));
							}
						} catch (Exception e) {
							LogUtils.i("微信支付error：", e.getMessage());
						}
					}

					@Override
					public void onFailure() {
						ToastCenterUtil.errorShowLong(activity, "网络请求超时");
					}
				});
	}

	/**
	 * 判断客户端是否支持微信支付
	 * 
	 * @return
	 */
	private boolean isWXAppInstalledAndSupported() {
		// A separate API instance is used just for this check; api is left unchanged.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(StringUtil.WX_APP_ID);

		return msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
	}

	/**
	 * 请求访问服务器时，显示数据加载的提示框
	 */
	private void onLoading() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		// The dialog cannot be dismissed by tapping outside it while a request is pending.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	/**
	 * 服务器返回数据后，取消数据加载的提示框
	 */
	private void onLoadingComplete() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 取消支付时，弹出对话框
	 */
	private void dialogShow() {
		// The first listener closes the screen. The second is empty, so choosing it leaves the
		// user on this payment screen.
		DialogUtil.showCustomMsgDialog(activity, "稍后支付", "继续支付",
				"支付安装费后可参与共享服务", new DialogListener() {// OK

					@Override
					public void onClick() {
						finish();
						// For a non-buyout order, the order list is told to refresh with
						// "refreshOrders"="commitOrder" and opened showing all statuses.
						if (!isBuyout) {
							// 【稍后支付】按钮
							Intent intent = new Intent("showAll");
							intent.putExtra("refreshOrders", "commitOrder");
							sendBroadcast(intent);
							Intent intent2 = new Intent(activity,
									CustomerRentOrdersActivity.class);
							intent2.putExtra("orderStatus", "all");
							startActivity(intent2);
						}
					}
				}, new DialogListener() {// cancel

					@Override
					public void onClick() {
					}
				});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A "result" extra of any value is treated as success and fed to the handler as code
			// "9000". Without that extra, the screen simply closes.
			if (intent.hasExtra("result")) {
				Message msg = new Message();
				msg.obj = "9000"; // 支付确认码---支付成功
				payResultHandler.sendMessage(msg);
			} else {
				finish();
			}
		}
	};

	private BroadcastReceiver installFeeFinished = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("installFeeFinished")) {
				finish();
				Intent finished = new Intent(activity,
						SubmitRentOrderSuccess.class);
				// The "type" extra is passed on to the success page only when this screen received
				// one.
				if (getIntent().hasExtra("type")) {
					finished.putExtra("type", getIntent().getStringExtra("type"));
				}
				finished.putExtra("orderNum", orderNum);
				startActivity(finished);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialogShow();
			// Returning true consumes the back key, so the screen closes only through the dialog.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!receiversRegistered) {
			return;
		}
		receiversRegistered = false;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (installFeeFinished != null) {
			unregisterReceiver(installFeeFinished);
		}
	}
}
