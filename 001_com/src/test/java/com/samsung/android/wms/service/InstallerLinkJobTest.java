/*
 * Checks what WingtipManagerService does with the installer package, each test starting from
 * AppHost.newProcess() and a band paired and in range. Connecting a band whose EULA was accepted
 * starts the installer's service and DeviceRegistrationService with the band's version and serial
 * in extras. An update-period broadcast sets one repeating UpdateAlarmReceiver alarm, a new period
 * replaces it, and firing it broadcasts a query. Starting the service copies bundled APKs from
 * assets into the files directory unless the installer at the bundled version is already
 * installed. started() gathers service starts into mStarted because the shadow hands out each
 * start only once.
 */
package com.samsung.android.wms.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.Manifest;
import com.samsung.android.wms.preference.ServicePreference;
import com.samsung.android.wms.service.deviceregistration.DeviceRegistrationService;
import com.sec.android.service.connectionmanager.policy.PolicyDecision;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.WristbandStandIn;

/** The band's info out to the installer, its periodic re-check, the bundled apps, the connection policy. */
@RunWith(RobolectricTestRunner.class)
public class InstallerLinkJobTest {
    private static final String INSTALLER = "com.samsung.android.gearfitinstaller";
    private static final String INSTALLER_APK = "GearFitInstaller_signed.apk";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Accumulates service starts across calls, since getNextStartedService removes each intent
     * from Robolectric's queue as it returns it.
     */
    private final List<Intent> mStarted = new ArrayList<Intent>();

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /** Starts and binds the service as the screens do, the band paired and near. */
    private IServiceInterface startService() {
        WristbandStandIn.pairedAndInRange(mApp);
        // A one-element array lets the anonymous connection hand the service back to this method.
        final IServiceInterface[] service = new IServiceInterface[1];
        Intent intent = new Intent(mApp, WingtipManagerService.class);
        // Started as well as bound, as the screens do; a started service keeps running after its
        // bindings go.
        mApp.startService(intent);
        mApp.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is a LocalBinder in this process, so the cast reaches the service
                // object directly.
                service[0] = ((WingtipManagerService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected runs on the main looper, so idling is needed before service[0] is
        // set; fails after 5000 ms.
        assertTrue(WristbandStandIn.idleUntil(() -> service[0] != null, 5000));
        return service[0];
    }

    /** The last service start of this class so far, or null. */
    private Intent started(String className) {
        Intent next;
        // Drains all pending starts into mStarted before searching.
        while ((next = shadowOf(mApp).getNextStartedService()) != null) {
            mStarted.add(next);
        }
        Intent found = null;
        // found is overwritten on each match, so the last matching start wins; intents without an
        // explicit component are skipped.
        for (Intent intent : mStarted) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * Keeps only alarms whose PendingIntent targets UpdateAlarmReceiver, so other alarms the
     * service sets do not affect the counts.
     */
    private List<ScheduledAlarm> updateAlarms() {
        List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && new ComponentName(mApp, UpdateAlarmReceiver.class)
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** The installer, which holds CONNECT_ACCESS, sends the update period. */
    private void period(long hours) {
        // The broadcast is sent from this app, so the app is granted the permission the installer
        // holds.
        shadowOf(mApp).grantPermissions(Manifest.permission.CONNECT_ACCESS);
        mApp.sendBroadcast(new Intent("com.samsung.android.gearfitinstaller.updateperiod").putExtra("update_period", hours));
        // The condition never holds, so this just idles about 50 ms to let the broadcast be
        // handled.
        WristbandStandIn.idleUntil(() -> false, 50);
    }

    @Test
    public void theBandsInfoStartsTheInstallerAndRegistersTheBand() {
        // The EULA is marked accepted for this address before connecting it.
        ServicePreference.setEulaChecked(mApp, WristbandStandIn.ADDRESS, true);
        startService().connectWingtip(WristbandStandIn.ADDRESS);
        String installerService = INSTALLER + ".GearFitInstallerService";
        // Up to 10000 ms for the installer's service start to appear.
        assertTrue(WristbandStandIn.idleUntil(() -> started(installerService) != null, 10000));
        Intent installer = started(installerService);
        assertEquals(INSTALLER, installer.getComponent().getPackageName());
        assertEquals("WB01AA", installer.getStringExtra("deviceversion"));
        assertEquals("WB-100", installer.getStringExtra("modelnumber"));
        assertEquals("XXX", installer.getStringExtra("cscsku"));
        assertEquals("WB0000000001", installer.getStringExtra("serialnumber"));

        String registration = DeviceRegistrationService.class.getName();
        // Registration comes after the installer start and carries the same version and serial.
        assertTrue(WristbandStandIn.idleUntil(() -> started(registration) != null, 5000));
        Intent registered = started(registration);
        assertEquals("WB01AA", registered.getStringExtra("DEVICE_REGISTRATION_SW_VERSION"));
        assertEquals("WB0000000001", registered.getStringExtra("DEVICE_REGISTRATION_SERIAL_NUMBER"));
    }

    @Test
    public void theInstallersPeriodSetsTheAlarmANewOneReplacesItAndTheAlarmAsksForTheCheck() {
        startService();
        period(12);
        assertEquals(1, updateAlarms().size());
        // 12 hours in milliseconds: 12 * 3,600,000 = 43,200,000.
        assertEquals(12 * AlarmManager.INTERVAL_HOUR, updateAlarms().get(0).interval);

        period(6);
        // Still one alarm: the new period replaced the old alarm rather than adding one.
        assertEquals(1, updateAlarms().size());
        ScheduledAlarm alarm = updateAlarms().get(0);
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The first trigger falls one interval after now, within a minute: for 6 hours, about
        // 21,600,000 ms ahead.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - alarm.interval) < 60000);

        // Firing delivers the alarm's PendingIntent to UpdateAlarmReceiver, which then broadcasts
        // the query action.
        shadowOf(mApp.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        WristbandStandIn.idleUntil(() -> false, 50);
        boolean asked = false;
        for (Intent broadcast : shadowOf(mApp).getBroadcastIntents()) {
            // |= keeps asked true once any broadcast carries the query action.
            asked |= "com.samsung.android.wms.service.UpdateAlarmReceiver.doQuery".equals(broadcast.getAction());
        }
        assertTrue(asked);
    }

    @Test
    public void theServicesStartHandsOnTheBundledAppsAndReadsTheConnectionPolicy() throws Exception {
        startService();
        for (String apk : new String[] {INSTALLER_APK, "SAWeatherProvider_signed.apk"}) {
            try (InputStream bundled = mApp.getAssets().open(apk)) {
                // The copy in the files directory must match the asset byte for byte; the APK name
                // is the failure message.
                assertArrayEquals(apk, bundled.readAllBytes(), Files.readAllBytes(mApp.getFileStreamPath(apk).toPath()));
            }
        }
        // Reads package name and version from the copied archive itself.
        PackageInfo installer = mApp.getPackageManager().getPackageArchiveInfo(
                mApp.getFileStreamPath(INSTALLER_APK).getPath(), 0);
        assertNotNull(installer);
        assertEquals(INSTALLER, installer.packageName);
        assertEquals("2.8", installer.versionName);

        // After the service starts, the policy lookup for these keys yields NO_POLICY.
        assertEquals("NO_POLICY", PolicyDecision.getInstance().getPolicy("DEVICE_TYPE_DUAL_SAMSUNG",
                "DEVICE_TYPE_DUAL_SAMSUNG", "AUTO_CONNECTION_POLICY"));
    }

    @Test
    public void anInstallerAtTheBundledVersionIsNotInstalledAgain() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = INSTALLER;
        installed.versionName = "2.8";
        // A package with the same name and version as the bundled installer counts as already
        // installed.
        shadowOf(mApp.getPackageManager()).installPackage(installed);
        startService();
        File copy = mApp.getFileStreamPath(INSTALLER_APK);
        // No copy in the files directory shows the bundled installer was not handed on.
        assertFalse(copy.exists());
    }
}
