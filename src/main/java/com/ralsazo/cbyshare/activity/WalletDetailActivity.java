/*
 * Lists the user's wallet trades page by page, filtered by All, Income or Expend tabs, and opens a
 * detail screen for a tapped row. getDetails posts the filter and page number and parses each
 * returned trade into a WalletDetail. It appends that to the list the adapter shows. Scrolling to
 * the bottom requests the next page. A tab tap resets the page, clears the list and reloads. A
 * generation counter, requestSeq, is captured by each request's callback so responses belonging to
 * an abandoned filter are ignored. Expenditure details are flattened into one "sign,sum,status;"
 * string that WalletDetailDetailActivity later splits.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.WalletDetailAdapter;
import com.ralsazo.cbyshare.model.WalletDetail;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单明细界面
 *
 */
public class WalletDetailActivity extends BaseActivity implements View.OnClickListener {

    ListView lv_wallet_detail;
    TextView title_muddle_text, tv_down_all, tv_down_income, tv_down_expend;
    ImageView image_back;
    RelativeLayout loading_layout;
    TextView load;
    LinearLayout ll_detail_title_all, ll_detail_title_income,
            ll_detail_title_expend;

    /**
     * This list is the adapter's backing data. Every add or clear is followed by
     * notifyDataSetChanged so the ListView matches it.
     */
    ArrayList<WalletDetail> wdlist = new ArrayList<WalletDetail>();
    WalletDetailAdapter wda;
    /**
     * Page numbers are 1-based. Scrolling to the end increments the page, a tab tap resets it to
     * 1, and a failed request for a page above 1 decrements it.
     */
    int page = 1;
    /**
     * This counter goes up once per page-1 request, so all pages of one filter share a value and
     * any change of filter makes earlier callbacks stale.
     */
    int requestSeq = 0;
    /**
     * An empty string means all trades. The tabs set "income" or "expend", and the value is sent
     * as the "type" parameter.
     */
    String detailType = "";
    boolean isFirst = true;//为true时是第一页，显示加载中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_detail_activity);

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("交易记录");
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        lv_wallet_detail = (ListView) findViewById(R.id.lv_wallet_detail);
        ll_detail_title_all = (LinearLayout) findViewById(R.id.ll_detail_title_all);
        ll_detail_title_income = (LinearLayout) findViewById(R.id.ll_detail_title_income);
        ll_detail_title_expend = (LinearLayout) findViewById(R.id.ll_detail_title_expend);
        ll_detail_title_all.setOnClickListener(this);
        // The active tab is made non-clickable so tapping it again does not clear and reload the
        // same list. Each tab branch re-enables the other two.
        ll_detail_title_all.setClickable(false);


        ll_detail_title_income.setOnClickListener(this);
        ll_detail_title_expend.setOnClickListener(this);
        tv_down_all = (TextView) findViewById(R.id.tv_down_all);
        tv_down_income = (TextView) findViewById(R.id.tv_down_income);
        tv_down_expend = (TextView) findViewById(R.id.tv_down_expend);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The footer is part of the ListView's item count, which the bottom check and the
        // item-click guard below both rely on.
        View view = layoutInflater.inflate(R.layout.my_footer, null);
        lv_wallet_detail.addFooterView(view);
        load = (TextView) view.findViewById(R.id.tv_footer);
        load.setVisibility(View.INVISIBLE);
        load.setOnClickListener(this);

        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        wda = new WalletDetailAdapter(this, wdlist);
        lv_wallet_detail.setAdapter(wda);
        
