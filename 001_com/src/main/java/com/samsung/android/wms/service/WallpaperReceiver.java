/*
 * Turns a set-wallpaper broadcast into a home background for the watch. The registered receiver
 * checks availability and extras, decodes a bitmap from a file path or from another package's raw
 * resource, and hands it to send. send may rotate the image, and adjustBitmap fits it into a
 * 432x128 frame. The result is encoded both full size and as a 324x96 preview, saved into the next
 * of three slots and, if saving succeeds, passed to StatusDataManager. Requests are dropped while
 * mIsAvailable is false, and only setAvailable changes it.
 */
package com.samsung.android.wms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.cup.ScupSpiCodec;
import com.samsung.android.wms.app.Wallpapers;

import java.io.IOException;
import java.io.InputStream;

final class WallpaperReceiver {
    private static final String TAG = WallpaperReceiver.class.getSimpleName();
    private static final String ACTION_SET_WALLPAPER = "com.samsung.android.gearfit.wallpaper.SET_WALLPAPER";
    private static final String ACTION_WALLPAPER_AVAILABLE_CHANGED = "com.samsung.android.gearfit.wallpaper.AVAILABLE_CHANGED";
    private static final String PERMISSION_WALLPAPER = "com.samsung.android.gearfit.permission.WALLPAPER";
    private static final String EXTRA_DRAWABLE_ID = "drawableId";
    private static final String EXTRA_FILE_URI = "fileUri";
    private static final String EXTRA_PACKAGE_NAME = "packageName";
    private static final String EXTRA_FILL_MODE = "fillMode";
    private static final String EXTRA_LEFT = "left";
    private static final String EXTRA_TOP = "top";
    private static final String EXTRA_RIGHT = "right";
    private static final String EXTRA_BOTTOM = "bottom";
    private static final String EXTRA_IS_VERTICAL = "isVertical";
    private static final String EXTRA_HORIZONTAL_GRAVITY = "horizontalGravity";
    private static final String EXTRA_VERTICAL_GRAVITY = "verticalGravity";
    private static final String EXTRA_AVAILABLE = "available";

    /**
     * Gate checked by each incoming request; it changes only through setAvailable, which also
     * broadcasts the new value.
     */
    private boolean mIsAvailable;
    private final StatusDataManager mStatusDataManager;

    public WallpaperReceiver(StatusDataManager statusDataManager) {
        this.mStatusDataManager = statusDataManager;
    }

