/*
 * Checks whether any installed package offers an activity or service for the action in
 * APK_CHECK_INTENT and carries a "SAMSUNG_CUP_APP" meta-data entry, and whether a stored home
 * layout order is empty. findCupActivity and findCupService query the package manager and pass the
 * matches to findCupHost, where appType selects which ResolveInfo field holds the package name.
 * Each method reads the Context from a weak reference when it runs, so the caller must keep that
 * Context alive meanwhile. isFirstLayout reads a byte array from a SimpleRepository named
 * "STATUSDATA".
 */
package com.samsung.android.wms.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.wms.service.SimpleRepository;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HomeLayoutUtil {

    private static final String TAG = HomeLayoutUtil.class.getSimpleName();
    private static final boolean D = true;

    private static final String APK_CHECK_INTENT = "com.samsung.android.sdk.cup";
    private static final String REPOSITORY_NAME = "STATUSDATA";
    /**
     * The reference does not keep the Context alive; get() is called again on each use.
     */
    private final WeakReference<Context> mContextRef;

    public HomeLayoutUtil(WeakReference<Context> context) {
        mContextRef = context;
    }

    public boolean findCupActivity() {

        if (D) {
            Log.i(TAG, "findCupActivity()");
        }

        Intent intent = new Intent();
        intent.setAction(APK_CHECK_INTENT);
        // With no matching component the list is empty, and findCupHost then returns false.
        List<?> list = mContextRef.get().getPackageManager().queryIntentActivities(intent, 0);

        Iterator<?> it = list.iterator();

        // appType 0 makes findCupHost read the package name from activityInfo.
        return findCupHost(it, 0);
    }

    public boolean findCupService() {

        if (D) {
            Log.i(TAG, "findCupService()");
        }

        Intent intent = new Intent();
        intent.setAction(APK_CHECK_INTENT);
        List<?> list = mContextRef.get().getPackageManager().queryIntentServices(intent, 0);

        Iterator<?> it = list.iterator();

        // Any appType other than 0 makes findCupHost read the package name from serviceInfo.
        return findCupHost(it, 1);
    }

    /**
     * Stops at the first package whose meta-data has the key. Packages that cannot be found, or
     * that have no meta-data or no key, are skipped, and false is returned when none match.
     */
    public boolean findCupHost(Iterator<?> it, int appType) {

        boolean findHost = false;

        while (it.hasNext()) {
            ApplicationInfo app = null;
            // The elements must be ResolveInfo objects, as returned by the two query methods
            // above.
            ResolveInfo info = (ResolveInfo) it.next();

            try {
                PackageManager pm = mContextRef.get().getPackageManager();
                if (pm == null) {
                    if (D) {
                        Log.d(TAG, "PackageManager is null");
                    }
                    continue;
                }
                // In a ResolveInfo only the field matching the query kind is set, so appType must
                // match the query that produced the iterator.
                if (appType == 0) {
                    // GET_META_DATA is needed, because without it metaData is not filled and every
                    // package would be skipped.
                    app = pm.getApplicationInfo(info.activityInfo.applicationInfo.packageName,
                            PackageManager.GET_META_DATA);
                } else {
                    app = pm.getApplicationInfo(info.serviceInfo.applicationInfo.packageName,
                            PackageManager.GET_META_DATA);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }

            Bundle bundle = app.metaData;
            if (bundle == null) {
                if (D) {
                    Log.d(TAG, "bundle is null.");
                }
                continue;
            }

            // Only the presence of a string value counts; its content is ignored.
            String cupAppInfo = bundle.getString("SAMSUNG_CUP_APP");
            if (cupAppInfo != null) {
                findHost = true;
                break;
            } else {
                if (D) {
                    Log.d(TAG, "cuipInfoData is null.");
                }
            }
        }

        return findHost;

    }

    public boolean isFirstLayout() {

        Logger.d(TAG, "isFirstLayout() start");

        byte[] blank = {};
        boolean isFirstLayout = false;

        SimpleRepository repository = new SimpleRepository(mContextRef.get(), REPOSITORY_NAME);
        byte[] layoutOrder = repository.loadByteArray("HOME_LAYOUT_ORDER_LAYOUT");
        Logger.d(TAG, "loadByteArray : " + Arrays.toString(layoutOrder));

        // True only when the stored array has zero length; a null result does not equal the empty
        // array, so it yields false.
        if (Arrays.equals(layoutOrder, blank) == true) {
            Logger.d(TAG, "isFirstLayout() is true");
            isFirstLayout = true;
        } else {
            Logger.d(TAG, "isFirstLayout() is false");
        }

        return isFirstLayout;
    }
}
