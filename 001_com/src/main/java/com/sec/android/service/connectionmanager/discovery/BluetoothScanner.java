/*
 * Base for scanners that run Bluetooth discovery on a looper the caller supplies. The constructor
 * stores that looper and the default adapter, and subclasses read them through the protected
 * getters while they implement start, stop and the running-state query. The shared
 * startBluetoothScan and stopBluetoothScan wrap classic discovery and report success as a boolean,
 * returning false when the device has no adapter.
 */
package com.sec.android.service.connectionmanager.discovery;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.sec.android.service.connectionmanager.util.DLog;

public abstract  class BluetoothScanner {

    protected static String TAG = "BluetoothScanner";

    /**
     * Number of scan rounds a subclass runs before it stops on its own; mLoopCount is final and
     * set from this value, so every scanner uses 3.
     */
    private static int DEFAULT_SCAN_LOOP_COUNT = 3;

    private Looper mLooper = null;

    private final int mLoopCount = DEFAULT_SCAN_LOOP_COUNT;

    private BluetoothAdapter mBluetoothAdapter = null;

    protected BluetoothScanner(Looper scannerLooper) {
        mLooper = scannerLooper;

        // Initializes Bluetooth adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    protected Looper getScannerLooper() {
        return mLooper;
    }

    protected int getScanMaxLoopCount() {
        return mLoopCount;
    }

    protected BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public abstract boolean startScan();

    public abstract boolean stopScan();

    public abstract boolean isScanning();

    /**
     * Returns false if there is no adapter or Bluetooth is off. Otherwise it cancels any discovery
     * already running, so a fresh one starts, and returns what startDiscovery reports.
     */
    protected boolean startBluetoothScan() {
        boolean isSuccess = false;
        if (mBluetoothAdapter != null) {

            if (mBluetoothAdapter.isEnabled() == false) {
                DLog.d_service(TAG, "Make the user enable BT if it isn't already");
            } else {
                if (mBluetoothAdapter.isDiscovering()) {
                    DLog.d_service(TAG, "Bluetooth is discovering");
                    mBluetoothAdapter.cancelDiscovery();
                }

                DLog.d_service(TAG, "Bluetooth Scan is started");
                isSuccess = mBluetoothAdapter.startDiscovery();
            }
        }
        return isSuccess;
    }

    /**
     * Returns true when no discovery is running, so a repeated stop still succeeds. It returns
     * false only when there is no adapter or cancelDiscovery fails.
     */
    protected boolean stopBluetoothScan() {
        boolean isSuccess = false;
        if (mBluetoothAdapter == null) {
            isSuccess = false;
        } else {
            if (mBluetoothAdapter.isDiscovering()) {
                DLog.d_service(TAG, "Bluetooth is discovering");
                DLog.d_service(TAG, "Bluetooth Scan is stopped");
                isSuccess = mBluetoothAdapter.cancelDiscovery();
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }
}
