package com.ralsazo.net;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 双向认证: an SSLSocketFactory presenting the client key store and trusting the trust store
 * that a CertificateConfig names (raw resources, PKCS12, both opened with its password).
 */
public class SelfSSLSocketFactory {

	/** Null (the platform's defaults) when a store cannot be read. */
	public static SSLSocketFactory getSSLSocketFactory(Context context, CertificateConfig config) {
		try {
			// The same password opens both stores and the client keys inside the key store.
			char[] password = config.password.toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(load(context, config.keyStore, password), password);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(load(context, config.trustStore, password));
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// A null SecureRandom selects the platform's default source.
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return sslContext.getSocketFactory();
		} catch (Exception e) {
			// A missing resource, a wrong password or a bad format all end here with null.
			Log.e("SelfSSLSocketFactory", "证书加载失败", e);
			return null;
		}
	}

	/**
	 * rawId is a raw resource id, and the file is read as PKCS12 whatever its name.
	 */
	private static KeyStore load(Context context, int rawId, char[] password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = context.getResources().openRawResource(rawId);
		try {
			store.load(in, password);
		} finally {
			in.close();
		}
		return store;
	}
}
