/*
 * Sends forum requests through the mall's request builder. Each method picks GET or POST, a
 * request code that VolleyError receives on failure, and either RequestManager's plain queue or
 * its forum certificate queue. Unlike the mall's newRequest, it adds no SharePreUtils token
 * parameters and uses Constant.TIME_OUT rather than TIME_OUT_CHEBY.
 */
package com.ralsazo.request;

import android.content.Context;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.callback.IForumHttpMethod;
import com.ralsazo.net.Constant;
import com.ralsazo.process.RequestManager;
import com.ralsazo.process.RequestParams;

/**
 * 论坛的网络请求: built like the mall's (HttpVolleyChebyUtils), on the plain and forum
 * certificate queues; forum callers send their own token parameter.
 */
public class HttpVolleyForumUtils implements IForumHttpMethod {

	@Override
	public void sendGETRequest(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		RequestManager.addRequest(build(context, REQUEST_GET, false, url, requestParams, Icallback), context);
	}

	@Override
	public void sendForumGetSSLRequest(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		RequestManager.addForumSSLRequest(build(context, REQUEST_Forum_SSL_GET, false, url, requestParams, Icallback), context);
	}

	@Override
	public void sendPostRequest(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		RequestManager.addRequest(build(context, REQUEST_POST, true, url, requestParams, Icallback), context);
	}

	@Override
	public void sendForumPostSSLRequest(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		RequestManager.addForumSSLRequest(build(context, REQUEST_Forum_SSL_POST, true, url, requestParams, Icallback), context);
	}

	HttpVolleyChebyUtils.JsonFormRequest build(Context context, byte code, boolean post, String url,
			RequestParams params, ICallBack callBack) {
		// copy gives a fresh list, so the caller's params stay intact for a replay by VolleyError.
		// The null charset decodes the answer by its header's charset, otherwise UTF-8.
		return HttpVolleyChebyUtils.build(context, code, post, url, params, HttpVolleyChebyUtils.copy(params),
				null, callBack, Constant.TIME_OUT);
	}
}
