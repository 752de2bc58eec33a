/*
 * Wraps package-manager actions for the installer: listening for download progress, handing an APK
 * or a package to the system install and uninstall screens, checking whether a package is present,
 * and installing or removing without a prompt through PackageManager methods looked up by
 * reflection. Every instance method goes through the Context passed to the constructor, which is
 * kept for the object's lifetime.
 */
package com.samsung.android.gearfitinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstallerUtil {
    final private static String TAG = "GearFitInstallerService";

    private Context mContext = null;

    public InstallerUtil(Context app_context) {
        mContext = app_context;
    }

    /** Listens for DownloadTask's progress broadcasts; from Android 13 only this app's own reach it. */
    static void registerProgressReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter("gearfit_manager_download_progress");
        // The registration that takes the RECEIVER_NOT_EXPORTED flag is used from API 33; earlier
        // versions register without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    void installApp(String fileName) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    void removeApp(String targetPackage) {
        // ACTION_DELETE with a package: URI opens the system's uninstall confirmation, so the user
        // still decides.
        Uri packageURI = Uri.parse("package:" + targetPackage);
        Intent ui_intent = new Intent(Intent.ACTION_DELETE, packageURI).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(ui_intent);
    }

    public boolean getApplicationInstalled(String pkgName) {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo info = null;

        try {
            // A missing package throws NameNotFoundException, which is logged and leaves info
            // null, so the method returns false instead of throwing.
            info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ((info != null) ? true : false);
    }

    /**
     * Uninstalls the package automatically.
     */
    public void uninstallPackage(String packagename) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        Class[] uninstalltypes = new Class[] { String.class, IPackageDeleteObserver.class, int.class };
        Method uninstallmethod;
        PackageManager pm = mContext.getPackageManager();
        try {
            // deletePackage(String, IPackageDeleteObserver, int) is looked up on the runtime
            // PackageManager class; if it is absent, the stack trace is printed and nothing is
            // uninstalled.
            uninstallmethod = pm.getClass().getMethod("deletePackage", uninstalltypes); // uses reflections to access hidden/private methods in android OS
            Log.d(TAG, "uninstallPackage() called with packagename = " + packagename);
            // A null observer and flags 0 mean no completion callback; errors thrown inside the
            // call reach the caller as InvocationTargetException.
            uninstallmethod.invoke(pm, packagename, null, 0);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the package automatically.
     */
    public void installPackage(String apkFile) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Method method = null;
        Class[] types = new Class[] { Uri.class, IPackageInstallObserver.class, int.class, String.class };
        PackageManager pm = mContext.getPackageManager();
        try {
            // Same lookup pattern as uninstallPackage, for installPackage(Uri,
            // IPackageInstallObserver, int, String); when it is missing the method returns without
            // installing.
            method = pm.getClass().getMethod("installPackage", types);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        Uri packageURI = Uri.fromFile(new File(apkFile));
        // INSTALL_REPLACE_EXISTING lets the call overwrite an installed copy of the package; the
        // last argument names this app as the installer package.
        method.invoke(pm, packageURI, null, PackageManager.INSTALL_REPLACE_EXISTING, "com.samsung.android.gearfitinstaller");
    }
}
