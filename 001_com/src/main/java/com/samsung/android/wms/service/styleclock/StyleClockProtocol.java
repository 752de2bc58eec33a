/*
 * Holds the constants used by the loaders and their callers: intent actions, permission names,
 * Bundle keys, file names expected inside the clock zip, orientation values, clock type codes,
 * response codes and allowed image counts. The class cannot be instantiated, and its one method
 * checks an am/pm image count against the allowed list.
 */
package com.samsung.android.wms.service.styleclock;

public final class StyleClockProtocol {

    public static final String ACTION_SET_CLOCK = "com.samsung.android.gearfit.styleclock.SET_CLOCK";
    public static final String ACTION_REQUEST_CLOCK_DATA = "com.samsung.android.gearfit.styleclock.REQUEST_DATA";
    public static final String ACTION_RESPONSE = "com.samsung.android.gearfit.styleclock.RESPONSE";

    public static final String PERMISSION = "com.samsung.android.gearfit.STYLE_CLOCK";
    public static final String PERMISSION_SETTING_ACTIVITY = "com.samsung.android.gearfit.STYLE_CLOCK_SETTING";

    public static final String EXTRA_KEY_PACKAGE_NAME = "packageName";
    public static final String EXTRA_KEY_ORIENTATION = "orientation";

    /**
     * These are the ways a request can name its zip: raw bytes, a URI or an asset path.
     * RawDataLoader reads the first and AssetLoader the last.
     */
    public static final String EXTRA_KEY_RAW_ZIP_DATA = "zipData";
    public static final String EXTRA_KEY_ZIP_URI = "zipUri";
    public static final String EXTRA_KEY_DELETE_ZIP = "deleteZip";
    public static final String EXTRA_KEY_ZIP_ASSET_PATH = "zipAssetPath";
    public static final String RESPONSE_CODE = "responseCode";
    public static final String RESPONSE_DESCRIPTION = "responseDescription";
    public static final String TITLE_RES_NAME = "gearfit_clock_name";
    public static final String PREVIEW_IMAGE_RES_NAME = "gearfit_clock_preview";

    /**
     * ZipDataLoader matches these against lowercased entry names. The two full names must match
     * exactly, and each prefix must be followed by a number and FILE_SUFFIX, as in "h_d7.png".
     */
    public static final String THUMBNAIL_FILE_NAME = "thumbnail.png";
    public static final String BACKGROUND_FILE_NAME = "bg.png";
    public static final String HOUR_FILE_PREFIX = "h";
    public static final String HOUR_DIGIT10_FILE_PREFIX = "hd_";
    public static final String HOUR_DIGIT1_FILE_PREFIX = "h_d";
    public static final String MIN_FILE_PREFIX = "m";
    public static final String MIN_DIGIT10_FILE_PREFIX = "md_";
    public static final String MIN_DIGIT1_FILE_PREFIX = "m_d";
    public static final String AM_FILE_PREFIX = "am";
    public static final String PM_FILE_PREFIX = "pm";
    public static final String FILE_SUFFIX = ".png";

    public static final String ORIENTATION_VERTICAL = "vertical";
    public static final String ORIENTATION_HORIZONTAL = "horizontal";
    public static final int ORIENTATION_TYPE_VERTICAL = 0;
    public static final int ORIENTATION_TYPE_HORIZONTAL = 1;

    public static final int PROTOCOL_VERSION = 2;
    /**
     * ZipDataLoader.readEntry enforces this limit of 312,320 bytes on each decompressed zip entry.
     */
    public static final int ENCODED_SIZE_LIMIT_IN_BYTE = 610 * 512;

    /**
     * Setting bit 31 marks a horizontal variant. Because it is the sign bit, every horizontal type
     * code is negative; for example, CLOCK_TYPE_H12_M60_H is 0x80000001.
     */
    public static final int CLOCK_TYPE_HORIZONTAL_MASK = 0x80000000;

    public static final int CLOCK_TYPE_H60_M60 = 0;
    public static final int CLOCK_TYPE_H12_M60 = 1;
    public static final int CLOCK_TYPE_H24_M60 = 2;
    public static final int CLOCK_TYPE_H12_M16 = 3;
    public static final int CLOCK_TYPE_H13_M16 = 4;

    public static final int CLOCK_TYPE_H60_M60_H = CLOCK_TYPE_HORIZONTAL_MASK | CLOCK_TYPE_H60_M60;
    public static final int CLOCK_TYPE_H12_M60_H = CLOCK_TYPE_HORIZONTAL_MASK | CLOCK_TYPE_H12_M60;
    public static final int CLOCK_TYPE_H24_M60_H = CLOCK_TYPE_HORIZONTAL_MASK | CLOCK_TYPE_H24_M60;
    public static final int CLOCK_TYPE_H12_M16_H = CLOCK_TYPE_HORIZONTAL_MASK | CLOCK_TYPE_H12_M16;
    public static final int CLOCK_TYPE_H13_M16_H = CLOCK_TYPE_HORIZONTAL_MASK | CLOCK_TYPE_H13_M16;

    /**
     * RESPONSE_OK is positive and every error code is negative, so the sign alone separates
     * success from failure.
     */
    public static final int RESPONSE_OK = 100;
    public static final int RESPONSE_ERROR_UNKNOWN = -1;
    public static final int RESPONSE_ERROR_TIMEOUT = -2;
    public static final int RESPONSE_ERROR_SIZE_EXCEED = -3;
    public static final int RESPONSE_ERROR_NOT_ALLOWED = -4;
    public static final int RESPONSE_ERROR_UNKNOWN_RESOURCE_TYPE = -5;
    public static final int RESPONSE_ERROR_ILLEGAL_PARAMS = -6;
    public static final int RESPONSE_ERROR_INSUFFICIENT_PARAMS = -7;
    public static final int RESPONSE_ERROR_SERVICE_BUSY = -9;

    /**
     * Analog clocks take 60 minute images and 12, 24 or 60 hour images. Digital clocks take 16
     * minute images and 12 or 13 hour images. Am/pm sets hold 0 or 4 images.
     */
    public static final int AVAILABLE_MINUTE_DATA_NUM_FOR_ANALOG = 60;
    public static final int[] AVAILABLE_HOUR_DATA_NUMS_FOR_ANALOG = { 12, 24, 60 };

    public static final int AVAILABLE_MINUTE_DATA_NUM_FOR_DIGITAL = 16;
    public static final int[] AVAILABLE_HOUR_DATA_NUMS_FOR_DIGITAL = { 12, 13 };
    public static final int[] AVAILABLE_AMPM_DATA_NUMS = { 0, 4 };

    private StyleClockProtocol() {}

    /**
     * Does a linear scan of AVAILABLE_AMPM_DATA_NUMS: counts 0 and 4 return true, and any other
     * count, such as 2, returns false.
     */
    public static boolean isAmpmNumAvailable(final int ampmDataNum) {
        boolean isAvailable = false;
        for (final int num : AVAILABLE_AMPM_DATA_NUMS) {
            if (num == ampmDataNum) {
                isAvailable = true;
                break;
            }
        }

        return isAvailable;
    }
}
