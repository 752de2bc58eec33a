/*
 * Builds binary messages for the HEALTH channel of a connected device and hands each one to an
 * IDataSender. Every public send method starts a fresh DataComposer and writes the HealthSendType
 * ordinal as a leading code. That code is an int in some messages and a single byte in others. The
 * payload fields then follow in a fixed order, which the receiver has to read back in the same
 * order. The private compose helpers append tagged records, each opening with a HealthDataType
 * ordinal, so sendCoachingResponseAndProfileData can pack any subset of records into one message.
 * The static sync ID, set through setSyncID, is shared by every call and is stamped into the sync
 * request and both profile-data messages.
 */
package com.samsung.android.wms.service.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SCoaching;
import com.samsung.android.sdk.health.sensor.SCoachingProfile;
import com.samsung.android.sdk.health.sensor.SCoachingResult;
import com.samsung.android.sdk.health.sensor.SGoal;
import com.samsung.android.sdk.health.sensor.SProfile;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.health.structure.CoachingEnergyExercise;
import com.samsung.android.wms.service.health.structure.CoachingRunningExercise;
import com.samsung.android.wms.service.health.structure.DashboardUserProfile;
import com.samsung.android.wms.util.Logger;

import java.util.Random;

public class WingtipHealthMessage {
    private static final String TAG = WingtipHealthMessage.class.getSimpleName();
    /**
     * Static and shared by all callers. It is 0 until setSyncID runs, and the send methods only
     * read it, never advance it, so the ID on the wire is whatever was last set.
     */
    private static int mSyncID;

    /**
     * The ordinals of these constants are written as record tags, so reordering or inserting a
     * constant changes the value on the wire. For example, DATA_TYPE_USER_PROFILE is 0,
     * DATA_TYPE_COACHING_VARS is 8 and DATA_TYPE_COACHING_ENERGYEXERCISE is 11.
     */
    public enum HealthDataType {
        DATA_TYPE_USER_PROFILE,
        DATA_TYPE_PEDOMETER_PROFILE,
        DATA_TYPE_COACHING_PROFILE,
        DATA_TYPE_PEDO_RESULTRECORD,
        DATA_TYPE_PEDO_INFO,
        DATA_TYPE_SLEEP_RESULTRECORD,
        DATA_TYPE_SLEEP_INFO,
        DATA_TYPE_HEARTRATE_RESULTRECORD,
        DATA_TYPE_COACHING_VARS,
        DATA_TYPE_COACHING_EXERCISERESULT,
        DATA_TYPE_COACHING_RUNNINGEXERCISE,
        DATA_TYPE_COACHING_ENERGYEXERCISE,
        DATA_TYPE_COACHING_RESULTRECORD,
        DATA_TYPE_GPS_INFO,
        STRUCT_TYPE_DASHBOARD_PEDO_RESULT,
        STRUCT_TYPE_DASHBOARD_COACHING_RESULT,
        STRUCT_TYPE_DASHBOARD_HRM_RESULT,
        STRUCT_TYPE_DASHBOARD_SLEEP_RESULT
    }

    /**
     * Its ordinals 0, 1 and 2 are what sendPressType writes as the chosen health app, matching the
     * press_type cases one to one.
     */
    public enum EHealthAppType {
        HEALTH_APP_TYPE_NONE,
        HEALTH_APP_TYPE_SLEEP_MONITORING,
        HEALTH_APP_TYPE_HEART_RATE
    }

    public static int getSyncID() {
        return mSyncID;
    }

    public static void setSyncID(int syncID) {
        mSyncID = syncID;
    }

    public enum HealthPServiceType {
        PSERVICE_ACCUWEATHER,
        PSERVICE_GOOGLE,
        PSERVICE_NONE,
        PSERVICE_WEATHERNEWS
    }

