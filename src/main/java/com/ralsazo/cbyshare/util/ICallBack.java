/*
 * Callback for a request: a start hook, a success hook that receives the JSON result, and a
 * failure hook.
 */
package com.ralsazo.cbyshare.util;

import org.json.JSONObject;

public interface ICallBack {
	void onRequest();

	void onSuccess(JSONObject rstObj);

	void onFailure();
}
