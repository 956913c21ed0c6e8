package com.ralsazo.cbyshare.volley;

import com.android.volley.Response;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * A request sending params as a form body, whose answer is a JSON object.
 */
public class CustomJsonObjectRequest extends HttpVolleyChebyUtils.JsonFormRequest {

	public CustomJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		// The form body is built from params here, when the request is constructed.
		super(method, url, HttpVolleyChebyUtils.encode(HttpVolleyChebyUtils.pairs(params)), null,
				listener, errorListener);
	}
}
