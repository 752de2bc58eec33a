/*
 * Turns auto-connect steps, passed as the "AUTO_CONNECTION_STRING_STEP" string of a bundle, into
 * ConnectionManager commands. An ACL disconnect of a bonded device, with Bluetooth enabled and no
 * manual-disconnect flag, sends command 26. A recovery request posts the shared RetryTask on the
 * main-looper handler, which sends command 21 for every service type after 30 seconds. Adapter
 * STATE_ON reconnects profiles of bonded, last-connected devices. Because one RetryTask is shared,
 * each new schedule replaces the pending one, and resetDelayTime cancels it. A single instance is
 * built lazily and dropped by close.
 */
package com.sec.android.service.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.wms.service.connectionmanager.BTEvent;
import com.samsung.android.wms.service.connectionmanager.ConnectionManager;
import com.samsung.android.wms.util.MethodReflector;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.Iterator;
import java.util.Set;

/**
 * Recovery handler that restarts profile connections and SPP socket listening
 * after a link loss or a Bluetooth adapter state change.
 */
public class StandardAutoConnectHandler extends RecoveryHandler
{
	private static final String	TAG = "StandardAutoConnectHandler";
	
	/**
	 * Set just before a self-triggered adapter power cycle, so that the following STATE_OFF turns
	 * Bluetooth back on once and clears the flag.
	 */
	private boolean 	mTryAutoBTEnable;
	private Handler		mHandler = null;
	private RetryTask	mRetryTask = null;
	private static volatile StandardAutoConnectHandler pInstance = null;
	private static Object mLocker = new Object();
	
	public static StandardAutoConnectHandler getInstance(ConnectionManager CM)
	{
		if (CM == null)
		{
			DLog.w_service(TAG , "[CMAC] StandardAutoConnectHandler - Sorry! ConnectionManager instance is null");
			return null;
		}
		
	    // Lock-free fast path; pInstance is volatile, so an instance built under the lock is seen
	    // fully built. CM is used only on first creation, and later calls get the existing
	    // instance whatever manager they pass.
	    if (pInstance == null)
	    {
            synchronized (mLocker) {
                // check again as multiple threads can reach above step
                if (pInstance == null)
                	pInstance = new StandardAutoConnectHandler(CM);
            }
	    }
	    
	    return pInstance;
	}
	
	private StandardAutoConnectHandler(ConnectionManager CM)
	{
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mConnectionManager = CM;
        // Handler on the manager's main looper, so RetryTask.run executes on that thread.
        mHandler = new Handler(mConnectionManager.getMainLooper());
        mRetryTask = new RetryTask();
        
        mContext = CM.getApplicationContext();
		
        if (mBluetoothAdapter == null) 
        	DLog.w_service(TAG, "[CMAC] Sorry! Bluetooth is not supported in this device");
	}

