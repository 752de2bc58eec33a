/*
 * Drives the notification settings screen end to end and checks each tap in up to three places:
 * the WMS_NOTIFICATION preference file, the payloads the band received on a port, and the list's
 * labels or expanded state. open() pairs the band, clears the first-visit notice, launches the app
 * and clicks through to the screen. It also keeps the screen's ExpandableListView in mList, which
 * tapHeader and tapRow then click. mBand and mList are set only in open(), so every helper and
 * assertion that uses them must come after that call. alertStyle builds the expected notification
 * payload so it can be compared byte for byte.
 */
package com.samsung.android.wms.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.notification.NotificationController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

import stubs.WristbandStandIn;

/** The notification settings, from the main screen's Notifications row, the wristband stand-in paired earlier. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsJobTest {
    private static final int PORT_NOTIFICATION = 3;
    private static final int PORT_STATUS = 4;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();
    /**
     * The screen's choices are asserted against this file, and open() writes is_first here before
     * launch.
     */
    private final SharedPreferences mPref = mApp.getSharedPreferences("WMS_NOTIFICATION", 0);
    /**
     * Collects the lines AppHost reports; tests search the joined text for intent actions the app
     * started.
     */
    private final List<String> mLog = new ArrayList<>();
    private WristbandStandIn mBand;
    private ExpandableListView mList;

    /** Opens the screen from the main screen's row, the first-visit notice already seen. */
    private Activity open() throws Exception {
        mBand = AppHost.pairedEarlier(mApp);
        // commit() is synchronous, so the flag is on disk before the app launches and reads it.
        mPref.edit().putBoolean("is_first", false).commit();
        mHost.log = mLog::add;
        mHost.launch();
        mHost.await(ContentsActivity.class).findViewById(R.id.notifications).performClick();
        // settle() returns the activity that the tests then treat as the opened screen.
        Activity screen = mHost.settle();
        mList = (ExpandableListView) screen.findViewById(R.id.list);
        return screen;
    }

    /**
     * Only views currently laid out in the list are searched. A child's index is relative to the
     * first visible row, so the flat position adds getFirstVisiblePosition(): with the first
     * visible row at 2 and a match at i = 1, position 3 is clicked.
     */
    private void tapHeader(int id) throws Exception {
        for (int i = 0; i < mList.getChildCount(); i++) {
            if (mList.getChildAt(i).getId() == id) {
                mList.performItemClick(mList.getChildAt(i), mList.getFirstVisiblePosition() + i, 0);
            }
        }
        mHost.settle();
    }

    private void tapRow(int group, int child) throws Exception {
        // The row view is built from the adapter instead of being looked up among laid-out
        // children. Its flat position comes from packing (group, child) and mapping that through
        // the list.
        View row = mList.getExpandableListAdapter().getChildView(group, child, false, null, mList);
        mList.performItemClick(row, mList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        mHost.settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The layout is one byte holding the ordinal of DATA_TYPE_ALERT_STYLE followed by the int
     * value. The expected bytes therefore depend on the enum's order.
     */
    private static byte[] alertStyle(int value) {
        DataComposer composer = DataComposer.newVariableDataComposer();
        composer.writeByte((byte) AbstractNotificationProtocol.EDataType.DATA_TYPE_ALERT_STYLE.ordinal());
        composer.writeInt(value);
        return composer.toByteArray();
    }

    @Test
    public void eachRowIsStoredForTheRelayAndPreviewAndScreenOffReachTheBand() throws Exception {
        open();
        tapHeader(R.id.preview_message);
        assertTrue(mPref.getBoolean("NOTIFICATION_PREVIEWMESSAGE", false));
        // Reading from the end of the list skips any payloads sent earlier during pairing or
        // opening.
        List<byte[]> sent = mBand.received(PORT_NOTIFICATION);
        assertArrayEquals(alertStyle(3), sent.get(sent.size() - 2)); // preview on
        assertArrayEquals(alertStyle(1), sent.get(sent.size() - 1)); // screen stays on

        tapHeader(R.id.screen_off);
        assertTrue(mPref.getBoolean("NOTIFICATION_SCREENOFF", false));
        sent = mBand.received(PORT_NOTIFICATION);
        assertArrayEquals(alertStyle(0), sent.get(sent.size() - 1));

        tapHeader(R.id.limit_notifications);
        assertFalse(mPref.getBoolean("NOTIFICATION_LIMIT", true));

        // The title is checked first so that tapRow(0, 0) is known to hit the incoming call row.
        View incomingCall = mList.getExpandableListAdapter().getChildView(0, 0, false, null, mList);
        assertEquals(mApp.getString(R.string.notifications_incoming_call), text(incomingCall, R.id.text_title));
        tapRow(0, 0);
        assertFalse(mPref.getBoolean("NOTIFICATION_TYPE_INCOMING_CALL", true));
        // Group 0's label ends with a count, which reads 0 after this tap.
        assertEquals(mApp.getString(R.string.instant_alerts_for_gear_uppercase) + ": 0",
                mList.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void theMasterSwitchOffIsStoredAndMasksAndCollapsesTheList() throws Exception {
        Activity screen = open();
        CompoundButton master = (CompoundButton) screen.findViewById(R.id.onoff);
        // The screen opens with the switch on and group 0 expanded.
        assertTrue(master.isChecked() && mList.isGroupExpanded(0));
        master.performClick();
        mHost.settle();
        assertFalse(mPref.getBoolean("NOTIFICATION_ENABLED", true));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mask_layout).getVisibility());
        // Groups 0 to 2 are checked, and none may stay expanded once the mask shows.
        assertFalse(mList.isGroupExpanded(0) || mList.isGroupExpanded(1) || mList.isGroupExpanded(2));
    }

    @Test
    public void otherAppsAreListedFromThePackageManagerAndAtMostTenAreOn() throws Exception {
        // Eleven launcher activities are registered, in packages org.example.appa through
        // org.example.appk ('a' + 10 is 'k'). That is one more than the ten that may be on.
        for (int i = 0; i < 11; i++) {
            ComponentName main = new ComponentName("org.example.app" + (char) ('a' + i), "org.example.Main");
            shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
        open();
        // Group 2 is polled for up to 5000 ms until it holds all eleven apps.
        WristbandStandIn.idleUntil(() -> mList.getExpandableListAdapter().getChildrenCount(2) >= 11, 5000);
        assertEquals(11, mList.getExpandableListAdapter().getChildrenCount(2));
        for (int i = 0; i < 11; i++) {
            tapRow(2, i);
            // When a tap raises a dialog, its OK is pressed so that the next tap reaches the list
            // again.
            if (mHost.dialog() != null) {
                mHost.dialog().findViewById(R.id.text_ok).performClick();
                mHost.settle();
            }
        }
        Set<String> on = mPref.getStringSet("NOTIFICATION_OTHER_APP", null);
        // Only org.example packages are counted, since the set may hold other apps. appk, tapped
        // last, is the one left off.
        assertEquals(10, on.stream().filter(p -> p.startsWith("org.example.")).count());
        assertFalse(on.contains("org.example.appk"));
        assertEquals(String.format(mApp.getString(R.string.general_notifications_uppercase), 10),
                mList.getExpandableListAdapter().getGroup(2));
    }

    @Test
    public void turningMessagesOnAsksToBeTheDefaultSmsAppAndOkOpensTheSystemChooser() throws Exception {
        // With a com.android.mms activity present, opening the screen shows the SMS dialog
        // straight away and messages start off.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.mms", "com.android.mms.Main"));
        open();
        assertFalse(mPref.getBoolean("NOTIFICATION_TYPE_MESSAGE", true));
        assertEquals(mApp.getString(R.string.notifications_sms_attention), text(mHost.dialog().getWindow().getDecorView(), R.id.text_title));
        mHost.dialog().findViewById(R.id.text_ok).performClick();
        mHost.settle();
        // The log is also the failure message, so a failing run shows what was launched.
        assertTrue(mLog.toString(), mLog.toString().contains("act=android.provider.Telephony.ACTION_CHANGE_DEFAULT"));
    }

    @Test
    public void decliningToBeTheDefaultSmsAppKeepsMessagesOffForTheRelay() throws Exception {
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.mms", "com.android.mms.Main"));
        open();
        mHost.dialog().findViewById(R.id.text_cancel).performClick();
        mHost.settle();
        tapRow(1, 1); // messages on, which asks again
        mHost.dialog().findViewById(R.id.text_cancel).performClick();
        mHost.settle();
        assertFalse(mPref.getBoolean("NOTIFICATION_TYPE_MESSAGE", true));
        // The stored preference and the NotificationController must both report messages off.
        assertFalse(NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE));
    }

    @Test
    public void smartRelayOnASamsungPhoneWithMotionSensorsIsSentToTheBandAndFollowsTheBand() throws Exception {
        // Smart relay is exercised with a samsung manufacturer and accelerometer, gyroscope and
        // proximity sensors.
        ShadowBuild.setManufacturer("samsung");
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PROXIMITY}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        Activity screen = open();
        tapHeader(R.id.smart_relay);
        assertTrue(mPref.getBoolean("NOTIFICATION_TYPE_SMARTRELAY", false));
        // After the tap, the last status payload is {4, 1}.
        assertArrayEquals(new byte[] {4, 1}, mBand.received(PORT_STATUS).get(mBand.received(PORT_STATUS).size() - 1));
        CompoundButton relay = (CompoundButton) screen.findViewById(R.id.checkbox_smart_relay);
        assertTrue(relay.isChecked());

        mBand.send(PORT_STATUS, new byte[] {4, 0}); // turned off on the band
        // The band's change arrives later, so the check box is polled for up to 5000 ms.
        assertTrue(WristbandStandIn.idleUntil(() -> !relay.isChecked(), 5000));
    }
}
