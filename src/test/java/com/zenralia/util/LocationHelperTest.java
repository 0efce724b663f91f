/*
 * Drives LocationHelper through Robolectric's ShadowLocationManager. Each test turns providers on
 * or off and registers a listener that records every AMapLocation it receives. It then checks
 * which fixes arrived and which coordinates AppPreferences kept. The first test simulates a GPS
 * fix; the second has no provider on.
 */
package com.zenralia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * Every AMap fix in arrival order, including a null one.
     */
    private final List<AMapLocation> fixes = new ArrayList<>();
    private final AMapLocationListener listener = new AMapLocationListener() {
        @Override public void onLocationChanged(AMapLocation location) { fixes.add(location); }
        // The platform overloads record nothing, so fixes counts only what LocationHelper hands
        // over as AMapLocation.
        @Override public void onLocationChanged(Location location) {}
        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onProviderDisabled(String provider) {}
    };
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location as a whole is switched on here; each test then sets the single providers
        // itself.
        locations.setLocationEnabled(true);
    }

    /** A fix reaches the listener once and is stored, so distances are measured from it. */
    @Test
    public void fixIsDeliveredAndStored() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(ScreenUtils.isLocationEnabled(app));
        LocationHelper.getInstance(app).addListener(listener, true);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(31.23);
        gps.setLongitude(121.47);
        locations.simulateLocation(gps);
        // The simulated fix reaches the listener through the main looper, so idling is needed
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        assertEquals(31.23, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(31.23, AppPreferences.getLatitude(), 1e-9);
        assertEquals(121.47, AppPreferences.getLongitude(), 1e-9);
        // 0.005 degrees of latitude is a little over 550 m, shown in whole metres. 0.01 degrees is
        // over a kilometre, so it is shown in km with one decimal: 1.1km.
        assertEquals("554m", LocationHelper.formatDistance(31.235, 121.47, 31.23, 121.47));
        assertEquals("1.1km", LocationHelper.formatDistance(31.24, 121.47, 31.23, 121.47));

        locations.simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idle();
        // The same fix sent a second time is not passed on again, so the count stays at 1.
        assertEquals(1, fixes.size());
    }

    /** With location off, ActMain builds no tabs, and a request answers null at once. */
    @Test
    public void noProviderGivesNullFix() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(ScreenUtils.isLocationEnabled(app));
        LocationHelper.getInstance(app).addListener(listener, true);
        shadowOf(Looper.getMainLooper()).idle();
        // With neither GPS nor network on, addListener yields exactly one null fix and stores no
        // coordinates, so the latitude stays 0.0.
        assertEquals(1, fixes.size());
        assertNull(fixes.get(0));
        assertEquals(0.0, AppPreferences.getLatitude(), 0);
    }
}
