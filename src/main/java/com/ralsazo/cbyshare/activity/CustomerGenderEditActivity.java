/*
 * Lets the customer change their sex with a two-item wheel, where index 0 and index 1 are the
 * values sent. The confirm handler compares the selected index, as a string, with the sex stored
 * in AppAplication. If they match, only a warning is shown. If they differ, the handler shows a
 * progress dialog and sends an SSL GET. When the reply's status is 0, the returned customer info
 * is saved through LoginUtil and the screen closes. cancle and confirm have the public (View)
 * signature that layout onClick attributes require.
 */
package com.ralsazo.cbyshare.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.WheelView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomerGenderEditActivity extends BaseActivity {
	private WheelView wheelView;
	/**
	 * The wheel's items in index order; the selected index itself is the value sent as "sex".
	 */
	private ArrayList arrayList = new ArrayList();
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customer_gender_edit);
		wheelView = (WheelView) findViewById(R.id.select_gender);
		arrayList.add("男");
		arrayList.add("女");
		wheelView.setItems(arrayList, 0);
		dialog = new ProgressDialog(this);
	}

	public void cancle(View view) {
		finish();
	}

	public void confirm(View view) {
		// Selecting index 1 gives "1"; if the stored sex is also "1", nothing is sent.
		if (String.valueOf(wheelView.getSelectedPosition()).equals(AppAplication.getInstance().getSex())) {
			ToastCenterUtil.warningShowShort(this, "请修改信息");
		} else {
			RequestParams params = new RequestParams();
			params.addParameter("oauthId", SystemUtil.getCustomerID(CustomerGenderEditActivity.this));
			params.addParameter("id", AppAplication.getInstance().getUserId_2());
			params.addParameter("sex", String.valueOf(wheelView.getSelectedPosition()));
			dialog.setMessage("更新...");
			dialog.setCancelable(true);
			dialog.show();
			HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
			String url = "https://ios.mobile.example:8443/" + InterfaceUtil.USERUPDATECUSTOMER;
			httpVolleyChebyUtils.sendMallGetSSLRequest(this, url, params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					dialog.dismiss();
					if (jsonObject.optInt("status") == 0) {
						ToastCenterUtil.sucessShowShort(CustomerGenderEditActivity.this, jsonObject.optString("description"));
						LoginUtil.saveCustomerInfo(CustomerGenderEditActivity.this, jsonObject.optJSONObject("response"), null);
						finish();
					} else {
						ToastCenterUtil.errorShowShort(CustomerGenderEditActivity.this, jsonObject.optString("description"));
					}
				}

				@Override
				public void onFailure() {
					ToastCenterUtil.warningShowShort(CustomerGenderEditActivity.this.getApplication(), "服务器出现异常");
				}
			});
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that every close, including cancle and a successful update,
		// has no exit animation.
		overridePendingTransition(0, 0);
	}

}
