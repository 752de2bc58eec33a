/*
 * Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter, the entry point of the vendor
 * BLE SDK. That SDK's GATT service is absent here: getProfileProxy refuses and never calls the
 * listener, so the callers keep no proxy and take their no-proxy paths.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public final class BluetoothGattAdapter {

    private BluetoothGattAdapter() {
    }

    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener,
            int profile) {
        return false;
    }

    public static void closeProfileProxy(int profile, BluetoothGatt proxy) {
    }
}
