/*
 * Lists a product's reviews with pull-to-refresh paging and five filter tabs in the list header
 * that show per-category counts. getEvaluateByItemId sends the item id, evaluatetype and page,
 * then appends the returned rows to list, clearing it first for page 1. It also refreshes the
 * counts, the footer and the empty-state view. Tab clicks set evaluatetype and go through check,
 * which resets paging, highlights the tab, disables all tabs and reloads; checkAble re-enables
 * them after each response. A "type" extra starts the screen in image-only mode with evaluatetype
 * 5.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.EvaAdapter;
import com.ralsazo.cbyshare.adapter.EvaImageAdapter;
import com.ralsazo.cbyshare.adapter.EvaluateAdapter;
import com.ralsazo.cbyshare.model.EvaImage;
import com.ralsazo.cbyshare.model.EvaItem;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailPageEvaluateActivity extends BaseActivity implements View.OnClickListener {
    LayoutInflater layoutInflater;
    PullToRefreshListView pull_refresh_listview;
    View headView;
    /**
     * Static, so its contents are shared by every instance of this activity and outlive each one.
     */
    public static ArrayList<EvaImage> evaImageList = new ArrayList<EvaImage>();
    EvaImageAdapter eia;
    EvaAdapter ea;
    TextView tv_all;
    TextView tv_good;
    TextView tv_generally;
    TextView tv_bad;
    TextView tv_image;
    /**
     * Next page to request; when it is 1 the next response replaces the list instead of extending
     * it.
     */
    int page = 1;
    /**
     * Filter sent to the server: onClick sets 0 to 4 for tv_all, tv_good, tv_generally, tv_bad and
     * tv_image in that order; 5 is set only by the image-only entry mode.
     */
    int evaluatetype = 0;
    View footerView;
    String cachePath;
    ArrayList<EvaItem> evastorelist = new ArrayList<EvaItem>();
    /**
     * Rows shown by adapter, kept as the raw JSON objects from the response.
     */
    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    EvaluateAdapter adapter;
    LinearLayout llNoData;
    /**
     * Set from the "type" extra and cleared on the first successful response, which it uses to
     * switch once to the image tab.
     */
    boolean isForImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_evaluate);
        cachePath = Environment.getExternalStorageDirectory() + "/chebymall/cacheFileDir";
        setViews();

    }

    private void setViews() {
        // Inflated without a parent and attached later as the list header that holds the filter
        // tabs.
        headView = LayoutInflater.from(this).inflate(R.layout.view_headview_evaluuate, null);
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        eia = new EvaImageAdapter(this, evaImageList);
        ea = new EvaAdapter(this, evastorelist);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts from page 1, so its response replaces the list; when
                // offline it only ends the refresh animation and shows a network-error toast.
                if (SystemUtil.isNetworkConnected(DetailPageEvaluateActivity.this)) {
                    page = 1;
                    getEvaluateByItemId();
                } else {
                    pull_refresh_listview.onRefreshComplete();
                    ToastCenterUtil.errorShowLong(DetailPageEvaluateActivity.this,
                            "网络异常，请检查网络");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (SystemUtil.isNetworkConnected(DetailPageEvaluateActivity.this)) {
                    // type 5 (image-only list) loads no further pages
                    if (evaluatetype != 5) {
                        getEvaluateByItemId();
                    } else {
                        pull_refresh_listview.onRefreshComplete();
                    }
                } else {
                    pull_refresh_listview.onRefreshComplete();
                    ToastCenterUtil.errorShowLong(DetailPageEvaluateActivity.this,
                            "网络异常，请检查网络");
                }
            }
        });

        ((TextView) findViewById(R.id.title_muddle_text)).setText("商品评价");
        findViewById(R.id.title_right_button).setVisibility(View.GONE);
        // Only the presence of the "type" extra matters, not its value.
        if (getIntent().hasExtra("type")) {
            isForImage = true;
        }
        itemId = getIntent().getStringExtra("itemId");

        layoutInflater = getLayoutInflater();
        tv_all = (TextView) headView.findViewById(R.id.tv_all);
        tv_good = (TextView) headView.findViewById(R.id.tv_good);
        tv_generally = (TextView) headView.findViewById(R.id.tv_generally);
        tv_bad = (TextView) headView.findViewById(R.id.tv_bad);
        tv_image = (TextView) headView.findViewById(R.id.tv_image);
        tv_all.setOnClickListener(this);
        tv_good.setOnClickListener(this);
        tv_generally.setOnClickListener(this);
        tv_bad.setOnClickListener(this);
        tv_image.setOnClickListener(this);
        // The tabs live in this header, so they scroll with the list and are in the activity's
        // view tree, where check finds them by id.
        pull_refresh_listview.getRefreshableView().addHeaderView(headView);
        pull_refresh_listview.getRefreshableView().setSelector(R.color.transparent);
        adapter = new EvaluateAdapter(this, list);
        pull_refresh_listview.setAdapter(adapter);
        // Image-only entry shows the loading overlay and loads with evaluatetype 5; the first
        // response then calls check on the image tab, which reloads page 1 with the same type.
        if (isForImage) {
            findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
            page = 1;
            evastorelist.clear();
            ea.notifyDataSetChanged();
            evaluatetype = 5;
            getEvaluateByItemId();
        } else {
            getEvaluateByItemId();
        }
    }

    private void getEvaluateByItemId() {
        RequestParams params = new RequestParams();
        params.addParameter("itemid", SystemUtil.encode(itemId));
        params.addParameter("evaluatetype", evaluatetype + "");
        params.addParameter("page", page + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://mobile.mall.example/appDetail/AppDetailPage!selectAllEvaluateByItemId", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                // Status 0 is success; any other status shows the server's description and leaves
                // the list as it is.
                if (status == 0) {

                    JSONObject response = jsonObject.optJSONObject("response");
                    // Each tab label is a fixed prefix followed by its count, so an allRow of 12
                    // shows the prefix plus 12; a missing count reads as 0 through optInt.
                    int allRow = response.optInt("allRow");
                    tv_all.setText("全部" + allRow);
                    int goodRow = response.optInt("goodRow");
                    tv_good.setText("好评" + goodRow);
                    int generallyRow = response.optInt("generallyRow");
                    tv_generally.setText("中评" + generallyRow);
                    int badRow = response.optInt("badRow");
                    tv_bad.setText("差评" + badRow);
                    int allimageRow = response.optInt("allimageRow");
                    tv_image.setText("有图" + allimageRow);

                    JSONArray array = response.optJSONObject("pageBean").optJSONArray("list");
                    // Page 1 replaces the list and later pages append. Example: page 1 with 10
                    // rows clears the list, adds 10 and moves page to 2, so the next pull-up asks
                    // for page 2.
                    if (page == 1) {
                        list.clear();
                    }
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length() && i < array.length(); i++) {
                            list.add(array.optJSONObject(i));
                        }
                        page = page + 1;
                        setFootVisivle(false);

                    } else if (list.size() > 0) {
                        setFootVisivle(true);
                    } else {
                        setFootVisivle(false);
                    }

                    adapter.notifyDataSetChanged();
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                } else {
                    String description = jsonObject.optString("description");
                    ToastCenterUtil.warningShowShort(DetailPageEvaluateActivity.this, description);
                }
                // Runs for both success and error status so the refresh spinner always stops.
                pull_refresh_listview.onRefreshComplete();
                // The flag is cleared before calling check so the reload that check starts does
                // not switch tabs again.
                if (isForImage) {
                    isForImage = false;
                    check(tv_image.getId());
                }
                checkAble();
            }

            @Override
            public void onFailure() {
                // On failure the list and counts stay unchanged; only the spinner, the loading
                // overlay and the tabs are reset.
                pull_refresh_listview.onRefreshComplete();
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                checkAble();
            }
        });
    }

    /**
     * Removing before adding keeps the footer attached at most once, however often this runs.
     */
    private void setFootVisivle(boolean isShow) {
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.my_footer, null);
        }
        pull_refresh_listview.getRefreshableView().removeFooterView(footerView);
        if (isShow)
            pull_refresh_listview.getRefreshableView().addFooterView(footerView);
    }

    private String itemId;

    /**
     * Sets the filter for the tapped tab and reloads through check; ids other than the five tabs
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_all) {
            evaluatetype = 0;
            check(id);
        } else if (id == R.id.tv_good) {
            evaluatetype = 1;
            check(id);
        } else if (id == R.id.tv_generally) {
            evaluatetype = 2;
            check(id);
        } else if (id == R.id.tv_bad) {
            evaluatetype = 3;
            check(id);
        } else if (id == R.id.tv_image) {
            evaluatetype = 4;
            check(id);
        }
    }

    /**
     * Resets to page 1 and empties the list at once, so rows from the old filter vanish before the
     * reload. All five tabs stay disabled until checkAble runs after the response, so a second tap
     * cannot start an overlapping load. Only the tab with the given id gets the red background and
     * white text.
     */
    void check(int id) {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        tv_all.setBackground(getResources().getDrawable(R.drawable.pink_corner_fill));
        tv_good.setBackground(getResources().getDrawable(R.drawable.pink_corner_fill));
        tv_generally.setBackground(getResources().getDrawable(R.drawable.pink_corner_fill));
        tv_bad.setBackground(getResources().getDrawable(R.drawable.pink_corner_fill));
        tv_image.setBackground(getResources().getDrawable(R.drawable.pink_corner_fill));

        tv_all.setClickable(false);
        tv_good.setClickable(false);
        tv_generally.setClickable(false);
        tv_bad.setClickable(false);
        tv_image.setClickable(false);

        tv_all.setTextColor(getResources().getColor(R.color.black));
        tv_good.setTextColor(getResources().getColor(R.color.black));
        tv_generally.setTextColor(getResources().getColor(R.color.black));
        tv_bad.setTextColor(getResources().getColor(R.color.black));
        tv_image.setTextColor(getResources().getColor(R.color.black));

        TextView tv = (TextView) findViewById(id);
        tv.setBackground(getResources().getDrawable(R.drawable.red_corner_fill));
        tv.setTextColor(getResources().getColor(R.color.white));
        getEvaluateByItemId();
    }

    /**
     * Re-enables all tabs, then disables the one matching evaluatetype so the active filter can't
     * be requested again. Example: evaluatetype 2 leaves tv_generally unclickable; type 5 matches
     * no case, so all five stay clickable.
     */
    void checkAble() {
        tv_all.setClickable(true);
        tv_good.setClickable(true);
        tv_generally.setClickable(true);
        tv_bad.setClickable(true);
        tv_image.setClickable(true);
        switch (evaluatetype) {
            case 0:
                tv_all.setClickable(false);
                break;
            case 1:
                tv_good.setClickable(false);
                break;
            case 2:
                tv_generally.setClickable(false);
                break;
            case 3:
                tv_bad.setClickable(false);
                break;
            case 4:
                tv_image.setClickable(false);
                break;

            default:
                break;
        }
    }
}
