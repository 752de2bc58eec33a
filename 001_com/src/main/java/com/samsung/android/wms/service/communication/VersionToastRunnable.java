/*
 * Runnable that shows versionNotification as a long Toast. It must run on a thread with a Looper,
 * such as the main thread, because Toast.makeText needs one.
 */
package com.samsung.android.wms.service.communication;

import android.content.Context;
import android.widget.Toast;

class VersionToastRunnable implements Runnable {

    private final String versionNotification;

    private final Context context;
    final SessionInputStream sessionInputStream;


    VersionToastRunnable(SessionInputStream sessionInputStream, Context context, String versionNotification) {
        this.sessionInputStream = sessionInputStream;
        this.context = context;
        this.versionNotification = versionNotification;
    }

    @Override
    public void run() {
        Toast.makeText(context, versionNotification, Toast.LENGTH_LONG).show();
    }
}
