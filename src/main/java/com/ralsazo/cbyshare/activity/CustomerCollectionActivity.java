/*
 * Shows the customer's followed products, fetched from the server, with a loading view, an empty
 * tip and a reload view that swap visibility around the list. Each onResume calls getListAndShow.
 * A successful reply's response.collectionList array is wrapped in a CollectionAdapter and bound
 * to the ListView. Tapping a row opens DetailPageActivity for that item. Long-pressing a row asks
 * for confirmation through deleteCollection, sends a delete request and removes that index from
 * the array the adapter shares with listProduct.
 */
package com.ralsazo.cbyshare.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerCollectionActivity extends BaseActivity {
	private Button backButton;
	private TextView titleMuddleText;
	// 空布局。。。。。。。。。
	private View loadingLayout;
	private LinearLayout tip;
	private RelativeLayout reload;
	private ListView collectionList;
	/**
	 * Formats prices with exactly two decimals, so a price string "12.5" is shown as "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private CollectionAdapter productAdapter = null;
	// 对应的json数据
	private JSONObject resultObject;
	/**
	 * The same JSONArray instance is handed to CollectionAdapter, so a removal through the
	 * adapter's list also changes this field; it is nulled when a row is tapped and filled again
	 * by the reload in onResume.
	 */
	private JSONArray listProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_collection);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("关注列表");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 空布局。。。。。。。。。。。
		loadingLayout = findViewById(R.id.collection_loading_layout);
		tip = (LinearLayout) findViewById(R.id.collection_tip);
		reload = (RelativeLayout) findViewById(R.id.collection_reload);
		collectionList = (ListView) findViewById(R.id.collection_list);
	}

	/**
	 * Reloading here rather than only in onCreate refreshes the list each time the screen comes
	 * back, for example after returning from the detail page.
	 */
	protected void onResume() {
		super.onResume();
		getListAndShow();
	}

	/**
	 * Without a network the reload view is shown and no request is sent. Otherwise the loading
	 * view is shown and a GET is sent; the customer ID goes out twice, as both oauthId and cid.
	 */
	private void getListAndShow() {
		if (!SystemUtil.isNetworkConnected(this)) {
			showReload();
		} else {
			loadingLayout.setVisibility(View.VISIBLE);

			String custId = SystemUtil.getCustomerID(this);
			RequestParams params = new RequestParams();
			params.addParameter("oauthId",
					SystemUtil.getCustomerID(CustomerCollectionActivity.this.activity));
			params.addParameter("areaid",
					String.valueOf(SystemUtil.getAreaID(CustomerCollectionActivity.this.activity)));
			params.addParameter("appName", "share");
			params.addParameter("cid", custId);
			HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
			httpVolleyChebyUtils.sendGETRequest(this,"http://ios.mobile.example/collect-collectList", params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					// Any parsed reply first hides both the reload and the loading views, whatever
					// its status.
					reload.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					if (jsonObject.optInt("status") == 0) {
						resultObject = jsonObject.optJSONObject("response");
						// If the response has no collectionList array, neither the tip nor the
						// list changes visibility.
						if (resultObject.has("collectionList")
								&& resultObject.optJSONArray("collectionList") != null) {
							listProduct = resultObject.optJSONArray("collectionList");
							// An empty array shows the tip in place of the list.
							if (listProduct.length() > 0) {
								tip.setVisibility(View.GONE);
								collectionList.setVisibility(View.VISIBLE);
								productAdapter = new CollectionAdapter(listProduct);
								collectionList.setAdapter(productAdapter);
							} else {
								// 数据为空
								tip.setVisibility(View.VISIBLE);
								collectionList.setVisibility(View.GONE);

							}
						}
					} else {
						// A non-zero status shows the tip and the server's description as an error
						// toast.
						tip.setVisibility(View.VISIBLE);
						ToastCenterUtil.errorShowShort(CustomerCollectionActivity.this,
								jsonObject.optString("description"));
					}

				}

				@Override
				public void onFailure() {
					// A transport failure leaves the user on the reload view, whose tap retries
					// the request.
					showReload();
					ToastCenterUtil.warningShowShort(CustomerCollectionActivity.this.activity,
							"服务器出现异常");
				}
			});
		}
	}

	/** Shows the reload view in place of the loading one; a tap loads the list again. */
	private void showReload() {
		reload.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getListAndShow checks the network again, so a tap while still offline just shows
				// the reload view again.
				loadingLayout.setVisibility(View.VISIBLE);
				getListAndShow();
			}
		});
	}

	/**
	 * Reads rows straight from the JSONArray: the row position is the array index, and that index
	 * is also the item ID.
	 */
	private class CollectionAdapter extends BaseAdapter {
		private JSONArray list = null;

		public CollectionAdapter(JSONArray list) {
			super();
			this.list = list;
		}

		public int getCount() {
			return list.length();
		}

		public Object getItem(int position) {
			return list.optJSONObject(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached in the row view's tag, so recycled rows skip the findViewById lookups.
		 */
		private class ProductViewHolder {
			TextView evaluate;
			TextView title;
			TextView count;
			TextView price;
			TextView status;
			TextView sharePrice;
			ImageView img;
			RelativeLayout oneCell;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			JSONObject data = list.optJSONObject(position);
			ProductViewHolder viewHolder;
			// A layout is inflated only when the list has no recycled row to pass in.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						CustomerCollectionActivity.this.context).inflate(
						R.layout.collection_cell, null);
				viewHolder = new ProductViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.collection_title);
				viewHolder.count = (TextView) convertView
						.findViewById(R.id.collection_count);
				viewHolder.evaluate = (TextView) convertView
						.findViewById(R.id.collection_evaluate);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.collection_price);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.collection_icon);
				viewHolder.oneCell = (RelativeLayout) convertView
						.findViewById(R.id.one_collection_cell);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.collection_status);

				viewHolder.sharePrice = (TextView) convertView
						.findViewById(R.id.collection_shareprice);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ProductViewHolder) convertView.getTag();
			}
			// Status "1", "-1" and "2" each show their own label; "0" and any other value hide the
			// label.
			switch (data.optString("inventoryStatus")) {
			case "0":
				viewHolder.status.setVisibility(View.GONE);
				break;
			case "1":
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText("可预订");
				break;
			case "-1":
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText("已下架");
				break;
			case "2":
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText("无货");
				break;
			default:
				viewHolder.status.setVisibility(View.GONE);
				break;
			}
			viewHolder.title.setText(data.optString("title"));
			viewHolder.count.setText(data.optString("evaluateCount"));
			String salePrice = "";
			// A placeholder or empty price shows the placeholder text. Any other value is parsed
			// as a double and formatted with df, so "99.9" is shown after the sale prefix as
			// "¥99.90".
			if ("暂无报价".equals(data.optString("price"))
					|| TextUtils.isEmpty(data.optString("price"))) {
				salePrice = "¥暂无报价";
				viewHolder.price.setText(salePrice);
			} else {
				double temp_apd = Double.parseDouble(data.optString("price"));
				viewHolder.price.setText("售价:¥" + df.format(temp_apd));
			}
			String shareFee = data.optString("leasePrice");
			if ("暂无报价".equals(shareFee) || TextUtils.isEmpty(shareFee)) {
				shareFee = "¥ 暂无报价";
				viewHolder.sharePrice.setText(shareFee);
			} else {
				// Adds the currency sign, then enlarges the part between it and the last "/" by
				// 1.25. For "¥30/day" the last "/" is at index 3, so "30" (indices 1–2) is
				// enlarged and "/day" is not; without a "/" nothing is enlarged.
				shareFee = "¥" + shareFee;
				Spannable priceSpan = new SpannableString(shareFee);
				if (shareFee.contains("/"))
					priceSpan.setSpan(new RelativeSizeSpan(1.25f), 1,
							shareFee.lastIndexOf("/"),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.sharePrice.setText(priceSpan);
			}
			viewHolder.evaluate.setText(data.optString("favorableRateDesc"));
			// An empty image URL sends no load request for this row.
			if (!"".equals(data.optString("image"))) {
				ImageLoader.getInstance().displayImage(
						data.optString("image"), viewHolder.img,
						VolleyUtil.options);
			}
			// Listeners are set again on each bind so they capture the current row's data and
			// position.
			viewHolder.oneCell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listProduct = null;
					Intent intent = new Intent(CustomerCollectionActivity.this,
							DetailPageActivity.class);
					intent.putExtra("childItemId",
							data.optString("chitemId"));
					CustomerCollectionActivity.this.startActivity(intent);
				}
			});
			viewHolder.oneCell
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							// Returning true consumes the long press, so the click listener does
							// not also open the detail page.
							deleteCollection(arg0, data.optString("id"), position);
							return true;
						}
					});
			return convertView;
		}
	}

	/**
	 * Highlights the pressed row and shows a confirm dialog. On confirm, a delete request carries
	 * the item's id. When the reply's status is 0, the row at the captured position is removed
	 * from the adapter's array and the list is redrawn.
	 */
	private void deleteCollection(View item, final String id, final int position) {
		item.setBackgroundColor(getResources().getColor(R.color.strokecolor));
		AlertDialog alertDialog = DialogUtil.showCustomMsgDialog(this,
				"确认", "取消", "是否取消关注？", new DialogListener() {

					@Override
					public void onClick() {
						RequestParams params = new RequestParams();
						params.addParameter(
								"oauthId",
								SystemUtil.getCustomerID(CustomerCollectionActivity.this.activity));
						params.addParameter("id", id);
						HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
						String s = "http://ios.mobile.example/collect-deleteCollect";
						httpVolleyChebyUtils.sendGETRequest(CustomerCollectionActivity.this, s,
								params, new ICallBack() {

									// JSONArray.remove exists only from API 19 (KitKat), which is
									// why the callback carries this annotation.
									@TargetApi(Build.VERSION_CODES.KITKAT)
									@Override
									public void onSuccess(
											JSONObject jsonObject) {
									
										if (jsonObject.optInt("status") != 0) {
											ToastCenterUtil.errorShowShort(CustomerCollectionActivity.this,
													jsonObject.optString("description"));
											return;
										}
										ToastCenterUtil.sucessShowShort(
												CustomerCollectionActivity.this,
												"取消关注成功");
										// Later elements shift down one index;
										// notifyDataSetChanged rebinds the visible rows, so their
										// listeners capture the new positions.
										productAdapter.list.remove(position);
										productAdapter.notifyDataSetChanged();

									}

									@Override
									public void onFailure() {
										ToastCenterUtil
												.warningShowShort(
														CustomerCollectionActivity.this.activity,
														"服务器出现异常");

									}
								});
					}

				}, new DialogListener() {

					// The cancel action needs no work of its own; the dismiss listener below
					// resets the row colour.
					@Override
					public void onClick() {

					}
				});
		// Runs on any dismissal, whether confirmed or cancelled, and sets the row's background
		// back to white.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				item.setBackgroundColor(getResources().getColor(
						R.color.white));
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared ImageLoader's pending loads when the screen is destroyed.
		ImageLoader.getInstance().stop();
	}
}
