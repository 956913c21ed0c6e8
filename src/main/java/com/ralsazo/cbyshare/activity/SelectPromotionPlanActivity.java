/*
 * Fetches the promotion plans that apply to an order from a remote endpoint, shows them as
 * selectable and non-selectable rows, and returns the chosen plan to the caller. onCreate reads
 * the order context from the intent, builds the query and fills two containers from the JSON
 * reply. onClickPromotionPlan and disSelectAllPlan keep at most one selectable row checked, and
 * onDone, run from the back button, reads the checked row back out of the views and sets the
 * result. The selection lives only in the row views, so onDone sees just the rows built in the
 * success callback.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPromotionPlanActivity extends BaseActivity {
    /**
     * Created in onCreate and stopped in onDestroy; it is not passed to the HttpVolleyChebyUtils
     * request below.
     */
    private RequestQueue queue;
    /**
     * True when the caller reports a coupon already chosen, and also when the extra is absent; in
     * that case every plan is shown as non-selectable.
     */
    private boolean hasSelectedCoupon;
    /**
     * Id of the plan preselected by the caller, compared as a string with each plan's numeric id.
     */
    private String selectedPlanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_promotion_plan);

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns the current selection instead of only closing, so leaving this way
                // always sets RESULT_OK.
                onDone();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_muddle_text);
        title.setText("促销优惠");

        Button rightButton = (Button) findViewById(R.id.title_right_button);
        rightButton.setVisibility(View.GONE);


        queue = Volley.newRequestQueue(this);
        if (getIntent() != null) {
            hasSelectedCoupon = getIntent().getBooleanExtra("hasSelectedCoupon", true);
            selectedPlanId = getIntent().getStringExtra("promotionPlanId");
            String areaId = getIntent().getStringExtra("areaId");
            String childItemId = getIntent().getStringExtra("childItemId");
            String productCategory = getIntent().getStringExtra("productCategory");
            String productNum = getIntent().getStringExtra("productNum");
            String serviceNum = getIntent().getStringExtra("serviceNum");
            String warehouseCode = getIntent().getStringExtra("warehouseCode");

            RequestParams params = new RequestParams();
            String customerId = SystemUtil.getCustomerID(this);

            // Each parameter is added only when its value is present; the customer id is sent
            // under two keys, custid and oauthId.
            if (customerId != null) {
                params.addParameter("custid", customerId);
            }

            if (customerId != null) {
                params.addParameter("oauthId", customerId);
            }

            if (areaId != null) {
                params.addParameter("areaId", areaId);
            }

            if (childItemId != null) {
                params.addParameter("chitemId", childItemId);
            }

            if (productCategory != null) {
                params.addParameter("categoryId", productCategory);
            }

            if (productNum != null) {
                params.addParameter("amount", productNum);
            }

            if (serviceNum != null) {
                params.addParameter("installAmount", serviceNum);
            }

            if (warehouseCode != null) {
                params.addParameter("warehouseCode", warehouseCode);
            }
           HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
            // The reply is read as {status, response:{planMsgs:[...]}}. Status 0 fills the lists,
            // and any other status shows the server's description in a warning toast.
            httpUtils.sendGETRequest(SelectPromotionPlanActivity.this, "http://ios.mobile.shop.example/coupon-suitPlan", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.i("优惠计划",jsonObject.toString());
                    int  status = jsonObject.optInt("status");
                    if (status == 0) {
                        JSONObject response = jsonObject.optJSONObject("response");
                        JSONArray planMsgs = response.optJSONArray("planMsgs");
                        LinearLayout enablePlanContainer = (LinearLayout) findViewById(R.id.enablePlanContainer);
                        LinearLayout unEnabledPlanContainer = (LinearLayout) findViewById(R.id.unenabledPlanContainer);
                        if (planMsgs.length() > 0) {
                            LayoutInflater inflater = getLayoutInflater();
                            for (int i = 0; i < planMsgs.length(); i++) {
                                JSONObject planItem = planMsgs.optJSONObject(i);
                                // The numeric id becomes the string used both in the hidden planId
                                // view and in the comparison with selectedPlanId, e.g. 42 becomes
                                // "42".
                                int id = planItem.optInt("id");
                                String planId = id + "";
                                String planStatus = planItem.optString("status");
                                View view;
                                // A plan is selectable only when no coupon is chosen and its
                                // status is "Y". With hasSelectedCoupon false, a "Y" plan goes to
                                // the enabled container and an "N" plan to the unenabled one; with
                                // it true, both go to unenabled.
                                if (hasSelectedCoupon || !"Y".equals(planStatus)) {
                                    view = inflater.inflate(R.layout.view_unenabled_promotion_plan, enablePlanContainer, false);
                                    unEnabledPlanContainer.addView(view);
                                }else {
                                    view = inflater.inflate(R.layout.view_promotion_plan, enablePlanContainer, false);
                                    enablePlanContainer.addView(view);

                                    // Pre-checks the row whose id matches the one passed in, so
                                    // reopening the screen shows the earlier choice.
                                    if (selectedPlanId.equals(planId)){
                                        CheckBox isChecked = (CheckBox) view.findViewById(R.id.isChecked);
                                        ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox);
                                        isChecked.setChecked(true);
                                        checkBox.setImageResource(R.mipmap.red_checked_box);
                                    }
                                }

                                // Both row layouts use these view ids, so the same filling code
                                // serves either row type; planId holds the id that onDone reads
                                // back.
                                TextView planIdView = (TextView) view.findViewById(R.id.planId);
                                planIdView.setText(planId);

                                TextView promotionContent = (TextView) view.findViewById(R.id.promotionContent);
                                String description = planItem.optString("description");
                                promotionContent.setText(description);

                                TextView planDuration = (TextView) view.findViewById(R.id.planDuration);
                                String expireDate = planItem.optString("expireDate");
                                String startDate = planItem.optString("startDate");
                                // Period text is the start date, the 至 separator, then the expiry
                                // date.
                                String durationText = startDate + "至" + expireDate;
                                planDuration.setText(durationText);

                                TextView planSource = (TextView) view.findViewById(R.id.planSource);
                                String sellerName = planItem.optString("sellerName");
                                planSource.setText(sellerName);
                            }

                            // Hides the enabled section when every plan landed in the unenabled
                            // one.
                            if (enablePlanContainer.getChildCount() <= 0) {
                                enablePlanContainer.setVisibility(View.GONE);
                            }
                            // A non-empty array shows the page body; an empty planMsgs array takes
                            // the else branch and shows the empty-data view instead.
                            onLoadingComplete(false);
                        }else {
                            onLoadingComplete(true);
                        }
                    } else {
                        String description = jsonObject.optString("description");
                        ToastCenterUtil.warningShowShort(SelectPromotionPlanActivity.this,description);
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Unchecks every checked row in the enabled container and resets its image; rows in the
     * unenabled container are not touched.
     */
    private void disSelectAllPlan(){
        LinearLayout enablePlanContainer = (LinearLayout) findViewById(R.id.enablePlanContainer);
        for (int i = 0; i < enablePlanContainer.getChildCount(); i++) {
            View planItem = enablePlanContainer.getChildAt(i);
            CheckBox isChecked = (CheckBox) planItem.findViewById(R.id.isChecked);
            if (isChecked.isChecked()) {
                isChecked.setChecked(false);
                ImageView checkBox = (ImageView) planItem.findViewById(R.id.checkBox);
                checkBox.setImageResource(R.mipmap.red_check_box);
            }
        }
    }

    /**
     * Toggles the row passed in. A checked row is cleared; otherwise all enabled rows are cleared
     * first, so at most one plan is ever checked, which lets onDone take the first checked row.
     */
    public void onClickPromotionPlan(View view) {
        CheckBox isChecked = (CheckBox) view.findViewById(R.id.isChecked);
        ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox);
        if (isChecked.isChecked()) {
            isChecked.setChecked(false);
            checkBox.setImageResource(R.mipmap.red_check_box);
        }else {
            disSelectAllPlan();
            isChecked.setChecked(true);
            checkBox.setImageResource(R.mipmap.red_checked_box);
        }
    }

    /**
     * Returns the planId and promotionContent text of the first checked enabled row. When nothing
     * is checked, both extras are empty strings.
     */
    private void onDone(){
        LinearLayout enablePlanContainer = (LinearLayout) findViewById(R.id.enablePlanContainer);
        String planId = "";
        String promotionContent = "";
        for (int i = 0; i < enablePlanContainer.getChildCount(); i++) {
            View planItem = enablePlanContainer.getChildAt(i);
            CheckBox isChecked = (CheckBox) planItem.findViewById(R.id.isChecked);
            if (isChecked.isChecked()) {
                TextView planIdView = (TextView) planItem.findViewById(R.id.planId);
                planId = planIdView.getText().toString();

                TextView promotionContentView = (TextView) planItem.findViewById(R.id.promotionContent);
                promotionContent = promotionContentView.getText().toString();
                break;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("planId", planId);
        intent.putExtra("promotionContent", promotionContent);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Hides the loading layout and then reveals exactly one of the empty-data view or the page
     * body.
     */
    private void onLoadingComplete(boolean isEmptyData) {
        View loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);

        if (isEmptyData) {
            RelativeLayout emptyData = (RelativeLayout) findViewById(R.id.emptyData);
            emptyData.setVisibility(View.VISIBLE);
        }else {
            View page_body = findViewById(R.id.page_body);
            page_body.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        // The queue exists only after onCreate reached its creation, hence the null check before
        // stopping it.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
