/*
 * Models a shared-product rental order and holds the static helpers that act on one by its order
 * number. The shorter constructor fills a few display fields and keeps the state as text, while
 * the longer one fills every field, including the int state and permission buttons. The static
 * helpers start the payment screens through Intent extras, or send GET requests through
 * HttpVolleyChebyUtils with a progress dialog shown first and dismissed in each response handler,
 * then report through Callback or JsonCallback. buy4Order and modifyTime4Order both store their
 * confirmation dialog in one static field, which getDialog and setDialog also expose, so the
 * latest call wins.
 */
package com.ralsazo.cbyshare.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.PayInstallFeeActivity;
import com.ralsazo.cbyshare.activity.SharedProRentPayActivity;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 共享产品订单实体模型
 */
public class RentOrder {
	//-------------------------C类订单相关属性start-----------------------------//
	private String amount;
	/**
	 * The shorter constructor fills this from its price argument.
	 */
	private String allLeasePrice;//总计租金（租金加上安装费）
	private String lastDaysStr;
	private String itemCode;
	private String description;//描述
	private String adapterCar;
	private String price;//购买价格
	private String imageUrl;
	private String chitemCode;
	private String leasePrice;//租金
	private String orderBorn;//订单生成时间
	private String installPrice;//安装费
	private String orderNum;
	/**
	 * Only the longer constructor sets this; orders from the shorter constructor keep the default
	 * 0 and carry their state in orderState_index.
	 */
	private int orderState;
	private String nickName;
	private String orderSum;//订单金额   租金+安装费+运费
	private String freight_price;//运费
	private String isEvaluate;//订单是否评价
	private String installAmount;
    private String showVIPCardAfterPagFlag;
	/**
	 * Stored as the same JSONArray reference the caller passed in.
	 */
	private JSONArray permissionButton;//权限按钮
	private String replacementOrderNum;
	private String parentOrderNum;//原订单号
	public String getShowVIPCardAfterPagFlag(){
        return showVIPCardAfterPagFlag;
    }
	public void setOriginalOrderType(String originalOrderType) {
		this.originalOrderType = originalOrderType;
	}
	private String originalOrderType;
	public String getOriginalOrderType() {
		return originalOrderType;
	}

	//-------------------------C类订单相关属性end-----------------------------//
	
