package com.amap.api.location;

import android.location.Location;

/** Plain stand-in for the AMap location SDK (a device location service, not rebuilt): a location answer. The stand-in only makes failed ones, with no position. */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 means a fix; anything else a failure. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return errorInfo;
    }
}
