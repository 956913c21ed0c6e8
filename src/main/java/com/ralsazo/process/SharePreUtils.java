/*
 * Reads and writes login values in the default shared preferences and builds the common parameter
 * set sent with authenticated requests. getTokenParams combines the stored token and user id with
 * fixed client fields and a device identifier that getDeviceID creates once and then reuses.
 */
package com.ralsazo.process;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SharePreUtils {

	public static String getChebyOauthId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("user_id", "");
	}

	public static String getChebyOauthToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("access_token", "");
	}

	public static void setToken(Context context, String access_token) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("access_token", access_token);
		editor.commit();
	}
	
	public static void setOauthToken(Context context, String oauth_token) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("oauth_token", oauth_token);
		editor.commit();
	}

	/**
	 * Unlike the other getters, this one returns null rather than "" when the key is absent.
	 */
	public static String getOauthToken(Context activity) {

		return PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("oauth_token", null);
	}

	/**
	 * Returns the saved udid when one exists. Otherwise it uses the telephony device id, or a
	 * random UUID if that is empty or the call throws, and stores the result so later calls return
	 * the same value.
	 */
	private static String getDeviceID(Context context) {
		String udid = "";
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (prefs.contains("udid")) {
			udid = prefs.getString("udid", "");
		}
		if (TextUtils.isEmpty(udid)) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null && !TextUtils.isEmpty(tm.getDeviceId())) {
					udid = tm.getDeviceId();
				}
			} catch (Exception e) {
				Log.d("TelephonyManager", e.toString());
			}
			if (TextUtils.isEmpty(udid)) {
				UUID uuid = UUID.randomUUID();
				udid = uuid.toString();
			}
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static void getTokenParams(Context context,
			List<NameValuePair> params) {
		// The stored access_token value is sent twice, under the names access_token and
		// oauth_token; the separate oauth_token preference is not read here.
		if (!TextUtils.isEmpty(getChebyOauthToken(context))) {
			params.add(new BasicNameValuePair("oauthId", getChebyOauthId(context)));
			params.add(new BasicNameValuePair("access_token",
					getChebyOauthToken(context)));
			params.add(new BasicNameValuePair("oauth_token",
					getChebyOauthToken(context)));
		} else {
			Log.e("token", "access_token or oauth_token is null");
		}

		// These four fields are appended whether or not a token exists, so without a login only
		// they are added.
		params.add(new BasicNameValuePair("client", "androidApp"));
		params.add(new BasicNameValuePair("userAgent", PhoneParamUtil
				.toString(context)));
		params.add(new BasicNameValuePair("udid", getDeviceID(context)));
		params.add(new BasicNameValuePair("appName", "share"));
	}
}
