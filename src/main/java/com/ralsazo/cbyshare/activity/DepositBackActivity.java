/*
 * Lists the customer's deposit refund channels and collects a refund request from them. On
 * creation it loads the channel list from the wallet service and inflates one row per channel,
 * each holding an editable amount, the channel's refundable maximum and the purse and channel ids
 * in its own views. Tapping a row toggles its checkbox. The confirm button then walks every row,
 * validates the checked ones, sums their amounts and builds a comma-separated detail string, and
 * hands both to a fingerprint-or-password screen or a wallet password screen. A
 * "depositbacksuccess" broadcast, sent by DepositBackSuccessActivity, closes this activity.
 */
package com.ralsazo.cbyshare.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.DecimalInputTextWatcher;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositBackActivity extends BaseActivity implements View.OnClickListener {

    ImageView image_back;
    TextView title_muddle_text;
    EditText et_bz_detail;
    TextView tv_deposit_none, tv_deposit_back_ready, tv_sum, tv_returnNum;

    LinearLayout ll_deposit_back_items;
    LayoutInflater layoutInflater;
    RelativeLayout loading_layout;
    /**
     * Rebuilt from empty on every confirm tap. It holds one "purse:amount:channel:channel," entry
     * per checked row, and the trailing comma is cut off before it is sent on.
     */
    String sumdetail = "";
    String all;

    BroadcastReceiver br;
    /**
     * Refundable total from the last list response, shown in tv_sum. The confirm flow does not use
     * this value and sums the row amounts itself.
     */
    String totalMoney;
    /**
     * Formats the summed refund with exactly two decimals, so a total of 15.5 is sent as "15.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_back_activity);
        layoutInflater = getLayoutInflater();
        // The loading overlay stays visible until the list request ends; each success, error and
        // failure branch in getData hides it.
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

        tv_sum = (TextView) findViewById(R.id.tv_sum);

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("确认退押金");

        tv_deposit_none = (TextView) findViewById(R.id.tv_deposit_none);

        tv_deposit_back_ready = (TextView) findViewById(R.id.tv_deposit_back_ready);
        tv_deposit_back_ready.setOnClickListener(this);

        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        et_bz_detail = (EditText) findViewById(R.id.et_bz_detail);

        ll_deposit_back_items = (LinearLayout) findViewById(R.id.ll_deposit_back_items);

        // Closes this screen once the refund has been confirmed
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired or Android reports a leaked receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("depositbacksuccess");
        registerReceiver(br, intentFilter);


        // Row views are created only in this request's callback, so the list stays empty until the
        // response arrives.
        getData();


    }


    /**
     * Posts the customer id to the wallet service and, on status 0 with a response object, adds
     * one row per entry of userAccountList to ll_deposit_back_items. A non-zero status, a missing
     * response or a network failure shows a non-cancelable dialog whose button finishes the
     * activity, so the screen cannot be used without a loaded list.
     */
    public void getData() {
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this,
                "https://wallet.example:8443/appWallet/AppWallet!getWalletRechargeListToWithdraw", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String des = jsonObject.optString("description");
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            final JSONObject response = jsonObject.optJSONObject("response");
                            if (response != null) {

                                // A total of exactly "0.00" reveals the no-deposit notice, but
                                // rows are still built from the list below.
                                totalMoney = response.optString("totalMoney");
                                if (totalMoney == null) {
                                    tv_deposit_none.setVisibility(View.VISIBLE);
                                }
                                if (totalMoney.equals("0.00")) {
                                    tv_deposit_none.setVisibility(View.VISIBLE);
                                }
                                tv_sum.setText(totalMoney);
                                JSONArray userAccountList = response.optJSONArray("userAccountList");

                                for (int i = 0; i < userAccountList.length(); i++) {
                                    JSONObject userAccount = userAccountList.optJSONObject(i);

                                    String tradeChannelDesc = userAccount.optString("tradeChannelDesc");
                                    String tradeChannelCust = userAccount.optString("tradeChannelCust");
                                    String tradeChannelMoney = userAccount.optString("tradeChannelMoney");
                                    final String oneTradeChannelId = userAccount.optString("oneTradeChannelId");
                                    String tradeChannelCanExpendMoney = userAccount.optString("tradeChannelCanExpendMoney");
                                    final String onePurseNo = userAccount.optString("onePurseNo");
                                    // Inflated against the container without attaching, so the row
                                    // gets the container's layout params and is added explicitly
                                    // at the end of the loop.
                                    final LinearLayout ll_withdraw_item = (LinearLayout) layoutInflater.inflate(R.layout.deposit_back_item, ll_deposit_back_items, false);
                                    RelativeLayout rl_check_deposit = (RelativeLayout) ll_withdraw_item.findViewById(R.id.rl_check_deposit);
                                    // All rows share this activity as click listener. onClick
                                    // tells them apart by the id rl_check_deposit and uses the
                                    // clicked view to reach that row's checkbox.
                                    rl_check_deposit.setOnClickListener(DepositBackActivity.this);
                                    TextView tv_cust = (TextView) ll_withdraw_item.findViewById(R.id.tv_cust);
                                    tv_cust.setText("退回方式");
                                    TextView tv_cust_user = (TextView) ll_withdraw_item.findViewById(R.id.tv_cust_user);
                                    tv_cust_user.setText(tradeChannelCust);
                                    final EditText et_num = (EditText) ll_withdraw_item.findViewById(R.id.et_num);
                                    // The amount field starts at the channel's refundable maximum,
                                    // so a checked row left untouched requests the full amount.
                                    et_num.setText(tradeChannelCanExpendMoney);
                                    et_num.setTextColor(getResources().getColor(R.color.textcolor_set));

                                    et_num.addTextChangedListener(new DecimalInputTextWatcher(et_num, 2));

                                    TextView tv_returnNum = (TextView) ll_withdraw_item.findViewById(R.id.tv_returnNum);
                                    // tv_returnNum keeps the untouched maximum, and onClick
                                    // compares the edited amount against it: an entry of 120
                                    // against a maximum of 100 is rejected.
                                    tv_returnNum.setText(tradeChannelCanExpendMoney);
                                    ImageView iv_img = (ImageView) ll_withdraw_item.findViewById(R.id.iv_img);
                                    // Tapping the row's image moves focus to the amount field with
                                    // the cursor at the end and toggles the soft keyboard.
                                    iv_img.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            et_num.requestFocus();
                                            et_num.setSelection(et_num.getText().length());
                                            InputMethodManager imm = (InputMethodManager) et_num.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        }
                                    });
                                    // Purse number and channel id are kept in the row's own text
                                    // views so that onClick can read them back per row when
                                    // building sumdetail.
                                    TextView tv_onePurseNo = (TextView) ll_withdraw_item.findViewById(R.id.tv_onePurseNo);
                                    tv_onePurseNo.setText(onePurseNo);
                                    TextView tv_oneTradeChannelId = (TextView) ll_withdraw_item.findViewById(R.id.tv_oneTradeChannelId);
                                    tv_oneTradeChannelId.setText(oneTradeChannelId);
                                    ll_deposit_back_items.addView(ll_withdraw_item);
                                }
                                loading_layout.setVisibility(View.GONE);
                            } else {
                                // Status 0 without a response object is handled like an error: the
                                // server description is shown, and confirming it closes the
                                // screen.
                                AlertDialog ad = DialogUtil.showMsgDialog(DepositBackActivity.this, des, new DialogListener() {
                                    @Override
                                    public void onClick() {
                                        DepositBackActivity.this.finish();

                                    }
                                });
                                // Non-cancelable, so the back key cannot dismiss the dialog and
                                // leave the screen open without rows.
                                ad.setCancelable(false);
                                loading_layout.setVisibility(View.GONE);
                            }
                        } else {
                            AlertDialog ad = DialogUtil.showMsgDialog(DepositBackActivity.this, des, new DialogListener() {
                                @Override
                                public void onClick() {
                                    DepositBackActivity.this.finish();

                                }
                            });
                            ad.setCancelable(false);
                            loading_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure() {
                        loading_layout.setVisibility(View.GONE);
                        AlertDialog ad = DialogUtil.showMsgDialog(DepositBackActivity.this, "网络异常，请稍后重试！", new DialogListener() {
                            @Override
                            public void onClick() {
                                DepositBackActivity.this.finish();
                            }
                        });
                        ad.setCancelable(false);
                    }


                });


    }

    /**
     * Handles the back buttons, the confirm button and the per-row check toggles, all routed here
     * by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();

        } else if (id == R.id.back) {
            finish();

        } else if (id == R.id.tv_deposit_back_ready) {
            // Disabled during validation so repeated taps cannot start a second flow. Every exit
            // path below re-enables it, either directly or from the error dialog's button.
            tv_deposit_back_ready.setClickable(false);
            double total = 0;
            sumdetail = "";
            int count = ll_deposit_back_items.getChildCount();


            // Rows are checked in order, and the first invalid checked row ends the whole tap, so
            // no partial total is sent.
            for (int i = 0; i < count; i++) {
                View view = ll_deposit_back_items.getChildAt(i);
                CheckBox cb_deposit = (CheckBox) view.findViewById(R.id.cb_deposit);
                if (cb_deposit.isChecked()) {
                    TextView tv_onePurseNo = (TextView) view.findViewById(R.id.tv_onePurseNo);
                    TextView tv_oneTradeChannelId = (TextView) view.findViewById(R.id.tv_oneTradeChannelId);

                    String onePurseNo = tv_onePurseNo.getText().toString();
                    String oneTradeChannelId = tv_oneTradeChannelId.getText().toString();

                    EditText et_num = (EditText) view.findViewById(R.id.et_num);
                    String et_price = et_num.getText().toString();
                    TextView tv_returnNum = (TextView) view.findViewById(R.id.tv_returnNum);
                    String tv_price = tv_returnNum.getText().toString();
                    // An empty amount is rejected before any parsing, because Double.parseDouble
                    // throws on empty text.
                    if (et_price.equals("")) {
                        DialogUtil.showMsgDialog(this, "请重新输入押金金额！", new DialogListener() {
                            @Override
                            public void onClick() {
                                tv_deposit_back_ready.setClickable(true);
                            }
                        });
                        return;
                    }
                    if (et_price.equals("0")) {
                        DialogUtil.showMsgDialog(this, "退款金额必须大于0，请重新输入退回金额！", new DialogListener() {
                            @Override
                            public void onClick() {
                                tv_deposit_back_ready.setClickable(true);
                            }
                        });
                        return;
                    }
                    // Both texts are parsed as doubles. With a maximum of "100.00", an entry of
                    // "100" passes and "100.01" is rejected.
                    if (Double.parseDouble(et_price) > Double.parseDouble(tv_price)) {
                        DialogUtil.showMsgDialog(this, "退款金额不能大于最高押金金额，请重新输入退回金额！", new DialogListener() {
                            @Override
                            public void onClick() {
                                tv_deposit_back_ready.setClickable(true);
                            }
                        });
                        return;
                    }

                    // parseRowAmount parses the same text again, so the value added here matches the
                    // one written into sumdetail.
                    total += parseRowAmount(view);


                    // Each entry is the purse number, the amount, then the channel id twice. For
                    // rows (P1, 10.5, C1) and (P2, 5, C2) the string becomes
                    // "P1:10.5:C1:C1,P2:5.0:C2:C2,", because the parsed double prints 5 as 5.0.
                    sumdetail += onePurseNo + ":" + parseRowAmount(view) + ":" + oneTradeChannelId + ":" + oneTradeChannelId + ",";
                }

            }
            String note = et_bz_detail.getText().toString();
            // With no row checked the loop adds nothing and total stays 0, so the user is asked to
            // pick at least one row.
            if (total == 0) {
                tv_deposit_back_ready.setClickable(true);
                ToastCenterUtil.warningShowShort(DepositBackActivity.this, "请至少选择一条信息进行操作！");
            } else {
                // The stored fingerprint-pay flag picks the confirmation screen. Both screens
                // receive the two-decimal total, the detail string without its trailing comma and
                // the note, each with a different type extra.
                if (GestureSPUtil.getFingerPayStatus(this)) {
                    Intent intent = new Intent(this, FingerOrPasswordActivity.class);
                    intent.putExtra("type", "tuiyajin");
                    intent.putExtra("tradeTotal", df.format(total));
                    // sumdetail cannot be empty here, because a non-zero total means at least one
                    // entry was appended.
                    intent.putExtra("sumdetail", sumdetail.substring(0, sumdetail.length() - 1));
                    intent.putExtra("note", note);
                    intent.putExtra("resource", "fingerOrPassword");
                    startActivity(intent);
                }
                else {
                    Intent i = new Intent(this, WalletEnterPasswordActivity.class);
                    i.putExtra("tradeTotal", df.format(total));
                    i.putExtra("sumdetail", sumdetail.substring(0, sumdetail.length() - 1));
                    i.putExtra("note", note);
                    i.putExtra("type", "D");
                    startActivity(i);

                }
                // Re-enabled right after launching the next screen, so returning to this screen
                // lets the user confirm again.
                tv_deposit_back_ready.setClickable(true);
            }

        } else if (id == R.id.rl_check_deposit) {
            // v is the tapped row's layout, so these lookups find that row's own checkbox and
            // icon. The checkbox state is what the confirm loop reads; the icon only mirrors it.
            CheckBox cb_deposit = (CheckBox) v.findViewById(R.id.cb_deposit);
            ImageView iv_check = (ImageView) v.findViewById(R.id.iv_check);
            if (cb_deposit.isChecked()) {
                cb_deposit.setChecked(false);
                iv_check.setImageResource(R.mipmap.common_check_box);
            } else {
                cb_deposit.setChecked(true);
                iv_check.setImageResource(R.mipmap.common_checked_box);
            }
        }
    }


    /**
     * Reads and parses the row's amount field. Non-numeric text makes Double.parseDouble throw
     * NumberFormatException, so both call sites run only after the row has passed the checks in
     * onClick.
     */
    private double parseRowAmount(View v) {
        EditText et_num = (EditText) v.findViewById(R.id.et_num);
        return Double.parseDouble(et_num.getText().toString());

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate before the activity is torn down.
        unregisterReceiver(br);
        super.onDestroy();
    }
}
