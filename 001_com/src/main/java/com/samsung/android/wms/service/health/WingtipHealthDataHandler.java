/*
 * Receives binary messages from the Wingtip device and dispatches on the leading int, which is
 * compared against HealthSendType ordinals. Sync-data messages are decoded by a map of per-type
 * IHealthDataHandler instances that all write into one broadcast Intent, which then goes to the
 * full health package or the lite one. Sleep samples and sleep result records arrive as separate
 * types and are joined in composeSleepData. Other message types start and stop LocationMonitor GPS
 * tracking, query the barometer or forward dashboard data. GPS fixes are kept in mGpsInfo and
 * mGPSLocationList until a sync finishes or the device is lost, and a battery check can stop
 * tracking at any fix.
 */
package com.samsung.android.wms.service.health;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.health.sensor.SCoaching;
import com.samsung.android.sdk.health.sensor.SCoachingProfile;
import com.samsung.android.sdk.health.sensor.SCoachingResult;
import com.samsung.android.sdk.health.sensor.SExercise;
import com.samsung.android.sdk.health.sensor.SGoal;
import com.samsung.android.sdk.health.sensor.SHeartRateMonitor;
import com.samsung.android.sdk.health.sensor.SPedometer;
import com.samsung.android.sdk.health.sensor.SProfile;
import com.samsung.android.sdk.health.sensor.SSleep;
import com.samsung.android.wms.service.IDeviceObserver;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.service.health.WingtipHealthMessage.HealthDataType;
import com.samsung.android.wms.service.health.WingtipHealthMessage.HealthSendType;
import com.samsung.android.wms.service.health.db.SHealthSharedPreference;
import com.samsung.android.wms.service.health.structure.CoachingExerciseResult;
import com.samsung.android.wms.service.health.structure.CoachingProfile;
import com.samsung.android.wms.service.health.structure.CoachingResultRecord;
import com.samsung.android.wms.service.health.structure.CoachingVars;
import com.samsung.android.wms.service.health.structure.DashboardCoachingResult;
import com.samsung.android.wms.service.health.structure.DashboardHRMResult;
import com.samsung.android.wms.service.health.structure.DashboardPedoResult;
import com.samsung.android.wms.service.health.structure.DashboardSleepResultRecord;
import com.samsung.android.wms.service.health.structure.DashboardUserProfile;
import com.samsung.android.wms.service.health.structure.GPSInfo;
import com.samsung.android.wms.service.health.structure.GPSLocationInfo;
import com.samsung.android.wms.service.health.structure.HeartRateResultRecord;
import com.samsung.android.wms.service.health.structure.PedoInfo;
import com.samsung.android.wms.service.health.structure.PedometerProfile;
import com.samsung.android.wms.service.health.structure.SleepInfo;
import com.samsung.android.wms.service.health.structure.SleepResultRecord;
import com.samsung.android.wms.service.health.structure.UserProfile;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SHealthVersionUtil;
import com.samsung.location.monitor.LocationMonitor;
import com.samsung.location.monitor.LocationMonitorCallback;
import com.samsung.location.monitor.LocationMonitorResult;

import java.lang.ref.WeakReference;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as both a data listener and a device observer: onDevicePrepared and onDeviceLost
 * toggle mIsConnected, and every GPS callback checks that flag before doing work.
 */
