/*
 * Walks one launcher start of the installer and prints each step. It installs manager 2.7, serves
 * the class-path catalogue, launches TestActivity, runs the service that TestActivity starts and
 * prints the service's log. It then renders the dialog to a PNG, taps OK and prints the broadcasts
 * and started activities that follow. main runs the single test through JUnitCore. installManager
 * is also used by the other tests to put a manager package in place.
 */
package com.samsung.android.gearfitinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.UpdateServer;

/**
 * The start of the installer under Robolectric (not a test): plays the phone's part (manager 2.7
 * installed with firmware ANE2, the update server stand-in on 127.0.0.1 with
 * src/test/resources/update-server/catalogue), launches TestActivity as the launcher does, taps OK
 * on the dialog, prints what happens and writes target/installer-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallerStart {

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner build the Android environment;
        // calling start() directly would have no application.
        Result result = JUnitCore.runClasses(InstallerStart.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // The exit status is 0 on success and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getResource returns null when the catalogue is missing from the test class path, and
        // this line then throws.
        File catalogue = new File(InstallerStart.class.getResource("/update-server/catalogue").toURI());
        // The path is relative to the working directory, and the directory must already exist for
        // the APK and PNG writes to succeed.
        File target = new File("target");
        installManager(app, new File(target, "installed-manager.apk"), "2.7");
        System.out.println("phone: manager 2.7 installed, carrying firmware ANE2");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // try-with-resources closes the server even when a step throws.
        try (UpdateServer server = new UpdateServer(catalogue)) {
            System.setProperty("gearfitinstaller.check_url", server.checkUrl());
            System.out.println("update server stand-in: " + server.checkUrl() + " catalogue " + catalogue);

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Robolectric.buildActivity(TestActivity.class, launcher).setup();
            // This is null if TestActivity started no service, which makes the next line throw.
            Intent started = shadowOf(app).getNextStartedService();
            System.out.println("TestActivity started " + started.getComponent().flattenToShortString());
            Robolectric.buildService(GearFitInstallerService.class, started).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            printLog();

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Without a dialog, nothing is drawn or tapped.
            if (dialog == null) {
                System.out.println("no dialog shown");
                return;
            }
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "] ["
                    + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
            File png = new File(target, "installer-start.png");
            draw(dialog.getWindow().getDecorView(), png);
            System.out.println("screen written to " + png.getAbsolutePath());

            System.out.println("user taps OK");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            printLog();
            // The shadow keeps every broadcast since the start, including any sent before the tap.
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                System.out.println("broadcast " + b.getAction() + " " + b.getExtras());
            }
            Intent next;
            // Each call removes the earliest recorded activity start, so this loop prints them all
            // in order.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("started activity " + next.getAction() + " " + next.getData() + " " + next.getType()
                        + " flags 0x" + Integer.toHexString(next.getFlags()));
            }
        }
    }

    /** Installs the manager app at this version, its APK (written to apk) carrying the band's firmware ANE2. */
    static void installManager(Application app, File apk, String version) throws Exception {
        // The APK is a zip with one entry under assets/firmware whose name carries the firmware
        // code ANE2; its content is a single zero byte.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("assets/firmware/fw_ANE2.tar"));
            z.write(0);
            z.closeEntry();
        }
        PackageInfo manager = new PackageInfo();
        manager.packageName = "com.samsung.android.wms";
        manager.versionName = version;
        manager.applicationInfo = new ApplicationInfo();
        manager.applicationInfo.packageName = manager.packageName;
        // Both source paths point at the written zip, so anything that opens the installed
        // package's APK reads this file.
        manager.applicationInfo.sourceDir = manager.applicationInfo.publicSourceDir = apk.getPath();
        manager.applicationInfo.minSdkVersion = 17;
        manager.applicationInfo.targetSdkVersion = 19;
        // Registering with the shadow package manager makes the package and its versionName
        // visible to package lookups during the run.
        shadowOf(app.getPackageManager()).installPackage(manager);
    }

    private static void printLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GearFitInstallerService")) {
            System.out.println("  log: " + item.msg);
        }
        // Clearing the log makes the next call print only newer entries.
        ShadowLog.clear();
    }

    /** The dialog over the dimmed screen, 480x800. */
    private static void draw(View decor, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        // Width is exactly 440, which leaves 20 pixels on each side of the 480-wide bitmap, and
        // height is at most 800.
        decor.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        // Centres the dialog vertically: a measured height of 300 gives an offset of (800 - 300) /
        // 2 = 250.
        canvas.translate(20, (800 - decor.getMeasuredHeight()) / 2f);
        decor.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
