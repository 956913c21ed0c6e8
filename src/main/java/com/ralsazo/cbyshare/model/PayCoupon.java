/*
 * Mutable holder for one pay coupon, filled one field at a time through its setters, since it has
 * no constructor that takes values. Most values, including the price, the limit, the expiry flag
 * and the use status, are kept as text, while series_type and status are ints. isSelect is a flag
 * that the coupon's data does not set; it tracks whether this coupon is currently chosen. Until
 * set, the strings are null, the ints 0 and the flag false.
 */
package com.ralsazo.cbyshare.model;

public class PayCoupon {
    String date;
    String condition;
    String price;
    String limit;
    String description;
    String id;
    String storeId;
    /**
     * A String rather than a boolean, so its value is whatever text is set here.
     */
    String isExpire;
    /**
     * Separate from description; each has its own setter and getter, and neither is derived from
     * the other.
     */
    String desc;
    String useStatus;
    int series_type;
    int status;
    boolean isSelect;

    /**
     * Only stores the flag; nothing here clears the flag on other coupons, so any single-choice
     * rule has to be kept by the caller.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setIsExpire(String isExpire) {
        this.isExpire = isExpire;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUseStatus(String useStatus) {
        this.useStatus = useStatus;
    }

    public void setSeries_type(int series_type) {
        this.series_type = series_type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getCondition() {
        return condition;
    }

    public String getPrice() {
        return price;
    }

    public String getLimit() {
        return limit;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getIsExpire() {
        return isExpire;
    }

    public String getDesc() {
        return desc;
    }

    public String getUseStatus() {
        return useStatus;
    }

    public int getSeries_type() {
        return series_type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * For logging: string fields are printed in single quotes, while the ints and the flag are
     * printed bare, e.g. price='10', status=1, isSelect=false.
     */
    @Override
    public String toString() {
        return "PayCoupon{" +
                "date='" + date + '\'' +
                ", condition='" + condition + '\'' +
                ", price='" + price + '\'' +
                ", limit='" + limit + '\'' +
                ", description='" + description + '\'' +
                ", id='" + id + '\'' +
                ", storeId='" + storeId + '\'' +
                ", isExpire='" + isExpire + '\'' +
                ", desc='" + desc + '\'' +
                ", useStatus='" + useStatus + '\'' +
                ", series_type=" + series_type +
                ", status=" + status +
                ", isSelect=" + isSelect +
                '}';
    }
}
