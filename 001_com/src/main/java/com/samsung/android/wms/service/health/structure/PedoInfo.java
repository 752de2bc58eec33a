/*
 * Carries a pedometer reading (time stamp, total step count, distance and calories) as a
 * Parcelable and converts it to the health SDK's SPedometer. The parcel layout is long, int,
 * float, float. writeToParcel and readFromParcel use that order, and CREATOR builds new instances
 * through the Parcel constructor. A field added on one side must therefore be added on the other
 * at the same position.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SPedometer;

public class PedoInfo implements Parcelable {
    private final String TAG = PedoInfo.class.getSimpleName();
    private final static int MILLISECONDS_PER_MINUITE = (1000 * 60);

    private long mTimeStamp;
    private int mTotalStepCount;
    private float mDistance;
    private float mCalorie;

    public PedoInfo() {
    }

    public PedoInfo(long timeStamp, int totalStepCount, float distance, float calories) {
        this.mTimeStamp = timeStamp;
        this.mTotalStepCount = totalStepCount;
        this.mDistance = distance;
        this.mCalorie = calories;
    }

    /**
     * Fills the fields straight from the parcel, so the parcel must be positioned at data that
     * writeToParcel wrote.
     */
    public PedoInfo(Parcel in) {
        readFromParcel(in);
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public int getTotalStepCount() {
        return mTotalStepCount;
    }

    public void setTotalStepCount(int totalStepCount) {
        this.mTotalStepCount = totalStepCount;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        this.mDistance = distance;
    }

    public float getCalorie() {
        return mCalorie;
    }

    public void setCalorie(float calories) {
        this.mCalorie = calories;
    }

    @Override
    public String toString() {
        return "SPedoInfo ::: mTimeStamp : " + mTimeStamp + " mTotalStepCount : " + mTotalStepCount
                + " mDistance : " + mDistance + " mCalorie :" + mCalorie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTimeStamp);
        dest.writeInt(mTotalStepCount);
        dest.writeFloat(mDistance);
        dest.writeFloat(mCalorie);
    }

    /**
     * Must mirror writeToParcel's order. Reading the float distance before the int step count, for
     * example, would put wrong values into both fields without raising any error.
     */
    private void readFromParcel(Parcel in) {
        mTimeStamp = in.readLong();
        mTotalStepCount = in.readInt();
        mDistance = in.readFloat();
        mCalorie = in.readFloat();
    }

    public static final Creator<PedoInfo> CREATOR = new Creator<PedoInfo>() {

        @Override
        public PedoInfo createFromParcel(Parcel source) {
            return new PedoInfo(source);
        }

        @Override
        public PedoInfo[] newArray(int size) {
            return new PedoInfo[size];
        }
    };

    /**
     * Returns a new SPedometer on each call, with time, total step, distance and calories copied
     * over; the object has no link back to this PedoInfo.
     */
    public SPedometer getSHealthPedoData() {
        SPedometer mSPedoData = new SPedometer();
        mSPedoData.time = this.mTimeStamp;
        mSPedoData.totalStep = this.mTotalStepCount;
        mSPedoData.distance = this.mDistance;
        mSPedoData.calories = this.mCalorie;

        return mSPedoData;
    }
}
