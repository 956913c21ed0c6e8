/*
 * Runs the sign-in screen: a username and password form whose password is hashed with SHA1 before
 * being posted to a login endpoint, plus QQ and WeChat third-party sign-in. The static isClick
 * flag is read by the back, clear, register, password-recovery and social-login handlers, which do
 * nothing while it is true; login paths set or reset it, and onResume always clears it. QQ sign-in
 * runs as a chain: loginqq starts the Tencent SDK, BaseUiListener.onComplete receives the openid
 * and token, fetchQqUserInfo reads the QQ profile, onQqUserInfo sends it to the server, and
 * onQqLoginResult ends the flow. Successful logins hand the server response to
 * LoginUtil.AfterLogin and finish the activity.
 */
package com.ralsazo.cbyshare.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ClickUtils;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SHA1;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.Utils;
import com.ralsazo.dataprocess.publicmodel.ThirdLoginModel;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 *
 * @Description: 登录界面
 */
public class LoginActivity extends BaseActivity {
    private TextView titleMuddleText;
    private Button backButton;
    private EditText name, pwd;
    private Button login;
    private ProgressDialog progressDialog;
    private ImageView clear_name;
    private ImageView clear_pwd;
    private String userName;
    private String password;
    /**
     * Static handle to the most recently created instance, assigned in onCreate; nothing in this
     * class ever clears it, including onDestroy.
     */
    public static LoginActivity instance = null;
    private Bitmap bitmap = null;
    private String mAppid;
    private Tencent mTencent;
    private String openidString;
    /**
     * Collects QQ login data across several callbacks: openId is set in BaseUiListener.onComplete,
     * the access token in fetchQqUserInfo and the profile fields in onQqUserInfo, after which all
     * of them are read back to build the server request; birthday is never set here.
     */
    ThirdLoginModel thirdLoginModel = new ThirdLoginModel();
    /**
     * Counts password logins the server rejected; failures in the network callback do not
     * increment it. Example: rejections one and two show the server's description toast, the third
     * reaches 3, shows the recovery dialog and resets the count to 0.
     */
    public int errNum = 0;
    /**
     * Static, so it is shared by every instance of this activity; true means a login result is
     * being applied and the other buttons must be ignored.
     */
    public static boolean isClick = false;
    /**
     * Static WeChat API handle created and registered in onCreate; loginweixin depends on onCreate
     * having run first.
     */
    private static IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        instance = this;

        isClick = false;

        // Wipes the default shared preferences every time this screen is created; the "user"
        // preferences file is separate and survives, which is why the last username can be
        // prefilled below.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();

