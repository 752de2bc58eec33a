/*
 * Holds one snapshot of GPS workout metrics: a sample's time, position, speed and altitude, plus
 * running totals and extremes such as distance, calories and max/min altitude. It is filled from a
 * LocationMonitorResult, by copying another GPSInfo with updateData, or field by field through
 * setters. resetData clears it to zeros and updateErrorData fills it with -2. compareData tells a
 * caller whether a new snapshot differs enough to matter. getComposerData serializes a chosen
 * subset into a DataComposer for one message type, and getLocationInfo splits off the per-sample
 * position fields.
 */
package com.samsung.android.wms.service.health.structure;

import android.util.Log;

import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.health.WingtipHealthMessage;
import com.samsung.location.monitor.LocationMonitorResult;

public class GPSInfo {
    /**
     * Log tag built from the class's simple name; only the LocationMonitorResult constructor logs
     * with it, while getComposerData logs under a fixed literal tag.
     */
    private static final String TAG = GPSInfo.class.getSimpleName();
    private long mTimeStamp;
    private float mTotalDistance;
    private float mMaxAltitude;
    private float mMinAltitude;
    private float mCurrentSpeed;
    private float mMaxSpeed;
    private float mAverageSpeed;
    private float mCurrentPace;
    private float mConsumeCalorie;
    /**
     * Current altitude is a double while max and min altitude are floats, so getComposerData
     * writes it with writeDouble where the other values use writeFloat.
     */
    private double mCurrentAltitude;
    private float mAveragePace;
    private float mMaxPace;
    private double mLatitude;
    private double mLongitude;
    private float mInclineDistance;
    private float mDeclineDistance;

    /**
     * Starts every field at zero, the same state that resetData restores.
     */
    public GPSInfo() {
        mTimeStamp = 0;

        mTotalDistance = 0;
        mMaxAltitude = 0;
        mMinAltitude = 0;
        mCurrentSpeed = 0;
        mMaxSpeed = 0;

        mAverageSpeed = 0;

        mCurrentPace = 0;
        mConsumeCalorie = 0;
        mCurrentAltitude = 0;
        mAveragePace = 0;
        mMaxPace = 0;

        mLatitude = 0;
        mLongitude = 0;

        mInclineDistance = 0;
        mDeclineDistance = 0;
    }

    /**
     * Per-sample values (time, current speed, altitude, latitude, longitude) come from
     * data.location, and everything else comes from the result's own fields. Both data and
     * data.location are dereferenced, so neither may be null.
     */
    public GPSInfo(LocationMonitorResult data) {
        Log.d(TAG, "GPSInfo(LocationMonitorResult data");
        this.mTimeStamp = data.location.getTime();
        this.mTotalDistance = data.totalDistance;
        this.mMaxAltitude = data.maxAltitude;
        this.mMinAltitude = data.minAltitude;
        this.mCurrentSpeed = data.location.getSpeed();
        this.mMaxSpeed = data.maxSpeed;

        this.mAverageSpeed = data.averageSpeed;

        this.mCurrentPace = data.pace;

        this.mConsumeCalorie = data.consumedCalorie;
        this.mCurrentAltitude = data.location.getAltitude();
        this.mAveragePace = data.averagePace;
        this.mMaxPace = data.maxPace;

        this.mLatitude = data.location.getLatitude();
        this.mLongitude = data.location.getLongitude();

        this.mInclineDistance = data.inclineDistance;
        this.mDeclineDistance = data.declineDistance;
    }

    /**
     * Copies all sixteen values out of copyData through its getters, so this object ends up equal
     * field for field; copyData must be non-null. Every field is a primitive, so later changes to
     * copyData do not reach this object.
     */
    public void updateData(GPSInfo copyData) {
        this.mTimeStamp = copyData.getTimeStamp();
        this.mTotalDistance = copyData.getTotalDistance();
        this.mMaxAltitude = copyData.getMaxAltitude();
        this.mMinAltitude = copyData.getMinAltitude();
        this.mCurrentSpeed = copyData.getCurrentSpeed();
        this.mMaxSpeed = copyData.getMaxSpeed();

        this.mAverageSpeed = copyData.getAverageSpeed();

        this.mCurrentPace = copyData.getCurrentPace();

        this.mConsumeCalorie = copyData.getConsumeCalorie();
        this.mCurrentAltitude = copyData.getCurrentAltitude();
        this.mAveragePace = copyData.getAveragePace();
        this.mMaxPace = copyData.getMaxPace();

        this.mLatitude = copyData.getLatitude();
        this.mLongitude = copyData.getLongitude();

        this.mInclineDistance = copyData.getInclineDistance();
        this.mDeclineDistance = copyData.getDeclineDistance();
    }

