/*
 * Stand-in for the wristband: the device at the far end of the Bluetooth RFCOMM link that the manager
 * app's SessionManager opens, run under Robolectric. It shows in the adapter's scan and bonded list
 * as a wrist watch named as the app's device list expects, publishes the session service UUID, bonds
 * when asked, takes the phone's socket (ShadowWristbandDevice / ShadowWristbandAdapter hand it over)
 * and speaks the frames [port][int32 little-endian length][payload]. It keeps every payload it gets
 * per port, answers what the phone waits for (the port-100 feature exchange and disconnect notice,
 * the port-78 battery reply and update start, the port-4 version, battery and device info, the
 * port-77 firmware transfer, whose image bytes it counts, CUP queue checks), decodes the size of a home background
 * picture the phone sends, keeps the home screen the phone sets (icon order, background,
 * clock, picture slots, reported on the phone's status request) and sends a frame on a port when
 * asked. Its ACL link goes down, announced, when the phone closes the link or the band leaves
 * range; it connects back to a listening phone after leaving range, not after the phone closed the
 * link. It is no rebuilt band: nothing else is interpreted, and no firmware is installed.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.Adler32;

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

    private static final int PORT_HEALTH = 2;
    private static final int PORT_HOME = 1;
    private static final int PORT_STATUS = 4;
    private static final int PORT_FOTA_DATA = 77;
    private static final int PORT_FOTA_COMMAND = 78;
    /** The firmware requests the band reads: partition table, transmit. */
    private static final int RQT_PIT = 101;
    private static final int RQT_XMIT = 102;
    /** The band's partitions, by the file names a firmware archive gives their images. */
    private static final String[] PARTITIONS = {"boot.bin", "firmware.bin"};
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
    /** The phone closed the last link: the band waits for the phone to connect, it does not call back. */
    private volatile boolean mClosedByPhone;
    /** The firmware transfer: the partition table, the bytes still to come in the image chunk being
     * sent, that chunk, and the bytes of the images taken whole (their checksum matched). */
    private final byte[] mPit = partitionTable();
    private int mXmitLeft;
    private final ByteArrayOutputStream mChunk = new ByteArrayOutputStream();
    private volatile int mFirmwareBytes;
    private volatile int mBattery = BATTERY_PERCENT;
    private final byte[] mHomeLayout = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private String mHomeBackground = "";
    private final Map<Long, Object[]> mEvents = new HashMap<Long, Object[]>();
    private final Map<String, String> mClock = new HashMap<String, String>(Collections.singletonMap("clock", "5"));
    private final String[] mPictures = new String[3];
    private int mPictureSlot = -1;
    /** The slot whose picture is the background, or -1 when the background is no picture. */
    private int mPictureShown = -1;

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

    /**
     * The home background picture the phone sent last (status type 15, index -1:
     * [15][index][length][picture][length][preview], ints little-endian), decoded as far as the
     * band's picture header: {width, height, preview width, preview height}; null if none came.
     */
    public int[] wallpaperSize() {
        int[] size = null;
        for (byte[] payload : received(PORT_STATUS)) {
            ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            if (payload.length > 9 && in.get() == 15 && in.getInt() == -1) {
                size = new int[4];
                for (int i = 0; i < 4; i += 2) {
                    int length = in.getInt();
                    int start = in.position();
                    size[i] = in.getShort(start) & 0xFFFF;
                    size[i + 1] = in.getShort(start + 2) & 0xFFFF;
                    in.position(start + length);
                }
            }
        }
        return size;
    }

    /** The battery level the band reports from now on. */
    public void setBattery(int percent) {
        mBattery = percent;
    }

    /** The firmware bytes the band took in whole chunks, their checksums matched. */
    public int firmwareBytes() {
        return mFirmwareBytes;
    }

    /** Sends one frame to the phone, as the band's side of an exchange. */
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
        mClosedByPhone &= inRange;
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
            mClosedByPhone = false;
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

    /** The phone waits for the band to connect; the band connects unless the phone closed its last link. */
    void phoneListens(BluetoothServerSocket server) {
        mPhoneListening = server;
        if (mInRange && mLink == null && !mClosedByPhone) {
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
    private List<Object[]> answer(int port, byte[] payload) {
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
            // The port byte is the 'N' the phone checks: [3, battery %, state].
            answers.add(new Object[] {PORT_FOTA_COMMAND, new byte[] {3, (byte) mBattery, 0}});
        } else if (port == PORT_FOTA_COMMAND && payload.length > 0 && payload[0] == 4) {
            answers.add(new Object[] {PORT_FOTA_COMMAND, new byte[] {10}}); // ready: start the update
        } else if (port == PORT_FOTA_DATA) {
            answers.add(new Object[] {PORT_FOTA_DATA, firmware(payload)});
        } else if (port == PORT_STATUS && payload.length > 0 && payload[0] == 1) {
            answers.add(new Object[] {PORT_STATUS, withStrings((byte) 0, SW_VERSION)});
            answers.add(new Object[] {PORT_STATUS, new byte[] {11, (byte) mBattery, 0}});
            synchronized (this) { // the picture slots: [15, selected, last saved]
                answers.add(new Object[] {PORT_STATUS, new byte[] {15, (byte) mPictureShown, (byte) mPictureSlot}});
            }
        } else if (port == PORT_STATUS && payload.length > 0 && payload[0] == 23) {
            answers.add(new Object[] {PORT_STATUS, withStrings((byte) 23, SW_VERSION, MODEL, CSC, SERIAL)});
        } else if (port == PORT_STATUS && payload.length == 1 && payload[0] == 11) {
            answers.add(new Object[] {PORT_STATUS, new byte[] {11, (byte) mBattery, 0}});
        } else if (port == PORT_HEALTH && payload.length > 0) {
            health(payload[0], payload, answers);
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

    /**
     * The band's side of the firmware transfer on port 77: "ODIN" asks the mode ("LOKE": ready);
     * 1024-byte requests [request, sub-request, data0..8] (ints, little-endian) and the image
     * packets of a transmit each get [result, ack]; the ack of "table size" is the table's length,
     * "table part n" gets its 500 bytes instead. A transmit start announces the chunk's bytes
     * (whole packets); its completion gives the valid bytes and their Adler-32.
     */
    private byte[] firmware(byte[] payload) {
        int result = 0;
        int ack = 0;
        if (mXmitLeft > 0) {
            mChunk.write(payload, 0, Math.min(payload.length, mXmitLeft));
            mXmitLeft -= Math.min(payload.length, mXmitLeft);
        } else if (payload.length == 4 && new String(payload, StandardCharsets.US_ASCII).equals("ODIN")) {
            return "LOKE".getBytes(StandardCharsets.US_ASCII);
        } else if (payload.length >= 44) {
            ByteBuffer request = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            int rqt = request.getInt(0);
            int sub = request.getInt(4);
            if (rqt == RQT_PIT && sub == 1) {
                ack = mPit.length;
            } else if (rqt == RQT_PIT && sub == 2) {
                int from = Math.min(mPit.length, 500 * request.getInt(8));
                return Arrays.copyOfRange(mPit, from, Math.min(mPit.length, from + 500));
            } else if (rqt == RQT_XMIT && sub == 2) {
                mChunk.reset();
                mXmitLeft = request.getInt(8);
            } else if (rqt == RQT_XMIT && sub == 3) {
                int size = request.getInt(12);
                Adler32 checksum = new Adler32();
                checksum.update(mChunk.toByteArray(), 0, Math.min(size, mChunk.size()));
                if (size <= mChunk.size() && (int) checksum.getValue() == request.getInt(36)) {
                    mFirmwareBytes += size;
                } else {
                    result = 1;
                }
            }
        }
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(result).putInt(ack).array();
    }

    /** The partition table: magic, count, a header to byte 28, then 132 bytes a partition (image
     * type, device type, id, ..., its file name at byte 68). */
    private static byte[] partitionTable() {
        ByteBuffer table = ByteBuffer.allocate(28 + 132 * PARTITIONS.length).order(ByteOrder.LITTLE_ENDIAN);
        table.putInt(0, 0x12349876).putInt(4, PARTITIONS.length);
        for (int i = 0; i < PARTITIONS.length; i++) {
            table.putInt(28 + 132 * i, 1).putInt(32 + 132 * i, 2).putInt(36 + 132 * i, i + 1);
            byte[] name = PARTITIONS[i].getBytes(StandardCharsets.US_ASCII);
            table.position(28 + 132 * i + 68);
            table.put(name);
        }
        return table.array();
    }

    // --- the band's health side (port 2): messages are numbered as the manager's HealthSendType ---

    /** What the band measured today: steps and heart rate, read back from the sync data. */
    public static final int STEPS = 4200;
    public static final int HEART_RATE = 72;
    /** The band's sleep last night: two periods of 3 and 2 samples (status 1 light, 2 deep). */
    public static final int[] SLEEP_STATUS = {1, 2, 1, 2, 2};
    private static final int[] SLEEP_LENGTHS = {3, 2};
    private volatile int mExerciseType;
    private volatile long mExerciseStart;
    private volatile long mExerciseEnd;
    private volatile float mExerciseDistance;
    /** A record type the band sends in its sync data that the phone knows no layout for, if set. */
    public volatile int extraRecordType = -1;

    /** The wearer starts an exercise of this type (1 walk, 2 run, 3 cycle, 4 hike): the band asks for GPS. */
    public void startExercise(int type) {
        mExerciseType = type;
        send(PORT_HEALTH, le(4).putInt(18).array()); // GPS_READY
    }

    /** The wearer ends the exercise: the band asks for the GPS result. */
    public void endExercise() {
        mExerciseEnd = System.currentTimeMillis();
        send(PORT_HEALTH, le(4).putInt(10).array()); // GPS_END
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void health(int type, byte[] payload, List<Object[]> answers) {
        if (type == 0) { // SYNC_REQUEST [byte][int sync id]: the band sends its records
            answers.add(new Object[] {PORT_HEALTH, syncData(ByteBuffer.wrap(payload, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() + 1)});
        } else if (type == 2) { // the phone's sync data (the health app's profile and goals): done
            answers.add(new Object[] {PORT_HEALTH, le(4).putInt(3).array()});
        } else if (type == 16 && mExerciseType != 0 && mExerciseStart == 0) { // GPS on: start
            mExerciseStart = System.currentTimeMillis();
            answers.add(new Object[] {PORT_HEALTH, le(16).putInt(19).putInt(mExerciseType).putFloat(1.75f).putFloat(70f).array()});
        } else if (type == 17) { // GPS off: no exercise
            mExerciseType = 0;
        } else if (type == 22 && payload.length >= 8) { // the GPS result: total distance first
            mExerciseDistance = ByteBuffer.wrap(payload, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        } else if (type == 23) { // dashboard request: today's summary
            int now = (int) (System.currentTimeMillis() / 1000);
            answers.add(new Object[] {PORT_HEALTH, le(4 + 4 + 5 + 12 + 5 + 8).putInt(25).putInt(1)
                    .put((byte) 14).putInt(1).putInt(now).putInt(STEPS).putInt(6000)
                    .put((byte) 16).putInt(1).putInt(now).putInt(HEART_RATE).array()});
        }
    }

    /** SYNC_DATA: [int 4][int sync id][byte lengths], then [byte record type][int count][records]. */
    private byte[] syncData(int syncId) {
        int now = (int) (System.currentTimeMillis() / 1000);
        int night = now - 8 * 3600;
        ByteBuffer b = le(1024).putInt(4).putInt(syncId).put((byte) 0x11);
        b.put((byte) 1).putInt(1).putInt(now - 3600).putInt(6000).putInt(now - 24 * 3600); // pedometer goal
        b.put((byte) 4).putInt(2); // pedometer: two hours of steps
        b.putInt(now - 3600).putInt(STEPS / 2).putFloat(STEPS * 0.35f).putFloat(STEPS * 0.02f);
        b.putInt(now).putInt(STEPS).putFloat(STEPS * 0.7f).putFloat(STEPS * 0.04f);
        b.put((byte) 5).putInt(SLEEP_LENGTHS.length); // sleep periods over the samples
        for (int i = 0, index = 0; i < SLEEP_LENGTHS.length; index += SLEEP_LENGTHS[i++]) {
            b.putInt(night + index * 600).putInt(night + (index + SLEEP_LENGTHS[i]) * 600).putFloat(90f)
                    .putInt(index).putInt(SLEEP_LENGTHS[i]);
        }
        b.put((byte) 6).putInt(SLEEP_STATUS.length); // sleep samples, every ten minutes
        for (int i = 0; i < SLEEP_STATUS.length; i++) {
            b.putInt(i).putInt(night + i * 600).putInt(SLEEP_STATUS[i]);
        }
        b.put((byte) 7).putInt(1).putInt(now).putInt(HEART_RATE); // heart rate
        b.put((byte) 8).putInt(1).putInt(3).put((byte) 0).putInt(40).putInt(12) // coaching vars
                .putLong(now - 86400L).putInt(3).putLong(now).putInt(2).putInt(2).put((byte) 5).putLong(now);
        if (mExerciseEnd != 0) { // the exercise, its distance from the phone's GPS result
            int duration = (int) ((mExerciseEnd - mExerciseStart) / 1000);
            b.put((byte) 12).putInt(1).putInt((int) (mExerciseStart / 1000)).putInt(duration).putFloat(mExerciseDistance * 0.07f)
                    .putInt(120).putFloat(mExerciseDistance).put((byte) 0).putInt(mExerciseType)
                    .putFloat(duration > 0 ? mExerciseDistance / duration : 0).putFloat(0f).putFloat(0f).putFloat(0f)
                    .putInt(150).putFloat(0f).putFloat(0f);
        }
        if (extraRecordType >= 0) {
            b.put((byte) extraRecordType).putInt(1).putInt(0);
        }
        byte[] data = new byte[b.position()];
        System.arraycopy(b.array(), 0, data, 0, data.length);
        return data;
    }

    /**
     * The band's home screen as the port-4 settings leave it: its icon order (type 18, twelve app
     * codes, 12 for an empty slot), told to the phone on its status request (type 1), and its
     * background (7 colour, 8 built-in wallpaper, 15 picture sent or picked). Returns the reply.
     */
    private synchronized byte[] home(int port, byte[] payload) {
        if (payload.length == 0 || port != PORT_STATUS && port != PORT_HOME) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(payload, 1, payload.length - 1).order(ByteOrder.LITTLE_ENDIAN);
        if (port == PORT_HOME) {
            return clock(payload[0], in);
        } else if (payload[0] == 1) {
            return ByteBuffer.allocate(13).put((byte) 18).put(mHomeLayout).array();
        } else if (payload[0] == 18 && payload.length == 13) {
            in.get(mHomeLayout);
        } else if (payload[0] == 7) {
            mHomeBackground = String.format("colour %08X", in.getInt());
            mPictureShown = -1;
        } else if (payload[0] == 8) {
            mHomeBackground = "wallpaper " + in.get();
            mPictureShown = -1;
        } else if (payload[0] == 15) {
            // Slot -1 uploads a picture into the band's next of three slots (its image format
            // starts with width and height); 0-2 shows a slot's picture again.
            int slot = in.getInt();
            if (slot == -1 && in.getInt() > 0) {
                mPictureSlot = (mPictureSlot + 1) % 3;
                mPictures[mPictureSlot] = (in.getShort() & 0xFFFF) + "x" + (in.getShort() & 0xFFFF);
                slot = mPictureSlot;
            }
            mHomeBackground = "picture " + (slot >= 0 && slot < 3 && mPictures[slot] != null ? mPictures[slot] : slot);
            mPictureShown = slot >= 0 && slot < 3 ? slot : -1;
        }
        return null;
    }

    /**
     * The clock screen as the port-1 home data leaves it (keys "clock", "option <clock> <option>",
     * "events", "duration", "second city", "style clock", "weather visible", "weather", "next event"): the clock is told
     * on the phone's info request (type 0), a style clock's images are taken (13, answered 14 with
     * 0, done).
     */
    private byte[] clock(byte type, ByteBuffer in) {
        if (type == 0) {
            return new byte[] {2, Byte.parseByte(mClock.get("clock"))};
        } else if (type == 2) {
            mClock.put("clock", String.valueOf(in.get()));
        } else if (type == 3) {
            mClock.put("duration", String.valueOf(in.getInt()));
        } else if (type == 4) {
            mClock.put("events", String.valueOf(in.get()));
        } else if (type == 6) {
            String city = string(in);
            mClock.put("second city", city.isEmpty() ? "" : city + " " + in.getInt() + ":" + in.getInt());
        } else if (type == 9) {
            String city = string(in);
            byte icon = in.get();
            int temperature = in.getInt();
            boolean centigrade = in.get() != 0;
            byte error = in.get();
            mClock.put("weather", error != 0 ? "no info " + error
                    : city + " " + temperature / 100 + (centigrade ? "C" : "F") + " icon " + icon);
        } else if (type == 10) {
            mClock.put("weather visible", String.valueOf(in.get()));
        } else if (type == 11) {
            mClock.put("option " + in.get() + " " + in.get(), String.valueOf(in.get()));
        } else if (type == 13) {
            int thumbnail = in.getInt();
            in.position(in.position() + thumbnail);
            mClock.put("style clock", thumbnail + " + " + in.getInt() + " bytes");
            mClock.put("clock", "6");
            return new byte[] {14, 0};
        } else if (type == 5) {
            // Today's events that changed: id, removed, all day, colour, title, begin, end,
            // description, long event. The clock shows the one that begins first.
            for (int count = in.getInt(); count > 0; count--) {
                long id = in.getLong();
                boolean removed = in.get() != 0;
                in.position(in.position() + 1 + 4);
                String title = string(in);
                long begin = in.getLong();
                in.getLong();
                string(in);
                in.get();
                if (removed) {
                    mEvents.remove(id);
                } else {
                    mEvents.put(id, new Object[] {begin, title});
                }
            }
            Object[] next = null;
            for (Object[] event : mEvents.values()) {
                next = next == null || (Long) event[0] < (Long) next[0] ? event : next;
            }
            mClock.put("next event", next == null ? "" : next[1] + " at " + next[0]);
        }
        return null;
    }

    private static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.get() & 0xFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** What the band's clock screen holds under this key (see clock), or null. */
    public synchronized String clock(String key) {
        return mClock.get(key);
    }

    /** The icon order the band shows. */
    public synchronized byte[] homeLayout() {
        return mHomeLayout.clone();
    }

    /** The band's background: "colour AARRGGBB", "wallpaper N", or "picture WxH". */
    public synchronized String homeBackground() {
        return mHomeBackground;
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
            boolean connected = false;
            try {
                long end = System.currentTimeMillis() + 10000;
                while (!mSocket.isConnected() && !mClosed && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
                connected = mSocket.isConnected();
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
                    byte[] home = home(header[0], payload);
                    if (home != null) {
                        write(header[0], home);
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
                if (connected && !mClosed && sCurrent == WristbandStandIn.this) {
                    // The phone closed its last socket to the band: the ACL link goes down.
                    mClosedByPhone = true;
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
                        }
                    });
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
