/*
 * Converts the current-location weather saved by a separate daemon package into one small icon
 * code for display. getWeatherIcon uses the provider type string to choose a data source: the
 * DaemonDBHelper getters, or the aw_daemon_service_key_* system settings. For the J_ types,
 * isSystemOrLocal decides between the two by the daemon's installed version. The chosen source
 * supplies an icon number, time zone, sunrise, sunset and sometimes a locale; checkIsDayOrNight
 * turns the time values into a day flag, and a provider-specific mapper turns icon number and flag
 * into the result. The mappers are switch tables or scans of the two static group arrays, and
 * nothing is written to shared state.
 */
package com.samsung.android.wms.external;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class ConvertWeatherUtil {

    /**
     * Provider type keys matched against cpType in getWeatherIcon. S3_ types other than Sina read
     * only system settings; Sina takes the city name from settings and then queries DaemonDBHelper
     * with it.
     */
    public static final String S3_ACCUWEATHER = "2012_Open";
    public static final String S3_KWEATHER = "2012_Korea";
    public static final String S3_SINAWEATHER = "2012_China";
    public static final String S3_WEATHERNEWSJP = "2012_Japan";

    /**
     * Daemon version at or above which the J_ACCUWEATHER path reads DaemonDBHelper instead of
     * system settings; isSystemOrLocal compares it as the decimal written here, not as the float's
     * binary value.
     */
    private static final float OPEN_SYSTEMDB_APPLY_DAEMON_VERSION = 131101.02f;
	/**
	 * Each J_ type picks its source through isSystemOrLocal. J_ACCUWEATHER shares the location
	 * check getCheckCurrentCityLocation with the K_ group, while the other J_ types use their own
	 * check getters.
	 */
	public static final String J_ACCUWEATHER = "2013_Open";

    public static final String J_KWEATHER = "2013_Korea";
    public static final String J_CMAWEATHER = "2013_China";
    public static final String J_WEATHERNEWSJP = "2013_Japan";
    /**
     * Version threshold shared by J_KWEATHER, J_CMAWEATHER and J_WEATHERNEWSJP.
     */
    private static final float KOR_CHN_JP_SYSTEMDB_APPLY_DAEMON_VERSION = 131104.02f;

    /**
     * K_ types always read DaemonDBHelper, with no version check.
     */
    public static final String K_ACCUWEATHER = "2014_Open";
    public static final String K_KWEATHER = "2014_Korea";
    public static final String K_CMAWEATHER = "2014_China";
    public static final String K_WEATHERNEWSJP = "2014_Japan";
    /**
     * Package whose installed versionName isSystemOrLocal compares against the two thresholds
     * above.
     */
    public static final String DAEMON_PACKAGE_NAME = "com.sec.android.daemonapp";

    /**
     * Lookup for Sina icon numbers: the row index is the returned icon code, and the row lists the
     * input numbers that map to it. Rows holding only -1 are placeholders that no non-negative
     * input can match. convertImageGroup_Main stops at the first match, so a number listed in two
     * rows would take the lower row. For example, input 33 sits in row 6 and yields 6.
     */
    private static int[][] iconGroups_Main = {{-1},//0
            {14},//1
            {23},//2
            {7},//3
            {31, 20, 27},//4
            {10, 18, 11, 34, 13},//5
            {32, 33, 5},//6
            {25},//7
            {9},//8

            {30, 3, 17},//9
            {-1},//10
            {19, 36, 37, 26},//11
            {1, 38, 4, 39},//12
            {6, 35, 24},//13
            {-1},//14
            {-1},//15
            {-1},//16
            {-1},//17
            {-1},//18
            {-1},//19
            {-1},//20
            {2, 28, 29},//21
            {8, 12, 15, 21, 22, 16}//22
    };


    /**
     * Lookup for WeatherNews icon numbers: convertIconArray returns the index (0 to 9) of the
     * first row containing the number, and getWeatherInfoIconForWeatherNews switches on that
     * index. The repeated entries inside row 6 change nothing because the scan returns on the
     * first hit. For example, 300 is in row 3.
     */
    private static int[][] iconGroups_Main_Weather = {
            {100, 123, 124, 130, 131, 500, 600},    //0
            {101, 132, 110, 111, 201, 223, 210, 211, 552, 562, 572, 582},    //1
            {200, 209, 231},    //2
            {300, 304, 306, 308, 328, 329, 350, 850, 873, 883, 853, 863},    //3
            {102, 103, 106, 107, 108, 120, 121, 140, 112, 113, 114, 118, 119, 122, 125, 126, 127, 128, 129,
                    202, 203, 206, 207, 208, 220, 221, 240, 212, 213, 214, 218, 219, 222, 224, 225, 226, 227,
                    301, 311, 316, 320, 323, 324, 325, 302, 313, 317, 321, 553, 558, 563, 568, 573, 583,
                    851, 855, 861, 865, 871, 881},    //4
            {340, 400, 405, 406, 407, 425, 426, 427, 450, 204, 205, 250, 260, 270, 215, 281, 216, 217,
                    228, 229, 230, 402, 371, 413, 421},    //5
            {104, 105, 160, 170, 115, 116, 117, 181, 401, 361, 411, 420, 104, 105, 160, 170, 115, 116, 117,
                    181, 404, 361, 411, 420},    //6
            {303, 309, 322, 314, 315, 326, 327, 403, 409, 414, 422, 423, 424, 874, 884, 854, 864},    //7
            {430},    //8
            {550}, //9
    };

    /**
     * Returns -1 when the provider's "use current location" flag is not 1. For an unrecognised
     * cpType no branch runs and no mapper matches, so it returns 0. In every other case the value
     * comes from the provider's mapper, with the day flag taken from checkIsDayOrNight.
     */
    public static int getWeatherIcon(Context ctx, String cpType) {
        boolean isDay;
        int todayIconNum = 0;
        String timezone = null;
        String sunrise = null;
        String sunset = null;
        int convertweatherIcon = 0;
        String locale = null;

        // All four K_ types read DaemonDBHelper unconditionally; only K_KWEATHER also reads a
        // locale, which changes the default sunrise and sunset used when those times are missing.
        if (cpType.equals(K_ACCUWEATHER) || cpType.equals(K_KWEATHER) || cpType.equals(K_CMAWEATHER)
                || cpType.equals(K_WEATHERNEWSJP)) {
            // A location flag other than 1 means no current-city weather to show; -1 is returned
            // before anything else is read.
            if (DaemonDBHelper.getCheckCurrentCityLocation(ctx) != 1) return -1;

            todayIconNum = DaemonDBHelper.get_K_TodayIconNum(ctx);
            timezone = DaemonDBHelper.get_K_TodayTimeZone(ctx);
            sunrise = DaemonDBHelper.get_K_TodaySunRiseTime(ctx);
            sunset = DaemonDBHelper.get_K_TodaySunSetTime(ctx);
            if(cpType.equals(K_KWEATHER)) {
            	locale = DaemonDBHelper.get_K_Locale(ctx);
            }
        }
		else if (cpType.equals(J_ACCUWEATHER)) {
            if(DaemonDBHelper.getCheckCurrentCityLocation(ctx) != 1) return -1;


            // True means the daemon is new enough that its data lives in the helper's store;
            // otherwise the same values are taken from system settings.
            if (isSystemOrLocal(ctx, OPEN_SYSTEMDB_APPLY_DAEMON_VERSION)) {

                // from db
                todayIconNum = DaemonDBHelper.get_J_TodayIconNum(ctx);
                timezone = DaemonDBHelper.get_J_TodayTimeZone(ctx);
                sunrise = DaemonDBHelper.get_J_TodaySunRiseTime(ctx);
                sunset = DaemonDBHelper.get_J_TodaySunSetTime(ctx);
            } else {

                // from system setting
                todayIconNum = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                        "aw_daemon_service_key_icon_num", 0);
                // Settings.System.getString returns null for an absent key; checkIsDayOrNight
                // treats a null time zone as the device default and a null sunrise or sunset as a
                // seasonal default.
                timezone = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_time_zone");
                sunrise = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunrise_time");
                sunset = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunset_time");
            }


        } else if (cpType.equals(J_KWEATHER)) {
            // J_KWEATHER has its own location flag getter rather than the shared one used by
            // J_ACCUWEATHER and the K_ types.
            if (DaemonDBHelper.get_J_Kor_CheckCurrentCityLocation(ctx) != 1) return -1;

            // J_KWEATHER is the only J_ type that also reads a locale, in both the DB and the
            // settings branches.
            if (isSystemOrLocal(ctx, KOR_CHN_JP_SYSTEMDB_APPLY_DAEMON_VERSION)) {

                // from db
                todayIconNum = DaemonDBHelper.get_J_KorTodayIconNum(ctx);
                timezone = DaemonDBHelper.get_J_KorTodayTimeZone(ctx);
                sunrise = DaemonDBHelper.get_J_KorTodaySunRiseTime(ctx);
                sunset = DaemonDBHelper.get_J_KorTodaySunSetTime(ctx);
                locale = DaemonDBHelper.get_J_Locale(ctx);
            } else {

                // from system setting
                todayIconNum = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                        "aw_daemon_service_key_icon_num", 0);
                timezone = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_time_zone");
                sunrise = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunrise_time");
                sunset = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunset_time");

                // The locale is passed to checkIsDayOrNight, where a null value or "korea" selects
                // month-dependent default sunrise and sunset hours.
                locale = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_locale");

            }
        } else if (cpType.equals(J_CMAWEATHER)) {
            // Same pattern as J_KWEATHER, with its own location flag and no locale.
            if (DaemonDBHelper.get_J_CMA_CheckCurrentCityLocation(ctx) != 1) return -1;

            if (isSystemOrLocal(ctx, KOR_CHN_JP_SYSTEMDB_APPLY_DAEMON_VERSION)) {

                // from db
                todayIconNum = DaemonDBHelper.get_J_CMATodayIconNum(ctx);
                timezone = DaemonDBHelper.get_J_CMATodayTimeZone(ctx);
                sunrise = DaemonDBHelper.get_J_CMATodaySunRiseTime(ctx);
                sunset = DaemonDBHelper.get_J_CMATodaySunSetTime(ctx);
            } else {

                // from system setting
                todayIconNum = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                        "aw_daemon_service_key_icon_num", 0);
                timezone = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_time_zone");
                sunrise = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunrise_time");
                sunset = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunset_time");
            }

        } else if (cpType.equals(J_WEATHERNEWSJP)) {
            // Same pattern for J_WEATHERNEWSJP, again with its own location flag and no locale.
            if (DaemonDBHelper.get_J_JP_CheckCurrentCityLocation(ctx) != 1) return -1;

            if (isSystemOrLocal(ctx, KOR_CHN_JP_SYSTEMDB_APPLY_DAEMON_VERSION)) {

                // from db
                todayIconNum = DaemonDBHelper.get_J_JPTodayIconNum(ctx);
                timezone = DaemonDBHelper.get_J_JPTodayTimeZone(ctx);
                sunrise = DaemonDBHelper.get_J_JPTodaySunRiseTime(ctx);
                sunset = DaemonDBHelper.get_J_JPTodaySunSetTime(ctx);
            } else {

                // from system setting
                todayIconNum = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                        "aw_daemon_service_key_icon_num", 0);
                timezone = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_time_zone");
                sunrise = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunrise_time");
                sunset = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunset_time");
            }

        } else if (cpType.equals(S3_ACCUWEATHER) || cpType.equals(S3_KWEATHER)
                || cpType.equals(S3_WEATHERNEWSJP)) {
            // S3_ types keep the location switch in system settings; a missing key reads as 0 and
            // so returns -1.
            int useLocationUpdate = android.provider.Settings.System.getInt(
                    ctx.getContentResolver(), "aw_daemon_service_use_current_location", 0);

            if (useLocationUpdate != 1) {
                return -1;

            } else {
                todayIconNum = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                        "aw_daemon_service_key_icon_num", 0);
                timezone = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_time_zone");
                sunrise = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunrise_time");
                sunset = android.provider.Settings.System.getString(ctx.getContentResolver(),
                        "aw_daemon_service_key_sunset_time");

                // Only S3_KWEATHER among the S3_ types reads the locale setting.
                if (cpType.equals(S3_KWEATHER)) {
                    locale = android.provider.Settings.System.getString(ctx.getContentResolver(),
                            "aw_daemon_service_key_locale");
                }

            }

        } else if (cpType.equals(S3_SINAWEATHER)) {
            // Sina data is looked up per city, so a null, empty or single-space city name means
            // nothing can be shown and -1 is returned.
            String cityname = android.provider.Settings.System.getString(ctx.getContentResolver(),
                    "aw_daemon_service_key_city_name");
            if (cityname == null || "".equals(cityname) || " ".equals(cityname)) return -1;
            // Sina supplies no sunrise or sunset, so both stay null and checkIsDayOrNight falls
            // back to its default hours for the time zone's current month.
            sunrise = null;
            sunset = null;

            timezone = DaemonDBHelper.get_S3_SINATodayTimeZone(ctx, cityname);
            // The day flag is needed before the icon number can be fetched, because the Sina
            // getter takes it as an argument.
            isDay = ConvertWeatherUtil.checkIsDayOrNight(timezone, sunrise, sunset, null);

            todayIconNum = DaemonDBHelper.get_S3_SINATodayIconNum(ctx, cityname, isDay);
        }

        // Recomputed for every provider; for Sina the inputs are the same as at the earlier call,
        // because locale stays null on that path.
        isDay = ConvertWeatherUtil.checkIsDayOrNight(timezone, sunrise, sunset, locale);
        if (cpType != null) {
            // Each provider family has its own numbering, so the raw icon number is meaningful
            // only to the mapper chosen here. K_ACCUWEATHER uses the RI variant, which differs
            // from getWeatherInfoIcon in splitting 14, 17 and 21 by day and night and in sending
            // 20 to 10.
            if (cpType.equals(S3_ACCUWEATHER) || cpType.equals(J_ACCUWEATHER)) {
                convertweatherIcon = ConvertWeatherUtil.getWeatherInfoIcon(todayIconNum, isDay);

            } else if (cpType.equals(S3_KWEATHER) || cpType.equals(J_KWEATHER) || cpType.equals(K_KWEATHER)) {
                convertweatherIcon = ConvertWeatherUtil.getKWeatherInfoIcon(todayIconNum, isDay);

            } else if (cpType.equals(S3_SINAWEATHER)) {
                convertweatherIcon = ConvertWeatherUtil.getWeatherInfoIconForSina(todayIconNum,
                        isDay);

            } else if (cpType.equals(K_WEATHERNEWSJP) || cpType.equals(J_WEATHERNEWSJP)
                    || cpType.equals(S3_WEATHERNEWSJP)) {
                convertweatherIcon = ConvertWeatherUtil.getWeatherInfoIconForWeatherNews(todayIconNum,
                        isDay);

            } else if (cpType.equals(J_CMAWEATHER) || cpType.equals(K_CMAWEATHER)) {
                convertweatherIcon = ConvertWeatherUtil.getWeatherInfoIconForCMA(todayIconNum, isDay);
            } else if (cpType.equals(K_ACCUWEATHER)) {
                convertweatherIcon = ConvertWeatherUtil.getWeatherInfoIconRI(todayIconNum,
                        isDay);
            }
        }

        Log.d("", "MSC cpType : " + cpType + ", ConvertWeatehricon : " + convertweatherIcon);
        // Callers can treat -1 as "no current location" and any other value as an icon code.
        return convertweatherIcon;
    }

    /**
     * Maps a Korean-provider icon number from 1 to 40 to an icon code through the switch below.
     * Only inputs 1, 2, 5 and 6 depend on isDay, giving the pairs 1/18 and 2/19. Any other number,
     * such as 0, keeps the initial 1 and logs an error line.
     */
    public static int getKWeatherInfoIcon(int weatherIconNum, boolean isDay) {
        int WI_Weatherinfoicon = 1;
        Log.d("", "MSC kweatherIconNum: " + weatherIconNum + ", isDay: " + isDay);
        switch (weatherIconNum) {
            case 1: {
                if (isDay) {
                    WI_Weatherinfoicon = 1;

                } else {
                    WI_Weatherinfoicon = 18;
                }
            }
            break;

            case 2:
            case 5:
            case 6: {
                if (isDay) {
                    WI_Weatherinfoicon = 2;

                } else {
                    WI_Weatherinfoicon = 19;
                }
            }
            break;

            case 3:
            case 4: {
                WI_Weatherinfoicon = 3;

            }
            break;

            case 7:
            case 8:
            case 9: {
                WI_Weatherinfoicon = 6;

            }
            break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                WI_Weatherinfoicon = 4;

            }
            break;

            case 15:
            case 16:
            case 17: {
                WI_Weatherinfoicon = 7;

            }
            break;

            case 18:
            case 19:
            case 20:
            case 21:
            case 22: {
                WI_Weatherinfoicon = 12;

            }
            break;

            case 23:
            case 24:
            case 25: {
                WI_Weatherinfoicon = 11;

            }
            break;

            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38: {
                WI_Weatherinfoicon = 13;

            }
            break;

            case 39: {
                WI_Weatherinfoicon = 8;

            }
            break;

            case 40: {
                WI_Weatherinfoicon = 5;

            }
            break;


            default:
                Log.d("", "MSC gWII is E");
                break;
        }

        return WI_Weatherinfoicon;
    }


    /**
     * Maps an AccuWeather-style icon number to an icon code. Inputs 1–5 and 33–37 give the pairs
     * 1/18 and 2/19 by day flag; all other listed inputs ignore isDay. Numbers with no case, such
     * as 9, 10, 27 or 28, return the initial 1 after an error log.
     */
    public static int getWeatherInfoIcon(int todayIconNum, boolean isDay) {
        Log.d("", "MSC todayIconNum: " + todayIconNum + ", isDay: " + isDay);
        int WI_Weatherinfoicon = 1;
        switch (todayIconNum) {

            case 1:
            case 2: {
                if (isDay) {
                    WI_Weatherinfoicon = 1;

                } else {
                    WI_Weatherinfoicon = 18;
                }
            }
            break;

            case 3:
            case 4:
            case 5: {
                if (isDay) {
                    WI_Weatherinfoicon = 2;

                } else {
                    WI_Weatherinfoicon = 19;
                }
            }
            break;

            case 6:
            case 7:
            case 8:
            case 38: {
                WI_Weatherinfoicon = 3;

            }
            break;

            // A single input, 11, is the only one that yields 5.
            case 11: {
                WI_Weatherinfoicon = 5;

            }
            break;

            case 12:
            case 13:
            case 39:
            case 40: {
                WI_Weatherinfoicon = 6;

            }
            break;

            case 14: {
                WI_Weatherinfoicon = 7;

            }
            break;

            case 15:
            case 41:
            case 42: {
                WI_Weatherinfoicon = 8;

            }
            break;

            case 16:
            case 17: {
                WI_Weatherinfoicon = 9;

            }
            break;

            case 18: {
                WI_Weatherinfoicon = 4;

            }
            break;

            case 19:
            case 43: {
                WI_Weatherinfoicon = 10;

            }
            break;

            case 20:
            case 21: {
                WI_Weatherinfoicon = 11;

            }
            break;

            case 22:
            case 23:
            case 44: {
                WI_Weatherinfoicon = 12;

            }
            break;

            case 24:
            case 25:
            case 26: {
                WI_Weatherinfoicon = 14;

            }
            break;

            case 29: {
                WI_Weatherinfoicon = 13;

            }
            break;

            case 30: {
                WI_Weatherinfoicon = 15;

            }
            break;

            case 31: {
                WI_Weatherinfoicon = 16;

            }
            break;

            case 32: {
                WI_Weatherinfoicon = 17;

            }
            break;

            // 33–37 repeat the day/night pairs of 1–5, so both ranges give the same icon codes.
            case 33:
            case 34: {
                if (isDay) {
                    WI_Weatherinfoicon = 1;

                } else {
                    WI_Weatherinfoicon = 18;
                }
            }
            break;

            case 35:
            case 36:
            case 37: {
                if (isDay) {
                    WI_Weatherinfoicon = 2;

                } else {
                    WI_Weatherinfoicon = 19;
                }
            }
            break;

            default:
                Log.d("", "MSC gWII is E");
                break;
        }

        return WI_Weatherinfoicon;
    }

    /**
     * Same table as getWeatherInfoIcon with three extra day/night splits: 14 gives 7 or 6, 17
     * gives 9 or 8, and 21 gives 11 or 10. In addition, 20 goes to 10 here instead of 11. Unlisted
     * numbers return 1.
     */
    public static int getWeatherInfoIconRI(int todayIconNum, boolean isDay) {
        Log.d("", "MSC RI TodayIconNum: " + todayIconNum + ", isDay: " + isDay);
        int WI_Weatherinfoicon = 1;
        switch (todayIconNum) {

            case 1:
            case 2: {
                if (isDay) {
                    WI_Weatherinfoicon = 1;
                } else {
                    WI_Weatherinfoicon = 18;
                }
            }
            break;

            case 3:
            case 4:
            case 5: {
                if (isDay) {
                    WI_Weatherinfoicon = 2;
                } else {
                    WI_Weatherinfoicon = 19;
                }
            }
            break;

            case 6:
            case 7:
            case 8:
            case 38: {
                WI_Weatherinfoicon = 3;

            }
            break;

            case 11: {
                WI_Weatherinfoicon = 5;

            }
            break;

            case 12:
            case 13:
            case 40:
            case 39: {
                WI_Weatherinfoicon = 6;

            }
            break;

            // At night this falls back to the code used for 12, 13, 39 and 40.
            case 14: {
                if (isDay) {
                    WI_Weatherinfoicon = 7;
                } else {
                    WI_Weatherinfoicon = 6;
                }
            }
            break;

            case 15:
            case 16:
            case 42:
            case 41: {
                WI_Weatherinfoicon = 8;

            }
            break;

            case 17: {
                if (isDay) {
                    WI_Weatherinfoicon = 9;
                } else {
                    WI_Weatherinfoicon = 8;
                }
            }
            break;

            case 18: {
                WI_Weatherinfoicon = 4;

            }
            break;

            // 20 joins 19 and 43 here, whereas getWeatherInfoIcon groups 20 with 21.
            case 19:
            case 20:
            case 43: {
                WI_Weatherinfoicon = 10;

            }
            break;

            case 21: {
                if (isDay) {
                    WI_Weatherinfoicon = 11;
                } else {
                    WI_Weatherinfoicon = 10;
                }
            }
            break;

            case 22:
            case 23:
            case 44: {
                WI_Weatherinfoicon = 12;

            }
            break;

            case 24:
            case 25:
            case 26: {
                WI_Weatherinfoicon = 14;

            }
            break;

            case 29: {
                WI_Weatherinfoicon = 13;

            }
            break;

            case 30: {
                WI_Weatherinfoicon = 15;

            }
            break;

            case 31: {
                WI_Weatherinfoicon = 16;

            }
            break;

            case 32: {
                WI_Weatherinfoicon = 17;

            }
            break;

            case 33:
            case 34: {
                if (isDay) {
                    WI_Weatherinfoicon = 1;

                } else {
                    WI_Weatherinfoicon = 18;
                }
            }
            break;

            case 35:
            case 36:
            case 37: {
                if (isDay) {
                    WI_Weatherinfoicon = 2;

                } else {
                    WI_Weatherinfoicon = 19;
                }
            }
            break;

            default:
                Log.d("", "MSC gWII is E");
                break;
        }

        return WI_Weatherinfoicon;
    }


    /**
     * The Sina mapping is fully table-driven through iconGroups_Main.
     */
    public static int getWeatherInfoIconForSina(int weatherIconNum, boolean isDay) {

        return convertImageGroup_Main(weatherIconNum, isDay);

    }


    /**
     * Scans iconGroups_Main row by row and returns the index of the first row containing icon. By
     * day the index is returned as is; by night it goes through convertImagetGroup_DayorNight. A
     * number found in no row returns 0. Example: 14 lies in row 1, giving 1 by day and 18 by
     * night.
     */
    public static int convertImageGroup_Main(int icon, boolean daNi) {
        int result = 0;

        Log.d("", "MSC convert icon : " + icon + " d or n : " + daNi);
        for (int i = 0; i < iconGroups_Main.length; i++) {
            for (int j = 0; j < iconGroups_Main[i].length; j++) {
                if (iconGroups_Main[i][j] == icon) {
                    if (daNi) {
                        result = i;
                    } else {

                        result = convertImagetGroup_DayorNight(icon, i);
                    }
                    return result;

                }
            }
        }
        return result;
    }

    /**
     * Only the inputs 14 and 23, which are the sole members of rows 1 and 2, have night codes (18
     * and 19). Every other icon keeps its group number, so for example 32 in row 6 returns 6 at
     * night too.
     */
    public static int convertImagetGroup_DayorNight(int icon, int imageGroupNum) {
        int imageGroup_Night = imageGroupNum;

        switch (icon) {

            case 14: {
                imageGroup_Night = 18;
                break;
            }

            case 23: {
                imageGroup_Night = 19;
                break;
            }
        }
        return imageGroup_Night;
    }

    /**
     * Two-stage mapping: convertIconArray reduces the provider number to a row index from 0 to 9,
     * and this switch turns the row into an icon code. Rows 0, 1, 4, 6 and 9 depend on isDay.
     */
    public static int getWeatherInfoIconForWeatherNews(int weatherIconNum, boolean isDay) {

        Log.d("", "MSC weatherIconNum: " + weatherIconNum + ", isDay: " + isDay);

        int WI_Weatherinfoicon = 1;
        // A number found in no row gives -1, which lands in the default case and is drawn like row
        // 0.
        int convertNum = convertIconArray(weatherIconNum);
        switch (convertNum) {

            case 0: {
                if (isDay) {
                    WI_Weatherinfoicon = 1;

                } else {
                    WI_Weatherinfoicon = 18;
                }
            }
            break;

            case 1: {
                if (isDay) {
                    WI_Weatherinfoicon = 2;
                } else {
                    WI_Weatherinfoicon = 19;
                }
            }
            break;

            case 2: {
                WI_Weatherinfoicon = 3;
            }
            break;

            case 3: {

                WI_Weatherinfoicon = 6;
            }
            break;

            // Example: 202 is in row 4, giving 7 by day and 6 by night.
            case 4: {
                if (isDay) {
                    WI_Weatherinfoicon = 7;
                } else {
                    WI_Weatherinfoicon = 6;
                }

            }
            break;

            case 5: {
                WI_Weatherinfoicon = 10;

            }
            break;

            case 6: {
                if (isDay) {
                    WI_Weatherinfoicon = 11;
                } else {
                    WI_Weatherinfoicon = 12;
                }

            }
            break;

            case 7: {
                WI_Weatherinfoicon = 13;
            }
            break;

            case 8: {
                WI_Weatherinfoicon = 14;
            }
            break;

            // Row 9 holds only 550. By night it shares code 18 with row 0 instead of having its
            // own night code.
            case 9: {
                if (isDay) {
                    WI_Weatherinfoicon = 15;
                } else {
                    WI_Weatherinfoicon = 18;
                }

            }
            break;

            default: {
                if (isDay) {
                    WI_Weatherinfoicon = 1;

                } else {
                    WI_Weatherinfoicon = 18;
                }
                break;
            }
        }
        return WI_Weatherinfoicon;
    }

    /**
     * Maps a CMA weather number, 0 to 31 or 53, straight through the switch. Only 0 and 2 depend
     * on isDay. This mapper returns 20, 21 and 22, while among the other mappers only the Sina
     * table reaches 21 and 22. Unlisted numbers return 1 at any time of day without a log line.
     */
    public static int getWeatherInfoIconForCMA(int weatherIconNum, boolean isDay) {

        Log.d("", "MSC weatherIconNum: " + weatherIconNum + ", isDay: " + isDay);

        int WI_Weatherinfoicon = 1;
        switch (weatherIconNum) {

            case 0: {
                if (isDay) {
                    WI_Weatherinfoicon = 1;
                } else {
                    WI_Weatherinfoicon = 18;
                }
            }
            break;

            case 1: {
                WI_Weatherinfoicon = 3;
            }
            break;

            case 2: {
                if (isDay) {
                    WI_Weatherinfoicon = 2;
                } else {
                    WI_Weatherinfoicon = 19;
                }
            }
            break;

            case 3: {
                WI_Weatherinfoicon = 7;
            }
            break;

            case 4: {
                WI_Weatherinfoicon = 8;
            }
            break;

            case 5: {
                WI_Weatherinfoicon = 20;
            }
            break;

            case 6:
            case 19: {
                WI_Weatherinfoicon = 13;
            }
            break;

            case 7:
            case 8:
            case 21: {
                WI_Weatherinfoicon = 4;
            }
            break;

            case 9:
            case 22:
            case 23: {
                WI_Weatherinfoicon = 21;
            }
            break;

            case 10:
            case 11:
            case 12:
            case 24:
            case 25: {
                WI_Weatherinfoicon = 6;
            }
            break;

            case 13: {
                WI_Weatherinfoicon = 11;
            }
            break;

            case 14:
            case 15:
            case 26: {
                WI_Weatherinfoicon = 10;
            }
            break;

            case 16:
            case 27:
            case 28: {
                WI_Weatherinfoicon = 12;
            }
            break;

            case 17: {
                WI_Weatherinfoicon = 14;
            }
            break;

            case 18:
            case 53: {
                WI_Weatherinfoicon = 5;
            }
            break;

            case 20:
            case 29:
            case 30:
            case 31: {
                WI_Weatherinfoicon = 22;
            }
            break;

            // Unlike the other switch mappers, the default here logs nothing and ignores isDay.
            default: {
                WI_Weatherinfoicon = 1;
                break;
            }
        }

        return WI_Weatherinfoicon;
    }

    /**
     * Parses "H:MM" or "H:MM am/pm" into {hour, minute}. The hour is the text before the first
     * colon, plus 12 if "pm" or "PM" appears anywhere in the string. The minute is the text after
     * the colon, cut at the first space if that space comes after the colon. Example: "6:45 pm"
     * gives {18, 45}, and "05:30" gives {5, 30}. A null string or one without a colon gives null.
     * Non-numeric parts throw NumberFormatException from Integer.valueOf.
     */
    public static int[] getHourAndMin(String sunriseTime__sunSetTime){

        if(sunriseTime__sunSetTime != null){
            int separatedChar = sunriseTime__sunSetTime.indexOf(":");
            int separtedSpace = sunriseTime__sunSetTime.indexOf(" ");
            if(separatedChar>-1){

                int [] temp_hourAndMin = new int [2];
                temp_hourAndMin[0] = Integer.valueOf(sunriseTime__sunSetTime.substring(0, separatedChar));
                int temppm = temp_hourAndMin[0];

                // afternoon times are shifted to 24-hour form
                if(sunriseTime__sunSetTime.contains("pm") || sunriseTime__sunSetTime.contains("PM"))
                {
                    temppm = temppm+12;
                }
                temp_hourAndMin[0] = temppm;

                // A space before the colon (or none at all, which is -1) means there is no suffix,
                // so the rest of the string after the colon is the minute.
                if(separtedSpace> separatedChar){
                    temp_hourAndMin[1] = Integer.valueOf(sunriseTime__sunSetTime.substring(separatedChar+1,separtedSpace));
                }else{
                    temp_hourAndMin[1] = Integer.valueOf(sunriseTime__sunSetTime.substring(separatedChar+1));
                }
                return temp_hourAndMin;
            }
        }
        return null;
    }

    /**
     * Linear scan of iconGroups_Main_Weather that returns the first row index containing the
     * number, or -1 if no row has it. Example: 430 is in row 8 and returns 8.
     */
    public static int convertIconArray(int weatherIconNum)
    {

        for (int i = 0; i < iconGroups_Main_Weather.length; i++)
        {
            for (int j = 0; j < iconGroups_Main_Weather[i].length; j++)
            {
                if (iconGroups_Main_Weather[i][j] == weatherIconNum)
                {
                    return i;
                }
            }
        }

        Log.d("","MSC convertIconArray :: invaild icon number > " + weatherIconNum);
        return -1;
    }

    /**
     * Decides day or night from the current wall-clock time in the given zone. Day means at or
     * after sunrise and before sunset, compared by hour and then minute. Missing times get
     * defaults that depend on the month and locale. Out-of-range parsed times are clamped. A time
     * that cannot be parsed switches to a fixed 6:00–18:00 day.
     */
    public static boolean checkIsDayOrNight(String timeZone,
                                            String sunRiseTime, String sunSetTime, String locale) {
        Log.d("", "MSC TZ : " + timeZone + ", SR: " + sunRiseTime + ", SS:" + sunSetTime + ", loca" + locale);

        Calendar cal = null;
        if(timeZone != null)
        {
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a
            // malformed zone string is not an error here.
            cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        }
        else
        {
            cal = Calendar.getInstance();
        }

        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMin = cal.get(Calendar.MINUTE);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 for January through 12 for
        // December.
        int currentMonth =  1 + cal.get(Calendar.MONTH);

        int[] sunriseHourAndMin = null;
        int[] sunsetHourAndMin = null;



        if(sunRiseTime == null || (sunRiseTime!=null &&sunRiseTime.length() == 0) ) //if sunrisetime is null
        {
            Log.d("","MSC cDayONight() ::: sunrise is null ");
            sunriseHourAndMin = new int[2];
            // A null locale or "korea" uses 6:00 for March through September and 7:00 for the
            // other months. Any other locale always uses 6:00.
            if(locale == null ||(locale !=null && locale.equals("korea")))
            {
                if(currentMonth >= 3 && currentMonth < 10)
                {
                    sunriseHourAndMin[0] = 6;
                }
                else
                {
                    sunriseHourAndMin[0] = 7;
                }
            }
            else
            {
                sunriseHourAndMin[0] = 6;
            }


            sunriseHourAndMin[1] = 0;
        }
        else
        {
            sunriseHourAndMin = getHourAndMin(sunRiseTime);
            if(sunriseHourAndMin != null) {
                // Parsed sunrise hours before 4 or from 21 onward are forced to 4:00, so a sunrise
                // outside that range cannot make most of the day count as night.
                if (sunriseHourAndMin[0] < 4 || sunriseHourAndMin[0] >= 21) {
                    sunriseHourAndMin[0] = 4;
                    sunriseHourAndMin[1] = 0;
                    Log.d("", "MSC SR h:" + sunriseHourAndMin[0] + ", m:" + sunriseHourAndMin[1]);
                }
            }
        }

        if(sunSetTime == null || (sunSetTime!=null && sunSetTime.length() == 0)) //if sunsettime is null
        {

            Log.d("","MSC cDayONight() ::: sunset is null ");
            sunsetHourAndMin = new int[2];

            // Same locale rule as sunrise: 19:00 for March through September and 18:00 otherwise,
            // or always 18:00 for other locales.
            if(locale == null ||(locale !=null && locale.equals("korea")))
            {
                if(currentMonth >= 3 && currentMonth < 10)
                {
                    sunsetHourAndMin[0] = 19;
                }
                else
                {
                    sunsetHourAndMin[0] = 18;
                }
            }
            else
            {
                sunsetHourAndMin[0] = 18;
            }
            sunsetHourAndMin[1] = 0;
        }
        else
        {
            sunsetHourAndMin = getHourAndMin(sunSetTime);
            if(sunsetHourAndMin != null) {
                // Parsed sunset hours from 21 onward or before 4 are capped at 21:00.
                if (sunsetHourAndMin[0] >= 21 || sunsetHourAndMin[0] < 4) {
                    sunsetHourAndMin[0] = 21;
                    sunsetHourAndMin[1] = 0;
                    Log.d("", "MSC SS h:" + sunsetHourAndMin[0] + ", m:" + sunsetHourAndMin[1]);

                }
            }
        }

        // This happens only when a non-empty time string has no colon. In that case the hour alone
        // decides: 6:00 to 17:59 is day.
        if(sunsetHourAndMin == null || sunriseHourAndMin == null)
        {
            if(currentHour < 6)
            {
                return false;
            }
            else if (currentHour < 18)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        // Night before the sunrise minute. Example: with sunrise 6:30, 6:15 returns false here,
        // while 6:30 or later falls through to the sunset test.
        if (currentHour <= sunriseHourAndMin[0]) {
            if (currentHour == sunriseHourAndMin[0]) {
                if (currentMin < sunriseHourAndMin[1]) {
                    return false;
                }
            } else {
                return false;
            }

        }
        // Day until the sunset minute. Example: with sunset 19:00, 12:00 is day, 19:00 returns
        // false, and 20:10 skips this block and reaches the final false.
        if (currentHour <= sunsetHourAndMin[0]) {
            if (currentHour == sunsetHourAndMin[0]) {
                if (currentMin >= sunsetHourAndMin[1]) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns true when the installed daemon package's versionName, read as a number, is at least
     * the given value. Callers then read the DB helpers; otherwise they read the
     * aw_daemon_service_key_* system settings. A missing package returns false. Only
     * NameNotFoundException is caught, so a versionName that is not a plain number throws
     * NumberFormatException to the caller.
     */
    public static boolean isSystemOrLocal(Context ctx, float value)
    {
        boolean isLocal = false;
        PackageManager pm = ctx.getPackageManager();
        try
        {
            PackageInfo pi = pm.getPackageInfo(DAEMON_PACKAGE_NAME, PackageManager.GET_SERVICES);
            if (pi != null)
            {
                Log.d("", "MSC dae ver : " + pi.versionName);
                // Double.parseDouble accepts decimal versionNames such as "131104.02" directly, so
                // the whole versionName is compared as one number.
                double versioncompare = Double.parseDouble(pi.versionName);

                // Going through Float.toString compares against the decimal as written (131101.02)
                // instead of the float's widened binary value (131101.015625). For example, a
                // versionName of "131101.016" fails this test, although it would pass against the
                // widened value.
                if (versioncompare >= Double.parseDouble(Float.toString(value)))
                {
                    Log.d("", "MSC open local DB");
                    isLocal = true;
                }
                else
                {
                    Log.d("", "MSC open system DB");
                }


            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d("","MSC Daemon not found");
            e.printStackTrace();
        }
        return isLocal;
    }

}
