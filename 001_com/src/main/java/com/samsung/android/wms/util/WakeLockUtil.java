package com.samsung.android.wms.util;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.IWindowManager;

/**
 * 
 * Acquires/Releases a wake lock and unlocks Keyguard to wake the device up.
 * 
 * The wake lock is released after 3 seconds.
 * 
 * dismissKeyguard() asks WindowManager to dismiss the current Keyguard.
 * 
 */
public final class WakeLockUtil {

	private static final String LOCK_TAG = "GearfitManager";
	private WakeLockUtil() {
	}

	/**
	 * Turns the screen on dimmed, dismisses the keyguard, and releases the lock 3 s later through
	 * the given handler. The handler's thread must be running its looper, or the lock stays held.
	 */
	public static void wake(Context context, Handler handler) {
		final PowerManager pm = (PowerManager) context.getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquire turn the screen on rather than only keep it on.
		final PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, LOCK_TAG);
		wl.acquire();
		dismissKeyguard();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				wl.release();
			}
		}, 3000L);
	}

	private static void dismissKeyguard() {
		IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager
				.getService(Context.WINDOW_SERVICE));
		try {
			// A failed remote call is only logged; the wake lock is still released on schedule.
			wm.dismissKeyguard(null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
