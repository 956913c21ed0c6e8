/*
 * Shows a paged list of hubs that match the filter values passed in the launching Intent, with
 * pull-down to reload and pull-up to load more. onCreate reads the filters, wires the reload
 * button, the back arrow and the pull listeners, then calls taskInit for the first page. Every
 * load goes through getHubSelectList. Its callback appends rows to the shared list, rebuilds the
 * adapter over the whole list, and sets isall once the total count stops being a multiple of
 * pageSize. Pull-down resets pageNo, list and isall. Pull-up advances pageNo unless isall is set,
 * and a failed request steps pageNo back.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.HubSelectAdapter;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.ListViewForScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HubSelectActivity extends BaseActivity {
    ImageView hubSelectLeftarrows;
    PullToRefreshScrollView mPullRefreshScrollView;
    private View noDataView;
    private View loadingLayout;
    private ProgressBar progressBar;
    private Button mReloadBtn;
    /**
     * Page to request next, starting at 1. Pull-down resets it to 1, pull-up increments it, and a
     * failed request decrements it, but never below 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;//默认每页10条数据
    /**
     * Stays 0 in this code and is sent as the sortord request parameter.
     */
    private int sortord = 0;
    /**
     * Holds the rows from every page loaded since the last pull-down. Each successful response
     * appends to it, and the adapter is rebuilt over all of it.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    private ListViewForScrollView listView;
    private String size = null;
    /**
     * The filter fields are read once from Intent extras in onCreate and are null when the extra
     * is absent.
     */
    private String filterJ = null;
    private String pcdHoleSite = null;
    private String pcdRadius = null;
    private String banner = null;
    private String filterCb = null;
    private String filterEt = null;
    /**
     * Once set, pull-up sends no request. Only pull-down clears it.
     */
    private Boolean isall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hubselect);

        noDataView = findViewById(R.id.no_data_view_hub_select);
        loadingLayout = findViewById(R.id.hub_select_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // taskInit disables pulling when offline, so the mode is restored here before
                // retrying. It is left as BOTH even if the device is still offline.
                mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                if (!SystemUtil.isNetworkConnected(HubSelectActivity.this)) {
                    ToastCenterUtil.warningShowShort(HubSelectActivity.this, getResources().getString(R.string.network_connected_error));
                } else {
                    taskInit();
                }
            }
        });

        listView = (ListViewForScrollView) findViewById(R.id.hub_select_gridview);
        //返回键------------------------------------------------------------------------------------///
        hubSelectLeftarrows = (ImageView) findViewById(R.id.hub_select_leftarrows);
        hubSelectLeftarrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent byhubintent = getIntent();
        // The size extra is sent as the tyreSize parameter.
        size = byhubintent.getStringExtra("size");
        banner = byhubintent.getStringExtra("banner");
        pcdHoleSite = byhubintent.getStringExtra("pcdHoleSite");
        filterJ = byhubintent.getStringExtra("j");
        pcdRadius = byhubintent.getStringExtra("pcdRadius");
        filterCb = byhubintent.getStringExtra("cb");
        filterEt = byhubintent.getStringExtra("et");


        // Concatenating with an empty string lets a missing extra be logged as the text null
        // instead of failing.
        LogUtils.i("点击了对话框上的确定按钮j", filterJ + "");
        LogUtils.i("点击了对话框上的确定按钮size", size + "");
        LogUtils.i("点击了对话框上的确定按钮et", filterEt + "");
        LogUtils.i("点击了对话框上的确定按钮cb", filterCb + "");
        LogUtils.i("点击了对话框上的确定按钮banner", banner + "");
        LogUtils.i("点击了对话框上的确定按钮pcdHoleSite", pcdHoleSite + "");
        LogUtils.i("点击了对话框上的确定按钮pcdRadius", pcdRadius + "");

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview_hub_select);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (SystemUtil.isNetworkConnected(HubSelectActivity.this)) {
                    isall = false;
                    SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                    //网页第一页
                    LogUtils.i("pull", "pulldown");
                    // The list is cleared before the request, so the first page's rows replace the
                    // earlier ones instead of being appended after them.
                    list.clear();
                    pageNo = 1;
                    getHubSelectList(pageNo, pageSize, sortord, filterJ, filterEt, filterCb, banner, size, pcdHoleSite, pcdRadius);
                } else {
                    // No request is sent here, so the pull indicator has to be ended directly or
                    // it would keep spinning.
                    mPullRefreshScrollView.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(HubSelectActivity.this, "网络异常，请检查网络");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (SystemUtil.isNetworkConnected(HubSelectActivity.this)) {
                    // When everything has been loaded, the pull is ended without a request, and
                    // pageNo stays unchanged.
                    if (isall) {
                        SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                        mPullRefreshScrollView.onRefreshComplete();
                    } else {
                        SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                        LogUtils.i("pull", "pullup");
                        // pageNo is advanced before the request is sent; the failure callback rolls
                        // it back.
                        pageNo++;
                        getHubSelectList(pageNo, pageSize, sortord, filterJ, filterEt, filterCb, banner, size, pcdHoleSite, pcdRadius);
                    }
                    LogUtils.i("pageNo>>>>", pageNo + "");
                } else {
                    mPullRefreshScrollView.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(HubSelectActivity.this, "网络异常，请检查网络");
                }
            }
        });
        // Starts the first load with pageNo at 1.
        taskInit();
    }

    //网络异常或者出错后的处理,点击重新加载
    private void taskInit() {
        // Loads the current pageNo. That is 1 on the first call. After a reload click, it is
        // whatever value the pulls and failure rollbacks left it at.
        loadingLayout.setVisibility(View.VISIBLE);
        if (SystemUtil.isNetworkConnected(this)) {
            mReloadBtn.setVisibility(View.GONE);
            getHubSelectList(pageNo, pageSize, sortord, filterJ, filterEt, filterCb, banner, size, pcdHoleSite, pcdRadius);
        } else {
            // Offline: the loading layout and progress bar are hidden, the reload button is shown,
            // and pulling is disabled until a reload click turns it back on.
            loadingLayout.setVisibility(View.GONE);
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the failure callback reaches the page
     * field through HubSelectActivity.this. The values j, pcdRadius, et, cb and banner go through
     * SystemUtil.encode, while size and pcdHoleSite are sent as given.
     */
    private void getHubSelectList(int pageNo, int pageSize, int sortord, String j, String et, String cb, String banner, String size, String pcdHoleSite, String pcdRadius) {
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", String.valueOf(pageNo));
        params.addParameter("pageSize", String.valueOf(pageSize));
        params.addParameter("sortord", String.valueOf(sortord));
        params.addParameter("tyreSize", size);
        params.addParameter("j", SystemUtil.encode(j));
        params.addParameter("pcdHoleSite", pcdHoleSite);
        params.addParameter("pcdRadius", SystemUtil.encode(pcdRadius));

        params.addParameter("et", SystemUtil.encode(et));
        params.addParameter("cb", SystemUtil.encode(cb));
        params.addParameter("banner", SystemUtil.encode(banner));
        // The area id comes from SystemUtil.getAreaID and is sent as text with every page request.
        params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(this)));

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://ios.mobile.carshop.example/search-selectHub", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Status 0 carries the rows and status 1 carries an error description. For
                        // any other status, only the pull indicator is ended.
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            loadingLayout.setVisibility(View.GONE);
                            JSONObject response = jsonObject.optJSONObject("response");
                            JSONArray data = response.optJSONArray("lists");
                            if (data != null && data.length() > 0) {
                                // Rows are appended in server order after those already held, so
                                // page 2 follows page 1 in the list.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.optJSONObject(i);
                                    list.add(obj);
                                }
                                if (list != null && list.size() > 0) {
                                    // This test is on the total accumulated count, not on the page
                                    // just received. For example, with 10 items a page,
                                    // 10 + 10 + 4 = 24 items marks the end of the list. If the
                                    // final page holds exactly pageSize items, the flag stays
                                    // false and one more empty page is requested.
                                    if (list.size() % pageSize != 0) {
                                        isall = true;
                                        HubSelectAdapter hubSelectAdapter = new HubSelectAdapter(HubSelectActivity.this, list);
                                        listView.setAdapter(hubSelectAdapter);
                                    } else {
                                        HubSelectAdapter hubSelectAdapter = new HubSelectAdapter(HubSelectActivity.this, list);
                                        listView.setAdapter(hubSelectAdapter);
                                    }
                                }
                            } else if (list != null && list.size() > 0) {
                                HubSelectAdapter hubSelectAdapter = new HubSelectAdapter(HubSelectActivity.this, list);
                                listView.setAdapter(hubSelectAdapter);
                            } else {
                                // The no-data view is shown only when nothing at all has been
                                // loaded, for example when the first page comes back empty.
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        } else if (status == 1) {
                            loadingLayout.setVisibility(View.GONE);
                            ToastCenterUtil.errorShowShort(HubSelectActivity.this, jsonObject.optString("description"));
                        }
                        // Ends the pull indicator whatever the status was.
                        mPullRefreshScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure() {
                        // Undoes the increment made by pull-up, so the next pull-up asks for the
                        // same page again. Page 1 is never decremented.
                        if (HubSelectActivity.this.pageNo > 1) {
                            HubSelectActivity.this.pageNo--;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                        mPullRefreshScrollView.onRefreshComplete();
                    }
                }
        );
    }

    private Response.Listener<JSONObject> getHubSelectListListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared ImageLoader's pending image work when the screen is destroyed.
        ImageLoader.getInstance().stop();
    }
}
