/*
 * Holds coaching goals for four activities (walk, run, cycling and hiking) and moves them between
 * processes and into the sensor SDK's SCoachingProfile type. Each activity has the same six
 * values: a timestamp, a time goal, a distance goal, a calorie goal, a training-effect intensity
 * goal and a training-effect time goal. An instance is filled through the 24-argument constructor,
 * the setters, or a Parcel. writeToParcel and readFromParcel must keep the same field order. The
 * four getSHealth methods each copy one activity's six values into a new SCoachingProfile and tag
 * it with a fixed type code.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SCoachingProfile;

/**
 * A plain mutable holder. No setter or constructor checks ranges, so negative, zero, NaN or
 * infinite goals are stored and parcelled exactly as given. Nothing here makes concurrent access
 * safe, so callers that share an instance must coordinate themselves.
 */
public class CoachingProfile implements Parcelable {
    // walk
    private long mWalkTimeStamp;
    /**
     * These fields and the timestamp above form the walk group. The three time-like values are
     * long and the distance, calorie and intensity values are float, and the run, cycling and
     * hiking groups below use the same pattern.
     */
    private long mWalkTimeGoal;
    private float mWalkDistanceGoal;
    private float mWalkCaloryGoal;
    private float mWalkTrainingEffectIntensityGoal;
    private long mWalkTrainingEffectTimeGoal;

    /**
     * Each accessor pair reads or writes one field directly, with no derived state, so setting one
     * field never changes another.
     */
    public long getWalkTimeStamp() {
        return mWalkTimeStamp;
    }

    public void setWalkTimeStamp(long mWalkTimeStamp) {
        this.mWalkTimeStamp = mWalkTimeStamp;
    }

    public long getWalkTimeGoal() {
        return mWalkTimeGoal;
    }

    public void setWalkTimeGoal(long mWalkTimeGoal) {
        this.mWalkTimeGoal = mWalkTimeGoal;
    }

    public float getWalkDistanceGoal() {
        return mWalkDistanceGoal;
    }

    public void setWalkDistanceGoal(float mWalkDistanceGoal) {
        this.mWalkDistanceGoal = mWalkDistanceGoal;
    }

    public float getWalkCaloryGoal() {
        return mWalkCaloryGoal;
    }

    public void setWalkCaloryGoal(float mWalkCaloryGoal) {
        this.mWalkCaloryGoal = mWalkCaloryGoal;
    }

    public float getWalkTrainingEffectIntensityGoal() {
        return mWalkTrainingEffectIntensityGoal;
    }

    public void setWalkTrainingEffectIntensityGoal(float mWalkTrainingEffectIntensityGoal) {
        this.mWalkTrainingEffectIntensityGoal = mWalkTrainingEffectIntensityGoal;
    }

    public long getWalkTrainingEffectTimeGoal() {
        return mWalkTrainingEffectTimeGoal;
    }

    public void setWalkTrainingEffectTimeGoal(long mWalkTrainingEffectTimeGoal) {
        this.mWalkTrainingEffectTimeGoal = mWalkTrainingEffectTimeGoal;
    }

    // run
    private long mRunTimeStamp;
    /**
     * The run group mirrors the walk group field for field. It is parcelled second and is what
     * getSHealthCoachingProfileRunData copies.
     */
    private long mRunTimeGoal;
    private float mRunDistanceGoal;
    private float mRunCaloryGoal;
    private float mRunTrainingEffectIntensityGoal;
    private long mRunTrainingEffectTimeGoal;

    public long getRunTimeStamp() {
        return mRunTimeStamp;
    }

    public void setRunTimeStamp(long mRunTimeStamp) {
        this.mRunTimeStamp = mRunTimeStamp;
    }

    public long getRunTimeGoal() {
        return mRunTimeGoal;
    }

    public void setRunTimeGoal(long mRunTimeGoal) {
        this.mRunTimeGoal = mRunTimeGoal;
    }

