/*
 * Drives the health data transfer screen under Robolectric, with the band connected through
 * AppHost and HealthAppStandIn installed with a profile and an earlier sync. The first two tests
 * reach the screen from the main screen's health row and press Transfer now. They then check the
 * progress, success and failure dialogs, the saved interval, and the intents HealthAppStandIn
 * recorded. The third removes the health app and checks that the main screen shows the store link
 * instead, using a StoreCheckServer that the app finds through a system property.
 */
package com.samsung.android.wms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.sdk.health.sensor.SProfile;
import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import stubs.HealthAppStandIn;
import stubs.StoreCheckServer;
import stubs.WristbandStandIn;

/** The health data transfer screen, from the main screen's health settings, as AppHost launches the app with the band paired earlier. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataTransferScreenTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();
    /**
     * Set anew before each test; the no-profile test changes it before the screen is reached.
     */
    private HealthAppStandIn mHealth;

    /** A Samsung phone, activated earlier, whose health app holds a profile and synced before. */
    @Before
    public void healthAppSyncedBefore() {
        ShadowBuild.setManufacturer("samsung");
        // These preferences mark the app as activated before and the profile as set, so neither
        // step is asked for on launch; the no-profile test later checks that the second one is
        // cleared.
        mApp.getSharedPreferences("WM_ISSERVER_CONNECTED", 0).edit().putBoolean("is_server_connected", true).commit();
        mApp.getSharedPreferences("WM_SYNC", 0).edit().putBoolean("isProfileSetting", true).commit();
        mHealth = HealthAppStandIn.installed(mApp);
        // The response carries an SProfile under EXTRA_USER_PROFILE, so the health app reports a
        // profile unless profileSet is turned off.
        mHealth.coachingResponse = new Bundle();
        mHealth.coachingResponse.putParcelable("EXTRA_USER_PROFILE", new SProfile());
    }

    private Activity transferScreen() throws Exception {
        AppHost.connected(mApp); // the service runs (started at boot), the band connected
        mHost.launch();
        Activity main = mHost.await(ContentsActivity.class);
        // Waits up to 10 s for the health row to show, so the click below lands on a visible view
        // rather than one still being laid out.
        assertTrue(WristbandStandIn.idleUntil(() -> main.findViewById(R.id.s_health_setting).isShown(), 10000));
        main.findViewById(R.id.s_health_setting).performClick();
        // The row's click must open SHealthDataTransferActivity, or await fails the test.
        return mHost.await(SHealthDataTransferActivity.class);
    }

    /** Transfer now, then OK in its dialog: the progress shows. */
    private void transferNow(Activity screen) {
        screen.findViewById(R.id.transfer_now).performClick();
        // The first dialog asks to confirm; the one that replaces it after OK must be the progress
        // dialog with the transferring text.
        mHost.dialog().findViewById(R.id.text_ok).performClick();
        Dialog progress = mHost.dialog();
        assertEquals(mApp.getString(R.string.s_health_transferring_data), ((TextView) progress.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void theIntervalIsSavedAndTransferNowShowsItsProgressUntilTheSyncIsDone() throws Exception {
        Activity screen = transferScreen();
        screen.findViewById(R.id.auto_transfer).performClick();
        // Item position 1 of the interval list is the one whose label reads 6 hours; the same
        // position is what must be stored as auto_position once the screen closes.
        AppHost.find(mHost.dialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        assertEquals(mApp.getString(R.string.s_health_hours, 6), ((TextView) screen.findViewById(R.id.text_auto_transfer_state)).getText().toString());
        SharedPreferences transfer = mApp.getSharedPreferences("WM_AUTO_TRANSFER", 0);
        // Choosing an interval also switches automatic transfer on.
        assertTrue(transfer.getBoolean("is_transfer", false));

        transferNow(screen);
        Dialog progress = mHost.dialog();
        // The progress dialog must close within 15 s, which happens only when the sync finishes.
        assertTrue(WristbandStandIn.idleUntil(() -> !progress.isShowing(), 15000));
        // The first START_SERVICE intent must be addressed to the health app's package.
        Intent start = mHealth.received("START_SERVICE").get(0);
        assertEquals(HealthAppStandIn.APP, start.getPackage());
        // Exactly one data send, so the transfer was not repeated.
        assertEquals(1, mHealth.received("ACTION_DATA_SEND").size());
        assertEquals(mApp.getString(R.string.s_health_toast), ShadowToast.getTextOfLatestToast());
        assertNull(mHost.dialog());

        screen.finish();
        mHost.settle();
        // Checked only after the screen finishes and the host settles, with -1 as the default
        // showing that nothing was stored.
        assertEquals(1, transfer.getInt("auto_position", -1));
    }

    @Test
    public void aHealthAppWithNoProfileEndsTheTransferWithTheFailedDialog() throws Exception {
        // With profileSet off, the health app answers that it has no profile.
        mHealth.profileSet = false;
        transferNow(transferScreen());
        assertTrue(WristbandStandIn.idleUntil(() -> !mHealth.received("SYNC_ERROR").isEmpty(), 10000));
        // The error code the health app reported is 0.
        assertEquals(0, mHealth.received("SYNC_ERROR").get(0).getIntExtra("EXTRA_ERROR_CODE", -1));
        assertEquals(mApp.getString(R.string.s_health_failed), ((TextView) mHost.dialog().findViewById(R.id.text)).getText().toString());
        // The preference set to true before the test must now be false, so the next transfer asks
        // for the profile again.
        assertFalse(mApp.getSharedPreferences("WM_SYNC", 0).getBoolean("isProfileSetting", true));
        // The failed sync must not go on to send any data.
        assertTrue(mHealth.received("ACTION_DATA_SEND").isEmpty());
    }

    @Test
    public void withNoHealthAppTheMainScreenLinksToTheStoreThatOffersIt() throws Exception {
        // Both the app and its service package are removed, so the app finds no health app
        // installed.
        shadowOf(mApp.getPackageManager()).removePackage(HealthAppStandIn.APP);
        shadowOf(mApp.getPackageManager()).removePackage(HealthAppStandIn.SERVICE);
        try (StoreCheckServer store = new StoreCheckServer()) {
            // The server offers version code 3500001, named "3.5", for the health app's package.
            store.offer(HealthAppStandIn.APP, 3500001, "3.5");
            // Points the app's download check at the local server; it is cleared in finally so
            // other tests see no leftover property.
            System.setProperty("wms.shealth.downloadcheck.url", store.url());
            AppHost.connected(mApp);
            mHost.launch();
            Activity main = mHost.await(ContentsActivity.class);
            assertTrue(WristbandStandIn.idleUntil(() -> main.findViewById(R.id.s_health_store_link).isShown(), 10000));
            assertEquals(mApp.getString(R.string.s_health_title), ((TextView) main.findViewById(R.id.tv_health_store_link)).getText().toString());
            // With the store link showing, the regular health row stays hidden.
            assertFalse(main.findViewById(R.id.s_health).isShown());
        } finally {
            System.clearProperty("wms.shealth.downloadcheck.url");
        }
    }
}
