/*
 * Handles a failed Volley request, receiving its type code, URL, parameters and callback alongside
 * the error.
 */
package com.ralsazo.callback;

import android.content.Context;

import com.android.volley.VolleyError;
import com.ralsazo.process.RequestParams;

/**
 * Volley的错误处理接口
 *
 *
 */
public interface IVolleyErro {

	void onErrorResponse(Context context, byte requestType,VolleyError volleyError,
			String requestUrl, RequestParams requestParams, ICallBack Icallback);
}
