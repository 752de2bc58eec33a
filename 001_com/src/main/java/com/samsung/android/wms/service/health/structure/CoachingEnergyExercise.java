/*
 * Holds one energy-coaching exercise record, made of an end time, a duration, calories and a
 * training-load peak, and lets it be passed through a Parcel. writeToParcel and readFromParcel
 * must use the same field order, two longs and then two ints, because a Parcel carries no field
 * names.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class CoachingEnergyExercise implements Parcelable {
    private long mEndTime;
    private long mDuration;
    private int mCalories;
    private int mETEtrainingLoadPeak;

    @Override
    public int describeContents() {
        return 0;
    }

    public long getEndTime()
    {
        return mEndTime;
    }

    public long getDuration()
    {
        return mDuration;
    }

    public int getCalories()
    {
        return mCalories;
    }

    public void setEndTime(long endTime)
    {
        mEndTime = endTime;
    }

    public void setDuration(long duration)
    {
        mDuration = duration;
    }

    public void setCalories(int calories)
    {
        mCalories = calories;
    }

    public int getETEtrainingLoadPeak()
    {
        return mETEtrainingLoadPeak;
    }

    public void setETEtrainingLoadPeak(int eTEtrainingLoadPeak)
    {
        mETEtrainingLoadPeak = eTEtrainingLoadPeak;
    }

    @Override
    public String toString() {
        return "SCoachingEnergyExercise:::  EndTime : " + mEndTime + " Duration : " + mDuration + " Calories : " + mCalories + " mETEtrainingLoadPeak : " + mETEtrainingLoadPeak;
    }

    public CoachingEnergyExercise(long endTime, long duration, int calories, int eTEtrainingLoadPeak)
    {
        mEndTime = endTime;
        mDuration = duration;
        mCalories = calories;
        mETEtrainingLoadPeak = eTEtrainingLoadPeak;
    }

    /**
     * Leaves all four fields at zero until the setters are called.
     */
    public CoachingEnergyExercise()
    {

    }

    /**
     * The order here is end time, duration, calories, load peak, and readFromParcel depends on
     * exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mEndTime);
        dest.writeLong(mDuration);
        dest.writeInt(mCalories);
        dest.writeInt(mETEtrainingLoadPeak);
    }

    /**
     * Used by CREATOR to rebuild an instance from bytes written by writeToParcel.
     */
    public CoachingEnergyExercise(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CoachingEnergyExercise> CREATOR = new Creator<CoachingEnergyExercise>() {
        @Override
        public CoachingEnergyExercise createFromParcel(Parcel source) {
            return new CoachingEnergyExercise(source);
        }

        @Override
        public CoachingEnergyExercise[] newArray(int size) {
            return new CoachingEnergyExercise[size];
        }
    };

    /**
     * Reads in the write order. Swapping calories and load peak on one side only would exchange
     * their values with no error, since both are ints, and mixing a long with an int would shift
     * every later field.
     */
    private void readFromParcel(Parcel in) {
        mEndTime = in.readLong();
        mDuration = in.readLong();
        mCalories = in.readInt();
        mETEtrainingLoadPeak = in.readInt();
    }
}
