package com.amap.api.location;

/**
 * Plain stand-in for the AMap location SDK (a device location service, not rebuilt): location
 * request settings, which the stand-in client has no use for.
 */
public class AMapLocationClientOption {
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    /** Location modes. */
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
