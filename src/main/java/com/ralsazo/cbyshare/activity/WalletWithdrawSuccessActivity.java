/*
 * Shows the outcome of a submitted withdrawal. It displays the reachTime passed in, then fetches
 * the record named by tardeRecordId and stores it as a WalletDetail for the detail link. Leaving
 * by the back image, the back view or the hardware back key broadcasts "withdrawsuccess", which
 * closes the withdraw form. The other links open a new withdraw form or the trade list.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.WalletDetail;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @title 提现审核后，跳转到的页面
 */
public class WalletWithdrawSuccessActivity extends BaseActivity implements View.OnClickListener{
	TextView title_muddle_text;
	ImageView image_back;
	TextView tv_go_detail, tv_go_withdraw, tv_go_tradedetails;
	
	TextView tv_reach;
	
	String reachTime;
	/**
	 * The extra keys "reachTime" and "tardeRecordId" must match the ones the sending screen uses.
	 */
	String tardeRecordId;
	
	/**
	 * Null until getSingleDetail gets a status-0 response; the tv_go_detail branch of onClick
	 * reads it.
	 */
	WalletDetail wd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wallet_withdraw_success_activity);
		
		reachTime = getIntent().getStringExtra("reachTime");
		tardeRecordId = getIntent().getStringExtra("tardeRecordId");
		
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("提现申请结果");
		
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		tv_reach = (TextView) findViewById(R.id.tv_reach);
		
		tv_go_detail = (TextView) findViewById(R.id.tv_go_detail);
		// Stays non-clickable until the record arrives and wd is built; the callback re-enables
		// it.
		tv_go_detail.setClickable(false);
		tv_go_withdraw = (TextView) findViewById(R.id.tv_go_withdraw);
		tv_go_tradedetails = (TextView) findViewById(R.id.tv_go_tradedetails);
		
		tv_reach.setText(reachTime);
		
		getSingleDetail();
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.image_back){
			// Closes the withdraw form through its receiver before this screen finishes.
			Intent i=new Intent();
			i.setAction("withdrawsuccess");
			sendBroadcast(i);
			finish();
		}else if(id==R.id.back){
			Intent i=new Intent();
			i.setAction("withdrawsuccess");
			sendBroadcast(i);
			finish();
		}else if(id==R.id.tv_go_detail){
			Intent i=new Intent(this,WalletDetailDetailActivity.class);
			// The detail screen receives the record id under the key "No.".
			i.putExtra("No.",wd.getId());
			//交易时间
			i.putExtra("time",wd.getTradeTime());
			//交易名称（交易类型描述）
			i.putExtra("name",wd.getTradeDetailTypeDesc());
			//交易总值
			i.putExtra("sum",wd.getSum());
			//交易状态
			i.putExtra("status",wd.getStatusDesc());
			//备注
			i.putExtra("note", wd.getNote());
			//详情
			i.putExtra("eds",wd.getExpenditionDetails());
			startActivity(i);
		}else if(id==R.id.tv_go_withdraw){
			Intent i = new Intent(this,WalletWithdrawActivity.class);
			startActivity(i);
		}else if(id==R.id.tv_go_tradedetails){
			Intent i = new Intent(this,WalletDetailActivity.class);
			startActivity(i);
		}
	}
	
	public void getSingleDetail(){
		
		RequestParams params = new RequestParams();
		// The customer id here comes from AppAplication rather than SystemUtil.
		params.addParameter("custid", AppAplication.getInstance().getUserId_2());
		params.addParameter("recordid", tardeRecordId);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		
		httpUtils.sendMallPostSSLRequest(WalletWithdrawSuccessActivity.this, "https://api.wallet-service.example:8443/appWallet/AppWallet!getRecordDetailByRecordId", params, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				
				String description = jsonObject.optString("description");
				int status = jsonObject.optInt("status");
				if(status==0){
					JSONObject jo = jsonObject.optJSONObject("response"); 
					String tradeDetailTypeDesc = jo.optString("tradeDetailTypeDesc");
					String tradeTime = jo.optString("tradeTime");
					String tradeOverallType = jo.optString("tradeOverallType");
					
					String sum = "";
					String dstatus = "";
					String statusDesc = "";
					// tradeOverallType decides which fields hold the amount and status. Any value
					// other than "expend" or "income" leaves sum, dstatus and statusDesc empty.
					if(tradeOverallType.equals("expend")){
						sum = jo.optString("expenditionSum");
						dstatus = jo.optString("expendStatus");
						statusDesc = jo.optString("expendStatusDesc");
					}else if(tradeOverallType.equals("income")){
						sum = jo.optString("deposittionSum");
						dstatus = jo.optString("incomeStatus");
						statusDesc = jo.optString("incomeStatusDesc");
					}
					String id = jo.optString("id");
					String note = jo.optString("note");
					
					String expenditionDetails = "";
					
					JSONArray expenditionDetail = jo.optJSONArray("tradeDetail");
					// Each tradeDetail entry becomes "channel,sum,status;". Two entries give
					// "c1,10,s1;c2,5,s2;", null entries are skipped, and a missing array leaves
					// the string empty.
					if(expenditionDetail != null&&expenditionDetail.length()>0){
						for(int j=0;j<expenditionDetail.length();j++){
							JSONObject joed = expenditionDetail.optJSONObject(j);
							if(joed != null){
								String expendChannelSign = joed.optString("expendChannelSign");
								String edsum = joed.optString("sum");
								String edstatus = joed.optString("status");
								//交易渠道+","+交易金额+","+交易状态+";"   JSON  数组的转换
								expenditionDetails += expendChannelSign+","+edsum+","+edstatus+";";
								
							}
						}
					}
					
					wd = new WalletDetail(tradeDetailTypeDesc
							, tradeTime
							, tradeOverallType
							, sum
							, dstatus
							, statusDesc
							, id
							, note
							, expenditionDetails);
					tv_go_detail.setClickable(true);
				}else{
					ToastCenterUtil.warningShowShort(WalletWithdrawSuccessActivity.this, description);
				}
			}
				
			
			@Override
			public void onFailure() {

			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// It sends the same broadcast as the back button so the withdraw form closes too.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent i=new Intent();
			i.setAction("withdrawsuccess");
			sendBroadcast(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
