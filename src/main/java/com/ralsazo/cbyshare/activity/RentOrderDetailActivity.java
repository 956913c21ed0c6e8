/*
 * Loads one rental order from the server and renders it: the store, the product, installation
 * services, price rows, a status line and a bottom bar of up to four action buttons. The labels
 * and handlers for those buttons come from the permission list in the response. onCreate only
 * binds views and reads the order number from the intent. onResume calls init, which refetches on
 * every return to the screen, so each rendering step clears or overwrites what the previous load
 * left. In appointment states, initTimeView builds a popup whose days and slots come from a second
 * request; tapping the store location locates the device with AMap and opens walking navigation.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.RentOrder;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享订单详情
 */
public class RentOrderDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Scroll container for the whole page; when no bottom button stays visible, its bottom margin
     * is set to zero and the button bar is hidden.
     */
    private ScrollView sv;
    private TextView titleMuddleText; // 标题
    private Button backButton, rightButton, thirdShare; // 返回、标题右侧按钮
    private TextView orderdetailNum; // 订单编号
    private TextView orderdetailCreatedate; // 下单时间
    private TextView rent_status; // 订单状态
    private TextView rent_days, rent_sum; // 共享天数，共享总租金
    private ImageView rent_imgurl; // 商品图片
    private TextView orderdetail_item_info; // 商品信息
    private TextView order_rent, order_rent_num, product_price, order_rent_sum; //商品租金，商品数量，商品价格，商品租金总额
    private TextView user_info, store_info, store_phone, order_time, store_address ;//收货人信息，安装门店信息
    private Button modify_order_time; // 预约安装时间
    private ProgressBar progressBar;

    /**
     * Taken from the "orderNum" intent extra; it is sent as ordernum by the detail request and by
     * the appointment-time calls.
     */
    private String orderNum; // 订单号
    /**
     * Read once in onCreate and passed to the appointment-time fetch and modify calls; the detail
     * request reads SystemUtil again instead of using this field.
     */
    private String custId; // 用户id
    private TextView paymentType; // 支付方式
    private TextView orderRemarkInfo; // 订单备注信息
    private TextView VIPNum; // 会员卡卡号
    private TextView carType; //车型
    private LinearLayout VIPInfoLayout; // 会员信息布局
    private TextView invoiceDetail; // 发票详情
    /**
     * Built by initTimeView only for states that allow changing the appointment, and rebuilt on
     * each such load; it stays null for other states, which is why showTimeList and closeTimeList
     * test it before showing or dismissing.
     */
    private PopupWindow selectTimePop;//选择预约时间
    private ListView listviewDay;//预约时间-天(多天)
    private DayAdapter dayAdapter;
    private Button mReloadBtn; // 重试按钮
    private View loadingLayout; // 加载进度条
    /**
     * Holds the amount from the last row of the price list of the most recent load that rendered
     * prices. The purchase-completed state (4) shows it as the paid amount, and only when it is
     * not empty.
     */
    private String paid; // 已付款
    /**
     * True when the launching intent carries a "type" extra of any value; such orders skip the
     * price list and bottom buttons and get the status text 已换租.
     */
    private boolean isOldOrder = false; // 是否为已换租的旧订单

    private LinearLayout listTime;//预约时间-具体时间(多)
    /**
     * Slot strings of the day currently shown in the popup, split on commas from that day's "time"
     * value.
     */
    private String[] times;
    private TranslateAnimation mShowAction, mCloseAction;// 动画
    /**
     * Replaced by the result of RentOrder.getTime4Order before the popup opens. Each entry is read
     * for "desc" (day label in the list), "time" (comma-separated slots) and "realTime" (the day
     * value sent back). DayAdapter and showTimeList both read it without a null check, so it must
     * be filled before either runs.
     */
    private JSONArray timeMapList = null;// 可预约时间
    private TextView invoiceType, invoiceTitle;
    private LinearLayout customerService; //在线客服


    /**
     * Only binds views and click listeners; no data is requested here because onResume always
     * follows onCreate and calls init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_rent_orderdetail);
        custId = SystemUtil.getCustomerID(this); // 用户id

        // Only the presence of the extra is tested; its value is never read.
        if(getIntent().hasExtra("type")){
            isOldOrder = true;
        }
        orderNum = this.getIntent().getStringExtra("orderNum");
        LogUtils.i("订单详情", "共享订单号--"+orderNum);

        sv = (ScrollView) findViewById(R.id.orderdetail_scroll);
        // Starts the page scrolled to the top before any content is filled in.
        sv.smoothScrollTo(0, 0);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("共享订单详情");


        findViewById(R.id.share_img).setVisibility(View.GONE);

        rent_status = (TextView) findViewById(R.id.rent_status);
        rent_days = (TextView) findViewById(R.id.rent_days);
        rent_sum = (TextView) findViewById(R.id.rent_sum);

        loadingLayout = findViewById(R.id.orderdetail_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button); // 重新加载
        // The retry button goes through onClick to init, which restarts the whole load including
        // the network check.
        mReloadBtn.setOnClickListener(this);
        orderdetailNum = (TextView) findViewById(R.id.orderdetail_num); // 订单号
        orderdetailCreatedate = (TextView) findViewById(R.id.orderdetail_createdate); // 下单时间

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.title_right_button);
        rightButton.setOnClickListener(this);
        // Looked up with the same id as rightButton, so both fields refer to one button, and
        // setting the listener again changes nothing.
        thirdShare = (Button) findViewById(R.id.title_right_button);
        thirdShare.setOnClickListener(this);
        findViewById(R.id.share_img).setVisibility(View.VISIBLE);

        user_info = (TextView) findViewById(R.id.user_info);
        store_info = (TextView) findViewById(R.id.store_info);
        store_phone = (TextView) findViewById(R.id.store_phone);
        order_time = (TextView) findViewById(R.id.order_time);
        store_address = (TextView) findViewById(R.id.store_address);

        rent_imgurl = (ImageView) findViewById(R.id.rent_imgurl);
        orderdetail_item_info = (TextView) findViewById(R.id.orderdetail_item_info);
        order_rent = (TextView) findViewById(R.id.order_rent);
        order_rent_num = (TextView) findViewById(R.id.order_rent_num);
        product_price = (TextView) findViewById(R.id.product_price);
        order_rent_sum = (TextView) findViewById(R.id.order_rent_sum);

        // Opens the online customer service screen through onClick, which passes along the order
        // number.
        customerService = (LinearLayout) findViewById(R.id.customer_service); //在线客服
        customerService.setOnClickListener(this);

        paymentType = (TextView) findViewById(R.id.paymentType);
        orderRemarkInfo = (TextView) findViewById(R.id.orderRemarkInfo);
        VIPInfoLayout = (LinearLayout) findViewById(R.id.VIPInfoLayout);
        VIPNum = (TextView) findViewById(R.id.VIPNum);
        carType = (TextView) findViewById(R.id.carType);




    }


    // 初始化当前界面数据
    private void init() {
        // The loading overlay is shown first. With a connection, the retry button is hidden and
        // the request starts. Without one, the spinner is hidden and the retry button stays
        // visible so the user can start again.
        loadingLayout.setVisibility(View.VISIBLE);
        if (SystemUtil.isNetworkConnected(this)) {
            mReloadBtn.setVisibility(View.GONE);
            getOrdersDetailByCustid();

        } else {
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            StringUtil.showToast(this,
                    getResources().getString(R.string.network_connected_error));
        }
    }
    // 共享订单详情
    private void getOrdersDetailByCustid() {
        // Requests a single order by customer id and order number. The success handler below fills
        // nearly every view and wires every button. The method is also called again after a
        // successful cancel, so rendering must tolerate being repeated on the same views.
        final String url = "https://service.example/leaseOrder/LeaseOrder!showSigleOrderByOrderNum";
        LogUtils.i("URL", url);
        RequestParams params = new RequestParams();
        // The customer id is read from SystemUtil at request time rather than from the custId
        // field.
        params.addParameter("custid", SystemUtil.getCustomerID(this)); // 用户id
        params.addParameter("ordernum", orderNum); // 订单号

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        // onSuccess receives the parsed JSON body and onFailure a failed request; both adjust the
        // same spinner and retry button.
        httpUtils.sendGETRequest(activity,
                url, params,
                new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Within this block, only permissionButton.getJSONObject in the
                        // direct-purchase branch throws the checked JSONException. The optString,
                        // optInt and optJSONObject calls return defaults instead of throwing.
                        try {
                            LogUtils.i("我的共享订单详情：", response.toString());
                            String status = response.optString("status");
                            // Only a status of "0" that also passes StringUtil.isShow is treated
                            // as success; anything else shows the server's description on the
                            // retry button.
                            if (StringUtil.isShow(status) && "0".equals(status)) {
                                    // The overlay is hidden before rendering begins, so whatever
                                    // has been filled in stays on screen even if a later step
                                    // throws.
                                    loadingLayout.setVisibility(View.GONE);
                                    final JSONObject resp = response.optJSONObject("response");
                                    // 订单号
                                    String orderNum = resp.optString("orderNum");
                                    orderdetailNum.setText(orderNum);

                                    String orderNotes = resp.optString("orderNotes");
                                    //订单备注信息
                                    if (!StringUtil.isEmpty(orderNotes)) {
                                        orderRemarkInfo.setText(orderNotes);
                                    } else {
                                        orderRemarkInfo.setText("无");
                                    }
                                    // 订单创建时间
                                    String createDate = resp.optString("orderBorn");
                                    orderdetailCreatedate.setText(createDate);
                                    // 客户+预约时间  取并判断是否为空
                                    final JSONObject customerInfo = resp.optJSONObject("recparams"); // 收货人信息
                                    // Receiver name and phone are joined on two lines.
                                    String receiver = customerInfo.optString("informArrivalName") + '\n' + customerInfo.optString("informArrivalPhone");
                                    if (!TextUtils.isEmpty(receiver)) {
                                        user_info.setText(receiver);
                                    } else {
                                        user_info.setText("匿名");
                                    }

                                    // 门店名字,负责人
                                    final JSONObject storeInfo = resp.optJSONObject("installStore"); // 安装门店信息
                                    // Store name and manager are shown on two lines.
                                    store_info.setText(storeInfo.optString("name") + '\n' + storeInfo.optString("manager"));

                                    // 联系电话
                                    final String phoneNum = storeInfo.optString("phoneNum");
                                    // The dial action is attached only when the store has a phone
                                    // number. ACTION_DIAL opens the dialer with the number filled
                                    // in and leaves placing the call to the user.
                                    if (!TextUtils.isEmpty(phoneNum)) {
                                        store_phone.setText(storeInfo.optString("phoneNum") + "   ");
                                        //拨号
                                        findViewById(R.id.store_call).setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                                Uri data = Uri.parse("tel:" + phoneNum);
                                                intent.setData(data);
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        store_phone.setText("暂无");
                                    }
                                    // 预约安装时间
                                    order_time.setText("预约安装时间：" + resp.optString("appointmentDay"));

                                    // 门店地址
                                    final String addressDetail = storeInfo.optString("addressDetail");
                                    final String getLatitude = storeInfo.optString("latitude");
                                    final String getLongitude = storeInfo.optString("longitude");
                                    // There are three cases. Without an address, 暂无 is shown. With
                                    // an address and both coordinates, taps on navigate and
                                    // storeInfo start navigation. With an address but a missing
                                    // coordinate, a long warning toast is shown and those taps are
                                    // left unwired.
                                    if (!TextUtils.isEmpty(addressDetail)) {
                                        store_address.setText(addressDetail);
                                        if (!TextUtils.isEmpty(getLatitude) && !TextUtils.isEmpty(getLongitude)) {
                                            findViewById(R.id.navigate).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The coordinate strings are converted with
                                                    // Double.parseDouble when the view is tapped, not
                                                    // when the response arrives.
                                                    navigate(addressDetail, new LatLng(Double.parseDouble(getLatitude), Double.parseDouble(getLongitude)));
                                                }
                                            });
                                            findViewById(R.id.storeInfo).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    navigate(addressDetail, new LatLng(Double.parseDouble(getLatitude), Double.parseDouble(getLongitude)));
                                                }
                                            });
                                        } else {
                                            ToastCenterUtil.warningShowLong(context, "暂无门店位置信息");
                                        }
                                    } else {
                                        store_address.setText("暂无");
                                    }


                                    // 订单列表
                                    final JSONArray orderList = resp.optJSONArray("singleOrderDetailList");
                                    // Only the first entry of singleOrderDetailList is rendered.
                                    // The image, name, prices, service rows, evaluation flag and
                                    // lease days all come from this one product.
                                    final JSONObject product = orderList.optJSONObject(0);
                                    LogUtils.i("product",orderList.toString());

                                    String imgUrl = product.optString("imageUrl");
                                    // Universal Image Loader loads the picture asynchronously with
                                    // the shared VolleyUtil options; tapping it opens the product
                                    // page for the entry's chitemCode.
                                    ImageLoader.getInstance().displayImage(imgUrl,rent_imgurl, VolleyUtil.options);
                                    rent_imgurl.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            StringUtil.skipDetailPage(RentOrderDetailActivity.this,product.optString("chitemCode"));
                                        }
                                    });
                                    //商品名字
                                    orderdetail_item_info.setText(product.optString("description") + '\n' + product.optString("adapterCar"));
                                    //商品租金
                                    order_rent.setText("¥" + StringUtil.formateDouble(product.optString("leasePrice")) +"/天");
                                    //商品数量
                                    order_rent_num.setText("X" + product.optInt("amount"));
                                    //商品价格
                                    product_price.setText("¥" + StringUtil.formateDouble(product.optString("price")));
                                    //租金总额
                                    order_rent_sum.setText("¥" + StringUtil.formateDouble(resp.optJSONObject("orderPriceparams").optString("nowLeasePrice")));

                                    //安装信息
                                    JSONArray orderServiceList = product.optJSONArray("orderServiceList");
                                    final LinearLayout service_layout = (LinearLayout) findViewById(R.id.service_layout);
                                    // The rows must be cleared because every onResume reloads;
                                    // without this, service rows from earlier loads would pile up
                                    // below the new ones.
                                    service_layout.removeAllViews();
                                    // An empty list hides the section. Null entries are skipped,
                                    // so a list holding only nulls leaves the section visible but
                                    // empty.
                                    if(orderServiceList.length() > 0){
                                        service_layout.setVisibility(View.VISIBLE);
                                        for(int i = 0; i < orderServiceList.length(); i++){
                                            // Inflating with the parent and attachToRoot false
                                            // gives the row LinearLayout parameters without
                                            // attaching it; addView attaches it only when its
                                            // entry is not null.
                                            View order_service_layout = getLayoutInflater().inflate(R.layout.order_service_layout, service_layout, false);
                                            TextView service_txt = (TextView) order_service_layout.findViewById(R.id.service_txt);
                                            TextView anzhuang_price = (TextView) order_service_layout.findViewById(R.id.anzhuang_price);
                                            TextView anzhuang_num = (TextView) order_service_layout.findViewById(R.id.anzhuang_num);

                                            JSONObject service = orderServiceList.optJSONObject(i);
                                            if(service != null){
                                                service_txt.setText(service.optString("serviceName"));
                                                anzhuang_price.setText("¥" + StringUtil.formateDouble(service.optString("servicePrice")));
                                                anzhuang_num.setText("X" + service.optInt("serviceAmount"));
                                                service_layout.addView(order_service_layout);
                                            }
                                        }
                                    }else{
                                        service_layout.setVisibility(View.GONE);
                                    }

                                    // 订单的金额信息
                                    if(!isOldOrder){
                                        JSONArray priceArr = resp.optJSONArray("allPriceJsonList");
                                        final LinearLayout price_layout = (LinearLayout) findViewById(R.id.price_layout);
                                        // Cleared for the same reload reason as the service rows.
                                        price_layout.removeAllViews();
                                        if(priceArr.length() > 0){
                                            for(int i = 0; i < priceArr.length(); i++){
                                                View order_price_layout = getLayoutInflater().inflate(R.layout.order_price_layout, price_layout, false);
                                                TextView price_title = (TextView) order_price_layout.findViewById(R.id.price_title);
                                                TextView price_sum = (TextView) order_price_layout.findViewById(R.id.price_sum);
                                                JSONObject priceObj = priceArr.optJSONObject(i);
                                                if(priceObj != null){
                                                    price_title.setText(priceObj.optString("name"));
                                                    price_sum.setText(priceObj.optString("price"));
                                                    price_layout.addView(order_price_layout);
                                                }

                                                // The last entry is taken as the amount paid; state
                                                // 4 reads it further down in this same handler.
                                                if (i == priceArr.length() -1 && priceObj != null){ // 已付款
                                                    paid = priceObj.optString("price");
                                                }
                                                // 分割线
                                                if(i == priceArr.length() -2 ){
                                                    TextView line = new TextView(activity);
                                                    line.setBackgroundColor(Color.parseColor("#dedede"));
                                                    line.setHeight(2);
                                                    price_layout.addView(line);
                                                    // Copies the LinearLayout parameters that
                                                    // price_layout generated for the inflated row, then
                                                    // adds 10px margins above and below the 2px grey
                                                    // line.
                                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(order_price_layout.getLayoutParams());
                                                    lp.setMargins(0, 10, 0, 10);
                                                    line.setLayoutParams(lp);
                                                }
                                            }
                                        }
                                    }


                                    // The four bottom buttons. The state branches and the
                                    // permission loop set their text, colours and visibility, and
                                    // the check after the loop hides the whole bar when all four
                                    // are GONE.
                                    final Button operate_btn = (Button) findViewById(R.id.operate_btn);
                                    final Button replace_btn = (Button) findViewById(R.id.replace_btn);
                                    final Button buy_btn = (Button) findViewById(R.id.buy_btn);
                                    final Button cancel_btn = (Button) findViewById(R.id.cancel_btn);

                                    // 订单状态码与文字
                                    int orderState = resp.optInt("orderState");
                                    // Once a permission with flag Y has configured a button, its
                                    // flag is set, and later permissions for that button neither
                                    // relabel nor hide it. For example, [leasePricePay N,
                                    // installPricePay Y] first hides buy_btn and then shows 付款. In
                                    // the reverse order, 付款 is set first and the N entry is
                                    // ignored.
                                    boolean buyBtn_used = false;
                                    boolean cancelBtn_used = false;
                                    boolean replaceBtn_used = false;
                                    boolean operateBtn_used = false;

                                    // States 16, 17 and 20 show lease days and the lease total,
                                    // and state 4 shows the paid amount. Every other recognised
                                    // state hides both lines and shows only its status text.
                                    if (orderState == 5) {
                                        rent_status.setText("已取消，退款中");
                                        rent_days.setVisibility(View.GONE);
                                        rent_sum.setVisibility(View.GONE);

                                    } else if (orderState == 6) {
                                        rent_status.setText("已取消");
                                        rent_days.setVisibility(View.GONE);
                                        rent_sum.setVisibility(View.GONE);

                                    } else if (orderState == 8) {
                                        rent_status.setText("已删除");
                                        rent_days.setVisibility(View.GONE);
                                        rent_sum.setVisibility(View.GONE);

                                    } else if (orderState == 16) {
                                        rent_status.setText("正在共享中...");
                                        rent_days.setText("共享" + product.optInt("nowLeaseDays") + "天");
                                        rent_sum.setText("总租金：¥" + StringUtil.formateDouble(resp.optJSONObject("orderPriceparams").optString("nowLeasePrice")));

                                    } else if (orderState == 17) {
                                        rent_status.setText("待付款...");
                                        rent_days.setText("共享" + product.optInt("nowLeaseDays") + "天");
                                        rent_sum.setText("总租金：¥" + StringUtil.formateDouble(resp.optJSONObject("orderPriceparams").optString("nowLeasePrice")));

                                    } else if (orderState == 19 || orderState == 21) {
                                        rent_status.setText("已预约...");
                                        rent_days.setVisibility(View.GONE);
                                        rent_sum.setVisibility(View.GONE);

                                    } else if (orderState == 20 || orderState == 4) {
                                        // 共享完成或购买完成
                                        if (orderState == 20) {
                                            rent_status.setText("共享完成");
                                            rent_days.setText("共享" + product.optInt("nowLeaseDays") + "天");
                                            rent_sum.setText("总租金：¥" + StringUtil.formateDouble(resp.optJSONObject("orderPriceparams").optString("nowLeasePrice")));
                                        } else {
                                            //4：购买完成的订单
                                            ((TextView)(findViewById(R.id.paidOrder))).setText("已购买");
                                            // Purchase completed: the paidOrder label reads 已购买,
                                            // the status and days lines are hidden, and the total
                                            // line is replaced only when paid holds an amount from
                                            // the price list.
                                            rent_days.setVisibility(View.GONE);
                                            rent_status.setVisibility(View.GONE);
                                            if(!TextUtils.isEmpty(paid)){
                                                rent_sum.setText("已付款：¥" + StringUtil.formateDouble(paid));
                                            }

                                        }
                                        // For completed orders (20 or 4) that are not 已换租, the
                                        // operate button becomes the evaluation button. Marking it
                                        // used here, before the permission loop, keeps
                                        // backToInstallStore from taking it over.
                                        if(!isOldOrder){
                                            operateBtn_used = true;
                                            // isEvaluate equal to "0" gets a red 评价 button that
                                            // opens EvaluateActivity; any other value gets a black
                                            // 已评价 button that only shows a toast.
                                            if (product.optString("isEvaluate").equals("0")) {
                                                operate_btn.setText("评   价");
                                                operate_btn.setBackgroundResource(R.drawable.rent_red_border);
                                                operate_btn.setTextColor(Color.RED);
                                                operate_btn.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The evaluation screen gets the product image, both
                                                        // item codes, the server's nickname and the order
                                                        // number returned in this response.
                                                        Intent orderInfo = new Intent(activity, EvaluateActivity.class);
                                                        orderInfo.putExtra("imgUrl", product.optString("imageUrl"));
                                                        orderInfo.putExtra("orderId", orderNum);
                                                        orderInfo.putExtra("itemid", product.optString("itemCode"));
                                                        orderInfo.putExtra("chitemid", product.optString("chitemCode"));
                                                        orderInfo.putExtra("nickname", resp.optString("nickname"));
                                                        startActivity(orderInfo);
                                                    }
                                                });
                                            } else {
                                                operate_btn.setText("已评价");
                                                operate_btn.setTextColor(Color.BLACK);
                                                operate_btn.setBackgroundResource(R.drawable.rent_black_border);
                                                operate_btn.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StringUtil.showToast(activity, "已评价，可前往电脑端查看详细内容");
                                                    }
                                                });
                                            }
                                        }


                                    } else if (orderState == 22 || orderState == 24) {
                                        rent_status.setText("安装费待支付");
                                        rent_days.setVisibility(View.GONE);
                                        rent_sum.setVisibility(View.GONE);

                                    } else if (orderState == 25 || orderState == 27) {
                                        rent_status.setText("待付款");
                                        rent_days.setVisibility(View.GONE);
                                        rent_sum.setVisibility(View.GONE);

                                    } else if (orderState == 28 || orderState == 29) {
                                        rent_status.setText("待安装");
                                        rent_days.setVisibility(View.GONE);
                                        rent_sum.setVisibility(View.GONE);
                                    } else {
                                        // An unrecognised state logs the code and hides the status
                                        // area and all four buttons. No used flag is set here, so
                                        // a permission with flag Y in the loop below can still
                                        // make a button visible again.
                                        LogUtils.i("当前版本没有该订单状态", orderState + ",不可操作！");
                                        findViewById(R.id.rent_layout).setVisibility(View.GONE);
                                        buy_btn.setVisibility(View.GONE);
                                        cancel_btn.setVisibility(View.GONE);
                                        operate_btn.setVisibility(View.GONE);
                                        replace_btn.setVisibility(View.GONE);
                                    }

                                    // 初始化预约安装时间的view
                                    initTimeView(orderState);
                                    // For 已换租 orders this replaces whatever status text the state
                                    // branches set and hides the total line, whatever the state.
                                    if(isOldOrder){
                                        rent_status.setText("已换租");
                                        rent_days.setText("共享" + product.optInt("nowLeaseDays") + "天");
                                        rent_sum.setVisibility(View.GONE);
                                    }

                                    // 修改换租、分单、正常单的视图
                                    if(!isOldOrder){
                                        final RelativeLayout replaceOrder = (RelativeLayout)findViewById(R.id.replaceOrder);
                                        TextView replaceOrderTxt = (TextView)findViewById(R.id.replaceOrderTxt);
                                        ImageView view = (ImageView)findViewById(R.id.replaceOrderImg);
                                        boolean isReplace = false;
                                        boolean isSplit = false;
                                        String oldOrderNum = null;
                                        String replacementOrderNum = resp.optString("replacementOrderNum");
                                        String parentOrderNum = resp.optString("parentOrderNum");
                                        if(TextUtils.isEmpty(replacementOrderNum) && TextUtils.isEmpty(parentOrderNum)){
                                            replaceOrder.setVisibility(View.GONE);
                                        }else {
                                            if(!TextUtils.isEmpty(replacementOrderNum)){
                                                isReplace = true;
                                                oldOrderNum= replacementOrderNum;
                                            }else if(!TextUtils.isEmpty(parentOrderNum)){
                                                isSplit = true;
                                                oldOrderNum= parentOrderNum;
                                            }

                                            if(isReplace || isSplit){
                                                replaceOrder.setVisibility(View.VISIBLE);
                                                replaceOrderTxt.setText(resp.optString("originalOrderType")+"："+"原订单 " + oldOrderNum);
                                            }

                                        }



                                        // 底部按钮处理
                                        JSONArray permissionButton = resp.optJSONArray("permissionButton");
                                        for (int i = 0; i < permissionButton.length(); i++) {
                                            final JSONObject permission = permissionButton.optJSONObject(i);
                                            // 取消订单、删除订单
                                            if (permission.optString("permission").equals("deleteOrder")) {

                                                // A deletion takes the cancel slot only when no
                                                // earlier entry has claimed it; a later cancelOrder
                                                // entry then cannot replace it.
                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!cancelBtn_used) {
                                                        cancelBtn_used = true;
                                                        cancel_btn.setVisibility(View.VISIBLE);
                                                        cancel_btn.setText("删除订单");
                                                        cancel_btn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (!TextUtils.isEmpty(permission.optString("reason"))) {
                                                                    DialogUtil.showCustomMsgDialog(activity, "不可删除订单的原因："+ permission.optString("reason"));
                                                                } else {
                                                                    DialogUtil.showCustomMsgDialog(activity, "确定", "确定删除订单？", new DialogListener() {
                                                                        @Override
                                                                        public void onClick() {
                                                                            // The customer id comes from the response rather
                                                                            // than the custId field. On success a "showAll"
                                                                            // broadcast with refreshOrders=delOrder is sent, and
                                                                            // the screen finishes because the order no longer
                                                                            // exists.
                                                                            RentOrder.delRentOrder(activity, resp.optString("custId"),orderNum, new RentOrder.Callback() {
                                                                                @Override
                                                                                public void sucessed() {
                                                                                    Intent intent = new Intent("showAll");
                                                                                    intent.putExtra("refreshOrders", "delOrder");
                                                                                    sendBroadcast(intent);
                                                                                    StringUtil.showToast(activity,"删除订单成功");
                                                                                    finish();
                                                                                }

                                                                                @Override
                                                                                public void failed(String desc) {
                                                                                    // Failures show the server's description in a
                                                                                    // dialog; the screen stays as it was.
                                                                                    DialogUtil.showCustomMsgDialog(RentOrderDetailActivity.this, desc);
                                                                                }
                                                                            });
                                                                        }
                                                                    });

                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (!cancelBtn_used) {
                                                        cancel_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }

                                            if (permission.optString("permission").equals("cancelOrder")) {
                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!cancelBtn_used) {
                                                        cancelBtn_used = true;
                                                        cancel_btn.setVisibility(View.VISIBLE);
                                                        cancel_btn.setText("取消订单");
                                                        cancel_btn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (!TextUtils.isEmpty(permission.optString("reason"))) {
                                                                    DialogUtil.showCustomMsgDialog(activity, "不可取消订单的原因："+ permission.optString("reason"));
                                                                } else {
                                                                    DialogUtil.showCustomMsgDialog(activity, "确定", "确定取消订单？", new DialogListener() {
                                                                        @Override
                                                                        public void onClick() {
                                                                            RentOrder.cancelRentOrder(activity,
                                                                                    resp.optString("custId"), orderNum,
                                                                                    new RentOrder.Callback() {

                                                                                @Override
                                                                                public void sucessed() {
                                                                                    //取消订单之后应刷新数据
                                                                                    StringUtil.showToast(activity,"取消订单成功");
                                                                                    // On success the button reads 已取消, the detail is
                                                                                    // fetched again, and a "showAll" broadcast with
                                                                                    // refreshOrders=cancelOrder is sent. The new load
                                                                                    // re-runs the whole rendering, including the
                                                                                    // permission loop that reconfigures this button.
                                                                                    cancel_btn.setText("已取消");
                                                                                    getOrdersDetailByCustid();
                                                                                    Intent intent = new Intent("showAll");
                                                                                    intent.putExtra("refreshOrders", "cancelOrder");
                                                                                    sendBroadcast(intent);
                                                                                }

                                                                                @Override
                                                                                public void failed(String desc) {
                                                                                    DialogUtil.showCustomMsgDialog(RentOrderDetailActivity.this, desc);
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (!cancelBtn_used) {
                                                        cancel_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }

                                            if (permission.optString("permission").equals("goToReplace")) {
                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!replaceBtn_used) {
                                                        replaceBtn_used = true;
                                                        replace_btn.setBackgroundResource(R.drawable.rent_black_border);
                                                        replace_btn.setTextColor(Color.BLACK);
                                                        replace_btn.setVisibility(View.VISIBLE);
                                                        replace_btn.setText("换   租");
                                                        replace_btn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (!TextUtils.isEmpty(permission.optString("reason"))) {
                                                                    DialogUtil.showCustomMsgDialog(activity,"不可换租的原因："+ permission.optString("reason"));
                                                                } else {
                                                                    // Two-choice dialog: 是 opens RentProductActivity to
                                                                    // pick a replacement product, and 否 runs an empty
                                                                    // listener, so nothing else happens.
                                                                    DialogUtil.showCustomMsgDialog(activity, "是", "否", "请选择要换租的产品", new DialogListener() {
                                                                        @Override
                                                                        public void onClick() {
                                                                            Intent intent = new Intent(activity, RentProductActivity.class);
                                                                            startActivity(intent);
                                                                        }
                                                                    }, new DialogListener() {
                                                                        @Override
                                                                        public void onClick() {
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (!replaceBtn_used) {
                                                        replace_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }

                                            if (permission.optString("permission").equals("installPricePay")) {

                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!buyBtn_used) {
                                                        buyBtn_used = true;
                                                        buy_btn.setVisibility(View.VISIBLE);
                                                        buy_btn.setText("付   款");
                                                        buy_btn.setBackgroundResource(R.drawable.rent_red_border);
                                                        buy_btn.setTextColor(Color.RED);
                                                        buy_btn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (!TextUtils.isEmpty(permission.optString("reason"))) {
                                                                    DialogUtil.showCustomMsgDialog(activity,"不可支付的原因："+ permission.optString("reason"));
                                                                } else {
                                                                    // Installation-fee payment passes the server's
                                                                    // orderSum with both trailing flags false;
                                                                    // submitOrderDirectPay calls the same method with
                                                                    // true and the VIP-card flag.
                                                                    RentOrder.skipPayFeeActivity(activity,orderNum,
                                                                            resp.optString("orderSum"),false,false);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (!buyBtn_used) {
                                                        buy_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }

                                            if (permission.optString("permission").equals("showDirectPay")) {

                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!buyBtn_used) {
                                                        buyBtn_used = true;
                                                        buy_btn.setVisibility(View.VISIBLE);
                                                        buy_btn.setText("直接购买");
                                                        buy_btn.setBackgroundResource(R.drawable.rent_black_border);
                                                        buy_btn.setTextColor(Color.BLACK);
                                                        // Only the look of the button is set from
                                                        // showDirectPay. The click handler is bound to the
                                                        // first entry named directPay, and the scan stops
                                                        // there. Without such an entry the button is shown
                                                        // with no handler from this code. A non-object entry
                                                        // makes getJSONObject throw, which ends the
                                                        // rendering in the catch block below.
                                                        for (int j = 0; j < permissionButton.length(); j++) {
                                                            final JSONObject permission2 = permissionButton.getJSONObject(j);

                                                            if (permission2.optString("permission").equals("directPay")) {
                                                                buy_btn.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // The click is decided by the directPay entry's own
                                                                        // flag and reason. A flag of Y with no reason buys
                                                                        // through buy4Order, passing true only when
                                                                        // showVIPCardAfterPagFlag equals Y. Otherwise only a
                                                                        // reason, if present, is shown.
                                                                        if (permission2.optString("flag").equals("Y")) {
                                                                            if (!TextUtils.isEmpty(permission2.optString("reason"))) {
                                                                                DialogUtil.showCustomMsgDialog(activity,"不可购买的原因："+ permission2.optString("reason"));
                                                                            } else {
                                                                                boolean showVIPCardAfterPagFlag = false;
                                                                                if (resp.optString("showVIPCardAfterPagFlag").equals("Y")) {
                                                                                    showVIPCardAfterPagFlag = true;
                                                                                }
                                                                                RentOrder.buy4Order(activity, orderNum, showVIPCardAfterPagFlag);
                                                                            }
                                                                        } else {
                                                                            if (!TextUtils.isEmpty(permission2.optString("reason"))) {
                                                                                DialogUtil.showCustomMsgDialog(activity,"不可购买的原因："+ permission2.optString("reason"));
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                                break;
                                                            }
                                                        }

                                                    }
                                                } else {
                                                    if (!buyBtn_used) {
                                                        buy_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }

                                            if (permission.optString("permission").equals("leasePricePay")) {

                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!buyBtn_used) {
                                                        buyBtn_used = true;
                                                        buy_btn.setVisibility(View.VISIBLE);
                                                        buy_btn.setBackgroundResource(R.drawable.rent_red_border);
                                                        buy_btn.setTextColor(Color.RED);
                                                        buy_btn.setText("支付租金");
                                                        buy_btn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (!TextUtils.isEmpty(permission.optString("reason"))) {
                                                                    DialogUtil.showCustomMsgDialog(activity,"不可支付的原因："+ permission.optString("reason"));
                                                                } else {
                                                                    // Rent payment needs only the order number; the
                                                                    // payment screen is left to
                                                                    // RentOrder.skipPayRentActivity.
                                                                    RentOrder.skipPayRentActivity(activity, orderNum);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (!buyBtn_used) {
                                                        buy_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }

                                            if (permission.optString("permission").equals("backToInstallStore")) {
                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!operateBtn_used) {
                                                        operateBtn_used = true;
                                                        operate_btn.setVisibility(View.VISIBLE);
                                                        operate_btn.setText("查看可归还门店");
                                                        operate_btn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (!TextUtils.isEmpty(permission.optString("reason"))) {
                                                                    DialogUtil.showCustomMsgDialog(activity,"不可查看门店的原因："+ permission.optString("reason"));
                                                                } else {
                                                                    // Opens the store list with isLocal set to true.
                                                                    Intent intent = new Intent(getApplicationContext(), SelectInstallStore.class);
                                                                    intent.putExtra("isLocal", true);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (!operateBtn_used) {
                                                        operate_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }

                                            if (permission.optString("permission").equals("submitOrderDirectPay")) {

                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!buyBtn_used) {
                                                        buyBtn_used = true;
                                                        buy_btn.setVisibility(View.VISIBLE);
                                                        buy_btn.setText("付   款");
                                                        buy_btn.setBackgroundResource(R.drawable.rent_red_border);
                                                        buy_btn.setTextColor(Color.RED);
                                                        buy_btn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {

                                                                // Logs the VIP-card flag on every tap, before the
                                                                // reason check.
                                                                LogUtils.i("会员卡动画", resp.optString("showVIPCardAfterPagFlag"));
                                                                if (!TextUtils.isEmpty(permission.optString("reason"))) {
                                                                    DialogUtil.showCustomMsgDialog(activity,"不可付款的原因："+ permission.optString("reason"));
                                                                } else {
                                                                    boolean showVIPCardAfterPagFlag = false;
                                                                    if (resp.optString("showVIPCardAfterPagFlag").equals("Y")) {
                                                                        showVIPCardAfterPagFlag = true;
                                                                    }
                                                                    // Same payment screen as installPricePay, but the
                                                                    // first flag is true and the VIP-card flag is set
                                                                    // from the response.
                                                                    RentOrder.skipPayFeeActivity(activity,orderNum,
                                                                            resp.optString("orderSum"),true,showVIPCardAfterPagFlag);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (!buyBtn_used) {
                                                        buy_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }

                                            if (permission.optString("permission").equals("goToChangeNew")) {
                                                if (permission.optString("flag").equals("Y")) {
                                                    if (!replaceBtn_used) {
                                                        replaceBtn_used = true;
                                                        replace_btn.setBackgroundResource(R.drawable.rent_black_border);
                                                        replace_btn.setTextColor(Color.BLACK);
                                                        replace_btn.setVisibility(View.VISIBLE);
                                                        replace_btn.setText("置   换");
                                                        replace_btn.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (!TextUtils.isEmpty(permission.optString("reason"))) {
                                                                    DialogUtil.showCustomMsgDialog(activity,"不可置换的原因："+ permission.optString("reason"));
                                                                } else {
                                                                    // Opens RentProductActivity with no extras, the same
                                                                    // screen that 换租 reaches after its confirmation.
                                                                    Intent intent = new Intent(getApplicationContext(), RentProductActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (!replaceBtn_used) {
                                                        replace_btn.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }

                                    }else{
                                        // For 已换租 orders the whole button bar is hidden and no
                                        // permission is read.
                                        findViewById(R.id.btn_layout).setVisibility(View.GONE);
                                    }

                                    //去掉按钮布局的高度
                                    if (operate_btn.getVisibility() == View.GONE
                                            && replace_btn.getVisibility() == View.GONE
                                            && buy_btn.getVisibility() == View.GONE
                                            && cancel_btn.getVisibility() == View.GONE) {
                                        // Removes the bottom margin reserved for the button bar so
                                        // the scroll view reaches the bottom of the screen; the
                                        // cast relies on the scroll view sitting in a
                                        // RelativeLayout.
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                                        lp.bottomMargin = 0;
                                        sv.setLayoutParams(lp);
                                        findViewById(R.id.btn_layout).setVisibility(View.GONE);
                                    }


                                    final LinearLayout order_title = (LinearLayout) findViewById(R.id.order_title);
                                    // The direct-purchase tip appears only for orders that are not
                                    // completed (not 20 or 4) and whose directBuying is 1. Closing
                                    // it hides it for this load only, and the next load decides
                                    // again.
                                    if (orderState != 20 && orderState != 4) {
                                        if (resp.optInt("directBuying") == 1) {
                                            order_title.setVisibility(View.VISIBLE);
                                            findViewById(R.id.close_tips).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    order_title.setVisibility(View.GONE);
                                                }
                                            });
                                        } else {
                                            order_title.setVisibility(View.GONE);
                                        }
                                    } else {
                                        order_title.setVisibility(View.GONE);
                                    }

                                    String getVIPNum = resp.optString("customerMembershipCardNumber"); //会员卡卡号
                                    String getcarType = resp.optString("userCarTypeName");//车型
                                    // The membership section appears only with a card number;
                                    // within it, a missing car type shows 暂无.
                                    if (!TextUtils.isEmpty(getVIPNum)) {
                                        VIPInfoLayout.setVisibility(View.VISIBLE);
                                        VIPNum.setText(getVIPNum);
                                        if (!TextUtils.isEmpty(getcarType)) {
                                            carType.setText(getcarType);
                                        } else {
                                            carType.setText("暂无");
                                        }
                                    } else {
                                        VIPInfoLayout.setVisibility(View.GONE);
                                    }

                                    // Hides the overlay again at the end of a complete render.
                                    loadingLayout.setVisibility(View.GONE);

                            } else {
                                // A non-success status shows the server's description both as a
                                // toast and as the retry button's label, and hides the spinner.
                                StringUtil.showToast(activity, response.optString("description"));
                                progressBar.setVisibility(View.GONE);
                                mReloadBtn.setVisibility(View.VISIBLE);
                                mReloadBtn.setText(response.optString("description"));
                            }

                        } catch (JSONException e) {
                            // Logs the message and resets the spinner to visible and the retry
                            // button to hidden; whatever was rendered before the exception stays
                            // on screen.
                            progressBar.setVisibility(View.VISIBLE);
                            mReloadBtn.setVisibility(View.GONE);
                            LogUtils.i("我的共享订单详情：", e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed request hides the spinner, shows the retry button and toasts
                        // the generic server error string.
                        progressBar.setVisibility(View.GONE);
                        mReloadBtn.setVisibility(View.VISIBLE);
                        StringUtil.showToast(activity,
                                getResources().getString(R.string.server_error));
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // One handler for the screen's own buttons. The three customer-service ids share one
        // branch that opens CustomerOpinionActivity with the order number. Any id without a case,
        // including the title's right button, does nothing.
        switch (v.getId()) {
            // 重新加载
            case R.id.reload_button:
                init();
                break;
            case R.id.back:
                finish();
                break;
            // No break: this id falls through to the customer-service branch below.
            case R.id.customer_serviceIb:
                // 打开在线客服
            case R.id.customer_service:
            case R.id.customer_serviceBt:
                Intent serviceIntent = new Intent(RentOrderDetailActivity.this, CustomerOpinionActivity.class);
                serviceIntent.putExtra("orderNum", orderNum);
                startActivity(serviceIntent);
                break;
            case R.id.shareorder_installtime:
                // showTimeList reads timeMapList, so this path needs the slot list to have been
                // fetched already.
                showTimeList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume means returning from the payment, evaluation, product or store
        // screens shows the order's current state.
        super.onResume();
        // 更新界面数据
        init();
    }

    // 改变时间的view，包括动画
    private void initTimeView(int orderState) {

        // 订单状态码
        modify_order_time = (Button) findViewById(R.id.modify_order_time);
        // States 19 and 21 (已预约) and 22 and 24 (安装费待支付) allow changing the appointment. Each
        // qualifying load inflates a new popup and new animations, replacing those built by the
        // previous load.
        if (orderState == 19 || orderState == 21 || orderState == 22 || orderState == 24) {
            LogUtils.i("initTimeView", orderState + "-获取订单可修改的预约时间");
            modify_order_time.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getApplication()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The popup layout is inflated without a parent because the PopupWindow, not the
            // activity layout, hosts it.
            View layout = inflater.inflate(R.layout.orderdetail_modifytime, null);

            // Full width and content height, so it fills the bottom of the screen when shown
            // there.
            selectTimePop = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The background drawable, together with outside-touchable and focusable, lets the
            // popup take focus and close on touches outside it.
            selectTimePop.setBackgroundDrawable(new BitmapDrawable());
            selectTimePop.setOutsideTouchable(true);
            selectTimePop.setFocusable(true);

            listTime = (LinearLayout) layout.findViewById(R.id.shareorder_time);
            listviewDay = (ListView) layout.findViewById(R.id.shareorder_day);

            // 关闭
            layout.findViewById(R.id.selectTime_close).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeTimeList();
                        }
                    });

            // 关闭动画
            mCloseAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);
            // The close animation moves the view from its place down by its own full height in 500
            // ms; its end listener dismisses the popup.
            mCloseAction.setDuration(500);
            mCloseAction.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    closeTimeList();
                }

            });
            // 打开动画
            mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);
            // The show animation moves the view from one full height below up to its place in 500
            // ms.
            mShowAction.setDuration(500);

            modify_order_time.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slot list is fetched on every tap. On success the list is stored, and a
                    // warning that each order allows only two changes is shown; confirming it
                    // opens the list. A failure only shows the server's message, so the popup
                    // never opens on this path without fresh data.
                    RentOrder.getTime4Order(activity, custId, orderNum, new RentOrder.JsonCallback() {
                        @Override
                        public void sucessed(JSONArray timeMapList) {
                            // Qualified with the activity because the callback parameter has the
                            // same name as the field.
                            RentOrderDetailActivity.this.timeMapList = timeMapList;
                            DialogUtil.showCustomMsgDialog(activity, "每个订单只能修改2次预约时间，\n请谨慎使用！", new DialogListener() {
                                @Override
                                public void onClick() {
                                    showTimeList();
                                }
                            });
                        }
                        @Override
                        public void failed(String desc) {
                            DialogUtil.showCustomMsgDialog(activity, desc);
                        }
                    });
                }
            });
        } else {
            LogUtils.i("initTimeView", orderState + "-当前订单不可修改的预约时间");
            modify_order_time.setVisibility(View.GONE);
        }
    }

    // 显示预约时间列表
    private void showTimeList() {
        // Shown at the bottom of the window, anchored on the root layout, unless it is already
        // showing or was never built for this state.
        if (selectTimePop != null && !selectTimePop.isShowing()) {
            selectTimePop.showAtLocation((View) findViewById(R.id.sildingFinishLinearLayout), Gravity.BOTTOM,
                    0, 0);
        }

        // A fresh adapter on every opening resets the highlighted day to the first one.
        dayAdapter = new DayAdapter();
        listviewDay.setAdapter(dayAdapter);

        listTime.removeAllViews();
        // The first day's slots are shown first; a "time" of "a,b,c" gives three slot rows.
        times = timeMapList.optJSONObject(0).optString("time").split(",");
        for (int i = 0; i < times.length; i++) {
            TextView time = new TextView(activity);
            time.setTextSize(16);
            time.setBackgroundColor(Color.parseColor("#fdeaea"));
            time.setTextColor(Color.parseColor("#f53331"));
            time.setText(times[i]);
            listTime.addView(time);
            time.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The day and the single slot that was tapped are sent.
                    final String day = timeMapList.optJSONObject(0).optString("realTime");
                    final String time = ((TextView) v).getText().toString();
                    // 修改预约安装时间
                    RentOrder.modifyTime4Order(activity, custId, orderNum, day, time,
                            new RentOrder.Callback() {

                                @Override
                                public void sucessed() {
                                    // On success only the day text is updated, not the chosen
                                    // slot; failures are ignored without a message.
                                    order_time.setText("预约安装时间：" + day);
                                }

                                @Override
                                public void failed(String desc) {
                                }
                            });
                    // The popup closes right after the request is sent, without waiting for its
                    // result.
                    closeTimeList();
                }
            });
        }
        // Highlights the first day; notifyDataSetInvalidated makes the list call getView again so
        // the colours change.
        dayAdapter.setSelectedPosition(0);
        dayAdapter.notifyDataSetInvalidated();
        listviewDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Tapping a day rebuilds the slot rows from that day's "time" value. These rows
                // also get 20px padding on the left, top and bottom. The captured position makes a
                // tapped slot send that day's realTime.
                listTime.removeAllViews();
                times = timeMapList.optJSONObject(position).optString("time").split(",");
                for (int i = 0; i < times.length; i++) {
                    TextView time = new TextView(activity);
                    time.setTextSize(16);
                    time.setBackgroundColor(Color.parseColor("#fdeaea"));
                    time.setTextColor(Color.parseColor("#f53331"));
                    time.setPadding(20, 20, 0, 20);
                    time.setText(times[i]);
                    listTime.addView(time);
                    time.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String day = timeMapList.optJSONObject(position).optString("realTime");
                            final String time = ((TextView) v).getText().toString();
                            // 修改预约安装时间
                            RentOrder.modifyTime4Order(activity, custId, orderNum, day, time,
                                    new RentOrder.Callback() {

                                        @Override
                                        public void sucessed() {
                                            order_time.setText("预约安装时间：" + day);
                                        }

                                        @Override
                                        public void failed(String desc) {
                                        }
                                    });
                            closeTimeList();
                        }
                    });
                }
                // Moves the highlight to the tapped day and redraws the list.
                dayAdapter.setSelectedPosition(position);
                dayAdapter.notifyDataSetInvalidated();
            }

        });
    }

    // 关闭预约时间列表弹框
    private void closeTimeList() {
        // Does nothing when the popup was never built or is already closed.
        if (selectTimePop != null && selectTimePop.isShowing()) {
            selectTimePop.dismiss();
        }
    }
    /**
     * Day list for the popup, read directly from the timeMapList field. selectedPosition marks the
     * highlighted day and starts at the first one.
     */
    private class DayAdapter extends BaseAdapter {

        private int selectedPosition = 0;

        @Override
        public int getCount() {
            // Reads the field on every call, so the adapter must not be attached before the slot
            // list has been fetched.
            return timeMapList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the day label, the same text getView shows.
            return timeMapList.optJSONObject(position).optString("desc");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView day;
            // Reuses a recycled row: the TextView is kept as the row's tag so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.shareorder_daylist, null);
                day = (TextView) convertView.findViewById(R.id.shareorder_text);
                convertView.setTag(day);
            } else {
                day = (TextView) convertView.getTag();
            }
            day.setText(timeMapList.optJSONObject(position).optString("desc"));
            // Both branches set background and text colour so a recycled row never keeps a
            // previous highlight.
            if (selectedPosition == position) {
                day.setBackgroundColor(Color.WHITE);
                day.setTextColor(Color.parseColor("#f53331"));
            } else {
                day.setBackgroundColor(Color.TRANSPARENT);
                day.setTextColor(Color.BLACK);
            }
            return convertView;
        }

    }

    // 定位当前位置后步行导航到门店
    private void navigate(final String storeName, final com.amap.api.maps.model.LatLng storeLatlng) {
        // Locates the device first and only then opens a walking route from that position to the
        // store.
        LogUtils.i("onLocationChanged导航", "导航去 " + storeName);
        // A new location client is created on every call, built with the activity's context.
        final AMapLocationClient locationClient = new AMapLocationClient(context);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(mLocationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // An error code of 0 marks a successful fix; any other code is only logged,
                    // and no route page opens.
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功
                        LogUtils.i("onLocationChanged", "定位成功！" +
                                "经度:" + amapLocation.getLongitude() +
                                ",纬度:" + amapLocation.getLatitude());
                        com.amap.api.maps.model.LatLng nowLatLng = new com.amap.api.maps.model.LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        if (nowLatLng != null) {
                            //停止并释放定位资源
                            locationClient.stopLocation();
                            locationClient.onDestroy();
                            LogUtils.i("onLocationChanged", "定位成功后开始导航!");

                            // 起点为当前位置，终点为门店
                            AmapNaviParams params = new AmapNaviParams(new Poi("当前位置", nowLatLng, ""), null, new Poi(storeName, storeLatlng, ""), AmapNaviType.WALK);
                            // Turns on the navigation component's built-in voice output.
                            params.setUseInnerVoice(true);


                            // Opened with the application context; every callback below is empty,
                            // so this screen does not react to navigation events.
                            AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, new INaviInfoCallback() {
                                @Override
                                public void onInitNaviFailure() {

                                }

                                @Override
                                public void onGetNavigationText(String s) {

                                }

                                @Override
                                public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

                                }

                                @Override
                                public void onArriveDestination(boolean b) {

                                }

                                @Override
                                public void onStartNavi(int i) {

                                }

                                @Override
                                public void onCalculateRouteSuccess(int[] ints) {

                                }

                                @Override
                                public void onCalculateRouteFailure(int i) {

                                }

                                @Override
                                public void onStopSpeaking() {

                                }

                                @Override
                                public void onReCalculateRoute(int i) {

                                }

                                @Override
                                public void onExitPage(int i) {

                                }
                            });
                        }
                    } else {
                        // 定位失败，输出错误码和错误信息
                        LogUtils.i("onLocationChanged", "定位失败!," +
                                "错误码:" + amapLocation.getErrorCode() + "," +
                                "错误信息:" + amapLocation.getErrorInfo() + "," +
                                "错误描述:" + amapLocation.getLocationDetail() + "\n");
                    }
                } else {
                    // A null result is only logged; no navigation starts.
                    LogUtils.i("onLocationChanged", "定位失败!AMapLocation is null");
                }
            }
        });
        // Locating runs asynchronously, and the result arrives in the listener above.
        locationClient.startLocation();
    }

}
