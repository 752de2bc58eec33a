/*
 * Converts a Bluetooth address into a wearable device, turns that back into an item bundle, and
 * checks the bundle's fields.
 */
package com.sec.android.service.connectionmanager.helper;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceConverterTest {

    /** Device lists (sync 275/277) re-bundle converted devices, whose link feature is unset. */
    @Test
    public void itemBundleOfConvertedDeviceCarriesUnknownLinkFeature() {
        Bundle item = BluetoothDeviceConverter.convertToItemBundle(
                BluetoothDeviceConverter.convertToWearableDevice("00:11:22:AA:BB:CC"));
        // "UNKOWN", spelled this way, is the value an unset link feature takes in the bundle.
        assertEquals("UNKOWN", item.getString("BUNDLE_STRING_LINKFEATURE"));
        assertEquals("00:11:22:AA:BB:CC", item.getString("BUNDLE_STRING_ADDRESS"));
    }
}
