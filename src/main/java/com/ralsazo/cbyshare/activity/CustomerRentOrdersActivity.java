/*
 * Shows the signed-in customer's rental orders in a pull-to-refresh list, filtered by one of four
 * status tabs, and loads them one page at a time from a server endpoint. Tab clicks, pull
 * gestures, a "showAll" broadcast, onResume and a finished delete or cancel all lead to
 * getOrdersByCustid. That method tags each request with a sequence number, page and status, so
 * only the newest response is applied. Parsed RentOrder objects are appended to rentOrders, a list
 * the inner adapter holds by reference, and each row turns its action buttons on from the order's
 * permissionButton array. The static fields p, replace_p and showAll are visible to other code: p
 * and replace_p record a tapped row, and showAll asks onResume to reload.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.RentOrder;
import com.ralsazo.cbyshare.model.RentOrder.Callback;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备租借订单查询
 */
public class CustomerRentOrdersActivity extends BaseActivity implements OnRefreshListener2<ListView>, OnClickListener
{
	private TextView titleMuddleText;
	private Button backButton;
	private Button all_btn;
	private View all_underline;
	private Button inlease_btn;
	private View inlease_underline;
	private Button unpaid_btn;
	private View unpaid_underline;
	private Button overlease_btn;
	private View overlease_underline;
	/**
	 * Shown instead of the list when page 1 returns no usable order data.
	 */
	private View nodataLayout;
	/**
	 * Works in Mode.BOTH, so a pull down reloads page 1 and a pull up requests the next page.
	 */
	private PullToRefreshListView refreshListView;
	private RentOrderListAdapter adapter;
	/**
	 * Covers the list while page 1 is loading. On an error, this layout stays up and the reload
	 * button inside it becomes visible.
	 */
	private View loadingLayout;
	private ProgressBar progressBar;
	private Button mReloadBtn;

	/**
	 * Read once in onCreate. If it is empty, the screen goes to login and no request is ever made.
	 * getView re-reads it for each row before it is used in the delete and cancel calls.
	 */
	private String custid;
	/**
	 * 分享单刷新 的位置 0表示列表中第0个
	 */
	public static int p = -1;
	/**
	 * 换租单刷新 的位置 0表示列表中第0个
	 */
	public static int replace_p = -1;
	/**
	 * Id of the highlighted tab button. It starts at 0, which matches no tab, so the first
	 * performClick in onCreate always passes the "already selected" guard in onClick.
	 */
	private int mSelectedId = 0;
	/**
	 * This one list object is kept for the whole life of the screen. Page 1 clears it and later
	 * pages append to it. Because each adapter wraps this same object, appending and then calling
	 * notifyDataSetChanged is enough to update the rows.
	 */
	private List<RentOrder> rentOrders = new ArrayList<RentOrder>();
	/**
	 * Status filter sent in the orderstatus query parameter: "all", "inlease", "nopaid" or
	 * "overlease". It is set when a tab is clicked and may first come from the launching intent.
	 */
	private String orderStatus;
	/**
	 * One-based page sent as the "page" parameter. It is reset to 1 on every tab change and full
	 * reload, and increased only by a pull-up.
	 */
	private int pageNo = 1;
	/**
	 * Incremented before each request. A response whose captured number no longer equals this
	 * value is ignored, so when two requests overlap, only the later one changes the list.
	 */
	private int requestSeq = 0;
	/**
	 * True once the page just loaded equals the server's totalPage. While it is true, a pull-up
	 * only ends the refresh animation and does not request another page.
	 */
	private boolean isAll = false;
	/**
	 * Static flag read in onResume. When it is set and the current tab is all, inlease or nopaid,
	 * the screen switches to the all tab, reloads page 1 and clears the flag.
	 */
	public static boolean showAll;

