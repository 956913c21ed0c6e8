package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a marker keeping its title and the app's object; its info window shows in the MapView. */
public class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
