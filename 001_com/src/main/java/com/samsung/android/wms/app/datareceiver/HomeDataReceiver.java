/*
 * Splits a home-data broadcast into two optional callbacks: the clock type with the selected style
 * clock id, and an integer style-clock result. Both do nothing by default, so subclasses override
 * whichever they need.
 */
package com.samsung.android.wms.app.datareceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.wms.protocol.HomeProtocol;

public class HomeDataReceiver extends BaseReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Each key is checked on its own, so one broadcast may carry both and trigger both
        // callbacks in this order.
        if (bundle.containsKey("CLOCK_TYPE")) {
            onClockTypeReceived((HomeProtocol.ClockType) bundle.getSerializable("CLOCK_TYPE"),
                    bundle.getString("STYLE_CLOCK_SELECTED_ID"));
        }
        if (bundle.containsKey("SET_STYLE_CLOCK_RESULT")) {
            onSetStyleClockResultReceived(bundle.getInt("SET_STYLE_CLOCK_RESULT"));
        }
    }

    protected void onClockTypeReceived(HomeProtocol.ClockType newClockType, String styleClockId) {
    }

    protected void onSetStyleClockResultReceived(int result) {
    }

    @Override
    String[] getActions() {
        return new String[] {"com.samsung.android.wms.service.HOMEDATA"};
    }
}
