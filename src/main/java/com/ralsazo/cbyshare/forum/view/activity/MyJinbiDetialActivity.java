/*
 * Shows the same goldPage rows in a pull-to-refresh list with load-more, 20 rows per page. The
 * page counter p drives paging: refresh resets it to 1, a page-1 reply replaces the contents of
 * jinbis, later replies append to it, and p advances after any reply that leaves the list
 * non-empty. After each reply stopListview ends the refresh and load-more indicators, and picks
 * the no-more-data state when a page comes back empty. The progress bar stays up only until the
 * first reply, success or failure.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.MyJinbi;
import com.ralsazo.cbyshare.forum.view.adapter.MyJinbiAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJinbiDetialActivity extends BaseActivity implements View.OnClickListener {
    MyJinbiAdapter adapter;
    CustomListView listView;
    ImageView ivNoData;


    ArrayList<MyJinbi> jinbis = new ArrayList<MyJinbi>();
    /**
     * Next page to request; starts at 1.
     */
    int p = 1;
    ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_my_jinbi_detial);
        setViews();
        setListeners();
        getData();
    }


    private void setViews() {
        adapter = new MyJinbiAdapter(MyJinbiDetialActivity.this, jinbis);
        bar = (ProgressBar) findViewById(R.id.progressBar);
        // Until the first reply only the progress bar shows; the list and the placeholder are
        // hidden.
        bar.setVisibility(View.VISIBLE);
        ivNoData = (ImageView) findViewById(R.id.ivNoData);
        listView = (CustomListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        // Turns on load-more so that the onLoadMore callback below can fire.
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        ivNoData.setVisibility(View.GONE);
    }


    private void setListeners() {
        listView.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                // p is reset before the request so that the reply is treated as page 1 and clears
                // the old rows.
                p = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Uses the current p, which the last successful reply has already moved on.
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivReturn) {
            MyJinbiDetialActivity.this.finish();
        }
    }

    /**
     * Requests page p and merges the rows into jinbis; all list, placeholder and paging state
     * changes happen in the callbacks.
     */
    private void getData() {

        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("id", Tools.getId(MyJinbiDetialActivity.this));
        requestParams.addParameter("p", p + "");
        requestParams.addParameter("size", "20");
        String url = "http://bbs.forum.example/share/api/gold/goldPage";
        httpVolleyUtils.sendPostRequest(MyJinbiDetialActivity.this, url, requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bar.setVisibility(View.GONE);
                if (jsonObject.optInt("code") == 200) {
                    JSONObject detailJson = jsonObject.optJSONObject("detail");
                    if (detailJson != null) {
                        JSONArray listArray = detailJson.optJSONArray("list");
                        // Clearing on the reply rather than before the request keeps the old rows
                        // visible while a refresh is in flight.
                        if (p == 1) {
                            jinbis.clear();
                        }

                        for (int i = 0; listArray != null && i < listArray.length(); i++) {
                            JSONObject jinbiJson = listArray.optJSONObject(i);
                            MyJinbi jinbi = new MyJinbi();
                            jinbi.setDate(jinbiJson.optString("date"));
                            jinbi.setUid(jinbiJson.optString("uid"));
                            jinbi.setOperate(jinbiJson.optString("operate"));
                            jinbi.setNum(jinbiJson.optInt("num"));
                            jinbi.setId(jinbiJson.optString("id"));
                            jinbi.setOp_type(jinbiJson.optString("op_type"));
                            jinbi.setRid(jinbiJson.optString("rid"));
                            jinbi.setTid(jinbiJson.optString("tid"));
                            jinbis.add(jinbi);
                        }
                        // Example: a page with 20 rows ends load-more normally; a page with 0 rows
                        // uses stopLoadMoreNoData.
                        if (listArray != null && listArray.length() > 0) {
                            stopListview(true, true);
                        } else {
                            stopListview(true, false);
                        }
                        if (jinbis.size() <= 0) {
                            ivNoData.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            // Example: p is 1 and the reply holds 20 rows, so the list holds 20
                            // and p becomes 2; the next load-more asks for page 2.
                            p++;
                            ivNoData.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    // For a non-200 code the indicators are stopped, and the list and p are left
                    // as they were.
                    stopListview(true, true);
                }
            }

            @Override
            public void onFailure() {
                bar.setVisibility(View.GONE);
                // Passes false to stopRefresh, and the placeholder replaces the list even if
                // earlier pages had loaded.
                stopListview(false, true);
                ivNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes run on to stopRefresh, stamps the refresh time, and uses morePage to choose between
     * stopLoadMore and stopLoadMoreNoData.
     */
    private void stopListview(boolean run, boolean morePage) {
        listView.stopRefresh(run);
        listView.setRefreshTime(Tools.getCurrentTime());
        if (morePage) {
            listView.stopLoadMore();
        } else {
            listView.stopLoadMoreNoData();
        }
    }
}