    /**
     * Message codes are compared and written by ordinal. The 30 constants run from 0 to 29, so the
     * (byte) casts used by several methods never truncate, but inserting or reordering a constant
     * shifts every later code. For example, DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_DATA is 24.
     */
    public enum HealthSendType {
        DATA_TYPE_HOST_TO_WINGTIP_SYNC_REQUEST,
        DATA_TYPE_HOST_TO_WINGTUP_SYNC_DONE,
        DATA_TYPE_HOST_TO_WINGTIP_SYNC_DATA,
        DATA_TYPE_WINGTIP_TO_HOST_SYNC_DONE,
        DATA_TYPE_WINGTIP_TO_HOST_SYNC_DATA,
        DATA_TYPE_WINGTIP_TO_HOST_SYNC_REQUEST,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_HIKING_START,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_CYCLING_START,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_WALKING_START,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_RUNNING_START,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_END,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_REQUEST,
        DATA_TYPE_HOST_TO_WINGTIP_GPS_READY,
        DATA_TYPE_HOST_TO_WINGTIP_GPS_DATA,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_SUBSCRIBE,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_UNSUBSCRIBE,
        DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSON,
        DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSOFF,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_READY,
        DATA_TYPE_WINGTIP_TO_HOST_GPS_EXERCISE_START,
        DATA_TYPE_HOST_TO_WINGTIP_SET_HEALTH_APP,
        DATA_TYPE_WINGTIP_TO_HOST_SET_HEALTH_APP_DONE,
        DATA_TYPE_HOST_TO_WINGTIP_GPS_RESULT,
        DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_REQUEST,
        DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_DATA,
        DATA_TYPE_WINGTIP_TO_HOST_DASHBOARD_SYNC_DATA,
        DATA_TYPE_WINGTIP_TO_HOST_DASHBOARD_SYNC_DONE,
        DATA_TYPE_WINGTIP_TO_HOST_BAROMETER_READY,
        DATA_TYPE_HOST_TO_WINGTIP_BAROMETER_ON,
        DATA_TYPE_HOST_TO_WINGTIP_BAROMETER_OFF
    }

    /**
     * These values are matched against SCoachingProfile.type in composeCoachingProfileData to
     * choose which of the four fixed goal blocks a profile fills.
     */
    public interface HealthUnitType {
        int COACHING_PROFILE_TYPE_WALKING = 10002;
        int COACHING_PROFILE_TYPE_CYCLING = 11002;
        int COACHING_PROFILE_TYPE_HIKING = 12001;
        int COACHING_PROFILE_TYPE_RUNNING = 14002;
    }

    public enum HealthExerciseType {
        RUN,
        WALK,
        CYCLING,
        HIKING
    }

