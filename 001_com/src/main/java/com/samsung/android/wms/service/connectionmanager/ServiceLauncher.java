/*
 * Listens for Bluetooth adapter state changes and starts the ConnectionManager service with a
 * STATE_ON extra when the adapter turns on.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.android.service.connectionmanager.util.DLog;

public class ServiceLauncher extends BroadcastReceiver {
	private static String TAG = "ServiceLauncher";

    public void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		DLog.d_service(TAG, "[CMINIT] register ACTION_STATE_CHANGED action..");
		context.registerReceiver(this, filter);
    }

	/**
	 * Must be paired with registerReceiver on the same context; unregistering a receiver that is
	 * not registered throws IllegalArgumentException.
	 */
	public void unregisterReceiver(Context context) {
		DLog.d_service(TAG, "[CMINIT] unregister ACTION_STATE_CHANGED action..");
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// A missing EXTRA_STATE defaults to STATE_OFF, so such broadcasts are ignored, as are
			// all states other than STATE_ON.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			if (state == BluetoothAdapter.STATE_ON) {
				DLog.d_service(TAG, "[CMINIT] BluetoothAdapter ACTION_STATE_CHANGED (STATE_ON) event received..");
				ComponentName cName = new ComponentName(context.getPackageName(), ConnectionManager.class.getName());
				Intent service = new Intent().setComponent(cName);
				service.putExtra("STATE_ON", true);
				// startService returns null when the component cannot be found; that case is only
				// logged.
				if (context.startService(service) == null) {
					DLog.w_service(TAG, "[CMINIT] Could not start service " + cName.toString());
				} else {
					DLog.d_service(TAG, "[CMINIT] Connection Manager Started");
				}
			}
		}
	}	
}
