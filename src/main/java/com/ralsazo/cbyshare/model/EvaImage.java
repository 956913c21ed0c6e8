package com.ralsazo.cbyshare.model;

/**
 * One image attached to a product review, shown by its URL.
 */
public class EvaImage {
	/**
	 * There is no setter, so this stays null unless code in this package sets it.
	 */
	String url;

	public String getUrl() {
		return url;
	}
}
