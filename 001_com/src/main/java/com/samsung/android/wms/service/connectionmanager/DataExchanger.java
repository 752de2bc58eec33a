/*
 * Links the connection manager to a session-manager service so it can swap framed feature-exchange
 * messages with a connected wearable. initialize creates the listener list and binds the service.
 * Once bound, the service reports inbound messages, which are stripped of their header, parsed by
 * DataBuilder and reported to registered listeners as feature-exchange or error events. Outbound
 * requests are built by DataBuilder and sent back through sendBytes. The peer address stored here
 * is shared by the PAN, disconnect and auto-connection helpers, which all skip or do nothing while
 * it is null.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.wms.service.communication.ISessionManagerForInternal;
import com.samsung.android.wms.service.communication.SessionManager;
import com.samsung.android.wms.service.communication.interfaces.ISessionManagerEventListener;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event codes passed to IDataExchangeEventListener.onEvent, plus the error code placed in the
 * bundle when an inbound message fails to parse.
 */
public class DataExchanger {
	public static final int EVENT_FIND_PEER = 1;
	public static final int EVENT_FEATURE_EXCHANGE  = 2;
	public static final int EVENT_ERROR  = 256;
	
	public static final int ERROR_PARSE_ERROR = 0x00000101;
	
	public static final int RECOVER_PEER = 0x00000020;

	private static String TAG = "DataExchanger";

	/**
	 * Holds this instance so DataBuilder can be handed it from inside the anonymous inner classes.
	 */
	private DataExchanger pDataExchanger = null;
	private ConnectionManager mConnectionManager = null;

	private ISessionManagerForInternal mSessionManager = null;
	/**
	 * Bluetooth address of the peer wearable, read by the PAN, disconnect, auto-connection and
	 * feature-exchange methods.
	 */
	private String address = null;
	
	/**
	 * Set by manualDisconnect and cleared by sendDisconnectedNotification; DisconnectTask reads it
	 * two seconds later to decide whether a disconnect is still needed.
	 */
	private boolean manuallyDisconnected = false;
	private boolean mIsBound = false;
	private Handler mHandler = null;

	/**
	 * Once bound, the session manager is stored and this class's event listener is registered with
	 * it. mSessionManager stays null until then and again after a disconnect, so sendBytes quietly
	 * returns false during those windows.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			DLog.i_service(TAG,"[CMEX] onServiceConnected : " + arg0 + ", " + arg1);
			mSessionManager = (ISessionManagerForInternal) arg1;
			try {
				mSessionManager.setEventListener(mSessionManagerEventListener);
			} catch (Exception e) {
				DLog.w_service(TAG, e.getMessage(), e);
			}
			DLog.i_service(TAG,"[CMEX] Session manager bind success!!");
		}

		public void onServiceDisconnected(ComponentName arg0) {
			DLog.i_service(TAG, "[CMEX] onServiceDisconnected : " + arg0);
			mSessionManager = null;
		}
	};

	private final ISessionManagerEventListener.Stub mSessionManagerEventListener = new ISessionManagerEventListener.Stub() {
		public void onConnected(BluetoothDevice device) throws RemoteException {

		}

		public void onDisconnected(BluetoothDevice device) throws RemoteException {

		}

		// Only messages of at least two bytes whose first byte is the header value 100 are
		// handled; anything else is silently dropped. For example, a 6-byte message loses its
		// first byte and the remaining 5 bytes go to notifyReceivedData.
		public void onDataReceived(byte[] data) throws RemoteException {

			DLog.d_service(TAG, "[CMEX][jdub] onDataReceived");

			if (data != null) {
				if (data.length >= 2) {
					// strip the header byte before parsing
					if (data[0] == 100) {
						byte[] result = new byte[(data.length - 1)];

						System.arraycopy(data, 1, result, 0, data.length - 1);

						notifyReceivedData(result);
					}					
				}
			}
		}

		public void onSPPConnected(BluetoothDevice device) throws RemoteException {

		}

		public void onError(BluetoothDevice device, int error, String errorString) throws RemoteException {

		}

		public void onGearFitInfo(String hwVersion, String FWVersion, String binary, String unique)throws RemoteException{

		}
	};


	public DataExchanger(ConnectionManager connectionManager) {
		pDataExchanger = this;
		mConnectionManager = connectionManager;
		// Delayed disconnect checks run on the connection manager's main looper instead of the
		// caller's thread.
		mHandler = new Handler(ConnectionManager.getCMMainLooper());
	}

	/**
	 * Must run before addEventListener, because it creates the list that addEventListener writes
	 * to.
	 */
	public void initialize() {
		mListenerList = new CopyOnWriteArrayList<IDataExchangeEventListener>();

		doBindSAAgentService();
	}

	/**
	 * Unbinds first, so no further inbound data can reach notifyEvent. Once the list is nulled,
	 * notifyEvent does nothing.
	 */
	public void terminate() {
		doUnbindSAAgentService();

		mListenerList.clear();
		mListenerList = null;
	}

