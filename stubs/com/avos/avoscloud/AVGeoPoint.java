package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK geo point (latitude, longitude in degrees). */
public class AVGeoPoint {
    private double latitude;
    private double longitude;

    public AVGeoPoint() {
    }

    public AVGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Great-circle distance (haversine, earth radius 6371 km). */
    public double distanceInKilometersTo(AVGeoPoint p) {
        double dLat = Math.toRadians(p.latitude - latitude), dLng = Math.toRadians(p.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(p.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
