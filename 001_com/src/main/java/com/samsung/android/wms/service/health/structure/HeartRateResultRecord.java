/*
 * Carries one heart-rate reading, a time stamp and an integer heart rate, across processes as a
 * Parcelable and converts it into the health SDK's SHeartRateMonitor. The parcel layout is a long
 * followed by an int. writeToParcel and readFromParcel must keep that same order, and CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SHeartRateMonitor;

public class HeartRateResultRecord implements Parcelable {
    private long mTimeStamp;
    private int mHeartRate;

    /**
     * Leaves both fields at zero for the setters to fill.
     */
    public HeartRateResultRecord() {
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public int getHeartRate() {
        return mHeartRate;
    }

    public void setHeartRate(int mHeartRate) {
        this.mHeartRate = mHeartRate;
    }

    @Override
    public String toString() {
        return "SHeartRateResultRecord::: mTimeStamp : " + mTimeStamp + " mHeartRate : "
                + mHeartRate;
    }

    public HeartRateResultRecord(long timeStamp, int heartRate) {
        this.mTimeStamp = timeStamp;
        this.mHeartRate = heartRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HeartRateResultRecord(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in the order writeToParcel writes, long then int; changing the order on only one side
     * would load wrong values without any error.
     */
    private void readFromParcel(Parcel in) {
        mTimeStamp = in.readLong();
        mHeartRate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTimeStamp);
        dest.writeInt(mHeartRate);
    }

    public static final Creator<HeartRateResultRecord> CREATOR = new Creator<HeartRateResultRecord>() {

        @Override
        public HeartRateResultRecord createFromParcel(Parcel source) {
            return new HeartRateResultRecord(source);
        }

        @Override
        public HeartRateResultRecord[] newArray(int size) {
            return new HeartRateResultRecord[size];
        }
    };

    /**
     * Copies both values into a new SHeartRateMonitor on each call, so changing the returned
     * object does not affect this record.
     */
    public SHeartRateMonitor getSHealthHeartRateResultRecord() {
        SHeartRateMonitor mSHealthHeartRateResultRecord = new SHeartRateMonitor();
        mSHealthHeartRateResultRecord.time = this.mTimeStamp;
        mSHealthHeartRateResultRecord.heartRate = this.mHeartRate;

        return mSHealthHeartRateResultRecord;
    }
}
