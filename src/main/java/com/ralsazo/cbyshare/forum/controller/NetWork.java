package com.ralsazo.cbyshare.forum.controller;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a URL for HtmlImageGetter, which loads the images of a topic's HTML.
 */
public class NetWork {

	/** The body of url, or null when it cannot be had. */
	public static InputStream getInputStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			// Only a 200 answer hands over the stream, and closing it is the caller's job; any
			// other code disconnects and gives null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
