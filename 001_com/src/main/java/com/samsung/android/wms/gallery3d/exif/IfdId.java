/*
 * Integer IDs 0 to 4 for five IFD kinds. TYPE_IFD_COUNT equals the number of IDs, so it can size
 * an array indexed by them.
 */
package com.samsung.android.wms.gallery3d.exif;

public interface IfdId {
    public static final int TYPE_IFD_0 = 0;
    public static final int TYPE_IFD_1 = 1;
    public static final int TYPE_IFD_EXIF = 2;
    public static final int TYPE_IFD_INTEROPERABILITY = 3;
    public static final int TYPE_IFD_GPS = 4;
    public static final int TYPE_IFD_COUNT = 5;
}
