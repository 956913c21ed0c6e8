/*
 * Shows the user's totals from the myGold endpoint and a page of rows from goldPage, and posts to
 * the daily mission endpoint when the rlQiandao view is clicked. onCreate sets up the views and
 * the adapter before requestData starts both requests, because the reply callbacks write straight
 * into those views. Rows go into jinbis, the same list the adapter was built on, and
 * notifyDataSetChanged redraws them. Totals go into tvJinbi and the qiandao fields, and qianDao
 * later overwrites them with the values its own reply carries. The two startup requests run side
 * by side, so their replies may arrive in either order.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.MyJinbi;
import com.ralsazo.cbyshare.forum.view.adapter.MyJinbiAdapter;
import com.ralsazo.cbyshare.forum.view.custom.NumberAnimTextView;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJinbiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built over jinbis in setViews; the callbacks only add to jinbis and call
     * notifyDataSetChanged, so the adapter and this class must keep sharing that one list object.
     */
    MyJinbiAdapter adapter;
    ListView listView;
    ImageView ivNoData, ivIsQiandao;
    TextView tvQiandao, tvAnimator;
    NumberAnimTextView tvJinbi;
    /**
     * Last gold_total read from either the myGold reply or the daily reply.
     */
    private int qiandaoGoldTotal;

    /**
     * The "mission" flag from myGold; true selects the yiqian_red image and the label with the day
     * count.
     */
    private boolean qiandaoMisson;
    /**
     * Read with optInt, so it is 0 when the reply lacks sign_total; 0 makes the label leave out
     * the count.
     */
    private int qiandaoSignTotal;

    ArrayList<MyJinbi> jinbis = new ArrayList<MyJinbi>();
    /**
     * Page number sent to goldPage; nothing in this class changes it, so every request asks for
     * page 1.
     */
    int p = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jinbi);
        // Views must be looked up before requestData, since its callbacks set images, text and
        // visibility on them.
        setViews();
        setListeners();
        requestData();
    }

    private void setViews() {
        adapter = new MyJinbiAdapter(MyJinbiActivity.this, jinbis);
        listView = (ListView) findViewById(R.id.listView);
        ivNoData = (ImageView) findViewById(R.id.ivNoData);
        ivIsQiandao = (ImageView) findViewById(R.id.ivIsQiandao);
        tvQiandao = (TextView) findViewById(R.id.tvQiandao);
        tvJinbi = (NumberAnimTextView) findViewById(R.id.tvJinbi);
        tvAnimator = (TextView) findViewById(R.id.tvAnimator);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        if (v.getId() == R.id.ivReturn) {
            MyJinbiActivity.this.finish();
        } else if (v.getId() == R.id.tvJinbiRule) {
            Intent intent = new Intent(this, WebviewShowActivity.class);
            intent.putExtra("Title", "帮助文档");
            String ymApi = "http://bbs.forum.example/share/api/";
            // Drops the last four characters, the trailing api/ segment, so the help page path is
            // appended to the parent path rather than to the API path.
            ymApi = ymApi.substring(0, ymApi.length() - 4);
            String jinbiHelpApiParams = "mobile/helpDetails?pageFileName=CBY_IntegralIntroduction&client=androidApp";
            ymApi += jinbiHelpApiParams;
            intent.putExtra("ShowLink", ymApi);
            startActivity(intent);
        } else if (v.getId() == R.id.rlQiandao) {
            //点击签到触事件
            qianDao();
        } else if (v.getId() == R.id.rlJinbiGengduo) {
            startActivity(new Intent(this, MyJinbiDetialActivity.class));
        } else if (v.getId() == R.id.ivNoData) {
            // Tapping the empty-state image retries the list request; replies are appended to
            // whatever jinbis already holds.
            requestGoldInfo();
        }
    }

    /**
     * Fetches 20 rows of page p from goldPage, turns each element of detail.list into a MyJinbi,
     * and switches between the list and the empty-state image.
     */
    private void requestGoldInfo() {
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("id", Tools.getId(MyJinbiActivity.this));
        requestParams.addParameter("p", p + "");
        requestParams.addParameter("size", "20");
        String url = "http://bbs.forum.example/share/api/gold/goldPage";
        httpVolleyUtils.sendPostRequest(MyJinbiActivity.this, url, requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optInt returns 0 when code is absent, so a reply without code 200 or without
                // detail changes nothing on screen.
                if (jsonObject.optInt("code") == 200) {
                    JSONObject detailJson = jsonObject.optJSONObject("detail");
                    if (detailJson != null) {
                        JSONArray listArray = detailJson.optJSONArray("list");
                        // The null check in the loop condition makes a missing list behave like an
                        // empty one.
                        for (int i = 0; listArray != null && i < listArray.length(); i++) {
                            JSONObject jinbiJson = listArray.optJSONObject(i);
                            MyJinbi jinbi = new MyJinbi();
                            jinbi.setDate(jinbiJson.optString("date"));
                            jinbi.setUid(jinbiJson.optString("uid"));
                            jinbi.setOperate(jinbiJson.optString("operate"));
                            // num is read as an int and the other fields as strings; absent keys
                            // give 0 or an empty string.
                            jinbi.setNum(jinbiJson.optInt("num"));
                            jinbi.setId(jinbiJson.optString("id"));
                            jinbi.setOp_type(jinbiJson.optString("op_type"));
                            jinbi.setRid(jinbiJson.optString("rid"));
                            jinbi.setTid(jinbiJson.optString("tid"));
                            jinbis.add(jinbi);
                        }
                        // With no rows the clickable placeholder is shown instead of the list,
                        // which gives the user a way to retry.
                        if (jinbis.size() <= 0) {
                            ivNoData.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            ivNoData.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed request shows the placeholder even if rows were loaded earlier.
                ivNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts the list request, then shows a progress dialog for the myGold request, which sets the
     * sign state and the total.
     */
    private void requestData() {
        // The list request is not awaited; the dialog shown next is dismissed only by the myGold
        // callbacks, so it covers that request alone.
        requestGoldInfo();
        ProgressDialogUtils.showDialog(MyJinbiActivity.this, "获取数据中...", true);
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("id", Tools.getId(MyJinbiActivity.this));
        String url = "http://bbs.forum.example/share/api/gold/myGold";
        httpVolleyUtils.sendPostRequest(MyJinbiActivity.this, url, requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();
                if (jsonObject.optInt("code") == 200) {
                    if (jsonObject.optJSONObject("detail") != null) {
                        // Values are kept in fields so that qianDao can update them later.
                        qiandaoMisson = jsonObject.optJSONObject("detail").optBoolean("mission");
                        qiandaoSignTotal = jsonObject.optJSONObject("detail").optInt("sign_total");
                        qiandaoGoldTotal = jsonObject.optJSONObject("detail").optInt("gold_total");
                        if (qiandaoMisson) {
                            ivIsQiandao.setImageResource(R.mipmap.yiqian_red);
                            // Example: sign_total 5 puts the count 5 into the label; sign_total 0
                            // or a missing key gives the label with no number.
                            if (qiandaoSignTotal != 0) {
                                tvQiandao.setText("已签" + qiandaoSignTotal + "天");
                            } else {
                                tvQiandao.setText("已签");
                            }
                        } else {
                            ivIsQiandao.setImageResource(R.mipmap.qiandao_red);
                            tvQiandao.setText("签到");
                        }
                        // The total is passed as a string to the animating number view.
                        tvJinbi.setNumberString(qiandaoGoldTotal + "");
                    }
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                // On failure the fields keep their defaults of false and 0, and the labels stay as
                // laid out.
                ToastCenterUtil.errorShowShort(MyJinbiActivity.this, "服务器异常，请稍后再试");
            }
        });
    }

    /**
     * Posts the daily request behind a progress dialog, then reacts to the reply with a new screen
     * or a toast, and updates the total, the day count and the image.
     */
    private void qianDao() {
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("id", Tools.getId(MyJinbiActivity.this));
        // The dialog is dismissed in both the success and the failure callback.
        ProgressDialogUtils.showDialog(MyJinbiActivity.this, "签到中...", true);
        String url = "http://bbs.forum.example/share/api/mission/daily";
        httpVolleyUtils.sendPostRequest(MyJinbiActivity.this, url, requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();
                if (jsonObject.optInt("code") == 200) {
                    //签到页跳转
                    if (jsonObject.optJSONObject("detail") != null) {
                        //跳转签到页面
                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString(
                                "description_gold"))) {
                            Intent intent = new Intent(MyJinbiActivity.this, GoldCollectActivity.class);
                            intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString(
                                    "description_gold"));
                            startActivity(intent);
                        } else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString(
                                "description"))) {
                            ToastCenterUtil.sucessShowShort(MyJinbiActivity.this, jsonObject.optJSONObject(
                                    "detail").optString("description"));
                        } else {
                            ToastCenterUtil.sucessShowShort(MyJinbiActivity.this, "签到成功");
                        }
                        // optString gives an empty string when gold_total is absent, so the field
                        // and the view are only replaced when the key is present; the value is
                        // read as an int for the field and as a string for the view.
                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("gold_total"))) {
                            qiandaoGoldTotal = jsonObject.optJSONObject("detail").optInt("gold_total");
                            tvJinbi.setNumberString(jsonObject.optJSONObject("detail").optString("gold_total"));
                        }
                        // Read even when the key is absent, which gives 0; a 0 then leaves the
                        // label text unchanged below.
                        qiandaoSignTotal = jsonObject.optJSONObject("detail").optInt("sign_total");
                    }
                    // Set whenever code is 200, including replies with no detail object.
                    ivIsQiandao.setImageResource(R.mipmap.yiqian);
                    if (qiandaoSignTotal != 0) {
                        tvQiandao.setText("已签" + qiandaoSignTotal + "天");
                    }
                } else {
                    // For any other code, the top-level description is shown if there is one,
                    // otherwise a fixed failure text.
                    if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.errorShowLong(MyJinbiActivity.this, jsonObject.optString("description"));
                    } else {
                        ToastCenterUtil.errorShowLong(MyJinbiActivity.this, "签到失败");
                    }
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                ToastCenterUtil.errorShowShort(MyJinbiActivity.this, "签到失败");
            }
        });
    }
}
