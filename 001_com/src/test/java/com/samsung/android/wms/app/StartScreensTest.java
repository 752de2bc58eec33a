package com.samsung.android.wms.app;

import static org.junit.Assert.assertEquals;

import com.samsung.android.wms.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M1-M3: from StartActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Test
    public void launchWithNoBandStoredGoesThroughTheSetupWizardToTheDeviceList() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        assertEquals(Arrays.asList("StartActivity", "SetupWizardActivity", "BluetoothDeviceListActivity"), host.started);
        assertEquals(BluetoothDeviceListActivity.class, host.top().getClass());
    }
}
