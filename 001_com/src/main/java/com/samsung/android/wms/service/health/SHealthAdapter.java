/*
 * Bridges the phone's health apps and a connected wearable. WingtipBR turns health-app broadcasts
 * into messages sent through the shared IDataSender. When the wearable is not connected, it
 * answers with sync-error broadcasts instead. The IAppAdapter callbacks drive it: onCreate
 * registers the receivers, onDevicePrepared and onDeviceLost set a static connection flag that the
 * receiver reads, and onDestroy unregisters and stops the timer. If an auto-transfer preference is
 * saved, a repeating Timer broadcasts START_SERVICE. Each outgoing intent goes to the package from
 * SHealthVersionUtil when the full app with a version starting with '3' is installed, or to the
 * lite package otherwise.
 */
package com.samsung.android.wms.service.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.health.db.SHealthSharedPreference;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SHealthVersionUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SHealthAdapter implements IAppAdapter {
	private static final String TAG = SHealthAdapter.class.getSimpleName();
	public Context mContext;
	private final IDataSender mDataSender;
	/**
	 * Static so the static nested WingtipBR can read it without an adapter instance. It is false
	 * until onDevicePrepared and is reset by onDeviceLost. It decides whether sync requests go to
	 * the wearable or are answered with error code 3.
	 */
	private static boolean mIsConnected = false;
	private WingtipBR mShealthBR;
	private BroadcastReceiver mBroadcastReceiver;
	private static final String HEALTH_PACKAGENAME = "com.sec.android.service.health";
	private static final String HEALTHLITE_PACKAGENAME = "com.sec.android.app.shealthlite";

	private WeakReference<Context> mContextRef;
	/**
	 * Three hours in milliseconds: 1 × 1000 × 60 × 60 × 3 = 10,800,000.
	 */
	private final long THREE_HOUR = 1 * 1000 * 60 * 60 * 3;
	/**
	 * Compared by value in startTimer; picking this slot cancels the timer instead of scheduling
	 * one.
	 */
	private final long STOP = 1111111;
	/**
	 * Indexed by the saved "auto_position" preference: 0 → 3 h, 1 → 6 h, 2 → 12 h, 3 → 24 h, 4 →
	 * STOP. An index outside 0..4 makes startTimer throw ArrayIndexOutOfBoundsException.
	 */
	private final long[] mTransferTimeInterval = { THREE_HOUR, THREE_HOUR * 2, THREE_HOUR * 4, THREE_HOUR * 8, STOP };
	/**
	 * Holds at most one repeating timer, because each new start cancels the previous one first, so
	 * periods never stack.
	 */
	private Timer mTimer;


	public SHealthAdapter(IDataSender dataSender) {
		mDataSender = dataSender;
	}

	@Override
	public void onCreate(Context context) {
		mBroadcastReceiver = new WingtipBR(mDataSender);

		mContext = context;
		mContextRef = new WeakReference<Context>(mContext);
		// Five actions from the full health app and two from the lite dashboard.
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.samsung.android.shealth.SERVICE_STATUS");
		filter.addAction("com.samsung.android.shealth.ACTION_COACHING_RESPONSE");
		filter.addAction("com.samsung.android.shealth.ACTION_PROFILE_UPDATE");
		filter.addAction("com.samsung.android.shealth.ACTION_REQUEST_SYNC");
		filter.addAction("com.samsung.android.shealth.HEALTH_SYNC_ERROR");

		filter.addAction("com.samsung.android.litehealth.DASHBOARD_ACTION_REQUEST_SYNC");
		filter.addAction("com.samsung.android.litehealth.DASHBOARD_ACTION_USER_RESPONSE");

		context.registerReceiver(mShealthBR, filter);
		// Registration must come before onDestroy, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		context.registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy(Context context) {
		// Setting mTimer to null after cancel makes a later startTimer take the first-start
		// branch.
		context.unregisterReceiver(mBroadcastReceiver);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Schedules a repeating START_SERVICE broadcast at the interval chosen by interval_position,
	 * or cancels the timer when that slot holds STOP. The delay equals the period, so the first
	 * run comes one full interval after the call. For example, position 1 fires after 6 hours and
	 * then every 6 hours. The two scheduling branches differ only in logging and in cancelling an
	 * existing timer first.
	 */
	public void startTimer(int interval_position, boolean isTransferInterval) {
		long time_interval = mTransferTimeInterval[interval_position];
		Logger.d(TAG, "settting interval Time : " + time_interval);
		// If STOP is chosen while no timer is running, nothing happens.
		if (time_interval == STOP) {

			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		else if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			Logger.d(TAG, "Timer is start 2nd");
			mTimer = new Timer();
			try {
				// The task runs on the Timer's own background thread and reads mContext, so
				// onCreate must have run before the first firing.
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						String verServiceName;
						String verAppName;

						PackageManager pm = mContext.getPackageManager();
						String pkgName = SHealthVersionUtil.returnPackageName(pm);
						// The version names are only logged. If the service package is missing,
						// the exception also skips the app lookup, but the broadcast below is
						// still sent.
						try {

							verServiceName = pm.getPackageInfo("com.sec.android.service.health", PackageManager.GET_SIGNATURES).versionName;
							Logger.d(TAG, "Version ServiceName : " + verServiceName);

							verAppName = pm.getPackageInfo("com.sec.android.app.shealth", PackageManager.GET_SIGNATURES).versionName;
							Logger.d(TAG, "Version AppName : " + verAppName);
						} catch (PackageManager.NameNotFoundException e) {
							Logger.w(TAG, e.getMessage());
							e.printStackTrace();
							Logger.d(TAG, "S-Health App or Service is not installed");
						}

							Logger.d(TAG, "send START_SERVICE");
							// checkInstalledSHealth picks the target: the full app's package for a
							// 3.x version, otherwise the lite package.
							if (checkInstalledSHealth(mContext)) {
								Logger.d(TAG, "SHealthAdapter installed");
								Intent i = new Intent("com.samsung.android.shealth.START_SERVICE");
								i.setPackage(pkgName);
								Logger.d(TAG, "packageName : " + pkgName);
								// Android API level >= 12
								if (android.os.Build.VERSION.SDK_INT >= 12) {
									// Include stopped apps
									i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								}
								// From API 12, broadcasts skip stopped packages by default. With
								// the flag added above, this still reaches the health app if it
								// has never been launched or was force-stopped.
								mContext.sendBroadcast(i);
								Logger.d(TAG, "send START_SERVICE(HEALTH 3.0)");
							} else {
								Intent i_lite = new Intent("com.samsung.android.shealth.START_SERVICE");
								i_lite.setPackage(HEALTHLITE_PACKAGENAME);
								if (android.os.Build.VERSION.SDK_INT >= 12) {
									// Include stopped apps
									i_lite.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								}
								mContext.sendBroadcast(i_lite);
								Logger.d(TAG, "send START_SERVICE(HEALTH LITE)");
							}

					}

				}, time_interval, time_interval);

			} catch (RuntimeException e) {
				// A failure to schedule is only logged.
				Logger.w(TAG, "RuntimeException");
			} catch (Exception e) {
				Logger.w(TAG, "UnknownException");
			}
		}

		else if (mTimer == null) {
			// No timer is running, so one is created directly without cancelling anything.
			Logger.d(TAG, "Timer is start 1st");
			mTimer = new Timer();
			try {
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						String verServiceName;
						String verAppName;
						PackageManager pm = mContext.getPackageManager();
						String pkgName = SHealthVersionUtil.returnPackageName(pm);
						try {

							verServiceName = pm.getPackageInfo("com.sec.android.service.health", PackageManager.GET_SIGNATURES).versionName;
							Logger.d(TAG, "Version ServiceName : " + verServiceName);

							verAppName = pm.getPackageInfo("com.sec.android.app.shealth", PackageManager.GET_SIGNATURES).versionName;
							Logger.d(TAG, "Version AppName : " + verAppName);
						} catch (PackageManager.NameNotFoundException e) {
							Logger.w(TAG, e.getMessage());
							e.printStackTrace();
							Logger.d(TAG, "S-Health App or Service is not installed");
						}

							if (checkInstalledSHealth(mContext)) {
								Intent i = new Intent("com.samsung.android.shealth.START_SERVICE");
								i.setPackage(pkgName);
								Logger.d(TAG, "packageName : " + pkgName);
								// Android API level >= 12
								if (android.os.Build.VERSION.SDK_INT >= 12) {
									// Include stopped apps
									i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								}
								mContext.sendBroadcast(i);
								Logger.d(TAG, "send START_SERVICE(HEALTH 3.0)");
							} else {
								Intent i_lite = new Intent("com.samsung.android.shealth.START_SERVICE");
								i_lite.setPackage(HEALTHLITE_PACKAGENAME);

								if (android.os.Build.VERSION.SDK_INT >= 12) {
									// Include stopped apps
									i_lite.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								}

								mContext.sendBroadcast(i_lite);
								Logger.d(TAG, "send START_SERVICE(HEALTH LITE)");
							}
					}

				}, time_interval, time_interval);
			} catch (RuntimeException e) {
				Logger.w(TAG, "RuntimeException");
			} catch (Exception e) {
				Logger.w(TAG, "UnknownException");
			}
		}
	}

	/**
	 * Returns true only when com.sec.android.app.shealth is installed and its versionName starts
	 * with '3': "3.1.0" gives true, "4.0.1" gives false. Each of these lands in a catch and gives
	 * false: a missing package, an empty versionName (charAt throws), or a null versionName
	 * (NullPointerException).
	 */
	private static boolean checkInstalledSHealth(Context context) {
		boolean result = false;
		String verName;
		String packageName;

		PackageManager pm = context.getPackageManager();
		try {
			pm.getApplicationInfo("com.sec.android.app.shealth", PackageManager.GET_META_DATA);
			verName = pm.getPackageInfo("com.sec.android.app.shealth", PackageManager.GET_SIGNATURES).versionName;
			Logger.d(TAG, "checkInstalledSHealth vername : " + verName);
			
			// Fetched here only for logging; the result does not depend on it.
			packageName = SHealthVersionUtil.returnPackageName(pm);
			Logger.d(TAG, "checkInstalledSHealth packageName : " + packageName);
			
			if (verName.charAt(0) == '3') {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	public void onDevicePrepared(Context context) {
		mIsConnected = true;
		// Mode 0 is Context.MODE_PRIVATE. is_transfer defaults to false, so with no saved
		// preference no timer starts.
		SharedPreferences pref_transfer = context.getSharedPreferences("WM_AUTO_TRANSFER", 0);
		boolean isTransferInterval = pref_transfer.getBoolean("is_transfer", false);

		if (isTransferInterval) {
			
			// auto_position defaults to 0, the 3-hour slot, when it is absent.
			int interval_position = pref_transfer.getInt("auto_position", 0);
			Logger.d(TAG, "isTransferInterval TRUE and interval_position is" + interval_position);
			startTimer(interval_position, isTransferInterval);
		} else {
			Logger.d(TAG, "isTransferInterval Memory is no");
		}

		
		// While is_server_connected reads false or is missing, every call starts a new
		// SHealthFirstBeatRegisterThread.
		SharedPreferences pref = context.getSharedPreferences("WM_ISSERVER_CONNECTED", 0);
		boolean isServerConnected = pref.getBoolean("is_server_connected", false);
		
		// Fist Connection check.
		if (isServerConnected) {
			try {
				Logger.d(TAG, "SHealth-lite server is connected");
			} catch (NullPointerException e) {
				Logger.d(TAG, "JANE DOE");
			}
		} else {
			try {
				Logger.d(TAG, "SHealth-lite server is tried to connect");
				SHealthFirstBeatRegisterThread thread = new SHealthFirstBeatRegisterThread(context);
				thread.start();
			} catch (NullPointerException e) {
				Logger.d(TAG, "JANE DOE");
			}
		}
	}

	@Override
	public void onDeviceLost(Context context) {
		// Only clears the flag; a running timer keeps broadcasting START_SERVICE.
		mIsConnected = false;
	}

	/**
	 * Receives the actions registered in onCreate and dispatches on the action string. Intents
	 * without extras are logged and dropped, whatever their action.
	 */
	public static class WingtipBR extends BroadcastReceiver {

		private final IDataSender mDataSender;
		/**
		 * Overwritten on every onReceive, so it is only meaningful during the current call.
		 */
		private Bundle mBundle;

		public WingtipBR(IDataSender dataSender) {
			mDataSender = dataSender;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			mBundle = intent.getExtras();
			if (mBundle == null) {
				Logger.d(TAG, "Received bundle is null");
			} else {

				PackageManager pm = context.getPackageManager();
				String pkgName = SHealthVersionUtil.returnPackageName(pm);

				if (intent.getAction().equals("com.samsung.android.shealth.SERVICE_STATUS")) {
					Logger.d(TAG, "ACTION_SERVICE_STATUS");
					// A missing EXTRA_RESULT reads as false. That counts as a failure and sends
					// STATUS_ERROR to this app's own package.
					boolean isSuccess = mBundle.getBoolean("EXTRA_RESULT");
					if (!isSuccess) {
						
						Intent status_error_Intent = new Intent("com.samsung.android.wms.app.STATUS_ERROR");
						status_error_Intent.setPackage(context.getPackageName());
						context.sendBroadcast(status_error_Intent);

					} else {
						boolean isSync = true;
						boolean isProfileSetting = true;
						long syncTime = System.currentTimeMillis();
						SharedPreferences pref = context.getSharedPreferences("WM_SYNC", 0);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("isSync", isSync);
						editor.putBoolean("isProfileSetting", isProfileSetting);
						editor.putLong("last_syncTime", syncTime);
						// commit() writes synchronously and returns only after the values are
						// stored, before the sync request goes out.
						editor.commit();
						sendHealthServiceSyncRequest(context);
					}

				} else if (intent.getAction().equals("com.samsung.android.shealth.ACTION_REQUEST_SYNC")) {
					// A missing EXTRA_START_TIME reads as 0 and is saved as 0.
					long data = mBundle.getLong("EXTRA_START_TIME");
					Logger.d(TAG, "Received Intent from SHealth, ACTION_REQUEST_SYNC, EXTRA_START_TIME : " + data);
					SHealthSharedPreference.getInstance(context).savePreferences(data);
					if (mIsConnected) {
						// The message type is the enum's ordinal, so reordering the HealthSendType
						// constants changes the value sent.
						WingtipHealthMessage.send(mDataSender, WingtipHealthMessage.HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_SYNC_REQUEST.ordinal());
					} else {
						// Error code 3 with action name DEVICE_DISCONNECTED is the reply when the
						// wearable is not connected. The target package is chosen as in
						// startTimer.
						Logger.i(TAG, "ACTION_HEALTH_SYNC_ERROR : 3 : DEVICE_DISCONNECTED");
						if (checkInstalledSHealth(context)) {
							Intent i = new Intent("com.samsung.android.shealth.SYNC_ERROR");
							i.putExtra("EXTRA_ERROR_CODE", 3);
							i.putExtra("EXTRA_ACTION_NAME", "DEVICE_DISCONNECTED");
							Logger.d(TAG, "packageName : " + pkgName);
							i.setPackage(pkgName);
							context.sendBroadcast(i);
							Logger.d(TAG, "send SYNC_ERROR DEVICE_DISCONNECTED(HEALTH 3.0)");
						} else {
							Intent i_lite = new Intent("com.samsung.android.shealth.SYNC_ERROR");
							i_lite.putExtra("EXTRA_ERROR_CODE", 3);
							i_lite.putExtra("EXTRA_ACTION_NAME", "DEVICE_DISCONNECTED");
							i_lite.setPackage(HEALTHLITE_PACKAGENAME);
							context.sendBroadcast(i_lite);
							Logger.d(TAG, "send SYNC_ERROR DEVICE_DISCONNECTED(HEALTH LITE)");
						}
					}

				} else if (intent.getAction().equals("com.samsung.android.shealth.ACTION_COACHING_RESPONSE")) {
					Logger.d(TAG, "ACTION_COACHING_RESPONSE : ");
					int mHealthSendType = WingtipHealthMessage.HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_SYNC_DATA.ordinal();
					// The catches must run from narrowest to widest (IllegalArgumentException,
					// then RuntimeException, then Exception) or the code won't compile. All three
					// only log.
					try {
						WingtipHealthMessage.sendCoachingResponseAndProfileData(context, mDataSender, mHealthSendType, mBundle);
					} catch (IllegalArgumentException e) {
						Logger.w(TAG, e.getMessage(), e);
					} catch (RuntimeException e) {
						Logger.w(TAG, e.getMessage(), e);
					} catch (Exception e) {
						Logger.w(TAG, e.getMessage(), e);
					}
				} else if (intent.getAction().equals("com.samsung.android.shealth.HEALTH_SYNC_ERROR")) {
					Logger.d(TAG, "Received Intent from SHealth, ACTION_SYNC_ERROR : ");
					// A missing EXTRA_ERROR_CODE reads as 0 and is logged as a time out. Codes
					// other than 0, 1 and 2 are not logged at all.
					int error_code = mBundle.getInt("EXTRA_ERROR_CODE");
					String action_name = mBundle.getString("EXTRA_ACTION_NAME");
					if (error_code == 0) {
						Logger.d("SEND", "Error is Time out " + " EXTRA_ACTION_NAME : " + action_name);
					} else if (error_code == 1) {
						Logger.d("SEND", "Error is Wrong Data " + " EXTRA_ACTION_NAME : " + action_name);
					} else if (error_code == 2) {
						Logger.d("SEND", "Multiple ACTION_DATA_SEND intents received " + " EXTRA_ACTION_NAME : " + action_name);
					}
				} else if (intent.getAction().equals("com.samsung.android.litehealth.DASHBOARD_ACTION_REQUEST_SYNC")) {
					Logger.d(TAG, "DASHBOARD_ACTION_REQUEST_SYNC");
					// Dashboard actions come from the lite app, so the disconnected error goes
					// only to the lite package.
					if (!mIsConnected) {
						Intent i_lite = new Intent("com.samsung.android.shealth.SYNC_ERROR");
						i_lite.putExtra("EXTRA_ERROR_CODE", 3);
						i_lite.putExtra("EXTRA_ACTION_NAME", "DEVICE_DISCONNECTED");
						i_lite.setPackage(HEALTHLITE_PACKAGENAME);
						context.sendBroadcast(i_lite);
					} else {
						int mHealthSendType = WingtipHealthMessage.HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_REQUEST.ordinal();
						try {
							WingtipHealthMessage.sendLiteData(mDataSender, context, mHealthSendType, mBundle);
						} catch (IllegalArgumentException e) {
							Logger.w(TAG, e.getMessage(), e);
						} catch (RuntimeException e) {
							Logger.w(TAG, e.getMessage(), e);
						} catch (Exception e) {
							Logger.w(TAG, e.getMessage(), e);
						}
					}
				} else if (intent.getAction().equals("com.samsung.android.litehealth.DASHBOARD_ACTION_USER_RESPONSE")) {
					Logger.d(TAG, "DASHBOARD_ACTION_USER_RESPONSE");
					// Unlike the dashboard sync request, the user response is forwarded without
					// checking mIsConnected.
					int mHealthSendType = WingtipHealthMessage.HealthSendType.DATA_TYPE_HOST_TO_WINGTIP_DASHBOARD_SYNC_DATA.ordinal();
					try {
						WingtipHealthMessage.sendLiteData(mDataSender, context, mHealthSendType, mBundle);
					} catch (IllegalArgumentException e) {
						Logger.w(TAG, e.getMessage(), e);
					} catch (RuntimeException e) {
						Logger.w(TAG, e.getMessage(), e);
					} catch (Exception e) {
						Logger.w(TAG, e.getMessage(), e);
					}
				}
			}
		}

	}

	/**
	 * Broadcasts ACTION_WINGTIP_SYNC after a successful service status. The target is chosen like
	 * the other broadcasts: the SHealthVersionUtil package for a 3.x full app, or the lite package
	 * otherwise.
	 */
	private static void sendHealthServiceSyncRequest(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkgName = SHealthVersionUtil.returnPackageName(pm);

		if (checkInstalledSHealth(context)) {
			Intent i = new Intent("com.samsung.android.shealth.ACTION_WINGTIP_SYNC");
			i.setPackage(pkgName);
			Logger.d(TAG, "sendHealthServiceSyncRequest packageName : " + pkgName);
			context.sendBroadcast(i);
			Logger.d(TAG, "sendHealthServiceSyncRequest(HEALTH 3.0)");
		} else {
			Intent i_lite = new Intent("com.samsung.android.shealth.ACTION_WINGTIP_SYNC");
			i_lite.setPackage(HEALTHLITE_PACKAGENAME);
			context.sendBroadcast(i_lite);
			Logger.d(TAG, "sendHealthServiceSyncRequest(HEALTH LITE)");
		}

	}
}
