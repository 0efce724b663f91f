package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap location SDK 1.x listener: a platform LocationListener that also receives
 * AMap fixes (null when a fix failed).
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
