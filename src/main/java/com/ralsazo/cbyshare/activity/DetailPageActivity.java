/*
 * Shows one product's detail page. On creation it settles an install store, then fires independent
 * requests for the product record, the introduction page, the compatible car series and the follow
 * state, and records the visit locally. The product-record callback is the hub: it fills price,
 * lease, time-limited-sale and install fields, then chains requests for evaluations, the parameter
 * markup and coupons, and the evaluation callback finally swaps the loading layout for the page
 * body. Much state lives in fields shared across these callbacks, such as the current item id, the
 * selected count, the store and area, and the text of the add-to-cart button, which later decides
 * what that button does. Child screens report back through request codes 2, 4 and 5, and each of
 * these triggers a fresh product fetch.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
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

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.CarSeriesOutAdapter;
import com.ralsazo.cbyshare.adapter.ImagePageAdapter;
import com.ralsazo.cbyshare.forum.controller.MyTagHandler;
import com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity;
import com.ralsazo.cbyshare.listener.GuidePageChangeListener;
import com.ralsazo.cbyshare.model.CarSeries;
import com.ralsazo.cbyshare.model.Coupon;
import com.ralsazo.cbyshare.model.HistoryDao;
import com.ralsazo.cbyshare.model.MyServiceNum;
import com.ralsazo.cbyshare.model.MySubService;
import com.ralsazo.cbyshare.model.SelectModelNum;
import com.ralsazo.cbyshare.util.ClickUtils;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.ImageResolutionUtil;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.BubblePopupWindow;
import com.ralsazo.cbyshare.view.FlowRadioGroup;
import com.ralsazo.cbyshare.view.ISlideCallback;
import com.ralsazo.cbyshare.view.SlideDetailsLayout;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ISlideCallback so a slide layout can ask this screen to open or close its lower
 * details panel. UI events are wired in setViews or reach the public methods that take a single
 * View, which follow the click-handler signature.
 */
public class DetailPageActivity extends BaseActivity implements ISlideCallback {

    /**
     * Selected purchase count kept as a string. It starts at "4", is parsed with Integer.parseInt
     * or Integer.valueOf for the lease and quick-buy stock limits, and is sent unchanged as the
     * amount in lease, coupon and store-selection requests, so it must always hold digits.
     */
    String seletedNum = "4";
    /**
     * Disk cache directory for evaluation images, on external storage; getBitmap strips this
     * prefix off again when it names cache files.
     */
    String cachePath;
    BitmapUtils bitmapUtils;
    Bitmap[] bitmaps;
    ScrollView msv;
    WebView wv_details, wv_params;
    /**
     * Static, so one array is shared by every instance of this activity, and each call to
     * initImageWindow overwrites it with the current carousel addresses.
     */
    public static String[] imageURLses;
    ViewPager imagePager;
    LinearLayout guide;
    ImagePageAdapter pagerAdapter;
    TextView tvBuyNow;
    ImageView[] imageViews;

    /**
     * Text colours for the selected and unselected top tabs (product, details, evaluations); the
     * selected tab also gets 18 sp text against 16 sp for the others.
     */
    ColorStateList cslCheck, cslUncheck;
    String series;

    /**
     * The three top tab containers; whichever is selected is made non-clickable, so tapping it
     * again has no effect.
     */
    LinearLayout shangpin, xiangqing, pingjia;
    TextView tv_shangpin_bottom, tv_moreseries;
    TextView tv_xiangqing_bottom, tv_attribute;
    TextView tv_pingjia_bottom;
    TextView tv_guanzhu;
    TextView addToCart;
    TextView changeRent;
    TextView tv_sp, tv_xq, tv_pj;
    WindowManager wm;
    private PopupWindow pwShare;
    View page_body;
    String serviceNum;
    /**
     * Optional object from the product record carrying the title, link, share link and image for
     * the quick-buy explanation page; it is null when the server omits it, and the bubble then
     * opens nothing.
     */
    JSONObject quickBuyDescParams;
    SlideDetailsLayout mSlideDetailsLayout;

    TextView tv_pfs_price, tv_yuanjia, tv_normal_price;

    /**
     * Per-service quantities. toSelectChildItemPage replaces the list with a single entry, and
     * getProductInfo seeds zero counts from mySubServices only while the list is still empty.
     */
    ArrayList<MyServiceNum> mySubServiceNums = new ArrayList<>();
    /**
     * Coupons of the current product; getCouponAndPlan clears and refills it, and CouponAdapter
     * reads it by position.
     */
    ArrayList<Coupon> couponlist = new ArrayList<>();
    RelativeLayout rlCbInfo;
    TextView tvCbDescription;
    ColorStateList gray, red, white;

    BubblePopupWindow popupWindow;
    TextView inveAmount;
    String defaultStoreId;
    /**
     * Area code sent with the product, coupon, lease and parameter requests; 110101 is the
     * fallback used whenever the chosen store carries no areaid.
     */
    int currentAreaCode = 110101;
    int redColor, whiteColor, grayColor;
    /**
     * Whether the signed-in customer follows this item; it is flipped before each follow request
     * is sent and set again by the reply.
     */
    boolean collect = false;
    /**
     * Server id of the follow record, needed to delete it; isCollected and a successful add both
     * write it.
     */
    int collectId = 0;
    /**
     * Sort value sent with every add-follow request.
     */
    String sort = "P";
    ArrayList<MySubService> mySubServices = new ArrayList<>();
    /**
     * Cleared after a successful product load. onNetChange refetches only while it is false and
     * sets it back to true, so one reconnect causes at most one reload until the next successful
     * load.
     */
    private boolean nettag = true;
    /**
     * Set to false when the product record reports status "-1"; from then on toSelectChildItemPage
     * shows only an off-shelf toast.
     */
    boolean canSelectAtr = true;
    /**
     * hasDetail, hasParams and hasCars record whether the introduction page, the parameter markup
     * and the car-series list received content; the sub-tab handlers choose between the content
     * view and the empty view from them.
     */
    boolean hasDetail = false;
    boolean hasParams = false;
    boolean hasCars = false;
    SlideDetailsLayout sdl;
    ImageView iv_p_c;
    /**
     * Mirrors the product's lease flag ("Y" gives true); canLeaseStatus "N" then blocks the lease
     * action with canLeaseDesc as its message.
     */
    boolean canLease = false;
    String canLeaseStatus = "";
    TextView tv_guige, tv_pcd, tv_et, tv_cb, tv_car, tv_not_suit, tv_install_shop_name, tv_empty_detail;
    /**
     * Price and normal price from the last product reply; the promotional strike-through shows
     * only when the two strings differ.
     */
    String currentPrice;
    String normalPrice;
    RelativeLayout rl_install_shop_detail;
    /**
     * Whole last successful product reply; in this class it only serves as the marker that product
     * data has arrived before the variant picker may open.
     */
    JSONObject jsonObject_response;
    LinearLayout ll_install_parent;
    /**
     * Car id from the "selectedCar" shared preferences; it is empty when no car was chosen and is
     * sent with every product request.
     */
    String car_id = "";
    /**
     * Minimum lease count from the product record; addToShoppingCar rejects a selected count below
     * it.
     */
    int minLN = 0;
    String replaceStatus;
    String vipReplaceStatus;
    String vipReplaceStatusDesc;
    String canLeaseDesc;
    String rechargeStatus;
    String rechargeOrNot;
    String rechargeDesc;
    /**
     * quickBuyForLease must equal "Y" and quickBuyForLeaseNum must cover the selected count before
     * buy-now proceeds to store selection.
     */
    String quickBuyForLease;
    int quickBuyForLeaseNum;
    /**
     * One-based page of the car-series list. It is reset to 1 before a full reload so
     * getMoreSeries clears alout, and it is incremented by the footer tap or by scrolling to the
     * end.
     */
    int page = 1;
    String isProprietary;
    String QQ;
    String productDetailUrl;
    String quickBuyDesc;
    TextView tv_cars;
    LinearLayout ll_product_price;
    TextView tv_sales_reduce;
    TextView tv_sales_price;
    TextView tv_sales_normal_price;
    /**
     * 限时抢
     */
    LinearLayout ll_detail_for_sales;
    /**
     * Sale end time as text in yyyy-MM-dd HH:mm:ss form, taken from the product record.
     */
    String endTime;
    /**
     * Remaining sale time in milliseconds; getProductInfo sets it from endTime and updateView
     * subtracts 1000 on every tick.
     */
    long diff;
    TextView tv_left_second;
    TextView tv_left_minute;
    TextView tv_left_hour;
    TextView tv_left_day;
    String currentChildItemId;
    /**
     * Lease stock count and the lease explanation shown in the rent bubble; a stock below 1 turns
     * the cart button into a stock reminder.
     */
    int leaseNum;
    String leaseDesc;
    /**
     * Car-series rows backing lv_cars through csoa; getMoreSeries appends pages and calls
     * notifyDataSetChanged.
     */
    ArrayList<CarSeries> alout = new ArrayList<>();
    CarSeriesOutAdapter csoa;
    TextView tv_rent_price, tv_zj, tv_rent_stock;
    TextView tvMatchRange;
    String storeId;
    String warehouseCode;
    String appointStatus;
    // 品牌id
    String parentId;
    /**
     * Id of the booked stock reminder, sent when the reminder is cancelled.
     */
    String notifyid;
    String attribute;
    ImageView iv_rd, ivPriceDes;
    TextView load;
    TextView tv_detail;
    TextView tv_params;
    TextView tv_dd;
    TextView tv_dp;
    TextView tv_dc;
    ListView lv_cars;
    TextView tv_none;
    /**
     * Id of the store currently chosen on this page; it is passed to store selection and to the
     * replacement screen, and stays empty when no store is known.
     */
    String storeCheckedId = "";
    String categoryId;

