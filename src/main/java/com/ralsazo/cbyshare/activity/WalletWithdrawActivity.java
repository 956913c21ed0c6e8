/*
 * Loads the customer's withdrawable wallet balances, builds one selectable row per withdraw
 * channel, checks the amounts typed into the checked rows, and posts a confirmation request.
 * getData fills ll_withdraw_items from the server response. onClick then walks those rows, using
 * checkNum, doSumdetail and checkTotle to validate each row and build the request. The fields
 * sumdetail, custno and custname are written during onClick and read again in the request
 * callback. A receiver for the "withdrawsuccess" broadcast closes this screen; it is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @title 提现界面
 */
public class WalletWithdrawActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Loading overlay; getData hides it only when the response status is 0, so on any other status
	 * it stays visible.
	 */
	RelativeLayout loading_layout;
	
	TextView title_muddle_text;
	ImageView image_back;
	
	ImageView share_img;
	
	TextView tv_sumAll;
	TextView tv_canWithdraw;
	TextView tv_cannot_withdraw;
	/**
	 * Shown, with its message in tv_cannot_withdraw, when there is no response object or the
	 * account list is empty.
	 */
	LinearLayout ll_none;
	TextView tv_withdraw_next;
	/**
	 * Holds one inflated row per account. onClick reads each child's cb, tv_id, tv_no, tv_sum and
	 * et_num views, so every row layout must contain them.
	 */
	LinearLayout ll_withdraw_items;
	
	EditText et_bz;
	
	/**
	 * Comma-terminated entries rebuilt on each submit; the trailing comma is cut off before it is
	 * sent or passed on.
	 */
	String sumdetail = "";
	/**
	 * Set only while a checked "reward" row is processed; otherwise these keep whatever an earlier
	 * submit stored, initially empty.
	 */
	String custno = "";
	String custname = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wallet_withdraw_activity);
		
		// Must be set before getData runs, because the response callback inflates the rows with
		// it.
		layoutInflater = getLayoutInflater();
		
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("提现");
		
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		share_img = (ImageView) findViewById(R.id.share_img);
		share_img.setImageResource(R.mipmap.wenhao);
		
		tv_sumAll = (TextView) findViewById(R.id.tv_sum);
		tv_canWithdraw = (TextView) findViewById(R.id.tv_canWithdraw);
		tv_cannot_withdraw = (TextView) findViewById(R.id.tv_cannot_withdraw);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		tv_withdraw_next = (TextView) findViewById(R.id.tv_withdraw_next);
		tv_withdraw_next.setOnClickListener(this);
		
		ll_withdraw_items = (LinearLayout) findViewById(R.id.ll_withdraw_items);
		
		et_bz = (EditText) findViewById(R.id.et_bz);
		
		// WalletWithdrawSuccessActivity sends "withdrawsuccess" when it is left, so this form
		// closes instead of reappearing under it.
		br = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("withdrawsuccess");
		registerReceiver(br, filter);
		
		getData();
	}
	
	BroadcastReceiver br;
	
	LayoutInflater layoutInflater;
	
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId==R.id.image_back){
			finish();
		}else if(vId==R.id.back){
			finish();
		}else if (vId == R.id.share_img) {
			Intent i=new Intent();
			startActivity(i);
		}else if(vId==R.id.tv_withdraw_next){
			
			// isAllNot stays true only if no row is checked. hasError stops the loop at the first
			// failing row, so only one error toast appears.
			boolean isAllNot=true;
			sumdetail = "";
			double totle = 0.0;
			boolean hasError = false;
			for(int i = 0;i<ll_withdraw_items.getChildCount();i++){
				View items = ll_withdraw_items.getChildAt(i);
				CheckBox cb = (CheckBox) items.findViewById(R.id.cb);
				if(cb.isChecked()){
					isAllNot=false;
					TextView tv_id = (TextView) items.findViewById(R.id.tv_id);
					String tid = tv_id.getText().toString();
					// A "reward" row must also have a non-empty account and name; these are
					// checked before its amount.
					if(tid.equals("reward")){
						EditText et_ad_user = (EditText) items.findViewById(R.id.et_ad_user);
						custno = et_ad_user.getText().toString();
						if(custno.equals("")){
							hasError = true;
							ToastCenterUtil.errorShowShort(this, "支付宝账号不能为空");
							break;
						}
						EditText et_ad_name = (EditText) items.findViewById(R.id.et_ad_name);
						custname = et_ad_name.getText().toString();
						if(custname.equals("")){
							hasError = true;
							ToastCenterUtil.errorShowShort(this, "收款人姓名不能为空");
							break;
						}
						// checkNum returns "e" for malformed input, "l" for an amount above the
						// row's limit, "0" for the literal text "0", and "r" when the amount is
						// accepted.
						String s = checkNum(items);
						if(s.equals("e")){
							hasError=true;
							ToastCenterUtil.errorShowShort(this, "提现金额输入有误");
							break;
						}else if (s.equals("l")) {
							hasError = true;
							ToastCenterUtil.errorShowShort(this, "提现金额不能大于最高提现金额");
							break;
						}else if (s.equals("0")) {
							hasError = true;
							ToastCenterUtil.errorShowShort(this, "提现金额必须大于0元");
							break;
						}
						// Checked rows holding 10.5 and 20 give a totle of 30.5 and two sumdetail
						// entries.
						sumdetail += doSumdetail(items);
						totle += checkTotle(items);
					}else{
						String s = checkNum(items);
						if(s.equals("e")){
							hasError=true;
							ToastCenterUtil.errorShowShort(this, "提现金额输入有误");
							break;
						}else if (s.equals("l")) {
							hasError = true;
							ToastCenterUtil.errorShowShort(this, "提现金额不能大于最高提现金额");
							break;
						}else if (s.equals("0")) {
							hasError = true;
							ToastCenterUtil.errorShowShort(this, "提现金额必须大于0元");
							break;
						}
						sumdetail += doSumdetail(items);
						totle += checkTotle(items);
					}
				}
			}
			// The empty-selection check comes after the loop. It only runs when no row failed, and
			// it returns before any request is built.
			if(!hasError){
				if(isAllNot){
					ToastCenterUtil.warningShowShort(this, "请至少选择一种提现方式");
					return;
				}
				RequestParams params = new RequestParams();
				params.addParameter("custid", SystemUtil.getCustomerID(this));
				// For example "P1:10.5:reward:alipay,P2:20:x:x," is sent without its final comma.
				params.addParameter("sumdetail", sumdetail.substring(0, sumdetail.length()-1));
				params.addParameter("tradenote", et_bz.getText().toString());
				// The double total is turned into a string and passed through
				// StringUtil.formateDouble before it is sent.
				params.addParameter("totalsum", StringUtil.formateDouble(totle+""));
				params.addParameter("custno", custno);
				params.addParameter("custname", custname);
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				
				httpUtils.sendMallPostSSLRequest(WalletWithdrawActivity.this, "https://api.wallet-service.example:8443/appWallet/AppWallet!comfirmWalletList", params, new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						
						String description = jsonObject.optString("description");
						int status = jsonObject.optInt("status");
						// Status 0 means the server accepted the list. Its response object goes to
						// the check screen as the "data" string, together with the same trimmed
						// sumdetail, custno and custname.
						if(status==0){
							JSONObject response = jsonObject.optJSONObject("response"); 
							
							Intent i = new Intent(WalletWithdrawActivity.this,WalletCheckWithdrawActviity.class);
							i.putExtra("data", response.toString());
							i.putExtra("sumdetail", sumdetail.substring(0, sumdetail.length()-1));
							i.putExtra("custno", custno);
							i.putExtra("custname", custname);
							
							startActivity(i);
						}else{
							ToastCenterUtil.warningShowShort(WalletWithdrawActivity.this, description);
						}
					}

					@Override
					public void onFailure() {

					}
				});
			}
		}
	}
	
	/**
	 * Requests the withdrawable amounts for this customer. On status 0 it fills the totals and
	 * appends one row per entry of userAccountList.
	 */
	public void getData(){
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		
		httpUtils.sendMallPostSSLRequest(WalletWithdrawActivity.this, "https://api.wallet-service.example:8443/appWallet/AppWallet!getWalletListToWithdraw", params, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.i("提现",jsonObject.toString());
				String description = jsonObject.optString("description");
				int status = jsonObject.optInt("status");
				if(status==0){
					JSONObject response = jsonObject.optJSONObject("response"); 
					// With no response object, the server's description is shown as the reason
					// nothing can be withdrawn.
					if(response == null){
						tv_cannot_withdraw.setText(description);
						ll_none.setVisibility(View.VISIBLE);
					}else{
						String totalMoney = response.optString("totalMoney");
						tv_sumAll.setText(totalMoney);
						String withdrawMoney = response.optString("withdrawMoney");
						tv_canWithdraw.setText(withdrawMoney);
						JSONArray userAccountList = response.optJSONArray("userAccountList");
						if(userAccountList.length()>0){
							for(int i=0;i<userAccountList.length();i++){
								JSONObject withdrawItem = userAccountList.optJSONObject(i);
								String oneTradeChannelId = withdrawItem.optString("oneTradeChannelId");
								String tradeChannelCust = withdrawItem.optString("tradeChannelCust");
								String tradeChannelDesc = withdrawItem.optString("tradeChannelDesc");
								String tradeChannelCanExpendMoney = withdrawItem.optString("tradeChannelCanExpendMoney");
								String onePurseNo = withdrawItem.optString("onePurseNo");
								
								View items = null;
								// A "reward" channel uses withdraw_alipay_direct, which has no
								// channel description or customer fields. Every other channel uses
								// withdraw_item. Rows are inflated unattached and added to the
								// container explicitly at the end.
								if(oneTradeChannelId.equals("reward")){
									items=layoutInflater.inflate(R.layout.withdraw_alipay_direct, ll_withdraw_items, false);
									
									TextView tv_sum = (TextView) items.findViewById(R.id.tv_sum);
									TextView tv_id = (TextView) items.findViewById(R.id.tv_id);
									TextView tv_no = (TextView) items.findViewById(R.id.tv_no);
									
									tv_sum.setText(tradeChannelCanExpendMoney);
									tv_id.setText(oneTradeChannelId);
									// tv_id and tv_no hold the channel id and purse number, which
									// onClick and doSumdetail read back from the row.
									tv_no.setText(onePurseNo);
									
								}else{
									items = layoutInflater.inflate(R.layout.withdraw_item, ll_withdraw_items, false);
									
									TextView tv_sum = (TextView) items.findViewById(R.id.tv_sum);
									TextView tv_cust = (TextView) items.findViewById(R.id.tv_cust);
									TextView tv_id = (TextView) items.findViewById(R.id.tv_id);
									TextView tv_no = (TextView) items.findViewById(R.id.tv_no);
									TextView tv_way = (TextView) items.findViewById(R.id.tv_way);
									
									tv_way.setText(tradeChannelDesc);
									tv_sum.setText(tradeChannelCanExpendMoney);
									tv_cust.setText(tradeChannelCust);
									tv_id.setText(oneTradeChannelId);
									tv_no.setText(onePurseNo);
								}
								
								if(items != null){
									View rl_check = items.findViewById(R.id.rl_check);
									// Tapping rl_check toggles the row. It flips cb, which onClick
									// reads to select rows, shows or hides ll_can_gone, and swaps
									// the check icon. cb and iv_check are looked up inside
									// rl_check, and ll_can_gone in rl_check's parent, which is
									// cast to LinearLayout.
									rl_check.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											LinearLayout parent=(LinearLayout) v.getParent();
											CheckBox cb=(CheckBox) v.findViewById(R.id.cb);
											View ll_can_gone=parent.findViewById(R.id.ll_can_gone);
											ImageView iv_check = (ImageView) v.findViewById(R.id.iv_check);
											if(cb.isChecked()==true){
												cb.setChecked(false);
												ll_can_gone.setVisibility(View.GONE);
												iv_check.setImageResource(R.mipmap.common_check_box);
											}else{
												cb.setChecked(true);
												ll_can_gone.setVisibility(View.VISIBLE);
												iv_check.setImageResource(R.mipmap.common_checked_box);
											}
										}
									});
									ll_withdraw_items.addView(items);
								}
							}
						}else{
							tv_cannot_withdraw.setText("您的钱包没有可提现金额\n");
							ll_none.setVisibility(View.VISIBLE);
						}
					}
					// Reached only in the status-0 branch, including the empty-list and
					// no-response cases.
					loading_layout.setVisibility(View.GONE);
				}else{
					ToastCenterUtil.warningShowShort(WalletWithdrawActivity.this, description);
				}
			}
			

			@Override
			public void onFailure() {

			}
		});
	}
	
	/** 根据文本框数值格式计算当前item的总值的提现金额 */
	private double checkTotle(View v) {
		EditText et_num = (EditText) v.findViewById(R.id.et_num);
		String wn = et_num.getText().toString();
		return Double.parseDouble(wn);
	}
	
	/** 根据文本框数值拼接 subDetail的提交格式*/
	private String doSumdetail(View v){
		
		TextView tv_no = (TextView) v.findViewById(R.id.tv_no);
		String tno = tv_no.getText().toString();
		TextView tv_id = (TextView) v.findViewById(R.id.tv_id);
		String tid = tv_id.getText().toString();
		EditText et_num = (EditText) v.findViewById(R.id.et_num);
		String wn = et_num.getText().toString();
		String id;
		if(tid.equals("reward")){
			id = "alipay";
		}else{
			id = tid;
		}
		return tno+":"+wn+":"+tid+":"+id+",";
	}
	
	/**根据文本框数值格式计算当前item的总值是否合法*/
	private String checkNum(View v) {
		EditText et_num = (EditText) v.findViewById(R.id.et_num);
		String wn = et_num.getText().toString();
		if(wn.equals("0")){
			return "0";
		}
		// More than two digits after the first dot gives "e", so "1.234" fails. A second dot also
		// gives "e", so "1..5" fails even though only two characters follow the first dot.
		if(wn.contains(".")){
			String s=wn.substring(wn.indexOf(".")+1, wn.length());
			if(s.length()>2){
				return "e";
			}else{
				if(wn.indexOf(".")!=wn.lastIndexOf(".")){
					return "e";
				}else{
					TextView tv_sum = (TextView) v.findViewById(R.id.tv_sum);
					String cws = tv_sum.getText().toString();
					try {
						double wnum = Double.parseDouble(wn);
						double cwsum  = Double.parseDouble(cws);
						// An amount equal to the limit passes. With a limit of "50.00", "50" gives
						// "r" and "50.01" gives "l".
						return wnum>cwsum?"l":"r";
					} catch (Exception e) {
						return "e";
					}
				}
			}
		}else{
			// Without a dot the same comparison applies. Text that cannot be parsed, including an
			// empty field, makes parseDouble throw and returns "e".
			TextView tv_sum = (TextView) v.findViewById(R.id.tv_sum);
			String cws = tv_sum.getText().toString();
			try {
				double wnum = Double.parseDouble(wn);
				double cwsum  = Double.parseDouble(cws);
				return wnum>cwsum?"l":"r";
			} catch (Exception e) {
				return "e";
			}
			
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate and runs before super.onDestroy.
		unregisterReceiver(br);
		super.onDestroy();
	}
}
