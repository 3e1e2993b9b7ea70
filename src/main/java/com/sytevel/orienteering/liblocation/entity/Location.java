/*
 * Wraps an AMapLocation from the location SDK so the location module can hand callers its own
 * Location type while every fix detail still comes from the SDK object. The class both extends
 * AMapLocation and holds the original instance, and each override forwards to that held instance,
 * so reads and writes through these overrides act on the wrapped object instead of the inherited
 * state. The location implementation creates one per successful fix and passes it to listeners.
 */
package com.sytevel.orienteering.liblocation.entity;

import android.os.Parcel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationQualityReport;

import org.json.JSONObject;

/**
 * Subclassing keeps Location usable wherever an AMapLocation is expected; members without an
 * override here answer from the inherited state the super constructor set up, not from
 * innerLocation.
 */
public class Location extends AMapLocation {

    /**
     * The wrapped SDK object, never reassigned; the setters below mutate it, so a change made
     * through a Location is also seen by anyone else holding that AMapLocation.
     */
    private AMapLocation innerLocation;
    private String type = "gaode";

    /**
     * Needs a non-null location, since every override dereferences innerLocation.
     */
    public Location(AMapLocation location){
        super(location);
        this.innerLocation = location;
    }
    @Override
    public int getGpsAccuracyStatus() {
        return innerLocation.getGpsAccuracyStatus();
    }

    /**
     * Every setter here follows one pattern: it writes to innerLocation only, so the matching
     * overridden getter sees the new value, while the inherited state behind the superclass is
     * left as the constructor set it.
     */
    @Override
    public void setGpsAccuracyStatus(int gpsAccuracyStatus) {
        innerLocation.setGpsAccuracyStatus(gpsAccuracyStatus);
    }

    @Override
    public int getLocationType() {
        return innerLocation.getLocationType();
    }

    @Override
    public void setLocationType(int locationType) {
        innerLocation.setLocationType(locationType);
    }

    @Override
    public String getLocationDetail() {
        return innerLocation.getLocationDetail();
    }

    @Override
    public void setLocationDetail(String locationDetail) {
        innerLocation.setLocationDetail(locationDetail);
    }

    /**
     * The location implementation wraps only fixes whose error code was 0, so wrappers reaching
     * listeners report 0 here unless someone calls setErrorCode.
     */
    @Override
    public int getErrorCode() {
        return innerLocation.getErrorCode();
    }

    @Override
    public void setErrorCode(int errorCode) {
        innerLocation.setErrorCode(errorCode);
    }

    @Override
    public String getErrorInfo() {
        return innerLocation.getErrorInfo();
    }

    @Override
    public void setErrorInfo(String errorInfo) {
        innerLocation.setErrorInfo(errorInfo);
    }

    @Override
    public String getCountry() {
        return innerLocation.getCountry();
    }

    @Override
    public void setCountry(String country) {
        innerLocation.setCountry(country);
    }

    @Override
    public String getRoad() {
        return innerLocation.getRoad();
    }

    @Override
    public void setRoad(String rode) {
        innerLocation.setRoad(rode);
    }

    @Override
    public String getAddress() {
        return innerLocation.getAddress();
    }

    @Override
    public void setAddress(String address) {
        innerLocation.setAddress(address);
    }

    @Override
    public String getProvince() {
        return innerLocation.getProvince();
    }

    @Override
    public void setProvince(String province) {
        innerLocation.setProvince(province);
    }

    @Override
    public String getCity() {
        return innerLocation.getCity();
    }

    @Override
    public void setCity(String city) {
        innerLocation.setCity(city);
    }

    @Override
    public String getDistrict() {
        return innerLocation.getDistrict();
    }

    @Override
    public void setDistrict(String district) {
        innerLocation.setDistrict(district);
    }

    @Override
    public String getCityCode() {
        return innerLocation.getCityCode();
    }

    @Override
    public void setCityCode(String cityCode) {
        innerLocation.setCityCode(cityCode);
    }

    @Override
    public String getAdCode() {
        return innerLocation.getAdCode();
    }

    @Override
    public void setAdCode(String adCode) {
        innerLocation.setAdCode(adCode);
    }

    @Override
    public String getPoiName() {
        return innerLocation.getPoiName();
    }

    @Override
    public void setPoiName(String poiName) {
        innerLocation.setPoiName(poiName);
    }

