/*
 * Drives phone registration: it shows a server-made image captcha, asks the server to text a code
 * once the captcha and a valid phone number are entered, then checks the form, optionally checks a
 * referral code with the server, and submits the registration. On success it saves the login type
 * and phone to the "user" SharedPreferences, passes the response and a SHA1 of the password to
 * LoginUtil.AfterLogin, and closes. regNewCustomer fills pnum and conpwd before register reads
 * them, and register sets password before loginresponseListener uses it. A shared TextWatcher
 * keeps the register button clickable only while phone, code and both password fields hold text.
 */
package com.ralsazo.cbyshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.CheckUtil;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SHA1;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.TimeCountUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private TextView titleMuddleText;
	private Button backButton, getcode, regButton;
	private EditText newPwd, conPwd, patternCode, phone, code, referral;
	private ImageView patternImg;
	/**
	 * Stays null until a code request succeeds, which is why onDestroy checks it before
	 * cancelling.
	 */
	private TimeCountUtil timeCountUtil;
	private TextWatcher textWatcher;
	
	/**
	 * Form values shared between regNewCustomer, register and loginresponseListener; password
	 * holds the SHA1 of conpwd, not the typed text.
	 */
	private String pnum, newpwd, conpwd, password;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		
		initView();
		// Must run after initView, because it uses patternCode and patternImg; null is passed
		// since the view argument is ignored.
		refreshPattrenCode(null);
	}

	/**
	 * 刷新图形验证码
	 * @param v
	 */
	public void refreshPattrenCode(View v) {
		// Clears the old answer so text typed for an earlier image is not sent with the new one.
		patternCode.setText("");//清空原有的图形验证码
		String url = "http://api.sharing.example/user-createCagueCode";
		HttpVolleyChebyUtils phtu = new HttpVolleyChebyUtils();
		// Each call fetches a fresh captcha image into patternImg.
		phtu.displayImage(this, url, null, patternImg);
	}
	
	/**
	 * 注册时获取验证码
	 * @param view
	 */
	public void getRegCode(View view) {
		// The captcha text is required because it is sent as imageidentification with the code
		// request.
		if (TextUtils.isEmpty(patternCode.getText().toString())) {
			ToastCenterUtil.warningShowShort(this, "请先输入图形验证码");
			return;
		}
		
		 pnum = phone.getText().toString().trim();
		 if ((!"".equals(pnum)) && (CheckUtil.isPhone(pnum))) {
				String url = "https://api.sharing.example:8443/" + InterfaceUtil.USERSENDMESSAGE;
				RequestParams params = new RequestParams();
				params.addParameter("phone", pnum);
				// Type "0" is the same value register sends with the code; SMSverification uses
				// "5" for its flow.
				params.addParameter("type", "0");
				params.addParameter("imageidentification", patternCode.getText().toString());
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				ICallBack back = new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject response) {
						// Status 0 means the code was sent; the server's description is shown in
						// both cases.
						if (response.optInt("status") == 0) {
							ToastCenterUtil.sucessShowShort(RegisterActivity.this,
									response.optString("description"));
							// Counts down 60000 ms in 1000 ms ticks (60 steps) on the getcode
							// button, which also gets its current label.
							timeCountUtil = new TimeCountUtil(
									RegisterActivity.this, 60000L, 1000L, getcode,
									getcode.getText().toString());
							timeCountUtil.start();
						} else {
							ToastCenterUtil.errorShowShort(RegisterActivity.this,
									response.optString("description"));
						}
					}
					
					@Override
					public void onFailure() {
					}
				};
				
				httpUtils.sendMallGetSSLRequest(this, url, params, back);
		 } else {
			 ToastCenterUtil.warningShowShort(this, "手机号为空或有误");
		 }
		
	}
	
	/**
	 * 注册
	 * @param view
	 */
	public void regNewCustomer(View view) {
		 // Stored in fields, not locals, because register reads pnum and conpwd after any referral
		 // check finishes.
		 pnum = phone.getText().toString().trim();
		 newpwd = newPwd.getText().toString().trim();
		 conpwd = conPwd.getText().toString().trim();
		 final String regcode = code.getText().toString().trim();
		 
		final String referralCode = referral.getText().toString().trim();
		// Checks run in order and only the first failure is reported, e.g. a valid phone with an
		// empty code warns about the code even if both passwords are empty.
		if (TextUtils.isEmpty(pnum) || (!CheckUtil.isPhone(pnum))) {
			ToastCenterUtil.warningShowShort(this, "手机号有误");
		} else if (TextUtils.isEmpty(regcode)) {
			ToastCenterUtil.warningShowShort(this, "请输入验证码");
		} else if (TextUtils.isEmpty(newpwd)) {
			ToastCenterUtil.warningShowShort(this, "新密码不可为空");
		} else if (TextUtils.isEmpty(conpwd)) {
			ToastCenterUtil.warningShowShort(this, "确认密码不可为空");
		} else if (!CheckUtil.checkPassword(newpwd)) {
			// The warning states the rule: 6 to 16 characters mixing any two of letters, digits
			// and symbols.
			ToastCenterUtil.warningShowShort(this,
					"密码必须是6-16位字母、数字、符号任意两种的组合");
		} else if (!newpwd.equals(conpwd)) {
			ToastCenterUtil.warningShowShort(this,
					"请保证两次输入的密码相同");
		} else if (!TextUtils.isEmpty(referralCode)) {
			RequestParams params = new RequestParams();
			HttpVolleyChebyUtils phttp = new HttpVolleyChebyUtils();
			ICallBack icallBack = new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (jsonObject.optInt("status") == 0) {
						// Registration goes ahead only when status is 0 and response is "1"; a
						// status other than 0 leaves the screen unchanged.
						if ("1".equals(jsonObject.optString("response"))) {
							register(regcode, referralCode);
						} else {
							ToastCenterUtil.warningShowShort(
									RegisterActivity.this, "无效的推荐码");
						}
					}
				}
				
				@Override
				public void onFailure() {
					ToastCenterUtil.warningShowShort(
							RegisterActivity.this, "无效的推荐码");
				}
			};
			params.addParameter("oauthId", AppAplication.getInstance().getUserId_2());
			params.addParameter("referralcode", referralCode);
			phttp.sendGETRequest(this, "http://api.sharing.example/appNewOrder/AppNewOrder!verifyReferralCode", params, icallBack);
		} else {
			// With no referral code, it registers right away and sends an empty referralCode.
			register(regcode, referralCode);
		}
	}
	
	public void register(String regcode, final String referralCode) {
		// Every path dismisses the dialog: the failure callback, a rejected status, or
		// loginresponseListener on success.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addParameter("phone", pnum);
		params.addParameter("type", "0");
		params.addParameter("authCode", regcode);
		params.addParameter("referralCode", referralCode);
		// conpwd equals newpwd by now, since regNewCustomer required them to match.
		params.addParameter("password", conpwd);
		password = SHA1.SHA1(conpwd);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		ICallBack back = new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				if (response.optInt("status") == 0) {
					if (!TextUtils.isEmpty(referralCode)) {
						// Saved so initView fills the referral field with it the next time the
						// screen opens.
						SystemUtil.setRefeCode(RegisterActivity.this, referralCode);
					}
					loginresponseListener(response);
				} else {
					progressDialog.dismiss();
					// A new captcha is loaded after rejection, so asking for another code needs a
					// new captcha answer.
					refreshPattrenCode(null);
					ToastCenterUtil.errorShowShort(RegisterActivity.this,
							response.optString("description"));
				}
			}
			
			@Override
			public void onFailure() {
				progressDialog.dismiss();
				ToastCenterUtil.errorShowShort(RegisterActivity.this, "注册失败，请稍后重试");
			}
		};
		httpUtils.sendMallPostSSLRequest(this, "https://api.sharing.example:8443/" + InterfaceUtil.USERCHECKPHONECODENEW, params, back);
	}
	
	public void gotoRole(View view) {
		startActivity(new Intent(this, ChebyRoleActivity.class));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown ticks once the activity is gone.
		if (timeCountUtil != null) {
			timeCountUtil.cancel();
		}
	}
	
	/**
	 * Records a phone login, with "ralsazo_type" = "phone" and "last_user" = pnum, committing each
	 * write, then sets the app login type and runs the shared after-login step with the hashed
	 * password.
	 */
	public void loginresponseListener(JSONObject response){
		String fengyangtype = "phone";
    	SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("ralsazo_type", fengyangtype).commit();
		ed.putString("last_user", pnum).commit();
		AppAplication.getInstance().setLoginType("ralsazo");
		LoginUtil.AfterLogin(this, response, password);
		progressDialog.dismiss();
		finish();

    }
	
	public void initView() {
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("快速注册");
		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		findViewById(R.id.pattern_layout).setVisibility(View.VISIBLE);
		
		getcode = (Button) findViewById(R.id.get_coder);
		phone = (EditText) findViewById(R.id.reg_phone);
		code = (EditText) findViewById(R.id.reg_code);
		referral = (EditText) findViewById(R.id.reg_tui);
		// Fills the field with any referral code saved by an earlier successful registration.
		referral.setText(SystemUtil.getRefeCode(this));
		regButton = (Button) findViewById(R.id.reg_button);
		
		progressDialog = new ProgressDialog(this);
		// Keeps taps outside the dialog from dismissing it while registration is in flight.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在注册...");
		newPwd = (EditText) findViewById(R.id.reg_password);
		conPwd = (EditText) findViewById(R.id.reg_password2);
		
		patternCode = (EditText) findViewById(R.id.pattern_code_et);
		patternImg = (ImageView) findViewById(R.id.pattern_code);
		
		textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The captcha and referral fields are not required here; until the first edit the
				// button keeps the state the layout gives it.
				if (phone.length() > 0 && code.length() > 0 && 
						newPwd.length() > 0 && conPwd.length() > 0) {
					regButton.setBackgroundResource(R.drawable.orange_bkg_border);
					regButton.setClickable(true);
				} else {
					regButton.setBackgroundResource(R.drawable.gray_bkg_border);
					regButton.setClickable(false);
				}
			}
		};
		
		// The same watcher is on all four fields, so any edit re-checks every one of them.
		phone.addTextChangedListener(textWatcher);
		code.addTextChangedListener(textWatcher);
		newPwd.addTextChangedListener(textWatcher);
		conPwd.addTextChangedListener(textWatcher);
		
	}
}
