/*
 * Shows a product's introduction page, parameter sheet and list of fitting car models under three
 * tabs, of which only one is active at a time. onCreate builds the views, then sends three GET
 * requests keyed by the intent's item id and area code. Each callback fills one content view and
 * sets one has* flag. The tab listeners read those flags later to choose between that content view
 * and the shared empty-state text. The flags are only read on a tab tap, so a response does not
 * change what is already on screen.
 */
package com.ralsazo.cbyshare.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each tab has a label (tv_detail, tv_params, tv_cars) and an indicator bar below it (tv_dd,
 * tv_dp, tv_dc, in the same order). The content area is made of wv_details, wv_params, lv_cars and
 * tv_empty_detail.
 */
public class DetailPageParamActivity extends BaseActivity{

    TextView tv_detail,tv_params,tv_cars;
    TextView tv_dd,tv_dp,tv_dc;
    /**
     * The ColorStateList forms are passed to setTextColor and the int forms to setBackgroundColor.
     * Both are built from the same three colour resources.
     */
    ColorStateList red,gray,white;
    int redColor,grayColor,whiteColor;
    ListView lv_cars;
    TextView tv_empty_detail;
    WebView wv_details,wv_params;
    private RequestQueue queue;
    // 是否有详情的标记
    boolean hasDetail = false;
    // 是否有参数的标记
    boolean hasParams = false;
    // 是否有适配车型的标记
    boolean hasCars = false;
    /**
     * Creates the request queue before initView. onDestroy stops this queue, so it must exist by
     * then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailpageparam);
        queue = Volley.newRequestQueue(this);
//        title
        ((TextView)findViewById(R.id.title_muddle_text)).setText("商品介绍");

        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // initView must run before the requests, because their callbacks write into wv_details,
        // wv_params and lv_cars.
        initView();

        // The three requests are sent one after another. Each callback only touches its own flag
        // and view, so no request depends on another's result.
        getProductInfo();
        getIntroduce();
        getcontent();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue before the superclass teardown.
        queue.stop();
        super.onDestroy();
    }


    /**
     * Sets the starting state with the detail tab selected: its label is red and not clickable,
     * its bar is red, the other two are gray with white bars, and the params and cars views are
     * hidden. tv_empty_detail's visibility is not set here, so it keeps its layout value until the
     * first tab tap.
     */
    public void initView(){
        red = getResources().getColorStateList(R.color.red);
        redColor = getResources().getColor(R.color.red);
        white = getResources().getColorStateList(R.color.white);
        whiteColor = getResources().getColor(R.color.white);
        gray = getResources().getColorStateList(R.color.consult_gray);
        grayColor = getResources().getColor(R.color.consult_gray);

        tv_empty_detail  = (TextView) findViewById(R.id.tv_empty_detail);


        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_detail.setTextColor(red);
        // A selected tab is made unclickable, so tapping it again does nothing. The three
        // listeners below keep this rule: exactly one label is unclickable, and it is the one
        // drawn in red.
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
        wv_params.setVisibility(View.GONE);
        lv_cars = (ListView) findViewById(R.id.lv_cars);
        lv_cars.setVisibility(View.GONE);


        // The three listeners have the same shape: recolour the labels and bars for the chosen
        // tab, then show its content view if its flag is set, otherwise show only the empty-state
        // text.
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_detail.setTextColor(red);
                tv_params.setTextColor(gray);
                tv_cars.setTextColor(gray);

                tv_detail.setClickable(false);
                tv_params.setClickable(true);
                tv_cars.setClickable(true);

                tv_dd.setBackgroundColor(redColor);
                tv_dp.setBackgroundColor(whiteColor);
                tv_dc.setBackgroundColor(whiteColor);
                // hasDetail is set only by getIntroduce's callback. A tap before that response
                // arrives shows the empty text even if the page loads later.
                if(hasDetail){
                    wv_details.setVisibility(View.VISIBLE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.GONE);
                }else{
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_detail.setTextColor(gray);
                tv_params.setTextColor(red);
                tv_cars.setTextColor(gray);

                tv_detail.setClickable(true);
                tv_params.setClickable(false);
                tv_cars.setClickable(true);

                tv_dd.setBackgroundColor(whiteColor);
                tv_dp.setBackgroundColor(redColor);
                tv_dc.setBackgroundColor(whiteColor);
                // hasParams comes from getcontent.
                if(hasParams){
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.VISIBLE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.GONE);
                }else{
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_cars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_detail.setTextColor(gray);
                tv_params.setTextColor(gray);
                tv_cars.setTextColor(red);

                tv_detail.setClickable(true);
                tv_params.setClickable(true);
                tv_cars.setClickable(false);

                tv_dd.setBackgroundColor(whiteColor);
                tv_dp.setBackgroundColor(whiteColor);
                tv_dc.setBackgroundColor(redColor);
                // hasCars comes from getProductInfo.
                if(hasCars){
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.VISIBLE);
                    tv_empty_detail.setVisibility(View.GONE);
                }else{
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 网络请求商品参数的网络请求
     */
    public void getcontent(){
        // Sends the item id as "childid" and the area code as "areaid", both read from intent
        // extras.
        RequestParams params = new RequestParams();
        params.addParameter("childid",getIntent().getStringExtra("childitemId"));
        params.addParameter("areaid",getIntent().getStringExtra("currentAreaCode"));

        final HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(
                DetailPageParamActivity.this,
                "http://api.shop.example/appDetail/AppDetailPage!showChildItemDetailByIdNew",
                params, new ICallBack()
                {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // org.json's optInt returns 0 when "status" is missing or not numeric, so
                        // such a reply takes the success branch.
                        final int status = jsonObject.optInt("status");

                        if (status == 0) {
                            LogUtils.i("商品详情次级页面",jsonObject.toString());
                            // Here "response" holds HTML markup, not a URL. optString returns ""
                            // when the key is absent, which fails the check below and leaves
                            // hasParams false.
                            String url = jsonObject.optString("response");
                            if (url.contains("html")) {
                                hasParams = true;
                                wv_params.getSettings().setAllowFileAccess(false);
                                // Loads the markup string directly, with a null base URL and
                                // "about:blank" as the history entry.
                                wv_params.loadDataWithBaseURL(null, url,  "text/html" , "UTF-8","about:blank");
                            }

                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * 请求商品介绍的网络请求
     */
    private void getIntroduce(){

        // Sends only the item id, with no area code.
        RequestParams params = new RequestParams();
        params.addParameter("childid", getIntent().getStringExtra("childitemId"));
        final HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(
                DetailPageParamActivity.this,
                "http://api.shop.example/appDetail/AppDetailPage!showChildItemIntroduceById",
                params,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("商品介绍",jsonObject.toString());
                        final int status = jsonObject.optInt("status");

                        if(status==0){
                            // Here "response" is expected to be a page address. Any string
                            // containing "http" counts as a valid address.
                            String introduceURL = jsonObject.optString("response");
                            Log.i("detailURL",introduceURL);

                            if (introduceURL.contains("http")) {
                                hasDetail = true;
                                // The settings are applied before loadUrl so that the page is
                                // rendered with them: a single-column layout, zoomed out to fit
                                // its width.
                                wv_details.getSettings().setAllowFileAccess(false);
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
     * 请求车型数据的网络请求
     */
    private void getProductInfo(){
        // Sends the item id as "id" together with the area code and the customer id from
        // SystemUtil.
        RequestParams params = new RequestParams();
        params.addParameter("id", getIntent().getStringExtra("childitemId"));
        params.addParameter("areaid", getIntent().getStringExtra("currentAreaCode"));


        params.addParameter("custid", SystemUtil.getCustomerID(DetailPageParamActivity.this));

        final HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(
                DetailPageParamActivity.this,
                "http://api.shop.example/appNewDetail/AppNewDetail!showOneProductById",
                params,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("车型数据",jsonObject.toString());
                        final int status = jsonObject.optInt("status");
                        if(status==0){
                            JSONObject responseObject = jsonObject.optJSONObject("response");
                            // "subtitle" is a comma-separated list of car models. For "A,B", split
                            // gives two entries and two rows, each stored as a one-key map under
                            // "car".
                            String carType = responseObject.optString("subtitle");

                            LogUtils.i("车型数据", carType);
                            List<Map<String, String>> cars = new ArrayList<Map<String, String>>();

                            // An empty subtitle leaves hasCars false and writes the no-data text
                            // into the carSerie view instead of filling the list.
                            if ("".equals(carType)) {
                                ((TextView) findViewById(R.id.carSerie)).setText("暂无适配车型数据");
                            } else {
                                hasCars = true;
                                // String.split drops trailing empty pieces, so "A,B," still gives
                                // 2 rows. "A,,B" gives 3, with an empty middle row.
                                String[] carss = carType.split(",");
                                for (int i = 0; i < carss.length; i++) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("car", carss[i]);
                                    cars.add(map);
                                }

                                // SimpleAdapter binds each map's "car" value to R.id.tv_car in
                                // every car_cell row.
                                lv_cars.setAdapter(new SimpleAdapter(
                                        DetailPageParamActivity.this,
                                        cars,
                                        R.layout.car_cell,
                                        new String[]{"car"},
                                        new int[]{R.id.tv_car}));
                            }
                        }else {
                            // A non-zero status resets the flag, so the cars tab shows the empty
                            // text.
                            hasCars = false;
                        }
                    }
                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Closes the screen in the same way as the back image's listener.
     */
    public void onClick(View v) {
        finish();
    }
}
