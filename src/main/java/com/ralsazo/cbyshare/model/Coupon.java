package com.ralsazo.cbyshare.model;

import java.io.Serializable;

/**
 * A coupon offered on a product's detail page. Serializable, as the list travels in the
 * "couponlist" extra; every value is kept as the string the server sends.
 */
public class Coupon implements Serializable {
	/**
	 * Fixed, so that adding a member does not change the class id in the serialized stream.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field is package-private and holds the server's text unchanged.
	 */
	String id;
	String limit;
	String num;
	String start;
	String end;
	String name;
	String value;
	/**
	 * The coupon kind, such as "cash" or "discount".
	 */
	String type;
	/**
	 * desc has no setter, so getDesc returns null unless code in this package fills it.
	 */
	String desc;

	public void setId(String id) {
		this.id = id;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getLimit() {
		return limit;
	}

	public String getEnd() {
		return end;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}
}
