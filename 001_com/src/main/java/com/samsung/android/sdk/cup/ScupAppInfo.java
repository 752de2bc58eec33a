package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

/**
 * What ScupService knows of one CUP app: its id on the band, names, type (0 activity, 1
 * service), registration and enable state, icon, alive state (0 alive, 1 dead) and the
 * callback the app set.
 */
public class ScupAppInfo
{
    private final String mPackageName;
    private short mAppId;
    private String mAppName;
    private int mAppType;
    private String mServiceName;
    private boolean mAppRegistered;
    private boolean mAppEnabled;
    private Bitmap mIcon;
    private int mIconLength;
    private int mIconRowBytes;
    private int mAppState;
    private IcupIPCCallback mCallback;

    public ScupAppInfo(String packageName)
    {
        mPackageName = packageName;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public short getAppId()
    {
        return mAppId;
    }

    public void setAppId(short appId)
    {
        mAppId = appId;
    }

    public String getAppName()
    {
        return mAppName;
    }

    public void setAppName(String appName)
    {
        mAppName = appName;
    }

    public int getAppType()
    {
        return mAppType;
    }

    public void setAppType(int appType)
    {
        mAppType = appType;
    }

    public String getServiceName()
    {
        return mServiceName;
    }

    public void setServiceName(String serviceName)
    {
        mServiceName = serviceName;
    }

    public boolean getAppRegistered()
    {
        return mAppRegistered;
    }

    public void setAppRegistered(boolean registered)
    {
        mAppRegistered = registered;
    }

    public boolean getAppEnabled()
    {
        return mAppEnabled;
    }

    public void setAppEnabled(boolean enabled)
    {
        mAppEnabled = enabled;
    }

    public Bitmap getIcon()
    {
        return mIcon;
    }

    public void setIcon(Bitmap icon)
    {
        mIcon = icon;
    }

    /** Byte length of the last icon converted for the band (RGB565 pixels plus alpha plane). */
    public int getIconLength()
    {
        return mIconLength;
    }

    public void setIconLength(int length)
    {
        mIconLength = length;
    }

    public void setIconRowBytes(int rowBytes)
    {
        mIconRowBytes = rowBytes;
    }

    public int getAppState()
    {
        return mAppState;
    }

    public void setAppState(int state)
    {
        mAppState = state;
    }

    public IcupIPCCallback getCallback()
    {
        return mCallback;
    }

    public void setCallback(IcupIPCCallback callback)
    {
        mCallback = callback;
    }

    /** Drops the icon and the app's callback once the app is removed. */
    public void destroy()
    {
        mIcon = null;
        mCallback = null;
    }
}
