package com.ralsazo.request;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.callback.IMallHttpMethod;
import com.ralsazo.net.Constant;
import com.ralsazo.process.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.process.SharePreUtils;
import com.ralsazo.process.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城的网络请求: GET puts the parameters in the query, POST sends them as a form body; the
 * token parameters of SharePreUtils are added at send time. JSON answers go to ICallBack, errors
 * to process.VolleyError, which refreshes the token on a 401 and sends the request again.
 */
public class HttpVolleyChebyUtils implements IMallHttpMethod {

	static {
		// One session for all queues, so that a picture captcha and the request checking it match.
		if (CookieHandler.getDefault() == null) {
			// ACCEPT_ALL keeps cookies from every host. A handler installed earlier is left in
			// place.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
	}

	@Override
	public void displayImage(Context context, String url, RequestParams params, ImageView imageView) {
		// This is a copy, so the "t" pair never reaches the caller's params.
		List<NameValuePair> list = copy(params);
		// A new URL each time: a refreshed captcha must not come from the memory cache.
		list.add(new BasicNameValuePair("t", String.valueOf(System.currentTimeMillis())));
		// Placeholder ids 0: nothing is shown while loading or on an error.
		RequestManager.getImageLoader().get(withQuery(url, list),
				ImageLoader.getImageListener(imageView, 0, 0));
	}

	@Override
	public void sendGETRequest(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		RequestManager.addRequest(newRequest(context, REQUEST_GET, url, requestParams, Icallback), context);
	}

	@Override
	public void sendMallGetSSLRequest(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		RequestManager.addMallSSLRequest(newRequest(context, REQUEST_MALL_SSL_GET, url, requestParams, Icallback), context);
	}

	@Override
	public void sendPostRequest(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		RequestManager.addRequest(newRequest(context, REQUEST_POST, url, requestParams, Icallback), context);
	}

	@Override
	public void sendMallPostSSLRequest(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		RequestManager.addMallSSLRequest(newRequest(context, REQUEST_MALL_SSL_POST, url, requestParams, Icallback), context);
	}

	/** A GET whose answer is GBK text (QQ); no token parameters, and a failure is not replayed. */
	public void sendGETRequestGBK(Context context, String url, RequestParams requestParams, ICallBack Icallback) {
		// Code 0 sends errors straight to onFailure. "GBK" overrides the charset the answer
		// declares.
		RequestManager.addRequest(build(context, (byte) 0, false, url, requestParams, copy(requestParams),
				"GBK", Icallback, Constant.TIME_OUT), context);
	}

	JsonFormRequest newRequest(Context context, byte code, String url, RequestParams params, ICallBack callBack) {
		List<NameValuePair> list = copy(params);
		// Only the copy gets the token pairs, after the caller's own. The params handed on for
		// errors carry none.
		SharePreUtils.getTokenParams(context, list);
		// Only the two POST codes send a form body. Every other code puts the list in the query.
		return build(context, code, code == REQUEST_POST || code == REQUEST_MALL_SSL_POST, url, params, list,
				null, callBack, Constant.TIME_OUT_CHEBY);
	}

	/** The caller's parameters stay as they are: VolleyError sends them again after a refresh. */
	static List<NameValuePair> copy(RequestParams params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Null params, or a null list in them, give an empty list.
		if (params != null && params.getParams() != null) {
			list.addAll(params.getParams());
		}
		return list;
	}

	/**
	 * The request for one call; code 0 means no replay: errors only call onFailure. The request
	 * code goes with an error to VolleyError.
	 */
	static JsonFormRequest build(final Context context, final byte code, boolean post, final String url,
			final RequestParams params, List<NameValuePair> list, String charset, final ICallBack callBack,
			int timeout) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				callBack.onSuccess(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				if (code == 0) {
					callBack.onFailure();
				} else {
					VolleyError.getInstance(context.getApplicationContext())
							.onErrorResponse(context, code, error, url, params, callBack);
				}
			}
		};
		JsonFormRequest request = post
				? new JsonFormRequest(Request.Method.POST, url, encode(list), charset, listener, errorListener)
				: new JsonFormRequest(Request.Method.GET, withQuery(url, list), null, charset, listener, errorListener);
		// Zero retries: the request is sent once, and a timeout goes to the error listener.
		// timeout is in milliseconds.
		request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Not kept in Volley's cache, so every call reaches the server.
		request.setShouldCache(false);
		return request;
	}

	/** The url with the pairs appended as its query ("?" or "&" as the url needs). */
	public static String withQuery(String url, List<NameValuePair> list) {
		String query = encode(list);
		// With no pairs the url stays as it is, with no trailing "?". "a" gives "a?x=1", "a?b=2"
		// gives "a?b=2&x=1", and "a?" gives "a?x=1".
		if (query.length() == 0) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		return url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query;
	}

	/** The entries of a map as pairs. */
	public static List<NameValuePair> pairs(Map<String, String> map) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/** name=value pairs, UTF-8 URL-encoded and joined with "&". */
	public static String encode(List<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : list) {
				// "&" goes only between pairs, never at either end.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value gives "name=". URLEncoder writes a space as "+", as forms expect.
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** A request with an optional form body whose answer is a JSON object. */
	public static class JsonFormRequest extends Request<JSONObject> {
		private final String body;
		private final String charset;
		private final Response.Listener<JSONObject> listener;

		/** charset null: the answer's own charset, else UTF-8. */
		public JsonFormRequest(int method, String url, String body, String charset,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			this.body = body;
			this.charset = charset;
			this.listener = listener;
		}

		@Override
		public byte[] getBody() {
			try {
				// GET requests have a null body, and then no body is written.
				return body == null ? null : body.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// A fixed charset such as GBK wins over the header. Otherwise the header's charset
				// is used, or UTF-8 when it has none.
				String cs = charset != null ? charset : HttpHeaderParser.parseCharset(response.headers, "UTF-8");
				// The answer must be a JSON object. A JSON array or plain text becomes a
				// ParseError for the error listener.
				return Response.success(new JSONObject(new String(response.data, cs)),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			listener.onResponse(response);
		}
	}
}
