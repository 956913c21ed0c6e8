/*
 * Runs a six-digit wallet payment password keypad whose behaviour is chosen by the "type" extra:
 * "first", "set", "re", "other" or "finger". Each key press goes through plus(), which edits the
 * password string and calls checkPassword(). checkPassword() redraws the six dot slots and enables
 * the next button only at full length. On next, "first" and "set" open a new instance in "re" mode
 * that carries the entered digits. "re" compares its entry with those digits and calls setNew(),
 * while "other" and "finger" verify the entry through checkOld(). Every open instance registers
 * for the "pwsuccess" broadcast that setNew() sends, so one successful save closes the whole chain
 * of screens.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**密码输入页
 * 返回 status 为 0 表示成功，description 为提示信息
 */
public class WalletSetPasswordActivity extends BaseActivity implements View.OnClickListener{
    TextView title_muddle_text;
    Button title_right_button;
    /**
     * Digit keys; onClick maps each one to plus() with its own digit.
     */
    TextView tv_pw_1,tv_pw_2,tv_pw_3,tv_pw_4,tv_pw_5,tv_pw_6,tv_pw_7,tv_pw_8,tv_pw_9,tv_pw_0;
    RelativeLayout rl_pw_del;
    TextView tv_input_detail,tv_input_re,tv_input_notice;
    /**
     * Display slots: slot n shows a dot while at least n digits have been entered.
     */
    TextView tv_pw_show_1,tv_pw_show_2,tv_pw_show_3,tv_pw_show_4,tv_pw_show_5,tv_pw_show_6;
    /**
     * Confirm button; it can be clicked only while exactly six digits are entered.
     */
    TextView tv_go_next;

