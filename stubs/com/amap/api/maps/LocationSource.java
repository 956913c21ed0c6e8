package com.amap.api.maps;

import android.location.Location;

/** Plain stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): the app's source of the "my location" dot. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    /** Takes the positions the source finds. */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
