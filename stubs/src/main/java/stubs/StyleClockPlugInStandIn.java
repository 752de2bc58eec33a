/*
 * Stand-in for a style-clock plug-in app: another app that offers the band a clock face. It is
 * installed as a package that requests the style-clock permission and carries the resources the
 * manager looks up in it (gearfit_clock_name, gearfit_clock_preview: a one-colour face); asked for
 * its clock (REQUEST_DATA, sent to its package) it answers SET_CLOCK with its images as zip data: a
 * digital face of plain shapes (thumbnail, background, hour and minute digits), horizontal.
 */
package stubs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

public final class StyleClockPlugInStandIn extends BroadcastReceiver {
    public static final String PACKAGE = "stubs.styleclock.plugin";
    public static final String NAME = "Plug-in clock";
    private static final int COLOUR = 0xFF00897B;
    private static final int NAME_ID = 0x7f010001;
    private static final int PREVIEW_ID = 0x7f020001;

    /** Installs the plug-in app and lets it answer the manager's requests. */
    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.requestedPermissions = new String[] {"com.samsung.android.gearfit.STYLE_CLOCK"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Its broadcasts go out from this process, so the permission it holds is granted here.
        shadowOf(app).grantPermissions("com.samsung.android.gearfit.STYLE_CLOCK");
        final Resources own = app.getResources();
        ShadowPackageManager.resources.put(PACKAGE, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return !PACKAGE.equals(pkg) ? 0 : name.equals("gearfit_clock_name") ? NAME_ID
                        : name.equals("gearfit_clock_preview") ? PREVIEW_ID : 0;
            }

            @Override
            public String getString(int id) {
                return id == NAME_ID ? NAME : super.getString(id);
            }

            @Override
            public Drawable getDrawable(int id) {
                return id == PREVIEW_ID ? new BitmapDrawable(this, shape(108, 32)) : super.getDrawable(id);
            }
        });
        app.registerReceiver(new StyleClockPlugInStandIn(),
                new IntentFilter("com.samsung.android.gearfit.styleclock.REQUEST_DATA"), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PACKAGE.equals(intent.getPackage())) {
            return;
        }
        context.sendBroadcast(new Intent("com.samsung.android.gearfit.styleclock.SET_CLOCK")
                .putExtra("packageName", PACKAGE)
                .putExtra("orientation", "horizontal")
                .putExtra("zipData", images()));
    }

    /** The face as the plug-in protocol's zip: hours as tens 0-2 and ones 0-9, minutes 0-5 and 0-9. */
    private static byte[] images() {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            put(out, "thumbnail.png", shape(108, 32));
            put(out, "bg.png", shape(432, 128));
            for (int i = 0; i < 10; i++) {
                put(out, "h_d" + i + ".png", shape(24, 48));
                put(out, "m_d" + i + ".png", shape(24, 48));
                if (i < 3) {
                    put(out, "hd_" + i + ".png", shape(24, 48));
                }
                if (i < 6) {
                    put(out, "md_" + i + ".png", shape(24, 48));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return zip.toByteArray();
    }

    private static void put(ZipOutputStream out, String name, Bitmap image) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.closeEntry();
    }

    private static Bitmap shape(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLOUR);
        return bitmap;
    }
}
