/*
 * Drives Bluetooth LE auto connection and recovery for bonded wearables. Each command arrives
 * through sendCommandMessage as a Bundle whose step string picks a private handler for ACL
 * disconnections, GATT state changes, RSSI monitor reports, adapter state changes and recovery
 * requests. On a dropped link it opens an auto-connect GATT link. Once that link is up, a first
 * attempt drops it again after two seconds; a later one watches RSSI and drops LE when the signal
 * is strong enough, after which all profiles are connected. Per-device data lives in
 * AutoConnectSet objects read with getDeviceSet and written back with updateDataSet, while
 * mIsFirstAttempt, mRSSICheckerState and mRecoveryFlag are shared by all devices.
 */
package com.sec.android.service.connectionmanager.recovery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.samsung.android.wms.service.connectionmanager.BTEvent;
import com.samsung.android.wms.service.connectionmanager.ConnectionManager;
import com.samsung.android.wms.service.connectionmanager.DataBuilder;
import com.samsung.android.wms.service.connectionmanager.WearableDevice;
import com.samsung.android.wms.util.MethodReflector;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.Iterator;
import java.util.Set;

/**
 * Requires API 18, the level where BluetoothGatt and connectGatt with a callback exist; a single
 * instance is handed out by getInstance until close clears it.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SmLEAutoConnectHandler extends RecoveryHandler {
    /**
     * Set only after full construction in getInstance; volatile so the unlocked first read there
     * sees a fully built object.
     */
    private static volatile SmLEAutoConnectHandler pInstance = null;
    /**
     * Monitor for the second, locked check in getInstance.
     */
    private static Object mLocker = new Object();

    private static final String TAG = "SmLEAutoConnecter";

    /**
     * Low, middle and high bounds passed to the reflected BluetoothGatt.monitorRssi when watching
     * a connected device; passing 0, 0, 0 instead stops the monitor.
     */
    private final int LE_LOW_RSSI = -95;
    private final int LE_MID_RSSI = -85;
    private final int LE_HIGH_RSSI = 127;
    /**
     * Signal at or above this value (-85) is strong enough to drop LE: a report of -80
     * disconnects, -90 keeps the link and waits for the next report.
     */
    private final int LE_THRESHOLD = LE_MID_RSSI;

    // function for recovery
    private static final int RECOVERY_FIRST_CONNECTION_RETRY = 0;
    /**
     * Recovery states: FIRST_CONNECTION_RETRY until a first GATT link comes up, NO_CHECK_RSSI once
     * that link is scheduled to drop, CHECK_RSSI once RSSI monitoring has started;
     * REQUEST_RECOVERY chooses its action from the current value.
     */
    private static final int RECOVERY_NO_CHECK_RSSI = 1;
    private static final int RECOVERY_CHECK_RSSI = 2;

    /**
     * Set just before the adapter is shut down, so the resulting STATE_OFF turns it back on; an
     * off event not started here leaves the adapter off.
     */
    private boolean mTryAutoBTEnable = false; // true : STATE-OFF -> STATE-ON
    /**
     * True while the next successful GATT connection counts as the first: it is dropped after two
     * seconds instead of being RSSI-monitored. Shared across all devices.
     */
    private boolean mIsFirstAttempt;
    /**
     * Set by processRecovery during profile teardown; a local BR/EDR disconnect or the 6 s timer
     * clears it and starts auto connection, whichever comes first.
     */
    private boolean mRecoveryFlag = false;
    /**
     * Moved only by processConnectionStateChangeResponse and by the REQUEST_RECOVERY branch of
     * sendCommandMessage.
     */
    private int mRSSICheckerState = RECOVERY_FIRST_CONNECTION_RETRY;

    /**
     * Passed to every GATT connect call in this class, so GATT events for all devices come back
     * through this one callback object.
     */
    private BluetoothGattCallback mgattCallbacks = null;

    /**
     * Message codes for mWorkerHandler; each one is applied to every bonded last-connected device,
     * not to one chosen device.
     */
    private static final int MSG_LE_DISCONNECT = 1000;
    private static final int MSG_GATT_SERVICE_BINDING = 1001;
    private static final int MSG_WAIT_AUTOCONNECT_SERVICE = 1002;

    /**
     * Delay in ms (6 s) before the recovery fallback auto connection, and also the wake lock
     * timeout, so the CPU stays awake until the timer fires.
     */
    private static final int WAITTING_TINE_FOR_DISCONNECT_CALL = 6000;

    /**
     * Partial wake lock, created only when an adapter and the power service exist; held with a
     * timeout during recovery.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager mPowerManager = null;
    /**
     * Runs on the connection manager's main looper, so the delayed LE disconnect, GATT rebinding
     * and recovery fallback are all serialized on that one thread.
     */
    protected final Handler mWorkerHandler = new Handler(ConnectionManager.getCMMainLooper()) {

        public void handleMessage(Message msg) {
            Set<String> AddrSet;
            BluetoothDevice device;
            Iterator<String> AddrIter = null;

            // The message carries no device; the target addresses are read again when it is
            // delivered, so the set at delivery time is used, not the set at scheduling time.
            AddrSet = mConnectionManager.getWearableState().getLastConnectedDeviceAddr();
            AddrIter = AddrSet.iterator();

            if (AddrIter != null) {
                while (AddrIter.hasNext()) {

                    device = mBluetoothAdapter.getRemoteDevice(AddrIter.next());
                    // Unbonded devices are skipped for every message type.
                    if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        switch (msg.what) {
                            case MSG_LE_DISCONNECT:
                                // Checked again at delivery: if a recovery request cleared
                                // mIsFirstAttempt within the two seconds, the scheduled disconnect
                                // is skipped.
                                if (mIsFirstAttempt) {
                                    DLog.d_service(TAG, "[CMAC] disconnect BLE device");
                                    try {
                                        disconnectBLEDevice(device);
                                    } catch (DeadObjectException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case MSG_GATT_SERVICE_BINDING:
                                doGattObjectTry(device);
                                break;
                            case MSG_WAIT_AUTOCONNECT_SERVICE:
                                // Cleared before connecting, so a later local BR/EDR disconnect no
                                // longer takes the early recovery path in
                                // checkLowLevelDisconnection.
                                mRecoveryFlag = false;
                                startAutoConnection(device);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Reached only through getInstance. Without an adapter the state fields keep their declared
     * values, mIsFirstAttempt stays false and no wake lock is made.
     */
    private SmLEAutoConnectHandler(ConnectionManager manager,
            BluetoothGattCallback gattCallbacks) {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectionManager = manager;
        mgattCallbacks = gattCallbacks;
        mContext = manager.getApplicationContext();

        if (mBluetoothAdapter == null) {
            DLog.w_service(TAG, "[CMAC] Sorry! Bluetooth is not supported in this device");
        } else {
            mTryAutoBTEnable = false; // true : STATE-OFF -> STATE-ON
            mIsFirstAttempt = true;
            mRecoveryFlag = false;
            mRSSICheckerState = RECOVERY_FIRST_CONNECTION_RETRY;

            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (mPowerManager != null) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            }
        }
    }

    /**
     * Returns null without creating anything when either argument is null. The arguments only take
     * effect on the call that builds the instance; later calls return the existing instance and
     * ignore them.
     */
    public static SmLEAutoConnectHandler getInstance(ConnectionManager manager,
            BluetoothGattCallback gattCallbacks) {

        if (manager == null) {
            DLog.w_service(TAG, "[CMAC] SmLEAutoConnectHandler - Sorry! ConnectionManager instance is null");
            return null;
        }

        if (gattCallbacks == null) {
            DLog.w_service(TAG, "[CMAC] SmLEAutoConnectHandler - Sorry! BluetoothGattCallback instance is null");
            return null;
        }
        // Double-checked locking: the unlocked read skips the lock once an instance exists, and
        // the locked re-read stops two threads from both constructing one.
        SmLEAutoConnectHandler instance = pInstance;
        if (instance == null) {
            synchronized (mLocker) {
                instance = pInstance;
                if (instance == null) {
                    instance = new SmLEAutoConnectHandler(manager, gattCallbacks);
                    pInstance = instance;
                }
            }
        }

        return instance;
    }

    /**
     * Handles RESTART_AUTO_CONNECT. Unlike startAutoConnection it does not require the address in
     * the connected list; it creates the device set if needed and then uses connectLEDevice, which
     * has the GATT retry.
     */
    private void restartAutoConnection(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] device is NULL");
            return;
        }

        if (mConnectionManager.getWearableState() == null) {
            DLog.d_service(TAG, "[CMAC] restartAutoConnection - WearableState is null");
            return;
        }

        // A manual disconnect flag for this address suppresses the restart entirely.
        boolean disconnectRequested = mConnectionManager.getWearableState().getManualDisconnectFlag(device.getAddress());
        if (disconnectRequested) {
            DLog.d_service(TAG, "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
            return;
        }

        DLog.d_service(TAG, "[CMAC] start AutoConnection for service restart");
        if (mConnectionManager.getWearableState() != null) {
            /* If device set is not available yet, set creating device set */
            if (mConnectionManager.getWearableState().isContainDeviceSet(device.getAddress()) == false) {
                DLog.d_service(TAG, "[CMAC] restartAutoConnection : putDeviceMacForACDeviceSet..");
                mConnectionManager.getWearableState().putDeviceMacForACDeviceSet(device.getAddress());
            } else {
                DLog.w_service(TAG, "restartAutoConnection - DeviceSet is already exist");
            }

            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                connectLEDevice(device);
            }
        } else {
            DLog.w_service(TAG, "restartAutoConnection - Auto Connection is cancel..WearableState is null");
        }
    }

    /**
     * Handles GATT connection-state reports. Only connected-with-success and disconnected act;
     * every other combination is only logged.
     */
    private synchronized void processConnectionStateChangeResponse(BluetoothDevice device, int status, int newState) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] BluetoothDevice instance is NULL");
            return;
        }

        DLog.d_service(TAG, "[CMAC] onConnectionStateChange ( " + device.getAddress() + " ) state is "
                + newState + " status is " + status);

        if (newState == BluetoothProfile.STATE_CONNECTED && status == GATT_SUCCESS) {
            DLog.d_service(TAG, "[CMAC] onConnectionStateChange - LE connection successful : "
                    + device.getAddress());

            DLog.d_service(TAG, "[CMAC] connectLE History : is Host device supported for LE random address : "
                    + mConnectionManager.isRandomLESupported());
            DLog.d_service(TAG, "[CMAC] connectLE History : HostDevice BT version is " +
                    DataBuilder.getLocalBluetoothVersion() + " enum type");

            // First link after a start or restart: keep it for 2 s, then drop it through
            // MSG_LE_DISCONNECT, and move to NO_CHECK_RSSI so a recovery request skips the adapter
            // restart.
            if (mIsFirstAttempt) {
                // Removing first leaves a single pending disconnect even when several connected
                // reports arrive.
                mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
                if (mWorkerHandler.sendEmptyMessageDelayed(MSG_LE_DISCONNECT, 2000)) {
                    DLog.d_service(TAG, "[CMAC] Sending 2 second Delayed timer for Le disconnection");
                } else {
                    DLog.d_service(TAG, "[CMAC] Sending 2 second Delayed timer for Le disconnection Failed");
                }
                // Set even when the enqueue above failed; a failure is only logged.
                mRSSICheckerState = RECOVERY_NO_CHECK_RSSI;
            } else if (mConnectionManager.getWearableState().isConnectedDeviceAddr(device.getAddress())) {
                DLog.d_service(TAG, "[CMAC] request runBLEMonitorRssi");
                runBLEMonitorRssi(device, LE_LOW_RSSI, LE_MID_RSSI, LE_HIGH_RSSI);
                mIsFirstAttempt = false;
                mRSSICheckerState = RECOVERY_CHECK_RSSI;
            }

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            DLog.d_service(TAG, "[CMAC] onConnectionStateChange - LE disconnected : "
                    + device.getAddress());

            // The link is already down, so the pending 2 s disconnect is cancelled.
            mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
            DLog.d_service(TAG, "[CMAC] Cancel LE disconnection alarm timer");
        }
    }

    /**
     * Handles a report from the monitor started by runBLEMonitorRssi; only connected-list devices
     * with a device set act.
     */
    private void checkMonitorForRssi(BluetoothDevice device, int rssi) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] BluetoothDevice instance is NULL");
            return;
        }
        DLog.d_service(TAG, "[CMAC] onMonitorRssi rssi value is " + rssi
                + " and device is " + device);

        String macAddr = device.getAddress();

        if (mConnectionManager.getWearableState().isConnectedDeviceAddr(macAddr)) {
            AutoConnectSet deviceSet = getDeviceSet(macAddr);
            if (deviceSet == null) {
                DLog.w_service(TAG, "[CMAC] checkMonitorForRssi : deviceSet is null");
                return;
            }

            // With LE_THRESHOLD at -85, a report of -70 while auto connection is active stops the
            // monitor and disconnects LE; -92 leaves both running.
            if (rssi >= LE_THRESHOLD) {
                if (deviceSet.getAutoConnectionFlag()) {
                    DLog.d_service(TAG,
                            "[CMAC] rssi value is sufficient for AG connection establishment, disconnect BLE");

                        // call stopRssiMonitor
                        runBLEMonitorRssi(device, 0, 0, 0);
                        // call disconnect
                        try {
                            disconnectBLEDevice(device);
                        } catch (DeadObjectException e) {

                            e.printStackTrace();
                        } catch (Exception e)
                        {   e.printStackTrace();
                        }
                  
                }
            }

            // Cleared on every report for a connected address, which also undoes the flag set by
            // the stop call above, so the LE disconnect that follows ends the LE phase instead of
            // being retried.
            deviceSet.setRSSIVFlag(false);
            updateDataSet(macAddr, deviceSet);
        } else {
            DLog.w_service(TAG, "[CMAC] checkMonitorForRssi : device address is not available");
        }
    }

    /**
     * Calls the hidden BluetoothGatt.monitorRssi by reflection on the device's stored GATT object.
     * Returns true only when that call yields Boolean.TRUE; false when there is no device set or
     * GATT object, or the call yields anything else.
     */
    private synchronized boolean runBLEMonitorRssi(BluetoothDevice device, int lowRssi, int mediumRssi,
            int highRssi) {
        boolean resultF = false;
        if (device != null) {
            AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
            if (deviceSet == null) {
                DLog.d_service(TAG, "[CMAC] runBLEMonitorRssi : deviceSet is null");
                return resultF;
            }

            BluetoothGatt btGatt = this.getBLEGattInstance(device.getAddress());
            if (btGatt != null) {
                DLog.d_service(TAG, "[CMAC] runBLEMonitorRssi : btGatt, addr : " + device.getAddress());
                resultF = Boolean.TRUE.equals(MethodReflector.invoke(btGatt, MethodReflector.getMethod(
                        BluetoothGatt.class, "monitorRssi", int.class, int.class, int.class),
                        lowRssi, mediumRssi, highRssi));
                // Set whenever a GATT object exists, whatever the reflected call returned;
                // checkLowLevelDisconnection retries LE if the link drops while this is still set.
                deviceSet.setRSSIVFlag(true);
                updateDataSet(device.getAddress(), deviceSet);
            } else {
                DLog.d_service(TAG, "[CMAC] runBLEMonitorRssi : btGatt is null");
            }
        }
        return resultF;
    }

    /**
     * Opens an auto-connect GATT link (autoConnect true) to a bonded device, replacing any GATT
     * object already stored in its device set. It does nothing while SPP is connecting or a BR/EDR
     * connection is in progress. When no GATT object is obtained it schedules
     * MSG_GATT_SERVICE_BINDING to try again.
     */
    private synchronized void connectLEDevice(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] connectLEDevice : Device is NULL");
            return;
        }

        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            DLog.w_service(TAG, "[CMAC] connectLEDevice : bonded state is not BONDED");
            return;
        }

        // Returning here keeps an LE attempt from running alongside an SPP connect.
        boolean isSPPConnecting = isConnectingServiceState(device, BTEvent.ServiceType.SPP);
        if (isSPPConnecting) {
            DLog.d_service(TAG, "[CMAC] ER/BDR is connecting..retrun LE Connection Reqeust");
            return;
        }

        boolean isBREDRConnectingFlag = isBREDRConnectingState(device);
        if (isBREDRConnectingFlag) {
            DLog.d_service(TAG, "[CMAC] ER/BDR rety is connecting..retrun LE Connection Reqeust");
            return;
        }

        BluetoothGatt btGatt;
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : deviceSet is null");
            return;
        }
        btGatt = deviceSet.getBluetoothGatt();
        DLog.d_service(TAG, "[CMAC] connectLEDevice - device " + device + " BluetoothGatt is "
                + btGatt);
        // The old GATT object is released and the field nulled before connecting again, so the
        // device set never holds a stale object if the new attempt fails.
        if (btGatt != null) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice update mBluetoothGatt");
            // The adapter may have been missing at construction, so it is fetched again before
            // use.
            if (mBluetoothAdapter == null) {
                DLog.d_service(TAG, "[CMAC] kps mBluetoothAdapter is null");
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, btGatt);
            DLog.d_service(TAG, "connectLEDevice : call closeProfileProxy for Gatt instance");
            deviceSet.setBluetoothGatt(null);
        }

        boolean setFlag;
        DLog.d_service(TAG, "[CMSC] connectLEDevice : set device Type for android L (> KITKAT) ");
        // Whether or not the device type could be set, the outcome is recorded in the device set.
        setFlag = mConnectionManager.getWearableState().setDeviceType(device);
        if (setFlag) {
            deviceSet.setDeviceSetDone(true);
        } else {
            deviceSet.setDeviceSetDone(false);
        }

        DLog.d_service(TAG, "[CMAC] connectLEDevice : check LE address type");
        boolean isWearableSupportedRandomLEFlag = false;
        // Host supports random LE addresses: the wearable flag above is false, so the
        // public-address call is taken, with connectGatt as the fallback when the stack lacks that
        // method.
        if (mConnectionManager.isRandomLESupported()) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : Random LE is Supported. connect LE");

            if (isWearableSupportedRandomLEFlag) {
                DLog.d_service(TAG,
                        "[CMAC] connectLEDevice : Gear device random LE is Supported. use connectGatt");
                btGatt = device.connectGatt(mContext, true, mgattCallbacks);
            } else {
                DLog.d_service(TAG,
                        "[CMAC] connectLEDevice : Gear device random LE is NOT Supported. use connectGattUsePubilcAddr");
                try {
                    btGatt = connectGattUsePublicAddr(device);
                } catch (NoSuchMethodError e) {

                    DLog.d_service(TAG,
                            "[CMAC] connectLEDevice : Exception No Such method. use connectGatt ");
                    btGatt = device.connectGatt(mContext, true, mgattCallbacks);
                }
            }
        }

        // connect LE
        else {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : Random LE is not Supported. use connectGatt");
            btGatt = device.connectGatt(mContext, true, mgattCallbacks);
        }

        if (btGatt == null) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : connectGatt fail");
        }

        // Stored even when null, so the device set shows the failed attempt.
        deviceSet.setBluetoothGatt(btGatt);
        updateDataSet(device.getAddress(), deviceSet);

        deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : deviceSets is null");
            return;
        }
        // Success resets the retry count, so a later failure gets the full set of retries again.
        if (btGatt != null) {
            DLog.d_service(TAG, "[CMAC] Gatt instance is created and Le Autoconnection is set to true");
            deviceSet.setAutoConnectionFlag(true);
            deviceSet.setGattObjectTryCnt(0);
            updateDataSet(device.getAddress(), deviceSet);
        } else {
            // Retry limit: a first failure has count 0 and schedules a retry; doGattObjectTry
            // raises it to 1 and reconnects, and so on; at count 5 nothing more is scheduled,
            // giving five delayed retries after the first attempt.
            int cnt = getDeviceSet(device.getAddress()).getGattObjectTryCnt();
            if (cnt < 5) {
                DLog.d_service(TAG, "Sending 1 second Delayed intent for for gatt object binding count is "
                        + cnt);

                // Only one binding retry is kept pending at a time.
                mWorkerHandler.removeMessages(MSG_GATT_SERVICE_BINDING);
                if (mWorkerHandler.sendEmptyMessageDelayed(MSG_GATT_SERVICE_BINDING, 1000)) {
                    DLog.d_service(TAG, "Sending 1 second Delayed timer for Gatt oject binding is ok ");
                } else {
                    DLog.d_service(TAG, "Sending 1 second Delayed timer for Gatt oject binding is Failed");
                }
            }
        }
    }

    /**
     * Reconnect path used by startAutoConnection and checkLowLevelDisconnection after a dropped
     * link. It has the same guards and GATT replacement as connectLEDevice, but sets the device
     * type only on the random-LE path, and a failed connect returns without updateDataSet or a
     * retry.
     */
    private synchronized void connectLEDeviceafterLLOrRUT(BluetoothDevice device) {

        if (device == null) {
            DLog.w_service(TAG, "[CMAC] Device is NULL");
            return;
        }

        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            DLog.w_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT : bonded state is not BONDED");
            return;
        }

        boolean isSPPConnecting = isConnectingServiceState(device, BTEvent.ServiceType.SPP);
        if (isSPPConnecting) {
            DLog.d_service(TAG, "[CMAC] ER/BDR is connecting..retrun LE Connection Reqeust");
            return;
        }

        boolean isBREDRConnectingFlag = isBREDRConnectingState(device);
        if (isBREDRConnectingFlag) {
            DLog.d_service(TAG, "[CMAC] ER/BDR rety is connecting..retrun LE Connection Reqeust");
            return;
        }

        BluetoothGatt btGatt;
        // no SPP (GEAR) Connection
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT : deviceSet is null");
            return;
        }
        btGatt = deviceSet.getBluetoothGatt();
        DLog.d_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT - device " + device + " mBluetoothGatt is "
                + btGatt);
        if (btGatt != null) {
            DLog.d_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT update mBluetoothGatt");
            if (mBluetoothAdapter == null) {
                DLog.d_service(TAG, "[CMAC]kps mBluetoothAdapter is null");
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, btGatt);
            DLog.d_service(TAG, "connectLEDeviceafterLLOrRUT : call closeProfileProxy for Gatt instance");
            deviceSet.setBluetoothGatt(null);
        }

        // connect LE
        DLog.d_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT : call connect LE");
        if (mConnectionManager.isRandomLESupported()) {
            DLog.d_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT : check LE address type");
            boolean setFlag;
            DLog.d_service(TAG, "[CMSC] connectLEDeviceafterLLOrRUT : set device Type for android L (> KITKAT) ");
            setFlag = mConnectionManager.getWearableState().setDeviceType(device);
            if (setFlag) {
                deviceSet.setDeviceSetDone(true);
            } else {
                deviceSet.setDeviceSetDone(false);
            }

            boolean isWearableSupportedRandomLEFlag = false;
            if (isWearableSupportedRandomLEFlag) {
                DLog.d_service(TAG,
                        "[CMAC] connectLEDeviceafterLLOrRUT : Gear device random LE is Supported. use connectGatt");
                btGatt = device.connectGatt(mContext, true, mgattCallbacks);
            } else {
                DLog.d_service(TAG,
                        "[CMAC] connectLEDeviceafterLLOrRUT : Gear device random LE is NOT Supported. use connectGattUsePubilcAddr");
                try {
                    btGatt = connectGattUsePublicAddr(device);
                } catch (NoSuchMethodError e) {
                    DLog.d_service(TAG,
                            "[CMAC] connectLEDeviceafterLLOrRUT : Exception No Such method. use connectGatt ");
                    btGatt = device.connectGatt(mContext, true, mgattCallbacks);
                }
            }
        }

        // connect LE
        else {
            DLog.d_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT : Random LE is not Supported. use connectGatt");
            btGatt = device.connectGatt(mContext, true, mgattCallbacks);
        }

        // Failure ends here: unlike connectLEDevice, no MSG_GATT_SERVICE_BINDING is scheduled.
        if (btGatt == null) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : btGatt is null..connect fail");
            return;
        }
        deviceSet.setBluetoothGatt(btGatt);
        if (btGatt != null) {
            DLog.w_service(TAG, "[CMAC] Gatt instance is created");
            deviceSet.setAutoConnectionFlag(true);
        }
        updateDataSet(device.getAddress(), deviceSet);
    }

    /**
     * Body of the MSG_GATT_SERVICE_BINDING retry: it counts the attempt before reconnecting, so
     * connectLEDevice sees the raised count when deciding whether to schedule another.
     */
    private void doGattObjectTry(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] Device is NULL");
            return;
        }
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.d_service(TAG, "[CMAC] doGattObjectTry - deviceSet is null");
            return;
        }
        int cnt = deviceSet.getGattObjectTryCnt();
        cnt++;
        deviceSet.setGattObjectTryCnt(cnt);
        updateDataSet(device.getAddress(), deviceSet);
        DLog.d_service(TAG, "[CMAC] Gatt object binding trial count is " + cnt);

        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            connectLEDevice(device);
        }
    }

    /**
     * Reacts to an ACL disconnection by link type and reason, using the reason and link-type
     * constants inherited from RecoveryHandler.
     */
    private void checkLowLevelDisconnection(BluetoothDevice device, int reason, int linkType) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] Device is NULL");
            return;
        }

        DLog.d_service(TAG, "[CMAC] ACTION_ACL_DISCONNECTED, reason is " + reason + " linktype is "
                + linkType);
        // During recovery a local BR/EDR disconnect ends the wait early: the 6 s fallback is
        // cancelled and auto connection starts at once; the BR/EDR branch below still runs
        // afterwards.
        if (mRecoveryFlag && linkType == BREDR_LINK_TYPE && reason == LOCAL_USER_DISCONNECTION) {
            mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE);
            mRecoveryFlag = false;
            startAutoConnection(device);
        }

        // BR/EDR link dropped: with Bluetooth on, the device bonded, no manual disconnect and the
        // address in the connected list, an LE auto-connect link is opened.
        if (linkType == BREDR_LINK_TYPE) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true) {

                if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    boolean disconnectRequested = mConnectionManager.getWearableState().getManualDisconnectFlag(device.getAddress());
                    if (disconnectRequested) {
                        DLog.d_service(TAG, "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
                    } else {
                        DLog.d_service(TAG, "[CMAC] Start auto connection!!");
                        if (device != null
                                && mConnectionManager.getWearableState().isConnectedDeviceAddr(
                                        device.getAddress())) { // #1 gear device is in connected list
                            WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(device);
                            DLog.d_service(
                                    TAG,
                                    "[CMAC] "
                                            + mConnectionManager.getWearableState()
                                                    .getServiceState(wDevice,
                                                            BTEvent.ServiceType.SPP).toString()); // #2 print
                                                                                                  // SPP
                                                                                                  // connection
                                                                                                  // state
                            DLog.d_service(TAG,
                                    "[CMAC] BR/EDR link loss, start LE Autoconnection with device = " + device);
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                connectLEDeviceafterLLOrRUT(device);
                            }
                        } else {
                            DLog.w_service(TAG, "[CMAC] device address is not available " + device);
                        }
                    }
                } else {
                    DLog.d_service(TAG, "[CMAC] Wearable device is not bonded state, so do not start auto connection.!!");
                }
            } else {
                DLog.d_service(TAG, "[CMAC] Bluetooth is disabled, so do not start auto connection.!!");
            }
        } // LE connection accept timeout: restart Bluetooth (OFF -> ON)
        else if (linkType == LE_LINK_TYPE && reason == CONNECTION_ACCEPT_TIME_OUT_EXCEEDED) {

            // LE accept timeout: the adapter is restarted through runBuletoothStateOffOn;
            // processBluetoothStateChange turns it on again and reconnects.
            if (mBluetoothAdapter == null) {
                DLog.w_service(TAG, "[CMAC] BluetoothAdapter instance is null..BT Off/On fail" + device);
                return;
            }

            runBuletoothStateOffOn();
        } // LE link loss or remote disconnection: connect LE again
        else if (linkType == LE_LINK_TYPE && reason == REASON_LINK_LOSS ||
                linkType == LE_LINK_TYPE &&
                reason == REMOTE_USER_DISCONNECTION) {
            // LE link lost or closed by the remote side: the auto connection flag is cleared, then
            // a new auto-connect link is opened for a connected-list device.
            if (device != null
                    && mConnectionManager.getWearableState().isConnectedDeviceAddr(device.getAddress())) {
                DLog.d_service(TAG, "[CMAC] LE link loss , start LE Autoconnection again");
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
                    if (deviceSet == null) {
                        DLog.w_service(TAG, "[CMAC] checkLowLevelDisconnection : deviceSet is null");
                        return;
                    }
                    deviceSet.setAutoConnectionFlag(false);
                    updateDataSet(device.getAddress(), deviceSet);
                    connectLEDeviceafterLLOrRUT(device);
                }
            } else {
                DLog.w_service(TAG, "[CMAC] device address is not available");
            }
        } // other LE disconnection: LE auto connection is finished
        else if (linkType == LE_LINK_TYPE && reason != REASON_LINK_LOSS && reason != CONN_FAILED_TO_BE_EASTABLISHED &&
                reason != USER_REMOVED_BOND && reason != REMOTE_USER_DISCONNECTION) {
            // Any other LE reason, apart from those excluded in the condition, ends the LE phase,
            // so the auto connection flag is cleared before deciding what follows.
            DLog.d_service(TAG, "[CMAC] ACTION_ACL_DISCONNECT - LE Disconnected : " + device.getAddress());
            DLog.d_service(TAG,
                    "[CMAC] LE AutoConnection is finish..request SPP & HFP Connection");
            AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
            if (deviceSet == null) {
                DLog.d_service(TAG, "[CMAC] checkLowLevelDisconnection : deviceSet is null");
                return;
            }
            deviceSet.setAutoConnectionFlag(false);
            updateDataSet(device.getAddress(), deviceSet);

            if (device != null
                    && mConnectionManager.getWearableState().isConnectedDeviceAddr(device.getAddress())) {
                deviceSet = getDeviceSet(device.getAddress());
                if (deviceSet == null) {
                    DLog.d_service(TAG, "[CMAC] checkLowLevelDisconnection : deviceSet is null");
                    return;
                }
                // from RSSI monitor
                if (deviceSet.getRSSIVFlag()) {
                    // The RSSI flag still set means the monitor was started but no report cleared
                    // it, so LE is tried again instead of moving on to the profiles.
                    DLog.d_service(TAG, "[CMAC] RSSI callback is not avilable, restart auto connection : connectLEDeviceafterLLOrRUT.. ");
                    deviceSet.setRSSIVFlag(false);
                    updateDataSet(device.getAddress(), deviceSet);
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        connectLEDeviceafterLLOrRUT(device);
                    }
                } else {
                    // Normal end of the LE phase: every profile connection to the device is
                    // requested.
                    connectAllProfile(device);
                }
            } else {
                DLog.w_service(TAG, "[CMAC] device address is not available");
            }
        } else {
            DLog.w_service(TAG,
                    "[CMAC] Auto Connection is not working as suitable ACL_DISCONNECT reason");
        }
    }

    /**
     * Sets mTryAutoBTEnable first so the resulting STATE_OFF is turned back into STATE_ON. Prefers
     * the hidden shutdown method by reflection; when the lookup throws NoSuchMethodError, the
     * public disable() is used.
     */
    private void runBuletoothStateOffOn() {
        if (mBluetoothAdapter != null) {
            mTryAutoBTEnable = true; // true : STATE-OFF -> STATE-ON
            try {
                DLog.d_service(TAG, "[CMAC] BT shutdown - BluetoothAdapter");
                MethodReflector.invoke(mBluetoothAdapter, MethodReflector.requireMethod(BluetoothAdapter.class, "shutdown"));
            } catch (java.lang.NoSuchMethodError e) { // no shutdown(), use disable()
                DLog.d_service(TAG, "[CMAC] BT disable - BluetoothAdapter");
                mBluetoothAdapter.disable();
            }
        }
    }

    /**
     * Common entry for LE auto connection: needs a wearable state, no manual disconnect, a
     * connected-list address and a bonded device, then uses the link-loss connect path.
     */
    private void startAutoConnection(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] device is NULL");
            return;
        }

        if (mConnectionManager.getWearableState() == null) {
            DLog.d_service(TAG, "[CMAC] startAutoConnection - WearableState is null");
            return;
        }

        boolean disconnectRequested = mConnectionManager.getWearableState().getManualDisconnectFlag(device.getAddress());
        if (disconnectRequested) {
            DLog.d_service(TAG, "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
            return;
        }

        DLog.d_service(TAG, "[CMAC] Start auto connection!!");
        if (device != null && mConnectionManager.getWearableState().isConnectedDeviceAddr(device.getAddress())) {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                connectLEDeviceafterLLOrRUT(device);
            }
        } else {
            DLog.w_service(TAG, "[CMAC] device address is not available");
        }
    }

    /**
     * Second half of the off/on restart, plus reconnecting every last-connected device once the
     * adapter is on.
     */
    private void processBluetoothStateChange(int state) {
        if (state == BluetoothAdapter.STATE_OFF) {
            DLog.d_service(TAG, "[CMAC] BlueTooth State is set OFF : " + mTryAutoBTEnable);
            // Only an off started by runBuletoothStateOffOn is reversed; the flag is cleared
            // first, so a later off event is not reversed as well.
            if (mTryAutoBTEnable) {
                DLog.d_service(TAG, "[CMAC] Let replace Buletooth STATE-OFF with STATE-ON (STATE-OFF -> STATE-ON)");
                mTryAutoBTEnable = false;
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.enable();
                }
            }
        } else if (state == BluetoothAdapter.STATE_ON) {
            DLog.d_service(TAG, "[CMAC] change BlueTooth State(STATE-ON)");
            Set<String> AddrSet;
            BluetoothDevice device;
            Iterator<String> AddrIter = null;

            // A null wearable state or address set leaves nothing to reconnect.
            AddrSet = mConnectionManager.getWearableState() == null ? null : mConnectionManager.getWearableState().getLastConnectedDeviceAddr();
            AddrIter = AddrSet == null ? null : AddrSet.iterator();

            if (AddrIter != null) {
                while (AddrIter.hasNext()) {
                    device = mBluetoothAdapter.getRemoteDevice(AddrIter.next());

                    boolean disconnectRequested = mConnectionManager.getWearableState().getManualDisconnectFlag(device.getAddress());
                    if (disconnectRequested) {
                        DLog.d_service(TAG, "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
                    } else {
                        DLog.d_service(TAG, "[CMAC] Start auto connection!!");
                        if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            DLog.d_service(TAG, "[CMSC] unset BR/EDR Connecting Flag.....");
                            // Cleared because connectLEDevice returns early while this flag is
                            // set.
                            mConnectionManager.getWearableState().setBREDRConnectingFlag(device, false);
                            DLog.d_service(TAG, "[CMAC] BluetoothStateChange - call connectLEDevice");
                            connectLEDevice(device);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the stored GATT object to disconnect; without one nothing happens. The object stays in
     * the device set, and connectLEDevice releases it later with closeProfileProxy.
     */
    protected synchronized void disconnectBLEDevice(BluetoothDevice device) throws DeadObjectException {
        DLog.d_service(TAG, "[CMAC] disconnectBLEDevice to connect AG");
        BluetoothGatt btGatt = getBLEGattInstance(device.getAddress());

        if (btGatt != null) {
            DLog.d_service(TAG, "[CMAC] call disconnect LE");
            btGatt.disconnect();
        }
    }

    /**
     * Ends the LE phase for a connected-list device, on a BR/EDR connected event and on
     * STOP_AUTO_CONNECTION. Only an active auto connection is disconnected, its flag is cleared
     * even if the disconnect threw, and the set is written back either way.
     */
    private void disconnectLE(BluetoothDevice device) {
        if (device != null
                && mConnectionManager.getWearableState().isConnectedDeviceAddr(device.getAddress())) {
            DLog.d_service(TAG, "[CMAC] stop Autoconnection process");
            String macAddr = device.getAddress();
            AutoConnectSet deviceSet = getDeviceSet(macAddr);
            if (deviceSet == null) {
                DLog.d_service(TAG, "[CMAC] disconnectLE : deviceSet is null");
                return;
            }
            if (deviceSet.getAutoConnectionFlag() == true) {
                // call disconnect
                try {
                    disconnectBLEDevice(device);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                } catch (Exception e)
                {   e.printStackTrace();
                }
                deviceSet.setAutoConnectionFlag(false);
            }
            updateDataSet(macAddr, deviceSet);
        }
         else {
            DLog.w_service(TAG, "[CMAC] device address is not available");
        }

    }

    /**
     * True only when the device's state for the given service has the same string form as
     * CONNECTING.
     */
    private boolean isConnectingServiceState(BluetoothDevice device, BTEvent.ServiceType service) {
        if (device == null) {
            DLog.d_service(TAG, "[CMAC] isConnectingServiceState - device is null");
        }

        WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(device);
        BTEvent.ServiceState currentstate = mConnectionManager.getWearableState().getServiceState(wDevice,
                service);
        DLog.d_service(TAG, "[CMAC] Current State - " + service.toString() + " : "
                + currentstate.toString());
        return currentstate.toString().equals(BTEvent.ServiceState.CONNECTING.toString()) ? true : false;
    }

    /**
     * Reads the wearable state's BR/EDR connecting flag, which processBluetoothStateChange clears
     * when the adapter turns on.
     */
    private boolean isBREDRConnectingState(BluetoothDevice device) {
        return mConnectionManager.getWearableState().isBREDRConnecting(device) ? true : false;
    }
    /**
     * Tears down all profiles, then waits up to 6 s before auto connection:
     * MSG_WAIT_AUTOCONNECT_SERVICE is the fallback, and a local BR/EDR disconnect seen by
     * checkLowLevelDisconnection starts it sooner.
     */
    @SuppressLint("Wakelock")
    private void processRecovery(BluetoothDevice device) {
        if (device == null) {
            DLog.d_service(TAG, "[CMAC] processRecovery - device is null");
        }
        // Set before teardown so the disconnect events that teardown causes are recognized as part
        // of recovery.
        mRecoveryFlag = true;
        disconnectAllProfile(device);

        mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE);
        if (mWorkerHandler.sendEmptyMessageDelayed(MSG_WAIT_AUTOCONNECT_SERVICE,
        		WAITTING_TINE_FOR_DISCONNECT_CALL)) {
            DLog.d_service(TAG, "[CMAC] Sending 6 second Delayed timer for LE connection");
        }

        // The lock times out with the fallback delay, so it is released without an explicit
        // release call.
        if (mWakeLock != null) {
        	DLog.d_service(TAG, "[CMAC] wake start...");
            mWakeLock.acquire(WAITTING_TINE_FOR_DISCONNECT_CALL); // wake lock on for 6seconds
        }
        
    }

    /**
     * Returns the GATT object stored for an address; a null address or a missing device set gives
     * null.
     */
    private BluetoothGatt getBLEGattInstance(String macAddr) {
        BluetoothGatt gatt = null;
        if (macAddr != null) {
            AutoConnectSet deviceSet = mConnectionManager.getWearableState().getACDeviceSet(macAddr);
            if (deviceSet == null) {
                DLog.w_service(TAG, "[CMAC] deviceSet is null!!");
            } else {
                gatt = deviceSet.getBluetoothGatt();
            }
        }
        return gatt;
    }

    /**
     * Dispatches on the AUTO_CONNECTION_STRING_STEP string; an unknown step does nothing. Each
     * branch reads its own extra keys from the bundle.
     */
    @Override
    public void sendCommandMessage(final BluetoothDevice device, Bundle bundle) {

        DLog.d_service(TAG, "[CMAC] enter sendCommandMessage working method");

        final String step;
        step = bundle.getString("AUTO_CONNECTION_STRING_STEP");

        if (step.equals("ACTION_ACL_DISCONNECTED")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : ACTION_ACL_DISCONNECTED");
            int reason = bundle.getInt("android.bluetooth.device.extra.DISCONNECTION_REASON");
            int linktype = bundle.getInt("android.bluetooth.device.extra.LINKTYPE");
            checkLowLevelDisconnection(device, reason, linktype);
        } else if (step.equals("ACTION_CONNECTION_STATE_CHANGED_STATE_CONNECTED")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : ACTION_CONNECTION_STATE_CHANGED_STATE_CONNECTED");
            DLog.d_service(TAG, "[CMAC] disconnect le is for stop auto connection...");
            disconnectLE(device);
        } else if (step.equals("ACTION_CONNECTION_STATE_CHANGED_STATE_DISCONNECTED")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : ACTION_CONNECTION_STATE_CHANGED_STATE_DISCONNECTED");
            DLog.d_service(TAG, "[CMAC] AG connetion trail failed, start LE Connection");
            startAutoConnection(device);
        } else if (step.equals("MSG_GATT_CONNECTION_STATE_CHANGE")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : MSG_GATT_CONNECTION_STATE_CHANGE");
            int status = bundle.getInt("AUTO_CONNECTION_INT_GATT_STATE");
            int newState = bundle.getInt("AUTO_CONNECTION_INT_GATT_NEWSTATE");
            processConnectionStateChangeResponse(device, status, newState);
        } else if (step.equals("MSG_MONITOR_RSSI")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : MSG_MONITOR_RSSI");
            int rssi = bundle.getInt("AUTO_CONNECTION_INT_MONITOR_RSSI");
            checkMonitorForRssi(device, rssi);
        } else if (step.equals("ACTION_STATE_CHANGED")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : ACTION_STATE_CHANGED");
            int state = bundle.getInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE");
            processBluetoothStateChange(state);
        } else if (step.equals("REQUEST_RECOVERY")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : REQUEST_RECOVERY");
            // CHECK_RSSI: monitoring had started, so recovery restarts the adapter and treats the
            // next link as a first attempt again.
            if (RECOVERY_CHECK_RSSI == mRSSICheckerState) {
                DLog.d_service(TAG, "[CMAC] Recovery : request to recovery (BT OFF/ON)");
                mRSSICheckerState = RECOVERY_FIRST_CONNECTION_RETRY;
                runBuletoothStateOffOn();

                mIsFirstAttempt = true;
                
            } else if (RECOVERY_NO_CHECK_RSSI == mRSSICheckerState) {
                // NO_CHECK_RSSI: the first link already came up, so there is no adapter restart;
                // clearing mIsFirstAttempt drops any pending 2 s disconnect and makes the next
                // link RSSI-monitored.
                DLog.d_service(TAG, "[CMAC] Recovery : Skip Recovery(BT OFF/ON), Start Auto Connection ");
                mIsFirstAttempt = false;
                initRetryCnt(device);
                processRecovery(device);
            } else if (mRSSICheckerState == RECOVERY_FIRST_CONNECTION_RETRY) {
            	// for Retry connection
            	DLog.d_service(TAG, "[CMAC] Recovery : recovery for first connection requestion..");
            	initRetryCnt(device);
            	processRecovery(device);
            }
        } else if (step.equals("HFP_CONNECTION_FAIL")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : HFP_CONNECTION_FAIL");
            // Runs 100 ms later on a new handler for the main looper instead of inline.
            new Handler(mConnectionManager.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : start auto connect after HFP Connection Fail");
                    startAutoConnection(device);
                }
            }, 100);
        }else if (step.equals("START_AUTO_CONNECTION_AFTER_RETRY")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : START_AUTO_CONNECTION_AFTER_RETRY");
            startAutoConnection(device);
        } else if (step.equals("STOP_AUTO_CONNECTION")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : STOP_AUTO_CONNECTION");
            disconnectLE(device);
        } else if (step.equals("RESTART_AUTO_CONNECT")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : RESTART_AUTO_CONNECT");
            restartAutoConnection(device);
        } else if (step.equals("BLUETOOTH_HEADSET_CONNECTION_STATE_CHANGED")) {
            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : BLUETOOTH_HEADSET_CONNECTION_STATE_CHANGED");
            startAutoConnection(device);
        }

    }

    /**
     * Sends the INIT_RECOVERY_RETRY_CNT step, with the device as an item bundle, to requestCommand
     * with code 24, but only when the connection controller reports isRetryRecoveried.
     */
    public void initRetryCnt(BluetoothDevice device) {
        DLog.d_service(TAG, "[CMAC] initRetryCnt - INIT_RECOVERY_RETRY_CNT");
        if (device != null) {
           
            if (mConnectionManager.getConnectionController().isRetryRecoveried()) {
                Bundle b = new Bundle();
                Bundle item = BluetoothDeviceConverter.convertToItemBundle(device);
                b.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", item);
                b.putString("RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT");
                mConnectionManager.requestCommand(24, b);
            }
           
        } else {
            DLog.d_service(TAG, "[CMAC] initRetryCnt - device is null");
        }
    }

    /**
     * Cancels any pending LE disconnect and GATT retry and clears the singleton, so the next
     * getInstance builds a new handler from its arguments.
     */
    @Override
    public void close() {
        
        if (mWorkerHandler != null) {
            mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
            mWorkerHandler.removeMessages(MSG_GATT_SERVICE_BINDING);
        }
        pInstance = null;
    }

    @Override
    public void terminate() {
    }
  


    /**
     * The vendor stack's connectGattUsePubilcAddr, reached by reflection; a stack without it
     * throws NoSuchMethodError, as a direct call would.
     */
    private BluetoothGatt connectGattUsePublicAddr(BluetoothDevice device) {
        // Uses the shared context and mgattCallbacks, so its events reach the same callbacks as
        // connectGatt; the reflected result is cast straight to BluetoothGatt.
        return (BluetoothGatt) MethodReflector.invoke(device, MethodReflector.requireMethod(BluetoothDevice.class,
                "connectGattUsePubilcAddr", Context.class, BluetoothGattCallback.class), mContext, mgattCallbacks);
    }
}
