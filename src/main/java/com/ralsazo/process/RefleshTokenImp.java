/*
 * Renews an expired login token for the app's own accounts and clears stored login data when
 * renewal is not possible. The single public entry, refleshToken, first checks the stored login
 * type: for third-party logins it reports failure and sends a broadcast, and otherwise it posts
 * the saved user name and password over the mall SSL request path. A successful reply is parsed
 * and its oauth_token stored under access_token before the caller's callback runs. Static counters
 * shared by every instance clear the login data once refreshes repeat too often within a short
 * time.
 */
package com.ralsazo.process;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.callback.IRefleshToken;
import com.ralsazo.net.CertificateConfig;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class RefleshTokenImp implements IRefleshToken {
	/**
	 * Time in milliseconds of the last handled refresh reply; it starts at 0, so the first reply
	 * always resets the counter below.
	 */
	private static long lastTime;

	/**
	 * Number of refresh replies seen since the last reset; it is static, so it is shared by every
	 * instance.
	 */
	private static int loginNum = 0;

	final String ACTION = "com.ralsazo.chebymall.util.TokenReceiver";
	final String ACCESS_TOKEN = "access_token";

	private boolean isThirdLogin(Context context) {
		boolean isThird = false;
		try {
			String login_type = PreferenceManager.getDefaultSharedPreferences(
					context).getString("login_type", "");
			// A missing or empty login_type, or any exception while reading it, counts as an
			// own-account login.
			if (!TextUtils.isEmpty(login_type)
					&& !"ralsazo".equals(login_type)) {
				isThird = true;
			}
		} catch (Exception e) {
			Log.i("isThirdLogin" + "-Exception", e.toString());
		}

		return isThird;

	}

	private void refreshTokenOrLogOut(Context context, ICallBack iCallBack) {
		// Third-party logins are never refreshed over the network: the caller gets onFailure and
		// the TokenReceiver action is broadcast.
		if (isThirdLogin(context)) {
			iCallBack.onFailure();
			sendBroadCast(context);
		} else {

			refleshTokenByWeb(context, CertificateConfig.url,
					iCallBack);
		}
	}

	private void refleshTokenByWeb(final Context context, String url,
			final ICallBack iCallBack) {
		// getPassword returns null for an invalid password and wipes the stored login data as it
		// does so; getUserName falls back to "" rather than null.
		if (getPassword(context) != null && getUserName(context) != null) {
			HttpVolleyChebyUtils hv = new HttpVolleyChebyUtils();
			RequestParams params = new RequestParams();
			params.addParameter("password", getPassword(context));
			params.addParameter("userName", getUserName(context));
			hv.sendMallPostSSLRequest(context, url, params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {

					// The new token is stored before the caller is notified, so the caller can
					// read it at once. onSuccess is forwarded even when the reply's status made
					// the data be cleared.
					apptokenResuloteSuccess(context, jsonObject);
					iCallBack.onSuccess(jsonObject);
				}

				@Override
				public void onFailure() {
					iCallBack.onFailure();
					// A failed refresh wipes both the default preferences and the chat_uer file,
					// but not the user file that holds last_user.
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit().clear().commit();
					context.getSharedPreferences("chat_uer",
							Context.MODE_PRIVATE).edit().clear().commit();

				}
			});
		} else {
			iCallBack.onFailure();
		}
	}

	private void apptokenResuloteSuccess(Context context, JSONObject jsonObject) {

		// A token is kept only when status is "0" and oauth_token is non-empty; every other reply
		// clears the stored login data.
		if ("0".equals(jsonObject.optString("status"))) {
			JSONObject response = jsonObject.optJSONObject("response");
			String token = response.optString("oauth_token");
			if (token != null && !"".equals(token)) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				prefs.edit().putString(ACCESS_TOKEN, token).commit();
			} else {

				// 如果token为null则不保留用户登录信息
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.clear().commit();
				context.getSharedPreferences("chat_uer", Context.MODE_PRIVATE)
						.edit().clear().commit();
			}
		} else {
			// 不等于0的状态不保留用户登录信息
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.clear().commit();
			context.getSharedPreferences("chat_uer", Context.MODE_PRIVATE)
					.edit().clear().commit();
		}
		long time = System.currentTimeMillis();
		// Integer minutes between replies, so the count resets only after a gap of six whole
		// minutes; for example, a gap of 5 min 59 s gives 5 and keeps the count.
		if ((time - lastTime) / (1000 * 60) > 5) {
			loginNum = 0;
		}
		lastTime = time;
		// With replies at 0, 1, 2, 3 and 4 minutes, loginNum is 0, 1, 2, 3 and 4 at this check, so
		// the fifth reply clears the data and the count restarts at 1.
		if (loginNum > 3) {
			// 短时间内token刷新次数大于3次
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.clear().commit();
			context.getSharedPreferences("chat_uer", Context.MODE_PRIVATE)
					.edit().clear().commit();
			loginNum = 0;
		}
		loginNum++;

	}

	private String getPassword(Context context) {
		String password = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("password", "");
		boolean isError;
		// A password is rejected when it is empty, contains '*', or equals either of the two fixed
		// literals below.
		if ((!TextUtils.isEmpty(password) && !password.contains("*")
				&& !password.equals("7c574dfaad1858aa77c6664a7b522621cba20603") && !password
					.equals("123456"))) {
			isError = false;
		} else {
			isError = true;
		}
		if (isError) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.clear().commit();
			context.getSharedPreferences("chat_uer", Context.MODE_PRIVATE)
					.edit().clear().commit();
			password = null;
		}
		return password;
	}

	private String getUserName(Context context) {
		return context.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("last_user", "");
	}

	private void sendBroadCast(Context context) {
		Intent intent = new Intent(ACTION);
		context.sendBroadcast(intent);
	}

	@Override
	public void refleshToken(Context context, ICallBack iCallBack) {
		refreshTokenOrLogOut(context, iCallBack);

	}

}
