/*
 * Classifies the device by the system properties ro.csc.sales_code and ro.csc.country_code and by
 * Build.MODEL, so callers can enable or restrict features per market or model. Sales codes are
 * matched without regard to case against fixed code lists; model checks compare Build.MODEL
 * against fixed lists of model strings. The two static caches are filled on the first call of
 * their getters and kept for the life of the process, so later property changes are not seen
 * through those getters.
 */
package com.samsung.android.wms.external;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.samsung.android.wms.util.SysInfo;

public final class Environment {
    private static final String TAG = Environment.class.getSimpleName();
    public static final String ENV_JAPAN = "japan";
    public static final String ENV_JAPAN_DOCOMO = "DCM";
    public static final String ENV_JAPAN_KDDI = "KDI";
    public static final String ENV_JAPAN_XJP = "XJP";
    public static final String ENV_KOREA = "korea";
    public static final String ENV_USA = "USA";
    public static final String ENV_CHINA = "china";
    public static final String ENV_HONGKONG = "hongkong";
    public static final String ENV_TAIWAN = "taiwan";
    public static final String ENV_OTHER = "world";

    /**
     * Null until getReleaseCountry first runs; afterwards holds one of the ENV_ country values.
     */
    private static String sReleaseCountry;
    /**
     * Boxed so that null can mean "not yet computed"; set once by isAutoLockAvailable.
     */
    private static Boolean sIsAutoLockAvailable;

    private Environment() {

    }

    /**
     * Matches only DCM, KDI and XJP, a subset of the five Japan codes in isDeviceForJapan; for
     * example "SBM" gives false here but true there. A null cscKey throws NullPointerException.
     */
    public static boolean isWingtipDeviceForJapan(final String cscKey) {
        return cscKey.equalsIgnoreCase(ENV_JAPAN_DOCOMO)
                || cscKey.equalsIgnoreCase(ENV_JAPAN_KDDI)
                || cscKey.equalsIgnoreCase(ENV_JAPAN_XJP);
    }

    /* Japan only */
    public static boolean isDeviceForJapan() {
        // Read on every call rather than cached, unlike getReleaseCountry, which tests the same
        // five codes.
        final String salesCode = SystemProperties.get("ro.csc.sales_code");
        return (salesCode.equalsIgnoreCase("DCM")
                || salesCode.equalsIgnoreCase("KDI")
                || salesCode.equalsIgnoreCase("XJP")
                || salesCode.equalsIgnoreCase("SBM")
                || salesCode.equalsIgnoreCase("VFK")) ? true : false;
    }