    public void start(Context context) {
        // Only senders holding PERMISSION_WALLPAPER reach the receiver. No handler is given, so
        // onReceive runs on the main thread, and decoding and encoding happen there. stop must be
        // paired with this call, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.registerReceiver(
                mWallpaperReceiver,
                new IntentFilter(ACTION_SET_WALLPAPER),
                PERMISSION_WALLPAPER,
                null);
    }

    public void stop(Context context) {
        context.unregisterReceiver(mWallpaperReceiver);
    }

    public void setAvailable(Context context, boolean value) {
        this.mIsAvailable = value;
        Intent intent = new Intent(ACTION_WALLPAPER_AVAILABLE_CHANGED);
        intent.putExtra(EXTRA_AVAILABLE, mIsAvailable);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets apps in the stopped state receive the change too;
        // only receivers holding PERMISSION_WALLPAPER get it.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent, PERMISSION_WALLPAPER);
    }

    private final BroadcastReceiver mWallpaperReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The body runs at most once: every path ends in break or return, so break works as an
            // early exit from the chain of checks.
            do {
                try {
                    if (!mIsAvailable) {
                        Log.e(TAG, "wallpaper is not available.");
                        break;
                    }

                    Bundle extras = intent.getExtras();
                    if (extras == null) {
                        Log.e(TAG, "intent has no extra.");
                        break;
                    }

                    String packageName = extras.getString(EXTRA_PACKAGE_NAME);
                    if (packageName == null) {
                        Log.e(TAG, "intent has no packageName extra.");
                        break;
                    }

                    Bitmap bitmap;
                    // fileUri wins when both source extras are present; drawableId is looked up in
                    // the resources of the package named by packageName.
                    if (extras.containsKey(EXTRA_FILE_URI)) {
                        Uri uri = extras.getParcelable(EXTRA_FILE_URI);
                        bitmap = fromFileUri(uri);
                    } else if (extras.containsKey(EXTRA_DRAWABLE_ID)) {
                        bitmap = fromResource(context, packageName, extras.getInt(EXTRA_DRAWABLE_ID));
                    } else {
                        Log.e(TAG, "intent must have one of drawableId or fileUri extra.");
                        break;
                    }

                    // BitmapFactory returns null for data it cannot decode, which ends up here.
                    if (bitmap == null) {
                        Log.e(TAG, "failed to decode bitmap");
                        break;
                    }

                    send(context, bitmap, extras);
                    // send recycles only the copies it makes itself, so the decoded bitmap is
                    // released here.
                    bitmap.recycle();
                    break;
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                    return;
                }
            } while (true);
        }
    };

    private Bitmap fromFileUri(Uri uri) {
        Log.d(TAG, "URI : " + uri.toString() + ", PATH : " + uri.getPath());
        // Only the path part of the URI is used, and it is read as a local file path.
        return BitmapFactory.decodeFile(uri.getPath());
    }

    private Bitmap fromResource(Context context, String packageName, int id)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Resources res = pm.getResourcesForApplication(packageName);

        // The stream is closed in finally whether or not decoding succeeds; a failure to close is
        // ignored because the result is already decided.
        InputStream is = res.openRawResource(id);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private void send(Context context, Bitmap org, Bundle extras) {
        if (org == null) {
            Log.e(TAG, "bitmap is null.");
            return;
        }

        Bitmap result = org;

        boolean isVertical = extras.getBoolean(EXTRA_IS_VERTICAL, false);

        int horizontalGravity, verticalGravity;

        // A vertical image is rotated by -90 degrees to lie in the landscape frame, so the two
        // gravities swap axes: the caller's vertical gravity now positions the image along the
        // width.
        if (isVertical) {
            result = Wallpapers.rotateBitmap(org, -90.0f);
            horizontalGravity = extras.getInt(EXTRA_VERTICAL_GRAVITY);
            verticalGravity = extras.getInt(EXTRA_HORIZONTAL_GRAVITY);
        } else {
            horizontalGravity = extras.getInt(EXTRA_HORIZONTAL_GRAVITY);
            verticalGravity = extras.getInt(EXTRA_VERTICAL_GRAVITY);
        }
        Bitmap fitBitmap = adjustBitmap(result, extras, horizontalGravity, verticalGravity);

        byte[] image = ScupSpiCodec.encodeWithoutAlpha(fitBitmap);
        if (image == null) {
            Log.e(TAG, "encode failed : image");
            return;
        }

        // The preview keeps the 432x128 aspect ratio at three quarters of the size, 324x96.
        Bitmap bm = Bitmap.createScaledBitmap(fitBitmap, 324, 96, true);

        byte[] preview = ScupSpiCodec.encodeWithoutAlpha(bm);
        if (preview == null) {
            Log.e(TAG, "encode failed : preview");
            return;
        }
        bm.recycle();

        // Cycles through slots 0, 1 and 2: a current id of 2 gives (2 + 1) % 3 = 0. The selection
        // and the status update happen only after the save succeeds.
        final int selectedImageId = (Wallpapers.getSelectedImageId() + 1) % 3;
        if (Wallpapers.saveImage(context, fitBitmap, selectedImageId)) {
            Wallpapers.setSelecetdImageId(selectedImageId);
            mStatusDataManager.setHomeBgImage(-1, image, preview);
        }

        // Keeps result from being recycled here when the fitted bitmap is the same object as
        // result.
        if (fitBitmap != result) {
            fitBitmap.recycle();
        }

        // the original bitmap is recycled by the caller
        if (result != org) {
            result.recycle();
        }
    }

    /**
     * Produces a 432x128 bitmap, or returns null when the crop rectangle is empty. fitToScreen
     * stretches the whole image and ignores crop and gravity. insideScreen crops to the requested
     * rectangle and scales it uniformly onto a black frame.
     */
    private Bitmap adjustBitmap(Bitmap org, Bundle extras, int horizontalGravity, int verticalGravity) {
        if (org == null) {
            Log.e(TAG, "bitmap is null.");
            return null;
        }

        String fillModeString = extras.getString(EXTRA_FILL_MODE);
        FillMode fillMode = FillMode.get(fillModeString);
        Log.d(TAG, "fillMode : " + fillMode.toString());

        Bitmap bitmap;

        if (fillMode == FillMode.FIT_TO_SCREEN) {
            bitmap = Bitmap.createScaledBitmap(org, 432, 128, true);
        } else {
            // A missing left or top reads as 0, and a missing right or bottom reads as
            // Integer.MAX_VALUE. All four are then clamped to the bitmap, so a request with no
            // bounds uses the whole image.
            Rect size = new Rect(
                    Math.max(0, extras.getInt(EXTRA_LEFT)),
                    Math.max(0, extras.getInt(EXTRA_TOP)),
                    Math.min(extras.getInt(EXTRA_RIGHT, Integer.MAX_VALUE), org.getWidth()),
                    Math.min(extras.getInt(EXTRA_BOTTOM, Integer.MAX_VALUE), org.getHeight()));

            Log.d(TAG, "size : " + size.toShortString());

            if ((size.width() > 0) && (size.height() > 0)) {
                bitmap = Bitmap.createBitmap(432, 128, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                canvas.drawRGB(0, 0, 0);

                // Uniform scale that fits the crop in both dimensions: an 864x128 crop gives
                // min(0.5, 1.0) = 0.5 and is drawn as 432x64.
                float scale = Math.min(432.0f / size.width(), 128.0f / size.height());

                float left = 0;
                float top = 0;
                float width = size.width() * scale;
                float height = size.height() * scale;

                // Gravity 0 centers, a positive value pushes to the right or bottom edge, and a
                // negative value keeps 0 (left or top). For the 432x64 example with vertical
                // gravity 0, top = (128 - 64) / 2 = 32.
                if (horizontalGravity == 0) {
                    left = (432 - width) / 2.0f;
                } else if (horizontalGravity > 0) {
                    left = 432 - width;
                }
                if (verticalGravity == 0) {
                    top = (128 - height) / 2.0f;
                } else if (verticalGravity > 0) {
                    top = 128 - height;
                }
                canvas.drawBitmap(
                        org,
                        size,
                        new RectF(left, top, left + width, top + height),
                        null);
            } else {
                Log.e(TAG, "size error. " + size.toShortString());
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Maps the fillMode extra to a fitting strategy.
     */
    private enum FillMode {
        FIT_TO_SCREEN("fitToScreen"),
        INSIDE_SCREEN("insideScreen");

        private final String mStringValue;

        private FillMode(String value) {
            this.mStringValue = value;
        }

        /**
         * Matches case-insensitively; a null or unknown string falls back to FIT_TO_SCREEN.
         */
        static FillMode get(String value) {
            if (value != null) {
                for (FillMode e : values()) {
                    if (e.mStringValue.equalsIgnoreCase(value)) {
                        return e;
                    }
                }
            }
            return FIT_TO_SCREEN;
        }
    }

}
