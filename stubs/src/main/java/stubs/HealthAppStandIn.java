/*
 * Stand-in for the health app (another app on the phone) that the manager app relays the band's
 * health data to, under Robolectric. It is installed in the package manager under the package name
 * and version the manager checks (the 3.x app, its older service package, or the lite app), and
 * its receiver, registered at runtime, takes the broadcasts the manager sends to it (START_SERVICE,
 * ACTION_WINGTIP_SYNC, ACTION_DATA_SEND, SYNC_ERROR, the dashboard data). Each is passed through a
 * Parcel, as a broadcast to another process is, and kept, so a run can read it. It answers as the
 * health app does: START_SERVICE with its service status (a profile set or not), WINGTIP_SYNC with
 * its sync request, the data sent with its coaching response (profile and goals), when it holds
 * one; and a run can send any other of its broadcasts. It is no rebuilt health app: nothing is
 * stored or shown.
 */
package stubs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class HealthAppStandIn {
    /** The 3.x app (versionCode 3500000 and up picks it), its older service and the lite app. */
    public static final String APP = "com.sec.android.app.shealth";
    public static final String SERVICE = "com.sec.android.service.health";
    public static final String LITE = "com.sec.android.app.shealthlite";
    private static final String PREFIX = "com.samsung.android.shealth.";
    private static final String LITE_PREFIX = "com.samsung.android.litehealth.";

    private final Application mApp;
    private final List<Intent> mReceived = new ArrayList<Intent>();
    /** Whether the user set a profile in the app: its service status answers with it. */
    public boolean profileSet = true;
    /** The coaching response (profile, goals, coaching) sent after each data it takes, if set. */
    public Bundle coachingResponse;

    /** The 3.x app with its service package installed, as the manager checks them. */
    public static HealthAppStandIn installed(Application app) {
        install(app, SERVICE, 3500000, "3.5.0");
        install(app, APP, 3500000, "3.5.0");
        return new HealthAppStandIn(app);
    }

    /** Only the lite app installed. */
    public static HealthAppStandIn liteInstalled(Application app) {
        install(app, LITE, 100, "1.0");
        return new HealthAppStandIn(app);
    }

    private static void install(Application app, String name, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private HealthAppStandIn(Application app) {
        mApp = app;
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"START_SERVICE", "ACTION_WINGTIP_SYNC", "ACTION_DATA_SEND", "SYNC_ERROR"}) {
            filter.addAction(PREFIX + action);
        }
        filter.addAction(LITE_PREFIX + "DASHBOARD_ACTION_DATA_SEND");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                take(intent);
            }
        }, filter);
    }

    private void take(Intent sent) {
        String pkg = sent.getPackage();
        if (pkg == null || !(pkg.equals(APP) || pkg.equals(SERVICE) || pkg.equals(LITE))) {
            return; // for some other app
        }
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(HealthAppStandIn.class.getClassLoader());
        synchronized (mReceived) {
            mReceived.add(intent);
        }
        String action = intent.getAction();
        if (action.equals(PREFIX + "START_SERVICE")) {
            send(PREFIX + "SERVICE_STATUS", extras("EXTRA_RESULT", profileSet));
        } else if (action.equals(PREFIX + "ACTION_WINGTIP_SYNC")) {
            Bundle extras = new Bundle();
            extras.putLong("EXTRA_START_TIME", System.currentTimeMillis() - 24 * 3600 * 1000L);
            send(PREFIX + "ACTION_REQUEST_SYNC", extras);
        } else if (action.equals(PREFIX + "ACTION_DATA_SEND") && coachingResponse != null) {
            send(PREFIX + "ACTION_COACHING_RESPONSE", coachingResponse);
        }
    }

    private static Bundle extras(String key, boolean value) {
        Bundle extras = new Bundle();
        extras.putBoolean(key, value);
        return extras;
    }

    /** Sends one of the app's broadcasts to the manager (com.samsung.android.shealth.* or litehealth.*). */
    public void send(String action, Bundle extras) {
        mApp.sendBroadcast(new Intent(action).putExtras(extras));
    }

    /** The broadcasts the app took with this action (its last part, e.g. "ACTION_DATA_SEND"), oldest first. */
    public List<Intent> received(String action) {
        List<Intent> found = new ArrayList<Intent>();
        synchronized (mReceived) {
            for (Intent intent : mReceived) {
                if (intent.getAction().endsWith("." + action)) {
                    found.add(intent);
                }
            }
        }
        return found;
    }
}
