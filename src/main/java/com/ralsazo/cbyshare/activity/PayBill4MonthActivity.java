/*
 * Lets the user pay one monthly bill, named by the "billnumber" intent extra, from the wallet
 * balance (in full or as a deduction) or through Alipay or WeChat Pay. On start it asks the server
 * for the bill amount and wallet options and shows or hides the wallet rows to match. If a
 * deduction is offered, it also fetches the reduced amount. Wallet actions first pass a
 * fingerprint or password check started with request code 11, whose result comes back in
 * onActivityResult. Wallet success, the Alipay result string and the WeChat broadcast all end in
 * payResultHandler, which waits 2.5 seconds, then reports by status code and closes the screen on
 * "9000".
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ClickUtils;
import com.ralsazo.cbyshare.util.DelayTask;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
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

//支付账单详情
public class PayBill4MonthActivity extends BaseActivity {

	/**
	 * Bill identifier from the launching intent; every request on this screen sends it with the
	 * customer id.
	 */
	private String billnumber;
	private IWXAPI api;
	private ImageButton sel_walletDedu;
	/**
	 * Set once the check returns success; after that, checkPwd skips the check for as long as this
	 * screen lives.
	 */
	private boolean isCheckPassWord = false;
	/**
	 * Records which wallet action, WALLETPAY or WALLETDEDU, asked for the check, so
	 * onActivityResult knows what to run afterwards. Being static, it belongs to the class rather
	 * than to one screen instance.
	 */
	private static String walletStatus = "";
	private static String WALLETPAY = "WALLETPAY";
	private static String WALLETDEDU = "WALLETDEDU";
	/**
	 * True while the deduction is selected; aliPay and wxPay send walletstatus "Y" when it is true
	 * and "N" otherwise.
	 */
	private boolean isSelctDedu = false;
	private Dialog loadingDialog;
	/**
	 * Amount left after the wallet deduction, filled by remainMoney; it stays null until that
	 * request succeeds.
	 */
	private String cheapPrice = null;
	private TextView pay_price;
	/**
	 * Full bill amount from initData, shown again in pay_price whenever the deduction is
	 * deselected.
	 */
	private String rentPrice;
	/**
	 * Keeps onResume from registering wxPayReceiver twice and lets onDestroy unregister it only
	 * when it is registered.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bill4month);
		// initView also starts the first network request, so the layout must be set before it.
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title bar's back button asks for confirmation the same way the hardware back
				// key does.
				dialogShow();
			}
		});
		((TextView) findViewById(R.id.title_muddle_text)).setText("支付月账单");
		findViewById(R.id.title_right_button).setVisibility(View.GONE);

		billnumber = getIntent().getStringExtra("billnumber");
		// Without a bill number there is nothing to pay, so the screen closes.
		if (TextUtils.isEmpty(billnumber)) {
			finish();
		}

		pay_price = ((TextView) findViewById(R.id.pay_price));
		sel_walletDedu = ((ImageButton) findViewById(R.id.sel_walletDedu));

		LogUtils.i("支付月账单", "订单号-" + billnumber);

		// Prices and wallet options arrive asynchronously; until then pay_price keeps its layout
		// text and the loading overlay stays up.
		initData();// 获取金额信息

		findViewById(R.id.walletPay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkPwd(WALLETPAY);
					}
				});

		sel_walletDedu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPwd(WALLETDEDU);
			}
		});

		// 支付宝支付
		RelativeLayout zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
		zhifubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps for which ClickUtils.isFastClick returns true are ignored, so a quick
				// double tap does not start two payment requests.
				if (!ClickUtils.isFastClick()) {
					if (SystemUtil.isNetworkAvailable(activity)) {
						// The dialog is opened before the request; aliPay's success callback
						// dismisses it as soon as any response arrives.
						onLoading();
						aliPay();
					} else {
						ToastCenterUtil.errorShowShort(PayBill4MonthActivity.this, "当前网络不可用，请检查网络连接是否正常！");
					}
				}
			}
		});

		// 微信支付
		api = WXAPIFactory.createWXAPI(this, null);
		// The app id is registered on this instance because wxPay later sends its PayReq through
		// api.
		api.registerApp(StringUtil.WX_APP_ID);
		RelativeLayout weixin = (RelativeLayout) findViewById(R.id.weixin);
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ClickUtils.isFastClick()) {
					if (SystemUtil.isNetworkAvailable(activity)) {
						onLoading();
						if (isWXAppInstalledAndSupported()) {
							wxPay();
						} else {
							DialogUtil
									.showCustomMsgDialog(
											PayBill4MonthActivity.this,
											"您还没有安装微信app，请您安装后再继续支付！");
							// No request will run in this branch to close the dialog opened above,
							// so it is closed here.
							onLoadingComplete();
						}
					} else {
						ToastCenterUtil.errorShowShort(PayBill4MonthActivity.this, "当前网络不可用，请检查网络连接是否正常！");
					}
				}
			}
		});
	}

	// 获取余额及优惠券信息
	private void initData() {
		String url = "http://mobile.rentpay.example/monthOrder/Month!getDynamicObtainBalanceByBillNum";
		LogUtils.i("URL", url);
		RequestParams params = new RequestParams();
		// The same custid and billnumber pair identifies the bill in initData, remainMoney,
		// walletPay, aliPay and wxPay.
		params.addParameter("custid", SystemUtil.getCustomerID(activity));
		params.addParameter("billnumber", billnumber);

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(activity, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				LogUtils.i("获取余额情况与优惠券数量：", response.toString());
				// Status 0 means success. Any other status shows the server's description as a
				// toast and as the reload button's text.
				if (response.optInt("status") == 0) {
					// The loading overlay is hidden only on success; on errors it stays, with the
					// spinner swapped for a reload button.
					findViewById(R.id.order_loading_layout).setVisibility(View.GONE);
					JSONObject resp = response.optJSONObject("response");
					String walletDesc = resp.optString("walletDesc"); // 钱包余额描述
					String walletPrice = resp.optString("walletPrice");// 钱包余额
					// This local is separate from the static walletStatus field of the same name;
					// it only decides row visibility here.
					String walletStatus = resp.optString("walletStatus");
					String walletDeduction = resp.optString("walletDeduction"); 
					String walletPay = resp.optString("walletPay"); 
					rentPrice = (resp.optString("rentPrice")); 
					pay_price.setText("¥ " + rentPrice + " 元");

					String canUseCouponNum = resp.optString("canUseCouponNum"); //优惠劵数量
					String description = response.optString("description"); // 描述
					// The coupon label changes only when the count is exactly "0"; any other count
					// leaves the layout text in place.
					if (canUseCouponNum.equals("0")) {
						((TextView) findViewById(R.id.couponDesc)).setText("优惠劵  暂无可用"
								);
					}

					// Wallet not enabled: direct wallet payment is hidden, and the deduction row
					// stays visible but shows zero and cannot be tapped.
					if (walletStatus.equals("N")) {// 未启用钱包
						findViewById(R.id.walletDedu).setVisibility(View.VISIBLE);
						findViewById(R.id.walletPay).setVisibility(View.GONE);
						sel_walletDedu.setClickable(false);
						((TextView) findViewById(R.id.walletDeduInfo))
								.setText("可抵扣¥0.00元");
					} else {
						if (walletPay.equals("Y")) {// 本订单支持钱包支付
							findViewById(R.id.walletPay).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.walletPay).setVisibility(View.GONE);
						}
						if (walletDeduction.equals("Y")) {// 本订单启用钱包抵扣
							findViewById(R.id.walletDedu).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.walletDeduInfo))
									.setText("可抵扣¥ " + walletPrice + " 元");
							// The reduced amount is fetched only when a deduction is offered, so
							// in every other case cheapPrice stays null.
							remainMoney();
						} else {
							findViewById(R.id.walletDedu).setVisibility(View.GONE);
						}
					}
				} else {
					StringUtil.showToast(activity,
							response.optString("description"));
					findViewById(R.id.loading_progress).setVisibility(View.GONE);// 加载失败
					Button reload_button = (Button) findViewById(R.id.reload_button);
					reload_button.setVisibility(View.VISIBLE);
					reload_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retrying reruns the whole load, including the visibility rules and,
							// if offered, remainMoney.
							initData();
						}
					});
					reload_button.setText(response.optString("description"));
				}
			}

			@Override
			public void onFailure() {
				findViewById(R.id.loading_progress).setVisibility(View.GONE);// 加载失败
				findViewById(R.id.reload_button).setVisibility(View.VISIBLE);
				StringUtil.showToast(activity,
						getResources().getString(R.string.server_error));
			}
		});

	}

	/**
	 * Picks the fingerprint screen when GestureSPUtil reports finger pay as enabled, otherwise the
	 * password screen with type "check". Once verified, it calls onActivityResult(11, 1, null)
	 * directly, so both paths share the same follow-up handling.
	 */
	private void checkPwd(String status) {
		Intent intent = new Intent();
		if (!isCheckPassWord) {// 尚未验证密码
			if (GestureSPUtil.getFingerPayStatus(activity)) {
				intent.setClass(activity, FingerOrPasswordActivity.class);
			} else {
				intent.setClass(activity, WalletEnterPasswordActivity.class);
				intent.putExtra("type", "check");
			}
		}
		// Stored before branching so that onActivityResult reads the right action on either path.
		walletStatus = status;
		if (isCheckPassWord) {// 已验证过密码，直接继续
			onActivityResult(11, 1, null);
		} else {
			startActivityForResult(intent, 11);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 11 with result code 1 counts as verified; any other pair, including
		// other request codes, shows the failure toast.
		if (requestCode == 11 && resultCode == 1) {
			isCheckPassWord = true;
			LogUtils.i("onActivityResult", "验证成功！:" + walletStatus);
			// WALLETPAY pays the whole bill from the wallet at once; any other status selects the
			// deduction.
			if (walletStatus.equals(WALLETPAY)) {
				walletPay();
			} else {
				sel_walletDedu
						.setImageResource(R.mipmap.wallet_bill_selected);
				pay_price.setText("剩余 ¥ " + cheapPrice +" 元");
				isSelctDedu = true;
				// Replaces the checkPwd listener with a plain toggle, so later taps switch without
				// another check. With rentPrice "300" and cheapPrice "120", the first tap shows "¥
				// 300 元", and the next tap shows "剩余 ¥ 120 元" again.
				sel_walletDedu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSelctDedu) {
							sel_walletDedu.setImageResource(R.mipmap.wallet_bill_unselect);
							pay_price.setText("¥ " + rentPrice + " 元");
							isSelctDedu = false;
						} else {
							sel_walletDedu.setImageResource(R.mipmap.wallet_bill_selected);
							pay_price.setText("剩余 ¥ " + cheapPrice + " 元");
							isSelctDedu = true;
						}
					}
				});
			}
		} else {
			ToastCenterUtil.warningShowShort(activity, "验证失败！");
		}
	}

	/**
	 * 获取使用余额后的剩余金额
	 */
	private void remainMoney() {
		String url = "http://mobile.rentpay.example/monthOrder/Month!orderMoneyForMonthlyRentOrder";
		LogUtils.i("URL", url);
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("billnumber", billnumber);
		// walletstatus "Y" with an empty couponid requests the amount after the wallet is applied
		// and no coupon is used.
		params.addParameter("walletstatus", "Y");// N，Y
		params.addParameter("couponid", "");

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(activity, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				LogUtils.i("获得使用余额后的剩余金额：", response.toString());
				if (response.optInt("status") == 0) {
					JSONObject resp = response.optJSONObject("response");
					String walletDesc = resp.optString("walletDesc");
					// Only cheapPrice is stored on the activity; onActivityResult and the toggle
					// display it.
					cheapPrice = resp.optString("cheapPrice");
					String walletPrice = resp.optString("realWalletPrice");
					String couponePrice = resp.optString("couponePrice");
				} else {
					StringUtil.showToast(activity,response.optString("description"));
				}
			}
			@Override
			public void onFailure() {
				StringUtil.showToast(activity, getResources().getString(R.string.server_error));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the screen, so the flag limits registration to once;
		// onDestroy undoes it.
		if (receiverRegistered) {
			return;
		}
		// 注册接收广播
		IntentFilter intentFilter = new IntentFilter();
		// wxPayReceiver listens for the "onlinepayclose" action.
		intentFilter.addAction("onlinepayclose");
		registerReceiver(wxPayReceiver, intentFilter);
		receiverRegistered = true;
	}
	
	//余额支付
	private void walletPay() {
		String url = "http://mobile.rentpay.example/appLeasePay/AppLeasePay!payForMonthlyRentOrderByWallet";
		LogUtils.i("URL", url);
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("billnumber", billnumber);
		params.addParameter("walletstatus", "Y");// N，Y

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(activity, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				LogUtils.i("余额支付全额账单：", response.toString());
				if (response.optInt("status") == 0) {
					// Success is posted as obj "9000", the same shape the WeChat receiver posts,
					// so the handler treats it as a finished payment.
					Message msg = new Message();
					msg.obj = "9000";
					payResultHandler.sendMessage(msg);
				} else {
					StringUtil.showToast(activity, response.optString("description"));
				}
			}
			@Override
			public void onFailure() {
				StringUtil.showToast(activity,getResources().getString(R.string.server_error));
			}
		});
	}

	private void aliPay() {
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(activity));
		params.addParameter("billnumber", billnumber);
		// The walletstatus flag follows the deduction toggle, so the request reflects the choice
		// currently shown on screen.
		if (isSelctDedu) {
			params.addParameter("walletstatus", "Y");// N，Y
		} else {
			params.addParameter("walletstatus", "N");// N，Y
		}
		String url = "http://mobile.rentpay.example/appLeasePay/AppLeasePay!payForMonthlyRentOrderBySeverSignALi";
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(activity, url, params, new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// The loading dialog closes on any response, before the status is checked.
						onLoadingComplete();
						int status = jsonObject.optInt("status");
						if (status == 0) {
							JSONObject response = jsonObject.optJSONObject("response");
							// 接口直接给的字符串 服务器签名后的支付信息
							String orderInfo = "partner="
									+ response.optString("partner");
							orderInfo += "&seller_id="
									+ response.optString("seller_id");
							orderInfo += "&out_trade_no="
									+ response.optString("out_trade_no");
							orderInfo += "&subject="
									+ response.optString("subject");
							orderInfo += "&body=" + response.optString("body");
							orderInfo += "&total_fee="
									+ response.optString("total_fee");
							orderInfo += "&notify_url="
									+ response.optString("notify_url");
							orderInfo += "&service=\"mobile.securitypay.pay\"";
							orderInfo += "&payment_type=\"1\"";
							orderInfo += "&_input_charset=\"utf-8\"";
							orderInfo += "&it_b_pay=" + "\"30m\"";

							String sign = response.optString("sign");
							try {
								// The signature is URL-encoded as UTF-8 before it is appended.
								// Java always supports UTF-8, so the catch branch does not run,
								// and if it did the raw signature would be kept.
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							final String payInfo = orderInfo + "&sign=\"" + sign
									+ "\"&sign_type=" + "\"RSA\"";
							// 完整的符合支付宝参数规范的订单信息
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(
											PayBill4MonthActivity.this);
									// 调用支付接口，获取支付结果
									String resultStr = alipay.pay(payInfo, true);
									// Only the first ';'-separated part goes into the bundle as
									// payResultCode. msg.obj stays null, and the handler uses that
									// to tell this message apart from the others.
									String[] params = resultStr.split(";");
									Bundle bundle = new Bundle();
									bundle.putString("payResultCode", params[0]);
									Message msg = new Message();
									msg.setData(bundle);
									payResultHandler.sendMessage(msg);
								}
							};
							// 必须异步调用
							Thread payThread = new Thread(payRunnable);
							// The SDK's pay call blocks until the payment ends, so it runs on its
							// own thread and reports back through the handler.
							payThread.start();
						} else {
							DialogUtil.showCustomMsgDialog(
									PayBill4MonthActivity.this,
									jsonObject.optString("description"));
						}
					}

					@Override
					public void onFailure() {
						ToastCenterUtil.errorShowLong(activity, "网络请求超时");
					}
				});
	}

	// 是否安装微信和支持微信支付
	private boolean isWXAppInstalledAndSupported() {
		// A separate instance checks both conditions; it returns true only if WeChat is installed
		// and supports the API.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(StringUtil.WX_APP_ID);
		return msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
	}

	// 统一下单
	private void wxPay() {
		// Clears the application's IsYangCheOrder flag before this order starts.
		AppAplication.getInstance().setIsYangCheOrder(false);
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(activity));
		params.addParameter("billnumber", billnumber);
		if (isSelctDedu) {
			params.addParameter("walletstatus", "Y");// N，Y
		} else {
			params.addParameter("walletstatus", "N");// N，Y
		}
		String url = "http://mobile.rentpay.example/appLeasePay/AppLeasePay!payForMonthlyRentOrderByTencent";
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(activity, url, params, new ICallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							onLoadingComplete();
							if (response.optInt("status") == 0) {
								// A status-0 response without "retcode" carries the prepay fields;
								// one with "retcode" carries an error under "response".
								if (!response.has("retcode")) {
									JSONObject payJson = response
											.getJSONObject("response");
									PayReq req = new PayReq();
									req.appId = payJson.optString("appid");
									req.partnerId = payJson
											.optString("partnerid");
									req.prepayId = payJson
											.optString("prepayid");
									req.nonceStr = payJson
											.optString("noncestr");
									req.timeStamp = payJson
											.optString("timestamp");
									req.packageValue = payJson
											.optString("package");
									req.sign = payJson.optString("sign");
									// The payment outcome is not returned here; wxPayReceiver is
									// the path that reports it.
									api.sendReq(req);
								} else {
									JSONObject errdata = response
											.optJSONObject("response");
									String error = errdata
											.optString("error");// 账单不存在
									// "NULLORDER" closes the screen, and the description dialog is
									// still requested afterwards.
									if (error.equals("NULLORDER")) {
										finish();
									}
									DialogUtil.showCustomMsgDialog(
											PayBill4MonthActivity.this,
											response.optString("description"));
								}
							} else {
								DialogUtil.showCustomMsgDialog(
										PayBill4MonthActivity.this,
										response.optString("description"));
							}
						} catch (Exception e) {
							// Any exception, such as getJSONObject failing on a missing
							// "response", is only logged, and the dialog is already closed.
							LogUtils.i("微信支付error：", e.getMessage());
						}
					}

					@Override
					public void onFailure() {
						ToastCenterUtil.errorShowLong(activity, "网络请求超时");
					}
				});
	}

	private void onLoading() {
		// One dialog is created lazily and reused for every payment attempt; taps outside it do
		// not cancel it.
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
	 * Created during construction on the main thread, so handleMessage runs there; that is why the
	 * Alipay worker thread posts here instead of touching views.
	 */
	private Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogUtils.showDialog(activity, "正在确认支付结果...", false);
			String resultStatus = null;
			// Wallet and WeChat messages carry the code in obj; Alipay messages carry it in the
			// bundle.
			if (msg.obj != null) { // 微信或余额支付
				LogUtils.i("payResultHandler-msg.obj", resultStatus);
				resultStatus = (String) msg.obj;
			} else { // 支付宝
				LogUtils.i("payResultHandler-resultStatus", msg.getData()
						.getString("payResultCode"));
				// 形如 resultStatus={9000}，取花括号内的状态码
				String[] params = msg.getData().getString("payResultCode")
						.split("=");
				resultStatus = params[1]
						.substring(1, params[1].length() - 1);
			}
			final String finalResultCode = resultStatus;
			// The progress dialog stays up for 2500 ms before the code is acted on.
			new DelayTask(2500, new DelayTask.ICallBack() {
				@Override
				public void deal() {
					ProgressDialogUtils.dismssDialog();
					// "9000" broadcasts "payBillFinished" and closes the screen. "8000", "4000",
					// "6001" and "6002" show a message and stay open, and any other code only
					// dismisses the dialog.
					if ("9000".equals(finalResultCode)) {
						sendBroadcast(new Intent("payBillFinished"));
						ToastCenterUtil.sucessShowLong(activity, "账单支付成功！");
						finish();
					} else if ("8000".equals(finalResultCode)) {
						ToastCenterUtil.sucessShowLong(activity, "当前支付正在处理中！");
					} else if ("4000".equals(finalResultCode)) {
						ToastCenterUtil.errorShowLong(activity, "账单支付失败！");
					} else if ("6001".equals(finalResultCode)) {
						ToastCenterUtil.warningShowLong(activity, "退出了当前支付！");
					} else if ("6002".equals(finalResultCode)) {
						ToastCenterUtil.warningShowLong(activity, "网络连接错误");
					}
				}
			}).execute();
		}
	};

	// 微信支付完成后的回调
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent with a "result" extra counts as success and posts "9000"; without it, only
			// the failure toast is shown.
			if (intent.hasExtra("result")) {
				Message msg = new Message();
				msg.obj = "9000";
				payResultHandler.sendMessage(msg);
			} else {
				ToastCenterUtil.errorShowLong(activity, "账单支付失败！");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag ensures unregisterReceiver is called only for a receiver that was registered;
		// Android throws if it is called for one that was not.
		if (wxPayReceiver != null && receiverRegistered) {
			unregisterReceiver(wxPayReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			// The back key is consumed, so leaving always goes through the confirmation dialog.
			dialogShow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void dialogShow() {
		// The first listener closes the screen, and the second does nothing, so the user stays on
		// the payment screen.
		DialogUtil.showCustomMsgDialog(activity, "稍后支付", "继续支付",
				"支付月租账单后可参与更多服务", new DialogListener() {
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
}
