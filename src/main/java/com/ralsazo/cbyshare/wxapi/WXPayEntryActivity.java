/*
 * Receives WeChat pay results and reacts according to a flag kept on the application object.
 * onCreate and onNewIntent both pass their intent to the SDK, which then calls onResp. When
 * getIsYangCheOrder is true, the result is mostly logged and toasted. Otherwise a successful
 * payment is announced by an onlinepayclose broadcast.
 */
package com.ralsazo.cbyshare.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private ProgressDialog progressDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
		api.handleIntent(getIntent(), this);
		progressDialog = new ProgressDialog(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Storing the new intent keeps getIntent current when a running instance is reused instead
    	// of recreated.
    	setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response
		if (AppAplication.getInstance().getIsYangCheOrder()) {
			// The flag is cleared before the type check, so it governs only this one response.
			AppAplication.getInstance().setIsYangCheOrder(false);
			if(resp.getType() == 5){
				// Success in this branch only logs and leaves the activity open.
				if(resp.errCode == BaseResp.ErrCode.ERR_OK){
					LogUtils.e("WXPayEntryActivity","微信支付成功");
				}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
					LogUtils.e("WXPayEntryActivity","用户取消了微信支付");
					ToastCenterUtil.warningShowLong(WXPayEntryActivity.this,"取消微信支付");
					finish();
				}else if(resp.errCode == -1){
					LogUtils.e("WXPayEntryActivity","可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
					ToastCenterUtil.errorShowLong(WXPayEntryActivity.this,"可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
					finish();
				}
			}else{
				// In this branch, any response that is not a payment closes the activity.
				finish();
			}
		}else{
			if(resp.getType() == 5){
				if(resp.errCode == BaseResp.ErrCode.ERR_OK){
					Intent intentClose = new Intent("onlinepayclose");
					// Listeners for onlinepayclose read the result extra. Error codes other than
					// OK, cancel and -1 leave the activity open, and so do non-payment responses
					// in this branch.
					intentClose.putExtra("result", "9000");
					sendBroadcast(intentClose);
					finish();
				}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
					ToastCenterUtil.warningShowLong(this, "您取消了微信支付！");
					finish();
				}else if(resp.errCode == -1){
					ToastCenterUtil.warningShowLong(this, "可能的原因：签名错误、项目设置APPID不正确、微信登录异常等。");
					finish();
				}
			}
		}
	}
}
