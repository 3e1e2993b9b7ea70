// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient; the
// served SDK cannot deliver fixes here): hands on the fixes of Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

/**
 * Listens to the GPS and network providers of Android's LocationManager (those the device has) at
 * the option's interval, and hands each fix to the listener on the main thread as an AMapLocation
 * with error code 0. When the option asks for the address, the province and city come from the
 * geocoding stand-in's city table, as AMap's network locator would give them; the other address
 * fields stay empty. The caller must hold the location permission before startLocation.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) {
                stopLocation();
            }
            if (listener != null) {
                AMapLocation fix = new AMapLocation(location);
                String[] place = option.isNeedAddress()
                        ? GeocodeSearch.getProvinceAndCity(location.getLatitude(), location.getLongitude()) : null;
                if (place != null) {
                    fix.setProvince(place[0]);
                    fix.setCity(place[1]);
                }
                listener.onLocationChanged(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Used from the next startLocation on.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Starts, or restarts with the current option when already running.
     */
    public void startLocation() {
        locationManager.removeUpdates(systemListener);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0,
                        systemListener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(systemListener);
    }
}
