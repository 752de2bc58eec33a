/*
 * Handles SPP connections for wearable devices by binding to the SessionManager service and
 * turning connect, disconnect and cancel requests into session manager calls. Connects are
 * deferred: connect posts a per-address ConnectionTask on a Handler tied to the connection
 * manager's main looper, and that task issues the session manager connect 500 ms later. Retry
 * state lives in a per-address SPPConnectionRetryTask that connection events reschedule after each
 * DISCONNECTED report until its limit, after which an error event and a recovery request are
 * issued. Both task maps are keyed by device address. initialize must run first, because every
 * session manager call returns false until the service is bound.
 */
package com.samsung.android.wms.service.connectionmanager;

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
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.recovery.AutoConnectSet;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.HashMap;

public class SPPHandler extends ProfileHandler {

	private static String TAG = "SPP" + ProfileHandler.TAG;
	/**
	 * Delay before a retry after a DISCONNECTED event. Each retry then adds the 500 ms connect
	 * delay, so a retry reaches the session manager about 3.5 s after the event.
	 */
	private static final int SPP_RETRY_DELAY_TIME = 3000;
	/**
	 * Used as the retry limit: four retries follow the first attempt, and the fifth DISCONNECTED
	 * event ends retrying.
	 */
	private static final int SPP_RETRY_COUNT = 4;

	private static final int CONNECT_DELAY_TIME = 500;

	private ISessionManagerEventListener.Stub mSessionManagerCallback = null;
	private ISessionManagerForInternal mSessionManager = null;
	/**
	 * Holds the result of bindService, which decides whether unbindService is called; it is
	 * separate from mSessionManager, which is set only once the connection is delivered.
	 */
	private boolean mIsBound = false;
	private Handler mHandler = null;

	private HashMap<String, ConnectionRetryTask> mConnectionRetryTaskMap = null;
	private HashMap<String, ConnectionTask> mConnectionTaskMap = null;

	public SPPHandler(ConnectionManager ConnectionManager) {
		super(ConnectionManager, BTEvent.ServiceType.SPP);
		mConnectionRetryTaskMap = new HashMap<String, ConnectionRetryTask>();
		mConnectionTaskMap = new HashMap<String, ConnectionTask>();
		// All delayed connect and retry tasks run on the connection manager's main looper.
		mHandler = new Handler(ConnectionManager.getCMMainLooper());
	}

	@Override
	public void initialize() {
		DLog.d_service(TAG, "initialize");

		// The callback is fetched before binding so it is ready when onServiceConnected registers
		// it.
		mSessionManagerCallback = getConnectionManager().getBTEventHandler()
				.getSessionManagerEventCallback();
		bindSessionManagerService();
	}

	@Override
	public void terminate() {
		DLog.d_service(TAG, "terminate");

		unbindSessionManagerService();
		// Passing null removes every pending connect and retry task posted on this handler before
		// the maps are emptied.
		mHandler.removeCallbacksAndMessages(null);
		mConnectionRetryTaskMap.clear();
		mConnectionTaskMap.clear();

	}

	/**
	 * Returns true unless an exception is thrown; the actual bindService outcome is kept in
	 * mIsBound.
	 */
	private boolean bindSessionManagerService() {
		boolean result = false;
		boolean bRet = true;

		try {
			Intent intent = new Intent(ConnectionManager.getContext(),
					SessionManager.class);
			intent.setAction("com.samsung.android.wms.communication.session_manager_for_interanal_cm");
			result = ConnectionManager
					.getContext()
					.bindService(intent, mSessionManagerServiceConnection,
							Context.BIND_AUTO_CREATE);

			mIsBound = result;
			DLog.d_service(TAG, "doBindSessionManager : " + result);
		} catch (Exception e) {
			bRet = result;
			DLog.w_service(TAG, e.getMessage(), e);
		}
		return bRet;
	}

	private void unbindSessionManagerService() {

		// Unbinds whenever bindService succeeded, whether or not a connection is currently
		// delivered.
		if (mIsBound) {
			ConnectionManager.getContext().unbindService(
					mSessionManagerServiceConnection);
			// Clearing the flag makes a second call do nothing, since unbinding a connection that
			// is no longer registered throws IllegalArgumentException.
			mIsBound = false;
		}
	}

	final private ServiceConnection mSessionManagerServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			DLog.i_service(TAG, "onServiceConnected : " + className + ", " + service);

			mSessionManager = (ISessionManagerForInternal) service;
			// Register the event callback on the connected service
			try {
				mSessionManager.setEventListener(mSessionManagerCallback);
			} catch (Exception e) {
				// A listener registration failure is only logged; mSessionManager stays set, so
				// requests still reach the service.
				DLog.w_service(TAG, e.getMessage(), e);
			}

