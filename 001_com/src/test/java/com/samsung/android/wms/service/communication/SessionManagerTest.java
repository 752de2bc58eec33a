/*
 * Binds SessionManager twice in process, through the internal action and its "_cup" variant, gives
 * each binder its own Recorder, and connects through the second binder. Each test then checks that
 * both listeners see the same events in the same order, so one connection feeds both. A frame on
 * the link is a type byte, a little-endian int length and the payload; on receipt, the type and
 * payload are delivered without the length. The band's side is driven through a
 * ShadowBluetoothSocket: bytes written to its feeder reach the phone, and the phone's writes are
 * read from its sink.
 */
package com.samsung.android.wms.service.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.samsung.android.wms.service.communication.interfaces.ISessionManagerEventListener;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private static final String ACTION = "com.samsung.android.wms.communication.session_manager_for_interanal";
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Records each listener callback as a string in a blocking queue, so tests can wait for events
     * in the order they arrive.
     */
    private static class Recorder extends ISessionManagerEventListener.Stub {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        String next() throws InterruptedException {
            // Returns null after 5 seconds with no event, so a missing event fails the
            // assertEquals instead of hanging the test.
            return events.poll(5, TimeUnit.SECONDS);
        }

        @Override public void onConnected(BluetoothDevice device) { events.add("connected " + device.getAddress()); }
        @Override public void onDisconnected(BluetoothDevice device) { events.add("disconnected"); }
        @Override public void onSPPConnected(BluetoothDevice device) { events.add("spp"); }
        @Override public void onError(BluetoothDevice device, int reason, String message) { events.add("error " + reason); }
        @Override public void onDataReceived(byte[] data) { events.add(Arrays.toString(data)); }
        /**
         * Device information is not recorded.
         */
        @Override public void onGearFitInfo(String fw, String model, String csc, String serial) { }
    }

    private final Recorder mData = new Recorder();
    private final Recorder mCup = new Recorder();
    private ISessionManagerForInternal mDataBinder;
    private ShadowBluetoothSocket mBand;

    @Before
    public void connect() throws Exception {
        // BLUETOOTH_CONNECT is granted before the service is set up and makes any Bluetooth call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        SessionManager service = Robolectric.setupService(SessionManager.class);
        // Each action gives a binder that takes its own event listener.
        mDataBinder = (ISessionManagerForInternal) service.onBind(new Intent(ACTION));
        ISessionManagerForInternal cup = (ISessionManagerForInternal) service.onBind(new Intent(ACTION + "_cup"));
        mDataBinder.setEventListener(mData);
        cup.setEventListener(mCup);

        // Connecting through the second binder reports spp and then connected to both recorders.
        cup.connect(ADDRESS, true);
        for (Recorder r : new Recorder[] {mData, mCup}) {
            assertEquals("spp", r.next());
            assertEquals("connected " + ADDRESS, r.next());
        }
        assertTrue(mDataBinder.isConnected());
        // The test uses this RFCOMM socket shadow for the same address as the band's end of the
        // link.
        mBand = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID()));
    }

    @Test
    public void framesKeepTheirLayoutAndReachEveryListener() throws Exception {
        // Out: the frame as DataExchanger builds it, length little-endian.
        DataComposer composer = DataComposer.newFixedDataComposer(8);
        // 100 is the type byte and 3 the payload length, followed by three payload bytes: 8 bytes
        // in all, in a fixed composer of exactly that size.
        composer.writeByte((byte) 100);
        composer.writeInt(3);
        composer.writeBytes(new byte[] {1, 2, 3});
        mDataBinder.send(composer.toByteArray());
        byte[] written = new byte[8];
        // readFully blocks until all 8 bytes have been written.
        new DataInputStream(mBand.getOutputStreamSink()).readFully(written);
        // The length 3 appears as 3, 0, 0, 0, little-endian.
        assertArrayEquals(new byte[] {100, 3, 0, 0, 0, 1, 2, 3}, written);

        // In: two frames in one write, the second empty; the length is dropped.
        OutputStream band = mBand.getInputStreamFeeder();
        // Two frames come in one write: type 77 with length 2 and payload 9, 8, then type 0x42
        // (66) with length 0; the reader must split them by the length field.
        band.write(new byte[] {77, 2, 0, 0, 0, 9, 8, 0x42, 0, 0, 0, 0});
        band.flush();
        for (Recorder r : new Recorder[] {mData, mCup}) {
            assertEquals("[77, 9, 8]", r.next());
            // An empty payload still yields an event holding just the type byte.
            assertEquals("[66]", r.next());
        }

        // A disconnect asked for is no error.
        mDataBinder.disconnect();
        // isConnected is false as soon as disconnect returns.
        assertFalse(mDataBinder.isConnected());
        band.close();
        for (Recorder r : new Recorder[] {mData, mCup}) {
            assertEquals("disconnected", r.next());
            // After the single "disconnected", 300 ms pass with no error and no second event, even
            // though the band closes its stream.
            assertNull(r.events.poll(300, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void bandDroppingMidFrameIsAReadErrorThenDisconnect() throws Exception {
        OutputStream band = mBand.getInputStreamFeeder();
        // Only three of the five header bytes arrive, type 1 and half of the length, before the
        // stream closes.
        band.write(new byte[] {1, 5, 0});
        band.close();
        for (Recorder r : new Recorder[] {mData, mCup}) {
            // A read cut off mid-frame is reported as error 3 before the disconnect.
            assertEquals("error 3", r.next());
            assertEquals("disconnected", r.next());
        }
        // The link is down after the error, with no disconnect call made.
        assertFalse(mDataBinder.isConnected());
    }
}
