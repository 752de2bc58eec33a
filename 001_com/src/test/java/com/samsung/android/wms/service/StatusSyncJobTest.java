/*
 * Checks the status channel both ways. A StatusDataReceiver records each callback as a text line
 * in mStatus, the service's setters are checked against the raw payloads the band gets on port 4,
 * and band-sent port-4 messages are checked by their effects on the phone. The receiver is
 * registered before AppHost.connected, because the version and battery replies the band gives
 * while connecting are asserted afterwards. Each status message is a type byte followed by its
 * value.
 */
package com.samsung.android.wms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.preference.DeviceProperties;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** The band's status replies reach the screens' STATUS_DATA; settings reach the band. */
@RunWith(RobolectricTestRunner.class)
public class StatusSyncJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /** What the screens' StatusDataReceiver reads, one entry a value. */
    private final List<String> mStatus = new CopyOnWriteArrayList<String>();
    private WristbandStandIn mBand;
    private IServiceInterface mService;

    @Before
    public void connect() {
        AppHost.newProcess();
        // Each override turns one callback into a line such as "battery 80", so assertions compare
        // strings; the charging flag and the layout's clock location are not recorded.
        new StatusDataReceiver() {
            @Override
            protected void onVersionInfoReceived(String value) {
                mStatus.add("version " + value);
            }

            @Override
            protected void onBatteryInfoReceived(int level, byte charging) {
                mStatus.add("battery " + level);
            }

            @Override
            protected void onScreenTimeoutReceived(byte value) {
                mStatus.add("timeout " + value);
            }

            @Override
            protected void onDoublePressedHomeKey(int pressType) {
                mStatus.add("double press " + pressType);
            }

            @Override
            protected void onHomeLayoutChanged(byte[] layout, byte clockLocation) {
                mStatus.add("layout " + Arrays.toString(layout));
            }
        }.register(mApp);
        // Connecting after registering means the replies the band sends on connect are captured.
        mService = AppHost.connected(mApp);
        mBand = WristbandStandIn.current();
    }

    /**
     * True once any port-4 payload equals the given bytes exactly within 5000 ms; arrival order is
     * not checked.
     */
    private boolean bandGot(byte... payload) {
        return WristbandStandIn.idleUntil(() -> mBand.received(4).stream().anyMatch(p -> Arrays.equals(p, payload)), 5000);
    }

    /**
     * Polls mStatus for an exact line, for up to 5000 ms.
     */
    private boolean screensGot(String status) {
        return WristbandStandIn.idleUntil(() -> mStatus.contains(status), 5000);
    }

    @Test
    public void statusRepliesReachTheScreensAndSettingsReachTheBand() throws Exception {
        assertTrue(mStatus.toString(), screensGot("version WB01AA"));
        assertTrue(mStatus.toString(), screensGot("battery 80"));
        // The model number also arrives on connect, and is read here from an extra of a service
        // start the app makes.
        assertTrue(WristbandStandIn.idleUntil(() -> shadowOf(mApp).getAllStartedServices().stream().anyMatch(i ->
                "WB-100".equals(i.getStringExtra("DEVICE_REGISTRATION_MODEL_NUMBER"))), 5000));

        mService.setSmartRelay(true);
        mService.setAutoLock(true);
        mService.setWakeupByGesture((byte) 2);
        mService.setScreenTimout((byte) 3);
        mService.setFontSize((byte) 2);
        mService.setWingtipLanguage(5);
        mService.setHomeBgColor(0xFF112233);
        mService.setHomeLayout(new byte[] {1, 2, 3}, (byte) 0);
        mService.setPressType(2);
        // Each setter lands on port 4 as a type byte and its value, and the value shows the
        // pairing: setWingtipLanguage(5) gives 10, 5 and setScreenTimout(3) gives 6, 3.
        assertTrue(bandGot((byte) 4, (byte) 1));
        assertTrue(bandGot((byte) 3, (byte) 1));
        assertTrue(bandGot((byte) 5, (byte) 2));
        assertTrue(bandGot((byte) 6, (byte) 3));
        // A value of 2 travels here as a four-byte little-endian int: 2, 0, 0, 0.
        assertTrue(bandGot((byte) 9, (byte) 2, (byte) 0, (byte) 0, (byte) 0));
        assertTrue(bandGot((byte) 10, (byte) 5));
        // The colour 0xFF112233 goes low byte first: 0x33, 0x22, 0x11, 0xFF.
        assertTrue(bandGot((byte) 7, (byte) 0x33, (byte) 0x22, (byte) 0x11, (byte) 0xFF));
        // The layout bytes follow type 18 unchanged; the clock location 0 is not among these
        // bytes.
        assertTrue(bandGot((byte) 18, (byte) 1, (byte) 2, (byte) 3));
        assertTrue(bandGot((byte) 21, (byte) 2));

        // The screens ask back what was set, and the battery (which the band answers).
        mStatus.clear();
        // Three single-bit values are ORed into one request mask, and the replies asserted below
        // come back through the same receiver.
        mService.requestStatus(524288 | 1048576 | 64);
        assertTrue(mStatus.toString(), screensGot("double press 2"));
        assertTrue(mStatus.toString(), screensGot("layout [1, 2, 3]"));
        // The battery line counts as new only because mStatus was cleared before the request.
        assertTrue(mStatus.toString(), screensGot("battery 80"));

        // The band asks for its language resource (enUS) and turns its screen.
        mBand.send(4, new byte[] {19, 1});
        byte[] res;
        // Reads the same asset the service is expected to send, so the check does not depend on
        // the asset's content.
        try (InputStream in = mApp.getAssets().open("String_Res/enUS.res")) {
            res = in.readAllBytes();
        }
        // Reply layout is type 20, the resource length as a little-endian int, then the asset's
        // bytes, so the payload is 5 bytes longer than the file; a 1000-byte file would give a
        // 1005-byte payload.
        byte[] expected = ByteBuffer.allocate(5 + res.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 20).putInt(res.length).put(res).array();
        assertTrue(bandGot(expected));
        mBand.send(4, new byte[] {24, 1});
        // The message 24, 1 is checked through the orientation stored in DeviceProperties.
        assertTrue(WristbandStandIn.idleUntil(() -> DeviceProperties.getCurrentScreenOrientation(mApp) == 1, 5000));

        // Saving the SOS text only stores it; an SOS from the band, safety assistance on,
        // triggers the phone's emergency message.
        assertTrue(mService.setSafetyAssistanceMessage("Help, I fell"));
        // The message is stored in the STATUSDATA preferences under SAFETY_ASSISTANCE_MESSAGE.
        assertEquals("Help, I fell", mApp.getSharedPreferences("STATUSDATA", Context.MODE_PRIVATE).getString("SAFETY_ASSISTANCE_MESSAGE", null));
        assertFalse(shadowOf(mApp).getBroadcastIntents().stream().map(Intent::getAction)
                .anyMatch("android.intent.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA"::equals));
        // Safety assistance is a stored flag; it is committed synchronously, so it is in place
        // before the band's message arrives.
        mApp.getSharedPreferences("STATUSDATA", Context.MODE_PRIVATE).edit().putBoolean("SAFETY_ASSISTANCE_ENABLED", true).commit();
        // The one-byte message 13 carries no value.
        mBand.send(4, new byte[] {13});
        assertTrue(WristbandStandIn.idleUntil(() -> shadowOf(mApp).getBroadcastIntents().stream().map(Intent::getAction)
                .anyMatch("android.intent.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA"::equals), 5000));
    }

    @Test
    public void anUnknownStatusTypeIsDroppedAndTheNextOneStillArrives() {
        // Waiting for the connect-time battery line first keeps a late connect reply from landing
        // in mStatus after the clear and breaking the exact-list check below.
        assertTrue(mStatus.toString(), screensGot("battery 80"));
        mStatus.clear();
        // 99 is a type none of the receiver's callbacks handles.
        mBand.send(4, new byte[] {99, 1});
        mBand.send(4, new byte[] {6, 2});
        assertTrue(mStatus.toString(), screensGot("timeout 2"));
        // Exact equality shows that the unknown type added nothing and did not block the message
        // after it.
        assertEquals("[timeout 2]", mStatus.toString());
    }
}
