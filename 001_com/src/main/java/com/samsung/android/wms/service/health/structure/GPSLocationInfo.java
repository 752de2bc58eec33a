/*
 * Holds the per-sample slice of a GPS reading: time stamp, current speed, altitude, longitude and
 * latitude, as plain mutable fields. GPSInfo.getLocationInfo creates it.
 */
package com.samsung.android.wms.service.health.structure;

public class GPSLocationInfo {

    private long mTimeStamp;
    private float mCurrentSpeed;
    /**
     * A double, like GPSInfo's current altitude, so no precision is lost when that value is copied
     * in.
     */
    private double mCurrentAltitude;
    private double mLongitude;
    private double mLatitude;

    /**
     * Longitude comes before latitude, so positional callers must keep that order;
     * GPSInfo.getLocationInfo does.
     */
    public GPSLocationInfo(long timeStamp, float currentSpeed, double altitude, double longitude,
            double latitude) {
        this.mTimeStamp = timeStamp;
        this.mCurrentSpeed = currentSpeed;
        this.mCurrentAltitude = altitude;
        this.mLongitude = longitude;
        this.mLatitude = latitude;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public float getCurrentSpeed() {
        return mCurrentSpeed;
    }

    public void setCurrentSpeed(float currentSpeed) {
        mCurrentSpeed = currentSpeed;
    }

    public double getCurrentAltitude() {
        return mCurrentAltitude;
    }

    public void setCurrentAltitude(double altitude) {
        mCurrentAltitude = altitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

}
