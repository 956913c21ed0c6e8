/*
 * Runs a six-digit payment-PIN keypad for the wallet and submits the PIN to the server once all
 * six digits are entered. Key taps go through onClick to plus, which edits the password string,
 * and checkPassword redraws the masked slots. At six digits, checkPassword sends a SHA-1 of the
 * PIN to one of four requests chosen by the "type" extra. Failed answers count down verifyNum,
 * which is saved through AppAplication and restored by setPasswordTimeCount on the next open, so
 * the five-try limit and its ten-minute lock carry across screens. onCreate also checks the wallet
 * status, and onResume repeats that check on later resumes.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**钱包输入密码页面
 *
 */
public class WalletEnterPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * tv_pw_show_1 to tv_pw_show_6 are the six masked slots, filled left to right by
     * checkPassword; tv_pw_1 to tv_pw_0 are the digit keys that onClick maps to plus.
     */
    TextView tv_pw_show_1, tv_pw_show_2, tv_pw_show_3, tv_pw_show_4, tv_pw_show_5, tv_pw_show_6, tv_pw_1, tv_pw_2, tv_pw_3, tv_pw_4, tv_pw_5, tv_pw_6, tv_pw_7, tv_pw_8, tv_pw_9, tv_pw_0;
    /**
     * Delete key; onClick turns it into the "#" sentinel for plus.
     */
    RelativeLayout rl_pw_del;
    /**
     * Digits entered so far, kept between 0 and 6 characters by plus; only its SHA-1 is put into
     * request parameters.
     */
    String password = "";
    String sumdetail = "";
    /**
     * Chooses the action taken at six digits and the header text: "W", "D", "check" or
     * "fromVerifyFingerPay"; onCreate calls equals on it, so the starting intent must supply it.
     */
    String type;
    String custno = "";
    String custname = "";
    String note = "";
    String tradeTotal = "";
    /**
     * Read only by the "check" header setup in onCreate; when false, the price is hidden.
     */
    boolean deposit = false;
    /**
     * True until the first onResume, so that first resume skips a second checkStatus right after
     * the one onCreate started.
     */
    boolean isCreate = true;
    /**
     * Tries left before lock; decremented on every answered verification request and rebuilt from
     * the stored "time;count" record by setPasswordTimeCount.
     */
    private int verifyNum = 5;//剩余密码验证次数

    ImageView iv_close;
    TextView tv_detail_above;
    TextView tv_pw_price;
    /**
     * Closes this screen when a withdrawal or deposit-refund success broadcast arrives; registered
     * in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver br;
    /**
     * Covers the keypad until checkStatus gets status 0; onResume shows it again before each
     * re-check.
     */
    RelativeLayout loading_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_enter_passord_activity);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_pw_price = (TextView) findViewById(R.id.tv_pw_price);
        tv_detail_above = (TextView) findViewById(R.id.tv_detail_above);
        // The withdrawal, deposit and check flows send these extras; a missing string extra comes
        // back as null.
        type = getIntent().getStringExtra("type");
        sumdetail = getIntent().getStringExtra("sumdetail");
        note = getIntent().getStringExtra("note");
        tradeTotal = getIntent().getStringExtra("tradeTotal");
        deposit = getIntent().getBooleanExtra("deposit", false);
        // Only the withdrawal request sends custno and custname, so only that type reads them.
        if (type.equals("W")) {
            custno = getIntent().getStringExtra("custno");
            custname = getIntent().getStringExtra("custname");
        }
        // The second setText replaces the first when deposit is false: the price is hidden and the
        // header becomes the balance-payment text. With deposit true, the header stays as the
        // verify-password text and the price stays visible.
        if (type.equals("check")) {
            tv_detail_above.setText("验证密码");
            if(deposit == false){
                tv_pw_price.setVisibility(View.INVISIBLE);
                tv_detail_above.setText("余额支付") ;
            }
        }
        // Both setText calls run, so the header always ends as the balance-payment text, with the
        // price shown.
        if(type.equals("fromVerifyFingerPay")){
            tv_detail_above.setText("验证密码");
            tv_pw_price.setVisibility(View.VISIBLE);
            tv_detail_above.setText("余额支付") ;
        }
        // Prefixes the amount with the yuan sign, so a tradeTotal of "25" shows as "¥25"; a null
        // or empty amount clears the label.
        if(  TextUtils.isEmpty(tradeTotal))
        {
            tv_pw_price.setText("");
        }
        else
        {
            tv_pw_price.setText("¥"+tradeTotal);
        }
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
        // Any registered action closes this screen. Withdrawal success opens a result page and
        // leaves this screen open, so this receiver is what removes the PIN pad behind it.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("withdrawsuccess");//提现成功
        intentFilter.addAction("depositbacksuccess");//退押金成功
        registerReceiver(br,intentFilter);
        // checkStatus only starts an asynchronous request. The lock check and the restoring of the
        // try count below run at once, before the status answer comes back.
        checkStatus();
        // If the stored lock time is still running, the lock dialog is shown over the keypad as
        // soon as the screen opens.
        if(SystemUtil.isInPayLockTime(this)){
            showInPayLockTime();
        }
        setPasswordTimeCount();
    }

    @Override
    public void onClick(View v) {
        // Each digit key appends its digit; the delete layout passes "#", which plus treats as
        // backspace.
        switch (v.getId()) {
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
        }
    }

    /**
     * Backspace drops the last character, so "123" becomes "12". A digit is appended only while
     * fewer than six are held, so a seventh tap does nothing and cannot trigger a second
     * submission. Both branches call checkPassword to redraw the slots.
     */
    public void plus(String s) {// 如果点击的是删除键
        if (s.equals("#")) {
            // Deleting from an empty PIN leaves it empty but still refreshes the display.
            if (password.length() > 0) {
                // 如果密码的长度大于0，就删除一位密码，例如123变成12
                password = password.substring(0, password.length() - 1);
            } else {
                password = "";
            }
            checkPassword();
        } else {
            if (password.length() < 6) {
                password = password + s;
                checkPassword();
            }
        }
    }

    /**
     * Redraws all six slots from the current length. Slot i shows "*" when i is at most the length
     * and is blank otherwise, so a length of 3 gives "***" followed by three blanks. Reaching
     * exactly six digits triggers the request for the current type. A type other than the four
     * handled ones does nothing.
     */
    public void checkPassword() {
        // 当前输入密码的长度
        int l = password.length();
        for (int i = 1; i < 7; i++) {
            if (i <= l) {
                switch (i) {// 更新密码显示位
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
                switch (i) {// 清空未输入的密码显示位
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
        // Each branch below first checks the network, then shows a blocking progress dialog that
        // every callback dismisses.
        if (l == 6) {// 输入完密码
            if (type.equals("W")) { // 提现
                // When offline, the PIN is dropped and the screen closes instead of queuing the
                // request.
                if (!SystemUtil.isNetworkAvailable(WalletEnterPasswordActivity.this)) {
                    ToastCenterUtil.warningShowShort(WalletEnterPasswordActivity.this, "当前网络不可用");
                    finish();
                } else {
                    ProgressDialogUtils.showDialog(WalletEnterPasswordActivity.this, false);
                    RequestParams params = new RequestParams();
                    params.addParameter("custid", AppAplication.getInstance().getUserId_2());
                    // The server gets only the SHA-1 of the six digits; the withdrawal amount,
                    // note and detail go with it.
                    params.addParameter("code", StringUtil.sha1(password));
                    params.addParameter("totalsum", tradeTotal);
                    params.addParameter("tradenote", note);
                    params.addParameter("sumdetail", sumdetail);
                    params.addParameter("custno", custno);
                    params.addParameter("custname", custname);
                    HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                    String url = "https://api.wallet.example:8443/appWallet/AppWallet!submitWalletList";
                    httpUtils.sendMallPostSSLRequest(WalletEnterPasswordActivity.this, url, params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ProgressDialogUtils.dismssDialog();
                            // The count drops before status is read, so a successful answer uses
                            // up a try as well.
                            --verifyNum;
                            String des = jsonObject.optString("description");
                            int status = jsonObject.optInt("status");
                            // The success screen receives the arrival time and record id from the
                            // nested response object; this screen stays open until br receives
                            // "withdrawsuccess".
                            if (status == 0) {// 成功
                                JSONObject response = jsonObject.optJSONObject("response");
                                String reachTime = response.optString("reachTime");
                                String tardeRecordId = response.optString("tardeRecordId");
                                // 提现成功，进入提现成功页面
                                Intent i = new Intent(WalletEnterPasswordActivity.this, WalletWithdrawSuccessActivity.class);
                                i.putExtra("reachTime", reachTime);
                                i.putExtra("tardeRecordId", tardeRecordId);
                                WalletEnterPasswordActivity.this.startActivity(i);
                            } else {
                                // Starting from 5, the fifth wrong answer brings verifyNum to 0
                                // and shows the lock dialog instead of the retry dialog.
                                if(verifyNum <= 0){ //密码输入错误多次，开始限制钱包支付功能
                                    showOverTimeDialog();
                                }else{
                                    showPasswordErrorDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            ProgressDialogUtils.dismssDialog();
                        }
                    });
                }
            } else if (type.equals("D")) { // 押金
                if (!SystemUtil.isNetworkAvailable(WalletEnterPasswordActivity.this)) {
                    ToastCenterUtil.warningShowShort(WalletEnterPasswordActivity.this, "当前网络不可用");
                    finish();
                } else {
                    ProgressDialogUtils.showDialog(WalletEnterPasswordActivity.this, false);
                    RequestParams params = new RequestParams();
                    params.addParameter("custid", AppAplication.getInstance().getUserId_2());
                    params.addParameter("code", StringUtil.sha1(password));
                    params.addParameter("totalsum", tradeTotal);
                    params.addParameter("tradenote", note);
                    params.addParameter("sumdetail", sumdetail);
                    HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                    String url = "https://api.wallet.example:8443/appWallet/AppWallet!submitRechargeWalletList";
                    httpUtils.sendMallPostSSLRequest(WalletEnterPasswordActivity.this, url, params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ProgressDialogUtils.dismssDialog();
                            --verifyNum;
                            String des = jsonObject.optString("description");
                            int status = jsonObject.optInt("status");
                            if (status == 0) {// success
                                JSONObject response = jsonObject.optJSONObject("response");
                                String reachTime = response.optString("reachTime");
                                String tardeRecordId = response.optString("tardeRecordId");
                                // 成功后进入押金结果页面
                                Intent i = new Intent(WalletEnterPasswordActivity.this, DepositBackSuccessActivity.class);
                                i.putExtra("description", des);
                                i.putExtra("reachTime", reachTime);
                                WalletEnterPasswordActivity.this.startActivity(i);
                            } else {
                                if(verifyNum <= 0){ //密码输入错误多次，开始限制钱包支付功能
                                    showOverTimeDialog();
                                }else{
                                    showPasswordErrorDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            ProgressDialogUtils.dismssDialog();
                        }
                    });
                }
            } else if (type.equals("check")) {// 验证原支付密码
                if (!SystemUtil.isNetworkAvailable(WalletEnterPasswordActivity.this)) {
                    ToastCenterUtil.warningShowShort(WalletEnterPasswordActivity.this, "当前网络不可用");
                    finish();
                } else {
                    ProgressDialogUtils.showDialog(WalletEnterPasswordActivity.this, false);
                    RequestParams params = new RequestParams();
                    params.addParameter("custid", AppAplication.getInstance().getUserId_2());
                    params.addParameter("oldcode", StringUtil.sha1(password));
                    HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                    String url = "https://api.wallet.example:8443/appWallet/AppWallet!verifyOldPayCodeWallet";
                    httpUtils.sendMallPostSSLRequest(WalletEnterPasswordActivity.this, url, params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ProgressDialogUtils.dismssDialog();
                            --verifyNum;
                            int status = jsonObject.optInt("status");
                            String des = jsonObject.optString("description");
                            if (status == 0) {
                                Intent i = new Intent();
                                i.putExtra("result", "Y");
                                // 有支付金额时直接用余额支付
                                if (!TextUtils.isEmpty(tradeTotal)) {
                                    Log.i("has_payRecharge", "true");
                                    walletPay(getIntent().getStringExtra("tradeTotal"), password);
                                } else {
                                    setResult(1, i);
                                    finish();
                                }
                            } else {
                                if(verifyNum <= 0){ //密码输入错误多次，开始限制钱包支付功能
                                    showOverTimeDialog();
                                }else{
                                    showPasswordErrorDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            ProgressDialogUtils.dismssDialog();
                        }
                    });
                }
            }else if(type.equals("fromVerifyFingerPay")){//指纹支付设置前验证密码
                if (!SystemUtil.isNetworkAvailable(WalletEnterPasswordActivity.this)) {
                    ToastCenterUtil.warningShowShort(WalletEnterPasswordActivity.this, "当前网络不可用");
                    finish();
                } else {
                    ProgressDialogUtils.showDialog(WalletEnterPasswordActivity.this, false);
                    RequestParams params = new RequestParams();
                    params.addParameter("custid", AppAplication.getInstance().getUserId_2());
                    params.addParameter("oldcode", StringUtil.sha1(password));
                    HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                    String url = "https://api.wallet.example:8443/appWallet/AppWallet!verifyOldPayCodeWallet";
                    httpUtils.sendMallPostSSLRequest(WalletEnterPasswordActivity.this, url, params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ProgressDialogUtils.dismssDialog();
                            --verifyNum;
                            int status = jsonObject.optInt("status");
                            String des = jsonObject.optString("description");
                            if (status == 0) {
                                Intent i = new Intent();
                                i.putExtra("isOpen",true);
                                setResult(RESULT_OK, i);
                                ToastCenterUtil.sucessShowShort(WalletEnterPasswordActivity.this,des);
                                finish();
                            } else {
                                if(verifyNum <= 0){ //密码输入错误多次，开始限制钱包支付功能
                                    showOverTimeDialog();
                                }else{
                                    showPasswordErrorDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            ProgressDialogUtils.dismssDialog();
                        }
                    });
                }
            }
        }
    }

    /**显示密码错误提示框
     */
    private void showPasswordErrorDialog(){
        // Saves "millis;failures", where failures is 5 minus verifyNum, so 3 tries left stores a
        // count of 2. setPasswordTimeCount reads this back the next time the screen opens.
        AppAplication.getInstance().setPasswordTimeCount(System.currentTimeMillis() + ";" + (5 - verifyNum));
        // Retry clears the PIN and the mask for a new attempt; the other button opens the phone
        // check titled for a payment-PIN reset and closes this screen.
        DialogUtil.showCustomMsgDialog(WalletEnterPasswordActivity.this, "重试", "忘记密码",
                "您输入的支付密码有误，您还有" + verifyNum + "次机会", false, new DialogListener() {
                    @Override
                    public void onClick() {
                        password = "";
                        checkPassword();
                    }
                }, new DialogListener() {
                    @Override
                    public void onClick() {//重置密码
                        Intent i = new Intent(activity, CheckPhoneActivity.class);
                        i.putExtra("title", "重置支付密码");
                        startActivity(i);
                        finish();
                    }
                });
    }

    /**显示密码错误次数超限提示框
     */
    private void showOverTimeDialog(){
        // Records the lock start as the current millis; onCreate later checks it through
        // SystemUtil.isInPayLockTime to show the lock dialog.
        AppAplication.getInstance().setPayLockTime(String.valueOf(System.currentTimeMillis()));
        DialogUtil.showCustomMsgDialog(WalletEnterPasswordActivity.this, "重置密码", "稍后再试",
                "密码输入次数超过5次，密码支付功能暂时关闭，请重置密码或者10分钟后再试", false, new DialogListener() {
                    @Override
                    public void onClick() {
                        Intent i = new Intent(activity, CheckPhoneActivity.class);
                        i.putExtra("title", "重置支付密码");
                        startActivity(i);
                        finish();
                    }
                }, new DialogListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    /**密码支付锁定期间的提示框
     */
    private void showInPayLockTime(){
        // Minutes left are 10 minus SystemUtil.getPayLockTimeD(), so a return of 3 shows 7. Both
        // buttons close this screen; one first opens the PIN reset.
        DialogUtil.showCustomMsgDialog(WalletEnterPasswordActivity.this, "重置密码", "稍后再试",
                "密码支付功能暂时关闭，请重置密码或者等" + (10 - SystemUtil.getPayLockTimeD()) + "分钟再试", false, new DialogListener() {
                    @Override
                    public void onClick() {
                        Intent i = new Intent(activity, CheckPhoneActivity.class);
                        i.putExtra("title", "重置支付密码");
                        startActivity(i);
                        finish();
                    }
                }, new DialogListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    /**
     * 钱包余额支付押金
     * 支付成功后发送depositFinished广播
     *
     * @param needRechargePrice 支付金额
     * @param payCode 支付密码
     */
    private void walletPay(String needRechargePrice,String payCode) {
        // Pays the given amount from the wallet balance. Only status 0 together with dealResult
        // "success" counts as paid; that case shows a toast, broadcasts "depositFinished" and
        // closes the screen. Any other result shows dealResultDesc and leaves the screen open. If
        // the nested response object is missing, the optString call throws, and the catch shows
        // the top-level description instead.
        if (!SystemUtil.isNetworkAvailable(this)) {
            ToastCenterUtil.warningShowShort(this, "当前网络不可用");
            WalletEnterPasswordActivity.this.finish();
        } else {
            ProgressDialogUtils.showDialog(this, false);
            RequestParams params = new RequestParams();
            // The customer id here comes from SystemUtil.getCustomerID, while the PIN requests use
            // AppAplication.getUserId_2.
            params.addParameter("custid", SystemUtil.getCustomerID(activity));
            params.addParameter("payRecharge", needRechargePrice);
            params.addParameter("code", StringUtil.sha1(payCode));
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            String url = "https://api.wallet.example:8443/appWallet/AppWallet!walletMoneyToRecharge";
            httpUtils.sendMallPostSSLRequest(WalletEnterPasswordActivity.this, url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    ProgressDialogUtils.dismssDialog();
                    try {
                        LogUtils.i("钱包余额支付押金：", response.toString());
                        JSONObject object = response.optJSONObject("response");
                        if (response.optInt("status") == 0 && object.optString("dealResult").equals("success")) {
                            ToastCenterUtil.sucessShowLong(activity, "押金支付成功！");
                            WalletEnterPasswordActivity.this.sendBroadcast(new Intent("depositFinished"));
                            WalletEnterPasswordActivity.this.finish();
                        } else {
                            ToastCenterUtil.warningShowShort(activity, object.optString("dealResultDesc"));
                        }
                    } catch (Exception e) {
                        ToastCenterUtil.errorShowShort(activity, response.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    ProgressDialogUtils.dismssDialog();
                    // Unlike the PIN requests, a transport failure here also shows a timeout
                    // toast.
                    ToastCenterUtil.warningShowShort(activity, "网络请求超时");
                }
            });
        }

    }


    /**
     * 检查钱包的状态
     */
    private void checkStatus() {
        // Fetches the wallet main-page state for the customer. Status 0 removes the loading cover.
        // If custStatus is "first", no PIN has been set yet: cancel closes the screen, and the
        // other button opens the phone check with type "first" while this screen stays open. A
        // non-zero status shows the description and leaves the cover in place.
        if (!SystemUtil.isNetworkAvailable(this)) {
            ToastCenterUtil.warningShowShort(this, "当前网络不可用");
            finish();
        } else {
            ProgressDialogUtils.showDialog(this, false);
            RequestParams params = new RequestParams();
            params.addParameter("custid", SystemUtil.getCustomerID(this));
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            String url = "https://api.wallet.example:8443/appWallet/AppWallet!toWalletMainPage";
            httpUtils.sendMallPostSSLRequest(WalletEnterPasswordActivity.this, url, params, new ICallBack() {
                @Override
                public void onSuccess(final JSONObject jsonObject) {
                    ProgressDialogUtils.dismssDialog();
                    String des = jsonObject.optString("description");
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        loading_layout.setVisibility(View.GONE);
                        JSONObject response = jsonObject.optJSONObject("response");
                        final String custStatus = response.optString("custStatus");
                        if (custStatus.equals("first")) {// 需设置支付密码
                            DialogUtil.showCustomMsgDialog(WalletEnterPasswordActivity.this, "取消", "去设置", "为了您的账户安全，请先设置支付密码!", new DialogListener() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            }, new DialogListener() {
                                @Override
                                public void onClick() {//验证手机号码
                                    Intent i = new Intent(WalletEnterPasswordActivity.this, CheckPhoneActivity.class);
                                    i.putExtra("type", custStatus);
                                    i.putExtra("title", "支付密码");
                                    startActivity(i);
                                }
                            });
                        }
                    } else {
                        ToastCenterUtil.warningShowShort(WalletEnterPasswordActivity.this, des);
                    }
                }

                @Override
                public void onFailure() {
                    ProgressDialogUtils.dismssDialog();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from the PIN setup screen, show the cover again and
        // re-check the status, so a newly set PIN can be used at once.
        if (isCreate) {
            isCreate = false;
        } else {
            loading_layout.setVisibility(View.VISIBLE);
            checkStatus();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open from a pending request and unregisters br, which
        // onCreate registered; unregistering first ensures no finish broadcast reaches a destroyed
        // screen.
        ProgressDialogUtils.dismssDialog();
        unregisterReceiver(br);
        super.onDestroy();
    }

    /**设置密码验证次数
     */
    private void setPasswordTimeCount(){
        // Rebuilds verifyNum from the "millis;count" record. An empty record gives 5. A record
        // older than 600000 ms is cleared and gives 5. Otherwise verifyNum is 5 minus count, set
        // to 0 when count is 5 or more or negative. For example, two failures recorded 3 minutes
        // ago give 3 tries.
        String getPasswordTime = AppAplication.getInstance().getPasswordTimeCount();
        if(TextUtils.isEmpty(getPasswordTime)){
            verifyNum = 5;
        }else{
            //密码验证时间
            long passwordTime = Long.valueOf(getPasswordTime.split(";")[0]);
            Long nowTime = System.currentTimeMillis() ;
            //如果密码错误已经超过10分钟则密码验证次数恢复
            if((nowTime - passwordTime - 10 * 60 * 1000) > 0){
                AppAplication.getInstance().setPasswordTimeCount("");
                verifyNum = 5;
            }else{
                int passwordCount = Integer.valueOf(getPasswordTime.split(";")[1]);
                if(passwordCount >= 5 || passwordCount < 0){
                    verifyNum = 0;
                }else{
                    verifyNum = 5 - passwordCount ;
                }
            }
        }
    }
}
