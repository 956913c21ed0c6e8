/*
 * Shows a paged, pull-to-refresh list of recommended products fetched over HTTP, keeping only
 * items whose lease field is Y. taskInit chooses between a fresh load and the next page. A fresh
 * load clears the shared list and resets pageNo to 1. getHotSalesOfRent then sends the GET
 * request, and its callback updates isAll and pageNo and passes the returned array to showDate.
 * showDate appends matches to the same list the adapter was built on, so notifyDataSetChanged is
 * enough to redraw. onPageLoading and onPageLoadingComplete switch between the loading layer, the
 * empty view and the list, and FinishRefresh ends the pull gesture after a short delay.
 */
package com.ralsazo.cbyshare.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.HotSalesAdapter;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotsaleActivity extends BaseActivity {
	private static final String TAG = "HotsaleActivity";
	private PullToRefreshListView refreshListView;
	private HotSalesAdapter adapter;
	/**
	 * Page most recently requested; a fresh load sets it to 1 and the pull-up path adds one to
	 * pick the next page.
	 */
	private int pageNo;
	/**
	 * Sent as the pagesize parameter on every request.
	 */
	private int pageSize = 8;
	/**
	 * Set once the server reports the last page; while true, pulling up only ends the gesture.
	 * Every fresh load resets it to false.
	 */
	private boolean isAll = false;
	/**
	 * Backing list shared with the adapter: showDate appends to it, a fresh load clears it, and
	 * item clicks and the failure callback read it.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private View noDataView;
	private View loadingLayout;
	private ProgressBar progressBar;
	private Button mReloadBtn;
	private ImageButton top_btn;

	/** ************************ 所有activity的生命周期方法 ****************************************** */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hotsalemore);
		noDataView = findViewById(R.id.no_data_hot_sales);
		/** *************************获取Id值*********************************** */
		top_btn = (ImageButton) findViewById(R.id.top_btn);
		TextView title = (TextView) findViewById(R.id.title_muddle_text);
		title.setText("推荐产品");
		/** ***************************控件加载*********************************** */
		this.refreshListView = (PullToRefreshListView) this.findViewById(R.id.refreshListView);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page); a fresh load
		// without network sets DISABLED, and the reload button restores BOTH.
		this.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (SystemUtil.isNetworkConnected(HotsaleActivity.this)) {
					LogUtils.i("getHotSalesOfRent", "pulldown");
					taskInit(true);
				} else {
					refreshListView.onRefreshComplete();
					ToastCenterUtil.errorShowLong(HotsaleActivity.this, "网络异常，请检查网络");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (SystemUtil.isNetworkConnected(HotsaleActivity.this)) {
					SystemUtil.getFooterView(activity, refreshListView, isAll);
					// Nothing is requested once every page is loaded, but FinishRefresh still runs
					// so the pull indicator is dismissed.
					if (isAll) { // 没有更多数据
						new FinishRefresh().execute();
					} else {
						LogUtils.i("getHotSalesOfRent", "pullup");
						taskInit(false);
					}
				} else {
					refreshListView.onRefreshComplete();
					ToastCenterUtil.errorShowLong(HotsaleActivity.this, "网络异常，请检查网络");
				}
			}
		});
		this.adapter = new HotSalesAdapter(HotsaleActivity.this, list);
		this.refreshListView.setAdapter(adapter);
		final ListView listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SystemUtil.getFooterView(activity, refreshListView, isAll);
				// Position counts the header row that the pull-to-refresh list puts above the
				// data, so the data index is one less: tapping position 1 opens list item 0.
				String productId = list.get(position-1).optString("productId");
				StringUtil.skipDetailPage(HotsaleActivity.this, productId);
			}
		});

		// View.OnScrollChangeListener exists only from API 23, so on older devices the back-to-top
		// button never appears.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {   //A listener for the scroll ChangeListener event.
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					// Beyond 500 px of scroll the back-to-top button is shown and its click jumps
					// to the first row; at 500 or less it is hidden. The click listener is set
					// again on each such scroll event.
					if (scrollY > 500) {
						top_btn.setVisibility(View.VISIBLE);
						top_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								listView.setSelection(0);
							}
						});
					} else {
						top_btn.setVisibility(View.GONE);
					}
				}
			});
		}

		loadingLayout = findViewById(R.id.hot_sale_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) this.findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh load without network left pulling disabled, so it is switched back on
				// before retrying.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				taskInit(true);
			}
		});
		Button hotSaleReturn = (Button) findViewById(R.id.back);
		hotSaleReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// First load of page 1 once all views are wired.
		taskInit(true);
	}

	/**
	 * Waits 500 ms off the UI thread, then in onPostExecute ends the refresh gesture and updates
	 * the footer with the current isAll.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Do nothing
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshListView.onRefreshComplete();
			SystemUtil.getFooterView(activity, refreshListView, isAll);
		}
	}

	/**
	 * isStart true means a fresh load from page 1; false means fetch the page after pageNo, unless
	 * isAll says the last page is already loaded.
	 */
	private void taskInit(boolean isStart) {
		if (isStart) {
			if (SystemUtil.isNetworkConnected(this)) {
				// 蒙层
				onPageLoading();
				// Clearing before the request leaves the list empty while page 1 loads, and the
				// failure callback relies on that to choose between the reload button and keeping
				// the rows.
				list.clear();
				isAll = false;
				SystemUtil.getFooterView(activity, refreshListView, isAll);
				pageNo = 1;
				getHotSalesOfRent(pageNo);
			} else {
				// Without network the spinner is swapped for the reload button and pulling is
				// disabled until that button is used.
				mReloadBtn.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				ToastCenterUtil.errorShowLong(HotsaleActivity.this, "网络不给力, 请检查网络");
				refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		} else {
			if (SystemUtil.isNetworkConnected(this)) {
				SystemUtil.getFooterView(activity, refreshListView, isAll);
				if (isAll) {
					// Nothing left to fetch, so only the pull gesture is ended.
					refreshListView.onRefreshComplete();
				} else {
					// pageNo goes up before the request; a failed request lowers it again.
					pageNo++;
					getHotSalesOfRent(pageNo);
				}
			} else {
				refreshListView.onRefreshComplete();
				ToastCenterUtil.errorShowLong(HotsaleActivity.this, "网络异常，请检查网络");
			}
		}
	}

	/**
	 * 功能：获取推荐产品列表
	 * 接口地址：/appNewProduct/AppNewProduct!getHotRecommendProduct
	 * 参数 			描述
	 * page 			当前页
	 * pagesize 		显示条数
	 * areaid 			城市标号
	 */
	private void getHotSalesOfRent(final int pageNo) {
		// pageNo is captured as a final parameter, so each callback acts on the page it asked for
		// even if the field has changed since.
		String url = "http://ios.mobile.che-by.com/appNewProduct/AppNewProduct!getHotRecommendProduct";
		RequestParams params = new RequestParams();
		params.addParameter("page", "" + pageNo);
		params.addParameter("pagesize", "" + pageSize);
		params.addParameter("areaid", "" + SystemUtil.getAreaID(this));
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				LogUtils.i("getHotSalesOfRent获取推荐产品列表"+pageNo, response.toString());
				JSONObject responseSon = response.optJSONObject("response");
				// Status 0 marks a usable reply. Any other status only ends loading, and it shows
				// the empty view only when no rows have been loaded yet.
				int responseStatus = responseSon.optInt("status");
				if (responseStatus == 0) {
					// isAll is set once the current page reaches the total page count reported by
					// the server, so later pulls stop asking for further pages.
					if (pageNo >= responseSon.optJSONObject("allPro").optInt("totalPage")) {
						isAll = true;
					}
					// allPro carries both totalPage and this page's items under list.
					JSONArray data = responseSon.optJSONObject("allPro").optJSONArray("list");
					HotsaleActivity.this.showDate(data);
				} else {
					onPageLoadingComplete(list.isEmpty());
				}
				// Runs for any reply that reaches onSuccess, including a non-zero status, so the
				// refresh indicator is always cleared.
				new FinishRefresh().execute();
			}
			@Override
			public void onFailure() {
				// Example: a failed pull-up for page 3 sets the field back to 2, so the next pull
				// asks for page 3 again; page 1 is never lowered to 0.
				if (pageNo > 1) {
					HotsaleActivity.this.pageNo = pageNo - 1;
				}
				// An empty list means a fresh load failed, so the spinner gives way to the reload
				// button; otherwise the rows already loaded stay visible.
				if (list.isEmpty()) {
					mReloadBtn.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					onPageLoadingComplete(false);
				}
				new FinishRefresh().execute();
				ToastCenterUtil.errorShowLong(HotsaleActivity.this, "网络异常，请检查网络");
			}
		});
	}

	/**
	 * 功能：1、筛选出搜索结果中lease值为Y的商品
	 */
	private void showDate(JSONArray data) {
		LogUtils.i("pull", "pull-isAll:" + isAll);
		// Keeps only items whose lease is exactly Y, in their original order; an item without that
		// field reads as an empty string and is dropped.
		JSONArray leaseJsonArray = new JSONArray();
		for (int k = 0; k < data.length(); k++) {
			String lease = data.optJSONObject(k).optString("lease");
			if (lease.equals("Y")) {
				try {
					// Putting at the current length appends to the end.
					leaseJsonArray.put(leaseJsonArray.length(), data.optJSONObject(k));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// There are three outcomes: new matches are appended, or there are no matches but earlier
		// pages stay shown, or there is nothing at all and the empty view appears. Example: if
		// page 2 returns eight items with none leased after page 1 gave five rows, the list stays
		// visible with those five rows.
		if (leaseJsonArray != null && leaseJsonArray.length() > 0) {
			for (int i = 0; i < leaseJsonArray.length(); i++) {
				JSONObject data2 = leaseJsonArray.optJSONObject(i);
				list.add(data2);
			}
			if (list != null && list.size() > 0) {
				adapter.notifyDataSetChanged();
			}
			onPageLoadingComplete(false);
		} else if (list != null && list.size() > 0) {
			adapter.notifyDataSetChanged();
			onPageLoadingComplete(false);
		} else {
			onPageLoadingComplete(true);
		}
	}

	/**
	 * Hides both the list and the empty view behind the loading layer; only onPageLoadingComplete
	 * brings one of them back.
	 */
	private void onPageLoading() {
		noDataView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * true shows the empty view and false shows the list; the other of the two keeps whatever
	 * visibility it already had.
	 */
	private void onPageLoadingComplete(boolean isEmpty) {
		loadingLayout.setVisibility(View.GONE);
		if (isEmpty) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);
		}
	}
}
