/*
 * Reuses the registration layout to check a phone number with an SMS code, and hides that layout's
 * password, referral and legal parts. The "resource" extra from the launching intent picks the
 * mode. "修改认证" changes the account's authenticated phone, and any other value is handled as an
 * unfinished login whose phone check must complete. getRegCode requests a code and runs a resend
 * countdown, and regNewCustomer sends the user id, phone and code to the endpoint for the chosen
 * mode. In the login mode, leaving through back or the title button asks first and logs the user
 * off if they quit.
 */
package com.ralsazo.cbyshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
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
import com.ralsazo.cbyshare.util.TimeCountUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class PhoneAuthModifyActivity extends BaseActivity {
    private Button backButton, getcode;
    private TextView titleMuddleText;
    private RelativeLayout oldPasswordLayout, referCodeLayout;
    private LinearLayout newPasswordLayout;
    /**
     * initView overwrites this initial value with the intent extra, which may be null. Every
     * comparison calls equals on the literal, so a null value simply selects the login mode.
     */
    private String resource = "修改认证";
    private EditText edt_phone, edt_code;
    private TextWatcher textWatcher;
    private String typeBind;
    private ProgressDialog progressDialog;
    private String custStatus, phoneStatus, cookie;
    private Button bindPhone;
    private TimeCountUtil timeCountUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        initView();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(resource);
        // Built after initView so that getcode already exists. The 60000 ms total with 1000 ms
        // ticks gives sixty one-second steps on the getcode button, and the button's current text
        // is passed along with it.
        timeCountUtil = new TimeCountUtil(this, 60000L, 1000L, getcode, getcode.getText().toString());
    }

    public void initView() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rule as onBackPressed: only the change mode may leave without the
                // dialog.
                if ("修改认证".equals(resource)) {
                    finish();
                } else {
                    showDialog();
                }
            }
        });
        // Read before the title is set below, so the title shows whatever mode text was passed in.
        resource = getIntent().getStringExtra("resource");
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is attached to both fields, so it runs after either one changes.
                // Confirm is red and clickable only while both have text; for example, a phone
                // number with an empty code keeps it gray and not clickable.
                if (edt_phone.length() > 0 && edt_code.length() > 0) {
                    bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
                    bindPhone.setClickable(true);
                } else {
                    bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
                    bindPhone.setClickable(false);
                }
            }
        };

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText(resource);
        edt_phone = (EditText) findViewById(R.id.reg_phone);
        edt_code = (EditText) findViewById(R.id.reg_code);
        getcode = (Button) findViewById(R.id.get_coder);
        findViewById(R.id.tv_law).setVisibility(View.GONE);
        findViewById(R.id.small_tip).setVisibility(View.GONE);
        findViewById(R.id.oldpassword_layout).setVisibility(View.GONE);
        findViewById(R.id.newpassword_layout).setVisibility(View.GONE);
        findViewById(R.id.refer_code_layout).setVisibility(View.GONE);
        edt_code.addTextChangedListener(textWatcher);
        edt_phone.addTextChangedListener(textWatcher);
        bindPhone = (Button) findViewById(R.id.reg_button);
        bindPhone.setText("确认");
    }


    public void showDialog() {
        // The first button, "继续认证", only closes the dialog. The second one logs the user off
        // through LoginUtil and then closes this screen.
        DialogUtil.showCustomMsgDialog(this, "继续认证", "退出认证", "登录尚未完成，是否继续认证?", new DialogListener() {
            @Override
            public void onClick() {

            }
        }, new DialogListener() {
            @Override
            public void onClick() {
                LoginUtil.logOff(PhoneAuthModifyActivity.this);
                finish();
            }
        });
    }


    public void getRegCode(View view) {
        // The countdown starts before the number is checked, so the failure paths below have to
        // end and cancel it. They do so for an invalid number and for a non-zero status from the
        // server.
        timeCountUtil.start();
        String pnum = edt_phone.getText().toString().trim();
        // Empty input is rejected first, and CheckUtil.isPhone decides whether the format is
        // valid.
        if ("".equals(pnum) || !CheckUtil.isPhone(pnum)) {
            ToastCenterUtil.warningShowShort(this, "请输入正确手机号");
            timeCountUtil.onFinish();
            timeCountUtil.cancel();
        } else {
            RequestParams params = new RequestParams();
            params.addParameter("phone", pnum);
            // The same type "7" is also sent with the submit in regNewCustomer.
            params.addParameter("type", "7");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendMallGetSSLRequest(this, "https://mobile.shop.example:8443/" + InterfaceUtil.USERSENDMESSAGE, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Status 0 means the code was sent and the countdown keeps running. Any other
                    // status stops the countdown and shows the server's description.
                    if (response.optInt("status") == 0) {
                        ToastCenterUtil.sucessShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
                    } else {
                        timeCountUtil.onFinish();
                        timeCountUtil.cancel();
                        ToastCenterUtil.errorShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    ToastCenterUtil.warningShowShort(PhoneAuthModifyActivity.this.activity, "服务器出现异常");
                }
            });
        }
    }


    /**
     * Click handler for confirm. The inputs are trimmed but not checked here; the text watcher
     * only makes the button clickable while both fields have text.
     */
    public void regNewCustomer(View view) {
        RequestParams params = new RequestParams();
        params.addParameter("custid", AppAplication.getInstance().getUserId_2());
        params.addParameter("type", "7");
        params.addParameter("phone", edt_phone.getText().toString().trim());
        params.addParameter("authcode", edt_code.getText().toString().trim());
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        // The mode decides the endpoint; both requests carry the same four parameters.
        if ("修改认证".equals(resource)) {
            httpUtils.sendMallGetSSLRequest(this, "https://mobile.shop.example:8443/" + InterfaceUtil.USERCHANGEOAUTHPHONE, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    progressDialog.dismiss();
                    // Success needs both status 0 and a "response" field equal to "success".
                    // Status 0 with any other response value only shows a failure toast and keeps
                    // the screen open.
                    if (response.optInt("status") == 0) {
                        if ("success".equals(response.optString("response"))) {
                            ToastCenterUtil.sucessShowShort(PhoneAuthModifyActivity.this, "更换认证手机成功");
                            SharedPreferences.Editor ed = getSharedPreferences("user", MODE_PRIVATE).edit();
                            // commit writes synchronously, so the returned phone is saved as
                            // last_user before the app state is updated and the screen finishes.
                            ed.putString("last_user", response.optString("phone")).commit();
                            AppAplication.getInstance().setPhoneNum(response.optString("phone"));
                            AppAplication.getInstance().setAuthPhoneNum(response.optString("phoneAuthentication"));
                            finish();
                        } else {
                            ToastCenterUtil.errorShowShort(PhoneAuthModifyActivity.this, "更换认证手机失败");
                        }

                    } else {
                        ToastCenterUtil.warningShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    progressDialog.dismiss();
                    ToastCenterUtil.warningShowShort(PhoneAuthModifyActivity.this.activity, "服务器出现异常");
                }
            });
        } else {
            httpUtils.sendMallGetSSLRequest(this, "https://mobile.shop.example:8443/" + InterfaceUtil.USERNORMALOAUTHPHONE, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    progressDialog.dismiss();
                    if (response.optInt("status") == 0) {
                        // In the login mode a successful check finishes the login through
                        // LoginUtil.AfterLogin, then sends a broadcast with action "close" before
                        // this screen finishes.
                        LoginUtil.AfterLogin(PhoneAuthModifyActivity.this, response,null);
                        sendBroadcast(new Intent("close"));
                        finish();
                    } else {
                        ToastCenterUtil.errorShowShort(PhoneAuthModifyActivity.this, response.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    progressDialog.dismiss();
                    ToastCenterUtil.warningShowShort(PhoneAuthModifyActivity.this.activity, "服务器出现异常");
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back leaves directly only in the change mode. Otherwise showDialog asks first, and
        // quitting there logs the user off.
        if ("修改认证".equals(resource)) {
            finish();
        } else {
            showDialog();
        }
    }
}
