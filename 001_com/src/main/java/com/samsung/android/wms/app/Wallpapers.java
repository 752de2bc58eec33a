/*
 * Static helpers for the home background: it reads color values and names from resources, picks
 * bundled wallpaper drawables by screen orientation, and saves, loads, rotates and deletes user
 * images as PNG files in a per-device cache directory. The current background kind and value come
 * from the "STATUSDATA" shared preferences, where type 0 maps to a color, 1 to a wallpaper index
 * and 2 to a selected image id. Two image ids, selected and last saved, live in process-wide
 * static fields with plain accessors; resetImageId sets them to -1 and -2.
 */
package com.samsung.android.wms.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.samsung.android.wms.R;
import com.samsung.android.wms.preference.DeviceProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public final class Wallpapers {
    private static final String TAG = Wallpapers.class.getSimpleName();
    /**
     * Formatted with the image id under Locale.ENGLISH so the digits stay ASCII whatever the
     * default locale; id 3 gives "gf_bg_3.png".
     */
    private static final String BG_IMAGE_FILE_NAME = "gf_bg_%d.png";
    private static final String BG_SAVED_DIR = "bg_saved";

    /**
     * Both ids are shared by every caller in the process and start at 0 until set or reset.
     */
    private static int sSelectedImageId;
    private static int sLastImageSaveId;

    private Wallpapers() {
    }

    public static String[] getColorNames(Context context) {
        return context.getResources().getStringArray(R.array.strings_home_bg_color_name);
    }

    /**
     * Each entry goes through Color.parseColor, which throws IllegalArgumentException for text it
     * cannot parse; "#FF0000" becomes 0xFFFF0000.
     */
    public static int[] getColors(Context context) {
        String[] strings = context.getResources().getStringArray(R.array.strings_home_bg_color);
        int size = strings.length;
        int[] colors = new int[size];
        for (int i = 0; i < size; ++i) {
            colors[i] = Color.parseColor(strings[i]);
        }
        return colors;
    }

    /**
     * Seven landscape drawables, indexed by the same wallpaper position as the portrait set below.
     */
    private static final int[] WALLPAPER_RES_IDS = new int[] {
            R.drawable.wt_manager_wallpaper_01,
            R.drawable.wt_manager_wallpaper_02,
            R.drawable.wt_manager_wallpaper_03,
            R.drawable.wt_manager_wallpaper_04,
            R.drawable.wt_manager_wallpaper_05,
            R.drawable.wt_manager_wallpaper_06,
            R.drawable.wt_manager_wallpaper_07 };

    private static final int[] VERTICAL_WALLPAPER_RES_IDS = new int[] {
        R.drawable.wt_manager_wallpaper_01_v,
        R.drawable.wt_manager_wallpaper_02_v,
        R.drawable.wt_manager_wallpaper_03_v,
        R.drawable.wt_manager_wallpaper_04_v,
        R.drawable.wt_manager_wallpaper_05_v,
        R.drawable.wt_manager_wallpaper_06_v,
        R.drawable.wt_manager_wallpaper_07_v };

    /**
     * Only ORIENTATION_PORTRAIT selects the vertical set; any other value, including 0 or
     * undefined, selects the landscape set.
     */
    public static int[] getWallpapers(int orientation) {
        return (orientation == Configuration.ORIENTATION_PORTRAIT)
                ? VERTICAL_WALLPAPER_RES_IDS : WALLPAPER_RES_IDS;
    }

    /**
     * Out-of-range positions fall back to the first wallpaper: with seven entries, -1 or 7 both
     * give index 0.
     */
    public static int getWallpaperResId(Context context, int position, int orientation) {
        int[] wallpapers = getWallpapers(orientation);
        return (0 <= position && position < wallpapers.length)
                ? wallpapers[position] : wallpapers[0];
    }

    /**
     * Orientation is taken from the device's current screen orientation via DeviceProperties.
     */
    public static int getWallpaperResId(Context context, int position) {
        return getWallpaperResId(context, position, DeviceProperties.getCurrentScreenOrientation(context));
    }

    /**
     * decodeResource returns null if the drawable cannot be decoded as a bitmap.
     */
    public static Bitmap getWallpaperBitmap(Context context, int position) {
        return BitmapFactory.decodeResource(context.getResources(), getWallpaperResId(context,
                position));
    }

    public static Bitmap getWallpaperBitmap(Context context, int position, int orientation) {
        return BitmapFactory.decodeResource(context.getResources(), getWallpaperResId(context,
                position, orientation));
    }

    /**
     * Directory is cacheDir/bg_saved/<device address with colons removed>/, or "unknown" when the
     * address is null or empty; the trailing slash lets loadImage append the file name directly.
     */
    public static String getImageSavePath(Context context) {
        String mac = DeviceProperties.getDeviceAddress(context);
        if (mac == null || mac.length() == 0) {
            mac = "unknown";
        } else {
            mac = mac.replaceAll(":", "");
        }
        return context.getCacheDir() + "/" + BG_SAVED_DIR + "/" + mac + "/";
    }

    /**
     * A null bitmap returns false without touching disk. mkdirs' result is ignored, any existing
     * file is overwritten, and the quality of 100 has no effect for lossless PNG. The result is
     * true only when compress succeeds; an open failure is logged and yields false, and a close
     * failure is logged without changing the result.
     */
    public static boolean saveImage(Context context, Bitmap bitmap, int bg_image_id) {
        boolean result = false;
        if (bitmap != null) {
            String dirPath = getImageSavePath(context);
            File dirFile = new File(dirPath);
            dirFile.mkdirs();

            File saveFile = new File(dirPath, String.format(Locale.ENGLISH, BG_IMAGE_FILE_NAME, bg_image_id));
            Log.d(TAG, "saveFile path : " + saveFile.getAbsolutePath());
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(saveFile, false);
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                Log.w(TAG, e.getMessage(), e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.w(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * An absent file counts as success and returns true; otherwise the result of delete is
     * returned.
     */
    public static boolean deleteImage(Context context, int bg_image_id) {
        String dirPath = getImageSavePath(context);
        File saveFile = new File(dirPath, String.format(Locale.ENGLISH, BG_IMAGE_FILE_NAME, bg_image_id));
        Log.d(TAG, "deleteImage path : " + saveFile.getAbsolutePath());
        if (saveFile.exists()) {
            return saveFile.delete();
        }
        return true;
    }

    /**
     * decodeFile returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadImage(Context context, int bg_image_id) {
        String imagePath = String.format(Locale.ENGLISH, BG_IMAGE_FILE_NAME, bg_image_id);
        Log.d(TAG, "loadImage imagePath : " + imagePath);
        return BitmapFactory.decodeFile(getImageSavePath(context) + imagePath);
    }

    /**
     * The original is recycled only when rotation produced a new bitmap, so the caller always owns
     * exactly the one returned.
     */
    public static Bitmap loadImage(Context context, int bg_image_id, int orientation) {
        String imagePath = String.format(Locale.ENGLISH, BG_IMAGE_FILE_NAME, bg_image_id);
        Log.d(TAG, "loadImage imagePath : " + imagePath);
        Bitmap bitmap = BitmapFactory.decodeFile(getImageSavePath(context) + imagePath);
        if (bitmap == null) {
            return null;
        }
        Bitmap rotated = rotateIfNotMatched(orientation, bitmap);
        if (rotated != bitmap) {
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * 0 is treated as landscape and any other value as portrait. Example: a 1080x1920 image with 0
     * is rotated -90 to 1920x1080. A square image is not counted as vertical, so non-zero
     * orientations rotate it 90. With no rotation the same instance is returned.
     */
    public static Bitmap rotateIfNotMatched(final int currOrientation, Bitmap bitmap) {
        boolean originVertical = (bitmap.getWidth() < bitmap.getHeight());
        if (currOrientation == 0) {
            if (originVertical) {
                bitmap = rotateBitmap(bitmap, -90);
            }
        } else {
            if (!originVertical) {
                bitmap = rotateBitmap(bitmap, 90);
            }
        }
        return bitmap;
    }

    /**
     * Strictly taller than wide gives portrait; null, square or wider bitmaps give 0, the same
     * landscape convention rotateIfNotMatched uses.
     */
    public static int orientationOf(Bitmap bitmap) {
        return (bitmap != null && bitmap.getWidth() < bitmap.getHeight())
                ? Configuration.ORIENTATION_PORTRAIT
                : 0;
    }

    /**
     * Rotates the whole source with filtering; a 90 or -90 turn swaps width and height in the new
     * bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, true);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; an unset type reads as 0, the color type.
     */
    public static int getCurrentBgType(Context context) {
        return context.getSharedPreferences("STATUSDATA", 0).getInt("HOME_BG_TYPE",
                0);
    }

    /**
     * Types other than 0, 1 and 2 give 0.
     */
    public static int getCurrentBgValue(Context context) {
        int currentBgType = getCurrentBgType(context);
        int currentBgValue = 0;
        SharedPreferences prefs = context.getSharedPreferences("STATUSDATA", 0);
        switch (currentBgType) {
            case 0:
                currentBgValue = prefs.getInt("HOME_BG_COLOR", 0);
                break;
            case 1:
                currentBgValue = prefs.getInt("HOME_BG_WALLPAPER", 0);
                break;
            case 2:
                currentBgValue = prefs.getInt("HOME_BG_IMAGE_SELECTED_ID", 0);
                break;
        }
        return currentBgValue;
    }

    public static int getColorValue(Context context) {
        return context.getSharedPreferences("STATUSDATA", 0).getInt("HOME_BG_COLOR",
                0);
    }

    public static int getWallpaperId(Context context) {
        return context.getSharedPreferences("STATUSDATA", 0).getInt(
                "HOME_BG_WALLPAPER", 0);
    }

    /**
     * After a reset the two ids differ, so comparing selected with last saved gives false.
     */
    public static void resetImageId() {
        setSelecetdImageId(-1);
        setLastSavedImageId(-2);
    }

    public static int getSelectedImageId() {
        return sSelectedImageId;
    }

    /**
     * Only stores the id; no preference is written.
     */
    public static void setSelecetdImageId(int selectedImageId) {
        sSelectedImageId = selectedImageId;
    }

    public static int getLastSavedImageId() {
        return sLastImageSaveId;
    }

    public static void setLastSavedImageId(int savedImageId) {
        sLastImageSaveId = savedImageId;
    }

}