    /**flag*/
    String type;
    /**标题*/
    String title = "";
    /**密码*/
    String password = "";
    /**第一次输入的密码*/
    String  firstPassword="";
    /**
     * Read from the "isChecked" extra and stored as the fingerprint-payment setting, only after a
     * successful check in "finger" mode.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_set_password_activity);
        // Only "re" instances receive "pw". In the other modes firstPassword is null, which is
        // safe because only the "re" branch of onClick reads it.
        isChecked = getIntent().getBooleanExtra("isChecked",false);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        firstPassword = getIntent().getStringExtra("pw");
        title_muddle_text = findViewById(R.id.title_muddle_text);
        title_right_button = findViewById(R.id.title_right_button);
        tv_go_next = findViewById(R.id.tv_go_next);
        tv_input_detail = findViewById(R.id.tv_input_detail);
        tv_input_re = findViewById(R.id.tv_input_re);
        tv_input_notice = findViewById(R.id.tv_input_notice);
        // The "type" extra must be present: getStringExtra returns null when it is missing, and
        // equals would then throw.
        if (type.equals("first")){
            tv_input_detail.setText("设置6位支付密码");
            tv_input_re.setVisibility(View.INVISIBLE);
            tv_input_notice.setVisibility(View.VISIBLE);
            // The fixed titles set in these branches replace any incoming "title" extra; only "re"
            // keeps the caller's title, so the confirm screen matches the screen that opened it.
            title = "支付密码";
        }else if (type.equals("other")){
            title_right_button.setText("忘记密码");
            tv_input_detail.setText("输入旧密码进行验证");
            tv_input_re.setVisibility(View.INVISIBLE);
            tv_input_notice.setVisibility(View.GONE);
            title = "重置支付密码";
            // This listener is set only in "other" mode; onClick sends the title button to
            // CheckPhoneActivity as the forgot-password route.
            title_right_button.setOnClickListener(this);
        }else if (type.equals("re")){
            tv_input_detail.setText("设置6位支付密码");
            tv_input_re.setVisibility(View.VISIBLE);
            tv_input_notice.setVisibility(View.VISIBLE);
        }else if (type.equals("set")){
            tv_input_detail.setText("设置6位支付密码");
            tv_input_re.setVisibility(View.INVISIBLE);
            tv_input_notice.setVisibility(View.VISIBLE);
            title = "重置支付密码";
        }else if  (type.equals("finger")){
            title_right_button.setText("忘记密码");
            tv_input_detail.setText("请输入支付密码,完成身份验证");
            tv_input_re.setVisibility(View.GONE);
            tv_input_notice.setVisibility(View.VISIBLE);
            title = "身份验证";
        }
        title_muddle_text.setText(title);

        tv_pw_show_1 = findViewById(R.id.tv_pw_show_1);
        tv_pw_show_2 = findViewById(R.id.tv_pw_show_2);
        tv_pw_show_3 = findViewById(R.id.tv_pw_show_3);
        tv_pw_show_4 = findViewById(R.id.tv_pw_show_4);
        tv_pw_show_5 = findViewById(R.id.tv_pw_show_5);
        tv_pw_show_6 = findViewById(R.id.tv_pw_show_6);

        tv_pw_1 = findViewById(R.id.tv_pw_1);
        tv_pw_2 = findViewById(R.id.tv_pw_2);
        tv_pw_3 = findViewById(R.id.tv_pw_3);
        tv_pw_4 = findViewById(R.id.tv_pw_4);
        tv_pw_5 = findViewById(R.id.tv_pw_5);
        tv_pw_6 = findViewById(R.id.tv_pw_6);
        tv_pw_7 = findViewById(R.id.tv_pw_7);
        tv_pw_8 = findViewById(R.id.tv_pw_8);
        tv_pw_9 = findViewById(R.id.tv_pw_9);
        tv_pw_0 = findViewById(R.id.tv_pw_0);
        rl_pw_del = findViewById(R.id.rl_pw_del);
        // Each instance finishes itself when setNew() reports success, so earlier screens in the
        // flow (for example "other" → "set" → "re") close together.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("pwsuccess");
        registerReceiver(br,filter);
        // Starts disabled; checkPassword() turns it on once six digits are entered.
        tv_go_next.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_pw_1:
                plus("1");
                break;
            case R.id.tv_pw_2:
                plus("2");
                break;
            case R.id.tv_pw_3:
                plus("3");
                break;
            case R.id.tv_pw_4:
                plus("4");
                break;
            case R.id.tv_pw_5:
                plus("5");
                break;
            case R.id.tv_pw_6:
                plus("6");
                break;
            case R.id.tv_pw_7:
                plus("7");
                break;
            case R.id.tv_pw_8:
                plus("8");
                break;
            case R.id.tv_pw_9:
                plus("9");
                break;
            case R.id.tv_pw_0:
                plus("0");
                break;
            case R.id.rl_pw_del:
                plus("#");
                break;
            case R.id.tv_go_next:
                // Only reachable when six digits are entered, because checkPassword() makes the
                // button unclickable at any other length.
                if (type.equals("other")){
                    checkOld();
                }
                else if (type.equals("re")){
                    // firstPassword holds the digits entered on the "first" or "set" screen that
                    // opened this one, so a match means both entries agree.
                    if (firstPassword.equals(password)){
                        setNew();
                    }
                    else {
                        // On a mismatch the entry is left as typed; the user deletes digits to
                        // retry.
                        ToastCenterUtil.errorShowShort(WalletSetPasswordActivity.this,"两次输入密码不一致，请重新输入");
                    }
                }else if ( type.equals("first")){

                    // This screen stays open behind the confirm screen and is closed later by the
                    // "pwsuccess" broadcast.
                    Intent i = new Intent(WalletSetPasswordActivity.this,WalletSetPasswordActivity.class);
                    i.putExtra("type","re");
                    i.putExtra("title",title);
                    i.putExtra("pw",password);
                    startActivity(i);
                }else if (type.equals("set")){
                    Intent i = new Intent(WalletSetPasswordActivity.this,WalletSetPasswordActivity.class);
                    i.putExtra("type","re");
                    i.putExtra("pw",password);
                    i.putExtra("title",title);
                    startActivity(i);
                }else if (type.equals("finger")){
                    checkOld();
                }
                break;
            case R.id.image_back:
            case R.id.back:
                finish();
                break;
            case R.id.title_right_button:
                // 忘记密码
                Intent i = new Intent(WalletSetPasswordActivity.this,CheckPhoneActivity.class);
                i.putExtra("title",title);
                startActivity(i);
                break;

        }
    }

    /**
     * "#" is the delete key's marker; every other value is a digit to append. For example, "123"
     * becomes "12" on "#" and "1234" on "4".
     */
    public void plus(String s){
        if (s.equals("#")){
            // The length check avoids substring(0, -1), which would throw on an empty entry.
            if (password.length()>0)
                password = password.substring(0,password.length()-1);
            else password = "";
            checkPassword();
        }
        else {
            // Digits past the sixth are ignored, so the entry never exceeds six characters.
            if (password.length()<6)
                password = password + s;
            checkPassword();
        }
    }
    /**
     * Rebuilds the dot display from the current length and then sets the confirm button's colours
     * and clickability.
     */
    public void checkPassword(){
        int l = password.length();

        for (int i = 1;i<7;i++){
            // With length 3, slots 1–3 get a dot and slots 4–6 are cleared. Clearing matters after
            // a delete or a reset to "".
            if (i<=l){
                switch(i){
                    case 1:
                        tv_pw_show_1.setText("·");
                        break;
                    case 2:
                        tv_pw_show_2.setText("·");
                        break;
                    case 3:
                        tv_pw_show_3.setText("·");
                        break;
                    case 4:
                        tv_pw_show_4.setText("·");
                        break;
                    case 5:
                        tv_pw_show_5.setText("·");
                        break;
                    case 6:
                        tv_pw_show_6.setText("·");
                        break;
                }
            }
            else {
                switch(i){
                    case 1:
                        tv_pw_show_1.setText("");
                        break;
                    case 2:
                        tv_pw_show_2.setText("");
                        break;
                    case 3:
                        tv_pw_show_3.setText("");
                        break;
                    case 4:
                        tv_pw_show_4.setText("");
                        break;
                    case 5:
                        tv_pw_show_5.setText("");
                        break;
                    case 6:
                        tv_pw_show_6.setText("");
                        break;
                }
            }
            // The button is highlighted and enabled only at length 6; any shorter entry greys it
            // out and disables it again.
            if (l==6){
                tv_go_next.setTextColor(getResources().getColor(R.color.white));
                tv_go_next.setBackgroundColor(getResources().getColor(R.color.maincolor));
                tv_go_next.setClickable(true);
            }
            else {
                tv_go_next.setTextColor(getResources().getColor(R.color.wallet_text_gray));
                tv_go_next.setBackgroundColor(getResources().getColor(R.color.wallet_text_bg_gray));
                tv_go_next.setClickable(false);
            }
        }

    }


