/*
 * Shows the customer's appointment notifications of type "LEASE" and lets single entries be
 * deleted. onResume calls getappointList every time the screen becomes visible, which clears the
 * shared list, refills it from the server and sets a new ApointAdapter over it. deleteMyApoint
 * asks for confirmation, sends a delete request for the entry at the given list position, and
 * removes it from that same list on success. The loading, tip and reload views switch between the
 * loading, empty-or-error and loaded states.
 */
package com.ralsazo.cbyshare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.ApointAdapter;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerAppointment extends BaseActivity {

	/** 返回按钮 */
	private Button backButton;
	/** 标题中间文字 */
	private TextView titleMuddleText;

	private ListView appointmentList;
	private ApointAdapter apointAdapter;

	private View loadingLayout;
	private RelativeLayout tip;

	private RelativeLayout reload;

	/**
	 * Backs the adapter; positions passed to deleteMyApoint index into it, and both loading and
	 * deleting change it.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * pageNo is never changed here, so only the first page is ever requested.
	 */
	private String pageNo = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_appointment);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("我的预约");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		findViewById(R.id.title_right_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CustomerAppointment.this).setTitle("提示")
								.setMessage("　　预约的商品将在有货后发送消息到您预留的电话及邮箱。")
								.setPositiveButton("确定", null);

						builder.show();

					}
				});

		loadingLayout = (View) findViewById(R.id.appointment_loading_layout);
		tip = (RelativeLayout) findViewById(R.id.appointment_tip);
		reload = (RelativeLayout) findViewById(R.id.appointment_reload);

		appointmentList = (ListView) findViewById(R.id.appointment_list);

	}

	public void getappointList() {
		// The loading view shows before the request and is hidden again in every callback branch.
		loadingLayout.setVisibility(View.VISIBLE);
		String url = "http://app.example/appNotify/AppNotify!getAllNotifysByCustIdAndNotifyType";
		RequestParams params = new RequestParams();
		params.addParameter("pageno", "" + pageNo);
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(this)));
		params.addParameter("type", "LEASE");

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(this, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {

				// A null body or a non-zero status is treated like an empty result, with the tip
				// view shown.
				if(jsonObject!=null&&jsonObject.optInt("status") == 0){
					// The list is cleared before refilling, so reloading on each onResume does not
					// duplicate entries.
					list.clear();
					loadingLayout.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);

					// An empty response array leaves the list empty and shows the tip instead of
					// setting an adapter.
					if (jsonObject.optJSONArray("response").length() > 0) {

						for (int i = 0; i < jsonObject.optJSONArray("response")
								.length(); i++) {
							JSONObject obj = jsonObject.optJSONArray(
									"response").optJSONObject(i);
							list.add(obj);
						}
						// A new adapter is built on each successful load and receives this
						// activity as well as the list.
						apointAdapter = new ApointAdapter(
								CustomerAppointment.this, list,
								CustomerAppointment.this);
						appointmentList.setAdapter(apointAdapter);
					} else {
						tip.setVisibility(View.VISIBLE);

					}
				}else{
					loadingLayout.setVisibility(View.GONE);
					tip.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure() {
				loadingLayout.setVisibility(View.GONE);
				tip.setVisibility(View.VISIBLE);
			}
		});

	}

	public void deleteMyApoint(final View item, final String productidaddr, final String warehousecodeaddr, final int position) {
		// The row stays highlighted while the confirm dialog is open; the dismiss listener below
		// restores it to white.
		item.setBackgroundColor(getResources().getColor(R.color.strokecolor));
		AlertDialog dialog = DialogUtil.showCustomMsgDialog(this, "确认", "取消",
				"是否删除预约？", new DialogListener() {

					@Override
					public void onClick() {
						String url = "http://app.example/appNotify/AppNotify!delSelectedNotify";
						RequestParams params = new RequestParams();
						params.addParameter("custid", SystemUtil.getCustomerID(CustomerAppointment.this));
						params.addParameter("productidaddr",productidaddr);
						params.addParameter("warehousecodeaddr",warehousecodeaddr);
						// Type and notifyid are read from the list entry at position when the user
						// confirms, not when the dialog opens.
						params.addParameter("type", list.get(position).optString("notifyType"));
						params.addParameter("notifyid", list.get(position).optString("notifyId"));

						HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
						httpUtils.sendGETRequest(CustomerAppointment.this, url, params, new ICallBack() {

									@Override
									public void onSuccess(JSONObject jsonObject) {
										// The server's description is shown whatever the outcome;
										// only a response of "1" removes the entry.
										ToastCenterUtil.warningShowShort(CustomerAppointment.this,jsonObject.optString("description"));
										if("1".equals(jsonObject.optString("response"))){
											list.remove(position);
											// Setting the same adapter again makes the ListView
											// redraw from the now shorter list.
											appointmentList.setAdapter(apointAdapter);
										}
										// Deleting the last entry shows the tip view.
										if(list==null||list.size()<=0){
											tip.setVisibility(View.VISIBLE);
										}
									}

									@Override
									public void onFailure() {

									}
								});
					}
				}, new DialogListener() {
					@Override
					public void onClick() {

					}
				});
		// Runs after either button or any other dismissal, so the highlight is cleared in each
		// case.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				item.setBackgroundColor(getResources()
						.getColor(R.color.white));

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getappointList();
	}

}