	public void doFeatureExchange() {
		DLog.d_service(TAG, "[CMEX][jdub] send Request data");

		DataBuilder data = new DataBuilder(pDataExchanger);
		data.sendRequestData();
	}	

	public void setAddress(String strAddress) {
		address = strAddress;
	}

	public String getAddress() {
		return this.address;
	}

	/**
	 * Frames the payload as one header byte (100), a length int and the payload, in a buffer sized
	 * 5 plus the payload length. A 3-byte payload therefore becomes an 8-byte frame. Returns
	 * false, without sending, if the service is unbound or the send throws RemoteException.
	 */
	public boolean sendBytes(byte byteData[]) {
		boolean result = false;

		if (mSessionManager != null) {
			DataComposer builder = DataComposer.newFixedDataComposer(5 + byteData.length);
			int dataLen = 0;
			byte preStr = 100;
			builder.writeByte(preStr); // header
			dataLen = byteData.length;
			builder.writeInt(dataLen); // length
			builder.writeBytes(byteData);
			byte[] array = builder.toByteArray();

			try {
				mSessionManager.send(array);
				result = true;
				DLog.d_service(TAG, "[CMEX] sendBytes Success!!");
			} catch (RemoteException e) {
				DLog.w_service(TAG, "[CMEX] sendBytes RemoteException!");
			}
		}
		return result;
	}

	/**
	 * Binds with BIND_AUTO_CREATE to the session-manager service through an action-specific
	 * intent. mIsBound records whether bindService accepted the request, so that unbinding happens
	 * only then.
	 */
	private boolean doBindSAAgentService() {
		boolean bindResult = true;
		boolean result = false;

		try {
			Intent sessionManager = new Intent(ConnectionManager.getContext(), SessionManager.class);
			sessionManager.setAction("com.samsung.android.wms.communication.session_manager_for_interanal_cm_feature");
            result = ConnectionManager.getContext().bindService(sessionManager,
                    mConnection,
            Context.BIND_AUTO_CREATE);

			DLog.d_service(TAG, "[CMEX] doBindSessionManager : " + result);
			mIsBound = result;

		} catch (Exception e) {
			DLog.w_service(TAG, e.getMessage(), e);
			bindResult = result;
		}
		return bindResult;
	}

	private void doUnbindSAAgentService() {
		if (mIsBound) {
			ConnectionManager.getContext().unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * A parse failure is reported to listeners as EVENT_ERROR, carrying ERROR_PARSE_ERROR and the
	 * peer address. A successful parse is only logged here.
	 */
	private void notifyReceivedData(byte[] data){
		DataBuilder dataBuilder = new DataBuilder(pDataExchanger);
		boolean result = dataBuilder.parse(data);

		if (result) {
			DLog.d_service(TAG, "[CMEX] parse completed!!");
		} else {
			Bundle errorBundle = new Bundle();
			errorBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE",
					"FAIL");
			errorBundle.putInt("BUNDLE_CMKEY_INT_ERRORCODE", ERROR_PARSE_ERROR);
			errorBundle.putString("BUNDLE_STRING_ADDRESS", address);
			notifyEvent(EVENT_ERROR, errorBundle);
		}
	}

	/**
	 * Stores the peer's version set under the peer address. The local adapter's set is added under
	 * the local address only if no entry exists for it yet, so repeated exchanges do not overwrite
	 * it. Listeners are then told the feature exchange succeeded.
	 */
	public void setBluetoothVersion(Set<String> bluetoothVersionStringSet){
		String addr = getAddress();
		mConnectionManager.getWearableState().addFeatureExchangeItem(addr, bluetoothVersionStringSet);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String deviceAddress = adapter.getAddress();

		Set<String> deviceBluetoothVersionStringSet = DataBuilder.getLocalBluetoothVersionStringSet();
		if (mConnectionManager.getWearableState().isFeatureExchangeItemExisting(deviceAddress) == false) {
			mConnectionManager.getWearableState().addFeatureExchangeItem(deviceAddress, deviceBluetoothVersionStringSet);
		}

		Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(addr);

		Bundle featureDataBundle = new Bundle();
		featureDataBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE",
				"SUCCESS");
		featureDataBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
		featureDataBundle.putString("BUNDLE_STRING_ADDRESS", addr);
		notifyEvent(EVENT_FEATURE_EXCHANGE, featureDataBundle);
	}

	public void setAutoLockService(Set<String> autoLockService){
		String addr = getAddress();
		mConnectionManager.getWearableState().addFeatureExchangeItem(addr, autoLockService);
	}

