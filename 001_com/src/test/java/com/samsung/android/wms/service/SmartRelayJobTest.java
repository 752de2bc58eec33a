/*
 * Drives the smart relay and show-on-phone flows end to end through AppHost and WristbandStandIn.
 * Each test starts a fresh process, stores the smart relay preference and connects the band, then
 * sends notification-port messages from the band and polls until the phone reacts. The relay test
 * needs its steps in this order: the pick-up is reported only after the band's remote-on message,
 * and the show-on-phone action is sent only after the relay request has arrived. Message type
 * bytes are ordinals of EDataType, so they follow that enum's declaration order.
 */
package com.samsung.android.wms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.motion.MotionRecognitionManager;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** Smart relay (a motion while the band asks sends it the relay request) and "open on phone". */
@RunWith(RobolectricTestRunner.class)
public class SmartRelayJobTest {
    private static final int PORT_NOTIFICATION = 3;
    /** The motion the sensor reports when the phone is picked up. */
    private static final int PICK_UP = 0x71;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private MotionRecognitionManager mMotion;

    @Before
    public void newProcess() {
        AppHost.newProcess();
        // Looked up by its string service name; the tests read pick-ups from it through
        // motion(PICK_UP).
        mMotion = (MotionRecognitionManager) mApp.getSystemService("motion_recognition");
    }

    /** Smart relay as the notification screen left it, then the band connects. */
    private WristbandStandIn connect(boolean smartRelay) {
        // commit() writes synchronously, so the value is stored before AppHost.connected starts
        // the service that reads it.
        mApp.getSharedPreferences("WMS_NOTIFICATION", Context.MODE_PRIVATE).edit()
                .putBoolean(NotificationSharedType.NOTIFICATION_TYPE_SMARTRELAY.name(), smartRelay).commit();
        AppHost.connected(mApp);
        return WristbandStandIn.current();
    }

    @Test
    public void aPickUpAfterTheBandAsksSendsTheRelayRequestAndShowOnPhoneOpensTheApp() {
        WristbandStandIn band = connect(true);
        band.send(PORT_NOTIFICATION, new byte[] {(byte) EDataType.DATA_TYPE_SMART_RELAY_REMOTE_ON.ordinal()});
        // Waits up to 5000 ms for motion(PICK_UP) to come back positive, which the test takes as
        // the phone listening for motion after the remote-on message.
        assertTrue(WristbandStandIn.idleUntil(() -> mMotion.motion(PICK_UP) > 0, 5000));
        byte[] request = {(byte) EDataType.DATA_TYPE_SMART_RELAY_REQUEST.ordinal()};
        // The request is a one-byte payload, and any matching payload on port 3 counts, so other
        // notification traffic does not disturb the check.
        assertTrue(WristbandStandIn.idleUntil(() ->
                band.received(PORT_NOTIFICATION).stream().anyMatch(p -> Arrays.equals(p, request)), 5000));

        // "Show on phone" for a missed call (item 5, app index 1) opens the call log.
        band.send(PORT_NOTIFICATION, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) EDataType.DATA_TYPE_SHOW_ON_DEVICE_ACTION.ordinal()).putLong(501).array());
        // A one-element array lets the lambda store the started intent, since locals a lambda
        // captures must be effectively final. The action message sent above is nine bytes: the
        // type byte, then the long 501 little-endian.
        Intent[] opened = new Intent[1];
        assertTrue(WristbandStandIn.idleUntil(() -> (opened[0] = shadowOf(mApp).getNextStartedActivity()) != null, 5000));
        assertEquals("com.android.phone.action.RECENT_CALLS", opened[0].getAction());
    }

    @Test
    public void withSmartRelayOffTheBandsAskRegistersNoMotionListener() {
        WristbandStandIn band = connect(false);
        band.send(PORT_NOTIFICATION, new byte[] {(byte) EDataType.DATA_TYPE_SMART_RELAY_REMOTE_ON.ordinal()});
        // The shorter 1000 ms wait bounds the test's run time; false means no positive motion
        // result came in that time.
        assertFalse(WristbandStandIn.idleUntil(() -> mMotion.motion(PICK_UP) > 0, 1000));
    }
}
