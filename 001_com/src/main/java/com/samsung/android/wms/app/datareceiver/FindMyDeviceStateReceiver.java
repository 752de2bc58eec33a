/*
 * Handles the find-my-device broadcast by reading a serialized data-type extra. For the
 * search-state type it also reads a byte state. Subclasses implement only onDeviceFound, which
 * fires when that byte equals 1.
 */
package com.samsung.android.wms.app.datareceiver;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.wms.protocol.FindMyDeviceProtocol;

public abstract class FindMyDeviceStateReceiver extends BaseReceiver {
    private static final String KEY_DATA_TYPE = "DATA_TYPE";
    private static final String KEY_SEARCH_STATE = "SEARCH_STATE";

    public static final String ACTION_FIND_MY_DEVICE = "com.samsung.android.wms.service.FIND_MY_DEVICE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        FindMyDeviceProtocol.DataType type = (FindMyDeviceProtocol.DataType) intent.getSerializableExtra(KEY_DATA_TYPE);
        if (type != null) {
            switch (type) {
                case DATA_TYPE_SEARCH_STATE:

                    // The default of -1 covers a missing extra, so an absent state never counts as
                    // found. Any value other than 1 is ignored.
                    byte b = intent.getByteExtra(KEY_SEARCH_STATE, (byte) -1);
                    if(b == 1) {
                        onDeviceFound();
                    }

                    break;
                default:
            }

        }
    }

    public abstract void onDeviceFound();

    @Override
    String[] getActions() {
        return new String[] {ACTION_FIND_MY_DEVICE};
    }
}
