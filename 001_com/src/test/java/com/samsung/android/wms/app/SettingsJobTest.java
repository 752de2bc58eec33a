/*
 * Exercises the settings sub-screens and checks what each choice stores, shows and sends to the
 * band. open(row) pairs the band, launches the app and goes through the Settings row and then the
 * row given. tap and tapRow act on the dialog when one shows and on the top activity otherwise, so
 * one helper serves both. lastSent and sentText read the payloads the band received on a port.
 * Tests assert on STATUSDATA or other preference files, on those payloads and on labels.
 */
package com.samsung.android.wms.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;
import com.samsung.android.wms.protocol.DoublePressHomeKeyProtocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** The settings screens, from the main screen's Settings row, the wristband stand-in paired earlier. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private static final int PORT_NOTIFICATION = 3;
    private static final int PORT_STATUS = 4;
    private static final int PORT_CALL = 9;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();
    private final SharedPreferences mStatus = mApp.getSharedPreferences("STATUSDATA", 0);
    private final List<String> mLog = new ArrayList<>();
    private WristbandStandIn mBand;

    /** Opens the settings screen from the main screen's row, then the row given. */
    private Activity open(int row) throws Exception {
        mBand = AppHost.pairedEarlier(mApp);
        mHost.log = mLog::add;
        mHost.launch();
        mHost.await(ContentsActivity.class).findViewById(R.id.settings).performClick();
        mHost.settle().findViewById(row).performClick();
        return mHost.settle();
    }

    /** Taps a row of a list, the dialog's list when a dialog shows. */
    private void tapRow(int position) throws Exception {
        // The list is searched in the dialog's decor view if a dialog is up, else in the top
        // activity's content. The clicked view comes fresh from the adapter.
        ListView list = AppHost.find(mHost.dialog() != null ? mHost.dialog().getWindow().getDecorView()
                : mHost.top().findViewById(R.id.content), ListView.class);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        mHost.settle();
    }

    private void tap(int id) throws Exception {
        (mHost.dialog() != null ? mHost.dialog().findViewById(id) : mHost.top().findViewById(id)).performClick();
        mHost.settle();
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was received on the port, because get(-1) is
     * out of range.
     */
    private byte[] lastSent(int port) {
        List<byte[]> sent = mBand.received(port);
        return sent.get(sent.size() - 1);
    }

    /**
     * Every payload on the port counts, not just the last one. Each is decoded as UTF-8, and the
     * text must sit at the payload's end.
     */
    private boolean sentText(int port, String text) {
        for (byte[] payload : mBand.received(port)) {
            if (new String(payload, StandardCharsets.UTF_8).endsWith(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void doublePressChoiceIsStoredShownAndSentToTheBand() throws Exception {
        open(R.id.double_pressing_home_key);
        // Row 3 of the choices is the pedometer.
        tapRow(3);
        int pedometer = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER;
        assertEquals(pedometer, mStatus.getInt("DOUBLE_PRESS_HOME_KEY", -1));
        // The payload's second byte is the chosen value cast to a byte.
        assertArrayEquals(new byte[] {21, (byte) pedometer}, lastSent(PORT_STATUS));
        assertEquals(mApp.getString(R.string.double_pressing_pedometer),
                ((TextView) mHost.top().findViewById(R.id.double_pressing_home_key_state)).getText().toString());
    }

    @Test
    public void wakeUpGestureScreenAndSwitchReachTheBand() throws Exception {
        open(R.id.wakeup_gesture);
        tap(R.id.select_screen_shown);
        // Row 1 of the dialog's list is stored and sent as value 2.
        tapRow(1);
        assertArrayEquals(new byte[] {5, 2}, lastSent(PORT_STATUS));
        assertEquals(mApp.getString(R.string.screen_shown_last_viewed),
                ((TextView) mHost.top().findViewById(R.id.text_shown)).getText().toString());
        CompoundButton onOff = (CompoundButton) mHost.top().findViewById(R.id.onoff);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        mHost.settle();
        // Turning the switch off sends 0 while WAKEUP_BY_GESTURE_VALUE keeps 2, so the chosen
        // screen is kept for the next time the switch goes on.
        assertArrayEquals(new byte[] {5, 0}, lastSent(PORT_STATUS));
        assertFalse(mStatus.getBoolean("WAKEUP_BY_GESTURE_ENABLED", true));
        assertEquals(2, mStatus.getInt("WAKEUP_BY_GESTURE_VALUE", 0));
    }

    /** Adds, edits and deletes a template on the screen the row opens; the band gets each list. */
    private void addEditAndDelete(int row, int port) throws Exception {
        // The starting count is taken first so that the add and the delete can each be checked
        // against it.
        open(row);
        ListView list = AppHost.find(mHost.top().findViewById(R.id.content), ListView.class);
        int count = list.getCount();
        tap(R.id.button_sub_add);
        ((EditText) mHost.top().findViewById(R.id.text)).setText("Running late");
        tap(R.id.button_action_bar_done);
        list = AppHost.find(mHost.top().findViewById(R.id.content), ListView.class);
        assertEquals(count + 1, list.getCount());
        assertTrue(sentText(port, "Running late"));

        // Tapping row 0 opens the editor with the same text field and done button used for adding.
        tapRow(0);
        ((EditText) mHost.top().findViewById(R.id.text)).setText("Running late, sorry");
        tap(R.id.button_action_bar_done);
        assertTrue(sentText(port, "Running late, sorry"));

        // The delete steps run in order: enter remove mode, select row 0, confirm with done, then
        // OK in the dialog.
        tap(R.id.image_remove);
        tapRow(0);
        tap(R.id.txt_done);
        tap(R.id.text_ok);
        list = AppHost.find(mHost.top().findViewById(R.id.content), ListView.class);
        assertEquals(count, list.getCount());
        // The last payload sent on the port must no longer carry the text, so the band's list
        // matches the screen's.
        assertFalse(new String(lastSent(port), StandardCharsets.UTF_8).contains("Running late"));
    }

    @Test
    public void quickReplyTemplatesAreAddedEditedDeletedAndSentToTheBand() throws Exception {
        addEditAndDelete(R.id.manage_text_templates, PORT_NOTIFICATION);
    }

    @Test
    public void callRejectMessagesAreAddedEditedDeletedAndSentToTheBand() throws Exception {
        addEditAndDelete(R.id.edit_reject_text_templates, PORT_CALL);
    }

    @Test
    public void anEmptyTemplateIsRefusedAndATemplateIsCutAtOneMessagePage() throws Exception {
        open(R.id.manage_text_templates);
        tap(R.id.button_sub_add);
        View done = mHost.top().findViewById(R.id.button_action_bar_done);
        // The done button stays disabled while the text is empty.
        assertFalse(done.isEnabled());
        EditText text = (EditText) mHost.top().findViewById(R.id.text);
        StringBuilder longText = new StringBuilder();
        // Builds 200 characters, a to z repeating, which is longer than the 160 kept.
        for (int i = 0; i < 200; i++) {
            longText.append((char) ('a' + i % 26));
        }
        text.setText(longText);
        assertEquals(160, text.getText().length());
        assertTrue(done.isEnabled());
        // A paste of many pages is cut the same way.
        text.setText("");
        // 200 × 100 = 20000 characters are also cut to 160.
        text.setText(longText.toString().repeat(100));
        assertEquals(160, text.getText().length());
        text.setText("");
        assertFalse(done.isEnabled());
    }

    /**
     * Installing a package under PACKAGE_NAME_SAFETY_ASSURANCE makes the help row open
     * SettingsSafetyAssistanceActivity. Switching it on then brings up the agreement activity,
     * which is returned.
     */
    private Activity openSafetyAssistance() throws Exception {
        PackageInfo safety = new PackageInfo();
        safety.packageName = SettingsFragment.PACKAGE_NAME_SAFETY_ASSURANCE;
        shadowOf(mApp.getPackageManager()).installPackage(safety);
        Activity screen = open(R.id.send_help_message);
        assertTrue(screen instanceof SettingsSafetyAssistanceActivity);
        ((CompoundButton) screen.findViewById(R.id.onoff)).performClick();
        return mHost.await(SettingsSafetyAssistanceAgreementActivity.class);
    }

    @Test
    public void safetyAssistanceAfterTheAgreementIsSentToTheBandAndAsksForContacts() throws Exception {
        Activity agreement = openSafetyAssistance();
        // Next stays disabled until the read check box is ticked.
        assertFalse(agreement.findViewById(R.id.btn_next).isEnabled());
        agreement.findViewById(R.id.check_read).performClick();
        agreement.findViewById(R.id.btn_next).performClick();
        Activity screen = mHost.await(SettingsSafetyAssistanceActivity.class);
        assertTrue(mApp.getSharedPreferences("SAFETY_ASSISTANCE", 0).getBoolean("AGREEMENT", false));
        // No emergency contact on this phone: the band is told SOS is off, the user to add one.
        assertArrayEquals(new byte[] {13, 0}, lastSent(PORT_STATUS));
        tap(R.id.text_ok);
        // OK in the dialog starts the contacts emergency-message intent, and the safety screen
        // stays on top.
        assertTrue(mLog.toString().contains("act=com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE"));
        assertEquals(screen, mHost.top());
    }

    @Test
    public void safetyAssistanceWithoutTheAgreementStaysOff() throws Exception {
        // Going back from the agreement declines it.
        openSafetyAssistance().findViewById(R.id.btn_prev).performClick();
        Activity screen = mHost.await(SettingsSafetyAssistanceActivity.class);
        assertFalse(((CompoundButton) screen.findViewById(R.id.onoff)).isChecked());
        assertFalse(mApp.getSharedPreferences("SAFETY_ASSISTANCE", 0).getBoolean("AGREEMENT", false));
        // The band is told {13, 0} here as well, the same payload sent when no contact exists.
        assertArrayEquals(new byte[] {13, 0}, lastSent(PORT_STATUS));
    }

    @Test
    public void theLicencesRowShowsTheLicenceText() throws Exception {
        Activity licences = open(R.id.opensource_license);
        assertTrue(licences instanceof SettingsOpenSourceLicenseActivity);
        assertTrue(((TextView) licences.findViewById(R.id.settings_opensource_license_text)).getText().toString()
                .startsWith("Open source licence notice"));
    }
}
