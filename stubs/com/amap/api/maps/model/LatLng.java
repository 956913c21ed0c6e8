package com.amap.api.maps.model;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a latitude/longitude pair. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