	private void startAutoConnection(BluetoothDevice device)
	{
		if ( device == null)
		{
			DLog.w_service(TAG, "[CMAC] device is NULL");
			return;
		}

		if (mConnectionManager.getWearableState() == null)
		{
			DLog.d_service(TAG, "[CMAC] startAutoConnection - WearableState is null");
			return;
		}
		
		if(mConnectionManager.getWearableState().getManualDisconnectFlag(device.getAddress())) 
		{
			DLog.d_service(TAG, "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
			return;
		}
		
		DLog.d_service(TAG, "[CMAC] Start auto connection!!");
		
		// Cancels a pending RetryTask so that a delayed command 21 does not follow this immediate
		// profile connection.
		resetDelayTime();
	
		// Profiles are connected only for an address the wearable state reports as connected;
		// other addresses are just logged.
		if ( device != null && mConnectionManager.getWearableState().isConnectedDeviceAddr(device.getAddress()))
		{
			connectAllProfile(device);
		}
		else 
		{
			DLog.w_service(TAG, "[CMAC] device address is not available");
		}
		
	}
	
	private void runBuletoothStateOffOn()
	{
		if (mBluetoothAdapter != null)
		{
			mTryAutoBTEnable = true;
			// shutdown() is a hidden method and may be missing on some builds,
			// so fall back to disable()
			
			try
			{
				DLog.d_service(TAG, "[CMAC] BT shutdown - BluetoothAdapter");
				MethodReflector.invoke(mBluetoothAdapter, MethodReflector.requireMethod(BluetoothAdapter.class, "shutdown")); // hidden method in BluetoothAdapter
			}
			catch (NoSuchMethodError  e)
			{
				DLog.d_service(TAG, "[CMAC] BT disable - BluetoothAdapter");
				mBluetoothAdapter.disable();
			}
		}
	}
	
	
	private void processBluetoothStateChange(int nState)
	{
		if (nState == BluetoothAdapter.STATE_OFF)
		{
			DLog.d_service(TAG, "[CMAC] BlueTooth State is set OFF : " + mTryAutoBTEnable);
			
			// Do Bluetooth Enable
			if (mTryAutoBTEnable == true)
			{
				DLog.d_service(TAG, "[CMAC] Let replace Buletooth STATE-OFF with STATE-ON (STATE-OFF -> STATE-ON)");
				mTryAutoBTEnable = false;
				mBluetoothAdapter.enable();
			}
		}
		else if (nState == BluetoothAdapter.STATE_ON)
		{
			// Once Bluetooth is on, reconnect all profiles of the last connected, bonded devices.
			DLog.d_service(TAG, "[CMAC] change BlueTooth State(STATE-ON)");
			// A null wearable state or a null address set leaves the iterator null, so nothing is
			// reconnected.
			Set<String> addrSet =  mConnectionManager.getWearableState() == null ? null : mConnectionManager.getWearableState().getLastConnectedDeviceAddr();
			Iterator<String> AddrIter = addrSet == null ? null : addrSet.iterator();
			
			BluetoothDevice device;
			
			if (AddrIter != null)
			{
				while (AddrIter.hasNext())
				{
					device = mBluetoothAdapter.getRemoteDevice(AddrIter.next());
					
					if (device != null)
					{
						// Skip devices that were disconnected manually.
						// NOTE : getManualDisconnectFlag is keyed by the address string,
						//        not by the BluetoothDevice
						if(mConnectionManager.getWearableState().getManualDisconnectFlag(device.getAddress())) 
						{
							DLog.d_service(TAG, "[CMAC] Manual disconnect was requested, so do not start auto connection.!!");
							continue;
						}
						
						DLog.d_service(TAG, "[CMAC] Start auto connection!!");
						
						resetDelayTime();	// remove pending retry
						
						// Unbonded devices are skipped without a log line.
						if (device.getBondState() == BluetoothDevice.BOND_BONDED)
						{
							DLog.d_service(TAG, "[CMAC] BluetoothStateChange - call connect fot Profile");
							connectAllProfile(device);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void sendCommandMessage(BluetoothDevice device, Bundle extras)
	{
		DLog.d_service(TAG, "[CMAC] enter sendCommandMessage working method");
		
		// extras and the step string must be non-null, or equals throws NullPointerException;
		// unknown steps match no branch and do nothing.
		String auto_connect = extras.getString("AUTO_CONNECTION_STRING_STEP");
		
		if(auto_connect.equals("ACTION_ACL_DISCONNECTED"))
		{
			DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : ACTION_ACL_DISCONNECTED");
				
			checkLowLevelDisconnection(device);
		}
		else if(auto_connect.equals("ACTION_STATE_CHANGED"))
		{
			DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : ACTION_STATE_CHANGED");
				
			// Absent key gives 0, which matches neither STATE_OFF nor STATE_ON, so nothing
			// happens.
			int state = extras.getInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE");
				
			processBluetoothStateChange(state);
		}
		else if(auto_connect.equals("REQUEST_RECOVERY"))
		{
			DLog.d_service(TAG, "[CMAC] recovery is finish..try to connection after " + getDelayTimeMillisecond() + " millisecond..");
			// Overwriting the device and removing callbacks before posting keeps at most one retry
			// pending, for the latest device; e.g. requests at 0 s and 10 s give one command 21 at
			// 40 s.
			mRetryTask.setDevice(device);
			mHandler.removeCallbacks(mRetryTask);
            mHandler.postDelayed(mRetryTask, getDelayTimeMillisecond());
		}
		else if(auto_connect.equals("HFP_CONNECTION_FAIL"))
		{
			DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : HFP connection fail (connecting -> disconnected");
			DLog.d_service(TAG, "[CMAC] recovery is finish..connection fail");
		}
		else if(auto_connect.equals("START_AUTO_CONNECTION_AFTER_RETRY"))
		{
			DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : START_AUTO_CONNECTION_AFTER_RETRY");
			startAutoConnection(device);
		}
		else if(auto_connect.equals("STOP_AUTO_CONNECTION"))
		{
			DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : STOP_AUTO_CONNECTION");
		}
		else if(auto_connect.equals("RESTART_AUTO_CONNECT"))
		{
			DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : RESTART_AUTO_CONNECT");
			startAutoConnection(device);
		}
		else if(auto_connect.equals("BLUETOOTH_HEADSET_CONNECTION_STATE_CHANGED"))
		{
			DLog.d_service(TAG, "[CMAC] CMD_AUTO_CONNECT : BLUETOOTH_HEADSET_CONNECTION_STATE_CHANGED");
			startAutoConnection(device);
		}
	}
	
	/**
	 * Fixed 30 000 ms, i.e. 30 seconds, before a recovery retry.
	 */
	private final long	mDelayTimeMillisecond = 30000;
	private long getDelayTimeMillisecond()
	{
		return mDelayTimeMillisecond;
	}
	
	@Override
	public void close()
	{
		// Cancels the pending retry and clears the singleton, so the next getInstance builds a
		// fresh handler and task.
		resetDelayTime();
		pInstance = null;
	}

	@Override
	public void terminate()
	{
	}
	
	/**
	 * Only removes the queued RetryTask; the delay value itself is constant.
	 */
	private void resetDelayTime()
	{
		mHandler.removeCallbacks(mRetryTask);
	}
	
	private void checkLowLevelDisconnection(final BluetoothDevice device)
	{
		if(device == null)
			DLog.w_service(TAG, "[CMAC] Device is NULL");
		else
		{
			DLog.d_service(TAG, "[CMAC] ACTION_ACL_DISCONNECTED, checkLowLevelDisconnection");
			
			// Checks run in order: adapter enabled, device bonded, then no manual-disconnect flag;
			// failing any one stops before command 26.
			if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
			{
				DLog.d_service(TAG, "[CMAC] Bluetooth is disabled, so do not start auto connection listen.!!");
				return;
			}
			
			if(device == null || device.getBondState() != BluetoothDevice.BOND_BONDED)
			{
				DLog.d_service(TAG, "[CMAC] Wearable device is not bonded state, so do not start auto connection listen.!!");
				return;
			}
			
			if(mConnectionManager.getWearableState().getManualDisconnectFlag(device.getAddress())) 
			{
				DLog.d_service(TAG, "[CMAC] Manual disconnect was requested, so do not start auto connection listen.!!");
				return;
			}
			
			requestSPPSocketListen(device);
		}
	}
	
	private void requestSPPSocketListen(BluetoothDevice device)
	{
		Bundle extras = new Bundle();
	
		// The device is sent as a converted bundle under "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", the
		// same key requestSppConnection uses.
		Bundle WearableBundle = BluetoothDeviceConverter.convertToItemBundle(device);

		extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", WearableBundle);
		
		DLog.d_service(TAG, "[CMAC] request SPP socket listen!!");
		
		mConnectionManager.requestCommand(26, extras);
	}
	
	private void requestSppConnection(BluetoothDevice device)
	{
		Bundle extras = new Bundle();
		
		Bundle WearableBundle = BluetoothDeviceConverter.convertToItemBundle(device);

		extras.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", WearableBundle);
		extras.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name()); // name() returns the enum constant name, e.g. "ALL"
		
		DLog.d_service(TAG, "[CMAC] request SPP connection!!");
		
		// Command 21 carries the device bundle plus service type ALL.
		mConnectionManager.requestCommand(21, extras);
	}
	
    /**
     * Inner (non-static) class so run can call the outer requestSppConnection; device holds
     * whatever setDevice last stored.
     */
    class RetryTask implements Runnable 
    {
    	private BluetoothDevice device;

    	public void setDevice(BluetoothDevice device) 
    	{
    		this.device = device;
    	}

    	@Override
        public void run() 
		{
    		requestSppConnection(device);
        }
    }
}
