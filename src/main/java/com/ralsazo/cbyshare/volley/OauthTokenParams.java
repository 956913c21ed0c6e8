/*
 * Request parameter map that starts with the stored customer id and OAuth token from SystemUtil,
 * and lets callers chain extra entries through with.
 */
package com.ralsazo.cbyshare.volley;

import android.app.Activity;

import com.ralsazo.cbyshare.util.SystemUtil;

import java.util.HashMap;

public class OauthTokenParams extends HashMap<String, String> {
	
	public OauthTokenParams(Activity activity){
		put("oauthId", SystemUtil.getCustomerID(activity));
		put("oauth_token", SystemUtil.getOauthToken(activity));
	}
	
	public OauthTokenParams with(String key, String value){
		put(key, value);
		return this;
	}

}
