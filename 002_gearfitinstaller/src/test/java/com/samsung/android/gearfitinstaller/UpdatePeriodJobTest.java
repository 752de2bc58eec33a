/*
 * Starts the service as the manager would, for a band on AND1 while the installed manager 2.8
 * carries ANE2, against a catalogue with a period line. It records the resulting broadcasts in
 * order. It then sends the doQuery alarm broadcast and expects the same pair of broadcasts to
 * follow again. The check URL property is cleared in finally, and the server is closed by
 * try-with-resources.
 */
package com.samsung.android.gearfitinstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.UpdateServer;

/** On the installer's side: the server's update period goes to the manager, whose alarm (doQuery) runs the check again. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePeriodJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> broadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // An update_period extra is printed as a long; any other intent prints its
            // deviceVersion, which is null for the doQuery broadcast itself.
            out.add(i.getAction() + " " + (i.hasExtra("update_period") ? i.getLongExtra("update_period", 0)
                    : i.getStringExtra("deviceVersion")));
        }
        return out;
    }

    @Test
    public void theServersPeriodGoesToTheManagerAndItsAlarmChecksAgainWithTheBandsInfo() throws Exception {
        File catalogue = tmp.newFile("catalogue");
        // The period 12 line is expected to come back as 12 in the update period broadcast.
        Files.write(catalogue.toPath(), "2.8 ANE2 mgr-2.8.apk\nperiod 12\n".getBytes());
        InstallerStart.installManager(app, tmp.newFile("manager.apk"), "2.8");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (UpdateServer server = new UpdateServer(catalogue)) {
            System.setProperty("gearfitinstaller.check_url", server.checkUrl());
            Intent fromManager = new Intent(Intent.ACTION_MAIN).putExtra("deviceversion", "R350XXU0AND1")
                    .putExtra("modelnumber", "SM-R350").putExtra("cscsku", "XAR").putExtra("serialnumber", "R35A1");
            Robolectric.buildService(GearFitInstallerService.class, fromManager).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            // Order matters: assertEquals expects the firmware start before the update period.
            List<String> check = Arrays.asList("gear_fit_firmware_upgrade_start R350XXU0AND1",
                    "com.samsung.android.gearfitinstaller.updateperiod 12");
            assertEquals(check, broadcasts());

            // The shadow also records this broadcast, which is why "doQuery null" sits between the
            // two checks.
            app.sendBroadcast(new Intent("com.samsung.android.wms.service.UpdateAlarmReceiver.doQuery"));
            ShadowLooper.idleMainLooper();
            // The expected list is the check pair, the doQuery broadcast and the check pair again,
            // five entries in all.
            List<String> twice = new ArrayList<>(check);
            twice.add("com.samsung.android.wms.service.UpdateAlarmReceiver.doQuery null");
            twice.addAll(check);
            assertEquals(twice, broadcasts());
        } finally {
            System.clearProperty("gearfitinstaller.check_url");
        }
    }
}