        lv_wallet_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With the footer attached, its position equals wdlist.size(). For example, 10
				// trades put the footer at position 10, so taps on it are ignored here.
				if (position >= wdlist.size()) {
					return;
				}
				WalletDetail wd = wdlist.get(position);
				Intent i = new Intent(WalletDetailActivity.this, WalletDetailDetailActivity.class);
				// These keys must match the ones WalletDetailDetailActivity reads. "eds" carries
				// the flattened expenditure string built in getDetails.
				i.putExtra("No.", wd.getId());
				i.putExtra("time", wd.getTradeTime());
				i.putExtra("name", wd.getTradeDetailTypeDesc());
				i.putExtra("sum", wd.getSum());
				i.putExtra("status", wd.getStatusDesc());
				i.putExtra("note", wd.getNote());
				i.putExtra("eds", wd.getExpenditionDetails());
				startActivity(i);
			}
		});

        lv_wallet_detail.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The count includes the footer. With 10 trades, count is 11, so the next
                        // page is requested once position 10, the footer, is visible and scrolling
                        // stops.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 判断是否滚动到底部
                            if (scrollState == SCROLL_STATE_IDLE) {
                                page++;
                                getDetails(detailType, page);
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = lv_wallet_detail.getLastVisiblePosition();
            }
        });

        // The first load uses the All filter at page 1, which also moves requestSeq from 0 to 1.
        getDetails(detailType, page);

    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();

        } else if (id == R.id.back) {
            finish();

        } else if (id == R.id.ll_detail_title_all) {
            ll_detail_title_all.setClickable(false);
            ll_detail_title_income.setClickable(true);
            ll_detail_title_expend.setClickable(true);
            tv_down_all.setBackgroundResource(R.color.red);
            tv_down_income.setBackgroundResource(R.color.white);
            tv_down_expend.setBackgroundResource(R.color.white);
            // The list is cleared and notified before the request so old rows vanish immediately.
            // isFirst is set back to true so getDetails shows the loading overlay again.
            page = 1;
            wdlist.clear();
            wda.notifyDataSetChanged();
            detailType = "";
            isFirst = true;
            getDetails(detailType, page);

        } else if (id == R.id.ll_detail_title_income) {
            ll_detail_title_all.setClickable(true);
            ll_detail_title_income.setClickable(false);
            ll_detail_title_expend.setClickable(true);
            tv_down_all.setBackgroundResource(R.color.white);
            tv_down_income.setBackgroundResource(R.color.red);
            tv_down_expend.setBackgroundResource(R.color.white);
            page = 1;
            wdlist.clear();
            wda.notifyDataSetChanged();
            detailType = "income";
            isFirst = true;
            getDetails(detailType, page);

        } else if (id == R.id.ll_detail_title_expend) {
            ll_detail_title_all.setClickable(true);
            ll_detail_title_income.setClickable(true);
            ll_detail_title_expend.setClickable(false);
            tv_down_all.setBackgroundResource(R.color.white);
            tv_down_income.setBackgroundResource(R.color.white);
            tv_down_expend.setBackgroundResource(R.color.red);
            page = 1;
            wdlist.clear();
            wda.notifyDataSetChanged();
            detailType = "expend";
            isFirst = true;
            getDetails(detailType, page);
        }

    }

    /**
     * The parameters shadow the fields of the same name, and callers pass the fields themselves.
     * The callback reads and changes the fields page, isFirst and wdlist, not these parameters.
     */
    public void getDetails(String detailType, int page) {
        if (isFirst) {
            loading_layout.setVisibility(View.VISIBLE);
        }

        RequestParams params = new RequestParams();
        params.addParameter("custid", AppAplication.getInstance().getUserId_2());
        params.addParameter("type", detailType);
        params.addParameter("pageno", page + "");
        params.addParameter("pagesize", "");

        // Only a page-1 request starts a new generation. Later pages reuse the current one, so
        // their responses still count.
        if (page == 1) {
            requestSeq++;
        }
        // The captured seq and page let the callbacks tell which request they answer even after
        // the fields have moved on.
        final int seq = requestSeq;
        final int requestPage = page;

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendMallPostSSLRequest(this,
                "https://ios.mobile.wallet-shop.example:8443/appWallet/AppWallet!getWalletTradeByCondition",
                params, new ICallBack() {
            public void onSuccess(JSONObject jsonObject) {
                // For example, while page 3 of All is pending with seq 1, the user taps Income and
                // requestSeq becomes 2. The late page-3 response then returns here and is not
                // appended to the Income list.
                if (seq != requestSeq) {
                    return;
                }
                String description = jsonObject.optString("description");
                int status = jsonObject.optInt("status");
                // A status of 0 means success. Any other status hides the overlay and shows the
                // server's description as a toast.
                if (status == 0) {

                    JSONObject response = jsonObject.optJSONObject("response");
                    JSONObject object = response.optJSONObject("tradeList");
                    JSONArray list = object.optJSONArray("list");
                    Log.i("list.length()", "list.length()=" + list.length());
                    // Data is shown only when the list has at least one entry and its first
                    // element is not JSON null.
                    if (list.length() > 0 && !list.isNull(0)) {
                        lv_wallet_detail.setVisibility(View.VISIBLE);
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject jo = list.optJSONObject(i);
                            String tradeDetailTypeDesc = jo.optString("tradeDetailTypeDesc");
                            String tradeTime = jo.optString("tradeTime");
                            String tradeOverallType = jo.optString("tradeOverallType");
                            String sum = "";
                            String dstatus = "";
                            String statusDesc = "";
                            // The amount and status fields depend on tradeOverallType. A type
                            // other than "expend" or "income" leaves sum, dstatus and statusDesc
                            // as empty strings.
                            if (tradeOverallType.equals("expend")) {
                                sum = jo.optString("expenditionSum");
                                dstatus = jo.optString("expendStatus");
                                statusDesc = jo.optString("expendStatusDesc");
                            } else if (tradeOverallType.equals("income")) {
                                sum = jo.optString("deposittionSum");
                                dstatus = jo.optString("incomeStatus");
                                statusDesc = jo.optString("incomeStatusDesc");
                            }
                            String id = jo.optString("id");
                            String note = jo.optString("note");


                            // 支出明细拼接为 "渠道,金额,状态;" 的形式
                            String expenditionDetails = "";
                            // For example, two entries with signs a and b, sums 10 and 5 and
                            // status ok give "a,10,ok;b,5,ok;". An absent or empty array leaves
                            // the string empty, which the detail screen treats as having no
                            // breakdown.
                            JSONArray expenditionDetail = jo.optJSONArray("expenditionDetail");
                            if (expenditionDetail != null&&expenditionDetail.length()>0) {
                                for (int j = 0; j < expenditionDetail.length(); j++) {
                                    JSONObject joed = expenditionDetail.optJSONObject(j);
                                    if (joed != null) {
                                        String expendChannelSign = joed.optString("expendChannelSign");
                                        String edsum = joed.optString("sum");
                                        String edstatus = joed.optString("status");
                                        expenditionDetails += expendChannelSign + "," + edsum + "," + edstatus + ";";
                                    }
                                }


                            }

                            WalletDetail wd = new WalletDetail(tradeDetailTypeDesc, tradeTime, tradeOverallType, sum, dstatus, statusDesc, id, note, expenditionDetails);
                            wdlist.add(wd);
                        }
                        // Clearing isFirst after the first non-empty page means later pages load
                        // without the full-screen overlay.
                        isFirst = false;
                        loading_layout.setVisibility(View.GONE);
                        wda.notifyDataSetChanged();
                    } else {
                        // An empty first page hides the list and the overlay. An empty later page
                        // leaves the screen as it was.
                        if (isFirst) {
                            lv_wallet_detail.setVisibility(View.GONE);
                            loading_layout.setVisibility(View.GONE);
                        }

                    }

                } else {
                    loading_layout.setVisibility(View.GONE);
                    ToastCenterUtil.warningShowShort(
                            WalletDetailActivity.this,description);
                }
            }

            // A failure rolls back the page counter, so the next scroll asks for the same page
            // again.
            public void onFailure() {
                Log.i("fail", "fail");
                // The stale check comes before the rollback so a failure from an abandoned filter
                // cannot decrement the current filter's page.
                if (seq != requestSeq) {
                    return;
                }
                if (requestPage > 1) {
                    WalletDetailActivity.this.page--;
                }
                loading_layout.setVisibility(View.GONE);

            }
        });

    }
}
