/*
 * Parcelable pairing of a time stamp with an integer goal, convertible into the health SDK's
 * SGoal. Parcels are laid out as a long then an int, the order used by both writeToParcel and
 * readFromParcel. CREATOR rebuilds objects through the Parcel constructor.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SGoal;

public class PedometerProfile implements Parcelable {
    private long mTimeStamp;
    private int mGoal;

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public int getGoal() {
        return mGoal;
    }

    public void setGoal(int mGoal) {
        this.mGoal = mGoal;
    }

    @Override
    public String toString() {
        return "PedoProfile::: mTimeStamp : " + mTimeStamp + " mGoal : " + mGoal;
    }

    public PedometerProfile(long timeStamp, int goal) {
        this.mTimeStamp = timeStamp;
        this.mGoal = goal;
    }

    /**
     * Leaves the time stamp and goal at zero.
     */
    public PedometerProfile() {
    }

    public PedometerProfile(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read in writeToParcel's order, long then int.
     */
    private void readFromParcel(Parcel in) {
        mTimeStamp = in.readLong();
        mGoal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTimeStamp);
        dest.writeInt(mGoal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PedometerProfile> CREATOR = new Creator<PedometerProfile>() {

        @Override
        public PedometerProfile createFromParcel(Parcel source) {
            return new PedometerProfile(source);
        }

        @Override
        public PedometerProfile[] newArray(int size) {
            return new PedometerProfile[size];
        }
    };

    /**
     * Builds a new SGoal on each call with the time stamp and goal copied, so the returned object
     * is independent of this profile.
     */
    public SGoal getSHealthPedometerProfile() {
        SGoal data = new SGoal();
        data.time = this.mTimeStamp;
        data.goal = this.mGoal;
        return data;
    }
}
