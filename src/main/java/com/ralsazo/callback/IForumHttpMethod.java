/*
 * Declares the forum's network calls: plain and SSL variants of GET and POST. Each takes a
 * context, a URL, request parameters and an ICallBack that receives the JSON result.
 */
package com.ralsazo.callback;

import android.content.Context;

import com.ralsazo.process.RequestParams;

/**
 * 论坛的网络请求接口
 *
 *
 */
public interface IForumHttpMethod {

	/***
	 * 网络请求方式。Forum 代表与论坛相关
	 */
	public static final byte REQUEST_GET = 20;
	/**
	 * The forum's request-type codes run from 20 to 23, so they never overlap the mall's codes of
	 * 10 to 13.
	 */
	public static final byte REQUEST_POST = 21;
	public static final byte REQUEST_Forum_SSL_GET = 22;
	public static final byte REQUEST_Forum_SSL_POST = 23;



	void sendGETRequest(Context context, String url,
			RequestParams requestParams, ICallBack Icallback);
	void sendForumGetSSLRequest(Context context, String url,
                                RequestParams requestParams, ICallBack Icallback);


	void sendPostRequest(Context context, String url,
			RequestParams requestParams, ICallBack Icallback);
	void sendForumPostSSLRequest(Context context, String url,
                                 RequestParams requestParams, ICallBack Icallback);
}
