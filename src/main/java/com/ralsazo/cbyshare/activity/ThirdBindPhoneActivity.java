/*
 * Binds a phone number to the current customer after a third-party login, using an SMS code and a
 * password. getRegCode checks the number, starts a 60-second countdown on the code button and
 * requests a code. From the server's custStatus for that phone and the customer's own custStatus,
 * it picks a bind type and shows either the old-password field or the new-password pair, and
 * installs a matching TextWatcher. regNewCustomer reads the inputs, checks them and posts the bind
 * request with that type and the stored third-party profile. phoneStatus and typeBind are set only
 * by a successful code request, so that request must succeed before a submit carries a bind type.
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
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SHA1;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.TimeCountUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * 第三方登录后绑定手机号
 */

public class ThirdBindPhoneActivity extends BaseActivity {

    private EditText edt_phone; // 电话号码

    private EditText edt_code; // 验证码

    private EditText edt_pwd; // 密码

    private EditText edt_conpwd; // 确认密码

    private EditText edt_referCode; // 推荐码

    private Button getcode; // 获取验证码

    private Button backButton;

    private TextView titleMuddleText;

    private Button bindPhone;

    private TextView smallTip;

    /**
     * Filled in initView from the application's login type, with a fixed default when that value
     * is empty.
     */
    private String loginType;

    private LinearLayout newPasswordLayout;
    private RelativeLayout referCodeLayout;
    private RelativeLayout oldPasswordLayout;

    // 输入的旧密码字段
    private EditText edt_oldpwd;

    private ProgressDialog progressDialog;

    // 当前用户已绑定的手机号码
    private String nphone;

    private TimeCountUtil timeCountUtil;

    // 用户输入信息文本管理
    private TextWatcher textWatcher;

