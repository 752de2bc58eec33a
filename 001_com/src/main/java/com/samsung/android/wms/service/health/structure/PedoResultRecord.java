/*
 * Parcelable record of a pedometer result: time stamp, duration, goal, step count, distance,
 * calories and a char achievement flag. writeToParcel and readFromParcel share a layout of four
 * longs, two floats and one byte, and CREATOR rebuilds instances through the Parcel constructor.
 * Unlike the other pedometer types here, it has no conversion to an SDK object.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class PedoResultRecord implements Parcelable {

    private long mTimeStamp;
    private long mDuration;
    private long mGoal;
    private long mStepCount;
    private float mDistance;
    private float mCalorie;
    /**
     * Stored as a char but parcelled as a single byte; see writeToParcel for the range that
     * survives.
     */
    private char mIsAchieved;

    public PedoResultRecord() {
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getGoal() {
        return mGoal;
    }

    public long getStepCount() {
        return mStepCount;
    }

    public float getDistance() {
        return mDistance;
    }

    public float getCalorie() {
        return mCalorie;
    }

    /**
     * Returns the stored char flag itself rather than a boolean.
     */
    public char isIsAchieved() {
        return mIsAchieved;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setGoal(long mGoal) {
        this.mGoal = mGoal;
    }

    public void setStepCount(long mStepCount) {
        this.mStepCount = mStepCount;
    }

    public void setDistance(float mDistance) {
        this.mDistance = mDistance;
    }

    public void setCalorie(float mCalorie) {
        this.mCalorie = mCalorie;
    }

    public void setIsAchieved(char mIsAchieved) {
        this.mIsAchieved = mIsAchieved;
    }

    @Override
    public String toString() {
        // Only the time stamp and goal appear; the other five fields are left out of the text.
        return "SPedoResultRecord:::  TimeStamp : " + mTimeStamp + " Goal : " + mGoal;
    }

    /**
     * Returns the same field as getTimeStamp.
     */
    public long getmTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTimeStamp);
        dest.writeLong(mDuration);
        dest.writeLong(mGoal);
        dest.writeLong(mStepCount);
        dest.writeFloat(mDistance);
        dest.writeFloat(mCalorie);
        // The cast keeps only the low eight bits, and readFromParcel sign-extends the byte back
        // into a char. Only flag values 0 to 127 therefore round-trip unchanged. For example, char
        // 200 is written as byte -56 and read back as char 65480.
        dest.writeByte((byte)mIsAchieved);
      }

    private void readFromParcel(Parcel in) {
        mTimeStamp = in.readLong();
        mDuration = in.readLong();
        mGoal = in.readLong();
        mStepCount = in.readLong();
        mDistance = in.readFloat();
        mCalorie = in.readFloat();
        mIsAchieved = (char) in.readByte();
    }

    /**
     * Stores all seven values exactly as given, with no range checks.
     */
    public PedoResultRecord(long timeStamp, long duration, long goal, long stepCount,
            float distance, float calorie, char isAchieved) {
        this.mTimeStamp = timeStamp;
        this.mDuration = duration;
        this.mGoal = goal;
        this.mStepCount = stepCount;
        this.mDistance = distance;
        this.mCalorie = calorie;
        this.mIsAchieved = isAchieved;
    }

    public static final Creator<PedoResultRecord> CREATOR = new Creator<PedoResultRecord>() {

        @Override
        public PedoResultRecord createFromParcel(Parcel source) {
            return new PedoResultRecord(source);
        }

        @Override
        public PedoResultRecord[] newArray(int size) {
            return new PedoResultRecord[size];
        }
    };

    /**
     * Fills every field from the parcel, which must be positioned at data written by
     * writeToParcel.
     */
    public PedoResultRecord(Parcel in) {
        readFromParcel(in);
    }
}
