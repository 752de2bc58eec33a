package com.samsung.android.wms.service.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Helpers that report whether packages are installed. Each lookup uses only whether getPackageInfo
 * throws; the info it returns is never read.
 */
public class FunctionChecker {

    private static final String TAG = FunctionChecker.class.getSimpleName();
    private static final String MANU_SAMSUNG = "samsung";

    /**
     * Returns the first entry, in array order, that is installed. Returns null if none is
     * installed or the array is empty. The array itself must not be null. Null entries are passed
     * over, because getInstalledPackageName returns null for them.
     */
    public static String isPackageInListExist(Context context, String[] packageList){
        for(String pkgName : packageList){
            if(FunctionChecker.getInstalledPackageName(context, pkgName) != null){
                return pkgName;
            }
        }
        return null;
    }

    /**
     * Determine if the given package name (AID/PKG) exists based on the given packageName
     *
     * @param con         Context
     * @param packageName package
     * @return 1 if package is found, else 0
     */
    public static int isPackageExist(Context con, String packageName) {

        int res = 0;

        if (con != null) {

            PackageManager pManager = con.getPackageManager();

            if (pManager != null) {
                try {
                    pManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    res = 1;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "FunctionChecker Pkg not found : " + packageName);
                }
            }
        }

        return res;
    }

    /**
     * Determine if the first package name (AID/PKG) of the given packageNamelist exists
     *
     * @param con         Context
     * @param packagelist packages
     * @return 1 if package is found, else 0
     */
    public static int isPackageExist(Context con, String[] packagelist) {

        int res = 0;

        if (con != null && packagelist != null) {

            PackageManager pManager = con.getPackageManager();

            if (pManager != null) {
                try {
                    // Only the first entry is checked, and later entries never affect the result.
                    // An empty array yields 0.
                    if (packagelist.length != 0) {
                        String packageName = packagelist[0];
                        pManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                        res = 1;
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        }

        return res;
    }

    /**
     * Determine if the given package name (AID/PKG) exists based on the given packageName
     *
     * @param con         Context
     * @param packageName package
     * @return the package name if package is found, else null
     */
    public static String getInstalledPackageName(Context con, String packageName) {
        String res = null;

        // A null context or name yields null without any lookup.
        if (con != null && packageName != null) {

            PackageManager pManager = con.getPackageManager();

            if (pManager != null) {
                try {
                    pManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    res = packageName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "FunctionChecker Pkg not found : " + packageName);
                }
            }
        }

        return res;
    }
}
