/*
 * Plain mutable holder for the band's reported features, with a getter and setter per field and no
 * checks or derived values. Every field is zero until it is set.
 */
package com.samsung.android.sdk.cup;

/**
 * The band's features as its handshake reports them: protocol version, screen size (width,
 * height), pixels, DPI and the dialog size limit.
 */
public class ScupDeviceFeature
{
    /**
     * Kept apart from the three short version parts; nothing here keeps them consistent.
     */
    private int mVersionCode;
    private short mMajorVersion;
    private short mMinorVersion;
    private short mPatchVersion;
    /**
     * Physical width and height as floats, stored separately from the pixel counts; nothing here
     * computes one from the other.
     */
    private float mWidth;
    private float mHeight;
    private int mWidthPixel;
    private int mHeightPixel;
    /**
     * Stored as given, not computed from size and pixels.
     */
    private float mDPI;
    /**
     * Zero until the handshake value is set.
     */
    private int mDialogSizeLimit;

    public int getVersionCode()
    {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode)
    {
        mVersionCode = versionCode;
    }

    public short getMajorVersion()
    {
        return mMajorVersion;
    }

    public void setMajorVersion(short version)
    {
        mMajorVersion = version;
    }

    public short getMinorVersion()
    {
        return mMinorVersion;
    }

    public void setMinorVersion(short version)
    {
        mMinorVersion = version;
    }

    public short getPatchVersion()
    {
        return mPatchVersion;
    }

    public void setPatchVersion(short version)
    {
        mPatchVersion = version;
    }

    public float getWidth()
    {
        return mWidth;
    }

    public void setWidth(float width)
    {
        mWidth = width;
    }

    public float getHeight()
    {
        return mHeight;
    }

    public void setHeight(float height)
    {
        mHeight = height;
    }

    public int getWidthPixel()
    {
        return mWidthPixel;
    }

    public void setWidthPixel(int pixel)
    {
        mWidthPixel = pixel;
    }

    public int getHeightPixel()
    {
        return mHeightPixel;
    }

    public void setHeightPixel(int pixel)
    {
        mHeightPixel = pixel;
    }

    public float getDPI()
    {
        return mDPI;
    }

    public void setDPI(float dpi)
    {
        mDPI = dpi;
    }

    public int getDialogSizeLimit()
    {
        return mDialogSizeLimit;
    }

    public void setDialogSizeLimit(int limit)
    {
        mDialogSizeLimit = limit;
    }
}
