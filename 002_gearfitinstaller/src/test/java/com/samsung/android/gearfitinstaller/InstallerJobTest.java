/*
 * Drives the installer service under Robolectric against a local update server built from a
 * temporary catalogue, and checks which dialog, broadcasts and started activities follow. Each
 * test first calls setUp, which writes the catalogue (and optionally the manager APK it names),
 * starts the server, sets the check URL property and can install a manager package. tearDown
 * closes that server and clears the property, so every test must call setUp. AsyncTask work runs
 * inline, so one idle of the main looper finishes a check. Dialog answers go through click, and
 * broadcasts are flattened into strings for contains checks.
 */
package com.samsung.android.gearfitinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class InstallerJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The application's shadow records every broadcast and every started service and activity for
     * the whole test, and the assertions read these records from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    /**
     * These bytes are served as mgr-2.8.apk, and the install test compares the downloaded file
     * with them byte for byte.
     */
    private final byte[] apk = "a manager apk".getBytes();

    /**
     * Installs the manager at managerVersion (none if null) carrying firmware ANE2; the server's catalogue
     * offers manager 2.8 (firmware ANE2).
     */
    private void setUp(String managerVersion, boolean apkServed) throws Exception {
        File dir = tmp.getRoot();
        Files.write(new File(dir, "catalogue").toPath(), "2.8 ANE2 mgr-2.8.apk\n2.6 AND1 mgr-2.6.apk\n".getBytes());
        // With apkServed false, the catalogue still names mgr-2.8.apk but no such file exists,
        // which is the case failedDownloadEndsProgressWithoutInstall relies on.
        if (apkServed) {
            Files.write(new File(dir, "mgr-2.8.apk").toPath(), apk);
        }
        server = new UpdateServer(new File(dir, "catalogue"));
        System.setProperty("gearfitinstaller.check_url", server.checkUrl());
        if (managerVersion != null) {
            InstallerStart.installManager(app, new File(dir, "manager-installed.apk"), managerVersion);
        }
        // Makes AsyncTask background work run at once on the calling thread, so idling the main
        // looper is enough to see its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // server is assigned only in setUp, so a test that skipped setUp would fail here with a
        // NullPointerException.
        server.close();
        System.clearProperty("gearfitinstaller.check_url");
    }

    /** Starts the service as the manager app does, with the band's firmware version. */
    private void startFromManager(String deviceVersion) {
        // The last four characters of deviceversion (ANE2 or AND1 here) match the firmware codes
        // used in the catalogue and in the installed manager APK.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("deviceversion", deviceVersion)
                .putExtra("modelnumber", "SM-R350").putExtra("cscsku", "XAR").putExtra("serialnumber", "R35A1");
        Robolectric.buildService(GearFitInstallerService.class, intent).create().startCommand(0, 1);
        // Runs the work the service posted, so the dialog or broadcasts exist before the test
        // asserts on them.
        ShadowLooper.idleMainLooper();
    }

    private List<String> broadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // For example, action gearfit_manager_download_progress with currentState downloading
            // becomes "gearfit_manager_download_progress:downloading", and an intent without that
            // extra gives its action alone.
            out.add(i.getAction() + (i.hasExtra("currentState") ? ":" + i.getStringExtra("currentState") : ""));
        }
        return out;
    }

    private void click(int button) {
        // Throws if no dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the installer from the launcher, with the manager at managerVersion, and finds the manager offered. */
    private void launcherOffersTheManager(String managerVersion) throws Exception {
        setUp(managerVersion, true);
        // Robolectric only records the service the activity starts, so the test builds and starts
        // that service itself from the recorded intent.
        Robolectric.buildActivity(TestActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GearFitInstallerService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.notice), shadowOf(dialog).getTitle());
        assertEquals(String.format(app.getString(R.string.update_gearfit_manager_msg), "Gear Fit", "Gear Fit"),
                shadowOf(dialog).getMessage());
    }

    @Test
    public void launcherOffersUpdateDownloadsAndInstalls() throws Exception {
        // Installed 2.7 is older than the offered 2.8, so the offer dialog is expected.
        launcherOffersTheManager("2.7");
        click(DialogInterface.BUTTON_POSITIVE);

        assertTrue(broadcasts().contains("gearfit_manager_download_progress:downloading"));
        assertTrue(broadcasts().contains("gearfit_manager_download_progress:download_complete"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The install intent's data path points at the downloaded file, whose content must equal
        // the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void launcherWithoutManagerOffersManagerDownload() throws Exception {
        // null leaves no manager package installed, and the same offer dialog is still expected.
        launcherOffersTheManager(null);
    }

    @Test
    public void sameManagerOffersNothingButFirmwareWhenTheBandDiffers() throws Exception {
        setUp("2.8", true);
        startFromManager("R350XXU0ANE2");
        // The band's ANE2 matches the installed manager's firmware, so neither a dialog nor a
        // firmware broadcast is expected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(broadcasts().contains("gear_fit_firmware_upgrade_start"));

        startFromManager("R350XXU0AND1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Index 0 is the first broadcast of the whole test, which confirms the first start sent
        // none.
        Intent fw = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("gear_fit_firmware_upgrade_start", fw.getAction());
        assertEquals("R350XXU0AND1", fw.getStringExtra("deviceVersion"));
    }

    @Test
    public void cancelWithDifferentFirmwareDisconnects() throws Exception {
        setUp("2.7", true);
        startFromManager("R350XXU0AND1");
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent close = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.samsung.android.gearfitinstaller.disconnect", close.getAction());
        // The disconnect is addressed to the manager's package only.
        assertEquals("com.samsung.android.wms", close.getPackage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadEndsProgressWithoutInstall() throws Exception {
        setUp("2.7", false);
        startFromManager("R350XXU0AND1");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ProgressActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(broadcasts().contains("gearfit_manager_download_progress:download_fail"));
        // After the progress screen, no installer activity is started for the failed download.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.download_failed_title), ShadowToast.getTextOfLatestToast());
    }
}