        name = (EditText) findViewById(R.id.phone_num);
        pwd = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login_in);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("登录");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginActivity.isClick) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();
                }
            }
        });
        // The text is set before the watchers are attached, so it does not trigger MyTextWatcher;
        // the visibility checks below cover that initial text instead.
        name.setText(getSharedPreferences("user", Context.MODE_PRIVATE).getString("last_user", ""));
        name.requestFocus();

        clear_name = (ImageView) findViewById(R.id.clear_name);
        clear_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginActivity.isClick) {
                    name.setText("");
                }

            }
        });
        clear_pwd = (ImageView) findViewById(R.id.clear_pwd);
        clear_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginActivity.isClick) {
                    pwd.setText("");
                }

            }
        });
        name.addTextChangedListener(new MyTextWatcher(name));
        pwd.addTextChangedListener(new MyTextWatcher(pwd));
        // The watchers only react to later edits, so the clear icons for any prefilled text have
        // to be shown here by hand.
        if (name.getText().length() > 0) {
            clear_name.setVisibility(View.VISIBLE);
        }
        if (pwd.getText().length() > 0) {
            clear_pwd.setVisibility(View.VISIBLE);
        }

        api = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID, true);
        api.registerApp(StringUtil.WX_APP_ID);

        // Makes the form areas visible; onPageLoading is what hides them during WeChat login.
        onLoadingComplete();

        // One progress dialog is shared by the password, QQ and error-listener paths, each of
        // which shows or dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在获取数据...");
    }

    /**
     * Checks connectivity first, then ignores the press when ClickUtils reports a fast repeat or a
     * login is already being applied. Both fields are trimmed, so input made only of spaces is
     * treated as empty and produces the matching warning with isClick reset.
     */
    public void login(View view) {
        if (!SystemUtil.isNetworkConnected(this)) {
            ToastCenterUtil.warningShowShort(activity, "无网络，请检查网络设置");
        } else if (!ClickUtils.isFastClick() && !LoginActivity.isClick) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            userName = name.getText().toString().trim();
            password = pwd.getText().toString().trim();

            if (!TextUtils.isEmpty(userName)) {
                if (!TextUtils.isEmpty(password)) {
                    // Replaces the plain text with its SHA1 hash in the field itself, so
                    // onLoginResponse later hands the hash, not the typed password, to
                    // LoginUtil.AfterLogin.
                    password = SHA1.SHA1(password);
                    progressDialog.show();
                    RequestParams params = new RequestParams();
                    params.addParameter("userName", userName);
                    params.addParameter("password", password);

                    HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
                    String url = "https://mobile.shop.example:8443/" + InterfaceUtil.USERLOGIN;
                    // Stores a base_url value in the "baseurl" preferences with a synchronous
                    // commit before the login request is sent.
                    SharedPreferences preferences = getSharedPreferences("baseurl", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    String base_url = "http://mobile.shop.example/";
                    editor.putString("base_url", base_url);
                    editor.commit();
                    // A parsed reply is routed to onLoginResponse; a failure dismisses the dialog,
                    // clears isClick and shows a login-failed toast.
                    httpVolleyChebyUtils.sendMallPostSSLRequest(LoginActivity.this, url, params,
                            new ICallBack() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    onLoginResponse(jsonObject);
                                }

                                @Override
                                public void onFailure() {
                                    progressDialog.dismiss();
                                    LoginActivity.isClick = false;
                                    ToastCenterUtil.errorShowShort(LoginActivity.this, "登录失败");
                                }
                            });
                } else {
                    ToastCenterUtil.warningShowShort(LoginActivity.this, "密码不能为空");
                    LoginActivity.isClick = false;
                }
            } else {
                ToastCenterUtil.warningShowShort(LoginActivity.this, "登录账号不能为空");
                LoginActivity.isClick = false;
            }
        }
    }

    public void onLoginResponse(JSONObject response) {
        // A status of 0 means success; any other value, or a missing status (optInt yields 0 only
        // if the key holds 0), takes the rejection branch.
        if ((response.optInt("status")) == 0) {
            // Set true while the result is applied so the other buttons stay inactive until
            // finish.
            LoginActivity.isClick = true;
            String fengyangtype = "phone";

            if (Utils.checkEmail(userName)) {
                fengyangtype = "mail";
            }
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // Each putString is committed on its own, and last_user is what onCreate prefills the
            // next time the screen opens.
            ed.putString("ralsazo_type", fengyangtype).commit();
            ed.putString("last_user", userName).commit();
            AppAplication.getInstance().setLoginType("ralsazo");
            LoginUtil.AfterLogin(this, response, password);
            progressDialog.dismiss();
            LoginActivity.isClick = false;
            finish();
        } else {
            progressDialog.dismiss();
            LoginActivity.isClick = false;
            errNum++;
            if (errNum >= 3) {
                DialogUtil dialogUtil = new DialogUtil();
                // The first listener opens ForgetPwdActivity through the inherited context; the
                // second does nothing.
                AlertDialog dialog = DialogUtil.showCustomMsgDialog(this, "找回密码", "确定",
                        "\n账户或密码不正确\n", new DialogListener() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(context, ForgetPwdActivity.class);
                                context.startActivity(intent);
                            }
                        }, new DialogListener() {
                            @Override
                            public void onClick() {
                            }
                        });

                dialogUtil.setNoBackground(getResources().getDrawable(R.drawable.shape_white));
                dialogUtil.setNoTextColor(Color.BLACK);
                dialogUtil.setOkBackground(getResources().getDrawable(R.drawable.shape_orange));
                dialogUtil.setOkTextColor(Color.WHITE);
                dialogUtil.setTipVisible(dialog, false);

                errNum = 0;
            } else {
                // Below the threshold, the server's own description text is shown.
                ToastCenterUtil.errorShowShort(this, response.optString("description"));
            }
        }
    }

    /**
     * Opens password recovery while keeping this screen on the back stack, unlike register, which
     * finishes it.
     */
    public void onFindPass(View view) {
        if (!LoginActivity.isClick) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            startActivity(new Intent(this, ForgetPwdActivity.class));
        }
    }

    public void register(View view) {
        if (!LoginActivity.isClick) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        }
    }

    /**
     * A new Tencent instance is created for each press. The progress dialog is shown before the
     * SDK login; its outcome reaches the BaseUiListener passed here, which onActivityResult also
     * feeds.
     */
    public void loginqq(View view) {
        if (!LoginActivity.isClick) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            progressDialog.show();
            mAppid = StringUtil.TX_APP_ID;
            mTencent = Tencent.createInstance(mAppid, getApplicationContext());
            BaseUiListener baseuiListener = new BaseUiListener();
            String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends";
            mTencent.login(this, SCOPE, baseuiListener);
        }
    }

    /**
     * Stores the access token in the model, then asks the QQ profile service for the user's
     * details with GBK-decoded GET parameters; a success continues in onQqUserInfo, and a failure
     * only dismisses the dialog.
     */
    public void fetchQqUserInfo(String access_token, String openid) throws Exception {
        thirdLoginModel.setThirdParam(access_token);
        RequestParams params = new RequestParams();
        params.addParameter("access_token", access_token);
        params.addParameter("oauth_consumer_key", StringUtil.TX_APP_ID);
        params.addParameter("openid", openid);
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        httpVolleyChebyUtils.sendGETRequestGBK(LoginActivity.this, "https://graph.qq.com/user/get_user_info", params,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onQqUserInfo(jsonObject);
                    }

                    @Override
                    public void onFailure() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Fills in the type, avatar, gender and nickname from the QQ profile reply, then sends every
     * model field, including the openId saved earlier in onComplete, to the server's third-party
     * login; the reply continues in onQqLoginResult.
     */
    public void onQqUserInfo(JSONObject jsonObject) {
        thirdLoginModel.setLoginType("qq");
        thirdLoginModel.setAvatar(jsonObject.optString("figureurl_qq_1"));
        thirdLoginModel.setGender(jsonObject.optString("gender"));
        thirdLoginModel.setNickName(jsonObject.optString("nickname"));
        RequestParams params = new RequestParams();
        params.addParameter("loginType", thirdLoginModel.getLoginType());
        params.addParameter("openId", thirdLoginModel.getOpenId());
        params.addParameter("nickName", thirdLoginModel.getNickName());
        params.addParameter("avatar", thirdLoginModel.getAvatar());
        params.addParameter("gender", thirdLoginModel.getGender());
        params.addParameter("birthday", thirdLoginModel.getBirthday());
        params.addParameter("accessToken", thirdLoginModel.getThirdParam());
        params.addParameter("format", "json");

        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        httpVolleyChebyUtils.sendMallGetSSLRequest(LoginActivity.this, "https://mobile.shop.example:8443/" + InterfaceUtil.USERTHIRDLOGINNEW, params,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onQqLoginResult(jsonObject);
                    }

                    @Override
                    public void onFailure() {
                        progressDialog.dismiss();
                    }
                });
    }

    public void onQqLoginResult(JSONObject jsonObject) {
        // Status 0 marks the account as logged in through QQ and passes the server response on to
        // LoginUtil.AfterLogin; any other status shows the server's description.
        if (jsonObject.optInt("status") == 0) {
            AppAplication.getInstance().setLoginType("third_qq");
            LoginUtil.AfterLogin(this, jsonObject, SHA1.SHA1("123456"));
            LoginActivity.isClick = false;
            progressDialog.dismiss();
            finish();
        } else {
            progressDialog.dismiss();
            LoginActivity.isClick = false;
            ToastCenterUtil.errorShowShort(this, jsonObject.optString("description"));
        }
    }

    /**
     * Warns and stops when WeChat is not installed. Otherwise it hides the form with onPageLoading
     * and sends a SendAuth request with the user-info scope; nothing in this class receives the
     * reply, and the form is shown again by onResume unless the user is by then logged in.
     */
    public void loginweixin(View view) {
        if (!LoginActivity.isClick) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (!api.isWXAppInstalled()) {
                ToastCenterUtil.warningShowShort(LoginActivity.this, "您还未安装微信客户端");
                LoginActivity.isClick = false;
            } else {
                onPageLoading();
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
            }
        }
    }

    /**
     * A single watcher class serves both fields and tells them apart by view id. It toggles that
     * field's clear icon and enables the login button only while both fields hold text.
     */
    class MyTextWatcher implements TextWatcher {
        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editText.getId() == R.id.phone_num) {
                if (editText.getText().toString().length() > 0) {
                    clear_name.setVisibility(View.VISIBLE);
                } else {
                    clear_name.setVisibility(View.GONE);
                }
            } else if (editText.getId() == R.id.password) {
                if (editText.getText().toString().length() > 0) {
                    clear_pwd.setVisibility(View.VISIBLE);
                } else {
                    clear_pwd.setVisibility(View.GONE);
                }
            }

            // Until the first edit, the login button keeps whatever state the layout gives it.
            if (name.getText().length() > 0 && pwd.getText().length() > 0) {
                login.setBackgroundResource(R.drawable.orange_bkg_border);
                login.setClickable(true);
            } else {
                login.setBackgroundResource(R.drawable.gray_bkg_border);
                login.setClickable(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here re-enables the buttons whenever the screen comes back, even if a
        // previous flow left it set.
        LoginActivity.isClick = false;
        if (LoginActivity.isClick) {
            name.setEnabled(false);
            pwd.setEnabled(false);
        }

        // Closes this screen when a customer id is stored and the application reports a logged-in
        // user, and otherwise makes the form visible again.
        String custId = SystemUtil.getCustomerID(this);
        if (!"".equals(custId) && AppAplication.getInstance().isLogin()) {
            finish();
        } else {
            onLoadingComplete();
        }
    }

    /**
     * Receives the Tencent SDK login outcome and treats the response as a JSONObject. On
     * completion it sets isClick, records the openid in both the field and the model, then calls
     * fetchQqUserInfo; errors and cancellation dismiss the dialog and clear isClick.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            LoginActivity.isClick = true;
            try {
                openidString = ((JSONObject) response).optString("openid");
                thirdLoginModel.setOpenId(openidString);
                fetchQqUserInfo(((JSONObject) response).optString("access_token"), openidString);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError arg0) {
            LoginActivity.isClick = false;
            progressDialog.dismiss();
        }

        public BaseUiListener() {
        }

        @Override
        public void onCancel() {
            progressDialog.dismiss();
            LoginActivity.isClick = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the Tencent SDK along with a new listener so that a QQ login
        // finished in another activity reaches onComplete.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                new BaseUiListener());

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the form and the operation area while an external login is in progress.
     */
    private void onPageLoading() {
        LinearLayout cent = (LinearLayout) findViewById(R.id.cent);
        cent.setVisibility(View.GONE);

        RelativeLayout operation = (RelativeLayout) findViewById(R.id.operation);
        operation.setVisibility(View.GONE);
    }

    private void onLoadingComplete() {
        LinearLayout cent = (LinearLayout) findViewById(R.id.cent);
        cent.setVisibility(View.VISIBLE);

        RelativeLayout operation = (RelativeLayout) findViewById(R.id.operation);
        operation.setVisibility(View.VISIBLE);
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                if (volleyError instanceof TimeoutError) {
                    ToastCenterUtil.warningShowShort(activity, "网络请求超时");
                } else if (null != volleyError.networkResponse) {
                    if (HttpURLConnection.HTTP_INTERNAL_ERROR == volleyError.networkResponse.statusCode) {
                        ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                    }
                } else {
                    ToastCenterUtil.warningShowShort(activity, "网络请求出错");
                }
            }
        };
    }
}
