/*
 * Recovers a wearable's Bluetooth link by first bringing it back over an LE GATT connection and
 * then handing over to the classic (BR/EDR) profiles. Events arrive as Bundles through
 * sendCommandMessage, which dispatches on a step string to handlers for ACL disconnection, GATT
 * state changes, RSSI reports, adapter on/off changes and recovery requests. Those handlers read
 * the wearable state kept by the ConnectionManager and a per-address AutoConnectSet, fetched with
 * getDeviceSet and written back with updateDataSet. They then call connect, cancelConnection or
 * monitorRssi on the SDK BluetoothGatt proxy. Retries and timed steps run as messages on
 * mWorkerHandler or as runnables posted to the manager's main looper. One shared instance is built
 * lazily by getInstance and dropped by terminate.
 */
package com.sec.android.service.connectionmanager.recovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.wms.service.connectionmanager.BTEvent;
import com.samsung.android.wms.service.connectionmanager.ConnectionManager;
import com.samsung.android.wms.service.connectionmanager.WearableDevice;
import com.samsung.android.wms.util.MethodReflector;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.Iterator;
import java.util.Set;

/**
 * Process-wide singleton, so every flag below is shared by all devices handled. mIsFirstAttempt,
 * mRSSICheckerState and mRecoveryFlag together decide what a successful LE connection, an RSSI
 * report or a recovery request leads to next.
 */
public class SamsungBLESdkAutoConnectHandler extends RecoveryHandler {
    private static final String TAG = "SamsungBLESdkAutoConnectHandler";
    // Message timeout for Le disconnect
    private static final int MSG_LE_DISCONNECT = 1000;
    // Message timeout for Gatt Binding
    private static final int MSG_GATT_SERVICE_BINDING = 1001;
    // Message timeout for Watchdog(6sec) for auto connection
    private static final int MSG_WAIT_AUTOCONNECT_SERVICE = 1002;

    /**
     * Low, mid and high thresholds passed to monitorRssi when a device that is already known as
     * connected comes back over LE on a later attempt. checkMonitorForRssi passes all zeros
     * instead, once the reported level is good enough.
     */
    private final int mLeLowRssi = -95;
    private final int mLeMidRssi = -85;
    private final int mLeHighRssi = 127;
    /**
     * Inclusive lower bound compared with the reported RSSI: -80 meets it because -80 >= -85,
     * while -90 does not.
     */
    private static final int LE_THRESHOLD = -85;

    /**
     * Values of mRSSICheckerState, which selects the REQUEST_RECOVERY branch in
     * sendCommandMessage.
     */
    private static final int RECOVERY_FIRST_CONNECTION_RETRY = 0;
    private static final int RECOVERY_NO_CHECK_RSSI = 1;
    private static final int RECOVERY_CHECK_RSSI = 2;

    /**
     * Starts at RECOVERY_FIRST_CONNECTION_RETRY. It becomes RECOVERY_NO_CHECK_RSSI after a
     * first-attempt LE connection and RECOVERY_CHECK_RSSI after a later one that starts RSSI
     * monitoring. An off/on recovery from the RECOVERY_CHECK_RSSI state resets it to
     * RECOVERY_FIRST_CONNECTION_RETRY.
     */
    private int mRSSICheckerState;

    /**
     * Null until the GATT profile proxy connects. It is cleared again on service disconnect, on
     * adapter STATE_OFF and in terminate, so each use checks for null first.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Supplied once through getInstance and registered on the proxy each time onServiceConnected
     * delivers a new one.
     */
    private BluetoothGattCallback mgattCallbacks = null;
    /**
     * Delay before MSG_WAIT_AUTOCONNECT_SERVICE fires in processRecovery. The wake lock there is
     * held for the same 6 seconds.
     */
    private final int WAITTING_TINE_FOR_DISCONNECT_CALL = 6000; // 6 sec.

    /**
     * Partial wake lock used only by processRecovery. It stays null if the power service could not
     * be obtained, and processRecovery then skips it.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager mPowerManager = null;
    /**
     * Static lock guarding the second null check in getInstance.
     */
    private static Object mLocker = new Object();
    /**
     * Set just before an adapter shutdown or disable in runBuletoothStateOffOn. The next STATE_OFF
     * reads it to switch Bluetooth back on, and clears it there so that only one re-enable follows
     * each request.
     */
    private boolean mTryAutoBTEnable;
    /**
     * True after construction and after an off/on recovery. While true, a successful LE connection
     * schedules an LE disconnect after 2 seconds instead of starting RSSI monitoring.
     */
    private boolean mIsFirstAttempt;
    /**
     * Set by processRecovery. Both the 6-second timer and an earlier local BR/EDR disconnection
     * clear it before calling startAutoConnection, so one recovery starts the auto connection only
     * once through this path.
     */
    private boolean mRecoveryFlag;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile SamsungBLESdkAutoConnectHandler pInstance = null;

