/*
 * Static helpers over the private preferences file GFM_COMMON_PROPERTIES for saving and loading
 * booleans. Every save is a synchronous commit that returns whether the write succeeded. EULA
 * flags are kept per device, under SETUPWIZARD_EULA_ followed by the address with its colons
 * removed.
 */
package com.samsung.android.wms.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class ServicePreference {

	public static final String PREF_NAME = "GFM_COMMON_PROPERTIES";
	public static final String SETUPWIZARD_EULA = "SETUPWIZARD_EULA_";

	private ServicePreference() {
		// no-op
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.edit();
	}

	public static boolean saveBoolean(Context context, String key, boolean value) {
		return getEditor(context).putBoolean(key, value).commit();
	}
	
	public static boolean loadBoolean(Context context, String key) {
		return loadBoolean(context, key, false);
	}
	
	public static boolean loadBoolean(Context context, String key, boolean def) {
		return getSharedPreferences(context).getBoolean(key, def);
	}
	
	public static boolean setEulaChecked(Context context, String address, boolean value) {
		if(address == null) {
			return false;
		} else {
			// Colons are stripped the same way in isEulaChecked, so both methods build identical
			// keys for one address. A null address writes nothing and reports false.
			return saveBoolean(context, SETUPWIZARD_EULA + address.replaceAll(":", ""), value);
		}
	}
	
	public static boolean isEulaChecked(Context context, String address) {
		if(address == null) {
			return false;
		} else {
			// A key that was never saved reads as false.
			return loadBoolean(context, SETUPWIZARD_EULA + address.replaceAll(":", ""));
		}
	}
}
