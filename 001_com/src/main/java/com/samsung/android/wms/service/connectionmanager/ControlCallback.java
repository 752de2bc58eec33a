/*
 * Callback interface for receiving an event ID together with its bundle and intent.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.content.Intent;
import android.os.Bundle;

public interface ControlCallback {
    public abstract void onReceivedEvent(int eventId, Bundle bundle, Intent intent);
}
