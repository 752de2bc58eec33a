/*
 * Holds string constants for the notification service: package names of apps whose notifications
 * it handles, intent action names, string keys and short category keys. The one method,
 * getPackages, maps a category key such as "email" to the array of package names grouped under it,
 * so a caller can test a notification's source package against a category. The only changeable
 * state here is the contents of the public arrays, and there is no call order to keep.
 */
package com.samsung.android.wms.service.notification;

public class ServicePackages {
	/**
	 * Written with '$' as a nested class's binary name, which is the form Class.forName expects,
	 * not the dotted source form.
	 */
	public static final String TELEPHONY_SMS_CLASS = "android.provider.Telephony$Sms";
	// Notification Type (Package Name) - Alarm, Calendar, Email, Message, Call,
	// Health

	public static final String NOTI_PACKAGE_HEALTH 					= "com.sec.android.app.shealth";
	public static final String NOTI_PACKAGE_KDDI_DISASTER			= "com.sec.android.app.sadisasterprovider";
	public static final String NOTI_PACKAGE_CMAS_VWZ 				= "com.sec.android.app.cmas";

	public static final String NOTI_PACKAGE_ALARM 					= "com.samsung.sec.android.clockpackage.alarm";
	public static final String NOTI_PACKAGE_ALARM_SEC				= "com.sec.android.app.clockpackage";

	public static final String NOTI_PACKAGE_CALANDER 				= "com.android.calendar";

	public static final String NOTI_PACKAGE_EMAIL 					= "com.android.email";
	public static final String NOTI_PACKAGE_EMAIL_DOCOMO_LAUNCH		= "jp.co.nttdocomo.carriermail";
	public static final String NOTI_PACKAGE_EMAIL_AU				= "com.kddi.android.email";
	public static final String NOTI_PACKAGE_SMS_AU					= "com.kddi.android.cmail";
	public static final String NOTI_PACKAGE_EMAIL_AREAMAIL			= "com.sec.android.app.saareamailprovider";
	public static final String NOTI_PACKAGE_EMAIL_DOCOMO			= "com.sec.android.app.saspmodemailerprovider";
	public static final String NOTI_PACKAGE_EMAIL_MYSINGLE			= "com.sds.mobiledesk";
	public static final String NOTI_PACKAGE_EMAIL_DISASTER			= "com.sec.android.GeoLookout";

	public static final String NOTI_PACKAGE_MESSAGE 				= "com.android.mms";
	public static final String NOTI_PACKAGE_MESSAGE_CHATON 			= "com.sec.chaton";

	public static final String NOTI_PACKAGE_SHEATHE 				= "com.android.phone";
	public static final String NOTI_PACKAGE_CALL 					= "com.android.phone";

	/**
	 * A plain token with no dots, unlike the dotted package names around it.
	 */
	public static final String NOTI_PACKAGE_VOICECALL = "VOICECALL_PACKAGE";

	public static final String PREFERENCE_NOTIFICATION = "WMS_NOTIFICATION";
	public static final String PREFERENCE_NOTIFICATION_REJECT_WITH_MESSAGE = "WMS_NOTIFICATION_REJECT_WITH_MESSAGE";
	public static final String PREFERENCE_NOTIFICATION_QUICKREPLY = "WMS_NOTIFICATION_QUICKREPLY";
	public static final String PREFERENCE_NOTIFICATION_CONTENT_STYLE = "PREFERENCE_NOTIFICATION_CONTENT_STYLE";

	/**
	 * Intent action strings. ACTION_ALERT_NOTIFICATION_ITEM below is the same text that
	 * WeatherAdapter registers for and compares against as a literal, so an edit must be made in
	 * both places.
	 */
	public static final String ACTION_NOTIFICATION_RECEIVED 			= "com.samsung.android.wms.notification.ALERT";
	public static final String ACTION_NOTIFICATION_SYNC_TO_HOST 			= "com.samsung.android.wms.notification.SYNC_HOST";
	public static final String ACTION_NOTIFICATION_PANEL_RECEIVED_4_2_2 	= "com.system.action.NOTIFICATION";

	public static final String ACTION_ALARM_STARTED_IN_ALERT = "com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT";
	public static final String ACTION_ALARM_STOPPED_IN_ALERT = "com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT";

