/*
 * Loads a paged list of tyres matching filter values from the starting intent and shows it in a
 * list inside a pull-to-refresh scroll view. taskInit makes the first request. Pulling down starts
 * again from page 1 with an emptied list, and pulling up asks for the next page unless an earlier
 * reply already reached the end. Every reply goes through the callback in getTyreSelectList, which
 * appends rows to the shared list, rebuilds the adapter over all of them and sets isall once a
 * short page arrives. The fields pageNo, list and isall carry the paging state between these
 * paths.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.TyreSelectAdapter;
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

/**
 * 快速轮胎选型界面
 */
public class TyreSelectActivity extends BaseActivity {

    /**
     * Its mode is BOTH while pulling is allowed and DISABLED when the first load finds no network.
     * Every request path has to end with onRefreshComplete, or the pull indicator stays in its
     * refreshing state.
     */
    PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Holds the rows of every page loaded so far, in arrival order; only a pull-down clears it.
     */
    List<JSONObject> list = new ArrayList<>();

    private int pageNo = 1;              //当前页号
    private int pageSize = 10;           //当前页显示的记录数
    /**
     * Filter values read from the starting intent and sent unchanged with every request;
     * getStringExtra leaves each one null when its extra is absent.
     */
    private String deadweightratio = null;
    private String speedRating = null;
    private String treadWidth = null;
    private String flatRatio = null;
    private String tyreSize = null;
    private Button mReloadBtn;
    private View loadingLayout;
    private ProgressBar progressBar;
    /**
     * Shown only when a successful reply has no rows and nothing was loaded before.
     */
    private View noDataView;
    private ListViewForScrollView listView;
    /**
     * Becomes true once a page shorter than pageSize arrives. While it is true a pull-up ends
     * without a request, and a pull-down sets it back to false.
     */
    private Boolean isall = false;
    ImageView tyreSelectLeftarrows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tyreselect);
        tyreSelectLeftarrows = (ImageView) findViewById(R.id.tyre_select_leftarrows);
        tyreSelectLeftarrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noDataView = findViewById(R.id.no_data_view_tyre_select);
        loadingLayout = findViewById(R.id.tyre_select_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        mReloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pulling is turned back on first, because taskInit disabled it when it found no
                // network.
                mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                if (!SystemUtil.isNetworkConnected(TyreSelectActivity.this)) {
                    ToastCenterUtil.warningShowShort(TyreSelectActivity.this,getResources().getString(R.string.network_connected_error));
                } else {
                    taskInit();
                }
            }
        });
        listView = (ListViewForScrollView) findViewById(R.id.tyre_select_gridview);
        Intent byTyreintent = getIntent();
        //筛选条件
        deadweightratio = byTyreintent.getStringExtra("deadweightratio");
        speedRating = byTyreintent.getStringExtra("speedRating");
        treadWidth = byTyreintent.getStringExtra("treadWidth");
        flatRatio = byTyreintent.getStringExtra("flatRatio");
        tyreSize = byTyreintent.getStringExtra("sizetyre");
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview_tyre_select);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            //刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (SystemUtil.isNetworkConnected(TyreSelectActivity.this)) {
                    isall = false;
                    SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                    LogUtils.i("pull", "pulldown");
                    // The list is emptied and the page set back to 1 before the request, so the
                    // reply replaces the shown rows instead of adding to them.
                    list.clear();
                    pageNo = 1;
                    getTyreSelectList(pageNo, pageSize, deadweightratio, speedRating, treadWidth, flatRatio, tyreSize);
                } else {
                    // The pull is ended here too, because no reply will come to end it.
                    mPullRefreshScrollView.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(TyreSelectActivity.this, "网络异常，请检查网络");
                }
            }

            //加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (SystemUtil.isNetworkConnected(TyreSelectActivity.this)) {
                    // Once everything is loaded, the pull is just ended without asking for another
                    // page.
                    if(isall){
                        SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                        mPullRefreshScrollView.onRefreshComplete();
                    }else {
                        SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                        LogUtils.i("pull", "pullup");
                        // The page number moves ahead before the reply arrives and is moved back
                        // if the request fails, so the next pull-up asks for the failed page again.
                        pageNo = pageNo + 1;
                        getTyreSelectList(pageNo, pageSize, deadweightratio, speedRating, treadWidth, flatRatio, tyreSize);
                    }
                } else {
                    mPullRefreshScrollView.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(TyreSelectActivity.this, "网络异常，请检查网络");
                }
            }
        });
        // The first load uses pageNo 1 and the filters read above.
        taskInit();
    }

    //初始化请求
    private void taskInit() {
        // The loading layout shows at once. The reply hides it, or it is hidden right away when
        // offline, and the reload button then offers another try.
        loadingLayout.setVisibility(View.VISIBLE);
        if (SystemUtil.isNetworkConnected(TyreSelectActivity.this)) {
            mReloadBtn.setVisibility(View.GONE);
            getTyreSelectList(pageNo, pageSize, deadweightratio, speedRating, treadWidth, flatRatio, tyreSize);
        } else {
            loadingLayout.setVisibility(View.GONE);
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /***
     * 获取轮胎选型列表
     * @param pageNo                    当前页号
     * @param pageSize                  当前页显示的记录数
     * @param deadweightratio           负载指数
     * @param speedRating               速度级别
     * @param treadWidth                轮胎胎面宽度
     * @param flatRatio                 轮胎扁平率
     * @param tyreSize                  轮胎尺寸
     */
    private void getTyreSelectList(int pageNo, int pageSize, String deadweightratio, String speedRating, String treadWidth, String flatRatio, String tyreSize) {
        //参数
        RequestParams params = new RequestParams();
        // The paging numbers are sent as strings, and the filter values are passed as they came
        // from the intent, including any nulls.
        params.addParameter("pageNo", String.valueOf(pageNo));                  //分页页码
        params.addParameter("pageSize", String.valueOf(pageSize));              //每页记录数
        params.addParameter("tyreSize", tyreSize);                              //轮胎尺寸
        params.addParameter("deadweightratio", deadweightratio);                //负载指数
        params.addParameter("speedRating", speedRating);                        //速度级别
        params.addParameter("treadWidth", treadWidth);                          //轮胎胎面宽度
        params.addParameter("flatRatio", flatRatio);                            //扁平率
        params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(this)));  //区域ID
        params.addParameter("sortord", "0");                                    //排列顺序
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        // Inside this callback the page field is reached as TyreSelectActivity.this.pageNo,
        // because the parameter pageNo hides it within this method.
        httpUtils.sendGETRequest(TyreSelectActivity.this, "http://ios.mobile.tyreshop.example/search-selectTyre", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Status 0 means success, and status 1 carries a message in "description". optInt
                // returns 0 when "status" is missing, so a reply without it takes the success
                // path.
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    loadingLayout.setVisibility(View.GONE);
                    // Rows come from response.lists and are appended to those already held, so
                    // page 2 follows page 1 in the same list.
                    JSONArray data = jsonObject.optJSONObject("response").optJSONArray("lists");
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.optJSONObject(i);
                            list.add(obj);
                        }
                        // The adapter is built anew over the whole list on each reply, so the view
                        // always shows every page loaded so far.
                        if (list != null && list.size() > 0) {
                            // The check uses the total row count, not the size of this page. With
                            // 10 rows per page, 23 rows gives 23 % 10 = 3, so loading is complete;
                            // exactly 20 rows looks unfinished and takes one more pull that comes
                            // back empty.
                            if(list.size()%pageSize != 0){
                                isall = true;
                                TyreSelectAdapter tyreSelectAdapter = new TyreSelectAdapter(TyreSelectActivity.this, list);
                                listView.setAdapter(tyreSelectAdapter);
                            }else {
                                TyreSelectAdapter tyreSelectAdapter = new TyreSelectAdapter(TyreSelectActivity.this, list);
                                listView.setAdapter(tyreSelectAdapter);
                            }
                        }
                    } else {
                        // An empty page after earlier rows keeps those rows on screen; with no
                        // rows at all, the empty-state view appears instead.
                        if (list != null && list.size() > 0) {
                            TyreSelectAdapter tyreSelectAdapter = new TyreSelectAdapter(TyreSelectActivity.this, list);
                            listView.setAdapter(tyreSelectAdapter);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);

                        }
                    }
                } else if (status == 1) {
                    loadingLayout.setVisibility(View.GONE);
                    ToastCenterUtil.errorShowShort(TyreSelectActivity.this, jsonObject.optString("description"));
                }
                // Any non-zero status undoes the page step taken by a pull-up. Page 1 is never
                // lowered, so a failed first or refreshed load stays on page 1.
                if (status != 0 && TyreSelectActivity.this.pageNo > 1) {
                    TyreSelectActivity.this.pageNo--;
                }
                // Every success path reaches this call, whatever the status, so the pull indicator
                // always stops.
                mPullRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure() {
                // A failed request hides the loading layout and steps the page back in the same
                // way as a non-zero status.
                loadingLayout.setVisibility(View.GONE);
                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                if (TyreSelectActivity.this.pageNo > 1) {
                    TyreSelectActivity.this.pageNo--;
                }
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止图片加载
        ImageLoader.getInstance().stop();
    }
}
