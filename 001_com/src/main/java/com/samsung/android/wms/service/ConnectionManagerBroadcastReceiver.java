/*
 * Restarts this app's background work when Bluetooth comes on or the device finishes booting. Both
 * cases post two tasks to a Handler, one starting WingtipManagerService and one starting
 * ScupService by an explicit component in this package, and then clear the WINGTIP_MEDIA_INFO
 * preferences.
 */
package com.samsung.android.wms.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.sdk.cup.ScupService;

public class ConnectionManagerBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionManagerBroadcastReceiver.class.getSimpleName();
	/**
	 * Bound to the Looper of the thread that builds the receiver; when that is the thread running
	 * onReceive, the posted tasks run only after onReceive returns, after the preference clear.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, action);
		if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// Unboxing the extra means it must be present; a missing EXTRA_STATE ends in a
			// NullPointerException here.
			int state = (Integer) intent.getExtras().get(BluetoothAdapter.EXTRA_STATE);

			// TURNING_ON is accepted too, so one power-up can run this branch twice; a second
			// startService on a running service only delivers another start command.
			if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
				Log.i(TAG, "STATE_ON");

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent scupIntent = new Intent(context, WingtipManagerService.class);
						context.startService(scupIntent);
					}
				});
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The exception is swallowed so a failed start of ScupService cannot
							// crash the receiver or stop the other task.
							Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), ScupService.class.getName()));
							context.startService(intent);
						} catch (Exception e) {

						}
					}
				});
				SharedPreferences appPrefs = context.getSharedPreferences("WINGTIP_MEDIA_INFO", Context.MODE_PRIVATE);
				// commit writes synchronously, so the preferences are empty before onReceive
				// returns.
				appPrefs.edit().clear().commit();
			}

		}
		else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.i(TAG, "Boot_completed");

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent scupIntent = new Intent(context, WingtipManagerService.class);
					context.startService(scupIntent);
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), ScupService.class.getName()));
						context.startService(intent);
					} catch (Exception e) {

					}
				}
			});
			SharedPreferences appPrefs = context.getSharedPreferences("WINGTIP_MEDIA_INFO", Context.MODE_PRIVATE);
			appPrefs.edit().clear().commit();
		}
	}

}
