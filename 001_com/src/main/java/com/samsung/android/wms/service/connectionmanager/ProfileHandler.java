/*
 * Base class for per-profile Bluetooth connection handlers. requestMessage unpacks the target
 * device from a CVMessage and asks a StateMachine, built for the handler's service type, whether
 * the command is allowed. It then dispatches connect, disconnect and cancel commands to the
 * subclass callbacks. The inner ConnectionRetryTask is a Runnable that subclasses post repeatedly
 * to retry a connection up to a limit, after which it runs a final action.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.content.Context;
import android.os.Bundle;

import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;

public abstract class ProfileHandler {

	protected static String TAG = "ProfileHandler";

	private ConnectionManager mConnectionManager = null;
	private BTEvent.ServiceType mType = null;
	private StateMachine mStateMachine = null;

	public ProfileHandler(ConnectionManager connectionManager, BTEvent.ServiceType type) {
		mConnectionManager = connectionManager;
		mType = type;
		mStateMachine = new StateMachine(mConnectionManager, mType);
	}

	public Context getContext() {
		return mConnectionManager == null ? null : mConnectionManager
				.getApplicationContext();
	}

	public ConnectionManager getConnectionManager() {
		return mConnectionManager;
	}

	/**
	 * Returns false when the device bundle does not convert to a device. Returns true when the
	 * state machine rejects the command, which then counts as handled without dispatch. Commands
	 * 21, 22 and 36 return the subclass result, and any other command returns false.
	 */
	public final boolean requestMessage(CVMessage msg) {
		boolean result = false;
		Bundle bundle = msg.getBundle();

		Bundle item_bundle = (Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
		WearableDevice device = BluetoothDeviceConverter.convertToWearableDevice(item_bundle);
		if (device == null) {
			return false;
		}

		int command = msg.getCmdID();

		if (!mStateMachine.checkIsAvailableCommand(device, command)) {
			return true;
		}

		// 21: connect, 22: disconnect, 36: cancel
		switch (command) {
		case 21:
			result = onConnectRequested(device, bundle);
			break;
		case 22:
			result = onDisconnectRequested(device, bundle);
			break;
		case 36:
			result = onCancelRequested(device, bundle);
			break;
		}
		return result;
	}

	public abstract void initialize();

	public abstract void terminate();

	public abstract boolean onConnectRequested(WearableDevice device, Bundle bundle);

	public abstract boolean onCancelRequested(WearableDevice device, Bundle bundle);

	public abstract boolean onDisconnectRequested(WearableDevice device, Bundle bundle);

	public abstract boolean onConnectionEventReceived(WearableDevice device, Bundle bundle);

	public abstract class ConnectionRetryTask implements Runnable {

		public static final int MODE_UNKNOWN = 0;
		public static final int MODE_RETRY = 1;
		public static final int MODE_NONE = 2;

		private static final int DEFAULT_RETRY_COUNT = 5;

		private int mRetryCount = 0;
		/**
		 * Starts as MODE_UNKNOWN, in which run neither retries nor finishes; only MODE_RETRY
		 * enables both.
		 */
		private int mMode = 0;
		private int mMax = DEFAULT_RETRY_COUNT;
		private WearableDevice mDevice = null;

		public ConnectionRetryTask(WearableDevice device, int max) {
			mDevice = device;
			mMax = max;
			mRetryCount = 0;
		}

		public void reset() {
			mRetryCount = 0;
		}

		public int getRetryCount() {
			return mRetryCount;
		}

		public void setMode(int mode) {
			mMode = mode;
		}

		private void increase() {
			mRetryCount++;
		}

		private boolean shouldRetry() {
			return mMode == MODE_RETRY && mRetryCount < mMax;
		}

		private boolean isMaxRetry() {
			return mMode == MODE_RETRY && mRetryCount >= mMax;
		}

		public abstract void task(WearableDevice device);

		public abstract void endOfMaxRetryTask(WearableDevice device);

		/**
		 * Each run increments the count after its checks. With max 4, after reset and MODE_RETRY,
		 * runs at counts 0 to 3 call task. The fifth run, at count 4, calls endOfMaxRetryTask,
		 * switches to MODE_NONE and zeroes the count, which the trailing increase then leaves at
		 * 1.
		 */
		@Override
		public void run() {
			if (shouldRetry()) {
				task(mDevice);
			}
			if (isMaxRetry()) {
				endOfMaxRetryTask(mDevice);
				mMode = MODE_NONE;
				mRetryCount = 0;
			}
			increase();
		}
	}
}
