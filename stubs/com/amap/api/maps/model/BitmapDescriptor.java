package com.amap.api.maps.model;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a marker or dot image, never drawn. */
public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
