package com.samsung.android.wms.service.notification;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages left out of the "more notifications" list: this manager and its installer, and apps
 * whose notifications already have their own row (calls, MySingle).
 */
public class NonServicePackages {

	private static final Set<String> PACKAGES = new HashSet<String>(Arrays.asList(
			"com.samsung.android.wms",
			"com.samsung.android.gearfitinstaller",
			ServicePackages.NOTI_PACKAGE_CALL,
			ServicePackages.NOTI_PACKAGE_EMAIL_MYSINGLE));

	public static boolean Contain(String packageName) {
		return PACKAGES.contains(packageName);
	}
}
