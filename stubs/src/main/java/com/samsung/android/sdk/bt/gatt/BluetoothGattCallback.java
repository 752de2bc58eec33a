/*
 * Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattCallback, the callback of the vendor BLE
 * SDK's GATT client. Only the members the app overrides are here.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

public abstract class BluetoothGattCallback {

    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
    }

    public void onMonitorRssi(BluetoothDevice device, int rssi) {
    }
}
