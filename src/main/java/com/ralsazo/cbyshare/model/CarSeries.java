/*
 * Pairs a series name with its list of car names, both fixed at construction.
 */
package com.ralsazo.cbyshare.model;

import java.util.ArrayList;

public class CarSeries {
    String series_name;
    ArrayList<String> car_names;

    public CarSeries(String series_name, ArrayList<String> car_names) {
        this.series_name = series_name;
        this.car_names = car_names;
    }

    public String getSeries_name() {
        return series_name;
    }

    /**
     * Returns the same list object the constructor received, so changes made through either
     * reference show up in both.
     */
    public ArrayList<String> getCar_names() {
        return car_names;
    }
}
