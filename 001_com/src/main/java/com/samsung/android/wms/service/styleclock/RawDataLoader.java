/*
 * Loads clock images from zip bytes carried directly in the request Bundle, feeding them to
 * ZipDataLoader through an in-memory stream.
 */
package com.samsung.android.wms.service.styleclock;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayInputStream;

final class RawDataLoader {
    private RawDataLoader() {}

    static IDelayedImageLoader load(Context context, String senderPackageName, Bundle extra) {
        // Only the key's presence is checked here. A key mapped to null, or to a value that is not
        // a byte array, reaches loadFromZip, which then returns null instead of throwing.
        if (!extra.containsKey(StyleClockProtocol.EXTRA_KEY_RAW_ZIP_DATA)) {
            throw new StyleClockManager.ProtocolException(StyleClockProtocol.RESPONSE_ERROR_INSUFFICIENT_PARAMS,
                    "no contain zipData for asset resource type.");
        }

        return loadFromZip(context, senderPackageName, extra);
    }

    private static IDelayedImageLoader loadFromZip(Context context, String senderPackageName, Bundle extra) {
        final byte[] zipData = extra.getByteArray(StyleClockProtocol.EXTRA_KEY_RAW_ZIP_DATA);
        return (zipData == null ? null :
                ZipDataLoader.load(new ByteArrayInputStream(zipData)));
    }
}
