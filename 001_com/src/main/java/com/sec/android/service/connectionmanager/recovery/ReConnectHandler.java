/*
 * Reacts to accessory-protocol messages for a Bluetooth device by retrying the SPP connection,
 * then asking for a Bluetooth state change once the retries run out. Messages arrive through
 * sendCommandMessage, which dispatches on a step string. Error codes 4 and 5 lead to
 * requestRecovery. That either posts the shared RetryTask on the main looper after 500 ms, or, at
 * the retry limit, clears the BR/EDR connecting flag, requests the state change and publishes an
 * error event. The retry counter inherited from RecoveryHandler is shared by all devices and
 * returns to zero only on an INIT_RECOVERY_RETRY_CNT step or when the singleton is built.
 */
package com.sec.android.service.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.wms.service.connectionmanager.BTEvent;
import com.samsung.android.wms.service.connectionmanager.ConnectionManager;
import com.samsung.android.wms.service.connectionmanager.WearableDevice;
import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.util.DLog;

public class ReConnectHandler extends RecoveryHandler {
    private static final String TAG = "ReConnectHandler";
    /**
     * Delay in milliseconds before each queued SPP retry runs.
     */
    private static final int RETRY_DELAY_TIME = 500;
    /**
     * Process-wide instance, created by the first getInstance call that passes a non-null manager.
     */
    private static ReConnectHandler pInstance = null;

    private Handler mRetryHandler = null;
    private RetryTask mRetryTask = null;

    private ReConnectHandler(ConnectionManager cManager){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectionManager = cManager;
        // Retries are posted to the connection manager's main looper, so RetryTask.run executes on
        // that thread rather than on the caller's.
        mRetryHandler = new Handler(mConnectionManager.getMainLooper());
        // One RetryTask is reused for every retry, so it connects whichever device was set on it
        // most recently before it runs.
        mRetryTask = new RetryTask();
        // Construction starts the shared retry counter at zero.
        initRecovertTryCnt();
    }

    @Override
    public void terminate() {

    }

    public void close(){}
    /**
     * Returns null for a null manager. Once the instance exists, later calls return it and ignore
     * the manager passed in.
     */
    public static ReConnectHandler getInstance(ConnectionManager cManager) {
        if (cManager == null) {
            DLog.w_service(TAG, "[RECOVERY] ReConnectHandler - Sorry! ConnectionManager instance is null");
            return null;
        }

        if (pInstance == null) {
            pInstance = new ReConnectHandler(cManager);
        }
        return pInstance;
    }

