package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK 1.x fix: a platform Location that also carries the city and
 * district of the fix.
 */
public class AMapLocation extends Location {

    private String city;
    private String district;

    public AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
