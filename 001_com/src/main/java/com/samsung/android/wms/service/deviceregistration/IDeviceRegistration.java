package com.samsung.android.wms.service.deviceregistration;

/**
 * Implemented by the service that learns the band's device info; it hands the info on to
 * {@link DeviceRegistrationService}.
 */
public interface IDeviceRegistration {
	void registerDevice();
}
