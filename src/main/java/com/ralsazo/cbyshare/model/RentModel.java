/*
 * Mutable holder for one rental item, filled field by field through its setters, since it has no
 * constructor that takes values. Prices, amounts, counts and codes are all kept as text, with no
 * parsing or arithmetic here, so every value reads back exactly as it was set. Two flags,
 * isChecked and isShowVipInfo, hold on-screen state next to the item's data; both start false and
 * change only through their setters. proNum is the one numeric field and starts at 0.
 */
package com.ralsazo.cbyshare.model;

public class RentModel {

    private String description;
    private String imageUrl;
    private String lastDaysStr;
    /**
     * Text, not a number; any sum over several items has to parse it first.
     */
    private String amount;
    private String orderBorn;
    private String orderNum;
    private String chitemCode;
    private String leasePrice;
    private String price;
    private String currentChildItemId;
    private String currentAreaCode;
    /**
     * Stored apart from leasePrice and price; this class never computes one from another, so a
     * caller that changes one must update the others itself.
     */
    private String allLeasePrice;
    private String numDesc;
    /**
     * errorCode and errorDesc are set independently, so one can be present while the other is
     * null.
     */
    private String errorCode;
    private String errorDesc;
    private String storeCheckedId;
    private String cardNumber;
    private String limitPrice;
    private String oneCardChangeNewNum;
    private int proNum;
    /**
     * The explicit false matches Java's default for a boolean field.
     */
    private boolean isChecked = false;
    private boolean isShowVipInfo = false;



    /**
     * No range check, so negative or zero counts are stored as given.
     */
    public void setProNum(int proNum) {
        this.proNum = proNum;
    }

    public void setShowVipInfo(boolean showVipInfo) {
        isShowVipInfo = showVipInfo;
    }

    public boolean isShowVipInfo(){
        return isShowVipInfo;
    }

    public int getProNum() {
        return proNum;
    }

    /**
     * Stores the flag only; no other item is unchecked here.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Kept as text, so formatting and leading zeros are kept exactly as given.
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setLimitPrice(String limitPrice) {
        this.limitPrice = limitPrice;
    }

    public void setOneCardChangeNewNum(String oneCardChangeNewNum) {
        this.oneCardChangeNewNum = oneCardChangeNewNum;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getLimitPrice() {
        return limitPrice;
    }

    public String getOneCardChangeNewNum() {
        return oneCardChangeNewNum;
    }

    /**
     * Returns the value last set, or null if setAllLeasePrice was never called.
     */
    public String getAllLeasePrice() {
        return allLeasePrice;
    }

    public void setAllLeasePrice(String allLeasePrice) {
        this.allLeasePrice = allLeasePrice;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLastDaysStr() {
        return lastDaysStr;
    }

    public void setLastDaysStr(String lastDaysStr) {
        this.lastDaysStr = lastDaysStr;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns null until setDescription has been called.
     */
    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChitemCode() {
        return chitemCode;
    }

    public void setChitemCode(String chitemCode) {
        this.chitemCode = chitemCode;
    }

    public String getLeasePrice() {
        return leasePrice;
    }

    public void setLeasePrice(String leasePrice) {
        this.leasePrice = leasePrice;
    }

    public String getOrderBorn() {
        return orderBorn;
    }

    public void setOrderBorn(String orderBorn) {
        this.orderBorn = orderBorn;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getNumDesc() {
        return numDesc;
    }

    public void setNumDesc(String numDesc) {
        this.numDesc = numDesc;
    }

    public String getStoreCheckedId() {
        return storeCheckedId;
    }

    public void setStoreCheckedId(String storeCheckedId) {
        this.storeCheckedId = storeCheckedId;
    }

    public String getCurrentChildItemId() {
        return currentChildItemId;
    }

    public void setCurrentChildItemId(String currentChildItemId) {
        this.currentChildItemId = currentChildItemId;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    /**
     * Returns null when no error code was set.
     */
    public String getErrorCode() {

        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getCurrentAreaCode() {
        return currentAreaCode;
    }

    /**
     * Stored as given; the value is not checked.
     */
    public void setCurrentAreaCode(String currentAreaCode) {
        this.currentAreaCode = currentAreaCode;
    }
}
