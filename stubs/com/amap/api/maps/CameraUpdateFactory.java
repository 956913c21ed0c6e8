package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): makes camera moves. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
