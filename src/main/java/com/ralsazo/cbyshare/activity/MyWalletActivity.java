/*
 * Shows the wallet summary screen. onCreate binds the text views and clickable rows, then getData
 * posts the customer id to the wallet endpoint and fills the total, lease and give text from the
 * reply's "response" object when status is 0. Row clicks open the detail, withdraw and charge
 * screens. onResume fetches again on every return except the first, which the isCreate flag skips
 * because onCreate has already loaded. When custStatus is "first", a dialog either closes the
 * screen or opens CheckPhoneActivity to set a pay password.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays true until the first onResume, which runs right after onCreate; clearing it there
     * keeps that resume from sending a second request.
     */
    boolean isCreate = true;

    TextView title_muddle_text;
    RelativeLayout rl_withdraw, rl_charge, rl_trade_detail;
    TextView tvMoneyDes, tv_totle_money, tv_deposit_now, tv_deposit_available;
    ImageView image_back;

    /**
     * Written only by the getData success callback, so each field holds the last value the server
     * sent; optString makes a missing key an empty string rather than null.
     */
    String rechargeStatus, backStatus, rechargeDesc, allLeasePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);
        title_muddle_text = (TextView)findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("我的钱包");
        tv_totle_money = (TextView)findViewById(R.id.tv_totle_money);
        tv_deposit_now = (TextView)findViewById(R.id.tv_deposit_now);
        tvMoneyDes = (TextView)findViewById(R.id.tvMoneyDes);
        tv_deposit_available = (TextView)findViewById(R.id.tv_deposit_available);
        image_back = (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        rl_trade_detail = (RelativeLayout)findViewById(R.id.rl_trade_detail);
        rl_trade_detail.setOnClickListener(this);

        rl_withdraw = (RelativeLayout)findViewById(R.id.rl_withdraw);
        rl_withdraw.setOnClickListener(this);
        rl_charge = (RelativeLayout)findViewById(R.id.rl_charge);
        rl_charge.setOnClickListener(this);

        // The first load happens here, which is why onResume ignores its first call.
        getData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each branch either finishes this screen or starts
        // exactly one other activity.
        int rId = v.getId();
        if (rId == R.id.image_back) {
            finish();
        } else if (rId == R.id.back) {
            finish();
        } else if (rId == R.id.rl_trade_detail) {
            Intent wallet_detail = new Intent(this, WalletDetailActivity.class);
            startActivity(wallet_detail);
        } else if (rId == R.id.rl_withdraw) {
            Intent withdraw = new Intent(this, WalletWithdrawActivity.class);
            startActivity(withdraw);
        } else if (rId == R.id.rl_charge) {
            Intent charge = new Intent(this, WalletChargeActivity.class);
            startActivity(charge);
        } else if (rId == R.id.rl_deposit_charge) {
            Intent recharge = new Intent(this, DepositActivity.class);
            // DepositActivity is told the pay password status is "N" through this extra.
            recharge.putExtra("payPwdStatus", "N");
            startActivity(recharge);
        } else if (rId == R.id.rl_deposit_back) {
            Intent back = new Intent(this, DepositBackActivity.class);
            startActivity(back);
        }
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        // The dialog opened here is closed by dismssDialog in both onSuccess and onFailure, so it
        // goes away whichever way the request ends.
        ProgressDialogUtils.showDialog(this);
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this, "https://api.example:8443/appWallet/AppWallet!toWalletMainPage", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();
                String des = jsonObject.optString("description");
                // optInt returns 0 when "status" is missing or not a number, so such a reply takes
                // the success branch.
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject response = jsonObject.optJSONObject("response");
                    String totalMoney = response.optString("totalMoney");// 账户总金额
                    // Declared final because the second dialog listener reads it and forwards it
                    // as the "type" extra.
                    final String custStatus = response.optString("custStatus");
                    tv_totle_money.setText(totalMoney);
                    tvMoneyDes.setText(response.optString("giveStr"));
                    rechargeStatus = response.optString("rechargeStatus");// 充值状态
                    backStatus = response.optString("backStatus");// 提现状态
                    allLeasePrice = response.optString("allLeasePrice");// 总租金
                    String selfLeasePrice = response.optString("selfLeasePrice");// 当前可用租金
 
                    // The total lease price goes to tv_deposit_now and the currently usable lease
                    // price to tv_deposit_available.
                    tv_deposit_now.setText(allLeasePrice);
                    tv_deposit_available.setText(selfLeasePrice);
                    rechargeDesc = response.optString("rechargeDesc");// 充值描述

                    if (rechargeStatus.equals("Y")) {
                    }
                    // 如果是第一次进入钱包,则进行设置支付密码
                    if (custStatus.equals("first")) {
                        // The listener that finishes the activity is passed first and the one
                        // opening CheckPhoneActivity second, in the same order as the labels "取消"
                        // and "去设置".
                        DialogUtil.showCustomMsgDialog(MyWalletActivity.this, "取消", "去设置", "为了您的账户安全，请先设置支付密码!", new DialogListener() {
                            @Override
                            public void onClick() {
                                MyWalletActivity.this.finish();
                            }
                        }, new DialogListener() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(MyWalletActivity.this, CheckPhoneActivity.class);
                                // Inside this branch custStatus is always "first", so that is the
                                // type CheckPhoneActivity receives.
                                intent.putExtra("type", custStatus);
                                intent.putExtra("title", "支付密码");
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    // On a nonzero status, the server's own description text becomes the warning
                    // toast.
                    ToastCenterUtil.warningShowShort(MyWalletActivity.this, des);
                }
            }

            @Override
            public void onFailure() {
                // A failed request only closes the dialog; the views and fields keep whatever
                // values they had before.
                ProgressDialogUtils.dismssDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from the withdraw or charge screen, call getData so the
        // balances shown reflect any change made there.
        if (isCreate) {
            isCreate = false;
        } else {
            getData();
        }
    }
}
