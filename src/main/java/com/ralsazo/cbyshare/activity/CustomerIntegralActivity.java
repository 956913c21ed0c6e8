/*
 * Shows the customer's point balance and a paged history of point records inside a pull-to-refresh
 * scroll view. The first page loads in onCreate. Pulling down resets pageNo to 1 and drops the
 * stored list; pulling up asks refreshData for the next page unless allFlag marks the last page.
 * refreshData posts the page request, and the listener from getResponse joins each page onto
 * integralDetailList with addList and redraws every row through showIntegralDetail. When the
 * network is down or the request fails, pageNo is stepped back so the same page is asked for
 * again.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.volley.CustomJsonObjectRequest;
import com.ralsazo.cbyshare.volley.OauthTokenParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */

public class CustomerIntegralActivity extends BaseActivity {
    private TextView titleMuddleText;//标题
    private Button backButton;
    private TextView integralCount;

    private RelativeLayout tip, reload;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * True once the server reports that the current page equals the total page count; it blocks
     * further pull-up loads and is passed to SystemUtil.initIndicator.
     */
    private boolean allFlag = false;
    private int pageNo = 1;//分页的参数
    /**
     * Records asked for per page, sent as the pageSize parameter.
     */
    private int pageSize = 13;
    /**
     * Holds every row loaded since the last reset, so a new page can be appended and the whole
     * list redrawn; null means nothing is stored yet.
     */
    private JSONArray integralDetailList = null;//请求到的积分详情列表
    private LinearLayout integralList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_integral);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("我的积分");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        integralList = (LinearLayout) findViewById(R.id.integral_list);
        integralCount = (TextView) findViewById(R.id.integral);

        tip = (RelativeLayout) findViewById(R.id.integral_tip);
        reload = (RelativeLayout) findViewById(R.id.integral_reload);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_integral);
        // Sets up the indicator before the first load, while allFlag is still false.
        SystemUtil.initIndicator(refreshScrollView, allFlag);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down is a full reload: resetting allFlag, pageNo and the stored list makes
                // the response handler treat the coming page as the first instead of appending it
                // to old rows.
                allFlag = false;
                SystemUtil.initIndicator(refreshScrollView, allFlag);
                pageNo = 1;
                integralDetailList = null;
                refreshData(pageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // On the last page no request is sent, but onRefreshComplete is still called to
                // end the refresh state that the pull started.
                if (allFlag) {
                    SystemUtil.initIndicator(refreshScrollView, allFlag);
                    refreshScrollView.onRefreshComplete();
                } else {
                    // The page number is raised before the call; if the load fails, refreshData
                    // steps it back.
                    pageNo++;
                    refreshData(pageNo);
                }
            }
        });

        //显示当前用户积分
        refreshData(pageNo);
    }

    /**
     * 刷新数据
     *
     * @param pageNo
     */
    private void refreshData(final int pageNo) {

        // With no connection no request is sent; the reload panel is shown instead, and tapping it
        // starts again from page 1 with an empty list.
        if (!SystemUtil.isNetworkConnected(this)) {
            //无网络时显示的界面
            if (pageNo > 1) {
                // The parameter shadows the field, so the field is written through this. Example:
                // a pull-up raises the field from 2 to 3, the network is down, and the field goes
                // back to 2, so the next pull-up asks for page 3 again.
                this.pageNo = pageNo - 1;
            }
            reload.setVisibility(View.VISIBLE);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerIntegralActivity.this.pageNo = 1;
                    integralDetailList = null;
                    refreshData(1);
                }
            });
            // No response will arrive on this path, so the pull gesture's refresh state is ended
            // here.
            refreshScrollView.onRefreshComplete();
        } else {
            String custId = SystemUtil.getCustomerID(this);
            OauthTokenParams params = new OauthTokenParams(this)
                    .with("id", custId)
                    .with("pageSize", pageSize + "")
                    .with("pageNo", pageNo + "");

            CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST,
                    "https://api.shop.example/point-pointList",
                    getResponse(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The failed page is taken back the same way as in the offline branch, using
                    // the final parameter that this listener captured.
                    if (pageNo > 1) {
                        CustomerIntegralActivity.this.pageNo = pageNo - 1;
                    }
                    //请求失败时显示提示
                    errorListener();
                    tip.setVisibility(View.VISIBLE);
                    refreshScrollView.onRefreshComplete();
                }
            }, params);
            executeRequest(request);
        }
    }

    /**
     * 积分详情列表返回
     */
    Response.Listener<JSONObject> getResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Any server answer hides the offline reload panel, whatever its status.
                reload.setVisibility(View.GONE);
                // On status 0 the handler reads response.pageBean, with its list, currentPage and
                // totalPage, plus response.points for the balance.
                if (jsonObject.optInt("status") == 0) {//请求数据成功
                    JSONArray array = jsonObject.optJSONObject("response")
                            .optJSONObject("pageBean").optJSONArray("list");
                    integralCount.setText(jsonObject.optJSONObject("response")
                            .optString("points"));//用户积分
                    // The two page values are compared as strings. For example, currentPage "4"
                    // and totalPage "4" set allFlag, which stops later pull-ups from sending
                    // requests.
                    JSONObject ob = jsonObject.optJSONObject("response").optJSONObject("pageBean");
                    //判断当前页是否为最后一页
                    allFlag = ob.optString("currentPage").equals(ob.optString("totalPage"));

                    // All rows are removed and the full stored list is drawn again, so earlier
                    // pages stay on screen and no row appears twice.
                    integralList.removeAllViews();
                    if (array != null && array.length() > 0) {
                        // The first page after a reset is stored as it is; later pages are joined
                        // onto the stored rows. An empty or missing list leaves integralDetailList
                        // unchanged, but the rows were already cleared above, so only the tip
                        // panel shows.
                        if (integralDetailList == null) {
                            showIntegralDetail(array);//积分详情展示
                            integralDetailList = array;
                        } else {
                            showIntegralDetail(addList(integralDetailList, array));
                            integralDetailList = addList(integralDetailList, array);
                        }
                    } else {
                        tip.setVisibility(View.VISIBLE);
                    }
                } else {//请求数据失败
                    tip.setVisibility(View.VISIBLE);
                }
                // Called on every status so the pull gesture always finishes.
                refreshScrollView.onRefreshComplete();
            }
        };
    }

    /**
     * 往当前列表添加展示列表
     *
     * @param integralDetailList
     * @param array
     */
    private JSONArray addList(JSONArray integralDetailList, JSONArray array) {
        // Builds a new array with the stored rows first and the new page after them. Example: 13
        // stored rows and 5 new ones give 18 slots; i from 0 to 12 copies stored rows, and i from
        // 13 to 17 copies array.opt(i - 13), which is new rows 0 to 4.
        JSONArray temArray = new JSONArray();
        try {
            for (int i = 0; i < (array.length() + integralDetailList.length()); i++) {
                if (i < integralDetailList.length()) {
                    temArray.put(i, integralDetailList.opt(i));
                } else {
                    temArray.put(i, array.opt(i - integralDetailList.length()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temArray;
    }

    /**
     * 积分详情展示，动态生成
     *
     * @param array
     */
    private void showIntegralDetail(JSONArray array) {
        // Each row is inflated with integralList only as the layout parent, without attaching, and
        // is then added by addView in array order.
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < array.length(); i++) {
            View view = inflater.inflate(R.layout.integral_cell, integralList, false);//用来承装积分详情控件
            JSONObject object = array.optJSONObject(i);
            //时间
            TextView date = (TextView) view.findViewById(R.id.date);
            date.setText(object.optString("creatTime"));
            //获得积分
            TextView optIntegral = (TextView) view.findViewById(R.id.opt_integral);
            // A flag of 1 puts a "- " prefix before the value, so point "50" shows as "- 50"; any
            // other flag shows the value unchanged.
            if (1 == object.optInt("flag")) {
                optIntegral.setText("- " + object.optString("point"));
            } else {
                optIntegral.setText(object.optString("point"));
            }
            //积分详情
            TextView integralDesc = (TextView) view.findViewById(R.id.integral_desc);
            integralDesc.setText(object.optString("source"));
            integralList.addView(view);
        }
    }

    //跳转至积分规则界面
    public void gotoIntegralRole(View view) {
        // Opens IntegralRoleActivity on top of this screen; the View argument lets the method
        // serve as a click handler.
        Intent intent = new Intent(CustomerIntegralActivity.this, IntegralRoleActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
