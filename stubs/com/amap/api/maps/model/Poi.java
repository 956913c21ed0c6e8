package com.amap.api.maps.model;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a named place. */
public class Poi {
    private final String name;
    private final LatLng coordinate;
    private final String poiId;

    public Poi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiId = poiId;
    }
}
