package com.samsung.android.wms.service.deviceregistration;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.wms.util.Logger;

/**
 * Registers a band on this phone: records its software version, model number, CSC and serial
 * number, as started by {@link IDeviceRegistration#registerDevice()}. A start that lacks any of the
 * four leaves the record as it was.
 */
public class DeviceRegistrationService extends IntentService {
	private static final String TAG = "DeviceRegistrationService";

	private static final String EXTRA_SW_VERSION = "DEVICE_REGISTRATION_SW_VERSION";
	private static final String EXTRA_MODEL_NUMBER = "DEVICE_REGISTRATION_MODEL_NUMBER";
	private static final String EXTRA_CSC_SKU = "DEVICE_REGISTRATION_CSC_SKU";
	private static final String EXTRA_SERIAL_NUMBER = "DEVICE_REGISTRATION_SERIAL_NUMBER";

	/** Preferences holding the registered band, under the extras' names. */
	private static final String PREF_NAME = "DEVICE_REGISTRATION";

	public DeviceRegistrationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String swVersion = intent.getStringExtra(EXTRA_SW_VERSION);
		String modelNumber = intent.getStringExtra(EXTRA_MODEL_NUMBER);
		String cscSku = intent.getStringExtra(EXTRA_CSC_SKU);
		String serialNumber = intent.getStringExtra(EXTRA_SERIAL_NUMBER);
		if (TextUtils.isEmpty(swVersion) || TextUtils.isEmpty(modelNumber) || TextUtils.isEmpty(cscSku)
				|| TextUtils.isEmpty(serialNumber)) {
			Logger.w(TAG, "incomplete device info, not registered");
			return;
		}
		SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(EXTRA_SW_VERSION, swVersion);
		editor.putString(EXTRA_MODEL_NUMBER, modelNumber);
		editor.putString(EXTRA_CSC_SKU, cscSku);
		editor.putString(EXTRA_SERIAL_NUMBER, serialNumber);
		editor.commit();
		Logger.d(TAG, "registered " + modelNumber + " " + serialNumber + " (" + swVersion + ", " + cscSku + ")");
	}
}
