// Stand-in for the AMap location SDK's listener (com.amap.api.location; the served SDK cannot
// deliver fixes here).
package com.amap.api.location;

/**
 * Receives each fix of an AMapLocationClient.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