	//-------------------------B类订单相关属性start----------------------------//
	private String proType;
	public String getProType(){
		return proType;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setLeasePrice(String leasePrice) {
		this.leasePrice = leasePrice;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setProType(String proType) {
		this.proType = proType;
	}

	//---------------------------B类订单相关属性end----------------------------//
	
	public static void setDialog(Dialog cancelDialog) {
		// Replaces the shared dialog that the click handlers of buy4Order and modifyTime4Order
		// dismiss.
		dialog = cancelDialog;
	}
	
	public String getOrderState_index(){
		return orderState_index;
	}
	
	/**
	 * Only the shorter constructor sets this, so it stays null for orders built with the longer
	 * one.
	 */
	private String orderState_index;
	/**B类订单实体**/
	public RentOrder(String orderState, String orderNum,
			String timeNum, String price, String imageUrl, String brief,
			String lease_price) {
		// The state goes into the text field, not the int orderState.
		this.orderState_index = orderState;
		this.orderNum = orderNum;
		// Maps the shorter constructor's arguments: timeNum to lastDaysStr, price to
		// allLeasePrice, brief to description and lease_price to leasePrice.
		this.lastDaysStr = timeNum;
		this.allLeasePrice = price;
		this.imageUrl = imageUrl;
		this.description = brief;
		this.leasePrice = lease_price;
	}
	
	/**C类订单实体**/
	public RentOrder(String amount, String allLeasePrice,
			String lastDaysStr, String itemCode, String description,
			String adapterCar, String price, String imageUrl,
			String chitemCode, String leasePrice, String orderBorn,
			String installPrice, String orderNum, int orderState,
			String nickName, String orderSum, String freight_price, String isEvaluate,String installAmount,JSONArray permissionButton,String replacementOrderNum,
			String parentOrderNum,String showVIPCardAfterPagFlag
			) {
		this.amount = amount;
		this.allLeasePrice = allLeasePrice;
		this.lastDaysStr = lastDaysStr;
		this.itemCode = itemCode;
		this.description = description;
		this.adapterCar = adapterCar;
		this.price = price;
		this.imageUrl = imageUrl;
		this.chitemCode = chitemCode;
		this.leasePrice = leasePrice;
		this.orderBorn = orderBorn;
		this.installPrice = installPrice;
		this.orderNum = orderNum;
		// This is the int state that getOrderState returns; it is set only here.
		this.orderState = orderState;
		this.nickName = nickName;
		this.orderSum = orderSum;
		this.freight_price = freight_price;
		this.isEvaluate = isEvaluate;
		this.installAmount=installAmount;
		this.permissionButton=permissionButton;
		this.replacementOrderNum=replacementOrderNum;
		this.parentOrderNum=parentOrderNum;
	    this.showVIPCardAfterPagFlag=showVIPCardAfterPagFlag;
	}
	
	public void setIsEvaluate(String isEvaluate){
		this.isEvaluate = isEvaluate;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public String getAllLeasePrice() {
		return allLeasePrice;
	}
	
	public String getLastDaysStr() {
		return lastDaysStr;
	}
	
	public String getItemCode() {
		return itemCode;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getAdapterCar() {
		return adapterCar;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getChitemCode() {
		return chitemCode;
	}
	public String getLeasePrice() {
		return leasePrice;
	}
	public String getOrderBorn() {
		return orderBorn;
	}
	public String getInstallPrice() {
		return installPrice;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public int getOrderState() {
		return orderState;
	}
	public String getNickName() {
		return nickName;
	}
	public String getOrderSum() {
		return orderSum;
	}
	public String getFreight_price() {
		return freight_price;
	}
	public String getIsEvaluate(){
		return isEvaluate;
	}
	public static Dialog getDialog() {
		return dialog;
	}
	
	/**
	 * One dialog slot is shared by all instances and calls; it is null until a confirmation dialog
	 * is built or setDialog runs.
	 */
	static Dialog dialog = null;

	public String getInstallAmount() {
		return installAmount;
	}
	public JSONArray getPermissionButton() {
		return permissionButton;
	}
	public String getReplacementOrderNum() {
		return replacementOrderNum;
	}
	public String getParentOrderNum() {
		return parentOrderNum;
  }

	/****
	 * 付款安装费
	 */
	public static void skipPayFeeActivity(Context context,String orderNum,String installFee,boolean isBuyout,boolean showVIPCardAfterPagFlag){
		// The extras carry the order number, the fee as text and two flags for
		// PayInstallFeeActivity to read.
		Intent intent = new Intent( context,PayInstallFeeActivity.class );
		intent.putExtra("orderNum", orderNum);
		intent.putExtra("installFee", installFee);
		intent.putExtra("isBuyout", isBuyout);
		intent.putExtra("showVIPCardAfterPagFlag", showVIPCardAfterPagFlag);
		
		// When context is not an Activity, Android needs FLAG_ACTIVITY_NEW_TASK to start the
		// activity, and it is not added here.
		context.startActivity(intent);
	}
	/****
	 * 支付租金
	 */
	public static void skipPayRentActivity(Context context,String orderNum){
		Intent intent = new Intent( context,SharedProRentPayActivity.class );
		intent.putExtra("orderNum", orderNum);
		// isPayRent true marks a rent payment; buy4Order opens the same activity with false.
		intent.putExtra("isPayRent", true);
		
		context.startActivity(intent);
	}
	/****
	 * 取消订单
	 */
	public static void cancelRentOrder(final Activity context,String custId,String orderNum,final Callback callback){
		ProgressDialogUtils.showDialog(context);
		RequestParams params = new RequestParams();
		// The same customer id goes out as both custid and oauthId.
		params.addParameter("custid", custId);
        params.addParameter("oauthId", custId);
        params.addParameter("ordernum", orderNum);
        HttpVolleyChebyUtils iNetTask = new HttpVolleyChebyUtils( );
        iNetTask.sendGETRequest(context,"https://mobile.rental.example/appNewOrder/AppNewOrder!orderCanceled", 
        		params,
        		new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// The progress dialog is dismissed on success and on failure.
							ProgressDialogUtils.dismssDialog();
							LogUtils.i("取消订单", response.toString());
							
							// If status is missing, getString throws JSONException, which is
							// caught with no callback called; the progress dialog is already
							// dismissed by then.
							String status = response.getString( "status" );
	        				// Success needs a status that StringUtil.isShow accepts and that
	        				// equals "0"; for example "1" goes to failed with the server's
	        				// description, or "" when none is sent.
	        				if( StringUtil.isShow( status ) && "0".equals(status) ){
	        					callback.sucessed();
	        				}else{
	        					callback.failed(response.optString("description"));
	        				}

						} catch (JSONException e) {
						}
						
					}
					@Override
					public void onFailure() {
						ProgressDialogUtils.dismssDialog();
						// Network failure gives a fixed message rather than the server's
						// description.
						callback.failed("取消订单失败！请稍后再试");
					}
				});
	}
	/****
	 * 删除订单
	 */
	public static void delRentOrder(final Activity context,String custid,String orderNum,final Callback callback){
		// Works the same way as cancelRentOrder, with a different endpoint and failure message.
		ProgressDialogUtils.showDialog(context);
		RequestParams params = new RequestParams();
		params.addParameter("custid", custid);
        // As in cancelRentOrder, custid is sent as both custid and oauthId.
        params.addParameter("oauthId", custid);
        params.addParameter("ordernum", orderNum);
        HttpVolleyChebyUtils iNetTask = new HttpVolleyChebyUtils( );
        iNetTask.sendGETRequest(context,"https://mobile.rental.example/appNewOrder/AppNewOrder!orderDelete", 
        		params,
        		new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject response) {
						try {
							ProgressDialogUtils.dismssDialog();
							LogUtils.i("删除订单：", response.toString());
	                		
	                		String status = response.getString( "status" );
	        				// The success test is the same as in cancelRentOrder: only a status of
	        				// "0" counts.
	        				if( StringUtil.isShow( status ) && "0".equals(status) ){
	        					callback.sucessed();
	        				}else{
	        					callback.failed(response.optString("description"));
	        				}

						} catch (JSONException e) {
						}
						
					}
					@Override
					public void onFailure() {
						ProgressDialogUtils.dismssDialog();
						callback.failed("删除订单失败！请稍后再试");
					}
				});
	}
	/****
	 * 标准购买
	 */
	public static void buy4Order(final Activity context,final String orderNum,final boolean showVIPCardAfterPagFlag){
		// Overwrites the shared static dialog, so getDialog returns this one from now on.
		dialog = new Dialog( context,R.style.dialog );
	    dialog.setContentView(R.layout.comfire_operate_dialog);
	    // Touching outside does not close it; the user must press a button.
	    dialog.setCanceledOnTouchOutside(false);
	    Window dialogWindow = dialog.getWindow();
	    dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    Button comfire = (Button) dialog.findViewById(R.id.comfire);
	    Button cancel = (Button) dialog.findViewById(R.id.cancel);
	    cancel.setOnClickListener( new View.OnClickListener( )
        {
            public void onClick( View v )
            {
                // The handler reads the static field when clicked, so it dismisses whatever dialog
                // the field holds at that moment.
                dialog.dismiss( );
            }
        } );
	    comfire.setOnClickListener( new View.OnClickListener( )
        {
            public void onClick( View v )
            {
            	// The dialog is dismissed before the payment screen starts.
            	dialog.dismiss( );
            	Intent intent = new Intent( context,SharedProRentPayActivity.class );
        		intent.putExtra("orderNum", orderNum);
        		// isPayRent false tells SharedProRentPayActivity that this is a purchase, not a
        		// rent payment.
        		intent.putExtra("isPayRent", false);
        		intent.putExtra("showVIPCardAfterPagFlag", showVIPCardAfterPagFlag);
        		
        		context.startActivity(intent);
            }
        } );
	    dialog.show();
	}
	/****
	 * 获取订单可以修改的预约时间
	 */
	public static void getTime4Order(final Activity context,String custid,String orderNum,final JsonCallback callback){
		ProgressDialogUtils.showDialog(context);
		RequestParams params = new RequestParams();
		params.addParameter("custid", custid);
        // Unlike cancel and delete, no oauthId is sent.
        params.addParameter("ordernum", orderNum);
        HttpVolleyChebyUtils iNetTask = new HttpVolleyChebyUtils( );
        iNetTask.sendGETRequest(context,"https://mobile.rental.example/appNewOrder/AppNewOrder!changeLeaseOrderAppointTime", 
        		params,
        		new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject response) {
						ProgressDialogUtils.dismssDialog();
						LogUtils.i("获取订单可修改的预约时间-", response.toString());
            			// optInt gives 0 when status is absent, so a missing status takes the
            			// success branch here, unlike the getString checks in the other requests.
            			if(response.optInt("status")==0) {
            				// The selectable slots are read from the timeMapList array inside the
            				// response object.
            				JSONArray array = response.optJSONObject("response").optJSONArray("timeMapList");
            				// A null or empty slot list is reported as a failure with the server's
            				// description, so sucessed always gets at least one entry.
            				if(array!=null && array.length()>0){
            					callback.sucessed(array);
            				}else{
            					callback.failed(response.optString("description"));
            				}
            			}else {
            				callback.failed(response.optString("description"));
            			}
						
					}
					@Override
					public void onFailure() {
						ProgressDialogUtils.dismssDialog();
						callback.failed("获取数据失败，请稍后再试！");
					}
				});
	}
	/****
	 * 修改订单预约时间接口
	 */
	public static void modifyTime4Order(final Activity context,final String custid,final String orderNum,final String day,final String time,final Callback callback){
		// Nothing is sent until the user presses the confirm button; cancel only closes the
		// dialog.
		dialog = new Dialog( context,R.style.dialog );
	    dialog.setContentView(R.layout.comfire_operate_dialog);
	    dialog.setCanceledOnTouchOutside(false);
	    Window dialogWindow = dialog.getWindow();
	    dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    ((TextView)dialog.findViewById(R.id.desc)).setText("确定要修改预约时间吗？\n"+day+" "+time);
	    Button comfire = (Button) dialog.findViewById(R.id.comfire);
	    // The confirm label is set here, while buy4Order keeps the layout's own text.
	    comfire.setText("确定");
	    Button cancel = (Button) dialog.findViewById(R.id.cancel);
	    cancel.setOnClickListener( new View.OnClickListener( )
        {
            public void onClick( View v )
            {
                dialog.dismiss( );
            }
        } );
	    comfire.setOnClickListener( new View.OnClickListener( )
        {
            public void onClick( View v )
            {
            	dialog.dismiss( );
            	// The progress dialog appears only after the user confirms, once the confirmation
            	// dialog is gone.
            	ProgressDialogUtils.showDialog(context);
        		RequestParams params = new RequestParams();
        		params.addParameter("custid", custid);
                params.addParameter("ordernum", orderNum);
                params.addParameter("day", day);
                params.addParameter("time", time);
                HttpVolleyChebyUtils iNetTask = new HttpVolleyChebyUtils();
                iNetTask.sendGETRequest(context,"https://mobile.rental.example/appNewOrder/AppNewOrder!confirmChangeAppointTime", 
                		params,
                		new ICallBack() {
							
							@Override
							public void onSuccess(JSONObject response) {
								try {
									ProgressDialogUtils.dismssDialog();
									LogUtils.i("订单修改预约时间-", response.toString());
	                        		String status = response.getString( "status" );
	                				if( StringUtil.isShow( status ) && "0".equals(status) ){
	                					// Both outcomes show a toast and also call the callback,
	                					// so callers need not show their own message.
	                					StringUtil.showToast(context, "修改成功！");
	                					callback.sucessed();
	                				}else{
	                					StringUtil.showToast(context, response.optString("description"));
	                					callback.failed(response.optString("description"));
	                				}

								} catch (JSONException e) {
								}
								
							}
							@Override
							public void onFailure() {
								ProgressDialogUtils.dismssDialog();
								StringUtil.showToast(context, "修改失败！");
								callback.failed("修改失败！");
							}
						});
            }
        } );
	    dialog.show();
	}
	/**
	 * Callback for getTime4Order; sucessed gets the non-empty slot array.
	 */
	public interface JsonCallback{
		void sucessed(JSONArray timeList);
		void failed(String msg);
	}
	
	/**
	 * Outcome callback for cancel, delete and change of appointment time; failed gets a server
	 * description or a fixed message.
	 */
	public interface Callback{
		void sucessed();
		void failed(String msg);
	}
}
