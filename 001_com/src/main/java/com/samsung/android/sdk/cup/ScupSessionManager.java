/*
 * Connects this package to the internal session manager service: the constructor binds to it, and
 * once the binder arrives an event listener is registered on it. Outgoing payloads leave through
 * send as a frame of port byte 0x42, a 4-byte little-endian length and the payload; incoming
 * buffers whose first byte is 0x42 have that byte removed and go to OnCommandListener.onCommand.
 * Two flags hold state: mIsServiceBound records whether bindService succeeded and gates unbinding,
 * while mIsSessionManagerBound follows the peer connect and disconnect events and is what
 * isConnected returns. send needs onServiceConnected to have run first, since only it sets
 * mSessionManager.
 */
package com.samsung.android.sdk.cup;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.wms.service.communication.ISessionManagerForInternal;
import com.samsung.android.wms.service.communication.SessionManager;
import com.samsung.android.wms.service.communication.interfaces.ISessionManagerEventListener;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Class ScupSessionManager.<br>
 * Handle bluetooth communication.
 */
public class ScupSessionManager {
    /**
     * Log lines from this class appear under ScupService's class name.
     */
    private static final String TAG = ScupService.class.getSimpleName();

    /**
     * Null until onServiceConnected assigns it; send dereferences it, so a send before then throws
     * NullPointerException.
     */
    private ISessionManagerForInternal mSessionManager;

    Context mContext;

    OnCommandListener mListener;

    /**
     * Set by onConnected, cleared by onDisconnected and by unbinding, but never by the binding
     * itself.
     */
    private boolean mIsSessionManagerBound = false;

    private boolean mIsServiceBound = false;

    /**
     * Replaced with a fresh instance in bindSessionManagerService, so the instance later passed to
     * unbindService is the one actually bound.
     */
    private SessionManagerServiceConnection mSessionManagerConnection;

    private final WeakReference<Context> mContextRef;

    /**
     * Instantiates a new session manager and binds to the session manager service.
     *
     * @param context
     *            the context
     * @param listener
     *            the listener
     */
    ScupSessionManager(Context context, OnCommandListener listener) {
        Log.d(TAG, "ScupSessionManager()");
        mContext = context;
        mListener = listener;
        // mContext keeps a strong reference to the same context, so this weak reference isn't
        // cleared while this object is reachable.
        mContextRef = new WeakReference<Context>(mContext);
        mSessionManagerConnection = new SessionManagerServiceConnection();
        // Binding is asynchronous; the service binder arrives later through onServiceConnected.
        bindSessionManagerService();
    }

    /**
     * Connect. Only logs; the service is bound in the constructor.
     *
     * @param peerAgent
     *            the peer agent
     */
    void connect(Object peerAgent) {
        Log.d(TAG, "connect.. ");
        Log.d(TAG, "Bind to SAAgent Service");
    }

    /**
     * Disconnect.
     */
    void disconnect() {
        Log.d(TAG, "disconnect.. ");
        unbindSessionManager();
    }

    /**
     * Checks if is connected.
     *
     * @return true, if is connected
     */
    boolean isConnected() {
        Log.d(TAG, "isConnected.. ");

        // Reflects peer events, so it can be false while the service is bound.
        return mIsSessionManagerBound;
    }

    /**
     * Logs at most the first 100 bytes as upper-case hex, ten per log line, after a count line
     * such as "Send data ... 100/250".
     */
    private void printBytes(byte[] data, boolean isSend) {
        char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        int length;
        if (data.length < 100) {
            length = data.length;
        } else {
            length = 100;
        }

        String output = new String();
        if (isSend == true) {
            Log.v(TAG, "Send data ... " + length + "/" + data.length);
        } else {
            Log.v(TAG, "Received data ... " + length + "/" + data.length);
        }

        for (int i = 0; i < length; i++) {
            // Masking turns the signed byte into 0..255; e.g. -85 becomes 171, which maps to 'A'
            // (171 / 16 = 10) and 'B' (171 % 16 = 11).
            int v = data[i] & 0xFF;
            output = new StringBuilder().append(output).append(hexChar[v / 16]).append(hexChar[v % 16]).append(" ")
                    .toString();
            // A full row of ten is flushed here and the else branch flushes a short final row, so
            // 23 bytes give rows of 10, 10 and 3.
            if ((i + 1) % 10 == 0) {
                Log.v(TAG, output);
                output = "";
            } else {
                if ((i + 1) >= length) {
                    Log.v(TAG, output);
                }
            }
        }
    }

    /**
     * Send data.
     *
     * @param data
     *            the data
     * @param dataSize
     *            the data size
     */
    void send(byte[] data, int dataSize) {
        Log.d(TAG, "send data..\ndataSize : " + dataSize);
        // Frame: port byte, little-endian length, payload
        ByteBuffer sendBuffer = ByteBuffer.allocate(dataSize + 5);
        // Little-endian order affects only putInt: a dataSize of 3 goes out as 03 00 00 00, and
        // the frame is 1 + 4 + 3 = 8 bytes.
        sendBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byte port = (byte) 0x42;

        sendBuffer.put(port);

        sendBuffer.putInt(dataSize);

        // Only the first dataSize bytes of data are copied, so data may be longer; a dataSize
        // above data.length makes put throw IndexOutOfBoundsException.
        sendBuffer.put(data, 0, dataSize);

        // After the puts the position equals the frame length, dataSize + 5.
        int bufferSize = sendBuffer.position();
        if (bufferSize != 0) {
            byte[] d = new byte[bufferSize];
            // flip sets the limit to that position and rewinds to 0, so get copies exactly the
            // frame.
            sendBuffer.flip();
            sendBuffer.get(d);

            try {
                mSessionManager.send(d);
            } catch (RemoteException e) {
                // A failed remote call is only logged; the caller isn't told.
                Logger.w(TAG, e.getMessage(), e);
            }
            sendBuffer.flip();
            sendBuffer.clear();
        }
    }

