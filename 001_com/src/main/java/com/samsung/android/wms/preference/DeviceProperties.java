/*
 * Static store for one device's name and address, kept in a private SharedPreferences file with
 * static in-memory caches. The getters fill the caches lazily, saveDeviceName sets them, and
 * removeDeviceInfo resets them. Once a cache is non-null it is not read from the file again, so
 * writes that bypass these methods are not seen. It also keeps a screen orientation in memory
 * only, plus fixed preview and resolution sizes.
 */
package com.samsung.android.wms.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class DeviceProperties {

	public static final int BG_PREVIEW_WIDTH = 324;
	public static final int BG_PREVIEW_HEIGHT = 96;
	public static final int RESOLUTION_WIDTH = 432;
	public static final int RESOLUTION_HEIGHT = 128;
	/**
	 * Current screen orientation, kept in memory only.
	 */
	static private int sScreenOrientation = 0;

	private static final String PREF_NAME = "DEVICEPROPERTIES";

	private static final String KEY_NAME = "DEVICE_NAME";
	private static final String KEY_ADDRESS = "ADDRESS";

	/**
	 * Cached after saveDeviceName() succeeds or after the first load.
	 */
	private static String sDeviceName;

	/**
	 * Cached after saveDeviceName() succeeds or after the first load.
	 */
	private static String sDeviceAddress;

	public static final String EMPTY_DEVICE_NAME = "UNKNOWN";

	private DeviceProperties() {

	}

	/**
	 * Writes name and address together in a single commit. The caches change only when commit
	 * returns true, so a failed write keeps the old cached values. A null argument throws
	 * IllegalArgumentException.
	 */
	public static boolean saveDeviceName(Context context, String name,
			String address) {
		boolean isSuccess = false;

		if (name == null || address == null)
			throw new IllegalArgumentException("one or more parameters are null.");
		
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (pref
				.edit()
				.putString(KEY_NAME, name)
				.putString(KEY_ADDRESS, address)
				.commit() == true) {
			sDeviceName = name;
			sDeviceAddress = address;
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Reads the file only while the cache is null. If no name is stored, the result is null and
	 * the file is read again on the next call.
	 */
	public static String getDeviceName(Context context) {
		if (sDeviceName == null) {
			final SharedPreferences pref = context.getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
			sDeviceName = pref.getString(KEY_NAME, null);
		}
		return sDeviceName;
	}

	public static String getSafeDeviceAddress(Context context) {
		final String deviceAddress = getDeviceAddress(context);
		// Strips colons, so a stored value of 12:34:56 becomes 123456. Returns EMPTY_DEVICE_NAME
		// when no address is stored.
		return (deviceAddress == null) ? EMPTY_DEVICE_NAME : deviceAddress.replace(":", "");
	}

	public static String getDeviceAddress(Context context) {
		if (sDeviceAddress == null) {
			final SharedPreferences pref = context.getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
			sDeviceAddress = pref.getString(KEY_ADDRESS, null);
		}
		return sDeviceAddress;
	}

	/**
	 * Resets both caches before clearing the file, so later getters reread it. Returns the commit
	 * result.
	 */
	public static boolean removeDeviceInfo(Context context) {
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sDeviceName = null;
		sDeviceAddress = null;
		return pref.edit().clear().commit();
	}

	/**
	 * Checks the file directly rather than the cache, so the answer reflects only what is
	 * persisted.
	 */
	public static boolean hasDeviceInfo(Context context) {
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		final String deviceAddress = pref.getString(KEY_ADDRESS, null);
		return (deviceAddress != null);
	}

	/**
	 * Returns the stored screen orientation.
	 */
	public static int getCurrentScreenOrientation(Context context) {
		return sScreenOrientation;
	}
	/**
	 * Stores the screen orientation.
	 */
	public static boolean setCurrentScreenOrientation(Context context,
			int orientation) {
		sScreenOrientation = orientation;
		return true;
	}
}