    public static String getReleaseCountry() {
        // Computed once; every later call returns the cached value even if the property changes.
        if (sReleaseCountry == null) {
            final String salesCode = SystemProperties.get("ro.csc.sales_code");
            // Each branch tests a fixed code list in order, and the first match wins; for example
            // "kdi" matches case-insensitively and yields "japan".
            if (salesCode.equalsIgnoreCase("DCM")
                    || salesCode.equalsIgnoreCase("KDI")
                    || salesCode.equalsIgnoreCase("XJP")
                    || salesCode.equalsIgnoreCase("SBM")
                    || salesCode.equalsIgnoreCase("VFK")) {
                sReleaseCountry = ENV_JAPAN;

            } else if (salesCode.equalsIgnoreCase("SKT")
                    || salesCode.equalsIgnoreCase("KTT")
                    || salesCode.equalsIgnoreCase("LGT")) {
                sReleaseCountry = ENV_KOREA;

            } else if (salesCode.equalsIgnoreCase("AWS")
                    || salesCode.equalsIgnoreCase("CLW")
                    || salesCode.equalsIgnoreCase("DOB")
                    || salesCode.equalsIgnoreCase("TMB")
                    || salesCode.equalsIgnoreCase("USC")
                    || salesCode.equalsIgnoreCase("VZW")
                    || salesCode.equalsIgnoreCase("SPR")
                    || salesCode.equalsIgnoreCase("VMU")
                    || salesCode.equalsIgnoreCase("BST")
                    || salesCode.equalsIgnoreCase("XAS")
                    || salesCode.equalsIgnoreCase("ATT")
                    || salesCode.equalsIgnoreCase("SPT")
                    || salesCode.equalsIgnoreCase("ACG")
                    || salesCode.equalsIgnoreCase("LRA")) {
                sReleaseCountry = ENV_USA;
            } else if (salesCode.equalsIgnoreCase("CHC")
                    || salesCode.equalsIgnoreCase("CHN")
                    || salesCode.equalsIgnoreCase("CTC")
                    || salesCode.equalsIgnoreCase("CHM")
                    || salesCode.equalsIgnoreCase("CHU")) {
                sReleaseCountry = ENV_CHINA;
            } else if (salesCode.equalsIgnoreCase("BRI")) {
                sReleaseCountry = ENV_TAIWAN;
            } else if (salesCode.equalsIgnoreCase("TGY")) {
                sReleaseCountry = ENV_HONGKONG;
            } else {
                // Any code not listed, including an empty property value, falls through to
                // "world".
                sReleaseCountry = ENV_OTHER;
            }
        }
        return sReleaseCountry;
    }

    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code");
    }

    public static String getCountryCode() {
        return SystemProperties.get("ro.csc.country_code");
    }
    /**
     * Restrict weather app if current model modules are unavailable.
     */
    public static boolean isWeatherAvailable(final Context context) {

        // Matching is exact apart from case and surrounding whitespace in the list entry, so
        // "SM-G313F" blocks the app but "SM-G313FZ" does not.
        for (final String model : getWeatherUnavailableDevices()) {
            if (model.trim()
                    .equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new array on each call.
     */
    private static String[] getWeatherUnavailableDevices() {
        return new String[] {
                "SM-G313F"
        };
    }

    /**
     * Check whether the device is a Mass Platform model.
     */
    public static boolean isMassPlatform() {
        boolean isMassPlatform = false;
        try {
            // Unlike the list checks, this is a substring test, so any model string containing
            // "G357FZ", such as "SM-G357FZ", counts.
            if (Build.MODEL.contains("G357FZ")) {
                Log.d(TAG, "This model is Mass Platform");
                isMassPlatform = true;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return isMassPlatform;
    }
    /**
     * Restrict app auto lock feature.
     */
    public static boolean isAutoLockAvailable(final Context context) {
        // The result is decided once per process, so the two log lines below print only on the
        // first call.
        if (sIsAutoLockAvailable == null) {
            boolean isAvailable = false;
            Log.i(TAG, "Model : " + Build.MODEL);
            // Both conditions must hold: API level at least KITKAT (19) and a model not on the
            // blocked list; for example, an "SM-N900" on API 19 gets false.
            if (SysInfo.getOSAPIVersion() >= Build.VERSION_CODES.KITKAT) {
                if (isAutoLockAvailableDevice()) {
                    isAvailable = true;
                }
            }
            Log.i(TAG, "isAutoLockAvailable : " + isAvailable);
            sIsAutoLockAvailable = isAvailable;
        }
        return sIsAutoLockAvailable;
    }

    private static boolean isAutoLockAvailableDevice() {
        // Same exact, case-insensitive match as the weather list; one hit makes the device
        // unavailable.
        for (final String model : getAutoLockUnavailableDevices()) {
            if (model.trim()
                    .equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }

    private static String[] getAutoLockUnavailableDevices() {
        return new String[] {
                "SM-T520", "SM-T525", "SM-T325", "SM-T320", "SM-T321", "SM-P901", "SM-P900",
                "SM-P905", "SM-P902", "SM-P905M", "SM-P907A", "SAMSUNG-SM-P907A", "SM-P905V",
                "SM-T900", "SM-T905",
                "SM-T530", "SM-T531", "SM-T535", "SM-T530NU", "SM-T537V", "SM-T530NN", "SM-T532",
                "SM-T537A", "SM-T537R4", "SM-T530X", "SM-T335", "SM-T331", "SM-T330",
                "SM-T332", "SM-T330NU", "SM-T337V", "SM-T337A", "SM-T335L", "SM-T337T",
                "SM-T331C", "SM-T335K",
                "SM-T230", "SM-T237P", "SM-T235", "SM-T230NT", "SM-T230NU", "SM-T231",
                "SM-T235M", "SM-T232",
                "SHV-E300S", "GT-I9500", "GT-I9505", "GT-I9502",
                "SCH-R970C", "SCH-R970X",
                "SGH-I337", "SGH-M919", "SGH-M919V", "SGH-N045", "SGH-I337Z", "SGH-I337M",
                "GT-I9507", "SGH-M919N", "SCH-I545L", "GT-I9508", "SCH-I959", "GT-I9505G",
                "SPH-L720T", "SCH-R970", "SCH-I545", "SHV-E300L", "SHV-E300K", "SPH-L720",
                "GT-I9506", "GT-I9507V", "GT-I9508V", "GT-I9515", "SGH-S970G", "SM-S975L",
                "GT-I9515L",
                "SM-N900S", "SM-N9002", "SM-N900T", "SM-N900A", "SM-N900D", "SM-N900K",
                "SM-N9009", "SM-N900W8", "SM-N900L", "SM-N900J", "SM-N900R4",
                "SM-N900V", "SM-N900", "SM-N9005", "SM-N9008", "SM-N900P", "SM-N9006",
                "SM-N9008V", "SM-N9008S", "SM-N9007", "SM-N9000Q", "SM-N900U",
                "SM-N750", "SM-N7508V", "SM-N7505", "SM-N7502", "SM-N7505L", "SM-N7506V",
                "SM-N7507", "SM-N7500Q", "SM-N750L", "SM-N750K", "SM-N7509V", "SM-N750S",
                "SM-G900FG",
                "SM-G3589W"
        };
    }
}
