package com.ralsazo.cbyshare.model;

import java.io.Serializable;

/**
 * An add-on service of a product (installation and the like). Serializable, as the list travels in
 * the "service" extra. The price is kept as a string; status "Y" means offered, and type "2" is a
 * service ordered by count.
 */
public class MySubService implements Serializable {
	private static final long serialVersionUID = 1L;
	int id;
	String code;
	String explain;
	/**
	 * type and status are plain strings, so "2" and "Y" must match exactly.
	 */
	String type;
	String status;
	/**
	 * The price stays a string and must be parsed wherever it is summed.
	 */
	String price;
	String name;

	/**
	 * Takes every field in declaration order. There are no setters, so an instance does not change
	 * after it is built.
	 */
	public MySubService(int id, String code, String explain, String type, String status, String price, String name) {
		this.id = id;
		this.code = code;
		this.explain = explain;
		this.type = type;
		this.status = status;
		this.price = price;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public String getPrice() {
		return price;
	}

	public String getName() {
		return name;
	}
}
