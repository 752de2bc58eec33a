/*
 * Launches the world-clock city-picking screen of whichever of two known clock packages is
 * installed, choosing the tablet or phone activity by device configuration. isClockAvailable gates
 * the launch and caches its answer for the process lifetime; startAddCityActivity then resolves a
 * concrete component and starts it only if one was found.
 */
package com.samsung.android.wms.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.SysInfo;
import com.samsung.android.wms.util.WakeLockUtil;

public final class SecClockApp {
    private static final String TAG = SecClockApp.class.getSimpleName();
    /**
     * Null until isClockAvailable first runs; not refreshed if packages are later installed or
     * removed.
     */
    private static Boolean sIsClockAvailable;
    public static final String ACTION_DUALCLOCK_SETTING_FROM_APP = "watchdualclock.WATCH_DUALCLOCK_SETTINGINFO";
    public static final String ACTION_DUALCLOCK_RESPONSE_CITYINFO = "watchdualclock.response.CITYINFO";

    /**
     * Launch target used on tablets when the old world-clock package is present; note it lives in
     * a different package from the one checked.
     */
    private static final String OLD_TABLET_PKG = "com.sec.android.widgetapp.dualclockdigital";
    private static final String OLD_TABLET_ACTIVITY = OLD_TABLET_PKG + ".WCCities2";
    private static final String OLD_TABLET_CLOCK_APP_PKG = "com.sec.android.app.worldclock";
    private static final String CLOCK_APP_PKG = "com.sec.android.app.clockpackage";
    private static final String PHONE_ACTIVITY = CLOCK_APP_PKG + ".worldclock.WCCities";
    private static final String TABLET_ACTIVITY = CLOCK_APP_PKG
            + ".tabletworldclock.activity.CityListActivity";

    private SecClockApp() {

    }

    public static boolean startAddCityActivity(final Context context, final Handler handler) {
        // Returns early without waking or launching when neither clock package was found.
        if (!isClockAvailable(context)) {
            return false;
        }

        WakeLockUtil.wake(context, handler);
        final Intent intent = new Intent();
        // NEW_TASK is needed to start an activity from a non-activity Context; with CLEAR_TASK any
        // existing task of that activity is cleared first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("where", "menu_watch_dualclock");
        intent.putExtra("cityname", "");
        intent.putExtra("uniqueid", -1);
        final boolean isTablet = DeviceInfo.useTabletConfiguration(context);
        // Tablets prefer the old package when present, else the tablet activity of the current
        // package; phones only try the current package.
        if (isTablet) {
            if (SysInfo.isPkgAvailable(context, OLD_TABLET_CLOCK_APP_PKG)) {
                intent.setComponent(new ComponentName(OLD_TABLET_PKG, OLD_TABLET_ACTIVITY));
            } else if (SysInfo.isPkgAvailable(context, CLOCK_APP_PKG)) {
                intent.setComponent(new ComponentName(CLOCK_APP_PKG, TABLET_ACTIVITY));
            }
        } else if (SysInfo.isPkgAvailable(context, CLOCK_APP_PKG)) {
            intent.setComponent(new ComponentName(CLOCK_APP_PKG, PHONE_ACTIVITY));
        }
        // No component is set when no matching package exists for this device type, for example a
        // phone with only the old tablet package installed, so this can return false even though
        // isClockAvailable was true.
        if (intent.getComponent() == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean isClockAvailable(final Context context) {
        if (sIsClockAvailable == null) {
            if (SysInfo.isPkgAvailable(context, CLOCK_APP_PKG)
                    || SysInfo.isPkgAvailable(context, OLD_TABLET_CLOCK_APP_PKG)) {
                sIsClockAvailable = true;
            } else {
                sIsClockAvailable = false;
            }
        }
        // Logged on every call, including cached ones.
        Log.d(TAG, "isClockAvailable : " + sIsClockAvailable);
        return sIsClockAvailable;
    }

}
