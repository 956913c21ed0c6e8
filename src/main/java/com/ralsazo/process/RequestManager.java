package com.ralsazo.process;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralsazo.net.CertificateConfig;
import com.ralsazo.net.SelfSSLSocketFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * Holds one plain Volley queue, one queue per certificate config, and the image loader, all built
 * once and kept in statics.
 */
public final class RequestManager {

	private static RequestQueue mRequestQueue;

	private static RequestQueue mRequestMallSSLQueue;

	private static RequestQueue mRequestForumSSLQueue;

	private static ImageLoader mImageLoader;

	private static final AtomicBoolean isInit = new AtomicBoolean(false);

	static volatile RequestManager mRequestManager;

	private RequestManager() {
		// no instances
	}

	public static RequestManager getInstance() {
		// A check-then-create without a second check inside the lock.
		if (mRequestManager == null) {
			synchronized (RequestManager.class) {
				mRequestManager = new RequestManager();
			}
		}
		return mRequestManager;
	}

	public void init(Context context, CertificateConfig mallConfig,
			CertificateConfig forumConfig) {
		// With a null mall config nothing is built; the error is only logged.
		if (mallConfig != null) {
			initCertificate(context, mallConfig, forumConfig);
		} else {
			Log.e("RequestManager", "配置volley失败...");
		}
	}

	/** Called by every activity; the queues are built once, by the application's init above. */
	public static void init(Context context) {
		// Passes null configs, so this call never builds the queues itself. It only has an effect
		// after init with a mall config has run.
		if (!isInit.get()) {
			getInstance().init(context, null, null);
		}
	}

	@SuppressWarnings("deprecation")
	private void initCertificate(Context context, CertificateConfig mallConfig,
			CertificateConfig forumConfig) {
		// isInit is set only at the end, after every queue and the image loader exist.
		if (!isInit.get()) {
			mRequestQueue = Volley.newRequestQueue(context);
			mRequestMallSSLQueue = getRequestQueueWithSelfCertifiedSsl(context,
					mallConfig);
			mRequestForumSSLQueue = getRequestQueueWithSelfCertifiedSsl(
					context, forumConfig);

			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// Use 1/8th of the available memory for this memory cache.
			int cacheSize = 1024 * 1024 * memClass / 8;

			mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(
					cacheSize));
			isInit.set(true);

		}

	}

	public RequestQueue getRequestQueueWithSelfCertifiedSsl(Context context,
			CertificateConfig certificateConfig) {
		RequestQueue requestQueue = null;
		if (requestQueue == null) {
			SSLSocketFactory sslSocketFactory = SelfSSLSocketFactory
					.getSSLSocketFactory(context, certificateConfig);
			// Requests on this queue open connections through the socket factory built from the
			// given config.
			Network network = new BasicNetwork(new HurlStack(null,
					sslSocketFactory));
			// Instantiate the cache
			Cache cache = new DiskBasedCache(context.getCacheDir(),
					1024 * 1024); // 1MB cap

			// Instantiate the RequestQueue with the cache and network.
			requestQueue = new RequestQueue(cache, network);
			// Start the queue
			requestQueue.start();

			// Each call wraps whatever default verifier is current, so init's two calls nest two
			// delegating wrappers. The result still equals the default captured first.
			final HostnameVerifier defaultVerifier = HttpsURLConnection
					.getDefaultHostnameVerifier();
			HttpsURLConnection
					.setDefaultHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String hostname,
								SSLSession session) {
							return defaultVerifier.verify(hostname, session);
						}
					});
		}
		return requestQueue;
	}

	/**
	 * These getters throw until initCertificate has run, instead of returning null.
	 */
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	public static RequestQueue getMallSSLRequestQueue() {
		if (mRequestMallSSLQueue != null) {
			return mRequestMallSSLQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	public static RequestQueue getForumSSLRequestQueue() {
		if (mRequestForumSSLQueue != null) {
			return mRequestForumSSLQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	/**
	 * Adds the specified request to the global queue, tagged with the given TAG.
	 */
	public static void addRequest(Request<?> req, Object TAG) {
		// set the tag only if one is given
		if (null != TAG) {
			req.setTag(TAG);
		}
		// Requires init to have built the queues; this add does no null check.
		mRequestQueue.add(req);
	}

	public static void addMallSSLRequest(Request<?> req, Object TAG) {
		// set the tag only if one is given
		if (null != TAG) {
			req.setTag(TAG);
		}
		mRequestMallSSLQueue.add(req);
	}

	public static void addForumSSLRequest(Request<?> req, Object TAG) {
		// set the tag only if one is given
		if (null != TAG) {
			req.setTag(TAG);
		}
		mRequestForumSSLQueue.add(req);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important to
	 * specify a TAG so that the pending/ongoing requests can be cancelled.
	 */
	public static void cancelAll(Object tag) {
		// Only requests on the plain queue are cancelled; the SSL queues are untouched.
		mRequestQueue.cancelAll(tag);
	}

	public static ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}
}
