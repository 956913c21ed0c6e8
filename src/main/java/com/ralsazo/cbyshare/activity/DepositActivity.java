/*
 * Lets the user work out a rental deposit for wheel hubs and tyres and then start paying it. On
 * creation it registers a broadcast receiver, sets up the amount field, and fetches the wallet's
 * deposit balances and per-item deposit rules. Once that fetch succeeds, the hub and tyre counters
 * become adjustable. Each count change is sent to the server by calculatAllRecharge, which shows
 * the returned total and minimum deposit. The pay button checks the typed amount and uses
 * payPwdStatus to open either the payment screen or the password setup screen.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.DecimalInputTextWatcher;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositActivity extends BaseActivity {

	/**
	 * Comes from the launching intent and is changed by the "pwsuccess" broadcast. "N" leads to
	 * payment and "Y" leads to password setup; any other value makes the pay button do nothing.
	 */
	private String payPwdStatus;

	private TextView cur_deposit_price;
	private TextView canuse_deposit_price;
	private TextView hub_num;// 轮毂数量
	private TextView tv_recharge4Hub;
	private TextView tyre_num;// 轮胎数量
	private TextView tv_recharge4Tyre;
	private EditText recharge_deposit_price;
	private TextView all_deposit_price;
	private TextView atLeast_deposit_price;

	/**
	 * Filled by the calculatAllRecharge response: the total for the selected items and the amount
	 * actually to pay.
	 */
	private String allRecharge;
	private String payRecharge;
	/**
	 * Per-item deposit prices from the rule list, kept as the server's strings and formatted only
	 * for display.
	 */
	private String recharge4Hub;
	private String recharge4Tyre;

	/**
	 * Category ids used both to match server rules and to build the "detail" parameter.
	 */
	private final String HUB = "1";
	private final String TYRE = "2";

	/**
	 * Created lazily on the first calculation and reused afterwards; it is hidden again only when
	 * the server reports status 0.
	 */
	private ProgressBar bar;
	/**
	 * Kept in a field so the dialog's own buttons can dismiss it; each call to showInputDialog
	 * replaces it.
	 */
	private Dialog inputDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate_deposit);
		payPwdStatus = getIntent().getStringExtra("payPwdStatus");
		initView();
	}

	/**
	 * Listens only for the two actions added in initView.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "depositFinished" closes this screen so the user does not come back to the
			// calculator after paying.
			if (intent.getAction().equals("depositFinished")) {
				finish();
			} else if (intent.getAction().equals("pwsuccess")) { // 重新设置支付密码成功，此时就是支付密码已设置的状态
				payPwdStatus = "N";
			}
		}
	};

	private void initView() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("depositFinished");
		intentFilter.addAction("pwsuccess");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(receiver, intentFilter);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_muddle_text)).setText("押金计算器");
		findViewById(R.id.title_right_button).setVisibility(View.GONE);

		cur_deposit_price = (TextView) findViewById(R.id.cur_deposit_price);
		canuse_deposit_price = (TextView) findViewById(R.id.canuse_deposit_price);
		hub_num = (TextView) findViewById(R.id.hub_num);
		tv_recharge4Hub = (TextView) findViewById(R.id.tv_recharge4Hub);
		tyre_num = (TextView) findViewById(R.id.tyre_num);
		tv_recharge4Tyre = (TextView) findViewById(R.id.tv_recharge4Tyre);
		all_deposit_price = (TextView) findViewById(R.id.all_deposit_price);
		atLeast_deposit_price = (TextView) findViewById(R.id.atLeast_deposit_price);
		recharge_deposit_price = (EditText) findViewById(R.id.recharge_deposit_price);

		final ImageButton clear_btn = (ImageButton) findViewById(R.id.clear_btn);
		// The callback receives the current text length and shows the clear button only while
		// there is text. A new click listener is attached on every non-empty change.
		recharge_deposit_price.addTextChangedListener(new DecimalInputTextWatcher(recharge_deposit_price, 2,
				new DecimalInputTextWatcher.OnChangeWatcher() {
					@Override
					public void onChange(int length) {
						if (length > 0) {
							clear_btn.setVisibility(View.VISIBLE);
							clear_btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									recharge_deposit_price.setText("");
								}
							});
						} else {
							clear_btn.setVisibility(View.GONE);
						}
					}
				}));
		// Prefills the amount from the launching intent. Because the watcher is attached first, a
		// non-empty prefill already shows the clear button.
		recharge_deposit_price.setText(getIntent().getStringExtra("rechargeDeposit"));
		// The per-item prices must load before the counters respond; see getUnitPrice.
		getRechargeForWallet();
	}

	/**
	 * Stays false if the first fetch fails or returns a non-zero status, so the plus, minus and
	 * count taps are ignored.
	 */
	private boolean getUnitPrice = false;// 按键控制，只有获取到单价才能加减。

	// 获取充值金额
	private void getRechargeForWallet() {
		// The loading layout is hidden only in onSuccess, so after a network failure it stays
		// visible.
		onLoading();
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getApplicationContext(),
				"http://mobile.example/appWallet/AppWallet!rechargeForWallet", params, new ICallBack() {

			@Override
			public void onSuccess(JSONObject response) {
				onLoadingComplete();
				// Only status 0 is treated as success. Any other status shows the server's
				// description in a dialog.
				if (response.optInt("status") == 0) {
					JSONObject responseObj = response.optJSONObject("response");
					String canUseRecharge = responseObj.optString("canUseRecharge");
					String allRecharge = responseObj.optString("allRecharge");
					cur_deposit_price.setText("¥ " + StringUtil.formateDouble(allRecharge) + "元");
					canuse_deposit_price.setText("¥ " + StringUtil.formateDouble(canUseRecharge) + "元");

					// Each rule whose categoryId is "1" fills the hub fields. Every other category
					// falls through to the tyre fields. An empty proNum keeps the count the layout
					// already shows.
					JSONArray array = responseObj.optJSONArray("ruleMapList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						if (obj.optString("categoryId").equals(HUB)) {
							recharge4Hub = obj.optString("oneRechargePrice");
							if (!TextUtils.isEmpty(obj.optString("proNum"))) {
								hub_num.setText(obj.optString("proNum"));
							}
							tv_recharge4Hub.setText("单个轮毂押金" + StringUtil.formateDouble(recharge4Hub) + "元");
						} else {
							recharge4Tyre = obj.optString("oneRechargePrice");
							if (!TextUtils.isEmpty(obj.optString("proNum"))) {
								tyre_num.setText(obj.optString("proNum"));
							}
							tv_recharge4Tyre.setText("单个轮胎押金" + StringUtil.formateDouble(recharge4Tyre) + "元");
						}
					}
					// Enables the counters and immediately computes totals for the counts just
					// loaded.
					getUnitPrice = true;
					calculatAllRecharge();
				} else {
					DialogUtil.showCustomMsgDialog(DepositActivity.this, response.optString("description"));
				}
			}

			@Override
			public void onFailure() {
				ToastCenterUtil.warningShowLong(activity, "网络请求超时");
			}
		});
	}

	/**
	 * Handles clicks by view id. The pay button is checked first and works even before prices
	 * load; the counter ids are handled only after getUnitPrice is set.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.pay_deposit) {
			String rechargeDeposit = recharge_deposit_price.getText().toString();
			// An empty amount or one that is zero or less shows a toast. For example, "0.00"
			// parses to 0 and is rejected.
			if (!TextUtils.isEmpty(rechargeDeposit) && Double.parseDouble(rechargeDeposit) > 0) {
				if (payPwdStatus.equals("N")) {
					Intent intent = new Intent(getApplicationContext(), PayDepositActivity.class);
					intent.putExtra("rechargeDeposit", recharge_deposit_price.getText().toString());
					startActivity(intent);
				} else if (payPwdStatus.equals("Y")) {// 设置支付密码
					Intent i = new Intent(getApplicationContext(), WalletSetPasswordActivity.class);
					i.putExtra("type", "first");
					startActivity(i);
				}
			} else {
				ToastCenterUtil.warningShowShort(this,"请输入大于0的充值金额");
			}
		} else if (getUnitPrice) {
			String num4Hub = hub_num.getText().toString();
			String num4Tyre = tyre_num.getText().toString();
			switch (v.getId()) {
			case R.id.hub_minus:
				// Stops at 0. For example, "1" becomes "0", and a later tap on "0" leaves it
				// unchanged.
				if (!num4Hub.equals("0")) {
					int num = Integer.parseInt(num4Hub);
					hub_num.setText((num - 1) + "");
				}
				break;
			case R.id.hub_plus:
				// Caps tapping at 100. "99" becomes "100", and a further tap on "100" changes
				// nothing. Counts typed in the dialog do not pass through this check.
				if (Integer.parseInt(num4Hub) < 100) {
					int num = Integer.parseInt(num4Hub);
					hub_num.setText((num + 1) + "");
				}
				break;
			case R.id.hub_num:
				showInputDialog(HUB);
				break;
			case R.id.tyre_minus:
				if (!num4Tyre.equals("0")) {
					int tyre = Integer.parseInt(num4Tyre);
					tyre_num.setText((tyre - 1) + "");
				}
				break;
			case R.id.tyre_plus:
				if (Integer.parseInt(num4Tyre) < 100) {
					int tyre = Integer.parseInt(num4Tyre);
					tyre_num.setText((tyre + 1) + "");
				}
				break;
			case R.id.tyre_num:
				showInputDialog(TYRE);
				break;
			default:
				break;
			}
			// Runs after every id that reaches the switch, including the count taps that only open
			// the dialog, so the server is queried with the counts as they stand.
			calculatAllRecharge();
		}
	}

	/**
	 * Builds a fresh modal dialog asking for a count for the given category. Confirm writes the
	 * entered number into that counter and recalculates.
	 */
	private void showInputDialog(final String type) {
		inputDialog = new Dialog(activity, R.style.MyDialogStyle);
		inputDialog.setContentView(R.layout.input_num_dialog);
		inputDialog.setCanceledOnTouchOutside(false);
		Window window = inputDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView title = (TextView) inputDialog.findViewById(R.id.title);
		if (type.equals(HUB)) {// 轮毂
			title.setText("输入要租赁的轮毂数量");
		} else {// 轮胎
			title.setText("输入要租赁的轮胎数量");
		}
		final EditText input = (EditText) inputDialog.findViewById(R.id.input);
		// The three-argument watcher differs from the one on the amount field; its rules live in
		// DecimalInputTextWatcher.
		input.addTextChangedListener(new DecimalInputTextWatcher(input, 2,1));
		final ImageButton clear_btn = (ImageButton) inputDialog.findViewById(R.id.clear_btn);
		Button comfire = (Button) inputDialog.findViewById(R.id.comfire);
		Button cancel = (Button) inputDialog.findViewById(R.id.cancel);
		// Only toggles the clear button's visibility, independently of the decimal watcher added
		// above.
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clear_btn.setVisibility(View.VISIBLE);
				} else {
					clear_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clear_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputDialog.dismiss();
			}
		});
		comfire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard through the dialog's focused view before dismissing, so the
				// keyboard does not stay up over the activity.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputDialog.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				inputDialog.dismiss();
				String num = input.getText().toString();
				// An empty entry leaves both counters unchanged and only shows a toast.
				if (!TextUtils.isEmpty(num)) {
					if (type.equals(HUB)) {
						hub_num.setText(num);
					} else {
						tyre_num.setText(num);
					}
					calculatAllRecharge();
				} else {
					ToastCenterUtil.warningShowLong(activity, "没有输入数量！");
					inputDialog.dismiss();
				}
			}
		});
		inputDialog.show();
	}

	// 计算押金的总量
	private void calculatAllRecharge() {
		// The detail parameter joins category and count pairs. With 3 hubs and 4 tyres it is
		// "1:3,2:4", UTF-8 encoded before sending.
		if (bar == null) {
			bar = new ProgressBar(this);
		}
		bar.setVisibility(View.VISIBLE);

		String num4Hub = hub_num.getText().toString();
		String num4Tyre = tyre_num.getText().toString();

		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
		LogUtils.i("addParameter-detail", HUB + ":" + num4Hub + "," + TYRE + ":" + num4Tyre);
		params.addParameter("detail", StringUtil.toUtf8(HUB + ":" + num4Hub + "," + TYRE + ":" + num4Tyre));
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getApplicationContext(),
				"http://mobile.example/appWallet/AppWallet!calculatAllRecharge", params, new ICallBack() {

			@Override
			public void onSuccess(JSONObject response) {
				// On success, the two labels update only when both amounts are non-empty.
				// Otherwise the previous totals stay on screen while the fields still take the new
				// values.
				if (response.optInt("status") == 0) {
					bar.setVisibility(View.GONE);
					JSONObject object = response.optJSONObject("response");
					allRecharge = object.optString("allSelectRecharge");
					payRecharge = object.optString("payRecharge");
					if (!TextUtils.isEmpty(allRecharge) && !TextUtils.isEmpty(payRecharge)) {
						all_deposit_price.setText("¥ " + StringUtil.formateDouble(allRecharge));
						atLeast_deposit_price.setText("¥ " + StringUtil.formateDouble(payRecharge));
					}
				} else {
					DialogUtil.showCustomMsgDialog(DepositActivity.this, response.optString("description"));
				}
			}

			// A failure leaves the previous totals and the progress bar state as they were.
			@Override
			public void onFailure() {
				ToastCenterUtil.warningShowLong(activity, "网络请求超时");
			}
		});
	}

	/**
	 * Shows the full-screen loading layout. It is paired with onLoadingComplete around the first
	 * wallet request.
	 */
	private void onLoading() {
		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
	}

	private void onLoadingComplete() {
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initView registered, so broadcasts no longer reach a
		// destroyed activity.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
