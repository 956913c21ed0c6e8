/*
 * Holds a minimum price and a description as text; both are null until their setters run.
 */
package com.ralsazo.cbyshare.model;

public class WalletChargeRule {
	String minPrice;
	String desc;
	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getMinPrice() {
		return minPrice;
	}
	public String getDesc() {
		return desc;
	}
}
