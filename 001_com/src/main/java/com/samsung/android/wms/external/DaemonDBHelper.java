/*
 * Reads weather values such as icon number, time zone, sunrise, sunset, locale and a
 * current-location setting from several external weather content providers through the context's
 * ContentResolver. Every public reader follows one pattern: return a default when the context is
 * null, probe the target URI with checkAcquireContentProviderClient, run a one-column or
 * two-column query, read only the first row, then close the cursor. Most readers select the row
 * whose Location equals CITYID_CURRENT_LOCATION, while the SINA readers select by a
 * caller-supplied NAME. No state is kept between calls, so the methods can be called in any order.
 */
package com.samsung.android.wms.external;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class DaemonDBHelper {
    public static final String PROVIDER_NAME = "com.sec.android.daemonapp.ap.accuweather.provider";
    public static final String KOR_PROVIDER_NAME = "com.sec.android.daemonapp.ap.kweather.provider";
    public static final String JPN_PROVIDER_NAME = "com.sec.android.daemonapp.ap.weathernewsjp.provider";
    public static final String CHN_PROVIDER_NAME = "com.sec.android.daemonapp.cmaweather.provider";
    public static final String SINA_PROVIDER_NAME = "com.sec.android.widgetapp.ap.hero.sinaweather";

    public static final Uri ACCU_SETTING_URI = Uri.parse("content://" + PROVIDER_NAME + "/settings");
    public static final Uri ACCU_WEATHERINFO_URI = Uri.parse("content://" + PROVIDER_NAME + "/weatherinfo");
    /**
     * Table read by the get_J_ icon, time zone, sunrise and sunset readers, while the get_K_
     * readers use ACCU_WEATHERINFO_URI on the same authority.
     */
    public static final Uri ACCU_CURREHT_WEATHERINFO_URI = Uri.parse("content://" + PROVIDER_NAME + "/current_weatherinfo");

    public static final Uri KOR_SETTING_URI = Uri.parse("content://" + KOR_PROVIDER_NAME + "/settings");
    public static final Uri KOR_CURREHT_WEATHERINFO_URI = Uri.parse("content://" + KOR_PROVIDER_NAME + "/current_weatherinfo");

    public static final Uri WEATHERNEWSJP_SETTING_URI = Uri.parse("content://" + JPN_PROVIDER_NAME + "/settings");
    public static final Uri WEATHERNEWSJP_CURRENT_WEATHERINFO_URI = Uri.parse("content://" + JPN_PROVIDER_NAME + "/current_weatherinfo");

    public static final Uri CMA_SETTING_URI = Uri.parse("content://" + CHN_PROVIDER_NAME + "/settings");
    public static final Uri CMA_CURRENT_WEATHERINFO_URI = Uri.parse("content://" + CHN_PROVIDER_NAME + "/current_weatherinfo");

    public static final Uri SINA_SETTING_URI = Uri.parse("content://" + SINA_PROVIDER_NAME + "/settings");
    /**
     * The SINA data table uses the "/details" path and is filtered by the NAME column rather than
     * by the current-location Location value.
     */
    public static final Uri SINA_CURRENT_WEATHERINFO_URI = Uri.parse("content://" + SINA_PROVIDER_NAME + "/details");

    /**
     * Column the settings readers fetch as a string and convert with Integer.parseInt, so a
     * non-numeric value yields 0.
     */
    public static final String COL_CHECK_CURRENT_CITY_LOCATION = "CHECK_CURRENT_CITY_LOCATION";

    /**
     * Projection column names; each reader asks for just one or two of them and reads them by
     * position (0 and 1), not by name.
     */
    public static final String COL_NAME = "NAME";
    public static final String COL_TODAY_ICON_NUM = "TODAY_ICON_NUM";
    public static final String COL_TODAY_ICON = "TODAY_ICON";
    public static final String COL_TODAY_ICON2 = "TODAY_ICON2";
    public static final String COL_TIMEZONE = "TIMEZONE";
    public static final String COL_TODAY_SUNRISE_TIME = "TODAY_SUNRISE_TIME";
    public static final String COL_TODAY_SUNSET_TIME = "TODAY_SUNSET_TIME";
    public static final String COL_LOCALE = "LOCALE";
    /**
     * Sentinel Location value that marks the current-location row; it is placed inside double
     * quotes in the selection, giving Location="cityId:current".
     */
    public static final String CITYID_CURRENT_LOCATION = "cityId:current";

    public static final String KEY_CITY_NAME = "aw_daemon_service_key_city_name";
    public static final String KEY_LOCALE = "aw_daemon_service_key_locale";
    public static final String KEY_TIME_ZONE = "aw_daemon_service_key_time_zone";
    public static final String KEY_SUNRISE_TIME = "aw_daemon_service_key_sunrise_time";
    public static final String KEY_SUNSET_TIME = "aw_daemon_service_key_sunset_time";
    public static final String KEY_ICON_NUM = "aw_daemon_service_key_icon_num";
    public static final String KEY_USE_CURRENT_LOCATION = "aw_daemon_service_use_current_location";


    /**
     * Returns true only when the ACCU weatherinfo table has a row whose Location equals cityName
     * and whose NAME in the first row is non-null and non-empty; any missing context, provider or
     * row gives false.
     */
    public static boolean isRegisteredCL(Context ctx, String cityName) {
        boolean exist = false;
        // A null context is logged and the method falls through to return false instead of
        // throwing.
        if (ctx == null) {
            Log.e("", "iRTCL: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            // Probes the provider first so the query is only issued when the authority can be
            // resolved; if the resolver is null or the probe fails, exist stays false.
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_WEATHERINFO_URI)) {
                // double embedded quotes so the value stays inside the quoted literal
                String str = String.format("Location=\"%s\"",
                        cityName == null ? null : cityName.replace("\"", "\"\""));
                // The whole condition is in the selection with no selection arguments; a null
                // cityName is formatted by String.format as the text null, so it matches
                // Location="null".
                Cursor c = cr.query(ACCU_WEATHERINFO_URI, new String[]{COL_NAME}, str, null, null);
                if (c != null) {
                    // moveToFirst is checked before reading, so an empty cursor counts as not
                    // registered; an empty string in NAME also counts as not registered.
                    exist = c.moveToFirst() && (c.getString(0) != null
                            && c.getString(0).length() > 0);
                    c.close();
                }
            }
        }
        return exist;
    }

    /**
     * Returns the CHECK_CURRENT_CITY_LOCATION setting of the ACCU provider as an int, or 0 when
     * the context, provider, cursor or row is missing or the value does not parse.
     */
    public static int getCheckCurrentCityLocation(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "gCCCL: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_SETTING_URI)) {
                // No selection is passed, so the first row of the settings table supplies the
                // value.
                Cursor c = cr.query(ACCU_SETTING_URI, new String[]{COL_CHECK_CURRENT_CITY_LOCATION}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        try {
                            // The stored string is parsed, for example "1" gives 1; a null or
                            // non-numeric value throws inside the try, the stack trace is printed
                            // and result keeps 0.
                            result = Integer.parseInt(c.getString(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The cursor is closed on every path that obtained one, whether or not a row
                    // was found.
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_ICON_NUM for the current-location row of ACCU_WEATHERINFO_URI, or 0 when
     * anything along the way is missing.
     */
    public static int get_K_TodayIconNum(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "K_TodayIconNum: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_WEATHERINFO_URI)) {
                // Selects the current-location row through the sentinel, giving the selection
                // Location="cityId:current".
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_WEATHERINFO_URI, new String[]{COL_TODAY_ICON_NUM}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        // Read with getInt, so the value is taken as stored without the parsing
                        // and catch used by the settings readers.
                        result = c.getInt(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns the TIMEZONE string of the current-location row, or "" when no row was read; once a
     * row is read, whatever getString yields is returned unchanged.
     */
    public static String get_K_TodayTimeZone(Context ctx) {
        String result = "";
        if (ctx == null) {
            // Null context is reported at debug level and the empty default is returned.
            Log.d("", "MSC K_TodayTimeZone: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_WEATHERINFO_URI, new String[]{COL_TIMEZONE}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Same lookup as get_K_TodayTimeZone but returns TODAY_SUNRISE_TIME, with "" when no row is
     * read.
     */
    public static String get_K_TodaySunRiseTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC K_TodaySunRiseTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_WEATHERINFO_URI, new String[]{COL_TODAY_SUNRISE_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Same lookup but returns TODAY_SUNSET_TIME, with "" when no row is read.
     */
    public static String get_K_TodaySunSetTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC K_TodaySunSetTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_WEATHERINFO_URI, new String[]{COL_TODAY_SUNSET_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns the LOCALE column of the current-location row from ACCU_WEATHERINFO_URI, defaulting
     * to "".
     */
    public static String get_K_Locale(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC K_Locale: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_WEATHERINFO_URI, new String[]{COL_LOCALE}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_ICON_NUM of the current-location row, taken from ACCU_CURREHT_WEATHERINFO_URI
     * (the current_weatherinfo table) rather than the weatherinfo table; 0 is the default.
     */
    public static int get_J_TodayIconNum(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "J_TodayIconNum: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            // The probe and the query use the same URI, so a failed probe skips the query and 0 is
            // returned.
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_CURREHT_WEATHERINFO_URI, new String[]{COL_TODAY_ICON_NUM}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getInt(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TIMEZONE from the ACCU current_weatherinfo current-location row, or "".
     */
    public static String get_J_TodayTimeZone(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_TodayTimeZone: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_CURREHT_WEATHERINFO_URI, new String[]{COL_TIMEZONE}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_SUNRISE_TIME from the ACCU current_weatherinfo current-location row, or "".
     */
    public static String get_J_TodaySunRiseTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_TodaySunRiseTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_CURREHT_WEATHERINFO_URI, new String[]{COL_TODAY_SUNRISE_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_SUNSET_TIME from the ACCU current_weatherinfo current-location row, or "".
     */
    public static String get_J_TodaySunSetTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_TodaySunSetTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, ACCU_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(ACCU_CURREHT_WEATHERINFO_URI, new String[]{COL_TODAY_SUNSET_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Same parse-to-int logic as getCheckCurrentCityLocation, applied to the first row of
     * KOR_SETTING_URI; parse failures are caught and leave 0.
     */
    public static int get_J_Kor_CheckCurrentCityLocation(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "J Kor CheckCL: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, KOR_SETTING_URI)) {
                Cursor c = cr.query(KOR_SETTING_URI, new String[]{COL_CHECK_CURRENT_CITY_LOCATION}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        try {
                            result = Integer.parseInt(c.getString(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_ICON_NUM of the current-location row on the KOR current_weatherinfo table, or
     * 0.
     */
    public static int get_J_KorTodayIconNum(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "J_KorTodayIconNum: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, KOR_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(KOR_CURREHT_WEATHERINFO_URI, new String[]{COL_TODAY_ICON_NUM}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getInt(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TIMEZONE of the KOR current-location row, or "" if no row was read.
     */
    public static String get_J_KorTodayTimeZone(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_KorTodayTimeZone: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, KOR_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(KOR_CURREHT_WEATHERINFO_URI, new String[]{COL_TIMEZONE}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_SUNRISE_TIME of the KOR current-location row, or "".
     */
    public static String get_J_KorTodaySunRiseTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_KorTodaySunRiseTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, KOR_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(KOR_CURREHT_WEATHERINFO_URI, new String[]{COL_TODAY_SUNRISE_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_SUNSET_TIME of the KOR current-location row, or "".
     */
    public static String get_J_KorTodaySunSetTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_KorTodaySunSetTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, KOR_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(KOR_CURREHT_WEATHERINFO_URI, new String[]{COL_TODAY_SUNSET_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Reads the LOCALE column of the current-location row from KOR_CURREHT_WEATHERINFO_URI,
     * returning "" when no row is read.
     */
    public static String get_J_Locale(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_Locale: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, KOR_CURREHT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(KOR_CURREHT_WEATHERINFO_URI, new String[]{COL_LOCALE}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Parses CHECK_CURRENT_CITY_LOCATION from the first row of CMA_SETTING_URI into an int, with 0
     * when it is missing or not numeric.
     */
    public static int get_J_CMA_CheckCurrentCityLocation(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "J CMA CheckCL: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, CMA_SETTING_URI)) {
                Cursor c = cr.query(CMA_SETTING_URI, new String[]{COL_CHECK_CURRENT_CITY_LOCATION}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        try {
                            result = Integer.parseInt(c.getString(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_ICON_NUM of the current-location row on the CMA current_weatherinfo table, or
     * 0.
     */
    public static int get_J_CMATodayIconNum(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "J_CMATodayIconNum: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, CMA_CURRENT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(CMA_CURRENT_WEATHERINFO_URI, new String[]{COL_TODAY_ICON_NUM}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getInt(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TIMEZONE of the CMA current-location row, or "".
     */
    public static String get_J_CMATodayTimeZone(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_CMATodayTimeZone: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, CMA_CURRENT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(CMA_CURRENT_WEATHERINFO_URI, new String[]{COL_TIMEZONE}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_SUNRISE_TIME of the CMA current-location row, or "".
     */
    public static String get_J_CMATodaySunRiseTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_CMATodaySunRiseTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, CMA_CURRENT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(CMA_CURRENT_WEATHERINFO_URI, new String[]{COL_TODAY_SUNRISE_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_SUNSET_TIME of the CMA current-location row, or "".
     */
    public static String get_J_CMATodaySunSetTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_CMATodaySunSetTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, CMA_CURRENT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(CMA_CURRENT_WEATHERINFO_URI, new String[]{COL_TODAY_SUNSET_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Parses CHECK_CURRENT_CITY_LOCATION from the first row of WEATHERNEWSJP_SETTING_URI, with 0
     * for a missing provider or row or an unparsable value.
     */
    public static int get_J_JP_CheckCurrentCityLocation(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "J JP CheckCL: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, WEATHERNEWSJP_SETTING_URI)) {
                Cursor c = cr.query(WEATHERNEWSJP_SETTING_URI, new String[]{COL_CHECK_CURRENT_CITY_LOCATION}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        try {
                            result = Integer.parseInt(c.getString(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_ICON_NUM of the current-location row on the WEATHERNEWSJP current_weatherinfo
     * table, or 0.
     */
    public static int get_J_JPTodayIconNum(Context ctx) {
        int result = 0;
        if (ctx == null) {
            Log.e("", "J_JPTodayIconNum: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, WEATHERNEWSJP_CURRENT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(WEATHERNEWSJP_CURRENT_WEATHERINFO_URI, new String[]{COL_TODAY_ICON_NUM}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getInt(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TIMEZONE of the WEATHERNEWSJP current-location row, or "".
     */
    public static String get_J_JPTodayTimeZone(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_JPTodayTimeZone: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, WEATHERNEWSJP_CURRENT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(WEATHERNEWSJP_CURRENT_WEATHERINFO_URI, new String[]{COL_TIMEZONE}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_SUNRISE_TIME of the WEATHERNEWSJP current-location row, or "".
     */
    public static String get_J_JPTodaySunRiseTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_JPTodaySunRiseTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, WEATHERNEWSJP_CURRENT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(WEATHERNEWSJP_CURRENT_WEATHERINFO_URI, new String[]{COL_TODAY_SUNRISE_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns TODAY_SUNSET_TIME of the WEATHERNEWSJP current-location row, or "".
     */
    public static String get_J_JPTodaySunSetTime(Context ctx) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC J_JPTodaySunSetTime: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, WEATHERNEWSJP_CURRENT_WEATHERINFO_URI)) {
                String str = String.format("Location=\"%s\"", CITYID_CURRENT_LOCATION);
                Cursor c = cr.query(WEATHERNEWSJP_CURRENT_WEATHERINFO_URI, new String[]{COL_TODAY_SUNSET_TIME}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Picks a day or night icon for the named city from the SINA details table: with isDay true it
     * returns TODAY_ICON, otherwise TODAY_ICON2 unless that is negative, in which case it falls
     * back to TODAY_ICON.
     */
    public static int get_S3_SINATodayIconNum(Context ctx, String cityName, boolean isDay) {
        // Both candidates start at 0, so when the cursor has no row the day and night choices both
        // return 0.
        int result1 = 0;
        int result2 = 0;
        int result = 0;
        if (ctx == null) {
            Log.e("", "S3_SINATodayIconNum: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, SINA_CURRENT_WEATHERINFO_URI)) {
                // double embedded quotes so the value stays inside the quoted literal
                String str = String.format("NAME=\"%s\"",
                        cityName == null ? null : cityName.replace("\"", "\"\""));
                // Reads two columns in one query: position 0 is TODAY_ICON and position 1 is
                // TODAY_ICON2.
                Cursor c = cr.query(SINA_CURRENT_WEATHERINFO_URI, new String[]{COL_TODAY_ICON, COL_TODAY_ICON2}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result1 = c.getInt(0);
                        result2 = c.getInt(1);
                    }
                    // Closing before the choice is fine because both values were already copied
                    // into ints.
                    c.close();
                    if (isDay) {
                        result = result1;
                    } else {
                        // Any value of -1 or below marks the night icon as absent; for example
                        // ICON=3 and ICON2=-1 at night give 3, while ICON2=5 gives 5.
                        if (result2 > -1) {
                            result = result2;
                        } else {
                            result = result1;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns TIMEZONE for the row whose NAME equals cityName in the SINA details table, or ""
     * when no row is read; a null cityName matches NAME="null".
     */
    public static String get_S3_SINATodayTimeZone(Context ctx, String cityName) {
        String result = "";
        if (ctx == null) {
            Log.d("", "MSC S3_SINATodayTimeZone: context is null");
        } else {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null && checkAcquireContentProviderClient(cr, SINA_CURRENT_WEATHERINFO_URI)) {
                // double embedded quotes so the value stays inside the quoted literal
                String str = String.format("NAME=\"%s\"",
                        cityName == null ? null : cityName.replace("\"", "\"\""));
                Cursor c = cr.query(SINA_CURRENT_WEATHERINFO_URI, new String[]{COL_TIMEZONE}, str, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                    }
                    c.close();

                }
            }
        }
        return result;
    }

    /**
     * Tests whether the provider behind uri can be reached by acquiring a client and releasing it
     * straight away; every reader calls it before querying, and it returns false when acquisition
     * yields null.
     */
    public static boolean checkAcquireContentProviderClient(ContentResolver cr, Uri uri) {
        boolean result = false;
        // Acquiring may start or bind the provider; no query is made through this client.
        ContentProviderClient cpc = cr.acquireContentProviderClient(uri);
        if (cpc != null) {
            result = true;
            // The client is released at once so the probe keeps no reference to the provider after
            // it returns.
            cpc.release();
        }
        return result;
    }
}