    /**
     * Overwrites all sixteen fields, time stamp and coordinates included, with -2, so either
     * message type built afterwards by getComposerData carries -2 in every payload slot.
     */
    public void updateErrorData() {
        this.mTimeStamp = -2;
        this.mTotalDistance = -2;
        this.mMaxAltitude = -2;
        this.mMinAltitude = -2;
        this.mCurrentSpeed = -2;
        this.mMaxSpeed = -2;

        this.mAverageSpeed = -2;

        this.mCurrentPace = -2;

        this.mConsumeCalorie = -2;
        this.mCurrentAltitude = -2;
        this.mAveragePace = -2;
        this.mMaxPace = -2;

        this.mLatitude = -2;
        this.mLongitude = -2;

        this.mInclineDistance = -2;
        this.mDeclineDistance = -2;
    }

    /**
     * Returns true when total distance, current speed or current altitude differ after being
     * scaled by 100 and truncated to int; every other field is ignored. For example 1.234 and
     * 1.239 both become 123 and count as equal, while 1.23 and 1.24 become 123 and 124 and count
     * as changed. Truncation goes toward zero, so -0.004 and 0.004 both become 0 and compare
     * equal.
     */
    public boolean compareData(GPSInfo compareData) {
        // Starts false and can only be switched to true, so all three checks run even after the
        // first one finds a difference.
        boolean result = false;

        if ((int) (mTotalDistance * 100.0) != (int) (compareData.getTotalDistance() * 100.0)) {
            result = true;
        }
        if ((int) (mCurrentSpeed * 100.0) != (int) (compareData.getCurrentSpeed() * 100.0)) {
            result = true;
        }
        if ((int) (mCurrentAltitude * 100.0) != (int) (compareData.getCurrentAltitude() * 100.0)) {
            result = true;
        }

        return result;
    }

    /**
     * Always writes sendType first as an int, then a payload chosen by comparing sendType with
     * HealthSendType ordinals. Any other value yields a composer holding only that int. The
     * payload values follow in a fixed order, so reordering or adding a write changes the message
     * layout.
     */
    public DataComposer getComposerData(int sendType) {
        DataComposer mComposer = DataComposer.newVariableDataComposer();
        mComposer.writeInt(sendType);
        // GPS_DATA carries the live values: three floats followed by the current altitude as a
        // double.
        if (sendType == WingtipHealthMessage.HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_DATA.ordinal()) {

            mComposer.writeFloat(mTotalDistance);
            mComposer.writeFloat(mCurrentSpeed);
            mComposer.writeFloat(mConsumeCalorie);
            mComposer.writeDouble(mCurrentAltitude);

            Log.i("WingtipHealth", "GPS_DATA ::: totalDistance : " + mTotalDistance
                    + " currentSpeed : " + mCurrentSpeed + " consumeCalorie : " + mConsumeCalorie
                    + " mCurrentAltitude : " + mCurrentAltitude);
        } else if (sendType == WingtipHealthMessage.HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_RESULT
                .ordinal()) {
            // GPS_RESULT carries only float summary values and, unlike GPS_DATA, no current speed
            // or current altitude. Neither type sends pace, latitude, longitude or the time stamp.
            mComposer.writeFloat(mTotalDistance);
            mComposer.writeFloat(mMaxAltitude);
            mComposer.writeFloat(mMinAltitude);
            mComposer.writeFloat(mMaxSpeed);
            mComposer.writeFloat(mAverageSpeed);
            mComposer.writeFloat(mConsumeCalorie);
            mComposer.writeFloat(mInclineDistance);
            mComposer.writeFloat(mDeclineDistance);

            Log.i("WingtipHealth", "GPS_RESULT ::: totalDistance : " + mTotalDistance
                    + " maxAltitude : " + mMaxAltitude + " minAltitude : " + mMinAltitude
                    + " maxSpeed : " + mMaxSpeed + " averageSpeed : " + mAverageSpeed
                    + " consumeCalorie : " + mConsumeCalorie + " mInclineDistance : "
                    + mInclineDistance + " mDeclineDistance : " + mDeclineDistance);
        }
        return mComposer;
    }

