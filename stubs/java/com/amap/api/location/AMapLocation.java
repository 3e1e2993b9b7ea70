// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation; the served SDK
// cannot deliver fixes here).
package com.amap.api.location;

import android.location.Location;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An android.location.Location with the result code and the address fields of an AMap fix.
 * Error code 0 means a good fix. String fields are empty until set.
 */
public class AMapLocation extends Location {
    private int errorCode;
    private int locationType;
    private int gpsAccuracyStatus;
    private int satellites;
    private String errorInfo = "";
    private String country = "";
    private String road = "";
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String cityCode = "";
    private String adCode = "";
    private String poiName = "";
    private String street = "";
    private String aoiName = "";
    private String buildingId = "";
    private String floor = "";
    private String description = "";
    private String locationDetail = "";
    /** Street number: read with getStreetNum, written with setNumber. */
    private String number = "";
    private boolean offset;
    private boolean fixLastLocation;
    private AMapLocationQualityReport locationQualityReport;

    /**
     * Copies location; when it is an AMapLocation its own fields are copied too.
     */
    public AMapLocation(Location location) {
        super(location);
        // Fields are assigned directly: a subclass may override the setters.
        if (location instanceof AMapLocation) {
            AMapLocation other = (AMapLocation) location;
            errorCode = other.errorCode;
            locationType = other.locationType;
            gpsAccuracyStatus = other.gpsAccuracyStatus;
            satellites = other.satellites;
            errorInfo = other.errorInfo;
            country = other.country;
            road = other.road;
            address = other.address;
            province = other.province;
            city = other.city;
            district = other.district;
            cityCode = other.cityCode;
            adCode = other.adCode;
            poiName = other.poiName;
            street = other.street;
            aoiName = other.aoiName;
            buildingId = other.buildingId;
            floor = other.floor;
            description = other.description;
            locationDetail = other.locationDetail;
            number = other.number;
            offset = other.offset;
            fixLastLocation = other.fixLastLocation;
            locationQualityReport = other.locationQualityReport;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public void setGpsAccuracyStatus(int gpsAccuracyStatus) {
        this.gpsAccuracyStatus = gpsAccuracyStatus;
    }

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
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

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public String getStreetNum() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Whether the coordinates were shifted onto the Chinese map datum. Fixes handed on from
     * Android's LocationManager are not.
     */
    public boolean isOffset() {
        return offset;
    }

    public void setOffset(boolean offset) {
        this.offset = offset;
    }

    public boolean isFixLastLocation() {
        return fixLastLocation;
    }

    public void setFixLastLocation(boolean fixLastLocation) {
        this.fixLastLocation = fixLastLocation;
    }

    public AMapLocationQualityReport getLocationQualityReport() {
        return locationQualityReport;
    }

    public void setLocationQualityReport(AMapLocationQualityReport locationQualityReport) {
        this.locationQualityReport = locationQualityReport;
    }

    /**
     * The position, the result and the address as JSON. type is accepted for the callers; every
     * field is written whatever its value.
     */
    public JSONObject toJson(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("provider", getProvider());
            json.put("latitude", getLatitude());
            json.put("longitude", getLongitude());
            json.put("accuracy", getAccuracy());
            json.put("altitude", getAltitude());
            json.put("speed", getSpeed());
            json.put("bearing", getBearing());
            json.put("time", getTime());
            json.put("errorCode", getErrorCode());
            json.put("errorInfo", getErrorInfo());
            json.put("locationType", getLocationType());
            json.put("country", getCountry());
            json.put("province", getProvince());
            json.put("city", getCity());
            json.put("district", getDistrict());
            json.put("address", getAddress());
        } catch (JSONException e) {
            // Only non-finite numbers are refused; the rest of the object is kept.
            Log.w("AMapLocation", "toJson", e);
        }
        return json;
    }

    public String toStr(int type) {
        return toJson(type).toString();
    }

    public String toStr() {
        return toStr(1);
    }

    @Override
    public AMapLocation clone() {
        return new AMapLocation(this);
    }
}
