/*
 * Holds one coaching exercise result, made of an end time, a distance and three ETE figures, which
 * can be sent through a Parcel and turned into the SDK's SCoachingResult. Writing to and reading
 * from a Parcel share one fixed field order: a long, a double, then three ints.
 * getSHealthCoachingResultData copies each field into the SDK object's matching public field, with
 * mETEmaximalMET going to eteMaxMET.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SCoachingResult;

public class CoachingExerciseResult implements Parcelable {
    private long mEndTime;
    private double mDistance;
    private int mETEtrainingLoadPeak;
    private int mETEmaximalMET;
    private int mETEresourceRecovery;

    @Override
    public String toString() {
        return "SCoachingExerciseResult:::  EndTime : " + mEndTime + " Distance : " + mDistance +
                " ETEtrainingLoadPeak : " + mETEtrainingLoadPeak + " ETEmaximalMET : " + mETEmaximalMET + " mETEresourceRecovery : " + mETEresourceRecovery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All fields stay at zero, and the distance at 0.0, until they are set.
     */
    public CoachingExerciseResult()
    {

    }

    /**
     * The parameters have the same names as the fields, which is why each assignment needs the
     * this prefix.
     */
    public CoachingExerciseResult(long mEndTime, double mDistance, int mETEtrainingLoadPeak, int mETEmaximalMET, int mETEresourceRecovery)
    {
        this.mEndTime = mEndTime;
        this.mDistance = mDistance;
        this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;
        this.mETEmaximalMET = mETEmaximalMET;
        this.mETEresourceRecovery= mETEresourceRecovery;
    }

    /**
     * Writes a long, a double and then three ints, and readFromParcel must read them back in this
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mEndTime);
        dest.writeDouble(mDistance);
        dest.writeInt(mETEtrainingLoadPeak);
        dest.writeInt(mETEmaximalMET);
        dest.writeInt(mETEresourceRecovery);
    }

    /**
     * Used by CREATOR to rebuild an instance from bytes written by writeToParcel.
     */
    public CoachingExerciseResult(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CoachingExerciseResult> CREATOR = new Creator<CoachingExerciseResult>() {
        @Override
        public CoachingExerciseResult createFromParcel(Parcel source) {
            return new CoachingExerciseResult(source);
        }

        @Override
        public CoachingExerciseResult[] newArray(int size) {
            return new CoachingExerciseResult[size];
        }
    };

    /**
     * Mirrors writeToParcel. The three int fields cannot be told apart in the Parcel, so
     * reordering them on one side only swaps their values with no error.
     */
    private void readFromParcel(Parcel in) {
        mEndTime = in.readLong();
        mDistance = in.readDouble();
        mETEtrainingLoadPeak = in.readInt();
        mETEmaximalMET = in.readInt();
        mETEresourceRecovery = in.readInt();
    }

    public long getEndTime()
    {
        return mEndTime;
    }

    public double getDistance()
    {
        return mDistance;
    }

    public int getETEtrainingLoadPeak()
    {
        return mETEtrainingLoadPeak;
    }

    public int getETEmaximalMET()
    {
        return mETEmaximalMET;
    }

    public int getETEresourceRecovery()
    {
        return mETEresourceRecovery;
    }

    public void setEndTime(long endTime)
    {
        mEndTime = endTime;
    }

    public void setDistance(double distance)
    {
        mDistance = distance;
    }

    public void setETEtrainingLoadPeak(int eTEtrainingLoadPeak)
    {
        mETEtrainingLoadPeak = eTEtrainingLoadPeak;
    }

    public void setETEmaximalMET(int eTEmaximalMET)
    {
        mETEmaximalMET = eTEmaximalMET;
    }

    public void setETEresourceRecovery(int eTEresourceRecovery)
    {
        mETEresourceRecovery = eTEresourceRecovery;
    }

    /**
     * Builds a new SCoachingResult on each call and copies the values into it, so later setter
     * calls on this object do not change one already returned.
     */
    public SCoachingResult getSHealthCoachingResultData() {
        SCoachingResult coachingResult = new SCoachingResult();
        coachingResult.endTime = mEndTime;
        coachingResult.distance = mDistance;
        coachingResult.eteTrainingLoadPeak = mETEtrainingLoadPeak;
        coachingResult.eteMaxMET = mETEmaximalMET;
        coachingResult.eteResourceRecovery = mETEresourceRecovery;
        return coachingResult;
    }
}
