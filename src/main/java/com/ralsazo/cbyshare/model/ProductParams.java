package com.ralsazo.cbyshare.model;

import java.util.ArrayList;

/**
 * One sku of a product: its id, image, price, up to three attribute values (size, color, param),
 * stock counts and add-on services. The attribute values are matched with equals to find the sku
 * the user picked.
 */
public class ProductParams {
	String productId;
	String imagePath;
	String price;
	String size;
	String color;
	/**
	 * param is the only attribute with a setter. Once changed, equals-based sku matching uses the
	 * new value.
	 */
	String param;
	int stock;
	/**
	 * stock and maxAmount are stored as given; nothing here keeps one at or below the other.
	 */
	int maxAmount;
	/**
	 * Stock that can be bought for lease; not part of the constructor.
	 */
	int quickBuyForLeaseNum;
	String categoryId;
	/**
	 * The list is stored and returned without copying, so a change made through getServices
	 * changes this sku.
	 */
	ArrayList<MySubService> services;

	public ProductParams(String productId, String imagePath, String price, String size, String color,
			String param, int stock, int maxAmount, String categoryId, ArrayList<MySubService> services) {
		this.productId = productId;
		this.imagePath = imagePath;
		this.price = price;
		this.size = size;
		this.color = color;
		this.param = param;
		this.stock = stock;
		this.maxAmount = maxAmount;
		this.categoryId = categoryId;
		this.services = services;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setQuickBuyForLeaseNum(int quickBuyForLeaseNum) {
		this.quickBuyForLeaseNum = quickBuyForLeaseNum;
	}

	public String getProductId() {
		return productId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getPrice() {
		return price;
	}

	public String getSize() {
		return size;
	}

	public String getColor() {
		return color;
	}

	public String getParam() {
		return param;
	}

	public int getStock() {
		return stock;
	}

	public int getMaxAmount() {
		return maxAmount;
	}

	public int getQuickBuyForLeaseNum() {
		return quickBuyForLeaseNum;
	}

	public ArrayList<MySubService> getServices() {
		return services;
	}
}