    private void processSAPError(BluetoothDevice device, int errorCode){
        if (device == null){
            DLog.w_service(TAG, "[RECOVERY] processSAPError : device is null");
            return;
        }

        DLog.d_service(TAG, "[CMAC] CMD_AUprocessSAPError : "+errorCode);
        // Only codes 4 and 5 reach requestRecovery. The other listed codes are only logged, and
        // any unlisted code falls through with no action at all.
        if(errorCode == 0) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_DEVICE_ADDRESS_NULL, fail, ignore!");
        } else if(errorCode == 1) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_BT_SOCKET_BUSY, ignore!");
        } else if(errorCode == 2) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_CAN_NOT_FOUND_BT_DEVICE, fail, ignore!");
        } else if(errorCode == 3) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_SOCKET_IS_NOT_CONNECTED_STATE, ignore!");
        } else if(errorCode == 4) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_SOCKET_CREATE_FAILED");
            requestRecovery(device);
        } else if(errorCode == 5) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_SOCKET_CONNECT_FAILED");
            requestRecovery(device);
        } else if(errorCode == 6) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_UNABLE_TO_CLOSE_SOCKET_FAILED, ignore!"); // for closing socket
        } else if(errorCode == 7) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_EXCEPTION_DURING_WRITE, ignore!");
        } else if(errorCode == 15) {
            DLog.d_service(TAG, "[RECOVERY] processSAPError : ERROR_SOCKET_NO_PAIRED, ignore!");
        }
    }

    /**
     * Chooses between retrying and escalating. With MAX_RECOVERY_TRY_COUNT at 2, the first failure
     * at count 0 posts a retry that raises the count to 1, and the second posts one that raises it
     * to 2. The third finds 2 >= 2 and escalates. Unconvertible or unbonded devices are skipped
     * without touching the counter.
     */
    private void requestRecovery(BluetoothDevice device){
        WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(device);
        if(wDevice == null) {
            DLog.d_service(TAG, "[RECOVERY] device convert fail");
        }else if(mConnectionManager.getWearableState().isBonded(wDevice) == false){
            DLog.d_service(TAG, "[RECOVERY] device is unbonded");
        }else if(isMaxRecovertTryCnt()){
            // The counter is not reset on this path, so every further socket failure escalates
            // again until an INIT_RECOVERY_RETRY_CNT step arrives.
            DLog.d_service(TAG, "[RECOVERY] retry fail..start recovery! : "+getRecovertTryCnt());
            // Ignore a forthcoming connection
            mConnectionManager.getWearableState().setBREDRConnectingFlag(device, false);

            // Request Bluetooth On/Off
            requestBluetoothStateChange(device);

            // Notify recovery fail
            notifyErrorEvent(device);
        }else{
            DLog.d_service(TAG, "[RECOVERY] Retry to spp connection! : "+getRecovertTryCnt());
            mRetryTask.setDevice(device);
            mRetryHandler.postDelayed(mRetryTask, RETRY_DELAY_TIME);
        }
    }

    private void notifyErrorEvent(BluetoothDevice device){
        if(device != null) {
            // If the wearable state already holds an auto-connect set for this address, no error
            // event is published.
            boolean isExist = mConnectionManager.getWearableState().isContainDeviceSet(device.getAddress());
            if (isExist) {
                return;
            }
            
            DLog.v_service(TAG, "[RECOVERY] notify the ERROR_SOCKET_CONNECT_FAILED error event!");
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", BluetoothDeviceConverter.convertToItemBundle(device));
            bundle.putString("BUNDLE_CMKEY_STRING_ERRORCODE", "SPP_CONNECT_FAILED");
            // Uses the same event id as the incompatibility notice; the two are told apart only by
            // the ERRORCODE string.
            mConnectionManager.publishEvent(548, bundle);
        }
    }

    private void notifyAccessoryFrameworkIncompatibleEvent(){
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_CMKEY_STRING_ERRORCODE", "ACCESSORY_FRAMEWORK_INCOMPATIBLE");
        if (mConnectionManager != null) {
            mConnectionManager.publishEvent(548, bundle);
        }
    }

    // SAP disconnection reason
    private void processSAPDisconnect(BluetoothDevice device, int reason){
        if (device == null){
            DLog.w_service(TAG, "[RECOVERY] processSAPError : device is null");
            return;
        }
    }

    /**********************************************************************************************************
     *
     * define retry task
     *
     **********************************************************************************************************/
    class RetryTask implements Runnable {
        private BluetoothDevice device;
        public void setDevice(BluetoothDevice device){
            this.device = device;
        }
        /**
         * The counter is raised after the connect request is issued, on the looper thread, so it
         * counts retries started, not retries that succeeded.
         */
        public void run() {
            requestSppConnection(device);
            increaseRecovertTryCnt();
        }
    }

    /**********************************************************************************************************
     *
     * 1. Request Stack reset
     * 2. Request SPP connection
     *
     **********************************************************************************************************/
    private void requestBluetoothStateChange(BluetoothDevice device){
        // Builds a command message carrying the device bundle and the REQUEST_RECOVERY step, and
        // hands it to the connection controller rather than publishing it as an event.
        CVMessage mMessage = new CVMessage();
        mMessage.setCmdID(23);
        mMessage.setMsgType(2);
        Bundle bundle = new Bundle();
        Bundle deviceBundle = BluetoothDeviceConverter.convertToItemBundle(device);
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
        bundle.putString("AUTO_CONNECTION_STRING_STEP", "REQUEST_RECOVERY");
        mMessage.setBundle(bundle);
        DLog.w_service(TAG, "[RECOVERY] requestBluetoothStateChange : requestMessage");
        mConnectionManager.getConnectionController().requestMessage(mMessage);
    }
    private void requestSppConnection(BluetoothDevice device){
        Bundle mBundle = new Bundle();
        Bundle deviceBundle = BluetoothDeviceConverter.convertToItemBundle(device);
        mBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
        // ServiceType ALL covers every profile. This is the same command id and bundle layout that
        // RecoveryHandler.connectAllProfile sends.
        mBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name());
        mConnectionManager.requestCommand(21, mBundle);
    }

    @Override
    public void sendCommandMessage(BluetoothDevice device, Bundle data) {
        // Dispatches on the step string, reading each reason code only for the step that uses it.
        // MSG_SAACCESSORY_CONNECT and unknown steps do nothing.
        String step = data.getString("RECONNECTION_STRING_STEP");
        if(step.equals("MSG_SAACCESSORY_DISCONNECT")) {
            int errorCode = data.getInt("BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON");
            processSAPDisconnect(device, errorCode);
        } else if(step.equals("MSG_SAACCESSORY_CONNECT")) {
            // nothing to do on connect
        } else if(step.equals("MSG_SAACCESSORY_ERROR")) {
            int errorCode = data.getInt("BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON");
            processSAPError(device, errorCode);
        } else if(step.equals("INIT_RECOVERY_RETRY_CNT")) {
            DLog.d_service(TAG, "[RECOVERY] reset retry count..");
            // Apart from construction, this is the only place the counter returns to zero and
            // retries become available again.
            initRecovertTryCnt();
        }
     }
}
