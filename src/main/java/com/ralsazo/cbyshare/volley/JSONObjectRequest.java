package com.ralsazo.cbyshare.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request with an optional JSON body whose answer is a JSON object (Volley's JsonObjectRequest).
 */
public class JSONObjectRequest extends JsonObjectRequest {

	public JSONObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Adds nothing to Volley's class. A null jsonRequest sends no body.
		super(method, url, jsonRequest, listener, errorListener);
	}
}
