/*
 * Shows a logged-in customer's monthly rent bills in a pull-to-refresh list, filtered by a time
 * range and a payment status that the user picks from a drop-down overlay, and fetched from the
 * server one page of ten at a time. The filter state (currTime, currStatus) and the paging state
 * (page, isAll) are shared fields: pull gestures, filter choices, the reload button and the
 * payment-finished broadcast all change them and then call getBillByMonthRent. Its callback parses
 * the grouped JSON into the flat monthBills list, which the adapter renders with a month header at
 * the start of each group. FinishRefresh always ends the pull gesture after a short delay. The
 * finish override closes an open filter overlay before it lets the activity close.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.WheelView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity field used as a Context throughout is inherited from BaseActivity, since it is not
 * declared here.
 */
public class Bills4MonthRentActivity extends BaseActivity {
    private PullToRefreshListView refreshListView;
    private List<MonthBill> monthBills = new ArrayList<>();
    private MonthBillListAdapter adapter;
    /**
     * One-based page index sent to the server. It is reset to 1 on every refresh or filter change,
     * raised on pull-up, and lowered again when a request fails, so that a retry asks for the same
     * page.
     */
    private int page = 1;
    /**
     * Becomes true once the last page has arrived. Pull-up then ends the gesture without a
     * request, and the footer helper receives this flag to show the end-of-list state.
     */
    private boolean isAll = false;
    /**
     * Keeps onResume from registering the receiver twice and keeps onDestroy from unregistering a
     * receiver that was never registered.
     */
    private boolean receiverRegistered = false;
    private String custid;
    /**
     * Time filter sent as "time": either a range "start,end" such as "yyyy-01,yyyy-12", or one
     * month "yyyy-MM".
     */
    private String currTime;
    /**
     * Status filter sent as "status". The empty string means all statuses, otherwise it holds
     * unpaidSta or paidSta.
     */
    private String currStatus = "";
    private TextView time_tv;
    private TextView staus_tv;
    private ImageButton time_bt;
    private ImageButton staus_bt;
    private LinearLayout select_layout;
    private LinearLayout select_YM_layout;
    private LinearLayout select_status_layout;
    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private List<String> years = new ArrayList<>();
    private List<String> months = new ArrayList<>();
    private View nodataLayout;
    private View loadingLayout;
    private ProgressBar progressBar; //加载进度条
    private Button mReloadBtn;//重试按钮

