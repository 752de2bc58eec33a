/*
 * Tracks an activity from GPS fixes, optionally refined by the barometer, and reports distance,
 * speed, altitude and slope statistics through InternalCallback. Public calls and the location and
 * sensor listeners only post messages to mHandler, so all accumulated state is read and changed on
 * the handler's thread in message order. startEngine must come first: MSG_START resets or restores
 * the totals and registers the listeners, and isRunnging then lets listener events through until
 * MSG_STOP. Each fix goes through handleLocation, which filters the step distance, shifts a
 * ten-fix window, classifies the step as incline, decline or flat and emits a
 * LocationMonitorResult; with a barometer it first waits for an AltitudeTask reference altitude.
 */
package com.samsung.location.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class EngineGPS {

	/**
	 * Message codes for mHandler; each public entry point or listener event becomes one of these
	 * so that state changes happen on the handler's thread.
	 */
	private static final int MSG_START = 1;
	private static final int MSG_LOCATION_CHANGED = 2;
	private static final int MSG_PRESSURE_CHANGED = 3;
	private static final int MSG_PEDOMETER_DATA = 4;
	private static final int MSG_GPS_DISABLED = 5;
	private static final int MSG_STOP = 6;
	
	/**
	 * States of the reference-altitude lookup held in mTaskStatus; only TASK_NONE, TASK_TRYING and
	 * any finished state change the flow in handleLocation.
	 */
	private static final int TASK_NONE = 0;
	private static final int TASK_TRYING = 1;
	private static final int TASK_SUCCESS = 2;
	private static final int TASK_ERROR_URL = 3;
	private static final int TASK_ERROR_CON = 4;
	private static final int TASK_ERROR_XPP = 5;
	private static final int TASK_ERROR_RESULT = 6;
	private static final int TASK_ERROR_PSERVICE = 7;
	private static final int TASK_ERROR_UNKNOWN = 8;
	
	
	private static final float SPEED_THRESHOLD_WALK = (float) 2.5;		// 9.0 km/h
	private static final float SPEED_THRESHOLD_HIKING = (float) 2.5;	// 9.0 km/h
	private static final float SPEED_THRESHOLD_RUN = (float) 7.5; 		// 27 km/h
	private static final float SPEED_THRESHOLD_CYCLE = (float) 25;		// 90 km/h
	
	/**
	 * Compared against the atan2 angle computed in calculate3D, so it is kept in radians.
	 */
	private static final float INCLINATION_THRESHOLD = (float) Math.toRadians(2.28);
	
	/**
	 * Minimum 2D distance in metres across the window before a slope is computed; shorter windows
	 * count as flat.
	 */
	private static final int DISTANCE_THRESHOLD = 5;
	private static final int DISTANCE_HISTORY_SIZE = 3;
	/**
	 * Number of GPS fixes kept in the sliding window, and number of barometer sub-windows kept
	 * alongside them.
	 */
	private static final int TIME_WINDOW_SIZE = 10;
	private static final int GPS_ALTI_HISTORY_SIZE = 10;
	/**
	 * Without a barometer, min and max altitude are only tracked once this many milliseconds have
	 * passed since the first fix.
	 */
	private static final int GPS_ALTI_INIT_PERIOD = 1000 * 60;	// 1min
	
	private InternalCallback mCallback;
	private AltitudeTask at;
	
	private boolean isBarometerSupported;
	private boolean isRunnging = false;
	/**
	 * Activity type; getFilteredDistance maps 1 to the walk limit, 2 to run, 3 to cycle and 4 to
	 * hiking.
	 */
	private int mType = 1;
	private int mPServiceType = 14;
	private int mTaskStatus = TASK_NONE;
	
	private LocationManager lm;
	private SensorManager sm;
	
	/**
	 * True before the first fix of a session and after MSG_GPS_DISABLED; while true, pressure
	 * samples are not buffered and the next fix is handled as a return from shade.
	 */
	private boolean isGPSDisabled = true;
	private Location mLastLoc = null;
	private long mInitialTime = 0;
	
	private float mInitialPressure = 0;
	private float mInitialPServiceAltitude = 0;
	private float mInitialGpsAltitude = 0;
	private float mInitialBarometerAltitude = 0;
	
	/**
	 * Running sum of mDist2DWindow, updated in shiftWindow instead of being re-summed each fix.
	 */
	private float mWindowDistance2D = 0;
	
	private float mCurrentPressure = 0;
	private float mPedometerSpeed = 0;
	private float mAverageIncline = 0;
	private float mAverageDecline = 0;
	
	/**
	 * Holds recent per-fix speeds in m/s (at most DISTANCE_HISTORY_SIZE), used to replace
	 * implausible jumps.
	 */
	private ArrayList<Float> mDistanceHistory = new ArrayList<Float>();
	private ArrayList<Float> mDist2DWindow = new ArrayList<Float>();
	private ArrayList<Long> mGpsTimeWindow = new ArrayList<Long>();
	/**
	 * Parallel to mAltiWindow and mGpsTimeWindow: slot i holds the pressure sample times collected
	 * between fix i-1 and fix i.
	 */
	private ArrayList<LinkedList<Long>> mBaroTimeWindow = 
			new ArrayList<LinkedList<Long>>();
	private ArrayList<LinkedList<Float>> mAltiWindow = 
			new ArrayList<LinkedList<Float>>();
	/**
	 * Samples gathered since the last fix; shiftWindow copies them into the windows and clears
	 * them.
	 */
	private LinkedList<Long> mLastBaroTimeSubWindow = new LinkedList<Long>();
	private LinkedList<Float> mLastAltiSubWindow = new LinkedList<Float>();
	/**
	 * Last GPS_ALTI_HISTORY_SIZE raw GPS altitudes, smoothed by median when no barometer exists.
	 */
	private LinkedList<Float> mGpsAltiHistory = new LinkedList<Float>();
	
	private float mTotalDistance = 0;
	private float mInclineDistance = 0;
	private float mDeclineDistance = 0;
	private float mFlatDistance = 0;
	private long mInclineTime = 0;
	private long mDeclineTime = 0;
	private long mFlatTime = 0;
	private long mStandStillTime = 0;
	private float mMaxAltitude = 0;
	private float mMinAltitude = 0;
	
	/**
	 * In track mode fixes are passed through untouched and the barometer is not registered.
	 */
	private boolean trackMode = false;
	
	/**
	 * Whether a pressure sensor exists is fixed here and decides, for the whole object's life,
	 * which altitude path handleLocation uses.
	 */
	public EngineGPS(Context context, InternalCallback callback) {
		mCallback = callback;
		lm = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		isBarometerSupported = sm.getDefaultSensor(
				Sensor.TYPE_PRESSURE) != null;
	}
	
	public boolean isBarometerSupported() {
		return isBarometerSupported;
	}
	
	/**
	 * Packs the arguments into a Bundle so initialization runs on the handler's thread; a resume
	 * carries only distance, flat time, stand-still time and altitude extremes, so incline and
	 * decline totals restart at zero.
	 */
	public void startEngine(int type, boolean track, int pType, 
			LocationMonitorResult prevResult) {
		Bundle param = new Bundle();
		param.putInt("type", type);
		param.putBoolean("track", track);
		param.putInt("pType", pType);
		// A previous result whose location time is 0 means a fresh session; any other time
		// restores totals.
		boolean isResume = prevResult.location.getTime() != 0;
		param.putBoolean("isResume", isResume);
		
		if (isResume) {
			param.putFloat("totalDistance", prevResult.totalDistance);
			param.putFloat("flatDistance", prevResult.flatDistance);
			param.putLong("flatTime", prevResult.flatTime);
			param.putLong("standStillTime", prevResult.standStillTime);
			param.putFloat("maxAltitude", prevResult.maxAltitude);
			param.putFloat("minAltitude", prevResult.minAltitude);
		}
		
		mHandler.sendMessage(mHandler.obtainMessage(MSG_START, param));
	}
	
	public void stopEngine() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP));
	}
	
	public boolean isGPSEnabled() {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Pedometer totals are dropped while stopped; when running they overwrite the engine's totals
	 * on the handler thread.
	 */
	public void inputPedometerResult(LocationMonitorResult result) {
		if (isRunnging) {
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_PEDOMETER_DATA, result));
		}
	}
	
	/**
	 * Written directly rather than through the handler; handleLocation reads it to decide whether
	 * the user is moving even when GPS reports speed 0.
	 */
	public void inputPedometerSpeed(float speed) {
		mPedometerSpeed = speed;
	}
	
	public void setGpsDisabled() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GPS_DISABLED));
	}
	
	public static interface InternalCallback {
		public void onStartMonitoring();
		public void onStopMonitoring();
		public void onDataChanged(LocationMonitorResult result, 
				float averageIncline, float averageDecline);
		public void onAltitudeTaskFinished(int result);
	}
	
	private AltitudeTask.Callback mAltitudeCallback = new AltitudeTask.Callback() {
		
		@Override
		public void onAltitudeChanged(float altitude) {
			// The reference altitude and the barometer altitude at that moment are both stored, so
			// later fixes add only the barometric change to the reference.
			if (isRunnging == true) {
				mInitialPServiceAltitude = altitude;
				mInitialBarometerAltitude = SensorManager.getAltitude(
						SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 
						mCurrentPressure);
				
				// An altitude of Float.MAX_VALUE marks the lookup as TASK_ERROR_RESULT; any other
				// value marks TASK_SUCCESS. Either way handleLocation stops waiting.
				if (altitude == Float.MAX_VALUE) {
					mTaskStatus = TASK_ERROR_RESULT;
				} else if (altitude == Float.MAX_VALUE) {
					mTaskStatus = TASK_ERROR_URL;
				} else if (altitude == Float.MAX_VALUE) {
					mTaskStatus = TASK_ERROR_CON;
				} else if (altitude == Float.MAX_VALUE) {
					mTaskStatus = TASK_ERROR_XPP;
				} else if (altitude == Float.MAX_VALUE) {
					mTaskStatus = TASK_ERROR_PSERVICE;
				} else if (altitude == Float.MAX_VALUE) {
					mTaskStatus = TASK_ERROR_UNKNOWN;
				} else {
					mTaskStatus = TASK_SUCCESS;
				}
				
				mCallback.onAltitudeTaskFinished(mTaskStatus);
			}
		}
	};
	
	private LocationListener mLocListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			// Losing GPS ends monitoring only for types 3 and 4 or in track mode; other types keep
			// running and the pedometer path supplies data.
			if ((mType == 3 || mType == 4 || trackMode) &&
					provider.equals(LocationManager.GPS_PROVIDER)) {
				mCallback.onStopMonitoring();
			}
		}
		
		@Override
		public void onLocationChanged(Location loc) {
			if (isRunnging == true) {
				// The fix time is replaced by wall-clock time, the same clock used for pressure
				// samples, and a copy is posted so the handler works on its own object.
				loc.setTime(System.currentTimeMillis());
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_LOCATION_CHANGED, new Location(loc)));
			}
		}
	};
	
	private SensorEventListener mSensorListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (isRunnging == true) {
				Bundle data = new Bundle();
				data.putLong("time", System.currentTimeMillis());
				data.putFloat("pressure", event.values[0]);
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_PRESSURE_CHANGED, data));
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing EngineGPS, so that
	 * thread must have one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_START) {
				initializeParameter((Bundle) msg.obj);
				// MSG_START is not removed by MSG_STOP, so a start posted after a stop still runs
				// in order.
				if (!trackMode && isBarometerSupported) {
					sm.registerListener(mSensorListener, sm.getDefaultSensor(
							Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_FASTEST);
				}
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						0, 0, mLocListener);
				isRunnging = true;
			}
			else if (msg.what == MSG_LOCATION_CHANGED) {
				if (trackMode) {
					LocationMonitorResult result = new LocationMonitorResult();
					result.location = (Location) msg.obj;
					mCallback.onDataChanged(result, mAverageIncline, mAverageDecline);
				} else {
					handleLocation((Location) msg.obj);
				}
			}
			else if (msg.what == MSG_PRESSURE_CHANGED) {
				Bundle data = (Bundle) msg.obj;
				mCurrentPressure = data.getFloat("pressure");
				// Altitude samples for the slope fit are buffered only while GPS fixes are
				// arriving, but mCurrentPressure is always refreshed.
				if (!isGPSDisabled) {
					mLastBaroTimeSubWindow.add(data.getLong("time"));
					mLastAltiSubWindow.add(SensorManager.getAltitude(
							SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 
							mCurrentPressure));
				}
			}
			else if (msg.what == MSG_PEDOMETER_DATA) {
				LocationMonitorResult resultFromPedometer = 
						(LocationMonitorResult) msg.obj;
				// Pedometer totals replace the GPS totals wholesale; handleLocation cancels
				// pending pedometer messages so a queued one cannot overwrite fresher GPS totals.
				mTotalDistance = resultFromPedometer.totalDistance;
				mFlatDistance = resultFromPedometer.flatDistance;
				mFlatTime = resultFromPedometer.flatTime;
				mStandStillTime = resultFromPedometer.standStillTime;
			}
			else if (msg.what == MSG_GPS_DISABLED) {
				isGPSDisabled = true;
			}
			else if (msg.what == MSG_STOP) {
				isRunnging = false;
				
				lm.removeUpdates(mLocListener);
				if (!trackMode && isBarometerSupported) {
					sm.unregisterListener(mSensorListener);
				}
				// Drops events already queued before the stop so none is processed with the
				// listeners removed.
				mHandler.removeMessages(MSG_LOCATION_CHANGED);
				mHandler.removeMessages(MSG_PRESSURE_CHANGED);
				mHandler.removeMessages(MSG_PEDOMETER_DATA);
				mHandler.removeMessages(MSG_GPS_DISABLED);
			}
		};
	};
	
	/**
	 * A resume restores the carried totals and keeps a finished altitude lookup, resetting only
	 * one still marked as trying so it is started again.
	 */
	private void initializeParameter(Bundle param) {
		boolean isResume = param.getBoolean("isResume");
		if (isResume) {
			mTotalDistance = param.getFloat("totalDistance");
			mFlatDistance = param.getFloat("flatDistance");
			mFlatTime = param.getLong("flatTime");
			mStandStillTime = param.getLong("standStillTime");
			mMaxAltitude = param.getFloat("maxAltitude");
			mMinAltitude = param.getFloat("minAltitude");
			
			if (mTaskStatus == TASK_TRYING) {
				mTaskStatus = TASK_NONE;
			}
		} else {
			mTaskStatus = TASK_NONE;
			mInitialPressure = 0;
			mInitialPServiceAltitude = 0;
			mInitialBarometerAltitude = 0;
			
			mTotalDistance = 0;
			mInclineDistance = 0;
			mDeclineDistance = 0;
			mFlatDistance = 0;
			mInclineTime = 0;
			mDeclineTime = 0;
			mFlatTime = 0;
			mStandStillTime = 0;
			mAverageIncline = 0;
			mAverageDecline = 0;
			mMaxAltitude = 0;
			mMinAltitude = 0;
		}
		
		mType = param.getInt("type");
		mPServiceType = param.getInt("pType");
		trackMode = param.getBoolean("track");
		
		// Every start, resumed or not, begins with no last fix and empty windows, so the first fix
		// is treated as a session start.
		isGPSDisabled = true;
		
		mLastLoc = null;
		mInitialTime = 0;
		mInitialGpsAltitude = 0;
		
		mCurrentPressure = 0;
		mPedometerSpeed = 0;
		
		mDistanceHistory = new ArrayList<Float>();
		mGpsTimeWindow = new ArrayList<Long>();
		mBaroTimeWindow = new ArrayList<LinkedList<Long>>();
		mAltiWindow = new ArrayList<LinkedList<Float>>();
		mLastBaroTimeSubWindow = new LinkedList<Long>();
		mLastAltiSubWindow = new LinkedList<Float>();
		
		mDist2DWindow = new ArrayList<Float>();
		mGpsAltiHistory = new LinkedList<Float>();
		mWindowDistance2D = 0;
	}
	
	/**
	 * Turns one fix into updated totals and a LocationMonitorResult; mLastLoc is set at the end,
	 * so every step measures against the previous fix.
	 */
	private void handleLocation(Location currentLoc) {
		// With a barometer, no fix is used until a pressure sample exists and the reference
		// altitude lookup has finished; the first usable fix only starts the lookup.
		if (isBarometerSupported) {
			if (mCurrentPressure == 0) {
				return;
			} else if (mTaskStatus == TASK_NONE) {
				mTaskStatus = TASK_TRYING;
				at = new AltitudeTask(mAltitudeCallback);
				mInitialPressure = mCurrentPressure;
				at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPServiceType, 
						currentLoc.getLatitude(), currentLoc.getLongitude(), 
						mInitialPressure);
				return;
			} else if (mTaskStatus == TASK_TRYING) {
				return;
			}
		}
		
		// GPS data supersedes queued pedometer totals and any pending disable notice.
		mHandler.removeMessages(MSG_PEDOMETER_DATA);
		mHandler.removeMessages(MSG_GPS_DISABLED);
		long currentTime = currentLoc.getTime();
		// The first fix only sets the baseline and announces the start; no result is emitted for
		// it.
		if (mLastLoc == null) {
			initializeWindowParameter();
			mInitialTime = currentTime;
			mInitialGpsAltitude = (float) currentLoc.getAltitude();
			mCallback.onStartMonitoring();
			isGPSDisabled = false;
		} else {
			// A fix after GPS was disabled is a return from shade: types 1 and 2 restart the
			// windows and add no distance, since the gap is covered by the pedometer.
			boolean fromShade = false;
			if (isGPSDisabled) {
				isGPSDisabled = false;
				fromShade = true;
				if (mType == 2 || mType == 1) {
					initializeWindowParameter();
				}
			}
			
			float dist = 0;
			// Either GPS or pedometer speed above zero counts as moving; only moving steps add
			// distance or slope time.
			boolean isMoving = currentLoc.getSpeed() > 0 || mPedometerSpeed > 0;
			boolean isDistCalEnabled = (mType == 3 || mType == 4 || !fromShade);
			if (isDistCalEnabled) {
				if (isMoving) {
					dist = getFilteredDistance(currentLoc);
				}
				
				shiftWindow(currentTime, dist);
				if (isMoving) {
					calculate3D(currentTime);
				}
			}
			
			// Stand-still time grows by the gap since the previous fix, except on the first fix
			// back from shade.
			if (!fromShade && !isMoving) {
				mStandStillTime += (currentTime - mLastLoc.getTime());
			}
			
			LocationMonitorResult result = new LocationMonitorResult();
			result.location = new Location(currentLoc);
			// Barometer path: displayed altitude is the reference plus the barometric change, e.g.
			// reference 100 m, baro altitude 50 m then 53 m gives 103 m.
			if (isBarometerSupported) {
				float currentBarometerAltitude = SensorManager.getAltitude(
						SensorManager.PRESSURE_STANDARD_ATMOSPHERE, mCurrentPressure);
				if (mTaskStatus == TASK_SUCCESS) {
					result.location.setAltitude(mInitialPServiceAltitude +
							(currentBarometerAltitude - mInitialBarometerAltitude));
				} else {
					result.location.setAltitude(mInitialGpsAltitude +
							(currentBarometerAltitude - mInitialBarometerAltitude));
				}
			} else {
				insertAltiHistory((float) currentLoc.getAltitude());
				result.location.setAltitude(
						medianOfAltiHistory(mGpsAltiHistory));
			}
			// GPS reported no speed, so speed is derived from the filtered distance in m/s; e.g. 5
			// m over 2000 ms gives 2.5 m/s.
			if (currentLoc.getSpeed() == 0 && currentTime != mLastLoc.getTime()) {
				float distSpeed = 1000 * dist / (currentTime - mLastLoc.getTime());
				result.location.setSpeed(distSpeed);
			} else {
				// Otherwise the reported speed is capped at the type's limit.
				float limitSpeed = SPEED_THRESHOLD_WALK;
				if (mType == 2)
					limitSpeed = SPEED_THRESHOLD_RUN;
				else if (mType == 3)
					limitSpeed = SPEED_THRESHOLD_CYCLE;
				else if (mType == 4)
					limitSpeed = SPEED_THRESHOLD_HIKING;
				
				if (currentLoc.getSpeed() > limitSpeed) {
					result.location.setSpeed(limitSpeed);
				}
			}
			
			result.totalDistance = mTotalDistance;
			result.inclineDistance = mInclineDistance;
			result.declineDistance = mDeclineDistance;
			result.flatDistance = mFlatDistance;
			result.inclineTime = mInclineTime;
			result.declineTime = mDeclineTime;
			result.flatTime = mFlatTime;
			result.standStillTime = mStandStillTime;
			
			// Min and max start from the first counted altitude; 0 for both means not yet set.
			if (isBarometerSupported || 
					(currentTime - mInitialTime >= GPS_ALTI_INIT_PERIOD)) {
				if (mMaxAltitude == 0 && mMinAltitude == 0) {
					mMaxAltitude = (float) result.location.getAltitude();
					mMinAltitude = mMaxAltitude;
				} else {
					if (mMaxAltitude < result.location.getAltitude())
						mMaxAltitude = (float) result.location.getAltitude();
					if (mMinAltitude > result.location.getAltitude())
						mMinAltitude = (float) result.location.getAltitude();
				}
			}
			result.maxAltitude = mMaxAltitude;
			result.minAltitude = mMinAltitude;
			
			// Times are in milliseconds, hence the factor 1000: 600 m over 300000 ms gives 2 m/s.
			long totalTime = result.inclineTime + result.declineTime + 
					result.flatTime + result.standStillTime;
			if (totalTime != 0) {
				result.averageSpeed = 1000 * mTotalDistance / totalTime;
			}
			
			mCallback.onDataChanged(result, mAverageIncline, mAverageDecline);
		}
		
		mLastLoc = currentLoc;
	}
	
	/**
	 * Bounded FIFO: the oldest altitude is dropped once GPS_ALTI_HISTORY_SIZE entries are held.
	 */
	private void insertAltiHistory(float gpsAlti) {
		if (mGpsAltiHistory.size() == GPS_ALTI_HISTORY_SIZE) {
			mGpsAltiHistory.removeFirst();
		}
		mGpsAltiHistory.addLast(gpsAlti);
	}
	
	/**
	 * Sorts a copy so the history keeps arrival order; handleLocation inserts before calling, so
	 * the list is never empty here.
	 */
	private float medianOfAltiHistory(LinkedList<Float> gpsAltiHistory) {
		LinkedList<Float> sortedGpsAltiHistory = 
				(LinkedList<Float>) gpsAltiHistory.clone();
		Collections.sort(sortedGpsAltiHistory);
		int index = gpsAltiHistory.size() / 2;
		float result;
		// Even counts average the two middle values: 3, 1, 2, 4 sorts to 1, 2, 3, 4 and gives 2.5.
		if(gpsAltiHistory.size() % 2 == 0){
			result = (sortedGpsAltiHistory.get(index-1) + 
					sortedGpsAltiHistory.get(index))/2;
		}
		else {
			result = sortedGpsAltiHistory.get(index);
		}
		return result;
	}
	
	private void initializeWindowParameter() {
		mGpsTimeWindow.clear();
		mDist2DWindow.clear();
		mBaroTimeWindow.clear();
		mAltiWindow.clear();
		mLastAltiSubWindow.clear();
		mLastBaroTimeSubWindow.clear();
	}
	
	/**
	 * Returns the distance in metres since mLastLoc, replacing jumps faster than the type's speed
	 * limit; the time gap is in seconds.
	 */
	private float getFilteredDistance(Location currentLoc) {
		float dist = currentLoc.distanceTo(mLastLoc);
		float timeDiff = (float)(currentLoc.getTime() - mLastLoc.getTime()) / 1000.0f;
		float maxDist = 0;
		
		// Any other type leaves maxDist at 0, so every positive distance is treated as a jump.
		if (mType == 1) {
			maxDist = SPEED_THRESHOLD_WALK * timeDiff;
		} else if (mType == 2) {
			maxDist = SPEED_THRESHOLD_RUN * timeDiff;
		} else if (mType == 3) {
			maxDist = SPEED_THRESHOLD_CYCLE * timeDiff;
		} else if (mType == 4) {
			maxDist = SPEED_THRESHOLD_HIKING * timeDiff;
		}
		
		// A jump is replaced by mean recent speed times the gap; e.g. walking, 2 s gap, limit 5 m,
		// raw 12 m, history 1.0, 1.5, 2.0 gives 3 m.
		if (dist > maxDist) {
			if (!mDistanceHistory.isEmpty()) {

				float sum = 0;
				
				for (Float entity: mDistanceHistory)
					sum += entity.floatValue();
				
				dist = (sum / mDistanceHistory.size()) * timeDiff;
			} else {
				dist = maxDist;
			}
		}
		
		// The accepted step's speed is recorded; with a zero time gap the GPS speed is used to
		// avoid dividing by zero.
		if (mDistanceHistory.size() == DISTANCE_HISTORY_SIZE)
			mDistanceHistory.remove(0);
		if (timeDiff == 0)
			mDistanceHistory.add(currentLoc.getSpeed());
		else
			mDistanceHistory.add(dist / timeDiff);
		
		return dist;
	}

	/**
	 * Adds the latest 2D step as a 3D distance and books its time (ms) as incline, decline or flat
	 * from the window's slope; without a barometer every step is flat.
	 */
	private void calculate3D(long currentTime) {
		float inclinationXY = 0;
		float del_distance3D = 0;
		float gradient = 0;
		float timeDiff = currentTime - mLastLoc.getTime();
		float del_distance2D;

		if (!mGpsTimeWindow.isEmpty()) {
			float slope;
			
			if (isBarometerSupported) {
				slope = getInclinationTY(mBaroTimeWindow, mAltiWindow);
				// Window span in ms times slope in m/s, scaled to seconds, gives the height change
				// in metres; e.g. 9000 ms at 0.1 m/s is 0.9 m.
				float windowAltitude = (mGpsTimeWindow.get(mGpsTimeWindow.size() - 1) - 
						mGpsTimeWindow.get(0)) * slope * 0.001f;
				// Over 20 m that is gradient 0.045, about 2.58 degrees, which is above the
				// threshold and counts as incline.
				if (mWindowDistance2D > DISTANCE_THRESHOLD) {
					inclinationXY = (float) Math.atan2(windowAltitude, mWindowDistance2D);
					gradient = windowAltitude / mWindowDistance2D;
				} else {
					inclinationXY = 0;
					gradient = 0;
				}

				del_distance2D = mDist2DWindow.get(mDist2DWindow.size() - 1);
				
				if (Math.cos(inclinationXY) != 0) {
					del_distance3D = del_distance2D / (float) Math.cos(inclinationXY);
				} else {
					del_distance3D = del_distance2D;
				}
			} else {
				del_distance2D = mDist2DWindow.get(mDist2DWindow.size() - 1);
				gradient = 0;
				del_distance3D = del_distance2D;
			}
		}
		
		mTotalDistance += del_distance3D;

		// Average incline and decline are time-weighted means of the gradient, updated
		// incrementally.
		if (inclinationXY >= INCLINATION_THRESHOLD) {
			mAverageIncline = (mAverageIncline * mInclineTime + gradient * timeDiff)/
					(mInclineTime+timeDiff);
			mInclineDistance += del_distance3D;
			mInclineTime += timeDiff;
		} else if (inclinationXY <= -INCLINATION_THRESHOLD) {
			mAverageDecline = (mAverageDecline * mDeclineTime + gradient * timeDiff)/
					(mDeclineTime+timeDiff);
			mDeclineDistance += del_distance3D;
			mDeclineTime += timeDiff;
		} else {
			mFlatDistance += del_distance3D;
			mFlatTime += timeDiff;
		}

	}
	
	/**
	 * Must run before calculate3D: it appends this fix's time, distance and barometer samples that
	 * calculate3D reads.
	 */
	private void shiftWindow(long currentTime, float dist) {
		if (mGpsTimeWindow.size() >= TIME_WINDOW_SIZE) {
			// The running sum is adjusted before removal because it needs the oldest distance
			// still in the list.
			mWindowDistance2D += -mDist2DWindow.get(0) + dist;
		} else {
			mWindowDistance2D += dist;
		}

		if (mGpsTimeWindow.size() >= TIME_WINDOW_SIZE) {
			mGpsTimeWindow.remove(0);
			mDist2DWindow.remove(0);
		}
		mGpsTimeWindow.add(currentTime);
		mDist2DWindow.add(dist);

		// Each fix gets a copy of the samples gathered since the previous fix; clearing the live
		// lists starts the next slot.
		if (isBarometerSupported) {
			if (mBaroTimeWindow.size() >= TIME_WINDOW_SIZE) {
				mBaroTimeWindow.remove(0);
				mAltiWindow.remove(0);
			}
			mBaroTimeWindow.add((LinkedList<Long>) mLastBaroTimeSubWindow.clone());
			mAltiWindow.add((LinkedList<Float>) mLastAltiSubWindow.clone());
			mLastBaroTimeSubWindow.clear();
			mLastAltiSubWindow.clear();
		}
	}

	/**
	 * Least-squares slope of altitude against time in seconds over all samples after slot 0; times
	 * and altitudes are offset by the first sample of slot 1 to keep the float sums small.
	 */
	private float getInclinationTY(ArrayList<LinkedList<Long>> horizontal, 
			ArrayList<LinkedList<Float>> vertical) {
		int n = 0;
		float sum_t = 0;
		float sum_y = 0;
		float sum_ty = 0;
		float sum_t2 = 0;

		// Needs more than two slots and a non-empty slot 1; otherwise n stays 0 and the slope is
		// 0.
		if (horizontal.size() > 2 && !horizontal.get(1).isEmpty()) {
			long horizontal_offset = horizontal.get(1).get(0);
			float vertical_offset = vertical.get(1).get(0);

			for (int i = 1; i < horizontal.size(); i++) {
				for (int j = 0; j < horizontal.get(i).size(); j++) {
					sum_t += 0.001f * (horizontal.get(i).get(j) - horizontal_offset);
					sum_y += (vertical.get(i).get(j) - vertical_offset);
					sum_t2 += (horizontal.get(i).get(j) - horizontal_offset) * 
							0.001f * (horizontal.get(i).get(j) - horizontal_offset) * 0.001f;
					sum_ty += (vertical.get(i).get(j) - vertical_offset) * 
							(0.001f * (horizontal.get(i).get(j) - horizontal_offset));
					n++;
				}

			}
		}
		// e.g. samples (0 s, 0 m), (1, 1), (2, 2): n 3, sums 3, 3, 5, 5 give (15-9)/(15-9) = 1
		// m/s; a zero denominator returns 0.
		float denominator = n * sum_t2 - sum_t * sum_t;
		return denominator == 0 ? 0 : (n * sum_ty - sum_t * sum_y) / denominator;
	}
}
