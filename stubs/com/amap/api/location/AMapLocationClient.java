package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the AMap location SDK (a device location service, not rebuilt). There is no location service here: startLocation reports one failed answer (non-zero error
 * code, no position) to the listener on the main thread. It never makes up a position.
 */
public class AMapLocationClient {
    /** The error code given when no location service can answer. */
    public static final int ERROR_NO_SERVICE = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(ERROR_NO_SERVICE,
                        "no location service available"));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // One answer per start; the real client keeps locating at the option's interval.
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
