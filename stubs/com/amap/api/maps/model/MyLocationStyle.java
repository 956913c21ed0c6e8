package com.amap.api.maps.model;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): the look of the "my location" dot, which is never drawn. */
public class MyLocationStyle {
    /**
     * Every setting is ignored here, while AMap applies each one to the location dot.
     */
    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }
}
