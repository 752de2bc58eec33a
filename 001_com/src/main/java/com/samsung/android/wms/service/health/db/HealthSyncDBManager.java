/*
 * Gives the rest of the service one process-wide entry point to the health database. A single
 * instance is built on the first request, and it owns one HealthDBOpenHelper that it opens in its
 * constructor. Every public method forwards its arguments to a matching helper method and returns
 * the helper's result unchanged. Store methods return a boolean, read methods return a list or a
 * single latest record, and the delete method returns the helper's int. The helper is opened
 * before getInstance first returns and is not closed in this class, so callers need no open step
 * of their own.
 */
package com.samsung.android.wms.service.health.db;

import android.content.Context;

import com.samsung.android.sdk.health.sensor.SExercise;
import com.samsung.android.sdk.health.sensor.SSleep;
import com.samsung.android.wms.service.health.structure.CoachingEnergyExercise;
import com.samsung.android.wms.service.health.structure.CoachingExerciseResult;
import com.samsung.android.wms.service.health.structure.CoachingResultRecord;
import com.samsung.android.wms.service.health.structure.CoachingRunningExercise;
import com.samsung.android.wms.service.health.structure.CoachingVars;
import com.samsung.android.wms.service.health.structure.GPSInfo;
import com.samsung.android.wms.service.health.structure.HeartRateResultRecord;
import com.samsung.android.wms.service.health.structure.PedoInfo;
import com.samsung.android.wms.service.health.structure.PedometerProfile;
import com.samsung.android.wms.service.health.structure.UserProfile;

import java.util.List;

public class HealthSyncDBManager {
    private static final String TAG = HealthSyncDBManager.class.getSimpleName();

    /**
     * Opened once in the constructor and shared by every call on the singleton, so all reads and
     * writes go through this one helper.
     */
    private final HealthDBOpenHelper mHealthDBHelper;

    /**
     * Read and written only inside the class lock in getInstance, and null until the first call.
     */
    private static HealthSyncDBManager mSyncManager = null;

    public static HealthSyncDBManager getInstance(Context context) {
        HealthSyncDBManager syncManager;

        // Locking on the class makes the null check and the creation one step, so two threads
        // calling at once cannot each build a manager and open the database twice.
        synchronized (HealthSyncDBManager.class) {
            if (mSyncManager == null) {
                // Only the first caller's Context is kept, and the contexts passed on later calls
                // are ignored.
                mSyncManager = new HealthSyncDBManager(context);
            }

            // Copied into a local inside the lock, so the method returns the value it read while
            // holding the lock.
            syncManager = mSyncManager;
        }

        return syncManager;
    }

    private HealthSyncDBManager(Context context) {
        // Opening here means the instance can be used as soon as getInstance returns.
        mHealthDBHelper = new HealthDBOpenHelper(context);
        mHealthDBHelper.open();
    }

    /**
     * Functions that store data
     */
    public boolean putExerciseData() {
        return mHealthDBHelper.putExerciseData();
    }

    public boolean putPedoProfile(PedometerProfile profile) {
        return mHealthDBHelper.putPedoProfileData(profile);
    }

    public boolean putUserProfile(UserProfile profile) {
        return mHealthDBHelper.putUSerProfileData(profile);
    }

    public boolean putCoachingResultRecord(CoachingResultRecord coachingResultRecord) {
        return mHealthDBHelper.putCoachingResultRecordData(coachingResultRecord);
    }

    public boolean putCoachingExerciseResult(CoachingExerciseResult coachingExerciseResult) {
        return mHealthDBHelper.putCoachingExerciseResultData(coachingExerciseResult);
    }

    public boolean putCoachingEnergyExercise(CoachingEnergyExercise coachingEnergyExercise) {
        return mHealthDBHelper.putCoachingEnergyExerciseData(coachingEnergyExercise);
    }

    public boolean putCoachingRunningExercise(CoachingRunningExercise coachingRunningExercise) {
        return mHealthDBHelper.putCoachingRunningExerciseData(coachingRunningExercise);
    }

    public boolean putCoachingvarData(CoachingVars coachingVars) {
        return mHealthDBHelper.putCoachingvarData(coachingVars);
    }

