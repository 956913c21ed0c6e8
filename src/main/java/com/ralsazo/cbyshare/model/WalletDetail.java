/*
 * Holds one wallet transaction record as text fields, all set once by the constructor and read
 * through getters. No setters exist, though classes in the same package can still write the
 * package-private fields. Amounts and states stay as the given strings with no parsing.
 */
package com.ralsazo.cbyshare.model;

/****
 * 钱包交易记录
 */
public class WalletDetail {
	String tradeDetailTypeDesc;//交易类型描述
	String tradeTime;//交易时间
	String tradeOverallType;//交易类型
	/**
	 * Kept as text, so any numeric use has to parse it elsewhere.
	 */
	String sum;
	/**
	 * The raw state value; statusDesc carries its description.
	 */
	String status;
	String statusDesc;//状态描述
	String id;
	String note;//备注
	String expenditionDetails;
	
	public WalletDetail(String tradeDetailTypeDesc, String tradeTime,
			String tradeOverallType, String sum, String status,
			String statusDesc, String id, String note,
			String expenditionDetails) {
		this.tradeDetailTypeDesc = tradeDetailTypeDesc;
		this.tradeTime = tradeTime;
		this.tradeOverallType = tradeOverallType;
		this.sum = sum;
		this.status = status;
		this.statusDesc = statusDesc;
		this.id = id;
		this.note = note;
		this.expenditionDetails = expenditionDetails;
	}
	public String getTradeDetailTypeDesc() {
		return tradeDetailTypeDesc;
	}
	public String getTradeTime() {
		return tradeTime;
	}
	public String getTradeOverallType() {
		return tradeOverallType;
	}
	public String getSum() {
		return sum;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public String getId() {
		return id;
	}
	public String getNote() {
		return note;
	}
	public String getExpenditionDetails() {
		return expenditionDetails;
	}
	public String getStatus() {
		return status;
	}
}
