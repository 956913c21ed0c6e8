/*
 * Shows the withdrawal confirmation screen and sends the user on to authorise it. onCreate reads
 * the customer and amount extras, parses the "data" JSON into a note, a total and one inflated row
 * per tradeList entry, and registers a receiver that closes the screen. onClick opens either the
 * fingerprint-or-password screen or the password screen, depending on a stored flag. It forwards
 * the values kept in the fields. The receiver registered in onCreate is unregistered in onDestroy,
 * so the two calls stay paired.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.GestureSPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletCheckWithdrawActviity extends BaseActivity implements View.OnClickListener {

    TextView title_muddle_text;
    ImageView image_back;
    TextView tv_bz_detail;
    TextView tv_withdraw_sum;
    LinearLayout ll_withdraw_check_items;

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    BroadcastReceiver br;
    /**
     * These start as empty strings and are overwritten in onCreate from the intent extras or the
     * parsed JSON, then read by onClick to fill the next screen's extras.
     */
    String sumdetail = "";
    String custno = "";
    String custname = "";
    String note = "";
    String tradeTotal = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_check_withdraw_actviity);
        // Taken once and reused to inflate every trade row in the loop below.
        LayoutInflater layoutInflater = getLayoutInflater();

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("确认提现信息");
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tv_bz_detail = (TextView) findViewById(R.id.tv_bz_detail);
        tv_withdraw_sum = (TextView) findViewById(R.id.tv_withdraw_sum);
        ll_withdraw_check_items = (LinearLayout) findViewById(R.id.ll_withdraw_check_items);

        // 提现成功后关闭本界面
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            };
        };
        // Any broadcast with the action "withdrawsuccess" finishes this screen while it is
        // registered, that is, between onCreate and onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("withdrawsuccess");
        registerReceiver(br, intentFilter);

        custno = getIntent().getStringExtra("custno");
        custname = getIntent().getStringExtra("custname");
        sumdetail = getIntent().getStringExtra("sumdetail");
        String data = getIntent().getStringExtra("data");

        // Any exception while parsing or building rows, such as data that is not valid JSON or a
        // missing tradeList, ends the loop and is only printed. Rows already added stay on screen.
        try {
            JSONObject jo = new JSONObject(data);
            note = jo.optString("tradeNote");
            tv_bz_detail.setText(note);
            tradeTotal = jo.optString("tradeTotal");
            tv_withdraw_sum.setText(tradeTotal);
            JSONArray tradeList = jo.optJSONArray("tradeList");
            for (int i = 0; i < tradeList.length(); i++) {
                JSONObject object = tradeList.optJSONObject(i);
                String tradeChannelId = object.optString("tradeChannelId");
                String tradeChannelCust = object.optString("tradeChannelCust");
                String sum = object.optString("sum");
                String reachTime = object.optString("reachTime");
                String account = object.optString("account");
                String notice = object.optString("notice");

                // The container is passed as parent with attachToRoot false, so the row's root
                // layout params are resolved against the container, and the row is added
                // explicitly with addView at the end of the iteration.
                LinearLayout ll_withdraw_item = (LinearLayout) layoutInflater
                        .inflate(R.layout.ll_withdraw_item,
                                ll_withdraw_check_items, false);
                LinearLayout ll_notice = (LinearLayout) ll_withdraw_item
                        .findViewById(R.id.ll_notice);
                TextView tv_cust = (TextView) ll_withdraw_item.findViewById(R.id.tv_cust);
                TextView tv_cust_user = (TextView) ll_withdraw_item.findViewById(R.id.tv_cust_user);//提现账户
                TextView tv_sum = (TextView) ll_withdraw_item.findViewById(R.id.tv_sum);
                TextView tv_reachtime = (TextView) ll_withdraw_item.findViewById(R.id.tv_reachtime);
                TextView tv_notice = (TextView) ll_withdraw_item.findViewById(R.id.tv_notice);
                // Only the "reward" channel shows the customer name and number together and the
                // notice block. For example, custname "A" and custno "123" give "A(123)". Every
                // other channel hides the notice block and shows its own tradeChannelCust.
                if (tradeChannelId.equals("reward")) {
                    tv_cust.setText("支付宝账号");
                    tv_cust_user.setText(custname+"("+custno+")");
                    ll_notice.setVisibility(View.VISIBLE);
                    tv_notice.setText(notice);
                    tv_notice.setVisibility(View.VISIBLE);
                } else {
                    ll_notice.setVisibility(View.GONE);
                    tv_cust.setText("提现方式");
                    tv_cust_user.setText(tradeChannelCust);
                }
                tv_sum.setText(sum);
                tv_reachtime.setText(reachTime);
                // Rows are appended in tradeList order, so the screen follows the server's
                // ordering.
                ll_withdraw_check_items.addView(ll_withdraw_item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();

        } else if (id == R.id.back) {
            finish();

        } else if (id == R.id.tv_withdraw_ready) {
            // The stored fingerprint-pay flag picks the screen. The fingerprint path sends type
            // "tixian" plus a "resource" extra, while the password path sends type "W". Both carry
            // the same five values taken from the fields.
            if (GestureSPUtil.getFingerPayStatus(this)) {
                Intent i = new Intent(this, FingerOrPasswordActivity.class);
                i.putExtra("sumdetail", sumdetail);
                i.putExtra("custno", custno);
                i.putExtra("custname", custname);
                i.putExtra("note", note);
                i.putExtra("type", "tixian");
                i.putExtra("tradeTotal", tradeTotal);
                i.putExtra("resource", "fingerOrPassword");
                startActivity(i);
            } else {
                Intent i = new Intent(this, WalletEnterPasswordActivity.class);
                i.putExtra("sumdetail", sumdetail);
                i.putExtra("custno", custno);
                i.putExtra("custname", custname);
                i.putExtra("note", note);
                i.putExtra("tradeTotal", tradeTotal);
                i.putExtra("type", "W");
                startActivity(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy matches the registration in onCreate. Skipping it
        // would leak the receiver with the finished activity.
        unregisterReceiver(br);
        super.onDestroy();
    }
}
