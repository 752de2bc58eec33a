/*
 * Runs an exercise-tracking session that merges fixes from a GPS engine and a pedometer engine
 * into a single result, which is sent to the client callback once per second. The public start,
 * stop, pause and resume methods only check their arguments and post messages. All state changes
 * then happen in the handler. Engine callbacks post their results as messages too: GPS data is
 * copied into mLastResult, and pedometer data is copied in only when GPS has no fix. A one-second
 * tick then smooths the speed, derives paces and calories, and delivers a copy. In wearable mode
 * the tick never runs, and GPS results go to the client directly.
 */
package com.samsung.location.monitor;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.SsdkUnsupportedException;

import java.util.ArrayList;

/**
 * This Class provides Location information from sensors
 * It uses GPS, barometer, and pedometer sensor
 * 
 * <h3>Description</h3>
 * <p>
 * Tracks the user's route, altitude change, and moving speed while the user is walking, running, cycling or hiking,
 * and calculates the calories burnt from the collected information.
 * </p>
 * 
 */
public class LocationMonitor {
    /* Working mode : No need to public this variable */
    private enum MonitoringStatus {
        /**
         * NONE means not monitoring. GPS_ONLY is used for cycling and hiking. TRACK_ONLY is walk
         * or run with a wearable connected. ALL_GPS_OK and ALL_GPS_NOK are walk or run on the
         * phone, with and without a fresh GPS fix. PAUSED keeps the settings so a resume can
         * restart the engines.
         */
        NONE, GPS_ONLY, ALL_GPS_OK, ALL_GPS_NOK, TRACK_ONLY, PAUSED
    }

    /**
     * Monitoring type of walking
     */
    public static final int TYPE_WALK = 1;
    /**
     * Monitoring type of running
     */
    public static final int TYPE_RUN = 2;
    /**
     * Monitoring type of cycling
     */
    public static final int TYPE_CYCLE = 3;
    /**
     * Monitoring type of hiking
     */
    public static final int TYPE_HIKING = 4;

    /**
     * Service type for WeatherNews.
     */
    public static final int PSERVICE_WEATHERNEWS = 11;
    /**
     * Service type for AccuWeather.
     */
    public static final int PSERVICE_ACCUWEATHER = 12;
    /**
     * Service type for Google.
     */
    public static final int PSERVICE_GOOGLE = 13;
    /**
     * No service.
     */
    public static final int PSERVICE_NONE = 14;

    /**
     * Message codes for mHandler. Public calls and engine callbacks post these codes instead of
     * changing state directly, so every state change runs in handleMessage.
     */
    private static final int MSG_START = 1;

    private static final int MSG_STOP = 2;

    private static final int MSG_PAUSE = 3;

    private static final int MSG_RESUME = 4;

    private static final int MSG_CALLBACK_GENERATE = 5;

    private static final int MSG_RESULT_GPS = 6;

    private static final int MSG_RESULT_PEDOMETER = 7;

    /**
     * Number of recent speeds averaged per callback: with history 1, 2, 3 and a new 6, the oldest
     * is dropped and the speed becomes (2+3+6)/3 ≈ 3.67.
     */
    private static final int SMOOTHING_WINDOW = 3;

    /**
     * Calorie factors that generateCallback multiplies by a distance and then by mUserWeight. The
     * incline and decline weights scale the rate on slopes.
     */
    private static final float MET_WALK = 0.000689f;

    private static final float MET_HIKING = 0.001378f;

    private static final float MET_CYCLE = 0.000341f;

    private static final float MET_INCLINE_WEIGHT_HIKING = 0.0039524f;

    private static final float MET_DECLINE_WEIGHT_HIKING = 0.0004593f;

    private static final float MET_INCLINE_WEIGHT_CYCLE = 2.0f;

    private static final float MET_DECLINE_WEIGHT_CYCLE = 0.5f;

