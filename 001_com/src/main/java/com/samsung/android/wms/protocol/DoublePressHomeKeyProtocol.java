/*
 * Integer codes 0 to 11 for launcher app types. LAUNCHER_APP_TYPE_MAX is one past the last code,
 * so it equals the number of types and can bound a table indexed by them.
 */
package com.samsung.android.wms.protocol;

public final class DoublePressHomeKeyProtocol {

	public static int LAUNCHER_APP_TYPE_CUIP = 0;
	public static int LAUNCHER_APP_TYPE_CLOCK = 1;
	public static int LAUNCHER_APP_TYPE_NOTIFICATIONS = 2;
	public static int LAUNCHER_APP_TYPE_MEDIA_CONTROLLER = 3;
	public static int LAUNCHER_APP_TYPE_FIND_MY_DEIVCE = 4;
	public static int LAUNCHER_APP_TYPE_PEDOMETER = 5;
	public static int LAUNCHER_APP_TYPE_EXERCISE = 6;
	public static int LAUNCHER_APP_TYPE_HEARTRATE = 7;
	public static int LAUNCHER_APP_TYPE_TIMER = 8;
	public static int LAUNCHER_APP_TYPE_STOP_WATCH = 9;
	public static int LAUNCHER_APP_TYPE_SETTINGS = 10;
	public static int LAUNCHER_APP_TYPE_SLEEP = 11;

	public static int LAUNCHER_APP_TYPE_MAX = 12;	
}
