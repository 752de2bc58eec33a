package com.samsung.android.wms.gallery3d.exif;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads EXIF tags of a JPEG file or stream through the platform reader. A tag id holds its IFD
 * (see IfdId) in the upper 16 bits and the EXIF tag number in the lower 16 bits.
 */
public class ExifInterface {

    public static final int TAG_ORIENTATION = (IfdId.TYPE_IFD_0 << 16) | 0x0112;

    private android.media.ExifInterface mExif;

    public ExifInterface() {
    }

    public void readExif(String inFileName) throws IOException {
        mExif = new android.media.ExifInterface(inFileName);
    }

    /**
     * The stream is read but not closed.
     */
    public void readExif(InputStream inStream) throws IOException {
        mExif = new android.media.ExifInterface(inStream);
    }

    /**
     * Returns null when nothing was read or the image lacks the tag.
     */
    public Integer getTagIntValue(int tagId) {
        String name = (tagId == TAG_ORIENTATION) ? android.media.ExifInterface.TAG_ORIENTATION : null;
        if (mExif == null || name == null || mExif.getAttribute(name) == null) {
            return null;
        }
        return mExif.getAttributeInt(name, 0);
    }

    /**
     * Returns the clockwise degrees, 0, 90, 180 or 270, that make the image upright. Mirrored and
     * unknown values give 0.
     */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
