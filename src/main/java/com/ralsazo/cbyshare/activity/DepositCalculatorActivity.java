/*
 * Lets the customer work out and top up a wallet deposit. getData loads the current and usable
 * deposit plus a unit price and category id for the hub and tyre categories. Every edit of either
 * count field then calls caculate, which posts the counts per category and shows the resulting
 * totals. The plus and minus buttons only rewrite the count fields, so they reach the server
 * through the same text watchers. The next button checks that the entered amount is numeric and
 * passes it to DepositActivity.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositCalculatorActivity extends BaseActivity implements View.OnClickListener {


    TextView title_muddle_text;
    ImageView image_back;
    TextView tv_deposit_now, tv_deposit_available, tv_hub_single, tv_tyre_single, tv_deposit_sum, tv_deposit_min;

    EditText et_deposit_to_charge, hub_selectnum, tyre_selectnum;
    /**
     * Category ids taken from the server rule list by matching categoryDesc. Both stay null until
     * a getData or caculate response sets them, and caculate sends them in whatever state they are
     * in.
     */
    String hubCategoryId, tyreCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_calculator_activity);

        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("充值押金");


        tv_deposit_now = (TextView) findViewById(R.id.tv_deposit_now);
        tv_deposit_available = (TextView) findViewById(R.id.tv_deposit_available);
        tv_hub_single = (TextView) findViewById(R.id.tv_hub_single);
        tv_tyre_single = (TextView) findViewById(R.id.tv_tyre_single);
        tv_deposit_sum = (TextView) findViewById(R.id.tv_deposit_sum);
        tv_deposit_min = (TextView) findViewById(R.id.tv_deposit_min);

        hub_selectnum = (EditText) findViewById(R.id.hub_selectnum);
        // Every text change, whether typed or written by the plus or minus buttons, sends a new
        // calculation request.
        hub_selectnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                caculate();
            }
        });

        tyre_selectnum = (EditText) findViewById(R.id.tyre_selectnum);
        tyre_selectnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                caculate();
            }
        });

        // The charge amount is typed by hand and is never filled from the calculation results.
        et_deposit_to_charge = (EditText) findViewById(R.id.et_deposit_to_charge);

        getData();
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back) {
            finish();

        } else if (id == R.id.image_back) {
            finish();

        } else if (id == R.id.tv_minus_hub_num) {
            // An empty or non-integer count field is read as 0; decrementing
            // stops at 0.
            int before = parseCount(hub_selectnum);
            if (before > 0) {
                int after = before - 1;
                hub_selectnum.setText(after + "");
            }

        } else if (id == R.id.tv_plus_hub_num) {
            // Incrementing has no upper bound. An empty field counts as 0, so the first tap writes
            // "1".
            int before = parseCount(hub_selectnum);
            int after = before + 1;
            hub_selectnum.setText(after + "");


        } else if (id == R.id.tv_minus_tyre_num) {
            // Same rules as the hub buttons, applied to the tyre count.
            int before = parseCount(tyre_selectnum);
            if (before > 0) {
                int after = before - 1;
                tyre_selectnum.setText(after + "");
            }


        } else if (id == R.id.tv_plus_tyre_num) {
            int before = parseCount(tyre_selectnum);
            int after = before + 1;
            tyre_selectnum.setText(after + "");


        } else if (id == R.id.tv_deposit_charge_next) {
            try {
                // The entered amount must be a number; it goes on to the deposit screen
                Double.valueOf(Double.parseDouble(et_deposit_to_charge.getText().toString()));
                // The raw text is passed on rather than the parsed value, so "100.5" arrives in
                // DepositActivity exactly as typed. payPwdStatus is always "N" from this screen.
                Intent i = new Intent(this, DepositActivity.class);
                i.putExtra("rechargeDeposit", et_deposit_to_charge.getText().toString());
                i.putExtra("payPwdStatus", "N");
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShort(this, "输入金额有误！");
            }

        }

    }


    /**
     * Reads a count field as an integer and falls back to 0 when the text is empty or not an
     * integer: "3" gives 3, while "" or "2.5" give 0.
     */
    private int parseCount(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /**
     * Builds detail as hubId:hubCount,tyreId:tyreCount and posts it with the customer id. For
     * example, ids 7 and 9 with counts 2 and 0 give "7:2,9:0". Counts are sent as raw text, so an
     * empty field is sent as an empty count.
     */
    private void caculate() {
        String hub_num = hub_selectnum.getText().toString();
        String tyre_num = tyre_selectnum.getText().toString();
        String detail = hubCategoryId + ":" + hub_num + "," + tyreCategoryId + ":" + tyre_num;

        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("detail", detail);

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this,
                "https://wallet.example:8443/appWallet/AppWallet!calculatAllRecharge", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String description = jsonObject.optString("description");
                        int status = jsonObject.optInt("status");
                        // On status 0 the response fills the selected total, the minimum to pay,
                        // and the usable and current deposit, and refreshes unit prices and
                        // category ids from ruleMapList. Otherwise the description is shown as a
                        // toast.
                        if (status == 0) {
                            JSONObject response = jsonObject.optJSONObject("response");
                            String allSelectRecharge = response.optString("allSelectRecharge");
                            tv_deposit_sum.setText("¥" + allSelectRecharge);
                            String payRecharge = response.optString("payRecharge");
                            tv_deposit_min.setText("¥" + payRecharge);
                            String canUseRecharge = response.optString("canUseRecharge");
                            tv_deposit_available.setText(canUseRecharge + "元");
                            String allRecharge = response.optString("allRecharge");
                            tv_deposit_now.setText(allRecharge + "元");
                            JSONArray ruleMapList = response.optJSONArray("ruleMapList");

                            for (int i = 0; i < ruleMapList.length(); i++) {
                                JSONObject jo = ruleMapList.optJSONObject(i);
                                String categoryDesc = jo.optString("categoryDesc");
                                String categoryId = jo.optString("categoryId");
                                String oneRechargePrice = jo.optString("oneRechargePrice");

                                // Rules are told apart by their categoryDesc text. Entries
                                // matching neither value are ignored, and a later matching entry
                                // overwrites an earlier one.
                                if (categoryDesc.equals("轮毂")) {
                                    hubCategoryId = categoryId;
                                    tv_hub_single.setText(oneRechargePrice);

                                } else if (categoryDesc.equals("轮胎")) {
                                    tyreCategoryId = categoryId;
                                    tv_tyre_single.setText(oneRechargePrice);

                                }
                            }

                        } else {
                            ToastUtil.showShort(DepositCalculatorActivity.this, description);

                        }
                    }

                    // A failed request is ignored, leaving the previously shown figures in place.
                    @Override
                    public void onFailure() {
                    }


                });
    }


    /**
     * Loads the starting figures: the current and usable deposit and the per-unit price and id of
     * each category. The selected-total and minimum fields stay as laid out until the first
     * caculate response fills them.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this,
                "https://wallet.example:8443/appWallet/AppWallet!rechargeForWallet", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String description = jsonObject.optString("description");
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject response = jsonObject.optJSONObject("response");

                            String canUseRecharge = response.optString("canUseRecharge");
                            tv_deposit_available.setText(canUseRecharge + "元");
                            String allRecharge = response.optString("allRecharge");
                            tv_deposit_now.setText(allRecharge + "元");

                            JSONArray ruleMapList = response.optJSONArray("ruleMapList");

                            for (int i = 0; i < ruleMapList.length(); i++) {
                                JSONObject jo = ruleMapList.optJSONObject(i);
                                String categoryDesc = jo.optString("categoryDesc");
                                String categoryId = jo.optString("categoryId");
                                String oneRechargePrice = jo.optString("oneRechargePrice");

                                if (categoryDesc.equals("轮毂")) {
                                    hubCategoryId = categoryId;
                                    tv_hub_single.setText(oneRechargePrice);

                                } else if (categoryDesc.equals("轮胎")) {
                                    tyreCategoryId = categoryId;
                                    tv_tyre_single.setText(oneRechargePrice);

                                }
                            }

                        } else {
                            ToastUtil.showShort(DepositCalculatorActivity.this, description);

                        }
                    }

                    // Failure is ignored here too. The screen keeps its layout defaults, and the
                    // category ids remain unset until a later response supplies them.
                    @Override
                    public void onFailure() {
                    }


                });
    }

}
