/*
 * Holds permission name strings as constants in a nested permission class, so other code can name
 * each custom permission through a field instead of repeating the literal string.
 */
package com.samsung.android.wms;

public final class Manifest {
    public static final class permission {
        public static final String CONNECT_ACCESS="com.samsung.permission.wearable.CONNECT_ACCESS";
        public static final String SESSION_MANAGER_SERVICE="com.samsung.android.sdk.permission.SESSION_MANAGER_SERVICE";
        public static final String SPLANNER_SYNC="com.samsung.permission.wearable.SPLANNER_SYNC";
        public static final String STYLE_CLOCK="com.samsung.android.gearfit.STYLE_CLOCK";
        public static final String STYLE_CLOCK_SETTING="com.samsung.android.gearfit.STYLE_CLOCK_SETTING";
    }
}
