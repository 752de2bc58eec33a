/*
 * Device observer that also receives create and destroy lifecycle callbacks.
 */
package com.samsung.android.wms.service;

import android.content.Context;

public interface IAppAdapter extends IDeviceObserver {
    void onCreate(Context context);
    void onDestroy(Context context);
}
