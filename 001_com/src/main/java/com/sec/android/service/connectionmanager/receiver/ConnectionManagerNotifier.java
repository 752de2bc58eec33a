/*
 * Receives CONNECTION_INFO_NOTIFY broadcasts and, for those not sent with this component's own
 * sender tag, logs the reported address and name and whether a ConnectionManager instance exists.
 * The private helpers turn the manager's wearable state into per-device request bundles for
 * requestCommand: code 22 disconnects each connected device, and code 23 stops auto connection for
 * last-connected addresses whose flag is set. notifyConnectionDeviceInfo is a static check that
 * only logs and reports whether a context was given.
 */
package com.sec.android.service.connectionmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.wms.service.connectionmanager.BTEvent;
import com.samsung.android.wms.service.connectionmanager.ConnectionManager;
import com.samsung.android.wms.service.connectionmanager.WearableDevice;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.recovery.AutoConnectSet;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionManagerNotifier extends BroadcastReceiver {
    private static final String TAG = "ConnectionManagerNotifier";
    private static final String ACTION_CONNECTION_INFO_NOTIFY = "com.sec.android.service.connectionmanager.action.CONNECTION_INFO_NOTIFY";
    /**
     * An intent whose sender tag extra equals this value is treated as coming from this component
     * and is ignored by onReceive.
     */
    private static final String SENDER_TAG = "WTCM";
    private static final String EXTRA_SENDER_TAG
            = "com.sec.android.service.connectionmanager.extra.SENDER_TAG";
    private static final String EXTRA_ADDRESS
            = "com.sec.android.service.connectionmanager.extra.ADDRESS";
    private static final String EXTRA_NAME
            = "com.sec.android.service.connectionmanager.extra.NAME";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            if (action.equals(ACTION_CONNECTION_INFO_NOTIFY)) {
                String senderTag = intent.getStringExtra(EXTRA_SENDER_TAG);
                // Calling equals on the constant tolerates a missing extra: a null sender tag
                // counts as foreign and the intent is processed.
                if (!SENDER_TAG.equals(senderTag)) {
                    String address = intent.getStringExtra(EXTRA_ADDRESS);
                    String name = intent.getStringExtra(EXTRA_NAME);

                    DLog.d_service(TAG, "Receive the ACTION_CM_NOTIFY from " + senderTag + " : " + address + "(" + name + ")");
                    // Only the manager's presence is logged. No command is sent on this path.
                    ConnectionManager cm = ConnectionManager.getInstance();
                    if (cm == null) {
                        DLog.d_service(TAG, "[jdub] Connection Manager is not running..");
                    } else {
                        DLog.d_service(TAG, "[jdub] Connection Manager is running..");
                    }
                }
            }
        }
    }

    private void disconnectAllDevice() {
        DLog.d_service(TAG, "disconnectAllDevice request!!");
        ConnectionManager cm = ConnectionManager.getInstance();
        if (cm == null) {
            DLog.d_service(TAG, "Connection Manager is not running..disconnectAllDevice fail!!");
        } else {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so devices connecting or
            // disconnecting during the loop cause no ConcurrentModificationException. An empty
            // list sends nothing.
            CopyOnWriteArrayList<WearableDevice> devices = cm.getWearableState().getConnectedDevices(BTEvent.ServiceType.ALL);
            for (WearableDevice device : devices) {
                // A fresh Bundle per device keeps each disconnect request's device and service
                // type separate.
                Bundle connectionBundle = new Bundle();
                //Device Bundle
                Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                connectionBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                connectionBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name());
                DLog.d_service(TAG, "Request disconnect all : " + device.getAddress());
                // 22: disconnect request
                cm.requestCommand(22, connectionBundle);
            }
        }
    }

    private void stopAllAutoConnection() {
        DLog.d_service(TAG, "stopAutoConnection requst!!");
        ConnectionManager cm = ConnectionManager.getInstance();
        if (cm == null) {
            DLog.d_service(TAG, "Connection Manager is not running..stopAutoConnection fail!!");
        } else {
            Set<String> addrSet = cm.getWearableState().getLastConnectedDeviceAddr();
            for (String addr : addrSet) {
            	// Only addresses whose AutoConnectSet flag is set get a stop request. Others in
            	// the last-connected set are skipped.
            	if (isAutoConnectionRunning(addr)) {
            		Bundle connectionBundle = new Bundle();
            		Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(addr);
            		connectionBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
            		// The STOP_AUTO_CONNECTION step tells command 23 which auto-connection step to
            		// apply for this device.
            		connectionBundle.putString("AUTO_CONNECTION_STRING_STEP", "STOP_AUTO_CONNECTION");
            		// 23: stop auto connection request
            		cm.requestCommand(23, connectionBundle);
            	}
            }
        }
    }
    private boolean isAutoConnectionRunning(String address) {
    	// The result stays false for a null or empty address, a missing manager, or an address
    	// with no AutoConnectSet. Otherwise it takes the set's auto-connection flag.
    	boolean ret = false;
    	
    	if (address != null && !address.isEmpty()) {
	        ConnectionManager cm = ConnectionManager.getInstance();
	        if (cm == null) {
	            DLog.d_service(TAG, "Connection Manager is not running..isAutoConnectionRunning fail!!");
	        } else {
	        	AutoConnectSet deviceSet = cm.getWearableState().getACDeviceSet(address);
	        	if (deviceSet == null) {
	        		DLog.w_service(TAG, "deviceSet is null!!");
	        	} else {
	        		ret = deviceSet.getAutoConnectionFlag();
	        		DLog.d_service(TAG, "isAutoConnectionRunning : " + ret);
	        	}
	        }
    	} else {
    		DLog.w_service(TAG, "address is null!!");
    	}
    	
    	return ret;
    }

    /*
     * Logs the connected device info; returns false if there is no context.
     */
    public static boolean notifyConnectionDeviceInfo(Context context, String address, String name) {
        boolean ret = false;
        
        if (context == null) {
            ret = false;
        } else {
            // A null address or name is printed as "null" here. Neither value is checked before
            // this method returns true.
            DLog.d_service(TAG, "notify the device info : " + address + "(" + name + ")");
            ret = true;
        }
        return ret;
    }
}
