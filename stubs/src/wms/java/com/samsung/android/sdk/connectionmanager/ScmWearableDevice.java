/*
 * Stand-in for com.samsung.android.sdk.connectionmanager.ScmWearableDevice, the device handle of
 * the vendor connection-manager client SDK: a Bluetooth address and name. Only the members the app
 * calls are here.
 */
package com.samsung.android.sdk.connectionmanager;

import android.os.Bundle;

public class ScmWearableDevice {
    private final String mBTAddress;
    private final String mBTName;

    ScmWearableDevice(String btAddress, String btName) {
        mBTAddress = btAddress;
        mBTName = btName;
    }

    /** Reads a device item bundle as the connection manager writes it. */
    static ScmWearableDevice fromItemBundle(Bundle item) {
        if (item == null || item.getString("BUNDLE_STRING_ADDRESS") == null) {
            return null;
        }
        return new ScmWearableDevice(item.getString("BUNDLE_STRING_ADDRESS"),
                item.getString("BUNDLE_STRING_NAME"));
    }

    public String getBTAddress() {
        return mBTAddress;
    }

    public String getBTName() {
        return mBTName;
    }

    public static class Builder {
        private String mBTAddress;

        public Builder setBTAddress(String btAddress) {
            mBTAddress = btAddress;
            return this;
        }

        /** Answers null while no address is set: a device is named by its address. */
        public ScmWearableDevice build() {
            return mBTAddress == null ? null : new ScmWearableDevice(mBTAddress, null);
        }
    }
}