    public float getRunDistanceGoal() {
        return mRunDistanceGoal;
    }

    public void setRunDistanceGoal(float mRunDistanceGoal) {
        this.mRunDistanceGoal = mRunDistanceGoal;
    }

    public float getRunCaloryGoal() {
        return mRunCaloryGoal;
    }

    public void setRunCaloryGoal(float mRunCaloryGoal) {
        this.mRunCaloryGoal = mRunCaloryGoal;
    }

    public float getRunTrainingEffectIntensityGoal() {
        return mRunTrainingEffectIntensityGoal;
    }

    public void setRunTrainingEffectIntensityGoal(float mRunTrainingEffectIntensityGoal) {
        this.mRunTrainingEffectIntensityGoal = mRunTrainingEffectIntensityGoal;
    }

    public long getRunTrainingEffectTimeGoal() {
        return mRunTrainingEffectTimeGoal;
    }

    public void setRunTrainingEffectTimeGoal(long mRunTrainingEffectTimeGoal) {
        this.mRunTrainingEffectTimeGoal = mRunTrainingEffectTimeGoal;
    }

    // cycling
    private long mCyclingTimeStamp;
    /**
     * The cycling group mirrors the walk group field for field. It is parcelled third and is what
     * getSHealthCoachingProfileCyclingData copies.
     */
    private long mCyclingTimeGoal;
    private float mCyclingDistanceGoal;
    private float mCyclingCaloryGoal;
    private float mCyclingTrainingEffectIntensityGoal;
    private long mCyclingTrainingEffectTimeGoal;

    public long getCyclingTimeStamp() {
        return mCyclingTimeStamp;
    }

    public void setCyclingTimeStamp(long mCyclingTimeStamp) {
        this.mCyclingTimeStamp = mCyclingTimeStamp;
    }

    public long getCyclingTimeGoal() {
        return mCyclingTimeGoal;
    }

    public void setCyclingTimeGoal(long mCyclingTimeGoal) {
        this.mCyclingTimeGoal = mCyclingTimeGoal;
    }

    public float getCyclingDistanceGoal() {
        return mCyclingDistanceGoal;
    }

    public void setCyclingDistanceGoal(float mCyclingDistanceGoal) {
        this.mCyclingDistanceGoal = mCyclingDistanceGoal;
    }

    public float getCyclingCaloryGoal() {
        return mCyclingCaloryGoal;
    }

    public void setCyclingCaloryGoal(float mCyclingCaloryGoal) {
        this.mCyclingCaloryGoal = mCyclingCaloryGoal;
    }

    public float getCyclingTrainingEffectIntensityGoal() {
        return mCyclingTrainingEffectIntensityGoal;
    }

    public void setCyclingTrainingEffectIntensityGoal(float mCyclingTrainingEffectIntensityGoal) {
        this.mCyclingTrainingEffectIntensityGoal = mCyclingTrainingEffectIntensityGoal;
    }

    public long getCyclingTrainingEffectTimeGoal() {
        return mCyclingTrainingEffectTimeGoal;
    }

    public void setCyclingTrainingEffectTimeGoal(long mCyclingTrainingEffectTimeGoal) {
        this.mCyclingTrainingEffectTimeGoal = mCyclingTrainingEffectTimeGoal;
    }

    // hiking
    private long mHikingTimeStamp;
    /**
     * The hiking group mirrors the walk group field for field. It is parcelled last and is what
     * getSHealthCoachingProfileHikingData copies.
     */
    private long mHikingTimeGoal;
    private float mHikingDistanceGoal;
    private float mHikingCaloryGoal;
    private float mHikingTrainingEffectIntensityGoal;
    private long mHikingTrainingEffectTimeGoal;

    public long getHikingTimeStamp() {
        return mHikingTimeStamp;
    }

    public void setHikingTimeStamp(long mHikingTimeStamp) {
        this.mHikingTimeStamp = mHikingTimeStamp;
    }

    public long getHikingTimeGoal() {
        return mHikingTimeGoal;
    }

