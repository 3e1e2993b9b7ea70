// Stand-in for the AMap location SDK's coordinate pair (com.amap.api.location.DPoint; the served
// SDK cannot deliver fixes here).
package com.amap.api.location;

/**
 * A latitude and longitude in decimal degrees.
 */
public class DPoint {
    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
