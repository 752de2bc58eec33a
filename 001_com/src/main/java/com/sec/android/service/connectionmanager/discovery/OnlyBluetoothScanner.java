/*
 * Repeats classic Bluetooth discovery on the scanner looper for a fixed number of rounds, with no
 * LE phase. startScan posts the start task, which schedules the stop task 10 s later. The stop
 * task counts the round and schedules the next start 1 s later until the maximum is reached, then
 * clears the running state. stopScan removes both pending tasks and cancels discovery, so it can
 * be called at any point in the chain.
 */
package com.sec.android.service.connectionmanager.discovery;

import android.os.Handler;
import android.os.Looper;

import com.sec.android.service.connectionmanager.util.DLog;

public class OnlyBluetoothScanner extends BluetoothScanner {

    private static String TAG = "Only" + BluetoothScanner.TAG;

    private final static long BT_SCAN_PERIOD = 10000;

    private final static long SCAN_MODE_CHANGE_PERIOD = 1000;

    private int mCurrentLoopCount = 0;

    private boolean mIsScanning = false;

    private Handler mHandler = null;

    private Runnable mStartBtScanTask = new Runnable() {
        public void run() {
            DLog.d_service(TAG, "scanning loop : " + (mCurrentLoopCount + 1));
            startBluetoothScan();
            mHandler.postDelayed(mStopBtScanTask, BT_SCAN_PERIOD);
        }
    };

    private Runnable mStopBtScanTask = new Runnable() {
        public void run() {
            stopBluetoothScan();
            ++mCurrentLoopCount;
            // With the maximum of 3, starts fall at 0, 11 and 22 s and the run ends at 32 s.
            if (mCurrentLoopCount < getScanMaxLoopCount()) {
                mHandler.postDelayed(mStartBtScanTask, SCAN_MODE_CHANGE_PERIOD);
            } else {
                DLog.d_service(TAG, "scanning loop end!!");
                mCurrentLoopCount = 0;
                mIsScanning = false;
            }
        }
    };

    public OnlyBluetoothScanner(Looper scannerLooper) {
        super(scannerLooper);
        mHandler = new Handler(getScannerLooper());
        mIsScanning = false;

        DLog.d_service(TAG, "Only Bluetooth scan mode..");
    }

    @Override
    public boolean isScanning() {
        return mIsScanning;
    }

    @Override
    public boolean startScan() {
        boolean isSuccess = false;
        // A second call during an active run returns false and leaves the current schedule
        // unchanged.
        if (mIsScanning) {
            DLog.d_service(TAG, "already scanning..");
        } else {
            mCurrentLoopCount = 0;
            mIsScanning = true;
            mHandler.post(mStartBtScanTask);
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    public boolean stopScan() {
        mHandler.removeCallbacks(mStartBtScanTask);
        mHandler.removeCallbacks(mStopBtScanTask);
        stopBluetoothScan();
        mCurrentLoopCount = 0;
        mIsScanning = false;
        return true;
    }
}
