/*
 * Converts between WearableDevice, BluetoothDevice, a bare address and a Bundle. The Bundle holds
 * a device under fixed string keys for address, name, link feature, bond state and the parcelled
 * BluetoothDevice. Whenever a path needs a BluetoothDevice but has none, it falls back to
 * getBluetoothDevice, which builds one from the address through the default adapter. That helper
 * yields null when there is no adapter, the address is null or the format check rejects the
 * address. The convertToBluetoothDevice and convertToWearableDevice methods return null for null
 * input.
 */
package com.sec.android.service.connectionmanager.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.wms.service.connectionmanager.WearableDevice;
import com.sec.android.service.connectionmanager.util.DLog;

public class BluetoothDeviceConverter {

    private static final String TAG = "BluetoothDeviceConverter";

    /**
     * The checks run in order: adapter, null address, then address format. The format check comes
     * before getRemoteDevice because getRemoteDevice throws on an invalid address.
     */
    private static BluetoothDevice getBluetoothDevice(String address) {
        BluetoothDevice bluetoothDevice = null;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            DLog.w_service(TAG, "getBluetoothDevice adapter is null!!");
        } else if (address == null) {
            DLog.w_service(TAG, "getBluetoothDevice address is null!!");
        } else if (BluetoothAdapter.checkBluetoothAddress(address) == false) {
            DLog.w_service(TAG, "getBluetoothDevice checkBluetoothAddress is fail!!");
        } else {
            bluetoothDevice = btAdapter.getRemoteDevice(address);
        }
        return bluetoothDevice;
    }

    /**
     * The link feature is stored by enum name, so getLinkFeature must not be null. The bond state
     * is always written as NONE. The parcelled device is rebuilt from the address and may be null.
     */
    public static Bundle convertToItemBundle(WearableDevice wearableDevice) {
        Bundle item = new Bundle();
        String address = wearableDevice.getAddress();
        item.putString("BUNDLE_STRING_ADDRESS", address);
        item.putString("BUNDLE_STRING_NAME", wearableDevice.getName());
        item.putString("BUNDLE_STRING_LINKFEATURE", wearableDevice.getLinkFeature().name());
        item.putString("BUNDLE_STRING_BONDSTATE", "NONE");
        item.putParcelable("BUNDLE_PARCELABLE_BLUETOOTHDEVICE",
                getBluetoothDevice(address));
        return item;
    }

    /**
     * The bond-state string follows the device's current bond state; a value outside the three
     * listed constants leaves that key unset. The link feature is stored as null.
     */
    public static Bundle convertToItemBundle(BluetoothDevice device) {
        Bundle item = new Bundle();
        item.putString("BUNDLE_STRING_ADDRESS", device.getAddress());
        item.putString("BUNDLE_STRING_NAME", device.getName());
        item.putString("BUNDLE_STRING_LINKFEATURE", null);
        item.putParcelable("BUNDLE_PARCELABLE_BLUETOOTHDEVICE", device);
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_NONE:
                item.putString("BUNDLE_STRING_BONDSTATE", "NONE");
                break;
            case BluetoothDevice.BOND_BONDING:
                item.putString("BUNDLE_STRING_BONDSTATE", "BONDING");
                break;
            case BluetoothDevice.BOND_BONDED:
                item.putString("BUNDLE_STRING_BONDSTATE", "BONDED");
                break;
        }
        return item;
    }

    /**
     * Bundle for a device known only by its address: empty name, no link feature, bond state NONE,
     * and a parcelled device that is null when the address is null or invalid.
     */
    public static Bundle convertToItemBundle(String address) {
        Bundle item = new Bundle();
        item.putString("BUNDLE_STRING_ADDRESS", address);
        item.putString("BUNDLE_STRING_NAME", "");
        item.putString("BUNDLE_STRING_LINKFEATURE", null);
        item.putString("BUNDLE_STRING_BONDSTATE", "NONE");
        item.putParcelable("BUNDLE_PARCELABLE_BLUETOOTHDEVICE", getBluetoothDevice(address));
        return item;
    }

    public static BluetoothDevice convertToBluetoothDevice(Bundle item) {
        if (item == null) {
            return null;
        } else {
            BluetoothDevice bluetoothDevice = null;
            // The parcelled device takes precedence; the address key is read only when that device
            // is absent.
            bluetoothDevice = item.getParcelable("BUNDLE_PARCELABLE_BLUETOOTHDEVICE");
            if (bluetoothDevice == null) {
                String address = item.getString("BUNDLE_STRING_ADDRESS");
                bluetoothDevice = getBluetoothDevice(address);
            }
            return bluetoothDevice;
        }
    }

    /**
     * The link-feature and bond-state strings are not read back, so the result always has a null
     * link feature. The device is resolved as in convertToBluetoothDevice(Bundle).
     */
    public static WearableDevice convertToWearableDevice(Bundle item) {
        if (item == null) {
            return null;
        } else {
            WearableDevice wearableDevice = new WearableDevice();
            String address = item.getString("BUNDLE_STRING_ADDRESS");
            wearableDevice.setAddress(address);
            wearableDevice.setName(item.getString("BUNDLE_STRING_NAME"));
            wearableDevice.setLinkFeature(null);

            BluetoothDevice bluetoothDevice = null;
            bluetoothDevice = item.getParcelable("BUNDLE_PARCELABLE_BLUETOOTHDEVICE");
            if (bluetoothDevice == null) {
                bluetoothDevice = getBluetoothDevice(address);
            }
            wearableDevice.setBluetoothDevice(bluetoothDevice);
            return wearableDevice;
        }
    }

    /**
     * Prefers the stored BluetoothDevice and rebuilds one from the address only when none is set.
     */
    public static BluetoothDevice convertToBluetoothDevice(WearableDevice device) {
        if (device == null) {
            return null;
        } else {
            BluetoothDevice bluetoothDevice = null;
            bluetoothDevice = device.getBluetoothDevice();
            if (bluetoothDevice == null) {
                String address = device.getAddress();
                bluetoothDevice = getBluetoothDevice(address);
            }
            return bluetoothDevice;
        }
    }

    /**
     * Keeps the given device as is and copies its name and address.
     */
    public static WearableDevice convertToWearableDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        } else {
            WearableDevice wearableDevice = new WearableDevice();
            wearableDevice.setName(device.getName());
            wearableDevice.setAddress(device.getAddress());
            // link feature is unknown here
            wearableDevice.setLinkFeature(null);
            wearableDevice.setBluetoothDevice(device);
            return wearableDevice;
        }
    }

    /**
     * The empty name matches convertToItemBundle(String). The device is null when the address
     * fails the format check or no adapter exists.
     */
    public static WearableDevice convertToWearableDevice(String address) {
        if (address == null) {
            return null;
        } else {
            WearableDevice wearableDevice = new WearableDevice();
            wearableDevice.setName("");
            wearableDevice.setAddress(address);
            // link feature is unknown here
            wearableDevice.setLinkFeature(null);
            wearableDevice.setBluetoothDevice(getBluetoothDevice(address));
            return wearableDevice;
        }
    }
}
