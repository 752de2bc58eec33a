/*
 * Holds one running exercise summary (end time, duration, distance and mETEtrainingLoadPeak) and
 * moves it between processes through Android's Parcel. writeToParcel and readFromParcel handle the
 * four fields in the same order and with the same types (long, int, double, int), so any change to
 * the fields must update both methods together.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class CoachingRunningExercise implements Parcelable {
    private long mEndTime;
    private int mDuration;
    private double mDistance;
    private int mETEtrainingLoadPeak;

    /**
     * @return the mEndTime
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * @return the mDistance
     */
    public double getDistance() {
        return mDistance;
    }

    /**
     * @param endTime the mEndTime to set
     */
    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * @param distance the mDistance to set
     */
    public void setDistance(double distance) {
        this.mDistance = distance;
    }

	public int getETEtrainingLoadPeak() {
		return mETEtrainingLoadPeak;
	}

	public void setETEtrainingLoadPeak(int mETEtrainingLoadPeak) {
		this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;
	}
    @Override
    public String toString() {
        // The log label is SCoachingRunningExercise, not the class name, so log searches must use
        // that string.
        return "SCoachingRunningExercise"
        		+ ":::"
        		+ "  EndTime : "+ mEndTime
        		+ " Duration : "+mDuration 
        		+ " Distance : "+mDistance
				+ " mETEtrainingLoadPeak : "+ mETEtrainingLoadPeak;
    }

    public CoachingRunningExercise() {
        super();
    }

    /**
     * Sets all four parcelled fields; the no-argument constructor leaves them all at 0.
     */
    public CoachingRunningExercise(long endTime, int duration,
			double distance, int mETEtrainingLoadPeak) {
        this.mEndTime = endTime;
        this.mDuration = duration;
        this.mDistance = distance;
        this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;
    }
    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel; CREATOR calls this.
     */
    public CoachingRunningExercise(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * Lets Android recreate single instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<CoachingRunningExercise> CREATOR = 
            new Parcelable.Creator<CoachingRunningExercise>() {

                @Override
                public CoachingRunningExercise createFromParcel(Parcel source) {
                    return new CoachingRunningExercise(source);
                }

                @Override
                public CoachingRunningExercise[] newArray(int size) {
                    return new CoachingRunningExercise[size];
                }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // This order defines the layout that readFromParcel reads back in step; a type or position
        // mismatch misreads every later field.
        dest.writeLong(mEndTime);
        dest.writeInt(mDuration);
        dest.writeDouble(mDistance);
        dest.writeInt(mETEtrainingLoadPeak);
    }

    private void readFromParcel(Parcel in){
        mEndTime = in.readLong();
        mDuration = in.readInt();
        mDistance = in.readDouble();
        mETEtrainingLoadPeak = in.readInt();
    }

}
