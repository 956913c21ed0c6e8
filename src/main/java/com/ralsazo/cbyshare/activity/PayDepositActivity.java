/*
 * Shows the deposit amount passed in the "rechargeDeposit" extra and lets the user pay it by
 * wallet, Alipay or WeChat. The wallet row hands off to a fingerprint or password screen. The
 * Alipay and WeChat rows post the customer id, the price and type "recharge" to the server, which
 * answers with signed order fields for the payment SDK. Alipay results reach payResultHandler from
 * a worker thread, while a WeChat outcome arrives as an "onlinepayclose" broadcast that the
 * receiver turns into a "9000" message for the same handler. A "9000" code broadcasts
 * "depositFinished", and any "depositFinished" broadcast closes the page.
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
import com.ralsazo.cbyshare.util.GestureSPUtil;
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

// 押金支付页面
public class PayDepositActivity extends BaseActivity {
	/**
	 * Kept as the raw string from the intent; it is sent unchanged as "price" and "tradeTotal" and
	 * only formatted for display.
	 */
	private String needRechargePrice; // 充值的金额
	private TextView deposit_price; // 需要充值的金额
	private IWXAPI api; // 微信支付的api
	/**
	 * Handles "onlinepayclose": with a "result" extra it puts "9000" in msg.obj so the handler
	 * treats it as success without Alipay parsing; without it the page just closes.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("result")) {
				Message msg = new Message();
				msg.obj = "9000";
				payResultHandler.sendMessage(msg);
			} else {
				finish();
			}
		}
	};
	/**
	 * Closes the page when any sender, including this activity's own success branch, broadcasts
	 * "depositFinished".
	 */
	private BroadcastReceiver depositFinished = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("depositFinished")) {
				finish();
			}
		}
	};
	private Dialog loadingDialog; // 进度条

	/**
	 * onResume runs on every return to the foreground, so this flag keeps each receiver registered
	 * once; registering twice would deliver each broadcast twice.
	 */
	private boolean receiversRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit);
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogShow();
					}
				});
		((TextView) findViewById(R.id.title_muddle_text)).setText("押金支付");
		findViewById(R.id.title_right_button).setVisibility(View.GONE);
		deposit_price = (TextView) findViewById(R.id.deposit_price);
		// Null when the extra is absent, which makes getDepositSucess skip all setup.
		needRechargePrice = getIntent().getStringExtra("rechargeDeposit");
		getDepositSucess();
	}

	// 显示押金金额并设置各支付方式
	private void getDepositSucess() {
		// With an empty or missing amount no price is shown and none of the three payment rows
		// gets a click listener.
		if (!TextUtils.isEmpty(needRechargePrice)) {
			deposit_price.setText("¥ "
					+ StringUtil.formateDouble(needRechargePrice) + "元");
			RelativeLayout wallet = (RelativeLayout) findViewById(R.id.wallet);
			wallet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPwd();
				}
			});
			// 支付宝支付
			RelativeLayout zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
			zhifubao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Debounces repeated taps so one tap starts at most one order request.
					if (!ClickUtils.isFastClick()) {
						if (SystemUtil.isNetworkAvailable(activity)) {
							// The loading dialog is shown before the request and dismissed at the
							// start of onSuccess.
							onLoading();
							aliPay();
						} else {
							ToastCenterUtil.errorShowShort(PayDepositActivity.this,
									"当前网络不可用，请检查网络连接是否正常！");
						}
					}
				}
			});
			// Stored in the field because wxPay's success callback sends the PayReq through it,
			// and the app id must be registered before sending.
			api = WXAPIFactory.createWXAPI(this, null);
			api.registerApp(StringUtil.WX_APP_ID);
			// 微信支付
			RelativeLayout weixin = (RelativeLayout) findViewById(R.id.weixin);
			weixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ClickUtils.isFastClick()) {
						if (SystemUtil.isNetworkAvailable(activity)) {
							onLoading();
							// onLoading already ran, so the not-installed branch must dismiss the
							// dialog itself.
							if (isWXAppInstalledAndSupported()) {
								wxPay();
							} else {
								DialogUtil.showCustomMsgDialog(
										PayDepositActivity.this, "您还没有安装微信app，请您安装后再继续支付！");
								onLoadingComplete();
							}
						} else {
							ToastCenterUtil.errorShowShort(PayDepositActivity.this,
									"当前网络不可用，请检查网络连接是否正常！");
						}
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes return here, leaving the existing registrations in place.
		if (receiversRegistered) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onlinepayclose");
		registerReceiver(receiver, intentFilter);
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("depositFinished");
		registerReceiver(depositFinished, intentFilter2);
		receiversRegistered = true;
	}

	// 钱包支付
	private void checkPwd() {
		// Picks the verification screen from the saved fingerprint-pay setting; both routes get
		// deposit=true and the amount as tradeTotal, and the fingerprint route also gets resource
		// "fingerOrPassword".
		if (GestureSPUtil.getFingerPayStatus(this)) {
			Intent intent = new Intent(this, FingerOrPasswordActivity.class);
			intent.putExtra("type", "jiaoyajin");
			intent.putExtra("deposit", true);
			intent.putExtra("tradeTotal", needRechargePrice);
			intent.putExtra("resource", "fingerOrPassword");
			startActivity(intent);
		} else {
			Intent intent = new Intent(activity, WalletEnterPasswordActivity.class);
			intent.putExtra("type", "check");
			intent.putExtra("deposit", true);
			intent.putExtra("tradeTotal", needRechargePrice);
			startActivity(intent);
		}
	}

	// 阿里支付
	private void aliPay() {
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(activity));
		params.addParameter("price", needRechargePrice);
		params.addParameter("type", "recharge");
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(activity,
				"http://api.payserver.example/appLeasePay/"
						+ "AppLeasePay!payForSingleOrderSeverSignRecharge",	params, new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						onLoadingComplete();
						int status = jsonObject.optInt("status");
						if (status == 0) {
							JSONObject response = jsonObject.optJSONObject("response");
							// Joins the server-signed fields in a fixed key order, then appends
							// the fixed service, payment type, charset and 30-minute timeout
							// values in quotes.
							String orderInfo = "partner="+response.optString("partner");
							orderInfo=orderInfo+"&seller_id="+response.optString("seller_id");
							orderInfo=orderInfo+"&out_trade_no="+response.optString("out_trade_no");
							orderInfo=orderInfo+"&subject="+response.optString("subject");
							orderInfo=orderInfo+"&body="+response.optString("body");
							orderInfo=orderInfo+"&total_fee="+response.optString("total_fee");
							orderInfo=orderInfo+"&notify_url="+response.optString("notify_url");
							orderInfo = orderInfo + "&service=\"mobile.securitypay.pay\"";
							orderInfo = orderInfo + "&payment_type=\"1\"";
							orderInfo = orderInfo + "&_input_charset=\"utf-8\"";
							orderInfo = orderInfo + "&it_b_pay=\"30m\"";
							String sign = response.optString("sign");
							try {
								// URL-encoding keeps characters such as + and = in the signature
								// intact inside the key=value string; Java guarantees UTF-8, so
								// the catch does not run in practice.
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							final String payInfo = orderInfo
									+ "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
							// PayTask.pay blocks while the Alipay screen is open, so it runs on a
							// new thread and the result is posted back to the main thread through
							// payResultHandler.
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									PayTask alipay = new PayTask(PayDepositActivity.this);
									String result = alipay.pay(payInfo, true);
									// Only the first segment, such as resultStatus={9000}, is
									// passed on for the handler to unwrap.
									String[] str = result.split(";");
									Bundle bundle = new Bundle();
									bundle.putString("payResultCode", str[0]);
									Message msg = new Message();
									msg.setData(bundle);
									payResultHandler.sendMessage(msg);
								}
							};
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} else {
							// A nonzero status shows the server's description instead of starting
							// payment.
							DialogUtil.showCustomMsgDialog(PayDepositActivity.this,
									jsonObject.optString("description"));
						}
					}

					@Override
					public void onFailure() {
						ToastCenterUtil.errorShowLong(activity, "网络请求超时");
					}
				});
	}

	// 微信支付
	private void wxPay() {
		// Resets the flag on the shared AppAplication instance before the WeChat order is
		// requested.
		AppAplication.getInstance().setIsYangCheOrder(false);
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(activity));
		params.addParameter("price", needRechargePrice);
		params.addParameter("type", "recharge");
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(activity,
				"http://api.payserver.example/"
						+ "appLeasePay/AppLeasePay!payForLeaseOrderByTencentRecharge", params,new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject response) {
						try {
							onLoadingComplete();
							if (response.optInt("status") == 0) {
								// A response without "retcode" carries the prepay fields; one with
								// "retcode" is a failure, and error "NULLORDER" also closes the
								// page besides showing the description.
								if (!response.has("retcode")) {
									JSONObject payJson = response.getJSONObject("response");
									PayReq req=new PayReq();
									req.appId = payJson.optString("appid");
									req.partnerId = payJson.optString("partnerid");
									req.prepayId = payJson.optString("prepayid");
									req.nonceStr = payJson.optString("noncestr");
									req.timeStamp = payJson.optString("timestamp");
									req.packageValue = payJson.optString("package");
									req.sign = payJson.optString("sign");
									// sendReq returns no payment result here; this page's path to
									// a WeChat success message is the "onlinepayclose" receiver.
									api.sendReq(req);
								} else {
									JSONObject wxpayFaiureJson = response.optJSONObject("response");
									if (wxpayFaiureJson.optString("error").equals("NULLORDER")) {
										finish();
									}
									DialogUtil.showCustomMsgDialog(PayDepositActivity.this,
											response.optString("description"));
								}
							} else {
								DialogUtil.showCustomMsgDialog(PayDepositActivity.this,
										response.optString("description"));
							}
						} catch (Exception e) {
							LogUtils.i("微信支付error：",e.getMessage());
						}
					}
					
					@Override
					public void onFailure() {
						ToastCenterUtil.errorShowLong(activity, "网络请求超时");
					}
				});

	}

	/**
	 * Accepts two message shapes: msg.obj already holding a code from the receiver, or a Bundle
	 * "payResultCode" from the Alipay thread. Codes 9000, 8000, 4000, 6001 and 6002 each show a
	 * toast; any other code shows nothing.
	 */
	private Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resultCode;
			if (msg.obj != null) {
				resultCode = (String) msg.obj;
			} else {
				String result = msg.getData().getString("payResultCode");
				String[] str = result.split("=");
				// Example: "resultStatus={9000}" splits on "=" into "{9000}", and dropping the
				// first and last characters leaves "9000".
				resultCode = str[1].substring(1, str[1].length() - 1);
			}
			if ("9000".equals(resultCode)) {
				ToastCenterUtil.sucessShowLong(activity, "押金支付成功！");
				// The broadcast also reaches this activity's depositFinished receiver and any
				// other registered one.
				sendBroadcast(new Intent("depositFinished"));
				finish();
			} else if ("8000".equals(resultCode)) {
				ToastCenterUtil.sucessShowLong(activity, "当前支付正在处理中！");
			} else if ("4000".equals(resultCode)) {
				ToastCenterUtil.errorShowLong(activity, "押金支付失败！");
			} else if ("6001".equals(resultCode)) {
				ToastCenterUtil.warningShowLong(activity, "退出了当前支付！");
			} else if ("6002".equals(resultCode)) {
				ToastCenterUtil.warningShowLong(activity, "网络连接错误");
			}
		}
	};

	// 检查微信是否安装
	private boolean isWXAppInstalledAndSupported() {
		// A separate API instance used only for the check; both installation and API support must
		// hold.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(StringUtil.WX_APP_ID);
		return msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
	}

	private void onLoading() {
		// Created once and reused by later taps; the outside-touch setting is reapplied each time.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	private void onLoadingComplete() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The first button ("稍后支付") closes the page; the second listener is empty, so choosing it
	 * leaves the page as it is.
	 */
	private void dialogShow() {
		DialogUtil.showCustomMsgDialog(activity, "稍后支付", "继续支付",
				"押金支付后可参与共享服务", new DialogListener() {
					@Override
					public void onClick() {
						finish();
					}
				}, new DialogListener() {
					@Override
					public void onClick() {

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so leaving by back always goes through the
		// confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialogShow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered together in onResume, so both are removed here.
		unregisterReceiver(receiver);
		unregisterReceiver(depositFinished);
	}
}
