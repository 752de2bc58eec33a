/*
 * Finds the installed weather daemon, derives its content provider URIs, provider name and profile
 * string, and keeps them in static fields that every other method reads. initParam or setUriParam
 * must run first to fill WEATHER_URI_WEATHERINFO and WEATHER_URI_SETTING. The validate helpers
 * then probe those URIs, may rewrite them, and fall back to values held in Settings.System when no
 * provider answers. WEATHER_DAEMON_VER then records local provider or system settings, and the
 * location and temperature lookups choose their source from it and from WEATHER_CP_VER.
 * Registration either flips a bit in a shared system setting or broadcasts start, package and
 * provider extras, and sRegistered keeps the last choice.
 */
package com.samsung.android.wms.external;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.wms.R;
import com.samsung.android.wms.service.support.FunctionChecker;
import com.samsung.android.wms.util.Logger;

/**
 * All members are static, so the whole process shares one configuration, and each call to
 * initParam, setUriParam or a validate helper overwrites what earlier calls set.
 */
public class WeatherDaemonConnector {

    private static final String TAG = WeatherDaemonConnector.class.getSimpleName();

    /**
     * Extra keys used by startSettingActivity and by the registration broadcasts.
     */
    private static final String EXTRA_KEY_SETTING_MODE = "SETTING_MODE";
    private static final String EXTRA_KEY_START = "START";
    private static final String EXTRA_KEY_PACKAGE = "PACKAGE";

    /**
     * Sent as the string "3" in the SETTING_MODE extra, not as an int.
     */
    private static final int SETTING_MODE_CURRENT_LOCATION = 3;

    public static final String ACTION_SETTING = "com.sec.android.daemonapp.weather.setting"; // Weather Daemon SettingsActivity

    public static final String ACTION_SEND_INFO_TO_CLOCK = "com.sec.android.widgetapp.ap.accuweatherdaemon.action.SEND_INFO_TO_CLOCK"; // Clock Broadcast receiver for current weather info

    public static final String ACTION_WEATHER_DATE_SYNC = "com.sec.android.widgetapp.ap.accuweatherdaemon.action.WEATHER_DATE_SYNC"; // Weather Daemon Broadcast receiver for clock weather info sync date

    public static final String ACTION_INFORM_WEATHER_DATA_TO_CLIENT = "com.sec.android.weatherprovider.action.ACTION_INFORM_WEATHER_DATA_TO_CLIENT";

    public static final int CLOCK_WIDGET_SERVICE_CODE = 8;
    public static final String EXTRA_KEY_ERROR_CODE = "Error_Code";

    /**
     * Settings.System integer whose bits record which clients want weather updates;
     * requestWeatherinfo_SystemType sets or clears the CLOCK_WIDGET_SERVICE_CODE bit in it.
     */
    public static final String KEY_APP_SERVICE_STATUS = "aw_daemon_service_key_app_service_status";

    public static final int ERROR_GET_CURRENT_LOCATION_OK = 200;
    public static final int ERROR_GET_CURRENT_LOCATION_PROVIDER_ERR = 201;
    public static final int ERROR_GET_CURRENT_LOCATION_ERROR = 202;
    public static final int ERROR_GET_NETWORK_CP_ERROR = 203;
    public static final int ERROR_GET_NETWORK_CP_ERROR2 = -1;
    public static final int ERROR_GET_NETWORK_CONNECT_ERROR = 204;

    /**
     * Holds the value last written to KEY_APP_SERVICE_STATUS. Each change reads the current value
     * from Settings.System first, so this field is never the input to the next update.
     */
    private static int mAppServiceStatus = 0;

    /* 12' Daemon App Packages */
    private static final String WEATHER_2012_DAEMONAPP_CHIN = "com.sec.android.daemonapp.cmaweather"; /* 12'/13' */
    public static final String WEATHER_2012_DAEMONAPP_CHIN_C = "com.sec.android.daemonapp.ap.sinaweather"; /* separated weather 12' types */
    private static final String WEATHER_2012_DAEMONAPP_NWJP = "com.sec.android.daemonapp.ap.weathernewsjp";
    private static final String WEATHER_2012_DAEMONAPP_ACCU = "com.sec.android.daemonapp.ap.accuweather";
    private static final String WEATHER_2012_DAEMONAPP_KWEA = "com.sec.android.daemonapp.ap.kweather";

    /* 13' Daemon App Package */
    private static final String WEATHER_2013_DAEMONAPP_OPEN = "com.sec.android.daemonapp"; /* unified */

    /* 12' Widget App Packages */
    private static final String WEATHER_2012_WIDGETAPP_CHIN_SINA = "com.sec.android.widgetapp.ap.hero.sinaweather";

    /* 13' Widget App Packages */
    private static final String WEATHER_2013_WIDGETAPP_CHIN = "com.sec.android.widgetapp.ap.hero.cmaweather"; /* 13' */
    private static final String WEATHER_2013_WIDGETAPP_CHIN_2 = "com.sec.android.widgetapp.at.hero.cmaweather"; /* 13' */
    private static final String WEATHER_2013_WIDGETAPP_ACCU = "com.sec.android.widgetapp.ap.hero.accuweather";
    private static final String WEATHER_2013_WIDGETAPP_NWJP = "com.sec.android.widgetapp.ap.hero.weathernewsjp";
    private static final String WEATHER_2013_WIDGETAPP_KWEA = "com.sec.android.widgetapp.ap.hero.kweather";

    /**
     * Markers for WEATHER_DAEMON_VER: the local marker means the daemon's content provider holds
     * the data, and the system marker means Settings.System does. They are only compared with
     * equals. This class only ever switches WEATHER_DAEMON_VER from local to system, never back.
     */
    public static String WEATHER_DAEMON_VER_LOCAL = "RI";
    public static String WEATHER_DAEMON_VER_SYSTEM = "NULL";
    public static String WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_LOCAL;

