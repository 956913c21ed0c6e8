/*
 * Verifies the signed-in user's phone with an SMS code before the wallet password screen opens.
 * onCreate shows a masked copy of the stored number and registers a receiver that closes this
 * screen on a "pwsuccess" broadcast, and onDestroy unregisters it. The get-code branch of onClick
 * disables its button, starts the mHandler countdown and posts sendCode; the check branch posts
 * checkCode. On a success status, checkCode opens WalletSetPasswordActivity with a type taken from
 * the server's custStatus. The countdown state lives in the shared second field, which the handler
 * decrements and later resets.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener {
	ImageView image_back;
	TextView tv_getCode;
	TextView tv_check_code;
	TextView tv_phone_number;
	TextView title_muddle_text;
	EditText et_code;
	String phoneNumber;
	
	String type;
	String title;
	/**
	 * Seconds left before a new code may be requested; the handler counts it down and case 1 puts
	 * it back to 60.
	 */
	int second = 60;
	BroadcastReceiver br;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_phone_activity);
		title = getIntent().getStringExtra("title");
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("验证手机");
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		phoneNumber = AppAplication.getInstance().getUserPhoneNum();
		// Keeps the first three and last four characters, so 13812345678 shows as 138****5678; a
		// number shorter than four characters makes substring throw.
		String pn = phoneNumber.substring(0, 3)+"****"+phoneNumber.substring(phoneNumber.length()-4, phoneNumber.length());
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_phone_number.setText(pn);
		tv_getCode = (TextView) findViewById(R.id.tv_getCode);
		tv_check_code = (TextView) findViewById(R.id.tv_check_code);
		et_code = (EditText) findViewById(R.id.et_code);
		
		// Closes this screen whenever a broadcast with action "pwsuccess" arrives, so it does not
		// remain behind once that step has succeeded.
		br = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				CheckPhoneActivity.this.finish();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pwsuccess");
		registerReceiver(br, intentFilter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.image_back) {
			finish();
		} else if(id == R.id.back){
			finish();
		} else if(id == R.id.tv_getCode) {
			// Making the button unclickable stops a second countdown from starting while one runs;
			// handler case 1 makes it clickable again.
			tv_getCode.setClickable(false);
			tv_getCode.setBackgroundResource(R.drawable.text_corner_grayedge);
			tv_getCode.setTextColor(getResources().getColor(R.color.gray));
			// A what=0 message starts the countdown at once, before the code request goes out.
			mHandler.sendEmptyMessage(0);
			sendCode();
		} else if(id == R.id.tv_check_code) {
			String code = et_code.getText().toString();
			// An empty code is rejected here without any request to the server.
			if(TextUtils.isEmpty(code)) {
				ToastCenterUtil.warningShowShort(this, "请输入验证码");
			} else {
				checkCode(code);
			}
		}
	}
	
	private void checkCode(String code) {
		String url = "https://app.example:8443/appWallet/AppWallet!verifyPhoneCodeWallet";
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("authcode", code);
		params.addParameter("phone", phoneNumber);
		
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallPostSSLRequest(this, url, params, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				String des = jsonObject.optString("description");
				int status = jsonObject.optInt("status");
				// Status 0 means the code was accepted; any other status shows the server's
				// description.
				if(status == 0 ) {
					String custStatus = jsonObject.optJSONObject("response").optString("custStatus");
					Intent i = new Intent(CheckPhoneActivity.this, WalletSetPasswordActivity.class);
					// The server's "other" status is sent on as "set", and every other custStatus
					// value is passed through unchanged as the type extra.
					if(custStatus.equals("other")) {
						i.putExtra("type", "set");
					} else {
						i.putExtra("type", custStatus);
					}
					// The title received in this activity's own intent is forwarded unchanged to
					// the password screen.
					i.putExtra("title", title);
					startActivity(i);
					
				} else {
					ToastCenterUtil.warningShowShort(CheckPhoneActivity.this, des);
				}
			}
			
			@Override
			public void onFailure() {
				
			}
		});
	}

	private void sendCode() {
		String url = "https://app.example:8443/appWallet/AppWallet!sendMessageForWallet";
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("phone", phoneNumber);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallPostSSLRequest(this, url, params, new ICallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				
				String des = jsonObject.optString("description");
				int status = jsonObject.optInt("status");
				// The server's description text is shown either way, as a success toast for status
				// 0 and as a warning otherwise.
				if(status == 0 ) {
					ToastCenterUtil.sucessShowShort(CheckPhoneActivity.this, des);
				} else {
					ToastCenterUtil.warningShowShort(CheckPhoneActivity.this, des);
				}
				
			}

			@Override
			public void onFailure() {

			}

		});
	}

	// Counts the resend button down once per second, then re-enables it
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Trace: the first message shows "60秒" and sets second to 59; each later tick repeats
			// this, until the tick showing "1秒" sets it to 0 and schedules what=1 one second
			// later, about 60 seconds after the tap.
			switch (msg.what) {
			case 0:
				tv_getCode.setText(second + "秒");
				second--;
				if (second > 0)
					mHandler.sendEmptyMessageDelayed(0, 1000);
				else
					mHandler.sendEmptyMessageDelayed(1, 1000);
				break;

			case 1:
				second = 60;
				tv_getCode.setClickable(true);
				tv_getCode.setBackgroundResource(R.drawable.text_corner_rededge);
				tv_getCode.setTextColor(getResources().getColor(R.color.maincolor));
				tv_getCode.setText("重新获取");
				break;
			
			default:
					
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate; the receiver would otherwise stay
		// registered after the activity is gone.
		unregisterReceiver(br);
		super.onDestroy();
	}
}
