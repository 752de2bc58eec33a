/*
 * Handles scan start and stop commands (17 and 18) and filters scan events before publishing them.
 * Each command runs on the shared executor and answers SUCCESS or FAIL through response. Starting
 * a scan clears the set of addresses seen, so a device-found event (529) is published only for a
 * wearable whose address has not already appeared since the last scan start. A scan-finished event
 * (530) is held back while the scanner still reports it is scanning, and all other events pass
 * through to the connection manager unchanged.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.content.Intent;
import android.os.Bundle;

import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.discovery.BluetoothScanner;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.TreeSet;

public class DiscoveryController extends ControlMessageHandler implements ControlCallback {
	private static String TAG = "DiscoveryController";
	
	/**
	 * Guards mFoundDeviceSet, which is reset on executor threads and queried from event callbacks.
	 */
	private Object mFoundDeviceSetMutex = null;
	private TreeSet<String> mFoundDeviceSet = null;

	private BluetoothScanner mBluetoothScanner = null;
	private BTEventHandler mBtEventHandler = null;

	public DiscoveryController(ConnectionManager connectionManager, BluetoothScanner bluetoothScanner) {
		super(connectionManager);
		mBluetoothScanner = bluetoothScanner;
		mFoundDeviceSetMutex = new Object();
		mFoundDeviceSet = new TreeSet<String>();
		mBtEventHandler = getConnectionManager().getBTEventHandler();
		// Registering in the constructor means events can arrive as soon as construction finishes.
		mBtEventHandler.registerCallback(this, "DISCOVERYCONTROLLER");
	}

	public void terminate() { }
	

	private class DiscoveryControlWorker extends Worker {
		@Override
		public void work(final CVMessage message) {	
			ConnectionManager.excutor.execute(new Runnable() {
				public void run() {
					switch (message.getCmdID()) {
					case 17: // start scanning
						requestStartScan();
						break;
					case 18: // stop scanning
						requestStopScan();
						break;
					}
				}

				private void requestStartScan() {
					// Clears the seen addresses before the scanner restarts, so devices found in
					// an earlier scan are reported again.
					resetFoundDevice();
					Bundle resBundle = new Bundle();
					boolean res = false;
					// A missing scanner counts as a failure and produces a FAIL response.
					if (mBluetoothScanner != null) {
						res = mBluetoothScanner.startScan();
					}
					if (res) {
						resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
					} else {
						resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
					}
					response(resBundle);
				}

				private void requestStopScan() {
					Bundle resBundle = new Bundle();
					boolean res = false;
					if (mBluetoothScanner != null) {
						res = mBluetoothScanner.stopScan();
					}
					if (res) {
						resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
					} else {
						resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
					}
					response(resBundle);
				}
			});
		}
	}

	@Override
	protected Worker createWorker() {
		return new DiscoveryControlWorker();
	}


	@Override
	public void onReceivedEvent(int eventCode, Bundle eventData, Intent systemIntent) {

		DLog.d_service(TAG, "Receive Event (" + eventCode + ")");

		notify2Subscriber(eventCode, eventData);
	}

	private void resetFoundDevice() {
		synchronized (mFoundDeviceSetMutex) {
			mFoundDeviceSet.clear();
		}		
	}

	// A null address is treated as a duplicate; a new address is recorded.
	private boolean isDuplicatedDevice(String address) {
		boolean result = true;
		if (address != null) {
			synchronized (mFoundDeviceSetMutex) {
				if (mFoundDeviceSet.contains(address)) {
					return result;
				}

				mFoundDeviceSet.add(address);
				result = false;
			}
		}
		return result;
	}

	private void notify2Subscriber(int eventCode, Bundle eventData) {

		// A found event whose bundle has no device entry is still published. One with a device
		// entry is dropped when it is not a wearable or its address was already seen.
		if (eventCode == 529 && eventData != null) { // device found
			Bundle bundle = (Bundle)eventData.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
			if (bundle != null) {
				String address = bundle.getString("BUNDLE_STRING_ADDRESS");
				boolean isWearable = bundle.getBoolean("BUNDLE_BOOLEAN_WEARABLECODE");
				if (!isWearable || isDuplicatedDevice(address)) {
					return;
				}
			}
		} else if (eventCode == 530) { // scanning finished
			// With no scanner, the finished event is always dropped.
			if (mBluetoothScanner == null || mBluetoothScanner.isScanning()) {
				return;
			}
		}

		getConnectionManager().publishEvent(eventCode, eventData);
	}

}
