/*
 * Runs a worker thread that drains a blocking queue of command messages. For each request message
 * it records the reply messenger under the message ID, then routes the message by command ID to
 * the discovery, connection or service controller. Command IDs outside those lists are ignored.
 * requestSync does not use the queue: on the caller's thread it answers service-state, bonded-list
 * and connected-list queries by writing the result into the message's own bundle. setStopFlag ends
 * the loop by raising a flag and queuing a finish message.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.os.Bundle;

import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageDispatcher extends Thread {

	private static String TAG = "MessageDispatcher";
	private static final int FINISH_CMD = 0;

	private ConnectionManager mConnectionManager = null;
	private SubscriberManager mSubscriberManager = null;
	
	
	private DiscoveryController mDiscoveryController = null;
	private ConnectionController mConnectionController = null;
	private ServiceController mServiceController = null;
	
	/**
	 * Unbounded, so putQ only blocks or fails if the thread is interrupted.
	 */
	private LinkedBlockingQueue<CVMessage> mQueue = null;
	private boolean mStopFlag = false;
	
	public MessageDispatcher(ConnectionManager connectionManager) {
		mConnectionManager = connectionManager;
		mSubscriberManager = mConnectionManager.getSubscriberManager();
		mDiscoveryController = mConnectionManager.getDiscoveryController();
		mConnectionController = mConnectionManager.getConnectionController();
		mServiceController = mConnectionManager.getServiceController();
		
		mQueue = new LinkedBlockingQueue<CVMessage>();
		mStopFlag = false;
	}

	private void handleMessage(CVMessage cvm) {
		// Only type 2 (request) messages are dispatched, so the finish message from setStopFlag
		// reaches no controller unless it carries that type.
		if (cvm.getMsgType() == 2) { // request message
			handleRequestMessage(cvm);
		}
	}
	
	private void handleRequestMessage(CVMessage cvm) {
		if (cvm == null) {
			DLog.w_service(TAG, "cvm is null");
			return ;
		}
		

		DLog.d_service(TAG, "Get subscribers : " + cvm.getMsgID());
		// The messenger is stored before dispatch so that a controller's response can find it by
		// message ID.
		mSubscriberManager.addResponseMessenger(cvm.getMsgID(), cvm.getMessenger());
		
		switch (cvm.getCmdID()) {
		case 17 :
		case 18 : 
			DLog.d_service(TAG, "Dispatch to Discovery Controller (" + cvm.getCmdID() + ")");
			mDiscoveryController.requestMessage(cvm);
			break;
		case 19 : 
		case 20 : 
		case 23 :
		case 24 :
		case 33 :
		case 34 :
			DLog.d_service(TAG, "Dispatch to Connect Controller (" + cvm.getCmdID() + ")");
			mConnectionController.requestMessage(cvm);
			break;
		case 21 :
		case 22 : 
		case 26 : 
		case 35 :
		case 36 :
			DLog.d_service(TAG, "Dispatch to Service Controller (" + cvm.getCmdID() + ")");
			mServiceController.requestMessage(cvm);
			break;
		}
	}
	
	/**
	 * The queued message wakes the thread blocked in take, so the loop can see the flag and exit.
	 */
	public void setStopFlag() {
		mStopFlag = true;
		CVMessage fin = new CVMessage();
		fin.setCmdID(FINISH_CMD);
		putQ(fin);
	}
	
	/**
	 * Returns false for a null message or when the put is interrupted.
	 */
	public synchronized boolean putQ(CVMessage cvm) {
		boolean result = false;
		if (cvm != null) {
			try {
				mQueue.put(cvm);
				result = true;
			} catch (InterruptedException e) {
			}
		}
		return result;
	}
	
	@Override
	public void run() {
		// Interruptions are ignored and the loop keeps taking messages until the stop flag is set.
		// Messages still queued when it exits are discarded.
		do {
			try {
				CVMessage cvm = mQueue.take();
				handleMessage(cvm);
			} catch (InterruptedException e) {
			}
		} while (!mStopFlag);
		mQueue.clear();
	}

	public CVMessage requestSync(CVMessage cvm) {
		
		if (cvm == null) {
			DLog.w_service(TAG, "cvm is null");
			return null;
		}
		
		// Marks the message as a sync reply. The same message object, with its updated bundle, is
		// returned; unknown command IDs come back with only the type changed.
		cvm.setMsgType(3); // sync request message
		Bundle bundle = cvm.getBundle();
		
		switch (cvm.getCmdID()) {
		// service state of a device
		case 274 :
		{
			Bundle deviceBundle = (Bundle)bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
			WearableDevice device = BluetoothDeviceConverter.convertToWearableDevice(deviceBundle);
			if (device != null) {
				String strServiceType = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
				// Stays UNKNOWN when the service type matches none of the four checked, or when
				// WearableState returns that value.
				BTEvent.ServiceState serviceState = BTEvent.ServiceState.UNKNOWN;
				if (strServiceType.equals(BTEvent.ServiceType.SPP.name())) {
					serviceState = mConnectionManager.getWearableState().getServiceState(device, BTEvent.ServiceType.SPP);
				} else if (strServiceType.equals(BTEvent.ServiceType.HFP.name())) {
					serviceState = mConnectionManager.getWearableState().getServiceState(device, BTEvent.ServiceType.HFP);
				} else if (strServiceType.equals(BTEvent.ServiceType.PAN.name())) {
					serviceState = mConnectionManager.getWearableState().getServiceState(device, BTEvent.ServiceType.PAN);
				} else if (strServiceType.equals(BTEvent.ServiceType.GATT.name())) {
					serviceState = mConnectionManager.getWearableState().getServiceState(device, BTEvent.ServiceType.GATT);
				}
				// Nothing is added when the device bundle cannot be converted.
				bundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", serviceState.toString());
				cvm.setBundle(bundle);
			}
			break;
		}

		// bonded device list
		case 275 :
		{
			CopyOnWriteArrayList<WearableDevice> bondedDeviceList = mConnectionManager.getWearableState().getBondedDevices();
			ArrayList<Bundle> bondedList = new ArrayList<Bundle>();
			for (WearableDevice bondedDevice : bondedDeviceList) {
				bondedList.add(BluetoothDeviceConverter.convertToItemBundle(bondedDevice));
			}
			bundle.putParcelableArrayList("BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST", bondedList);
			cvm.setBundle(bundle);
			break;
		}

		// connected device list for a service type
		case 277 :
		{	
			// A missing or unrecognised service type falls back to SPP, so the list is never empty
			// because of a bad type string.
			BTEvent.ServiceType serviceType = convertStringToServiceType(cvm.getBundle().getString("BUNDLE_CMKEY_STRING_SERVICETYPE"));
			
			CopyOnWriteArrayList<WearableDevice> connectedDeviceList = mConnectionManager.getWearableState().getConnectedDevices(serviceType);
			ArrayList<Bundle> connectedList = new ArrayList<Bundle>();
			for (WearableDevice connectedDevice : connectedDeviceList) {
				connectedList.add(BluetoothDeviceConverter.convertToItemBundle(connectedDevice));
			}
			bundle.putParcelableArrayList("BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST", connectedList);
			cvm.setBundle(bundle);
			break;
		}
		default :
			break;
		}
		
		return cvm;
	}
	
	/**
	 * Falls back to SPP for null or unmatched input. For example, "SPP" and "XYZ" both give SPP,
	 * while "PAN" gives PAN.
	 */
	private BTEvent.ServiceType convertStringToServiceType(String serviceType) {
		
		if (serviceType == null) {
			return BTEvent.ServiceType.SPP;
		}
		
		if (serviceType.equals(BTEvent.ServiceType.SPP.toString())) {
			return BTEvent.ServiceType.SPP;
		} else if (serviceType.equals(BTEvent.ServiceType.HFP.toString())) {
			return BTEvent.ServiceType.HFP;
		} else if (serviceType.equals(BTEvent.ServiceType.PAN.toString())) {
			return BTEvent.ServiceType.PAN;
		} else if (serviceType.equals(BTEvent.ServiceType.GATT.toString())) {
			return BTEvent.ServiceType.GATT;
		}
		return  BTEvent.ServiceType.SPP;
	}
}
