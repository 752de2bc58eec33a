package com.samsung.android.sdk.cup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Tells ScupService when a CUP app is installed or removed. An installed package counts as a CUP
 * app when one of its activities (app type 0) or, failing that, services (app type 1) answers the
 * action "com.samsung.android.sdk.cup" and its application carries the meta-data SAMSUNG_CUP_APP
 * = "app name;icon name;shortcut": the string and drawable resource names of its name and icon,
 * and "true" when it is registered on the band from the start.
 */
public class ScupPackageReceiver extends BroadcastReceiver
{
    private static final String TAG = ScupPackageReceiver.class.getSimpleName();
    private static final String CUP_ACTION = "com.samsung.android.sdk.cup";
    private static final String META_DATA = "SAMSUNG_CUP_APP";

    public interface NotifyListener
    {
        void onPackageRemoved(String packageName);

        void onPackageAdded(ScupAppInfo appInfo);
    }

    private NotifyListener mListener;

    public void setNotifyListener(NotifyListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Uri data = intent.getData();
        if (mListener == null || data == null)
            return;

        String packageName = data.getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
        {
            mListener.onPackageRemoved(packageName);
        }
        else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            ScupAppInfo info = createAppInfo(context.getPackageManager(), packageName);
            if (info != null)
                mListener.onPackageAdded(info);
        }
    }

    private ScupAppInfo createAppInfo(PackageManager pm, String packageName)
    {
        Intent query = new Intent(CUP_ACTION);
        query.setPackage(packageName);

        int appType = 0;
        String serviceName = null;
        List<ResolveInfo> found = pm.queryIntentActivities(query, 0);
        if (found == null || found.isEmpty())
        {
            found = pm.queryIntentServices(query, 0);
            if (found == null || found.isEmpty())
                return null;
            appType = 1;
            serviceName = found.get(0).serviceInfo.name;
        }

        ApplicationInfo app;
        try
        {
            app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
        String cupInfo = app.metaData != null ? app.metaData.getString(META_DATA) : null;
        if (cupInfo == null)
            return null;

        String[] fields = cupInfo.split(";");
        // Like ScupService's scan: the name field as is unless it names a string resource; the
        // label when the meta-data has fewer than three fields.
        String appName = fields.length > 2 ? fields[0] : app.loadLabel(pm).toString();
        Bitmap icon = null;
        boolean registered = fields.length > 2 && "true".equals(fields[2]);
        try
        {
            Resources res = pm.getResourcesForApplication(packageName);
            int nameId = res.getIdentifier(fields[0], "string", packageName);
            if (nameId != 0)
                appName = res.getString(nameId);
            if (fields.length > 1)
            {
                int iconId = res.getIdentifier(fields[1], "drawable", packageName);
                if (iconId != 0)
                    icon = BitmapFactory.decodeResource(res, iconId);
            }
            if (icon == null)
            {
                Drawable d = pm.getApplicationIcon(packageName);
                if (d instanceof BitmapDrawable)
                    icon = ((BitmapDrawable) d).getBitmap();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d(TAG, "no resources for " + packageName);
        }

        ScupAppInfo info = new ScupAppInfo(packageName);
        info.setAppName(appName);
        info.setAppType(appType);
        info.setServiceName(serviceName);
        info.setAppRegistered(registered);
        info.setAppEnabled(true);
        info.setIcon(icon);
        return info;
    }
}
