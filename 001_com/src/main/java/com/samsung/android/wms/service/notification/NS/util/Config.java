/*
 * Process-wide static state and helpers for the notification service. The context, listener, DB
 * provider and the screen, dock and cover flags are assigned outside this class and read here.
 * isDeviceActive combines those flags with the keyguard state. The launch helpers wake the screen
 * and dismiss the keyguard when the cached screen flag is off, then start an activity in a new,
 * cleared task. isDeviceActive needs gMainServiceContext set, while the launch methods only log
 * when it is null.
 */
package com.samsung.android.wms.service.notification.NS.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.IWindowManager;

import com.samsung.android.wms.service.notification.NS.WingtipNotificationListenerService;
import com.samsung.android.wms.service.notification.NS.db.NotificationStatusDBProvider;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SysInfo;

public class Config {

	public static final String TAG = "Config";

	public static boolean bIsHostProject = true;

	public static NotificationStatusDBProvider gDbProvider = null;

	public static Context gMainServiceContext = null;
	
	public static WingtipNotificationListenerService gSystemListener  = null;

	public static boolean gIsScreenOn = false;

	public static boolean gIsDocked = false;

	public static boolean gIsCoverOpen = false;

	public static boolean isDeviceActive() {
		boolean isDeviceActive = false;

		Logger.d(TAG, "isDeviceActive()-isKeyguardLocked:"
				+ isKeyLocked() + "_isScreenOn:"      
				+ gIsScreenOn + "_isCoverOpen:"
				+ gIsCoverOpen);

		// Docked wins outright: cover, screen and lock state are ignored here, although
		// isKeyLocked was already queried for the log line above.
		if (gIsDocked) {
			Logger.d(TAG, "DOCKED is ACTIVE");
			isDeviceActive = true;

		} else if (gIsCoverOpen && gIsScreenOn  && !isKeyLocked()) {
			Logger.d(TAG, "DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
			isDeviceActive = true;
		} else {
			Logger.d(TAG, "INACTIVE");
		}

		return isDeviceActive;
	}
	

	public static Bitmap getThumbnailFromPackageName(String packageName) {

		Bitmap bitmap = null;

		try {
			// A null package skips the lookup and returns null. An unknown package or any other
			// exception is printed and also yields null.
			if (packageName != null) {
				Drawable drawable = gMainServiceContext.getPackageManager().getApplicationIcon(
						packageName);

				if (drawable == null) {
					Logger.d(TAG, "drawable is null");
				} else {
					bitmap = ConvertUtil.convertDrawableToBitmap(drawable);
				}

			}

		} catch (PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static String getAppNameFromPackageName(String packageName) {

		ApplicationInfo ai = null;

		try {
			ai = gMainServiceContext.getPackageManager().getApplicationInfo(
					packageName, 0);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// If the lookup failed, ai is null and the result falls back to the literal "unknown".
		// String.valueOf turns the label CharSequence into a String.
		final String applicationName = String.valueOf(ai != null ? gMainServiceContext
				.getPackageManager().getApplicationLabel(ai) : "unknown");

		return applicationName;

	}
	
	
	public static void LaunchAppFromPackageName(String packageName) {
		if (gMainServiceContext != null) {
			// Only the cached gIsScreenOn flag decides whether to wake; the power manager is not
			// asked.
			if (!gIsScreenOn) {
				wakeUpScreen();
			}

			Intent intent = Config.gMainServiceContext.getPackageManager()
					.getLaunchIntentForPackage(packageName);

			if (intent != null) {
				startActivity(intent);
			} else {
				Logger.e(TAG, "no launch intent for " + packageName);
			}

		} else {
			Logger.e(TAG, "Config.gMainServiceContext == null");
		}

	}

	public static void LaunchAppFromIntent(String intentName) {
		if (gMainServiceContext != null) {
			if (!gIsScreenOn) {
				wakeUpScreen();
			}

			// The string becomes the intent's action, so startActivity below will not add the main
			// and launcher defaults.
			Intent i = new Intent(intentName);
			startActivity(i);

		} else {
			Logger.e(TAG, "Config.gMainServiceContext == null");
		}

	}
	
	private static void startActivity(Intent intent) {
		
		// setFlags replaces any existing flags. NEW_TASK lets a non-activity context start the
		// activity, and CLEAR_TASK clears that app's existing task first.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		// Only intents without an action get ACTION_MAIN and CATEGORY_LAUNCHER added.
		if (intent.getAction() == null) {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		gMainServiceContext.startActivity(intent);

	}

	// turns the screen on for a few seconds and dismisses the keyguard
	private static void wakeUpScreen() {
		PowerManager pm = (PowerManager) gMainServiceContext
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock w = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Config");
		// The 5000 ms timeout makes the wake lock release itself after five seconds, with no
		// explicit release call.
		w.acquire(5000);
		dismissKeyguard();

	}

	private static boolean isKeyLocked() {
		KeyguardManager keyguard = ((KeyguardManager) gMainServiceContext
				.getSystemService(Context.KEYGUARD_SERVICE));
		boolean isKeyLocked = keyguard.isKeyguardLocked();

		return isKeyLocked;

	}

	private static void dismissKeyguard() {
		IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager
				.getService(Context.WINDOW_SERVICE));

		try {

			// This calls the window manager binder directly. A RemoteException is printed, and the
			// keyguard stays as it was.
			wm.dismissKeyguard(null, null);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static boolean isSamsungDevice() {
		return SysInfo.isSamsungDevice();
	}

}
