/*
 * Stand-in for the phone maker's weather daemon app (package com.sec.android.daemonapp), whose data
 * the manager's weather clock reads. Its content provider answers under
 * com.sec.android.daemonapp.ap.accuweather.provider: "settings" (CHECK_CURRENT_CITY_LOCATION,
 * TEMP_SCALE, 1 = Celsius) and "weatherinfo" / "current_weatherinfo" (one row a location, the
 * current one under LOCATION "cityId:current"), kept in an in-memory SQLite database. A client's
 * request broadcast (CURRENT_LOCATION_WEATHER_DATA, START and PACKAGE) registers it; the weather a
 * run sets is told to registered clients with SEND_INFO_TO_CLOCK. No weather is fetched.
 */
package stubs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class WeatherDaemonStandIn extends ContentProvider {
    public static final String PACKAGE = "com.sec.android.daemonapp";
    public static final String AUTHORITY = "com.sec.android.daemonapp.ap.accuweather.provider";
    private static final String REQUEST = "com.sec.android.widgetapp.ap.accuweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";
    private static final String INFORM = "com.sec.android.widgetapp.ap.accuweatherdaemon.action.SEND_INFO_TO_CLOCK";
    private static final String CURRENT = "cityId:current";

    private SQLiteDatabase mDb;
    private final Set<String> mClients = new LinkedHashSet<String>();

    private final BroadcastReceiver mRequests = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String client = intent.getStringExtra("PACKAGE");
            if (!intent.getBooleanExtra("START", false)) {
                mClients.remove(client);
            } else if (client != null && mClients.add(client) && hasWeather()) {
                inform(client);
            }
        }
    };

    /**
     * Installs the daemon (a version that keeps its data in its own provider) with "use current
     * location" on or off, Celsius, no weather yet.
     */
    public static WeatherDaemonStandIn install(Application app, boolean useCurrentLocation) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // Every install reports this one version name, whatever daemon version a phone really has
        // installed; code that branches on the daemon's version always takes the branch for this
        // version here.
        info.versionName = "140101.01";
        shadowOf(app.getPackageManager()).installPackage(info);
        WeatherDaemonStandIn daemon = Robolectric.setupContentProvider(WeatherDaemonStandIn.class, AUTHORITY);
        ContentValues settings = new ContentValues();
        settings.put("CHECK_CURRENT_CITY_LOCATION", useCurrentLocation ? 1 : 0);
        settings.put("TEMP_SCALE", 1);
        daemon.mDb.insert("settings", null, settings);
        app.registerReceiver(daemon.mRequests, new IntentFilter(REQUEST), Context.RECEIVER_EXPORTED);
        return daemon;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE settings (CHECK_CURRENT_CITY_LOCATION INTEGER, TEMP_SCALE INTEGER)");
        StringBuilder info = new StringBuilder("CREATE TABLE weatherinfo (LOCATION TEXT, NAME TEXT, TODAY_DATE TEXT,"
                + " UPDATE_DATE TEXT, TIMEZONE TEXT, TODAY_SUNRISE_TIME TEXT, TODAY_SUNSET_TIME TEXT, LOCALE TEXT,"
                + " TEMP_SCALE INTEGER, WEATHER_ICON_NUM INTEGER, TODAY_TEMP REAL");
        for (String day : new String[] {"TODAY", "ONEDAY", "TWODAY"}) {
            info.append(", ").append(day).append("_HIGH_TEMP REAL, ").append(day).append("_LOW_TEMP REAL, ")
                    .append(day).append("_ICON_NUM INTEGER");
        }
        mDb.execSQL(info.append(")").toString());
        return true;
    }

    /** The current location's weather, as the daemon last fetched it; registered clients are told. */
    public void setCurrentWeather(String city, double temperature, double high, double low, int icon) {
        long now = System.currentTimeMillis();
        ContentValues row = new ContentValues();
        row.put("LOCATION", CURRENT);
        row.put("NAME", city);
        row.put("TODAY_DATE", String.valueOf(now));
        row.put("UPDATE_DATE", String.valueOf(now));
        row.put("TEMP_SCALE", 1);
        row.put("WEATHER_ICON_NUM", icon);
        row.put("TODAY_TEMP", temperature);
        for (String day : new String[] {"TODAY", "ONEDAY", "TWODAY"}) {
            row.put(day + "_HIGH_TEMP", high);
            row.put(day + "_LOW_TEMP", low);
            row.put(day + "_ICON_NUM", icon);
        }
        mDb.delete("weatherinfo", "LOCATION = ?", new String[] {CURRENT});
        mDb.insert("weatherinfo", null, row);
        for (String client : mClients) {
            inform(client);
        }
    }

    private boolean hasWeather() {
        return android.database.DatabaseUtils.queryNumEntries(mDb, "weatherinfo") > 0;
    }

    private void inform(String client) {
        getContext().sendBroadcast(new Intent(INFORM).setPackage(client).putExtra("Error_Code", 200));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "settings".equals(uri.getLastPathSegment()) ? "settings" : "weatherinfo";
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the daemon's data is read-only to other apps");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the daemon's data is read-only to other apps");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the daemon's data is read-only to other apps");
    }
}
