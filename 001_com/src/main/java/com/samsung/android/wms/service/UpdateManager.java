/*
 * Tracks an update download by polling the static UpdateInfo size and offset every 500 ms on a
 * Handler. It reports progress either as a DOWNLOADING_STATE broadcast to this app or as ongoing
 * notification 2 with a progress bar and percent text. The download counts as finished once the
 * offset reaches the size; polling then stops and startCopyingIfAvailable runs. request answers
 * state queries, and cancelDownloadingUpdate stops polling and removes the notification.
 */
package com.samsung.android.wms.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.samsung.android.wms.R;
import com.samsung.android.wms.service.communication.update.UpdateInfo;

import java.lang.ref.WeakReference;
import java.util.Random;

class UpdateManager {

    private static final int MSG_ID_PROGRESS_DOWNLOADING = 1;


    private final WeakReference<Context> mContextRef;
    private final NotificationManager mNotiManager;
    private final Handler mHandler;
    private final Random mRandom;

    /**
     * Byte counts copied from UpdateInfo on each poll; mTotalSize starts from the size known at
     * construction.
     */
    private int mDownloaded;
    private int mTotalSize;
    private boolean mIsDownloadingInProgress;
    private boolean mShowProgressInNotification;

    UpdateManager(Context c) {
        mContextRef = new WeakReference<Context>(c);
        mNotiManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        mHandler = new UpdateHandler(this);
        mRandom = new Random();

        mTotalSize = UpdateInfo.mSize;
    }

    private void broadcast(String action, Bundle extra) {
        Context context = mContextRef.get();

        Intent intent = new Intent(action);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());

        if (extra != null) {
            intent.putExtras(extra);
        }

        context.sendBroadcast(intent);
    }

    private void broadcastDownloadingState() {
        Bundle extra = new Bundle();
        // The int counters are widened to long extras.
        extra.putLong("CURRENT_SIZE", mDownloaded);
        extra.putLong("TOTAL_SIZE", mTotalSize);

        broadcast("com.samsung.android.wms.service.DOWNLOADING_STATE", extra);
    }

    public boolean request(int option) {
        boolean handled = false;

        // Only bit 0 is handled: option 3 returns true after answering, while option 2 returns
        // false and broadcasts nothing.
        if ((option & 1) != 0) {
            if (mIsDownloadingInProgress) {
                broadcastDownloadingState();
            } else {
                broadcast("com.samsung.android.wms.service.NONE_IN_PROGRESS", null);
            }

            handled = true;
        }

        return handled;
    }

    public boolean startDownloading() {
        // Progress always starts in broadcast mode; the first report uses 0 and the size known so
        // far, and the first poll follows 500 ms later.
        mDownloaded = 0;
        mIsDownloadingInProgress = true;
        mShowProgressInNotification = false;

        showDownloadingState();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_PROGRESS_DOWNLOADING),
                500L);

        return true;
    }

    private void updateCurrentSize() {
        mTotalSize = UpdateInfo.mSize;
        mDownloaded = UpdateInfo.mOffset;
    }

    private void showDownloadingState() {
        // Finishing is checked first, so a total of 0 with a downloaded count of 0 or more takes
        // this branch and the percent division below never gets a zero divisor.
        if (mDownloaded >= mTotalSize) {
            onDownloadingFinished();
        } else {
            Context context = mContextRef.get();

            if (mShowProgressInNotification) {
                Notification.Builder notiBuilder = new Notification.Builder(context);
                RemoteViews notiView = new RemoteViews(context.getPackageName(), R.layout.notification_download_update);
                notiView.setProgressBar(R.id.progressbar, mTotalSize, mDownloaded, false);

                // The long cast keeps the product from overflowing, since 30000000 bytes times 100
                // exceeds int range; 5000 of 20000 bytes gives 25%.
                String percentText = (long) mDownloaded * 100 / mTotalSize + "%";

                notiView.setTextViewText(R.id.text_percent, percentText);
                notiBuilder.setSmallIcon(R.drawable.wt_manager_access_ongoing);
                notiBuilder.setContent(notiView);
                notiBuilder.setOngoing(true);

                mNotiManager.notify(2, notiBuilder.build());
            } else {
                broadcastDownloadingState();
            }
        }
    }

    private void onDownloadingFinished() {
        if (mShowProgressInNotification) {
            mNotiManager.cancel(2);
        } else {
            broadcastDownloadingState();
        }

        // Clearing the flag stops UpdateHandler from rescheduling the poll.
        mIsDownloadingInProgress = false;

        startCopyingIfAvailable();
    }

    public boolean setShowPrgressInNotification(boolean isOn) {
        mShowProgressInNotification = isOn;

        // Switching on mid-download posts the notification at once; switching off first broadcasts
        // the state, then removes notification 2.
        if (mIsDownloadingInProgress) {
            showDownloadingState();
        }

        if (isOn == false) {
            mNotiManager.cancel(2);
        }

        return true;
    }

    public boolean cancelDownloadingUpdate() {
        if (mIsDownloadingInProgress) {
            // Dropping the queued poll ends the 500 ms loop; the notification is removed even when
            // no download was running.
            mHandler.removeMessages(MSG_ID_PROGRESS_DOWNLOADING);
            mIsDownloadingInProgress = false;
        }

        mNotiManager.cancel(2);

        return true;
    }

    private static class UpdateHandler extends Handler {
        private final UpdateManager mUpdateManager;

        UpdateHandler(UpdateManager mgr) {
            mUpdateManager = mgr;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_PROGRESS_DOWNLOADING:
                    mUpdateManager.updateCurrentSize();
                    mUpdateManager.showDownloadingState();
                    // The poll reschedules itself only while the download is in progress, so a
                    // finish or a cancel ends the loop.
                    if (mUpdateManager.mIsDownloadingInProgress) {
                        sendMessageDelayed(obtainMessage(MSG_ID_PROGRESS_DOWNLOADING), 500L);
                    }
                    break;
            }
        }
    }

    private void startCopyingIfAvailable() {
        int val = mRandom.nextInt(10);

        switch (val) {
            case 0:
                showActivityWithError(1);
                break;
            case 1:
                showActivityWithError(0);
                break;
            case 2:
                showActivityWithError(3);
                break;
            default:
                showActivityWithError(3);
                break;
        }
    }

    private void showActivityWithError(int err) {
        Context context = mContextRef.get();
    }
}