public class WingtipHealthDataHandler implements
        DataExchangeManager.OnDataReceivedListener, IDeviceObserver
{
    private static final String TAG = WingtipHealthDataHandler.class
            .getSimpleName();
    /**
     * Upper bound on mGPSCnt, the number of fixes appended to mGPSLocationList; reaching it makes
     * onDataChanged stop monitoring just as an out-of-memory error does. The count returns to zero
     * whenever clearGPSLocationList runs.
     */
    private static final int MAX_GPS_DATA_LIMIT = 43200;

    /**
     * Only stores the decoded samples in mSleepInfo and adds nothing to the intent;
     * composeSleepData later slices these samples among the sleep result records. Each entry
     * consumes three ints in the order initIndex, timestamp, status.
     */
    private final IHealthDataHandler mSleepInfoHandler = new IHealthDataHandler()
    {

        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {
            // Together with mIsSleepResultRecord, this flag lets onDataReceived call
            // composeSleepData only when both sleep types arrived; composeSleepData clears both
            // flags again.
            mIsSleepInfo = true;
            mSleepInfoCount = numOfData;
            mSleepInfo = new SleepInfo[numOfData];

            for (int i = 0; i < numOfData; i++) {
                int initIndex = decomposer.readInt();
                int timeStamp = decomposer.readInt();
                int status = decomposer.readInt();

                // The int is widened to long before multiplying by 1000, so a value such as
                // 2,000,000 gives 2,000,000,000 without int overflow.
                mSleepInfo[i] = new SleepInfo(timeStamp * 1000L, status,
                        initIndex);
            }
        }
    };

    /**
     * Like the sleep-info handler, only buffers records in mSleepResultRecord for
     * composeSleepData. The initIndex and length read here decide how many SleepInfo samples each
     * record takes.
     */
    private final IHealthDataHandler mSleepResultRecordHandler = new IHealthDataHandler()
    {

        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {

            // Each call replaces any earlier array, so if a single message carries this type
            // twice, only the last batch is composed.
            mIsSleepResultRecord = true;
            mSleepResultRecord = new SleepResultRecord[numOfData];
            mSleepResultRecordCount = numOfData;

            for (int i = 0; i < numOfData; i++) {
                mSleepResultRecord[i] = new SleepResultRecord();
                mSleepResultRecord[i].setStartTime(decomposer.readInt() * 1000L);
                mSleepResultRecord[i].setEndTime(decomposer.readInt() * 1000L);
                mSleepResultRecord[i].setEfficiency(decomposer.readFloat());
                mSleepResultRecord[i].setInitIndex(decomposer.readInt());
                mSleepResultRecord[i].setLength(decomposer.readInt());
            }
        }
    };

    /**
     * Reads exactly one fixed-layout record whatever numOfData says, converts it through
     * CoachingVars and puts a single SCoaching under EXTRA_COACHING_VAR.
     */
    private final IHealthDataHandler mCoachingVarHandler = new IHealthDataHandler()
    {
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {

            int ac = decomposer.readInt();
            // Masking with 0xFF keeps a negative byte such as -1 as char 255 instead of
            // sign-extending it to 0xFFFF.
            char fil = (char) (decomposer.readByte() & 0xFF);
            int mml = decomposer.readInt();
            int rt = decomposer.readInt();
            long lt = decomposer.readLong();
            int ts = decomposer.readInt();
            long tt = decomposer.readLong();
            int sts = decomposer.readInt();
            int ssts = decomposer.readInt();
            char fbf = (char) decomposer.readByte();
            long ft = decomposer.readLong();

            // Arguments follow the CoachingVars constructor order, which passes ssts before sts
            // even though the wire sends sts first; keep that mapping when changing either side.
            CoachingVars coachingVars = new CoachingVars(ac, fil,
                    mml * 1000L, rt, lt, ts, tt, ssts, sts, fbf, ft);

            SCoaching data = coachingVars.getSHealthCoachingVarsData();

            mToHealthSendType = "EXTRA_COACHING_VAR";
            intentToSHealth.putExtra(mToHealthSendType, data);
        }
    };

    /**
     * Decodes numOfData records of long, double and three ints into an SCoachingResult array under
     * EXTRA_COACHING_RESULT; a count of zero yields an empty array that is still attached.
     */
    private final IHealthDataHandler mCoachingExerciseResultHandler = new IHealthDataHandler()
    {

        @Override
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {

            SCoachingResult[] data = new SCoachingResult[numOfData];

            CoachingExerciseResult coachingExerciseResult;

            for (int i = 0; i < numOfData; i++) {
                long createTime = decomposer.readLong();
                double distance = decomposer.readDouble();
                int summaryTE = decomposer.readInt();
                int summaryMML = decomposer.readInt();
                int summaryRecovery = decomposer.readInt();

                coachingExerciseResult = new CoachingExerciseResult(createTime,
                        distance, summaryTE, summaryMML, summaryRecovery);

                data[i] = coachingExerciseResult.getSHealthCoachingResultData();

            }

            mToHealthSendType = "EXTRA_COACHING_RESULT";
            intentToSHealth.putExtra(mToHealthSendType, data);
        }

    };

    /**
     * Builds SExercise entries from exercise records, combining wire fields with altitude and
     * incline figures from the shared mGpsInfo and the fix list in mGPSLocationList. That GPS
     * state is only valid until clearGPSLocationList runs, so this type must arrive before a
     * sync-done or GPS-ready message resets it.
     */
    private final IHealthDataHandler mCoachingResultRecordHandler = new IHealthDataHandler()
    {
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {

            SExercise[] data = new SExercise[numOfData];

            for (int i = 0; i < numOfData; i++) {

                int startTime = decomposer.readInt();
                int duration = decomposer.readInt();
                float calories = decomposer.readFloat();
                int avgHr = decomposer.readInt();
                float distance = decomposer.readFloat();
                char fil = (char) decomposer.readByte();
                int exerciseType = decomposer.readInt();
                float averageSpeed = decomposer.readFloat();
                float maxSpeed = decomposer.readFloat();
                // skipped fields, altitude and incline values come from the GPS data
                decomposer.readFloat();
                decomposer.readFloat();
                int maxHr = decomposer.readInt();
                decomposer.readFloat();
                decomposer.readFloat();

                // These four values come from the whole GPS session, not from the record, so every
                // record in the batch gets the same altitude and incline figures.
                float maxAltitude = mGpsInfo.getMaxAltitude();
                float minAltitude = mGpsInfo.getMinAltitude();
                float incDistance = mGpsInfo.getInclineDistance();
                float accDistance = mGpsInfo.getDeclineDistance();

                // Dividing by 1.0 widens the int and float fields to double for the constructor;
                // duration is scaled by 1000 like the timestamps.
                CoachingResultRecord coachingResultRecord = new CoachingResultRecord(
                        startTime * 1000L, duration * 1000L, calories / 1.0,
                        avgHr / 1.0, distance / 1.0, fil, exerciseType,
                        averageSpeed, maxSpeed, maxAltitude, minAltitude,
                        maxHr, incDistance, accDistance);

                // Only the last record in the batch is flagged, and mGPSLocationList goes along
                // with every call; how the flag is used is up to
                // getSHealthCoachingResultRecordData.
                boolean isLast = (i == numOfData - 1) ? true : false;

                data[i] = coachingResultRecord
                        .getSHealthCoachingResultRecordData(isLast,
                                mGPSLocationList);

            }
            mToHealthSendType = "EXTRA_EXERCISE_RESULT";
            intentToSHealth.putExtra(mToHealthSendType, data);
        }
    };

    /**
     * Decodes numOfData pedometer samples (timestamp, step total, distance, calorie) into
     * SPedometer entries under EXTRA_PEDOMETER.
     */
    private final IHealthDataHandler mPedoInfoHandler = new IHealthDataHandler()
    {

        @Override
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {
            SPedometer[] data = new SPedometer[numOfData];

            PedoInfo pedoInfo;

            for (int i = 0; i < numOfData; i++) {
                int timeStamp = decomposer.readInt();
                int totalStepCount = decomposer.readInt();
                float distance = decomposer.readFloat();
                float calorie = decomposer.readFloat();

                Logger.d(TAG, "PedoInfo timeStamp : " + timeStamp
                        + " totalStepCount : " + totalStepCount
                        + " distance : " + distance + " calorie : " + calorie);
                pedoInfo = new PedoInfo(timeStamp * 1000L, totalStepCount,
                        distance, calorie);

                data[i] = pedoInfo.getSHealthPedoData();
            }

            Logger.d(TAG, "before set up PedoInfo");
            mToHealthSendType = "EXTRA_PEDOMETER";
            intentToSHealth.putExtra(mToHealthSendType, data);
            Logger.d(TAG, "After set up PedoInfo");
        }
    };

    /**
     * Sends the goal history, with the current goal from mPedoProfile in front of the numOfData
     * historical goals. If the pedometer-profile type appears earlier in the same message, slot 0
     * already holds the newly received goal.
     */
    private final IHealthDataHandler mPedoResultRecordHandler = new IHealthDataHandler()
    {

        @Override
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {
            // Pedometer Goal History Handler

            SGoal data[] = new SGoal[numOfData + 1];
            // Slot 0 is the shared profile, so a count of 2 gives an array of 3: the current goal
            // followed by two history entries.
            data[0] = mPedoProfile.getSHealthPedometerProfile();

            // The loop starts at 1 and includes numOfData so that the wire records fill slots 1 to
            // numOfData without touching slot 0.
            for (int i = 1; i <= numOfData; i++) {
                int timeStamp = decomposer.readInt();
                int goal = decomposer.readInt();

                PedometerProfile pedoProfile = new PedometerProfile(
                        timeStamp * 1000L, goal);
                data[i] = pedoProfile.getSHealthPedometerProfile();

            }
            mToHealthSendType = "EXTRA_PEDOMETER_GOAL_HISTORY";
            intentToSHealth.putExtra(mToHealthSendType, data);
            // Tells onDataReceived that a history was attached, so it skips its one-element
            // fallback; it is cleared after each sync message.
            mIsGoalHistoryReceived = true;

        }

    };

    /**
     * Each record is a timestamp and a heart-rate int, converted through HeartRateResultRecord
     * into SHeartRateMonitor entries under EXTRA_HEART_MONITOR.
     */
    private final IHealthDataHandler mHeartRateResultRecordHandler = new IHealthDataHandler()
    {

        @Override
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {

            HeartRateResultRecord[] hrmData = new HeartRateResultRecord[numOfData];
            SHeartRateMonitor[] data = new SHeartRateMonitor[numOfData];
            for (int i = 0; i < numOfData; i++) {
                int timeStamp = decomposer.readInt();
                int hr = decomposer.readInt();

                hrmData[i] = new HeartRateResultRecord(timeStamp * 1000L, hr);

                data[i] = hrmData[i].getSHealthHeartRateResultRecord();
            }

            mToHealthSendType = "EXTRA_HEART_MONITOR";
            intentToSHealth.putExtra(mToHealthSendType, data);

        }

    };

    /**
     * Reads a single profile record regardless of numOfData and attaches one SProfile under
     * EXTRA_USER_PROFILE; birthday is scaled by 1000 like the timestamp.
     */
    private final IHealthDataHandler mUserProfileHandler = new IHealthDataHandler()
    {

        @Override
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {

            int timeStamp = decomposer.readInt();
            int age = decomposer.readInt();
            float height = decomposer.readFloat();
            float weight = decomposer.readFloat();
            int gender = decomposer.readInt();
            int birthday = decomposer.readInt();
            int heightUnit = decomposer.readInt();
            int weightUnit = decomposer.readInt();
            int distanceUnit = decomposer.readInt();
            int activityClass = decomposer.readInt();
            // The constructor takes weightUnit before heightUnit, the reverse of the wire order
            // above; the named locals keep the mapping right.
            UserProfile userProfile = new UserProfile(timeStamp * 1000L, age,
                    height, weight, gender, weightUnit, heightUnit,
                    activityClass, birthday * 1000L, distanceUnit);
            SProfile data = userProfile.getSHealthProfileData();
            mToHealthSendType = "EXTRA_USER_PROFILE";
            intentToSHealth.putExtra(mToHealthSendType, data);

        }
    };

    /**
     * Reads four blocks of identical layout (two ints, three floats, a long) regardless of
     * numOfData, scaling each timestamp, target time and duration by 1000 before building one
     * CoachingProfile.
     */
    private final IHealthDataHandler mCoachingProfileHandler = new IHealthDataHandler()
    {

        @Override
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {

            int timeStamp = decomposer.readInt();
            int targetTime = decomposer.readInt();
            float targetDistance = decomposer.readFloat();
            float targetCalories = decomposer.readFloat();
            float sttRPE = decomposer.readFloat();
            long sttDuration = decomposer.readLong();

            int timeStamp2 = decomposer.readInt();
            int targetTime2 = decomposer.readInt();
            float targetDistance2 = decomposer.readFloat();
            float targetCalories2 = decomposer.readFloat();
            float sttRPE2 = decomposer.readFloat();
            long sttDuration2 = decomposer.readLong();

            int timeStamp3 = decomposer.readInt();
            int targetTime3 = decomposer.readInt();
            float targetDistance3 = decomposer.readFloat();
            float targetCalories3 = decomposer.readFloat();
            float sttRPE3 = decomposer.readFloat();
            long sttDuration3 = decomposer.readLong();

            int timeStamp4 = decomposer.readInt();
            int targetTime4 = decomposer.readInt();
            float targetDistance4 = decomposer.readFloat();
            float targetCalories4 = decomposer.readFloat();
            float sttRPE4 = decomposer.readFloat();
            long sttDuration4 = decomposer.readLong();

            CoachingProfile ecoachingProfile = new CoachingProfile(
                    timeStamp * 1000L, targetTime * 1000L, targetDistance,
                    targetCalories, sttRPE, sttDuration * 1000L, timeStamp2 * 1000L,
                    targetTime2 * 1000L, targetDistance2, targetCalories2, sttRPE2,
                    sttDuration2 * 1000L, timeStamp3 * 1000L,
                    targetTime3 * 1000L, targetDistance3, targetCalories3,
                    sttRPE3, sttDuration3 * 1000L, timeStamp4 * 1000L,
                    targetTime4 * 1000L, targetDistance4, targetCalories4,
                    sttRPE4, sttDuration4 * 1000L);

            // Always four entries, in the order the four getters are called here; receivers index
            // by position, so this order must match what they expect.
            SCoachingProfile[] data = new SCoachingProfile[4];
            data[0] = ecoachingProfile.getSHealthCoachingProfileWalkData();
            data[1] = ecoachingProfile.getSHealthCoachingProfileRunData();
            data[2] = ecoachingProfile.getSHealthCoachingProfileCyclingData();
            data[3] = ecoachingProfile.getSHealthCoachingProfileHikingData();

            mToHealthSendType = "EXTRA_COACHING_PROFILE";
            intentToSHealth.putExtra(mToHealthSendType, data);

        }

    };

    /**
     * Updates the shared mPedoProfile in place, so later goal-history handling and the fallback in
     * onDataReceived see this timestamp and goal. The third int is a reset time that goes into a
     * separate bundle.
     */
    private final IHealthDataHandler mPedometerProfileHandler = new IHealthDataHandler()
    {

        @Override
        public void handle(int numOfData, DataDecomposer decomposer,
                Intent intentToSHealth)
        {

            int timeStamp = decomposer.readInt();
            int goal = decomposer.readInt();
            int resetTime = decomposer.readInt();

            // No copy is made: mPedoProfile is the single profile object that the goal-history
            // paths read from.
            mPedoProfile.setTimeStamp(timeStamp * 1000L);
            mPedoProfile.setGoal(goal);

            SGoal data = mPedoProfile.getSHealthPedometerProfile();

            mToHealthSendType = "EXTRA_PEDOMETER_GOAL";
            if (data != null) {
                intentToSHealth.putExtra(mToHealthSendType, data);
            }

            // The reset time is nested in a Bundle under key PEDOMETER and attached as
            // EXTRA_RESET, even when the goal extra was skipped because it was null.
            Bundle timeExtra = new Bundle();
            timeExtra.putLong("PEDOMETER", resetTime * 1000L);
            intentToSHealth.putExtra("EXTRA_RESET", timeExtra);

        }

    };

    /**
     * HEALTHLITE_PACKAGENAME is the broadcast target whenever checkInstalledSHealth returns false
     * and for all dashboard data.
     */
    private static final String HEALTH_PACKAGENAME = "com.sec.android.service.health";
    private static final String HEALTHLITE_PACKAGENAME = "com.sec.android.app.shealthlite";

    /**
     * Extra keys for the outgoing intent; the handlers above write the same strings as literals,
     * so both must change together.
     */
    private final String SLEEP = "EXTRA_SLEEP";
    private final String PEDOMETER = "EXTRA_PEDOMETER";
    private final String COACHING_VAR = "EXTRA_COACHING_VAR";
    private final String COACHING_RESULT = "EXTRA_COACHING_RESULT";
    private final String EXERCISE_RESULT = "EXTRA_EXERCISE_RESULT";
    private final String HRM = "EXTRA_HEART_MONITOR";
    private final String USER_PROFILE = "EXTRA_USER_PROFILE";
    private final String COACHING_PROFILE = "EXTRA_COACHING_PROFILE";
    private final String PEDOMETER_GOAL = "EXTRA_PEDOMETER_GOAL";
    private final String PEDOMETER_GOAL_HISTORY = "EXTRA_PEDOMETER_GOAL_HISTORY";
    private final String DASHBOARD_PEDORESULT = "EXTRA_LITE_PEDORESULT";
    private final String DASHBOARD_COACHING_RESULT = "EXTRA_LITE_COACHING_RESULT";
    private final String DASHBOARD_HRMRESULT = "EXTRA_LITE_HRMRESULT";
    private final String DASHBOARD_USERPROFILE = "EXTRA_LITE_USERPROFILE";
    private final String DASHBOARD_SLEEP = "EXTRA_LITE_SLEEP";

    private final IDataSender mDataSender;
    /**
     * Set only by the device observer callbacks; connectedStatus and the GPS-start request read
     * it.
     */
    private boolean mIsConnected = false;
    /**
     * Starts true, so GPS updates are pushed to the device until an unsubscribe message arrives.
     */
    private boolean mIsSubscribe = true;
    boolean mIsPedoInfoLoaded = false;

    /**
     * Stays null on devices where Config.isSamsungDevice() is false or where construction threw,
     * and the GPS request branches check for that.
     */
    private LocationMonitor mLocationMonitor;
    private final int PSERVICE_WEATHERNEWS = 11;
    private final int PSERVICE_ACCUWEATHER = 12;
    private final int PSERVICE_NONE = 14;
    /**
     * One of the three PSERVICE constants, set once by resolveServiceType and passed to
     * startMonitoring.
     */
    private int mPServiceType;

    private String pServiceString = "";
    private String manufacturerString = "";

    /**
     * Collects one GPSLocationInfo per changed fix during a GPS session; the exercise-result
     * handler passes it on, and clearGPSLocationList empties it.
     */
    List<GPSLocationInfo> mGPSLocationList = new ArrayList<GPSLocationInfo>();

    /**
     * Created in the constructor and then updated in place by updateLatestGPSData; setGpsInfo
     * replaces it outright.
     */
    private GPSInfo mGpsInfo = null;

    public GPSInfo getGpsInfo()
    {
        return mGpsInfo;
    }

    public void setGpsInfo(GPSInfo gpsInfo)
    {
        this.mGpsInfo = gpsInfo;
    }

    /**
     * Chooses the service type from the manufacturer and region. With a manufacturer match, a null
     * region or CHN or JPN gives PSERVICE_NONE, KOR gives the first provider constant and any
     * other region the second; without a match it is PSERVICE_NONE. The two strings are only
     * logged.
     */
    private void resolveServiceType()
    {
        if (Build.MANUFACTURER.contains("samsung")) {
            manufacturerString = "Manufacturer is samsung";
            String csc = HealthUtils.getRegion();
            // A null region is treated the same as the excluded regions, which avoids calling
            // equals on null.
            if (csc == null) {
                mPServiceType = PSERVICE_NONE;
                pServiceString = "PSERVICE_NONE";
            } else if (csc.equals("KOR")) {
                mPServiceType = PSERVICE_WEATHERNEWS;
                pServiceString = "PSERVICE_WEATHERNEWS";
            } else if (csc.equals("CHN") || csc.equals("JPN")) {
                mPServiceType = PSERVICE_NONE;
                pServiceString = "PSERVICE_NONE";
            } else {
                mPServiceType = PSERVICE_ACCUWEATHER;
                pServiceString = "PSERVICE_ACCUWEATHER";

            }
        } else {
            manufacturerString = "Manufacturer is not samsung";
            mPServiceType = PSERVICE_NONE;
            pServiceString = "PSERVICE_NONE";
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * GPS sends requested from the location callback run on that thread. Only message code 1 is
     * handled.
     */
    private final Handler mCheckingLatestValue_Handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // The monitor can be null on devices without LocationMonitor support, and its
                    // isMonitoring state is sent along with the data.
                    if (mLocationMonitor != null) {
                        WingtipHealthMessage.sendGPS(mDataSender, mContextRef.get(),
                                HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_DATA
                                        .ordinal(),
                                mLocationMonitor.isMonitoring(), WingtipHealthDataHandler.this);
                    }
                    break;
            }

        }
    };

    /**
     * Only a fix that compareData reports as changed is stored, pushed and appended, so repeated
     * identical fixes neither grow the list nor count toward MAX_GPS_DATA_LIMIT.
     */
    private void updateLatestGPSData(GPSInfo gpsInfo)
    {
        boolean isDataChanged = mGpsInfo.compareData(gpsInfo);
        if (isDataChanged) {
            mGpsInfo.updateData(gpsInfo);
            // With subscription off, the fix is still recorded but not pushed to the device.
            if (mIsSubscribe) {
                mCheckingLatestValue_Handler.sendMessage(Message.obtain(
                        mCheckingLatestValue_Handler, 1));
            }

            GPSLocationInfo gpsLocationInfo = gpsInfo.getLocationInfo();
            mGPSLocationList.add(gpsLocationInfo);
            mGPSCnt++;
        }
    }

    /**
     * Returns mIsConnected, but when disconnected it also stops monitoring and wipes the GPS
     * session, so any callback that asks while the device is gone discards the data it collected.
     */
    private boolean connectedStatus()
    {
        boolean connectedStatus = true;
        if (mIsConnected == false) {
            connectedStatus = false;
            Logger.d(TAG, "connectedStatus");
            if (mLocationMonitor != null) {
                mLocationMonitor.stopMonitoring();
            }
            clearGPSLocationList();
        }
        return connectedStatus;
    }

    /*
     * GPS data API Method
     */
    private final LocationMonitorCallback mLocationMonitorCallback = new LocationMonitorCallback()
    {

        // Tells the device that GPS is ready, but only while connected; a start while disconnected
        // instead stops monitoring through connectedStatus.
        @Override
        public void onStartMonitoring()
        {
            Logger.d(TAG, "onStartMonitoring");
            if (connectedStatus()) {
                WingtipHealthMessage.sendGPS(mDataSender, mContextRef.get(),
                        HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_READY
                                .ordinal(), true, WingtipHealthDataHandler.this);
            }
        }

        @Override
        public void onResumeMonitoring()
        {

        }

        // Sends GPS-off without a connection check, so the device is notified of every stop,
        // including those triggered here.
        @Override
        public void onStopMonitoring()
        {
            Logger.d(TAG, "onStopMonitoring");
            WingtipHealthMessage.sendGPS(mDataSender, mContextRef.get(),
                    HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSOFF
                            .ordinal(), false, WingtipHealthDataHandler.this);
        }

        // Handles each new fix: converts and stores it, then decides whether tracking must stop.
        // Stopping happens on an out-of-memory error, when mGPSCnt reaches MAX_GPS_DATA_LIMIT, or
        // when checkBatteryStatus sets mIsStopGps.
        @Override
        public void onDataChanged(LocationMonitorResult data)
        {
            boolean oom = false;

            Logger.d(TAG, "onDataChanged() - IN");
            if (connectedStatus()) {
                try {
                    GPSInfo gpsInfo = new GPSInfo(data);
                    Logger.d(TAG, gpsInfo.toString());
                    updateLatestGPSData(gpsInfo);
                } catch (OutOfMemoryError e) {
                    Logger.d(TAG, "onDataChanged : OutOfMemoryError, Stop LocationMonitoring ");
                    // The error is caught so tracking can be shut down cleanly below instead of
                    // crashing the callback thread.
                    oom = true;
                    e.printStackTrace();
                }

                // The count check reuses the oom flag, so the limit and memory exhaustion lead to
                // the same stop-and-notify path.
                if (mGPSCnt >= MAX_GPS_DATA_LIMIT) {
                    Logger.d(TAG, "Reached Maximum GPS Count, stop GPS");
                    oom = true;
                }

                // The battery is read again at every fix, so tracking stops as soon as the level
                // drops to or below BATTERY_THRESHOLD_LEVEL.
                checkBatteryStatus();
                if(mIsStopGps || oom) {
                    mLocationMonitor.stopMonitoring();
                    WingtipHealthMessage.sendGPS(mDataSender, mContextRef.get(),
                            HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSOFF
                                    .ordinal(), false,WingtipHealthDataHandler.this);
                }
            }
        }

    };

    /**
     * Field initializers, including all the anonymous handlers, run before this body. The handlers
     * read mGpsInfo and mPedoProfile only when called, so assigning those here is early enough.
     */
    public WingtipHealthDataHandler(Context context, IDataSender dataSender) {
        this.mContext = context;
        // Both a strong mContext and a weak reference to the same object are kept; mContext holds
        // the context alive, so the get() calls on the reference find it while this object lives.
        this.mContextRef = new WeakReference<Context>(mContext);
        locationManager = (LocationManager) this.mContextRef.get().getSystemService(Context.LOCATION_SERVICE);
        mDataSender = dataSender;
        // EnumMap keyed by HealthDataType; each sync-data type byte is looked up here, and only
        // the eleven types registered below have handlers.
        mHandlerMap = new EnumMap<WingtipHealthMessage.HealthDataType, IHealthDataHandler>(
                HealthDataType.class);
        mHandlerMap.put(HealthDataType.DATA_TYPE_SLEEP_INFO, mSleepInfoHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_SLEEP_RESULTRECORD,
                mSleepResultRecordHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_COACHING_RESULTRECORD,
                mCoachingResultRecordHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_PEDO_RESULTRECORD,
                mPedoResultRecordHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_PEDO_INFO, mPedoInfoHandler);
        mHandlerMap
                .put(HealthDataType.DATA_TYPE_COACHING_VARS, mCoachingVarHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_COACHING_EXERCISERESULT,
                mCoachingExerciseResultHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_HEARTRATE_RESULTRECORD,
                mHeartRateResultRecordHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_USER_PROFILE,
                mUserProfileHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_COACHING_PROFILE,
                mCoachingProfileHandler);
        mHandlerMap.put(HealthDataType.DATA_TYPE_PEDOMETER_PROFILE,
                mPedometerProfileHandler);

        // Scratch holder for the extra key being written; each handler sets it just before
        // putExtra.
        mToHealthSendType = "";

        mGpsInfo = new GPSInfo();
        mIsSleepInfo = false;
        mIsSleepResultRecord = false;
        mIsStopGps = false;

        mGPSCnt = 0;

        mPedoProfile = new PedometerProfile();
        mIsGoalHistoryReceived = false;

        // Any failure while creating the monitor is logged and leaves mLocationMonitor null, so
        // the handler still works without GPS.
        try {
            if (Config.isSamsungDevice()) {
                mLocationMonitor = new LocationMonitor(context,
                        mLocationMonitorCallback);
            }
        } catch (IllegalStateException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (SsdkUnsupportedException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }

        // Must run before any GPS exercise-start message, because startMonitoring takes
        // mPServiceType.
        resolveServiceType();

        registerBatteryStatusReceiver(context);
    }

    /**
     * Ends a GPS session: empties the fix list, resets the count toward MAX_GPS_DATA_LIMIT and
     * resets the shared mGpsInfo that the exercise-result handler reads.
     */
    private void clearGPSLocationList()
    {
        if (mGPSLocationList != null) {
            mGPSLocationList.clear();
            mGPSCnt = 0;
            mGpsInfo.resetData();
        } else {
            Logger.d(TAG, "mGPSList is Null");
        }

    }

    /**
     * Count of the entry being decoded, taken from readCount and handed to the matching handler.
     */
    private int mNumberOfData;

    /**
     * Dispatch table from HealthDataType to decoder; all handlers share the same decomposer, so
     * each must consume exactly its own bytes for the next type byte to line up.
     */
    private final Map<WingtipHealthMessage.HealthDataType, WingtipHealthDataHandler.IHealthDataHandler> mHandlerMap;

    /**
     * Every message starts with an int that selects the branch. BufferUnderflowException, which
     * short reads and readCount raise, and any other exception end the same way: an error
     * broadcast to this app's own package.
     */
    @Override
    public void onDataReceived(WingtipApp app, byte[] data) {
        Intent intentSHealthToSend = null;

        try {

            DataDecomposer decomposer = DataDecomposer
                    .newWrappingDecomposer(data);
            // This first int is compared with HealthSendType ordinals, so reordering that enum
            // changes the wire protocol.
            int index = decomposer.readInt();
            Logger.d(TAG, "DataTypeIndex : " + index);
            Logger.d(TAG, "onDataReceived : Length " + data.length);

            StringBuilder sb = new StringBuilder();
            for (int dataTypeIndex = 0; dataTypeIndex < data.length; dataTypeIndex++) {
                sb.append(data[dataTypeIndex]);
                sb.append(", ");
            }

            // The preference value is read again at each message, before the type is known.
            mIndexTime = SHealthSharedPreference.getInstance(mContextRef.get())
                    .getPreferences();

            // Sync data layout: sync id, a packed length byte, then repeated groups of a type
            // byte, a count and that type's records until the buffer limit.
            if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_SYNC_DATA
                    .ordinal()) {

                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_SYNC_DATA");
                // read syncId and data length

                int syncId = decomposer.readInt();
                byte byteDataLength = decomposer.readByte();
                // The high nibble and low nibble are split as unsigned values: a byte of 0x23
                // gives basicInfoLength 2 and healthDataLength 3, and the mask keeps a negative
                // byte from leaking sign bits.
                int basicInfoLength = (byteDataLength & 0xF0) >>> 4;
                int healthDataLength = (byteDataLength & 0xF);
                int cnt = 0;

                intentSHealthToSend = new Intent(
                        "com.samsung.android.shealth.ACTION_DATA_SEND");

                // Loops until the decomposer reaches its limit; a handler that reads too little or
                // too much shifts every later type byte.
                while (decomposer.getPosition() < decomposer.getLimit()) {

                    int healthDataTypeIndex = decomposer.readByte();

                    // readByte is signed, so any type byte of 0x80 or above reads as negative and
                    // ends the loop early instead of indexing the enum.
                    if (healthDataTypeIndex < 0) {
                        Logger.d(TAG, "onDataReceived : healthDataTypeIndex < 0");
                        break;
                    }

                    cnt++;

                    // The type byte is used as an ordinal into HealthDataType; an index past the
                    // enum throws and lands in the generic catch, which broadcasts the error.
                    HealthDataType healthDataType = HealthDataType.values()[healthDataTypeIndex];
                    Logger.i(TAG, "healthDataType : " + healthDataType.name());

                    // readCount rejects a negative count or one larger than the bytes left before
                    // the handler allocates arrays of that size.
                    mNumberOfData = readCount(decomposer);
                    Logger.i(TAG, "Health data size : " + mNumberOfData);

                    mHandlerMap.get(healthDataType).handle(mNumberOfData,
                            decomposer, intentSHealthToSend);

                }

                // Sleep data is sent only when samples and result records both arrived; if only
                // one type came, its buffer is still dropped by clearSleepData after the
                // broadcast.
                if (mIsSleepInfo && mIsSleepResultRecord) {
                    composeSleepData(intentSHealthToSend);

                }

                // When no history arrived in this message, a one-element history holding the
                // current mPedoProfile is attached so the extra is always present.
                if (!mIsGoalHistoryReceived) {
                    Logger.d(TAG, "Pedo Goal History not receivied from wingtip");
                    SGoal data_goal[] = new SGoal[1];
                    data_goal[0] = mPedoProfile.getSHealthPedometerProfile();

                    intentSHealthToSend.putExtra(PEDOMETER_GOAL_HISTORY,
                            data_goal);

                }

                // Reset per message so the next sync again decides between the real history and
                // the fallback.
                mIsGoalHistoryReceived = false;

                String pkgName = SHealthVersionUtil
                        .returnPackageName(mContext.getPackageManager());

                // The package from SHealthVersionUtil is used only when checkInstalledSHealth
                // finds a 3.x version; otherwise everything goes to the lite package.
                if (checkInstalledSHealth()) {
                    intentSHealthToSend.setPackage(pkgName);
                    mContextRef.get().sendBroadcast(intentSHealthToSend);
                    Logger.d(TAG, "sendDatatoSHealth(HEALTH 3.0) , PackgeName : "
                            + pkgName);
                } else {
                    intentSHealthToSend.setPackage(HEALTHLITE_PACKAGENAME);
                    mContextRef.get().sendBroadcast(intentSHealthToSend);
                    Logger.d(TAG, "sendDatatoSHealth(HEALTH LITE)");
                }

                // Runs after the broadcast, so the sleep arrays have already been copied into
                // SSleep entries and can be released.
                clearSleepData();

                Logger.d(TAG, "onDataReceived : Sending data to SHealth");

                Logger.d(TAG, "SyncID recieved : " + syncId);
                // The sync id is stored only after a successful broadcast; a decoding failure
                // throws before reaching this line.
                WingtipHealthMessage.setSyncID(syncId);

            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_SYNC_REQUEST
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_SYNC_REQUEST");

                wakeupHealthService();

            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_SYNC_DONE
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_SYNC_DONE");
                boolean isSync = true;
                boolean isProfileSetting = true;
                // Records the completion in the WM_SYNC preferences with the current wall-clock
                // time, then notifies this app's own package.
                long time = System.currentTimeMillis();
                SharedPreferences pref = mContextRef.get().getSharedPreferences(
                        "WM_SYNC", 0);
                SharedPreferences.Editor editor = pref.edit();

                editor.putBoolean("isSync", isSync);
                editor.putBoolean("isProfileSetting", isProfileSetting);
                editor.putLong("last_syncTime", time);
                editor.commit();
                Intent intent = new Intent("com.samsung.android.wms.app.SYNC_DONE");
                intent.setPackage(mContextRef.get().getPackageName());
                mContextRef.get().sendBroadcast(intent);

                // A finished sync ends any GPS session, so the fixes used by exercise records are
                // discarded only after the data was sent.
                clearGPSLocationList();

            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_GPS_READY
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_GPS_READY");
                // A ready request always starts from an empty fix list and count before the
                // provider and battery are checked.
                clearGPSLocationList();
                boolean gpsReady = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                checkBatteryStatus();

                // GPS-on is sent only if the GPS provider is enabled, the battery is above the
                // threshold and a monitor exists; otherwise GPS-off is sent with the current
                // monitoring state.
                if (gpsReady && mIsStopGps != true && mLocationMonitor != null) {
                    WingtipHealthMessage.sendGPS(mDataSender, mContextRef.get(),
                            HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSON
                                    .ordinal(), mLocationMonitor.isMonitoring(), WingtipHealthDataHandler.this);
                } else {
                    WingtipHealthMessage.sendGPS(mDataSender, mContextRef.get(),
                            HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_GPSOFF
                                    .ordinal(), mLocationMonitor != null && mLocationMonitor.isMonitoring(), WingtipHealthDataHandler.this);
                    return;

                }

            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_GPS_EXERCISE_START
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_GPS_EXERCISE_START");

                // The three values are read before the null check, so the message is fully
                // consumed even when no monitor exists.
                int exerciseType = decomposer.readInt();
                float userHeight = decomposer.readFloat();
                float userWeight = decomposer.readFloat();

                if (mLocationMonitor == null) {
                    Logger.d(TAG, "LocationMonitor is null");
                    return;
                }

                try {
                    // mIsConnected and mPServiceType are passed through unchanged; the two
                    // exception types below are logged, and no reply goes to the device.
                    mLocationMonitor.startMonitoring(exerciseType,
                            mIsConnected, userHeight, userWeight, mPServiceType);
                    Logger.d(TAG, manufacturerString);
                    Logger.d(TAG, "pServiceType : " + pServiceString);

                } catch (IllegalArgumentException e) {

                    // type : CYCLE or CLIMB
                    Logger.d(TAG,
                            "Not Pre Define not supported TYPE : CYCLE or CLIMB");

                } catch (UnsupportedOperationException e) {
                    // location type is off
                    Logger.d(TAG, "GPS OFF");

                }

            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_GPS_END
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_GPS_END");

                // The result message is sent even without a monitor, always with a false
                // monitoring flag.
                if (mLocationMonitor != null) {
                    mLocationMonitor.stopMonitoring();
                }
                WingtipHealthMessage.sendGPS(mDataSender, mContextRef.get(),
                        HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_RESULT
                                .ordinal(), false, WingtipHealthDataHandler.this);
            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_GPS_SUBSCRIBE
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_GPS_SUBSCRIBE");
                // Subscribing also replies at once with the current GPS data and monitoring state,
                // without waiting for the next fix.
                mIsSubscribe = true;
                WingtipHealthMessage.sendGPS(mDataSender, mContextRef.get(),
                        HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_GPS_DATA
                                .ordinal(), mLocationMonitor != null && mLocationMonitor.isMonitoring(), WingtipHealthDataHandler.this);
            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_GPS_UNSUBSCRIBE
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_GPS_UNSUBSCRIBE");
                // Only suppresses the per-fix push in updateLatestGPSData; fixes are still
                // recorded.
                mIsSubscribe = false;
            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_BAROMETER_READY
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_BAROMETER_READY");
                Context context = mContextRef.get();
                SensorManager sensorManager = (SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
                HealthSendType state;
                // The reply depends only on whether a default pressure sensor exists; no listener
                // is registered here.
                if (sensorManager == null) {
                    Logger.d(TAG, "sensorManager is null");
                    state = HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_BAROMETER_OFF;
                } else {
                    Sensor barometer = sensorManager
                            .getDefaultSensor(Sensor.TYPE_PRESSURE);
                    if (barometer == null) {
                        state = HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_BAROMETER_OFF;
                        Logger.d(TAG,
                                "DATA_TYPE_HOST_TO_WINGTIP_BAROMETER_OFF");
                    } else {
                        // Barometer Turn On
                        state = HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_BAROMETER_ON;
                        Logger.d(TAG, "DATA_TYPE_HOST_TO_WINGTIP_BAROMETER_ON");
                    }
                }
                Logger.d(TAG, "Barometer State : " + state);
                // Replies with just the state ordinal and no payload.
                WingtipHealthMessage.send(mDataSender, state.ordinal());

            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_SET_HEALTH_APP_DONE
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_SET_HEALTH_APP_DONE");

            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_DASHBOARD_SYNC_DATA
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_DASHBOARD_SYNC_DATA");
                Intent intent = new Intent(
                        "com.samsung.android.litehealth.DASHBOARD_ACTION_DATA_SEND");

                int syncID = decomposer.readInt();

                Logger.d(TAG, "syncID : " + syncID);
                Logger.d(TAG, "data size : " + decomposer.getLimit());

                // Dashboard layout differs from the sync path: no length byte, and the count is
                // read before any type check.
                while (decomposer.getPosition() < decomposer.getLimit()) {

                    int dataType = decomposer.readByte();
                    // A zero count skips the whole type block, so the sender must send no records
                    // for it; bytes of a type not matched below are not consumed either.
                    int numOfData = readCount(decomposer);

                    Logger.d(TAG, "dataType : " + dataType);
                    Logger.d(TAG, "num : " + numOfData);

                    // Each block below compares against a HealthDataType ordinal and adds its
                    // array under the DASHBOARD key for that type.
                    if (numOfData != 0) {
                        if (dataType == HealthDataType.STRUCT_TYPE_DASHBOARD_COACHING_RESULT
                                .ordinal()) {
                            DashboardCoachingResult lite_data[] = new DashboardCoachingResult[numOfData];
                            for (int i = 0; i < numOfData; i++) {
                                lite_data[i] = new DashboardCoachingResult();
                                lite_data[i].setTimeStamp(decomposer
                                        .readInt() * 1000L);
                                lite_data[i].setDuration(decomposer
                                        .readInt() * 1000L);
                                lite_data[i].setCalorie(decomposer
                                        .readFloat());
                                lite_data[i].setDistance(decomposer
                                        .readFloat());
                                lite_data[i].setExerciseType(decomposer
                                        .readInt());
                            }
                            intent.putExtra(
                                    DASHBOARD_COACHING_RESULT, lite_data);
                        }
                        if (dataType == HealthDataType.STRUCT_TYPE_DASHBOARD_PEDO_RESULT
                                .ordinal()) {
                            DashboardPedoResult lite_data[] = new DashboardPedoResult[numOfData];
                            for (int i = 0; i < numOfData; i++) {
                                lite_data[i] = new DashboardPedoResult();
                                lite_data[i].setTimeStamp(decomposer
                                        .readInt() * 1000L);
                                lite_data[i].setTotalStep(decomposer
                                        .readInt());
                                lite_data[i].setGoal(decomposer
                                        .readInt());
                            }
                            intent.putExtra(DASHBOARD_PEDORESULT,
                                    lite_data);
                        }
                        if (dataType == HealthDataType.STRUCT_TYPE_DASHBOARD_HRM_RESULT
                                .ordinal()) {
                            DashboardHRMResult lite_data[] = new DashboardHRMResult[numOfData];
                            for (int i = 0; i < numOfData; i++) {
                                lite_data[i] = new DashboardHRMResult();
                                lite_data[i].setTimeStamp(decomposer
                                        .readInt() * 1000L);
                                lite_data[i].setHeartRate(decomposer
                                        .readInt());
                            }
                            intent.putExtra(DASHBOARD_HRMRESULT,
                                    lite_data);

                        }
                        if (dataType == HealthDataType.DATA_TYPE_USER_PROFILE
                                .ordinal()) {
                            // A single profile record is read and the same values are copied into
                            // all numOfData slots; only one record's bytes are consumed whatever
                            // the count.
                            int timeStamp = decomposer.readInt();
                            int age = decomposer.readInt();
                            float height = decomposer.readFloat();
                            float weight = decomposer.readFloat();
                            int gender = decomposer.readInt();
                            int birthday = decomposer.readInt();
                            int heightUnit = decomposer.readInt();
                            int weightUnit = decomposer.readInt();
                            int distanceUnit = decomposer.readInt();
                            int activityClass = decomposer.readInt();
                            DashboardUserProfile userProfile[] = new DashboardUserProfile[numOfData];
                            for (int i = 0; i < numOfData; i++) {
                                userProfile[i] = new DashboardUserProfile(
                                        timeStamp * 1000L, age, height,
                                        weight, gender, weightUnit,
                                        heightUnit, activityClass,
                                        birthday * 1000L, distanceUnit);

                            }
                            mToHealthSendType = DASHBOARD_USERPROFILE;
                            intent.putExtra(mToHealthSendType,
                                    userProfile);

                        }
                        if (dataType == HealthDataType.STRUCT_TYPE_DASHBOARD_SLEEP_RESULT
                                .ordinal()) {
                            DashboardSleepResultRecord lite_data[] = new DashboardSleepResultRecord[numOfData];
                            for (int i = 0; i < numOfData; i++) {
                                int startTime = decomposer.readInt();
                                int endTime = decomposer.readInt();
                                float efficiency = decomposer.readFloat();
                                lite_data[i] = new DashboardSleepResultRecord(
                                        startTime * 1000L, endTime * 1000L,
                                        efficiency);

                            }
                            mToHealthSendType = DASHBOARD_SLEEP;
                            intent.putExtra(mToHealthSendType,
                                    lite_data);
                        }
                    }

                }
                // transfer to HEALTHLITE APK
                intent.setPackage(HEALTHLITE_PACKAGENAME);
                // Dashboard data always goes to the lite package, with no version check.
                mContextRef.get().sendBroadcast(intent);

            } else if (index == HealthSendType.DATA_TYPE_WINGTIP_TO_HOST_DASHBOARD_SYNC_DONE
                    .ordinal()) {
                Logger.d(TAG, "DATA_TYPE_WINGTIP_TO_HOST_DASHBOARD_SYNC_DONE");
            }
            return;
        } catch (BufferUnderflowException e) {
            // Also covers a count rejected by readCount, so a truncated or inflated message yields
            // the same error broadcast.
            Logger.e(TAG, e.getMessage(), e);
            Intent intent = new Intent(
                    "com.samsung.android.wms.app.DATA_RECEIVING_ERROR");
            intent.setPackage(mContextRef.get().getPackageName());
            mContextRef.get().sendBroadcast(intent);
            return;
        } catch (Exception e) {
            Logger.d(TAG, "exception", e);
            // Catches the rest, such as an out-of-range type index, and sends the same error
            // broadcast to this app's package.
            Intent intent = new Intent(
                    "com.samsung.android.wms.app.DATA_RECEIVING_ERROR");
            intent.setPackage(mContextRef.get().getPackageName());
            mContextRef.get().sendBroadcast(intent);
            return;
        }

    }

    /**
     * Checks a record count against the bytes left, since every record takes at least one byte. At
     * limit 40 and position 30, a count of 12 throws while 10 passes; a negative count always
     * throws.
     */
    private static int readCount(DataDecomposer decomposer)
    {
        int count = decomposer.readInt();
        if (count < 0
                || count > decomposer.getLimit() - decomposer.getPosition()) {
            throw new BufferUnderflowException();
        }
        return count;
    }

    /**
     * True only when the full app package is installed and its versionName starts with '3':
     * "3.5.1" gives true, "2.1" false. A missing package gives false, and so does an empty or null
     * versionName, through the generic catch.
     */
    private boolean checkInstalledSHealth()
    {
        PackageManager pm = mContextRef.get().getPackageManager();

        boolean bRet = false;
        String appVer = "";

        try {
            ApplicationInfo app = pm.getApplicationInfo(
                    "com.sec.android.app.shealth",
                    PackageManager.GET_META_DATA);

            // get app version
            PackageInfo pki = pm.getPackageInfo(
                    "com.sec.android.app.shealth",
                    PackageManager.GET_SIGNATURES);

            appVer = pki.versionName;

            // Only the first character is compared, so versions such as "30.0" would also match.
            if (appVer.charAt(0) == '3') {// samsung health version 3.x

                bRet = true;

            } else {
                bRet = false;
            }
        } catch (NameNotFoundException e) {
            // The package is absent, so callers fall back to the lite package.
            bRet = false;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return bRet;

    }

    private int mSleepResultRecordCount;
    private int mSleepInfoCount;
    /**
     * Running cursor into mSleepInfo while composeSleepData walks the records; reset only by
     * clearSleepData.
     */
    private int mCurrSleepInfoIndex;
    /**
     * Refreshed from SHealthSharedPreference at the start of every message.
     */
    private long mIndexTime;
    private SleepResultRecord mSleepResultRecord[];
    private SleepInfo mSleepInfo[];
    /**
     * Holds the last extra key written, for both the sync and the dashboard paths.
     */
    private String mToHealthSendType;

    private boolean mIsSleepInfo;
    private boolean mIsSleepResultRecord;
    /**
     * Set by checkBatteryStatus; true means the battery is at or below the threshold and tracking
     * must stop or not start.
     */
    private boolean mIsStopGps;
    /**
     * Number of fixes stored this session, compared against MAX_GPS_DATA_LIMIT.
     */
    private int mGPSCnt;
    private final PedometerProfile mPedoProfile;
    private boolean mIsGoalHistoryReceived;

    /**
     * The strong context is used for package queries and battery registration; the weak reference
     * is used for broadcasts and system services.
     */
    private final Context mContext;

    private final WeakReference<Context> mContextRef;

    private final LocationManager locationManager;

    /**
     * Fills both sleep buffers with sample values: three records with lengths 3, 4 and 5 and
     * initIndex 0, 3 and 7, plus thirty samples timestamped (i + 10) * 1000 with status 1. The
     * flags are left untouched.
     */
    private void tempSettingSleepData()
    {

        int sampleCnt = 3;
        int temp = 0;
        int length = 0;

        mSleepResultRecord = new SleepResultRecord[sampleCnt];
        mSleepResultRecordCount = sampleCnt;

        for (int i = 0; i < sampleCnt; i++) {

            mSleepResultRecord[i] = new SleepResultRecord();
            mSleepResultRecord[i].setStartTime(i * 1000L);
            mSleepResultRecord[i].setEndTime((i + 3) * 1000L);
            mSleepResultRecord[i].setEfficiency(i * 10);
            // temp accumulates the previous lengths, so initIndex runs 0, 0+3 = 3, 3+4 = 7 while
            // length becomes i + 3.
            temp = temp + length;
            mSleepResultRecord[i].setInitIndex(temp);
            length = i + 3;
            mSleepResultRecord[i].setLength(length);

        }

        int sampleCntS = 30;

        mSleepInfoCount = sampleCntS;
        mSleepInfo = new SleepInfo[sampleCntS];

        for (int i = 0; i < sampleCntS; i++) {

            int initIndex = i;
            int timeStamp = i + 10;
            int status = 1;

            mSleepInfo[i] = new SleepInfo(timeStamp * 1000L, status, initIndex);
        }

    }

    /**
     * Builds one SSleep per result record from the buffered arrays; the record count, not the
     * sample count, sizes the output. The records must be in the same order as the samples, since
     * the cursor only moves forward.
     */
    private void composeSleepData(Intent intentSHealthToSend)
    {
        int sleepResultRecordCount = mSleepResultRecordCount;

        SSleep data[] = new SSleep[sleepResultRecordCount];
        for (int index = 0; index < sleepResultRecordCount; index++) {

            data[index] = new SSleep();

            data[index].startTime = mSleepResultRecord[index].getStartTime();
            data[index].endTime = mSleepResultRecord[index].getEndTime();
            data[index].efficiency = mSleepResultRecord[index].getEfficiency();

            int arrsize = mSleepResultRecord[index].getLength();
            Logger.d(TAG, "------------------arrsize-------------- : "
                    + arrsize);
            int initIndex = mSleepResultRecord[index].getInitIndex();

            // Each result record takes its entries from the running cursor mCurrSleepInfoIndex,
            // not from initIndex. initIndex is only checked not to be negative. A record is filled
            // only when its length is non-negative and that many SleepInfo entries remain.
            // Otherwise its time and status arrays stay null and the cursor does not move. For
            // example, lengths 3 and 4 over 7 entries give record 0 entries 0..2 and record 1
            // entries 3..6.
            if (!(initIndex < 0 || arrsize < 0
                    || arrsize > mSleepInfoCount - mCurrSleepInfoIndex)) {
                data[index].time = new long[arrsize];
                data[index].status = new int[arrsize];

                for (int i = 0; i < arrsize; i++) {
                    data[index].time[i] = mSleepInfo[mCurrSleepInfoIndex]
                            .getTimeStamp();
                    data[index].status[i] = mSleepInfo[mCurrSleepInfoIndex]
                            .getStatus();
                    mCurrSleepInfoIndex++;
                }
            } else {
                Logger.i(TAG, " Error in SleepInfo Count, InitIndex : "
                        + initIndex + " mCurrSleepInfoIndex : "
                        + mCurrSleepInfoIndex + " SleepResultRecord index : "
                        + index);
            }

        }

        // Clearing both flags afterwards means the next message must deliver both sleep types
        // again before composing.
        mToHealthSendType = SLEEP;
        intentSHealthToSend.putExtra(mToHealthSendType, data);
        mIsSleepInfo = false;
        mIsSleepResultRecord = false;

    }

    /**
     * Releases every buffered entry and resets both counts and the cursor; it must run before the
     * next sync so the cursor starts at sample 0.
     */
    private void clearSleepData()
    {
        for (int i = 0; i < mSleepInfoCount; i++) {
            mSleepInfo[i] = null;
        }

        for (int i = 0; i < mSleepResultRecordCount; i++) {
            mSleepResultRecord[i] = null;
        }

        mSleepInfo = null;
        mSleepResultRecord = null;
        mSleepInfoCount = 0;
        mCurrSleepInfoIndex = 0;
        mSleepResultRecordCount = 0;
    }

    /**
     * Only sets the connection flag; GPS tracking still waits for requests from the device.
     */
    @Override
    public void onDevicePrepared(Context context) {
        mIsConnected = true;
    }

    /**
     * Clears the connection flag first, so a location callback arriving after this treats the
     * device as disconnected, then drops the session and stops any running monitor.
     */
    @Override
    public void onDeviceLost(Context context) {
        mIsConnected = false;

        clearGPSLocationList();
        if (mLocationMonitor != null) {
            if (mLocationMonitor.isMonitoring()) {
                Logger.d(TAG, "if locationMonitor is used, locationMonitor is stopped");
                mLocationMonitor.stopMonitoring();
            } else {
                Logger.d(TAG, "locationMonitoring is already stopped");
            }
        }
    }

    /**
     * Sends START_SERVICE to the same package choice as the sync path: the package from
     * SHealthVersionUtil for a 3.x install, otherwise HEALTHLITE_PACKAGENAME.
     */
    public void wakeupHealthService()
    {
        PackageManager pm = mContext.getPackageManager();
        String pkgName = SHealthVersionUtil.returnPackageName(pm);

        if (checkInstalledSHealth()) {
            Intent wakeHealth = new Intent(
                    "com.samsung.android.shealth.START_SERVICE");
            wakeHealth.setPackage(pkgName);
            Logger.d(TAG, "wakeupHealthService PackgageName : " + pkgName);
            // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, and it lets the broadcast reach a
            // package that is in the stopped state.
            if (Build.VERSION.SDK_INT >= 12) {
                wakeHealth.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            mContextRef.get().sendBroadcast(wakeHealth);
            Logger.d(TAG, "wakeupHealthService(HEALTH 3.0) " + pkgName);
        } else {
            Intent liteWakeHealth = new Intent(
                    "com.samsung.android.shealth.START_SERVICE");
            liteWakeHealth.setPackage(HEALTHLITE_PACKAGENAME);
            if(Build.VERSION.SDK_INT >= 12) {
                liteWakeHealth.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            mContextRef.get().sendBroadcast(liteWakeHealth);
            Logger.d(TAG, "wakeupHealthService(HEALTH LITE)");
        }

    }

    /**
     * Each implementation must read exactly the bytes of its records from the shared decomposer,
     * leaving the position on the next type byte, and may add extras to the intent or buffer data
     * in fields.
     */
    private interface IHealthDataHandler
    {
        void handle(int numOfData, DataDecomposer decomposer,
                Intent intentSHealthToSend);
    }

    /**
     * A percentage: tracking is stopped at or below 5 percent of the scale.
     */
    private static final float BATTERY_THRESHOLD_LEVEL = (float) 5.00;
    private Intent mBatteryIntent;

    /**
     * Refreshes mBatteryIntent and is called once from the constructor and again at each battery
     * check.
     */
    private void registerBatteryStatusReceiver(Context context)
    {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, registerReceiver only returns the current sticky battery intent
        // and registers nothing. checkBatteryStatus reads from the intent it last returned.
        mBatteryIntent = context.registerReceiver(null, iFilter);
    }

    /**
     * Sets mIsStopGps from the current battery percentage; callers read the flag right after this
     * returns.
     */
    public void checkBatteryStatus()
    {
        // The sticky intent is read again at each check, so the level is the current one.
        registerBatteryStatusReceiver(mContext);
        int level = mBatteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = mBatteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Level is scaled to a percentage: level 4 of scale 100 gives 4.0, which stops GPS, while
        // level 6 gives 6.0 and clears the flag. A missing level reads as 0, which stops GPS.
        float currentStatus = (float) level * 100 / (float) scale;

        if (currentStatus > BATTERY_THRESHOLD_LEVEL) {
            mIsStopGps = false;
        } else {
            mIsStopGps = true;
            Logger.d(TAG, " Battery status is lower than threshold value " );
            Logger.d(TAG, "checkBatteryStatus, level : " + level + " scale : " + scale
                    + " currentStatus : " + currentStatus);
        }
    }
}
