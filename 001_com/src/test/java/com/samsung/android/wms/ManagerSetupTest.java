/*
 * Checks under Robolectric that the manifest creates WingtipManagerApplication as the application,
 * and that the committed string ids resolve and format to their expected text.
 */
package com.samsung.android.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.samsung.android.wms.app.WingtipManagerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerSetupTest {

    @Test
    public void manifestApplicationAndCommittedIdsLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WingtipManagerApplication);
        assertEquals(0x7f0b0036, R.string.disconnected);
        assertEquals("Disconnected", app.getString(R.string.disconnected));
        // noti_content takes one argument and places it after the fixed words "Connected to ".
        assertEquals("Connected to Gear Fit", app.getString(R.string.noti_content, "Gear Fit"));
    }
}
