package com.amap.api.maps;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): map controls; there are none to show. */
public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