    // GATT profile id (7) of the Samsung BLE SDK
    private final BluetoothProfile.ServiceListener mGattClientListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only the GATT profile id is handled. The proxy is kept and the shared callbacks
            // registered on it, and only after this can connect and monitorRssi calls be made.
            if (profile == 7) {
                DLog.d_service(TAG, "[CMAC] Inside GATT onServiceConnected() - client. profile is" + profile);
                mBluetoothGatt = (BluetoothGatt) proxy;
                mBluetoothGatt.registerApp(mgattCallbacks);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == 7) {
                // Unregisters the callbacks before dropping the reference. The null check makes a
                // repeated disconnect notice harmless.
                if (mBluetoothGatt != null) {
                    DLog.d_service(TAG, "[CMAC] onServiceDisconnected");
                    mBluetoothGatt.unregisterApp();
                    mBluetoothGatt = null;
                }
            }
        }
    };

    /**
     * Returns null without building anything if either argument is null. Double-checked locking
     * builds the instance once. After that the arguments are only checked for null and the
     * existing instance is returned, even if different objects are passed.
     */
    public static SamsungBLESdkAutoConnectHandler getInstance(ConnectionManager conManager, BluetoothGattCallback gattCallbacks) {
        if (conManager == null) {
            DLog.w_service(TAG, "[CMAC] SamsungBLESdkAutoConnectHandler - Sorry! ConnectionManager instance is null");
            return null;
        }

        if (gattCallbacks == null) {
            DLog.w_service(TAG, "[CMAC] SamsungBLESdkAutoConnectHandler - Sorry! BluetoothGattCallback instance is null");
            return null;
        }

        if (pInstance == null) {
            synchronized (mLocker) {
                if (pInstance == null) {
                    pInstance = new SamsungBLESdkAutoConnectHandler(conManager, gattCallbacks);
                }
            }
        }
        return pInstance;
    }

    /**
     * Runs the delayed LE connect posted for each device when the adapter turns on.
     */
    private final Handler mHandler = new Handler(ConnectionManager.getCMMainLooper());

    /**
     * Delayed-step handler. It reads the last-connected addresses when the message fires, not when
     * the message was sent.
     */
    protected final Handler mWorkerHandler = new Handler(ConnectionManager.getCMMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The action is run once for every bonded device among the last-connected addresses.
            // With two bonded addresses, for example, a single message handles both devices in
            // turn.
            Set<String> addrSet = mConnectionManager.getWearableState().getLastConnectedDeviceAddr();
            Iterator<String> AddrIter = addrSet.iterator();
            BluetoothDevice device = null;
            if (AddrIter != null) {
                String Addr = null;
                while (AddrIter.hasNext()) {
                    Addr = AddrIter.next();
                    device = mBluetoothAdapter.getRemoteDevice(Addr);
                    if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        switch (msg.what) {
                            // Gatt binding retry: counts the attempt in the device set and calls
                            // connectLEDevice again.
                            case MSG_GATT_SERVICE_BINDING :
                                doGattObjectTry(device);
                                break;
                            case MSG_LE_DISCONNECT:

                                // Only while the first attempt is still current. A later
                                // connection that already cleared the flag keeps its LE link.
                                if (mIsFirstAttempt) {
                                    DLog.d_service(TAG, "[CMAC] disconnect BLE device");
                                    try {
                                        disconnectBLEDevice(device);
                                    } catch (DeadObjectException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case MSG_WAIT_AUTOCONNECT_SERVICE:
                                // Cleared first so that a local BR/EDR disconnection arriving
                                // later does not start the same auto connection a second time.
                                mRecoveryFlag = false;
                                startAutoConnection(device);
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    /* constructor */
    private SamsungBLESdkAutoConnectHandler(ConnectionManager con, BluetoothGattCallback gatt) {
        /* create bluetooth adapter */
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The instance keeps the manager and the callbacks for its whole life. mContext comes from
        // the manager's application context.
        mConnectionManager = con;
        mgattCallbacks = gatt;
        mContext = con.getApplicationContext();

        // Without an adapter no wake lock or proxy is created, and the boolean fields keep their
        // Java defaults.
        if (mBluetoothAdapter == null) {
            DLog.w_service(TAG, "[CMAC] Sorry! Bluetooth is not supported in this device");
        } else {
            /* init class members */
            mTryAutoBTEnable = false;
            mIsFirstAttempt = true;
            mRecoveryFlag = false;
            mRSSICheckerState = RECOVERY_FIRST_CONNECTION_RETRY;
            /* wake lock is initiated */
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (mPowerManager != null) {
                // Partial lock: it keeps the CPU running while the screen may be off.
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        TAG);
            }
            // The proxy is requested only while Bluetooth is on. Otherwise the STATE_ON branch of
            // processBluetoothStateChange requests it later.
            boolean ok = mBluetoothAdapter.isEnabled();
            if (ok) {
                DLog.d_service(TAG, "[CMAC] onStartCommand() bt enabled ==> " + ok);
                BluetoothGattAdapter.getProfileProxy(mContext, mGattClientListener, 7);
            }
        }
    }

    /**
     * Handles RESTART_AUTO_CONNECT. It does nothing for a null device, a missing wearable state or
     * a manual-disconnect flag. Otherwise it makes sure the address is in the auto-connect device
     * set and then tries an LE connection.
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

        boolean bmanual = mConnectionManager.getWearableState().getManualDisconnectFlag(
                device.getAddress()
                );
        if (bmanual) {
            DLog.d_service(TAG,
                    "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
        } else {
            DLog.d_service(TAG, "[CMAC] start AutoConnection for service restart");
            if (mConnectionManager.getWearableState() != null) {
                // Adds the address only if absent, so repeated restarts do not add it twice.
                if(!mConnectionManager.getWearableState().isContainDeviceSet(device.getAddress())){
                    DLog.d_service(TAG, "[CMAC] restartAutoConnection : putDeviceMacForACDeviceSet..");
                    mConnectionManager.getWearableState().putDeviceMacForACDeviceSet(device.getAddress());
                } else {
                    DLog.w_service(TAG, "[CMAC] restartAutoConnection - DeviceSet is already exist");
                }

                // connectLEDevice checks the bond state again. Checking here skips the call early
                // for unbonded devices.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    connectLEDevice(device);
                }
            } else {
                DLog.w_service(TAG,
                        "[CMAC] restartAutoConnection - Auto Connection is cancel..WearableState is null");
            }
        }
    }

    /**
     * ================================================================ *
     * ConnectionStateChange callback for LE device *
     * ================================================================
     */

    private synchronized void processConnectionStateChangeResponse(BluetoothDevice device, int status, int newState) {
        // Fed from MSG_GATT_CONNECTION_STATE_CHANGE. It is synchronized with the other LE methods
        // of this instance, so a state update does not interleave with a connect or a monitor
        // request in progress.
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] BluetoothDevice instance is NULL");
            return;
        }
        DLog.d_service(TAG, "[CMAC] onConnectionStateChange ( " + device.getAddress()
                + " ) state is " + newState + " status is " + status);

        // A connected state counts only with a successful status. A connected state carrying any
        // other status falls through both branches and is ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == GATT_SUCCESS) {
            DLog.d_service(TAG, "[CMAC] onConnectionStateChange - LE connection successful : "
                    + device.getAddress());
            if (mIsFirstAttempt) {
                // Any older timer is dropped first, so the 2 seconds are counted from the latest
                // successful connection.
                mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
                if (mWorkerHandler.sendEmptyMessageDelayed(MSG_LE_DISCONNECT, 2000)) {
                    DLog.d_service(TAG,
                            "[CMAC] Sending 2 second Delayed timer for Le disconnection");
                } else {
                    DLog.d_service(TAG,
                            "[CMAC] Sending 2 second Delayed timer for Le disconnection Failed");
                }
                mRSSICheckerState = RECOVERY_NO_CHECK_RSSI;
            } else {
                // A later connection starts RSSI monitoring only for an address the wearable state
                // lists as connected. For other addresses nothing changes, including the checker
                // state.
                if (mConnectionManager.getWearableState().isConnectedDeviceAddr(device.getAddress())) {
                    DLog.d_service(TAG, "[CMAC] request runBLEMonitorRssi");
                    runBLEMonitorRssi(device, mLeLowRssi, mLeMidRssi, mLeHighRssi);
                    // init auto connection flag
                    mIsFirstAttempt = false;
                    mRSSICheckerState = RECOVERY_CHECK_RSSI;
                }
            }

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            DLog.d_service(TAG, "[CMAC] onConnectionStateChange - LE disconnected : "
                    + device.getAddress());
            // The link is already down, so a pending LE disconnect has nothing left to cancel.
            mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
            DLog.d_service(TAG, "[CMAC] Cancel LE disconnection alarm timer");
        }
    }

    /**
     * Handles an RSSI report. The LE link is given up only when the device is known as connected,
     * its auto-connection flag is set and the level meets LE_THRESHOLD. For example -84 qualifies
     * and -86 does not.
     */
    private void checkMonitorForRssi(BluetoothDevice device, int rssi) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] BluetoothDevice instance is NULL");
            return;
        }

        DLog.d_service(TAG, "[CMAC] onMonitorRssi rssi value is " + rssi + " and device is "
                + device);
        String macAddr = device.getAddress();
        // Check the RSSI value whether auto connection is available or not
        if (mConnectionManager.getWearableState().isConnectedDeviceAddr(macAddr)) {
            AutoConnectSet deviceSet = getDeviceSet(macAddr);
            if (deviceSet == null) {
                DLog.w_service(TAG, "[CMAC] checkMonitorForRssi : deviceSet is null");
                return;
            }
            // With a good level the monitoring call is repeated with zero thresholds, and the
            // pending LE connection is cancelled.
            if (rssi >= LE_THRESHOLD && deviceSet.getAutoConnectionFlag()) {
                DLog.d_service(TAG,
                        "[CMAC] rssi value is sufficient for AG connection establishment, disconnect BLE");
                runBLEMonitorRssi(device,0,0,0);
                try {
                    disconnectBLEDevice(device);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Setting RSSI flag to reset
            deviceSet.setRSSIVFlag(false);
            updateDataSet(macAddr, deviceSet);
        } else {
            DLog.w_service(TAG, "[CMAC] checkMonitorForRssi : device address is not available");
        }
    }

    /**
     * Returns the monitorRssi result. It returns false when the device is null, has no device set
     * or no proxy exists. The RSSI flag is set whenever the call is made, even if the call returns
     * false.
     */
    private synchronized boolean runBLEMonitorRssi(BluetoothDevice device, int lowRssi, int midRssi,
            int highRssi) {
        boolean result = false;
        if (device != null) {
            AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
            if (deviceSet == null) {
                DLog.d_service(TAG, "[CMAC] runBLEMonitorRssi : deviceSet is null");
                return result;
            }
            if (mBluetoothGatt != null) {
                DLog.d_service(TAG, "[CMAC] runBLEMonitorRssi : btGatt, addr : "
                        + device.getAddress());
                result = mBluetoothGatt.monitorRssi(device, lowRssi, midRssi, highRssi);
                // Setting RSSI flag to start
                deviceSet.setRSSIVFlag(true);
                updateDataSet(device.getAddress(), deviceSet);
            } else {
                DLog.d_service(TAG, "[CMAC] runBLEMonitorRssi : btGatt is null");
            }
        }
        return result;
    }

    /**
     * ================================================================ * Utility
     * Functions for LE device *
     * ================================================================
     */
    /**
     * connect LE to trigger AG starting
     */
    private synchronized void connectLEDevice(BluetoothDevice device) {
        // Main LE connect path. It gives up on a null or unbonded device, and while the SPP
        // service or a BR/EDR retry is in a connecting state, so LE does not compete with a
        // classic connection in progress.
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] connectLEDevice : Device is NULL");
            return;
        }
        if (BluetoothDevice.BOND_BONDED != device.getBondState()) {
            DLog.w_service(TAG, "[CMAC] connectLEDevice : bonded state is not BONDED");
            return;
        }
        // isConnectingServiceState compares state names, so only CONNECTING blocks the call here.
        if (isConnectingServiceState(device, BTEvent.ServiceType.SPP)) {
            DLog.d_service(TAG,
                    "[CMAC] ER/BDR is connecting..retrun LE Connection Reqeust");
            return;
        }
        // Skip LE while a BR/EDR retry is connecting
        if (isBREDRConnectingState(device)) {
            DLog.d_service(
                    TAG,
                    "[CMAC] ER/BDR rety is connecting..retrun LE Connection Reqeust");
            return;
        }

        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : deviceSet is null");
            return;
        }

        DLog.d_service(TAG, "[CMAC] connectLEDevice - device " + device + " BluetoothGatt is "
                + mBluetoothGatt);
        DLog.d_service(TAG, "[CMAC] connectLEDevice : call connect LE");

        // Auto-connect request: connect is called with true and the device set is updated
        // afterwards.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.connect(device, true);
        }
        // The set is written back and then fetched again, so the flags below are applied to the
        // stored copy.
        updateDataSet(device.getAddress(), deviceSet);
        deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : deviceSets is null");
            return;
        }

        // With a proxy the auto-connection flag is set and the binding retry count is reset. The
        // next time the proxy is missing, the device therefore again gets the full number of
        // retries.
        if (mBluetoothGatt != null) {
            DLog.d_service(TAG,
                    "[CMAC] Gatt instance is created and Le Autoconnection is set to true");
            deviceSet.setAutoConnectionFlag(true);
            deviceSet.setGattObjectTryCnt(0);
            updateDataSet(device.getAddress(), deviceSet);
        } else {
            // Without a proxy a retry is scheduled 1 second later while the count is below 5.
            // doGattObjectTry raises the count before calling back here. Counts 0 to 4 each
            // schedule one retry, and at count 5 this method stops, which gives five retries.
            int cnt = getDeviceSet(device.getAddress()).getGattObjectTryCnt();
            if (cnt < 5) {
                DLog.d_service(TAG,
                        "[CMAC] Sending 1 second Delayed intent for for gatt object binding count is "
                                + cnt);
                mWorkerHandler.removeMessages(MSG_GATT_SERVICE_BINDING);
                if (mWorkerHandler.sendEmptyMessageDelayed(MSG_GATT_SERVICE_BINDING, 1000)) {
                    DLog.d_service(TAG,
                            "[CMAC] Sending 1 second Delayed timer for Gatt oject binding is ok ");
                } else {
                    DLog.d_service(TAG,
                            "[CMAC] Sending 1 second Delayed timer for Gatt oject binding is Failed");
                }
            }
        }
    }

    /**
     * Single-shot LE connect used after link loss, recovery and adapter changes. It applies the
     * same guards as connectLEDevice but schedules no binding retry when the proxy is missing.
     */
    private synchronized void connectLEDeviceafterLLOrRUT(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] Device is NULL");
            return;
        }
        if (BluetoothDevice.BOND_BONDED != device.getBondState()) {
            DLog.w_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT : bonded state is not BONDED");
            return;
        }
        if (isConnectingServiceState(device, BTEvent.ServiceType.SPP)) {
            DLog.d_service(TAG,
                    "[CMAC] ER/BDR is connecting..retrun LE Connection Reqeust");
            return;
        }
        // Skip LE while a BR/EDR retry is connecting
        if (isBREDRConnectingState(device)) {
            DLog.d_service(
                    TAG,
                    "[CMAC] ER/BDR rety is connecting..retrun LE Connection Reqeust");
            return;
        }

        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT : deviceSet is null");
            return;
        }

        DLog.d_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT - device " + device
                + " mBluetoothGatt is " + mBluetoothGatt);
        DLog.d_service(TAG, "[CMAC] connectLEDeviceafterLLOrRUT : call connect LE");

        // No retry here; the attempt is only logged and the device set is left unchanged.
        if (mBluetoothGatt == null) {
            DLog.d_service(TAG, "[CMAC] connectLEDevice : btGatt is null..connect fail");
        } else {
            mBluetoothGatt.connect(device, true);
            deviceSet.setAutoConnectionFlag(true);
            updateDataSet(device.getAddress(), deviceSet);
        }
    }

    /**
     * Try Gatt object to binding
     */
    private void doGattObjectTry(BluetoothDevice device) {
        // Runs from MSG_GATT_SERVICE_BINDING. The incremented count is stored before
        // connectLEDevice reads it, which is what ends the retry chain at 5.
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
        deviceSet.setGattObjectTryCnt(++cnt);
        updateDataSet(device.getAddress(), deviceSet);
        DLog.d_service(TAG, "[CMAC] Gatt object binding trial count is " + cnt);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            connectLEDevice(device);
        }
    }

    /**
     * Handles ACTION_ACL_DISCONNECTED, choosing an action from the link type and the disconnection
     * reason. Only one branch of the if-else chain below runs, but the recovery check before it is
     * separate.
     */
    private void checkLowLevelDisconnection(BluetoothDevice device, int reason, int linktype) {
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] Device is NULL");
            return;
        }
        DLog.d_service(TAG, "[CMAC] ACTION_ACL_DISCONNECTED, reason is " + reason
                + " linktype is " + linktype);

        // A local BR/EDR disconnection during recovery starts the LE auto connection at once
        if (mRecoveryFlag && linktype == BREDR_LINK_TYPE
                && reason == LOCAL_USER_DISCONNECTION) {
            // A local BR/EDR disconnection during recovery means the profiles are down already.
            // The 6-second timer is cancelled and the auto connection starts at once. Execution
            // then goes on into the link-type checks below for the same event.
            mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE);
            mRecoveryFlag = false;
            startAutoConnection(device);
        }

        // BR/EDR loss: an LE reconnect is attempted only with the adapter on, the device bonded,
        // no manual-disconnect flag and the address listed as connected.
        if (linktype == BREDR_LINK_TYPE) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (device != null && BluetoothDevice.BOND_BONDED == device.getBondState()) {
                    boolean bmanual = mConnectionManager.getWearableState()
                            .getManualDisconnectFlag(device.getAddress());
                    if (bmanual) {
                        DLog.d_service(TAG,
                                "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
                    } else {
                        DLog.d_service(TAG, "[CMAC] Start auto connection!!");
                        if (device != null
                                && mConnectionManager.getWearableState().isConnectedDeviceAddr(
                                        device.getAddress())) {
                            WearableDevice wDevice = BluetoothDeviceConverter
                                    .convertToWearableDevice(device);
                            DLog.d_service(TAG,
                                    "[CMAC] "
                                            + mConnectionManager.getWearableState()
                                                    .getServiceState(wDevice,
                                                            BTEvent.ServiceType.SPP).toString());
                            DLog.d_service(TAG, "[CMAC] " + "BR/EDR link loss, start LE"
                                    + " Autoconnection with device = " + device);

                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                connectLEDeviceafterLLOrRUT(device);
                            }
                        } else {
                            DLog.w_service(TAG, "[CMAC] " + "device address is not available"
                                    + device);
                        }
                    }
                } else {
                    DLog.d_service(TAG,
                            "[CMAC] Wearable device is not bonded state, so do not start auto connection.!!");
                }
            } else {
                DLog.d_service(TAG,
                        "[CMAC] Bluetooth is disabled, so do not start auto connection.!!");
            }
        } else if (linktype == LE_LINK_TYPE
                && reason == CONNECTION_ACCEPT_TIME_OUT_EXCEEDED) {
            // An LE connection-accept timeout triggers a full adapter off/on cycle. The STATE_OFF
            // and STATE_ON handling then rebuilds the proxy and reconnects.
            if (mBluetoothAdapter == null) {
                DLog.w_service(TAG, "[CMAC] BluetoothAdapter instance is null..BT Off/On fail"
                        + device);
            } else {
                runBuletoothStateOffOn();
            }
        } else if (linktype == LE_LINK_TYPE
                && (reason != REASON_LINK_LOSS && reason != CONN_FAILED_TO_BE_EASTABLISHED
                        && reason != USER_REMOVED_BOND && reason != REMOTE_USER_DISCONNECTION)) {
            // Any other LE disconnection reason, apart from the four excluded ones, is taken as
            // the end of the LE auto connection.
            DLog.d_service(TAG, "[CMAC] ACTION_ACL_DISCONNECT - LE Disconnected : "
                    + device.getAddress());

            // update the auto connection flag
            AutoConnectSet deviceSet;

            DLog.d_service(TAG, "[CMAC] LE AutoConnection is finish..request SPP & HFP Connection");
            deviceSet = getDeviceSet(device.getAddress());
            if (deviceSet == null) {
                DLog.d_service(TAG,
                        "[CMAC] checkLowLevelDisconnection : deviceSet is null");
                return;
            }
            // The flag is cleared before deciding what follows, so disconnectLE does not cancel
            // this connection again later.
            deviceSet.setAutoConnectionFlag(false);
            updateDataSet(device.getAddress(), deviceSet);

            if (device != null
                    && mConnectionManager.getWearableState()
                    .isConnectedDeviceAddr(device.getAddress())) {
                deviceSet = getDeviceSet(device.getAddress());
                if (deviceSet == null) {
                    DLog.d_service(TAG,
                            "[CMAC] checkLowLevelDisconnection : deviceSet is null");
                    return;
                }
                // A still-set RSSI flag means monitoring began but no report cleared it, so LE is
                // tried again. Otherwise the classic profiles are connected.
                if (deviceSet.getRSSIVFlag()) {
                    DLog.d_service(TAG,
                            "[CMAC] RSSI callback is not avilable, restart auto connection : connectLEDeviceafterLLOrRUT.. ");
                    deviceSet.setRSSIVFlag(false);
                    updateDataSet(device.getAddress(), deviceSet);
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        connectLEDeviceafterLLOrRUT(device);
                    }
                } else {
                    connectAllProfile(device);
                }
            } else {
                DLog.w_service(TAG, "[CMAC] device address is not available");
            }
        } else if (linktype == LE_LINK_TYPE && reason == REASON_LINK_LOSS
                || (linktype == LE_LINK_TYPE && reason == REMOTE_USER_DISCONNECTION)) {
            // && binds tighter than ||, so this branch is for an LE link with either link loss or
            // remote disconnection. Such a connected, bonded device gets its flag cleared and a
            // fresh LE connect.
            if (device != null
                    && mConnectionManager.getWearableState()
                    .isConnectedDeviceAddr(device.getAddress())) {
                DLog.d_service(TAG, "[CMAC] LE link loss , start LE Autoconnection again");
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
                    if (deviceSet == null) {
                        DLog.w_service(TAG,
                                "[CMAC] checkLowLevelDisconnection : deviceSet is null");
                        return;
                    }
                    deviceSet.setAutoConnectionFlag(false);
                    updateDataSet(device.getAddress(), deviceSet);
                    connectLEDeviceafterLLOrRUT(device);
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
     * The flag is set before the shutdown so that the STATE_OFF event it causes turns Bluetooth
     * back on. If the reflective shutdown lookup raises NoSuchMethodError, the public disable is
     * used instead.
     */
    private void runBuletoothStateOffOn() {
        if (mBluetoothAdapter != null) {
            mTryAutoBTEnable = true;
            try {
                DLog.d_service(TAG, "[CMAC] BT shutdown - BluetoothAdapter");
                MethodReflector.invoke(mBluetoothAdapter, MethodReflector.requireMethod(BluetoothAdapter.class, "shutdown"));
            } catch (NoSuchMethodError e) {
                DLog.d_service(TAG, "[CMAC] BT disable - BluetoothAdapter");
                mBluetoothAdapter.disable();
            }
        }
    }

    /**
     * start auto connection LE first, and then SPP
     */
    private void startAutoConnection(BluetoothDevice device) {
        // Common entry for starting the LE auto connection. It does nothing for a null device, a
        // missing wearable state, a manual-disconnect flag, an address not listed as connected or
        // an unbonded device.
        if (device == null) {
            DLog.w_service(TAG, "[CMAC] device is NULL");
            return;
        }
        if (mConnectionManager.getWearableState() == null) {
            DLog.d_service(TAG, "[CMAC] startAutoConnection - WearableState is null");
            return;
        }

        boolean bmanual = mConnectionManager.getWearableState().getManualDisconnectFlag(
                device.getAddress());
        if (bmanual) {
            DLog.d_service(TAG,
                    "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
        } else {
            DLog.d_service(TAG, "[CMAC] Start auto connection!!");
            // When ACL is disconnected, auto connection start from here
            // if connected device address and w profile is available
            if (device != null && mConnectionManager.getWearableState().isConnectedDeviceAddr(device.getAddress())) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    connectLEDeviceafterLLOrRUT(device);
                }
            } else {
                DLog.w_service(TAG, "[CMAC] device address is not available");
            }
        }
    }

    /**
     * Driven by ACTION_STATE_CHANGED. States other than STATE_OFF and STATE_ON are ignored.
     */
    private void processBluetoothStateChange(int state) {
        if (state == BluetoothAdapter.STATE_OFF) {
            DLog.d_service(TAG, "[CMAC] BlueTooth State is set OFF : " + mTryAutoBTEnable);
            // The proxy is released and the reference cleared when the adapter turns off. The
            // STATE_ON branch then asks for a new one, because it checks for a null proxy.
            if (mBluetoothAdapter != null && mBluetoothGatt != null) {
                DLog.d_service(TAG, "[CMAC] bt off, closeProfileProxy");
                mBluetoothGatt.unregisterApp();
                BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
                mBluetoothGatt = null;
            }

            // Completes an off/on cycle started by runBuletoothStateOffOn. An off state caused
            // elsewhere leaves Bluetooth off.
            if (mTryAutoBTEnable) {
                DLog.d_service(TAG,
                        "[CMAC] Let replace Buletooth STATE-OFF with STATE-ON (STATE-OFF -> STATE-ON)");
                mTryAutoBTEnable = false;
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.enable();
                }
            }
        } else if (state == BluetoothAdapter.STATE_ON) {
            DLog.d_service(TAG, "[CMAC] change BlueTooth State(STATE-ON)");
            boolean ok = mBluetoothAdapter.isEnabled();
            // Requests a proxy only if none is held, so a repeated STATE_ON does not ask twice.
            if (ok && mBluetoothGatt == null) {
                DLog.d_service(TAG, "[CMAC] processBluetoothStateChange bt enabled ==> " + ok);
                BluetoothGattAdapter.getProfileProxy(mContext, mGattClientListener, 7);
            }

            Set<String> addrSet = mConnectionManager.getWearableState() == null ? null : mConnectionManager.getWearableState().getLastConnectedDeviceAddr();
            Iterator<String> AddrIter = addrSet == null ? null : addrSet.iterator();
            if (AddrIter != null) {
                while (AddrIter.hasNext()) {
                    // Final so that the delayed runnable below can capture it.
                    final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(AddrIter.next());

                    boolean bmanual = mConnectionManager.getWearableState()
                            .getManualDisconnectFlag(device.getAddress());
                    if (bmanual) {
                        DLog.d_service(TAG,
                                "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
                    } else {
                        DLog.d_service(TAG, "[CMAC] Start auto connection!!");
                        if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            // After 1 second the BR/EDR connecting flag is cleared first,
                            // otherwise connectLEDevice would return early on it. If the proxy is
                            // still not connected by then, connectLEDevice falls back to its
                            // binding retries.
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    DLog.d_service(TAG,
                                            "[CMSC] unset BR/EDR Connecting Flag.....");
                                    mConnectionManager.getWearableState()
                                            .setBREDRConnectingFlag(device, false);
                                    DLog.d_service(TAG,
                                            "[CMAC] BluetoothStateChange - call connectLEDevice");
                                    connectLEDevice(device);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        }
    }


    /**
     * Cancels the LE connection on the proxy and does nothing without one. The checked exception
     * in the signature makes each caller catch DeadObjectException.
     */
    protected synchronized void disconnectBLEDevice(BluetoothDevice device ) throws DeadObjectException {
        DLog.d_service(TAG, "[CMAC] disconnectBLEDevice to connect AG");
        if (mBluetoothGatt != null) {
            DLog.d_service(TAG, "[CMAC] disconnectBLEDevice()");
            mBluetoothGatt.cancelConnection(device);
        }
    }

    /**
     * Stops the LE auto connection once the wearable is connected. The LE link is cancelled only
     * if the auto-connection flag is set. The device set is written back in both cases.
     */
    private void disconnectLE(BluetoothDevice device) {
        AutoConnectSet deviceSet;
        // When Wearable is connected, auto connection stop
        if (device != null
                && mConnectionManager.getWearableState()
                        .isConnectedDeviceAddr(device.getAddress())) {
            DLog.d_service(TAG, "[CMAC] stop Autoconnection process");
            String macAddr = device.getAddress();
            deviceSet = getDeviceSet(macAddr);
            if (deviceSet == null) {
                DLog.d_service(TAG, "[CMAC] disconnectLE : deviceSet is null");
                return;
            }
            if (deviceSet.getAutoConnectionFlag()) {
                try {
                    disconnectBLEDevice(device);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deviceSet.setAutoConnectionFlag(false);
            }
            updateDataSet(macAddr, deviceSet);
        } else {
            DLog.w_service(TAG, "[CMAC] device address is not available");
        }
    }

    /*
     * Utility function to check BR-EDR connecting state
     */
    private boolean isConnectingServiceState(BluetoothDevice device, BTEvent.ServiceType service) {
        // Looks up the wearable's state for the given service and reports true only when its name
        // equals CONNECTING.
        if (device == null) {
            DLog.d_service(TAG, "[CMAC] isConnectingServiceState - device is null");
        }
        WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(device);
        BTEvent.ServiceState currentstate = mConnectionManager.getWearableState().getServiceState(wDevice,
                service);
        DLog.d_service(TAG, "[CMAC] Current State - " + service.toString() + " : "
                + currentstate.toString());
        boolean ret = currentstate.toString().equals(BTEvent.ServiceState.CONNECTING.toString());
        return ret;
    }

    /**
     * Read from the shared wearable state. processBluetoothStateChange clears this flag before its
     * delayed LE connect.
     */
    private boolean isBREDRConnectingState(BluetoothDevice device) {
        return mConnectionManager.getWearableState().isBREDRConnecting(device);
    }

    /*
     * Handle Recovery from RUT message from AutoConnectionInfoManager
     */

    @SuppressLint("Wakelock")
    private void processRecovery(BluetoothDevice device) {
        // Starts recovery: it marks the recovery as pending and disconnects all profiles. The LE
        // auto connection is left to the 6-second message or to an earlier local BR/EDR
        // disconnection in checkLowLevelDisconnection.
        if (device == null) {
            DLog.d_service(TAG, "[CMAC] processRecovery - device is null");
        }
        mRecoveryFlag = true;
        disconnectAllProfile(device);
        // Start the LE connection after a delay, once the profiles are disconnected
        mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE);
        if (mWorkerHandler.sendEmptyMessageDelayed(MSG_WAIT_AUTOCONNECT_SERVICE,
                WAITTING_TINE_FOR_DISCONNECT_CALL)) {
            DLog.d_service(TAG,
                    "[CMAC] Sending 6 second Delayed timer for LE connection");
        }
        // Keep the CPU awake until the delayed LE connection is started
        if (mWakeLock != null) {
            DLog.d_service(TAG, "[CMAC] wake start...");
            // The timed acquire releases itself after 6 seconds, covering the delay of the pending
            // message without an explicit release.
            mWakeLock.acquire(6 * 1000);
        }
    }

    @Override
    public void sendCommandMessage(BluetoothDevice device, Bundle msg) {
        // Single entry for auto-connect commands. The step string picks exactly one handler, and a
        // step that matches none is ignored.
        DLog.d_service(TAG, "[CMAC] enter sendCommandMessage working method");

        String step = msg.getString("AUTO_CONNECTION_STRING_STEP");

        if (step.equals("ACTION_ACL_DISCONNECTED")) {

            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : ACTION_ACL_DISCONNECTED");
            // The reason and link type come from the same Bundle and are used only to choose the
            // branch in checkLowLevelDisconnection.
            int reason = msg
                    .getInt("android.bluetooth.device.extra.DISCONNECTION_REASON");
            int linktype = msg.getInt("android.bluetooth.device.extra.LINKTYPE");

            checkLowLevelDisconnection(device, reason, linktype);

        } else if (step.equals("ACTION_CONNECTION_STATE_CHANGED_STATE_CONNECTED")) {

            DLog.d_service(TAG,
                    "[CMAC] CMD_AUTO_CONNECT : ACTION_CONNECTION_STATE_CHANGED_STATE_CONNECTED");

            DLog.d_service(TAG, "[CMAC] disconnect le is for stop auto connection...");
            // A classic connection is up, so the LE auto connection is no longer needed.
            disconnectLE(device);

        } else if (step.equals("ACTION_CONNECTION_STATE_CHANGED_STATE_DISCONNECTED")) {

            DLog.d_service(TAG,
                    "[CMAC] CMD_AUTO_CONNECT : ACTION_CONNECTION_STATE_CHANGED_STATE_DISCONNECTED");

            DLog.d_service(TAG,
                    "[CMAC] AG connetion trail failed, start LE Connection");
            startAutoConnection(device);

        } else if (step.equals("MSG_GATT_CONNECTION_STATE_CHANGE")) {
            DLog.d_service(TAG,
                    "[CMAC] CMD_AUTO_CONNECT : MSG_GATT_CONNECTION_STATE_CHANGE");

            int status = msg.getInt("AUTO_CONNECTION_INT_GATT_STATE");
            int newState = msg.getInt("AUTO_CONNECTION_INT_GATT_NEWSTATE");
            processConnectionStateChangeResponse(device, status, newState);
        } else if (step.equals("MSG_MONITOR_RSSI")) {

            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : MSG_MONITOR_RSSI");
            int rssi = msg.getInt("AUTO_CONNECTION_INT_MONITOR_RSSI");
            checkMonitorForRssi(device, rssi);
        } else if (step.equals("ACTION_STATE_CHANGED")) {

            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : ACTION_STATE_CHANGED");

            int state = msg.getInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE");
            processBluetoothStateChange(state);
        } else if (step.equals("REQUEST_RECOVERY")) {

            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : REQUEST_RECOVERY");
            // check RSSI state
            if (RECOVERY_CHECK_RSSI == mRSSICheckerState) {
                DLog.d_service(TAG, "[CMAC] "
                        + "Recovery : request to recovery (BT OFF/ON)");
                // resetting recovery checker
                mRSSICheckerState = RECOVERY_FIRST_CONNECTION_RETRY;

                runBuletoothStateOffOn();
                mIsFirstAttempt = true;
            } else if (RECOVERY_NO_CHECK_RSSI == mRSSICheckerState) {
                DLog.d_service(TAG, "[CMAC] "
                        + "Recovery : Skip Recovery(BT OFF/ON), Start Auto Connection ");
                // Cleared so that the next successful LE connection starts RSSI monitoring instead
                // of the 2-second disconnect.
                mIsFirstAttempt = false;
                initRetryCnt(device);
                processRecovery(device);
            } else if (mRSSICheckerState == RECOVERY_FIRST_CONNECTION_RETRY){
                DLog.d_service(TAG, "[CMAC] "
                        + "Recovery : recovery for first connection requestion..");
                initRetryCnt(device);
                processRecovery(device);
            }
        } else if (step.equals("HFP_CONNECTION_FAIL")) {

            DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : HFP_CONNECTION_FAIL");

            // The auto connection is started 100 ms later on the manager's main looper rather than
            // inside this call.
            new Handler(mConnectionManager.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    DLog.d_service(TAG,
                            "[CMAC] CMD_AUTO_CONNECT : start auto connect after HFP Connection Fail");
                    startAutoConnection(device);
                }
            }, 100);

        } else if (step.equals("START_AUTO_CONNECTION_AFTER_RETRY")) {

            DLog.d_service(TAG,
                    "[CMAC] CMD_AUTO_CONNECT : START_AUTO_CONNECTION_AFTER_RETRY");

            startAutoConnection(device);
        } else if (step.equals("STOP_AUTO_CONNECTION")) {

            DLog.d_service(TAG,
                    "[CMAC] CMD_AUTO_CONNECT : STOP_AUTO_CONNECTION");

            disconnectLE(device);

        } else if (step.equals("RESTART_AUTO_CONNECT")) {

            DLog.d_service(TAG,
                    "[CMAC] CMD_AUTO_CONNECT : RESTART_AUTO_CONNECT");

            restartAutoConnection(device);

        } else if (step.equals("BLUETOOTH_HEADSET_CONNECTION_STATE_CHANGED")) {

            DLog.d_service(TAG,
                    "[CMAC] CMD_AUTO_CONNECT : BLUETOOTH_HEADSET_CONNECTION_STATE_CHANGED");
            // start auto connect after make HFP relation with wearable
            startAutoConnection(device);
        }
    }
    /**
     * Asks the manager to reset the recovery retry count, using command code 24 with the step
     * INIT_RECOVERY_RETRY_CNT and the device as an item bundle. Nothing is sent unless the
     * controller reports isRetryRecoveried.
     */
    public void initRetryCnt(BluetoothDevice device){
        DLog.d_service(TAG, "[CMAC] initRetryCnt - INIT_RECOVERY_RETRY_CNT");
        if (device != null) {
            if (mConnectionManager.getConnectionController().isRetryRecoveried()) {
                Bundle bundles = new Bundle();
                Bundle itemBundle = BluetoothDeviceConverter
                        .convertToItemBundle(device);
                bundles.putParcelable(
                        "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
                        itemBundle);
                bundles.putString(
                        "RECONNECTION_STRING_STEP",
                        "INIT_RECOVERY_RETRY_CNT");
                // reconnect command
                mConnectionManager.requestCommand(
                        24, bundles);
            }
        } else {
            DLog.d_service(TAG, "[CMAC] initRetryCnt - device is null");
        }
    }
    /**
     * Empty override. Teardown is done in terminate.
     */
    @Override
    public void close() {
    }

    /**
     * Removes pending LE disconnect and Gatt binding messages, unregisters and closes the proxy,
     * then clears the singleton. The next getInstance therefore builds a new instance and requests
     * a new proxy.
     */
    @Override
    public void terminate() {
        if (mWorkerHandler != null) {
            mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
            mWorkerHandler.removeMessages(MSG_GATT_SERVICE_BINDING);
        }
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            DLog.d_service(TAG, "[CMAC] close()");
            mBluetoothGatt.unregisterApp();
            BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
            mBluetoothGatt = null;
        }

        pInstance = null;
    }

}
