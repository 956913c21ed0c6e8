/*
 * Shows a logged-in customer's lease orders from a paged GET endpoint in a pull-to-refresh list.
 * Pulling down reloads page 1, and pulling up appends the next page until the server's totalPage
 * is reached. onCreate wires the views and listeners, then either opens login when no customer id
 * is stored or calls getOrdersByCustid. The callback turns each JSON order into a RefundOrder,
 * appends it to the refundOrders list that RefundOrderListAdapter reads, and switches between the
 * no-data, loading and reload views. The page and isAll fields are shared by the listeners, the
 * callback and FinishRefresh, which closes the refresh indicator after a short delay and redraws
 * the footer from isAll.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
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
 * 退款列表
 */
public class RefundRentOrdersActivity extends BaseActivity {
	/**
	 * Read once in onCreate and sent as the "custid" parameter on every request.
	 */
	private String custid;
	private PullToRefreshListView refreshListView;
	/**
	 * Shared by reference with the adapter, which holds no copy; the callback changes it in place,
	 * so notifyDataSetChanged must follow each change.
	 */
	private List<RefundOrder> refundOrders = new ArrayList<RefundOrder>();
	private RefundOrderListAdapter adapter;
	/**
	 * One-based page sent with the next request; pull-up increments it, pull-down and reload reset
	 * it to 1, and onFailure rolls it back.
	 */
	private int page = 1;
	/**
	 * Becomes true when the fetched page equals totalPage, or when a later page returns no orders;
	 * while true, pull-up sends no request, and the value is passed to getFooterView.
	 */
	private boolean isAll = false;
	private View nodataLayout, loadingLayout;
	private ProgressBar progressBar;
	private Button mReloadBtn;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refund_rent_orders);
		((TextView) findViewById(R.id.title_muddle_text)).setText("退款订单");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nodataLayout = findViewById(R.id.order_nodata_layout);
		refreshListView = (PullToRefreshListView) findViewById(R.id.orders_integral);
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		refreshListView.setMode(Mode.BOTH);
		loadingLayout = findViewById(R.id.order_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		mReloadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarting at page 1 makes the callback clear the list before adding, so a
				// reload never duplicates rows.
				page = 1;
				getOrdersByCustid();
			}
		});
		adapter = new RefundOrderListAdapter(this, refundOrders);
		refreshListView.setAdapter(adapter);
		// 设置下拉刷新监听器
		refreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Without a network no request is sent, so FinishRefresh must still run,
						// or the pull indicator stays open.
						if (SystemUtil.isNetworkConnected(activity)) {
							page = 1;
							getOrdersByCustid();
						} else {
							new FinishRefresh().execute();
							ToastCenterUtil.warningShowLong(activity,
									getResources().getString(
											R.string.network_connected_error));
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (SystemUtil.isNetworkConnected(activity)) {
							SystemUtil.getFooterView(activity, refreshListView,
									isAll);
							// Once every page is loaded, pull-up only closes the indicator and
							// page is left unchanged.
							if (!isAll) {
								page++;
								getOrdersByCustid();
							} else {
								// 刷新完成，需要关闭刷新
								new FinishRefresh().execute();
							}
						} else {
							// 刷新完成，需要关闭刷新
							new FinishRefresh().execute();
							ToastCenterUtil.warningShowLong(activity,
									getResources().getString(
											R.string.network_connected_error));
						}
					}
				});
		SystemUtil.getFooterView(activity, refreshListView, false);
		custid = SystemUtil.getCustomerID(this);
		// No stored customer id means no session, so the screen is replaced by LoginActivity and
		// no request is sent.
		if (StringUtil.isEmpty(custid)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else
			getOrdersByCustid();
	}

	/**
	 * Callers set page first; the result arrives asynchronously through ICallBack and is merged
	 * into refundOrders rather than returned.
	 */
	private void getOrdersByCustid() {
		SystemUtil.getFooterView(activity, refreshListView, false);
		RequestParams params = new RequestParams();
		params.addParameter("custid", custid);
		params.addParameter("page", page + "");
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(
				getApplicationContext(),
				"http://api.example/appNewOrder/AppNewOrder!showAllLeaseOrderWithoutRefund",
				params, new ICallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						// The finally block runs FinishRefresh on every path, including the early
						// returns for missing data below.
						try {
							LogUtils.i("退款订单：", response.toString());
							// Status 0 means success; any other status shows the server's
							// description and exposes the reload button.
							if (response.optInt("status") == 0) {
								LogUtils.i("showAllLeaseOrderWithoutRefund",
										refundOrders.size() + "");
								// Page 1 replaces the list contents, and a new adapter over the
								// same list is attached.
								if (page == 1) {
									refundOrders.clear();
									adapter = new RefundOrderListAdapter(
											activity, refundOrders);
									refreshListView.setAdapter(adapter);
								}
								JSONObject resp = response
										.optJSONObject("response");

								// A missing "response" object or "orderLists" array shows the
								// no-data view even if earlier pages are already listed, then
								// returns.
								if (resp == null) {
									nodataLayout.setVisibility(View.VISIBLE);
									loadingLayout.setVisibility(View.GONE);
									return;
								}
								JSONArray orders = resp
										.optJSONArray("orderLists");
								if (orders == null) {
									nodataLayout.setVisibility(View.VISIBLE);
									loadingLayout.setVisibility(View.GONE);
									return;
								}
								if (orders != null && orders.length() > 0) {
									// Example: totalPage 3 with page 3 sets isAll true; page 2
									// leaves it false, so the next pull-up asks for page 3. A
									// missing totalPage reads as 0, which never equals page.
									int totalPage = resp.optInt("totalPage");
									if (totalPage == page)
										isAll = true;
									else
										isAll = false;

									for (int i = 0; i < orders.length(); i++) {
										JSONObject object = orders
												.optJSONObject(i);
										// proList is the fourth constructor argument, ahead of the
										// sums, unlike the field order.
										RefundOrder refundOrder = new RefundOrder(
												object.optString("submitTime"),
												object.optString("orderStatusStr"),
												object.optString("orderNum"),
												object.optJSONArray("proList"),
												object.optString("orderSum"),
												object.optString("paySum"),
												object.optString("orderPayStr"));
										refundOrders.add(refundOrder);
									}
									if (refundOrders.size() == 0) {
										refreshListView
												.setVisibility(View.GONE);
										if (page == 1)
											nodataLayout
													.setVisibility(View.VISIBLE);
										else {
											isAll = true;
											SystemUtil
													.getFooterView(activity,
															refreshListView,
															isAll);
										}
									} else {
										nodataLayout.setVisibility(View.GONE);
										refreshListView
												.setVisibility(View.VISIBLE);
									}
									adapter.notifyDataSetChanged();
									loadingLayout.setVisibility(View.GONE);
								} else {
									// An empty orderLists array on page 1 with nothing listed
									// shows the no-data view; on a later page it marks the end so
									// the footer reflects it.
									if (refundOrders.size() == 0) {
										if (page == 1)
											nodataLayout
													.setVisibility(View.VISIBLE);
										else {
											isAll = true;
											SystemUtil
													.getFooterView(activity,
															refreshListView,
															isAll);
										}
									}
									loadingLayout.setVisibility(View.GONE);
								}
							} else {// 服务器返回提示错误
								DialogUtil.showCustomMsgDialog(activity,
										response.optString("description"));
								progressBar.setVisibility(View.GONE);
								mReloadBtn.setVisibility(View.VISIBLE);
							}
						} finally {
							// 刷新完成，需要关闭刷新
							new FinishRefresh().execute();
						}
					}

					@Override
					public void onFailure() {
						// Undoes the pull-up increment so the next pull-up retries the same page;
						// page 1 stays at 1.
						if (page > 1)
							page--;
						// 刷新完成，需要关闭刷新
						new FinishRefresh().execute();
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						ToastCenterUtil.errorShowLong(activity, getResources()
								.getString(R.string.server_error));
					}
				});
	}

	/**
	 * Binds refundOrders to refund_order_cell rows, reusing recycled rows through a ViewHolder
	 * stored in the view tag.
	 */
	class RefundOrderListAdapter extends BaseAdapter {
		private List<RefundOrder> list;

		private Context mContext;

		public RefundOrderListAdapter(Context context,
				List<RefundOrder> refundOrders) {
			mContext = context;
			list = refundOrders;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever the list is cleared.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Any exception while binding is logged, and the row is returned as far as it was
			// filled.
			try {
				ViewHolder viewHolder;
				// Inflation and findViewById happen only for new rows; recycled rows take their
				// cached views from the tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.refund_order_cell, null);
					convertView.setFocusable(true);
					viewHolder = new ViewHolder();
					viewHolder.orderNo = (TextView) convertView
							.findViewById(R.id.orderNo_textview);

					viewHolder.orderCreateDate = (TextView) convertView
							.findViewById(R.id.order_createdate);
					viewHolder.orderdetail_rent_img = (ImageView) convertView
							.findViewById(R.id.orderdetail_rent_img);
					viewHolder.orderdetail_item_info = (TextView) convertView
							.findViewById(R.id.orderdetail_item_info);
					viewHolder.order_rent_num = (TextView) convertView
							.findViewById(R.id.order_rent_num);
					viewHolder.refund_status = (TextView) convertView
							.findViewById(R.id.refund_status);
					viewHolder.check_btn = (Button) convertView
							.findViewById(R.id.check_btn);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Listeners are set again on each bind so a recycled row opens the order it
				// currently shows.
				final RefundOrder refundOrder = list.get(position);
				viewHolder.orderNo.setText(refundOrder.getOrderNum());
				viewHolder.orderNo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								RentOrderDetailActivity.class);
						intent.putExtra("orderNum", refundOrder.getOrderNum());
						startActivity(intent);
					}
				});
				viewHolder.orderCreateDate.setText(refundOrder.getSubmitTime());
				// Only the first product of proList is displayed in the row.
				final JSONObject productObj = refundOrder.getProList()
						.optJSONObject(0);
				ImageLoader.getInstance().displayImage(
						productObj.optString("imageUrl"),
						viewHolder.orderdetail_rent_img, VolleyUtil.options);
				viewHolder.orderdetail_rent_img
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								StringUtil.skipDetailPage(activity, productObj
										.optString("childItemId"));
							}
						});
				// Renders the description with adapterCar on a second, grey line as HTML.
				viewHolder.orderdetail_item_info.setText(Html.fromHtml(productObj
						.optString("description")
						+ "<br><font color='#999999'>"
						+ productObj.optString("adapterCar")
						+ "</font>"));
				// Shows the quantity as, say, "X2"; a missing amount reads as 0.
				viewHolder.order_rent_num.setText("X"
						+ productObj.optInt("amount"));
				viewHolder.refund_status.setText(refundOrder
						.getOrderStatusStr());

				// The button and the whole row open RefundOrderDetailActivity, while the order
				// number text opens RentOrderDetailActivity, each keyed by orderNum.
				viewHolder.check_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								RefundOrderDetailActivity.class);
						intent.putExtra("orderNum", refundOrder.getOrderNum());
						startActivity(intent);
					}
				});
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								RefundOrderDetailActivity.class);
						intent.putExtra("orderNum", refundOrder.getOrderNum());
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				LogUtils.i("订单列表数据适配异常！", e.toString());
			}
			return convertView;
		}

		class ViewHolder {
			TextView orderNo, orderCreateDate, orderdetail_item_info,
					order_rent_num, refund_status;
			ImageView orderdetail_rent_img;
			Button check_btn;
		}
	}

	/**
	 * Holds one entry of orderLists; proList stays a raw JSONArray of product objects that getView
	 * reads.
	 */
	class RefundOrder {
		private String submitTime;
		private String orderStatusStr;
		private String orderNum;
		private String orderSum;
		private String paySum;
		private String orderPayStr;
		private JSONArray proList;

		public String getSubmitTime() {
			return submitTime;
		}

		public String getOrderStatusStr() {
			return orderStatusStr;
		}

		public String getOrderNum() {
			return orderNum;
		}

		public String getOrderSum() {
			return orderSum;
		}

		public String getPaySum() {
			return paySum;
		}

		public String getOrderPayStr() {
			return orderPayStr;
		}

		public JSONArray getProList() {
			return proList;
		}

		public RefundOrder(String submitTime, String orderStatusStr,
				String orderNum, JSONArray proList, String orderSum,
				String paySum, String orderPayStr) {
			this.submitTime = submitTime;
			this.orderStatusStr = orderStatusStr;
			this.orderNum = orderNum;
			this.proList = proList;
			this.paySum = paySum;
			this.orderSum = orderSum;
			this.orderPayStr = orderPayStr;
		}
	}

	/**
	 * The 500 ms wait runs off the main thread, and onPostExecute then runs on it, where it ends
	 * the refresh and redraws the footer from the current isAll.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interruption just ends the wait early.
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

}
