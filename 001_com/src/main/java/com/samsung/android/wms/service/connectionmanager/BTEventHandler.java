/*
 * Translates Bluetooth system broadcasts, LE scan and GATT callbacks, and session-manager SPP
 * callbacks into numeric events for controllers registered under a type string. Each handler
 * builds a Bundle, usually with a "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE" entry describing the
 * device. It then calls notifyEvent, which looks up the ControlCallback stored for
 * "CONNECTIONCONTROLLER", "DISCOVERYCONTROLLER" or "SERVICECONTROLLER" and passes on the code, the
 * bundle and the source intent, which is null for non-broadcast sources. The constructor registers
 * both broadcast receivers, so terminate is needed to unregister them. Controllers should call
 * registerCallback early, because events for an unregistered type are logged and dropped.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.wms.service.communication.interfaces.ISessionManagerEventListener;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.HashMap;

public class BTEventHandler extends BroadcastReceiver {
    private static String TAG = "BTEventHandler";
    /**
     * Added to the main receiver's filter next to the standard Bluetooth actions.
     */
    private static final String MSG_WAIT_FOR_LE_DISCONNECT = "com.samsung.ble.BleAutoConnectService.intent.action.MSG_WAIT_FOR_LE_DISCONNECT";
    /**
     * When this action is broadcast, onReceive forwards it to the connection controller as event
     * 536, with no bundle.
     */
    private static final String MSG_WAIT_FOR_CM_GATTSERVICE_BINDING = "com.sec.android.service.connectionmanager.action.MSG_WAIT_FOR_CM_GATTSERVICE_BINDING";

    /**
     * When this disconnect reason comes with link type LE_TYPE,
     * bluetoothDeviceActionAclDisconnected logs the broadcast and sends no event.
     */
    private final int CONN_FAILED_TO_BE_EASTABLISHED = 62;
    private static final int LE_TYPE = 2;

    /**
     * Set once in the constructor. It is used for receiver registration and for the wearable-state
     * queries made during discovery and LE scans.
     */
    private ConnectionManager mConnectionManager = null;
    /**
     * Stays null unless the constructor builds it. In that case the three callback getters return
     * null, and ACTION_FOUND reports the UNKOWN link feature.
     */
    private LeEventHandler mLeEventHandler = null;
    /**
     * Holds one listener per controller type. A second registerCallback for the same type replaces
     * the first.
     */
    private HashMap<String, ControlCallback> ControlCallbackListeners = null;

    /**
     * Only the two broadcast receivers are unregistered here. The GATT, scan and session callbacks
     * handed out by the getters are not touched.
     */
    public void terminate() {
        unregisterReceiver();
    }

    /**
     * Returns null when no LE handler was built, so callers must handle a missing callback.
     */
    public BluetoothGattCallback getGattCallback() {
        BluetoothGattCallback callbacks = null;
        if(null != mLeEventHandler) {
            callbacks = mLeEventHandler.mGattCallbacks;
        }
        return callbacks;
    }

    /**
     * Returns the Samsung BLE SDK variant, which is null under the same condition as
     * getGattCallback.
     */
    public com.samsung.android.sdk.bt.gatt.BluetoothGattCallback getSamsungGattCallback() {
        if(null != mLeEventHandler) {
            return mLeEventHandler.mSamsungGattCallbacks;
        }
        return null;
    }

    /**
     * Returns null when no LE handler was built, just like the GATT getters.
     */
    public BluetoothAdapter.LeScanCallback getLeScanCallback() {
        BluetoothAdapter.LeScanCallback callback = null;
        if(null != mLeEventHandler) {
            callback = mLeEventHandler.mLeScanCallback;
        }
        return callback;
    }

    /**
     * Returns the same stub instance on every call. The field initializer builds it, so it is
     * never null.
     */
    public ISessionManagerEventListener.Stub getSessionManagerEventCallback() {
        return mSessionManagerEventListener;
    }

    /**
     * The map is created before the receivers are registered, so a broadcast that comes in right
     * after registration can still be routed by notifyEvent.
     */
    public BTEventHandler(ConnectionManager cm, boolean bLE) {

        mConnectionManager = cm;

        // Must come before registerReceiver, because notifyEvent reads this map without a null
        // check.
        ControlCallbackListeners = new HashMap<String, ControlCallback>();

        registerReceiver();

        // The LE handler holds the scan and GATT callbacks. Without it, those getters return null.
        if(bLE)
            mLeEventHandler = new LeEventHandler();

        // At API level 17 exactly, the LE handler is built even when bLE is false, because the log
        // says that level is served by the Samsung BLE SDK. The null check keeps an existing
        // handler.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DLog.d_service(TAG, "[CMAC] API level is " + Build.VERSION.SDK_INT + ", support by samsung ble sdk");
            if (null == mLeEventHandler)
                mLeEventHandler = new LeEventHandler();
        }
    }

    /**
     * Type must match a key used by notifyEvent. A null listener stored here makes notifyEvent log
     * a warning instead of delivering the event.
     */
    public void registerCallback(ControlCallback eventListener, String Type) {
        ControlCallbackListeners.put(Type, eventListener);
    }

    /**
     * Registers two receivers. This object gets the standard device and adapter actions plus the
     * two custom actions. mAutoUnlockBroadcastReceiver gets only the RSSI range alerts.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(MSG_WAIT_FOR_LE_DISCONNECT);
        filter.addAction(MSG_WAIT_FOR_CM_GATTSERVICE_BINDING);

        // Registers this object with the main filter, so its onReceive handles these actions.
        mConnectionManager.registerReceiver(this, filter);

        IntentFilter autounlockFilter = new IntentFilter();

        autounlockFilter.addAction("android.bluetooth.device.action.RSSI_OUT_OF_RANGE_ALERT");
        autounlockFilter.addAction("android.bluetooth.device.action.RSSI_IN_RANGE_ALERT");

        // The extra permission argument limits delivery to senders that hold that permission. The
        // null argument adds no handler.
        mConnectionManager.registerReceiver(mAutoUnlockBroadcastReceiver,
                autounlockFilter,
                "com.sec.android.permission.SMART_UNLOCK",
                null);
    }

    /**
     * Undoes both registrations made in registerReceiver. It is called only from terminate.
     */
    private void unregisterReceiver() {
        mConnectionManager.unregisterReceiver(this);
        mConnectionManager.unregisterReceiver(mAutoUnlockBroadcastReceiver);
    }

    /**
     * Looks up the listener by Type and calls it directly. Events are not queued, so an event sent
     * before registerCallback is lost. Param is null for several actions, and intent is null for
     * the GATT, LE scan and session events.
     */
    private void notifyEvent(String Type, int Event, Bundle Param, Intent intent) {

        ControlCallback eventListener = ControlCallbackListeners.get(Type);
        if (eventListener != null) {
            eventListener.onReceivedEvent(Event, Param, intent);

        } else {
            DLog.w_service(TAG, "ControlCallback listener is null");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch below maps one action to an event code: found → 529, ACL connected or
        // disconnected → 531, bond change → 534, UUID → 549, discovery finished → 530, connection
        // state → 544, adapter state → 537, GATT binding wait → 536. Actions with no branch are
        // ignored.
        final String action = intent.getAction();

        if (action == null) {
            DLog.w_service(TAG, "Intent action is null");
            return;
        } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            bluetoothDeviceActionFound(intent);
        } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            bluetoothDeviceActionAclConnected(intent);
        } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            bluetoothDeviceActionAclDisconnected(intent);
        } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            bluetoothDeviceActionBondStateChanged(intent);
        } else if (action.equals(BluetoothDevice.ACTION_UUID)) {
            bluetoothDeviceActionUuid(intent);
        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            bluetoothAdapterActionDiscoveryFinished(intent);
        } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            bluetoothAdapterActionConnectionStateChanged(intent);
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            bluetoothAdapterActionStateChanged(intent);
        } else if (action.equals(MSG_WAIT_FOR_CM_GATTSERVICE_BINDING)) {
            msgWaitForGattserviceBinding(intent);
        }

    }

    /**
     * Reports a PAN profile state change to the service controller as event 533. It uses the same
     * bundle keys as the HFP and SPP reports, so the service type string tells them apart.
     */
    private void bluetoothPanActionConnectionStateChanged(Intent intent) {
        DLog.d_service(TAG, "[pkrane] action : BluetoothPan.ACTION_CONNECTION_STATE_CHANGED");

        Bundle extras = new Bundle();

        BluetoothDevice remoteDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // If EXTRA_STATE is missing, the state defaults to DISCONNECTED, and getConnectionState
        // names it that way.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

        extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", BluetoothDeviceConverter.convertToItemBundle(remoteDevice));
        extras.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.PAN.name());
        extras.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", getConnectionState(state));

        DLog.d_service(TAG, "[pkrane] PAN state: " + state);

        notifyEvent("SERVICECONTROLLER", 533,
                extras, intent);
    }

    /**
     * Reports an HFP state change as event 533. Unlike the PAN report, it carries both the
     * previous and the new state names, and a missing extra defaults to DISCONNECTED.
     */
    private void bluetoothHeadsetActionConnectionStateChanged(Intent intent) {
        DLog.d_service(TAG, "action : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");

        Bundle extras = new Bundle();

        BluetoothDevice remoteDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int previousState =
                intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);
        int newState =
                intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

        extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", BluetoothDeviceConverter.convertToItemBundle(remoteDevice));
        extras.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.HFP.name());
        extras.putString("BUNDLE_CMKEY_STRING_PREVIOUS_SERVICESTATE",
                getConnectionState(previousState));
        extras.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", getConnectionState(newState));

        DLog.d_service(TAG, "[MULTICONNECTION] HFP state changed : " + remoteDevice.getAddress() + ", " +
                getConnectionState(newState) + "/ device name : " + remoteDevice.getAlias());

        notifyEvent("SERVICECONTROLLER", 533,
                extras, intent);
    }

    /**
     * Carries no bundle, so the connection controller gets only the raw intent.
     */
    private void msgWaitForGattserviceBinding(Intent intent) {
        DLog.d_service(TAG, "action : MSG_WAIT_FOR_CM_GATTSERVICE_BINDING");

        notifyEvent("CONNECTIONCONTROLLER", 536,
                null, intent);
    }

    /**
     * Logs the state change only and sends a null bundle, so the controller must read EXTRA_STATE
     * from the intent itself. For example, turning the adapter on logs "10-->11", from STATE_OFF
     * to STATE_TURNING_ON.
     */
    private void bluetoothAdapterActionStateChanged(Intent intent) {

        // If the extra is missing, BluetoothAdapter.ERROR is used, and that value shows up in the
        // log line.
        int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

        int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR);
        DLog.d_service(TAG, "action : BluetoothAdapter.ACTION_STATE_CHANGED : " + preState + "-->" + newState);

        notifyEvent("CONNECTIONCONTROLLER", 537,
                null, intent);

    }

    /**
     * Forwards as event 544 with only the intent. The controller reads the connection details from
     * it.
     */
    private void bluetoothAdapterActionConnectionStateChanged(Intent intent) {
        DLog.d_service(TAG, "action : BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");

        notifyEvent("CONNECTIONCONTROLLER",
                544,
                null, intent);
    }

    /**
     * Ends a discovery round for the discovery controller as event 530, with no bundle.
     */
    private void bluetoothAdapterActionDiscoveryFinished(Intent intent) {
        DLog.d_service(TAG, "action : BluetoothAdapter.ACTION_DISCOVERY_FINISHED");

        notifyEvent("DISCOVERYCONTROLLER",
                530,
                null, intent);
    }

    /**
     * Sends event 534 with the device and a bond-state name. For example, EXTRA_BOND_STATE 11
     * (BOND_BONDING) gives "BONDING" and logs "10-->11" when coming from BOND_NONE.
     */
    private void bluetoothDeviceActionBondStateChanged(Intent intent) {
        int bondState = 0;
        int preBondState = 0;
        Bundle extras = new Bundle();

        bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        preBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

        BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", BluetoothDeviceConverter.convertToItemBundle(remoteDevice));

        // Only the three known states add the BONDSTATE key. Any other value, including the ERROR
        // default used when the extra is missing, leaves the key out, so receivers must cope with
        // its absence.
        switch (bondState) {
            case BluetoothDevice.BOND_BONDED:
                extras.putString("BUNDLE_CMKEY_STRING_BONDSTATE",
                        "BONDED");
                break;
            case BluetoothDevice.BOND_BONDING:
                extras.putString("BUNDLE_CMKEY_STRING_BONDSTATE",
                        "BONDING");
                break;
            case BluetoothDevice.BOND_NONE:
                extras.putString("BUNDLE_CMKEY_STRING_BONDSTATE",
                        "NONE");
                break;
        }

        DLog.d_service(TAG, "action : BluetoothDevice.ACTION_BOND_STATE_CHANGED : " + preBondState + "-->" + bondState);

        notifyEvent("CONNECTIONCONTROLLER",
                534, extras, intent);

    }

    /**
     * Only the device is put in the bundle. The fetched UUIDs stay in the intent, which is passed
     * along with event 549.
     */
    private void bluetoothDeviceActionUuid(Intent intent) {
        DLog.d_service(TAG, "action : BluetoothDevice.ACTION_UUID");
        Bundle extras = new Bundle();

        BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", BluetoothDeviceConverter.convertToItemBundle(remoteDevice));

        notifyEvent("CONNECTIONCONTROLLER", 549, extras, intent);

    }

    /**
     * Shares event 531 with ACL connected, and the LINKSTATE string "DISCONNECTED" tells the two
     * apart.
     */
    private void bluetoothDeviceActionAclDisconnected(Intent intent) {

        Bundle extras = new Bundle();

        BluetoothDevice remoteDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", BluetoothDeviceConverter.convertToItemBundle(remoteDevice));
        extras.putString("BUNDLE_CMKEY_STRING_LINKSTATE",
                "DISCONNECTED");

        // Both extras default to 0 when missing, and 0 never matches the filter below. So a
        // broadcast without these extras always produces an event.
        int reason = intent.getIntExtra("android.bluetooth.device.extra.DISCONNECTION_REASON", 0);
        int linkType = intent.getIntExtra("android.bluetooth.device.extra.LINKTYPE", 0);
        DLog.d_service(TAG, "action : BluetoothDevice.ACTION_ACL_DISCONNECTED reason : " + reason + ", linktype" + linkType);

        // LE links that failed to be established are filtered out
        if((CONN_FAILED_TO_BE_EASTABLISHED == reason)&&(LE_TYPE == linkType)) {
            // For example, reason 62 with link type 2 is only logged, while reason 62 with link
            // type 1, or reason 0 with link type 2, still sends event 531.
            DLog.i_service(TAG, "[CMAC] running ACTION_ACL_DISCONNECTED 62,2 filter");
        }
        else {
            notifyEvent("CONNECTIONCONTROLLER",
                    531,
                    extras, intent);
        }
    }

    /**
     * Sends event 531 with LINKSTATE "CONNECTED". The connection controller handles both link
     * changes through this one code.
     */
    private void bluetoothDeviceActionAclConnected(Intent intent) {
        Bundle extras = new Bundle();

        BluetoothDevice remoteDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", BluetoothDeviceConverter.convertToItemBundle(remoteDevice));
        extras.putString("BUNDLE_CMKEY_STRING_LINKSTATE",
                "CONNECTED");

        DLog.d_service(TAG, "action : BluetoothDevice.ACTION_ACL_CONNECTED : " + remoteDevice.getAddress());

        notifyEvent("CONNECTIONCONTROLLER",
                531,
                extras, intent);
    }

    /**
     * Builds a discovery item for a classic-scan result and sends it as event 529. The LE scan
     * callback sends items under the same code, so both scan paths reach the discovery controller
     * with the same bundle keys.
     */
    private void bluetoothDeviceActionFound(Intent intent) {
        DLog.d_service(TAG, "action : BluetoothDevice.ACTION_FOUND");

        BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String deviceName = remoteDevice.getName() + " - " + remoteDevice.getAddress();
        // Stays UNKOWN unless an LE handler exists to read the device type.
        String linkFeature = BTEvent.LinkFeature.UNKOWN.name();

        if (mLeEventHandler != null) {
            linkFeature = mLeEventHandler.getLinkFeature(remoteDevice);
        }

        // The RSSI is read as a short and widened to int. When the extra is missing, the result is
        // Short.MIN_VALUE, which logs as "(-32768)db".
        int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

        DLog.d_service(TAG, "Added Device(BT): " + deviceName + " " + "(" + rssi + ")db");

        BluetoothClass btClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
        // The wearable flag comes from the device class alone. The LE path instead derives it from
        // appearance and COD.
        boolean isGearCODCode = mConnectionManager.getWearableState().isWearable(btClass);

        Bundle extras = new Bundle();
        Bundle ItemsBundle = BluetoothDeviceConverter.convertToItemBundle(remoteDevice);
        ItemsBundle.putInt("BUNDLE_INT_RSSI", rssi);
        ItemsBundle.putString("BUNDLE_STRING_LINKFEATURE", linkFeature);
        ItemsBundle.putBoolean("BUNDLE_BOOLEAN_WEARABLECODE", isGearCODCode);
        // The COD entry stores btClass.hashCode(). The LE path stores the value from getCOD here
        // instead.
        ItemsBundle.putInt("BUNDLE_INT_COD", btClass.hashCode());
        extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);

        notifyEvent("DISCOVERYCONTROLLER", 529,
                extras, intent);
    }

    /**
     * Maps a profile connection state to its name
     */
    private String getConnectionState(int state) {
        String strState;

        // Any value other than the three named states, including the DISCONNECTED default, becomes
        // "DISCONNECTED". For example, 7 maps to "DISCONNECTED".
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                strState = "CONNECTED";
                break;
            case BluetoothProfile.STATE_CONNECTING:
                strState = "CONNECTING";
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                strState = "DISCONNECTING";
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
            default:
                strState = "DISCONNECTED";
                break;
        }
        return strState;
    }

