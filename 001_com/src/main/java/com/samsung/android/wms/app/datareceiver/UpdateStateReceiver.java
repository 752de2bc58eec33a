package com.samsung.android.wms.app.datareceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Maps four download-related broadcast actions to one hook each; the state action also carries
 * current and total sizes as longs. All hooks are empty here for subclasses to override.
 */
public class UpdateStateReceiver extends BaseReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        if ("com.samsung.android.wms.service.DOWNLOADING_STATE".equals(action)) {
            // Progress is reported only when both sizes are present. A state broadcast missing
            // either one is dropped without a call.
            if (bundle.containsKey("CURRENT_SIZE") && bundle.containsKey("TOTAL_SIZE")) {
                long current = bundle.getLong("CURRENT_SIZE");
                long full = bundle.getLong("TOTAL_SIZE");
                onDowloadingStateChanged(current, full);
            }
        } else if ("com.samsung.android.wms.service.NONE_IN_PROGRESS".equals(action)) {
            onNoneInProgressReceived();
        } else if ("com.samsung.android.wms.service.DOWNLOADING_CANCELED".equals(action)) {
            // The canceled action is routed to onDownloadingFinished, so that hook also covers
            // cancellation.
            onDownloadingFinished();
        } else if ("com.samsung.android.wms.service.DOWNLOADING_ERROR".equals(action)) {
            onDownloadingError();
        }
    }

    @Override
    String[] getActions() {
        // These strings must match the ones tested in onReceive, because any other registered
        // action would reach no branch.
        return new String[]{"com.samsung.android.wms.service.DOWNLOADING_STATE", "com.samsung.android.wms.service.NONE_IN_PROGRESS", "com.samsung.android.wms.service.DOWNLOADING_CANCELED",
                "com.samsung.android.wms.service.DOWNLOADING_ERROR"};
    }

    protected void onDowloadingStateChanged(long current, long full) {
    }

    protected void onDownloadingFinished() {
    }

    protected void onNoneInProgressReceived() {
    }

    protected void onDownloadingError() {
    }
}
