/*
 * Checks that the test build's resources and manifest load: a string resolves to its text and to a
 * fixed id, and a launcher query for this package finds TestActivity first.
 */
package com.samsung.android.gearfitinstaller;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallerSetupTest {

    @Test
    public void manifestAndCommittedIdsLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Notice", context.getString(R.string.notice));
        // The id is compared with a literal, so any renumbering of the resources breaks this
        // assertion.
        assertEquals(0x7f030004, R.string.notice);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // get(0) throws if the manifest declares no launcher activity for the package.
        assertEquals(TestActivity.class.getName(), found.get(0).activityInfo.name);
    }
}