	public static final String ACTION_SEND_ALERTINFO 						= "com.android.calendar.SEND_ALERTINFO_ACTION";
	public static final String CALENDAR_ACTION_RESPONSE = "com.android.calendar.NEED_UPDATE_ACTION";
	public static final String ACTION_CHECK_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";
	public static final String ACTION_ALERT_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM";
	public static final String ACTION_CONNECTION_CHANGED = "com.samsung.android.wms.service.CONNECTION_CHANGED";


	// Email package
	public static final String PACKAGE_AREAMAIL = "com.sec.android.app.saareamailprovider";
	public static final String PACKAGE_AUEMAIL = "com.kddi.android.email";

	// SafetyAssurance Info. Package Names...
	public static final String PACKAGE_SAFETY_ASSISTANCE = "com.sec.android.app.safetyassurance";
	public static final String PACKAGE_DOCOMO_MAILER = "com.sec.android.app.saspmodemailerprovider";
	public static final String PACKAGE_DISASTER_APP = "com.sec.android.app.sadisasterprovider";
	public static final String PACKAGE_AUSMS = "com.kddi.android.cmail";

	public static final String PACKAGE_TCA = "com.skt.skaf.l001f00006";

	// Health Info. Package Names...
	public static final String PACKAGE_HEALTH = "com.sec.android.app.shealth";

	// Shealth package Names
	public static final String PACKAGE_HEALTHLITE = "com.sec.android.app.shealthlite";
	public static final String PACKAGE_AUMARKET = "com.kddi.market";
	public static final String PACKAGE_SENSOR_HUB = "com.sec.feature.sensorhub";

	/**
	 * Category keys accepted by getPackages. The match there ignores case, so "SMS" and "sms" both
	 * work.
	 */
	public static final String PKG_ALARM = "alarm";
	public static final String PKG_CALENDAR = "calendar";
	public static final String PKG_EMAIL = "email";
	public static final String PKG_SMS = "sms";
	public static final String PKG_CALL = "call";
	public static final String PKG_HEALTH = "health";

	/**
	 * Package lists returned by getPackages. The entries are literal strings, not references to
	 * the constants above, so renaming a constant leaves these unchanged. Final fixes only the
	 * array reference, so any caller can still overwrite an element for everyone.
	 */
	public static final String[] PKGS_ALARM = { "com.sec.android.app.clockpackage" };
	public static final String[] PKGS_CALENDAR = { "com.android.calendar" };
	public static final String[] PKGS_EMAIL = { "com.android.email", "com.sds.mobiledesk", "com.sec.android.GeoLookout", "com.kddi.android.email", "com.sec.android.app.saspmodemailerprovider" };
	public static final String[] PKGS_SMS = { "com.android.mms", "com.sec.chaton" };
	public static final String[] PKGS_CALL = { "com.android.phone" };
	public static final String[] PKGS_HEALTH = { "com.sec.android.app.shealth"};

	/**
	 * Checks the key against each category with equalsIgnoreCase in a fixed order and returns the
	 * first match. For example, "SMS" reaches the PKGS_SMS branch and yields {"com.android.mms",
	 * "com.sec.chaton"}. A key that matches none, such as "weather", returns null, and a null key
	 * throws NullPointerException at the first comparison.
	 */
	public static String[] getPackages(String package_name) {
		String[] res = null;

		if (package_name.equalsIgnoreCase(PKG_EMAIL)) {
			res = ServicePackages.PKGS_EMAIL;
		} else if (package_name.equalsIgnoreCase(PKG_ALARM)) {
			res = ServicePackages.PKGS_ALARM;
		} else if (package_name.equalsIgnoreCase(PKG_CALENDAR)) {
			res = ServicePackages.PKGS_CALENDAR;
		} else if (package_name.equalsIgnoreCase(PKG_CALL)) {
			res = ServicePackages.PKGS_CALL;
		} else if (package_name.equalsIgnoreCase(PKG_SMS)) {
			res = ServicePackages.PKGS_SMS;
		} else if (package_name.equalsIgnoreCase(PKG_HEALTH)) {
			res = ServicePackages.PKGS_HEALTH;
		}
		// The shared static array itself is returned, not a copy.
		return res;
	}
}
