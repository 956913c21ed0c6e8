/*
 * Lists rentable hub and tyre products page by page in a pull-to-refresh list, and lets the user
 * sort them and narrow them down in a slide-in filter panel. onCreate reads the chosen car from
 * the "selectedCar" preferences or from intent extras, then calls taskInit, which resets paging
 * and calls byHubInfo. byHubInfo builds GET parameters from the sort order, the filter check
 * boxes, the price fields, and either the car id or the selected advanced parameters. The first
 * successful response also stores brand and parameter data, and showModifyType, showProParams,
 * showselectParam and showBrands build the panel from it. Later requests use a second endpoint,
 * and onsuccessResponse appends each page to the shared list until isall is set.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.ByHubAdapter;
import com.ralsazo.cbyshare.util.GetBranddataUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.RadioGroupMaxNum;
import com.ralsazo.cbyshare.view.ScreenCheckBox;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮毂.轮胎出租
 */
public class RentProductActivity extends BaseActivity implements OnClickListener, OnRefreshListener2 {
    private TextView showmoreCarParam, showmoreModifyType;
    /**
     * Page of the most recent request, counted from 1. taskInit and pull-down reset it to 1, and
     * pull-up increments it before asking for the next page.
     */
    private int pageNo;
    private int pageSize = 20;
    /**
     * Sent as sorttype. onClick sets 0 for the default order, 1 for sales, 2 for price ascending
     * and 3 for price descending. Each request also carries the value it was sent with, so late
     * responses can be recognised.
     */
    private int sortord = 0;// 排序
    /**
     * Products from all pages loaded so far. The same list object is handed to ByHubAdapter, so it
     * is cleared before page 1 and appended to for later pages rather than replaced.
     */
    private List<JSONObject> list = new ArrayList<>();
    private ByHubAdapter dataAdapter;
    /**
     * carId is the id actually sent with requests and may be nulled by the filter. carIdSave keeps
     * the chosen car so it can be put back when every car-parameter box is checked again or the
     * filter is reset.
     */
    private String carId = "";
    private String carIdSave = "";
    /**
     * This default label doubles as a marker: if onCreate still holds it after reading preferences
     * and extras, no car is known and the car-related filter sections are hidden.
     */
    private String carName = "切换车型";
    /**
     * Becomes true once the last page has arrived. Pull-up then only ends the refresh instead of
     * requesting more.
     */
    private Boolean isall = false;
    private Boolean totop = false;
    private PullToRefreshListView refreshListView;
    // 获取控件
    TextView sort_shaixuantv, sort_moren, sort_pricetv, sort_xiaoliang;
    LinearLayout sort_shaixuan, sort_price;
    TextView price_up, price_down;
    private TextView select_car_type_hub;
    private RadioGroupMaxNum thirdSeries, carParamSeries;
    private RadioGroupMaxNum flowRadioGroup;
    // 筛选标签
    private RelativeLayout shaixuanLayout;
    /**
     * ptag decides what the next price tap does: 1 means ascending next, 2 means descending next.
     * oneLineNum is how many check boxes of each group stay visible before "show more" is tapped.
     */
    private int ptag = 1, oneLineNum = 4;
    /**
     * Values for availableValue, leaseStatus and original. byHubInfo recomputes invonum on every
     * request, and recomputes modifiedtype when the category is hubs.
     */
    private String invonum = "YES", leaseStatus = "Y", modifiedtype = null;// 在库，出租状态，是否改装
    /**
     * Comma-separated brand ids, from the intent extra or built from the brand boxes on OK. A null
     * or empty value means no bandid parameter is sent.
     */
    private String bandid = null;
    private ScreenCheckBox instock, original_binding, modifytype_update1, modifytype_update2, modify_type;
    private ScreenCheckBox shareHub, shareTyre;
    private Dialog dia;
    // 车型参数
    TextView frontJSize, frontCB, frontPCD, frontET;
    TextView behindJSize, behindCB, behindPCD, behindET;
    TextView frontTreadwidth, frontFlatratio, frontTyresize;
    TextView behindTreadwidth, behindFlatratio, behindTyresize;
    TableLayout tableHub, tableTyre;
    // 品牌、车型参数、高级参数多选框
    ScreenCheckBox[] checkbox_band = null, checkbox_carparam = null;
    ScreenCheckBox[] checkboxs1 = null, checkboxs2 = null, checkboxs3 = null, checkboxs4 = null,
            checkboxs5 = null;
    private EditText lowest_price, highest_price;
    private String lowestPrice, highestPrice;
    private Button mReloadBtn;
    private View by_hub_loading_layout;
    RelativeLayout no_data_view_byhub;
    // 品牌、参数列表数据
    private JSONArray branddata = null;
    private JSONArray branddata_hub = null;
    private JSONArray branddata_tyre = null;
    private JSONArray allProParams = null, hubParams = null, tyreParams = null;
    /**
     * firstid selects the category: "1" is hubs, "2" is tyres, and "0" hides the brand,
     * modification and car-parameter sections. secondid is sent unchanged and may be overridden by
     * an intent extra.
     */
    String firstid = "1", secondid = "0";
    private RadioGroupMaxNum advanceSeries1, advanceSeries2, advanceSeries3, advanceSeries4, advanceSeries5;
    private TextView advancedname1, advancedname2, advancedname3, advancedname4, advancedname5;
    /**
     * Slot i pairs the parameter code of advanced group i with the comma-joined values chosen for
     * it. byHubInfo sends every pair where both are non-null, but only when no car id is sent.
     */
    private String[] paramSelect = new String[5], paramCode = new String[5];
    private String[] paramValue1, paramValue2, paramValue3, paramValue4, paramValue5 = null;
    private TextView showmore1, showmore2, showmore3, showmore4, showmore5, showmoreBrands;
    private boolean isParamSelected = false;// 判断高级参数是否选择
    private LinearLayout shaixuan_advanced_all;
    private RelativeLayout[] shaixuan_advanced = new RelativeLayout[5];
    private ScrollView shaixuanScrollView;// 筛选页的ScrollView
    /**
     * The car's own parameter values keyed by parameter code. The hub and tyre versions come from
     * the first response, and selectParams points at whichever matches firstid.
     */
    private JSONObject selectParams = null, selectHubParams = null, selectTyreParams = null;
    /**
     * shaixuantag is true while the panel is closed, so the next filter tap opens it.
     * iscarParamAllSelect is true when a car is set and every car-parameter box is checked; the
     * car id is then sent instead of advanced parameters.
     */
    private boolean shaixuantag = true, iscarParamAllSelect = false;
    /**
     * Picks the first-time endpoint and makes the first response build the filter panel. It is
     * cleared after the first successful response.
     */
    private boolean isFirstIn = true;// 是否是第一次进入

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shareproduct);
        initViews();
        onclickViews();
        // The stored car is read first and intent extras are checked afterwards, so a temporary
        // car passed by the caller overrides the saved one for this screen only.
        SharedPreferences selectedCar = getSharedPreferences("selectedCar", MODE_PRIVATE);
        carId = selectedCar.getString("carId", "");
        carIdSave = carId;
        carName = selectedCar.getString("brandName", "切换车型");
        // 获取临时车型id和车型name并赋值
        if (getIntent().hasExtra("temporary_carId")) {
            carId = getIntent().getStringExtra("temporary_carId");
            carIdSave = carId;
        }
        // 存在carid为true
        if (!TextUtils.isEmpty(carId))
            iscarParamAllSelect = true;
        if (getIntent().hasExtra("temporary_brandName")) {
            carName = "(更换)" + getIntent().getStringExtra("temporary_brandName");
        }
        // Still holding the default label means neither preferences nor extras named a car, so the
        // modification, car-parameter and floating image views are hidden.
        if ("切换车型".equals(carName)) {
            flowRadioGroup.setVisibility(View.GONE);
            findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
            findViewById(R.id.img_float).setVisibility(View.GONE);
            findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
        }
        select_car_type_hub.setText(carName);
        select_car_type_hub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no car this opens the car selector; otherwise it opens the car's details.
                // Both pass the current category and brand filter along.
                if (TextUtils.isEmpty(carId)) {
                    Intent intent = new Intent(RentProductActivity.this, SelectCarTypeActivity.class);// 切换车型
                    intent.putExtra("firstid", firstid);
                    intent.putExtra("bandid", bandid);
                    intent.putExtra("resource", "RentProductActivity");
                    RentProductActivity.this.startActivity(intent);
                } else {// 查看车型
                    Intent intent = new Intent(RentProductActivity.this, CarDetailActivity.class);
                    intent.putExtra("carId", carId);
                    intent.putExtra("firstid", firstid);
                    intent.putExtra("bandid", bandid);
                    intent.putExtra("resourceactivity", "RentProductActivity");
                    RentProductActivity.this.startActivity(intent);
                }
            }
        });
        if (getIntent().hasExtra("bandid"))
            bandid = getIntent().getStringExtra("bandid");
        // Must run before getCarDetail: that request's callback writes into the dialog TextViews
        // that initcarDetail looks up.
        initcarDetail();// 获取车型车型参数
        if (carId != null && !"".equals(carId)) {
            getCarDetail(carId);
        }
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        refreshListView.setMode(Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        // A brand passed in the intent already filters the results, so the filter tab is shown as
        // active from the start.
        if (bandid != null)
            sort_shaixuantv.setTextColor(Color.RED);
        // Runs last because taskInit touches refreshListView, which is only assigned just above.
        taskInit();
    }

    public void initViews() {
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        flowRadioGroup = (RadioGroupMaxNum) findViewById(R.id.modifytype);
        select_car_type_hub = (TextView) findViewById(R.id.select_car_type_hub);
        sort_shaixuan = (LinearLayout) findViewById(R.id.sort_shaixuan);
        thirdSeries = (RadioGroupMaxNum) findViewById(R.id.thirdseries);
        carParamSeries = (RadioGroupMaxNum) findViewById(R.id.carparam);
        advanceSeries1 = (RadioGroupMaxNum) findViewById(R.id.advancedselected1);
        advanceSeries2 = (RadioGroupMaxNum) findViewById(R.id.advancedselected2);
        advanceSeries3 = (RadioGroupMaxNum) findViewById(R.id.advancedselected3);
        advanceSeries4 = (RadioGroupMaxNum) findViewById(R.id.advancedselected4);
        advanceSeries5 = (RadioGroupMaxNum) findViewById(R.id.advancedselected5);
        advancedname1 = (TextView) findViewById(R.id.shaixuan_advancedname1);
        advancedname2 = (TextView) findViewById(R.id.shaixuan_advancedname2);
        advancedname3 = (TextView) findViewById(R.id.shaixuan_advancedname3);
        advancedname4 = (TextView) findViewById(R.id.shaixuan_advancedname4);
        advancedname5 = (TextView) findViewById(R.id.shaixuan_advancedname5);
        sort_moren = (TextView) findViewById(R.id.hub_sort_order);
        sort_price = (LinearLayout) findViewById(R.id.sort_price);
        sort_xiaoliang = (TextView) findViewById(R.id.sort_xiaoliang);
        sort_pricetv = (TextView) findViewById(R.id.sort_pricetv);
        sort_shaixuantv = (TextView) findViewById(R.id.sort_shaixuantv);
        price_down = (TextView) findViewById(R.id.price_down);
        price_up = (TextView) findViewById(R.id.price_up);
        shaixuanLayout = (RelativeLayout) findViewById(R.id.shaixuan_layout);
        instock = (ScreenCheckBox) findViewById(R.id.shaixuan_instock);
        no_data_view_byhub = (RelativeLayout) findViewById(R.id.no_data_view_byhub);
        original_binding = (ScreenCheckBox) findViewById(R.id.original_binding);
        modifytype_update1 = (ScreenCheckBox) findViewById(R.id.modify_update1);
        modifytype_update2 = (ScreenCheckBox) findViewById(R.id.modify_update2);
        modify_type = (ScreenCheckBox) findViewById(R.id.modify_type);
        // Created up front with its layout so that initcarDetail can find the parameter TextViews
        // inside it before any car detail arrives.
        dia = new Dialog(this, R.style.HubTyreDetailDialog);
        dia.setContentView(R.layout.buyhubandtyre_dialog);
        showmoreBrands = (TextView) findViewById(R.id.showmorebrands);
        showmoreModifyType = (TextView) findViewById(R.id.showmore_modifytype);
        showmoreCarParam = (TextView) findViewById(R.id.showmore_carparam);
        showmore1 = (TextView) findViewById(R.id.showmore1);
        showmore2 = (TextView) findViewById(R.id.showmore2);
        showmore3 = (TextView) findViewById(R.id.showmore3);
        showmore4 = (TextView) findViewById(R.id.showmore4);
        showmore5 = (TextView) findViewById(R.id.showmore5);
        by_hub_loading_layout = findViewById(R.id.loading_progress);
        shaixuan_advanced_all = (LinearLayout) findViewById(R.id.shaixuan_advanced_all);
        shaixuan_advanced[0] = (RelativeLayout) findViewById(R.id.shaixuan_advanced1);
        shaixuan_advanced[1] = (RelativeLayout) findViewById(R.id.shaixuan_advanced2);
        shaixuan_advanced[2] = (RelativeLayout) findViewById(R.id.shaixuan_advanced3);
        shaixuan_advanced[3] = (RelativeLayout) findViewById(R.id.shaixuan_advanced4);
        shaixuan_advanced[4] = (RelativeLayout) findViewById(R.id.shaixuan_advanced5);
        shaixuanScrollView = (ScrollView) findViewById(R.id.shaixuan_scrollview);
        lowest_price = (EditText) findViewById(R.id.lowest_price);
        highest_price = (EditText) findViewById(R.id.highest_price);
        shareHub = (ScreenCheckBox) findViewById(R.id.shaixuan_sharehub);
        shareTyre = (ScreenCheckBox) findViewById(R.id.shaixuan_sharetyre);
    }

    public void onclickViews() {
        // Highlights the default sort to match the initial sortord of 0.
        sort_moren.setTextColor(Color.RED);
        sort_shaixuan.setOnClickListener(this);
        sort_xiaoliang.setOnClickListener(this);
        sort_moren.setOnClickListener(this);
        sort_price.setOnClickListener(this);
        shaixuanLayout.setOnClickListener(this);
        no_data_view_byhub.setVisibility(View.GONE);
        findViewById(R.id.resetbutton).setOnClickListener(this);
        findViewById(R.id.okbutton).setOnClickListener(this);
        findViewById(R.id.by_huy_title_muddle).setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);
        mReloadBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // While offline only a warning is shown. Once connected, the first page and the
                // car details are requested again.
                if (!SystemUtil.isNetworkConnected(RentProductActivity.this)) {
                    ToastCenterUtil.warningShowShort(RentProductActivity.this,
                            getResources().getString(R.string.network_connected_error));
                } else {
                    taskInit();
                    if (carId != null && !"".equals(carId)) {
                        getCarDetail(carId);
                    }
                }
            }
        });
        showmoreBrands.setOnClickListener(this);
        showmoreModifyType.setOnClickListener(this);
        showmoreCarParam.setOnClickListener(this);
        showmore1.setOnClickListener(this);
        showmore2.setOnClickListener(this);
        showmore3.setOnClickListener(this);
        showmore4.setOnClickListener(this);
        showmore5.setOnClickListener(this);
        shareHub.setOnClickListener(this);
        shareTyre.setOnClickListener(this);
    }

    /**
     * 筛选打开的动画
     */
    public void openAnimation() {
        // Only sets the panel's layout animation. onClick makes the panel visible right after this
        // call, and the slide-in plays when the panel's children are laid out.
        Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
        LayoutAnimationController controller = new LayoutAnimationController(rightIn);
        shaixuanLayout.setLayoutAnimation(controller);
    }

    /**
     * 筛选关闭的动画
     */
    public void closeAnimation() {
        // Skipped when the panel is not on screen. The panel becomes GONE only in onAnimationEnd,
        // so the slide-out of the inner layout is seen before the panel disappears.
        if (shaixuanLayout.isShown()) {
            Animation rightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);
            rightOut.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shaixuanLayout.setVisibility(View.GONE);
                }

            });
            findViewById(R.id.shaixuan_layoutinner).startAnimation(rightOut);
        }
    }

    /**
     * 控件点击事件监听<br>
     * 处理筛选关闭的动画<br>
     * 调用方法：closeAnimation()
     */
    public void onClick(View v) {
        // Every sort change clears the list, closes the panel with shaixuantag set back to true,
        // and reloads page 1. The filter tab is turned back to black only when no filter is active
        // (isParamSelected false).
        switch (v.getId()) {
        case R.id.image_back:
        case R.id.by_huy_title_muddle:// 返回
            this.finish();
            break;
        case R.id.hub_sort_order: // 默认排序
            // Tapping the sort that is already active does nothing, so no duplicate request is
            // sent.
            if (sortord != 0) {
                sortord = 0;
                list.clear();
                closeAnimation();
                shaixuantag = true;
                if (!SystemUtil.isNetworkConnected(RentProductActivity.this)) {
                    ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
                } else {
                    taskInit();
                }
                sort_moren.setTextColor(Color.RED);
                sort_xiaoliang.setTextColor(Color.BLACK);
                sort_pricetv.setTextColor(Color.BLACK);
                price_up.setTextColor(Color.BLACK);
                price_down.setTextColor(Color.BLACK);
                if (!isParamSelected)
                    sort_shaixuantv.setTextColor(Color.BLACK);
            }
            break;
        case R.id.sort_price:// 价格切换
            // The fast-double-click guard stops one double tap from flipping the price direction
            // twice.
            if (!SystemUtil.isFastDoubleClick()) {
                sort_pricetv.setTextColor(Color.RED);
                sort_xiaoliang.setTextColor(Color.BLACK);
                sort_moren.setTextColor(Color.BLACK);
                if (!isParamSelected)
                    sort_shaixuantv.setTextColor(Color.BLACK);
                // Taps alternate. The first tap sends sortord 2 and sets ptag to 2, the next sends
                // 3 and sets ptag back to 1, so three taps give 2, 3, 2.
                if (ptag == 1) {// 由低到高
                    sortord = 2;
                    list.clear();
                    closeAnimation();
                    shaixuantag = true;
                    if (!SystemUtil.isNetworkConnected(RentProductActivity.this)) {
                        ToastCenterUtil.warningShowShort(this,
                                getResources().getString(R.string.network_connected_error));
                    } else {
                        taskInit();
                    }
                    price_up.setTextColor(Color.RED);
                    price_down.setTextColor(Color.BLACK);
                    ptag = 2;
                } else {// 由高到底
                    sortord = 3;
                    list.clear();
                    if (!SystemUtil.isNetworkConnected(RentProductActivity.this)) {
                        ToastCenterUtil.warningShowShort(this,
                                getResources().getString(R.string.network_connected_error));
                    } else {
                        taskInit();
                    }
                    closeAnimation();
                    shaixuantag = true;
                    price_down.setTextColor(Color.RED);
                    price_up.setTextColor(Color.BLACK);
                    ptag = 1;
                }

            }

            break;
        case R.id.sort_xiaoliang: // 销量切换
            // Same pattern as the default sort: it only acts when sales order is not already
            // active.
            if (sortord != 1) {
                sort_xiaoliang.setTextColor(Color.RED);
                sort_moren.setTextColor(Color.BLACK);
                sort_pricetv.setTextColor(Color.BLACK);
                price_up.setTextColor(Color.BLACK);
                price_down.setTextColor(Color.BLACK);
                if (!isParamSelected)
                    sort_shaixuantv.setTextColor(Color.BLACK);
                sortord = 1;
                list.clear();
                closeAnimation();
                shaixuantag = true;
                if (!SystemUtil.isNetworkConnected(RentProductActivity.this)) {
                    ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
                } else {
                    taskInit();
                }

            }
            break;
        case R.id.sort_shaixuan: // 筛选 开启关闭动画
            // Ignored until the first response has built the panel contents, since isFirstIn is
            // cleared only then.
            if (!isFirstIn) {
                if ("0".equals(firstid)) {
                    findViewById(R.id.shaixuan_brand).setVisibility(View.GONE);
                    findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
                    findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
                }
                sort_shaixuantv.setTextColor(Color.RED);
                // The panel toggles: an open request makes it visible and records it as open, and
                // a second tap runs the close animation.
                if (shaixuantag == true) {
                    openAnimation();
                    shaixuanLayout.setVisibility(View.VISIBLE);
                    shaixuantag = false;
                } else {
                    if (!isParamSelected)
                        sort_shaixuantv.setTextColor(Color.BLACK);
                    closeAnimation();
                    shaixuantag = true;
                }
            }
            break;
        // A tap on the panel's outer layout, outside the inner content, closes the panel the same
        // way.
        case R.id.shaixuan_layout:
            if (!isParamSelected)
                sort_shaixuantv.setTextColor(Color.BLACK);
            closeAnimation();
            shaixuantag = true;
            break;
        // Only restores check states and clears the price fields; nothing is requested until OK is
        // pressed. The in-stock box is checked again, and car parameters and modification boxes
        // are restored only when a saved car id exists.
        case R.id.resetbutton:// 重置
            instock.setChecked(true);
            if (carIdSave != null) {
                resetWhileExistCar();
            }
            resetAdvancedRadio(checkbox_band);
            resetAdvancedRadio(checkboxs1);
            resetAdvancedRadio(checkboxs2);
            resetAdvancedRadio(checkboxs3);
            resetAdvancedRadio(checkboxs4);
            resetAdvancedRadio(checkboxs5);
            lowest_price.setText("");
            highest_price.setText("");
            break;
        case R.id.okbutton:// 确定
            // Clears the previous brand ids and flags first, because the loop below appends to
            // bandid and each check may set isParamSelected again.
            clearSelectHistory();
            if (!"".equals(checkbox_band) && checkbox_band != null) {
                // checkbox_band index i matches branddata index i. For example, with boxes 0 and 2
                // checked, bandid becomes the two bandId values joined by a comma.
                for (int i = 0; i < checkbox_band.length; i++) {
                    if (checkbox_band[i].isChecked()) {
                        if (bandid == null)
                            bandid = branddata.optJSONObject(i).optString("bandId");
                        else
                            bandid = bandid + "," + branddata.optJSONObject(i).optString("bandId");
                        isParamSelected = true;
                    }
                }
            }
            // If every car-parameter box is checked, the saved car id is restored and sent. If any
            // box is unchecked, carId becomes null so byHubInfo sends individual parameters
            // instead.
            if (checkbox_carparam != null && checkbox_carparam.length > 0) {
                iscarParamAllSelect = true;
                for (ScreenCheckBox checkB : checkbox_carparam) {
                    if (!checkB.isChecked()) {
                        iscarParamAllSelect = false;// 轮毂规格未选完
                        carId = null;
                    }
                }
                if (iscarParamAllSelect)
                    carId = carIdSave;
            } else {
                iscarParamAllSelect = false;
            }
            // Advanced groups are read only when no car id will be sent. getSelectedAdvanceParam
            // also marks the filter active whenever a box is checked.
            if (carId == null || "".equals(carId)) {
                iscarParamAllSelect = false;// 轮毂规格未选择
                // 高级参数
                paramSelect[0] = getSelectedAdvanceParam(checkboxs1);
                paramSelect[1] = getSelectedAdvanceParam(checkboxs2);
                paramSelect[2] = getSelectedAdvanceParam(checkboxs3);
                paramSelect[3] = getSelectedAdvanceParam(checkboxs4);
                paramSelect[4] = getSelectedAdvanceParam(checkboxs5);
            }
            // Walks selectParams in the same key order used to build checkbox_carparam, so index
            // ii names the box for each key. A still-checked car value is copied into the advanced
            // slot with the same code, replacing any advanced choice there. An unchecked one marks
            // the filter active.
            if (!iscarParamAllSelect) {
                Iterator<String> it = selectParams != null ? selectParams.keys() : new ArrayList<String>().iterator();// 清除轮毂参数选择记录
                int ii = 0;
                while (it.hasNext()) {
                    String key = String.valueOf(it.next());
                    if (checkbox_carparam[ii].isChecked()) {
                        for (int i = 0; i < paramCode.length; i++) {
                            if (key.equals(paramCode[i])) {
                                paramSelect[i] = selectParams.optString(key);// 高级
                            }
                        }
                    } else {
                        isParamSelected = true;// 更换轮毂规格
                    }
                    ii++;
                }
            }
            // For hubs, unchecking any of the four original or modification boxes counts as an
            // active filter.
            if ("1".equals(firstid)) {
                if (original_binding.isChecked() && modify_type.isChecked() && modifytype_update1.isChecked()
                        && modifytype_update2.isChecked()) {
                } else {
                    isParamSelected = true;// 更换是否原车
                }
            }
            if (!isParamSelected)
                sort_shaixuantv.setTextColor(Color.BLACK);
            closeAnimation();
            shaixuantag = true;
            // The list is emptied before the reload so page 1 replaces the old results.
            list.clear();
            if (!SystemUtil.isNetworkConnected(RentProductActivity.this)) {
                ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
            } else {
                taskInit();
            }
            break;
        case R.id.shaixuan_sharehub:// 轮毂
            // Clearing these lets the category's own data be applied. The two boxes behave like a
            // pair: a checked tyre box is unchecked, otherwise the hub box is forced checked.
            allProParams = null;
            selectParams = null;
            if (shareTyre.isChecked()) {
                shareTyre.setChecked(false);
            } else {
                shareHub.setChecked(true);
            }
            firstid = "1";
            LogUtils.i("firstid", firstid);
            // Order matters: showProParams sets allProParams, which showselectParam reads to turn
            // parameter codes into display names.
            showModifyType();
            showProParams();
            showselectParam();
            showBrands();
            break;
        case R.id.shaixuan_sharetyre:// 轮胎
            // Mirror of the hub case, with the roles of the two boxes swapped and firstid set to
            // "2".
            allProParams = null;
            selectParams = null;
            if (shareHub.isChecked()) {
                shareHub.setChecked(false);
            } else {
                shareTyre.setChecked(true);
            }
            firstid = "2";
            LogUtils.i("firstid", firstid);
            showModifyType();
            showProParams();
            showselectParam();
            showBrands();
            break;
        case R.id.showmore_modifytype:
            // A null array tells setDisplayMore to toggle the two extra modification boxes instead
            // of a check-box group.
            setDisplayMore(showmoreModifyType, null);
            break;
        case R.id.showmore_carparam:
            // Expanding shows every car-parameter box. Collapsing hides all boxes from index
            // oneLineNum onward, so the first four stay visible.
            if (showmoreCarParam.getText().toString().indexOf("显示更多") != -1) {
                for (ScreenCheckBox checkB : checkbox_carparam) {
                    checkB.setVisibility(View.VISIBLE);
                }
                showmoreCarParam.setText("点击收回↓↓");
            } else {
                if (oneLineNum < checkbox_carparam.length) {
                    for (int i = oneLineNum; i < checkbox_carparam.length; i++) {
                        checkbox_carparam[i].setVisibility(View.GONE);
                    }
                }
                showmoreCarParam.setText("显示更多>>");
            }
            break;
        case R.id.showmorebrands:// 品牌
            setDisplayMore(showmoreBrands, checkbox_band);
            break;
        case R.id.showmore1:
            setDisplayMore(showmore1, checkboxs1);
            break;
        case R.id.showmore2:
            setDisplayMore(showmore2, checkboxs2);
            break;
        case R.id.showmore3:
            setDisplayMore(showmore3, checkboxs3);
            break;
        case R.id.showmore4:
            setDisplayMore(showmore4, checkboxs4);
            break;
        case R.id.showmore5:
            setDisplayMore(showmore5, checkboxs5);
            break;
        }
    }

    private void clearSelectHistory() {
        // Resets only what the OK handler rebuilds. modifiedtype is recomputed in byHubInfo for
        // hubs and stays null for other categories.
        bandid = null;
        isParamSelected = false;
        modifiedtype = null;
    }

    private void taskInit() {
        // Offline, the list and loader are hidden, the reload button is shown and pulling is
        // disabled. Online, the list is cleared and page 1 is requested with the current sort and
        // car.
        if (SystemUtil.isNetworkConnected(this)) {
            list.clear();
            refreshListView.setVisibility(View.VISIBLE);
            onPageLoading();
            isall = false;
            totop = true;
            pageNo = 1;
            byHubInfo(pageNo, pageSize, sortord, carId);
        } else {
            refreshListView.setVisibility(View.GONE);
            by_hub_loading_layout.setVisibility(View.GONE);
            mReloadBtn.setVisibility(View.VISIBLE);
            refreshListView.setMode(Mode.DISABLED);
        }
    }

    /**
     * 请求数据接口成功返回数据处理
     */
    public void onsuccessResponse(JSONObject responseObject, int sort_ord) {
        // Status 0 carries a product page; status 1 means there is nothing, or nothing more, to
        // load.
        int status = responseObject.optInt("status");
        if (status == 0) {
            JSONObject allPro = responseObject.optJSONObject("response").optJSONObject("allPro");
            JSONArray plist = allPro.optJSONArray("list");
            // sort_ord is the order the request was sent with. If the user switched, for example
            // from default to sales while page 1 was loading, the old page is dropped. This early
            // return also skips the FinishRefresh at the end.
            if (sort_ord != sortord) {
                return; // 如果此时 选着的sortord 已经变成 其他不是进入此次请求时候的sortord 就终止数据的更新
            }
            boolean refreshLoading = false;
            JSONObject pdata;
            if (plist != null && plist.length() > 0) {
                // When the first item has isRecommentPro "1", the empty-result notice is shown
                // above the list.
                if ("1".equals(plist.optJSONObject(0).optString("isRecommentPro"))) {
                    findViewById(R.id.empty_result).setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < plist.length(); i++) {
                    pdata = plist.optJSONObject(i);
                    list.add(pdata);
                }
                // With pageSize 20, a page of 15 leaves 15 % 20 = 15, so isall is set. Two full
                // pages give 40 items and a remainder of 0, so isall is set only when pageNo 2
                // reaches totalPage.
                if (list.size() % pageSize != 0
                        || pageNo >= responseObject.optJSONObject("response").optJSONObject("allPro").optInt("totalPage")) {
                    isall = true;
                }
                // The adapter is created once around the shared list. Later pages only need
                // notifyDataSetChanged because items are added to the same list.
                if (dataAdapter == null) {
                    dataAdapter = new ByHubAdapter(this, list);
                    refreshListView.setAdapter(dataAdapter);
                } else {
                    dataAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty page after earlier pages keeps the earlier items on screen. Only a
                // first page with nothing in it shows the no-data view.
                if (list.size() > 0) {
                    if (dataAdapter == null) {
                        dataAdapter = new ByHubAdapter(this, list);
                        refreshListView.setAdapter(dataAdapter);
                    } else {
                        dataAdapter.notifyDataSetChanged();
                    }
                } else {
                    refreshLoading = true;
                }
            }
            onLoadingComplete(refreshLoading);
        } else if (status == 1) {
            isall = true;
            // The no-data view is shown only on the first page, so items already shown on earlier
            // pages stay visible.
            if (pageNo <= 1) {
                onLoadingComplete(true);
            }
        }
        // Ends the pull-to-refresh spinner for every status, after a short delay.
        FinishRefresh mFinishRefresh = new FinishRefresh();
        mFinishRefresh.execute();
    }

    private void byHubInfo(int pageNo, int pageSize, final int sort_ord, String carid) {
        // Hides the empty-result notice and makes the sort tabs clickable again before each
        // request.
        findViewById(R.id.empty_result).setVisibility(View.GONE);
        sort_moren.setClickable(true);
        sort_price.setClickable(true);
        sort_xiaoliang.setClickable(true);
        String url;
        // The first request goes to the first-time endpoint, which also returns brand and
        // parameter data. Later requests use the filtered endpoint.
        if (isFirstIn) {
            url = "http://api.rental.example/appNewProduct/AppNewProduct!showAllLeaseProductFirstTime";
        } else {
            url = "http://api.rental.example/appNewProduct/AppNewProduct!showAllProductByParamsNew";
        }
        RequestParams params = new RequestParams();
        if (getIntent().hasExtra("secondid")) {
            secondid = getIntent().getStringExtra("secondid");
        }
        // The to-top button is useful only once more than one page is loaded.
        if (pageNo > 1) {
            findViewById(R.id.byhubtyre_totop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.byhubtyre_totop).setVisibility(View.GONE);
        }
        // 在库
        if (instock.isChecked()) {
            invonum = "YES";
        } else {
            invonum = "ALL";
        }
        // Rebuilt from the four boxes on every hub request. For example, original and the first
        // update box checked give "0,2"; all four give "0,1,2,3".
        if ("1".equals(firstid)) {
            modifiedtype = null;
            if (original_binding.isChecked())
                modifiedtype = modifiedtype == null ? "0" : modifiedtype + ",0";
            if (modify_type.isChecked())
                modifiedtype = modifiedtype == null ? "1" : modifiedtype + ",1";
            if (modifytype_update1.isChecked())
                modifiedtype = modifiedtype == null ? "2" : modifiedtype + ",2";
            if (modifytype_update2.isChecked())
                modifiedtype = modifiedtype == null ? "3" : modifiedtype + ",3";
        }
        // 价格
        lowestPrice = lowest_price.getText().toString();
        highestPrice = highest_price.getText().toString();
        // Sent when either field is filled, and the empty side is kept. For example, only a
        // minimum of 100 gives "100,".
        if (!TextUtils.isEmpty(lowestPrice) || !TextUtils.isEmpty(highestPrice))
            params.addParameter("priceSection", lowestPrice + "," + highestPrice);
        // 必传参数
        params.addParameter("pageno", String.valueOf(pageNo));
        params.addParameter("pagesize", String.valueOf(pageSize));
        // The first-time request sends only paging, price and the car or parameter values. Sort,
        // category, area, stock, lease state, modification and brand are added afterwards.
        if (!isFirstIn) {
            // 必传参数
            params.addParameter("sorttype", String.valueOf(sortord));
            params.addParameter("firstid", firstid);
            params.addParameter("secondid", secondid);
            params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(this)));
            params.addParameter("availableValue", invonum);
            params.addParameter("leaseStatus", leaseStatus);
            if (modifiedtype != null)
                params.addParameter("original", modifiedtype);
            if (bandid != null && !"".equals(bandid))
                params.addParameter("bandid", bandid);
        }
        /** 当carid存在的时候，就不用传轮胎参数了 **/
        if (carid != null && !"".equals(carid)) {
            params.addParameter("carid", carid);
        } else {
            // Without a car id, each advanced code that has a selection becomes its own parameter.
            for (int ii = 0; ii < paramSelect.length; ii++) {
                if (paramSelect[ii] != null && paramCode[ii] != null) {
                    params.addParameter(paramCode[ii], paramSelect[ii]);
                }
            }
        }
        // onsuccessResponse runs first and may drop a stale page. The brand and parameter data are
        // stored only while still empty. The panel is built from them on the first response alone;
        // isFirstIn is then cleared, so later pages neither rebuild it nor use the first endpoint.
        new HttpVolleyChebyUtils().sendGETRequest(RentProductActivity.this, url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                onsuccessResponse(responseObject, sort_ord);
                if (branddata == null || "".equals(branddata.toString()))
                    setBrand(responseObject);
                if (allProParams == null || "".equals(allProParams.toString()))
                    setParams(responseObject);// 设置轮毂\轮胎全部参数
                if (selectParams == null || "".equals(selectParams.toString()))
                    setCarParams(responseObject);// 设置改装品对应车型的轮毂,轮胎参数规格
                if (isFirstIn) {
                    showModifyType();
                    showProParams();
                    showselectParam();
                    showBrands();
                }
                isFirstIn = false;
            }

            public void onFailure() {
                // A failed request shows the no-data view.
                onLoadingComplete(true);
            }
        });
    }

    /**
     * Posts the car id. On status 0 it fills the front and rear rows of the detail dialog and
     * renames the car selector with the change prefix.
     */
    private void getCarDetail(String carid) {
        String url = "http://api.rental.example/index-getCar";
        RequestParams params = new RequestParams();
        params.addParameter("carId", carid);
        new HttpVolleyChebyUtils().sendPostRequest(RentProductActivity.this, url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                int status = responseObject.optInt("status");
                if (status == 0) {
                    JSONObject car = responseObject.optJSONObject("response").optJSONObject("car");
                    frontPCD.setText(car.optString("itemPcd"));
                    frontET.setText(car.optString("et"));
                    // The size cell joins two fields. For example, a tyresize of 18 and a j of 8
                    // show as "18*8".
                    frontJSize.setText(car.optString("tyresize") + "*" + car.optString("j"));
                    frontCB.setText(car.optString("cb"));
                    behindPCD.setText(car.optString("backPcd"));
                    behindET.setText(car.optString("backEt"));
                    behindCB.setText(car.optString("backCb"));
                    behindJSize.setText(car.optString("backTyresize") + "*" + car.optString("backJ"));
                    select_car_type_hub.setText("(更换)" + car.optString("name"));
                    frontTreadwidth.setText(car.optString("treadWidth"));
                    frontFlatratio.setText(car.optString("flatRatio"));
                    frontTyresize.setText(car.optString("tyresize"));
                    behindTreadwidth.setText(car.optString("treadWidth"));
                    behindFlatratio.setText(car.optString("backFlatratio"));
                    behindTyresize.setText(car.optString("backTyresize"));
                }
            }

            public void onFailure() {
                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
            }
        });
    }

    /**
     * 设置品牌
     */
    private void setBrand(JSONObject responseObject) {
        // On success the hub and tyre brand lists are stored through GetBranddataUtil. On any
        // other status the lists previously stored there are loaded instead.
        if (responseObject.optInt("status") == 0) {// 0：成功
            findViewById(R.id.shaixuan_brand).setVisibility(View.VISIBLE);
            branddata_hub = responseObject.optJSONObject("response").optJSONArray("hubBandMsg");
            branddata_tyre = responseObject.optJSONObject("response").optJSONArray("tyreBandMsg");
            GetBranddataUtil.setHubTyreBranddata(RentProductActivity.this, branddata_hub, branddata_tyre);
        } else {
            branddata_hub = GetBranddataUtil.getHubBranddata(RentProductActivity.this);
            branddata_tyre = GetBranddataUtil.getTyreBranddata(RentProductActivity.this);
        }
    }

    /**
     * 显示品牌
     */
    private void showBrands() {
        // Chooses the brand list for the category and rebuilds the brand boxes in branddata order.
        // Only the first oneLineNum boxes start visible, and the rest wait for "show more".
        if ("0".equals(firstid)) {
            findViewById(R.id.shaixuan_brand).setVisibility(View.GONE);
        } else {
            if ("1".equals(firstid)) {
                branddata = branddata_hub;
            } else if ("2".equals(firstid)) {
                branddata = branddata_tyre;
            }
            if (branddata != null && !"".equals(branddata)) {
                findViewById(R.id.shaixuan_brand).setVisibility(View.VISIBLE);
                thirdSeries.removeAllViews();
                checkbox_band = new ScreenCheckBox[branddata.length()];
                for (int i = 0; i < branddata.length(); i++) {
                    String serialName = branddata.optJSONObject(i).optString("bandName");
                    checkbox_band[i] = (ScreenCheckBox) getLayoutInflater().inflate(R.layout.shaixuan_checkbox,
                            thirdSeries, false);
                    checkbox_band[i].setText(serialName);
                    if (i < oneLineNum) {

                    } else {
                        checkbox_band[i].setVisibility(View.GONE);
                    }
                    thirdSeries.addView(checkbox_band[i]);
                }
            }
        }
    }

    /**
     * 设置车型参数
     */
    private void setCarParams(JSONObject responseObject) {
        // Stored only from the first response, so the car's parameter values are not overwritten
        // by later pages.
        if (isFirstIn) {
            selectHubParams = responseObject.optJSONObject("response").optJSONObject("selectHubParams");
            selectTyreParams = responseObject.optJSONObject("response").optJSONObject("selectTyreParams");
        }
    }

    /**
     * 显示车型参数
     */
    public void showselectParam() {
        // Builds one checked box per car parameter, labelled with the display name from
        // allProParams whose code matches the key. allProParams must already be set whenever
        // selectParams has entries.
        TextView param_title = (TextView) findViewById(R.id.shaixuan_paramtitle);
        if ("0".equals(firstid)) {
            findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
        } else {
            if ("1".equals(firstid)) {
                selectParams = selectHubParams;
                findViewById(R.id.shaixuan_carparam).setVisibility(View.VISIBLE);
                param_title.setText("轮毂参数");
            } else if ("2".equals(firstid)) {
                selectParams = selectTyreParams;
                findViewById(R.id.shaixuan_carparam).setVisibility(View.VISIBLE);
                param_title.setText("轮胎参数");
            }
            if (selectParams != null && selectParams.length() > 0) {
                checkbox_carparam = null;
                carParamSeries.removeAllViews();
                checkbox_carparam = new ScreenCheckBox[selectParams.length()];
                int i = 0;
                Iterator<String> iterator = selectParams.keys();
                while (iterator.hasNext()) {
                    checkbox_carparam[i] = (ScreenCheckBox) getLayoutInflater().inflate(R.layout.shaixuan_checkbox,
                            carParamSeries, false);
                    String key = String.valueOf(iterator.next());
                    String show_parmename = key;
                    for (int j = 0; j < allProParams.length(); j++) {
                        if (key.equals(allProParams.optJSONObject(j).optString("code"))) {
                            show_parmename = allProParams.optJSONObject(j).optString("name");
                        }
                    }
                    // A value ending in ":MAX" is an open upper bound. For example, "7:MAX" is
                    // shown as the name followed by ">= 7"; any other value is shown with "=".
                    if (selectParams.optString(key).indexOf(":MAX") != -1) {
                        int length = selectParams.optString(key).indexOf(":MAX");
                        show_parmename = show_parmename + " >= " + selectParams.optString(key).substring(0, length);
                    } else {
                        show_parmename = show_parmename + " = " + selectParams.optString(key);
                    }
                    checkbox_carparam[i].setText(show_parmename);
                    checkbox_carparam[i].setChecked(true);// 默认全选
                    if (i < oneLineNum) {

                    } else {
                        checkbox_carparam[i].setVisibility(View.GONE);
                    }
                    carParamSeries.addView(checkbox_carparam[i]);
                    final String key_final = String.valueOf(key);
                    // The key is bound to the box so that unchecking it reveals the matching
                    // advanced group.
                    setonclick_carparam(checkbox_carparam[i], key_final);
                    i++;
                }
            } else {
                findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
            }
        }
    }

    public void setonclick_carparam(final ScreenCheckBox checkB, final String key) {
        checkB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The state is read after the click. A checked box hides the advanced group with
                // the same code because the car's value is used; an unchecked one shows it so the
                // user can choose a value.
                if (checkB.isChecked()) {
                    getdeleteParam(key, View.GONE);
                } else {
                    getdeleteParam(key, View.VISIBLE);
                }
            }
        });
    }

    public void getdeleteParam(String key, int visibility) {
        // Only the five advanced slots are searched. A key that matches no paramCode changes
        // nothing.
        for (int i = 0; i < 5; i++) {
            if (key.equals(paramCode[i])) {
                shaixuan_advanced[i].setVisibility(visibility);
                break;
            }
        }
    }

    /**
     * 重置车型参数
     */
    public void resetWhileExistCar() {
        // Relies on checkbox_carparam having one box per key, in selectParams key order. Every box
        // is re-checked and its advanced group hidden again, and the saved car id and modification
        // boxes are restored.
        int i = 0;
        if (selectParams != null && selectParams.length() > 0) {
            Iterator<String> iterator = selectParams.keys();
            while (iterator.hasNext()) {
                checkbox_carparam[i].setChecked(true);
                getdeleteParam(String.valueOf(iterator.next()), View.GONE);
                i++;
            }
        }
        carId = carIdSave;
        original_binding.setChecked(true);
        modify_type.setChecked(true);
        modifytype_update1.setChecked(true);
        modifytype_update2.setChecked(true);
    }

    /**
     * 设置轮毂\轮胎全部参数
     */
    private void setParams(JSONObject responseObject) {
        // Only status 0 updates the hub and tyre parameter lists, so earlier values survive a
        // failed status.
        if (responseObject.optInt("status") == 0) {// 0：成功
            hubParams = responseObject.optJSONObject("response").optJSONArray("hubParams");
            tyreParams = responseObject.optJSONObject("response").optJSONArray("tyreParams");
        }
    }

    /**
     * 显示高级综合筛选的参数
     */
    public void showProParams() {
        // Rebuilds the five advanced groups for the current category. If the car's parameters are
        // all selected, every group is hidden and none is reopened below.
        if ("0".equals(firstid)) {// ST/MT
            shaixuan_advanced_all.setVisibility(View.GONE);
        } else {
            if (iscarParamAllSelect) {// 车型并选择轮毂参数
                for (int i = 0; i < shaixuan_advanced.length; i++) {
                    shaixuan_advanced[i].setVisibility(View.GONE);
                }
            }
            if ("1".equals(firstid)) {

                allProParams = hubParams;
                shaixuan_advanced_all.setVisibility(View.VISIBLE);
            } else if ("2".equals(firstid)) {
                allProParams = tyreParams;
                shaixuan_advanced_all.setVisibility(View.VISIBLE);
            }
            // Codes and boxes are reset so no entry from the other category can be sent or reset.
            paramCode = new String[5];
            checkboxs1 = checkboxs2 = checkboxs3 = checkboxs4 = checkboxs5 = null;
            // Groups with no matching parameter are always hidden. The others are shown only when
            // the car parameters are not all selected.
            for (int i = 0; i < shaixuan_advanced.length; i++) {
                if (allProParams == null || i >= allProParams.length())
                    shaixuan_advanced[i].setVisibility(View.GONE);
                else if (!iscarParamAllSelect)
                    shaixuan_advanced[i].setVisibility(View.VISIBLE);
            }
            if (allProParams != null && allProParams.length() > 0) {
                // Each parameter's "params" string is split on '|'. For example, "a|b|c" gives
                // three options for that group, and a group is left null when fewer parameters
                // exist.
                paramValue1 = allProParams.length() > 0 ? allProParams.optJSONObject(0).optString("params").split("\\|")
                        : null;
                paramValue2 = allProParams.length() > 1 ? allProParams.optJSONObject(1).optString("params").split("\\|")
                        : null;
                paramValue3 = allProParams.length() > 2 ? allProParams.optJSONObject(2).optString("params").split("\\|")
                        : null;
                paramValue4 = allProParams.length() > 3 ? allProParams.optJSONObject(3).optString("params").split("\\|")
                        : null;
                paramValue5 = allProParams.length() > 4 ? allProParams.optJSONObject(4).optString("params").split("\\|")
                        : null;
                // paramCode is a fixed array of 5, so only the first five parameters are kept.
                for (int i = 0; i < allProParams.length() && i < paramCode.length; i++) {
                    paramCode[i] = allProParams.optJSONObject(i).optString("code");
                }
                if (paramValue1 != null) {
                    checkboxs1 = new ScreenCheckBox[paramValue1.length];
                    for (int i1 = 0; i1 < paramValue1.length; i1++) {
                        checkboxs1[i1] = (ScreenCheckBox) getLayoutInflater().inflate(R.layout.shaixuan_checkbox,
                                advanceSeries1, false);
                    }
                    setRadioGroupButtons(checkboxs1, shaixuan_advanced[0], paramCode[0],
                            allProParams.optJSONObject(0).optString("name"), advancedname1, advanceSeries1,
                            paramValue1);
                }
                if (paramValue2 != null) {
                    checkboxs2 = new ScreenCheckBox[paramValue2.length];
                    for (int i1 = 0; i1 < paramValue2.length; i1++) {
                        checkboxs2[i1] = (ScreenCheckBox) getLayoutInflater().inflate(R.layout.shaixuan_checkbox,
                                advanceSeries2, false);
                    }
                    setRadioGroupButtons(checkboxs2, shaixuan_advanced[1], paramCode[1],
                            allProParams.optJSONObject(1).optString("name"), advancedname2, advanceSeries2,
                            paramValue2);
                }
                if (paramValue3 != null) {
                    checkboxs3 = new ScreenCheckBox[paramValue3.length];
                    for (int i1 = 0; i1 < paramValue3.length; i1++) {
                        checkboxs3[i1] = (ScreenCheckBox) getLayoutInflater().inflate(R.layout.shaixuan_checkbox,
                                advanceSeries3, false);
                    }
                    setRadioGroupButtons(checkboxs3, shaixuan_advanced[2], paramCode[2],
                            allProParams.optJSONObject(2).optString("name"), advancedname3, advanceSeries3,
                            paramValue3);
                }
                if (paramValue4 != null) {
                    checkboxs4 = new ScreenCheckBox[paramValue4.length];
                    for (int i1 = 0; i1 < paramValue4.length; i1++) {
                        checkboxs4[i1] = (ScreenCheckBox) getLayoutInflater().inflate(R.layout.shaixuan_checkbox,
                                advanceSeries4, false);
                    }
                    setRadioGroupButtons(checkboxs4, shaixuan_advanced[3], paramCode[3],
                            allProParams.optJSONObject(3).optString("name"), advancedname4, advanceSeries4,
                            paramValue4);
                }
                if (paramValue5 != null) {
                    checkboxs5 = new ScreenCheckBox[paramValue5.length];
                    for (int i1 = 0; i1 < paramValue5.length; i1++) {
                        checkboxs5[i1] = (ScreenCheckBox) getLayoutInflater().inflate(R.layout.shaixuan_checkbox,
                                advanceSeries5, false);
                    }
                    setRadioGroupButtons(checkboxs5, shaixuan_advanced[4], paramCode[4],
                            allProParams.optJSONObject(4).optString("name"), advancedname5, advanceSeries5,
                            paramValue5);
                }
            } else {
                shaixuan_advanced_all.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置单个高级筛选参数
     */
    public void setRadioGroupButtons(ScreenCheckBox[] checkboxs, View view, final String code, String name,
            TextView advancedname, RadioGroupMaxNum advanceSeries, String[] paramValue) {
        // Sets the group title and replaces its boxes. Every shown box starts hidden and is made
        // visible only if it is among the first oneLineNum.
        advancedname.setText(name);
        advanceSeries.removeAllViews();
        // "不限" entries are skipped, so shownCount counts only the real options. The unused tail of
        // checkboxs stays inflated but is never added to the group.
        int shownCount = 0;
        for (int i = 0; i < paramValue.length; i++) {
            if ("不限".equals(paramValue[i].trim())) {
            } else {
                checkboxs[shownCount].setText(paramValue[i].trim());
                checkboxs[shownCount].setVisibility(View.GONE);
                if (shownCount < oneLineNum) {
                    checkboxs[shownCount].setVisibility(View.VISIBLE);
                }
                advanceSeries.addView(checkboxs[shownCount]);
                shownCount++;
            }
        }
    }

    /**
     * 显示是否改装\更新
     */
    private void showModifyType() {
        // The modification section appears only for hubs when a car id is set, because those
        // choices describe the car's original and changed hubs.
        if (!"1".equals(firstid)) {
            findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
        } else if (carId != null && !"".equals(carId)) {
            findViewById(R.id.shaixuan_modifyparam).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
        }
    }

    /**
     * 重置高级参数
     */
    public void resetAdvancedRadio(ScreenCheckBox[] checkboxs) {
        // A null or empty array is skipped, which covers groups that showProParams left unset.
        if (checkboxs != null && checkboxs.length > 0) {
            for (ScreenCheckBox checkB : checkboxs) {
                checkB.setChecked(false);
            }
        }
    }

    /**
     * 设置高级参数展开\收回
     */
    public void setDisplayMore(TextView showmore, ScreenCheckBox[] checkboxs) {
        // The label text decides the direction: while it contains the "show more" text, tapping
        // expands; otherwise it collapses. A null array toggles the two extra modification boxes
        // instead of a group.
        if (checkboxs == null) {
            if (showmore.getText().toString().indexOf("显示更多") != -1) {
                findViewById(R.id.modify_update1).setVisibility(View.VISIBLE);
                findViewById(R.id.modify_update2).setVisibility(View.VISIBLE);
                showmore.setText("点击收回↓↓");
            } else {
                findViewById(R.id.modify_update1).setVisibility(View.GONE);
                findViewById(R.id.modify_update2).setVisibility(View.GONE);
                showmore.setText("显示更多>>");
            }
        } else {
            if (showmore.getText().toString().indexOf("显示更多") != -1) {
                for (ScreenCheckBox checkB : checkboxs) {
                    checkB.setVisibility(View.VISIBLE);
                }
                showmore.setText("点击收回↓↓");
                final int[] tv_location = new int[2];
                final int[] rl_location = new int[2];
                showmore.getLocationInWindow(tv_location);
                shaixuanScrollView.getLocationInWindow(rl_location);
                // Distance of the label below the middle of the ScrollView. For example, a label
                // at y 900, a view top at 100 and a height of 1000 give 900 − 500 − 100 = 300, so
                // the view scrolls 300 down to centre the expanded group.
                int y_dis = tv_location[1] - shaixuanScrollView.getHeight() / 2 - rl_location[1];
                if (y_dis > 0) {
                    final int y_distance = y_dis;
                    // The scroll is posted to run on a later pass of the main loop rather than
                    // inside the click handler.
                    new Handler().post(new Runnable() {
                        public void run() {
                            shaixuanScrollView.smoothScrollBy(0, y_distance);
                        }
                    });
                }
            } else {
                // Collapsing hides every box from index oneLineNum onward. Groups with oneLineNum
                // boxes or fewer are left as they are.
                if (oneLineNum < checkboxs.length) {
                    for (int i = oneLineNum; i < checkboxs.length; i++) {
                        checkboxs[i].setVisibility(View.GONE);
                    }
                }
                showmore.setText("显示更多>>");
            }
        }
    }

    /**
     * 获得选择的高级参数
     */
    public String getSelectedAdvanceParam(ScreenCheckBox[] checkboxs) {
        // Joins the text of the checked boxes with commas, for example "17,18", and returns null
        // when none is checked. Each checked box also marks the filter active.
        String Param = null;
        if (!"".equals(checkboxs) && checkboxs != null) {
            for (int i = 0; i < checkboxs.length; i++) {
                if (checkboxs[i].isChecked()) {
                    if (Param == null)
                        Param = checkboxs[i].getCheckBoxText();
                    else
                        Param = Param + "," + checkboxs[i].getCheckBoxText();
                    isParamSelected = true;
                }
            }
        }
        return Param;
    }

    /**
     * 更换车型返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 returns a new car id, which replaces both carId and carIdSave before the
        // list is reloaded. The sort tag sent is 0, so onsuccessResponse applies the page only
        // while sortord is also 0.
        switch (requestCode) {
        case 2:
            if (data != null) {
                String carId = data.getStringExtra("carId");
                this.carId = carId;
                carIdSave = carId;
                list.clear();
                byHubInfo(pageNo, pageSize, 0, carId);
            }
            break;
        }
    }

    /**
     * 查看车型参数
     */
    public void initcarDetail() {
        // The views are looked up in the dialog's layout, not the activity's, so the dialog must
        // already have its content view set.
        tableHub = (TableLayout) dia.findViewById(R.id.table_hub);
        tableTyre = (TableLayout) dia.findViewById(R.id.table_tyre);
        frontJSize = (TextView) dia.findViewById(R.id.front_jsize);
        frontCB = (TextView) dia.findViewById(R.id.front_cb);
        frontPCD = (TextView) dia.findViewById(R.id.front_pcd);
        frontET = (TextView) dia.findViewById(R.id.front_et);
        behindCB = (TextView) dia.findViewById(R.id.behind_cb);
        behindJSize = (TextView) dia.findViewById(R.id.behind_jsize);
        behindPCD = (TextView) dia.findViewById(R.id.behind_pcd);
        behindET = (TextView) dia.findViewById(R.id.behind_et);
        frontTreadwidth = (TextView) dia.findViewById(R.id.front_treadwidth);
        frontFlatratio = (TextView) dia.findViewById(R.id.front_flatratio);
        frontTyresize = (TextView) dia.findViewById(R.id.front_tyresize);
        behindTreadwidth = (TextView) dia.findViewById(R.id.behind_treadwidth);
        behindFlatratio = (TextView) dia.findViewById(R.id.behind_flatratio);
        behindTyresize = (TextView) dia.findViewById(R.id.behind_tyresize);
    }

    /**
     * The table_line view is hidden for any category other than "0". The dialog shows with no
     * background dimming and closes when touched outside.
     */
    public void showDialog(View button) {
        if (!"0".equals(firstid)) {
            dia.findViewById(R.id.table_line).setVisibility(View.GONE);
        }
        Window dia_window = dia.getWindow();
        WindowManager.LayoutParams lp = dia_window.getAttributes();
        lp.windowAnimations = R.style.HubTyreDetailDialog;
        lp.dimAmount = 0.0f;
        dia.getWindow().setAttributes(lp);
        dia.show();
        dia.setCanceledOnTouchOutside(true);
    }

    private void onPageLoading() {
        // Shows only the loader, hiding the reload button, the no-data view and the list while a
        // first page is fetched.
        mReloadBtn.setVisibility(View.GONE);
        no_data_view_byhub.setVisibility(View.GONE);
        by_hub_loading_layout.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
    }

    private void onLoadingComplete(boolean isEmptyData) {
        // With no data the no-data view replaces the loader and the list keeps its current
        // visibility; otherwise the loader gives way to the list.
        if (isEmptyData) {
            no_data_view_byhub.setVisibility(View.VISIBLE);
            by_hub_loading_layout.setVisibility(View.GONE);
        } else {
            by_hub_loading_layout.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // After closing, MainActivity is started only when the toMainActivity extra is true.
        super.finish();
        if (getIntent().hasExtra("toMainActivity")) {
            if (getIntent().getBooleanExtra("toMainActivity", false)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so the MainActivity redirect also applies to the back key.
        finish();
    }

    public void toTop(View view) {
        // Scrolls the ListView inside the refresh wrapper back to the first item.
        refreshListView.getRefreshableView().smoothScrollToPosition(0);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Same reset as taskInit, without hiding the reload button's offline state. When offline,
        // the spinner is still ended and a warning is shown.
        if (SystemUtil.isNetworkConnected(this)) {
            onPageLoading();
            isall = false;
            list.clear();
            pageNo = 1;
            byHubInfo(pageNo, pageSize, sortord, carId);
        } else {
            FinishRefresh mFinishRefresh = new FinishRefresh();
            mFinishRefresh.execute();
            ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The footer is updated from isall first. Once every page is loaded it only ends the
        // refresh; otherwise it requests the next page with the current sort and car.
        if (SystemUtil.isNetworkConnected(this)) {
            SystemUtil.getFooterView(activity, refreshListView, isall);
            if (isall) {
                FinishRefresh mFinishRefresh = new FinishRefresh();
                mFinishRefresh.execute();
            } else {
                pageNo++;
                byHubInfo(pageNo, pageSize, sortord, carId);
            }
        } else {
            FinishRefresh mFinishRefresh = new FinishRefresh();
            mFinishRefresh.execute();
            ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
        }
    }

    /**
     * Delays completion by about half a second on a background thread. onPostExecute then runs on
     * the main thread, ends the refresh and updates the footer from isall. An interrupt only
     * shortens the wait.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshListView.onRefreshComplete();
            SystemUtil.getFooterView(activity, refreshListView, isall);
        }
    }
}
