/*
 * Tests find-my-device in both directions over band port 5. When the band sends SEARCHING, the
 * phone shows FindMyDeviceAlertActivity, vibrates and reports the search ongoing; dismissing it
 * sends FOUND, while a FOUND from the band closes it without a reply. In the other direction,
 * setSearchState makes the phone send SEARCHING, and the band's FOUND reaches any registered
 * FindMyDeviceStateReceiver. Each test starts with a new AppHost, a connected service and the
 * current band.
 */
package com.samsung.android.wms.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Vibrator;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.app.FindMyDeviceAlertActivity;
import com.samsung.android.wms.app.datareceiver.FindMyDeviceStateReceiver;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** The band rings the phone until dismissed; the phone searches the band. */
@RunWith(RobolectricTestRunner.class)
public class FindMyDeviceJobTest {
    /**
     * Every find-my-device payload in both directions uses this port.
     */
    private static final int PORT = 5;
    /** [search state type, state]: 0 searching, 1 found. */
    private static final byte[] SEARCHING = {1, 0};
    private static final byte[] FOUND = {1, 1};

    private final Application mApp = RuntimeEnvironment.getApplication();
    private AppHost mHost;
    private IServiceInterface mService;
    private WristbandStandIn mBand;

    @Before
    public void connect() {
        mHost = new AppHost();
        mService = AppHost.connected(mApp);
        mBand = WristbandStandIn.current();
    }

    /**
     * Polls for up to 5000 ms for any payload on PORT equal byte for byte; Arrays.equals is needed
     * because arrays otherwise compare by identity.
     */
    private boolean bandGot(byte[] payload) {
        return WristbandStandIn.idleUntil(() -> mBand.received(PORT).stream().anyMatch(p -> Arrays.equals(p, payload)), 5000);
    }

    private Activity ringing() throws Exception {
        mBand.send(PORT, SEARCHING);
        Activity alert = mHost.await(FindMyDeviceAlertActivity.class);
        // describe() as the message shows what was on screen if the alert did not appear.
        assertTrue(mHost.describe(), alert instanceof FindMyDeviceAlertActivity);
        assertTrue(mService.isFindMyDeviceOnGoing());
        assertTrue(shadowOf(mApp.getSystemService(Vibrator.class)).isVibrating());
        return alert;
    }

    @Test
    public void theBandRingsThePhoneUntilDismissedAndThePhoneSearchesTheBand() throws Exception {
        // Dismissing the alert with back is what sends FOUND to the band.
        ringing().onBackPressed();
        assertTrue(bandGot(FOUND));
        mHost.settle();
        assertFalse(mHost.top() instanceof FindMyDeviceAlertActivity);
        assertFalse(shadowOf(mApp.getSystemService(Vibrator.class)).isVibrating());

        boolean[] found = new boolean[1];
        // The one-element array lets the anonymous receiver set a flag the enclosing method can
        // read.
        new FindMyDeviceStateReceiver() {
            @Override
            public void onDeviceFound() {
                found[0] = true;
            }
        }.register(mApp);
        // Search state 0 makes the phone send SEARCHING to the band.
        mService.setSearchState((byte) 0);
        assertTrue(bandGot(SEARCHING));
        mBand.send(PORT, FOUND);
        assertTrue(WristbandStandIn.idleUntil(() -> found[0], 5000));
        // The band's FOUND also ends the ongoing search.
        assertFalse(mService.isFindMyDeviceOnGoing());
    }

    @Test
    public void aSearchTheBandCancelsClosesTheAlertWithoutReportingFound() throws Exception {
        ringing();
        // A FOUND from the band while the phone rings cancels the alert.
        mBand.send(PORT, FOUND);
        assertTrue(WristbandStandIn.idleUntil(() -> !mService.isFindMyDeviceOnGoing(), 5000));
        mHost.settle();
        assertFalse(mHost.top() instanceof FindMyDeviceAlertActivity);
        assertFalse(shadowOf(mApp.getSystemService(Vibrator.class)).isVibrating());
        // bandGot waits the full 5000 ms before returning false; the phone must not send FOUND
        // back in this case.
        assertFalse(bandGot(FOUND));
    }
}