    // 客户性质，新老客户
    private String custStatus;
    // 输入的手机号码状态
    private String phoneStatus;
    /**
     * Built from customer state plus phone state: "ncop" (new customer, old phone), "ocop", "ncnp"
     * or "ocnp". Stays null until a code request returns status 0.
     */
    private String typeBind;
    /**
     * Snapshots of the trimmed inputs taken at submit time. getPwd is read again inside the bind
     * callback to hash the password for AfterLogin, so it must keep the value that was actually
     * sent.
     */
    private String getPwd;
    private String getCode;
    private String getPhone;
    private String getConPwd;
    private String getOldPwd;
    private String getReferCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);

        initView();
        // The number the customer already has, so getRegCode can reject a request to bind that
        // same number again.
        nphone = AppAplication.getInstance().getPhoneNum();
        // Copied once at creation. It is sent with the code request and, with phoneStatus, decides
        // which inputs are shown.
        custStatus = LoginUtil.custStatus;

        // Shown only while the bind request is in flight. Taps outside the dialog cannot dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在绑定...");

        // Countdown of 60000 ms in 1000 ms ticks, given the code button and its current label.
        timeCountUtil = new TimeCountUtil(this, 60000, 1000, getcode, getcode.getText().toString());
    }

    /**
     * 发送绑定手机号的验证码，并根据返回的手机号状态切换输入项
     */
    public void getRegCode(View view) {
        // 清空密码
        edt_pwd.setText("");
        edt_conpwd.setText("");
        edt_oldpwd.setText("");

        // The countdown starts before any check. Each rejecting or failing branch below ends it at
        // once with onFinish followed by cancel.
        timeCountUtil.start();
        String pnum = edt_phone.getText().toString().trim();
        // An empty number, or one that isPhone rejects, goes to the warning branch at the bottom.
        if (!"".equals(pnum) && CheckUtil.isPhone(pnum)) {
            // If nphone is null, both conditions are false and the request goes ahead.
            if (!"".equals(nphone) && pnum.equals(nphone)) {
                ToastCenterUtil.warningShowShort(this, "不能与当前绑定手机号相同");
                timeCountUtil.onFinish();
                timeCountUtil.cancel();
            } else {
                RequestParams params = new RequestParams();
                params.addParameter("phone", pnum);
                params.addParameter("type", "6");
                params.addParameter("custStatus", custStatus);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendMallGetSSLRequest(this, "https://ios.mobile.example:8443/" + InterfaceUtil.USERSENDMESSAGE, params,
                        new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // Status 0 means the server accepted the request. Any other status
                                // goes to the error branch, which stops the countdown.
                                if (response.optInt("status") == 0) {

                                    // All optional inputs are hidden first, so that only the set
                                    // chosen below ends up visible.
                                    referCodeLayout.setVisibility(View.GONE);
                                    newPasswordLayout.setVisibility(View.GONE);
                                    oldPasswordLayout.setVisibility(View.GONE);

                                    ToastCenterUtil.sucessShowShort(ThirdBindPhoneActivity.this, response.optString("description"));

                                    // Even with status 0, the countdown stops early when the
                                    // description lacks the success phrase, which lets the user
                                    // ask again at once.
                                    if (!response.optString("description").contains("发送成功")) {
                                        timeCountUtil.onFinish();
                                        timeCountUtil.cancel();
                                    }

                                    // phoneStatus changes only when a "response" object is
                                    // present. Otherwise it keeps its earlier value. On a first
                                    // request that value is null, which leads to the new-phone
                                    // branch.
                                    if (response.has("response")) {
                                        // 返回消息存储
                                        phoneStatus = response.optJSONObject("response").optString("custStatus");
                                    }

                                    // Example: a new customer whose phone the server reports as
                                    // "old" shows the old-password field and gets "ncop". An old
                                    // customer gets "ocop" and no extra field, but regNewCustomer
                                    // rejects that case.
                                    if ("old".equals(phoneStatus)) {
                                        if ("new".equals(custStatus)) {
                                            // 新客户绑定已有手机号
                                            oldPasswordLayout.setVisibility(View.VISIBLE);
                                            typeBind = "ncop";
                                        } else {
                                            typeBind = "ocop"; // old customer old phone
                                        }
                                        // For an existing phone, the confirm button turns red only
                                        // when the phone, old password and code are all non-empty.
                                        // Otherwise it is gray.
                                        textWatcher = new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                                          int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                // 输入框最终监听回调
                                                // 如果电话，旧密码，验证码都在输入状态，则登录按钮高亮
                                                if (edt_phone.length() > 0 && edt_oldpwd.length() > 0
                                                        && edt_code.length() > 0) {
                                                    bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
                                                } else {
                                                    bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
                                                }
                                            }
                                        };
                                    } else {
                                        // Any phoneStatus other than "old" needs a new password
                                        // and its confirmation. New customers also get the
                                        // referral-code input.
                                        newPasswordLayout.setVisibility(View.VISIBLE);
                                        if ("new".equals(custStatus)) {
                                            // 新客户绑定新电话
                                            referCodeLayout.setVisibility(View.VISIBLE);
                                            typeBind = "ncnp";
                                        } else {
                                            typeBind = "ocnp"; // old customer new phone
                                        }
                                        // For a new phone, the button turns red only when the
                                        // phone, password, confirmation and code are all
                                        // non-empty.
                                        textWatcher = new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                                          int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                // 输入框最终监听回调
                                                // 如果电话，密码，确认密码，验证码都在输入状态，则登录按钮高亮
                                                if (edt_phone.length() > 0 && edt_pwd.length() > 0
                                                        && edt_conpwd.length() > 0 && edt_code.length() > 0) {
                                                    bindPhone.setBackgroundResource(R.drawable.red_bkg_border);
                                                } else {
                                                    bindPhone.setBackgroundResource(R.drawable.gray_bkg_border);
                                                }
                                            }
                                        };
                                    }

                                    // Attaches the watcher just built, so it must run after
                                    // textWatcher has been assigned above.
                                    setEditTextListener();

                                } else {
                                    // On a rejected request, all optional inputs are hidden and
                                    // the countdown is ended before the server's description is
                                    // shown.
                                    referCodeLayout.setVisibility(View.GONE);
                                    newPasswordLayout.setVisibility(View.GONE);
                                    oldPasswordLayout.setVisibility(View.GONE);
                                    // 发送失败，停止计时
                                    timeCountUtil.onFinish();
                                    timeCountUtil.cancel();
                                    ToastCenterUtil.errorShowShort(ThirdBindPhoneActivity.this, response.optString("description"));
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A transport failure only shows a warning. Layouts and
                                // phoneStatus keep their current state.
                                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                            }
                        });
            }

        } else {
            ToastCenterUtil.warningShowShort(this, "请输入正确手机号");
            timeCountUtil.onFinish();
            timeCountUtil.cancel();
        }
    }

    /**
     * 提交手机号绑定
     */
    public void regNewCustomer(View view) {

        // Fields are trimmed, so trailing spaces in the password or code are not sent.
        getPhone = edt_phone.getText().toString().trim();
        getCode = edt_code.getText().toString().trim();
        getPwd = edt_pwd.getText().toString().trim();
        getConPwd = edt_conpwd.getText().toString().trim();
        getReferCode = edt_referCode.getText().toString().trim();
        // For an existing phone, the password sent is the old password, and it replaces whatever
        // is in the new-password field.
        if ("old".equals(phoneStatus)) {
            getPwd = edt_oldpwd.getText().toString().trim();
        }

        // An old customer binding an already-bound phone is refused here, before any request is
        // made.
        if ("old".equals(custStatus) && "old".equals(phoneStatus)) {
            ToastCenterUtil.warningShowShort(ThirdBindPhoneActivity.this, "该手机号已被绑定");
        } else if ("new".equals(phoneStatus) && !getPwd.equals(getConPwd)) {
            ToastCenterUtil.warningShowShort(ThirdBindPhoneActivity.this, "两次输入密码不一致");
        } else {
            // The number is checked again because it may have been edited after the code was
            // requested.
            if (CheckUtil.isPhone(getPhone)) {
                progressDialog.show();
                RequestParams params = new RequestParams();
                // typeBind comes from the most recent successful code request.
                params.addParameter("type", typeBind);
                params.addParameter("custid", SystemUtil.getCustomerID(this));
                params.addParameter("phone", getPhone);
                params.addParameter("authcode", getCode);
                params.addParameter("password", getPwd);
                // The referral code is added only when it is non-empty.
                if (!TextUtils.isEmpty(getReferCode)) {
                    params.addParameter("recommendcode", getReferCode);
                }

                // 第三方登录信息，用于直接绑定
                if (AppAplication.getInstance().getLoginType().contains("qq")) {
                    params.addParameter("logintype", "qq");
                } else if (AppAplication.getInstance().getLoginType().contains("wx")) {
                    params.addParameter("logintype", "wechat");
                }

                // The third-party profile saved in the application instance lets the server create
                // or link the account in the same call.
                params.addParameter("openid", AppAplication.getInstance().getThirdOpenid());
                params.addParameter("unionid", AppAplication.getInstance().getThirdUnionid());
                params.addParameter("avatar", AppAplication.getInstance().getThirdAvatar());
                params.addParameter("nickname", AppAplication.getInstance().getThirdNickname());
                params.addParameter("gender", AppAplication.getInstance().getSex());
                params.addParameter("birthday", AppAplication.getInstance().getBirthday());

                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendMallPostSSLRequest(this, "https://ios.mobile.example:8443/" + InterfaceUtil.USERNEWBINDPHONE, params,
                        new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // The dialog is dismissed on both outcomes, before the status is
                                // inspected.
                                progressDialog.dismiss();
                                if (response.optInt("status") == 0) {
                                    // Receives the SHA-1 of getPwd, which is the old password for
                                    // an existing phone and the new one otherwise, matching what
                                    // was posted.
                                    LoginUtil.AfterLogin(ThirdBindPhoneActivity.this, response, SHA1.SHA1(getPwd));
                                    // 广播绑定完成
                                    Intent intent = new Intent("close");
                                    sendBroadcast(intent);
                                    finish();
                                } else {
                                    ToastCenterUtil.errorShowShort(ThirdBindPhoneActivity.this, response.optString("description"));
                                }
                            }

                            @Override
                            public void onFailure() {
                                // The progress dialog must be dismissed here as well, or it would
                                // stay up, since taps outside cannot cancel it.
                                progressDialog.dismiss();
                                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                            }
                        });
            } else {
                ToastCenterUtil.warningShowShort(this, "请输入正确手机号");
            }
        }
    }

    /**
     * Registers the current textWatcher on all five inputs, including ones that may be hidden. It
     * is called only from the code request's success path.
     */
    public void setEditTextListener() {
        edt_code.addTextChangedListener(textWatcher);
        edt_oldpwd.addTextChangedListener(textWatcher);
        edt_phone.addTextChangedListener(textWatcher);
        edt_conpwd.addTextChangedListener(textWatcher);
        edt_pwd.addTextChangedListener(textWatcher);
    }

    /**
     * Reuses the registration layout and retitles it for binding. It must run before any field is
     * used, since onCreate reads the code button's label right after it.
     */
    public void initView() {
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("绑定手机号");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        edt_phone = (EditText) this.findViewById(R.id.reg_phone);
        edt_code = (EditText) this.findViewById(R.id.reg_code);
        edt_pwd = (EditText) this.findViewById(R.id.reg_password);
        edt_conpwd = (EditText) this.findViewById(R.id.reg_password2);
        edt_oldpwd = (EditText) this.findViewById(R.id.reg_oldpassword);
        edt_referCode = (EditText) this.findViewById(R.id.reg_tui);
        getcode = (Button) this.findViewById(R.id.get_coder);
        bindPhone = (Button) this.findViewById(R.id.reg_button);
        // The registration layout's button is relabelled as confirm, and the tv_law view is
        // hidden.
        bindPhone.setText("确认");
        findViewById(R.id.tv_law).setVisibility(View.GONE);

        smallTip = (TextView) findViewById(R.id.small_tip);
        smallTip.setText("实名制要求，您必须绑定手机号才能使用相关功能");

        oldPasswordLayout = (RelativeLayout) findViewById(R.id.oldpassword_layout);
        newPasswordLayout = (LinearLayout) findViewById(R.id.newpassword_layout);
        referCodeLayout = (RelativeLayout) findViewById(R.id.refer_code_layout);

        loginType = AppAplication.getInstance().getLoginType();
        if (TextUtils.isEmpty(loginType)) {
            loginType = "ralsazo";
        }

        // Only the new-password and referral inputs are hidden here. The old-password input starts
        // in whatever state the layout gives it.
        newPasswordLayout.setVisibility(View.GONE);
        referCodeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before teardown, so that it no longer drives the code button once
        // the activity is gone.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        super.onDestroy();
    }

}