    /**
     * A GPS fix older than this, measured against the wall clock at each tick, counts as lost.
     */
    private static final long GPS_SHADE_TIMEOUT = 3000; // ms

    private LocationMonitorCallback mCallback;

    private MonitoringStatus mStatus = MonitoringStatus.NONE;

    private int mType = TYPE_WALK;

    private float mUserWeight = 0;

    private int mPServiceType = PSERVICE_NONE;

    /**
     * Both support flags are read once in the constructor and are fixed for this instance's
     * lifetime.
     */
    private boolean isPedometerSupported;

    private boolean isBarometerSupported;

    private boolean isWearableConnected = false;

    private EngineGPS eg;

    private EnginePedometer ep;

    /**
     * These two flags decide which client notification the first engine start report triggers.
     * handleStart arms only onStartMonitoring, and handleResume arms only onResumeMonitoring, so
     * each fires at most once per start or resume.
     */
    private boolean isStartMonitoringCalled = false;

    private boolean isResumeMonitoringCalled = false;

    private LocationMonitorLog lml;

    /**
     * False while mLastResult holds engine data not yet delivered. The tick delivers only in that
     * case, and otherwise just logs.
     */
    private boolean isLastResultHandled = true;

    /**
     * Merged running result that both engines write into. It is handed to the engines at start,
     * and a copy of it is delivered each tick.
     */
    private LocationMonitorResult mLastResult = new LocationMonitorResult();

    /**
     * Stores the code from the GPS engine's altitude task. It is used only in the result log.
     */
    private int mAltitudeTaskResult = 0;

    /**
     * Highest speed seen since the last handleStart. A resume keeps it, so it spans pauses.
     */
    private float mMaxSpeed = 0;

    /**
     * Updated from each GPS data callback. They are read only by the barometer branch of the
     * hiking calorie formula.
     */
    private float mAverageIncline = 0;

    private float mAverageDecline = 0;

    private ArrayList<Float> mSpeedHistory = new ArrayList<Float>();