    /**
     * Sends the customer id and the SHA-1 of the entered digits to the server; the plain digits
     * are not included in the request.
     */
    private void checkOld(){
        RequestParams params = new RequestParams();
        params.addParameter("custid",SystemUtil.getCustomerID(this));
        // The server compares this hash, so setNew() must hash the same way for a later
        // verification to match.
        params.addParameter("oldcode",StringUtil.sha1(password));
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this, "https://mobile.example:8443/appWallet/AppWallet!verifyOldPayCodeWallet", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String des = jsonObject.optString("description");
                int status = jsonObject.optInt("status");
                // Status 0 means the password matched.
                if (status==0){
                    //跳转链接
                    if (type.equals("finger")){
                        // In "finger" mode a match only confirms identity: the chosen fingerprint
                        // setting is saved and the screen closes without setting a new password.
                        GestureSPUtil.saveFingerPayStatus(WalletSetPasswordActivity.this,isChecked);
                        finish();
                    }
                    else {
                        // In "other" mode the user goes on to choose a new password. This screen
                        // stays open until the "pwsuccess" broadcast closes it.
                        Intent i = new Intent(WalletSetPasswordActivity.this,WalletSetPasswordActivity.class);
                        i.putExtra("type","set");
                        i.putExtra("title",title);
                        startActivity(i);
                    }

                }
                else {
                    // On a rejected password the server's description is shown and the entry is
                    // cleared, which also disables the confirm button again.
                    ToastCenterUtil.errorShowShort(WalletSetPasswordActivity.this,des);
                    password="";
                    checkPassword();
                }
            }

            // A transport failure leaves the entry and screen unchanged.
            @Override
            public void onFailure() {

            }
        });
    }
    /**
     * Saves the confirmed password as its SHA-1 hash under "newcode" for the current customer.
     */
    private void setNew(){
        RequestParams params = new RequestParams();
        params.addParameter("custid",SystemUtil.getCustomerID(this));
        params.addParameter("newcode",StringUtil.sha1(password));
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this, "https://mobile.example:8443/appWallet/AppWallet!setPayCodeWallet", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String des = jsonObject.optString("description");
                int status = jsonObject.optInt("status");
                // On success the broadcast closes every registered instance of this screen,
                // including this one; finish() here closes this screen directly as well.
                if (status==0){
                    //通知密码设置成功，关闭相关页面
                    Intent i = new Intent();
                    i.setAction("pwsuccess");
                    sendBroadcast(i);
                    finish();
                }
                else {
                    // On refusal the server's message is shown and the screen stays open with the
                    // entry intact.
                    ToastCenterUtil.errorShowShort(WalletSetPasswordActivity.this,des);
                }
            }
            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 收到密码设置成功广播后关闭页面
     */
    BroadcastReceiver br;
    /**
     * Pairs with the registerReceiver call in onCreate, so a closed screen no longer receives
     * "pwsuccess".
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(br);
        super.onDestroy();
    }
}
