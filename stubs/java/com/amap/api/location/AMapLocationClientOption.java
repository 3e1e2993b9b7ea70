// Stand-in for the AMap location SDK's client options (com.amap.api.location; the served SDK
// cannot deliver fixes here).
package com.amap.api.location;

/**
 * Settings read by AMapLocationClient when it starts. The stand-in client uses the interval, the
 * once flag and the address flag; mode, timeout and "latest" are kept for the callers but change
 * nothing, as there is no locating server here.
 */
public class AMapLocationClientOption {
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;
    private long httpTimeOut = 30000;
    private boolean needAddress = true;
    private boolean onceLocation = false;
    private boolean onceLocationLatest = false;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * Time between fixes in milliseconds.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    /**
     * true stops the client after its first fix.
     */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    public enum AMapLocationMode {
        /** Low power. */
        Battery_Saving,
        /** Best accuracy. */
        Hight_Accuracy
    }
}
