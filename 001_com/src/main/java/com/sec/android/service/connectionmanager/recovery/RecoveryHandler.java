/*
 * Base for recovery handlers that share a ConnectionManager, a Bluetooth adapter and one retry
 * counter. Subclasses receive work through sendCommandMessage and use the counter helpers to
 * decide between retrying and giving up. The profile helpers wrap a device bundle into a connect
 * or disconnect command for the manager. Per-device auto-connect state is read from and written to
 * the manager's wearable state by address.
 */
package com.sec.android.service.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.samsung.android.wms.service.connectionmanager.BTEvent;
import com.samsung.android.wms.service.connectionmanager.ConnectionManager;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.util.DLog;

public abstract class RecoveryHandler {
    private static final String TAG = "RecoveryHandler";

    /**
     * Static and not final, so one value applies to every handler. isMaxRecovertTryCnt compares
     * with >=, so with 2 the limit is reported once two retries have been counted.
     */
    protected static int MAX_RECOVERY_TRY_COUNT = 2;

    protected static int REMOTE_USER_DISCONNECTION = 19;

    public abstract void close();
    public abstract void sendCommandMessage(BluetoothDevice device, Bundle data);
    public abstract void terminate();

    protected int CONNECTION_ACCEPT_TIME_OUT_EXCEEDED = 16;
    protected int REASON_LINK_LOSS = 8;
    protected int LOCAL_USER_DISCONNECTION = 22;
    protected int CONN_FAILED_TO_BE_EASTABLISHED = 62;
    protected int USER_REMOVED_BOND = 68;

    protected int AUTH_FAIL = 5;

    protected int LE_LINK_TYPE = 2;
    protected int BREDR_LINK_TYPE = 1;
    protected int GATT_SUCCESS = 0;

    /**
     * One counter per handler instance rather than per device, so failures on different devices
     * add to the same total.
     */
    protected int recoveryTryCnt = 0;
    
    protected ConnectionManager mConnectionManager = null;
    protected Context mContext = null;
    protected BluetoothAdapter mBluetoothAdapter;

    /**
     * A null address yields null without consulting the wearable state, and callers treat null as
     * "no set stored".
     */
    protected AutoConnectSet getDeviceSet(String address) {
        if (address == null) {
            return null;
        }

        return mConnectionManager.getWearableState().getACDeviceSet(address);
    }

    /**
     * A null address is logged but nothing is stored.
     */
    protected void updateDataSet(String address, AutoConnectSet dataSet){
        DLog.d_service(TAG, "[CMAC] updateDataSet : Address is "+address);

        if (address != null) {
            mConnectionManager.getWearableState().updateACdeviceSet(address, dataSet);
        }
    }

    public static int getRemoteDisconnectReasonCode() {
        return REMOTE_USER_DISCONNECTION;
    }

    /**
     * The device must be non-null because its address is read directly. A missing set counts as
     * not running.
     */
    public boolean isAutoConnectionRunning(BluetoothDevice device) {
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "[CMAC] isAutoConnectionRunning : deviceSet is null");
            return false;
        }
        return deviceSet.getAutoConnectionFlag();
    }

    // recovery retry count
    protected void initRecovertTryCnt() {
        recoveryTryCnt = 0;
    }

    protected void increaseRecovertTryCnt() {
        recoveryTryCnt = recoveryTryCnt + 1;
    }

    protected int getRecovertTryCnt() {
        return recoveryTryCnt;
    }

    protected boolean isMaxRecovertTryCnt() {
        // For example, count 1 with limit 2 gives false, so a retry is allowed; count 2 gives
        // true.
        return (recoveryTryCnt >= MAX_RECOVERY_TRY_COUNT)?true:false;
    }

    /**
     * True once any retry has been counted since the last reset, whether or not it succeeded.
     */
    public boolean isRetryRecoveried() {
        if (recoveryTryCnt != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null device is logged and ignored. Otherwise every profile is addressed through
     * ServiceType ALL.
     */
    protected void disconnectAllProfile(BluetoothDevice device) {
        if(device == null) {
            DLog.d_service(TAG, "disconnectAllProfile device is null");
            return;
        }
        Bundle mBundle = new Bundle();
        Bundle deviceBundle = BluetoothDeviceConverter.convertToItemBundle(device);
        mBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
        mBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name());
        DLog.d_service(TAG, "[CMAC] request disconnect ALL profile");
        mConnectionManager.requestCommand(36, mBundle);
    }

    /**
     * Same bundle layout as disconnectAllProfile but sent as the connect command, which matches
     * the request ReConnectHandler issues for its SPP retries.
     */
    protected void connectAllProfile(BluetoothDevice device) {
        if(device == null) {
            DLog.d_service(TAG, "connectAllProfile device is null");
            return;
        }
        Bundle mBundle = new Bundle();
        Bundle deviceBundle = BluetoothDeviceConverter.convertToItemBundle(device);
        mBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
        mBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name());
        DLog.d_service(TAG, "[CMAC] establish connection with BT Profile(SPP & HFP)");
        mConnectionManager.requestCommand(21, mBundle);
    }
}
