/*
 * Broadcast receiver that clears the stored device record when the intent's Bluetooth device has
 * the same address as the one saved in DeviceProperties. It does nothing when no address is saved
 * or the device reports a null address.
 */
package com.samsung.android.wms.preference;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BondStateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String connectedDeviceAddress = DeviceProperties
				.getDeviceAddress(context);
		if (connectedDeviceAddress == null || connectedDeviceAddress.isEmpty() == true)
			return;

		final BluetoothDevice device = intent
				.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		final String deviceAddress = device.getAddress();
		if(deviceAddress == null)
			return;
		// Compared ignoring case, so the same address written in upper and lower case still
		// matches.
		if(deviceAddress.equalsIgnoreCase(connectedDeviceAddress))
			DeviceProperties.removeDeviceInfo(context);
	}
}
