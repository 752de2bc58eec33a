/*
 * Drives the app's start flow under Robolectric through AppHost, which launches StartActivity,
 * records the simple names of started activities in its started list, and lets a test wait for a
 * given activity or settle on whatever is on top. A band paired earlier reaches ContentsActivity
 * through SetupWizardActivity on the first launch and directly once connected. With no band
 * stored, the wizard leads to BluetoothDeviceListActivity, where picking the scanned
 * WristbandStandIn bonds and links it and brings up the EULA. The content() and text() helpers
 * read the fragment in R.id.content and a TextView's text from the current screen.
 */
package com.samsung.android.wms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;
import com.samsung.android.wms.app.help.OnlineHelpFragment;
import com.samsung.android.wms.preference.DeviceProperties;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** The setup wizard, EULA, device list and main screen, from StartActivity as the launcher starts it, with the wristband stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();

    /**
     * Class of the fragment in R.id.content of the top activity; a NullPointerException here means
     * no fragment was attached yet, so callers await or settle before calling it.
     */
    private Class<?> content() {
        return mHost.top().getFragmentManager().findFragmentById(R.id.content).getClass();
    }

    /**
     * The cast needs the id to name a TextView, or a subclass, in that screen; any other view
     * fails with ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void launchGoesThroughTheSetupWizardWhileDisconnectedAndStraightToTheMainScreenWhileConnected() throws Exception {
        AppHost.pairedEarlier(mApp);
        mHost.launch();
        mHost.await(ContentsActivity.class);
        // Names are in start order, so the first launch must pass through the wizard before the
        // main screen.
        assertEquals(Arrays.asList("StartActivity", "SetupWizardActivity", "ContentsActivity"), mHost.started);
        assertEquals(MainFragment.class, content());

        // Backing out of the main screen must leave no activity on top, which settle() reports as
        // null.
        mHost.top().onBackPressed();
        assertNull(mHost.settle());
        // Clearing the record makes the next assertion see only the second launch's starts.
        mHost.started.clear();
        mHost.launch();
        // The band is still connected from the first run, so the wizard is skipped.
        assertEquals(Arrays.asList("StartActivity", "ContentsActivity"), mHost.started);
    }

    @Test
    public void withNoBandStoredTheWizardOpensTheDeviceListAndAScanFindsNothingOutOfRange() throws Exception {
        // setInRange(false) keeps the band out of any scan result.
        WristbandStandIn.inRange(mApp).setInRange(false);
        Activity list = mHost.launch();
        assertEquals(Arrays.asList("StartActivity", "SetupWizardActivity", "BluetoothDeviceListActivity"), mHost.started);
        // Zero rows and an unchecked scan toggle mean the scan has already finished empty by the
        // time launch() returns.
        assertEquals(0, ((ListView) list.findViewById(R.id.list_bt)).getCount());
        assertFalse(((android.widget.ToggleButton) list.findViewById(R.id.btn_scan)).isChecked());
    }

    /** Launch, pick the band from the scan; the EULA screen comes when the band is linked. */
    private Activity pickTheBandToTheEula(WristbandStandIn band) throws Exception {
        // launch() returns the top activity, here the device list; the band must be its first row.
        ListView scanned = (ListView) mHost.launch().findViewById(R.id.list_bt);
        assertEquals(WristbandStandIn.NAME, scanned.getItemAtPosition(0).toString());
        // A null view and position 0 fire the list's item click handler as a tap on the first row
        // would.
        scanned.performItemClick(null, 0, 0);
        Activity eula = mHost.await(SetupwizardEndUserLicenseAgreementActivity.class);
        // Bonding and linking must both be done before the EULA screen appears.
        assertTrue(band.isBonded() && band.isLinked());
        return eula;
    }

    @Test
    public void setupPairsAndConnectsTheScannedBandAndTheAcceptedEulaLeadsToTheMainScreen() throws Exception {
        WristbandStandIn band = WristbandStandIn.inRange(mApp);
        Activity eula = pickTheBandToTheEula(band);
        // Next stays disabled until the agree-all row is clicked.
        assertFalse(eula.findViewById(R.id.btn_next).isEnabled());
        eula.findViewById(R.id.all_check_layout).performClick();
        eula.findViewById(R.id.btn_next).performClick();
        Activity main = mHost.await(ContentsActivity.class);
        assertEquals(MainFragment.class, content());
        assertEquals(mApp.getString(R.string.connected_), text(main, R.id.text_connection_state));
        // Accepting the EULA stores the chosen band's address.
        assertEquals(WristbandStandIn.ADDRESS, DeviceProperties.getDeviceAddress(mApp));
    }

    @Test
    public void aDeclinedEulaEndsTheWizardBackAtTheDeviceListWithTheLinkClosed() throws Exception {
        WristbandStandIn band = WristbandStandIn.inRange(mApp);
        pickTheBandToTheEula(band).onBackPressed();
        // Back on the EULA returns to the device list rather than closing the wizard.
        assertEquals(BluetoothDeviceListActivity.class, mHost.settle().getClass());
        // The link closes asynchronously, so idleUntil polls while idling the loopers, for up to
        // 5000 ms.
        assertTrue(WristbandStandIn.idleUntil(() -> !band.isLinked(), 5000));
    }

    @Test
    public void mainScreenShowsTheBandAndEachRowAndMenuItemOpensItsScreen() throws Exception {
        AppHost.pairedEarlier(mApp);
        mHost.launch();
        Activity main = mHost.await(ContentsActivity.class);
        assertEquals(WristbandStandIn.NAME, text(main, R.id.text_device_name));
        assertEquals(mApp.getString(R.string.connected_), text(main, R.id.text_connection_state));

        // rows and screens are parallel arrays: clicking rows[i] must show screens[i] in
        // R.id.content.
        int[] rows = {R.id.paired, R.id.homescreen, R.id.notifications, R.id.settings, R.id.help};
        Class<?>[] screens = {PairedWingtipFragment.class, HomeScreenFragment.class, NotificationsFragment.class,
                SettingsFragment.class, OnlineHelpFragment.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            mHost.settle();
            assertEquals(screens[i], content());
            mHost.top().onBackPressed();
            // Back must return to the same main activity instance showing MainFragment; if
            // settle() yields another activity, the null comparison fails the assertion.
            assertEquals(MainFragment.class, mHost.settle() == main ? content() : null);
        }
        // The options menu item leads to the device list to link a new band.
        shadowOf(main).clickMenuItem(R.id.item_connect_new_wingtip);
        assertEquals(BluetoothDeviceListActivity.class, mHost.settle().getClass());
    }
}
