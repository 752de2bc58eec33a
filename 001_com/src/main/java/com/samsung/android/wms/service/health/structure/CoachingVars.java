/*
 * Holds a set of coaching state values and moves them between processes through Android's Parcel.
 * These include training levels with their two previous values, maximum heart rate and MET,
 * recovery, and several timestamps. The eleven fields are filled by the full constructor, the
 * setters or the Parcel constructor. writeToParcel and readFromParcel must keep one shared order
 * and set of types. getSHealthCoachingVarsData copies the current fields into a new SCoaching for
 * the health sensor package, narrowing mAC to a char on the way.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SCoaching;

public class CoachingVars implements Parcelable{
    /**
     * Kept as an int here but narrowed to a char when copied into SCoaching.
     */
    private int mAC;
    /**
     * Held as a char but parcelled as one byte, so only values from 0 to 255 survive a round trip.
     */
    private char mMaxHr;
    private long mMaxMET;
    private int mRecourceRecovery;
    private long mStartDate;
    private int mTrainingLevel;
    private long mLastTrainingLevelUpdate;
    private int mPreviousToPreviousTrainingLevel;
    private int mPreviousTrainingLevel;
    /**
     * Also parcelled as a single byte, so only its low 8 bits are written.
     */
    private char mLatestFeedbackPhraseNumber;
    private long mLatestExerciseTime;

    
    /**
     * @return the mAC
     */
    public int getAC() {
        return mAC;
    }

    /**
     * @return the mMaxHr
     */
    public char getMaxHr() {
        return mMaxHr;
    }

    /**
     * @return the mMaxMET
     */
    public long getMaxMET() {
        return mMaxMET;
    }

    /**
     * @return the mRecourceRecovery
     */
    public int getRecourceRecovery() {
        return mRecourceRecovery;
    }

    /**
     * @return the mStartDate
     */
    public long getStartDate() {
        return mStartDate;
    }

    /**
     * @return the mTrainingLevel
     */
    public int getTrainingLevel() {
        return mTrainingLevel;
    }

    /**
     * @return the mLastTrainingLevelUpdate
     */
    public long getLastTrainingLevelUpdate() {
        return mLastTrainingLevelUpdate;
    }

    /**
     * @return the mPreviousToPreviousTrainingLevel
     */
    public int getPreviousToPreviousTrainingLevel() {
        return mPreviousToPreviousTrainingLevel;
    }

    /**
     * @return the mPreviousTrainingLevel
     */
    public int getPreviousTrainingLevel() {
        return mPreviousTrainingLevel;
    }

    /**
     * @return the mLatestFeedbackPhraseNumber
     */
    public char getLatestFeedbackPhraseNumber() {
        return mLatestFeedbackPhraseNumber;
    }

    /**
     * @return the mLatestExerciseTime
     */
    public long getLatestExerciseTime() {
        return mLatestExerciseTime;
    }

    /**
     * @param aC the mAC to set
     */
    public void setAC(int aC) {
        this.mAC = aC;
    }

    /**
     * @param maxHr the mMaxHr to set
     */
    public void setMaxHr(char maxHr) {
        this.mMaxHr = maxHr;
    }

    /**
     * @param maxMET the mMaxMET to set
     */
    public void setMaxMET(long maxMET) {
        this.mMaxMET = maxMET;
    }

    /**
     * @param recourceRecovery the mRecourceRecovery to set
     */
    public void setRecourceRecovery(int recourceRecovery) {
        this.mRecourceRecovery = recourceRecovery;
    }

    /**
     * @param startDate the mStartDate to set
     */
    public void setStartDate(long startDate) {
        this.mStartDate = startDate;
    }

    /**
     * @param trainingLevel the mTrainingLevel to set
     */
    public void setTrainingLevel(int trainingLevel) {
        this.mTrainingLevel = trainingLevel;
    }

    /**
     * @param lastTrainingLevelUpdate the mLastTrainingLevelUpdate to set
     */
    public void setLastTrainingLevelUpdate(long lastTrainingLevelUpdate) {
        this.mLastTrainingLevelUpdate = lastTrainingLevelUpdate;
    }

    /**
     * @param previousToPreviousTrainingLevel the mPreviousToPreviousTrainingLevel to set
     */
    public void setPreviousToPreviousTrainingLevel(int previousToPreviousTrainingLevel) {
        this.mPreviousToPreviousTrainingLevel = previousToPreviousTrainingLevel;
    }

    /**
     * @param previousTrainingLevel the mPreviousTrainingLevel to set
     */
    public void setPreviousTrainingLevel(int previousTrainingLevel) {
        this.mPreviousTrainingLevel = previousTrainingLevel;
    }

    /**
     * @param latestFeedbackPhraseNumber the mLatestFeedbackPhraseNumber to set
     */
    public void setLatestFeedbackPhraseNumber(char latestFeedbackPhraseNumber) {
        this.mLatestFeedbackPhraseNumber = latestFeedbackPhraseNumber;
    }

    /**
     * @param latestExerciseTime the mLatestExerciseTime to set
     */
    public void setLatestExerciseTime(long latestExerciseTime) {
        this.mLatestExerciseTime = latestExerciseTime;
    }
    
    @Override
    public String toString() {
        return "SCoachingVars"
        		+ ":::"
        		+ "  AC : "+ mAC
        		+ " MaxHr : "+(int) (byte) mMaxHr 
        		+ " MaxMET : "+mMaxMET
				+ " RecourceRecovery : "+ mRecourceRecovery
				+ " StatrDate : "+mStartDate
				+ " TrainingLevel : "+mTrainingLevel
				+ " LastTrainingLevelUpdate : "+ mLastTrainingLevelUpdate
				+ " PreviousToPreviousTrainingLevel : "+mPreviousToPreviousTrainingLevel
				+ " PreviousTrainingLevel : "+ mPreviousTrainingLevel
				+ " LatestFeedbackPhraseNumber : "+(int) (byte) mLatestFeedbackPhraseNumber
				+ " LatestExerciseTime : "+ mLatestExerciseTime;
    }

    public CoachingVars() {
        super();
    }

    /**
     * The parameter order matches the parcel layout used by writeToParcel.
     */
    public CoachingVars(int aC, char maxHr, long maxMET,
			int recourceRecovery, long startDate, int trainingLevel,
			long lastTrainingLevelUpdate, int previousToPreviousTrainingLevel,
			int previousTrainingLevel, char latestFeedbackPhraseNumber,
			long latestExerciseTime) {
        this.mAC = aC;
        this.mMaxHr = maxHr;
        this.mMaxMET = maxMET;
        this.mRecourceRecovery = recourceRecovery;
        this.mStartDate = startDate;
        this.mTrainingLevel = trainingLevel;
        this.mLastTrainingLevelUpdate = lastTrainingLevelUpdate;
        this.mPreviousToPreviousTrainingLevel = previousToPreviousTrainingLevel;
        this.mPreviousTrainingLevel = previousTrainingLevel;
        this.mLatestFeedbackPhraseNumber = latestFeedbackPhraseNumber;
        this.mLatestExerciseTime = latestExerciseTime;
    }
    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel; CREATOR calls this.
     */
    public CoachingVars(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * Lets Android recreate single instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<CoachingVars> CREATOR = 
            new Parcelable.Creator<CoachingVars>() {

                @Override
                public CoachingVars createFromParcel(Parcel source) {
                    return new CoachingVars(source);
                }

                @Override
                public CoachingVars[] newArray(int size) {
                    return new CoachingVars[size];
                }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // These types in this order (int, byte, long, int, long, int, long, int, int, byte, long)
        // are the wire format that readFromParcel reads back; changing only one side shifts every
        // later field.
        dest.writeInt(mAC);
        // The cast keeps the low 8 bits, so a stored 300 would be written as 44.
        dest.writeByte((byte)mMaxHr);
        dest.writeLong(mMaxMET);
        dest.writeInt(mRecourceRecovery);
        dest.writeLong(mStartDate);
        dest.writeInt(mTrainingLevel);
        dest.writeLong(mLastTrainingLevelUpdate);
        dest.writeInt(mPreviousToPreviousTrainingLevel);
        dest.writeInt(mPreviousTrainingLevel);
        dest.writeByte((byte)mLatestFeedbackPhraseNumber);
        dest.writeLong(mLatestExerciseTime);
    }

    private void readFromParcel(Parcel in){
        // Reads in exactly the order writeToParcel wrote, starting with the int for mAC.
        mAC = in.readInt();
        // readByte is masked to its low 8 bits before the cast to char, so values from 0 to 255
        // come back as written.
        mMaxHr = (char)(in.readByte() & 0xFF);
        mMaxMET =  in.readLong();
        mRecourceRecovery = in.readInt();
        mStartDate = in.readLong();
        mTrainingLevel = in.readInt();
        mLastTrainingLevelUpdate = in.readLong();
        mPreviousToPreviousTrainingLevel = in.readInt();
        mPreviousTrainingLevel = in.readInt();
        // The byte is cast straight to char without a mask, so values from 0 to 127 come back as
        // written.
        mLatestFeedbackPhraseNumber = (char)in.readByte();
        mLatestExerciseTime = in.readLong();
    }

    /**
     * Builds a new SCoaching on every call by copying primitive values, so later setter calls do
     * not change an object already returned.
     */
    public SCoaching getSHealthCoachingVarsData() {
        SCoaching sCoaching = new SCoaching();
        // The cast keeps the low 16 bits of mAC: 70 stays 70, while 65541 becomes 5.
        sCoaching.ac = (char)mAC;
        sCoaching.maxHeartRate = mMaxHr;
        sCoaching.maxMET = mMaxMET;
        sCoaching.recourceRecovery = mRecourceRecovery;
        sCoaching.startDate = mStartDate;
        sCoaching.trainingLevel = mTrainingLevel;
        sCoaching.lastTrainingLevelUpdate = mLastTrainingLevelUpdate;
        sCoaching.previousTrainingLevel = mPreviousTrainingLevel; 
        sCoaching.previousToPreviousTrainingLevel = mPreviousToPreviousTrainingLevel; 
        sCoaching.latestFeedbackPhraseNumber = mLatestFeedbackPhraseNumber;
        sCoaching.latestExerciseTime = mLatestExerciseTime;
        return sCoaching;
    }

}