	/**
	 * Asks the connection manager for command 21 with service type PAN for the stored address.
	 * MessageDispatcher routes command 21 to the service controller.
	 */
	public void configurePan(){
		DLog.d_service(TAG, "[jdub] request PAN configuration");
		if(address == null){
			DLog.d_service(TAG, "[jdub] DataExchanger.adddress = null");
		} else {
			Bundle commandData = new Bundle();
			commandData.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.PAN.name());

			Bundle deviceBundle = new Bundle();
			deviceBundle.putString("BUNDLE_STRING_ADDRESS", address);
			commandData.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
			commandData.putString("BUNDLE_CMKEY_STRING_CALLER", "WEARABLE");
			mConnectionManager.requestCommand(21, commandData);
		}
	}

	/**
	 * Sends the PAN result back to the peer through a DataBuilder bound to this exchanger.
	 */
	public void configurePanResponse(boolean isSuccess, String errorCode){
		DataBuilder dataBuilder = new DataBuilder(pDataExchanger);
		dataBuilder.sendPanResponseData(isSuccess, errorCode);
	}

	public void disconnectPan(){

	}

	/**
	 * Copy-on-write, so notifyEvent can iterate while listeners are added from other threads.
	 */
	private CopyOnWriteArrayList<IDataExchangeEventListener> mListenerList = null;
	public static interface IDataExchangeEventListener {
		public void onEvent(int eventType, Bundle eventData);
	}

	public void addEventListener(IDataExchangeEventListener eventListener) {
		DLog.d_service(TAG, "[CMEX][jdub] DataExchanger, addEventListener: current size = " + mListenerList.size());
		mListenerList.add(eventListener);
	}

	/**
	 * Listeners run synchronously on the caller's thread, in the order they were added; null
	 * entries are skipped.
	 */
	private void notifyEvent(int eventType, Bundle eventData) {
		if ((mListenerList != null) && (!mListenerList.isEmpty())) {
			Iterator<IDataExchangeEventListener> iterator = mListenerList.iterator();
			IDataExchangeEventListener eventListener = null;
			while(iterator.hasNext()) {
				eventListener = iterator.next();
				if (eventListener != null) { 
					eventListener.onEvent(eventType, eventData);
				}
			}
		}
	}

	private boolean checkSAPConnection() {
		boolean checkResult = false;

		if (mSessionManager == null) {
			checkResult = false;
		} else {
			try {
				checkResult = mSessionManager.isConnected();
			} catch (RemoteException remoteException) {
				DLog.d_service(TAG, "[CMEX] mSessionManager.isConnected() remoteException!");
			}
			DLog.d_service(TAG, "[CMEX] checkSAPConnection is " + checkResult);
		}
		return checkResult;		
	}


	/**
	 * Posted by sendDisconnectedNotification. If manualDisconnect has not run in the meantime, it
	 * calls manualDisconnect itself.
	 */
	class DisconnectTask implements Runnable
	{
		public DisconnectTask()
		{
		}

		@Override
		public void run() {
			if (manuallyDisconnected == false) {
				DLog.d_service(TAG, "[jdub] Wearable is NOT sending response of CMD_MANUAL_DISCONNECT");

				manualDisconnect();
			}

		}
	}

	/*
	 * Sends the disconnected notification to the wearable and, if no manual
	 * disconnect has been requested within two seconds, disconnects manually.
	 */
	public void  sendDisconnectedNotification(WearableDevice device) { 

		// Takes the device's address only when none is stored yet, so an existing address takes
		// precedence over the argument.
		if (address == null) {
			if (device != null) {
				address = device.getAddress(); 
			}
		}
		// The flag is reset before the two-second task is posted, so the task acts unless
		// manualDisconnect runs first.
		manuallyDisconnected = false;
		DataBuilder dataBuilder = new DataBuilder(pDataExchanger);
		dataBuilder.sendDisconnectedNotification();
		DisconnectTask disconnectTask = new DisconnectTask();
		mHandler.postDelayed(disconnectTask, 2000);
	}

	/**
	 * With no stored address this does nothing and leaves the flag false. Otherwise it requests
	 * command 35 for all service types, which MessageDispatcher routes to the service controller.
	 */
	public void manualDisconnect() {
		if (address != null) {
			manuallyDisconnected = true;
			Bundle controlData = new Bundle();
			Bundle itemBundle = new Bundle();
			itemBundle = BluetoothDeviceConverter.convertToItemBundle(address);
			itemBundle.putString("BUNDLE_STRING_ADDRESS", address);
			controlData.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
			controlData.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name());

			mConnectionManager.requestCommand(35, controlData);
		}
	}

	/**
	 * Continues only if there is an address, a default adapter and a valid address format. It then
	 * stops auto-connection for that device and removes the address from the auto-connection list.
	 */
	public void stopAutoConnection() {
    	DLog.v_service(TAG, "[CMEX] stopAutoConnection!!");
    	if( address == null){
    		DLog.v_service(TAG, "[CMEX] address is null!!");
    	}else {
	    	BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	    	if (btAdapter == null) {
	    		DLog.w_service(TAG, "[CMEX] getBluetoothDevice adapter is null!!");
	    	} else {
	    		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
	    			DLog.w_service(TAG, "[CMEX] getBluetoothDevice checkBluetoothAddress is fail!!");
	    		}else {
			    	BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);

			    	DLog.v_service(TAG, "[CMEX] if auto connection is working...request to disconnect LE");
			    	mConnectionManager.getConnectionController().stopAutoConnection(btDevice);
			    	DLog.v_service(TAG, "[CMEX] remove auto conneciton list");
		    		mConnectionManager.getConnectionController().removeACAddress(address);
				}
			}
    	}
	}
}