    /**
     * Order matters here: setViews must run first because the store lookup below writes into
     * tv_install_shop_name, and the store and area must be settled before getProductInfo sends
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detailpage);
        setViews();
        Intent intent = getIntent();
        currentChildItemId = intent.getStringExtra("childItemId");
        // Store choice: the app-wide default store wins; otherwise the first entry of the locally
        // saved store list is used; with neither, the id stays empty and the area stays 110101.
        JSONObject jsonDefaultStore = AppAplication.getDefaultStore();
        if (jsonDefaultStore != null) {
            storeCheckedId = jsonDefaultStore.optString("storeId");
            tv_install_shop_name.setText(jsonDefaultStore.optString("storeName"));
            currentAreaCode = jsonDefaultStore.optInt("areaid", 110101);

        } else {
            JSONArray ja = SystemUtil.getStoreJson(this);
            if (ja != null && ja.length() > 0) {
                JSONObject jo = ja.optJSONObject(0);
                storeCheckedId = jo.optString("storeId");
                tv_install_shop_name.setText(jo.optString("storeName"));
                currentAreaCode = jo.optInt("areaid", 110101);
            }
        }

        // These requests run independently of one another. getProductInfo's callback chains the
        // evaluation, parameter and coupon requests, and the evaluation callback is what reveals
        // the page body.
        getProductInfo(currentChildItemId);
        getIntroduce(currentChildItemId);
        saveVisitHistory(currentChildItemId);
        getMoreSeries(currentChildItemId);
        isCollected();
        // Records whether a customer was signed in at creation, so onResume can reload the page
        // once after a later sign-in.
        if (TextUtils.isEmpty(SystemUtil.getCustomerID(this))) {
            isLoginRefresh = false;
        } else {
            isLoginRefresh = true;
        }
        // Snapshot of the default store id, compared in onResume to detect that it was changed on
        // another screen.
        defaultStoreId = AppAplication.getInstance().getDefaultStoreId();
    }

    /**
     * Looks up every view, sets the initial tab colours and wires the touch, click and scroll
     * listeners; it sends no requests itself, so all data arrives later through the callbacks.
     */
    private void setViews() {
        cslCheck = getResources().getColorStateList(R.color.textselected);
        cslUncheck = getResources().getColorStateList(R.color.top_text);
        msv = (ScrollView) findViewById(R.id.page_body);
        // Every touch phase on the scroll body re-evaluates which top tab to highlight; returning
        // false leaves the gesture to the ScrollView so scrolling still works.
        msv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkTitle();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        checkTitle();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        checkTitle();
                        break;
                    case MotionEvent.ACTION_UP:
                        checkTitle();
                        break;
                }
                return false;
            }
        });

        sdl = (SlideDetailsLayout) findViewById(R.id.sdl);
        // sdlHandler receives messages from the slide layout; message 1 switches the top tabs to
        // the details state.
        sdl.setHandler(sdlHandler);
        addToCart = (TextView) findViewById(R.id.addToCart);
        tvBuyNow = (TextView) findViewById(R.id.tvBuyNow);
        changeRent = (TextView) findViewById(R.id.changeRent);
        inveAmount = (TextView) findViewById(R.id.inveAmount);
        tv_shangpin_bottom = (TextView) findViewById(R.id.tv_shangpin_bottom);
        tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
        tv_xiangqing_bottom = (TextView) findViewById(R.id.tv_xiangqing_bottom);
        tv_pingjia_bottom = (TextView) findViewById(R.id.tv_pingjia_bottom);
        tv_sp = (TextView) findViewById(R.id.tv_sp);
        tv_xq = (TextView) findViewById(R.id.tv_xq);
        tv_pj = (TextView) findViewById(R.id.tv_pj);
        shangpin = (LinearLayout) findViewById(R.id.shangpin);
        // Product tab: highlights itself, marks the slide layout closed, animates it back and
        // scrolls the body to the top.
        shangpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shangpin.setClickable(false);
                tv_shangpin_bottom.setBackgroundColor(getResources().getColor(R.color.top_text));
                xiangqing.setClickable(true);
                tv_xiangqing_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                pingjia.setClickable(true);
                tv_pingjia_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                tv_sp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                tv_sp.setTextColor(cslCheck);
                tv_xq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tv_xq.setTextColor(cslUncheck);
                tv_pj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tv_pj.setTextColor(cslUncheck);
                sdl.mStatus = SlideDetailsLayout.Status.CLOSE;
                sdl.animatorSwitch(-1000, 0, true, 300);
                msv.scrollTo(0, 0);
            }
        });
        xiangqing = (LinearLayout) findViewById(R.id.xiangqing);
        // Details tab: the same tab styling with details highlighted, then marks the slide layout
        // open and animates it to the lower panel, matching toProductDetails.
        xiangqing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shangpin.setClickable(true);
                tv_shangpin_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                xiangqing.setClickable(false);
                tv_xiangqing_bottom.setBackgroundColor(getResources().getColor(R.color.top_text));
                pingjia.setClickable(true);
                tv_pingjia_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                tv_sp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tv_sp.setTextColor(cslUncheck);
                tv_xq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                tv_xq.setTextColor(cslCheck);
                tv_pj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tv_pj.setTextColor(cslUncheck);
                sdl.mStatus = SlideDetailsLayout.Status.OPEN;
                sdl.animatorSwitch(-500, -1440, true, 300);

            }
        });
        pingjia = (LinearLayout) findViewById(R.id.pingjia);
        // Evaluations tab: closes the slide layout with a 150 ms animation and then scrolls the
        // body to the evaluation block.
        pingjia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shangpin.setClickable(true);
                tv_shangpin_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                xiangqing.setClickable(true);
                tv_xiangqing_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                pingjia.setClickable(false);
                tv_pingjia_bottom.setBackgroundColor(getResources().getColor(R.color.top_text));
                tv_sp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tv_sp.setTextColor(cslUncheck);
                tv_xq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tv_xq.setTextColor(cslUncheck);
                tv_pj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                tv_pj.setTextColor(cslCheck);
                sdl.mStatus = SlideDetailsLayout.Status.CLOSE;
                sdl.animatorSwitch(-1000, 0, true, 150);
                // A background thread sleeps the same 150 ms as the animation so the scroll
                // happens after the layout settles; the scroll itself is posted back to the UI
                // thread because views may only be touched there.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(150);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout ll_pingjia = (LinearLayout) findViewById(R.id.ll_pingjia);
                                    // Returns to the top first, then reads the evaluation block's
                                    // on-screen coordinates and scrolls the body to them.
                                    msv.scrollTo(0, 0);
                                    int[] location_pingjia = new int[2];
                                    ll_pingjia.getLocationOnScreen(location_pingjia);
                                    msv.scrollTo(location_pingjia[0], location_pingjia[1]);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
        red = getResources().getColorStateList(R.color.red);
        redColor = getResources().getColor(R.color.red);
        white = getResources().getColorStateList(R.color.white);
        whiteColor = getResources().getColor(R.color.white);
        gray = getResources().getColorStateList(R.color.consult_gray);
        grayColor = getResources().getColor(R.color.consult_gray);
        tv_empty_detail = (TextView) findViewById(R.id.tv_empty_detail);
        iv_p_c = (ImageView) this.findViewById(R.id.isCollected);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        // The detail sub-tab starts selected with red text, a red underline and no click; the
        // parameter and car sub-tabs start gray and clickable.
        tv_detail.setTextColor(red);
        tv_detail.setClickable(false);
        tv_params = (TextView) findViewById(R.id.tv_params);
        tv_params.setTextColor(gray);
        tv_params.setClickable(true);
        tv_cars = (TextView) findViewById(R.id.tv_cars);
        tv_cars.setTextColor(gray);
        tv_cars.setClickable(true);
        tv_dd = (TextView) findViewById(R.id.tv_dd);
        tv_dd.setBackgroundColor(redColor);
        tv_dp = (TextView) findViewById(R.id.tv_dp);
        tv_dp.setBackgroundColor(whiteColor);
        tv_dc = (TextView) findViewById(R.id.tv_dc);
        tv_dc.setBackgroundColor(whiteColor);
        wv_details = (WebView) findViewById(R.id.wv_details);
        wv_params = (WebView) findViewById(R.id.wv_params);
        // Only the detail web view is visible at first; the parameter view and the car list appear
        // when their sub-tab is chosen and has content.
        wv_params.setVisibility(View.GONE);
        lv_cars = (ListView) findViewById(R.id.lv_cars);
        // The footer doubles as the load-more button of the car-series list.
        View footer = LayoutInflater.from(this).inflate(R.layout.my_footer, null);
        lv_cars.addFooterView(footer);
        // 设置加载按钮
        load = (TextView) footer.findViewById(R.id.tv_footer);
        load.setText("点击加载更多");
        // 设置加载按钮监听事件
        load.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advances the page and appends the next batch; getMoreSeries restores the footer
                // label and clickability when its reply arrives.
                page++;
                getMoreSeries(currentChildItemId);
            }
        });
        lv_cars.setVisibility(View.GONE);
        // Automatic paging: onScroll marks that the last row is in view, and when scrolling then
        // comes to rest the next page is requested once and the flag reset. Example: first visible
        // 6, 5 visible, total 11 (footer included) gives 6 + 5 = 11, so the next idle state loads
        // the following page.
        lv_cars.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }


            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    load.setText("正在加载数据...");
                    // Made unclickable while loading so a footer tap cannot request the same page
                    // twice.
                    load.setClickable(false);
                    page++;
                    getMoreSeries(currentChildItemId);
                    isLastRow = false;
                }
            }
        });
        csoa = new CarSeriesOutAdapter(this, alout);
        lv_cars.setAdapter(csoa);
        // Sub-tab handlers: each colours its own label and underline red and the others gray and
        // white, makes only itself non-clickable, and shows its content view when the matching
        // has-flag is set.
        tv_detail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tv_detail.setTextColor(red);
                tv_params.setTextColor(gray);
                tv_cars.setTextColor(gray);
                tv_detail.setClickable(false);
                tv_params.setClickable(true);
                tv_cars.setClickable(true);
                tv_dd.setBackgroundColor(redColor);
                tv_dp.setBackgroundColor(whiteColor);
                tv_dc.setBackgroundColor(whiteColor);
                // With no introduction content every view in this area is hidden, including the
                // empty-state text.
                if (hasDetail) {
                    wv_details.setVisibility(View.VISIBLE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.GONE);
                } else {
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.GONE);
                }
            }
        });
        tv_params.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tv_detail.setTextColor(gray);
                tv_params.setTextColor(red);
                tv_cars.setTextColor(gray);
                tv_detail.setClickable(true);
                tv_params.setClickable(false);
                tv_cars.setClickable(true);
                tv_dd.setBackgroundColor(whiteColor);
                tv_dp.setBackgroundColor(redColor);
                tv_dc.setBackgroundColor(whiteColor);
                // Without parameter markup the empty-state text is shown in place of the web view.
                if (hasParams) {
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.VISIBLE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.GONE);
                } else {
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_cars.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tv_detail.setTextColor(gray);
                tv_params.setTextColor(gray);
                tv_cars.setTextColor(red);
                tv_detail.setClickable(true);
                tv_params.setClickable(true);
                tv_cars.setClickable(false);
                tv_dd.setBackgroundColor(whiteColor);
                tv_dp.setBackgroundColor(whiteColor);
                tv_dc.setBackgroundColor(redColor);
                // Without car-series data the empty-state text is shown in place of the list.
                if (hasCars) {
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.VISIBLE);
                    tv_empty_detail.setVisibility(View.GONE);
                } else {
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        // The time-limited sale block stays hidden until the product record reports a
        // timeLimitProduct status; the normal price block shows meanwhile.
        ll_detail_for_sales = (LinearLayout) findViewById(R.id.ll_detail_for_sales);
        ll_detail_for_sales.setVisibility(View.GONE);
        ll_product_price = (LinearLayout) findViewById(R.id.ll_product_price);
        ll_product_price.setVisibility(View.VISIBLE);
        tv_sales_reduce = (TextView) findViewById(R.id.tv_sales_reduce);
        tv_sales_price = (TextView) findViewById(R.id.tv_sales_price);
        tv_sales_normal_price = (TextView) findViewById(R.id.tv_sales_normal_price);

        tv_left_second = (TextView) findViewById(R.id.tv_left_second);
        tv_left_minute = (TextView) findViewById(R.id.tv_left_minute);
        tv_left_hour = (TextView) findViewById(R.id.tv_left_hour);
        tv_left_day = (TextView) findViewById(R.id.tv_left_day);
        tv_moreseries = (TextView) findViewById(R.id.tv_moreseries);
        // Opens the full car-series screen for the item currently shown.
        tv_moreseries.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailPageActivity.this, MoreSeriesActivity.class);
                i.putExtra("id", currentChildItemId);
                startActivity(i);

            }
        });

        tv_rent_price = (TextView) findViewById(R.id.tv_rent_price);
        tv_zj = (TextView) findViewById(R.id.tv_zj);
        tv_rent_stock = (TextView) findViewById(R.id.tv_rent_stock);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_not_suit = (TextView) findViewById(R.id.tv_not_suit);
        // Car chosen earlier on the car-selection screen, read from shared preferences;
        // onActivityResult reads it again after request 4.
        car_id = getSharedPreferences("selectedCar", MODE_PRIVATE).getString("carId", "");
        // Evaluation images are cached in a directory on external storage, with a loading
        // placeholder and a fallback image on failure.
        cachePath = Environment.getExternalStorageDirectory().toString() + "/cacheFileDir";
        bitmapUtils = new BitmapUtils(this, cachePath);
        bitmapUtils.configDefaultLoadingImage(R.drawable.loading);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.defaultimg);
        wm = this.getWindowManager();
        guide = (LinearLayout) findViewById(R.id.imageGroup);
        // 厂版说明
        rlCbInfo = (RelativeLayout) findViewById(R.id.rlCbInfo);
        tvCbDescription = (TextView) findViewById(R.id.tvCbDescription);
        imagePager = (ViewPager) findViewById(R.id.imagePager);
        tv_none = (TextView) findViewById(R.id.tv_none);
        // An alpha of 230 out of 255 makes this label's background slightly translucent.
        tv_none.getBackground().setAlpha(230);
        ImageView roll_back = (ImageView) findViewById(R.id.detailpage_roll_back);
        roll_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DetailPageActivity.this.finish();
            }
        });
        ll_install_parent = (LinearLayout) findViewById(R.id.ll_install_params_parent);
        tv_guige = (TextView) findViewById(R.id.tv_guige);
        tv_pcd = (TextView) findViewById(R.id.tv_pcd);
        tv_et = (TextView) findViewById(R.id.tv_et);
        tv_cb = (TextView) findViewById(R.id.tv_cb);
        findViewById(R.id.iv_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePop();
            }
        });
        rl_install_shop_detail = (RelativeLayout) findViewById(R.id.rl_install_shop_detail);
        // Opens store selection with request 2; onActivityResult applies the chosen store and
        // reloads the product.
        rl_install_shop_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailPageActivity.this, SelectInstallStore.class);
                startActivityForResult(i, 2);
            }
        });
        tv_install_shop_name = (TextView) findViewById(R.id.tv_install_shop_name);
        tv_attribute = (TextView) findViewById(R.id.attribute);
        tvMatchRange = (TextView) findViewById(R.id.tvMatchRange);
        iv_rd = (ImageView) findViewById(R.id.iv_rd);
        ivPriceDes = (ImageView) findViewById(R.id.ivPriceDes);
        // The icon beside the rent price opens the lease explanation; the one beside the price
        // opens the quick-buy explanation.
        iv_rd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGantanhaoPop(true);
            }
        });
        ivPriceDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGantanhaoPop(false);
            }
        });
    }

    /**
     * Builds a small drop-down under the share icon with two actions, share and contact. Any share
     * popup already showing is closed first, so at most one is open.
     */
    private void showSharePop() {
        View view = View.inflate(this, R.layout.view_detailoage_pop, null);
        view.findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current item id under "orderNum" with share type "item"; both popups
                // are closed afterwards.
                Intent shareIntent = new Intent(DetailPageActivity.this, ThirdShareActivity.class);
                shareIntent.putExtra("shareType", "item");
                shareIntent.putExtra("orderNum", currentChildItemId);
                startActivity(shareIntent);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (pwShare != null) {
                    pwShare.dismiss();
                }
            }
        });
        view.findViewById(R.id.llKefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For items whose isProprietary is "1", the product link is copied to the
                // clipboard and an external chat intent is started only if isQQClientAvailable
                // finds its package; any other item opens the feedback screen.
                if ("1".equals(isProprietary)) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(productDetailUrl);//复制商品URL链接地址
                    ToastCenterUtil.sucessShowShort(DetailPageActivity.this, "已经为您复制商品信息到剪贴板");
                    if (isQQClientAvailable(DetailPageActivity.this)) {
                        String url = "mqqwpa://im/chat?chat_type=crm&uin=100000000&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        ToastCenterUtil.warningShowShort(getApplicationContext(), "您的手机暂未安装QQ客户端");
                    }
                } else {
                    Intent intent = new Intent(DetailPageActivity.this, CallOpinionActivity.class);
                    startActivity(intent);
                }
                if (pwShare != null) {
                    pwShare.dismiss();
                }
            }
        });
        if (pwShare != null) {
            pwShare.dismiss();
        }
        // Wrap-content size, touchable, focusable and outside-touchable with a transparent
        // background (colour 0), so a tap outside or Back closes it.
        pwShare = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pwShare.setOutsideTouchable(true);
        pwShare.setTouchable(true);
        pwShare.setFocusable(true);
        pwShare.setBackgroundDrawable(new PaintDrawable(0));
        pwShare.setAnimationStyle(R.style.popupwindow_custom);
        pwShare.showAsDropDown(findViewById(R.id.iv_share), 0, 0);
    }

    /**
     * 显示感叹号气泡
     *
     * @param isRentPriceShow 是否是租赁价格。是显示租赁的，否是显示直接购买
     */
    private void showGantanhaoPop(boolean isRentPriceShow) {
        // Only one bubble exists at a time; the previous one is closed before a new one is built.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View popView = getLayoutInflater().inflate(R.layout.rent_notice_in_detailpage, null);
        TextView tvGoDetail = (TextView) popView.findViewById(R.id.tvGoDetail);
        TextView tvNotice = (TextView) popView.findViewById(R.id.tvNotice);
        // The rent bubble shows leaseDesc and links to the lease detail screen; the price bubble
        // shows quickBuyDesc and links to a web page.
        if (isRentPriceShow) {
            tvNotice.setText(leaseDesc);
            tvGoDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent i = new Intent(DetailPageActivity.this, RentDetailActivity.class);
                    startActivity(i);

                }
            });
        } else {
            tvNotice.setText(quickBuyDesc);
            tvGoDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Nothing opens when the product record carried no quickBuyDescParams;
                    // otherwise the web screen receives the title, link, share link and image from
                    // that object.
                    if (quickBuyDescParams != null) {
                        if (!TextUtils.isEmpty(quickBuyDescParams.optString("openUrl"))) {

                        }
                        Intent intent = new Intent(DetailPageActivity.this, WebviewShowActivity.class);
                        intent.putExtra("Title", quickBuyDescParams.optString("shareTitle"));
                        intent.putExtra("ShowLink", quickBuyDescParams.optString("openUrl"));
                        intent.putExtra("shareUrl", quickBuyDescParams.optString("shareUrl"));
                        intent.putExtra("ShareImg", quickBuyDescParams.optString("image"));
                        startActivity(intent);
                    }
                }
            });
        }
        popupWindow = new BubblePopupWindow(this);
        popupWindow.setBubbleView(popView);
        // Closing the bubble resets the window alpha to fully opaque, undoing any dimming done by
        // darkenBackground.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = DetailPageActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                DetailPageActivity.this.getWindow().setAttributes(params);
            }
        });
        popupWindow.setFocusable(true);
        // The bubble is anchored below whichever icon was tapped.
        if (isRentPriceShow) {
            popupWindow.show(iv_rd, Gravity.BOTTOM);
        } else {
            popupWindow.show(ivPriceDes, Gravity.BOTTOM);
        }
    }

    /**
     * 判断qq是否可用
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for an exact match with the hard-coded package name; a
        // null package list counts as not installed.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dispatches on request code: 2 is store selection, 4 is car selection, 5 is the stock
     * reminder; code 3 has no handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                try {
                    // The chosen store arrives as a JSON string extra. A missing or malformed
                    // extra throws before any field changes, is caught, and leaves the previous
                    // store in place.
                    JSONObject oneInstallStore = new JSONObject(data.getStringExtra("oneInstallStore"));
                    storeCheckedId = oneInstallStore.optString("storeId");
                    String storeName = oneInstallStore.optString("storeName");
                    currentAreaCode = oneInstallStore.optInt("areaid", 110101);
                    tv_install_shop_name.setText(storeName);
                    getProductInfo(currentChildItemId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A cancelled selection re-applies the default store through the same fallback
                // chain as onCreate, without fetching the product again.
                JSONObject jsonDefaultStore = AppAplication.getDefaultStore();
                if (jsonDefaultStore != null) {
                    storeCheckedId = jsonDefaultStore.optString("storeId");
                    tv_install_shop_name.setText(jsonDefaultStore.optString("storeName"));
                    currentAreaCode = jsonDefaultStore.optInt("areaid", 110101);
                } else {
                    JSONArray ja = SystemUtil.getStoreJson(this);
                    if (ja != null && ja.length() > 0) {
                        JSONObject jo = ja.optJSONObject(0);
                        storeCheckedId = jo.optString("storeId");
                        tv_install_shop_name.setText(jo.optString("storeName"));
                        currentAreaCode = jo.optInt("areaid", 110101);
                    }
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {

            }
        } else if (requestCode == 4) {
            // 选择车型成功后刷新数据
            car_id = getSharedPreferences("selectedCar", MODE_PRIVATE).getString("carId", "");
            // The car chosen on that screen was reread from shared preferences just above; the
            // product is then fetched again for it.
            getProductInfo(currentChildItemId);
        } else if (requestCode == 5) {// 请求补货通知返回结果
            // Result code 1 from the reminder screen means a reminder was booked: the button
            // switches to cancel-reminder and the product reloads.
            if (resultCode == 1) {
                addToCart.setText("取消提醒");
                getProductInfo(currentChildItemId);
            }
        }
    }

    /**
     * Same tab state as tapping the details tab: details highlighted, then the slide layout marked
     * open and animated to the lower panel.
     */
    public void toProductDetails(View view) {
        shangpin.setClickable(true);
        tv_shangpin_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        xiangqing.setClickable(false);
        tv_xiangqing_bottom.setBackgroundColor(getResources().getColor(R.color.top_text));
        pingjia.setClickable(true);
        tv_pingjia_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        tv_sp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tv_sp.setTextColor(cslUncheck);
        tv_xq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tv_xq.setTextColor(cslCheck);
        tv_pj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tv_pj.setTextColor(cslUncheck);
        sdl.mStatus = SlideDetailsLayout.Status.OPEN;
        sdl.animatorSwitch(-500, -1440, true, 300);
    }

    /**
     * Opens the variant and count picker only after a product reply has arrived; an item whose
     * status was "-1" gets an off-shelf toast instead.
     */
    public void toSelectChildItemPage(View view) {
        if (canSelectAtr) {
            if (jsonObject_response != null) {
                SelectModelNum selectModelNum = new SelectModelNum(this, currentPrice, currentChildItemId,
                        Integer.valueOf(seletedNum), currentAreaCode, new SelectModelNum.SelectedListener() {
                    @Override
                    public void selected(String chItemId, int seletedNum1,
                                         int serviceNum) {

                        // A choice switches the page to the chosen child item and count, keeps one
                        // service entry with id 1 and the picked service count, and reloads every
                        // section, restarting car paging at page 1.
                        currentChildItemId = chItemId;
                        seletedNum = "" + seletedNum1;
                        MyServiceNum msn = new MyServiceNum(1, serviceNum);
                        mySubServiceNums.clear();
                        mySubServiceNums.add(msn);
                        // 获取详情
                        getProductInfo(currentChildItemId);
                        // 获取商品介绍
                        getIntroduce(currentChildItemId);
                        // 保存浏览历史
                        saveVisitHistory(currentChildItemId);
                        // 获取车系
                        page = 1;
                        getMoreSeries(currentChildItemId);
                    }
                });
                selectModelNum.showData();
            }
        } else {
            ToastCenterUtil.warningShowShort(this, "该商品已下架");
        }
    }

    public void toEvaluatePage(View view) {
        Intent intent = new Intent(this, DetailPageEvaluateActivity.class);
        intent.putExtra("itemId", currentChildItemId);
        startActivity(intent);
    }

    /**
     * Toggles the follow state. The tapped view stays disabled until the request answers either
     * way, so a double tap cannot send two requests; collect is flipped before sending and set
     * again on success.
     */
    public void likeThisProduct(final View view) {
        view.setClickable(false);
        if (collect) {
            collect = false;
            // 单击删除关注
            RequestParams params = new RequestParams();
            params.addParameter("id", "" + collectId);
            params.addParameter("oauthId", SystemUtil.getCustomerID(this));
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            // Deleting needs the collectId obtained from isCollected or a previous add; on success
            // the product is fetched again so the follower-count text updates.
            httpUtils.sendGETRequest(this, "http://api.carshop.example/collect-deleteCollect", params, new ICallBack() {

                @Override
                public void onSuccess(final JSONObject jsonObject) {
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        iv_p_c.setImageResource(R.mipmap.guanzhu);
                        collect = false;
                        getProductInfo(currentChildItemId);
                    } else {
                        String description = jsonObject.optString("description");
                        ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                    }
                    view.setClickable(true);
                }

                @Override
                public void onFailure() {
                    view.setClickable(true);
                }
            });

        } else {
            String custId = SystemUtil.getCustomerID(this);
            // Without a signed-in customer it re-enables the view and opens login; nothing is
            // sent.
            if ("".equals(custId)) {
                view.setClickable(true);
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                collect = true;
                // 关注
                RequestParams params = new RequestParams();
                params.addParameter("chitemId", currentChildItemId);
                params.addParameter("custId", custId);
                params.addParameter("oauthId", custId);
                params.addParameter("sort", sort);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(this, "http://api.carshop.example/collect-addCollectNew", params, new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            // 关注成功
                            collectId = jsonObject.optJSONObject("response").optInt("collectId");
                            iv_p_c.setImageResource(R.mipmap.yiguanzhu);
                            collect = true;
                            ToastCenterUtil.sucessShowShort(DetailPageActivity.this, "关注成功");
                            // 重新获取关注的文字显示
                            getProductInfo(currentChildItemId);
                        } else {
                            String description = jsonObject.optString("description");
                            ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                        }
                        view.setClickable(true);
                    }

                    @Override
                    public void onFailure() {
                        view.setClickable(true);
                    }
                });

            }
        }
    }

    /**
     * The action depends on the button's current text, which getProductInfo, noticeCancle and
     * onActivityResult set: arrival reminder opens the reminder screen, cancel reminder calls
     * noticeCancle, lease now runs the lease checks, and any other text does nothing. A signed-out
     * customer is sent to login first.
     */
    public void addToShoppingCar(final View view) {
        serviceNum = "";
        final String custId = SystemUtil.getCustomerID(this);

        if (mySubServiceNums.size() > 0) {
            for (int i = 0; i < mySubServiceNums.size(); i++) {
                MyServiceNum msn = mySubServiceNums.get(i);
                String id = "" + msn.getId();
                String num = "" + msn.getNum();
                serviceNum = serviceNum + id + ":" + num + ",";
            }
        } else {
            serviceNum = "null";
        }
        if (custId.equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            String atc = addToCart.getText().toString();
            if (atc.equals("到货提醒")) {
                // 到货提醒
                Intent i = new Intent(DetailPageActivity.this, StockNoticeActivity.class);
                i.putExtra("productid", currentChildItemId);
                startActivityForResult(i, 5);
            } else if (atc.equals("取消提醒")) {
                // 取消通知
                noticeCancle();
            } else if (atc.equals("立即租赁")) {
                // Lease checks stop at the first failure: lease blocked, count below minLN, count
                // above leaseNum, no car chosen, otherwise the eligibility request. Example: minLN
                // 2 and count 1 gives the below-minimum toast; leaseNum 3 and count 4 gives the
                // over-stock toast.
                if (canLeaseStatus.equals("N")) {
                    // 不能进行租赁
                    if (TextUtils.isEmpty(canLeaseDesc)) {
                        ToastCenterUtil.errorShowShort(this, "暂不支持租用");
                    } else {
                        ToastCenterUtil.errorShowShort(this, canLeaseDesc);
                    }
                } else if (Integer.parseInt(seletedNum) < minLN) {
                    ToastCenterUtil.errorShowShort(this, "商品数量不能小于" + minLN + "个");

                } else if (Integer.parseInt(seletedNum) > leaseNum) {
                    ToastCenterUtil.errorShowShort(this, "商品数量超过用于租赁的库存，请修改需要租赁商品数量");
                } else if (tv_car.getText().toString().equals("您暂未选任何车型")) {
                    // The car label holds the server's carName, so the branch above compares
                    // against the text the server sends when no car is chosen. The dialog is sized
                    // to four fifths of the screen width with integer division first, e.g. 1078 px
                    // gives 215 * 4 = 860 px.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final AlertDialog dialog = builder.show();
                    dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
                    dialog.setContentView(R.layout.dialog_three_buttons);
                    WindowManager manager = activity.getWindowManager();
                    Window window = dialog.getWindow();
                    Display display = manager.getDefaultDisplay(); // 为获取屏幕宽、高
                    int width = display.getWidth();
                    window.setLayout(width / 5 * 4, WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView msg = (TextView) dialog.findViewById(R.id.msg);
                    msg.setText("您暂未选任何车型");
                    // Buttons: cancel closes the dialog, choose opens car selection with request
                    // 4, and rent-anyway goes straight to the eligibility request.
                    Button cancelButton = (Button) dialog.findViewById(R.id.ok);
                    Button selectCarButton = (Button) dialog.findViewById(R.id.no);
                    Button rentAnywayButton = (Button) dialog.findViewById(R.id.no_);
                    cancelButton.setText("取消");
                    cancelButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    selectCarButton.setText("去选择");
                    selectCarButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog.dismiss();
                            Intent i = new Intent(DetailPageActivity.this, SelectCarTypeActivity.class);
                            startActivityForResult(i, 4);
                        }
                    });
                    rentAnywayButton.setText("直接租用");
                    rentAnywayButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            checkSharenew();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                } else {
                    checkSharenew();
                }
            }
        }
    }

    /**
     * Asks the server whether this customer may lease the selected count in the current area. A
     * progress dialog covers the call and is dismissed on both callbacks.
     */
    public void checkSharenew() {

        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("pid", currentChildItemId);
        params.addParameter("amount", seletedNum);
        params.addParameter("areaid", "" + currentAreaCode);
        params.addParameter("type", "lease");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        ProgressDialogUtils.showDialog(this);
        httpUtils.sendGETRequest(this, "http://api.carshop.example/appNewDetail/AppNewDetail!getCustLeaseNumAndStatus", params, new ICallBack() {

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();

                int status = jsonObject.optInt("status");
                final String description = jsonObject.optString("description");
                if (status == 0) {
                    JSONObject response = jsonObject.optJSONObject("response");
                    String resultStr = response.optString("resultStr");
                    final String payPwdStatus = response.optString("payPwdStatus");
                    // resultStr "0" continues to store selection for a lease; "1" shows the
                    // description and, on confirm, opens the deposit screen with payPwdStatus; any
                    // other value only shows the description.
                    if (resultStr.equals("0")) {
                        Intent i = new Intent(DetailPageActivity.this, SelectInstallStore.class);
                        i.putExtra("amount", seletedNum);
                        i.putExtra("from", "DetailPageActivity");
                        i.putExtra("storeId", storeCheckedId);
                        i.putExtra("pid", currentChildItemId);
                        i.putExtra("type", "lease");
                        i.putExtra("carid", car_id);
                        // Request 2 means the store chosen on that screen also updates this page
                        // through onActivityResult.
                        startActivityForResult(i, 2);
                    } else if (resultStr.equals("1")) {
                        DialogUtil.showCustomMsgDialog(DetailPageActivity.this, description, new DialogListener() {
                            @Override
                            public void onClick() {
                                Intent i = new Intent(DetailPageActivity.this, DepositActivity.class);
                                i.putExtra("payPwdStatus", payPwdStatus);
                                startActivity(i);
                            }
                        });
                    } else {
                        DialogUtil.showCustomMsgDialog(DetailPageActivity.this, description);
                    }
                } else {
                    ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
            }
        });
    }

    /**
     * 取消到货通知
     */
    public void noticeCancle() {

        // Removes the lease reminder identified by notifyid; a response of "1" switches the button
        // back to the arrival-reminder label, and the server description is toasted in both
        // outcomes.
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("type", "LEASE");
        params.addParameter("notifyid", notifyid);
        params.addParameter("productidaddr", currentChildItemId);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://api.carshop.example/appNotify/AppNotify!delSelectedNotify", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                String description = jsonObject.optString("description");
                String response = jsonObject.optString("response");
                if (status == 0) {
                    if (response.equals("1")) {
                        addToCart.setText("到货提醒");
                    }
                    ToastCenterUtil.sucessShowShort(DetailPageActivity.this, description);
                } else {
                    ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    // 获取商品详细信息
    private void getProductInfo(String childItemId) {
        // Central loader, called at creation and after store, car, variant, follow, reminder or
        // sign-in changes. On status 0 it stores the lease, replacement and recharge flags,
        // updates prices, countdown, carousel, titles, install attributes and match range, then
        // chains the evaluation, parameter and coupon requests. Any other status puts the server
        // description on the reload button; a network failure changes nothing.
        RequestParams params = new RequestParams();
        params.addParameter("id", childItemId);
        params.addParameter("carid", car_id);
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("areaid", "" + currentAreaCode);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://api.carshop.example/appNewDetail/AppNewDetail!showOneProductById", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject response = jsonObject.optJSONObject("response");
                    // Each successful load is also recorded through HistoryDao.
                    HistoryDao historyDao = new HistoryDao(DetailPageActivity.this, response);
                    historyDao.addHistory();

                    rechargeStatus = response.optString("rechargeStatus");
                    rechargeOrNot = response.optString("rechargeOrNot");
                    rechargeDesc = response.optString("rechargeDesc");
                    String collectAmount = response.optString("collectAmount");
                    canLeaseStatus = response.optString("canLeaseStatus");
                    canLeaseDesc = response.optString("canLeaseDesc");
                    replaceStatus = response.optString("replaceStatus");
                    quickBuyForLease = response.optString("quickBuyForLease");
                    vipReplaceStatus = response.optString("vipReplaceStatus");
                    quickBuyForLeaseNum = response.optInt("quickBuyForLeaseNum");
                    vipReplaceStatusDesc = response.optString("vipReplaceStatusDesc");
                    // The follower count text is refreshed from every load, which is why follow
                    // changes trigger a reload.
                    tv_guanzhu.setText("关注：" + collectAmount);
                    String carName = response.optString("carName");
                    tv_car.setText(carName);
                    // 选择车型文字颜色
                    if (carName.equals("您暂未选任何车型")) {
                        // The same no-car text is matched later in addToShoppingCar; here it
                        // recolours the car label.
                        tv_car.setTextColor(getResources().getColor(R.color.maincolor));
                    }
                    String proCarStatus = response.optString("proCarStatus");
                    tv_not_suit.setText(proCarStatus);
                    String lease = response.optString("lease");
                    String minLeaseNum = response.optString("minLeaseNum");
                    // The minimum lease count arrives as text and must be a whole number for this
                    // parse to succeed.
                    minLN = Integer.parseInt(minLeaseNum);
                    leaseNum = response.optInt("leaseNum");
                    // When leasing is offered and lease stock is below 1, the button becomes a
                    // reminder (cancel if the status is LEASEBOOKED, otherwise arrival reminder)
                    // and direct purchase is hidden; with stock it reads lease now and direct
                    // purchase is shown.
                    if (lease.equals("Y")) {
                        // 判断该产品是否也可以进行租赁过来
                        canLease = true;
                        String leasePrice = response.optString("leasePrice");
                        tv_rent_price.setText("¥" + leasePrice);
                        String leaseAppointStatus = response.optString("leaseAppointStatus");
                        if (leaseNum < 1) {
                            if (leaseAppointStatus.equals("LEASEBOOKED")) {
                                addToCart.setText("取消提醒");
                            } else {
                                addToCart.setText("到货提醒");
                            }
                            tvBuyNow.setVisibility(View.GONE);
                        } else {
                            addToCart.setText("立即租赁");
                            tvBuyNow.setVisibility(View.VISIBLE);
                        }
                        tv_rent_stock.setText(leaseNum + "");
                        leaseShow();
                    } else {
                        // 判断该产品是否也可以进行租赁过来
                        canLease = false;
                        leaseGone();
                    }
                    // 根据replaceStatus状态判断一键置换是否显示
                    if ("N".equals(replaceStatus) && "N".equals(vipReplaceStatus)) {
                        // 替换状态N置换不可用，隐藏一键置换
                        changeRent.setVisibility(View.GONE);
                    } else {
                        // 新品库存小于1，隐藏一键置换
                        if (leaseNum < 1) {
                            // Replacement visibility: hidden when both replace statuses are "N" or
                            // when lease stock is below 1, shown otherwise.
                            changeRent.setVisibility(View.GONE);
                        } else {
                            // 其余显示一键置换
                            changeRent.setVisibility(View.VISIBLE);
                        }
                    }
                    String productStatus = response.optString("productStatus");
                    // Time-limited sale: swaps the price block for the sale block, strikes through
                    // the normal price and starts the once-per-second countdown.
                    if (productStatus.equals("timeLimitProduct")) {
                        ll_detail_for_sales.setVisibility(View.VISIBLE);
                        ll_product_price.setVisibility(View.GONE);
                        endTime = response.optString("endTime");
                        String reducePrice = response.optString("reducePrice");
                        String price = response.optString("price");
                        String normalPrice = response.optString("normalPrice");
                        tv_sales_reduce.setText("¥ -" + reducePrice);
                        tv_sales_price.setText(price);
                        tv_sales_normal_price.setText("¥" + normalPrice);
                        tv_sales_normal_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//显示删除线
                        // 限时抢
                        //计算剩余时间
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // endTime is parsed in the device's default time zone; a parse failure is
                        // caught and no countdown starts. Pending tick messages are removed first
                        // so a reload never runs two countdown loops at once.
                        try {
                            Date endtime = df.parse(endTime);
                            Date curDate = new Date(System.currentTimeMillis());
                            diff = endtime.getTime() - curDate.getTime();
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    warehouseCode = response.optString("warehouseCode");
                    appointStatus = response.optString("appointStatus");
                    // The item id is replaced by the server's productId, so every later request
                    // uses the id the server resolved.
                    currentChildItemId = response.optString("productId");
                    notifyid = response.optString("notifyId");
                    isProprietary = response.optString("isProprietary");
                    QQ = response.optString("qq");
                    productDetailUrl = response.optString("productDetailUrl");
                    storeId = response.optString("storeId");
                    parentId = response.optString("parentId");
                    jsonObject_response = jsonObject;
                    String st = response.optString("status");
                    // Status "-1" marks the item off-shelf and disables the variant picker.
                    if (st.equals("-1")) {
                        // 已下架商品判断
                        canSelectAtr = false;
                    }
                    currentPrice = response.optString("price");
                    normalPrice = response.optString("normalPrice");
                    TextView priceTextView = (TextView) findViewById(R.id.price);
                    priceTextView.setText("¥" + currentPrice);
                    // 如果price和normal price相同，非促销价格不显示
                    if (!currentPrice.equals(normalPrice)) {
                        // These promotional views are made visible only when price and normal
                        // price differ as strings; no later load in this class hides them again.
                        tv_pfs_price = (TextView) findViewById(R.id.tv_pfs_price);
                        tv_yuanjia = (TextView) findViewById(R.id.tv_yuanjia);
                        tv_normal_price = (TextView) findViewById(R.id.tv_normal_price);
                        tv_pfs_price.setVisibility(View.VISIBLE);
                        tv_yuanjia.setVisibility(View.VISIBLE);
                        tv_normal_price.setVisibility(View.VISIBLE);
                        tv_normal_price.setText("¥" + normalPrice);
                        tv_normal_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//显示删除线
                    }
                    // 厂版说明
                    if (TextUtils.isEmpty(response.optString("cbDescStr"))) {
                        // The description box is hidden when cbDescStr is empty and shown with
                        // that text otherwise.
                        if (rlCbInfo != null) {
                            rlCbInfo.setVisibility(View.GONE);
                        }
                    } else {
                        if (rlCbInfo != null) {
                            rlCbInfo.setVisibility(View.VISIBLE);
                        }
                        if (tvCbDescription != null) {
                            tvCbDescription.setText(response.optString("cbDescStr"));
                        }
                    }
                    // 获取轮播图
                    JSONArray jsonArray = response.optJSONArray("cycleScroll");
                    // A missing or empty carousel list is replaced by one default image, so
                    // initImageWindow always receives at least one entry.
                    if (jsonArray != null && jsonArray.length() > 0) {

                    } else {
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        try {
                            jsonArray.put(0, "http://img.carshop.example/default.png");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    initImageWindow(jsonArray);
                    TextView shop_name = (TextView) findViewById(R.id.brand_name);
                    shop_name.setText(response.optString("title"));
                    String carType = response.optString("subtitle");
                    // An empty subtitle hides the more-series link and shows a no-data text in its
                    // place.
                    if ("".equals(carType)) {
                        tv_moreseries.setVisibility(View.GONE);
                        TextView carSerieView = (TextView) findViewById(R.id.carSerie);
                        String s = "暂无适配车型数据";
                        carSerieView.setText(s);
                    } else {
                        TextView carSerieView = (TextView) findViewById(R.id.carSerie);
                        carSerieView.setText("适用:" + carType);
                    }
                    attribute = response.optString("attribute");
                    // Attribute text followed by the count, e.g. attribute "A" with count 4 shows
                    // "A    ×  4".
                    tv_attribute.setText(attribute + "    ×  " + seletedNum);
                    TextView tv_sales = (TextView) findViewById(R.id.tv_sales);
                    String sales = response.optString("sales");
                    if (sales.equals("")) {
                        sales = "未知";
                    }
                    tv_sales.setText(sales);
                    JSONObject install_params = response.optJSONObject("loadAttributes");
                    categoryId = response.optString("categoryId");
                    // The install block shows the format, PCD, ET and CB attributes only when
                    // loadAttributes has at least one key.
                    if (install_params.length() > 0) {
                        tv_guige.setText(install_params.optString("attributeFormat"));
                        tv_pcd.setText(install_params.optString("attributePcd"));
                        tv_et.setText(install_params.optString("attributeEt"));
                        tv_cb.setText(install_params.optString("attributeCb"));
                        ll_install_parent.setVisibility(View.VISIBLE);
                    } else {
                        ll_install_parent.setVisibility(View.GONE);
                    }
                    // Zero counts are seeded for each known sub-service only while no counts
                    // exist, so a picker choice is not overwritten by a reload.
                    if (mySubServiceNums.size() < 1) {
                        for (int i = 0; i < mySubServices.size(); i++) {
                            MySubService mss = mySubServices.get(i);
                            int id = mss.getId();
                            MyServiceNum msn = new MyServiceNum(id, 0);
                            mySubServiceNums.add(msn);
                        }
                    }
                    // The match range is plain text when no URL is given. With a URL an inline
                    // image tag is appended whose drawable is always the local warning icon with
                    // bounds 5, 0, 33, 28, MyTagHandler handles the markup, and link movement lets
                    // taps reach it.
                    if (TextUtils.isEmpty(response.optString("matchWidthRangeStr"))) {
                        tvMatchRange.setVisibility(View.GONE);
                    } else {
                        tvMatchRange.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(response.optString("matchWidthRangeStrUrl"))) {
                            tvMatchRange.setText(response.optString("matchWidthRangeStr"));
                        } else {
                            String matchRange = response.optString("matchWidthRangeStr") + "<img src=\"" + response.optString("matchWidthRangeStrUrl") + "\"/>";
                            Html.ImageGetter imageGetter = new Html.ImageGetter() {

                                @Override
                                public Drawable getDrawable(String source) {
                                    Drawable drawable = getResources().getDrawable(R.mipmap.tanhao);
                                    drawable.setBounds(5, 0, 33, 28);
                                    return drawable;
                                }
                            };
                            MyTagHandler handler = new MyTagHandler(DetailPageActivity.this);
                            tvMatchRange.setText(Html.fromHtml(matchRange, imageGetter, handler));
                            tvMatchRange.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                    // 快速购买参数
                    quickBuyDescParams = response.optJSONObject("quickBuyDescParams");
                    quickBuyDesc = response.optString("quickBuyDesc");
                    leaseDesc = response.optString("leaseDesc");
                    // These three requests start only after the product data is in place, since
                    // they use the item id and area just settled; the evaluation callback ends the
                    // loading state.
                    getAllEvaluates();
                    //获取详情内容
                    getcontent();
                    // 获取优惠券和分期
                    getCouponAndPlan(childItemId);

                    // A successful load clears nettag so a later network change can trigger one
                    // reload.
                    nettag = false;
                } else {
                    // On a failure status the cart action is replaced by a not-supported label and
                    // the loading spinner gives way to the reload button showing the server
                    // description.
                    addToCart.setText("暂不支持");
                    // 获取到的是失败信息
                    String description = jsonObject.optString("description");
                    ProgressBar pb = (ProgressBar) findViewById(R.id.loading_progress);
                    pb.setVisibility(View.INVISIBLE);
                    Button reload = (Button) findViewById(R.id.reload_button);
                    reload.setText(description);
                    reload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Fetches the introduction page address for the item.
     */
    private void getIntroduce(String childItemId) {
        RequestParams params = new RequestParams();
        params.addParameter("childid", childItemId);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://api.carshop.example/appDetail/AppDetailPage!showChildItemIntroduceById", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    // 获取url
                    String introduceURL = jsonObject.optString("response");
                    Log.i("detailURL", introduceURL);
                    // Only a reply containing "http" is loaded; JavaScript is enabled, the layout
                    // is single-column and the page starts fitted to the width, and hasDetail
                    // becomes true.
                    if (introduceURL.contains("http")) {
                        hasDetail = true;
                        wv_details.getSettings().setJavaScriptEnabled(true);
                        wv_details.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        wv_details.getSettings().setLoadWithOverviewMode(true);
                        wv_details.loadUrl(introduceURL);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Loads coupons for the item, count and area into the flow group and couponlist; the
     * installment section is hidden in every case.
     */
    private void getCouponAndPlan(String childItemId) {
        RequestParams params = new RequestParams();
        params.addParameter("pid", childItemId);
        params.addParameter("num", seletedNum);
        params.addParameter("areaid", currentAreaCode + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://api.carshop.example/appNewDetail/AppNewDetail!showAllCouponByProductId", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    final JSONObject response = jsonObject.optJSONObject("response");
                    final JSONArray couponList = response.optJSONArray("couponList");
                    response.optJSONArray("planList");
                    RelativeLayout rl_coupon = (RelativeLayout) findViewById(R.id.rlCoupon);
                    RelativeLayout rl_youhui = (RelativeLayout) findViewById(R.id.rlYouhui);
                    if (couponList.length() > 0) {
                        findViewById(R.id.vLingquan).setVisibility(View.VISIBLE);
                        rl_coupon.setVisibility(View.VISIBLE);
                        FlowRadioGroup frg_coupon = (FlowRadioGroup) findViewById(R.id.frg_coupon);
                        // Both the chip container and couponlist are cleared first so reloads do
                        // not duplicate entries.
                        frg_coupon.removeAllViews();
                        couponlist.clear();
                        for (int i = 0; i < couponList.length(); i++) {
                            // 每个优惠券
                            JSONObject coupon = couponList.optJSONObject(i);
                            // A null entry ends the loop, so any coupons after it are skipped.
                            if (coupon == null) {
                                break;
                            }
                            final String couponId = coupon.optString("id");
                            Coupon c = new Coupon();
                            c.setId(couponId);
                            c.setLimit(coupon.optString("limit"));
                            c.setNum(coupon.optString("num"));
                            c.setStart(coupon.optString("start"));
                            c.setName(coupon.optString("name"));
                            c.setValue(coupon.optString("value"));
                            c.setType(coupon.optString("type"));
                            c.setEnd(coupon.optString("end"));
                            couponlist.add(c);
                            // Cash coupons are labelled by their value, e.g. value 20 gives "20"
                            // followed by the yuan-coupon suffix; every other type uses its name.
                            String couponDescription;
                            // 优惠券条件描述
                            if (coupon.optString("type").equals("cash")) {
                                couponDescription = coupon.optString("value") + "元优惠券";
                            } else
                                couponDescription = coupon.optString("name");
                            LinearLayout ll_coupon = (LinearLayout) getLayoutInflater().inflate(R.layout.item_view_lingyouhuiquan, null);
                            TextView tv = (TextView) ll_coupon.findViewById(R.id.tvCoupon);
                            tv.setText(couponDescription);
                            frg_coupon.addView(ll_coupon);
                        }
                    } else {
                        findViewById(R.id.vLingquan).setVisibility(View.GONE);
                        rl_coupon.setVisibility(View.GONE);
                    }
                    findViewById(R.id.vYouhui).setVisibility(View.GONE);
                    rl_youhui.setVisibility(View.GONE);
                } else {
                    ToastCenterUtil.errorShowShort(DetailPageActivity.this, jsonObject.optString("description"));
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 判断该商品是否已经关注过了
     */
    private void isCollected() {
        // Runs only for a signed-in customer; a positive result serves both as the followed flag
        // and as the follow record id, while zero or less means not followed.
        String custId = SystemUtil.getCustomerID(this);
        if (!"".equals(custId)) {
            RequestParams params = new RequestParams();
            params.addParameter("chitemId", currentChildItemId);
            params.addParameter("custId", custId);
            params.addParameter("oauthId", custId);
            Log.i("是否收藏url", "http://api.carshop.example/collect-checkCollect");
            Log.i("是否收藏params", "chitemId:" + currentChildItemId + ";custId:" + custId);
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(DetailPageActivity.this, "http://api.carshop.example/collect-checkCollect", params, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    int status = jsonObject.optInt("status");

                    if (status == 0) {
                        JSONObject response = jsonObject.optJSONObject("response");
                        int isCollected = response.optInt("result");
                        if (isCollected > 0) {
                            collectId = isCollected;
                            iv_p_c.setImageResource(R.mipmap.yiguanzhu);
                            collect = true;
                        } else {
                            iv_p_c.setImageResource(R.mipmap.guanzhu);
                            collect = false;
                        }
                    } else {
                        String description = jsonObject.optString("description");
                        ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Loads all evaluations for the item, shows the count and the average level, and renders at
     * most three entries plus a see-all entry; with zero evaluations the empty block replaces the
     * grade block.
     */
    private void getAllEvaluates() {
        RequestParams params = new RequestParams();
        params.addParameter("itemid", currentChildItemId);
        params.addParameter("evaluatetype", "0");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://api.carshop.example/appDetail/AppDetailPage!selectAllEvaluateByItemId", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                JSONObject response = jsonObject.optJSONObject("response");
                if (status == 0) {
                    TextView num_eva = (TextView) findViewById(R.id.num_eva);
                    num_eva.setText(response.optString("allRow"));
                    int allRow = response.optInt("allRow");
                    // 所有图片评价
                    response.optInt("allimageRow");
                    if (allRow == 0) {
                        // 查看全部评价隐藏
                        LinearLayout showEvaluateGrade = (LinearLayout) findViewById(R.id.showEvaluateGrade);
                        showEvaluateGrade.setVisibility(View.GONE);
                        LinearLayout showWhenEvaluateEmpty = (LinearLayout) findViewById(R.id.showWhenEvaluateEmpty);
                        showWhenEvaluateEmpty.setVisibility(View.VISIBLE);
                    } else {
                        LinearLayout showEvaluateGrade = (LinearLayout) findViewById(R.id.showEvaluateGrade);
                        showEvaluateGrade.setVisibility(View.VISIBLE);
                        LinearLayout showWhenEvaluateEmpty = (LinearLayout) findViewById(R.id.showWhenEvaluateEmpty);
                        showWhenEvaluateEmpty.setVisibility(View.GONE);
                        TextView avg_score = (TextView) findViewById(R.id.avg_score);
                        avg_score.setText(jsonObject.optJSONObject("response").optString("evaluateLevel"));
                        JSONArray list = jsonObject.optJSONObject("response").optJSONObject("pageBean").optJSONArray("list");
                        // The container is emptied before rebuilding so repeated product loads do
                        // not stack evaluation entries.
                        LinearLayout evaCountainer = (LinearLayout) findViewById(R.id.showEva);
                        // 清空
                        evaCountainer.removeAllViews();
                        // 最多显示3条评论
                        for (int i = 0; i < list.length() && i < 3; i++) {
                            final JSONObject eva = list.optJSONObject(i);
                            View evaItem = getLayoutInflater().inflate(R.layout.view_show_evaluate, evaCountainer, false);
                            TextView textView = (TextView) evaItem.findViewById(R.id.nickName);
                            textView.setText(eva.optString("nickName"));
                            TextView textView1 = (TextView) evaItem.findViewById(R.id.evaluateDate);
                            textView1.setText(eva.optString("evaluateDate"));
                            TextView textView2 = (TextView) evaItem.findViewById(R.id.evaluateContent);
                            textView2.setText(eva.optString("evaluateContent"));
                            TextView textView3 = (TextView) evaItem.findViewById(R.id.tvDes);
                            textView3.setText(eva.optString("appProductParamDes"));
                            if (TextUtils.isEmpty(eva.optString("businessReply"))) {
                                evaItem.findViewById(R.id.rlBussinessReplay).setVisibility(View.GONE);
                            } else {
                                evaItem.findViewById(R.id.rlBussinessReplay).setVisibility(View.VISIBLE);
                                TextView tvBussinessReplay = (TextView) evaItem.findViewById(R.id.tvBussinessReplay);
                                tvBussinessReplay.setText("商家回复：" + eva.optString("businessReply"));
                            }
                            // imageId holds image addresses separated by semicolons; only the
                            // first four are shown, each opening the viewer at its own index.
                            // Example: "a;b" loads two thumbnails and leaves the other two
                            // unclickable.
                            final String url = eva.optString("imageId");

                            CircleImageView ivIcon = (CircleImageView) evaItem.findViewById(R.id.ivIcon);
                            ivIcon.setImageUrl(eva.optString("appCustPhoto"), RequestManager.getImageLoader());

                            if (url.equals("")) {
                                LinearLayout ll_eva_image = (LinearLayout) evaItem.findViewById(R.id.ll_eva_image);
                                ll_eva_image.setVisibility(View.GONE);
                            } else {
                                final String[] urls = url.split(";");
                                ImageView iv0 = (ImageView) evaItem.findViewById(R.id.iv_eva_0);
                                ImageView iv1 = (ImageView) evaItem.findViewById(R.id.iv_eva_1);
                                ImageView iv2 = (ImageView) evaItem.findViewById(R.id.iv_eva_2);
                                ImageView iv3 = (ImageView) evaItem.findViewById(R.id.iv_eva_3);
                                iv0.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(DetailPageActivity.this, ViewPagerActivity.class);
                                        i.putExtra("position", 0);
                                        i.putExtra("urls", urls);
                                        i.putExtra("type", "eva");
                                        i.putExtra("json", eva.toString());
                                        startActivity(i);
                                    }
                                });
                                iv1.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(DetailPageActivity.this, ViewPagerActivity.class);
                                        i.putExtra("position", 1);
                                        i.putExtra("urls", urls);
                                        i.putExtra("type", "eva");
                                        i.putExtra("json", eva.toString());
                                        startActivity(i);
                                    }
                                });
                                iv2.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(DetailPageActivity.this, ViewPagerActivity.class);
                                        i.putExtra("position", 2);
                                        i.putExtra("urls", urls);
                                        i.putExtra("type", "eva");
                                        i.putExtra("json", eva.toString());
                                        startActivity(i);
                                    }
                                });
                                iv3.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(DetailPageActivity.this, ViewPagerActivity.class);
                                        i.putExtra("position", 3);
                                        i.putExtra("urls", urls);
                                        i.putExtra("type", "eva");
                                        i.putExtra("json", eva.toString());
                                        startActivity(i);
                                    }
                                });
                                // All thumbnails start unclickable and only those that receive an
                                // address are enabled by the loop below.
                                iv0.setClickable(false);
                                iv1.setClickable(false);
                                iv2.setClickable(false);
                                iv3.setClickable(false);
                                for (int k = 0; k < urls.length; k++) {
                                    if (k == 0) {
                                        getBitmap(iv0, urls[k]);
                                        iv0.setClickable(true);
                                    } else if (k == 1) {
                                        getBitmap(iv1, urls[k]);
                                        iv1.setClickable(true);
                                    } else if (k == 2) {
                                        getBitmap(iv2, urls[k]);
                                        iv2.setClickable(true);
                                    } else if (k == 3) {
                                        getBitmap(iv3, urls[k]);
                                        iv3.setClickable(true);
                                    }
                                }

                            }
                            // Grade stars: evaluateGrade red stars, then gray ones up to five in
                            // total; grade 3 gives three red and two gray, a grade above 5 gives
                            // only red stars. Each star is 10 dp square converted to pixels.
                            int evaluateGrade = eva.optInt("evaluateGrade");
                            LinearLayout evaGrade = (LinearLayout) evaItem.findViewById(R.id.evaluateGrade);
                            int i1;
                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                                    DetailPageActivity.this.context.getResources().getDisplayMetrics());
                            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                                    DetailPageActivity.this.context.getResources().getDisplayMetrics());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                            params.setMargins(10, 0, 0, 0);
                            for (i1 = 0; i1 < evaluateGrade; i1++) {
                                ImageView imageView = new ImageView(DetailPageActivity.this.context);
                                if (i1 != 0) {
                                    params.setMargins(0, 0, 0, 0);
                                } else {
                                    params.setMargins(10, 0, 0, 0);
                                }
                                imageView.setLayoutParams(params);
                                imageView.setImageResource(R.mipmap.red_star);
                                evaGrade.addView(imageView);
                            }
                            for (; i1 < 5; i1++) {
                                ImageView imageView = new ImageView(DetailPageActivity.this.context);
                                imageView.setLayoutParams(params);
                                imageView.setImageResource(R.mipmap.gray_star);
                                evaGrade.addView(imageView);
                            }
                            evaCountainer.addView(evaItem);
                        }
                        // The see-all entry is appended after the shown evaluations and opens the
                        // full evaluation screen for the current item.
                        View evaItem = getLayoutInflater().inflate(R.layout.eva_picture_show, evaCountainer, false);
                        TextView tv_pic_show_num = (TextView) evaItem.findViewById(R.id.tv_pic_show_num);
                        tv_pic_show_num.setText("查看全部评价");
                        evaItem.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DetailPageActivity.this, DetailPageEvaluateActivity.class);
                                intent.putExtra("itemId", currentChildItemId);
                                startActivity(intent);
                            }
                        });
                        evaCountainer.addView(evaItem);
                    }
                } else {
                    // 获取到的是失败信息
                    String description = jsonObject.optString("description");
                    ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                }
                // Called after any success reply, whatever its status, so the page body appears
                // even when evaluations fail to load.
                isComplete();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Rebuilds a square carousel whose height equals the window width, with one ImageView per
     * address, a new adapter and a fresh row of indicator dots.
     */
    private void initImageWindow(JSONArray jsonArray) {

        int w_screen = ImageResolutionUtil.getWindowWidth(this);
        imagePager = (ViewPager) findViewById(R.id.imagePager);
        imagePager.getLayoutParams().height = w_screen;
        imagePager.removeAllViews();
        imageViews = null;
        imageViews = new ImageView[jsonArray.length()];
        // The static address array is replaced wholesale, matching the new ImageView array in
        // length.
        imageURLses = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            String imageURL = jsonArray.optString(i);
            imageURLses[i] = imageURL;
            imageViews[i] = new ImageView(imagePager.getContext());

        }
        bitmaps = null;
        bitmaps = new Bitmap[imageURLses.length];
        pagerAdapter = new ImagePageAdapter(this, imageViews, imageURLses);
        imagePager.setAdapter(pagerAdapter);
        guide.removeAllViews();
        // 添加第一个导航点
        ImageView imageView = new ImageView(guide.getContext());
        imageView.setImageResource(R.drawable.redpoint);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 5, 0);
        imageView.setLayoutParams(layoutParams);
        // Dots appear only for more than one image: a red first dot followed by gray ones; a
        // single image shows none.
        if (jsonArray.length() != 1) {
            guide.addView(imageView);
            for (int i = 1; i < jsonArray.length(); i++) {
                ImageView imageView1 = new ImageView(guide.getContext());
                imageView1.setImageResource(R.drawable.graypoint);
                imageView1.setLayoutParams(layoutParams);
                guide.addView(imageView1);
            }

        }

        // The dot-switching listener is attached only when there are at least two images.
        if (jsonArray.length() > 1) {
            GuidePageChangeListener gpcl = new GuidePageChangeListener();
            gpcl.setLinearLayout(guide);
            imagePager.addOnPageChangeListener(gpcl);
            imagePager.setCurrentItem(0);
        }
    }


    /**
     * 保存浏览历史
     *
     * @param childItemId
     */
    private void saveVisitHistory(String childItemId) {
        // Appends the item id to a comma-separated history, per customer under "visitHistory_"
        // plus the customer id when signed in, otherwise under one local key. An id already
        // present is not added again: "12,34" plus 34 stays unchanged, plus 56 becomes "12,34,56".
        String custId = SystemUtil.getCustomerID(this);
        if (!"".equals(custId)) {
            SharedPreferences preferences = getSharedPreferences("customerVisitHistory", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String visitId = "visitHistory_" + custId;
            String visitHistory = preferences.getString(visitId, "");
            if (!"".equals(visitHistory)) {
                String[] visitHistoryArray = visitHistory.split(",");
                int i = 0;
                for (; i < visitHistoryArray.length; i++) {
                    if (visitHistoryArray[i].equals(childItemId)) {
                        break;
                    }
                }
                if (i == visitHistoryArray.length) {
                    visitHistory = visitHistory + "," + childItemId;
                    editor.putString(visitId, visitHistory);
                    editor.apply();
                }
            } else {
                visitHistory = childItemId;
                editor.putString(visitId, visitHistory);
                editor.apply();
            }
        } else {
            SharedPreferences preferences = getSharedPreferences("localVisitHistory", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String localVisitHistory = preferences.getString("visitHistory", "");
            if (!"".equals(localVisitHistory)) {
                String[] visitHistoryArray = localVisitHistory.split(",");
                int i = 0;
                for (; i < visitHistoryArray.length; i++) {
                    if (visitHistoryArray[i].equals(childItemId)) {
                        break;
                    }
                }
                if (i == visitHistoryArray.length) {
                    localVisitHistory = localVisitHistory + "," + childItemId;
                    editor.putString("visitHistory", localVisitHistory);
                    editor.apply();
                }
            } else {
                localVisitHistory = childItemId;
                editor.putString("visitHistory", localVisitHistory);
                editor.apply();
            }
        }
    }


    /**
     * 信息加载完全
     */
    private void isComplete() {
        // Hides the loading layout and shows the bottom bar and the scroll body.
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        View detailpage_buttom = findViewById(R.id.detailpage_buttom);
        detailpage_buttom.setVisibility(View.VISIBLE);
        page_body = findViewById(R.id.page_body);
        page_body.setVisibility(View.VISIBLE);

    }

    /**
     * Removes pending countdown ticks; without this the self-reposting message would keep firing
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    // 重写finish方法
    @Override
    public void finish() {
        // Restores the loading indicator and the reload button to their initial state before the
        // activity finishes.
        ProgressBar pb = (ProgressBar) findViewById(R.id.loading_progress);
        pb.setVisibility(View.VISIBLE);
        Button reload = (Button) findViewById(R.id.reload_button);
        reload.setText("点击重新加载");
        reload.setVisibility(View.INVISIBLE);
        super.finish();
    }

    /**
     * When the network returns, product and follow state are fetched again, but only if a load had
     * succeeded since the previous reconnect (nettag false).
     */
    @Override
    public void onNetChange() {
        super.onNetChange();
        if (SystemUtil.isNetworkAvailable(this)) {
            if (!nettag) {
                nettag = true;
                getProductInfo(currentChildItemId);
                isCollected();
            }
        }
    }

    /**
     * Installs a cache-name generator that drops the cachePath prefix, then displays the cached
     * file if one exists for that key and otherwise loads the address itself; the placeholders
     * configured in setViews apply either way.
     */
    public void getBitmap(View v, String url) {
        final String fileName = url;
        bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
            @Override
            public String generate(String arg0) {
                return arg0.startsWith(cachePath + "/") ? arg0.substring(cachePath.length() + 1) : arg0;
            }
        });
        File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" + fileName);
        if (bitmapFileFromDiskCache == null) {
            bitmapUtils.display(v, url);
        } else {
            bitmapUtils.display(v, cachePath + "/" + fileName);
        }
    }


    /**
     * Countdown loop: message 1 redraws the remaining time and reposts itself one second later;
     * getProductInfo starts it and onDestroy stops it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateView();
                    DetailPageActivity.this.mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
            }

        }
    };

    /**
     * Splits diff into days, hours, minutes and seconds, zero-pads each to two digits and writes
     * them out. Example: diff 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
     * 01, 01, 01, 01.
     */
    public void updateView() {

        long days = diff / (1000 * 60 * 60 * 24);

        long hours = (diff - days * (1000 * 60 * 60 * 24)) /

                (1000 * 60 * 60);

        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours *

                (1000 * 60 * 60)) / (1000 * 60);

        long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours *

                (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
        // The parts above are computed before this subtraction, so each tick shows the time left
        // at the start of that second.
        diff = diff - 1000;
        Log.i("ltmmmm", days + ":" + hours + ":" + minutes + ":" + seconds);

        String d = days + "";
        String h = hours + "";
        String m = minutes + "";
        String s = seconds + "";
        if (days < 10) {
            d = "0" + d;
        }
        if (hours < 10) {
            h = "0" + h;
        }
        if (minutes < 10) {
            m = "0" + m;
        }
        if (seconds < 10) {
            s = "0" + s;
        }
        tv_left_day.setText(d);
        tv_left_hour.setText(h);
        tv_left_minute.setText(m);
        tv_left_second.setText(s);
        tv_left_day.invalidate();
        tv_left_hour.invalidate();
        tv_left_minute.invalidate();
        tv_left_second.invalidate();

    }


    /**
     * Messages from the slide layout: 0 is only logged, while 1 puts the top tabs into the details
     * state without any animation.
     */
    Handler sdlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.i("sdlhandler", msg.what + "");
                    break;
                case 1:
                    Log.i("sdlhandler", msg.what + "");
                    shangpin.setClickable(true);
                    tv_shangpin_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                    xiangqing.setClickable(false);
                    tv_xiangqing_bottom.setBackgroundColor(getResources().getColor(R.color.top_text));
                    pingjia.setClickable(true);
                    tv_pingjia_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                    tv_sp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    tv_sp.setTextColor(cslUncheck);
                    tv_xq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                    tv_xq.setTextColor(cslCheck);
                    tv_pj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    tv_pj.setTextColor(cslUncheck);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Loads the parameter section; the reply is the markup itself and is accepted only when it
     * contains "html".
     */
    public void getcontent() {

        RequestParams params = new RequestParams();
        params.addParameter("childid", currentChildItemId);
        params.addParameter("areaid", currentAreaCode + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://api.carshop.example/appDetail/AppDetailPage!showChildItemDetailByIdNew", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    String url = jsonObject.optString("response");
                    // Rendered with loadDataWithBaseURL, with no base URL and about:blank as the
                    // history URL; hasParams becomes true.
                    if (url.contains("html")) {
                        hasParams = true;
                        wv_params.loadDataWithBaseURL(null, url, "text/html", "UTF-8", "about:blank");

                    }

                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Fetches one page of compatible car series. Each entry becomes a CarSeries made of a series
     * name and its car names, appended to alout and redrawn through csoa; a non-zero status is
     * taken as the end of the list.
     */
    public void getMoreSeries(String id) {
        RequestParams params = new RequestParams();
        params.addParameter("pid", id);
        params.addParameter("page", page + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(DetailPageActivity.this.getApplicationContext(), "http://api.carshop.example/appNewDetail/AppNewDetail!showAllAdaptProductByProId", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i("mycarsseries", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONArray jacars = jsonObject.optJSONArray("response");
                    // Any array, even an empty one, serialises to at least "[]", so hasCars
                    // becomes true whenever a response array is present.
                    series = jacars.toString();
                    Log.i("mycarsseries", series);
                    if (!TextUtils.isEmpty(series)) {
                        hasCars = true;
                        // Page 1 starts a fresh list, so a reload after a variant change or
                        // sign-in does not mix old rows in.
                        if (page == 1) {
                            alout.clear();
                        }
                        for (int i = 0; i < jacars.length(); i++) {
                            JSONObject jo = jacars.optJSONObject(i);
                            String s_name = jo.optString("carName");
                            JSONArray jacar = jo.optJSONArray("carNameList");
                            ArrayList<String> alin = new ArrayList<String>();
                            for (int j = 0; j < jacar.length(); j++) {
                                String c_name = jacar.optJSONObject(j).optString("name");
                                alin.add(c_name);
                            }
                            CarSeries cs = new CarSeries(s_name, alin);
                            alout.add(cs);
                        }
                        csoa.notifyDataSetChanged();
                    } else {
                        hasCars = false;
                    }
                    load.setText("点击加载更多");
                    load.setClickable(true);
                } else {
                    // The footer then reads all loaded and stops accepting taps.
                    load.setText("已加载全部数据");
                    load.setClickable(false);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Opens car selection with request 4; the chosen car is read back from shared preferences in
     * onActivityResult.
     */
    public void toSelectCar(View view) {
        Intent i = new Intent(this, SelectCarTypeActivity.class);
        startActivityForResult(i, 4);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);

    }

    /**
     * Lease layout: rent price, lease label and lease stock visible, the other amount label
     * hidden.
     */
    public void leaseShow() {
        tv_rent_price.setVisibility(View.VISIBLE);
        tv_zj.setVisibility(View.VISIBLE);
        inveAmount.setVisibility(View.GONE);
        tv_rent_stock.setVisibility(View.VISIBLE);
    }

    /**
     * Without leasing, the rent price label is reused for a not-leasable message and the lease
     * explanation icon is hidden.
     */
    public void leaseGone() {
        tv_rent_price.setVisibility(View.VISIBLE);
        tv_zj.setVisibility(View.GONE);
        tv_rent_stock.setVisibility(View.GONE);
        inveAmount.setVisibility(View.VISIBLE);
        tv_rent_stock.setVisibility(View.GONE);
        iv_rd.setVisibility(View.GONE);
        tv_rent_price.setText("此商品暂不支持租用");
    }

    /**
     * True once the page has loaded with a signed-in customer; onResume uses it to run the
     * post-sign-in reload only once.
     */
    private boolean isLoginRefresh;

    /**
     * Reloads follow state, product, introduction and car list once when the customer signs in
     * after opening this page. A changed default store only produces a toast and updates the
     * snapshot; the store used on this page stays as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //用于在登录之后，刷新商品收藏状态
        if (!isLoginRefresh) {
            if (!TextUtils.isEmpty(SystemUtil.getCustomerID(this))) {
                isCollected();
                getProductInfo(currentChildItemId);
                getIntroduce(currentChildItemId);
                page = 1;
                getMoreSeries(currentChildItemId);
                isLoginRefresh = true;
            }
        }
        if (!TextUtils.isEmpty(defaultStoreId)) {
            if (!defaultStoreId.equals(AppAplication.getInstance().getDefaultStoreId())) {
                ToastCenterUtil.sucessShowShort(this, "默认门店已更换");
                defaultStoreId = AppAplication.getInstance().getDefaultStoreId();
            }
        }
    }

    /**
     * Delegates to the mSlideDetailsLayout field with the given smoothness.
     */
    @Override
    public void openDetails(boolean smooth) {
        mSlideDetailsLayout.smoothOpen(smooth);
    }

    @Override
    public void closeDetails(boolean smooth) {
        mSlideDetailsLayout.smoothClose(smooth);
    }

    /**
     * Picks the highlighted top tab from the evaluation block's visibility: if any part of it is
     * on screen the evaluations tab is selected, otherwise the product tab. getLocalVisibleRect
     * returns true when some of the view is visible.
     */
    public void checkTitle() {
        LinearLayout ll_pingjia = (LinearLayout) findViewById(R.id.ll_pingjia);
        Point p = new Point();
        Display d = getWindowManager().getDefaultDisplay();
        d.getSize(p);
        int screenWidth = p.x;
        int screenHeight = p.y;
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        int[] location = new int[2];
        ll_pingjia.getLocationInWindow(location);
        if (ll_pingjia.getLocalVisibleRect(rect)) {
            shangpin.setClickable(true);
            tv_shangpin_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            xiangqing.setClickable(true);
            tv_xiangqing_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            pingjia.setClickable(false);
            tv_pingjia_bottom.setBackgroundColor(getResources().getColor(R.color.top_text));
            tv_sp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_sp.setTextColor(cslUncheck);
            tv_xq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_xq.setTextColor(cslUncheck);
            tv_pj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            tv_pj.setTextColor(cslCheck);
        } else {
            shangpin.setClickable(false);
            tv_shangpin_bottom.setBackgroundColor(getResources().getColor(R.color.top_text));
            xiangqing.setClickable(true);
            tv_xiangqing_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            pingjia.setClickable(true);
            tv_pingjia_bottom.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            tv_sp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            tv_sp.setTextColor(cslCheck);
            tv_xq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_xq.setTextColor(cslUncheck);
            tv_pj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_pj.setTextColor(cslUncheck);
        }
    }


    /**
     * 显示可领取优惠券弹窗
     *
     * @param view
     */
    public void toLingquan(View view) {
        // Signed-out customers go to login. Otherwise the coupon list opens in a bottom popup
        // three fifths of the screen height, e.g. 1920 px gives 1152 px, with the window dimmed to
        // 0.6 until it is dismissed.
        if (TextUtils.isEmpty(SystemUtil.getCustomerID(this))) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {

            View viewLingquan = LayoutInflater.from(this).inflate(R.layout.view_popwindow_lingquan, null);
            ListView lvCoupon = (ListView) viewLingquan.findViewById(R.id.lvCoupon);
            CouponAdapter couponAdapter = new CouponAdapter();
            lvCoupon.setAdapter(couponAdapter);
            int height = wm.getDefaultDisplay().getHeight();
            final PopupWindow pWindow = new PopupWindow(viewLingquan, ViewGroup.LayoutParams.MATCH_PARENT,
                    height / 5 * 3);
            pWindow.setOutsideTouchable(true);
            pWindow.setTouchable(true);
            pWindow.setFocusable(true);
            pWindow.setBackgroundDrawable(new PaintDrawable(0));
            pWindow.setAnimationStyle(R.style.popupwindow_custom);
            darkenBackground(0.6f);
            pWindow.showAtLocation((View) findViewById(R.id.ll_details), Gravity.BOTTOM, 0, 0);
            viewLingquan.findViewById(R.id.change_rent_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pWindow.dismiss();
                }
            });
            pWindow.setOnDismissListener(new PopupWindow.OnDismissListener()

            {
                @Override
                public void onDismiss() {
                    darkenBackground(1f);
                }
            });
        }
    }


    /**
     * Opens the replacement screen with product, customer, category, area and store ids.
     */
    public void getChangeRent() {
        Intent intent = new Intent(this, YiJianZhiHuanActivity.class);
        intent.putExtra("pid", currentChildItemId);
        intent.putExtra("custid", SystemUtil.getCustomerID(this));
        intent.putExtra("categoryid", categoryId);
        intent.putExtra("currentAreaCode", currentAreaCode);
        intent.putExtra("storeCheckedId", storeCheckedId);
        startActivity(intent);
    }

    /**
     * 设置窗口背景透明度
     */
    private void darkenBackground(Float alpha) {
        // Sets the window alpha and turns on dim-behind, using the inherited context cast to
        // Activity; an alpha of 1f restores full opacity.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }


    /**
     * Click dispatch by view id; replacement and buy-now are guarded by ClickUtils.isFastClick so
     * rapid repeated taps are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.changeRent) {
            if (!ClickUtils.isFastClick()) {
                getChangeRent();
            }
        } else if (view.getId() == R.id.ivCbGuanbi) {
            if (rlCbInfo != null) {
                rlCbInfo.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.tvBuyNow) {
            if (!ClickUtils.isFastClick()) {
                if (TextUtils.isEmpty(SystemUtil.getCustomerID(this))) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Buy-now checks stop at the first failure: flag not "Y", stock zero or below,
                    // stock below the count. Example: stock 2 with count 3 gives the over-stock
                    // toast; stock 3 with count 3 continues.
                    if (!"Y".equals(quickBuyForLease)) {
                        if (TextUtils.isEmpty(canLeaseDesc)) {
                            ToastCenterUtil.errorShowShort(this, "暂时无法购买该产品，请试试其他产品");
                        } else {
                            ToastCenterUtil.errorShowShort(this, canLeaseDesc);
                        }
                    } else if (quickBuyForLeaseNum <= 0) {
                        ToastCenterUtil.errorShowLong(this, "直接购买的库存为0，请试试其他产品");
                    } else if (quickBuyForLeaseNum < Integer.valueOf(seletedNum)) {
                        ToastCenterUtil.errorShowLong(this, "超出直接购买的库存，请修改直接购买的数量");
                    } else {
                        // Same store-selection flow as leasing, but with type "buyout"; request 2
                        // brings the chosen store back into this page.
                        Intent i = new Intent(this, SelectInstallStore.class);
                        i.putExtra("amount", seletedNum);
                        i.putExtra("from", "DetailPageActivity");
                        i.putExtra("storeId", storeCheckedId);
                        i.putExtra("pid", currentChildItemId);
                        i.putExtra("type", "buyout");
                        i.putExtra("carid", car_id);
                        startActivityForResult(i, 2);
                    }
                }
            }
        }
    }


    /**
     * 优惠券类
     */
    class CouponAdapter extends BaseAdapter {
        /**
         * CouponAdapter serves couponlist to the claim popup, reusing rows through ViewHolder
         * tags.
         */
        @Override
        public int getCount() {
            return couponlist.size();
        }

        @Override
        public Object getItem(int position) {
            return couponlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.coupon_cell_lingqu, null);
                vh.name = (TextView) convertView.findViewById(R.id.coupon_type);
                vh.coupon_afford = (TextView) convertView.findViewById(R.id.coupon_afford);
                vh.time = (TextView) convertView.findViewById(R.id.coupon_date);
                vh.value = (TextView) convertView.findViewById(R.id.coupon_price);
                vh.discount = (TextView) convertView.findViewById(R.id.coupon_discount);
                vh.rl_coupon = (RelativeLayout) convertView.findViewById(R.id.coupon_bkg);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            Coupon c = couponlist.get(position);
            c.getId();
            vh.name.setText(c.getName());
            vh.coupon_afford.setText("· 满" + c.getLimit() + "元可以使用");
            vh.time.setText("· 有效期至" + c.getEnd());
            // Type marks: discount values are multiplied by ten, e.g. "0.8" shows "8.0" with the
            // discount sign; satisfy shows the reduce sign, cash the currency sign, freedays none.
            String value = c.getValue();
			/*discount,satisfy,cash,freedays*/
            if (c.getType().equals("discount")) {
                vh.discount.setText("折");
                value = "" + (Double.parseDouble(value) * 10);
            } else if (c.getType().equals("satisfy")) {
                vh.discount.setText("减");
            } else if (c.getType().equals("cash")) {
                vh.discount.setText("¥");
            } else if (c.getType().equals("freedays")) {
                vh.discount.setText("");
            }
            vh.value.setText(value);
            // Tapping a row claims that coupon by rule id for the signed-in customer; success
            // toasts the server description, failure a generic server error, and the progress
            // dialog closes in both cases.
            vh.rl_coupon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SystemUtil.isNetworkAvailable(DetailPageActivity.this)) {
                        ToastCenterUtil.warningShowShort(DetailPageActivity.this, "当前网络不可用");
                    } else {
                        ProgressDialogUtils.showDialog(DetailPageActivity.this);
                        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
                        RequestParams requestParams = new RequestParams();
                        requestParams.addParameter("ruleId", couponlist.get(position).getId());
                        requestParams.addParameter("custId", SystemUtil.getCustomerID(DetailPageActivity.this));
                        httpVolleyChebyUtils.sendPostRequest(DetailPageActivity.this,
                                "http://api.carshop.example/coupon-chooseCoupon", requestParams, new ICallBack() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        ProgressDialogUtils.dismssDialog();
                                        ToastCenterUtil.sucessShowShort(DetailPageActivity.this,
                                                jsonObject.optString("description"));
                                    }

                                    @Override
                                    public void onFailure() {
                                        ProgressDialogUtils.dismssDialog();
                                        ToastCenterUtil.errorShowShort(DetailPageActivity.this, "服务器异常，请稍后再试");
                                    }
                                });
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views so getView looks them up once per inflated row.
         */
        class ViewHolder {
            TextView name;
            TextView time;
            TextView value;
            TextView coupon_afford;
            TextView discount;
            RelativeLayout rl_coupon;
        }
    }
}