    /**
     * Coordinates come straight from the wrapped fix with no conversion; the location
     * implementation prints them with %f, so a latitude of 31.2304 appears as 31.230400.
     */
    @Override
    public double getLatitude() {
        return innerLocation.getLatitude();
    }

    @Override
    public void setLatitude(double latitude) {
        innerLocation.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return innerLocation.getLongitude();
    }

    @Override
    public void setLongitude(double longitude) {
        innerLocation.setLongitude(longitude);
    }

    @Override
    public int getSatellites() {
        return innerLocation.getSatellites();
    }

    @Override
    public void setSatellites(int satellites) {
        innerLocation.setSatellites(satellites);
    }

    @Override
    public String getStreet() {
        return innerLocation.getStreet();
    }

    @Override
    public void setStreet(String street) {
        innerLocation.setStreet(street);
    }

    @Override
    public String getStreetNum() {
        return innerLocation.getStreetNum();
    }

    @Override
    public void setNumber(String number) {
        innerLocation.setNumber(number);
    }

    @Override
    public void setOffset(boolean isOffset) {
        innerLocation.setOffset(isOffset);
    }

    @Override
    public boolean isOffset() {
        return innerLocation.isOffset();
    }

    @Override
    public String getAoiName() {
        return innerLocation.getAoiName();
    }

    @Override
    public void setAoiName(String aoiName) {
        innerLocation.setAoiName(aoiName);
    }

    @Override
    public String getBuildingId() {
        return innerLocation.getBuildingId();
    }

    @Override
    public void setBuildingId(String buildingId) {
        innerLocation.setBuildingId(buildingId);
    }

    @Override
    public String getFloor() {
        return innerLocation.getFloor();
    }

    @Override
    public boolean isFixLastLocation() {
        return innerLocation.isFixLastLocation();
    }

    @Override
    public void setFixLastLocation(boolean fixLastLocation) {
        innerLocation.setFixLastLocation(fixLastLocation);
    }

    @Override
    public void setFloor(String floor) {
        innerLocation.setFloor(floor);
    }

    @Override
    public boolean isMock() {
        return innerLocation.isMock();
    }

    @Override
    public void setMock(boolean isMock) {
        innerLocation.setMock(isMock);
    }

    @Override
    public String getDescription() {
        return innerLocation.getDescription();
    }

    @Override
    public void setDescription(String description) {
        innerLocation.setDescription(description);
    }

    /**
     * toString and both toStr variants render the wrapped object, so text output matches the
     * original SDK fix.
     */
    @Override
    public String toString() {
        return innerLocation.toString();
    }

    @Override
    public String toStr() {
        return innerLocation.toStr();
    }

    @Override
    public String toStr(int type) {
        return innerLocation.toStr(type);
    }

    /**
     * Accuracy, bearing, altitude, speed and provider have only their getters overridden, so an
     * inherited setter called on the wrapper changes this object's own state, not the
     * innerLocation these getters read.
     */
    @Override
    public float getAccuracy() {
        return innerLocation.getAccuracy();
    }

    @Override
    public float getBearing() {
        return innerLocation.getBearing();
    }

    @Override
    public double getAltitude() {
        return innerLocation.getAltitude();
    }

    @Override
    public float getSpeed() {
        return innerLocation.getSpeed();
    }

    @Override
    public String getProvider() {
        return innerLocation.getProvider();
    }

    @Override
    public JSONObject toJson(int type) {
        return innerLocation.toJson(type);
    }

    @Override
    public int describeContents() {
        return innerLocation.describeContents();
    }

    /**
     * Parceling writes only the wrapped object's data; this class adds nothing of its own to the
     * parcel, and describeContents is delegated to match.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        innerLocation.writeToParcel(out, flags);
    }

    /**
     * Returns the wrapped object's clone, typed AMapLocation; no new Location wrapper is built
     * here.
     */
    @Override
    public AMapLocation clone() {
        return innerLocation.clone();
    }

    /**
     * The quality report pair also reads and writes innerLocation, like the other get and set
     * pairs.
     */
    @Override
    public AMapLocationQualityReport getLocationQualityReport() {
        return innerLocation.getLocationQualityReport();
    }

    @Override
    public void setLocationQualityReport(AMapLocationQualityReport locationQualityReport) {
        innerLocation.setLocationQualityReport(locationQualityReport);
    }
}
