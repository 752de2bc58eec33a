/*
 * Defines fixed integer application IDs, with 9999 for an unknown app, plus a per-instance map
 * from integer key to package name.
 */
package com.samsung.android.wms.data;

import java.util.HashMap;
import java.util.Map;

public class AppID {
	/** Application 영역 */
	public static final int APP_SHealth = 1000;
	public static final int APP_Notification = 2000;
	/**
	 * Notification sources count up from APP_Notification: Alarm is 2001 and S_Planner is 2006.
	 */
	public static final int Alarm = APP_Notification + 1;
	public static final int Email = APP_Notification + 2;
	public static final int Gmail = APP_Notification + 3;
	public static final int IncomingCall = APP_Notification + 4;
	public static final int Message = APP_Notification + 5;
	public static final int S_Planner = APP_Notification + 6;
	public static final int UNKNOWN = 9999;
	
	public Map<Integer, String> packageName = new HashMap<Integer, String>();
};
