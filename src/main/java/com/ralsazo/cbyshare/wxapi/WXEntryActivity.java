/*
 * Receives WeChat SDK callbacks for shares and for login authorization, and for a granted login
 * runs a chain of four requests. onCreate hands the launching intent to the SDK, which calls
 * onResp. An authorization code is exchanged for tokens, and the refresh token gets a fresh access
 * token. That token and the openid fetch the user profile, which thirdLogin sends to the app's
 * server. Each step starts the next only from its success callback, so the order is fixed, and
 * LoginActivity.isClick is set once the code exchange is sent and cleared when login does not
 * proceed.
 */
package com.ralsazo.cbyshare.wxapi;

import android.os.Bundle;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.activity.LoginActivity;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SHA1;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.publicmodel.ThirdLoginModel;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	/**
	 * Replaced with a new instance by thirdLogin, which fills it from the profile response and
	 * then reads it back into the request parameters.
	 */
	ThirdLoginModel thirdLoginModel = new ThirdLoginModel();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
		// Dispatches the response carried by the intent to onResp on this handler; without this
		// call onResp is never invoked.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 2: response to a message shared to WeChat
		if(resp.getType() == 2){
			// A successful share closes the activity at once and skips the login switch below.
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){
				ToastCenterUtil.sucessShowShort(WXEntryActivity.this, "微信分享成功！");
				finish();
				return;
			}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL && resp.openId !=null && !"".equals(resp.openId)){
				finish();
				return;
			}
		}
		// Reached by login responses and by share responses not handled above.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			LoginActivity.isClick = false;
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// The cast assumes an authorization response; share successes never get here because
			// they returned above.
			String code = ((SendAuth.Resp) resp).code;
			RequestParams params = new RequestParams();
			params.addParameter("appid", StringUtil.WX_APP_ID);
			params.addParameter("secret", StringUtil.WX_AppSecret);
			params.addParameter("code", code);
			params.addParameter("grant_type", "authorization_code");
			new HttpVolleyChebyUtils().sendGETRequest(this, "https://api.weixin.qq.com/sns/oauth2/access_token",params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject response) {
					refreshWxToken(response);
				}

				@Override
				public void onFailure() {
					ToastCenterUtil.errorShowLong(WXEntryActivity.this, "登录失败");
				}
			});
			// The activity stays open while the requests run; only onThirdLoginResponse with
			// status 0 closes it, and a failure at any step just shows a toast.
			LoginActivity.isClick = true;
			break;
		default:
			LoginActivity.isClick = false;
			finish();
			break;
		}
	}
	
	/**
	 * Second step: takes refresh_token from the code-exchange response and trades it for a new
	 * access token. optString gives an empty string when the field is absent, so the request is
	 * still sent.
	 */
	public void refreshWxToken(JSONObject response) {
		RequestParams params = new RequestParams();
		params.addParameter("appid", StringUtil.WX_APP_ID);
		params.addParameter("grant_type", "refresh_token");
		params.addParameter("refresh_token", response.optString("refresh_token"));
		new HttpVolleyChebyUtils().sendGETRequest(this, "https://api.weixin.qq.com/sns/oauth2/refresh_token",params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				requestWxUserInfo(response);
			}

			@Override
			public void onFailure() {
				ToastCenterUtil.errorShowLong(WXEntryActivity.this, "登录失败");
			}
		});
	}
	
	/**
	 * Third step: both access_token and openid are read from the refresh response passed in.
	 */
	public void requestWxUserInfo(JSONObject response) {
		RequestParams params = new RequestParams();
		params.addParameter("access_token", response.optString("access_token"));
		params.addParameter("openid", response.optString("openid"));
		new HttpVolleyChebyUtils().sendGETRequest(this, "https://api.weixin.qq.com/sns/userinfo",params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				thirdLogin(response);
			}
			
			@Override
			public void onFailure() {
				ToastCenterUtil.errorShowLong(WXEntryActivity.this, "登录失败");
			}
		});
	}

	/**
	 * Fourth step: maps profile fields onto the model (headimgurl to avatar, sex to gender,
	 * unionid to the third-party param) and sends them with format=json over SSL to the app
	 * server.
	 */
	public void thirdLogin(JSONObject response) {
		thirdLoginModel = new ThirdLoginModel();
		thirdLoginModel.setLoginType("wechat");
		thirdLoginModel.setOpenId(response.optString("openid"));
		thirdLoginModel.setNickName(response.optString("nickname"));
		thirdLoginModel.setAvatar(response.optString("headimgurl"));
		thirdLoginModel.setGender(response.optString("sex"));
		thirdLoginModel.setThirdParam(response.optString("unionid"));
		RequestParams params = new RequestParams();
		params.addParameter("loginType", thirdLoginModel.getLoginType());
		params.addParameter("openId", thirdLoginModel.getOpenId());
		params.addParameter("nickName", thirdLoginModel.getNickName());
		params.addParameter("avatar", thirdLoginModel.getAvatar());
		params.addParameter("gender", thirdLoginModel.getGender());
		// Birthday comes from the freshly created model, which nothing in this class sets.
		params.addParameter("birthday", thirdLoginModel.getBirthday());
		params.addParameter("unionid", thirdLoginModel.getThirdParam());
		params.addParameter("format","json");
		new HttpVolleyChebyUtils().sendMallGetSSLRequest(this, "https://api.mall.example:8443/"+InterfaceUtil.USERTHIRDLOGINNEW,params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				onThirdLoginResponse(response);
			}
			
			@Override
			public void onFailure() {
				ToastCenterUtil.errorShowLong(WXEntryActivity.this, "登录失败");
			}
		});
	}
	
	public void onThirdLoginResponse(JSONObject response) {
		// Status 0 means the server accepted the login; any other value shows the server's
		// description and leaves the activity open.
		if (response.optInt("status") == 0) {
			AppAplication.getInstance().setLoginType("third_wx");
			LoginUtil.AfterLogin(this, response,SHA1.SHA1("123456"));
			finish();
		}else{
			ToastCenterUtil.warningShowShort(getApplicationContext(), response.optString("description"));
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies a fade transition on every close, including the early returns in onResp.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
