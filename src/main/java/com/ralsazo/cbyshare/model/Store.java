/*
 * Pairs a store id with an image string; the constructor or the setters set them, with no checks.
 */
package com.ralsazo.cbyshare.model;

public class Store {
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public void setStoreImg(String storeImg) {
		this.storeImg = storeImg;
	}
	public String getStoreId() {
		return storeId;
	}
	public String getStoreImg() {
		return storeImg;
	}
	String storeId;
	String storeImg;
	public Store(String storeId,String storeImg){
		this.storeId = storeId;
		this.storeImg = storeImg;
	}
}
