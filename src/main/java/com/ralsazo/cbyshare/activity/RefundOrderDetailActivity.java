/*
 * Shows the refund details of one rental order. onCreate reads the order number from the launching
 * intent, binds every view and then calls init, which checks connectivity and either starts the
 * request or shows a reload button that runs init again. The GET request's success callback needs
 * status "0"; it then fills the header, builds price rows with dividers, hands the status list to
 * showRefundStatus to draw a step timeline, and fills the product and refund fields. A server
 * error status or a failed request hides the progress bar and shows the reload button instead.
 */
package com.ralsazo.cbyshare.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The TextView and ImageView fields are bound once in onCreate and written later from the request
 * callback, so they must be assigned before init runs.
 */
public class RefundOrderDetailActivity extends BaseActivity {
    private ImageView item_imgurl;
    private TextView item_info, item_num,refund_status,rent_time;
    private TextView refundReason,refundPrice,refundTime,refundContact,refundOrderNum;
    private String custId, orderNum;
    private View loadingLayout;
    private ProgressBar progressBar;
    private Button mReloadBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_refund_rent_orderdetail);
        custId = SystemUtil.getCustomerID(this);
        // The order number comes from the "orderNum" intent extra and is sent as the ordernum
        // parameter.
        orderNum = getIntent().getStringExtra("orderNum");
        LogUtils.i("退款订单详情", "订单号--" + orderNum);
        TextView title_muddle_tv = (TextView)findViewById(R.id.title_muddle_text);
        title_muddle_tv.setText("退款详情");

        loadingLayout = findViewById(R.id.orderdetail_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                init();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refund_status= (TextView)findViewById(R.id.refund_status);
        rent_time = (TextView)findViewById(R.id.rent_time);
        item_imgurl = (ImageView) findViewById(R.id.item_imgurl);
        item_info = (TextView) findViewById(R.id.item_info);
        item_num = (TextView) findViewById(R.id.item_num);
        refundReason = (TextView)findViewById(R.id.refundReason);
        refundPrice = (TextView)findViewById(R.id.refundPrice);
        refundTime = (TextView)findViewById(R.id.refundTime);
        refundContact = (TextView)findViewById(R.id.refundContact);
        refundOrderNum = (TextView)findViewById(R.id.refundOrderNum);
        // init is called last because the response handler writes into the views bound above.
        init();
    }
    /**
     * Shows the loading overlay, then either sends the request or, when offline, hides the
     * spinner, shows the reload button and toasts the network error string.
     */
    private void init() {
        loadingLayout.setVisibility(View.VISIBLE);
        if (SystemUtil.isNetworkConnected(this)) {
            mReloadBtn.setVisibility(View.GONE);
            getOrdersDetailByCustid();
        } else {
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            StringUtil.showToast(this, getResources().getString(R.string.network_connected_error));
        }
    }

    /**
     * 【租车】
     显示我的退款详情
     参数：
     custid     客户ID
     ordernum		订单编号
     */
    private void getOrdersDetailByCustid() {
        String url = "http://ios.mobile.example/appNewOrder/AppNewOrder!showOneLeaseOrderRefundDetail";
        LogUtils.i("URL", url);
        RequestParams params = new RequestParams();
        // The customer id is read again from SystemUtil here rather than taken from the custId
        // field.
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("ordernum", orderNum);

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        // Both callbacks update views directly and refer to the activity through the inherited
        // activity field.
        httpUtils.sendGETRequest(activity, url, params, new ICallBack() {


            @Override
            public void onSuccess(JSONObject response) {
                LogUtils.i("我的退款订单详情：", response.toString());
                String status = response.optString("status");
                // Only a status of exactly "0" counts as success; any other value, or none, goes
                // to the else branch.
                if (StringUtil.isShow(status) && "0".equals(status)) {
                    loadingLayout.setVisibility(View.GONE);
                    // All detail fields are read from the nested "response" object; optString
                    // yields an empty string for any missing key.
                    JSONObject resp = response.optJSONObject("response");
                    refund_status.setText(resp.optString("orderStatusStr"));
                    rent_time.setText(resp.optString("submitTime"));
                    //租金明细
                    final JSONArray priceList = resp.optJSONArray("priceList");
                    LinearLayout refund_price_layout = (LinearLayout) findViewById(R.id.refund_price_layout);
                    // One row is inflated per price entry. With three entries you get rows 0, 1
                    // and 2 with dividers after rows 0 and 1 only, so two dividers in all.
                    if (priceList != null && priceList.length() > 0) {
                        for (int i = 0; i < priceList.length(); i++) {
                            // Inflating with the parent but attachToRoot false gives the row
                            // LinearLayout params without attaching it, so it can be added
                            // explicitly below.
                            View order_price_layout = getLayoutInflater().inflate(R.layout.refund_price_layout, refund_price_layout, false);
                            TextView price_title = (TextView) order_price_layout.findViewById(R.id.price_title);
                            TextView price_sum = (TextView) order_price_layout.findViewById(R.id.price_sum);
                            JSONObject priceObj = priceList.optJSONObject(i);
                            if (priceObj != null) {
                                price_title.setText(priceObj.optString("desc"));
                                price_sum.setText(priceObj.optString("price"));
                                //退款额颜色
                                if(i == 0){
                                    price_sum.setTextColor(Color.parseColor("#f53131"));
                                }

                                refund_price_layout.addView(order_price_layout);
                                // The divider is skipped after the last entry, so it only ever
                                // sits between two rows.
                                if(i !=  priceList.length()-1){
                                    TextView line = new TextView(activity);
                                    line.setBackgroundColor(getResources().getColor(R.color.under_line));
                                    line.setHeight(2);
                                    refund_price_layout.addView(line);
                                    // The divider copies the row's layout params and adds 10 px
                                    // top and bottom margins; its height is 2 px from setHeight.
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(order_price_layout.getLayoutParams());
                                    lp.setMargins(0,10,0,10);
                                    line.setLayoutParams(lp);
                                }
                            }
                        }
                    }
                    //退款状态
                    showRefundStatus(resp.optJSONArray("statusDescList"));

                    //退款商品信息
                    final JSONObject productObj = resp.optJSONArray("proList").optJSONObject(0);
                    ImageLoader.getInstance().displayImage(productObj.optString("imageUrl"), item_imgurl, VolleyUtil.options);
                    // Tapping the image opens the product page for that product's childItemId.
                    item_imgurl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StringUtil.skipDetailPage(activity, productObj.optString("childItemId"));
                        }
                    });
                    // The description and adapterCar text are joined as HTML, with adapterCar on a
                    // new line in grey.
                    item_info.setText(Html.fromHtml(productObj.optString("description")+"<br><font color='#999999'>"+productObj.optString("adapterCar")+"</font>"));

                    // The quantity shows as "X" plus the amount, e.g. amount 2 gives "X2"; a
                    // missing amount gives "X0".
                    item_num.setText("X" + productObj.optInt("amount"));

                    //退款信息
                    refundReason.setText(resp.optString("problemDesc"));
                    // The refund amount shown is the response's paySum value, while submitTime
                    // fills both the header time and the refund time.
                    refundPrice.setText(resp.optString("paySum"));
                    refundTime.setText(resp.optString("submitTime"));
                    refundContact.setText(resp.optString("ContactInfo"));
                    refundOrderNum.setText(resp.optString("orderNum"));



                } else {
                    // The server's description is shown both as a toast and as the reload button's
                    // label.
                    StringUtil.showToast(activity, response.optString("description"));
                    progressBar.setVisibility(View.GONE);
                    mReloadBtn.setVisibility(View.VISIBLE);
                    mReloadBtn.setText(response.optString("description"));
                }
            }

            @Override
            public void onFailure() {
                // On request failure the spinner is hidden and the reload button offered, with the
                // generic server error string as toast.
                progressBar.setVisibility(View.GONE);
                mReloadBtn.setVisibility(View.VISIBLE);
                StringUtil.showToast(activity, getResources().getString(R.string.server_error));
            }
        });
    }

    /**
     * 退款状态
     */
    private void showRefundStatus(JSONArray statusDescList) {
        // Any exception while building steps stops the loop; steps already added stay and nothing
        // is reported.
        try {
            LogUtils.i("showRefundStatus", statusDescList.toString());
            LinearLayout steps_layout = (LinearLayout) findViewById(R.id.steps_layout);

                // Each status entry becomes one inflated step view appended to steps_layout in
                // list order.
                for (int i = 0; i < statusDescList.length(); i++) {
                    JSONObject obj = statusDescList.optJSONObject(i);
                    View view = View.inflate(activity, R.layout.refund_item_step, null);
                    TextView step_tv1 = (TextView) view.findViewById(R.id.step_tv1);
                    TextView step_tv2 = (TextView) view.findViewById(R.id.step_tv2);
                    TextView step_status = (TextView) view.findViewById(R.id.step_status);
                    step_status.setText(obj.optString("desc"));
                    TextView step_time = (TextView) view.findViewById(R.id.step_time);
                    step_time.setText(obj.optString("time"));
                    ImageView step_iv = (ImageView) view.findViewById(R.id.step_iv);
                    // The first step hides step_tv1 and the last hides step_tv2, so the timeline
                    // has no connector above the first step or below the last. With one entry only
                    // the first-step branch runs, so the final-step icon logic is skipped.
                    if (i == 0) {
                        step_tv1.setVisibility(View.INVISIBLE);
                    } else if (i == statusDescList.length() - 1) {
                        step_tv2.setVisibility(View.INVISIBLE);
                        // For the last step an empty time selects the grey pending icon and
                        // connector, while a filled time selects the completed icon and green
                        // connector.
                        if (TextUtils.isEmpty(obj.optString("time"))) {
                            step_iv.setImageResource(R.mipmap.refund_huiwancheng);
                            step_tv1.setBackgroundColor(Color.parseColor("#dddddd"));
                        } else {
                            step_iv.setImageResource(R.mipmap.refund_wancheng);
                            step_tv1.setBackgroundColor(Color.parseColor("#01c178"));
                        }
                    }

                    steps_layout.addView(view);
            }
            } catch (Exception e) {
        }
    }
}
