package com.samsung.android.wms.app.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.wms.service.health.SHealthDownloadManager;

/**
 * What ContentsActivity asks when the store reports a newer version of this app: whether the
 * update is major, whether the prompt is due again, and opening the store page. Declining a minor
 * update holds the prompt back for a day.
 */
final class AppUpdateChecker {

    private static final String TAG = AppUpdateChecker.class.getSimpleName();

    private static final String PREFS_NAME = "APP_UPDATE_CHECKER";
    private static final String KEY_CANCELED_TIME = "update_canceled_time";
    private static final long POPUP_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;

    private AppUpdateChecker() {
    }

    /**
     * True when the leading number of the given version is above that of the installed one, for
     * example 2.0.1 over 1.3.5. A missing or unreadable version is not major.
     */
    static boolean isMajorUpdate(Context context, String version) {
        if (version == null) {
            return false;
        }
        try {
            String installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return installed != null && majorOf(version) > majorOf(installed);
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            Log.w(TAG, "isMajorUpdate : " + e.getMessage());
            return false;
        }
    }

    private static int majorOf(String version) {
        return Integer.parseInt(version.trim().split("\\.")[0]);
    }

    /**
     * True unless the prompt was declined less than a day ago.
     */
    static boolean checkUpdatedTime(Context context) {
        long canceledTime = context.getSharedPreferences(PREFS_NAME, 0).getLong(KEY_CANCELED_TIME, 0);
        return System.currentTimeMillis() - canceledTime >= POPUP_INTERVAL_MILLIS;
    }

    static void cancelUpdate(Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit()
                .putLong(KEY_CANCELED_TIME, System.currentTimeMillis()).apply();
    }

    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks the store, off the main thread, about this app's package and version code, and posts
     * its answer to the handler: what 0 (not at the store), 1 (the latest) or 2 (a newer one),
     * with the store's "version". With no check server set, no check is made.
     */
    static void checkForUpdate(final Context context, final Handler handler) {
        final String url = SHealthDownloadManager.getDownloadCheckServerURL(context.getPackageName());
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int versionCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    SHealthDownloadManager.DownloadCheckResponse response = SHealthDownloadManager.getDownloadMetaData(
                            Uri.parse(url).buildUpon().appendQueryParameter("versionCode",
                                    String.valueOf(versionCode)).build().toString());
                    if (response != null) {
                        Message msg = handler.obtainMessage(Integer.parseInt(response.resultCode));
                        msg.getData().putString("version", response.version);
                        msg.sendToTarget();
                    }
                } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                    Log.w(TAG, "checkForUpdate : " + e.getMessage());
                }
            }
        }, TAG).start();
    }

    /**
     * Opens this app's store page. The context may be the application context.
     */
    static void startSamsungAppsUpdateActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("samsungapps://ProductDetail/" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "SamsungApps is not existed");
        }
    }
}
