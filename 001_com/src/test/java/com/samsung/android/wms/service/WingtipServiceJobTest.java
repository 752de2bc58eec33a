/*
 * Exercises WingtipManagerService through IServiceInterface the way the screens do. A
 * ConnectionStateReceiver turns each CONNECTION_CHANGED broadcast into a line in mStates, bind()
 * starts and binds the service, and WristbandStandIn sets whether the band is paired, bonded, in
 * range and linked. Tests call a service method, then poll mStates or the band's received
 * payloads. connected() brings a paired band with an accepted EULA to the connected state and
 * clears mStates, so later waits match only new broadcasts. The time tests read the port-1 time
 * message and put the default time zone back afterwards.
 */
package com.samsung.android.wms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.preference.ServicePreference;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.WristbandStandIn;

/** The service through IServiceInterface as the screens call it, with the wristband stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WingtipServiceJobTest {
    private static final String BAND = WristbandStandIn.ADDRESS;
    private static final String CONNECTED = "connected";
    /**
     * The line recorded while the band waits for the EULA: a disconnect carrying
     * REASON_EULA_NOT_CONFIRMED.
     */
    private static final String EULA_WAIT = "disconnected " + ConnectionStateReceiver.REASON_EULA_NOT_CONFIRMED;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /** The CONNECTION_CHANGED broadcasts as ConnectionStateReceiver reads them. */
    private final List<String> mStates = new CopyOnWriteArrayList<String>();
    /**
     * Captured at construction so restoreZone can undo TimeZone.setDefault, which changes the zone
     * for the whole JVM and would otherwise carry into later tests.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /** Binds as WingtipBaseActivity does and listens as the screens do. */
    private IServiceInterface bind() {
        // Registered before the service is started, so broadcasts sent once the service runs are
        // recorded.
        new ConnectionStateReceiver() {
            @Override
            protected void onConnectionChanged(boolean connected, int reason) {
                mStates.add(connected ? CONNECTED : "disconnected " + reason);
            }

            @Override
            protected void onConnectionFailed() {
                mStates.add("failed");
            }
        }.register(mApp);
        // A one-element array lets the connection callback hand the service out of the anonymous
        // class.
        final IServiceInterface[] service = new IServiceInterface[1];
        Intent intent = new Intent(mApp, WingtipManagerService.class);
        // Started as well as bound, as a screen does; the bind with BIND_AUTO_CREATE is what makes
        // Robolectric create the service.
        mApp.startService(intent);
        mApp.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is cast to the local class, which works because the service and the
                // test share one process.
                service[0] = ((WingtipManagerService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Fails the test if the connection callback has not come within 5000 ms.
        assertTrue(WristbandStandIn.idleUntil(() -> service[0] != null, 5000));
        return service[0];
    }

    /** Port-1 payloads of the time message (type 1, 34 bytes). */
    private static List<byte[]> timeInfo(WristbandStandIn band) {
        List<byte[]> time = new ArrayList<byte[]>();
        for (byte[] payload : band.received(1)) {
            // Keeps only time messages, which are 34 bytes long with type byte 1; other port-1
            // traffic is skipped.
            if (payload.length == 34 && payload[0] == 1) {
                time.add(payload);
            }
        }
        return time;
    }

    private boolean await(String state) {
        // Waits up to 10000 ms for an exact state line.
        return WristbandStandIn.idleUntil(() -> mStates.contains(state), 10000);
    }

    private IServiceInterface connected() {
        WristbandStandIn.pairedAndInRange(mApp);
        // Marks the EULA accepted for the band's address, so connectWingtip reaches connected
        // instead of the EULA wait.
        ServicePreference.setEulaChecked(mApp, BAND, true);
        IServiceInterface service = bind();
        service.connectWingtip(BAND);
        assertTrue(mStates.toString(), await(CONNECTED));
        // Cleared so that later waits for CONNECTED or a disconnect match only new broadcasts.
        mStates.clear();
        return service;
    }

    @Test
    public void serviceStartsAtBootAndBluetoothOnAndReportsItsState() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The condition is always false, so this only runs queued work for 100 ms; the result is
        // ignored.
        WristbandStandIn.idleUntil(() -> false, 100);
        // Two broadcasts give two rounds: each is expected to start WingtipManagerService and then
        // one more service, which is read past.
        for (int i = 0; i < 2; i++) {
            assertEquals(WingtipManagerService.class.getName(),
                    shadowOf(mApp).getNextStartedService().getComponent().getClassName());
            shadowOf(mApp).getNextStartedService(); // ScupService
        }

        // Robolectric only records a start; the bind creates the service, as a screen's bind does.
        WristbandStandIn.outOfRange(mApp);
        bind().requestConnectionState();
        // With the band out of range and no connection made, the state request answers with a
        // disconnect whose reason is -1.
        assertTrue(mStates.toString(), await("disconnected -1"));
    }

    @Test
    public void connectWaitsForTheEulaCancelsOrShowsTheNotificationAndDisconnects() {
        WristbandStandIn band = WristbandStandIn.pairedAndInRange(mApp);
        IServiceInterface service = bind();
        service.connectWingtip(BAND);
        // With the EULA unconfirmed the link is still made, but the service reports the EULA wait
        // rather than connected.
        assertTrue(mStates.toString(), await(EULA_WAIT));
        assertTrue(band.isLinked());
        service.cancelConnectWingtip();
        // Cancelling during the EULA wait drops the link without CONNECTED ever being reported.
        assertTrue(WristbandStandIn.idleUntil(() -> !band.isLinked(), 5000));
        assertFalse(mStates.contains(CONNECTED));

        mStates.clear();
        service.connectWingtip(BAND);
        assertTrue(mStates.toString(), await(EULA_WAIT));
        // Accepting the EULA moves the pending connection on to connected.
        assertTrue(service.notifyEulaAccepted());
        assertTrue(mStates.toString(), await(CONNECTED));
        assertTrue(service.isConnected());
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        // While connected, notification 1 is shown; the disconnect below removes it.
        assertNotNull(shadowOf(notifications).getNotification(1));
        mStates.clear();
        // requestConnectionState repeats the current state; mStates was cleared, so this CONNECTED
        // line is new.
        service.requestConnectionState();
        assertTrue(mStates.toString(), await(CONNECTED));

        service.disconnectWingtip();
        // A disconnect the caller asked for is reported with reason 1.
        assertTrue(mStates.toString(), await("disconnected 1"));
        assertTrue(WristbandStandIn.idleUntil(() -> !band.isLinked(), 5000));
        assertFalse(service.isConnected());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void pairBondsAnUnbondedBandThenConnectsAndUnpairRemovesTheBond() {
        // The band is in range but not bonded, so pair must create the bond before connecting.
        WristbandStandIn band = WristbandStandIn.inRange(mApp);
        ServicePreference.setEulaChecked(mApp, BAND, true);
        IServiceInterface service = bind();
        service.pair(BAND);
        assertTrue(mStates.toString(), await(CONNECTED));
        assertTrue(band.isBonded());
        assertTrue(band.isLinked());

        service.unpair();
        // Unpairing both removes the bond and drops the link.
        assertTrue(WristbandStandIn.idleUntil(() -> !band.isBonded() && !band.isLinked(), 5000));
    }

    @Test
    public void timeAndFormatReachTheBandOnConnectAndOnChange() {
        IServiceInterface service = connected();
        WristbandStandIn band = WristbandStandIn.current();
        // Connecting sends exactly one time message.
        assertEquals(1, timeInfo(band).size());

        // The offset GMT+05:30 appears in the message as 5 hours and 30 minutes, read below as two
        // ints.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // The service reacts to this broadcast with a second time message.
        mApp.sendBroadcast(new Intent("android.intent.action.TIMEZONE_CHANGED"));
        assertTrue(WristbandStandIn.idleUntil(() -> timeInfo(band).size() == 2, 5000));
        // The payload is read in order: type byte 1, the current time in milliseconds as a long,
        // then the offset's hours and minutes as ints.
        DataDecomposer time = DataDecomposer.newWrappingDecomposer(timeInfo(band).get(1));
        assertEquals(1, time.readByte());
        // A tolerance of one minute from now allows for delay between sending and checking.
        assertTrue(Math.abs(time.readLong() - System.currentTimeMillis()) < 60000);
        assertEquals(5, time.readInt());
        assertEquals(30, time.readInt());

        // The service notices the TIME_12_24 write without any broadcast and sends a third time
        // message.
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertTrue(WristbandStandIn.idleUntil(() -> timeInfo(band).size() == 3, 5000));
        time = DataDecomposer.newWrappingDecomposer(timeInfo(band).get(2));
        // Skips 18 bytes (type 1, time 8, hours 4, minutes 4 and one more byte) to land on the
        // 24-hour flag, which is false for "12".
        time.readBytes(1 + 8 + 4 + 4 + 1);
        assertFalse(time.readBoolean());
    }

    @Test
    public void hourFormatChangedWhileTheBandIsAwayReachesItOnReconnect() {
        connected();
        WristbandStandIn band = WristbandStandIn.current();
        assertEquals(1, timeInfo(band).size());
        // Taking the band out of range drops the link, which is reported with reason 1.
        band.setInRange(false);
        assertTrue(mStates.toString(), await("disconnected 1"));

        // The format changes while the band is disconnected, so only the reconnect can deliver it.
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "12");
        band.setInRange(true);
        assertTrue(mStates.toString(), await(CONNECTED));
        // The reconnect sends a fresh time message, the second the band has received, and it
        // carries the new format.
        assertTrue(WristbandStandIn.idleUntil(() -> timeInfo(band).size() == 2, 5000));
        DataDecomposer time = DataDecomposer.newWrappingDecomposer(timeInfo(band).get(1));
        time.readBytes(1 + 8 + 4 + 4 + 1);
        assertFalse(time.readBoolean());
    }

    @Test
    public void connectToABandOutOfRangeFailsAsTheScreensShowThenRetriesAfter30s() {
        WristbandStandIn band = WristbandStandIn.outOfRange(mApp);
        ServicePreference.setEulaChecked(mApp, BAND, true);
        bind().connectWingtip(BAND);
        // The connect attempt ends in onConnectionFailed, recorded as "failed", within 10000 ms.
        assertTrue(mStates.toString(), WristbandStandIn.idleUntil(() -> mStates.contains("failed"), 10000, 100));
        assertFalse(mStates.contains(CONNECTED));

        band.setInRange(true);
        // Back in range, a short idle is not enough, because no retry has run yet.
        WristbandStandIn.idleUntil(() -> false, 100, 100);
        assertFalse(mStates.contains(CONNECTED));
        // Advancing the main looper by 30 seconds runs the delayed retry, which now finds the
        // band.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(mStates.toString(), await(CONNECTED));
    }

    @Test
    public void aDroppedLinkReconnectsWhenTheBandIsBack() {
        IServiceInterface service = connected();
        WristbandStandIn band = WristbandStandIn.current();
        band.setInRange(false);
        // Leaving range drops the link with reason 1, and the service stops reporting connected.
        assertTrue(mStates.toString(), await("disconnected 1"));
        assertFalse(service.isConnected());

        band.setInRange(true);
        // The reconnect happens with no new call to connectWingtip.
        assertTrue(mStates.toString(), await(CONNECTED));
        assertTrue(band.isLinked());
    }
}
