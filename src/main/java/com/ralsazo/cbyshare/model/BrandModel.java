/*
 * Plain holder for one brand: a numeric id, a name, an image path and the value stored as
 * firstLitter. The constructor sets all four values at once, and each one can also be replaced
 * through its setter.
 */
package com.ralsazo.cbyshare.model;

public class BrandModel {

    int id;
    String bname;
    String imgpath;
    /**
     * Kept as a String, so it can hold more than one character, or none.
     */
    String firstLitter;

    public void setFirstLitter(String firstLitter) {
        this.firstLitter = firstLitter;
    }

    public String getFirstLitter() {
        return firstLitter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    /**
     * Arguments are stored as given, in field order.
     */
    public BrandModel(int id, String bname, String imgpath, String firstLitter) {
        this.id = id;
        this.bname = bname;
        this.imgpath = imgpath;
        this.firstLitter = firstLitter;
    }
}
