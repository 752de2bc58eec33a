/*
 * Alternates BLE scans and classic discovery on the scanner looper for a fixed number of rounds.
 * startScan posts the first task, and each task posts the next with a delay: LE start, LE stop 5 s
 * later, classic start 1 s later, classic stop 10 s later, then the next LE start 1 s later. The
 * round counter and mIsScanning are shared by these tasks and by stopScan, which removes every
 * pending task and stops both scan types. With the default of 3 rounds, the last classic stop
 * falls at 2×17+16 = 50 s after start.
 */
package com.sec.android.service.connectionmanager.discovery;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.service.connectionmanager.util.DLog;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LeNBluetoothScanner extends BluetoothScanner {

    private static String TAG = "LeN" + BluetoothScanner.TAG;

    private final static long LE_SCAN_PERIOD = 5000;

    private final static long BT_SCAN_PERIOD = 10000;

    private final static long SCAN_MODE_CHANGE_PERIOD = 1000;

    /**
     * Rounds completed in the current run; reset to 0 at start, at stop and when the last round
     * ends.
     */
    private int mCurrentLoopCount = 0;

    /**
     * Set from startScan until stopScan or the end of the last round; while it is set, startScan
     * refuses a second run.
     */
    private boolean mIsScanning = false;

    private BluetoothAdapter.LeScanCallback mLeCallback = null;

    private Handler mHandler = null;

    private Runnable mStartLeScanTask = new Runnable() {
        public void run() {
            DLog.d_service(TAG, "scanning loop : " + (mCurrentLoopCount + 1));
            startLeScan();
            mHandler.postDelayed(mStopLeScanTask, LE_SCAN_PERIOD);
        }
    };

    private Runnable mStopLeScanTask = new Runnable() {
        public void run() {
            stopLeScan();
            mHandler.postDelayed(mStartBtScanTask, SCAN_MODE_CHANGE_PERIOD);
        }
    };

    private Runnable mStartBtScanTask = new Runnable() {
        public void run() {
            startBluetoothScan();
            mHandler.postDelayed(mStopBtScanTask, BT_SCAN_PERIOD);
        }
    };

    /**
     * Ends a round: stops discovery, counts the round, and either schedules the next LE phase or
     * clears the state so that startScan can run again.
     */
    private Runnable mStopBtScanTask = new Runnable() {
        public void run() {
            stopBluetoothScan();
            ++mCurrentLoopCount;
            // With the maximum of 3, rounds 1 and 2 loop back; after round 3 the count equals 3
            // and the run ends.
            if (mCurrentLoopCount < getScanMaxLoopCount()) {
                mHandler.postDelayed(mStartLeScanTask, SCAN_MODE_CHANGE_PERIOD);
            } else {
                DLog.d_service(TAG, "scanning loop end!!");
                mCurrentLoopCount = 0;
                mIsScanning = false;
            }
        }
    };

    public LeNBluetoothScanner(Looper scannerLooper, BluetoothAdapter.LeScanCallback callback) {
        super(scannerLooper);
        // Every task is posted to this handler, so all phases run one after another on the scanner
        // looper's thread.
        mHandler = new Handler(getScannerLooper());
        mLeCallback = callback;
        mIsScanning = false;

        DLog.d_service(TAG, "Le & Bluetooth scan mode..");
    }

    @Override
    public boolean isScanning() {
        return mIsScanning;
    }

    @Override
    public boolean startScan() {
        boolean isSuccess = false;
        if (mIsScanning) {
            DLog.d_service(TAG, "already scanning..");
        } else {
            mCurrentLoopCount = 0;
            mIsScanning = true;
            mHandler.post(mStartLeScanTask);
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    public boolean stopScan() {
        // All four tasks must be removed because whichever phase is pending posts the next one;
        // leaving any of them queued would restart the chain.
        mHandler.removeCallbacks(mStartLeScanTask);
        mHandler.removeCallbacks(mStartBtScanTask);
        mHandler.removeCallbacks(mStopLeScanTask);
        mHandler.removeCallbacks(mStopBtScanTask);
        stopBluetoothScan();
        stopLeScan();
        mCurrentLoopCount = 0;
        mIsScanning = false;
        return true;
    }

    /**
     * Mirrors startBluetoothScan by cancelling classic discovery before the LE scan starts. It
     * returns true once startLeScan has been called on an enabled adapter.
     */
    private boolean startLeScan() {
        boolean isSuccess = false;
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null) {

            if (adapter.isEnabled() == false) {
                DLog.d_service(TAG, "Make the user enable BT if it isn't already");
            } else {
                if (adapter.isDiscovering()) {
                    DLog.d_service(TAG, "Bluetooth is discovering");
                    adapter.cancelDiscovery();
                }

                DLog.d_service(TAG, "LE Scan is started");
                adapter.startLeScan(mLeCallback);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Stops the LE scan using the same callback that started it; returns false only when there is
     * no adapter.
     */
    private boolean stopLeScan() {
        boolean isSuccess = false;
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            isSuccess = false;
        } else {
            DLog.d_service(TAG, "LE Scan is stopped");
            adapter.stopLeScan(mLeCallback);
            isSuccess = true;
        }
        return isSuccess;
    }
}
