/*
 * Confirms a wallet operation by fingerprint, with a payment-password screen as the fallback.
 * onCreate copies the operation's details from the launching Intent and binds a FingerprintCore to
 * mResultListener, whose callbacks drive the rest of the flow. A successful scan switches on type:
 * it either returns a result code to the caller or sends one of three server requests. Failures
 * count toward a limit of five and offer byTypeStartActivity, which passes the same details to
 * WalletEnterPasswordActivity. Every exit goes through the overridden finish, which releases the
 * fingerprint core.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.FingerprintCore;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class FingerOrPasswordActivity extends BaseActivity {

    private RelativeLayout auth;
    private TextView tv_password;
    private TextView auth_text;
    private TextView tv_no;
    /**
     * Failed scans so far. onAuthenticateFailed compares this with 5, so the fifth failure ends
     * fingerprint use on this screen.
     */
    private int num = 0;// 验证次数
    /**
     * Chooses the operation in both onAuthenticateSuccess and byTypeStartActivity, which match
     * "yajindikou", "jiaoyajin", "tuiyajin" and "tixian" exactly. An unmatched value gets result
     * code 1 on success, and byTypeStartActivity does nothing with it.
     */
    private String type;
    private final String fingerOrPassword = "fingerOrPassword";
    /**
     * onCreate replaces this initial value with the "resourse" extra, so it is null when the
     * caller sends none. onBackPressed is the only reader.
     */
    private String resource = fingerOrPassword;
    private String sumdetail;//交易组成
    private String note;//备注
    private String custno;//提现的时候的账号
    private String custname;//提现的时候的户名
    private String tradeTotal;//交易的金额
    /**
     * Read from the same "tradeTotal" extra as tradeTotal. walletPay and the "jiaoyajin" password
     * route use this copy, and the other routes use tradeTotal.
     */
    private String needRechargePrice; //传递的金额
    private FingerprintCore mFingerprintCore;
    private boolean fingerAttemptsUsedUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_password_pay);
        // The key is spelled "resourse" here, and the launcher must put the extra under that exact
        // key.
        resource = getIntent().getStringExtra("resourse");
        type = getIntent().getStringExtra("type");
        sumdetail = getIntent().getStringExtra("sumdetail");        //交易组成
        note = getIntent().getStringExtra("note");                      //备注
        tradeTotal = getIntent().getStringExtra("tradeTotal");          //金额
        custno = getIntent().getStringExtra("custno");                  //卡号
        custname = getIntent().getStringExtra("custname");              //户名
        needRechargePrice = getIntent().getStringExtra("tradeTotal");
        // From here on, progress in this screen comes only from mResultListener's callbacks and
        // the two click listeners.
        initFingerprintCore();
        auth = (RelativeLayout) findViewById(R.id.auth);
        tv_password = (TextView) findViewById(R.id.tv_password);
        auth_text = (TextView) findViewById(R.id.auth_text);
        tv_no = (TextView) findViewById(R.id.tv_no);
        // Closes without calling setResult, so the caller receives Android's default cancelled
        // result.
        tv_no.setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化指纹识别管理类
     */
    private void initFingerprintCore() {
        mFingerprintCore = new FingerprintCore(this, true);
        mFingerprintCore.setFingerprintManager(mResultListener);
    }

    /**********************************************  指纹识别监听器  *************************************************/

    private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
        @Override
        public void onAuthenticateSuccess() {
            // type must be non-null here, because a switch on a String calls hashCode on it.
            switch (type) {
                case "yajindikou":          //押金抵扣
                    // Result code 1 reports a passed scan. No request is sent here for this type.
                    setResult(1);
                    finish();
                    break;
                case "jiaoyajin":    //交押金
                    walletPay();
                    finish();
                    break;
                case "tuiyajin":    //退押金
                    returnPayment();
                    finish();
                    break;
                case "tixian":    //提现
                    fingerPay();
                    finish();
                    break;
                default:
                    setResult(1);
                    finish();
                    break;
            }
        }

        @Override
        public void onAuthenticateFailed(int helpId) {
            // For example, after the first failure num is 1 and the prompt shows 4 attempts left.
            // The fifth failure makes num 5 and takes the else branch.
            num++;
            if (num < 5) {
                auth_text.setTextColor(
                        getResources().getColor(R.color.red));
                auth_text.setText("指纹验证失败,还有" + (5 - num) + "次验证次数");
                // Each failure shows the password option and its divider, then attaches a new
                // click listener that replaces the previous one.
                tv_password.setVisibility(View.VISIBLE);
                LinearLayout ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
                View tv_view = ll_cancle.findViewById(R.id.tv_view);
                tv_view.setVisibility(View.VISIBLE);
                tv_password.setOnClickListener(new View.OnClickListener() {// 密码验证
                    @Override
                    public void onClick(View v) {
                        byTypeStartActivity();
                    }
                });
            } else {
                fingerAttemptsUsedUp = true;
                // Hides the fingerprint prompt so that only the limit dialog stays on screen.
                auth.setVisibility(View.GONE);
                DialogUtil.showMsgDialog(FingerOrPasswordActivity.this,
                        "指纹验证次数达到上限，此功能已关闭，请用密码支付！", new DialogListener() {
                            @Override
                            public void onClick() {
                              // byTypeStartActivity may call finish, but this method continues, so
                              // the finger-pay status is still saved as false.
                              byTypeStartActivity();
                                GestureSPUtil.saveFingerPayStatus(FingerOrPasswordActivity.this, false);
                            }
                        });
            }
        }

        // Errors are ignored, so the screen stays open until the user cancels or picks password
        // entry.
        @Override
        public void onAuthenticateError(int errMsgId, CharSequence errString) {

        }

        @Override
        public void onAuthenticateHelp(int helpMsgId) {
            switch (helpMsgId) {
                // Only an insufficient-image acquisition changes the prompt text. All other help
                // codes leave it unchanged.
                case FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT:
                    auth_text.setText("正在验证…");
                    break;
                default:
                    break;
            }
        }
    };

    /**********************************************  指纹识别相关  *************************************************/

    /**
     * 取消指纹识别
     */
    private void cancelFingerprintRecognition() {
        // The null check lets finish run more than once: after the first release the field is
        // null, so later calls skip this block.
        if (mFingerprintCore != null) {
            // Cancels only a scan that is in progress, before destroying the core.
            if (mFingerprintCore.isAuthenticating())
                mFingerprintCore.cancelAuthenticate();
            mFingerprintCore.onDestroy();
            mFingerprintCore = null;
        }
    }

    /**
     * 按类型跳转到密码验证
     */
    public void byTypeStartActivity() {
        // Each branch forwards the fields that its payment needs, then finishes so the password
        // screen replaces this one. A type that matches no branch leaves this screen open.
        if (type.equals("jiaoyajin")) {
            Intent intent = new Intent(activity, WalletEnterPasswordActivity.class);//输入支付密码
            intent.putExtra("type", "check");
            intent.putExtra("deposit", true);
            intent.putExtra("tradeTotal", needRechargePrice);
            startActivity(intent);
            finish();
        } else if (type.equals("tixian")) {
            Intent i = new Intent(this, WalletEnterPasswordActivity.class);
            i.putExtra("sumdetail", sumdetail);
            i.putExtra("custno", custno);
            i.putExtra("custname", custname);
            i.putExtra("note", note);
            i.putExtra("tradeTotal", tradeTotal);
            // The password screen gets "W" on this route and "D" on the "tuiyajin" route as its
            // own type extra.
            i.putExtra("type", "W");
            startActivity(i);
            finish();
        } else if (type.equals("tuiyajin")) {
            Intent i = new Intent(this, WalletEnterPasswordActivity.class);
            i.putExtra("tradeTotal", tradeTotal);
            i.putExtra("sumdetail", sumdetail);
            i.putExtra("note", note);
            i.putExtra("type", "D");
            startActivity(i);
            finish();
        } else if (type.equals("yajindikou")) {
            // Result code 3, as opposed to 1 on a passed scan, tells the caller that the user
            // chose password entry.
            setResult(3);
            finish();
        }

    }

    /**
     * 钱包提现
     */
    public void fingerPay() {
        // Builds the withdrawal from the Intent extras and the user id. custcode is
        // StringUtil.sha1 of the user id followed by sumdetail; for id 42 and sumdetail "A" the
        // hashed text is "42A".
        RequestParams params = new RequestParams();// 请求参数
        params.addParameter("custid", AppAplication.getInstance().getUserId_2());
        params.addParameter("custcode", StringUtil.sha1(AppAplication.getInstance().getUserId_2() + sumdetail));
        params.addParameter("totalsum", tradeTotal);
        params.addParameter("tradenote", note);
        params.addParameter("sumdetail", sumdetail);
        params.addParameter("custno", custno);
        params.addParameter("custname", custname);

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this,
                "https://app.server.example:8443/appWallet/AppWallet!submitWalletList", params,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String description = jsonObject.optString("description");
                        int status = jsonObject.optInt("status");
                        // Status 0 means accepted, and the nested response supplies reachTime and
                        // tardeRecordId for the success screen. Any other status shows description
                        // as an error toast.
                        if (status == 0) {
                            JSONObject response = jsonObject.optJSONObject("response");
                            String reachTime = response.optString("reachTime");
                            String tardeRecordId = response.optString("tardeRecordId");
                            Intent i = new Intent(FingerOrPasswordActivity.this, WalletWithdrawSuccessActivity.class);
                            i.putExtra("reachTime", reachTime);
                            i.putExtra("tardeRecordId", tardeRecordId);
                            startActivity(i);
                        } else {
                            ToastCenterUtil.errorShowShort(FingerOrPasswordActivity.this, description);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * 使用钱包支付押金（充值）
     */
    private void walletPay() {
        // Pays the deposit from the wallet. The hashed text is the customer id from SystemUtil
        // followed by needRechargePrice, unlike the other two requests, which use AppAplication's
        // user id followed by sumdetail.
        RequestParams params = new RequestParams();// 请求参数
        params.addParameter("custid", SystemUtil.getCustomerID(activity));
        params.addParameter("payRecharge", needRechargePrice);
        params.addParameter("custcode", StringUtil
                .sha1(SystemUtil.getCustomerID(activity) + needRechargePrice));

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(activity, "http://app.server.example/appWallet/AppWallet!walletMoneyToRecharge", params,
                new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            LogUtils.i("钱包余额支付押金：", response.toString());

                            JSONObject object = response.optJSONObject("response");
                            // Success needs both status 0 and dealResult "success". If the nested
                            // response is absent, the NullPointerException from object.optString
                            // falls into the catch, which shows the top-level description.
                            if (response.optInt("status") == 0
                                    && object.optString("dealResult").equals("success")) {

                                ToastCenterUtil.sucessShowLong(FingerOrPasswordActivity.this, "押金支付成功！");
                                // Broadcasts the "depositFinished" action, so any receiver
                                // registered for it learns that the deposit was paid.
                                FingerOrPasswordActivity.this.sendBroadcast(new Intent(
                                        "depositFinished"));
                                FingerOrPasswordActivity.this.finish();

                            } else {
                                ToastCenterUtil.warningShowShort(FingerOrPasswordActivity.this, object.optString("dealResultDesc"));
                            }

                        } catch (Exception e) {
                            ToastCenterUtil.errorShowShort(FingerOrPasswordActivity.this, response.optString("description"));
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastCenterUtil.warningShowShort(FingerOrPasswordActivity.this, "网络请求超时");
                    }
                });
    }

    /**
     * 追加金额到钱包（退押金）
     */
    public void returnPayment() {
        // Sends the same fields as fingerPay except custno and custname. On status 0, only
        // description and reachTime are passed to DepositBackSuccessActivity.
        RequestParams params = new RequestParams();// 请求参数
        params.addParameter("custid", AppAplication.getInstance().getUserId_2());
        params.addParameter("custcode", StringUtil.sha1(AppAplication.getInstance().getUserId_2() + sumdetail));
        params.addParameter("totalsum", tradeTotal);
        params.addParameter("tradenote", note);
        params.addParameter("sumdetail", sumdetail);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this,
                "https://app.server.example:8443/appWallet/AppWallet!submitRechargeWalletList", params,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String description = jsonObject.optString("description");
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject response = jsonObject.optJSONObject("response");
                            String reachTime = response.optString("reachTime");
                            String tardeRecordId = response.optString("tardeRecordId");
                            Intent i = new Intent(FingerOrPasswordActivity.this, DepositBackSuccessActivity.class);
                            i.putExtra("description", description);
                            i.putExtra("reachTime", reachTime);
                            startActivity(i);
                        } else {
                            ToastCenterUtil.errorShowShort(FingerOrPasswordActivity.this, description);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen in either case, through the overridden finish.
        if (fingerOrPassword.equals(resource)) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * 关闭时淡出并释放指纹识别
     */
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition applies to the transition that the finish call just before it
        // started.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Stops and destroys the fingerprint core, then drops this screen's reference to the
        // listener.
        cancelFingerprintRecognition();
        mResultListener = null;
    }

}
