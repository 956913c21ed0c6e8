/*
 * Shows the customer's orders under two tabs and lets them pick exactly one order and a quantity
 * before opening SelectInstallStore. Clicking btHuanzu or btZhihuan fetches that tab's order list
 * from the server and rebuilds the shared rentModels list, which ChangeRentAdapter displays. The
 * adapter reports checkbox changes through checkBoxChanged, which keeps only one order checked and
 * records its index in position. In the btZhihuan tab, each change of quantity posts a price
 * request through changedNumRent. IsSelectOne records which tab last loaded successfully and
 * drives the guards in onClick, the extras sent by goToHuanzu, and whether prices are requested.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.ChangeRentAdapter;
import com.ralsazo.cbyshare.model.RentModel;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一键置换Activity
 *
 */
public class YiJianZhiHuanActivity extends BaseActivity implements View.OnClickListener,ChangeRentAdapter.CheckBoxCallBack {
	Button btZhihuan,btHuanzu;
	LinearLayout llBottomFunction;
	TextView tvNoData,tvConfirm,tvDescription,tvJia,tvJian,tvNum,tvPrice,tvPriceNotes;
	View vZhihuan,vHuanzu;
	ListView lvOrder;
	ChangeRentAdapter adapter;
	ArrayList<RentModel> rentModels = new ArrayList<RentModel>();
	/**
	 * Read once from the launching Intent in onCreate and sent unchanged as request parameters;
	 * pid and storeCheckedId are also copied onto every parsed RentModel.
	 */
	String pid,custid,categoryid;
	int currentAreaCode;
	String storeCheckedId = "";
	RelativeLayout rlSelectNum,rlDes;
	/**
	 * Flipped only inside a successful response handler, so a failed request leaves the previous
	 * tab's value in place.
	 */
	boolean IsSelectOne = true;//true是换租，false是置换  
	/**
	 * Upper bound for the tvJia increment; it starts at 4 and is replaced by the selected order's
	 * proNum in checkBoxChanged.
	 */
	int proNum = 4;
	/**
	 * Index into rentModels of the selected order, written by checkBoxChanged and goToHuanzu and
	 * read by changedNumRent and goToHuanzu; it only means something while rentModels holds that
	 * order.
	 */
	int position = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijianzhihuan);
		pid = getIntent().getStringExtra("pid");
		categoryid = getIntent().getStringExtra("categoryid");
		custid = getIntent().getStringExtra("custid");
		// If the extra is absent, 110101 is used; the value is only forwarded as a string on each
		// RentModel.
		currentAreaCode =  getIntent().getIntExtra("currentAreaCode", 110101);
		storeCheckedId = getIntent().getStringExtra("storeCheckedId");
		setViews();
	}

	private void setViews() {
		((TextView) findViewById(R.id.title_muddle_text)).setText("选择订单");
		btHuanzu = (Button) findViewById(R.id.btHuanzu);
		btHuanzu.setOnClickListener(this);
		btZhihuan = (Button) findViewById(R.id.btZhihuan);
		btZhihuan.setOnClickListener(this);
		vHuanzu = (View) findViewById(R.id.vHuanzu);
		vZhihuan = (View) findViewById(R.id.vZhihuan);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		lvOrder = (ListView) findViewById(R.id.lvOrder);
		btHuanzu.setTextColor(getResources().getColor(R.color.maincolor));
		btZhihuan.setTextColor(getResources().getColor(R.color.text_dark));
		vHuanzu.setBackgroundResource(R.color.maincolor);
		vZhihuan.setBackgroundResource(R.color.gray);
		llBottomFunction = (LinearLayout) findViewById(R.id.llBottomFunction);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		rlSelectNum = (RelativeLayout) findViewById(R.id.rlSelectNum);
		rlDes = (RelativeLayout) findViewById(R.id.rlDes);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvJia = (TextView) findViewById(R.id.tvJia);
		tvJian = (TextView) findViewById(R.id.tvJian);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPriceNotes = (TextView) findViewById(R.id.tvPriceNotes);
		setListeners();
		
		//换租
		adapter = new ChangeRentAdapter(this, rentModels, this);
		// Row clicks do nothing; selection arrives only through the adapter's CheckBoxCallBack.
		lvOrder.setOnItemClickListener(null);
		lvOrder.setAdapter(adapter);
		// IsSelectOne is always true here, so the first branch always runs. The flag is cleared
		// first because onClick only calls requestHuanzu when IsSelectOne is false; the response
		// handler then sets it back to true.
		if(IsSelectOne){
			IsSelectOne = false;
			btHuanzu.callOnClick();
		}else{
			IsSelectOne = true;
			btZhihuan.callOnClick();
		}
		
	}
	
	/**
	 * 设置监听
	 */
	private void setListeners(){
		tvJia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current quantity is parsed from the label itself, so tvNum must always hold
				// an integer string. For example, with "2" and proNum 4 the label becomes "3"; at
				// "4" the click does nothing.
				int num = Integer.valueOf(tvNum.getText().toString());
				if(num<proNum){
					num++;
					tvNum.setText(""+num);
					// Requests a new price after each step; changedNumRent does nothing in the
					// btHuanzu tab.
					changedNumRent();
				}
			}
		});
		tvJian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(tvNum.getText().toString());
				// The lower bound is 1, so these buttons never set the quantity to 0. Only
				// checkBoxChanged can write "0", for an order whose proNum is not positive.
				if(num>1){
					num--;
					tvNum.setText(""+num);
					changedNumRent();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// A tab button whose tab is already active does nothing, so repeated clicks do not send
		// duplicate requests.
		switch (v.getId()) {
		case R.id.btZhihuan://置换
			if(IsSelectOne){
				requestZhihuan();
			}
			break;
		case R.id.btHuanzu://换租
			if(!IsSelectOne){
				requestHuanzu();
			}
			break;
		case R.id.tvConfirm:
			goToHuanzu();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求换租数据
	 * 参数：pid
	 * 参数：categoryid
	 * 参数：custid
	 */
	private void requestHuanzu(){
		// When offline, only a toast is shown and the list, tab colours and IsSelectOne stay as
		// they were.
		if (!SystemUtil.isNetworkAvailable(this)) {
			ToastCenterUtil.warningShowShort(this, "无网络，请检查网络设置");
		}else{
			ProgressDialogUtils.showDialog(this);
			RequestParams params = new RequestParams();
			params.addParameter("pid",pid);
			params.addParameter("categoryid",categoryid);
			params.addParameter("custid",custid);
			
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendGETRequest(YiJianZhiHuanActivity.this, "http://api.mobile.example/appNewDetail/AppNewDetail!getLeaseIngOrderByCustIdAndCategoryId", params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					int status = jsonObject.optInt("status");
					ProgressDialogUtils.dismssDialog();
					// The list is cleared before the status is checked, so the previous tab's
					// orders are removed even when the server reports an error.
					rentModels.clear();
					if(status == 0){
						JSONArray orderLists = jsonObject.optJSONArray("response");
						for (int i = 0; i < orderLists.length(); i++) {
							JSONObject json = (JSONObject) orderLists.opt(i);
							RentModel rentModel = new RentModel();
							rentModel.setAllLeasePrice(json.optString("allLeasePrice"));
							
							JSONArray allPro = json.optJSONArray("allPro");
							// Only the first element of allPro is read; an order whose allPro is
							// absent or does not start with an object is skipped.
							JSONObject obj = allPro != null ? allPro.optJSONObject(0) : null;
							if (obj == null) continue;
							rentModel.setAmount(obj.optString("amount"));
							rentModel.setLastDaysStr(obj.optString("lastDaysStr"));
							rentModel.setPrice(obj.optString("price"));
							rentModel.setImageUrl(obj.optString("imageUrl"));
							rentModel.setDescription(obj.optString("description"));
							rentModel.setChitemCode(obj.optString("chitemCode"));
							rentModel.setLeasePrice(obj.optString("leasePrice"));
							
							
							rentModel.setOrderBorn(json.optString("orderBorn"));
							rentModel.setOrderNum(json.optString("orderNum"));
							rentModel.setNumDesc(json.optString("numDesc"));
							// Here the quantity limit comes from ruleReplaceNum, while the
							// btZhihuan response supplies it as proNum.
							rentModel.setProNum(json.optInt("ruleReplaceNum"));//可置换数量
							rentModel.setErrorDesc(json.optString("errorDesc"));
							rentModel.setErrorCode(json.optString("errorCode"));
							
							// Page-level values are copied onto each model so goToHuanzu can read
							// them from the selected order alone.
							rentModel.setCurrentChildItemId(pid);
							rentModel.setCurrentAreaCode(""+currentAreaCode);
							rentModel.setStoreCheckedId(storeCheckedId);
							
                            rentModels.add(rentModel);
						}
						// If every order was skipped, the empty view is shown even though the
						// status was 0.
						if(rentModels.size()>0){
							dataShow();
						}else{
							noDataShow();
						}
						
						
					}else{
						noDataShow();
						String description = jsonObject.optString("description");
						ToastCenterUtil.warningShowShort(YiJianZhiHuanActivity.this, description);
					}
					
					btHuanzu.setTextColor(getResources().getColor(R.color.maincolor));
					btZhihuan.setTextColor(getResources().getColor(R.color.text_dark));
					vHuanzu.setBackgroundResource(R.color.maincolor);
					vZhihuan.setBackgroundResource(R.color.gray);
					tvConfirm.setText("去换租");
					// The models are rebuilt and the quantity and description panels are hidden,
					// so any earlier selection must be made again.
					IsSelectOne = true;
					rlSelectNum.setVisibility(View.GONE);
					rlDes.setVisibility(View.GONE);
				}

				@Override
				public void onFailure() {
					ProgressDialogUtils.dismssDialog();
					noDataShow();
					ToastCenterUtil.warningShowShort(YiJianZhiHuanActivity.this, "服务器异常，请稍后再试");
				}
				
			});
		}
	}
	
	/**
	 * 请求置换数据
	 * 参数：pid
	 * 参数：categoryid
	 * 参数：custid
	 */
	private void requestZhihuan(){
		if (!SystemUtil.isNetworkAvailable(this)) {
			ToastCenterUtil.warningShowShort(this, "无网络，请检查网络设置");
		}else{
			ProgressDialogUtils.showDialog(this);
			RequestParams params = new RequestParams();
			params.addParameter("pid",pid);
			params.addParameter("categoryid",categoryid);
			params.addParameter("custid",custid);
			
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			// This tab uses POST and, in addition to the btHuanzu fields, reads cardNumber,
			// limitPrice and oneCardChangeNewNum; goToHuanzu forwards cardNumber as cardnum.
			httpUtils.sendPostRequest(YiJianZhiHuanActivity.this, "http://api.mobile.example/appNewDetail/AppNewDetail!getVipLeaseBuyOrderByCustIdAndCategoryId", params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					int status = jsonObject.optInt("status");
					ProgressDialogUtils.dismssDialog();
					rentModels.clear();
					if(status == 0){
						JSONArray orderLists = jsonObject.optJSONArray("response");
						for (int i = 0; orderLists != null && i < orderLists.length(); i++) {
							JSONObject json = (JSONObject) orderLists.opt(i);
							RentModel rentModel = new RentModel();
							rentModel.setAllLeasePrice(json.optString("allLeasePrice"));
							
							JSONArray allPros = json.optJSONArray("allPro");
							// proNum is set before the allPro check, but an order without a usable
							// first allPro element is still dropped.
							rentModel.setProNum(json.optInt("proNum"));
							JSONObject obj = allPros != null ? allPros.optJSONObject(0) : null;
							if (obj == null) continue;
							
							rentModel.setAmount(obj.optString("amount"));
							rentModel.setLastDaysStr(obj.optString("lastDaysStr"));
							rentModel.setPrice(obj.optString("price"));
							rentModel.setImageUrl(obj.optString("imageUrl"));
							rentModel.setDescription(obj.optString("description"));
							rentModel.setChitemCode(obj.optString("chitemCode"));
							rentModel.setLeasePrice(obj.optString("leasePrice"));
							
							
							rentModel.setOrderBorn(json.optString("orderBorn"));
							rentModel.setOrderNum(json.optString("orderNum"));
							rentModel.setNumDesc(json.optString("numDesc"));
							rentModel.setErrorDesc(json.optString("errorDesc"));
							rentModel.setErrorCode(json.optString("errorCode"));
							
							rentModel.setCurrentChildItemId(pid);
							rentModel.setCurrentAreaCode(""+currentAreaCode);
							rentModel.setStoreCheckedId(storeCheckedId);
							
							rentModel.setCardNumber(json.optString("cardNumber"));
							rentModel.setLimitPrice(json.optString("limitPrice"));
							rentModel.setOneCardChangeNewNum(json.optString("oneCardChangeNewNum"));
							
                            rentModels.add(rentModel);
						}
						if(rentModels.size()>0){
							dataShow();
						}else{
							noDataShow();
						}
						
						
					}else{
						noDataShow();
						String description = jsonObject.optString("description");
						ToastCenterUtil.warningShowShort(YiJianZhiHuanActivity.this, description);
					}
					
					
					btZhihuan.setTextColor(getResources().getColor(R.color.maincolor));
					btHuanzu.setTextColor(getResources().getColor(R.color.text_dark));
					vZhihuan.setBackgroundResource(R.color.maincolor);
					vHuanzu.setBackgroundResource(R.color.gray);
					tvConfirm.setText("去置换");
					IsSelectOne = false;
					rlSelectNum.setVisibility(View.GONE);
					rlDes.setVisibility(View.GONE);
				}

				@Override
				public void onFailure() {
					ProgressDialogUtils.dismssDialog();
				}
				
			});
		}
	}
	
	private void noDataShow(){
		lvOrder.setVisibility(View.GONE);
		tvNoData.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the bottom bar's space in the layout.
		llBottomFunction.setVisibility(View.INVISIBLE);
	}
	
	private void dataShow(){
		lvOrder.setVisibility(View.VISIBLE);
		tvNoData.setVisibility(View.GONE);
		llBottomFunction.setVisibility(View.VISIBLE);
		// The adapter holds the same rentModels instance, so notifying it is enough to show the
		// rebuilt list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 去换租
	 */
	private void goToHuanzu(){
		if(rentModels.size()>0){
			int count = 0 ;
			// Counts the checked orders; position ends at the last checked index. The Intent is
			// only built when exactly one order is checked and the quantity is positive.
			for (int i = 0; i < rentModels.size(); i++) {
				RentModel rentModel = rentModels.get(i);
				if(rentModel.isChecked()){
					count++;
					position = i;
				}
			}
			if(count == 0){
				ToastCenterUtil.warningShowShort(this, "请选择要置换的订单");
			}else if(count > 1){
				ToastCenterUtil.warningShowShort(this, "请选择一个要置换的订单");	
			}else if(Integer.valueOf(tvNum.getText().toString()).intValue() <= 0){
				ToastCenterUtil.warningShowShort(this, "请选择换租数量");
			}else {
				Intent intent = new Intent(this,SelectInstallStore.class);
				intent.putExtra("amount",tvNum.getText().toString());//换租数量
				intent.putExtra("from","DetailPageActivity");
				intent.putExtra("storeId",rentModels.get(position).getStoreCheckedId());
				intent.putExtra("pid",rentModels.get(position).getCurrentChildItemId());
				intent.putExtra("ordernum",rentModels.get(position).getOrderNum());
				// IsSelectOne true sends type "replace"; false sends "exchange" plus the order's
				// card number.
				if(IsSelectOne){
					intent.putExtra("type","replace");
				}else{
					intent.putExtra("type","exchange");
					intent.putExtra("cardnum",rentModels.get(position).getCardNumber());
				}
				
				startActivity(intent);
			}
			
		}
	}
	
	
	@Override
	public void checkBoxChanged(int position, boolean isChecked) {
		// Checking one row unchecks every other row, which keeps goToHuanzu's count at most one.
		if(isChecked){
			for (int i = 0; i < rentModels.size(); i++) {
				if(i!=position){
					RentModel rentModel = rentModels.get(i);
					rentModel.setChecked(false);
				}
			}
			rlSelectNum.setVisibility(View.VISIBLE);
			// The description row, with the price and price notes, is only shown in the btZhihuan
			// tab.
			if(IsSelectOne){
				rlDes.setVisibility(View.GONE);
			}else{
				rlDes.setVisibility(View.VISIBLE);
			}
			
			
			this.position = position;
			RentModel rentModel = rentModels.get(position);
			if(rentModel.getProNum()<=0){
				tvNum.setText("0");
			}else{
				int amount = 1;
				try {
					// Drops the last character of amount and parses the rest as an integer; for
					// example, "5" followed by one unit character gives 5, which is then capped by
					// proNum. With proNum 3 the label shows "3". If parsing fails, the default of
					// 1 is kept.
					amount = Integer.valueOf(rentModel.getAmount().substring(0, rentModel.getAmount().length()-1));
				} catch (Exception e) {
					
				}
				if(amount>rentModel.getProNum()){
					tvNum.setText(""+rentModel.getProNum());
				}else{
					tvNum.setText(""+amount);
				}
			
			}
			// The price request is sent with the new quantity before proNum is updated. Its
			// success handler rewrites tvDescription from the field proNum.
			changedNumRent();
			proNum = rentModels.get(position).getProNum();
			tvDescription.setText("该订单可换租数："+proNum);
			
		}else{
			// Unchecking the row hides both panels but leaves position and tvNum unchanged.
			rentModels.get(position).setChecked(false);
			rlSelectNum.setVisibility(View.GONE);
			rlDes.setVisibility(View.GONE);
		}
		// Redraws the rows so the checkboxes cleared by the loop above update on screen.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据选择数量计算归还处的价格
	 * pid
	 * custid
	 * ordernum
	 * amount
	 */
	private void changedNumRent(){
		// Runs only in the btZhihuan tab. It reads the order at position, so it must follow a
		// selection that set position within rentModels.
		if(!IsSelectOne){
			RequestParams params = new RequestParams();
			params.addParameter("pid", pid);
			params.addParameter("custid", custid);
			params.addParameter("ordernum", rentModels.get(position).getOrderNum());
			int num = Integer.valueOf(tvNum.getText().toString());
			params.addParameter("amount", num+"");
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendPostRequest(this, "http://api.mobile.example/appNewDetail/AppNewDetail!getBuyChangeDescByOrderNum", params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					int status = jsonObject.optInt("status");
					if(status == 0){
						JSONObject response = jsonObject.optJSONObject("response");
						if(response!=null){
							tvDescription.setText("该订单可换租数："+proNum);
							tvPrice.setText(response.optString("allProPrice"));
							// A non-empty priceDiffDesc is wrapped in parentheses, for example "X"
							// becomes "(X)"; an empty one clears the notes.
							if(TextUtils.isEmpty(response.optString("priceDiffDesc"))){
								tvPriceNotes.setText("");
							}else{
								tvPriceNotes.setText("("+response.optString("priceDiffDesc")+")");
							}
						}
						
					}else{
						// A non-zero status leaves the previous price on screen and shows the
						// server's description as a toast.
						String description = jsonObject.optString("description");
						ToastCenterUtil.warningShowShort(YiJianZhiHuanActivity.this, description);
					}
				}

				@Override
				public void onFailure() {
					
				}
				
			});
		}
	}
	
}