    /**
     * Profile strings stored in WEATHER_CP_VER; setUriParam branches on them, and is13Devices and
     * isUseCurrentLocationEnabled test against the 13' ones.
     */
    public static String WEATHER_12_OPEN = "2012_Open";
    public static String WEATHER_12_KOREA = "2012_Korea";
    public static String WEATHER_12_CHINA = "2012_China";
    public static String WEATHER_12_JAPAN = "2012_Japan";

    public static String WEATHER_13_OPEN = "2013_Open";
    public static String WEATHER_13_KOREA = "2013_Korea";
    public static String WEATHER_13_CHINA = "2013_China";
    public static String WEATHER_13_JAPAN = "2013_Japan";

    public static String WEATHER_13_OPEN_SYS = "2013_Open_Sys";
    public static String WEATHER_13_KOREA_SYS = "2013_Korea_Sys";
    public static String WEATHER_13_CHINA_SYS = "2013_China_Sys";
    public static String WEATHER_13_JAPAN_SYS = "2013_Japan_Sys";

    public static String WEATHER_14_OPEN = "2014_Open";
    public static String WEATHER_14_KOREA = "2014_Korea";
    public static String WEATHER_14_CHINA = "2014_China";
    public static String WEATHER_14_JAPAN = "2014_Japan";

    /**
     * Provider names held in WEATHER_CP. initParam lowercases them into URI authorities, so
     * "Accuweather" becomes "accuweather".
     */
    public static String WEATHER_CP_ACCU = "Accuweather";
    public static String WEATHER_CP_KOREA = "Kweather";
    public static String WEATHER_CP_CHINA = "Cmaweather";
    public static String WEATHER_CP_CHINA_SEP = "sinaweather"; /* separated daemon type */
    public static String WEATHER_CP_JAPAN = "WeathernewsJP";
    public static String WEATHER_CP_JAPAN_13 = "WeatherNews"; /* 13' product revised CP name */

    /**
     * Defaults until a daemon is found: the Accuweather name and the 13' open profile.
     */
    public static String WEATHER_CP = WEATHER_CP_ACCU;
    public static String WEATHER_CP_VER = WEATHER_13_OPEN;

    /**
     * Null until initParam, setUriParam or one of the setURI4 helpers assigns them. The query
     * methods read them directly, so one of those setters has to run first.
     */
    public static Uri WEATHER_URI_CONTENT;
    public static Uri WEATHER_URI_SETTING;
    public static Uri WEATHER_URI_WEATHERINFO;
    /**
     * Broadcast action for registration. It is not final, because setUriParam and
     * requestWeatherinfo_SystemType replace it with the action of the detected daemon.
     */
    public static String ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.ap.accuweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";

    /**
     * Widget packages that setURI4UnifiedWeatherDaemon checks to learn which provider the 13'
     * unified daemon serves.
     */
    private static final String[] WEATHER_WIDGETS = {
            WEATHER_2013_WIDGETAPP_KWEA,
            WEATHER_2013_WIDGETAPP_CHIN,
            WEATHER_2013_WIDGETAPP_NWJP,
            WEATHER_2013_WIDGETAPP_ACCU,
            WEATHER_2012_WIDGETAPP_CHIN_SINA, /* separated daemon */
            WEATHER_2013_WIDGETAPP_CHIN_2
    };

    /**
     * Every known daemon package, 12' and the 13' unified one; initParam and
     * setURI4SeperatedWeatherDaemon use it to find which daemon is installed.
     */
    private static final String[] WEATHER_DAEMONS = {
            WEATHER_2012_DAEMONAPP_CHIN,
            WEATHER_2012_DAEMONAPP_CHIN_C,
            WEATHER_2012_DAEMONAPP_NWJP,
            WEATHER_2012_DAEMONAPP_ACCU,
            WEATHER_2012_DAEMONAPP_KWEA,
            WEATHER_2013_DAEMONAPP_OPEN
    };

    /**
     * Only the 12' daemons. When one is installed, requestWeatherInfo registers through the shared
     * system setting instead of the local broadcast.
     */
    private static final String[] WEATHER_DAEMONS_12 = {
            WEATHER_2012_DAEMONAPP_CHIN,
            WEATHER_2012_DAEMONAPP_CHIN_C, /* separated daemon */
            WEATHER_2012_DAEMONAPP_NWJP,
            WEATHER_2012_DAEMONAPP_ACCU,
            WEATHER_2012_DAEMONAPP_KWEA
    };

    /**
     * Set to true by a successful validation. It is cleared only at the start of initParam and
     * when a validation query throws, so a later call can return a true left by an earlier one.
     */
    private static boolean sIsDaemonInstalled = false;
    /**
     * Set by validateUriforSeperatedDaemon from the daemon's update timestamp in Settings.System.
     */
    private static boolean sIsSystemDB = false; /* system or not : for separated daemon */

    /**
     * Volatile so that a change made on one thread is seen on the others. setUriParam reads it to
     * skip registering again.
     */
    public static volatile boolean sRegistered = false;

