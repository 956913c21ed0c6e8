/*
 * Lists coupons passed in as a JSON string, lets the user check at most one coupon per store, and
 * returns the checked ids as a comma-separated string. onCreate splits the preselected ids from
 * the intent before showCoupon builds the rows, because isCouponSelected reads them as each row is
 * inflated. onClick and unCheckAllCoupon keep one checked coupon per store. onDone, run from the
 * back button, collects the checked ids from the row views. New checks are refused while a
 * promotion plan is chosen.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ToastCenterUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectableCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Comma-separated ids received from the caller; onDone builds its own local string instead of
     * updating this field.
     */
    String couponId = "";
    /**
     * Preselected ids split from couponId, e.g. "12,34" gives ["12","34"]; stays null when
     * couponId is empty.
     */
    String[] selectedCouponId;
    /**
     * Defaults to true when the extra is absent, and while true no coupon can be newly checked.
     */
    boolean hasSelectedPromotionPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selectable_coupon);

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_muddle_text);
        title.setText("可用优惠券");

        Button rightButton = (Button) findViewById(R.id.title_right_button);
        rightButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        String couponData = intent.getStringExtra("couponData");

        hasSelectedPromotionPlan = intent.getBooleanExtra("hasSelectedPromotionPlan", true);

        couponId = intent.getStringExtra("couponId");
        if (!"".equals(couponId)) {
            selectedCouponId = couponId.split(",");
        }

        showCoupon(couponData);
    }

    @Override
    public void onClick(View view) {
        // The row background and the check image share this RelativeLayout as parent, so the row's
        // hidden views are looked up from it whichever was tapped.
        RelativeLayout parent = (RelativeLayout) view.getParent();
        CheckBox isSelected = (CheckBox) parent.findViewById(R.id.isSelected);
        if (isSelected.isChecked()) {
            isSelected.setChecked(false);
            ImageView checkBox = (ImageView) parent.findViewById(R.id.checkBox);
            checkBox.setImageResource(R.mipmap.common_check_box);
        }else {
            TextView seriesTypeView = (TextView) parent.findViewById(R.id.seriesType);
            // Unchecking is always allowed, but checking a coupon is refused with an error toast
            // while a promotion plan is chosen.
            if (hasSelectedPromotionPlan) {
                ToastCenterUtil.errorShowShort(this, "该优惠券不能与优惠计划同时使用");
            }else {
                TextView tv_store_id = (TextView) parent.findViewById(R.id.tv_store_id);
                String storeId = tv_store_id.getText().toString();
                // Clears the coupons of the same store first, so each store keeps at most one
                // checked coupon while coupons of different stores can be combined.
                unCheckAllCoupon(storeId);
                isSelected.setChecked(true);
                ImageView checkBox = (ImageView) parent.findViewById(R.id.checkBox);
                checkBox.setImageResource(R.mipmap.common_checked_box);
            }
        }
    }

    //isSeleced 是针对同一个商家的优惠券
    private void unCheckAllCoupon(String storeId){
        // Matches rows by the hidden tv_store_id text; the clicked row is cleared too and is then
        // rechecked by onClick.
        LinearLayout couponContainer = (LinearLayout) findViewById(R.id.couponContainer);
        for (int i = 0; i < couponContainer.getChildCount(); i++) {
            LinearLayout couponItemView = (LinearLayout) couponContainer.getChildAt(i);
            TextView tv_store_id = (TextView) couponItemView.findViewById(R.id.tv_store_id);
            String store_id = tv_store_id.getText().toString();
            if(store_id.equals(storeId)) {
                CheckBox isSelected = (CheckBox) couponItemView.findViewById(R.id.isSelected);
                isSelected.setChecked(false);

                ImageView checkBox = (ImageView) couponItemView.findViewById(R.id.checkBox);
                checkBox.setImageResource(R.mipmap.common_check_box);
            }
        }
    }

    private void onDone(){
        LinearLayout couponContainer = (LinearLayout) findViewById(R.id.couponContainer);
        // Local string that shadows the field; each checked id is appended followed by a comma.
        String couponId = "";
        for (int i = 0; i < couponContainer.getChildCount(); i++) {
            LinearLayout couponItemView = (LinearLayout) couponContainer.getChildAt(i);
            CheckBox isSelected = (CheckBox) couponItemView.findViewById(R.id.isSelected);
            if (isSelected.isChecked()) {
                TextView couponIdView = (TextView) couponItemView.findViewById(R.id.couponId);
                couponId = couponId + couponIdView.getText().toString() + ",";
            }
        }

        Intent intent = new Intent();
        // A non-empty result loses its final comma, e.g. "12,34," becomes "12,34"; with nothing
        // checked an empty string is returned.
        if (!"".equals(couponId)) {
            if (!"".equals(couponId)) {
                intent.putExtra("couponId",couponId.substring(0,couponId.length()-1));
            }else {
                intent.putExtra("couponId",couponId);
            }
            Log.i("ci",couponId);
        }else {
            intent.putExtra("couponId",couponId);
            Log.i("ci",couponId);
        }

        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    private void showCoupon(String couponData){
        try {
            // Reads {response:{listCouM:[...]}}; an empty couponData string skips parsing and
            // shows the empty-data view.
            if (!"".equals(couponData)) {
                Log.i("couponData", couponData);
                JSONObject jsonObject = new JSONObject(couponData);
                JSONObject response = jsonObject.optJSONObject("response");
                JSONArray listCouM =response.optJSONArray("listCouM");
                LinearLayout couponContainer = (LinearLayout) findViewById(R.id.couponContainer);
                LayoutInflater inflater = getLayoutInflater();

                for (int i=0;i<listCouM.length() ;i++){
                    JSONObject coupon = listCouM.optJSONObject(i);
                    View couponView = inflater.inflate(R.layout.coupon_cell, couponContainer, false);

                    TextView coupon_type = (TextView) couponView.findViewById(R.id.coupon_type);
                    coupon_type.setText(coupon.optString("description"));

                    String condition = coupon.optString("condition");
                    TextView coupon_desc = (TextView) couponView.findViewById(R.id.coupon_desc);
                    coupon_desc.setText("· " + condition);

                    TextView coupon_afford = (TextView) couponView.findViewById(R.id.coupon_afford);
                    coupon_afford.setVisibility(View.GONE);
                    coupon_desc.setVisibility(View.VISIBLE);

                    String date = coupon.optString("date");
                    // Keeps only the last ten characters of the date, so the value must be at
                    // least ten characters long.
                    date = date.substring(date.length() - 10, date.length());
                    TextView coupon_date = (TextView) couponView.findViewById(R.id.coupon_date);
                    coupon_date.setText("· 有效期至" + date);

                    String price = coupon.optString("price");
                    TextView coupon_price = (TextView) couponView.findViewById(R.id.coupon_price);
                    // Drops the last character of price, e.g. "8折" shows "8"; the symbol beside
                    // the price is chosen below.
                    coupon_price.setText(price.substring(0, price.length() - 1));

                    TextView tv_store_id = (TextView) couponView.findViewById(R.id.tv_store_id);
                    tv_store_id.setText(coupon.optString("storeId"));

                    TextView coupon_discount = (TextView) couponView.findViewById(R.id.coupon_discount);
                    // The symbol is 折 when the price contains 折, 减 when the condition contains
                    // both 满 and 减, and ¥ otherwise.
                    if (price.contains("折")) {
                        coupon_discount.setText("折");
                    } else {
                        if (condition.contains("满") && condition.contains("减")) {
                            coupon_discount.setText("减");
                        } else {
                            coupon_discount.setText("¥");
                        }
                    }
                    // Hidden id view read back by onDone; tv_store_id above is what
                    // unCheckAllCoupon compares.
                    TextView couponId = (TextView) couponView.findViewById(R.id.couponId);
                    couponId.setText(coupon.optString("id"));

                    TextView isExpire = (TextView) couponView.findViewById(R.id.isExpire);
                    isExpire.setText(coupon.optString("isExpire"));

                    TextView seriesType = (TextView) couponView.findViewById(R.id.seriesType);
                    seriesType.setText(coupon.optString("series_type"));

                    RelativeLayout coupon_bkg = (RelativeLayout) couponView.findViewById(R.id.coupon_bkg);
                    // Taps on either the background or the check image go to onClick.
                    coupon_bkg.setOnClickListener(this);
                    ImageView checkBox = (ImageView) couponView.findViewById(R.id.checkBox);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setOnClickListener(this);

                    // Marks the row checked when its id appears among the ids passed in by the
                    // caller.
                    if (isCouponSelected(coupon.optString("id"),coupon.optString("series_type"))){
                        CheckBox isSelected = (CheckBox) couponView.findViewById(R.id.isSelected);
                        isSelected.setChecked(true);
                        checkBox.setImageResource(R.mipmap.common_checked_box);
                    }
                    couponContainer.addView(couponView);
                }

                // An empty listCouM array gets the same empty-data view as an empty couponData
                // string.
                if (listCouM.length() <= 0) {
                    View pageBody = findViewById(R.id.page_body);
                    pageBody.setVisibility(View.GONE);

                    View emptyData = findViewById(R.id.emptyData);
                    emptyData.setVisibility(View.VISIBLE);
                }
            } else {
                View pageBody = findViewById(R.id.page_body);
                pageBody.setVisibility(View.GONE);

                View emptyData = findViewById(R.id.emptyData);
                emptyData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan of selectedCouponId that stops at the first match; returns false when no ids
     * were passed in.
     */
    private boolean isCouponSelected(String couponId,String couponType){
        boolean isCouponSelected = false;
        if (selectedCouponId != null) {
            for (int i = 0; i < selectedCouponId.length; i++) {
                if (selectedCouponId[i].equals(couponId)){
                    isCouponSelected = true;
                    break;
                }
            }
        }
        return isCouponSelected;
    }

    public void toCouponListPage(View view){
    }
}
