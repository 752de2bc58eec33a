/*
 * Turns readings from the motion SDK's pedometer into LocationMonitorResult updates that continue
 * totals carried over from earlier results. After construction the work runs through mHandler.
 * startEngine posts a start that seeds baselines and begins two one-second loops, one asking the
 * pedometer to refresh and one reading the latest values, and stopEngine ends both loops. The
 * listener stores each reading in the mLast fields, and handlePedometerInfo turns them into
 * cumulative steps, calories, distance and times for the callback. inputGPSResult rebases the
 * distance and time totals whenever a GPS result arrives.
 */
package com.samsung.location.monitor;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;

public class EnginePedometer {
	
	private static final int MSG_START = 1;
	private static final int MSG_PEDOMETER_UPDATE = 2;
	private static final int MSG_PEDOMETER_READ = 3;
	private static final int MSG_STOP = 4;
	
	private Smotion smo = new Smotion();
	private SmotionPedometer smp = null;
	
	private LocationMonitorCallback mCallback;
	
	private boolean isPedometerSupported = false;
	private boolean isRunning = false;
	private boolean isStartedMonitoring = false;
	
	/**
	 * Latest pedometer values, written by the listener and read by each one-second read.
	 */
	private long mLastCount = 0;
	private double mLastDistance = 0.;
	private double mLastSpeed = 0.;
	private double mLastCalorie = 0.;
	
	/**
	 * Baselines from the first nonzero reading after start; subtracting them leaves the gain since
	 * start, which is added to mPrevStepCount and mPrevCalorie.
	 */
	private long mInitialStepCount = 0;
	private float mInitialCalorie = 0;
	private int mPrevStepCount = 0;
	private float mPrevCalorie = 0;
	private long mPrevTime = 0;
	/**
	 * Pedometer distance at the start of the current section; zero means the next read takes the
	 * current distance as the new baseline.
	 */
	private double mSectionInitalDistance = 0.;
	private long mStandStillTime = 0;
	private long mFlatTime = 0;
	
	/**
	 * Totals copied from the starting or latest GPS result, onto which pedometer increments are
	 * added.
	 */
	private float mTotalDistanceFromGPS = 0;
	private float mFlatDistanceFromGPS = 0;
	private long mFlatTimeFromGPS = 0;
	private long mInclineTimeFromGPS = 0;
	private long mDeclineTimeFromGPS = 0;
	private long mStandStillTimeFromGPS = 0;
	
	public EnginePedometer(Context context, LocationMonitorCallback callback) {
		mCallback = callback;
		try {
			smo.initialize(context);
			// smp is created only when isFeatureEnabled(1) is true, and startEngine and stopEngine
			// post nothing otherwise, so the handler never reaches smp while it is null.
			isPedometerSupported = smo.isFeatureEnabled(1);
		} catch (SsdkUnsupportedException e) {
			isPedometerSupported = false;
		}
		
		if (isPedometerSupported)
			smp = new SmotionPedometer(Looper.myLooper(), smo);
	}
	
	public boolean isPedometerSupported() {
		return isPedometerSupported;
	}
	
	/**
	 * Wraps prevResult in a new LocationMonitorResult and defers initialization to the handler.
	 */
	public void startEngine(LocationMonitorResult prevResult) {
		if (isPedometerSupported)
			mHandler.sendMessage(mHandler.obtainMessage(MSG_START, new LocationMonitorResult(prevResult)));
	}
	
