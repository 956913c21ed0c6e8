/*
 * Collects name/value pairs in insertion order for requests sent through the shared HTTP helpers.
 */
package com.ralsazo.process;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class RequestParams {
	private List<NameValuePair> queryStringParams;

	private String charset = "UTF-8";

	private HttpEntity bodyEntity;

	private Request.Priority priority;

	public void addParameter(String name, String value) {
		// The list is created on the first addParameter call.
		if (this.queryStringParams == null) {
			this.queryStringParams = new ArrayList<NameValuePair>();
		}
		this.queryStringParams.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Returns null when no parameter was ever added, and otherwise the live list itself.
	 */
	public List<NameValuePair> getParams() {
		return queryStringParams;
	}
}
