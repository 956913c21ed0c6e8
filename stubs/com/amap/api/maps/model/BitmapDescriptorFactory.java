package com.amap.api.maps.model;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): makes marker images. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * resId is ignored here; AMap builds the marker image from that resource.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
