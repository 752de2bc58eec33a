package com.samsung.android.wms.service.connectionmanager;

import android.bluetooth.BluetoothDevice;

/**
 * A wearable as the connection manager keeps it: address, name, link feature and, when the address
 * is valid, the BluetoothDevice. The converters leave the link feature unset, so it reads as
 * UNKOWN until one is set.
 */
public class WearableDevice {
    private String mAddress = null;
    private String mName = null;
    private BTEvent.LinkFeature mLinkFeature = null;
    private BluetoothDevice mBluetoothDevice = null;

    public WearableDevice() {
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public BTEvent.LinkFeature getLinkFeature() {
        return mLinkFeature == null ? BTEvent.LinkFeature.UNKOWN : mLinkFeature;
    }

    public void setLinkFeature(BTEvent.LinkFeature linkFeature) {
        mLinkFeature = linkFeature;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }
}