			DLog.i_service(TAG, "Session manager bind success!!");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			DLog.i_service(TAG, "onServiceDisconnected : " + className);

			// Until the service connects again, sapConnect, disconnect and reqeustListen return
			// false.
			mSessionManager = null;
		}
	};

	@Override
	public boolean onConnectRequested(WearableDevice device, Bundle bundle) {
		boolean result = false;

		DLog.d_service(TAG, "[Accessory]" + " onConnectRequested");

		if (device == null) {
			DLog.w_service(TAG, "[Accessory]" + "device is null!!");
			return result;
		}

		// no need to connect if already connected
		if (getConnectionManager().getWearableState().isConnected(device,
				BTEvent.ServiceType.SPP)) {
			DLog.d_service(TAG, "[Accessory]" + " Already Connected!!");
			return result;
		}

		{
			// One retry task is kept per address and reused. reset and MODE_RETRY restart its
			// count from zero on every new connect request, even while a previous retry cycle is
			// underway.
			if (!mConnectionRetryTaskMap.containsKey(device.getAddress())) {
				ConnectionRetryTask temp = new SPPConnectionRetryTask(device,
						SPP_RETRY_COUNT);
				mConnectionRetryTaskMap.put(device.getAddress(), temp);
			}

			ConnectionRetryTask task = mConnectionRetryTaskMap.get(device
					.getAddress());
			task.reset();
			task.setMode(ConnectionRetryTask.MODE_RETRY);
		}
		// The first attempt is made directly; the retry task runs only later, when a DISCONNECTED
		// event reschedules it.
		result = connect(device);
		return result;
	}

	@Override
	public boolean onCancelRequested(WearableDevice device, Bundle bundle) {
		DLog.d_service(TAG, "[Accessory]" + " onCancelRequested");
		return disconnectRequested(device, bundle, true);
	}

	@Override
	public boolean onDisconnectRequested(WearableDevice device, Bundle bundle) {
		DLog.d_service(TAG, "[Accessory]" + " onDisconnectRequested");
		return disconnectRequested(device, bundle, false);
	}

	private boolean disconnectRequested(WearableDevice device, Bundle bundle,
			boolean isCancel) {
		boolean result = false;

		if (device == null) {
			DLog.w_service(TAG, "[Accessory]" + "device is null!!");
			return result;
		}

		{
			// Pending retry and connect tasks for the address are removed first, so no delayed
			// connect fires after this request.
			ConnectionRetryTask task = mConnectionRetryTaskMap.get(device
					.getAddress());

			if (task != null) {
				mHandler.removeCallbacks(task);
			}

			mConnectionRetryTaskMap.remove(device.getAddress());

			ConnectionTask cTask = mConnectionTaskMap.get(device.getAddress());
			if (cTask != null) {
				mHandler.removeCallbacks(cTask);
			}
			mConnectionTaskMap.remove(device.getAddress());
		}

		// Only a plain disconnect is skipped when the device already reads as disconnected; a
		// cancel always calls disconnect.
		if (!isCancel
				&& getConnectionManager().getWearableState().isDisconnected(
						device, BTEvent.ServiceType.SPP)) {
			DLog.d_service(TAG, "[Accessory]" + " Already Disconnected!!");
		} else {
			result = disconnect(device);
		}

		return result;
	}

	/**
	 * Returns true once the connect task is scheduled, not when the link is up. Returns false when
	 * the device is null or unbonded, or when the recovery flag is set.
	 */
	private boolean connect(WearableDevice device) {
		boolean result = false;

		DLog.d_service(TAG, "[rdoe] " + "SPPHandler" + ".Connect called");

		if (device == null) {
			DLog.w_service(TAG, "[Accessory]" + " devcice is null!!");
			return result;
		}

		boolean isBonded = getConnectionManager().getWearableState().isBonded(
				device);

		if (!isBonded) {
			DLog.w_service(TAG, "[Accessory]" + " devcice is unbonded");
			return result;
		}

		boolean recoveryFlag = getConnectionManager()
				.getConnectionController().isSetRecoveryFlag();
		if (recoveryFlag) {
			DLog.w_service(TAG, "[CMAC] RecoveryFlag is set(true). Cancel BR/EDR Connection");
			return result;
		}

		// SPP session manager connect request
		stopAutoConnection(device);

		String address = device.getAddress();

		if (!mConnectionTaskMap.containsKey(address)) {
			ConnectionTask temp = new ConnectionTask(address);
			mConnectionTaskMap.put(address, temp);
		}

		ConnectionTask task = mConnectionTaskMap.get(address);

		DLog.d_service(TAG, "[Accessory]" + "500ms delay..");
		// Removing before posting collapses repeated requests within 500 ms into one pending
		// connect, since the same task instance is reused per address.
		mHandler.removeCallbacks(task);
		mHandler.postDelayed(task, CONNECT_DELAY_TIME);

		result = true;

		return result;
	}

	/**
	 * Returns false for a null or empty address, while unbound, or when the session manager call
	 * throws; ConnectionTask ignores the result.
	 */
	private boolean sapConnect(String address) {
		boolean result = false;

		if (address == null || address.isEmpty()) {
			return result;
		}

		if (mSessionManager == null) {
			return result;
		}

		// connect request via SAP
		DLog.d_service(TAG, "[Accessory]" + " connecting device address : "
				+ address);
		try {
			mSessionManager.connect(address, true);
			result = true;
		} catch (SecurityException SE) {
			SE.printStackTrace();
			DLog.d_service(
					TAG,
					"[Accessory]" + " SecurityException: connect request failed : "
							+ SE.toString());
		} catch (Exception e) {
			e.printStackTrace();
			DLog.d_service(TAG, "[Accessory]" + " Exception: connect request failed : "
					+ e.toString());
		}

		return result;
	}

	/**
	 * The session manager call takes no address, so the device is only checked for null and
	 * logged.
	 */
	private boolean disconnect(WearableDevice device) {
		boolean result = false;

		if (device == null) {
			DLog.w_service(TAG, "[Accessory]" + " device is null!!");
			return result;
		}

		if (mSessionManager == null) {
			return result;
		}

		// AccessoryManager disconnect request
		DLog.d_service(TAG, "[Accessory]" + " accessoryManager disconnect");

		// SPP session manager disconnect request
		DLog.d_service(TAG, "[Accessory]" + " connecting device address : "
				+ device.getAddress());
		try {
			mSessionManager.disconnect();
			result = true;
		} catch (SecurityException SE) {
			SE.printStackTrace();
			DLog.d_service(
					TAG,
					"[Accessory]" + " SecurityException: connect request failed : "
							+ SE.toString());
		} catch (Exception e) {
			e.printStackTrace();
			DLog.d_service(TAG, "[Accessory]" + " Exception: connect request failed : "
					+ e.toString());
		}

		return result;
	}

	@Override
	public boolean onConnectionEventReceived(WearableDevice device, Bundle bundle) {
		boolean result = false;
		DLog.d_service(TAG, "[Accessory]" + " onConnectionEventReceived");

		if (device == null) {
			DLog.w_service(TAG, "[Accessory]" + "device is null!!");
			return result;
		}

		// A device with no retry task has nothing to reschedule, so the event counts as handled.
		if (!mConnectionRetryTaskMap.containsKey(device.getAddress())) {
			return true;
		}

		ConnectionRetryTask task = mConnectionRetryTaskMap.get(device
				.getAddress());

		if (task == null) {
			return result;
		}

		// A running auto connection takes over: the retry task is dropped and false is returned
		// without rescheduling.
		if (isAutoConnectionRunning(device.getAddress())) {
			DLog.d_service(TAG, "[Accessory]" + " retry stop!! auto connection is running!!");
			mConnectionRetryTaskMap.remove(device.getAddress());
			return result;
		}

		String state = bundle
				.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");

		// DISCONNECTED reschedules the retry 3000 ms out and replaces any pending run. CONNECTED
		// ends retrying. Any other state leaves the task in the map without scheduling it.
		if (BTEvent.ServiceState.DISCONNECTED.name().equals(state)) {
			mHandler.removeCallbacks(task);
			mHandler.postDelayed(task, SPP_RETRY_DELAY_TIME);
		} else if (BTEvent.ServiceState.CONNECTED.name().equals(state)) {
			DLog.d_service(TAG, "[Accessory]" + " retry stop : " + state);
			mConnectionRetryTaskMap.remove(device.getAddress());
		}

		result = true;

		return result;
	}

	private void stopAutoConnection(WearableDevice device) {
		DLog.d_service(TAG, "[Accessory]" + " stopAutoConnection requst");

		if (device == null) {
			DLog.d_service(TAG, "[Accessory]" + " stopAutoConnection : device is null");
			return;
		}

		// The controller's runner is cancelled first. If the device's auto-connect flag still
		// reads as running afterwards, a STOP_AUTO_CONNECTION step is also requested.
		getConnectionManager().getConnectionController()
				.cancelAutoConnectionRunner(
						BluetoothDeviceConverter.convertToBluetoothDevice(device));

		boolean isRunning = isAutoConnectionRunning(device.getAddress());
		if (isRunning) {
			Bundle bundle = new Bundle();
			Bundle item_bundle = BluetoothDeviceConverter.convertToItemBundle(device);

			bundle.putParcelable(
					"BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
					item_bundle);
			bundle.putString("AUTO_CONNECTION_STRING_STEP",
					"STOP_AUTO_CONNECTION");

			// 23: auto connection step request
			getConnectionManager().requestCommand(23, bundle);
		}
	}

	/**
	 * Returns false when the address is null or empty or no AutoConnectSet exists for it;
	 * otherwise returns the set's auto-connection flag.
	 */
	private boolean isAutoConnectionRunning(String address) {
		boolean running = false;
		if (address == null || address.isEmpty()) {
			DLog.w_service(TAG, "[Accessory]" + " address is null!!");
			return running;
		}

		AutoConnectSet deviceSet = getConnectionManager().getWearableState()
				.getACDeviceSet(address);

		if (deviceSet == null) {
			DLog.w_service(TAG, "[Accessory]" + " deviceSet is null!!");
			return running;
		}

		running = deviceSet.getAutoConnectionFlag();

		DLog.d_service(TAG, "[Accessory]" + " isAutoConnectionRunning : " + running);

		return running;
	}

	/**
	 * Holds only the address, so the single instance stored per address can be found again by
	 * removeCallbacks.
	 */
	class ConnectionTask implements Runnable {

		private String mAddress = null;

		public ConnectionTask(String address) {
			mAddress = address;
		}

		@Override
		public void run() {
			sapConnect(mAddress);
		}
	}

	/**
	 * Retries by calling connect, so each retry goes through the bonded and recovery-flag checks
	 * and the 500 ms delay again.
	 */
	class SPPConnectionRetryTask extends ProfileHandler.ConnectionRetryTask {

		public SPPConnectionRetryTask(WearableDevice device, int max) {
			super(device, max);
		}

		@Override
		public void task(WearableDevice device) {
			DLog.d_service(TAG, "[Accessory]" + " retry count : " + getRetryCount());
			connect(device);
		}

		@Override
		public void endOfMaxRetryTask(WearableDevice device) {
			DLog.d_service(TAG, "[Accessory]" + " end of max retry task");

			// Removing the map entry first makes later connection events for this device return
			// early instead of rescheduling. The BR/EDR connecting flag is then cleared before the
			// error event and the recovery request go out.
			mConnectionRetryTaskMap.remove(device.getAddress());
			getConnectionManager().getWearableState().setBREDRConnectingFlag(
					BluetoothDeviceConverter.convertToBluetoothDevice(device), false);
			notifyErrorEvent(device);
			startRecovery(device);
		}

		private void notifyErrorEvent(WearableDevice device) {
			boolean isExist = getConnectionManager().getWearableState()
					.isContainDeviceSet(device.getAddress());

			// The error event is published only when the device has no entry in the wearable
			// state's device set.
			if (!isExist) {
				DLog.v_service(TAG, "[Accessory][RECOVERY] notify the ERROR_SOCKET_CONNECT_FAILED error event!");
				Bundle bundle = new Bundle();

				bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",
						BluetoothDeviceConverter.convertToItemBundle(device));
				bundle.putString(
						"BUNDLE_CMKEY_STRING_ERRORCODE",
						"SPP_CONNECT_FAILED");

				getConnectionManager().publishEvent(
						548, bundle);
			} // if
		} // notifyErrorEvent()

		private void startRecovery(WearableDevice device) {
			DLog.d_service(TAG, "[Accessory]" + " start Auto Connection request!! (in SPPConnectionRetryTask)");
			DLog.d_service(TAG, "[CMAC] @@@@@@ RecoveryTest : SPP connection retry is end. go to recovery..@@@@@");
			Bundle bundle = new Bundle();

			Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(device);
			bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE",	itemBundle);
			// REQUEST_RECOVERY is sent through the same auto connection step command that
			// stopAutoConnection uses with STOP_AUTO_CONNECTION.
			bundle.putString("AUTO_CONNECTION_STRING_STEP", "REQUEST_RECOVERY");

			getConnectionManager().requestCommand(
					23, bundle);
		} // startRecovery()
	}

	/**
	 * Asks the bound session manager to listen; returns false when unbound or when the call
	 * throws.
	 */
	public boolean reqeustListen() {
		boolean result = false;

		if (mSessionManager == null) {
			return result;
		}

		try {
			DLog.d_service(TAG, "[CMAC][Accessory]" + " reqeustListen!");
			mSessionManager.listen();
			result = true;
		} catch (RemoteException e) {
			DLog.w_service(TAG, "[CMAC][Accessory]" + " deviceSet is null!!");
			result = false;
		} catch (Exception e) {
			DLog.d_service(TAG,
					"[CMAC][Accessory]" + " Exception: reqeustListen failed : "
							+ e.toString());
			result = false;
		}

		return result;
	}
}
