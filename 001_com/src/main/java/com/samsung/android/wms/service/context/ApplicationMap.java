package com.samsung.android.wms.service.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the application names the band uses to package names. Each entry of R.array.application_map
 * reads "NAME:package", e.g. "EMAIL:com.android.email".
 */
public class ApplicationMap {

	private final Map<String, String> mPackages = new HashMap<String, String>();

	public ApplicationMap(String[] entries) {
		for (String entry : entries) {
			int colon = entry.indexOf(':');
			if (colon > 0) {
				mPackages.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
			}
		}
	}

	/** The package mapped to appName; a name with no entry is taken to be a package name already. */
	public String revertToPackageName(String appName) {
		String packageName = mPackages.get(appName);
		return packageName != null ? packageName : appName;
	}
}
