/*
 * Opens the paired device screen from the main screen's paired row and checks that disconnect,
 * reconnect and rename reach the band. pairedScreen expects AppHost.pairedEarlier to have run
 * already. It asserts that PairedWingtipFragment fills the content and waits for the band's
 * reported version and model before returning the screen.
 */
package com.samsung.android.wms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** The paired device screen, from the main screen's row, with the band paired earlier. */
@RunWith(RobolectricTestRunner.class)
public class PairedWingtipJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();

    /**
     * The software version is polled for up to 5000 ms because it shows only once the band's
     * status arrives. The model is read after that without waiting.
     */
    private Activity pairedScreen() throws Exception {
        mHost.launch();
        mHost.await(ContentsActivity.class).findViewById(R.id.paired).performClick();
        Activity screen = mHost.settle();
        assertEquals(PairedWingtipFragment.class, screen.getFragmentManager().findFragmentById(R.id.content).getClass());
        // The software version and model as the band stand-in reports them in its status.
        assertTrue(WristbandStandIn.idleUntil(() -> text(screen, R.id.text_software_version).equals("WB01AA"), 5000));
        assertEquals("WB-100", text(screen, R.id.text_model_number));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theStateRowDisconnectsAfterTheConfirmationAndConnectsAgain() throws Exception {
        WristbandStandIn band = AppHost.pairedEarlier(mApp);
        Activity screen = pairedScreen();
        assertEquals(mApp.getString(R.string.disconnect), text(screen, R.id.connection_btn));

        // Tapping the state row while connected asks for confirmation, and OK starts the
        // disconnect.
        screen.findViewById(R.id.paired_wingtip_state).performClick();
        mHost.dialog().findViewById(R.id.text_ok).performClick();
        // The row is enabled again once the band's ACL link is down; a finger taps only an enabled row.
        assertTrue(WristbandStandIn.idleUntil(() -> !band.isLinked()
                && text(screen, R.id.connection_btn).equals(mApp.getString(R.string.connect))
                && screen.findViewById(R.id.paired_wingtip_state).isEnabled(), 10000));

        // Reconnecting raises no dialog, and the tap alone brings the link back up.
        screen.findViewById(R.id.paired_wingtip_state).performClick();
        assertTrue(WristbandStandIn.idleUntil(() -> band.isLinked()
                && text(screen, R.id.connection_btn).equals(mApp.getString(R.string.disconnect)), 10000));
        // The same screen is still on top after the reconnect.
        assertEquals(screen, mHost.settle());
    }

    @Test
    public void renameShowsTheNewNameAndStoresItAsTheBandsAlias() throws Exception {
        AppHost.pairedEarlier(mApp);
        Activity screen = pairedScreen();
        assertEquals(WristbandStandIn.NAME, text(screen, R.id.paird_device_name));

        // On this screen, the paired row opens a rename dialog with an edit field.
        screen.findViewById(R.id.paired).performClick();
        ((EditText) mHost.dialog().findViewById(R.id.edit)).setText("Morning band");
        mHost.dialog().findViewById(R.id.text_ok).performClick();
        mHost.settle();
        assertEquals("Morning band", text(screen, R.id.paird_device_name));
        // The new name must appear in three places: the Bluetooth device's alias, the system
        // setting and the label on screen.
        assertEquals("Morning band", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(WristbandStandIn.ADDRESS).getAlias());
        assertEquals("Morning band", Settings.System.getString(mApp.getContentResolver(), "connected_wearable_alias_name"));
        assertNull(mHost.dialog());
    }
}
