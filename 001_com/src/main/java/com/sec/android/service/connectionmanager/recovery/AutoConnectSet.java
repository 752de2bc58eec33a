/*
 * Holds per-device auto-connect state: a GATT handle, an auto-connection flag, a GATT-object try
 * count, an RSSI-received flag and a device-set-done flag. These are plain mutable holders with no
 * validation, and RecoveryHandler reads and stores them in the wearable state, keyed by device
 * address.
 */
package com.sec.android.service.connectionmanager.recovery;

import android.bluetooth.BluetoothGatt;

public class AutoConnectSet {
    private BluetoothGatt mBluetoothGatt = null;
    private boolean mIsAutoConnection = false;
    private int mGattObjectTry = 0;
    private boolean mIsReceivedRSSIValue = false;
    private boolean isDeviceSetDone = false;

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt)
    {
        mBluetoothGatt = bluetoothGatt;
    }

    public void setAutoConnectionFlag(boolean autoConnectionFlag)
    {
        mIsAutoConnection = autoConnectionFlag;
    }

    public void setGattObjectTryCnt(int tryCntNum)
    {
        // Stored exactly as given, with no range check, so a negative or zero value is kept
        // unchanged.
        mGattObjectTry = tryCntNum;
    }

    public void setRSSIVFlag(boolean RSSIVFlag)
    {
        mIsReceivedRSSIValue = RSSIVFlag;
    }

    public BluetoothGatt getBluetoothGatt()
    {
        return this.mBluetoothGatt;
    }

    public boolean getAutoConnectionFlag()
    {
        return mIsAutoConnection;
    }

    public int getGattObjectTryCnt()
    {
        return mGattObjectTry;
    }

    public boolean getRSSIVFlag()
    {
        return mIsReceivedRSSIValue;
    }

    public boolean isDeviceSetDone() {
        return isDeviceSetDone;
    }

    public void setDeviceSetDone(boolean isDeviceSetDone)
    {
        this.isDeviceSetDone = isDeviceSetDone;
    }
}
