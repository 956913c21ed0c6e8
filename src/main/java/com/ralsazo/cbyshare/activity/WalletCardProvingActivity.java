/*
 * Collects bank-card details and an SMS code, then binds the card through the wallet server. A
 * single onClick serves back, get-code and confirm, dispatching on the view id. The two request
 * branches validate the input and then call send, which posts over SSL and shows the server's
 * description. Requesting a code starts a 60-second countdown on the code button, and onDestroy
 * cancels it.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.TimeCountUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * Second step of adding a bank card: card number, holder, ID number and bank phone, checked with
 * an SMS code sent to that phone; the wallet server then binds the card.
 */
public class WalletCardProvingActivity extends BaseActivity implements OnClickListener {

	EditText et_card_no;
	EditText et_real_name;
	EditText et_id_card;
	EditText et_phone;
	EditText et_code;
	Button tv_getCode;
	/**
	 * Created anew for each code request; only the latest one is cancelled in onDestroy.
	 */
	TimeCountUtil timeCountUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_card_proving_activity);
		((TextView) findViewById(R.id.title_muddle_text)).setText("验证银行卡");
		findViewById(R.id.image_back).setOnClickListener(this);
		et_card_no = (EditText) findViewById(R.id.et_card_no);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_getCode = (Button) findViewById(R.id.tv_getCode);
		tv_getCode.setOnClickListener(this);
		findViewById(R.id.tv_card_proving).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Read on every click, back included, because both request branches need it.
		String phone = et_phone.getText().toString().trim();
		if (id == R.id.image_back) {
			finish();
		} else if (id == R.id.tv_getCode) {
			// Only the length is checked, so a 10-digit entry is rejected here.
			if (phone.length() != 11) {
				ToastCenterUtil.warningShowShort(this, "请输入正确的手机号");
			} else {
				RequestParams params = new RequestParams();
				params.addParameter("custid", SystemUtil.getCustomerID(this));
				params.addParameter("phone", phone);
				// The countdown runs 60000 ms in 1000 ms ticks and starts before the request is
				// sent, whatever the request's outcome.
				timeCountUtil = new TimeCountUtil(this, 60000, 1000, tv_getCode, "获取验证码");
				timeCountUtil.start();
				// false: a sent code keeps the screen open so the code can be entered.
				send("https://app.example:8443/appWallet/AppWallet!sendMessageForWallet", params, false);
			}
		} else if (id == R.id.tv_card_proving) {
			String cardNo = et_card_no.getText().toString().trim();
			String name = et_real_name.getText().toString().trim();
			String idCard = et_id_card.getText().toString().trim();
			String code = et_code.getText().toString().trim();
			// The checks run in order and only the first problem is shown: card fields, then
			// phone, then code.
			if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
				ToastCenterUtil.warningShowShort(this, "请填写完整的银行卡信息");
			} else if (phone.length() != 11) {
				ToastCenterUtil.warningShowShort(this, "请输入正确的手机号");
			} else if (TextUtils.isEmpty(code)) {
				ToastCenterUtil.warningShowShort(this, "请输入验证码");
			} else {
				RequestParams params = new RequestParams();
				params.addParameter("custid", SystemUtil.getCustomerID(this));
				params.addParameter("cardNo", cardNo);
				params.addParameter("realName", name);
				params.addParameter("idCard", idCard);
				params.addParameter("phone", phone);
				params.addParameter("authcode", code);
				// true: a successful binding closes the screen.
				send("https://app.example:8443/appWallet/AppWallet!bindBankCard", params, true);
			}
		}
	}

	/**
	 * Posts to the wallet server and shows its description; a bound card closes the screen.
	 */
	private void send(String url, RequestParams params, final boolean finishOnSuccess) {
		// optInt gives 0 when status is absent, so such a reply takes the success path; both paths
		// show the same description, only the toast style differs.
		new HttpVolleyChebyUtils().sendMallPostSSLRequest(this, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				String des = jsonObject.optString("description");
				if (jsonObject.optInt("status") == 0) {
					ToastCenterUtil.sucessShowShort(WalletCardProvingActivity.this, des);
					if (finishOnSuccess) {
						finish();
					}
				} else {
					ToastCenterUtil.warningShowShort(WalletCardProvingActivity.this, des);
				}
			}

			@Override
			public void onFailure() {
				ToastCenterUtil.warningShowShort(WalletCardProvingActivity.this, "服务器出现异常");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no code was ever requested; cancelling keeps the countdown from outliving the
		// screen.
		if (timeCountUtil != null) {
			timeCountUtil.cancel();
		}
	}
}