    @Override
    public String toString() {
        // Lists all sixteen fields, unlike the log lines in getComposerData, which show only the
        // fields actually sent.
        String result = "GPSInfo ::: mTimeStamp : " + mTimeStamp + ", mTotalDistance : "
                + mTotalDistance + ", mMaxAltitude : " + mMaxAltitude + ", mMinAltitude : "
                + mMinAltitude + ", mCurrentSpeed : " + mCurrentSpeed + ", mMaxSpeed : "
                + mMaxSpeed + ", mAverageSpeed : " + mAverageSpeed + ", mCurrentPace : "
                + mCurrentPace + ", mConsumeCalorie : " + mConsumeCalorie + ", mCurrentAltitude : "
                + mCurrentAltitude + ", mAveragePace : " + mAveragePace + ", mMaxPace : "
                + mMaxPace + ", mLatitude : " + mLatitude + ", mLongitude : " + mLongitude
                + ", mInclineDistance : " + mInclineDistance + ", mDeclineDistance : "
                + mDeclineDistance;
        return result;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public float getTotalDistance() {
        return mTotalDistance;
    }

    public void setTotalDistance(float mTotalDistance) {
        this.mTotalDistance = mTotalDistance;
    }

    public float getCurrentSpeed() {
        return mCurrentSpeed;
    }

    public void setCurrentSpeed(float mCurrentSpeed) {
        this.mCurrentSpeed = mCurrentSpeed;
    }

    public double getCurrentAltitude() {
        return mCurrentAltitude;
    }

    public void setCurrentAltitude(double mCurrentAltitude) {
        this.mCurrentAltitude = mCurrentAltitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public float getConsumeCalorie() {
        return mConsumeCalorie;
    }

    public void setConsumeCalorie(float mConsumeCalorie) {
        this.mConsumeCalorie = mConsumeCalorie;
    }

    public float getMaxAltitude() {
        return mMaxAltitude;
    }

    public void setMaxAltitude(float mMaxAltitude) {
        this.mMaxAltitude = mMaxAltitude;
    }

    public float getMinAltitude() {
        return mMinAltitude;
    }

    public void setMinAltitude(float mMinAltitude) {
        this.mMinAltitude = mMinAltitude;
    }

    public float getMaxSpeed() {
        return mMaxSpeed;
    }

    public void setMaxSpeed(float mMaxSpeed) {
        this.mMaxSpeed = mMaxSpeed;
    }

    public float getAverageSpeed() {
        return mAverageSpeed;
    }

    public void setAverageSpeed(float mAverageSpeed) {
        this.mAverageSpeed = mAverageSpeed;
    }

    public float getCurrentPace() {
        return mCurrentPace;
    }

    public void setCurrentPace(float mCurrentPace) {
        this.mCurrentPace = mCurrentPace;
    }

    public float getAveragePace() {
        return mAveragePace;
    }

    public void setAveragePace(float mAveragePace) {
        this.mAveragePace = mAveragePace;
    }

    public float getMaxPace() {
        return mMaxPace;
    }

    public void setMaxPace(float mMaxPace) {
        this.mMaxPace = mMaxPace;
    }

    public float getInclineDistance() {
        return mInclineDistance;
    }

    public void setInclineDistance(float mInclineDistance) {
        this.mInclineDistance = mInclineDistance;
    }

    public float getDeclineDistance() {
        return mDeclineDistance;
    }

    public void setDeclineDistance(float mDeclineDistance) {
        this.mDeclineDistance = mDeclineDistance;
    }

    /**
     * Builds a separate GPSLocationInfo from the five per-sample fields. Longitude is passed
     * before latitude, matching that constructor's parameter order. The values are primitives, so
     * later changes to this GPSInfo do not reach the returned object.
     */
    public GPSLocationInfo getLocationInfo() {
        GPSLocationInfo returnInfo = new GPSLocationInfo(this.mTimeStamp, this.mCurrentSpeed,
                this.mCurrentAltitude, this.mLongitude, this.mLatitude);
        return returnInfo;
    }

    /**
     * Sets all sixteen fields back to zero, the state the no-arg constructor leaves, which also
     * clears any -2 values left by updateErrorData.
     */
    public void resetData() {
        mTimeStamp = 0;

        mTotalDistance = 0;
        mMaxAltitude = 0;
        mMinAltitude = 0;
        mCurrentSpeed = 0;
        mMaxSpeed = 0;

        mAverageSpeed = 0;

        mCurrentPace = 0;
        mConsumeCalorie = 0;
        mCurrentAltitude = 0;
        mAveragePace = 0;
        mMaxPace = 0;

        mLatitude = 0;
        mLongitude = 0;

        mInclineDistance = 0;
        mDeclineDistance = 0;
    }

}
