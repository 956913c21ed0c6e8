package com.amap.api.location;

/** Plain stand-in for the AMap location SDK (a device location service, not rebuilt): receiver of location answers. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