    /**
     * Handles only the two dashboard send types; any other value of mHealthSendType matches
     * neither branch and nothing is sent.
     */
    public static void sendLiteData(IDataSender dataSender, Context mContext, int mHealthSendType,
                                    Bundle bundle) {

        if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_REQUEST
                .ordinal()) {
            Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_REQUEST");
            DataComposer dataComposer = DataComposer.newVariableDataComposer();
            // The request carries only the code, written as an int, whereas the data message below
            // leads with a single byte.
            dataComposer.writeInt(mHealthSendType);

            dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
        } else if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_DATA
                .ordinal()) {
            DataComposer dataComposer = DataComposer.newVariableDataComposer();
            // getParcelable returns null for a missing key, and the profile is dereferenced right
            // away, so callers must put a DashboardUserProfile under this key.
            DashboardUserProfile lite_userProfile = bundle.getParcelable("EXTRA_LITE_USERPROFILE");

            Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_DATA");
            // Time values are divided by 1000 and then narrowed to int. For example,
            // 1,600,000,000,123 becomes 1,600,000,000, and any value of 2,147,483,648,000 or more
            // no longer fits after the division and wraps.
            int timeStamp = (int) (lite_userProfile.getTimeStamp() / 1000);
            int age = lite_userProfile.getAge();
            float height = lite_userProfile.getHeight();
            float weight = lite_userProfile.getWeight();
            int gender = lite_userProfile.getGender();
            int heightUnit = lite_userProfile.getHeightUnit();
            int weightUnit = lite_userProfile.getWeightUnit();
            int activityClass = lite_userProfile.getActivityClass();
            int birthday = (int) (lite_userProfile.getBirthday() / 1000);
            int distanceUnit = lite_userProfile.getDistanceUnit();

            // Send Lite UserProfile info
            dataComposer.writeByte((byte) mHealthSendType);
            dataComposer.writeInt(mSyncID); // Write SyncID to send data.
            // A constant 0xFF byte sits between the sync ID and the first record, in the same
            // position as in sendCoachingResponseAndProfileData.
            byte segmentInfo = (byte) 0xFF;
            dataComposer.writeByte(segmentInfo);

            // From here the layout matches what composeUserProfileData writes, field for field,
            // including distance unit before activity class.
            dataComposer.writeInt(HealthDataType.DATA_TYPE_USER_PROFILE.ordinal());
            dataComposer.writeInt(timeStamp);
            dataComposer.writeInt(age);
            dataComposer.writeFloat(height);
            dataComposer.writeFloat(weight);
            dataComposer.writeInt(gender);
            dataComposer.writeInt(heightUnit);
            dataComposer.writeInt(weightUnit);
            dataComposer.writeInt(distanceUnit);
            dataComposer.writeInt(activityClass);
            dataComposer.writeInt(birthday);
            dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
        }
    }

    /**
     * isMonitoring selects between two groups of send types. While monitoring, only GPS_READY and
     * GPS_DATA are handled and any other type sends nothing. When not monitoring, GPSOFF, GPSON
     * and GPS_RESULT each have their own message, and every other type gets an error-filled GPS
     * record.
     */
    public static void sendGPS(IDataSender dataSender, Context mContext, int mHealthSendType,
                               boolean isMonitoring, WingtipHealthDataHandler whdH) {

        if (isMonitoring == true) {
            if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_READY.ordinal()) {
                DataComposer dataComposer = DataComposer.newVariableDataComposer();
                // The ready signal is only the code, written as an int.
                dataComposer.writeInt(mHealthSendType);
                Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_GPS_READY");
                dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
                Logger.d(TAG, "sendGPS::sendType : " + mHealthSendType);

            } else if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_DATA
                    .ordinal()) {
                try {
                    Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_GPS_DATA");
                    // The whole payload comes from the GPS info object held by whdH, which is
                    // passed the send type. An IllegalStateException from building or sending is
                    // logged, and the message is dropped.
                    DataComposer dataComposer = whdH.getGpsInfo().getComposerData(mHealthSendType);
                    dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
                } catch (IllegalStateException ise) {
                    Logger.e(TAG, ise.getMessage(), ise);
                }
            }
        } else if (isMonitoring == false) {
            // GPSOFF and GPSON carry only the int code, in the same form as GPS_READY.
            if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSOFF.ordinal()) {
                DataComposer dataComposer = DataComposer.newVariableDataComposer();
                dataComposer.writeInt(mHealthSendType);
                Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSOFF");
                dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());

            } else if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSON
                    .ordinal()) {
                DataComposer dataComposer = DataComposer.newVariableDataComposer();
                dataComposer.writeInt(mHealthSendType);
                Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSON");
                dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
            } else if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_RESULT
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_GPS_RESULT");
                // Unlike the other two GPS info paths, this one is not inside a try block, so an
                // IllegalStateException here propagates to the caller.
                DataComposer dataComposer = whdH.getGpsInfo().getComposerData(mHealthSendType);
                dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());

            } else {
                try {
                    Logger.d(TAG, "is NOT Monitoring");
                    // Send GPS info with error data to Wingtip when GPS is unavailable.
                    whdH.getGpsInfo().updateErrorData();
                    DataComposer dataComposer = whdH.getGpsInfo().getComposerData(mHealthSendType);
                    dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
                } catch (IllegalStateException ise) {
                    Logger.e(TAG, ise.getMessage(), ise);
                }
            }
        }
    }

    /**
     * Sends the code as an int followed by three ints drawn at random rather than taken from any
     * input, in the order distance, speed, elevation.
     */
    public static void tempSettingData(int mHealthSendType, IDataSender dataSender) {
        DataComposer dataComposer = DataComposer.newVariableDataComposer();
        int elevation = 0;
        int speed = 0;
        int distance = 0;

        Random rand = new Random();
        // Random numbers between 500 and 1000
        distance =
                (int) ((((rand.nextDouble() * (10 - 5)) + 5) * 100));
        // Speed and elevation use the same formula, each with its own independent draw from the
        // same Random.
        speed = (int) ((((rand.nextDouble() * (10 - 5)) + 5) * 100));
        elevation = (int) ((((rand.nextDouble() * (10 - 5)) + 5) * 100));

        dataComposer.writeInt(mHealthSendType);
        dataComposer.writeInt(distance);
        dataComposer.writeInt(speed);
        dataComposer.writeInt(elevation);

        dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
    }

    /**
     * First broadcasts SYNC_DONE within this app, then sends the done code as one byte followed by
     * the syncId argument. That argument is independent of the static mSyncID, so the two can
     * differ.
     */
    public static void sendSyncDone(Context mContext,
                                    IDataSender dataSender,
                                    int syncId) {
        DataComposer dataComposer = DataComposer.newVariableDataComposer();

        Intent intent = new Intent("com.samsung.android.wms.service.SYNC_DONE");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);

        // This constant's ordinal is 1, written as a single byte, not an int.
        dataComposer.writeByte((byte) HealthSendType.DATA_TYPE_HOST_TO_WINGTUP_SYNC_DONE.ordinal());
        dataComposer.writeInt(syncId);

        dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
    }

    /**
     * Acts only for SET_HEALTH_APP; any other send type sends nothing. press_type 0, 1 and 2 map
     * to EHealthAppType constants with the same ordinals, so the int written equals press_type.
     * Any other press_type matches no case, and the message goes out with only the code byte.
     */
    public static void sendPressType(IDataSender dataSender, int mHealthSendType, int press_type) {
        if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_SET_HEALTH_APP.ordinal()) {
            Logger.d(TAG, "In Send :::DATA_TYPE_HOST_TO_WINGTIP_SET_HEALTH_APP");
            DataComposer dataComposer = DataComposer.newVariableDataComposer();
            dataComposer.writeByte((byte) mHealthSendType);
            switch (press_type) {
                case 0:
                    Logger.d(TAG, "pressType :: HEALTH_APP_TYPE_NONE");
                    dataComposer.writeInt(EHealthAppType.HEALTH_APP_TYPE_NONE.ordinal());
                    break;

                case 1:
                    Logger.d(TAG, "pressType :: HEALTH_APP_TYPE_SLEEP_MONITORING");
                    dataComposer.writeInt(
                            WingtipHealthMessage.EHealthAppType.HEALTH_APP_TYPE_SLEEP_MONITORING
                                    .ordinal());
                    break;

                case 2:
                    Logger.d(TAG, "pressType :: HEALTH_APP_TYPE_HEART_RATE");
                    dataComposer.writeInt(WingtipHealthMessage.EHealthAppType.HEALTH_APP_TYPE_HEART_RATE
                            .ordinal());
                    break;
            }
            dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
        }
    }

    /**
     * SYNC_REQUEST sends the code byte plus the current static sync ID. Every other type is sent
     * as a bare one-byte code with no payload.
     */
    public static void send(IDataSender dataSender, int mHealthSendType) {
        if (mHealthSendType == HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_SYNC_REQUEST.ordinal()) {
            Logger.d(TAG, "In Send :::DATA_TYPE_HOST_TO_WINGTIP_SYNC_REQUEST");
            DataComposer dataComposer = DataComposer.newVariableDataComposer();
            dataComposer.writeByte((byte) mHealthSendType);
            dataComposer.writeInt(mSyncID); // Write current SyncID to send data.
            dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
        } else {
            Logger.d(TAG, "sendType : " + mHealthSendType);
            DataComposer composer = DataComposer.newVariableDataComposer();
            composer.writeByte((byte) mHealthSendType);
            dataSender.send(WingtipApp.HEALTH, composer.toByteArray());

        }
    }

    /**
     * Appends the pedometer goal record: tag 1, the goal time divided by 1000 as an int, then the
     * goal value.
     */
    private static void composePedometerProfileData(DataComposer dataComposer,
                                                    SGoal pedometerGoal) {
        int timeStamp = (int) (pedometerGoal.time / 1000);
        int goal = pedometerGoal.goal;

        dataComposer.writeInt(HealthDataType.DATA_TYPE_PEDOMETER_PROFILE.ordinal());
        dataComposer.writeInt(timeStamp);
        dataComposer.writeInt(goal);
    }

    /**
     * Each bundle entry is optional, and a null entry just leaves its record out. Every record
     * that is present opens with its own HealthDataType tag, so the bytes show which records were
     * included. Records always follow the order coaching vars, exercise results, running
     * exercises, energy exercises, pedometer goal, user profile. An empty bundle still yields the
     * header of code byte, sync ID and 0xFF.
     */
    public static void sendCoachingResponseAndProfileData(Context mContext, IDataSender dataSender,
                                                          int mHealthSendType, Bundle bundle) {
        DataComposer dataComposer = DataComposer.newVariableDataComposer();
        SCoaching coachingVars = bundle.getParcelable("EXTRA_COACHING_VAR");
        // getParcelableArray returns null when the key is absent, and the null checks below rely
        // on that to skip the record.
        Parcelable[] coachingExerciseResultArray = bundle.getParcelableArray("EXTRA_COACHING_RESULT");
        Parcelable[] coachingRunningExerciseArray = bundle.getParcelableArray("EXTRA_COACHING_RUN");
        Parcelable[] coachingEnergyExerciseArray =
                bundle.getParcelableArray("EXTRA_COACHING_ENERGY");
        SGoal pedometerGoal = bundle.getParcelable("EXTRA_PEDOMETER_GOAL");
        SProfile userProfile = bundle.getParcelable("EXTRA_USER_PROFILE");

        // Send UserProfile, PedometerProfile, Coaching data
        dataComposer.writeByte((byte) mHealthSendType);
        // The static ID is used here, so setSyncID must run first for the message to carry the
        // intended sync.
        dataComposer.writeInt(mSyncID); // Write SyncID to send data.
        Logger.d(TAG, "Sending SyncId to Wingtip : " + mSyncID);
        byte segmentInfo = (byte) 0xFF;
        dataComposer.writeByte(segmentInfo);

        if (coachingVars != null) {
            composeCoachingVarsData(dataComposer, coachingVars);
        }
        if (coachingExerciseResultArray != null) {
            composeCoachingExerciseResultData(dataComposer, coachingExerciseResultArray);
        }
        if (coachingRunningExerciseArray != null) {
            composeCoachingRunningExerciseData(dataComposer, coachingRunningExerciseArray);
        }
        if (coachingEnergyExerciseArray != null) {
            composeCoachingEnergyExerciseData(dataComposer, coachingEnergyExerciseArray);
        }
        if (pedometerGoal != null) {
            composePedometerProfileData(dataComposer, pedometerGoal);
        }
        if (userProfile != null) {
            composeUserProfileData(dataComposer, userProfile);
        }

        dataSender.send(WingtipApp.HEALTH, dataComposer.toByteArray());
    }

    /**
     * Writes tag 0, then ten fields. Distance unit is written before activity class, which differs
     * from the order they are read above. Birthday gets the same divide-by-1000 narrowing as the
     * timestamp.
     */
    private static void composeUserProfileData(DataComposer dataComposer, SProfile userProfile) {
        dataComposer.writeInt(HealthDataType.DATA_TYPE_USER_PROFILE.ordinal());

        int timeStamp = (int) (userProfile.time / 1000);
        int age = userProfile.age;
        float height = userProfile.height;
        float weight = userProfile.weight;
        int gender = userProfile.gender;
        int heightUnit = userProfile.heightUnit;
        int weightUnit = userProfile.weightUnit;
        int activityClass = userProfile.activityClass;
        int birthday = (int) (userProfile.birthday / 1000);
        int distanceUnit = userProfile.distanceUnit;

        dataComposer.writeInt(timeStamp);
        dataComposer.writeInt(age);
        dataComposer.writeFloat(height);
        dataComposer.writeFloat(weight);
        dataComposer.writeInt(gender);
        dataComposer.writeInt(heightUnit);
        dataComposer.writeInt(weightUnit);
        dataComposer.writeInt(distanceUnit);
        dataComposer.writeInt(activityClass);
        dataComposer.writeInt(birthday);
    }

    /**
     * The counting loop only works out the array length, so an empty array writes nothing at all,
     * not even the tag or a zero count. Each element must be a CoachingEnergyExercise, or the cast
     * throws ClassCastException. Per element, the end time divided by 1000 is kept as a long,
     * followed by duration, calories and peak as ints.
     */
    private static void composeCoachingEnergyExerciseData(DataComposer dataComposer,
                                                          Parcelable[] coachingEnergyExerciseArray) {
        int nData = 0;
        Parcelable coachignEnergyExercise;
        CoachingEnergyExercise energyExercise;
        long endTime = 0;
        int duration = 0;
        int calories = 0;
        int eTETrainingLoadPeak = 0;

        Logger.d(TAG, "number of elements in coachingEnergyExerciseArray : "
                + coachingEnergyExerciseArray.length);
        for (Parcelable coachignEnergy : coachingEnergyExerciseArray) {
            nData++;
        }
        if (nData == 0) {
            Logger.d(TAG, "composeCoachingEnergyExerciseData : null data received");
        } else {
            dataComposer.writeInt(HealthDataType.DATA_TYPE_COACHING_ENERGYEXERCISE.ordinal());

            // The element count precedes the entries, which have no separators of their own.
            dataComposer.writeInt(coachingEnergyExerciseArray.length);
            for (int i = 0, nSize = coachingEnergyExerciseArray.length; i < nSize; i++) {
                coachignEnergyExercise = coachingEnergyExerciseArray[i];
                energyExercise = (CoachingEnergyExercise) coachignEnergyExercise;
                // The end time stays a long after the division. For example, 1,600,000,000,123 is
                // written as the long 1,600,000,000.
                endTime = energyExercise.getEndTime() / 1000;
                duration = (int) (energyExercise.getDuration());
                calories = energyExercise.getCalories();
                eTETrainingLoadPeak = energyExercise.getETEtrainingLoadPeak();

                dataComposer.writeLong(endTime);
                dataComposer.writeInt(duration);
                dataComposer.writeInt(calories);
                dataComposer.writeInt(eTETrainingLoadPeak);
            }
        }
    }

    /**
     * Same shape as the energy version: an empty array writes nothing. Otherwise it writes tag 10
     * and the count, then for each element the end time divided by 1000 as a long, duration as an
     * int, distance as a double and peak as an int.
     */
    private static void composeCoachingRunningExerciseData(DataComposer dataComposer,
                                                           Parcelable[] coachingRunningExerciseArray) {
        int nData = 0;
        Parcelable coachignRunningExercise;
        CoachingRunningExercise runningExercise;
        long endTime = 0;
        int duration = 0;
        double distance = 0;
        int eTETrainingLoadPeak = 0;

        Logger.d(TAG, "number of elements in coachingRunningExerciseArray : "
                + coachingRunningExerciseArray.length);
        for (Parcelable coachignRunning : coachingRunningExerciseArray) {
            nData++;
        }
        if (nData == 0) {
            Logger.d(TAG, "composeCoachingRunningExerciseData : null data received");
        } else {
            dataComposer.writeInt(HealthDataType.DATA_TYPE_COACHING_RUNNINGEXERCISE.ordinal());

            // Each element must be a CoachingRunningExercise, or the cast in the loop throws
            // ClassCastException.
            dataComposer.writeInt(coachingRunningExerciseArray.length);
            for (Parcelable element_coachignRunningExercise : coachingRunningExerciseArray) {
                coachignRunningExercise = element_coachignRunningExercise;
                runningExercise = (CoachingRunningExercise) coachignRunningExercise;

                endTime = runningExercise.getEndTime() / 1000;
                duration = runningExercise.getDuration();
                distance = runningExercise.getDistance();
                eTETrainingLoadPeak = runningExercise.getETEtrainingLoadPeak();

                dataComposer.writeLong(endTime);
                dataComposer.writeInt(duration);
                dataComposer.writeDouble(distance);
                dataComposer.writeInt(eTETrainingLoadPeak);
            }
        }
    }

    /**
     * Unlike the two exercise helpers, this one writes the tag and count even for an empty array,
     * so an empty result still appears as tag 9 with count 0. The end time is written as stored,
     * without dividing by 1000.
     */
    private static void composeCoachingExerciseResultData(DataComposer dataComposer,
                                                          Parcelable[] coachingExerciseResultArray) {
        Parcelable coachignExerciseResult;

        long endTime = 0;
        double distance = 0;
        int eteTrainingLoadPeak = 0;
        int eteMaxMET = 0;
        int eteResourceRecovery = 0;

        dataComposer.writeInt(HealthDataType.DATA_TYPE_COACHING_EXERCISERESULT.ordinal());

        Logger.d(TAG, "number of elements in coachingExerciseResultArray : "
                + coachingExerciseResultArray.length);
        // The count is written right after the tag; each entry that follows is a long, a double,
        // then three ints.
        dataComposer.writeInt(coachingExerciseResultArray.length);
        for (Parcelable element : coachingExerciseResultArray) {
            coachignExerciseResult = element;
            SCoachingResult result = (SCoachingResult) coachignExerciseResult;

            endTime = result.endTime;
            distance = result.distance;
            eteTrainingLoadPeak = result.eteTrainingLoadPeak;
            eteMaxMET = result.eteMaxMET;
            eteResourceRecovery = result.eteResourceRecovery;

            dataComposer.writeLong(endTime);
            dataComposer.writeDouble(distance);
            dataComposer.writeInt(eteTrainingLoadPeak);
            dataComposer.writeInt(eteMaxMET);
            dataComposer.writeInt(eteResourceRecovery);
        }
    }

    /**
     * Writes tag 8, then eleven fields of mixed widths. Max heart rate and the feedback phrase
     * number are narrowed to a single byte that keeps only the low 8 bits, so 190 is sent as the
     * byte value -66.
     */
    private static void composeCoachingVarsData(DataComposer dataComposer, SCoaching coachingVars) {
        dataComposer.writeInt(HealthDataType.DATA_TYPE_COACHING_VARS.ordinal());

        int ac = coachingVars.ac;
        char maxHeartRate = coachingVars.maxHeartRate;
        // The cast applies before the division, so maxMET is converted to int first and then
        // integer-divided by 1000. For example, 35,900 becomes 35, dropping the remainder.
        int maxMET = (int) (coachingVars.maxMET) / 1000;
        int resourceRecovery = coachingVars.recourceRecovery;
        long startDate = coachingVars.startDate;
        int trainingLevel = coachingVars.trainingLevel;
        long lastTrainingLevelUpdate = coachingVars.lastTrainingLevelUpdate;
        int previousTrainingLevel = coachingVars.previousTrainingLevel;
        int previousToPreviousTrainingLevel = coachingVars.previousToPreviousTrainingLevel;
        char latestFeedBackPhraseNumber = (char) coachingVars.latestFeedbackPhraseNumber;
        long latestExerciseTime = coachingVars.latestExerciseTime;

        dataComposer.writeInt(ac);
        dataComposer.writeByte((byte) maxHeartRate);
        dataComposer.writeInt(maxMET);
        dataComposer.writeInt(resourceRecovery);
        dataComposer.writeLong(startDate);
        dataComposer.writeInt(trainingLevel);
        dataComposer.writeLong(lastTrainingLevelUpdate);
        dataComposer.writeInt(previousTrainingLevel);
        dataComposer.writeInt(previousToPreviousTrainingLevel);
        dataComposer.writeByte((byte) latestFeedBackPhraseNumber);
        dataComposer.writeLong(latestExerciseTime);
    }

    /**
     * Writes tag 2 and the array length, then always four fixed blocks in the order walk, run,
     * cycling, hiking. A type with no matching profile is written as zeros, and a later profile of
     * the same type overwrites an earlier one. Profiles of other types are skipped but still
     * counted in the length. Each block writes the calory goal before the distance goal.
     */
    private static void composeCoachingProfileData(DataComposer dataComposer,
                                                   Parcelable[] coachingProfileArray) {
        Parcelable coachignProfile;
        SCoachingProfile coachingProfile;


        long walk_timeStamp = 0;
        long walk_timeGoal = 0;
        float walk_distanceGoal = 0;
        float walk_caloryGoal = 0;
        long walk_trainingEffectTimeGoal = 0;

        long run_timeStamp = 0;
        long run_timeGoal = 0;
        float run_distanceGoal = 0;
        float run_caloryGoal = 0;
        long run_trainingEffectTimeGoal = 0;

        long cycling_timeStamp = 0;
        long cycling_timeGoal = 0;
        float cycling_distanceGoal = 0;
        float cycling_caloryGoal = 0;
        long cycling_trainingEffectTimeGoal = 0;

        long hiking_timeStamp = 0;
        long hiking_timeGoal = 0;
        float hiking_distanceGoal = 0;
        float hiking_caloryGoal = 0;
        long hiking_trainingEffectTimeGoal = 0;


        dataComposer.writeInt(HealthDataType.DATA_TYPE_COACHING_PROFILE.ordinal());

        // Number of elements in coachingProfileArray
        dataComposer.writeInt(coachingProfileArray.length);

        // Each element must be an SCoachingProfile; any other Parcelable makes the cast throw
        // ClassCastException.
        for (Parcelable element : coachingProfileArray) {
            coachignProfile = element;
            coachingProfile = (SCoachingProfile) coachignProfile;
            if (coachingProfile.type == HealthUnitType.COACHING_PROFILE_TYPE_WALKING) {
                walk_timeStamp = coachingProfile.timeStamp;
                walk_timeGoal = coachingProfile.timeGoal;
                walk_distanceGoal = coachingProfile.distanceGoal;
                walk_caloryGoal = coachingProfile.caloryGoal;
                walk_trainingEffectTimeGoal = coachingProfile.trainingEffectTimeGoal;
            } else if (coachingProfile.type == HealthUnitType.COACHING_PROFILE_TYPE_RUNNING) {
                run_timeStamp = coachingProfile.timeStamp;
                run_timeGoal = coachingProfile.timeGoal;
                run_distanceGoal = coachingProfile.distanceGoal;
                run_caloryGoal = coachingProfile.caloryGoal;
                run_trainingEffectTimeGoal = coachingProfile.trainingEffectTimeGoal;
            } else if (coachingProfile.type == HealthUnitType.COACHING_PROFILE_TYPE_CYCLING) {
                cycling_timeStamp = coachingProfile.timeStamp;
                cycling_timeGoal = coachingProfile.timeGoal;
                cycling_distanceGoal = coachingProfile.distanceGoal;
                cycling_caloryGoal = coachingProfile.caloryGoal;
                cycling_trainingEffectTimeGoal = coachingProfile.trainingEffectTimeGoal;
            } else if (coachingProfile.type == HealthUnitType.COACHING_PROFILE_TYPE_HIKING) {
                hiking_timeStamp = coachingProfile.timeStamp;
                hiking_timeGoal = coachingProfile.timeGoal;
                hiking_distanceGoal = coachingProfile.distanceGoal;
                hiking_caloryGoal = coachingProfile.caloryGoal;
                hiking_trainingEffectTimeGoal = coachingProfile.trainingEffectTimeGoal;
            }

        }

        // Each long is divided by 1000 before the int cast. For example, a time goal of 1,800,000
        // is written as 1800.
        dataComposer.writeInt((int) (walk_timeStamp / 1000));
        dataComposer.writeInt((int) (walk_timeGoal / 1000));
        dataComposer.writeFloat(walk_caloryGoal);
        dataComposer.writeFloat(walk_distanceGoal);
        dataComposer.writeInt((int) (walk_trainingEffectTimeGoal / 1000));

        dataComposer.writeInt((int) (run_timeStamp / 1000));
        dataComposer.writeInt((int) (run_timeGoal / 1000));
        dataComposer.writeFloat(run_caloryGoal);
        dataComposer.writeFloat(run_distanceGoal);
        dataComposer.writeInt((int) (run_trainingEffectTimeGoal / 1000));

        dataComposer.writeInt((int) (cycling_timeStamp / 1000));
        dataComposer.writeInt((int) (cycling_timeGoal / 1000));
        dataComposer.writeFloat(cycling_caloryGoal);
        dataComposer.writeFloat(cycling_distanceGoal);
        dataComposer.writeInt((int) (cycling_trainingEffectTimeGoal / 1000));

        dataComposer.writeInt((int) (hiking_timeStamp / 1000));
        dataComposer.writeInt((int) (hiking_timeGoal / 1000));
        dataComposer.writeFloat(hiking_caloryGoal);
        dataComposer.writeFloat(hiking_distanceGoal);
        dataComposer.writeInt((int) (hiking_trainingEffectTimeGoal / 1000));

    }
}
