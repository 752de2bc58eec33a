/*
 * Provides an IWingtipEventHandler whose onReceive does nothing, so every event handed to it is
 * ignored.
 */
package com.samsung.android.wms.service.health;

import com.samsung.android.wms.service.communication.IWingtipEventHandler;

public class HealthDataRelay implements IWingtipEventHandler {

    private final String relay = null;

    @Override
    public void onReceive(int appName, int command, String data) {
    }
}
