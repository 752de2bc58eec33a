/*
 * Shows a non-cancelable horizontal progress dialog while DownloadTask runs and closes itself when
 * the download ends. onCreate registers onProgress for the progress broadcasts before showing the
 * dialog, and onDestroy unregisters it, so the receiver stays registered for the activity's
 * lifetime.
 */
package com.samsung.android.gearfitinstaller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.util.Locale;

public class ProgressActivity extends Activity {
    final private static String TAG = "GearFitInstallerService";
    private ProgressDialog mPD = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        InstallerUtil.registerProgressReceiver(this, onProgress);

        mPD = new ProgressDialog(this);
        mPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPD.setTitle(getString(R.string.download_progress_title));
        mPD.setMessage(String.format(Locale.getDefault(), getString(R.string.downloading_manager),
                getString(R.string.gearfit_manager_name)));
        // The maximum starts at 0 because the file size is unknown until the first "downloading"
        // broadcast carries maxsize.
        mPD.setMax(0);
        mPD.setCancelable(false); // dismiss 하고 BR에서 finish 하므로 !0
        mPD.show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(onProgress);
        super.onDestroy();
    }

    BroadcastReceiver onProgress = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast must carry extras with currentState; states other than the three
            // handled below are ignored.
            String state = intent.getExtras().getString("currentState");
            if (state.equals("download_complete")) {
                Log.d(TAG, "Download Completed2!!!");
                if (mPD != null) {
                    // mPD is set to null after dismissing so that a broadcast arriving before
                    // finish takes effect does not touch the closed dialog.
                    mPD.dismiss();
                    mPD = null;
                }
                finish();
            } else if (state.equals("downloading")) {
                int cursize = intent.getExtras().getInt("cursize");
                int maxsize = intent.getExtras().getInt("maxsize");
                if (mPD != null) {
                    // The maximum is reset on each update from maxsize; for example, cursize
                    // 512000 of maxsize 1024000 shows the bar half full.
                    mPD.setMax(maxsize);
                    mPD.setProgress(cursize);
                }
            } else if (state.equals("download_fail")) {
                Log.d(TAG, "Download fail came!!");
                if (mPD != null) {
                    mPD.dismiss();
                    mPD = null;
                }
                finish();
            }
        }

    };
}
