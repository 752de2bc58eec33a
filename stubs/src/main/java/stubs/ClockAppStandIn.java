/*
 * Stand-in for the phone maker's clock app (package com.sec.android.app.clockpackage) as far as the
 * manager's dual clock uses it. The manager opens its world-clock city list (an activity of this
 * other app); a run picks the city there, and the app tells the choice with the dual-clock setting
 * broadcast. Asked for a city's info (after the phone's locale changed) it answers with the city it
 * gave under that id.
 */
package stubs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

public final class ClockAppStandIn extends BroadcastReceiver {
    public static final String PACKAGE = "com.sec.android.app.clockpackage";

    private final Application mApp;
    /** The cities picked so far ({name, time zone id}); a city's id is its place here, from 1. */
    private final List<String[]> mCities = new ArrayList<String[]>();

    private ClockAppStandIn(Application app) {
        mApp = app;
    }

    public static ClockAppStandIn install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ClockAppStandIn clockApp = new ClockAppStandIn(app);
        app.registerReceiver(clockApp, new IntentFilter("watchdualclock.request.CITYINFO"), Context.RECEIVER_EXPORTED);
        return clockApp;
    }

    /** The user picks this city in the city list the manager opened. */
    public void pickCity(String name, String timeZoneId) {
        mCities.add(new String[] {name, timeZoneId});
        mApp.sendBroadcast(cityInfo("watchdualclock.WATCH_DUALCLOCK_SETTINGINFO", mCities.size()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("uniqueid", 0);
        if (id >= 1 && id <= mCities.size()) {
            mApp.sendBroadcast(cityInfo("watchdualclock.response.CITYINFO", id));
        }
    }

    private Intent cityInfo(String action, int id) {
        String[] city = mCities.get(id - 1);
        return new Intent(action)
                .putExtra("cityname", city[0])
                .putExtra("gmt", TimeZone.getTimeZone(city[1]).getRawOffset() / 60000)
                .putExtra("uniqueid", id)
                .putExtra("timezoneid", city[1]);
    }
}
