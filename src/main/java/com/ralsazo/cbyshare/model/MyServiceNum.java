package com.ralsazo.cbyshare.model;

/**
 * How many of an add-on service the user ordered, sent as "id:num" in the order's service list.
 */
public class MyServiceNum {
	/**
	 * For example, id 5 with num 2 is sent as "5:2".
	 */
	int id;
	int num;

	public MyServiceNum(int id, int num) {
		this.id = id;
		this.num = num;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}
}
