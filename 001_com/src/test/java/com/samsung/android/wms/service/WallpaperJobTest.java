/*
 * Sends the broadcast another app would send to set a wallpaper, and checks that the picture
 * reaches the connected band. The order matters: the band is connected, the PNG file is written
 * and the permission is granted before the broadcast goes out. The test then polls the band until
 * it records a wallpaper size.
 */
package com.samsung.android.wms.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.samsung.android.wms.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** Another app sets the band's wallpaper with a picture. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobTest {
    private static final String PERMISSION = "com.samsung.android.gearfit.permission.WALLPAPER";

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aPictureFromAnotherAppReachesTheBandOnceTheBandTakesPictures() throws Exception {
        AppHost.newProcess();
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        // A 640 by 480 solid blue PNG in the cache directory, passed on as a file URI.
        File picture = new File(mApp.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The other app holds the permission (in one process here: the app itself).
        shadowOf(mApp).grantPermissions(PERMISSION);
        // The intent carries the sending package name and the picture's URI as extras.
        Intent set = new Intent("com.samsung.android.gearfit.wallpaper.SET_WALLPAPER")
                .putExtra("packageName", "com.example.gallery").putExtra("fileUri", Uri.fromFile(picture));

        // The band reported its picture slots on connecting, which lets the receiver take pictures.
        mApp.sendBroadcast(set);
        // Polls for up to 5000 ms until the band records a size.
        assertTrue(WristbandStandIn.idleUntil(() -> band.wallpaperSize() != null, 5000));
        // The band must record exactly these four values, in this order.
        assertArrayEquals(new int[] {432, 128, 324, 96}, band.wallpaperSize());
    }
}