    public void setHikingTimeGoal(long mHikingTimeGoal) {
        this.mHikingTimeGoal = mHikingTimeGoal;
    }

    public float getHikingDistanceGoal() {
        return mHikingDistanceGoal;
    }

    public void setHikingDistanceGoal(float mHikingDistanceGoal) {
        this.mHikingDistanceGoal = mHikingDistanceGoal;
    }

    public float getHikingCaloryGoal() {
        return mHikingCaloryGoal;
    }

    public void setHikingCaloryGoal(float mHikingCaloryGoal) {
        this.mHikingCaloryGoal = mHikingCaloryGoal;
    }

    public float getHikingTrainingEffectIntensityGoal() {
        return mHikingTrainingEffectIntensityGoal;
    }

    public void setHikingTrainingEffectIntensityGoal(float mHikingTrainingEffectIntensityGoal) {
        this.mHikingTrainingEffectIntensityGoal = mHikingTrainingEffectIntensityGoal;
    }

    public long getHikingTrainingEffectTimeGoal() {
        return mHikingTrainingEffectTimeGoal;
    }

    public void setHikingTrainingEffectTimeGoal(long mHikingTrainingEffectTimeGoal) {
        this.mHikingTrainingEffectTimeGoal = mHikingTrainingEffectTimeGoal;
    }

    /**
     * Takes all 24 values in the order walk, run, cycling, hiking, each as timestamp, time goal,
     * distance, calorie, intensity, training-effect time. Callers must keep this order. A long
     * passed where a float is expected still compiles through widening, so a shifted argument list
     * can compile and silently store values in the wrong fields. A float passed where a long is
     * expected does not compile.
     */
    public CoachingProfile(long walkTimeStamp, long walkTimeGoal, float walkDistanceGoal,
            float walkCaloryGoal, float walkTrainingEffectIntensityGoal,
            long walkTrainingEffectTimeGoal, long runTimeStamp, long runTimeGoal,
            float runDistanceGoal, float runCaloryGoal, float runTrainingEffectIntensityGoal,
            long runTrainingEffectTimeGoal, long cyclingTimeStamp, long cyclingTimeGoal,
            float cyclingDistanceGoal, float cyclingCaloryGoal,
            float cyclingTrainingEffectIntensityGoal, long cyclingTrainingEffectTimeGoal,
            long hikingTimeStamp, long hikingTimeGoal, float hikingDistanceGoal,
            float hikingCaloryGoal, float hikingTrainingEffectIntensityGoal,
            long hikingTrainingEffectTimeGoal) {
        // This call only runs Object's constructor. The assignments below copy each argument into
        // its field one to one.
        super();
        mWalkTimeStamp = walkTimeStamp;
        mWalkTimeGoal = walkTimeGoal;
        mWalkDistanceGoal = walkDistanceGoal;
        mWalkCaloryGoal = walkCaloryGoal;
        mWalkTrainingEffectIntensityGoal = walkTrainingEffectIntensityGoal;
        mWalkTrainingEffectTimeGoal = walkTrainingEffectTimeGoal;
        mRunTimeStamp = runTimeStamp;
        mRunTimeGoal = runTimeGoal;
        mRunDistanceGoal = runDistanceGoal;
        mRunCaloryGoal = runCaloryGoal;
        mRunTrainingEffectIntensityGoal = runTrainingEffectIntensityGoal;
        mRunTrainingEffectTimeGoal = runTrainingEffectTimeGoal;
        mCyclingTimeStamp = cyclingTimeStamp;
        mCyclingTimeGoal = cyclingTimeGoal;
        mCyclingDistanceGoal = cyclingDistanceGoal;
        mCyclingCaloryGoal = cyclingCaloryGoal;
        mCyclingTrainingEffectIntensityGoal = cyclingTrainingEffectIntensityGoal;
        mCyclingTrainingEffectTimeGoal = cyclingTrainingEffectTimeGoal;
        mHikingTimeStamp = hikingTimeStamp;
        mHikingTimeGoal = hikingTimeGoal;
        mHikingDistanceGoal = hikingDistanceGoal;
        mHikingCaloryGoal = hikingCaloryGoal;
        mHikingTrainingEffectIntensityGoal = hikingTrainingEffectIntensityGoal;
        mHikingTrainingEffectTimeGoal = hikingTrainingEffectTimeGoal;
    }

