package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a camera move. */
public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
