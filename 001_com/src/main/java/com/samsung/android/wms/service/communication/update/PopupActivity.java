/*
 * Shows one popup at a time for a paired-device update, chosen by the "status" extra of the launch
 * intent and of any later intent sent to this activity. Progress events from an update-state
 * receiver drive a progress dialog and an ongoing notification with id 1, which report the same
 * percentage. Dialog buttons start or cancel the update through the service interface, which
 * arrives once the service is bound. Dialogs are kept through weak references and are rebuilt when
 * a reference is cleared. A separate connecting dialog finishes the activity if it is still up
 * after 80 seconds.
 */
package com.samsung.android.wms.service.communication.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.PopupDialog;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.app.datareceiver.UpdateStateReceiver;
import com.samsung.android.wms.service.ConnectionStateReceiver;
import com.samsung.android.wms.service.IServiceInterface;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class PopupActivity extends WingtipBaseActivity {

    static final String TAG = "PopupActivity";
    public static final String STATUS_CHECK_VERSION = "checkversion";
    public static final String STATUS_PROGRESS      = "progress";
    public static final String STATUS_FINISH        = "finish";
    public static final String STATUS_REBOOT        = "reboot";
    public static final String STATUS_LOW_BATTERY   = "Lowbattery";
    public static final String STATUS_WAITING       = "waiting";
    public static final String STATUS_NONE          = "none";
    public static final String STATUS_CANCEL        = "cancel";
    public static final String STATUS_VERSION_NEGO  = "versionnego";
    public static final String STATUS_NOT_SUPPORTED = "notsupported";

    /**
     * Connecting dialog, held strongly. While it is non-null its timeout is pending, and
     * connection failure or loss does not finish the activity.
     */
    PopupDialog mWaiting                    = null;
    NotificationManager mNotificationManager= null;
    /**
     * Carries every notification this activity posts under id 1; notify updates it and closeDialog
     * cancels it.
     */
    Notification.Builder mBuilder           = null;
    /**
     * Both are created by showWaiting. Each removeCallbacks call is guarded by mWaiting != null,
     * and showWaiting sets mWaiting in the same call that creates these.
     */
    private Handler mHandler                = null;
    private Runnable mRunnable              = null;
    /**
     * Each show method reuses its dialog while the reference still holds it, and builds a new one
     * otherwise.
     */
    private WeakReference<PopupDialog> mNoticePopupDialogRef;
    private WeakReference<PopupDialog> mProgressbarPopupDialogRef;
    private WeakReference<PopupDialog> mLowBatteryPopupDialogRef;
    private WeakReference<PopupDialog> mVersionNegoPopupDialogRef;
    private WeakReference<PopupDialog> mNotSupportedPopupDialogRef;
    
    /**
     * Set in onServiceBound, after the request made in onResume. The button listeners and
     * onDestroy use it to start or cancel the update.
     */
    private IServiceInterface mServiceInterface;

    
    /**
     * Replaced by every handled intent, even with null. Only the version-negotiation dialog shows
     * it, and only when that dialog is built.
     */
    private String mReleaseNote = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        Log.i(TAG, "pop up oncreate");
        
        mWaiting = null;
        // Registered here and unregistered in onDestroy, so progress events still arrive while the
        // activity is paused.
        mReceiver.register(this);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        if(mBuilder == null)
        {
            Intent intent = new Intent();
            intent.setClass(PopupActivity.this, PopupActivity.class);
            // Tapping the notification opens this activity again; when it is already on top,
            // SINGLE_TOP sends the intent to onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent contentIntent = PendingIntent.getActivity(PopupActivity.this, 0, intent, 0);
            mBuilder = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.paired_update_title))
                    .setContentText(getString(R.string.fota_copy_msg))
                    .setShowWhen(false)
                    .setSmallIcon(R.drawable.wt_manager_indicator_icon)
                    .setOngoing(true)
                    .setContentIntent(contentIntent);
        }
        // The launch intent goes through the same status dispatch as later intents.
        handleIntent(getIntent());
    }

    /**
     * Picks the popup from the status string. With no status nothing changes, and the values
     * "none" and "cancel" match no branch, so they also do nothing.
     */
    private void handleIntent(Intent intent) {
        String status = intent.getStringExtra("status");
        if (status == null)
            return;

        Log.d(TAG, "popup status: " + status);
        
        mReleaseNote = intent.getStringExtra("releaseNote");
        if (status.compareTo(STATUS_CHECK_VERSION) == 0) {
            showNotice();
        } else if (status.compareTo(STATUS_FINISH) == 0) {
            // Switches to the progress dialog if another popup is in front, then sets both the bar
            // and the notification to 100%.
            if(isProgressAvailable()){
                showProgress();    
            }
            PopupDialog dialog = mProgressbarPopupDialogRef.get();
            ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressbar);
            progressBar.setProgress(100);
            TextView rightStateText = (TextView) dialog.findViewById(R.id.text_right_state);
            rightStateText.setText("100%");

            if (mNotificationManager != null && mBuilder != null)
            {
                mBuilder.setProgress(100, 100, false);
                mNotificationManager.notify(1,mBuilder.build());
            }
        } else if (status.compareTo(STATUS_REBOOT) == 0) {
            // closeDialog also removes the notification, so nothing is left behind after
            // finishing.
            closeDialog();
            finish();
        } else if (status.compareTo(STATUS_PROGRESS) == 0) {
            showProgress();
        } else if (status.compareTo(STATUS_LOW_BATTERY) == 0) {
            showLowbattery();
        } else if (status.compareTo(STATUS_WAITING) == 0) {
            showWaiting();
        } else if (status.compareTo(STATUS_VERSION_NEGO) == 0) {
            showVersionNegociation();
        } else if (status.compareTo(STATUS_NOT_SUPPORTED) == 0) {
            showNotSupported();
        }
        
    }

    /**
     * Returns false only when no other popup is showing and the progress dialog is. Callers then
     * skip showProgress and leave the bar untouched. For example, with the notice dialog up it
     * returns true and showProgress replaces the notice.
     */
    private boolean isProgressAvailable() {
        if(mNoticePopupDialogRef != null 
                && mNoticePopupDialogRef.get() != null 
                && mNoticePopupDialogRef.get().isShowing()){
            return true;
        }else if(mLowBatteryPopupDialogRef != null
                && mLowBatteryPopupDialogRef.get() != null 
                && mLowBatteryPopupDialogRef.get().isShowing()){
            return true;
        }else if(mVersionNegoPopupDialogRef != null
                && mVersionNegoPopupDialogRef.get() != null 
                && mVersionNegoPopupDialogRef.get().isShowing()){
            return true;
        }else if(mNotSupportedPopupDialogRef != null
                && mNotSupportedPopupDialogRef.get() != null
                && mNotSupportedPopupDialogRef.get().isShowing()){
            return true;
        }else if(mProgressbarPopupDialogRef != null
                && mProgressbarPopupDialogRef.get() != null
                && mProgressbarPopupDialogRef.get().isShowing()){
            return false;
        }
        return true;
    }
    /**
     * closeDialog runs first so that only this dialog stays visible. The release note is set only
     * when the dialog is built, so a reused dialog keeps the note it was built with.
     */
    private void showVersionNegociation() {
        closeDialog();
        
        if(mVersionNegoPopupDialogRef == null || mVersionNegoPopupDialogRef.get() == null){
            
            PopupDialog dialog = new PopupDialog(this, R.string.notice, R.layout.popup_content_fota);
            mVersionNegoPopupDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.install);
            dialog.setCancelButtonVisible(true);
            dialog.setCancelButtonText(R.string.exit);
            dialog.setCancelable(false);
            
            final TextView descText = (TextView) dialog.findViewById(R.id.text);
            descText.setText(getString(R.string.fota_tap_install));
            
            final TextView updateDetailText = (TextView) dialog.findViewById(R.id.text_desc);
            if(mReleaseNote != null) {
                updateDetailText.setText(mReleaseNote);
            } else {
                updateDetailText.setText("-");
            }

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog popupDialog, int type) {
                    
                    // Type -1 starts the update and keeps the activity open for the progress that
                    // follows; any other type cancels the update and finishes.
                    if (type == -1) {
                        mServiceInterface.startWingtipUpdate();
                        closeDialog();
                    } else {
                        mServiceInterface.cancelWingtipUpdate();
                        closeDialog();
                        finish();
                    }
                    return true;
                }
            });
        } 

        mVersionNegoPopupDialogRef.get().show();
        
    }

    /**
     * Only an exit button is shown, and any finish of the dialog cancels the update and closes the
     * activity.
     */
    private void showNotSupported() {
        closeDialog();
        
        if(mNotSupportedPopupDialogRef == null || mNotSupportedPopupDialogRef.get() == null) {

            PopupDialog dialog = new PopupDialog(this, R.string.notice, R.layout.popup_content_text);
            mNotSupportedPopupDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(false);
            dialog.setCancelButtonVisible(true);
            dialog.setCancelButtonText(R.string.exit);
            dialog.setCancelable(false);
            
            final TextView descText = (TextView) dialog.findViewById(R.id.text);
            descText.setText(String.format(getString(R.string.update_gear_fit_manager_needs_msg), getString(R.string.gear_fit_manager)));

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog popupDialog, int type) {
                    mServiceInterface.cancelWingtipUpdate();
                    closeDialog();
                    finish();
                    return true;
                }
            });
        } 

        mNotSupportedPopupDialogRef.get().show();
    }
    
    /**
     * Dismisses all five kept dialogs and the connecting dialog, stops its timeout, and removes
     * notification 1. Every show method calls it first.
     */
    public void closeDialog() {
        if(mProgressbarPopupDialogRef != null && mProgressbarPopupDialogRef.get() != null) {
            mProgressbarPopupDialogRef.get().dismiss();
        }
        if (mNoticePopupDialogRef != null && mNoticePopupDialogRef.get() != null) {
            mNoticePopupDialogRef.get().dismiss();
        }
        if (mLowBatteryPopupDialogRef != null && mLowBatteryPopupDialogRef.get() != null) {
            mLowBatteryPopupDialogRef.get().dismiss();
        }
        if (mVersionNegoPopupDialogRef != null && mVersionNegoPopupDialogRef.get() != null) {
            mVersionNegoPopupDialogRef.get().dismiss();
        }
        if (mNotSupportedPopupDialogRef != null && mNotSupportedPopupDialogRef.get() != null) {
            mNotSupportedPopupDialogRef.get().dismiss();
        }
        
        if (mWaiting != null)
        {
            mWaiting.dismiss();
            mWaiting = null;
            mHandler.removeCallbacks(mRunnable);
        }
        if (mNotificationManager != null)
        {
            mNotificationManager.cancel(1);
        }
    }

    /**
     * The screen is kept on while progress is shown. The dialog has no buttons and cannot be
     * cancelled. A new dialog starts at 0%, and a reused one keeps the progress it last showed.
     */
    public void showProgress() {
        closeDialog();
        if (mWaiting != null)
        {
            mWaiting.dismiss();
            mWaiting = null;
            mHandler.removeCallbacks(mRunnable);
        }
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if(mProgressbarPopupDialogRef == null || mProgressbarPopupDialogRef.get() == null) {
            
            PopupDialog dialog = new PopupDialog(this, R.string.paired_update_title, R.layout.popup_content_progressbar);
            mProgressbarPopupDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setCancelButtonVisible(false);
            dialog.setOkButtonVisible(false);
            dialog.setCancelable(false);
            
            ((TextView) dialog.findViewById(R.id.text_subtitle)).setText(R.string.fota_copy_msg);
            ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressbar);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            
            TextView rightStateText = (TextView) dialog.findViewById(R.id.text_right_state);
            rightStateText.setText("0%");
        }
        
        mProgressbarPopupDialogRef.get().show();
    }

    /**
     * Offers the same install or exit choice as the version-negotiation dialog, with a fixed
     * message instead of the release note.
     */
    public void showNotice() {
        closeDialog();
        
        if(mNoticePopupDialogRef == null || mNoticePopupDialogRef.get() == null) {
            
            PopupDialog dialog = new PopupDialog(this, R.string.notice, R.layout.popup_content_text);
            mNoticePopupDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.install);
            dialog.setCancelButtonVisible(true);
            dialog.setCancelButtonText(R.string.exit);
            dialog.setCancelable(false);
            
            final TextView descText = (TextView) dialog.findViewById(R.id.text);
    
            descText.setText(String.format(getString(R.string.update_gear_fit_manager_needs_msg), getString(R.string.gear_fit_manager)));

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog popupDialog, int type) {
                    
                    if (type == -1) {
                        mServiceInterface.startWingtipUpdate();
                        closeDialog();
                    } else {
                        mServiceInterface.cancelWingtipUpdate();
                        closeDialog();
                        finish();
                    }
                    return true;
                }
            });
        } 

        mNoticePopupDialogRef.get().show();
    }

    /**
     * Has only an OK button. Type -1 cancels the update and finishes, and any other type closes
     * nothing.
     */
    public void showLowbattery() {

        closeDialog();
        
        if(mLowBatteryPopupDialogRef == null || mLowBatteryPopupDialogRef.get() == null) {
            PopupDialog dialog = new PopupDialog(this, R.string.paired_low_battery, R.layout.popup_content_text);
            mLowBatteryPopupDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.ok);
            dialog.setCancelButtonVisible(false);
            dialog.setCancelable(false);
            
            String msg = String.format(Locale.getDefault(), getString(R.string.paired_low_device_battery), 30);
            final TextView descText = (TextView) dialog.findViewById(R.id.text);
            descText.setText(msg);
            
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog popupDialog, int type) {
                    
                    if (type == -1) {
                        mServiceInterface.cancelWingtipUpdate();
                        closeDialog();
                        finish();
                    }
                    return true;
                }
            });
        } 

        mLowBatteryPopupDialogRef.get().show();
    }

    /**
     * Builds a new dialog on every call instead of reusing one. When it is replaced, closeDialog
     * has already removed the earlier timeout, so only the latest timeout can fire.
     */
    public void showWaiting() {
        
        closeDialog();
        
        mWaiting = new PopupDialog(this, R.string.paired_update_title, R.layout.popup_content_progress);
        TextView textView = (TextView) mWaiting.findViewById(R.id.text);

        String msg = String.format(getString(R.string.paired_connecting_to), getString(R.string.default_device_name));
        textView.setText(msg);
        mWaiting.setCancelButtonVisible(false);
        mWaiting.setCancelable(false);
        mWaiting.show();
        
        // After 80000 ms, or 80 seconds, the runnable dismisses the dialog and finishes the
        // activity, unless something else has cleared mWaiting first.
        mRunnable = new Runnable() {
            public void run() {
                if (mWaiting != null) {
                    mWaiting.dismiss();
                    mWaiting = null;
                    finish();
                }
            }
        };
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 80000);
    }
    /**
     * Cancels the update when the low-battery, version-negotiation or not-supported dialog is
     * still undismissed, because leaving the screen counts as declining. If Bluetooth is off, it
     * also broadcasts a cancel within this package.
     */
    @Override
    protected void onDestroy() {
        if (mLowBatteryPopupDialogRef != null && mLowBatteryPopupDialogRef.get() != null) {
            if(!mLowBatteryPopupDialogRef.get().isDismissed()){
                mServiceInterface.cancelWingtipUpdate();
                mLowBatteryPopupDialogRef.get().dismiss();
            }
        }
        if (mVersionNegoPopupDialogRef != null && mVersionNegoPopupDialogRef.get() != null) {
            if(!mVersionNegoPopupDialogRef.get().isDismissed()){
                mServiceInterface.cancelWingtipUpdate();
                mVersionNegoPopupDialogRef.get().dismiss();
            }
        }
        if (mNotSupportedPopupDialogRef != null && mNotSupportedPopupDialogRef.get() != null) {
            if(!mNotSupportedPopupDialogRef.get().isDismissed()){
                mServiceInterface.cancelWingtipUpdate();
                mNotSupportedPopupDialogRef.get().dismiss();
            }
        }
        if (mWaiting != null) {
            mWaiting.dismiss();
            mWaiting = null;
            mHandler.removeCallbacks(mRunnable);
        }
        Log.i(TAG, "onDestroy");
        mReceiver.unregister(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            Intent intent = new Intent("com.samsung.android.wms.service.DOWNLOADING_CANCELED");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    /**
     * getIntent() is not replaced here, so it still returns the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The connection receiver is registered only between onResume and onPause, and the service
     * interface is requested on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mConnectionStateReceiver.register(this);
        requestServiceInterface();
    }
    
    @Override
    protected void onServiceBound(IServiceInterface binder) {
        super.onServiceBound(binder);
        this.mServiceInterface = binder;
    }
    
    @Override
    protected void onServiceInterfaceReady(IServiceInterface binder) {
        super.onServiceInterfaceReady(binder);
    }
    
    @Override 
    public void onPause() {
        super.onPause();
        mConnectionStateReceiver.unregister(this);
    }
    
    /**
     * Connection changes themselves are ignored. On a failure the activity finishes unless the
     * connecting dialog is up, in which case its timeout decides.
     */
    private final ConnectionStateReceiver mConnectionStateReceiver = new ConnectionStateReceiver() {
        @Override
        public void onConnectionChanged(boolean isConnected, int cause)
        {
        }

        @Override
        protected void onConnectionFailed() {
            if (mWaiting == null)
            {
                finish();
            }
        } 
    };
    
    /**
     * Returns true only while no connecting dialog is up.
     */
    @Override
    protected boolean finishOnDisconnection()
    {
        return (mWaiting == null);
    }

    private final UpdateStateReceiver mReceiver  = new UpdateStateReceiver() {
        
        // mTargetBytes is the bar value the stepping climbs toward. mCurrentBytes is the value
        // reported with it and is used only to choose the step delay. Both are read against the
        // bar's 0 to 100 scale.
        private int mCurrentBytes = 0;
        private int mTargetBytes = 0;
        private final Handler mProgressHandler = new Handler();
        // Each run raises the bar by one, updates the text and the notification, and schedules the
        // next run. It stops once the bar reaches mTargetBytes or the progress dialog is gone.
        private final Runnable mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // A finishing or destroyed screen steps no more, so its notification is not posted
                // again.
                if(!isFinishing() && !isDestroyed() && mProgressbarPopupDialogRef != null
                        && mProgressbarPopupDialogRef.get() != null) {
                    PopupDialog dialog = mProgressbarPopupDialogRef.get();
                    ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressbar);
                    int currentBytes = progressBar.getProgress();
                    if(mTargetBytes > currentBytes){
                        progressBar.setProgress(++currentBytes);
                        TextView rightStateText = (TextView) dialog.findViewById(R.id.text_right_state);
                        rightStateText.setText(currentBytes + "%");

                        if (mNotificationManager != null && mBuilder != null)
                        {
                            mBuilder.setProgress(100, currentBytes, false);
                            mNotificationManager.notify(1,mBuilder.build());
                        }
                        
                        // The pace stays fixed until the next event. For example, current 10 and
                        // target 40 gives 40 > 31 and 500 ms steps, while current 30 and target 40
                        // gives 3600 ms steps.
                        if (mTargetBytes > mCurrentBytes + 21) {
                            mProgressHandler.postDelayed(this, 500);
                        } else {
                            mProgressHandler.postDelayed(this, 3600);
                        }
                    }
                }
            }
        };
        
        @Override
        protected void onDowloadingStateChanged(long currentBytes, long totalBytes )
        {
            // Negative values are ignored. Any non-negative event first brings the progress dialog
            // forward if another popup is showing.
            if(currentBytes >= 0) {
                if(isProgressAvailable()){
                    showProgress();
                }
                // With a total of 0, currentBytes is shown directly as the percentage, with no
                // stepping.
                if(totalBytes == 0) {
                    PopupDialog dialog = mProgressbarPopupDialogRef.get();
                    ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressbar);
                    progressBar.setProgress((int) currentBytes);
                    TextView rightStateText = (TextView) dialog.findViewById(R.id.text_right_state);
                    rightStateText.setText(currentBytes + "%");
                    
                    if (mNotificationManager != null && mBuilder != null)
                    {
                        mBuilder.setProgress(100, (int) currentBytes, false);
                        mNotificationManager.notify(1,mBuilder.build());
                    }
                } else {
                    mCurrentBytes = (int) currentBytes;
                    mTargetBytes = (int) totalBytes;
                    // Removing the pending step before posting keeps a single stepping chain
                    // running, which starts again after one second.
                    mProgressHandler.removeCallbacks(mProgressRunnable);
                    mProgressHandler.postDelayed(mProgressRunnable, 1000);
                }
            }
        }
        
        @Override
        protected void onDownloadingError()
        {
            // Tears down only the connecting dialog, its timeout and the notification before
            // finishing; onDestroy handles the other dialogs.
            if (mWaiting != null)
            {
                mWaiting.dismiss();
                mWaiting = null;
                mHandler.removeCallbacks(mRunnable);
            }
            if (mNotificationManager != null) {
                mNotificationManager.cancel(1);
            }
            finish();
        }

        @Override
        protected void onNoneInProgressReceived() {
            // Removes the notification and relaunches this activity without a status extra. When
            // this instance is on top, the intent reaches onNewIntent, and handleIntent returns
            // without changing any popup.
            if( isDialogShown() && !isDestroyed()){
                Log.d(TAG, "onNoneInProgressReceived");
                if(mNotificationManager != null) {
                    mNotificationManager.cancel(1);
                }
                Intent intent = new Intent();
                intent.setClass(PopupActivity.this, PopupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };
    
    /**
     * Checks the five kept dialogs; the connecting dialog does not count.
     */
    private boolean isDialogShown(){

        if(mProgressbarPopupDialogRef != null
                && mProgressbarPopupDialogRef.get() != null
                && mProgressbarPopupDialogRef.get().isShowing()){
            return true;
        }else if(mNoticePopupDialogRef != null 
                && mNoticePopupDialogRef.get() != null 
                && mNoticePopupDialogRef.get().isShowing()){
            return true;
        }else if(mLowBatteryPopupDialogRef != null
                && mLowBatteryPopupDialogRef.get() != null 
                && mLowBatteryPopupDialogRef.get().isShowing()){
            return true;
        }else if(mVersionNegoPopupDialogRef != null
                && mVersionNegoPopupDialogRef.get() != null 
                && mVersionNegoPopupDialogRef.get().isShowing()){
            return true;
        }else if(mNotSupportedPopupDialogRef != null
                && mNotSupportedPopupDialogRef.get() != null
                && mNotSupportedPopupDialogRef.get().isShowing()){
            return true;
        }

        return false;
    }
}