    /**
     * The start time is passed separately from the GPSInfo and reaches the helper unchanged.
     */
    public boolean putGPSData(long start_time, GPSInfo GPSData) {
        return mHealthDBHelper.putGPSData(start_time, GPSData);
    }

    /**
     * The count is forwarded with the array rather than taken from its length, so the two can
     * differ, and the helper decides how the count is used.
     */
    public boolean putPedoData(PedoInfo[] pedoInfoData, int numOfPedoInfo) {
        return mHealthDBHelper.putPedoData(pedoInfoData, numOfPedoInfo);
    }

    public boolean putPedoInfo(PedoInfo pedoInfo) {
        return mHealthDBHelper.putPedoInfo(pedoInfo);
    }

    /**
     * Functions that retrieve data
     */
    public List<SExercise> getExerciseData(long start_time) {
        return mHealthDBHelper.getExerciseAllData(start_time);
    }

    public List<PedometerProfile> getPedometerProfileData() {
        return mHealthDBHelper.getPedoProfileAllData();
    }

    public List<UserProfile> getUserProfileData() {
        return mHealthDBHelper.getUserProfileAllData();
    }

    /**
     * Takes an int start time, while getCoachingResultRecordAllData below takes a long, yet both
     * call the helper's getCoachingResultRecordAllData.
     */
    public List<CoachingResultRecord> getCoachingResultRecordData(int start_time) {
        return mHealthDBHelper.getCoachingResultRecordAllData(start_time);
    }

    public List<CoachingExerciseResult> getCoachingExerciseResultData(long start_time) {
        return mHealthDBHelper.getCoachingExerciseResultAllData(start_time);
    }

    public List<CoachingEnergyExercise> getCoachingEnergyExerciseData(long start_time) {
        return mHealthDBHelper.getCoachingEnergyExerciseAllData(start_time);
    }

    public List<CoachingRunningExercise> getCoachingRunningExerciseData(long start_time) {
        return mHealthDBHelper.getCoachingRunningExerciseAllData(start_time);
    }

    public List<CoachingVars> getCoachingVarsAllData() {
        return mHealthDBHelper.getCoachingVarsAllData();
    }

    /**
     * Returns one CoachingVars rather than a list, and the result for a last_time with no match
     * comes from the helper.
     */
    public CoachingVars getCoachingVarsLatestData(long last_time) {
        return mHealthDBHelper.getCoachingVarsLatestData(last_time);
    }

    public List<GPSInfo> getGPSAllData() {
        return mHealthDBHelper.getGPSAllData();
    }

    public List<PedoInfo> getPedoAllData(long startTime) {
        return mHealthDBHelper.getPedoAllData(startTime);
    }

    public List<SSleep> getSleepAllData(long startTime) {
        return mHealthDBHelper.getSleepAllData(startTime);
    }

    public List<CoachingResultRecord> getCoachingResultRecordAllData(long startTime) {
        return mHealthDBHelper.getCoachingResultRecordAllData(startTime);
    }

    public UserProfile getUserProfileLatestData() {
        return mHealthDBHelper.getUserProfileLatestData();
    }

    public PedometerProfile getPedoProfileLatestData() {
        return mHealthDBHelper.getPedoProfileLatestData();
    }

    /**
     * As with putPedoData, the record count travels beside the array instead of being taken from
     * hRResultRecord.length.
     */
    public boolean putHeartRateResultRecord(HeartRateResultRecord[] hRResultRecord, int numOfhRRecord) {
        return mHealthDBHelper.putHeartRateResultRecord(hRResultRecord, numOfhRRecord);
    }

    public List<HeartRateResultRecord> getHeartRateResultRecordAllData(long startTime) {
        return mHealthDBHelper.getHeartRateResultRecordAllData(startTime);
    }

    public PedoInfo getPedoInfoLatestData() {
        return mHealthDBHelper.getPedoInfoLatestData();
    }

    /**
     * Passes the helper's int result straight back to the caller.
     */
    public int deleteGPSAllData() {
        return mHealthDBHelper.deleteGPSAllData();
    }

}
