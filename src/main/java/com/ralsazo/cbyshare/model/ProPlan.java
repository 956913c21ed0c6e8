package com.ralsazo.cbyshare.model;

import java.io.Serializable;

/**
 * A promotion plan of an order, passed as a list in the "planlist" extra; Serializable for that.
 */
public class ProPlan implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Private fields with no setters or constructor. The getters return null unless a
	 * reflection-based mapper fills them.
	 */
	private String description, startDate, expireDate, sellerName;

	public String getDescription() {
		return description;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getSellerName() {
		return sellerName;
	}
}
