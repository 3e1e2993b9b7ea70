// Stand-in for the AMap search SDK's geocoding result (com.amap.api.services.geocoder; the served
// SDK cannot reach its servers here).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * One place found for a name.
 */
public class GeocodeAddress {
    private final LatLonPoint latLonPoint;

    public GeocodeAddress(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
