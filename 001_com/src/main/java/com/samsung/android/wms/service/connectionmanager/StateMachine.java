/*
 * Decides whether a connection command may go ahead for one service on a wearable device, based on
 * the service state that the manager's wearable state reports. The public check lets every command
 * through for PAN. For any other service it calls the private check with one retry. That check
 * re-reads the state, waits two seconds once while the state is changing, and then maps the state
 * and command to an answer. mCurrentServiceState is overwritten on every read.
 */
package com.samsung.android.wms.service.connectionmanager;

import com.sec.android.service.connectionmanager.util.DLog;

public class StateMachine {
    
    private static String TAG = "StateMachine";

    private ConnectionManager mManager = null;
    
    private BTEvent.ServiceType mService = null;
    private BTEvent.ServiceState mCurrentServiceState = null;
    
    private final Object mWaitLock = new Object();
   
    StateMachine(ConnectionManager manager, BTEvent.ServiceType s) {
        mManager = manager;
        mService = s;
        mCurrentServiceState = BTEvent.ServiceState.UNKNOWN;
    }
    
    /**
     * Synchronized on this object, so a caller sitting in the two-second wait also holds up every
     * other caller of this method.
     */
    public synchronized boolean checkIsAvailableCommand(WearableDevice device, int command) {
        boolean result = true;
        
        if (mService.name().equals(BTEvent.ServiceType.PAN.name())) { 
            DLog.d_service(TAG, "[jdub] checkIsAvailableCommand, service type is PAN!!");
        } else {
            result = checkIsAvailableCommand(device, command, 1);
        }
        return result;
    }

    /**
     * UNKNOWN allows everything. CONNECTED and DISCONNECTED allow only the listed command values;
     * any other value gives false, as does any state not tested here. Example: CONNECTING with
     * retry 1 waits, re-reads with retry 0, and if the state is still CONNECTING returns true.
     */
    private boolean checkIsAvailableCommand(WearableDevice device, int command, int retry) {
        boolean result = false;
        mCurrentServiceState = mManager.getWearableState().getServiceState(device, mService);
        
        DLog.d_service(TAG, "checkIsAvailableCommand state : "+mCurrentServiceState.name()+" command : "+command);
        
        if (mCurrentServiceState == BTEvent.ServiceState.UNKNOWN) {
            result = true;
        } else if (mCurrentServiceState == BTEvent.ServiceState.CONNECTED) {
            if (command == 21) {
                result = false;
            } else if (command == 22) {
                result = true;
            } else if (command == 36) {
                result = true;
            }
        } else if (mCurrentServiceState == BTEvent.ServiceState.CONNECTING || mCurrentServiceState == BTEvent.ServiceState.DISCONNECTING) {
            // state is in transition: wait once and check again
            if (retry > 0) {
                DLog.d_service(TAG, "checkIsAvailableCommand retry after 2sec..");
                waitForResult(2000);
                result = checkIsAvailableCommand(device, command, retry - 1);
            } else {
                result = true;
            }
        } else if (mCurrentServiceState == BTEvent.ServiceState.DISCONNECTED) {
            if (command == 21) {
                result = true;
            } else if (command == 22) {
                result = false;
            } else if (command == 36) {
                result = true;
            }
        }
        
        DLog.d_service(TAG, "command available is "+result);
        
        return result;
    }
    
    /**
     * The argument goes to Object.wait, which counts milliseconds; an interrupt ends the wait
     * early and is only logged.
     */
    private void waitForResult(int waitSecond) {
        synchronized (mWaitLock) {
            try {
                mWaitLock.wait(waitSecond);
            } catch (InterruptedException ex) {
                DLog.d_service(TAG, "Catched * "+ex.getMessage());
            }
        }
    }
}