	public void stopEngine() {
		if (isPedometerSupported)
			mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP));
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * Marks monitoring as started so a later read does not fire onStartMonitoring, and clears the
	 * section state so pedometer distance and time build on these GPS totals; step and calorie
	 * baselines are kept.
	 */
	public void inputGPSResult(LocationMonitorResult result) {
		if (!isStartedMonitoring)
			isStartedMonitoring = true;
		
		mPrevTime = 0;
		mSectionInitalDistance = 0.;
		mStandStillTime = 0;
		mFlatTime = 0;
		
		mTotalDistanceFromGPS = result.totalDistance;
		mFlatDistanceFromGPS = result.flatDistance;
		mFlatTimeFromGPS = result.flatTime;
		mInclineTimeFromGPS = result.inclineTime;
		mDeclineTimeFromGPS = result.declineTime;
		mStandStillTimeFromGPS = result.standStillTime;
	}
	
	private void initializeParameter(LocationMonitorResult result) {
		isStartedMonitoring = false;
		
		mInitialStepCount = 0;
		mInitialCalorie = 0;
		
		mPrevStepCount = result.stepCount;
		mPrevCalorie = result.consumedCalorie;
		mPrevTime = 0;
		mSectionInitalDistance = 0.;
		mStandStillTime = 0;
		mFlatTime = 0;
		
		mTotalDistanceFromGPS = result.totalDistance;
		mFlatDistanceFromGPS = result.flatDistance;
		mFlatTimeFromGPS = result.flatTime;
		mInclineTimeFromGPS = result.inclineTime;
		mDeclineTimeFromGPS = result.declineTime;
		mStandStillTimeFromGPS = result.standStillTime;
	}
	
	private void handlePedometerInfo() {
		long currentTime = System.currentTimeMillis();
		long currentStepCount = mLastCount;
		double currentDistance = mLastDistance;
		float currentSpeed = (float) mLastSpeed;
		float currentCalorie = (float) mLastCalorie;
		
		if (!isStartedMonitoring) {
			mCallback.onStartMonitoring();
			isStartedMonitoring = true;
		}

		if (mPrevTime == 0)
			mPrevTime = currentTime;
		
		// After start or a GPS result mPrevTime is reset, so the first read adds zero; later reads
		// add about 1000 ms to stand-still time when speed is 0 and to flat time otherwise.
		float timeDiff = currentTime - mPrevTime;
		if (currentSpeed == 0)
			mStandStillTime += timeDiff;
		else
			mFlatTime += timeDiff;
		mPrevTime = currentTime;
		
		// Example: with prevResult.stepCount 120 and a first reading of 500, a later reading of
		// 530 reports 530 - 500 + 120 = 150 steps. A reading of 0 leaves the baseline unset until
		// a nonzero value arrives.
		if (mInitialStepCount == 0)
			mInitialStepCount = currentStepCount;
		
		if (mSectionInitalDistance == 0.)
			mSectionInitalDistance = currentDistance;
		
		if (mInitialCalorie == 0)
			mInitialCalorie = currentCalorie;
		
		LocationMonitorResult result = new LocationMonitorResult();
		result.location = new Location("PEDOMETER");
		result.location.setTime(currentTime);
		// pedometer speed is in km/h, Location expects m/s
		result.location.setSpeed(currentSpeed / 3.6f);
		result.totalDistance = mTotalDistanceFromGPS + (float) (currentDistance - mSectionInitalDistance);
		result.flatDistance = mFlatDistanceFromGPS + (float) (currentDistance - mSectionInitalDistance);
		result.flatTime = mFlatTimeFromGPS + mFlatTime;
		result.standStillTime = mStandStillTimeFromGPS + mStandStillTime;
		// Incline and decline time come only from GPS. Example: distance 50 over 25000 gives 50 *
		// 1000 / 25000 = 2.0; with a total of zero, averageSpeed is not set here.
		long totalTime = result.flatTime + mInclineTimeFromGPS + mDeclineTimeFromGPS + result.standStillTime;
		if (totalTime != 0)
			result.averageSpeed = (result.totalDistance * 1000.f) / totalTime;
		result.stepCount = (int) (currentStepCount - mInitialStepCount) + mPrevStepCount;
		result.consumedCalorie = currentCalorie - mInitialCalorie + mPrevCalorie;
		
		mCallback.onDataChanged(result);
	}
	
	private SmotionPedometer.ChangeListener mPedoListener = new SmotionPedometer.ChangeListener() {

		@Override
		public void onChanged(SmotionPedometer.Info info) {
			
			// Readings before MSG_START sets isRunning, or after MSG_STOP clears it, are dropped.
			if (isRunning && info != null) {
				mLastCount = info.getCount(0);
				mLastDistance = info.getDistance();
				mLastSpeed = info.getSpeed();
				mLastCalorie = info.getCalorie();
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the constructing thread's looper, so every message is
	 * handled there.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == MSG_START) {
				initializeParameter((LocationMonitorResult) msg.obj);
				smp.start(mPedoListener);
				// Refresh runs at 500 ms and then every second, and reads run at 1000 ms and then
				// every second, so each read comes about half a second after a refresh.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PEDOMETER_UPDATE), 500L);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PEDOMETER_READ), 1000L);
				isRunning = true;
			} else if (msg.what == MSG_PEDOMETER_UPDATE) {
				smp.updateInfo();
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PEDOMETER_UPDATE), 1000L);
			} else if (msg.what == MSG_PEDOMETER_READ) {
				handlePedometerInfo();
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PEDOMETER_READ), 1000L);
			} else if (msg.what == MSG_STOP) {
				// Removing the pending messages ends both loops; a later MSG_START reseeds the
				// baselines and restarts them.
				isRunning = false;
				smp.stop();
				mHandler.removeMessages(MSG_PEDOMETER_UPDATE);
				mHandler.removeMessages(MSG_PEDOMETER_READ);
			}
		}
	};
}