	// 页面销毁后不再接受订单的相关通知
	private BroadcastReceiver myReloadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the "showAll" action is registered in onCreate. The first branch uses p, which
			// the evaluate button of a row sets. Checking p against the list size stops a stale
			// index from touching a different or missing row.
			if (intent.getAction().equals("showAll"))
			{
				// p is set by the 评价 button in the list, so a "showAll" broadcast with a valid
				// position marks that row as evaluated at once and then reloads page 1 from the
				// server. p is cleared after use, so a later broadcast does not reuse the index.
				if (p >= 0 && p < rentOrders.size())
				{
					rentOrders.get(p).setIsEvaluate("1");
					p = -1;
					adapter.notifyDataSetChanged();
					LogUtils.i("接收广播", "showAllsendBroadcast4shareOrder");
					pageNo = 1;
					getOrdersByCustid();
				}
				else if (intent.hasExtra("refreshOrders"))
				{
					LogUtils.i("接收广播", "refreshOrders--" + intent.getStringExtra("refreshOrders"));
					pageNo = 1;
					getOrdersByCustid();
				}

			}

		}
	};

	/**
	 * The order matters here. All views and the receiver are bound before the tab performClick,
	 * because that click at once calls taskInit and the network request, which use these views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customer_rent_order);
		titleMuddleText = (TextView)findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("我的共享订单");
		backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		all_btn = (Button)findViewById(R.id.all_btn);
		all_underline = findViewById(R.id.all_underline);
		inlease_btn = (Button)findViewById(R.id.inlease_btn);
		inlease_underline = findViewById(R.id.inlease_underline);
		unpaid_btn = (Button)findViewById(R.id.unpaid_btn);
		unpaid_underline = findViewById(R.id.unpaid_underline);
		overlease_btn = (Button)findViewById(R.id.overlease_btn);
		overlease_underline = findViewById(R.id.overlease_underline);
		nodataLayout = findViewById(R.id.order_nodata_layout);

		// 动态注册广播
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered even when the user is not logged in and the screen finishes
		// at once. onDestroy unregisters it in both cases.
		intentFilter.addAction("showAll");
		registerReceiver(myReloadReceiver, intentFilter);

		refreshListView = (PullToRefreshListView)findViewById(R.id.orders_integral);
		refreshListView.setMode(Mode.BOTH);
		loadingLayout = findViewById(R.id.order_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(this);

		refreshListView.setOnRefreshListener(this);
		// Starts with the footer in its not-at-end state, because nothing has been loaded yet.
		SystemUtil.getFooterView(activity, refreshListView, false);

		// 获取用户id
		custid = SystemUtil.getCustomerID(this);
		// Without a customer id nothing can be queried. Login is opened, this screen is finished,
		// and orderStatus stays null.
		if (StringUtil.isEmpty(custid))
		{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		else
		{
			// 获取传进来的值
			if (getIntent().hasExtra("orderStatus"))
			{
				orderStatus = getIntent().getStringExtra("orderStatus");
			}

			// Chooses the first tab from the intent extra. Any missing or unknown value falls
			// through to the all tab. Because performClick goes through onClick, this one call
			// sets the highlight, resets pageNo and starts the first load.
			if ("inlease".equals(orderStatus))
			{
				inlease_btn.performClick();
			}
			else if ("overlease".equals(orderStatus))
			{
				overlease_btn.performClick();
			}
			else if ("nopaid".equals(orderStatus))
			{
				unpaid_btn.performClick();
			}
			else
			{
				all_btn.performClick();
			}
		}
	}

	/**
	 * Builds the query URL with custid and the status filter in the query string.
	 * getOrdersByCustid sends custid and page again as request parameters.
	 */
	private String getUrl(String orderStatus)
	{
		String url = "https://ios.mobile.orders.example/appNewOrder/AppNewOrder!showAllLeaseOrderListByStatus?"
				+ "custid=" +  custid + "&orderstatus=" + orderStatus;
		return url;
	}

	/**
	 * Handles the back and reload buttons and all four tabs. Each tab case runs the same steps: it
	 * clears isAll, highlights its own button and underline, resets pageNo to 1, stores its status
	 * string and loads if a network is available.
	 */
	@Override
	public void onClick(View v)
	{
		// The state list colours every tab except the selected one. The selected tab gets plain
		// red instead.
		ColorStateList csl = getResources().getColorStateList(R.color.orderlist_toolbar);
		switch (v.getId())
		{
		case R.id.reload_button:
			if (!SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
			{
				ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
			}
			else
			{
				taskInit();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.all_btn:
			// Tapping the tab that is already selected does nothing. The same guard in the other
			// three tab cases prevents a repeated reload of the same filter.
			if (mSelectedId != R.id.all_btn)
			{
				isAll = false;
				mSelectedId = R.id.all_btn;
				all_btn.setTextColor(Color.RED);
				inlease_btn.setTextColor(csl);
				unpaid_btn.setTextColor(csl);
				overlease_btn.setTextColor(csl);
				all_underline.setVisibility(View.VISIBLE);
				inlease_underline.setVisibility(View.GONE);
				unpaid_underline.setVisibility(View.GONE);
				overlease_underline.setVisibility(View.GONE);
				// Page 1 makes the next successful response clear the old list and attach a new
				// adapter, so rows from the previous filter are not kept.
				pageNo = 1;
				orderStatus = "all";
				// When offline, the tab still looks selected and orderStatus has changed, but the
				// list still shows the previous tab's data until a reload succeeds.
				if (!SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
				{
					ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
				}
				else
				{
					taskInit();
				}
			}
			break;
		case R.id.inlease_btn:
			if (mSelectedId != R.id.inlease_btn)
			{
				isAll = false;
				mSelectedId = R.id.inlease_btn;
				all_btn.setTextColor(csl);
				inlease_btn.setTextColor(Color.RED);
				unpaid_btn.setTextColor(csl);
				overlease_btn.setTextColor(csl);
				all_underline.setVisibility(View.GONE);
				inlease_underline.setVisibility(View.VISIBLE);
				unpaid_underline.setVisibility(View.GONE);
				overlease_underline.setVisibility(View.GONE);
				pageNo = 1;
				orderStatus = "inlease";
				if (!SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
				{
					ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
				}
				else
				{
					taskInit();
				}
			}
			break;
		case R.id.unpaid_btn:
			if (mSelectedId != R.id.unpaid_btn)
			{
				isAll = false;
				mSelectedId = R.id.unpaid_btn;
				all_btn.setTextColor(csl);
				inlease_btn.setTextColor(csl);
				unpaid_btn.setTextColor(Color.RED);
				overlease_btn.setTextColor(csl);
				all_underline.setVisibility(View.GONE);
				inlease_underline.setVisibility(View.GONE);
				unpaid_underline.setVisibility(View.VISIBLE);
				overlease_underline.setVisibility(View.GONE);
				pageNo = 1;
				orderStatus = "nopaid";
				if (!SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
				{
					ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
				}
				else
				{
					taskInit();
				}
			}
			break;
		case R.id.overlease_btn:
			if (mSelectedId != R.id.overlease_btn)
			{
				isAll = false;
				mSelectedId = R.id.overlease_btn;
				all_btn.setTextColor(csl);
				inlease_btn.setTextColor(csl);
				unpaid_btn.setTextColor(csl);
				overlease_btn.setTextColor(Color.RED);
				all_underline.setVisibility(View.GONE);
				inlease_underline.setVisibility(View.GONE);
				unpaid_underline.setVisibility(View.GONE);
				overlease_underline.setVisibility(View.VISIBLE);
				pageNo = 1;
				orderStatus = "overlease";
				if (!SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
				{
					ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
				}
				else
				{
					taskInit();
				}
			}
			break;
		}
	}
	
	/**
	 * Starts a full-screen load: it shows the loading layout, then either requests data or, when
	 * offline, hides the spinner and shows the reload button.
	 */
	private void taskInit() {
		loadingLayout.setVisibility(View.VISIBLE);
				
		// This repeats the check onClick already made, because the reload button reaches this
		// method directly and state may have changed since the tab click.
		if (SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
		{
			mReloadBtn.setVisibility(View.GONE);
			getOrdersByCustid();
		} else {
			mReloadBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * A pull-down restarts from page 1. When offline, FinishRefresh still has to run, or the
	 * pull-to-refresh header would stay in its refreshing state.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		if (SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
		{
			pageNo = 1;
			getOrdersByCustid();
		}
		else
		{
			// The toast is shown at once, while the header closes about half a second later from
			// FinishRefresh.
			new FinishRefresh().execute();
			ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
		}
	}

	/**
	 * A pull-up asks for the next page only while isAll is false. For example, with totalPage 3
	 * and pageNo 3, isAll is true and this pull only closes the footer.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		if (SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
		{
			// Updates the footer for the current isAll before deciding. getOrdersByCustid later
			// switches it back to the not-at-end state for the new request.
			SystemUtil.getFooterView(activity, refreshListView, isAll);
			if (!isAll)
			{
				pageNo ++;
				getOrdersByCustid();
			}
			else
			{
				new FinishRefresh().execute();
			}
		}
		else
		{
			new FinishRefresh().execute();
			ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
		}	
	}
	
	/**
	 * 下拉 上拉刷新 
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Runs on a background thread so the pause does not block the UI. An interrupt only cuts
		 * the wait short.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			try	{
				Thread.sleep(500);
			}catch (InterruptedException e)	{
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// onPostExecute runs on the main thread. It ends the refresh animation and sets the
			// footer from isAll as it is when the task ends.
			refreshListView.onRefreshComplete();
			SystemUtil.getFooterView(activity, refreshListView, isAll);
		}
	}
	
	/**
	 * Sends one page request and applies its response. The response handlers and the button
	 * callbacks all reach the list through rentOrders, adapter and the shared paging fields.
	 */
	private void getOrdersByCustid() {
		// Only a first-page load hides the list behind the loading layout. Later pages keep the
		// existing rows visible while the footer works.
		if(pageNo == 1){
			refreshListView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
		// While a request is in flight the footer never shows the end state. The response may set
		// it again through isAll.
		SystemUtil.getFooterView(activity, refreshListView, false);
		
		RequestParams params = new RequestParams();		
		params.addParameter("custid", custid);
		params.addParameter("page", pageNo+"");
		
		// Captures the request's identity. For example, suppose a tab click sends request 4 for
		// "inlease" page 1, and a pull-down then sends request 5. When request 4 answers, seq is 4
		// and requestSeq is 5, so it is dropped and FinishRefresh still runs.
		final int seq = ++requestSeq;
		final int reqPage = pageNo;
		final String reqStatus = orderStatus;
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getApplicationContext(),
				getUrl(orderStatus), params, new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						LogUtils.i("订单URL" + pageNo, getUrl(orderStatus));
						try {
							LogUtils.i("共享订单：", jsonObject.toString());
							// All three checks are needed. The sequence number covers overlapping
							// loads of the same page, and the page and status checks cover a
							// response that arrives after pageNo or orderStatus was changed
							// without a new request.
							if (seq != requestSeq || reqPage != pageNo || !TextUtils.equals(reqStatus, orderStatus)) {
								return;
							}

							// A status of 0 means success. A missing status also reads as 0
							// through optInt, so it takes this branch and then depends on
							// "response" being present.
							if (jsonObject.optInt("status") == 0) {
								// Page 1 replaces the old data. The list is cleared and a new
								// adapter over the same list is attached, which also scrolls the
								// ListView back to its first row.
								if (pageNo == 1) {
									rentOrders.clear();
									adapter = new RentOrderListAdapter(activity, rentOrders);
									refreshListView.setAdapter(adapter);
								}
								// When there is no response object or no orderLists array, the
								// no-data layout is shown. The return still reaches the finally
								// block, which closes the refresh animation.
								JSONObject jsonObject2 = jsonObject.optJSONObject("response");
								if(null == jsonObject2){
									nodataLayout.setVisibility(View.VISIBLE);
									loadingLayout.setVisibility(View.GONE);
									return;
								}
								JSONArray orders = jsonObject2.optJSONArray("orderLists");
								if(null == orders){
									nodataLayout.setVisibility(View.VISIBLE);
									loadingLayout.setVisibility(View.GONE);
									return;
								}	
								if (null != orders && orders.length() > 0) {
									
									// totalPage arrives as a string and is parsed here. Comparing
									// the Integer with the int pageNo unboxes it, so "3" with
									// pageNo 3 sets isAll to true and any other pair sets it to
									// false.
									Integer totalPage = Integer.valueOf(""+jsonObject2.optString("totalPage"));
									
									if(totalPage == pageNo){
										isAll = true;
									}else{
										isAll = false;
									}
									// Each order yields one RentOrder. Every order is expected to
									// carry a non-empty singleOrderDetailList and an
									// orderPriceparams object.
									for (int i = 0; i < orders.length(); i++) 
									{
										JSONObject singleOrderInfo = orders.optJSONObject(i);
										// Only the first entry of the detail list is read, so an
										// order with several detail entries shows the item, prices
										// and amounts of that first entry alone.
										JSONObject singleOrderDetail = singleOrderInfo.optJSONArray("singleOrderDetailList").optJSONObject(0);
																				
										// The arguments are positional and must match the
										// RentOrder constructor order exactly. Most come from the
										// detail entry, a few come from the order itself, and
										// nickName comes from the response object, so it is the
										// same for every order on the page.
										rentOrders.add(new RentOrder(
												singleOrderDetail.optString("amount"),
												singleOrderDetail.optString("allLeasePrice"),
												singleOrderDetail.optString("lastDaysStr"), 
												singleOrderDetail.optString("itemCode"), 
												singleOrderDetail.optString("description"), 
												singleOrderDetail.optString("adapterCar"),
												singleOrderDetail.optString("price"), 
												singleOrderDetail.optString("imageUrl"), 
												singleOrderDetail.optString("chitemCode"), 
												singleOrderDetail.optString("leasePrice"), 
												singleOrderInfo.optString("orderBorn"), 
												singleOrderDetail.optString("installPrice"), 
												singleOrderInfo.optString("orderNum"), 
												singleOrderInfo.optInt("orderState"),
												jsonObject2.optString("nickName"), 
												singleOrderInfo.optString("orderSum"), 
												singleOrderInfo.optJSONObject("orderPriceparams").optString("freightprice"), 
												singleOrderDetail.optString("isEvaluate"),
												singleOrderDetail.optString("installAmount"),
												singleOrderInfo.optJSONArray("permissionButton"),
												singleOrderInfo.optString("replacementOrderNum"),
												singleOrderInfo.optString("parentOrderNum"),
												singleOrderInfo.optString("showVIPCardAfterPagFlag")));
									}
								
									if (rentOrders.size() == 0) {
										refreshListView.setVisibility(View.GONE);
										if (pageNo == 1) {
											nodataLayout.setVisibility(View.VISIBLE);
										} else {
											isAll = true;
											SystemUtil.getFooterView(activity,
													refreshListView, isAll);
										}
									} else {
										nodataLayout.setVisibility(View.GONE);
										refreshListView.setVisibility(View.VISIBLE);
									}
									adapter.notifyDataSetChanged();
									loadingLayout.setVisibility(View.GONE);
								} else {
									// The server returned an empty orderLists array. On page 1
									// with no rows, the no-data layout is shown. On a later page
									// with no rows, the list is marked complete so the footer
									// shows its end state.
									if (rentOrders.size() == 0) {
										if (pageNo == 1) {
											nodataLayout.setVisibility(View.VISIBLE);
										} else {
											isAll = true;
											SystemUtil.getFooterView(activity,
													refreshListView, isAll);
										}
									}
									loadingLayout.setVisibility(View.GONE);
								}
							} else {
								// Any non-zero status shows the server's description text, hides
								// the spinner and offers the reload button. The rows already
								// loaded stay in place.
								DialogUtil.showCustomMsgDialog(activity, jsonObject.optString("description"));
								progressBar.setVisibility(View.GONE);
								mReloadBtn.setVisibility(View.VISIBLE);
							}

						} finally {
							// Runs on every path out of onSuccess, including the early returns for
							// stale responses and missing data, so the pull-to-refresh header or
							// footer is always closed.
							new FinishRefresh().execute();
						}
					}

					// A transport failure leaves rentOrders untouched. The user sees an error
					// toast and the reload button, and the refresh animation is closed.
					@Override
					public void onFailure() {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						ToastCenterUtil.errorShowLong(CustomerRentOrdersActivity.this,getResources().getString(R.string.server_error));
						new FinishRefresh().execute();
					}
				});
	}
	
	/**
	 * Handles a reload request left in showAll. The flag is cleared only inside the status check,
	 * so with the overlease tab selected it stays set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (showAll) {
			if (orderStatus.equals("all") || orderStatus.equals("inlease") || orderStatus.equals("nopaid")) {
				// If another tab was selected, this click already starts a request through
				// taskInit. The explicit page-1 load below then raises requestSeq, so only the
				// second response is applied. If "all" was already selected, the click does
				// nothing and only the explicit load runs.
				all_btn.performClick();
				if (!SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this)) {
					ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
				} else {
					pageNo = 1;
					getOrdersByCustid();
				}
				showAll = false;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// The receiver was registered in onCreate and is removed here, so no order broadcast
		// reaches a destroyed screen.
		super.onDestroy();
		if (myReloadReceiver != null)
		{
			unregisterReceiver(myReloadReceiver);
		}
	}

	/**
	 * Adapter over the activity's rentOrders list. It shares that list by reference, and getView
	 * reads and writes several activity fields, so it only works as an inner class of this screen.
	 */
	class RentOrderListAdapter extends BaseAdapter
	{
		private Context mContext;
		/**
		 * The same list object as rentOrders, not a copy, so appends made by getOrdersByCustid
		 * show up after notifyDataSetChanged.
		 */
		private List<RentOrder> list;

		public RentOrderListAdapter(Context context, List<RentOrder> shareOrders)
		{
			mContext = context;
			list = shareOrders;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			// An index past the end returns null rather than throwing. Negative positions are not
			// checked.
			if (position < list.size())
				return list.get(position);
			return null;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the id, so ids are only stable until the list is
			// reloaded.
			return position;
		}

		/**
		 * Binds one order to a row. Every setting a row may change is written on every call,
		 * because convertView may be a row last used for another order.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				ViewHolder viewHolder;
				// 缓存机制
				if (convertView == null)
				{
					// The row is inflated without a parent, so the layout root gets default layout
					// parameters from the ListView rather than from the parent.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.rent_order_cell, null);
					convertView.setFocusable(true);
					viewHolder = new ViewHolder();
					viewHolder.orderNo = (TextView) convertView.findViewById(R.id.orderNo_textview);
					viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
					viewHolder.orderCreateDate = (TextView) convertView.findViewById(R.id.order_createdate);
					viewHolder.orderdetail_rent_img = (ImageView) convertView.findViewById(R.id.orderdetail_rent_img);
					viewHolder.orderdetail_item_info = (TextView) convertView.findViewById(R.id.orderdetail_item_info);
					viewHolder.order_rent = (TextView) convertView.findViewById(R.id.order_rent);
					viewHolder.order_rent_num = (TextView) convertView.findViewById(R.id.order_rent_num);
					viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
					viewHolder.pay_layout = (LinearLayout) convertView.findViewById(R.id.pay_layout);
					viewHolder.order_rent_sum = (TextView) convertView.findViewById(R.id.order_rent_sum);
					viewHolder.anzhuang_price = (TextView) convertView.findViewById(R.id.anzhuang_price);
					viewHolder.anzhuang_num = (TextView) convertView.findViewById(R.id.anzhuang_num);
					viewHolder.price_sum = (TextView) convertView.findViewById(R.id.price_sum);
					viewHolder.freight_price = (TextView) convertView.findViewById(R.id.freight_price);
					viewHolder.replace_btn = (Button) convertView.findViewById(R.id.replace_btn);
					viewHolder.operate_btn = (Button) convertView.findViewById(R.id.operate_btn);
					viewHolder.buy_btn = (Button) convertView.findViewById(R.id.buy_btn);
					viewHolder.cancel_btn = (Button) convertView.findViewById(R.id.cancel_btn);
					viewHolder.replaceOrder = (RelativeLayout) convertView.findViewById(R.id.replaceOrder);
					viewHolder.replaceOrderTxt = (TextView) convertView.findViewById(R.id.replaceOrderTxt);
					viewHolder.replaceOrderImg = (ImageView) convertView.findViewById(R.id.replaceOrderImg);

					// Caching the looked-up child views on the row lets a recycled row skip the
					// findViewById calls.
					convertView.setTag(viewHolder);
				}
				else
				{
					viewHolder = (ViewHolder) convertView.getTag();
				}

				final RentOrder rentOrder = list.get(position);
				viewHolder.orderNo.setText(rentOrder.getOrderNum());
				viewHolder.orderCreateDate.setText(rentOrder.getOrderBorn());
				// Tapping the image opens the item page using the order's chitemCode.
				ImageLoader.getInstance().displayImage(rentOrder.getImageUrl(), viewHolder.orderdetail_rent_img, VolleyUtil.options);
				viewHolder.orderdetail_rent_img.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						StringUtil.skipDetailPage(CustomerRentOrdersActivity.this, rentOrder.getChitemCode());
					}
				});
				// Money fields go through StringUtil.formateDouble. Amounts are shown with an "X"
				// prefix, and the rent is shown per day.
				viewHolder.orderdetail_item_info.setText(rentOrder.getDescription() + "\n" + rentOrder.getAdapterCar());
				viewHolder.order_rent.setText("¥ " + StringUtil.formateDouble(rentOrder.getLeasePrice()) + "/天");
				viewHolder.order_rent_num.setText("X" + rentOrder.getAmount());
				viewHolder.product_price.setText("¥ " + StringUtil.formateDouble(rentOrder.getPrice()));
				viewHolder.order_rent_sum.setText("¥ " + StringUtil.formateDouble(rentOrder.getAllLeasePrice()));
				viewHolder.anzhuang_price.setText("¥ " + StringUtil.formateDouble(rentOrder.getInstallPrice()));
				viewHolder.anzhuang_num.setText("X" + rentOrder.getInstallAmount());
				viewHolder.price_sum.setText("¥ " + StringUtil.formateDouble(rentOrder.getOrderSum()));
				viewHolder.freight_price.setText("(含运费¥ " + StringUtil.formateDouble(rentOrder.getFreight_price()) + ")");

				// 订单状态及操作数据
				int orderState = rentOrder.getOrderState();
				// Reloads the customer id into the activity field for each row. The delete and
				// cancel callbacks below pass this field to the server.
				custid = SystemUtil.getCustomerID(mContext);

				// Each flag marks that one button slot has already been claimed for this row. The
				// first granted permission for a slot sets its text and click action, and later
				// permissions for that slot cannot change it.
				boolean buyBtn_used = false;
				boolean cancelBtn_used = false;
				boolean replaceBtn_used = false;
				boolean operateBtn_used = false;

				// Rows are recycled. pay_layout is reset every time, so only state 17 shows it.
				// The action buttons are also hidden here, and only the evaluate branch or a granted
				// permission shows them again.
				viewHolder.pay_layout.setVisibility(View.GONE);
				viewHolder.buy_btn.setVisibility(View.GONE);
				viewHolder.operate_btn.setVisibility(View.GONE);
				viewHolder.replace_btn.setVisibility(View.GONE);
				viewHolder.cancel_btn.setVisibility(View.GONE);
				// Each order state gets a label and colour. State 17 alone also shows the payment
				// breakdown, and states 20 and 4 also set up the evaluate button. Any other state
				// keeps all four buttons hidden here.
				if (orderState == 5)
				{
					viewHolder.orderStatus.setTextColor(Color.BLACK);
					viewHolder.orderStatus.setText("已取消，退款中");
				}
				else
					if (orderState == 6)
					{
						viewHolder.orderStatus.setTextColor(Color.BLACK);
						viewHolder.orderStatus.setText("已取消");
					}
					else
						if (orderState == 16)
						{
							viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
							viewHolder.orderStatus.setText("共享中：" + rentOrder.getLastDaysStr() + "天");
						}
						else
							if (orderState == 17)
							{
								viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
								viewHolder.pay_layout.setVisibility(View.VISIBLE);
								viewHolder.orderStatus.setText("待付款,共享" + rentOrder.getLastDaysStr() + "天");
							}
							else
								if (orderState == 19 || orderState == 21)
								{
									viewHolder.orderStatus.setTextColor(Color.parseColor("#ff8000"));
									viewHolder.orderStatus.setText("已预约...");
								}
								else
									if (orderState == 20 || orderState == 4)
									{
										// Claims the operate button for evaluation, so a later
										// backToInstallStore permission cannot replace it on a
										// finished or bought order.
										operateBtn_used = true;
										viewHolder.orderStatus.setTextColor(Color.BLACK);
										if(orderState == 20){
											viewHolder.orderStatus.setText("已完成");
										}else{
											viewHolder.orderStatus.setText("已购买");
										}
										
										// 订单列表操作按钮
										if (rentOrder.getIsEvaluate().equals("0"))
										{
											// An isEvaluate value of "0" shows the red evaluate
											// button. Any other value shows the black "已评价"
											// button, which only shows a toast when tapped.
											viewHolder.operate_btn.setVisibility(View.VISIBLE);
											viewHolder.operate_btn.setBackgroundResource(R.drawable.rent_red_border);
											viewHolder.operate_btn.setTextColor(Color.RED);
											viewHolder.operate_btn.setText("评   价");
											viewHolder.operate_btn.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													// Stores the row index before opening
													// EvaluateActivity. A later "showAll" broadcast uses
													// this index to mark the row as evaluated without
													// waiting for the reload.
													p = position;
													Intent orderInfo = new Intent(mContext, EvaluateActivity.class);
													orderInfo.putExtra("imgUrl", rentOrder.getImageUrl());
													orderInfo.putExtra("orderId", rentOrder.getOrderNum());
													orderInfo.putExtra("itemid", rentOrder.getItemCode());
													orderInfo.putExtra("chitemid", rentOrder.getChitemCode());
													orderInfo.putExtra("nickname", rentOrder.getNickName());
													mContext.startActivity(orderInfo);
												}
											});
										}
										else
										{
											viewHolder.operate_btn.setVisibility(View.VISIBLE);
											viewHolder.operate_btn.setBackgroundResource(R.drawable.rent_black_border);
											viewHolder.operate_btn.setTextColor(Color.BLACK);
											viewHolder.operate_btn.setText("已评价");
											viewHolder.operate_btn.setOnClickListener(new OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													ToastCenterUtil.warningShowShort(mContext, "已评价，可前往电脑端查看详细内容");
												}
											});
										}
									}
									else if (orderState == 22 || orderState == 24)
									{
										viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
										viewHolder.orderStatus.setText("安装费待支付");
									}
									else if (orderState == 25 || orderState == 27)
									{
										viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
										viewHolder.orderStatus.setText("待付款");
									}
									else if (orderState == 28 || orderState == 29)
									{
										viewHolder.orderStatus.setTextColor(Color.parseColor("#00c87c"));
										viewHolder.orderStatus.setText("待安装");
									}
									else
									{
										// For a state this screen does not know, only the status
										// text is left unchanged and no button is shown. The
										// permission loop below can still turn buttons on.
										LogUtils.i("当前版本没有该订单状态",orderState + ",不可操作！");
										viewHolder.buy_btn.setVisibility(View.GONE);
										viewHolder.operate_btn.setVisibility(View.GONE);
										viewHolder.replace_btn.setVisibility(View.GONE);
										viewHolder.cancel_btn.setVisibility(View.GONE);
									}

							//分享人换租单，拆分单
							boolean isReplace = false;
							// A replacement order number takes priority over a parent order
							// number. If both are set, the row is labelled 换租单 and links to the
							// replacement number.
							boolean isSplit = false;
							String oldOrderNum = null;
							String type = null;

							String replacementOrderNum = rentOrder.getReplacementOrderNum();
							String parentOrderNum = rentOrder.getParentOrderNum();

							if(TextUtils.isEmpty(replacementOrderNum) &&  TextUtils.isEmpty(parentOrderNum)){
								// 隐藏原订单号布局
								viewHolder.replaceOrder.setVisibility(View.GONE);
							}else{
								if(!TextUtils.isEmpty(replacementOrderNum)){
									isReplace = true;
									type = "换租单";
									oldOrderNum = replacementOrderNum;
								}else if(!TextUtils.isEmpty(parentOrderNum)){
									isSplit = true;
									type = "拆分单";
									oldOrderNum = parentOrderNum;

								}
							}

							// Both the text and the icon open the detail screen in "oldOrder" mode
							// for the linked order number. The number is copied into a final local
							// so the listeners can capture it.
							if(isReplace || isSplit){
								viewHolder.replaceOrder.setVisibility(View.VISIBLE);
								// 显示原订单号
								viewHolder.replaceOrderTxt.setText(  type + "：原订单 " + oldOrderNum);

								final String finalOldOrderNum = oldOrderNum;
								viewHolder.replaceOrderTxt.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, RentOrderDetailActivity.class);
										intent.putExtra("type", "oldOrder");
										intent.putExtra("orderNum", finalOldOrderNum);
										startActivity(intent);
									}
								});

								viewHolder.replaceOrderImg.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,RentOrderDetailActivity.class);
										intent.putExtra("type", "oldOrder");
										intent.putExtra("orderNum",finalOldOrderNum);
										startActivity(intent);
									}
								});
							}

									// 下面是对权限进行控制，需要跟上面的分离，即时状态可以显示的，但是无权限，仍然要进行隐藏判断处理。
									JSONArray permissionButton = rentOrder.getPermissionButton();
									// Each entry names one permission, with a flag and an optional
									// reason, and the entries are read in array order. For
									// example, with [installPricePay Y, leasePricePay Y], the buy
									// button becomes "付 款" and the second entry is skipped because
									// buyBtn_used is already true.
									for (int i = 0; i < permissionButton.length(); i++)
									{
										JSONObject permission = permissionButton.optJSONObject(i);
										// Delete and cancel share cancel_btn. Whichever one is
										// granted first decides the button's text and action.
										if (permission.optString("permission").equals("deleteOrder"))
										{
											if (permission.optString("flag").equals("Y"))
											{
												// A flag of "N" hides the slot only if no earlier
												// entry claimed it, so a later refusal cannot hide a
												// button that was already granted.
												if (!cancelBtn_used)
												{
													cancelBtn_used = true;
													viewHolder.cancel_btn.setVisibility(View.VISIBLE);// 删除订单
													viewHolder.cancel_btn.setText("删除订单");
													viewHolder.cancel_btn.setOnClickListener(new OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															// A reason with flag Y still blocks the action. The
															// reason is shown in a dialog, and the confirmation
															// dialog and server call run only when the reason is
															// empty.
															if (!TextUtils.isEmpty(permission.optString("reason")))
															{
																DialogUtil.showCustomMsgDialog(activity, "不可删除的原因：" + permission.optString("reason"));
															}
															else
															{
																DialogUtil.showCustomMsgDialog(activity, "确定", "确定删除订单？",
																		new DialogListener()
																		{
																			@Override
																			public void onClick()
																			{
																				// After a successful delete, page 1 is reloaded so
																				// the deleted order leaves the list. A failure only
																				// shows the server's description.
																				RentOrder.delRentOrder(activity, custid, rentOrder.getOrderNum(),
																						new Callback()
																						{
																							@Override
																							public void sucessed()
																							{
																								ToastCenterUtil.sucessShowShort(getApplicationContext(), "删除订单成功!");
																								if (SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
																								{
																									pageNo = 1;
																									getOrdersByCustid();
																								}
																								else
																								{
																									new FinishRefresh().execute();
																									ToastCenterUtil.errorShowLong(CustomerRentOrdersActivity.this,
																											getResources().getString(
																													R.string.network_connected_error));
																								}
																							}

																							@Override
																							public void failed(String desc)
																							{
																								DialogUtil.showCustomMsgDialog(CustomerRentOrdersActivity.this, desc);
																							}
																						});
																			}
																		});
															}
														}
													});
												}
											}
											else
											{
												if (!cancelBtn_used)
													viewHolder.cancel_btn.setVisibility(View.GONE);
											}
										}
										if (permission.optString("permission").equals("cancelOrder"))
										{
											if (permission.optString("flag").equals("Y"))
											{
												if (!cancelBtn_used)
												{
													cancelBtn_used = true;
													viewHolder.cancel_btn.setVisibility(View.VISIBLE);
													viewHolder.cancel_btn.setText("取消订单");
													viewHolder.cancel_btn.setOnClickListener(new OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															if (!TextUtils.isEmpty(permission.optString("reason")))
															{
																DialogUtil.showCustomMsgDialog(activity, "不可取消订单的原因：" + permission.optString("reason"));
															}
															else
															{
																DialogUtil.showCustomMsgDialog(activity, "确定", "确定取消订单？",
																		new DialogListener()
																		{
																			@Override
																			public void onClick()
																			{
																				// Cancel uses the same confirm and reload path as
																				// delete, but calls the cancel endpoint and uses its
																				// own texts.
																				RentOrder.cancelRentOrder(activity, custid, rentOrder.getOrderNum(),
																						new Callback()
																						{
																							@Override
																							public void sucessed()
																							{
																								ToastCenterUtil.sucessShowShort(getApplicationContext(), "取消订单成功!");
																								if (SystemUtil.isNetworkConnected(CustomerRentOrdersActivity.this))
																								{
																									pageNo = 1;
																									getOrdersByCustid();
																								}
																								else
																								{
																									new FinishRefresh().execute();
																									ToastCenterUtil.errorShowLong(CustomerRentOrdersActivity.this,
																											getResources().getString(
																													R.string.network_connected_error));
																								}
																							}

																							@Override
																							public void failed(String desc)
																							{
																								DialogUtil.showCustomMsgDialog(CustomerRentOrdersActivity.this, desc);
																							}
																						});
																			}
																		});
															}
														}
													});
												}
											}
											else
											{
												if (!cancelBtn_used)
													viewHolder.cancel_btn.setVisibility(View.GONE);
											}
										}
										if (permission.optString("permission").equals("goToReplace"))
										{
											if (permission.optString("flag").equals("Y"))
											{
												if (!replaceBtn_used)
												{
													replaceBtn_used = true;
													viewHolder.replace_btn.setBackgroundResource(R.drawable.rent_black_border);
													viewHolder.replace_btn.setTextColor(Color.BLACK);
													viewHolder.replace_btn.setVisibility(View.VISIBLE);// 换租
													viewHolder.replace_btn.setText("换   租");
													viewHolder.replace_btn.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															if (!TextUtils.isEmpty(permission.optString("reason"))) {
																DialogUtil.showCustomMsgDialog(activity, "不可换租的原因：" + permission.optString("reason"));
															} else {
																// The second listener does nothing, so answering "否"
																// only closes the dialog.
																DialogUtil.showCustomMsgDialog(activity,
																		"是", "否", "请选择要换租的产品",
																		new DialogListener() {
																			@Override
																			public void onClick() {
																				startActivity(new Intent(activity, RentProductActivity.class));
																			}
																		}, new DialogListener() {
																			@Override
																			public void onClick() {

																			}
																		});
															}
														}
													});
												}
											}
											else
											{
												if (!replaceBtn_used)
													viewHolder.replace_btn.setVisibility(View.GONE);
											}
										}
										if (permission.optString("permission").equals("installPricePay"))
										{
											if (permission.optString("flag").equals("Y"))
											{
												if (!buyBtn_used)
												{
													buyBtn_used = true;
													viewHolder.buy_btn.setVisibility(View.VISIBLE);
													viewHolder.buy_btn.setText("付   款");
													viewHolder.buy_btn.setBackgroundResource(R.drawable.rent_red_border);
													viewHolder.buy_btn.setTextColor(Color.RED);
													viewHolder.buy_btn.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {

															// When there is no blocking reason, this opens the
															// fee payment screen with the order number and
															// total. Both false arguments differ from
															// submitOrderDirectPay, which passes true and the
															// VIP-card flag.
															if (!TextUtils.isEmpty(permission.optString("reason"))) {
																DialogUtil.showCustomMsgDialog(activity, "不可支付的原因：" + permission.optString("reason"));
															} else {

																RentOrder.skipPayFeeActivity(activity, rentOrder.getOrderNum(), rentOrder.getOrderSum(), false,false);
															}
														}
													});
												}
											}
											else
											{
												if (!buyBtn_used)
													viewHolder.buy_btn.setVisibility(View.GONE);
											}
										}
										// showDirectPay only makes the "直接购买" button visible. Its
										// click action is taken from a separate directPay entry in
										// the same array, found by the inner loop.
										if (permission.optString("permission").equals("showDirectPay"))
										{

											if (permission.optString("flag").equals("Y"))
											{
												if (!buyBtn_used)
												{
													buyBtn_used = true;
													viewHolder.buy_btn.setVisibility(View.VISIBLE);
													viewHolder.buy_btn.setBackgroundResource(R.drawable.rent_black_border);
													viewHolder.buy_btn.setTextColor(Color.BLACK);
													viewHolder.buy_btn.setText("直接购买");

													// The "直接购买" button takes its click behaviour from a
													// separate directPay entry. If none exists, the
													// button is visible but does nothing when tapped.
													viewHolder.buy_btn.setOnClickListener(null);
													// Only the first directPay entry is used. The inner
													// break stops the search, while the outer loop
													// carries on with the next permission.
													for (int j = 0; j < permissionButton.length(); j++) {
														final JSONObject permission2 = permissionButton.getJSONObject(j);
														if (permission2.optString("permission").equals("directPay")) {

															viewHolder.buy_btn.setOnClickListener(new OnClickListener() {

																@Override
																public void onClick(View v) {
																	// The directPay flag and reason are read at click
																	// time. Flag Y with no reason starts the purchase.
																	// Any other flag only shows a reason if there is
																	// one, and otherwise the tap does nothing.
																	if (permission2.optString("flag").equals("Y")) {
																		if (!TextUtils.isEmpty(permission2.optString("reason"))) {
																			DialogUtil.showCustomMsgDialog(activity, "不可购买的原因：" + permission2.optString("reason"));
																		} else {

																			// The order's showVIPCardAfterPagFlag string becomes
																			// a boolean for buy4Order. Only the exact value "Y"
																			// turns it on.
																			boolean showVIPCardAfterPagFlag = false;
																			if (rentOrder.getShowVIPCardAfterPagFlag().equals("Y")) {
																				showVIPCardAfterPagFlag = true;
																			}
																			RentOrder.buy4Order(activity, rentOrder.getOrderNum(),showVIPCardAfterPagFlag);
																		}
																	} else {
																		if (!TextUtils.isEmpty(permission2.optString("reason"))) {
																			DialogUtil.showCustomMsgDialog(activity, "不可购买的原因：" + permission2.optString("reason"));
																		}
																	}
																}
															});
															break;
														}
													}
												}
											}
											else
											{
												if (!buyBtn_used)
													viewHolder.buy_btn.setVisibility(View.GONE);
											}
										}
										// leasePricePay also uses buy_btn. When it is the first
										// granted entry, it opens the rent payment screen with
										// just the order number.
										if (permission.optString("permission").equals("leasePricePay"))
										{
											if (permission.optString("flag").equals("Y"))
											{
												if (!buyBtn_used)
												{
													buyBtn_used = true;
													viewHolder.buy_btn.setVisibility(View.VISIBLE);
													viewHolder.buy_btn.setText("支付租金");
													viewHolder.buy_btn.setBackgroundResource(R.drawable.rent_red_border);
													viewHolder.buy_btn.setTextColor(Color.RED);
													viewHolder.buy_btn.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															if (!TextUtils.isEmpty(permission.optString("reason"))) {
																DialogUtil.showCustomMsgDialog(activity, "不可支付的原因：" + permission.optString("reason"));
															} else {
																RentOrder.skipPayRentActivity(activity, rentOrder.getOrderNum());
															}
														}
													});
												}
											}
											else
											{
												if (!buyBtn_used)
													viewHolder.buy_btn.setVisibility(View.GONE);
											}
										}
										// Uses the operate button, but it can claim it only on
										// orders whose state did not already reserve it for
										// evaluation. The store screen it opens gets isLocal set
										// to true.
										if (permission.optString("permission").equals("backToInstallStore"))
										{
											if (permission.optString("flag").equals("Y"))
											{
												if (!operateBtn_used)
												{
													operateBtn_used = true;
													viewHolder.operate_btn.setVisibility(View.VISIBLE);
													viewHolder.operate_btn.setBackgroundResource(R.drawable.rent_black_border);
													viewHolder.operate_btn.setTextColor(Color.parseColor("#323232"));
													viewHolder.operate_btn.setText("查看可归还门店");
													viewHolder.operate_btn.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {

															if (!TextUtils.isEmpty(permission.optString("reason"))) {
																DialogUtil.showCustomMsgDialog(activity, "不可查看的原因：" + permission.optString("reason"));

															} else {
																Intent intent = new Intent(
																		getApplicationContext(),
																		SelectInstallStore.class);
																intent.putExtra("isLocal", true);
																startActivity(intent);
															}
														}
													});

												}
											}
											else
											{
												if (!operateBtn_used)
													viewHolder.operate_btn.setVisibility(View.GONE);
											}
										}

										// This button has the same "付 款" label as installPricePay,
										// but it passes true and the VIP-card flag to
										// skipPayFeeActivity instead of false and false.
										if (permission.optString("permission").equals("submitOrderDirectPay")) {
											if (permission.optString("flag").equals("Y")) {
												if (!buyBtn_used) {
													buyBtn_used = true;
													viewHolder.buy_btn.setVisibility(View.VISIBLE);
													viewHolder.buy_btn.setText("付   款");
													viewHolder.buy_btn.setBackgroundResource(R.drawable.rent_red_border);
													viewHolder.buy_btn.setTextColor(Color.RED);
													viewHolder.buy_btn.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {

															LogUtils.i("会员卡动画",rentOrder.getShowVIPCardAfterPagFlag());

															if (!TextUtils.isEmpty(permission.optString("reason"))) {
																DialogUtil.showCustomMsgDialog(activity, "不可付款的原因：" + permission.optString("reason"));
															} else
																	{
																boolean showVIPCardAfterPagFlag  = false;
																if (rentOrder.getShowVIPCardAfterPagFlag().equals("Y")) {
																	showVIPCardAfterPagFlag = true;
																}
																RentOrder.skipPayFeeActivity(activity, rentOrder.getOrderNum(), rentOrder.getOrderSum(), true,showVIPCardAfterPagFlag);
															}
														}
													});
												}
											} else {
												if (!buyBtn_used)
													viewHolder.buy_btn.setVisibility(View.GONE);
											}
										}

										// Shares replace_btn with goToReplace. It opens the
										// product list at once, with no confirmation dialog.
										if (permission.optString("permission").equals("goToChangeNew"))
										{
											if (permission.optString("flag").equals("Y"))
											{
												if (!replaceBtn_used)
												{
													replaceBtn_used = true;
													viewHolder.replace_btn.setBackgroundResource(R.drawable.rent_black_border);
													viewHolder.replace_btn.setTextColor(Color.BLACK);
													viewHolder.replace_btn.setVisibility(View.VISIBLE);
													viewHolder.replace_btn.setText("置   换");
													viewHolder.replace_btn.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															if (!TextUtils.isEmpty(permission.optString("reason"))) {
																DialogUtil.showCustomMsgDialog(activity, "不可置换的原因：" + permission.optString("reason"));
															} else {
																// 到产品列表去
																startActivity(new Intent(getApplicationContext(), RentProductActivity.class));
															}
														}
													});
												}
											}
											else
											{
												if (!replaceBtn_used)
													viewHolder.replace_btn.setVisibility(View.GONE);
											}
										}
									}
							// Tapping anywhere else on the row stores its index in replace_p and
							// opens the order detail screen. Nothing in this class reads
							// replace_p.
							convertView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									replace_p = position;
									Intent intent = new Intent(mContext, RentOrderDetailActivity.class);
									intent.putExtra("orderNum", rentOrder.getOrderNum());
									startActivity(intent);
								}
							});

						}
							catch(Exception e)
							{
								// Any exception while binding is only logged. The row is still
								// returned, with whatever was set before the failure.
								LogUtils.i("订单列表数据适配异常！", e.toString());
							}

			return convertView;
		}

		/**
		 * Holds the child views of one inflated row. It is stored as the row's tag and reused each
		 * time the row is recycled.
		 */
		class ViewHolder
		{
			TextView orderNo;
			TextView orderStatus;
			TextView orderCreateDate;
			ImageView orderdetail_rent_img;
			TextView orderdetail_item_info;
			TextView order_rent;
			TextView order_rent_num;
			TextView product_price;
			LinearLayout pay_layout;
			TextView order_rent_sum;
			TextView anzhuang_price;
			TextView anzhuang_num;
			TextView price_sum;
			TextView freight_price;
			Button replace_btn;
			Button operate_btn;
			Button buy_btn;
			Button cancel_btn;
			RelativeLayout replaceOrder;
			TextView replaceOrderTxt;
			ImageView replaceOrderImg;
		}
	}

}
