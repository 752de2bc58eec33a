/*
 * Callbacks for when a device becomes ready and when it is lost.
 */
package com.samsung.android.wms.service;

import android.content.Context;

public interface IDeviceObserver {
    void onDevicePrepared(Context context);
    void onDeviceLost(Context context);
}
