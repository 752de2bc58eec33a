/*
 * Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGatt, the GATT client proxy of the vendor
 * BLE SDK. BluetoothGattAdapter hands out no proxy here (the SDK's service is absent), so no
 * instance is made; only the members the app calls are declared.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

public class BluetoothGatt {

    BluetoothGatt() {
    }

    public boolean registerApp(BluetoothGattCallback callback) {
        return false;
    }

    public void unregisterApp() {
    }

    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        return false;
    }

    public void cancelConnection(BluetoothDevice device) {
    }

    public boolean monitorRssi(BluetoothDevice device, int lowRssi, int midRssi, int highRssi) {
        return false;
    }
}
