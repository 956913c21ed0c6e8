/*
 * Activity screen that lets a signed-in user change their password. onCreate binds the views,
 * makes the back button close the screen, and makes one checkbox show or mask all three password
 * fields together. updatePassword validates the trimmed inputs in a fixed order and stops at the
 * first problem with a warning toast. Otherwise it posts the account identifier and both passwords
 * through HttpVolleyChebyUtils. On a status of 0 it clears stored preferences, opens
 * LoginActivity, broadcasts "close" and finishes.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.CheckUtil;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.SHA1;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 *
 * @Description: 修改密码界面
 */
public class ModifyPwdActivity extends BaseActivity {
    private TextView titleMuddleText;
    private Button backButton;
    /**
     * These fields are assigned in onCreate, so updatePassword must not run before onCreate has
     * finished.
     */
    private EditText oldPassword, newPassword, confirmPassword;
    private CheckBox show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modify_pwd);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("修改密码");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        show = (CheckBox) findViewById(R.id.change_show);
        // Checking the box switches all three fields to HideReturnsTransformationMethod, which
        // shows plain text; unchecking restores PasswordTransformationMethod, which masks them.
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
    }

    /**
     * The View parameter is unused. Inputs are trimmed first, so a field holding only spaces
     * counts as empty. For example, old "abc" with an empty new field shows only the new-password
     * warning and sends nothing.
     */
    public void updatePassword(View view) {
        String oldPwd = oldPassword.getText().toString().trim();
        String newPwd = newPassword.getText().toString().trim();
        String conPwd = confirmPassword.getText().toString().trim();
        if ("".equals(oldPwd)) {
            ToastCenterUtil.warningShowShort(this, "旧密码为空");
        } else if ("".equals(newPwd)) {
            ToastCenterUtil.warningShowShort(this, "新密码为空");
        } else if ("".equals(conPwd)) {
            ToastCenterUtil.warningShowShort(this, "确认密码为空");
        } else if (!CheckUtil.checkPassword(newPwd)) {
            ToastCenterUtil.warningShowShort(this, "密码必须是6-16位字母、数字、符号任意两种的组合");
            newPassword.setText("");
            confirmPassword.setText("");
        } else if (!"".equals(oldPwd) && oldPwd != null) {
            // The account type comes from the "user" preferences and defaults to "phone". For
            // "mail" the email replaces the phone number as the identifier that is sent.
            String type = getSharedPreferences("user", MODE_PRIVATE).getString("ralsazo_type", "phone");
            String pnum = AppAplication.getInstance().getPhoneNum();
            if ("mail".equals(type)) {
                pnum = AppAplication.getInstance().getEmail();
            }
            // The match check runs after the format check. A valid but mismatched pair gets a
            // warning and keeps its text.
            if (newPwd.equals(conPwd)) {
                RequestParams params = new RequestParams();
                // The type string is used as the parameter key, so a "mail" account sends the
                // email under both "mail" and "phone".
                params.addParameter(type, pnum);
                params.addParameter("phone", pnum);
                // Neither password is sent as typed; each is passed through SHA1.SHA1 first.
                params.addParameter("oldpassword", SHA1.SHA1(oldPwd));
                params.addParameter("password", SHA1.SHA1(newPwd));
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendMallPostSSLRequest(getApplicationContext(), "https://mobile.shop.example:8443/" + InterfaceUtil.USERUPDATEPASSWORD,
                        params,
                        new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // Only status 0 counts as success; any other status shows the
                                // server's description as an error toast.
                                if ((response.optInt("status")) == 0) {
                                    ToastCenterUtil.sucessShowShort(ModifyPwdActivity.this, response.optString("description"));
                                    // Both the "customer_info" file and the default preferences
                                    // are cleared before LoginActivity starts, so the login screen
                                    // starts without the stored customer data.
                                    getSharedPreferences("customer_info", MODE_PRIVATE).edit().clear().commit();
                                    PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
                                    startActivity(new Intent(ModifyPwdActivity.this, LoginActivity.class));
                                    // The "close" broadcast goes out before this screen finishes,
                                    // for any receiver registered for that action.
                                    sendBroadcast(new Intent("close"));
                                    finish();
                                } else {
                                    ToastCenterUtil.errorShowShort(ModifyPwdActivity.this, response.optString("description"));
                                }
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            } else {
                ToastCenterUtil.warningShowShort(this, "请保证两次输入的密码相同");
            }
        }
    }

    /**
     * Only calls super; nothing extra is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
