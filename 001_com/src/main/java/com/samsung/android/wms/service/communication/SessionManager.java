package com.samsung.android.wms.service.communication;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.wms.service.communication.interfaces.ISessionManagerEventListener;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Owns the one Bluetooth RFCOMM link to the band. The clients in this process bind with their own
 * action and get a binder of their own; every event and every frame from the band goes to the
 * listeners of all of them, and each keeps the frames of its own port.
 * Frames go out as the clients build them, [port][int32 length][payload]; frames read from the
 * socket reach the listeners as [port][payload].
 */
public class SessionManager extends Service {
    private static final String TAG = SessionManager.class.getSimpleName();

    /** The service record the band publishes; ConnectionController looks for it in the SDP list. */
    private static final UUID SERVICE_UUID = UUID.fromString("9c86c750-870d-11e3-baa7-0800200c9a66");

    /** onError reasons, as BTEventHandler maps them. */
    private static final int ERROR_READ = 3;
    private static final int ERROR_CREATE = 4;
    private static final int ERROR_CONNECT = 5;
    private static final int ERROR_CLOSE = 6;
    private static final int ERROR_WRITE = 7;
    /** The firmware-update command port ('N'). */
    private static final int PORT_FOTA_COMMAND = 78;

    /** The band's info: status (port 4) type 23, then its version, model, CSC and serial, each after a one-byte length. */
    private static final int PORT_STATUS = 4;
    private static final int STATUS_DEVICE_INFO = 23;

    /** One binder, and so one listener, per bind action. */
    private final Map<String, SessionBinder> mBinders = new HashMap<String, SessionBinder>();

    private final Object mLock = new Object();
    private final Object mWriteLock = new Object();
    /** The link being opened or open, and its device; both guarded by mLock. */
    private BluetoothSocket mSocket;
    private BluetoothDevice mDevice;
    /** Non-null only while the link is open. */
    private OutputStream mOutputStream;
    private SessionInputStream mInputStream;
    private BluetoothServerSocket mServerSocket;

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (mBinders) {
            SessionBinder binder = mBinders.get(intent.getAction());
            if (binder == null) {
                binder = new SessionBinder();
                mBinders.put(intent.getAction(), binder);
            }
            return binder;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        synchronized (mBinders) {
            mBinders.remove(intent.getAction());
        }
        return false;
    }

    @Override
    public void onDestroy() {
        stopListening(null);
        closeLink(null, 0, null);
        super.onDestroy();
    }

    private final class SessionBinder extends Binder implements ISessionManagerForInternal {
        private volatile ISessionManagerEventListener mListener;

        @Override
        public void setEventListener(ISessionManagerEventListener listener) {
            mListener = listener;
        }

        @Override
        public void send(byte[] frame) {
            sendFrame(frame);
        }

        @Override
        public void connect(String address, boolean secure) {
            connectDevice(address, secure);
        }

        @Override
        public void disconnect() {
            stopListening(null);
            closeLink(null, 0, null);
        }

        @Override
        public boolean isConnected() {
            synchronized (mLock) {
                return mOutputStream != null;
            }
        }

        @Override
        public void listen() {
            startListening();
        }
    }

