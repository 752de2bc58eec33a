/*
 * Drives CUP apps and the band end to end under Robolectric: each test starts a fresh process,
 * connects the band through AppHost.connected, then installs and connects CupAppStandIn apps. What
 * the band received on PORT is split into frames and filtered by command byte; frames from the
 * band are built with frame and pushed with band.send. Each wait goes through
 * WristbandStandIn.idleUntil with a limit, so a frame that never comes fails an assertion instead
 * of hanging.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.samsung.android.wms.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.CupAppStandIn;
import stubs.WristbandStandIn;

/** Third-party CUP apps (stubs.CupAppStandIn) through ScupService to the wristband stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class ScupServiceJobTest {
    private static final int PORT = 0x42;
    private static final int CONNECTED = 0x80000001;
    private static final byte[] HELLO = {'h', 'i'};

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /** The CUP frames [length:2][command][app id:2][length bytes] of a command the band got. */
    private static List<ByteBuffer> frames(WristbandStandIn band, int command) {
        List<ByteBuffer> found = new ArrayList<>();
        for (byte[] p : band.received(PORT)) {
            ByteBuffer all = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
            // The loop stops once a whole 5-byte header no longer fits. The length is read
            // unsigned (& 0xFFFF), and next skips the header plus that many bytes; for HELLO,
            // length 2 gives next = 7.
            for (int i = 0, next; i + 5 <= p.length; i = next) {
                next = i + 5 + (all.getShort(i) & 0xFFFF);
                if (p[i + 2] == command) {
                    // Copied out so the buffer starts at the frame: getShort(3) is then the app id
                    // and get(5) the first data byte.
                    found.add(ByteBuffer.wrap(Arrays.copyOfRange(p, i, next)).order(ByteOrder.LITTLE_ENDIAN));
                }
            }
        }
        return found;
    }

    /** Waits for the band's count-th frame of a command. */
    private static ByteBuffer await(WristbandStandIn band, int command, int count) {
        // frames is recomputed on every poll because the band's received list grows while the
        // loopers run.
        assertTrue("no frame " + command, WristbandStandIn.idleUntil(() -> frames(band, command).size() >= count, 5000));
        return frames(band, command).get(count - 1);
    }

    /** A frame as the band sends it. */
    private static byte[] frame(int command, short appId, int length, byte... data) {
        // The length is a separate argument from data, so a test can send a length that differs
        // from data.length, as the band does.
        return ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) length).put((byte) command).putShort(appId).put(data).array();
    }

    private static boolean got(CupAppStandIn cup, int command) {
        return cup.received.stream().anyMatch(c -> c.command == command);
    }

    private CupAppStandIn connectedApp(String name, boolean shortcut) throws Exception {
        CupAppStandIn cup = CupAppStandIn.install(mApp, name, shortcut);
        cup.connect();
        // The connect counts as done once the app has received a command equal to CONNECTED.
        assertTrue(WristbandStandIn.idleUntil(() -> got(cup, CONNECTED), 5000));
        return cup;
    }

    @Test
    public void anInstalledAppIsRegisteredOnTheBandItsDataGoesBothWaysAndTheBandStartsIt() throws Exception {
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        CupAppStandIn cup = connectedApp("org.example.cup", true);
        // The first command-2 frame the band gets carries the app id the service gave this app;
        // later frames for the app must carry the same id.
        short id = await(band, 2, 1).getShort(3);

        assertEquals(1, cup.sendCommand(0, HELLO));
        // Frames from the app carry the bare data length, here 2, without counting the app id.
        assertArrayEquals(frame(0, id, HELLO.length, HELLO), await(band, 0, 1).array());

        // The band counts the app id in the length of the data it sends.
        band.send(PORT, frame(0, id, 2 + 2, (byte) 'o', (byte) 'k'));
        // The app gets only the two data bytes, although the frame's length field said 4.
        assertTrue(WristbandStandIn.idleUntil(() -> got(cup, 0), 5000));
        assertArrayEquals(new byte[] {'o', 'k'}, cup.received.stream().filter(c -> c.command == 0).findFirst().get().data);

        band.send(PORT, frame(0x30, id, 0));
        assertEquals(0, await(band, 0x31, 1).get(5)); // started
        List<Intent> starts = new ArrayList<>();
        // getNextStartedService hands back Robolectric's recorded service starts one at a time
        // until null; the app's own service must be among them with START_BY_CUP set.
        for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; ) {
            starts.add(i);
        }
        assertTrue(starts.stream().anyMatch(i -> cup.service.equals(i.getComponent()) && i.getBooleanExtra("START_BY_CUP", false)));
    }

    @Test
    public void aRemovedAppIsUnregisteredOnTheBandAndHeardNoMore() throws Exception {
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        CupAppStandIn cup = connectedApp("org.example.cup", true);
        short id = await(band, 2, 1).getShort(3);

        cup.remove();
        // Removing the app sends the band a command-4 frame with the same id it was registered
        // under.
        assertEquals(id, await(band, 4, 1).getShort(3));
        assertEquals(0, cup.sendCommand(0, HELLO));
        band.send(PORT, frame(0, id, 2 + 2, HELLO));
        // A condition that is never true just runs the loopers for 300 ms, giving a frame that
        // should not be delivered time to appear before the checks that nothing did.
        WristbandStandIn.idleUntil(() -> false, 300);
        assertTrue(frames(band, 0).isEmpty());
        assertFalse(got(cup, 0));
    }

    @Test
    public void dataOfAnAppNotOnTheBandIsRefusedUntilItRegisters() throws Exception {
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        CupAppStandIn cup = connectedApp("org.example.cup", false);

        // Installed without the shortcut, the app is not registered at connect: data gets -1,
        // command 10 gets 0, and command 2 registers it and gets 1, after which both succeed.
        assertEquals(-1, cup.sendCommand(0, HELLO));
        assertEquals(0, cup.sendCommand(10, null));
        assertEquals(1, cup.sendCommand(2, null));
        short id = await(band, 2, 1).getShort(3);
        assertEquals(1, cup.sendCommand(10, null));
        assertEquals(1, cup.sendCommand(0, HELLO));
        assertArrayEquals(frame(0, id, HELLO.length, HELLO), await(band, 0, 1).array());
        // Only one data frame reached the band: the send refused with -1 was not queued for later.
        assertEquals(1, frames(band, 0).size());
    }

    @Test
    public void atMost100AppsAreTakenWhenTheServiceStartsAndOnInstall() throws Exception {
        // All 100 apps are installed before the service starts, so they are taken at startup.
        for (int i = 0; i < 100; i++) {
            CupAppStandIn.install(mApp, "org.example.cup" + i, true);
        }
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        // A 0x12 frame with app id 0 and no data; the 0x13 reply holds a count at offset 5.
        band.send(PORT, frame(0x12, (short) 0, 0));
        assertEquals(100, await(band, 0x13, 1).getShort(5));

        CupAppStandIn extra = CupAppStandIn.install(mApp, "org.example.cup100", true);
        extra.connect();
        // The 101st app cannot register: sendCommand returns 0, the count stays 100 and no
        // command-2 frame goes out.
        assertEquals(0, extra.sendCommand(2, null));
        band.send(PORT, frame(0x12, (short) 0, 0));
        assertEquals(100, await(band, 0x13, 2).getShort(5));
        assertTrue(frames(band, 2).isEmpty());
    }

    /** The band asks for an app's icon at 8x8: [width:2][height:2]. */
    private static byte[] iconRequest(short id) {
        // Length 6 counts the 2-byte app id plus the four data bytes, width 8 and height 8 each
        // little-endian.
        return frame(22, id, 6, (byte) 8, (byte) 0, (byte) 8, (byte) 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBandGetsTheIconOfAnApp() throws Exception {
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        connectedApp("org.example.cup", true);
        short id = await(band, 2, 1).getShort(3);

        band.send(PORT, iconRequest(id));
        // The 23 reply names the same app id the request asked about.
        assertEquals(id, await(band, 23, 1).getShort(3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAppWhoseIconIsNoBitmapLeavesTheLinkWorking() throws Exception {
        CupAppStandIn.install(mApp, "org.example.cup", true);
        // A ColorDrawable is not a BitmapDrawable, so the service gets no bitmap for this app's
        // icon.
        shadowOf(mApp.getPackageManager()).setApplicationIcon("org.example.cup", new ColorDrawable(Color.BLUE));
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        band.send(PORT, frame(0x12, (short) 0, 0));
        // With one app, the app id follows the count in the 0x13 reply, at offset 7.
        short id = await(band, 0x13, 1).getShort(7);

        band.send(PORT, iconRequest(id));
        // A second 0x12 still answered after the icon request, with count 1, shows the failed icon
        // did not break the link.
        band.send(PORT, frame(0x12, (short) 0, 0));
        assertEquals(1, await(band, 0x13, 2).getShort(5));
    }
}