    /**
     * Leaves every field at its Java default, 0 for the longs and 0.0f for the floats, so an unset
     * goal reads as zero. Each SCoachingProfile built from such an instance also carries zeros
     * apart from its type code.
     */
    public CoachingProfile() {
    }

    /**
     * Rebuilds an instance from the parcel's current read position. The parcel must have been
     * written by writeToParcel, or by code that writes the same 24 values in the same order and
     * with the same types.
     */
    public CoachingProfile(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android unmarshalling finds this field by its name CREATOR, so it must stay public, static
     * and final.
     */
    public static final Parcelable.Creator<CoachingProfile> CREATOR = new Parcelable.Creator<CoachingProfile>() {
        @Override
        public CoachingProfile createFromParcel(Parcel source) {
            return new CoachingProfile(source);
        }

        @Override
        public CoachingProfile[] newArray(int size) {
            // Returns an array whose elements are all null. The Parcel framework fills them
            // afterwards.
            return new CoachingProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the class writes only primitive longs and floats and holds no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 24 primitives, six per activity in the order walk, run, cycling, hiking. Adding,
        // removing or reordering a write without the same change in readFromParcel shifts every
        // later value. Because longs and floats differ in size, such a shift also garbles the
        // values rather than just moving them.
        dest.writeLong(mWalkTimeStamp);
        dest.writeLong(mWalkTimeGoal);
        dest.writeFloat(mWalkDistanceGoal);
        dest.writeFloat(mWalkCaloryGoal);
        dest.writeFloat(mWalkTrainingEffectIntensityGoal);
        dest.writeLong(mWalkTrainingEffectTimeGoal);

        // The run block starts right after the walk block's training-effect time. This boundary
        // carries no marker, so only the order keeps the four blocks apart.
        dest.writeLong(mRunTimeStamp);
        dest.writeLong(mRunTimeGoal);
        dest.writeFloat(mRunDistanceGoal);
        dest.writeFloat(mRunCaloryGoal);
        dest.writeFloat(mRunTrainingEffectIntensityGoal);
        dest.writeLong(mRunTrainingEffectTimeGoal);

        // The cycling block follows the run block with the same long, long, float, float, float,
        // long layout.
        dest.writeLong(mCyclingTimeStamp);
        dest.writeLong(mCyclingTimeGoal);
        dest.writeFloat(mCyclingDistanceGoal);
        dest.writeFloat(mCyclingCaloryGoal);
        dest.writeFloat(mCyclingTrainingEffectIntensityGoal);
        dest.writeLong(mCyclingTrainingEffectTimeGoal);

        // The hiking block is written last, so it is the only one that can change without shifting
        // the others.
        dest.writeLong(mHikingTimeStamp);
        dest.writeLong(mHikingTimeGoal);
        dest.writeFloat(mHikingDistanceGoal);
        dest.writeFloat(mHikingCaloryGoal);
        dest.writeFloat(mHikingTrainingEffectIntensityGoal);
        dest.writeLong(mHikingTrainingEffectTimeGoal);
    }

    /**
     * Reads back the exact sequence written by writeToParcel. No versioning or count is stored, so
     * a parcel written by an older or newer layout cannot be detected here. With a short parcel
     * the missing reads come back as whatever Parcel returns at its end instead of raising an
     * error in this method.
     */
    private void readFromParcel(Parcel in) {
        mWalkTimeStamp = in.readLong();
        mWalkTimeGoal = in.readLong();
        mWalkDistanceGoal = in.readFloat();
        mWalkCaloryGoal = in.readFloat();
        mWalkTrainingEffectIntensityGoal = in.readFloat();
        mWalkTrainingEffectTimeGoal = in.readLong();

        mRunTimeStamp = in.readLong();
        mRunTimeGoal = in.readLong();
        mRunDistanceGoal = in.readFloat();
        mRunCaloryGoal = in.readFloat();
        mRunTrainingEffectIntensityGoal = in.readFloat();
        mRunTrainingEffectTimeGoal = in.readLong();

        mCyclingTimeStamp = in.readLong();
        mCyclingTimeGoal = in.readLong();
        mCyclingDistanceGoal = in.readFloat();
        mCyclingCaloryGoal = in.readFloat();
        mCyclingTrainingEffectIntensityGoal = in.readFloat();
        mCyclingTrainingEffectTimeGoal = in.readLong();

        mHikingTimeStamp = in.readLong();
        mHikingTimeGoal = in.readLong();
        mHikingDistanceGoal = in.readFloat();
        mHikingCaloryGoal = in.readFloat();
        mHikingTrainingEffectIntensityGoal = in.readFloat();
        mHikingTrainingEffectTimeGoal = in.readLong();
    }

    @Override
    public String toString() {
        // Produces one line listing all 24 values, labelled with the field names, in the same
        // group order as the parcel. Floats print with Java's default float formatting, for
        // example 5.0 for a distance goal set to 5.
        StringBuffer sb = new StringBuffer();
        // Only the first entry carries the class name as a prefix. The other entries are separated
        // by a comma and a space.
        sb.append("CoachingProfile mWalkTimeStamp : ").append(mWalkTimeStamp).append(", ");
        sb.append("mWalkTimeGoal : ").append(mWalkTimeGoal).append(", ");
        sb.append("mWalkDistanceGoal : ").append(mWalkDistanceGoal).append(", ");
        sb.append("mWalkCaloryGoal : ").append(mWalkCaloryGoal).append(", ");
        sb.append("mWalkTrainingEffectIntensityGoal : ").append(mWalkTrainingEffectIntensityGoal)
                .append(", ");
        sb.append("mWalkTrainingEffectTimeGoal : ").append(mWalkTrainingEffectTimeGoal)
                .append(", ");

        sb.append("mRunTimeStamp : ").append(mRunTimeStamp).append(", ");
        sb.append("mRunTimeGoal : ").append(mRunTimeGoal).append(", ");
        sb.append("mRunDistanceGoal : ").append(mRunDistanceGoal).append(", ");
        sb.append("mRunCaloryGoal : ").append(mRunCaloryGoal).append(", ");
        sb.append("mRunTrainingEffectIntensityGoal : ").append(mRunTrainingEffectIntensityGoal)
                .append(", ");
        sb.append("mRunTrainingEffectTimeGoal : ").append(mRunTrainingEffectTimeGoal).append(", ");

        sb.append("mCyclingTimeStamp : ").append(mCyclingTimeStamp).append(", ");
        sb.append("mCyclingTimeGoal : ").append(mCyclingTimeGoal).append(", ");
        sb.append("mCyclingDistanceGoal : ").append(mCyclingDistanceGoal).append(", ");
        sb.append("mCyclingCaloryGoal : ").append(mCyclingCaloryGoal).append(", ");
        sb.append("mCyclingTrainingEffectIntensityGoal : ")
                .append(mCyclingTrainingEffectIntensityGoal).append(", ");
        sb.append("mCyclingTrainingEffectTimeGoal : ").append(mCyclingTrainingEffectTimeGoal)
                .append(", ");

        sb.append("mHikingTimeStamp : ").append(mHikingTimeStamp).append(", ");
        sb.append("mHikingTimeGoal : ").append(mHikingTimeGoal).append(", ");
        sb.append("mHikingDistanceGoal : ").append(mHikingDistanceGoal).append(", ");
        sb.append("mHikingCaloryGoal : ").append(mHikingCaloryGoal).append(", ");
        sb.append("mHikingTrainingEffectIntensityGoal : ")
                .append(mHikingTrainingEffectIntensityGoal).append(", ");
        // The final entry has no trailing separator, so the string ends directly with the hiking
        // training-effect time value.
        sb.append("mHikingTrainingEffectTimeGoal : ").append(mHikingTrainingEffectTimeGoal);
        return sb.toString();
    }

    /**
     * Builds a new SCoachingProfile on every call and copies the six walk values into its public
     * fields. Only primitives are copied, so later setter calls on this instance do not change an
     * already returned object, and changes to the returned object do not reach back here.
     */
    public SCoachingProfile getSHealthCoachingProfileWalkData() {
        SCoachingProfile WalkData = new SCoachingProfile();
        WalkData.caloryGoal = this.mWalkCaloryGoal;
        WalkData.distanceGoal = this.mWalkDistanceGoal;
        WalkData.timeGoal = this.mWalkTimeGoal;
        WalkData.timeStamp = this.mWalkTimeStamp;
        WalkData.trainingEffectIntensityGoal = this.mWalkTrainingEffectIntensityGoal;
        WalkData.trainingEffectTimeGoal = this.mWalkTrainingEffectTimeGoal;
        // The type code is a fixed literal, not taken from any field. It labels the returned
        // object as the walk profile for whatever reads SCoachingProfile.type.
        WalkData.type = 10002;
        return WalkData;
    }

    /**
     * Works like the walk version but copies the run group.
     */
    public SCoachingProfile getSHealthCoachingProfileRunData() {
        SCoachingProfile RunData = new SCoachingProfile();
        RunData.caloryGoal = this.mRunCaloryGoal;
        RunData.distanceGoal = this.mRunDistanceGoal;
        RunData.timeGoal = this.mRunTimeGoal;
        RunData.timeStamp = this.mRunTimeStamp;
        RunData.trainingEffectIntensityGoal = this.mRunTrainingEffectIntensityGoal;
        RunData.trainingEffectTimeGoal = this.mRunTrainingEffectTimeGoal;
        // The run group is tagged with the fixed code 14002.
        RunData.type = 14002;
        return RunData;
    }

    /**
     * Works like the walk version but copies the cycling group.
     */
    public SCoachingProfile getSHealthCoachingProfileCyclingData() {
        SCoachingProfile CyclingData = new SCoachingProfile();
        CyclingData.caloryGoal = this.mCyclingCaloryGoal;
        CyclingData.distanceGoal = this.mCyclingDistanceGoal;
        CyclingData.timeGoal = this.mCyclingTimeGoal;
        CyclingData.timeStamp = this.mCyclingTimeStamp;
        CyclingData.trainingEffectIntensityGoal = this.mCyclingTrainingEffectIntensityGoal;
        CyclingData.trainingEffectTimeGoal = this.mCyclingTrainingEffectTimeGoal;
        // The cycling group is tagged with the fixed code 11002.
        CyclingData.type = 11002;
        return CyclingData;
    }

    /**
     * Works like the walk version but copies the hiking group.
     */
    public SCoachingProfile getSHealthCoachingProfileHikingData() {
        SCoachingProfile HikingData = new SCoachingProfile();
        HikingData.caloryGoal = this.mHikingCaloryGoal;
        HikingData.distanceGoal = this.mHikingDistanceGoal;
        HikingData.timeGoal = this.mHikingTimeGoal;
        HikingData.timeStamp = this.mHikingTimeStamp;
        HikingData.trainingEffectIntensityGoal = this.mHikingTrainingEffectIntensityGoal;
        HikingData.trainingEffectTimeGoal = this.mHikingTrainingEffectTimeGoal;
        // The hiking group is tagged with the fixed code 12001. Each of the four getters
        // hard-codes its own value, so changing one code does not affect the others.
        HikingData.type = 12001;
        return HikingData;
    }
}