    /**
     * Detects the installed daemon, builds provider URIs from its name and validates them. Returns
     * whether validation found a usable source; false as soon as no package from WEATHER_DAEMONS
     * is installed.
     */
    public static boolean initParam(Context context) {
        // Cleared first because validateUriforUnifiedDaemon leaves the flag untouched when its
        // retry finds nothing, and the return value must reflect only this run.
        sIsDaemonInstalled = false; /* initialization */

        String cp = FunctionChecker.isPackageInListExist(context, WEATHER_DAEMONS);

        if (cp != null) {
            Log.d(TAG, "initParam / CP :" + cp);

            // Maps the package to a provider name. For example, the 12' kweather package gives
            // "Kweather".
            WEATHER_CP = getWeatherDaemonProvider2(context, cp); /* get CP name from daemon */
            Log.d(TAG, "initParam / WEATHER_CP :" + WEATHER_CP);

            String _prefix = "content://com.sec.android.daemonapp.ap.";
            String _postfix = ".provider";
            if (WEATHER_CP.equals(WEATHER_CP_CHINA)) {
                if (!cp.equals(WEATHER_2012_DAEMONAPP_CHIN)) {
                    _prefix = "content://com.sec.android.daemonapp.";
                } else {
                    WEATHER_CP = WEATHER_CP_CHINA_SEP;/* separated weather daemon type */
                }
            }
            WEATHER_URI_CONTENT = Uri.parse(_prefix + WEATHER_CP.toLowerCase() + _postfix);
            // The separated daemon's settings and weatherinfo URIs drop ".provider" and use
            // "current_weatherinfo", so they come from the prefix, not from WEATHER_URI_CONTENT.
            if (WEATHER_CP.equals(WEATHER_CP_CHINA_SEP)) {
                WEATHER_URI_SETTING = Uri.parse(_prefix + WEATHER_CP.toLowerCase() + "/settings");
                WEATHER_URI_WEATHERINFO = Uri.parse(_prefix + WEATHER_CP.toLowerCase() + "/current_weatherinfo");
                WEATHER_CP_VER = WEATHER_12_CHINA; /* Setting revision for not undefined for 12' China */
            } else {
                WEATHER_URI_SETTING = Uri.parse(WEATHER_URI_CONTENT + "/settings");
                WEATHER_URI_WEATHERINFO = Uri.parse(WEATHER_URI_CONTENT + "/weatherinfo");
            }

            Log.i(TAG, " WeatherDaemon (cp : " + cp
                    + " // WEATHER_CP : " + WEATHER_CP
                    + " // WEATHER_CP_VER : " + WEATHER_CP_VER
                    + ") Checked & parameters are intialized");

            // Probes the URIs just built. The probe may replace them with 13' or 12' URIs chosen
            // from the installed widgets or packages, and it sets sIsDaemonInstalled.
            validateUri(context);

            return sIsDaemonInstalled;

        } else {
            Log.e(TAG, " Error - Weather Daemon is not installed in this device ~!!!!!!!");

            return sIsDaemonInstalled;
        }
    }

    /**
     * setDaemonVersion and getDaemonVersion write and read the local-or-system marker in
     * WEATHER_DAEMON_VER.
     */
    private static void setDaemonVersion(String str) {
        WEATHER_DAEMON_VER = str;
    }

    public static String getDaemonVersion() {
        return WEATHER_DAEMON_VER;
    }

    /**
     * Applies a known profile string: each branch sets the provider name and fixed URIs, and some
     * also decide between local provider and system settings. A null str throws at the first
     * equals. After the branches it registers once if not already registered.
     */
    public static void setUriParam(String str, Context context) {
        WEATHER_CP_VER = str;

        // Each 12' profile always uses system settings storage, with no probing.
        if (str.equals(WEATHER_12_KOREA)) {
            WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
            WEATHER_CP = WEATHER_CP_KOREA;
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.kweather.provider/current_weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.kweather.provider/settings");
            ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.ap.kweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";

            Logger.d(TAG, "It is '12 Device using System DB /" + str);

        } else if (str.equals(WEATHER_12_JAPAN)) {
            WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
            WEATHER_CP = WEATHER_CP_JAPAN;
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.weathernewsjp.provider/current_weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.weathernewsjp.provider/settings");

            Logger.d(TAG, "It is '12 Device using System DB /" + str);

        } else if (str.equals(WEATHER_12_CHINA)) {
            WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
            WEATHER_CP = WEATHER_CP_CHINA;
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.sinaweather/current_weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.sinaweather/settings");
            ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.cmaweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";

            Logger.d(TAG, "It is '12 Device using System DB /" + str);

        } else if (str.equals(WEATHER_12_OPEN)) {
            WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
            WEATHER_CP = WEATHER_CP_ACCU;
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/current_weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/settings");

            Logger.d(TAG, "It is '12 Device using System DB /" + str);

        } else if (str.equals(WEATHER_13_KOREA)) {

            // The 13' Korea, Japan and open profiles use system storage only if the daemon has
            // written an update timestamp to Settings.System.
            WEATHER_CP = WEATHER_CP_KOREA;
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.kweather.provider/current_weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.kweather.provider/settings");

            validateUriforSeperatedDaemon(context); /* if exists, it becomes system db */
            if (sIsSystemDB) {
                WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
                Log.d(TAG, "It is '13 Device using System DB /" + str);
            } else {
                Log.d(TAG, "It is '13 Device using Local DB /" + str);
            }
        } else if (str.equals(WEATHER_13_JAPAN)) {
            WEATHER_CP = WEATHER_CP_JAPAN_13;
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.weathernewsjp.provider/current_weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.weathernewsjp.provider/settings");

            validateUriforSeperatedDaemon(context); /* if exists, it becomes system db */
            if (sIsSystemDB) {
                WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
                Log.d(TAG, "It is '13 Device using System DB /" + str);
            } else {
                Log.d(TAG, "It is '13 Device using Local DB /" + str);
            }
        } else if (str.equals(WEATHER_13_CHINA)) {
            // 13' China first probes the unified cmaweather provider. A null cursor on that probe
            // can itself replace the URIs and WEATHER_CP_VER through setURI4UnifiedWeatherDaemon,
            // based on the installed widgets.
            WEATHER_CP = WEATHER_CP_CHINA;
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.cmaweather.provider/current_weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.cmaweather.provider/settings");

            if (validateUriforUnifiedDaemon(context)) {
                Logger.d(TAG, "It is '13 Device using Local DB / " + str);
            } else {
                // If the unified probe fails, the sinaweather URIs are tried. A second failure
                // means the separated daemon, which keeps its data in system settings.
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.sinaweather/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.sinaweather/settings");
                if (!validateUriforUnifiedDaemon(context)) { /* it means separated weather daemon type */
                    WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
                    ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.cmaweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";
                    Logger.d(TAG, "It is '13 Device using System DB / " + str);
                } else {
                    Log.d(TAG, "SinaWeather...But It's Local DB!? ");
                }
            }
        } else if (str.equals(WEATHER_13_OPEN)) {
            WEATHER_CP = WEATHER_CP_ACCU;
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/current_weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/settings");

            validateUriforSeperatedDaemon(context); /* if exists, it becomes system db */
            if (sIsSystemDB) {
                WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
                Logger.d(TAG, "It is '13 Device using System DB /" + str);
            } else {
                Logger.d(TAG, "It is '13 Device using Local DB /" + str);
            }
        } else {
            // Any other string, the 14' profiles included, reads from the accuweather provider's
            // weatherinfo path. Only the provider name differs, and an unknown string leaves
            // WEATHER_CP unchanged but is still stored in WEATHER_CP_VER.
            if (str.equals(WEATHER_14_OPEN)) {
                WEATHER_CP = WEATHER_CP_ACCU;
            } else if (str.equals(WEATHER_14_KOREA)) {
                WEATHER_CP = WEATHER_CP_KOREA;
            } else if (str.equals(WEATHER_14_CHINA)) {
                WEATHER_CP = WEATHER_CP_CHINA;
            } else if (str.equals(WEATHER_14_JAPAN)) {
                WEATHER_CP = WEATHER_CP_JAPAN;
            }
            WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/weatherinfo");
            WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/settings");
            Logger.d(TAG, "It is '14 Device using Local DB / " + str);
        }

        // Registers only on the first configuration in the process, or after an unregister.
        if (sRegistered == false) {
            requestWeatherInfo(context, true);
        }

        Log.d(TAG, "setUriParam - URI Content : " + WEATHER_URI_WEATHERINFO.toString());
        Log.d(TAG, "setUriParam - URI Setting : " + WEATHER_URI_SETTING.toString());

    }

