// Stand-in for the AMap search SDK's geocoding query (com.amap.api.services.geocoder; the served
// SDK cannot reach its servers here).
package com.amap.api.services.geocoder;

/**
 * A place name to look up. The stand-in search covers the whole country, so the city to search
 * in is not kept.
 */
public class GeocodeQuery {
    private final String locationName;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
    }

    public String getLocationName() {
        return locationName;
    }
}