    /**
     * Each display label below is paired with the server code on the same row (allTx with allSta
     * and so on). The status item click handler matches the label back to its code.
     */
    private String allTx = "全部状态";
    private String unpaidTx = "未支付";
    private String paidTx = "已支付";
    private String allSta = "";
    private String unpaidSta = "unpaid";
    private String paidSta = "paid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.layout_bill_month_rent);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_muddle_text)).setText("我的账单");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 取出客户id
        custid = SystemUtil.getCustomerID(activity);
        // 客户id不存在则跳转登录页
        if (StringUtil.isEmpty(custid)) {
            // The overlay has not been built at this point, so select_layout is still null and the
            // overridden finish falls through to super.finish().
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            initSelectList();
            nodataLayout = findViewById(R.id.order_nodata_layout);
            refreshListView = (PullToRefreshListView) findViewById(R.id.bills_listView);
            // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next
            // page.
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

            refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (SystemUtil.isNetworkConnected(activity)) {
                        page = 1;
                        getBillByMonthRent();
                    } else {
                        // No request is sent here, so FinishRefresh is the only thing that stops
                        // the refresh indicator.
                        new FinishRefresh().execute();
                        ToastCenterUtil.warningShowLong(activity, Bills4MonthRentActivity.this
                                .getResources().getString(R.string.network_connected_error));
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (SystemUtil.isNetworkConnected(activity)) {
                        // The footer is updated with the current isAll value before the code
                        // decides whether another page exists.
                        SystemUtil.getFooterView(activity, refreshListView, isAll);
                        if (!isAll) {
                            // The page is raised before the request. onFailure and a non-zero
                            // status undo this.
                            page++;
                            getBillByMonthRent();
                        } else {
                            // All pages are already loaded, so the gesture is ended without a
                            // request.
                            new FinishRefresh().execute();
                        }
                    } else {
                        new FinishRefresh().execute();
                        ToastCenterUtil.warningShowLong(activity, Bills4MonthRentActivity.this
                                .getResources().getString(R.string.network_connected_error));
                    }
                }
            });
            SystemUtil.getFooterView(activity, refreshListView, false);
            //初始化加载圈布局
            loadingLayout = findViewById(R.id.order_loading_layout);
            progressBar = (ProgressBar) findViewById(R.id.loading_progress);
            mReloadBtn = (Button) findViewById(R.id.reload_button);
            mReloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the list and tells any existing adapter first, so old rows disappear
                    // before page 1 is fetched again.
                    page = 1;
                    monthBills.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    getBillByMonthRent();
                }
            });
            getBillByMonthRent();
        }
    }

    /**
     * Handles taps on the two filter headers. Both the text and the arrow of one header open the
     * same panel, and showSelectList closes that panel if it is already open.
     */
    public void onClick(View v) {
        LogUtils.i("OnItemSelected-onClick", "onClick");
        switch (v.getId()) {
            case R.id.time_tv:
            case R.id.time_bt:
                showSelectList(true);
                break;
            case R.id.staus_tv:
            case R.id.staus_bt:
                showSelectList(false);
                break;
            default:
                break;
        }
    }

    /**
     * The order of this list is the row order in the status panel. Each row's listener reads its
     * label back by index.
     */
    private List<String> statusList = new ArrayList<>();// 账单状态
    private void initSelectList() {
        time_tv = (TextView) findViewById(R.id.time_tv);
        time_bt = (ImageButton) findViewById(R.id.time_bt);
        staus_tv = (TextView) findViewById(R.id.staus_tv);
        staus_bt = (ImageButton) findViewById(R.id.staus_bt);

        // Both strings use the current date. currYM is always the end of the default range.
        String currY = new SimpleDateFormat("yyyy").format(new Date());
        String currYM = new SimpleDateFormat("yyyy-MM").format(new Date());

        // With a "time" extra the range runs from that value to the current month, and status
        // starts as unpaid. For an extra X, currTime becomes "X,yyyy-MM". Without the extra, the
        // range runs from January of the current year to the current month, with all statuses.
        if(getIntent().hasExtra("time")){
            currTime = getIntent().getStringExtra("time") + "," + currYM;
            staus_tv.setText(unpaidTx);
            currStatus = unpaidSta;
        }else{
            currTime = currY + "-01"+","+currYM;
            staus_tv.setText(allTx);
            currStatus = allSta;
        }
        time_tv.setText(currY+"年 全部");

        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        select_status_layout = (LinearLayout) findViewById(R.id.select_status_layout);
        select_YM_layout = (LinearLayout) findViewById(R.id.select_YM_layout);

        //获取年
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // Years are listed newest first, from the current year down to 2018 inclusive. Index 0 is
        // therefore the current year, which is what setItems selects.
        for (int i = curYear; i >= 2018; i--) {
            years.add(i + "");
        }
        yearWheelView = (WheelView) findViewById(R.id.yearWheelView);
        yearWheelView.setItems(years, 0);

        int currMonth = calendar.get(Calendar.MONTH) + 1;
        //获取月
        months.add("全部");
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                months.add("0" + i);
            } else {
                months.add(i + "");
            }
        }
        LogUtils.i("OnItemSelected", months.size()+months.toString());
        monthWheelView = (WheelView) findViewById(R.id.monthWheelView);
        monthWheelView.setItems(months, 0);
        findViewById(R.id.sel_comfire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selYear = yearWheelView.getSelectedItem();
                String selMonth = monthWheelView.getSelectedItem();
                // "All" expands to the whole chosen year, "Y-01,Y-12". A single month gives just
                // "Y-MM", and its label turns "Y-03" into "Y年 03月".
                if (selMonth.equals("全部")) {
                    currTime = selYear + "-01" + "," + selYear + "-12";
                    time_tv.setText(selYear + "年 " + selMonth);
                } else {
                    currTime = selYear + "-" + selMonth;
                    time_tv.setText(currTime.replace("-", "年 ") + "月");
                }
                LogUtils.i("OnItemSelected-YM", currTime);
                // The overlay closes first, then page is reset so the new filter starts from page
                // 1.
                closeSelectList();
                page = 1;
                getBillByMonthRent();
            }
        });
        findViewById(R.id.sel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts only while the year-month panel is visible. Otherwise the tap is
                // ignored.
                if (select_YM_layout.isShown()) {
                    select_YM_layout.setVisibility(View.GONE);
                    closeSelectList();
                }
            }
        });

        // Starts the status panel empty, so it holds only the rows built below.
        select_status_layout.removeAllViews();
        statusList.add(allTx);
        statusList.add(unpaidTx);
        statusList.add(paidTx);
        for(int i=0;i<statusList.size();i++){
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_bill, null);
            TextView item_tv = (TextView) view.findViewById(R.id.item_tv);
            item_tv.setText(statusList.get(i));
            // The index is copied into a final local so the anonymous listener can capture it.
            final int finalI = i;
            item_tv.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    String selStaTx = statusList.get(finalI);
                    LogUtils.i("OnItemSelected-statusList", selStaTx);
                    // Maps the chosen label to its server code. A label that matches none of the
                    // three leaves currStatus unchanged.
                    if(selStaTx .equals( allTx)){
                        currStatus = allSta;
                    }
                    if(selStaTx .equals( unpaidTx)){
                        currStatus = unpaidSta;
                    }
                    if(selStaTx .equals( paidTx)){
                        currStatus = paidSta;
                    }
                    staus_tv.setText(selStaTx);
                    closeSelectList();
                    page = 1;
                    getBillByMonthRent();
                }
            });
            // The last row hides its divider line. Every other row shows one.
            if(i==statusList.size()-1){
                view.findViewById(R.id.line).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            select_status_layout.addView(view);
        }
    }

    /**
     * Shows the overlay and toggles one panel: the time panel when isTimes is true, the status
     * panel otherwise. If the requested panel is already shown, the whole overlay closes. If not,
     * its header is highlighted, its arrow points up, and the other panel is hidden.
     */
    private void showSelectList(boolean isTimes) {
        LogUtils.i("OnItemSelected-showSelectList", currTime + "&" + currStatus);
        select_layout.setVisibility(View.VISIBLE);
        // Returning true consumes every touch on the overlay, so taps do not reach the list
        // underneath.
        select_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        if (isTimes) {
            if (select_YM_layout.isShown()) {
                closeSelectList();
            } else {
                time_tv.setTextColor(Color.parseColor("#ff8000"));
                time_bt.setImageResource(R.mipmap.bill_up);
                staus_tv.setTextColor(Color.parseColor("#999999"));
                staus_bt.setImageResource(R.mipmap.bill_down);
                select_YM_layout.setVisibility(View.VISIBLE);
                select_status_layout.setVisibility(View.GONE);
            }
        } else {
            if (select_status_layout.isShown()) {
                closeSelectList();
            } else {
                staus_tv.setTextColor(Color.parseColor("#ff8000"));
                staus_bt.setImageResource(R.mipmap.bill_up);
                time_tv.setTextColor(Color.parseColor("#999999"));
                time_bt.setImageResource(R.mipmap.bill_down);
                select_status_layout.setVisibility(View.VISIBLE);
                select_YM_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets both headers to grey with down arrows and hides both panels and the overlay. The
     * confirm button, cancel, status picks, the header toggle and finish all end up here.
     */
    private void closeSelectList() {
        time_tv.setTextColor(Color.parseColor("#999999"));
        time_bt.setImageResource(R.mipmap.bill_down);
        staus_tv.setTextColor(Color.parseColor("#999999"));
        staus_bt.setImageResource(R.mipmap.bill_down);
        select_YM_layout.setVisibility(View.GONE);
        select_status_layout.setVisibility(View.GONE);
        select_layout.setVisibility(View.GONE);
        LogUtils.i("OnItemSelected-closeSelectList", currTime + "&" + currStatus);
    }

    /**
     * Sends one GET for the current filter and page. The callback rebuilds the list on page 1 or
     * appends on later pages, updates isAll, and switches between the list, loading and no-data
     * views.
     */
    private void getBillByMonthRent() {
        try {
            LogUtils.i("OnItemSelected-getData", currTime + "&" + currStatus);
            // Only the first page replaces the list with the full-screen loading view. Later pages
            // keep the list visible under the pull-up indicator.
            if (page == 1) {
                refreshListView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            SystemUtil.getFooterView(activity, refreshListView, false);
            RequestParams params = new RequestParams();
            params.addParameter("custid", custid);
            params.addParameter("status", currStatus);
            params.addParameter("time", currTime);
            params.addParameter("page", page + "");
            // Fixed page size. totalPage from the response is counted in pages of this size.
            params.addParameter("pagesize", "10");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(getApplicationContext(), "http://ios.mobile.rental.example/monthOrder/Month!showMonthlyRentOrderByCustId", params,
                    new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                LogUtils.i("月租账单：", response.toString());
                                // Only status 0 is treated as success. Any other value goes to the
                                // error branch with the server's description.
                                if (response.optInt("status") == 0) {
                                    // A new adapter is created only on page 1, over the same
                                    // monthBills list, so later pages append to it and only
                                    // notify.
                                    if (page == 1) {
                                        monthBills.clear();
                                        adapter = new MonthBillListAdapter(monthBills);
                                        refreshListView.setAdapter(adapter);
                                    }
                                    JSONObject resp = response.optJSONObject("response");
                                    // A missing "response" or "monthOrders" shows the no-data view
                                    // and returns early. The finally block still ends the refresh.
                                    if (resp == null) {
                                        nodataLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.GONE);
                                        return;
                                    }
                                    JSONArray orders = resp.optJSONArray("monthOrders");
                                    if (orders == null) {
                                        nodataLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.GONE);
                                        return;
                                    }
                                    if (orders != null && orders.length() > 0) {
                                        int totalPage = resp.optInt("totalPage");
                                        // The last page is reached when page equals totalPage.
                                        // With totalPage 3, loading page 3 sets isAll, and the
                                        // next pull-up makes no request.
                                        if (totalPage == page) {
                                            isAll = true;
                                        } else {
                                            isAll = false;
                                        }
                                        // Flattens the groups. Each group's "oneMonthOrderList"
                                        // yields one MonthBill per bill, and every bill copies the
                                        // group's timeStr, showStatus and description so the
                                        // adapter can show group headers.
                                        for (int i = 0; i < orders.length(); i++) {
                                            JSONObject object = orders.optJSONObject(i);
                                            JSONArray billArr = object.optJSONArray("oneMonthOrderList");
                                            for (int j = 0; j < billArr.length(); j++) {
                                                JSONObject billObj = billArr.optJSONObject(j);
                                                monthBills.add(new MonthBill(object.optString("timeStr"),
                                                        object.optString("showStatus"), object.optString("oneMonthOrderDesc"),
                                                        billObj.optString("orderNum"), billObj.optString("time"),
                                                        billObj.optString("billNumber"), billObj.optString("payStatus"),
                                                        billObj.optString("startTime"), billObj.optString("lastDays"), billObj.optString("rentPrice")));
                                            }
                                        }
                                        // The array had groups but no bills. Page 1 shows the
                                        // no-data view, and a later page marks the list as
                                        // complete.
                                        if (monthBills.size() == 0) {
                                            refreshListView.setVisibility(View.GONE);
                                            if (page == 1) {
                                                nodataLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                isAll = true;
                                                SystemUtil.getFooterView(activity, refreshListView, isAll);
                                            }
                                        } else {
                                            nodataLayout.setVisibility(View.GONE);
                                            refreshListView.setVisibility(View.VISIBLE);
                                        }
                                        adapter.notifyDataSetChanged();
                                        loadingLayout.setVisibility(View.GONE);
                                    } else {
                                        // An empty "monthOrders" array. The no-data view appears
                                        // only when nothing was loaded before.
                                        if (monthBills.size() == 0) {
                                            if (page == 1) {
                                                nodataLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                isAll = true;
                                                SystemUtil.getFooterView(activity, refreshListView, isAll);
                                            }
                                        }
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Undoes the page++ from pull-up so the same page is requested
                                    // next time. The reload button replaces the spinner in the
                                    // loading view.
                                    if (page > 1) {
                                        page--;
                                    }
                                    DialogUtil.showCustomMsgDialog(activity, response.optString("description"));
                                    progressBar.setVisibility(View.GONE);
                                    mReloadBtn.setVisibility(View.VISIBLE);
                                }
                            } finally {
                                // Runs on every success-callback path, including the early returns
                                // and thrown exceptions, so the pull gesture always ends.
                                new FinishRefresh().execute();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Same page rollback and reload-button switch as the error-status
                            // branch, with a server-error toast instead of a dialog.
                            if (page > 1) {
                                page--;
                            }
                            progressBar.setVisibility(View.GONE);
                            mReloadBtn.setVisibility(View.VISIBLE);
                            ToastCenterUtil.errorShowLong(activity, Bills4MonthRentActivity.this.getResources().getString(R.string.server_error));
                            new FinishRefresh().execute();
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only logged, so the
            // refresh indicator is not stopped on this path.
            LogUtils.i("Exception", e.toString());
        }
    }

    /**
     * Waits 500 ms on a background thread, then on the UI thread ends the pull-to-refresh state
     * and sets the footer from isAll. Every request outcome and every gesture that skips a request
     * goes through it.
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
            SystemUtil.getFooterView(activity, refreshListView, isAll);
        }
    }

    // 账单支付完成广播
    private BroadcastReceiver payBillFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "payBillFinished" action is handled. It resets to page 1, clears the rows
            // and reloads, so paid bills show their new status.
            if (intent.getAction().equals("payBillFinished")) {
                LogUtils.i("payBillFinished", "账单支付完成后刷新页面");
                page = 1;
                monthBills.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getBillByMonthRent();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the activity returns to the foreground. The flag limits
        // registration to once, and onDestroy unregisters the receiver.
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("payBillFinished");
        registerReceiver(payBillFinished, intentFilter);
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(payBillFinished);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The back view and other calls to finish first close an open filter overlay.
        // select_layout is null if the login redirect happened, so that case finishes normally.
        if (select_layout != null && select_layout.isShown()) {
            closeSelectList();
        } else {
            super.finish();
        }
    }

    /**
     * One bill row. The group fields (timeStr, showStatus, oneMonthOrderDesc) repeat on every bill
     * of the same month group.
     */
    class MonthBill {
        private String timeStr;
        private String showStatus;
        private String oneMonthOrderDesc;
        private String orderNum;
        private String time;
        private String billNumber;
        private String payStatus;
        private String startTime;
        private String lastDays;
        private String rentPrice;

        public String getTimeStr() {
            return timeStr;
        }

        public String getShowStatus() {
            return showStatus;
        }

        public String getOneMonthOrderDesc() {
            return oneMonthOrderDesc;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public String getTime() {
            return time;
        }

        public String getBillNumber() {
            return billNumber;
        }

        public String getPayStatus() {
            return payStatus;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getLastDays() {
            return lastDays;
        }

        public String getRentPrice() {
            return rentPrice;
        }

        public MonthBill(String timeStr, String showStatus, String oneMonthOrderDesc, String orderNum, String time, String billNumber, String payStatus, String startTime, String lastDays, String rentPrice) {
            this.timeStr = timeStr;
            this.showStatus = showStatus;
            this.oneMonthOrderDesc = oneMonthOrderDesc;
            this.orderNum = orderNum;
            this.time = time;
            this.billNumber = billNumber;
            this.payStatus = payStatus;
            this.startTime = startTime;
            this.lastDays = lastDays;
            this.rentPrice = rentPrice;
        }
    }

    /**
     * Holds the same list object as monthBills, so clearing or appending to monthBills followed by
     * notifyDataSetChanged updates what is shown.
     */
    class MonthBillListAdapter extends BaseAdapter {

        private List<MonthBill> list;

        public MonthBillListAdapter(List<MonthBill> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            try {
                // 如果没有复用的view，新建一个
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.bill_month_rent, null);
                    // 开放view的焦点
                    convertView.setFocusable(true);
                    viewHolder = new ViewHolder();
                    viewHolder.time_layout = (RelativeLayout) convertView.findViewById(R.id.time_layout);
                    viewHolder.bill_month_time = (TextView) convertView.findViewById(R.id.bill_month_time);
                    viewHolder.topayTips = (TextView) convertView.findViewById(R.id.topayTips);
                    viewHolder.billNo_tv = (TextView) convertView.findViewById(R.id.billNo_tv);
                    viewHolder.bill_staus = (TextView) convertView.findViewById(R.id.bill_staus);
                    viewHolder.bill_createdate = (TextView) convertView.findViewById(R.id.bill_createdate);
                    viewHolder.bill_days = (TextView) convertView.findViewById(R.id.bill_days);
                    viewHolder.bill_price = (TextView) convertView.findViewById(R.id.bill_price);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                MonthBill monthBill = list.get(position);
                // 赋值
                // 先把标志时间显示
                String getTimeStr = monthBill.getTimeStr();
                // A month header is shown only when timeStr differs from the previous row's. For
                // rows with timeStr A, A, B, headers appear on rows 0 and 2.
                if (position > 0 && getTimeStr.equals(monthBills.get(position - 1).getTimeStr())) {
                    viewHolder.time_layout.setVisibility(View.GONE);
                } else {
                    viewHolder.time_layout.setVisibility(View.VISIBLE);
                    viewHolder.bill_month_time.setText(getTimeStr);
                }
                // The tip appears only when showStatus is "Y" and the description is not empty. It
                // is then shown in parentheses.
                if (monthBill.getShowStatus().equals("Y")) {
                    viewHolder.topayTips.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(monthBill.getOneMonthOrderDesc())) {
                        viewHolder.topayTips.setText("(" + monthBill.getOneMonthOrderDesc() + ")");
                    } else {
                        viewHolder.topayTips.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.topayTips.setVisibility(View.GONE);
                }

                String ordernum = monthBill.getOrderNum();
                String time = monthBill.getTime();

                viewHolder.billNo_tv.setText(monthBill.getBillNumber());
                // Each visible field gets its own listener carrying this row's order number and
                // time, so a tap anywhere on those fields opens the same bill detail.
                viewHolder.billNo_tv.setOnClickListener(new BillDetailListener(ordernum, time));

                viewHolder.bill_staus.setText(monthBill.getPayStatus());
                // Text containing "完成" (complete) or "已" (already) is drawn grey. Any other status
                // is drawn red as unpaid.
                if (monthBill.getPayStatus().contains("完成") || monthBill.getPayStatus().contains("已")) {
                    viewHolder.bill_staus.setTextColor(Color.parseColor("#666666"));// 正常灰色
                } else {
                    viewHolder.bill_staus.setTextColor(Color.parseColor("#f53131"));// 未付款红色
                }
                viewHolder.bill_staus.setOnClickListener(new BillDetailListener(ordernum, time));

                viewHolder.bill_createdate.setText(monthBill.getStartTime());
                viewHolder.bill_createdate.setOnClickListener(new BillDetailListener(ordernum, time));
                viewHolder.bill_days.setText(monthBill.getLastDays());
                viewHolder.bill_days.setOnClickListener(new BillDetailListener(ordernum, time));
                viewHolder.bill_price.setText(monthBill.getRentPrice());
                viewHolder.bill_price.setOnClickListener(new BillDetailListener(ordernum, time));
            } catch (Exception e) {
                // Binding errors are only logged, and the row is still returned, possibly only
                // partly filled.
                LogUtils.i("列表数据适配异常！", e.toString());
            }
            return convertView;
        }

        /**
         * Opens BillDetailActivity with the "ordernum" and "time" extras captured when the row was
         * bound.
         */
        class BillDetailListener implements View.OnClickListener {
            private String ordernum;
            private String time;

            public BillDetailListener(String ordernum, String time) {
                this.ordernum = ordernum;
                this.time = time;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BillDetailActivity.class);
                intent.putExtra("ordernum", ordernum);
                intent.putExtra("time", time);
                startActivity(intent);
            }
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            RelativeLayout time_layout;
            TextView bill_month_time;
            TextView topayTips;
            TextView billNo_tv;
            TextView bill_staus;
            TextView bill_createdate;
            TextView bill_days;
            TextView bill_price;
        }
    }


}
