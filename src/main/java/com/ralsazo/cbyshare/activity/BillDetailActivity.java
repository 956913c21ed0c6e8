/*
 * Shows the detail of one monthly-rent bill, identified by the order number passed in the
 * launching intent. onCreate binds the views, and onResume calls init, which checks connectivity
 * and either shows the reload button or calls getBillDetailByCustid. A successful GET response
 * fills the bill header, optional pay-list rows, the first product, one install-service row and
 * one row per sub-order; tapping a sub-order row opens BillDetailActivity2. The payNeed flag
 * decides whether pay controls appear, and both pay controls call gotoPayBill with the billnumber
 * kept from the latest successful response.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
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
 * The activity field, used below as a Context for requests, toasts and intents, is not declared in
 * this class and so comes from BaseActivity.
 */
public class BillDetailActivity extends BaseActivity
{

    private String               custId;
    /**
     * Read from the "ordernum" intent extra, so it is null when the caller sets no such extra; it
     * is sent with the bill request and handed on to the customer-service screen.
     */
    private String               ordernum;
    private TextView             titleMuddleText;
    private View                 loadingLayout;
    private ProgressBar          progressBar;
    private Button               mReloadBtn;

    private RelativeLayout       data_layout;
    private TextView             month_bill_tv;
    private TextView             month_bill_price;
    private TextView             month_bill_status;
    private TextView             gotoPay;
    private TextView             bill_tips;
    private TextView             bill_create_time;
    private TextView             ordernum_tv;
    private TextView             order_createtime;
    private TextView             order_installtime;
    private ImageView            rent_imgurl;
    private TextView             proName;
    private TextView             proDesc;                                  //产品属性
    private TextView             order_rent;
    private TextView             order_rent_num;
    private TextView             product_price;
    private LinearLayout         service_layout;
    private ScrollView sv;
    private LinearLayout bill_layout;
    private LinearLayout  pay_bill_layout;
    private TextView   botton_price;
    /**
     * Both are rewritten from mainBill on every successful response; rentPrice also fills the
     * bottom pay bar and billnumber is what gotoPayBill forwards.
     */
    private String rentPrice;
    private String billnumber;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bill_month_detail);
        custId = SystemUtil.getCustomerID(this);
        ordernum = getIntent().getStringExtra("ordernum");

        LogUtils.i("月租账单详情","订单号--" + ordernum);
        sv=(ScrollView) findViewById(R.id.bill_detail_scroll);
        // Starts the scroll view at its top when the screen is first built.
        sv.smoothScrollTo(0, 0);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("账单详情");
        findViewById(R.id.share_img).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        findViewById(R.id.share_img).setVisibility(View.GONE);

        loadingLayout = findViewById(R.id.loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        // Reload just reruns init, which hides the data area again and repeats the connectivity
        // check and request.
        mReloadBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                init();
            }
        });

        data_layout = (RelativeLayout) findViewById(R.id.data_layout);
        month_bill_tv = (TextView) findViewById(R.id.month_bill_tv);
        month_bill_price = (TextView) findViewById(R.id.month_bill_price);
        month_bill_status = (TextView) findViewById(R.id.month_bill_status);
        gotoPay = (TextView) findViewById(R.id.gotoPay);
        bill_tips = (TextView) findViewById(R.id.bill_tips);
        bill_create_time = (TextView) findViewById(R.id.bill_create_time);
        ordernum_tv = (TextView) findViewById(R.id.ordernum);
        order_createtime = (TextView) findViewById(R.id.order_createtime);
        order_installtime = (TextView) findViewById(R.id.order_installtime);
        rent_imgurl = (ImageView) findViewById(R.id.rent_imgurl);
        proName = (TextView) findViewById(R.id.proName);
        proDesc = (TextView) findViewById(R.id.proDesc);
        order_rent = (TextView) findViewById(R.id.order_rent);
        order_rent_num = (TextView) findViewById(R.id.order_rent_num);
        product_price = (TextView) findViewById(R.id.product_price);

        service_layout = (LinearLayout) findViewById(R.id.service_layout);
        service_layout = (LinearLayout) findViewById(R.id.service_layout);
        bill_layout = (LinearLayout) findViewById(R.id.bill_layout);
        pay_bill_layout = (LinearLayout) findViewById(R.id.pay_bill_layout);
        botton_price = (TextView) findViewById(R.id.botton_price);
    }

    /**
     * Runs on every onResume and on each reload tap, so the bill is fetched again whenever the
     * screen returns to the foreground, for example after the pay screen closes.
     */
    private void init()
    {
        loadingLayout.setVisibility(View.VISIBLE);
        data_layout.setVisibility(View.GONE);
        // Without a connection no request is made; the reload button becomes visible so the user
        // can retry once online.
        if (SystemUtil.isNetworkConnected(activity))
        {
            mReloadBtn.setVisibility(View.GONE);
            getBillDetailByCustid();
        }
        else
        {
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            StringUtil.showToast(this, getResources().getString(R.string.network_connected_error));
        }
    }

    /**
     * Builds a GET request with the customer id, the order number and the "time" extra of the
     * launching intent, which is null if that extra is absent; both result branches update the UI
     * from the callback.
     */
    private void getBillDetailByCustid()
    {
        String url = "http://ios.mobile.shop.example/monthOrder/Month!showMonthlyRentOrderByOrderNum";
        LogUtils.i("URL", url);
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(activity));
        params.addParameter("ordernum", ordernum);
        params.addParameter("time",getIntent().getStringExtra("time"));
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(activity, url, params, new ICallBack()
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                LogUtils.i("我的账单详情1：", response.toString());
                // optInt returns 0 when "status" is missing, so a response without a status field
                // is also handled as success here.
                if (response.optInt("status") == 0)
                {
                    loadingLayout.setVisibility(View.GONE);
                    data_layout.setVisibility(View.VISIBLE);

                    final JSONObject resp = response.optJSONObject("response");
                    JSONObject mainBill = resp.optJSONObject("mainBill");
                    month_bill_tv.setText(mainBill.optString("billDesc"));
                    // optString gives "" for missing keys, so rentPrice and billnumber are never
                    // null after this point.
                    rentPrice = mainBill.optString("rentPrice");
                    billnumber = mainBill.optString("billNumber");
                    month_bill_price.setText(rentPrice);
                    month_bill_status.setText(mainBill.optString("payStatus"));
                    bill_tips.setText(mainBill.optString("billDesc"));
                    bill_create_time.setText(mainBill.optString("orderCreateTime"));

                    LinearLayout payList_layout = (LinearLayout) findViewById(R.id.payList_layout);
                    JSONArray payList = mainBill.optJSONArray("payList");
                    // The container is cleared before rows are added, so repeated loads from
                    // onResume do not stack duplicate rows; a null or empty list hides it.
                    if (payList != null && payList.length() > 0)
                    {
                        payList_layout.setVisibility(View.VISIBLE);
                        payList_layout.removeAllViews();
                        for (int i = 0; i < payList.length(); i++)
                        {
                            // Each row is inflated with attachToRoot false and only added once its
                            // JSON entry is an object, so non-object entries in payList leave no
                            // blank row.
                            View bill_price_layout = getLayoutInflater().inflate(R.layout.order_price_layout, payList_layout, false);
                            TextView price_title = (TextView) bill_price_layout.findViewById(R.id.price_title);
                            TextView price_sum = (TextView) bill_price_layout.findViewById(R.id.price_sum);
                            JSONObject priceObj = payList.optJSONObject(i);
                            if (priceObj != null)
                            {
                                price_title.setText(priceObj.optString("name"));
                                price_sum.setText(priceObj.optString("price"));
                                price_sum.setTextColor(Color.parseColor("#999999"));
                                payList_layout.addView(bill_price_layout);
                            }
                        }
                    }
                    else
                    {
                        payList_layout.setVisibility(View.GONE);
                    }

                    ordernum_tv.setText(mainBill.optString("orderNum"));
                    order_createtime.setText(mainBill.optString("orderCreateTime"));
                    order_installtime.setText(mainBill.optString("orderInstallTime"));

                    JSONArray proLists = mainBill.optJSONArray("proLists");
                    // Only the first product is shown; if the list or its first entry is missing,
                    // an empty JSONObject stands in, so text fields become "" and amount becomes
                    // 0, showing "X0".
                    final JSONObject product = proLists != null && proLists.optJSONObject(0) != null ? proLists.optJSONObject(0) : new JSONObject();
                    LogUtils.i("product", String.valueOf(proLists));
                    // Tapping the image opens the product detail for that product's proId; the
                    // listener captures the final product object from this response.
                    ImageLoader.getInstance().displayImage(product.optString("imageUrl"), rent_imgurl, VolleyUtil.options);
                    rent_imgurl.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            StringUtil.skipDetailPage(activity, product.optString("proId"));
                        }
                    });
                    proName.setText(product.optString("proName"));
                    proDesc.setText("装车参数：" + product.optString("proDesc"));
                    order_rent.setText(product.optString("leasePrice"));
                    order_rent_num.setText("X" + product.optInt("amount"));
                    product_price.setText(product.optString("price"));

                    // The service area is emptied and gets exactly one install-service row per
                    // response, built from the same first product.
                    service_layout.removeAllViews();
                    View order_service_layout = getLayoutInflater().inflate(R.layout.order_service_layout, service_layout, false);
                    TextView service_txt = (TextView) order_service_layout.findViewById(R.id.service_txt);
                    TextView anzhuang_price = (TextView) order_service_layout.findViewById(R.id.anzhuang_price);
                    TextView anzhuang_num = (TextView) order_service_layout.findViewById(R.id.anzhuang_num);
                    service_txt.setText("安装服务");
                    anzhuang_price.setText(product.optString("installPrice"));
                    // installAmount is read as a string, so a missing value shows just "X" rather
                    // than "X0".
                    anzhuang_num.setText("X" + product.optString("installAmount"));
                    service_layout.addView(order_service_layout);


                    // Emptied before the loop for the same reason as the pay list: each reload
                    // rebuilds the sub-order rows from scratch.
                    pay_bill_layout.removeAllViews();
                    JSONArray orderLists = resp.optJSONArray("orderLists");
                    if(orderLists!=null&&orderLists.length()>0){
                        bill_layout.setVisibility(View.VISIBLE);
                        for(int i=0;i<orderLists.length();i++){
                            // obj is final so each row's click listener keeps its own sub-order;
                            // it forwards that entry's orderNum and time under the extra names
                            // this screen itself reads, "ordernum" and "time".
                            final JSONObject obj=	orderLists.optJSONObject(i);
                            View bill_pay_layout=getLayoutInflater().inflate(R.layout.bill_pay_layout, service_layout, false);
                            TextView time=(TextView) bill_pay_layout.findViewById(R.id.time);
                            time.setText(obj.optString("timeStr"));
                            TextView pay_price=(TextView) bill_pay_layout.findViewById(R.id.pay_price);
                            pay_price.setText(obj.optString("rentPrice"));
                            TextView days=(TextView) bill_pay_layout.findViewById(R.id.days);
                            days.setText("结算天数："+obj.optString("lastDays"));
                            bill_pay_layout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, BillDetailActivity2.class);
                                    intent.putExtra("ordernum", obj.optString("orderNum"));
                                    intent.putExtra("time", obj.optString("time"));
                                    startActivity(intent);
                                    // Applies the slide-in transition to the newly opened detail
                                    // screen.
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                }
                            });
                            pay_bill_layout.addView(bill_pay_layout);
                        }
                    }else{
                        bill_layout.setVisibility(View.GONE);
                    }
                    // Only the exact value "N" hides the pay controls; any other value, including
                    // "" when the key is absent, takes the pay branch.
                    String payNeed=mainBill.optString("payNeed");
                    if(payNeed.equals("N")){
                        month_bill_status.setTextColor(Color.parseColor("#999999"));
                        gotoPay.setTextColor(Color.parseColor("#999999"));
                        gotoPay.setText(mainBill.optString("payType"));
                        // In the no-payment case gotoPay shows the payType text in grey and is
                        // made non-clickable.
                        gotoPay.setClickable(false);
                        RelativeLayout.LayoutParams lp=	(LayoutParams) sv.getLayoutParams();
                        // The bottom bar is hidden in this case, so the scroll view gets no bottom
                        // margin and fills down to the screen edge.
                        lp.bottomMargin=0;
                        sv.setLayoutParams(lp);
                        findViewById(R.id.botton_layout).setVisibility(View.GONE);
                    }else{
                        month_bill_status.setTextColor(Color.parseColor("#f53131"));
                        gotoPay.setTextColor(Color.parseColor("#f53131"));
                        gotoPay.setText("去支付");
                        gotoPay.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoPayBill();
                            }
                        });
                        // leave room for the bottom pay bar
                        RelativeLayout.LayoutParams lp=	(LayoutParams) sv.getLayoutParams();
                        lp.bottomMargin=160;
                        sv.setLayoutParams(lp);
                        findViewById(R.id.botton_layout).setVisibility(View.VISIBLE);
                        // The bottom bar repeats the rentPrice read from this same response, so it
                        // matches the header price.
                        botton_price.setText(rentPrice);
                        // The header link and the bottom bar button both lead to gotoPayBill, so
                        // the two pay entry points behave the same.
                        findViewById(R.id.botton_gotoPay).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoPayBill();
                            }
                        });
                    }

                }
                else
                {
                    // For a non-zero status the server's description is shown twice, as a toast
                    // and as the reload button's text, while data_layout stays hidden as init left
                    // it.
                    StringUtil.showToast(activity, response.optString("description"));
                    progressBar.setVisibility(View.GONE);
                    mReloadBtn.setVisibility(View.VISIBLE);
                    mReloadBtn.setText(response.optString("description"));
                }
            }

            @Override
            public void onFailure()
            {
                // Request failure leaves the data area hidden, stops the progress indicator and
                // offers reload with a generic server-error message.
                progressBar.setVisibility(View.GONE);
                mReloadBtn.setVisibility(View.VISIBLE);
                StringUtil.showToast(activity, getResources().getString(R.string.server_error));
            }
        });
    }

    /**
     * Because init runs here, the first load after onCreate also happens through onResume, and
     * every later return to this screen fetches fresh data.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        init();
    }

    /**
     * The View parameter matches the signature Android uses for click handlers named in layout XML
     * and is not read; the order number is passed under the key "orderNum", which differs in case
     * from the "ordernum" key this screen reads.
     */
    public void lianxikefu(View v)
    {
        Intent serviceIntent = new Intent(activity, CustomerOpinionActivity.class);
        serviceIntent.putExtra("orderNum", ordernum);
        startActivity(serviceIntent);
    }
    /**
     * Only called from listeners attached after a successful response, so billnumber has been set
     * by then, though it may be "" if the server omitted it.
     */
    private void gotoPayBill(){
        Intent intent = new Intent(activity,PayBill4MonthActivity.class);
        intent.putExtra("billnumber",billnumber );
        startActivity(intent);
    }
}
