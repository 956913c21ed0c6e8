/*
 * Handles a failed Volley request: when the server answers with the token-expired status code, it
 * refreshes the token and then resends the same request. Any other error, or a failed refresh,
 * goes straight to the caller's onFailure. To resend, the caller passes a byte request code
 * together with the url and params, and onFleshTokenSuccess switches on that code to pick the mall
 * or forum helper and its GET/POST, plain or SSL method.
 */
package com.ralsazo.process;

import android.content.Context;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.callback.IForumHttpMethod;
import com.ralsazo.callback.IMallHttpMethod;
import com.ralsazo.callback.IRefleshToken;
import com.ralsazo.callback.IVolleyErro;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyForumUtils;

import org.json.JSONObject;

public class VolleyError implements IVolleyErro {
	/**
	 * Process-wide single instance; the context field keeps whichever context was passed on the
	 * first getInstance call.
	 */
	static VolleyError iVolleyError;
	Context context;

	private VolleyError(Context context) {
		this.context = context;
	}

	/**
	 * Creation and lookup share one lock on the class, so concurrent first calls still produce one
	 * instance.
	 */
	public static VolleyError getInstance(Context context) {
		synchronized (VolleyError.class) {
			if (iVolleyError == null) {
				iVolleyError = new VolleyError(context);
			}
			return iVolleyError;
		}
	}

	/**
	 * The context argument, not the stored field, is used for the refresh and the resend.
	 */
	@Override
	public void onErrorResponse(final Context context, final byte request,
			com.android.volley.VolleyError error, final String url,
			final RequestParams params, final ICallBack iCallBack) {
		// A missing networkResponse, such as a timeout or no connection, counts as a plain failure
		// with no refresh attempt.
		if (error.networkResponse != null
				&& error.networkResponse.statusCode == IRefleshToken.TOKEN_OVER_DUE) {
			IRefleshToken refleshToken = new RefleshTokenImp();
			refleshToken.refleshToken(context, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					// The request is resent only after the refresh reports success; a refresh
					// failure skips the resend and notifies the caller once.
					onFleshTokenSuccess(context, iCallBack, request, url,
							params);

				}

				@Override
				public void onFailure() {
					iCallBack.onFailure();
				}
			});
		} else {
			iCallBack.onFailure();
		}

	}

	// Resends the original request once the token has been refreshed.
	private void onFleshTokenSuccess(Context context,
			final ICallBack iCallBack, byte request, String url,
			RequestParams params) {

		HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
		HttpVolleyForumUtils httpVolleyForumUtils = new HttpVolleyForumUtils();
		// The mall and forum request codes share one switch, so the language requires all eight
		// constants to have distinct values. Each branch forwards the resent request's result to
		// the original callback without another refresh.
		switch (request) {
		case IMallHttpMethod.REQUEST_GET:
			httpVolleyChebyUtils.sendGETRequest(context, url, params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							iCallBack.onSuccess(jsonObject);
						}

						@Override
						public void onFailure() {
							iCallBack.onFailure();

						}
					});
			break;
		case IMallHttpMethod.REQUEST_MALL_SSL_GET:
			httpVolleyChebyUtils.sendMallGetSSLRequest(context, url, params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							iCallBack.onSuccess(jsonObject);
						}

						@Override
						public void onFailure() {
							iCallBack.onFailure();
						}
					});
			break;
		case IMallHttpMethod.REQUEST_POST:
			httpVolleyChebyUtils.sendPostRequest(context, url, params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							iCallBack.onSuccess(jsonObject);
						}

						@Override
						public void onFailure() {
							iCallBack.onFailure();
						}
					});
			break;
		case IMallHttpMethod.REQUEST_MALL_SSL_POST:
			httpVolleyChebyUtils.sendMallPostSSLRequest(context, url, params,
					new ICallBack() {

						@Override
						public void onSuccess(JSONObject jsonObject) {

							iCallBack.onSuccess(jsonObject);

						}

						@Override
						public void onFailure() {
							iCallBack.onFailure();
						}
					});
			break;

		case IForumHttpMethod.REQUEST_GET:
			httpVolleyForumUtils.sendGETRequest(context, url, params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							iCallBack.onSuccess(jsonObject);
						}

						@Override
						public void onFailure() {
							iCallBack.onFailure();

						}
					});
			break;
		case IForumHttpMethod.REQUEST_Forum_SSL_GET:
			httpVolleyForumUtils.sendForumGetSSLRequest(context, url, params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							iCallBack.onSuccess(jsonObject);
						}

						@Override
						public void onFailure() {
							iCallBack.onFailure();
						}
					});
			break;
		case IForumHttpMethod.REQUEST_POST:
			httpVolleyForumUtils.sendPostRequest(context, url, params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							iCallBack.onSuccess(jsonObject);
						}

						@Override
						public void onFailure() {
							iCallBack.onFailure();
						}
					});
			break;
		case IForumHttpMethod.REQUEST_Forum_SSL_POST:
			httpVolleyForumUtils.sendForumPostSSLRequest(context, url, params,
					new ICallBack() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							iCallBack.onSuccess(jsonObject);
						}

						@Override
						public void onFailure() {
							iCallBack.onFailure();
						}
					});
			break;

		// A code that matches no case sends nothing, and neither callback is called.
		default:
			break;
		}

	}
}