    /**
     * Returns true whenever no exception is thrown, even if bindService returned false; after an
     * exception it returns the bound value, which stays false when the throw came before
     * bindService returned. The constructor ignores the result.
     */
    private boolean bindSessionManagerService() {
        boolean retVal = true;
        boolean bound = false;
        mSessionManagerConnection = new SessionManagerServiceConnection();
        Context context = mContextRef.get();
        try {
            Intent intent = new Intent(context, SessionManager.class);
            intent.setAction("com.samsung.android.wms.communication." + "session_manager_for_interanal_cup");
            bound = context.bindService(intent, mSessionManagerConnection,
                    android.content.Context.BIND_AUTO_CREATE);
            // Only a successful bind lets unbindSessionManager call unbindService.
            mIsServiceBound = bound;
            Logger.d(TAG, "doBindSessionManager : " + bound);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage(), e);
            retVal = bound;
        }
        return retVal;
    }

    private void unbindSessionManager() {
        Logger.i(TAG, "unbindSessionManager");
        // The flag is raised when bindService succeeds. Unbinding happens whether or not a
        // peer is reported connected.
        if (mIsServiceBound) {

            Context context = mContextRef.get();
            try {
                // unbindService throws IllegalArgumentException for a connection it doesn't hold;
                // that is logged and the flags are still cleared, so a second disconnect does
                // nothing.
                context.unbindService(mSessionManagerConnection);
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
            mIsServiceBound = false;
            mIsSessionManagerBound = false;
        }
    }

    private final class SessionManagerServiceConnection implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.i(TAG, "onServiceConnected : " + name + ", " + binder);
            // A direct cast needs the binder object itself to implement
            // ISessionManagerForInternal, as one from the same process does; otherwise it throws
            // ClassCastException.
            mSessionManager = (ISessionManagerForInternal) binder;
            try {
                // Without this registration no connect, disconnect or data events arrive, so
                // onCommand is never called and isConnected stays false.
                mSessionManager.setEventListener(new SessionManagerEventListener());
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Neither mSessionManager nor the flags are reset here.
            Log.d(TAG, "onServiceDisconnected : ");
        }
    }

    /**
     * The int results of these callbacks are ignored by this class.
     */
    public abstract static class OnCommandListener {
        public abstract int onConnect();

        public abstract int onDisconnect();

        public abstract int onCommand(byte[] data, int dataSize);
    }

    private class SessionManagerEventListener extends ISessionManagerEventListener.Stub {
        @Override
        public void onConnected(BluetoothDevice bd) {
            Log.v(TAG, "SessionManagerEventListener onConnected ");
            if (mListener != null) {
                // The listener runs before the flag is set, so isConnected called inside onConnect
                // still returns the earlier value; onDisconnected keeps the same order.
                mListener.onConnect();
            }
            mIsSessionManagerBound = true;
        }

        @Override
        public void onDisconnected(BluetoothDevice bd) {
            Log.v(TAG, "SessionManagerEventListener onDisconnected ");
            if (mListener != null) {
                mListener.onDisconnect();
            }
            mIsSessionManagerBound = false;
        }

        @Override
        public void onDataReceived(byte[] buf) {
            Log.d(TAG, "SessionManagerEventListener onDataReceived ");
            Log.d(TAG, "data length = " + buf.length);
            // Check port
            if (buf[0] != (byte) 0x42) {
                // Frames for any other port are dropped silently; an empty buf throws
                // ArrayIndexOutOfBoundsException at the check above.
                return;
            }
            printBytes(buf, false);
            Log.v(TAG, "port : ");
            // Everything after the port byte is kept, so a 6-byte buf yields 5 bytes of data.
            byte[] data = new byte[buf.length - 1];
            System.arraycopy(buf, 1, data, 0, buf.length - 1);

            if (mListener != null) {
                // dataSize equals data.length here.
                mListener.onCommand(data, data.length);
            }
        }

        @Override
        public void onError(BluetoothDevice bd, int reasonCode, String message) {
            // Without a device only the message is logged.
            if (bd == null) {
                Logger.w(TAG, "SessionManagerEventListener onError device is null reason : " + message);
                return;
            }
            Logger.v(TAG, "SessionManagerEventListener onError deviceAddress : " + bd.getAddress() + " reason code : "
                    + reasonCode + " errorMessage : " + message);
        }

        @Override
        public void onSPPConnected(BluetoothDevice bd) throws RemoteException {
        }

        @Override
        public void onGearFitInfo(String t1, String t2, String t3, String t4) throws RemoteException {
            // Only logs; nothing reaches the listener.
            Log.v(TAG, "SessionManagerEventListener onGearFitInfo is called ");
        }
    }
}
