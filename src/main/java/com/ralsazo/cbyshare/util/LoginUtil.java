/*
 * Processes a login result: saveCustomerInfo copies the customer fields and tokens into the
 * application singleton, then AfterLogin either sends the user to phone authentication or checks
 * the token. A missing token makes AfterLogin call logOff. On success it sets the public flags
 * isgivingSuccess and isSetGestureTip for later screens. logOff clears the cart, visit history,
 * app preferences, customer info and chat-phone files, plus the data removed by
 * FileUtils.cleardata.
 */
package com.ralsazo.cbyshare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.activity.PhoneAuthModifyActivity;
import com.ralsazo.cbyshare.activity.PhoneAuthenticationActivity;
import com.ralsazo.cbyshare.model.TokenInfo;
import com.ralsazo.dataprocess.FileUtils;

import org.json.JSONObject;

/**
 * 登录后的处理
 * 
 */
public class LoginUtil {
	/**
	 * Set by saveCustomerInfo and read by AfterLogin straight after that call, so the two must run
	 * in that order.
	 */
	private static JSONObject customer = null;
	public static boolean isgivingSuccess = false;
	public static boolean isSetGestureTip=false;
	public static String custStatus;
	public static void AfterLogin(Activity context, JSONObject result,
			String password){

		// Assumes the result has a "response" object; every later step reads from it.
		JSONObject response = result.optJSONObject("response");
		if(response.has("custStatus"))
		{
			custStatus = response.optString("custStatus");
		}
		saveCustomerInfo(context, response, password);
		// Phone authentication is required when authOrNot is "Y" in any case and the customer has
		// no phoneAuthentication value.
		if (response.has("authOrNot")&&"Y".equalsIgnoreCase(response.optString("authOrNot"))&&TextUtils.isEmpty(customer.optString("phoneAuthentication"))) {
			AppAplication.getInstance().setIsLogin(true);
			// Login type "ralsazo" opens the modify screen with a "resource" extra; any other type
			// opens the authentication screen. Both paths finish the calling activity.
			if ("ralsazo".equals(AppAplication.getInstance().getLoginType()))
				context.startActivity(new Intent(context,
						PhoneAuthModifyActivity.class)
						.putExtra("resource", "手机认证"));
			else
				context.startActivity(new Intent(context,
						PhoneAuthenticationActivity.class));
			context.finish();
		}else {
			// Without an oauth_token, the error is shown and logOff wipes the cached data; isLogin
			// is not set on this path.
			if (TextUtils.isEmpty(response.optString("oauth_token"))) {
				ToastCenterUtil.errorShowShort(context, "获取token失败，请重新登陆");
				logOff(context);
			} else {
				AppAplication.getInstance().setIsLogin(true);
				// A description without "成功" is shown as an error toast, but the login still
				// proceeds.
				if (!result.optString("description").contains("成功")) {
					ToastCenterUtil.errorShowShort(context,
							result.optString("description"));
				}
                // Only "1" gives true; any other value, or no key, resets the flag, so a value
                // from an earlier login does not carry over.
                if(response.has("isGivingSuccess")&&"1".equals(response.optString("isGivingSuccess")))
                {
                	isgivingSuccess=true;
                }else{
                	isgivingSuccess=false;
                }
                isSetGestureTip=true;
			}
			

		}
	}

	public static void saveCustomerInfo(Activity context, JSONObject response,
			String password) {
		customer = response.optJSONObject("customer");
		AppAplication.getInstance().setUserId(customer.optString("id"));
		AppAplication.getInstance().setUserName(customer.optString("nickName"));
		AppAplication.getInstance().setHomeAddress(
				customer.optString("homeAddress"));
		AppAplication.getInstance().setPhoneNum(customer.optString("phone"));
		AppAplication.getInstance().setPhoto(customer.optString("photo"));
		// The TokenInfo gets the access and refresh tokens, with its last two fields empty.
		AppAplication.getInstance().setToken(
				new TokenInfo(response.optString("oauth_token"), response
						.optString("refresh_token"), "", ""));
		AppAplication.getInstance().setUdid(
				AppAplication.getInstance().getUdid());
		AppAplication.getInstance().setPassword(password);
		AppAplication.getInstance().setAuthPhoneNum(
				customer.optString("phoneAuthentication"));
		AppAplication.getInstance().setEmail(customer.optString("mail"));
		AppAplication.getInstance().setRealName(customer.optString("realName"));
		AppAplication.getInstance().setSex(customer.optString("sex"));
		AppAplication.getInstance().setBirthday(customer.optString("birthday"));
		String logintype = AppAplication.getInstance().getLoginType();
		if (TextUtils.isEmpty(logintype))
			logintype = "ralsazo";
		// The prefix stays "qq_" unless the login type contains "wx", in which case it is
		// "wechat_". The empty type defaults to "ralsazo", which matches neither, so it also reads
		// "qq_avatar" and the like; a type such as "wx_login" reads "wechat_avatar".
		String head = "qq" + "_";
		if (logintype.contains("qq"))
			head = "qq" + "_";
		else if (logintype.contains("wx"))
			head = "wechat" + "_";

		AppAplication.getInstance().setThirdAvatar(
				customer.optString(head + "avatar"));
		AppAplication.getInstance().setThirdNickname(
				customer.optString(head + "nickname"));
		AppAplication.getInstance().setThirdOpenid(
				customer.optString(head + "open_id"));
		AppAplication.getInstance().setThirdUnionid(
				customer.optString(head + "unionid"));

		AppAplication.getInstance().setForumId(customer.optString("bbsid"));
		AppAplication.getInstance().setForumExpiretime(
				customer.optString("expire_time"));
		AppAplication.getInstance().setForumMission(
				customer.optString("mission"));
		AppAplication.getInstance().setForumScore(customer.optString("score"));
		AppAplication.getInstance().setForumSignature(
				customer.optString("signature"));
		AppAplication.getInstance().setForumToken(customer.optString("token"));
		AppAplication.getInstance().setForumUrl(customer.optString("url"));
		AppAplication.getInstance().setForumLoginType(
				customer.optString("thirdlogin_type"));

		AppAplication.getInstance().setRecommenCode(
				customer.optString("validateCode"));
		AppAplication.getInstance().setOtherRecommenCode(
				customer.optString("otherValidateCode"));
		// Writes the phone to "chat_uer" only when it is non-empty, so an earlier stored phone is
		// kept otherwise; logOff clears that file.
		if (!TextUtils.isEmpty(customer.optString("phone"))) {
			SharedPreferences share = context.getSharedPreferences("chat_uer",
					context.MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			edit.putString("phone", customer.optString("phone"));
			edit.commit();
		}

	}

	/**
	 * 登出后清除缓存
	 * 
	 * @param context
	 */
	public static void logOff(Context context) {
		SharedPreferences cartdata = context.getSharedPreferences(
				"localCartData", Context.MODE_PRIVATE);
		cartdata.edit().clear().commit();
		SharedPreferences historysharedPreferences = context
				.getSharedPreferences("customerVisitHistory",
						Context.MODE_PRIVATE);
		historysharedPreferences.edit().clear().commit();
		FileUtils.cleardata(context);
		// Also clears the application-wide preferences exposed by AppAplication.
		AppAplication.preferences.edit().clear().commit();
		SharedPreferences info = context.getSharedPreferences("customer_info",
				Context.MODE_PRIVATE);
		info.edit().clear().commit();
		SharedPreferences share = context.getSharedPreferences("chat_uer",
				context.MODE_PRIVATE);
		share.edit().clear().commit();
	}

	
}