    /**
     * Socket creation runs on the caller's thread (its failure is reason 4); the blocking connect
     * and then the reading of the link run on a thread of their own.
     */
    private void connectDevice(String address, boolean secure) {
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        closeLink(null, 0, null);
        final BluetoothSocket socket;
        try {
            socket = secure ? device.createRfcommSocketToServiceRecord(SERVICE_UUID)
                    : device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
        } catch (IOException e) {
            notifyError(device, ERROR_CREATE, e.toString());
            return;
        }
        while (true) {
            synchronized (mLock) {
                if (mSocket == null) {
                    mSocket = socket;
                    mDevice = device;
                    break;
                }
            }
            closeLink(null, 0, null);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect();
                } catch (IOException e) {
                    Logger.w(TAG, "connect failed : " + e);
                    if (releaseFailedLink(socket)) {
                        notifyError(device, ERROR_CONNECT, e.toString());
                    }
                    return;
                }
                runLink(socket, device);
            }
        }, TAG + "-connect").start();
    }

    /** A link that never opened is dropped without onDisconnected. False if disconnect() took it. */
    private boolean releaseFailedLink(BluetoothSocket socket) {
        synchronized (mLock) {
            if (mSocket != socket) {
                return false;
            }
            mSocket = null;
            mDevice = null;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Logger.w(TAG, e.getMessage(), e);
        }
        return true;
    }

    /** Reports the open link, then reads frames from it until it fails or is closed. */
    private void runLink(BluetoothSocket socket, BluetoothDevice device) {
        SessionInputStream input;
        synchronized (mLock) {
            if (mSocket != socket) {
                // disconnect() came first and has reported it.
                return;
            }
            try {
                input = new SessionInputStream(socket.getInputStream());
                mOutputStream = socket.getOutputStream();
                mInputStream = input;
            } catch (IOException e) {
                input = null;
                Logger.w(TAG, "no streams : " + e);
            }
        }
        if (input == null) {
            if (releaseFailedLink(socket)) {
                notifyError(device, ERROR_CONNECT, "no streams");
            }
            return;
        }
        Logger.i(TAG, "link open : " + device.getAddress());
        notifySPPConnected(device);
        notifyConnected(device);
        try {
            while (true) {
                byte[] frame = input.readFrame();
                // On the firmware command port a first byte of 8 to 14 is a firmware-update
                // event, which the listeners take as that onError reason.
                if (frame.length > 1 && frame[0] == PORT_FOTA_COMMAND && frame[1] >= 8 && frame[1] <= 14) {
                    notifyError(device, frame[1], "firmware update event");
                } else {
                    notifyDataReceived(frame);
                }
                if (frame.length > 2 && frame[0] == PORT_STATUS && frame[1] == STATUS_DEVICE_INFO) {
                    notifyGearFitInfo(frame);
                }
            }
        } catch (IOException e) {
            closeLink(socket, ERROR_READ, e.toString());
        }
    }

    private void sendFrame(byte[] frame) {
        BluetoothSocket socket;
        OutputStream out;
        synchronized (mLock) {
            socket = mSocket;
            out = mOutputStream;
        }
        if (out == null) {
            Logger.w(TAG, "send : no link, frame dropped");
            return;
        }
        try {
            synchronized (mWriteLock) {
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            closeLink(socket, ERROR_WRITE, e.toString());
        }
    }

    /**
     * Closes the link if expected (or, when null, any link) is the current one: reports reason
     * first unless it is 0, then onDisconnected. A link that fails after this was closed on
     * purpose therefore reports nothing more.
     */
    private void closeLink(BluetoothSocket expected, int reason, String message) {
        BluetoothSocket socket;
        BluetoothDevice device;
        SessionInputStream input;
        synchronized (mLock) {
            socket = mSocket;
            if (socket == null || (expected != null && expected != socket)) {
                return;
            }
            device = mDevice;
            input = mInputStream;
            mSocket = null;
            mDevice = null;
            mOutputStream = null;
            mInputStream = null;
        }
        Logger.i(TAG, "link closed : " + device.getAddress() + " reason : " + reason);
        if (reason != 0) {
            notifyError(device, reason, message);
        }
        try {
            if (input != null) {
                input.close();
            }
            socket.close();
        } catch (IOException e) {
            notifyError(device, ERROR_CLOSE, e.toString());
        }
        notifyDisconnected(device);
    }

    /** Waits for one incoming link from the band; an open link or a running listen makes it a no-op. */
    private void startListening() {
        final BluetoothServerSocket server;
        synchronized (mLock) {
            if (mServerSocket != null || mSocket != null) {
                return;
            }
            try {
                server = BluetoothAdapter.getDefaultAdapter()
                        .listenUsingRfcommWithServiceRecord(TAG, SERVICE_UUID);
            } catch (IOException e) {
                Logger.w(TAG, "listen failed : " + e);
                return;
            }
            mServerSocket = server;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    Logger.d(TAG, "listen ended : " + e);
                    return;
                } finally {
                    stopListening(server);
                }
                BluetoothDevice device = socket.getRemoteDevice();
                if (adoptAccepted(socket, device)) {
                    runLink(socket, device);
                }
            }
        }, TAG + "-listen").start();
    }

    /** An accepted socket that lost to a link opened meanwhile is closed. */
    private boolean adoptAccepted(BluetoothSocket socket, BluetoothDevice device) {
        synchronized (mLock) {
            if (mSocket == null) {
                mSocket = socket;
                mDevice = device;
                return true;
            }
        }
        try {
            socket.close();
        } catch (IOException e) {
            Logger.w(TAG, e.getMessage(), e);
        }
        return false;
    }

    /** Stops listening if expected (or, when null, any server socket) is the current one. */
    private void stopListening(BluetoothServerSocket expected) {
        BluetoothServerSocket server;
        synchronized (mLock) {
            server = mServerSocket;
            if (server == null || (expected != null && expected != server)) {
                return;
            }
            mServerSocket = null;
        }
        try {
            server.close();
        } catch (IOException e) {
            Logger.w(TAG, e.getMessage(), e);
        }
    }

    private List<ISessionManagerEventListener> listeners() {
        List<ISessionManagerEventListener> listeners = new ArrayList<ISessionManagerEventListener>();
        synchronized (mBinders) {
            for (SessionBinder binder : mBinders.values()) {
                if (binder.mListener != null) {
                    listeners.add(binder.mListener);
                }
            }
        }
        return listeners;
    }

    private void notifyConnected(BluetoothDevice device) {
        for (ISessionManagerEventListener listener : listeners()) {
            try {
                listener.onConnected(device);
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
    }

    private void notifySPPConnected(BluetoothDevice device) {
        for (ISessionManagerEventListener listener : listeners()) {
            try {
                listener.onSPPConnected(device);
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
    }

    private void notifyDisconnected(BluetoothDevice device) {
        for (ISessionManagerEventListener listener : listeners()) {
            try {
                listener.onDisconnected(device);
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
    }

    private void notifyError(BluetoothDevice device, int reason, String message) {
        for (ISessionManagerEventListener listener : listeners()) {
            try {
                listener.onError(device, reason, message);
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
    }

    private void notifyDataReceived(byte[] frame) {
        for (ISessionManagerEventListener listener : listeners()) {
            try {
                listener.onDataReceived(frame);
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
    }

    private void notifyGearFitInfo(byte[] frame) {
        DataDecomposer info = DataDecomposer.newWrappingDecomposer(frame);
        info.readBytes(2);
        String[] values = new String[4];
        for (int i = 0; i < values.length; i++) {
            values[i] = info.readString(info.readByte());
        }
        for (ISessionManagerEventListener listener : listeners()) {
            try {
                listener.onGearFitInfo(values[0], values[1], values[2], values[3]);
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
    }
}
