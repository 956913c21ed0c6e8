/*
 * Holder for one record of eight fields: num is an int and the other seven are Strings. All are
 * set and read through plain accessors with no validation.
 */
package com.ralsazo.cbyshare.forum.module;

/**
 * 记录用户使用金币的信息
 *
 */
public class MyJinbi {
	private String date;
	private String uid;
	private String operate;
	private  int num;
	private String id;
	private String op_type;
	private String rid;
	private String tid;

	/**
	 * The parameter is named data but is stored in date, which getDate returns.
	 */
	public void setDate(String data) {
		this.date = data;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOp_type(String op_type) {
		this.op_type = op_type;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getDate() {
		return date;
	}

	public String getUid() {
		return uid;
	}

	public String getOperate() {
		return operate;
	}

	public int getNum() {
		return num;
	}

	public String getId() {
		return id;
	}

	public String getOp_type() {
		return op_type;
	}

	public String getRid() {
		return rid;
	}

	public String getTid() {
		return tid;
	}

	}
