/*
 * Verifies a phone number in two steps and then completes the login. getRegCode asks the server
 * for an SMS code and starts the countdown on the getcode button. Its reply's custStatus, combined
 * with the custStatus captured in onCreate, decides which password fields appear, which typeBind
 * value is sent later and which rule the TextWatcher uses to enable the confirm button.
 * regNewCustomer then posts the phone, code, password and third-party profile fields; on success
 * it hands the response to LoginUtil.AfterLogin, broadcasts "close" and finishes. typeBind and
 * phoneStatus are filled only by a successful getRegCode reply, so that call has to come first.
 */
package com.ralsazo.cbyshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.CheckUtil;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SHA1;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.TimeCountUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class PhoneAuthenticationActivity extends BaseActivity {

	private Button backButton,bindPhone,getcode;
	private EditText edt_phone,edt_code,edt_pwd,edt_conpwd,edt_referCode,edt_oldpwd;
	/**
	 * Rebuilt by setTextWatcher on each successful code reply and attached by setEditTextListener;
	 * it is null until then.
	 */
	private TextWatcher textWatcher;
	private TextView smallTip,titleMuddleText;
	private TimeCountUtil timeCountUtil;
	private RelativeLayout oldPasswordLayout,referCodeLayout;
	private LinearLayout newPasswordLayout;
	/**
	 * phoneStatus comes from the code reply, custStatus is a copy of LoginUtil.custStatus, and
	 * typeBind is sent as the "type" parameter of the final request.
	 */
	private String phoneStatus,custStatus,typeBind,getPhone,getCode,getPwd,getConPwd,getOldPwd,getReferCode;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		initView();
		// Read once per activity instance; it is sent with every code request and picks the "n…"
		// or "o…" variant of typeBind.
		custStatus=LoginUtil.custStatus;
		progressDialog=new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在认证...");
		// Built with a 60000 ms total and a 1000 ms step on getcode, passing the button's current
		// label.
		timeCountUtil=new TimeCountUtil(this, 60000,1000,getcode,getcode.getText().toString());
	}
	public void getRegCode(View view){
		// Password fields are cleared because the new reply may switch to a different password
		// layout.
		edt_pwd.setText("");
		edt_conpwd.setText("");
		edt_oldpwd.setText("");
		// The countdown starts before the number is checked, so the invalid-number and error
		// branches call onFinish and then cancel to stop it again.
		timeCountUtil.start();
		String pnum = edt_phone.getText().toString().trim();
		if (!"".equals(pnum) && CheckUtil.isPhone(pnum)) {
			RequestParams params = new RequestParams();
			params.addParameter("phone", pnum);
			params.addParameter("type", "7");
			params.addParameter("custStatus", custStatus);
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallGetSSLRequest(this, "https://api.shop.example:8443/"+ InterfaceUtil.USERSENDMESSAGE, params, new ICallBack() {
						@Override
						public void onSuccess(JSONObject response) {
							if (response.optInt("status") == 0) {
								// All three optional layouts are hidden first, so only the one
								// chosen below ends up visible.
								referCodeLayout.setVisibility(View.GONE);
								newPasswordLayout.setVisibility(View.GONE);
								oldPasswordLayout.setVisibility(View.GONE);
								// An authTimes of zero stops the countdown and shows a warning; no
								// layout or typeBind is set.
								if(response.optJSONObject("response").optInt("authTimes")==0){
									timeCountUtil.onFinish();
									timeCountUtil.cancel();
									ToastCenterUtil.warningShowShort(PhoneAuthenticationActivity.this, "当前手机号可认证次数已达上限");
								} else {
									ToastCenterUtil.sucessShowShort(PhoneAuthenticationActivity.this,response.optString("description"));
									if(response.has("response")){
										phoneStatus=response.optJSONObject("response").optString("custStatus");
									}
									// Example: custStatus "new" with phoneStatus "oldb" shows the
									// old-password field, sets typeBind "ncopb" and uses the
									// "oldpwd" rule. A status without "old" shows the new-password
									// fields; the referral field is added only when custStatus is
									// "new".
									if(phoneStatus.contains("old")){
										if("new".equals(custStatus)){
											if("olda".equals(phoneStatus)){
												newPasswordLayout.setVisibility(View.VISIBLE);
												typeBind="ncopa";
												setTextWatcher("setpwd");
											} else if("oldb".equals(phoneStatus)){
												oldPasswordLayout.setVisibility(View.VISIBLE);
												typeBind="ncopb";
												setTextWatcher("oldpwd");
											}
										} else{
											if("olda".equals(phoneStatus)){
												newPasswordLayout.setVisibility(View.VISIBLE);
												typeBind="ocopa";
												setTextWatcher("setpwd");
											} else if("oldb".equals(phoneStatus)){
												oldPasswordLayout.setVisibility(View.VISIBLE);
												typeBind="ocopb";
												setTextWatcher("oldpwd");
											}
										}
									} else{
										if("new".equals(custStatus)){
											referCodeLayout.setVisibility(View.VISIBLE);
											typeBind="ncnp";
										} else{
											typeBind="ocnp";
										}
										newPasswordLayout.setVisibility(View.VISIBLE);
										setTextWatcher("setpwd");
									}
									// Attaches the watcher just built to all five inputs, so
									// typing in any of them re-checks the button.
									setEditTextListener();
								}
							} else {
								// A nonzero status hides every optional field, stops the countdown
								// and shows the server's description.
								referCodeLayout.setVisibility(View.GONE);
								newPasswordLayout.setVisibility(View.GONE);
								oldPasswordLayout.setVisibility(View.GONE);
								timeCountUtil.onFinish();
								timeCountUtil.cancel();
								ToastCenterUtil.errorShowShort(PhoneAuthenticationActivity.this,response.optString("description"));
							}
						}
						@Override
						public void onFailure() {
							ToastCenterUtil.warningShowShort(activity,"服务器出现异常");
						}
					});
		} else {
			ToastCenterUtil.warningShowShort(this,"请输入正确手机号");
			timeCountUtil.onFinish();
			timeCountUtil.cancel();
		}
	}
	/**
	 * Called from the confirm button; it validates the input, then posts the binding request built
	 * from the state left by getRegCode.
	 */
	public void regNewCustomer(View view) {
		getPhone = edt_phone.getText().toString().trim();
		getCode = edt_code.getText().toString().trim();
		getPwd = edt_pwd.getText().toString().trim();
		getConPwd = edt_conpwd.getText().toString().trim();
		getReferCode=edt_referCode.getText().toString().trim();
		// For "oldb" the existing password replaces getPwd, and the match check below is skipped
		// because no confirmation field is shown.
		if("oldb".equals(phoneStatus)){
			getPwd=edt_oldpwd.getText().toString().trim();
		}
		// Checks run in order: password match, then CheckUtil.checkPassword, then phone format;
		// only passing all three sends the request.
		if (!"oldb".equals(phoneStatus) && !getPwd.equals(getConPwd)) {
			ToastCenterUtil.warningShowShort(this,"两次输入密码不一致");
			edt_pwd.setText("");
			edt_conpwd.setText("");
		} else if (!CheckUtil.checkPassword(getPwd)) {
			ToastCenterUtil.warningShowShort(this,"密码必须是6-16位字母、数字、符号任意两种的组合");
			edt_pwd.setText("");
			edt_conpwd.setText("");
		} else if (CheckUtil.isPhone(getPhone)) {
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.addParameter("type", typeBind);
			params.addParameter("custid", SystemUtil.getCustomerID(this));
			params.addParameter("phone", getPhone);
			params.addParameter("authcode", getCode);
			// Password and recommendcode are added only when non-empty.
			if(!TextUtils.isEmpty(getPwd)){
				params.addParameter("password", getPwd);
			}
			if(!TextUtils.isEmpty(getReferCode)){
				params.addParameter("recommendcode",getReferCode);
			}
			// "qq" is tested before "wx"; if the login type contains neither, no logintype
			// parameter is sent.
			if (AppAplication.getInstance().getLoginType().contains("qq")) {
                params.addParameter("logintype", "qq");
            } else if (AppAplication.getInstance().getLoginType().contains("wx")) {
                params.addParameter("logintype", "wechat");
            }
            params.addParameter("openid", AppAplication.getInstance().getThirdOpenid());
            params.addParameter("unionid", AppAplication.getInstance().getThirdUnionid());
            params.addParameter("avatar", AppAplication.getInstance().getThirdAvatar());
            params.addParameter("nickname", AppAplication.getInstance().getThirdNickname()); 
            params.addParameter("gender",AppAplication.getInstance().getSex());
            params.addParameter("birthday", AppAplication.getInstance().getBirthday());
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallPostSSLRequest(this,"https://api.shop.example:8443/"+ InterfaceUtil.USERTHIRDOAUTHPHONE,params,new ICallBack() {
						@Override
						public void onSuccess(JSONObject response) {
							progressDialog.dismiss();
							if (response.optInt("status") == 0) {
								// The SHA1 of getPwd is passed, which for "oldb" is the old
								// password typed in.
								LoginUtil.AfterLogin(PhoneAuthenticationActivity.this,response, SHA1.SHA1(getPwd));
								// An Intent with action "close" is broadcast before this activity
								// finishes itself.
								PhoneAuthenticationActivity.this.sendBroadcast(new Intent("close"));
								PhoneAuthenticationActivity.this.finish();
							} else {
								ToastCenterUtil.errorShowShort(PhoneAuthenticationActivity.this,response.optString("description"));
							}
						}
						@Override
						public void onFailure() {
							progressDialog.dismiss();
							ToastCenterUtil.warningShowShort(activity,"服务器出现异常");
						}
					});
		} else {
			ToastCenterUtil.warningShowShort(this,"请输入正确手机号");
		}

	}
	public void setEditTextListener(){
		edt_code.addTextChangedListener(textWatcher);
		edt_oldpwd.addTextChangedListener(textWatcher);
		edt_phone.addTextChangedListener(textWatcher);
		edt_conpwd.addTextChangedListener(textWatcher);
		edt_pwd.addTextChangedListener(textWatcher);
	}
	/**
	 * The pwdType value is captured by the watcher and chooses which fields must be non-empty.
	 * "setpwd" needs phone, password, confirmation and code; "oldpwd" needs phone, old password
	 * and code. Any other value leaves the button unchanged.
	 */
	public void setTextWatcher(final String pwdType){
		textWatcher=new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				switch (pwdType) {
				case "setpwd":
					 // Field lengths are read when the event fires, so the result reflects every
					 // required field, not just the one edited.
					 if (edt_phone.length() > 0 && edt_pwd.length() > 0 && edt_conpwd.length() > 0 && edt_code.length() > 0) {
						 bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
						 bindPhone.setClickable(true);
					 } else {
						 bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
						 bindPhone.setClickable(false);
					 }
					break;
				case "nopwd":
					if(edt_phone.length()>0&&edt_code.length()>0){
						bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
						bindPhone.setClickable(true);
					} else {
						bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
						bindPhone.setClickable(false);
					}
					break;
				case "oldpwd":
					 if (edt_phone.length() > 0 && edt_oldpwd.length() > 0 && edt_code.length() > 0) {
						 	bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
							bindPhone.setClickable(true);
					 } else {
						 bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
						 bindPhone.setClickable(false);
					 }
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Binds views, relabels the shared register layout for phone verification and hides the
	 * new-password and referral sections; the old-password section keeps its layout-file
	 * visibility.
	 */
	public void initView() {
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("认证手机");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		edt_phone = (EditText) findViewById(R.id.reg_phone);
		edt_code = (EditText) findViewById(R.id.reg_code);
		edt_pwd = (EditText) findViewById(R.id.reg_password);
		edt_conpwd = (EditText) findViewById(R.id.reg_password2);
		edt_oldpwd=(EditText) findViewById(R.id.reg_oldpassword);
		edt_referCode=(EditText) findViewById(R.id.reg_tui);
		getcode = (Button) findViewById(R.id.get_coder);
		bindPhone = (Button) findViewById(R.id.reg_button);
		bindPhone.setText("确认");
		findViewById(R.id.tv_law).setVisibility(View.GONE);
		smallTip=(TextView) findViewById(R.id.small_tip);
		smallTip.setText("实名制要求，您必须认证手机才能使用相关功能");
		oldPasswordLayout=(RelativeLayout) findViewById(R.id.oldpassword_layout);
		newPasswordLayout=(LinearLayout) findViewById(R.id.newpassword_layout);
		referCodeLayout=(RelativeLayout) findViewById(R.id.refer_code_layout);
		newPasswordLayout.setVisibility(View.GONE);
		referCodeLayout.setVisibility(View.GONE);
	}
	/**
	 * The first listener is empty. The second logs off through LoginUtil before finishing, so
	 * quitting here does not leave a half-finished login.
	 */
	public void showDialog() {
		DialogUtil.showCustomMsgDialog(this, "继续认证", "退出认证","登录尚未完成，是否继续认证?", new DialogListener() {
			public void onClick() {
			}
		}, new DialogListener() {
			public void onClick() {
				LoginUtil.logOff(PhoneAuthenticationActivity.this);
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		showDialog();
	}
	@Override
	protected void onDestroy() {
		// Cancels the countdown so it stops ticking after the activity is gone; the null check
		// covers the case where onCreate did not reach the assignment.
		if(timeCountUtil!=null){
			timeCountUtil.cancel();
		}
		super.onDestroy();
	}
}
