/*
 * Loads clock images from a zip stored in the assets of the requesting package. It looks up that
 * package's resources through PackageManager, opens the asset path named in the request Bundle,
 * and hands the stream to ZipDataLoader.
 */
package com.samsung.android.wms.service.styleclock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

final class AssetLoader {
    private static final String TAG = StyleClockManager.class.getSimpleName();

    private AssetLoader() {}

    static IDelayedImageLoader load (Context context, String senderPackageName, Bundle extra) {
        PackageManager pm = context.getPackageManager();
        AssetManager assetManager = null;
        try {
            // A missing package is only logged here. The null check below then reports it as
            // RESPONSE_ERROR_UNKNOWN.
            assetManager = pm.getResourcesForApplication(senderPackageName).getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
        }

        if (assetManager == null) {
            throw new StyleClockManager.ProtocolException(StyleClockProtocol.RESPONSE_ERROR_UNKNOWN, "Unknown error.");
        }

        // Only the key's presence is checked, so a key mapped to null still reaches
        // assetManager.open.
        if (!extra.containsKey(StyleClockProtocol.EXTRA_KEY_ZIP_ASSET_PATH)) {
            throw new StyleClockManager.ProtocolException(StyleClockProtocol.RESPONSE_ERROR_INSUFFICIENT_PARAMS,
                    "no contain zipFilePath for asset resource type.");
        }

        final String zipFilePath = extra.getString(StyleClockProtocol.EXTRA_KEY_ZIP_ASSET_PATH);

        try {
            return ZipDataLoader.load(assetManager.open(zipFilePath));
        } catch (IOException e) {
            throw new StyleClockManager.ProtocolException(StyleClockProtocol.RESPONSE_ERROR_UNKNOWN,
                    "Can't load zip file from asset.");
        }
    }
}
