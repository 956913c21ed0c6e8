/*
 * Builder-made holder for keystore and truststore ids and a password, plus one token refresh URL
 * shared by the whole class.
 */
package com.ralsazo.net;

/**
 * 证书信息
 */
public class CertificateConfig {
	/** 信任库 */
	public int trustStore;
	/** 密匙库 */
	public int keyStore;
	/** 密码 */
	public String password;
	/** 刷新token的URL */
	public static String url;

	private CertificateConfig() {
	}

	public static class Builder {
		private CertificateConfig reqConfig;
		public Builder() {
			reqConfig = new CertificateConfig();
		}
		public Builder config(int trustStore, int keyStore, String password) {
			reqConfig.trustStore = trustStore;
			reqConfig.keyStore = keyStore;
			reqConfig.password = password;
			return this;
		}
		public Builder setRefleshTokenUrl(String refleshTokenUrl) {
			// url is static, so this sets it for every instance at once, not only the one being
			// built.
			CertificateConfig.url = refleshTokenUrl;
			return this;
		}
		public CertificateConfig build() {
			// Returns the same object each time, so builder calls made after build still change
			// it.
			return reqConfig;
		}
	}
}
