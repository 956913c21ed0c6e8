/*
 * Lets the user bind a new phone number in two steps: request a verification code for the number,
 * then submit number, code and, for the default login type, the account password. The login type
 * read in onCreate decides whether the password row is shown and which type value both requests
 * carry. On a zero status from the bind request, the number is written to app-wide state and two
 * preference files, a second endpoint is notified without waiting for its answer, and the screen
 * closes. The countdown helper built in onCreate is started by getBindCode and cancelled in
 * onDestroy.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.CheckUtil;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.SHA1;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.TimeCountUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {

    private Button backButton;
    private TextView titleMuddleText;
    private EditText phone,code,pwd;
    private Button sure;
    private Button getcode;
    private RelativeLayout inPwd;
    private CheckBox show;
    private TimeCountUtil timeCountUtil;
    /**
     * Sent as the type parameter with both the code request and the bind request; set once in
     * onCreate to "4" or "3".
     */
    private String type;
    /**
     * Currently bound number, read once at creation and not refreshed; getBindCode refuses a new
     * number equal to it.
     */
    private String nphone;
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bind_phone);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("更换绑定");


        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phone = (EditText) findViewById(R.id.bind_phone);
        code = (EditText) findViewById(R.id.bind_code);
        getcode = (Button) findViewById(R.id.get_bind_code);
        sure = (Button) findViewById(R.id.sure_bind);
        pwd = (EditText) findViewById(R.id.bind_pwd);
        inPwd = (RelativeLayout) findViewById(R.id.bind_password);
        show = (CheckBox) findViewById(R.id.show_pwd);
        nphone = AppAplication.getInstance().getPhoneNum();

        getSharedPreferences("user", Context.MODE_PRIVATE);

        loginType = AppAplication.getInstance().getLoginType();
        // A null or empty login type is treated as the default type, which enables the password
        // check in sureBind.
        loginType = TextUtils.isEmpty(loginType) ? "ralsazo" : loginType;

    // Default login type shows the password row and its checkbox and uses type "4".
    if("ralsazo".equals(loginType)){
        inPwd.setVisibility(View.VISIBLE);
        show.setVisibility(View.VISIBLE);
        type = "4";
    } else if("".equals(AppAplication.getInstance().getPhoneNum())){
        type = "3";
        code.setHint("请输入验证码");
        getcode.setText("获取验证码");
        getcode.setTextColor(getResources().getColor(R.color.goal));
    }else{
     type = "4";
    }


        // Checked shows the password as plain text, unchecked masks it again.
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				
			}
		});


        // Counts 60000 ms in 1000 ms ticks, so 60 steps, on the get-code button. Built after the
        // branch above so the label it captures is the one possibly set there.
        timeCountUtil = new TimeCountUtil(this, 60000, 1000, getcode, getcode.getText().toString());
    }


    public void getBindCode(View view) {// 获取验证码
        // The countdown starts before any check, so each rejecting branch below stops it again.
        timeCountUtil.start();
        // 1 验证手机号码
        String pnum = phone.getText().toString().trim();
        if ("".equals(pnum) || !CheckUtil.isPhone(pnum)) {// 检测账户合法性
            ToastCenterUtil.warningShowShort(BindPhoneActivity.this, "请输入正确手机号");
            timeCountUtil.onFinish();
            timeCountUtil.cancel();
        } else if (!"".equals(nphone) && pnum.equals(nphone)) {
            ToastCenterUtil.warningShowShort(BindPhoneActivity.this, "不能与当前绑定手机号相同");
            timeCountUtil.onFinish();
            timeCountUtil.cancel();
        } else {

            RequestParams params = new RequestParams();
            params.addParameter("phone", pnum);
            params.addParameter("type", type);

            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendMallGetSSLRequest(BindPhoneActivity.this, "https://ios.mobile.carshare.example:8443/" + InterfaceUtil.USERSENDMESSAGE, params, new ICallBack() {
                
                @Override
                public void onSuccess(JSONObject response) {
                    // Status 0 means the code was sent; any other status stops the countdown and
                    // shows the server's description.
                    if (response.optInt("status") == 0) {
                        ToastCenterUtil.sucessShowShort(BindPhoneActivity.this, response.optString("description"));
                    } else {
                        timeCountUtil.onFinish();
                        timeCountUtil.cancel();
                        ToastCenterUtil.errorShowShort(BindPhoneActivity.this, response.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                }
            });
        }
    }


    /**
     * Checks run in order: phone present, code present, then the password for the default login
     * type only, before the phone format is checked. The password is hashed with SHA1.SHA1 and
     * compared case-insensitively with the stored password, so the stored value must be in that
     * hashed form.
     */
    public void sureBind(View view) {
        String pnum = phone.getText().toString().trim();
        String bcode = code.getText().toString().trim();
        String bpwd = pwd.getText().toString().trim();
        if ("".equals(pnum)) {
            ToastCenterUtil.warningShowShort(BindPhoneActivity.this, "请输入手机号");
        } else if ("".equals(bcode)) {
            ToastCenterUtil.warningShowShort(BindPhoneActivity.this, "请输入验证码");
        }else if ("ralsazo".equalsIgnoreCase(loginType) && !SHA1.SHA1(bpwd).equalsIgnoreCase(AppAplication.getInstance().getPassword())) {
            ToastCenterUtil.warningShowShort(BindPhoneActivity.this, "请输入正确密码");
        } else {
            if (CheckUtil.isPhone(pnum)) {
				if(!"".equals(bcode)){
					if (!(nphone == null || "".equals(nphone))) {
					}
					RequestParams params = new RequestParams();
					// The customer id comes from SystemUtil, so the bind applies to the account
					// stored on the device.
					params.addParameter("id", SystemUtil.getCustomerID(BindPhoneActivity.this));
					params.addParameter("phone", pnum);
					params.addParameter("authCode", bcode);
					params.addParameter("type", type);
					
					HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
					httpUtils.sendMallGetSSLRequest(BindPhoneActivity.this, "https://ios.mobile.carshare.example:8443/" + InterfaceUtil.USERBINDINGCUSTOMERMOBILE, params, new ICallBack() {
						
						@Override
						public void onSuccess(JSONObject response) {
							// Only status 0 changes local state; every write below uses the
							// trimmed number pnum.
							if (response.optInt("status") == 0) {
								ToastCenterUtil.sucessShowShort(BindPhoneActivity.this, response.optString("description"));

								SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
								SharedPreferences.Editor ed = sp.edit();
								// commit writes synchronously, so last_user is saved before the
								// screen finishes.
								ed.putString("last_user", pnum).commit();
								// 授权绑定
								AppAplication.getInstance().setPhoneNum(pnum);
								AppAplication.getInstance().setAuthPhoneNum(pnum);
								// Marks the user as logged in along with setting both phone
								// values, regardless of the earlier login state.
								AppAplication.getInstance().setIsLogin(true);
								RequestParams params_yangche=new RequestParams();
								params_yangche.addParameter("userId", SystemUtil.getCustomerID(BindPhoneActivity.this));
								params_yangche.addParameter("phone_number", pnum);
								params_yangche.addParameter("authCode", bcode);
								params_yangche.addParameter("type", type);
								HttpVolleyChebyUtils httpUtils_yangche = new HttpVolleyChebyUtils();
								// Both callbacks are empty and finish below does not wait, so the
								// result of this request has no effect on the screen.
								httpUtils_yangche.sendGETRequest(BindPhoneActivity.this, "http://sync.partner.example:8080/yangche3/user/customerudid.do", params_yangche,
										new ICallBack() {

											@Override
											public void onSuccess(JSONObject jsonObject) {
											}

											@Override
											public void onFailure() {
											}
										});

								// A second preference file stores the same number under the key
								// phone.
								SharedPreferences preferences = getSharedPreferences("chat_uer", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("phone", pnum);
								editor.commit();
								finish();
							} else {
								// A non-zero status leaves the screen open and shows the server's
								// description.
								ToastCenterUtil.errorShowShort(BindPhoneActivity.this, response.optString("description"));
							}
						}
						
						@Override
						public void onFailure() {
							ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
						}
					});
				}else{
					ToastCenterUtil.warningShowShort(BindPhoneActivity.this, "请输入验证码");
				}
			} else {
				ToastCenterUtil.warningShowShort(BindPhoneActivity.this, "请输入正确手机号");
			}
        }


    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks on the button after the activity is gone.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        super.onDestroy();
    }
}
