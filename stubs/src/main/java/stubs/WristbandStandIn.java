/*
 * Stand-in for the wristband: the device at the far end of the Bluetooth RFCOMM link that the manager
 * app's SessionManager opens, run under Robolectric. It shows in the adapter's scan and bonded list
 * as a wrist watch named as the app's device list expects, publishes the session service UUID, bonds
 * when asked, takes the phone's socket (ShadowWristbandDevice / ShadowWristbandAdapter hand it over)
 * and speaks the frames [port][int32 little-endian length][payload]. It keeps every payload it gets
 * per port, answers what the phone waits for (the port-100 feature exchange and disconnect notice,
 * the port-78 battery reply, the port-4 version, battery and device info, CUP queue checks) and sends a frame on a
 * port when asked. It is no rebuilt band: nothing else is interpreted.
 */
package stubs;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class WristbandStandIn {
    /** The device list shows watches whose name holds "Gear Fit". */
    public static final String NAME = "Gear Fit (A1B2)";
    public static final String ADDRESS = "00:1A:7D:DA:A1:B2";
    /** The session service record SessionManager connects to and the SDP list must show. */
    public static final UUID SERVICE_UUID = UUID.fromString("9c86c750-870d-11e3-baa7-0800200c9a66");
    private static final String SW_VERSION = "WB01AA";
    private static final String MODEL = "WB-100";
    private static final String CSC = "XXX";
    private static final String SERIAL = "WB0000000001";
    private static final int BATTERY_PERCENT = 80;

    private static final int PORT_STATUS = 4;
    private static final int PORT_FOTA_COMMAND = 78;
    private static final int PORT_FEATURE = 100;
    private static final int PORT_CUP = 0x42;

    private static volatile WristbandStandIn sCurrent;

    private final Application mApp;
    private final BluetoothDevice mDevice;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<Integer, List<byte[]>> mReceived = new HashMap<Integer, List<byte[]>>();
    private volatile boolean mInRange;
    private volatile Link mLink;
    private volatile BluetoothServerSocket mPhoneListening;

    /** The band near the phone, not bonded yet: it shows in a scan. */
    public static WristbandStandIn inRange(Application app) {
        return start(app, false, true);
    }

    /** The band bonded to the phone and near it. */
    public static WristbandStandIn pairedAndInRange(Application app) {
        return start(app, true, true);
    }

    /** The band bonded to the phone but away: connects fail until setInRange(true). */
    public static WristbandStandIn outOfRange(Application app) {
        return start(app, true, false);
    }

    public static WristbandStandIn current() {
        return sCurrent;
    }

    /** The band for this device, or null when it is some other device. */
    static WristbandStandIn of(BluetoothDevice device) {
        WristbandStandIn band = sCurrent;
        return band != null && device != null && ADDRESS.equals(device.getAddress()) ? band : null;
    }

    /** A band started earlier (an earlier test) keeps its link, so its phone stays quiet. */
    private static WristbandStandIn start(Application app, boolean bonded, boolean inRange) {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        WristbandStandIn band = new WristbandStandIn(app, adapter.getRemoteDevice(ADDRESS), inRange);
        ShadowBluetoothDevice device = Shadow.extract(band.mDevice);
        device.setName(NAME);
        device.setAlias(NAME);
        device.setBluetoothClass(new BluetoothClass(BluetoothClass.Device.WEARABLE_WRIST_WATCH));
        device.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        device.setUuids(new ParcelUuid[] {new ParcelUuid(SERVICE_UUID)});
        device.setBondState(BluetoothDevice.BOND_NONE);
        sCurrent = band;
        if (bonded) {
            band.setBonded(true, false); // bonded before the app ran: no broadcast
        }
        return band;
    }

    private WristbandStandIn(Application app, BluetoothDevice device, boolean inRange) {
        mApp = app;
        mDevice = device;
        mInRange = inRange;
    }

    /** Whether the phone holds an open RFCOMM link to the band. */
    public boolean isLinked() {
        Link link = mLink;
        return link != null && link.mSocket.isConnected();
    }

    public boolean isBonded() {
        return mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** The payloads the phone sent on a port, oldest first. */
    public List<byte[]> received(int port) {
        synchronized (mReceived) {
            List<byte[]> payloads = mReceived.get(port);
            return payloads == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(payloads);
        }
    }

    /** Sends one frame to the phone, as the band's side of a job. */
    public void send(int port, byte[] payload) {
        Link link = mLink;
        if (link == null) {
            throw new IllegalStateException("the band is not linked");
        }
        link.write(port, payload);
    }

    /**
     * Out of range the link drops as a lost radio link does (the phone reads the end of its stream,
     * the stack reports ACL_DISCONNECTED) and connects fail; back in range the band connects to the
     * phone if it is listening for the band.
     */
    public void setInRange(boolean inRange) {
        mInRange = inRange;
        Link link = mLink;
        if (!inRange && link != null) {
            link.close();
            broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        }
        BluetoothServerSocket server = mPhoneListening;
        if (inRange && server != null && mLink == null) {
            mPhoneListening = null;
            ShadowBluetoothServerSocket shadow = Shadow.extract(server);
            BluetoothSocket socket = shadow.deviceConnected(mDevice);
            try {
                socket.connect();
            } catch (IOException e) {
                return;
            }
            startLink(socket);
        }
    }

    /**
     * Runs the main looper, its clock 10 ms on for each turn, until the condition holds or
     * timeoutMs of real time pass: the band and the phone's own threads run meanwhile.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        return idleUntil(condition, timeoutMs, 10);
    }

    /** As idleUntil, the clock stepMs on for each turn (long timers pass quickly). */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs, long stepMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    // --- the Bluetooth stack's side, called from the shadows ---

    /** The phone's RFCOMM socket to the band; out of range its connect fails. */
    BluetoothSocket openSocket() {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        if (mInRange) {
            startLink(socket);
        } else {
            try {
                socket.close(); // its connect throws, as a page timeout does
            } catch (IOException e) {
                // not open yet
            }
        }
        return socket;
    }

    /** The phone waits for the band to connect. */
    void phoneListens(BluetoothServerSocket server) {
        mPhoneListening = server;
        if (mInRange && mLink == null) {
            setInRange(true);
        }
    }

    /** Bonding: the band accepts when in range. */
    boolean bond() {
        if (!mInRange) {
            return false;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                setBonded(true, true);
            }
        });
        return true;
    }

    boolean unbond() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                setBonded(false, true);
            }
        });
        return true;
    }

    private void setBonded(boolean bonded, boolean announce) {
        ShadowBluetoothDevice device = Shadow.extract(mDevice);
        int previous = mDevice.getBondState();
        device.setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = new HashSet<BluetoothDevice>();
        if (adapter.getBondedDevices() != null) {
            bondedDevices.addAll(adapter.getBondedDevices());
        }
        if (bonded) {
            bondedDevices.add(mDevice);
        } else {
            bondedDevices.remove(mDevice);
        }
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setBondedDevices(bondedDevices);
        if (announce && previous != mDevice.getBondState()) {
            broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, mDevice.getBondState())
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            bonded ? BluetoothDevice.BOND_BONDING : BluetoothDevice.BOND_BONDED));
        }
    }

    /** A discovery the phone starts finds the band when it is in range. */
    void discovery(final BluetoothAdapter adapter) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mInRange) {
                    broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_NAME, NAME)
                            .putExtra(BluetoothDevice.EXTRA_CLASS, mDevice.getBluetoothClass())
                            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
                }
                adapter.cancelDiscovery();
                mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
        });
    }

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice));
    }

    private void startLink(BluetoothSocket socket) {
        Link link = new Link(socket);
        mLink = link;
        Thread thread = new Thread(link, "wristband-link");
        thread.setDaemon(true);
        thread.start();
    }

    private void keep(int port, byte[] payload) {
        synchronized (mReceived) {
            List<byte[]> payloads = mReceived.get(port);
            if (payloads == null) {
                payloads = new ArrayList<byte[]>();
                mReceived.put(port, payloads);
            }
            payloads.add(payload);
        }
    }

    /** What the band answers to a payload, as [port, payload] pairs. */
    private static List<Object[]> answer(int port, byte[] payload) {
        List<Object[]> answers = new ArrayList<Object[]>();
        if (port == PORT_FEATURE) {
            // [length incl. this 4-byte header][main][sub][type][payload]...; type 1 request,
            // 2 response, 4 notification. Main 2 is Bluetooth control.
            ByteBuffer replies = ByteBuffer.allocate(64);
            for (int i = 0; i + 3 < payload.length; i += Math.max(4, payload[i])) {
                int main = payload[i + 1];
                int sub = payload[i + 2];
                int type = payload[i + 3];
                if (main == 2 && sub == 1 && type == 1) {
                    replies.put(new byte[] {5, 2, 1, 2, 3}); // Bluetooth 4.0 dual mode
                } else if (main == 2 && sub == 5 && type == 1) {
                    replies.put(new byte[] {5, 2, 5, 2, 2}); // supports auto lock
                } else if (main == 2 && sub == 0x14 && type == 4) {
                    replies.put(new byte[] {4, 2, 0x14, 2}); // the manual disconnect, acknowledged
                }
            }
            if (replies.position() > 0) {
                byte[] reply = new byte[replies.position()];
                System.arraycopy(replies.array(), 0, reply, 0, reply.length);
                answers.add(new Object[] {PORT_FEATURE, reply});
            }
        } else if (port == PORT_FOTA_COMMAND && payload.length > 0 && payload[0] == 2) {
            answers.add(new Object[] {PORT_FOTA_COMMAND, new byte[] {'N', 3, BATTERY_PERCENT, 0}});
        } else if (port == PORT_STATUS && payload.length > 0 && payload[0] == 1) {
            answers.add(new Object[] {PORT_STATUS, withStrings((byte) 0, SW_VERSION)});
            answers.add(new Object[] {PORT_STATUS, new byte[] {11, BATTERY_PERCENT, 0}});
        } else if (port == PORT_STATUS && payload.length > 0 && payload[0] == 23) {
            answers.add(new Object[] {PORT_STATUS, withStrings((byte) 23, SW_VERSION, MODEL, CSC, SERIAL)});
        } else if (port == PORT_CUP) {
            // Frames [length:2 LE][command][app id:2][length bytes]; the phone holds back its CUP
            // queue until each queue check (0x34) is acknowledged (0x35).
            ByteBuffer frames = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i + 5 <= payload.length; i += 5 + (frames.getShort(i) & 0xFFFF)) {
                if (payload[i + 2] == 0x34) {
                    answers.add(new Object[] {PORT_CUP, new byte[] {0, 0, 0x35, payload[i + 3], payload[i + 4]}});
                }
            }
        }
        return answers;
    }

    /** A type byte, then each string with a one-byte length. */
    private static byte[] withStrings(byte type, String... values) {
        ByteBuffer buffer = ByteBuffer.allocate(256);
        buffer.put(type);
        for (String value : values) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            buffer.put((byte) bytes.length).put(bytes);
        }
        byte[] result = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, result, 0, result.length);
        return result;
    }

    /** One RFCOMM link: reads the phone's frames on its own thread until either side ends it. */
    private final class Link implements Runnable {
        private final BluetoothSocket mSocket;
        private final InputStream mFromPhone;
        private final OutputStream mToPhone;
        private volatile boolean mClosed;

        Link(BluetoothSocket socket) {
            mSocket = socket;
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            mFromPhone = shadow.getOutputStreamSink();
            mToPhone = shadow.getInputStreamFeeder();
        }

        @Override
        public void run() {
            try {
                long end = System.currentTimeMillis() + 10000;
                while (!mSocket.isConnected() && !mClosed && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
                byte[] header = new byte[5];
                // The phone closing its socket leaves the streams open, so the link polls.
                while (mSocket.isConnected() && !mClosed) {
                    if (mFromPhone.available() < header.length) {
                        Thread.sleep(5);
                        continue;
                    }
                    readFully(header);
                    int length = ByteBuffer.wrap(header, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    byte[] payload = new byte[length];
                    readFully(payload);
                    keep(header[0], payload);
                    for (Object[] reply : answer(header[0], payload)) {
                        write((Integer) reply[0], (byte[]) reply[1]);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (IOException e) {
                // The phone's side is gone.
            } finally {
                if (mLink == this) {
                    mLink = null;
                }
            }
        }

        private void readFully(byte[] buffer) throws IOException {
            int read = 0;
            while (read < buffer.length) {
                int n = mFromPhone.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    throw new IOException("end of stream");
                }
                read += n;
            }
        }

        synchronized void write(int port, byte[] payload) {
            ByteBuffer frame = ByteBuffer.allocate(5 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.put((byte) port).putInt(payload.length).put(payload);
            try {
                mToPhone.write(frame.array());
                mToPhone.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            mClosed = true;
            if (mLink == this) {
                mLink = null;
            }
            try {
                mToPhone.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
