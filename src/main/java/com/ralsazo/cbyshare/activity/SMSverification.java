/*
 * Handles the first step of a password change: it shows the phone number held by AppAplication,
 * requests an SMS code of type "5" for it, and checks the entered code with the server, then opens
 * ModifyPwdActivity and closes on success. One TimeCountUtil, made in initView, counts down 60 s
 * on the code button. It starts before the request is sent and is ended early when the server
 * rejects the request or it fails. The clickble flag, kept by a TextWatcher on the code field,
 * stops setNext from sending anything while the field is empty.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.TimeCountUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class SMSverification extends BaseActivity{
	private TextView titleMuddleText, phone, next;
	private Button backButton, getCode;
	private EditText code;
	private String pnum;
	private TimeCountUtil timeCountUtil;
	/**
	 * False until the code field holds at least one character.
	 */
	private boolean clickble = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_verification);
		// Read before initView, which shows this number in the phone label.
		pnum = AppAplication.getInstance().getPhoneNum();
		initView();
	}
	
	
	public void initView() {
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("修改密码");
		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		next = (TextView) findViewById(R.id.modifypwd_next);
		code = (EditText) findViewById(R.id.modify_code);
		getCode = (Button) findViewById(R.id.get_coder);
		phone = (TextView) findViewById(R.id.phone_verification);
		phone.setText("已验证手机号 " + pnum);
		
		// Built once and reused for every code request: 60000 ms in 1000 ms ticks.
		timeCountUtil = new TimeCountUtil(
				this, 60000L, 1000L, getCode,
				getCode.getText().toString());
		code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole current text, so its length reflects the field's content after
				// each edit.
				if (s.length() > 0) {
					next.setBackgroundResource(R.drawable.red_bkg_border);
					clickble = true;
				} else {
					next.setBackgroundResource(R.drawable.gray_bkg_border);
					clickble = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * 获取验证码
	 * @param v
	 */
	public void getRegCode(View v) {
		// Started before the request so the button locks at once; both failure paths undo it.
		timeCountUtil.start();
		RequestParams params = new RequestParams();
		params.addParameter("phone", pnum);
		params.addParameter("type", "5");
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		ICallBack back = new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				if (response.optInt("status") == 0) {
					StringUtil.showToast(
							SMSverification.this,response.optString("description"));
				} else {
					// onFinish is called by hand before cancel, so what the timer does at the end
					// of a countdown happens now instead of after 60 s.
					timeCountUtil.onFinish();
					timeCountUtil.cancel();
					StringUtil.showToast(SMSverification.this, response.optString("description"));
				}
			}
			
			@Override
			public void onFailure() {
				timeCountUtil.onFinish();
				timeCountUtil.cancel();
				StringUtil.showToast(activity,
						"服务器出现异常");
			}
		};
		httpUtils.sendMallGetSSLRequest(this, "https://api.sharing.example:8443/" + InterfaceUtil.USERSENDMESSAGE, params, back);
	}
	
	public void setNext(View v) {
		// Nothing is sent while the code field is empty.
		if (clickble) {
			RequestParams params = new RequestParams();
			params.addParameter("phone", pnum);
			params.addParameter("type", "5");
			params.addParameter("authCode", code.getText().toString());
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			ICallBack back = new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject response) {
					// The description is shown whatever the outcome; only status 0 moves on to the
					// new-password screen.
					StringUtil.showToast(SMSverification.this, response.optString("description"));
					if (response.optInt("status") == 0) {
						startActivity(new Intent(SMSverification.this, ModifyPwdActivity.class));
						finish();
					}
				}
				
				@Override
				public void onFailure() {
					StringUtil.showToast(activity, "服务器出现异常");

				}
			};
			// Uses the same code-check endpoint as registration, with type "5" to match the code
			// requested in getRegCode.
			httpUtils.sendMallGetSSLRequest(this, "https://api.sharing.example:8443/" + InterfaceUtil.USERCHECKPHONECODENEW, params, back);
		}
		
	}
}
