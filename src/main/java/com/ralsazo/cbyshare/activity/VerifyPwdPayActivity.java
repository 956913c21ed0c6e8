/*
 * Balance-payment password keypad: shows the amount from the "tradeTotal" extra and collects up to
 * six digits through plus(). checkPassword() mirrors the entered length in six mask views. When
 * the sixth digit is entered, it posts the user id and the SHA-1 of the digits to the wallet
 * verify endpoint. Status 0 sets isOpen and closes the page; any other status clears the entry and
 * shows the server's description. finish() is overridden, so every close path returns RESULT_OK
 * with isOpen. A receiver registered in onCreate closes the page on withdraw or deposit-back
 * success broadcasts, and onDestroy unregisters it.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class VerifyPwdPayActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_close;
    TextView tv_pw_1;
    TextView tv_pw_2;
    TextView tv_pw_3;
    TextView tv_pw_4;
    TextView tv_pw_5;
    TextView tv_pw_6;
    TextView tv_pw_7;
    TextView tv_pw_8;
    TextView tv_pw_9;
    TextView tv_pw_0;
    RelativeLayout rl_pw_del;
    TextView tv_pw_show_1;
    TextView tv_pw_show_2;
    TextView tv_pw_show_3;
    TextView tv_pw_show_4;
    TextView tv_pw_show_5;
    TextView tv_pw_show_6;
    TextView tv_pw_price;
    TextView tv_detail_above;
    /**
     * Raw digits entered so far, from 0 to 6 characters; cleared after a rejected check.
     */
    String password = "";
    String tradeTotal = "";
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    BroadcastReceiver br;
    private boolean isOpen = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pwd_pay);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish(), so the caller still gets RESULT_OK, with
                // isOpen still false unless verification succeeded.
                finish();
            }
        });
        tv_pw_price = (TextView) findViewById(R.id.tv_pw_price);
        tv_detail_above = (TextView) findViewById(R.id.tv_detail_above);
        tradeTotal = getIntent().getStringExtra("tradeTotal");
        tv_detail_above.setText("余额支付");
        tv_pw_price.setText("¥" + tradeTotal);
        tv_pw_show_1 = (TextView) findViewById(R.id.tv_pw_show_1);
        tv_pw_show_2 = (TextView) findViewById(R.id.tv_pw_show_2);
        tv_pw_show_3 = (TextView) findViewById(R.id.tv_pw_show_3);
        tv_pw_show_4 = (TextView) findViewById(R.id.tv_pw_show_4);
        tv_pw_show_5 = (TextView) findViewById(R.id.tv_pw_show_5);
        tv_pw_show_6 = (TextView) findViewById(R.id.tv_pw_show_6);

        tv_pw_1 = (TextView) findViewById(R.id.tv_pw_1);
        tv_pw_2 = (TextView) findViewById(R.id.tv_pw_2);
        tv_pw_3 = (TextView) findViewById(R.id.tv_pw_3);
        tv_pw_4 = (TextView) findViewById(R.id.tv_pw_4);
        tv_pw_5 = (TextView) findViewById(R.id.tv_pw_5);
        tv_pw_6 = (TextView) findViewById(R.id.tv_pw_6);
        tv_pw_7 = (TextView) findViewById(R.id.tv_pw_7);
        tv_pw_8 = (TextView) findViewById(R.id.tv_pw_8);
        tv_pw_9 = (TextView) findViewById(R.id.tv_pw_9);
        tv_pw_0 = (TextView) findViewById(R.id.tv_pw_0);
        rl_pw_del = (RelativeLayout) findViewById(R.id.rl_pw_del);

        /**
         * 收到提现或退押金成功的广播时关闭页面
         */
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("withdrawsuccess");
        intentFilter.addAction("depositbacksuccess");
        // Either action closes the page through finish(), which still sends the isOpen result.
        registerReceiver(br, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // Maps each key view id to its digit. The delete key maps to the sentinel "#", which
        // plus() handles as backspace.
        int id = v.getId();
        if (id == R.id.tv_pw_1) {
            plus("1");
        } else if (id == R.id.tv_pw_2) {
            plus("2");
        } else if (id == R.id.tv_pw_3) {
            plus("3");
        } else if (id == R.id.tv_pw_4) {
            plus("4");
        } else if (id == R.id.tv_pw_5) {
            plus("5");
        } else if (id == R.id.tv_pw_6) {
            plus("6");
        } else if (id == R.id.tv_pw_7) {
            plus("7");
        } else if (id == R.id.tv_pw_8) {
            plus("8");
        } else if (id == R.id.tv_pw_9) {
            plus("9");
        } else if (id == R.id.tv_pw_0) {
            plus("0");
        } else if (id == R.id.rl_pw_del) {
            plus("#");
        }
    }

    /**
     * 拼接密码，判断是否满足条件
     */
    public void plus(String s) {
        // Backspace removes the last character; on an empty entry it leaves the string empty.
        if (s.equals("#")) {
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
            } else {
                password = "";
            }
            checkPassword();
        } else {
            // A digit entered after six is dropped. checkPassword still runs, so with six digits
            // already present the length-6 branch runs again.
            if (password.length() < 6) {
                password = password + s;
            }
            checkPassword();
        }
    }

    /**
     * 按密码长度更新密码位显示，满6位时校验密码
     */
    public void checkPassword() {
        int l = password.length();
        // Positions 1 to 6 are compared with the length. For length 3, show_1 to show_3 get "*"
        // and show_4 to show_6 are cleared.
        for (int i = 1; i < 7; i++) {
            if (i <= l) {
                switch (i) {
                    case 1:
                        tv_pw_show_1.setText("*");
                        break;
                    case 2:
                        tv_pw_show_2.setText("*");
                        break;
                    case 3:
                        tv_pw_show_3.setText("*");
                        break;
                    case 4:
                        tv_pw_show_4.setText("*");
                        break;
                    case 5:
                        tv_pw_show_5.setText("*");
                        break;
                    case 6:
                        tv_pw_show_6.setText("*");
                        break;
                }
            } else {
                switch (i) {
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
        }
        // A request is sent only when exactly six digits are present.
        if (l == 6) {
            RequestParams params = new RequestParams();
            params.addParameter("custid", AppAplication.getInstance().getUserId_2());
            // Only the SHA-1 of the digits is sent, together with the user id from the application
            // instance.
            params.addParameter("oldcode", StringUtil.sha1(password));
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendMallPostSSLRequest(VerifyPwdPayActivity.this, "https://wallet.example:8443/appWallet/AppWallet!verifyOldPayCodeWallet", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    int status = jsonObject.optInt("status");
                    String description = jsonObject.optString("description");
                    // Status 0 means the code was accepted. The server's description is shown as a
                    // toast whether it succeeds or fails.
                    if (status == 0) {
                        isOpen = true;
                        ToastCenterUtil.sucessShowShort(VerifyPwdPayActivity.this, description);
                        finish();
                    }else {
                        // Clearing the entry and calling checkPassword blanks all six masks; with
                        // length 0, no request is sent.
                        password = "";
                        checkPassword();
                        ToastCenterUtil.errorShowShort(VerifyPwdPayActivity.this, description);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish so that the caller receives isOpen.
        Intent i = new Intent();
        i.putExtra("isOpen",isOpen);
        setResult(RESULT_OK,i);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(br);
        super.onDestroy();
    }
}