/*
* Auto Unlock Events
*/
    private final BroadcastReceiver mAutoUnlockBroadcastReceiver = new BroadcastReceiver() {
        // This field is initialized before the constructor body runs, so registerReceiver already
        // has a receiver object to register.
        @Override
        public void onReceive(Context context, Intent intent) {
            // An in-range alert becomes event 551 and an out-of-range alert becomes event 550.
            // Both go to the service controller with only the device bundle. Any other action is
            // ignored.
            final String action = intent.getAction();

            if ("android.bluetooth.device.action.RSSI_IN_RANGE_ALERT".equals(action)) {
                DLog.d_service(TAG, "[pkrane] 20140224 action : BluetoothDevice.RSSI_IN_RANGE_ALERT");
                Bundle extras = new Bundle();

                BluetoothDevice remoteDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Bundle ItemsBundle = BluetoothDeviceConverter.convertToItemBundle(remoteDevice);
                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);

                notifyEvent("SERVICECONTROLLER", 551, extras, intent);

            } else if ("android.bluetooth.device.action.RSSI_OUT_OF_RANGE_ALERT".equals(action)) {
                DLog.d_service(TAG, "[pkrane] 20140224 action : BluetoothDevice.RSSI_OUT_OF_RANGE_ALERT");
                Bundle extras = new Bundle();

                BluetoothDevice remoteDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Bundle ItemsBundle = BluetoothDeviceConverter.convertToItemBundle(remoteDevice);
                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);

                notifyEvent("SERVICECONTROLLER", 550, extras, intent);
            }
        }
    };

    /**
     * Turns session-manager SPP callbacks into service-controller events with a null intent. The
     * device item is built from the address and name rather than BluetoothDeviceConverter.
     */
    ISessionManagerEventListener.Stub mSessionManagerEventListener = new ISessionManagerEventListener.Stub() {
        @Override
        public void onConnected(BluetoothDevice dev) throws RemoteException {
            // A null device is ignored with no event and no log.
            if (dev != null) {
                DLog.d_service(TAG, "[Accessory] CONNECTED (SPP connected) through SAP");
                DLog.d_service(TAG, "[Accessory] Address: " + dev.getAddress());
                DLog.d_service(TAG, "[Accessory] Name: " + dev.getName());

                Bundle extras = new Bundle();
                Bundle ItemsBundle = new Bundle();

                ItemsBundle.putString("BUNDLE_STRING_ADDRESS", dev.getAddress());
                ItemsBundle.putString("BUNDLE_STRING_NAME", dev.getName());
                // A connected session is always reported as BONDED. RECONNECTION_STRING_STEP marks
                // this as the connect step, as opposed to the error step set in onError.
                ItemsBundle.putString("BUNDLE_STRING_BONDSTATE", "BONDED");

                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);
                extras.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.SPP.name());
                extras.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", BTEvent.ServiceState.CONNECTED.name());
                extras.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_CONNECT");
                DLog.d_service(TAG, "[MULTICONNECTION] SPP state changed : " + dev.getAddress() + ", CONNECTED");
                // Uses event 533, the same code as the HFP and PAN reports, with service type SPP
                // and state CONNECTED.
                notifyEvent("SERVICECONTROLLER",
                        533, extras, null);
            }
        }

        @Override
        public void onSPPConnected(BluetoothDevice dev) throws RemoteException {
        }

        @Override
        public void onDisconnected(BluetoothDevice dev) throws RemoteException {
            // A null device is ignored. Otherwise event 533 is sent with state DISCONNECTED and no
            // bond state or reconnection step.
            if (dev != null) {
                DLog.d_service(TAG, "[Accessory] DISCONNECTED (SPP disconnected) through SessionManager");
                DLog.d_service(TAG, "[Accessory] Address: " + dev.getAddress());
                DLog.d_service(TAG, "[Accessory] Name: " + dev.getName());

                Bundle extras = new Bundle();
                Bundle ItemsBundle = new Bundle();

                ItemsBundle.putString("BUNDLE_STRING_ADDRESS", dev.getAddress());
                ItemsBundle.putString("BUNDLE_STRING_NAME", dev.getName());

                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);
                extras.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.SPP.name());
                extras.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", BTEvent.ServiceState.DISCONNECTED.name());

                DLog.d_service(TAG, "[MULTICONNECTION] SPP state changed : " + dev.getAddress() + ", DISCONNECTED");

                notifyEvent("SERVICECONTROLLER",
                        533, extras, null);
            }
        }

        @Override
        public void onError(BluetoothDevice dev, int reason, String desc) throws RemoteException {
            // The whole bundle is built before the filter below, so it is discarded when the
            // reason is unknown.
            Bundle extras = new Bundle();
            Bundle ItemsBundle = new Bundle();

            ItemsBundle.putString("BUNDLE_STRING_ADDRESS", dev.getAddress());
            ItemsBundle.putString("BUNDLE_STRING_NAME", dev.getName());

            extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);
            extras.putString("RECONNECTION_STRING_STEP", "MSG_SAACCESSORY_ERROR");
            // The raw reason number is kept next to its mapped name in ERRORCODE, so the receiver
            // can read either.
            extras.putInt("BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON", reason);
            extras.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.SPP.name());
            extras.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", BTEvent.ServiceState.DISCONNECTED.name());
            extras.putString("BUNDLE_CMKEY_STRING_ERRORCODE", getErrorReason(reason));

            // unknown errors are not reported
            if (!getErrorReason(reason).equals("SPP_UNKOWN_ERROR")) {
                DLog.d_service(TAG, "[RECOVERY] " + "BTEventHandler" + ", [Accessory] onError() ");
                DLog.d_service(TAG, "[RECOVERY] Address: " + dev.getAddress());
                DLog.d_service(TAG, "[RECOVERY] Name: " + dev.getName());
                DLog.d_service(TAG, "[RECOVERY] SPP state changed : " + dev.getAddress() + ", ERROR, reason: " + getErrorReason(reason));

                notifyEvent("SERVICECONTROLLER",
                        547, extras, null);
            }

        }

        @Override
        public void onDataReceived(byte[] data) throws RemoteException {
        }

        @Override
        public void onGearFitInfo(String deviceVersion, String modelNumber, String cscSku, String serialNumber) throws RemoteException {
        }

        // Reasons 3 and 7 share one name. Every value outside 3 to 7 falls to "SPP_UNKOWN_ERROR",
        // which onError uses to suppress the event.
        private String getErrorReason(int input) {
            String reason = null;

            switch (input) {
                case 4:
                    reason = "SPP_CREATION_FAILED";
                    break;
                case 5:
                    reason = "SPP_CONNECT_FAILED";
                    break;
                case 6:
                    reason = "SPP_CLOSE_FAILED";
                    break;
                case 3:
                case 7:
                    reason = "SPP_READ_WRITE_FAILED";
                    break;
                default:
                    reason = "SPP_UNKOWN_ERROR";
                    break;
            }
            return reason;
        }
    };

    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    class LeEventHandler {

        /* LE scan */
        public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, final int rssi,
                                 byte[] scanRecord) {
                // Filters LE scan results by scan record and sends supported ones to the discovery
                // controller as event 529, with a null intent.
                String deviceName = device.getName() + " - " + device.getAddress();
                DLog.d_service(TAG, "Added Device(LE): " + deviceName + " " + "(" + rssi + ")db");
                String linkFeature = getLinkFeature(device);
                int cod = 0, appearance = 0;

                // A record the wearable state does not accept ends the callback here, with no
                // event.
                final boolean supportedDevice = mConnectionManager.getWearableState().filterScanRecordforSupportedDevice(scanRecord);
                if (supportedDevice == false) {
                    DLog.d_service(TAG, "Device(LE): " + deviceName + " is not suported");
                    return;
                } else {
                    DLog.d_service(TAG, "Device(LE): " + deviceName + " is suported");
                }

                appearance = mConnectionManager.getWearableState().checkAppearanceType(scanRecord);
                DLog.d_service(TAG, "Added device = appearance: " + appearance);

                // For example, appearance 0 skips getCOD, leaving cod 0 and the flag false.
                // Appearance 64 sets the flag even when getCOD returns 0.
                boolean isWearableDevice = false;

                if (appearance != 0) {
                    cod = mConnectionManager.getWearableState().getCOD(appearance);
                    DLog.d_service(TAG, "Added device = cod: " + cod);

                    if ((cod != 0) || (appearance == 64)) {
                        isWearableDevice = true;
                    }
                }

                Bundle extras = new Bundle();
                Bundle ItemsBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                ItemsBundle.putInt("BUNDLE_INT_RSSI", rssi);
                ItemsBundle.putString("BUNDLE_STRING_LINKFEATURE", linkFeature);
                ItemsBundle.putInt("BUNDLE_INT_COD", cod);
                ItemsBundle.putBoolean("BUNDLE_BOOLEAN_WEARABLECODE", isWearableDevice);
                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);

                // APPEARANCE and COD are also placed at the top level of extras, not only inside
                // the item bundle. Each is left out only when its value is -1.
                if (appearance != -1) {
                    extras.putInt("BUNDLE_INT_APPEARANCE", appearance);
                }

                if (cod != -1) {
                    extras.putInt("BUNDLE_INT_COD", cod);
                }

                // No intent exists for a scan callback, so listeners get null.
                notifyEvent("DISCOVERYCONTROLLER", 529,
                        extras, null);

            }
        };

        /* LE Connection */
        public BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
            // Forwards the raw status and newState as event 545. The step string
            // "MSG_GATT_CONNECTION_STATE_CHANGE" lets the connection controller route it.
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                Bundle extras = new Bundle();
                BluetoothDevice device = gatt.getDevice();
                DLog.i_service(TAG, "[CMAC] onConnectionStateChange device is " + device);

                Bundle ItemsBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);
                extras.putString("AUTO_CONNECTION_STRING_STEP",
                        "MSG_GATT_CONNECTION_STATE_CHANGE");
                extras.putInt("AUTO_CONNECTION_INT_GATT_STATE", status);
                extras.putInt("AUTO_CONNECTION_INT_GATT_NEWSTATE", newState);

                notifyEvent("CONNECTIONCONTROLLER",
                        545, extras, null);

            }

            // Reports an RSSI reading as event 546 with the step "MSG_MONITOR_RSSI" and the value
            // under AUTO_CONNECTION_INT_MONITOR_RSSI.
            public void onMonitorRssi(BluetoothGatt gatt, int rssi) {
                BluetoothDevice device = gatt.getDevice();
                DLog.i_service(TAG, "[CMAC] onMonitorRssi rssi value is " + rssi + " and device is " + device);

                Bundle extras = new Bundle();
                Bundle ItemsBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);
                extras.putString("AUTO_CONNECTION_STRING_STEP",
                        "MSG_MONITOR_RSSI");
                extras.putInt("AUTO_CONNECTION_INT_MONITOR_RSSI", rssi);

                notifyEvent("CONNECTIONCONTROLLER",
                        546, extras, null);
            }

        };

        /* [CMAC]Samsung BLE SDK LE Connection */
        public com.samsung.android.sdk.bt.gatt.BluetoothGattCallback mSamsungGattCallbacks = new com.samsung.android.sdk.bt.gatt.BluetoothGattCallback() {

            // Produces the same bundle keys and event code as mGattCallbacks, so the connection
            // controller handles both GATT paths alike. This variant receives the device directly
            // instead of through a BluetoothGatt.
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {

                Bundle extras = new Bundle();
                DLog.i_service(TAG, "[CMAC] onConnectionStateChange device is " + device);

                Bundle ItemsBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);
                extras.putString("AUTO_CONNECTION_STRING_STEP",
                        "MSG_GATT_CONNECTION_STATE_CHANGE");
                extras.putInt("AUTO_CONNECTION_INT_GATT_STATE", status);
                extras.putInt("AUTO_CONNECTION_INT_GATT_NEWSTATE", newState);

                notifyEvent("CONNECTIONCONTROLLER",
                        545, extras, null);

            }

            @Override
            public void onMonitorRssi(BluetoothDevice device, int rssi) {

                DLog.i_service(TAG, "[CMAC] onMonitorRssi rssi value is " + rssi + " and device is " + device);

                Bundle extras = new Bundle();
                Bundle ItemsBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", ItemsBundle);
                extras.putString("AUTO_CONNECTION_STRING_STEP",
                        "MSG_MONITOR_RSSI");
                extras.putInt("AUTO_CONNECTION_INT_MONITOR_RSSI", rssi);

                notifyEvent("CONNECTIONCONTROLLER",
                        546, extras, null);
            }
        };

        /**
         * link type
         *
         * @param device : bluetooth device
         */
        private String getLinkFeature(BluetoothDevice device) {
            // At API 17 or lower, it returns LINK_DUAL without calling device.getType, which was
            // added in API 18. For example, at API 18 a DEVICE_TYPE_LE device gives LINK_LE.
            String linkFeature;

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                linkFeature = BTEvent.LinkFeature.LINK_DUAL.name();
                return linkFeature;
            }

            int deviceType = device.getType();

            // DEVICE_TYPE_UNKNOWN and any unexpected value both give UNKOWN.
            switch (deviceType) {
                case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                    linkFeature = BTEvent.LinkFeature.LINK_EDR.name();
                    break;
                case BluetoothDevice.DEVICE_TYPE_LE:
                    linkFeature = BTEvent.LinkFeature.LINK_LE.name();
                    break;
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                    linkFeature = BTEvent.LinkFeature.LINK_DUAL.name();
                    break;
                case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                default:
                    linkFeature = BTEvent.LinkFeature.UNKOWN.name();
                    break;
            }

            return linkFeature;
        }

    }
}
