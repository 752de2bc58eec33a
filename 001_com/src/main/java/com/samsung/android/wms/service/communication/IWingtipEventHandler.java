/*
 * Callback for an event identified by category, event id and object id.
 */
package com.samsung.android.wms.service.communication;

public interface IWingtipEventHandler {
    void onReceive(int category, int eventId, String objectId);
}
