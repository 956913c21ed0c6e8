/*
 * Shows the customer's coupons under two tabs: unused (the valid list) and used or expired (the
 * invalid list). onCreate styles the views with the unused tab selected, then requestData posts
 * the customer id. Both arrays from the reply are stored in fields, and a programmatic click on
 * the unused tab renders them. onClick restyles the tab buttons and underline views. It then
 * either builds a new CouponAdapter over the chosen array, with tag 0 for valid and 1 for invalid,
 * or shows the no-data image when that array is null or empty. CouponAdapter binds each row
 * straight from its JSON object.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab buttons: the selected one gets bg_red text and the other gets text_dark.
     */
    Button btCouponUsed;
    Button btCouponUnUsed;
    /**
     * Underline views under the tabs; the selected tab's underline is bg_red.
     */
    View vCouponUsed;
    View vCouponUnUsed;

    /**
     * Set by requestData from the reply. Until then, or when the reply lacks "response", they stay
     * null, and onClick shows the no-data image for them.
     */
    JSONArray validCouponTypeList;
    JSONArray invalidCouponTypeList;
    ImageView ivNoData;
    ListView lvCoupon;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_coupon);
        setViews();
        requestData();
    }

    /**
     * Marks the unused tab as selected before any data arrives. Here the other underline is gray,
     * while a later tab click uses whilte.
     */
    private void setViews(){
        ((TextView) findViewById(R.id.title_muddle_text)).setText("我的优惠券");

        btCouponUnUsed = (Button) findViewById(R.id.btCouponUnUsed);
        btCouponUnUsed.setOnClickListener(this);
        btCouponUsed = (Button) findViewById(R.id.btCouponUsed);
        btCouponUsed.setOnClickListener(this);

        vCouponUnUsed = findViewById(R.id.vCouponUnUsed);
        vCouponUsed = findViewById(R.id.vCouponUsed);

        ivNoData = (ImageView) findViewById(R.id.ivNoData);
        lvCoupon = (ListView) findViewById(R.id.lvCoupon);

        btCouponUnUsed.setTextColor(getResources().getColor(R.color.bg_red));
        btCouponUsed.setTextColor(getResources().getColor(R.color.text_dark));
        vCouponUnUsed.setBackgroundResource(R.color.bg_red);
        vCouponUsed.setBackgroundResource(R.color.gray);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btCouponUnUsed:
                btCouponUnUsed.setTextColor(getResources().getColor(R.color.bg_red));
                btCouponUsed.setTextColor(getResources().getColor(R.color.text_dark));
                vCouponUnUsed.setBackgroundResource(R.color.bg_red);
                vCouponUsed.setBackgroundResource(R.color.whilte);
                // The null check covers a failed request or a reply without "response". An empty
                // array also falls through to the placeholder.
                if(validCouponTypeList != null && validCouponTypeList.length() > 0) {
                    lvCoupon.setVisibility(View.VISIBLE);
                    ivNoData.setVisibility(View.GONE);
                    // A fresh adapter is built on every tab switch; tag 0 selects the valid-coupon
                    // styling in getView.
                    CouponAdapter adapter = new CouponAdapter(validCouponTypeList, 0);
                    lvCoupon.setAdapter(adapter);
                }else{
                    lvCoupon.setVisibility(View.GONE);
                    ivNoData.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btCouponUsed:
                btCouponUsed.setTextColor(getResources().getColor(R.color.bg_red));
                btCouponUnUsed.setTextColor(getResources().getColor(R.color.text_dark));
                vCouponUsed.setBackgroundResource(R.color.bg_red);
                vCouponUnUsed.setBackgroundResource(R.color.whilte);
                if(invalidCouponTypeList != null && invalidCouponTypeList.length() > 0) {
                    lvCoupon.setVisibility(View.VISIBLE);
                    ivNoData.setVisibility(View.GONE);
                    // Tag 1 (any non-zero value) selects the invalid-coupon styling.
                    CouponAdapter adapter = new CouponAdapter(invalidCouponTypeList, 1);
                    lvCoupon.setAdapter(adapter);
                }else{
                    lvCoupon.setVisibility(View.GONE);
                    ivNoData.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.back:
                finish();
                break;
            default :
                break;
        }
    }

    /**
     * Shows a progress dialog that each callback dismisses before touching the views.
     */
    private void requestData() {
        ProgressDialogUtils.showDialog(this);
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
        httpVolleyChebyUtils.sendPostRequest(this, "http://ios.mobile.shop.example/coupon-getCouponByCustId",
                requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();
                int status = jsonObject.optInt("status");
                // On a non-zero status the dialog is closed but no tab click runs, so lvCoupon and
                // ivNoData keep the visibility the layout gives them.
                if (status == 0) {
                    JSONObject responseJson = jsonObject.optJSONObject("response");
                    // If "response" is missing, the fields keep their previous values, which are
                    // null on the first load.
                    if(responseJson != null){
                        validCouponTypeList = responseJson.optJSONArray("validCouponTypeList");
                        invalidCouponTypeList = responseJson.optJSONArray("invalidCouponTypeList");
                    }
                    // callOnClick runs this activity's onClick with the unused button, so the
                    // valid list is shown by default after loading.
                    btCouponUnUsed.callOnClick();
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                ToastCenterUtil.errorShowShort(MyCouponActivity.this, "获取优惠券列表失败");
                // Also selects the unused tab after a failure. Its array is still null on a first
                // load, so the no-data image appears.
                btCouponUnUsed.callOnClick();
            }
        });
    }

    /**
     * Adapter over one coupon array. Tag 0 draws the valid style; any other tag draws the invalid
     * style with a status stamp.
     */
    class CouponAdapter extends BaseAdapter {
        JSONArray jsonArray;
        int tag;

        public CouponAdapter(JSONArray jsonArray, int tag) {
            this.jsonArray = jsonArray;
            this.tag = tag;
        }

        @Override
        public int getCount() {
            // onClick only builds this adapter for a non-null, non-empty array, so the length is
            // at least 1 there.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return jsonArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A holder is created only for newly inflated rows; recycled rows reuse the one stored
            // in their tag.
            if (convertView == null) {
                // With a null parent, the layout_* attributes on the row's root are not applied.
                convertView = View.inflate(MyCouponActivity.this, R.layout.coupon_item_adapter, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.type = (TextView) convertView.findViewById(R.id.coupon_type);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.coupon_desc);
                viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_date);
                viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_price);
                viewHolder.seriestype = (TextView) convertView.findViewById(R.id.coupon_seriestype);
                viewHolder.discount = (TextView) convertView.findViewById(R.id.coupon_discount);
                viewHolder.unusefultype = (ImageView) convertView.findViewById(R.id.coupon_unusefultype);
                viewHolder.couponTypeBackground = (RelativeLayout) convertView.findViewById(R.id.coupon_bkg);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            JSONObject object = jsonArray.optJSONObject(position);

            // Both branches set the same background, colors and stamp visibility, so a recycled
            // row carries no style from its last use.
            if (tag == 0) {// 未使用
                viewHolder.couponTypeBackground.setBackground(getResources().getDrawable(R.mipmap.yhq_background));
                viewHolder.type.setTextColor(getResources().getColor(R.color.title_color));
                viewHolder.price.setTextColor(getResources().getColor(R.color.title_color));
                viewHolder.seriestype.setTextColor(getResources().getColor(R.color.title_color));
                viewHolder.desc.setTextColor(getResources().getColor(R.color.textcolor_gray));
                viewHolder.date.setTextColor(getResources().getColor(R.color.textcolor_gray));
                viewHolder.discount.setTextColor(getResources().getColor(R.color.textcolor_gray));
                viewHolder.unusefultype.setVisibility(View.GONE);
            } else {// 失效
                viewHolder.couponTypeBackground.setBackground(getResources().getDrawable(R.mipmap.sxq_background));
                viewHolder.type.setTextColor(getResources().getColor(R.color.coupon_unuseful));
                viewHolder.price.setTextColor(getResources().getColor(R.color.coupon_unuseful));
                viewHolder.seriestype.setTextColor(getResources().getColor(R.color.coupon_unuseful));
                viewHolder.desc.setTextColor(getResources().getColor(R.color.coupon_unuseful));
                viewHolder.date.setTextColor(getResources().getColor(R.color.coupon_unuseful));
                viewHolder.discount.setTextColor(getResources().getColor(R.color.coupon_unuseful));
                viewHolder.unusefultype.setVisibility(View.VISIBLE);
            }

            viewHolder.type.setText(object.optString("name"));
            viewHolder.desc.setText("·" + object.optString("desc"));
            viewHolder.date.setText("·" + object.optString("endTime"));
            viewHolder.discount.setText("·" + object.optString("limit"));
            viewHolder.price.setText(object.optString("value"));
            // A useStatus of "1" picks the used stamp. Any other value, including a missing key
            // (""), picks the expired stamp. On valid rows the stamp is set but stays hidden.
            String useStatus = object.optString("useStatus");
            if ("1".equals(useStatus)) {
                viewHolder.unusefultype.setImageDrawable(getResources().getDrawable(R.mipmap.yishiyong));
            } else {
                viewHolder.unusefultype.setImageDrawable(getResources().getDrawable(R.mipmap.yiguoqi));
            }
            // optString returns "" rather than null for a missing key, so the switch cannot throw.
            // Values other than "0" to "3" leave whatever unit text the recycled row last had.
            switch (object.optString("seriesType")) {
                case "0":
                    viewHolder.seriestype.setText("¥");
                    break;
                case "1":
                    viewHolder.seriestype.setText("折");
                    break;
                case "2":
                    viewHolder.seriestype.setText("减");
                    break;
                case "3":
                    viewHolder.seriestype.setText("");
                    break;
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so that findViewById runs once per inflated row instead of on
     * every bind.
     */
    class ViewHolder {
        TextView type;
        TextView desc;
        TextView date;
        TextView price;
        TextView seriestype;
        TextView discount;
        ImageView unusefultype;
        RelativeLayout couponTypeBackground;
    }
}
