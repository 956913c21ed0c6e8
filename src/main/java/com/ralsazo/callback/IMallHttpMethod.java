/*
 * Declares the mall's network calls: plain and SSL variants of GET and POST that report JSON
 * through an ICallBack, plus image loading. Each call takes a context, a URL and request
 * parameters.
 */
package com.ralsazo.callback;

import android.content.Context;
import android.widget.ImageView;

import com.ralsazo.process.RequestParams;

/**
 * 商城中所有网络请求的接口
 *
 *
 */
public interface IMallHttpMethod {

	/***
	 * 网络请求方式。 Mall代表与商城相关
	 */
	public static final byte REQUEST_GET = 10;
	public static final byte REQUEST_POST = 11;
	public static final byte REQUEST_MALL_SSL_GET = 12;
	public static final byte REQUEST_MALL_SSL_POST = 13;


	/**
	 * Unlike the request methods, this takes no callback; the target ImageView is passed instead.
	 */
	void displayImage(Context context, String url,
			RequestParams params, ImageView imageView);

	void sendGETRequest(Context context, String url,
			RequestParams requestParams, ICallBack Icallback);
	void sendMallGetSSLRequest(Context context, String url,
                               RequestParams requestParams, ICallBack Icallback);

	void sendPostRequest(Context context, String url,
			RequestParams requestParams, ICallBack Icallback);

	void sendMallPostSSLRequest(Context context, String url,
                                RequestParams requestParams, ICallBack Icallback);

}