    /**
     * Chooses the registration path: system-type when any 12' daemon is installed, otherwise the
     * local broadcast. registered=false unregisters by the same path.
     */
    public static void requestWeatherInfo(Context context, boolean registered) {
        String cp = FunctionChecker.isPackageInListExist(context, WEATHER_DAEMONS_12);
        if (cp != null) { /* if 12' year type daemon exists */
            Log.d(TAG, "Register (" + registered + ") - 12 year type daemon package found : " + cp);
            requestWeatherinfo_SystemType(context, registered, cp);
        } else { /* all type daemons but 12' year type */
            Log.d(TAG, "Register (" + registered + ") - 12 year type daemon package not found >>>>>>>>>>>");
            requestWeatherInfo_LocalType(context, registered);
        }
    }

    /**
     * Registers or unregisters through the shared Settings.System bitmask, then sends a bare
     * broadcast on the daemon's action.
     */
    private static void requestWeatherinfo_SystemType(Context context, boolean registered, String cp) {
        /*
         * Register for Service by AppService Status
         */
        if (cp != null) {
            // The 12' cmaweather package matches no branch here, so the action keeps whatever
            // value it already had.
            if (WEATHER_2012_DAEMONAPP_KWEA.equals(cp)) {
                ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.ap.kweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";
            } else if (WEATHER_2012_DAEMONAPP_NWJP.equals(cp)) {
                ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.ap.weathernewsjpdaemon.action.CURRENT_LOCATION_WEATHER_DATA";
            } else if (WEATHER_2012_DAEMONAPP_ACCU.equals(cp)) {
                ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.ap.accuweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";
            } else if (WEATHER_2012_DAEMONAPP_CHIN_C.equals(cp)) {
                ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.ap.sinaweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";
            }
            Logger.d(TAG, "ACTION_CURRENT_LOCATION_WEATHER_DATA : " + ACTION_CURRENT_LOCATION_WEATHER_DATA);

            // Registering sets the clock-widget bit (CLOCK_WIDGET_SERVICE_CODE, value 8) in the
            // shared status and unregistering clears it. For example, registering turns a stored 4
            // into 12 and keeps 12. The other bits pass through unchanged.
            int serviceStatus = android.provider.Settings.System.getInt(context.getContentResolver(), KEY_APP_SERVICE_STATUS, 0);
            // clock widget
            if (!registered) {
                mAppServiceStatus = AppServiceOff(serviceStatus, CLOCK_WIDGET_SERVICE_CODE);
            } else {
                mAppServiceStatus = AppServiceOn(serviceStatus, CLOCK_WIDGET_SERVICE_CODE);
            }
            android.provider.Settings.System.putInt(context.getContentResolver(), KEY_APP_SERVICE_STATUS, mAppServiceStatus);

            // The broadcast carries no extras; the receiver goes by the status bits written just
            // above.
            Intent intent = new Intent(ACTION_CURRENT_LOCATION_WEATHER_DATA);
            context.sendBroadcast(intent);

            // Updated only after the setting write and the broadcast, so a failure before this
            // point leaves the old value.
            sRegistered = registered;
        } else {
            Log.d(TAG, "Fail to get 12 Daemon Package name. Registration Failed~ >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
        }

    }

    /**
     * Sets the mask bits, for example 5 | 8 = 13.
     */
    private static int AppServiceOn(int serviceStatus, int mask) {
        return (serviceStatus | mask);
    }

    /**
     * Clears the mask bits, for example 13 & ~8 = 5; bits already clear stay clear.
     */
    private static int AppServiceOff(int serviceStatus, int mask) {
        return (serviceStatus & ~mask);
    }

    /**
     * sRegistered is updated before the broadcast is sent. The receiver gets START as a boolean,
     * this app's package name, and the current provider name under "CP".
     */
    private static void requestWeatherInfo_LocalType(Context context, boolean registered) {
        sRegistered = registered;

        Intent intent = new Intent(ACTION_CURRENT_LOCATION_WEATHER_DATA);
        intent.putExtra(EXTRA_KEY_START, registered);
        intent.putExtra(EXTRA_KEY_PACKAGE, context.getPackageName());
        intent.putExtra("CP", WEATHER_CP);

        context.sendBroadcast(intent);
    }

    /**
     * Same broadcast as the local registration but with the China provider name fixed in "CP", and
     * it does not change sRegistered.
     */
    public static void requestWeatherInfoOneTimeForChina(Context context, boolean registered) {
        Intent intent = new Intent(ACTION_CURRENT_LOCATION_WEATHER_DATA);
        intent.putExtra(EXTRA_KEY_START, registered);
        intent.putExtra(EXTRA_KEY_PACKAGE, context.getPackageName());
        intent.putExtra("CP", WEATHER_CP_CHINA);

        context.sendBroadcast(intent);
    }

    /**
     * Probes the current URIs through the provider. When the probe fails, it switches to the 12'
     * daemon's URIs and accepts system storage if the daemon has written an update timestamp;
     * otherwise it logs and leaves the URIs as they are.
     */
    private static void validateUri(Context context) {
        if (!validateUriforUnifiedDaemon(context)) { /* if none, need to check separated weather daemon case */
            Log.d(TAG, "validateUriforUnifiedDaemon(context) : False ");
            setURI4SeperatedWeatherDaemon(context);
            if (validateUriforSeperatedDaemon(context)) {
                Log.d(TAG, "URI validated~, It is System DB >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
                setDaemonVersion(WEATHER_DAEMON_VER_SYSTEM); /* to work as system db */
            } else { /* initialize without setting any valid URI */
                Log.d(TAG, "URI is something wrong. It means nothing");
            }
        } else {
            Log.d(TAG, "validateUriforUnifiedDaemon(context) : True ");
        }
    }
    
    /**
     * Returns sIsDaemonInstalled after a query on WEATHER_URI_WEATHERINFO. A non-null cursor, even
     * an empty one, counts as valid. A null cursor triggers one retry with 13' URIs chosen from
     * the installed widget. Any exception clears the flag. The cursor is closed in finally on
     * every path.
     */
    private static boolean validateUriforUnifiedDaemon(Context context) {
        Log.d(TAG, "Start URI(Unified) Validation Now ~!!! ");

        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();

        if (resolver != null) {
            try {
                cursor = resolver.query(WEATHER_URI_WEATHERINFO, null, null, null, null);
                Log.d(TAG, "validateUriforUnifiedDaemon.db result : "
                        + (cursor == null ? "NULL result" : cursor.getCount()));

                // The first cursor is null here, so reassigning the variable does not leave a
                // cursor unclosed.
                if (cursor == null) { /* retry with the URIs of 13' models */
                    if (setURI4UnifiedWeatherDaemon(context)) {
                        cursor = resolver.query(WEATHER_URI_WEATHERINFO, null,
                                null, null, null);
                        if(cursor != null) {
                            Log.d(TAG, "URI validated~, It is Local DB >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
                            sIsDaemonInstalled = true; /* local db */
                        } else {
                            Log.e(TAG, "URI validation failed~@@@@@@@@@@@@@@@@@@@@@@@@@@");
                        }
                    }
                } else {
                    Log.d(TAG, "URI validated~ >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
                    sIsDaemonInstalled = true;
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage(), e);
                sIsDaemonInstalled = false;
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
                sIsDaemonInstalled = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return sIsDaemonInstalled;
    }

    /**
     * Only when the 13' unified daemon package is reported as installed (result 1), maps the
     * installed widget package to provider name, profile and URIs. It returns false and leaves
     * every field untouched when no widget matches or the package check gives anything other than
     * 1.
     */
    private static boolean setURI4UnifiedWeatherDaemon(Context mContext) {
        boolean isSetCorrectly = false;
        
        int result = FunctionChecker.isPackageExist(mContext, WEATHER_2013_DAEMONAPP_OPEN);
        Log.d(TAG, "setURI4UnifiedWeatherDaemon.isPackageExist : " + result);
        if (result == 1) {
            String widget = FunctionChecker.isPackageInListExist(mContext, WEATHER_WIDGETS);
            Log.d(TAG, "setURI4UnifiedWeatherDaemon.isPackageInListExist : " + widget);
            /* Analyzing daemon database type with widget */
            if (WEATHER_2013_WIDGETAPP_KWEA.equals(widget)) {
                WEATHER_CP = WEATHER_CP_KOREA;
                WEATHER_CP_VER = WEATHER_13_KOREA;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.kweather.provider/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.kweather.provider/settings");
                isSetCorrectly = true;
            } else if (WEATHER_2013_WIDGETAPP_NWJP.equals(widget)) {
                WEATHER_CP = WEATHER_CP_JAPAN;
                WEATHER_CP_VER = WEATHER_13_JAPAN;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.weathernewsjp.provider/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.weathernewsjp.provider/settings");
                isSetCorrectly = true;
            } else if ((WEATHER_2013_WIDGETAPP_CHIN.equals(widget))
                    || (WEATHER_2013_WIDGETAPP_CHIN_2.equals(widget))) {
                WEATHER_CP = WEATHER_CP_CHINA;
                WEATHER_CP_VER = WEATHER_13_CHINA;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.cmaweather.provider/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.cmaweather.provider/settings");
                isSetCorrectly = true;
            } else if (WEATHER_2013_WIDGETAPP_ACCU.equals(widget)) {
                WEATHER_CP = WEATHER_CP_ACCU;
                WEATHER_CP_VER = WEATHER_13_OPEN;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/settings");
                isSetCorrectly = true;
            } else {
                Log.e(TAG, "(1) Cannot find the valid URIs ~!!!!!!!!! ");
            }
        }

        if (isSetCorrectly) {
            Log.d(TAG, "setURI4UnifiedWeatherDaemon.WEATHER_CP : " + WEATHER_CP);
            Log.d(TAG, "setURI4UnifiedWeatherDaemon.WEATHER_CP_VER : " + WEATHER_CP_VER);
            Log.d(TAG, "setURI4UnifiedWeatherDaemon.WEATHER_URI_WEATHERINFO : " + WEATHER_URI_WEATHERINFO);
            Log.d(TAG, "setURI4UnifiedWeatherDaemon.WEATHER_URI_SETTING : " + WEATHER_URI_SETTING);
        }

        return isSetCorrectly;
    }

    /**
     * A positive "aw_daemon_service_key_updated_time" in Settings.System, meaning the daemon has
     * stored an update, switches this class to system storage. The default -1 or a value of 0 only
     * clears sIsSystemDB, and the return is whatever sIsDaemonInstalled already held.
     */
    private static boolean validateUriforSeperatedDaemon(Context context) {
        long timeValue = android.provider.Settings.System.getLong(context.getContentResolver(), 
                "aw_daemon_service_key_updated_time", -1);
        Log.d(TAG, "Start URI(Seperated) Validation Now ~!!! (timeValue:" +  timeValue +")");
        
        if (timeValue > 0) {
            /* now it can be applied in system db */
            sIsSystemDB = true;
            sIsDaemonInstalled = true;
            WEATHER_DAEMON_VER = WEATHER_DAEMON_VER_SYSTEM;
        } else {
            sIsSystemDB = false;
        }
        
        return sIsDaemonInstalled;
    }

    /**
     * Maps the installed daemon package to 12' URIs and profile. If the 13' unified package is the
     * one found, no branch matches, an error is logged, and false is returned with the fields
     * unchanged.
     */
    private static boolean setURI4SeperatedWeatherDaemon(Context mContext) {
        boolean isSetCorrectly = false;
        String cp = FunctionChecker.isPackageInListExist(mContext, WEATHER_DAEMONS);
        Log.d(TAG, "setURI4SeperatedWeatherDaemon.isPackageExist : " + cp);
        if (cp != null) { /* daemon is found */
            if (cp.equals(WEATHER_2012_DAEMONAPP_ACCU)) {
                WEATHER_CP = WEATHER_CP_ACCU;
                WEATHER_CP_VER = WEATHER_12_OPEN;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/settings");
                isSetCorrectly = true;
            } else if (cp.equals(WEATHER_2012_DAEMONAPP_KWEA)) {
                WEATHER_CP = WEATHER_CP_KOREA;
                WEATHER_CP_VER = WEATHER_12_KOREA;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.kweather.provider/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.kweather.provider/settings");
                isSetCorrectly = true;
            } else if (cp.equals(WEATHER_2012_DAEMONAPP_CHIN)) {
                WEATHER_CP = WEATHER_CP_CHINA;
                WEATHER_CP_VER = WEATHER_12_CHINA;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.cmaweather/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.cmaweather/settings");
                isSetCorrectly = true;
            } else if (cp.equals(WEATHER_2012_DAEMONAPP_CHIN_C)) {
                WEATHER_CP = WEATHER_CP_CHINA_SEP;
                WEATHER_CP_VER = WEATHER_12_CHINA;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.sinaweather/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.sinaweather/settings");
                isSetCorrectly = true;
            } else if (cp.equals(WEATHER_2012_DAEMONAPP_NWJP)) {
                WEATHER_CP = WEATHER_CP_JAPAN;
                WEATHER_CP_VER = WEATHER_12_JAPAN;
                WEATHER_URI_WEATHERINFO = Uri.parse("content://com.sec.android.daemonapp.ap.weathernewsjp.provider/current_weatherinfo");
                WEATHER_URI_SETTING = Uri.parse("content://com.sec.android.daemonapp.ap.weathernewsjp.provider/settings");
                isSetCorrectly = true;
            } else {
                Log.e(TAG, "(2) Cannot find the valid URIs ~!!!!!!!!! ");
            }
        }

        if (isSetCorrectly) {
            Log.d(TAG, "setURI4SeperatedWeatherDaemon.WEATHER_CP : " + WEATHER_CP);
            Log.d(TAG, "setURI4SeperatedWeatherDaemon.WEATHER_CP_VER : " + WEATHER_CP_VER);
            Log.d(TAG, "setURI4SeperatedWeatherDaemon.WEATHER_URI_WEATHERINFO : " + WEATHER_URI_WEATHERINFO);
            Log.d(TAG, "setURI4SeperatedWeatherDaemon.WEATHER_URI_SETTING : " + WEATHER_URI_SETTING);
        }

        return isSetCorrectly;
    }


    /**
     * Picks the source of the current-location flag. Local storage reads only the provider. A 13'
     * profile on system storage returns true if either the provider or Settings.System has it on.
     * Any other profile uses Settings.System, except that when the sinaweather package is
     * installed the flag comes from whether a city name is stored.
     */
    public static boolean isUseCurrentLocationEnabled(Context context) {
        if (WEATHER_DAEMON_VER.equals(WEATHER_DAEMON_VER_LOCAL)) {
            Log.d(TAG, "isUseCurrentLocation - LocalDB // UnifiedDaemon 13 or 14 ");
            return isUseCurrentLocation4UnifiedDaemon(context);
                    
        } else if (WEATHER_CP_VER.equals(WEATHER_13_CHINA) 
                || WEATHER_CP_VER.equals(WEATHER_13_OPEN)
                || WEATHER_CP_VER.equals(WEATHER_13_KOREA)
                || WEATHER_CP_VER.equals(WEATHER_13_JAPAN)) {
            Log.d(TAG, "isUseCurrentLocation - UnifiedDaemon 13 & Need to check/ " + WEATHER_CP_VER);
            boolean isUseUniLoc = isUseCurrentLocation4UnifiedDaemon(context);
            boolean isUseSepLoc = isUseCurrentLocation4SeperatedDaemon(context);

            Log.d(TAG, "isUseUniLoc : " + isUseUniLoc + " // isUseSepLoc : " + isUseSepLoc);
            // Both sources are read before deciding, so both show up in the log line above.
            if(isUseUniLoc == false && isUseSepLoc == false) {
                return false;
            }
            return true;
        } else {
            Log.d(TAG, "isUseCurrentLocation - Seperated Daemon 12 / " + WEATHER_CP_VER);
            if (FunctionChecker.isPackageExist(context, WEATHER_2012_DAEMONAPP_CHIN_C) == 1) {
                Log.d(TAG, "Sina Weather - It doesn't have Use Current Location Category");
                return isLocationSelected(context);
                       
            } else {
                return isUseCurrentLocation4SeperatedDaemon(context);
            }
        }
    }

    /**
     * Reads the first row's CHECK_CURRENT_CITY_LOCATION column from the settings URI and returns
     * true only for 1. A null cursor, an empty result or an exception gives false.
     */
    private static boolean isUseCurrentLocation4UnifiedDaemon(Context context) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            try {
                cursor = resolver.query(WEATHER_URI_SETTING, new String[] {
                        Fields.CHECK_CURRENT_CITY_LOCATION
                }, null, null, null);
                Log.d(TAG, "isUseCurrentLocation4UnifiedDaemon.db result : "
                        + (cursor == null ? "NULL result" : cursor.getCount()));

                if (cursor != null && cursor.moveToFirst()) {
                    int currentLocation = cursor.getInt(0);
                    Log.d(TAG, "isUseCurrentLocation4UnifiedDaemon.currentLocation : " + currentLocation);
                    return currentLocation == 1;
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage(), e);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return false;

    }

    /**
     * True when Settings.System holds a non-empty city name. A null or empty string gives false,
     * because this daemon stores no current-location flag to read.
     */
    private static boolean isLocationSelected(Context context) {
        boolean valueExist = false;
        
        /* return true means the user has selected a certain location */
        String cityName = android.provider.Settings.System.getString(context.getContentResolver(),
                "aw_daemon_service_key_city_name");
        /* sina weather doesn't provide any string such like current location */
        if (cityName != null && cityName.length() > 0) {
            Log.d(TAG, "Selected City is : " + cityName + "     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            valueExist = true;
        
        } else {
            Log.e(TAG, "No Selected city by user  >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        
        return valueExist;
    }

    /**
     * An unset value defaults to 0, which gives false.
     */
    private static boolean isUseCurrentLocation4SeperatedDaemon(Context context) {
        int currentLocation = android.provider.Settings.System.getInt(context.getContentResolver(), 
                "aw_daemon_service_use_current_location", 0);
        
        return currentLocation == 1;
    }

    /**
     * Gives false when getWeatherSettings returns null, that is, when the resolver is null or the
     * query throws.
     */
    public static boolean isCentigrade(Context context) {
        final Settings settings = getWeatherSettings(context);
        return settings == null ? false : settings.isCentigrade();
    }

    /**
     * Returns the first settings row from the provider (column 0 current location, column 1
     * temperature scale, each true only when 1). If the cursor is null or empty, it builds the
     * values from Settings.System instead. Null is returned only when the resolver is null or an
     * exception is thrown.
     */
    public static Settings getWeatherSettings(Context context) {
        Settings settings = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        if(resolver != null) {
            try {
                cursor = resolver.query(
                        WEATHER_URI_SETTING, 
                        new String[] {
                                Fields.CHECK_CURRENT_CITY_LOCATION,
                                Fields.TEMP_UNIT
                        }, 
                        null, 
                        null, 
                        null);
    
                Log.d(TAG, 
                        "getWeatherSettings(" + WEATHER_URI_SETTING + ").db result : "
                        + (cursor == null ? "NULL result" : cursor.getCount()));
                if (cursor != null && cursor.moveToFirst()) {
                    settings = new Settings();
                    settings.mIsUseCurrentLocationEnabled = (cursor.getInt(0) == 1);
                    settings.mIsCentigrade = (cursor.getInt(1) == 1);
                    
                    Log.d(TAG, settings.toString());
                    return settings;
                } else {
                    Log.d(TAG, "getWeatherSettings(" + WEATHER_URI_SETTING + ").db result : SystemDB");
                    // Fall back to the values kept in the system settings
                    settings = new Settings();
                    settings.mIsUseCurrentLocationEnabled 
                            = android.provider.Settings.System.getInt(resolver, "aw_daemon_service_use_current_location", 0) == 1;
                    settings.mIsCentigrade 
                            = android.provider.Settings.System.getInt(resolver, "aw_daemon_service_key_temp_scale", 0x1) == 1;
                    return settings;
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage(), e);
                
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
                
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }    
        }
                
        return null;
    }

    /**
     * Uses the provider only, with no fallback to Settings.System. It gives true only when the
     * first row has current location 1 and scale 1. For example (1,1) gives true, while (1,0),
     * (0,1), no row or an exception give false.
     */
    public static boolean checkCentigradeFromLocalSettingTable(Context context) {
        boolean result = false;

        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            try {
                cursor = resolver.query(WEATHER_URI_SETTING, new String[] {
                        Fields.CHECK_CURRENT_CITY_LOCATION, Fields.TEMP_UNIT
                }, null, null, null);

                Log.d(TAG, "checkCentigradeFromLocalSettingTable.db result : "
                        + (cursor == null ? "NULL result" : cursor.getCount()));
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getInt(0) == 1) {
                        if (cursor.getInt(1) == 1) {
                            return true;
                        }
                        return false;
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage(), e);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Opens the daemon's settings screen in current-location mode. When
     * Environment.isMassPlatform() reports true, it only shows a toast. A missing activity is
     * logged and swallowed, so callers get no error.
     */
    public static void startSettingActivity(Context context, int flags) {
        try {
            if (Environment.isMassPlatform()) {
                Logger.d(TAG, "This model doesn't provide weather information");
                Toast.makeText(context, R.string.weather_not_support_for_heat, Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent(ACTION_SETTING);
                i.putExtra(EXTRA_KEY_SETTING_MODE, "" + SETTING_MODE_CURRENT_LOCATION);
                // The caller's flags are combined with CLEAR_TOP and SINGLE_TOP, so an existing
                // instance of the settings activity is reused rather than stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | flags | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    public static String getCpName() {
        return WEATHER_CP;
    }
    
    /**
     * True only for the four 13' profile strings; 12', 14' and unknown profiles give false.
     */
    public static boolean is13Devices() {
        return WEATHER_CP_VER.equals(WEATHER_13_CHINA)
                || WEATHER_CP_VER.equals(WEATHER_13_JAPAN)
                || WEATHER_CP_VER.equals(WEATHER_13_KOREA)
                || WEATHER_CP_VER.equals(WEATHER_13_OPEN);
    }

    /**
     * This is using 12 models
     *   return 12' daemon type for setting app // for 13 models - separated daemon
     */
    private static String getWeatherDaemonProvider(Context context) {
        // The first three packages map to Korea, China and Japan. Every other result, including
        // null, the sinaweather package and the unified 13' package, falls through to Accuweather.
        String cp = FunctionChecker.isPackageInListExist(context, WEATHER_DAEMONS);

        return WEATHER_2012_DAEMONAPP_KWEA.equals(cp) ? WEATHER_CP_KOREA :
                WEATHER_2012_DAEMONAPP_CHIN.equals(cp) ? WEATHER_CP_CHINA :
             WEATHER_2012_DAEMONAPP_NWJP.equals(cp) ? WEATHER_CP_JAPAN :
                    WEATHER_CP_ACCU;
    }

    /**
     * This is using 13 models
     *   return 13' daemon type for separated daemon
     */
    private static String getWeatherDaemonProvider2(Context context, String cp) {
        // Like getWeatherDaemonProvider, but the sinaweather package maps to the separated name
        // and a null package gives null instead of Accuweather.
        return cp != null ? WEATHER_2012_DAEMONAPP_KWEA.equals(cp) ? WEATHER_CP_KOREA :
                WEATHER_2012_DAEMONAPP_CHIN.equals(cp) ? WEATHER_CP_CHINA :
                    WEATHER_2012_DAEMONAPP_CHIN_C.equals(cp) ? WEATHER_CP_CHINA_SEP :
                 WEATHER_2012_DAEMONAPP_NWJP.equals(cp) ? WEATHER_CP_JAPAN :
                        WEATHER_CP_ACCU : null;
    }

    /**
     * This is using 13 models
     *   return 12' daemon type for separated daemon of 13 devices
     */
    private static String getWeatherDaemonCPType(String cp) {
        // Same mapping as getWeatherDaemonProvider2 without the null check, so null falls through
        // to Accuweather.
        return WEATHER_2012_DAEMONAPP_KWEA.equals(cp) ? WEATHER_CP_KOREA :
            WEATHER_2012_DAEMONAPP_CHIN.equals(cp) ? WEATHER_CP_CHINA :
                WEATHER_2012_DAEMONAPP_CHIN_C.equals(cp) ? WEATHER_CP_CHINA_SEP :
                    WEATHER_2012_DAEMONAPP_NWJP.equals(cp) ? WEATHER_CP_JAPAN :
                    WEATHER_CP_ACCU;
    }

    /**
     * Column names of the daemon's weather and settings tables. The settings queries read
     * CHECK_CURRENT_CITY_LOCATION and TEMP_SCALE by position, in that order.
     */
    public static final class Fields {
        public static final String WEATHER_ICON_NUM = "WEATHER_ICON_NUM";
        public static final String TODAY_ICON_NUM = "TODAY_ICON_NUM";
        public static final String TODAY_DATE = "TODAY_DATE";
        public static final String TEMP = "TODAY_TEMP";
        public static final String TODAY_HIGH_TEMP = "TODAY_HIGH_TEMP";
        public static final String TODAY_LOW_TEMP = "TODAY_LOW_TEMP";
        public static final String TODAY_SUNRISE_TIME = "TODAY_SUNRISE_TIME";
        public static final String TODAY_SUNSET_TIME = "TODAY_SUNSET_TIME";
        public static final String LOCATION = "LOCATION";
        public static final String ONEDAY_ICON_NUM = "ONEDAY_ICON_NUM";
        public static final String ONEDAY_HIGH_TEMP = "ONEDAY_HIGH_TEMP";
        public static final String ONEDAY_LOW_TEMP = "ONEDAY_LOW_TEMP";
        public static final String TWODAY_ICON_NUM = "TWODAY_ICON_NUM";
        public static final String TWODAY_HIGH_TEMP = "TWODAY_HIGH_TEMP";
        public static final String TWODAY_LOW_TEMP = "TWODAY_LOW_TEMP";
        public static final String THREEDAY_ICON_NUM = "THREEDAY_ICON_NUM";
        public static final String THREEDAY_HIGH_TEMP = "THREEDAY_HIGH_TEMP";
        public static final String THREEDAY_LOW_TEMP = "THREEDAY_LOW_TEMP";
        public static final String TEMP_UNIT = "TEMP_SCALE";
        public static final String UPDATE_DATE = "UPDATE_DATE";

        public static final String LOCALE = "LOCALE";
        public static final String TIMEZONE = "TIMEZONE";
        public static final String CITY_NAME = "NAME";
        public static final String CHECK_CURRENT_CITY_LOCATION = "CHECK_CURRENT_CITY_LOCATION";
        private Fields() {
        }

    }

    /**
     * Snapshot of the two flags as read at query time. The private constructor means only
     * getWeatherSettings creates instances, and the values do not follow later changes to the
     * daemon's settings.
     */
    public static final class Settings {
        private boolean mIsUseCurrentLocationEnabled;
        private boolean mIsCentigrade;

        private Settings() {
        }

        public boolean isUseCurrentLocationEnabled() {
            return mIsUseCurrentLocationEnabled;
        }

        public boolean isCentigrade() {
            return mIsCentigrade;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("currentLocation : ");
            sb.append(mIsUseCurrentLocationEnabled);
            sb.append(", ");
            sb.append("isCentigrade : ");
            sb.append(isCentigrade());
            return sb.toString();
        }
    }

    /**
     * Location identifier string for the current position, exposed to other classes; this class
     * does not read it.
     */
    public static final String CURRENT_LOCATION = "cityId:current";
}
