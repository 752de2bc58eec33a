/*
 * Carries connection-state changes inside this app through one private broadcast action. The
 * static sendBroadcast packs the state, a display name, a reason and a failure flag into an intent
 * limited to this package. onReceive unpacks them for subclasses: a true failure flag calls only
 * onConnectionFailed, otherwise the state and then the device name are passed on. Subclasses must
 * unregister through the same context or fragment activity they registered with.
 */
package com.samsung.android.wms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.util.SysInfo;

public abstract class ConnectionStateReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectionStateReceiver.class.getSimpleName();
	private static final String ACTION_CONNECTION_CHANGED = "com.samsung.android.wms.service.CONNECTION_CHANGED";
	private static final String KEY_CONNECTION_STATE = "CONNECTION_STATE";
	private static final String KEY_DEVICE_NAME = "KEY_DEVICE_NAME";
	private static final String KEY_REASON = "KEY_REASON";
	private static final String KEY_CONNECTION_FAILED = "KEY_CONNECTION_FAILED";

	/**
	 * The high bit is set, so as an int it is negative, -2147483647; it can never be mistaken for
	 * the default reason 0 that onReceive uses when the extra is missing.
	 */
	public static final int REASON_EULA_NOT_CONFIRMED = 0x80000001;

	static void sendBroadcast(Context context, boolean state, String deviceName, int reason, boolean bIsConnectionFailed) {
		String deviceToShow = null;
		Log.d(TAG, "sendbroadcast");
		// A null or empty name is replaced by the app's default device name string, so receivers
		// never get an empty name.
		if (deviceName == null || deviceName.length() == 0) {
			deviceToShow = context.getString(R.string.default_device_name);
		}
		else {
			deviceToShow = deviceName;
		}
		Intent intent = new Intent(ACTION_CONNECTION_CHANGED);
		// Restricting the package keeps delivery inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY_CONNECTION_STATE, state);
		intent.putExtra(KEY_DEVICE_NAME, deviceToShow);
		intent.putExtra(KEY_REASON, reason);
		intent.putExtra(KEY_CONNECTION_FAILED, bIsConnectionFailed);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The failure check comes first; a present but false flag falls through to the state
		// handling. For example, sendBroadcast(ctx, true, "", 0, false) yields
		// onConnectionChanged(true, 0) and then onDeviceNameReceived with the default name.
		if (intent.hasExtra(KEY_CONNECTION_FAILED)) {
			Log.i(TAG, "OnReceive : fail");
			boolean isConnectionFailed = intent.getBooleanExtra(KEY_CONNECTION_FAILED, false);
			if (isConnectionFailed) {
				onConnectionFailed();
				return;
			}
		}

		if (intent.hasExtra(KEY_CONNECTION_STATE)) {
			boolean connectionState = intent.getBooleanExtra(KEY_CONNECTION_STATE, false);
			Log.i(TAG, "OnReceive : KEY_CONNECTION_STATE : " + connectionState);
			int reason = intent.getIntExtra(KEY_REASON, 0);
			onConnectionChanged(connectionState, reason);
		}

		if (intent.hasExtra(KEY_DEVICE_NAME)) {
			onDeviceNameReceived(intent.getStringExtra(KEY_DEVICE_NAME));
		}

	}

	public void register(Context context) {
		registerOn(context);
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	/**
	 * getActivity must be non-null, so the fragment has to be attached when this is called.
	 */
	public void register(final BaseFragment baseFragment) {
		registerOn(baseFragment.getActivity());
	}

	/**
	 * Only this app sends the connection state, so the receiver is not exported.
	 */
	private void registerOn(Context context) {
		SysInfo.registerNotExported(context, this, new IntentFilter(ACTION_CONNECTION_CHANGED));
	}

	/**
	 * Unregistering twice or through another activity makes Android throw
	 * IllegalArgumentException.
	 */
	public void unregister(final BaseFragment baseFragment) {
		baseFragment.getActivity().unregisterReceiver(this);
	}

	protected abstract void onConnectionChanged(boolean connectionState, int reason);

	protected abstract void onConnectionFailed();

	/**
	 * A no-op by default; subclasses override it only if they show the name.
	 */
	protected void onDeviceNameReceived(String deviceName) {

	}
}
