/*
 * Holds an intent action string and consecutive byte data-type codes 0 to 7, starting with
 * DATA_TYPE_REQUEST at 0. The class and its holder both have private constructors, so they are
 * never instantiated.
 */
package com.samsung.android.wms.protocol;

public final class GestureProtocol {
	public static final String ACTION_GESTURE_DATA = "com.samsung.android.wms.service.GESTUREDATA";
	
	public static final class DataTypes {
		public static final byte DATA_TYPE_REQUEST = 0;
		public static final byte DATA_TYPE_FINDMYDEVICE_QAPP = 1;
		public static final byte DATA_TYPE_HEALTH_APP = 2;
		public static final byte DATA_TYPE_HOME_APP = 3;
		public static final byte DATA_TYPE_MEDAICONTROLLER_APP = 4;
		public static final byte DATA_TYPE_NOTIFICATION_APP = 5;
		public static final byte DATA_TYPE_SETTINGS_APP = 6;
		public static final byte DATA_TYPE_GENERAL = 7;
		
		private DataTypes() {
			// no-op
		}
	}
	
	private GestureProtocol() {
		// no-op
	}
}