    /**
     * This Handler has no Looper argument, so it runs on the Looper of the thread that created the
     * monitor, and messages are handled one at a time there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == MSG_START) {
                handleStart((Bundle) m.obj);
            } else if (m.what == MSG_STOP) {
                handleStop();
            } else if (m.what == MSG_PAUSE) {
                handlePause();
            } else if (m.what == MSG_RESUME) {
                handleResume();
            } else if (m.what == MSG_CALLBACK_GENERATE) {
                // The next tick is queued before any work is done, so the one-second cycle
                // continues until stop() removes it.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CALLBACK_GENERATE), 1000L);

                if (mLastResult.location != null) {
                    // When the fix is stale, GPS is marked disabled. A walk or run session also
                    // falls back to the pedometer: it gets the last GPS values to continue from,
                    // and queued pedometer results from before the handoff are dropped.
                    if (System.currentTimeMillis() - mLastResult.location.getTime() > GPS_SHADE_TIMEOUT) {
                        eg.setGpsDisabled();
                        if (mStatus == MonitoringStatus.ALL_GPS_OK) {
                            mStatus = MonitoringStatus.ALL_GPS_NOK;
                            ep.inputGPSResult(mLastResult);
                            mHandler.removeMessages(MSG_RESULT_PEDOMETER);
                        }
                    }

                    // Without new data since the last delivery, nothing is sent, so the client
                    // gets at most one callback per tick.
                    if (isLastResultHandled == true) {
                        lml.generalLog("no new fix result from engines");
                    } else {
                        // A copy is sent because generateCallback changes fields such as speed and
                        // flatTime. If it worked on mLastResult, those changes would build up from
                        // tick to tick.
                        generateCallback(new LocationMonitorResult(mLastResult));
                    }
                }
            } else if (m.what == MSG_RESULT_GPS) {
                handleResultGPS((LocationMonitorResult) (m.obj));
            } else if (m.what == MSG_RESULT_PEDOMETER) {
                handleResultPedometer((LocationMonitorResult) (m.obj));
            }
        }
    };

    /**
     * Receives GPS engine events. For hiking, it is the only source of the start and resume
     * notifications.
     */
    private EngineGPS.InternalCallback mCallbackGPS = new EngineGPS.InternalCallback() {
        @Override
        public void onStartMonitoring() {
            if (isStartMonitoringCalled == false) {
                isStartMonitoringCalled = true;
                lml.generalLog("onStartMonitoring");
                mCallback.onStartMonitoring();
            }

            if (isResumeMonitoringCalled == false) {
                isResumeMonitoringCalled = true;
                lml.generalLog("onResumeMonitoring");
                mCallback.onResumeMonitoring();
            }
        }

        @Override
        public void onStopMonitoring() {
            lml.generalLog("onStopMonitoring : GPS off");
            mCallback.onStopMonitoring();
            // A GPS-off report first tells the client, then queues a stop like a client request
            // would.
            stopMonitoring();
        }

        @Override
        public void onDataChanged(LocationMonitorResult result, float averageIncline,
                float averageDecline) {
            // Results that arrive after a stop are ignored. A result from GPS also restores
            // ALL_GPS_OK after a fallback to the pedometer.
            if (mStatus != MonitoringStatus.NONE) {
                lml.generalLog("got result from G");
                if (mStatus == MonitoringStatus.ALL_GPS_NOK) {
                    mStatus = MonitoringStatus.ALL_GPS_OK;
                }

                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_GPS, result));
                mAverageIncline = averageIncline;
                mAverageDecline = averageDecline;
            }
        }

        @Override
        public void onAltitudeTaskFinished(int result) {
            mAltitudeTaskResult = result;
        }
    };

    /**
     * Receives pedometer engine events. Its stop and resume hooks do nothing.
     */
    private LocationMonitorCallback mCallbackPedometer = new LocationMonitorCallback() {
        @Override
        public void onStartMonitoring() {
            // For hiking, the pedometer's start report is skipped, so the notification waits for
            // the GPS engine.
            if (mType != TYPE_HIKING) {
                if (isStartMonitoringCalled == false) {
                    isStartMonitoringCalled = true;
                    lml.generalLog("onStartMonitoring");
                    mCallback.onStartMonitoring();
                }

                if (isResumeMonitoringCalled == false) {
                    isResumeMonitoringCalled = true;
                    lml.generalLog("onResumeMonitoring");
                    mCallback.onResumeMonitoring();
                }
            }
        }

        @Override
        public void onStopMonitoring() {
        }

        @Override
        public void onDataChanged(LocationMonitorResult result) {
            if (mStatus != MonitoringStatus.NONE) {
                lml.generalLog("got result from P");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_PEDOMETER, result));
            }
        }

        @Override
        public void onResumeMonitoring() {
        }
    };

    /**
     * Creates Location Monitor class instance
     * 
     * <h3>Parameters</h3>
     * <ul><li>context - the {@link android.content.Context Context} of application</li>
     * <li>callback - the {@link com.samsung.location.monitor.LocationMonitorCallback LocationMonitorCallback} 
     * for receiving monitoring result</li></ul>
     * 
     * @param context the {@link android.content.Context Context} of Location Monitor
     * @param callback the {@link com.samsung.location.monitor.LocationMonitorCallback
     *        LocationMonitorCallback} for receiving monitoring result
     * @throws SsdkUnsupportedException when device does not support Location Monitor.
     */
    public LocationMonitor(Context context, LocationMonitorCallback callback)
            throws SsdkUnsupportedException {
        // Both engines are created here and report back through the two internal callbacks.
        // Creation may throw SsdkUnsupportedException.
        mCallback = callback;
        lml = new LocationMonitorLog(hashCode());
        eg = new EngineGPS(context, mCallbackGPS);
        ep = new EnginePedometer(context, mCallbackPedometer);

        isBarometerSupported = eg.isBarometerSupported();
        isPedometerSupported = ep.isPedometerSupported();
    }

    /**
     * Start Location Monitor
     * 
     * 
     * <p>
     * Parameter description
     * </p>
     * <ul>
     * <li>type : select monitoring type</li>
     * <li>isWearableConnected : set the value to be true when a wearable device is connected to
     * phone</li>
     * <li>userHeight : user height (not used)</li>
     * <li>userWeight : input user weight</li>
     * <li>pserviceType : one of the PSERVICE_ values, or {@link #PSERVICE_NONE}</li>
     * </ul>
     * 
     * @param type the type of monitoring(Walking, Running, Cycling, or Hiking)
     * @param isWearableConnected :true if a wearable device is connected to phone.
     * @param userHeight : user height in meter,expressed in Float (ex: 1.7m, 1.6m)
     * @param userWeight : user weight in kilogram, expressed in Float (ex: 70kg, 50kg)
     * @param pserviceType : one of the PSERVICE_ values, or {@link #PSERVICE_NONE}
     * @throws IllegalArgumentException when type or pserviceType is not supported
     * @throws UnsupportedOperationException when GPS is off and type is
     *         {@link #TYPE_CYCLE} or {@link #TYPE_HIKING}.
     * 
     */
    public void startMonitoring(int type, boolean isWearableConnected, float userHeight,
            float userWeight, int pserviceType) throws IllegalArgumentException,
            UnsupportedOperationException {
        // The debug log file switch is checked again at each start request.
        lml.checkDebugMode();
        lml.generalLog("start request from " + mCallback.hashCode());
        if (type != TYPE_WALK && type != TYPE_RUN && type != TYPE_CYCLE && type != TYPE_HIKING) {
            throw new IllegalArgumentException("type parameter is incorrect!");
        }

        // Arguments are checked on the caller's thread so the exceptions reach the caller. The
        // session itself starts later, in handleStart.
        if ((!eg.isGPSEnabled()) && (type == TYPE_CYCLE || type == TYPE_HIKING)) {
            throw new UnsupportedOperationException("GPS is off");
        }

        if (pserviceType != PSERVICE_WEATHERNEWS && pserviceType != PSERVICE_ACCUWEATHER
                && pserviceType != PSERVICE_GOOGLE && pserviceType != PSERVICE_NONE) {
            throw new IllegalArgumentException("pserviceType is incorrect!");
        }

        // The Bundle keys must match the ones handleStart reads. userHeight is not passed on.
        Bundle param = new Bundle();
        param.putInt("type", type);
        param.putInt("pType", pserviceType);
        param.putBoolean("wc", isWearableConnected);
        param.putFloat("wei", userWeight);

        mHandler.sendMessage(mHandler.obtainMessage(MSG_START, param));
    }

    
    /**
     * Stop Location monitor
     * 
     */
    public void stopMonitoring() {
        lml.generalLog("stop request from " + mCallback.hashCode());
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP));
    }

    /**
     * Pause Location Monitor
     * 
     */
    public void pauseMonitoring() {
        lml.generalLog("pause request from " + mCallback.hashCode());
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PAUSE));
    }

    /**
     * Resume Location Monitor
     * 
     * 
     * <h3>Description</h3>
     * If Location Monitor is paused, resume it to work as before
     * 
     * 
     * <h3>Restriction</h3>
     * <ul>
     * <li>if type is "TYPE_CYCLE" or "TYPE_HIKING", GPS must be on.</li>
     * </ul>
     * 
     * @throws UnsupportedOperationException when
     *         {@link com.samsung.location.monitor.LocationMonitor#TYPE_CYCLE} or
     *         {@link com.samsung.location.monitor.LocationMonitor#TYPE_HIKING} is set and GPS is
     *         off.
     * 
     */
    public void resumeMonitoring() throws UnsupportedOperationException {
        lml.generalLog("resume request from " + mCallback.hashCode());
        // mType is the type from the last handleStart, so this check uses the previous session's
        // type, even after a stop.
        if ((!eg.isGPSEnabled()) && (mType == TYPE_CYCLE || mType == TYPE_HIKING)) {
            throw new UnsupportedOperationException("GPS is off");
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_RESUME));
    }

    
    /**
     * Return if Location Monitor is activated or not
     * 
     * @return true if Location Monitor is activated or false. If the service is paused, it
     *         returns true as well.
     * 
     */
    public boolean isMonitoring() {
        // Paused sessions count as monitoring, because only NONE returns false.
        return mStatus != MonitoringStatus.NONE;
    }

    /**
     * Return if Location Monitor is paused or not
     * 
     * @return true if Location Monitor is paused or false.
     */
    public boolean isPaused() {
        return mStatus == MonitoringStatus.PAUSED;
    }

    private void handleStart(Bundle param) {
        // A second start while running, or while paused, is only logged, and its parameters are
        // dropped.
        if (mStatus != MonitoringStatus.NONE) {
            lml.generalLog("already started");
        } else {
            mType = param.getInt("type");
            mPServiceType = param.getInt("pType");
            isWearableConnected = param.getBoolean("wc");
            mUserWeight = param.getFloat("wei");

            // Arms only the start notification; see isStartMonitoringCalled.
            isStartMonitoringCalled = false;
            isResumeMonitoringCalled = true;

            // The new result gets a pedometer-provider Location, so mLastResult.location is never
            // null when the first tick runs.
            mLastResult = new LocationMonitorResult();
            mLastResult.location = new Location("PEDOMETER");
            // Maximum speed and altitude task result reset only here, not on resume.
            mMaxSpeed = 0;
            mAltitudeTaskResult = 0;

            start(false);
            lml.generalLog("LocationMonitor started : type=" + mType + "/WC="
                    + isWearableConnected + "/PT=" + mPServiceType);
        }
    }

    private void handleStop() {
        // Unlike the GPS-off path, a client stop does not call onStopMonitoring.
        if (mStatus == MonitoringStatus.NONE) {
            lml.generalLog("already stopped");
        } else {
            stop();
            mStatus = MonitoringStatus.NONE;
            lml.generalLog("LocationMonitor stopped");
            System.gc();
        }
    }

    private void handlePause() {
        if (mStatus == MonitoringStatus.NONE) {
            lml.generalLog("Wrong pause request : already stopped");
        } else if (mStatus == MonitoringStatus.PAUSED) {
            lml.generalLog("Wrong pause request : already paused");
        } else {
            // The engines are stopped but the settings and mLastResult are kept, so handleResume
            // can call start(true) with the same values.
            stop();
            mStatus = MonitoringStatus.PAUSED;
            lml.generalLog("LocationMonitor paused");
        }
    }

    private void handleResume() {
        if (mStatus != MonitoringStatus.PAUSED) {
            lml.generalLog("Wrong resume request : not paused");
        } else {
            // Arms only the resume notification; see isResumeMonitoringCalled.
            isStartMonitoringCalled = true;
            isResumeMonitoringCalled = false;

            start(true);
            lml.generalLog("LocationMonitor resumed : type=" + mType + "/WC="
                    + isWearableConnected + "/PT=" + mPServiceType);
        }
    }

    /**
     * Starts the engines for the current mType and sets the state. Both start and resume clear the
     * speed history, so smoothing restarts after a pause.
     */
    private void start(boolean isResume) {
        isLastResultHandled = true;
        mSpeedHistory.clear();

        boolean needPedometerWalkRun = false;
        // The pedometer runs for walk or run without a wearable, and for hiking, but only if the
        // device supports it.
        if (isWearableConnected == false && (mType == TYPE_WALK || mType == TYPE_RUN)) {
            needPedometerWalkRun = true;
        }
        boolean needPedometerHiking = false;
        if (mType == TYPE_HIKING) {
            needPedometerHiking = true;
        }

        if (isPedometerSupported == true && (needPedometerWalkRun || needPedometerHiking)) {
            ep.startEngine(mLastResult);
        }

        // Cycling and hiking always use GPS only. Walk or run starts in ALL_GPS_NOK until GPS
        // delivers data.
        if (mType == TYPE_CYCLE || mType == TYPE_HIKING) {
            mStatus = MonitoringStatus.GPS_ONLY;
        } else {
            if (isWearableConnected) {
                mStatus = MonitoringStatus.TRACK_ONLY;
            } else {
                mStatus = MonitoringStatus.ALL_GPS_NOK;
            }
        }

        // The second argument is true only in TRACK_ONLY mode.
        eg.startEngine(mType, (mStatus == MonitoringStatus.TRACK_ONLY), mPServiceType, mLastResult);

        // In TRACK_ONLY mode no tick is scheduled, because handleResultGPS forwards results
        // directly.
        if (mStatus != MonitoringStatus.TRACK_ONLY) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CALLBACK_GENERATE), 1000);
        }
    }

    private void stop() {
        eg.stopEngine();
        if (ep.isRunning() == true) {
            ep.stopEngine();
        }

        // Pending ticks and engine results are removed so nothing is delivered after a pause or
        // stop.
        mHandler.removeMessages(MSG_CALLBACK_GENERATE);
        mHandler.removeMessages(MSG_RESULT_GPS);
        mHandler.removeMessages(MSG_RESULT_PEDOMETER);
    }

    /**
     * Finishes a result copy, then sends it to the client. It smooths the speed, updates the
     * session maximum, derives the three paces, recomputes calories for cycling and hiking, and
     * merges stand-still time into flat time.
     */
    private void generateCallback(LocationMonitorResult result) {
        float speed = 0;

        mSpeedHistory.add(result.location.getSpeed());
        if (mSpeedHistory.size() > SMOOTHING_WINDOW) {
            mSpeedHistory.remove(0);
        }

        for (Float f : mSpeedHistory) {
            speed = speed + f.floatValue();
        }
        // The history is never empty here, because a value was just added.
        speed = speed / mSpeedHistory.size();
        result.location.setSpeed(speed);

        // The maximum speed also counts averageSpeed, so it is never below the average.
        float nowSpeed = Math.max(speed, result.averageSpeed);
        if (mMaxSpeed < nowSpeed) {
            mMaxSpeed = nowSpeed;
        }

        result.maxSpeed = mMaxSpeed;

        if (speed == 0) {
            result.pace = 0;
        } else {
            // Converts m/s to min/km: at 2.5 m/s, 1000 / (2.5 × 60) ≈ 6.67. A speed of zero gives
            // pace 0 instead of dividing by zero.
            result.pace = 1000 / (speed * 60);
        }

        if (mMaxSpeed == 0) {
            result.maxPace = 0;
        } else {
            result.maxPace = 1000 / (mMaxSpeed * 60);
        }

        if (result.averageSpeed == 0) {
            result.averagePace = 0;
        } else {
            result.averagePace = 1000 / (result.averageSpeed * 60);
        }

        float kcal = 0;
        // Cycling: weight × MET_CYCLE × (2 × incline + flat + 0.5 × decline). Incline 1000, flat
        // 2000, decline 1000 and weight 70 give 70 × 0.000341 × 4500 ≈ 107.4. For walk and run,
        // the pedometer's calorie value is kept.
        if (mType == TYPE_CYCLE) {
            kcal = result.inclineDistance * MET_CYCLE * MET_INCLINE_WEIGHT_CYCLE;
            kcal = kcal + result.flatDistance * MET_CYCLE;
            kcal = kcal + result.declineDistance * MET_CYCLE * MET_DECLINE_WEIGHT_CYCLE;
            result.consumedCalorie = kcal * mUserWeight;
        } else if (mType == TYPE_HIKING) {
            // Without a barometer, all hiking distance is rated as flat at MET_HIKING. With one,
            // the average incline and decline adjust the slope rates.
            if (isBarometerSupported == false) {
                kcal = kcal + result.flatDistance * MET_HIKING;
            } else {
                kcal = kcal
                        + result.inclineDistance
                        * (MET_WALK + (MET_INCLINE_WEIGHT_HIKING * mAverageIncline));
                kcal = kcal + result.flatDistance * MET_WALK;
                kcal = kcal
                        + result.declineDistance
                        * (MET_WALK - (MET_DECLINE_WEIGHT_HIKING * mAverageDecline));
            }

            result.consumedCalorie = kcal * mUserWeight;
        }

        // Done on the copy only, so standStillTime is added once per callback, not once per tick
        // in a row.
        result.flatTime = result.flatTime + result.standStillTime;
        isLastResultHandled = true;
        lml.resultLog(result, mCallback.hashCode(), mType, mPServiceType, isWearableConnected,
                isBarometerSupported, isPedometerSupported, mAltitudeTaskResult, "," + mStatus,
                mAverageIncline, mAverageDecline);
        mCallback.onDataChanged(result);
    }

    private void handleResultGPS(LocationMonitorResult gpsResult) {
        // In TRACK_ONLY mode, GPS results go to the client unchanged: there is no smoothing, no
        // pace and no calories.
        if (mStatus == MonitoringStatus.TRACK_ONLY) {
            mCallback.onDataChanged(gpsResult);
        } else {
            // Every field is copied except stepCount and consumedCalorie, which only the pedometer
            // path sets.
            mLastResult.location = new Location(gpsResult.location);
            mLastResult.totalDistance = gpsResult.totalDistance;
            mLastResult.inclineDistance = gpsResult.inclineDistance;
            mLastResult.declineDistance = gpsResult.declineDistance;
            mLastResult.flatDistance = gpsResult.flatDistance;
            mLastResult.inclineTime = gpsResult.inclineTime;
            mLastResult.declineTime = gpsResult.declineTime;
            mLastResult.flatTime = gpsResult.flatTime;
            mLastResult.standStillTime = gpsResult.standStillTime;
            mLastResult.averageSpeed = gpsResult.averageSpeed;
            mLastResult.maxAltitude = gpsResult.maxAltitude;
            mLastResult.minAltitude = gpsResult.minAltitude;
            isLastResultHandled = false;
        }
    }

    private void handleResultPedometer(LocationMonitorResult pedometerResult) {
        float speed = 0;
        speed = pedometerResult.location.getSpeed();
        // The pedometer speed always goes to the GPS engine, in every mode.
        eg.inputPedometerSpeed(speed);

        // In GPS_ONLY mode (cycling and hiking), pedometer data does not reach the result.
        if (mStatus != MonitoringStatus.GPS_ONLY) {

            // This guards only the case where mLastResult.location is null.
            if (mLastResult.location == null) {
                mLastResult.location = pedometerResult.location;
            }

            // Only while GPS has no fix does the pedometer supply time, provider, speed and
            // distances. The merged result is then passed back to the GPS engine.
            if (mStatus == MonitoringStatus.ALL_GPS_NOK) {
                mLastResult.location.setTime(pedometerResult.location.getTime());
                mLastResult.location.setProvider(pedometerResult.location.getProvider());
                mLastResult.location.setSpeed(speed);
                mLastResult.totalDistance = pedometerResult.totalDistance;
                mLastResult.flatDistance = pedometerResult.flatDistance;
                mLastResult.flatTime = pedometerResult.flatTime;
                mLastResult.standStillTime = pedometerResult.standStillTime;
                mLastResult.averageSpeed = pedometerResult.averageSpeed;
                eg.inputPedometerResult(mLastResult);
                isLastResultHandled = false;
            }

            // The step count and calories always come from the pedometer. For cycling and hiking,
            // generateCallback replaces the calories.
            mLastResult.stepCount = pedometerResult.stepCount;
            mLastResult.consumedCalorie = pedometerResult.consumedCalorie;
        }
    }
}
