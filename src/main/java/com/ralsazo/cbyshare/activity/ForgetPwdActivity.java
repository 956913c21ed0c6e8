/*
 * Lets a user set a new password after proving ownership of a phone number with a code sent by the
 * server. onCreate binds the views and links the show-password checkbox to both password fields.
 * getCode checks the phone number and requests a code; on a status of 0 it starts timeCountUtil on
 * the get-code button. sureCode checks all four fields in turn and posts the phone number, the
 * code and a SHA1 digest of the new password, then closes the screen on a status of 0. The only
 * state shared across calls is timeCountUtil, which getCode creates and onDestroy cancels when it
 * is set.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.CheckUtil;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.SHA1;
import com.ralsazo.cbyshare.util.TimeCountUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
    private Button backButton;

    private TextView titleMuddleText;
    private EditText phone;//手机号码
    private EditText code;//验证码
    private EditText password;//登录密码
    private EditText confirmPwd;//确认登录密码
    private Button getcode;//获取验证码
    private Button sure;//确认
    private CheckBox show;//显示隐藏
    private LinearLayout inputPwd;
    /**
     * Stays null until a code request returns a status of 0, so onDestroy has to check it before
     * calling cancel.
     */
    private TimeCountUtil timeCountUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forget_pwd);
        titleMuddleText=(TextView)findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("忘记密码");
        backButton=(Button)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phone=(EditText)findViewById(R.id.edt_phonenumber);
        code=(EditText)findViewById(R.id.edt_authCode);
        password=(EditText)findViewById(R.id.edt_password);
        confirmPwd=(EditText)findViewById(R.id.edt_confirmPwd);
        getcode=(Button)findViewById(R.id.get_code);
        sure=(Button)findViewById(R.id.sure);
        inputPwd=(LinearLayout)findViewById(R.id.ll_password);
        show=(CheckBox)findViewById(R.id.show_change);
        // One checkbox controls both password fields together. Checked shows the text as typed and
        // unchecked masks it, so the two fields never differ in visibility.
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }
    /**
     * 获取验证码
     * @param view
     */
    public void getCode(View view){
        // The number is trimmed first, so a value made only of spaces becomes empty and gets the
        // invalid-number warning.
        String pnum=phone.getText().toString().trim();
        //判断号码是否正确
        if(!"".equals(pnum) && CheckUtil.isPhone(pnum)){
            RequestParams params = new RequestParams();
            params.addParameter("phone", pnum);
            params.addParameter("type", "1");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendMallGetSSLRequest(this, "https://api.service.example:8443/" + InterfaceUtil.USERSENDMESSAGE, params,
                    new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // optInt returns 0 when the key is missing, so a response that has no
                            // status field also takes the success branch.
                            if (response.optInt("status")==0) {
                                ToastCenterUtil.sucessShowShort(ForgetPwdActivity.this, response.optString("description"));
                                // The button and its current label are passed in, along with 60000
                                // and 1000. The object is created only after the server reports
                                // success.
                                timeCountUtil = new TimeCountUtil(ForgetPwdActivity.this, 60000, 1000, getcode, getcode.getText().toString());
                                timeCountUtil.start();
                            } else {
                                ToastCenterUtil.errorShowShort(ForgetPwdActivity.this,response.optString("description"));
                            }
                        }
                        @Override
                        public void onFailure() {
                            // This runs when the request layer reports failure instead of
                            // returning a JSON response.
                            ToastCenterUtil.warningShowShort(ForgetPwdActivity.this, "获取验证码失败");
                        }
                    });
        }else{
            ToastCenterUtil.warningShowShort(this,"手机号有误");
        }
    }
    /**
     * 确认修改密码
     * @param view
     */
    public void sureCode (View view){
        // All four values are trimmed. Spaces at the start or end of a password are therefore
        // dropped before the rule check and before hashing.
        String pnum=phone.getText().toString().trim();
        String regcode=code.getText().toString().trim();
        String pwd=password.getText().toString().trim();
        String surePwd=confirmPwd.getText().toString().trim();
        //判断手机号码
        if ("".equals(pnum)){
            ToastCenterUtil.warningShowShort(this, "手机号不能为空");
            //判断验证码
        }else if ("".equals(regcode)){
            ToastCenterUtil.warningShowShort(this, "验证码不能为空");
            //判断新密码
        }else if ("".equals(pwd)){
            ToastCenterUtil.warningShowShort(this, "新密码不能为空");
            //判断确认密码
        }else if ("".equals(surePwd)){
            ToastCenterUtil.warningShowShort(this, "确认密码不能为空");
            //判断密码规范
        }else if (!CheckUtil.checkPassword(pwd)){
            ToastCenterUtil.warningShowShort(this,"密码必须是6-16位字母、数字、符号任意两种的组合");
            password.setText("");
            confirmPwd.setText("");
            return;
        }else{
            //判断账户
            if (CheckUtil.isPhone(pnum)){
                //验证码不为空
                if (!"".equals(regcode)){
                    //密码验证通过
                    if (pwd.equals(surePwd)){
                        RequestParams params = new RequestParams();
                        params.addParameter("phone", pnum);
                        params.addParameter("authCode", regcode);
                        // Only the SHA1 digest of the trimmed password leaves the device, never
                        // the typed text.
                        params.addParameter("password", SHA1.SHA1(pwd));
                        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                        httpUtils.sendMallPostSSLRequest(this, "https://api.service.example:8443/" + InterfaceUtil.USERUPDATEPASSWORD, params,
                                new ICallBack() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        // On success the server's message is shown and finish()
                                        // closes this screen. Any other status leaves the form
                                        // open, with the server's description shown as an error.
                                        if (response.optInt("status") == 0) {
                                            ToastCenterUtil.sucessShowShort(ForgetPwdActivity.this,response.optString("description"));
                                            finish();
                                        } else {
                                            ToastCenterUtil.errorShowShort(ForgetPwdActivity.this,response.optString("description"));
                                        }
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                    }else{
                        ToastCenterUtil.warningShowShort(this, "请保证两次输入的密码相同");
                    }
                }else{
                    ToastCenterUtil.warningShowShort(this, "验证码不能为空");
                }
            }else{
                ToastCenterUtil.warningShowShort(this,"手机号有误");
            }
        }
    }
    @Override
    protected void onDestroy() {
        // timeCountUtil was given this activity and the button, so it is cancelled before the
        // activity is torn down. When no code request succeeded it is still null and nothing needs
        // cancelling.
        if(timeCountUtil!=null){
            timeCountUtil.cancel();
        }
        super.onDestroy();
    }
}
