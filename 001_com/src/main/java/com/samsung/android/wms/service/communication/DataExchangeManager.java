/*
 * Manages the Bluetooth link to a wearable band and the data sent over it. Construction asks
 * ScmConnector for a controller, binds the SessionManager service and registers a Bluetooth
 * broadcast receiver. terminate undoes the binding and the receiver and drops the listeners.
 * Outgoing payloads go through send, which puts a one-byte port and a length in front of them.
 * Incoming frames are routed by their first byte to FOTA handling, to per-app listeners through
 * InternalHandler, or to a path that only logs. Controller events become OnConnectedListener
 * calls, with mSelectedBTAddress recording which device connect, disconnect and cancel act on.
 */
package com.samsung.android.wms.service.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.connectionmanager.ScmConnector;
import com.samsung.android.sdk.connectionmanager.ScmController;
import com.samsung.android.sdk.connectionmanager.ScmWearableDevice;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.service.communication.interfaces.ISessionManagerEventListener;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.connectionmanager.BTEvent;
import com.samsung.android.wms.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Set;

public class DataExchangeManager {
    private static String TAG = DataExchangeManager.class.getSimpleName();

    /**
     * Starts at 0 and is set to 1 by the constructor; being public, it can be read or written from
     * outside.
     */
    public int mLastRSSIVal = 0;

    /**
     * ConnectedWaitingTimer counts down 60 000 ms in 1 000 ms ticks, so it fires about 60 times
     * before finishing.
     */
    private static final int MAX_WAITING_TIME = 60 * 1000 * 1;
    private static final int WAITING_INTERVAL = 1 * 1000;

    /**
     * Values for Message.what posted to mHandler; InternalHandler switches on them.
     */
    private static final int MSG_ID_CONNECTED = 2;
    private static final int MSG_ID_DISCONNECTED = 3;
    private static final int MSG_ID_DATA_RECEIVED = 5;
    private static final int MSG_ID_ETC_DATA_RECEIVED = 6;

    /**
     * Reason codes passed to onDisconnected: 1 when the SPP service state reports disconnected, 2
     * when the link of the selected device drops, 3 when 15 s pass after a socket close with no
     * link event.
     */
    public static final int DISCONNECTED_BY_SOCKET_CLOSED = 1;
    public static final int DISCONNECTED_BY_ACL_DISCONNECTED = 2;
    public static final int DISCONNECTED_BY_TIMEOUT = 3;

    private final Handler mHandler;
    private final WeakReference<Context> mContextRef;
    /**
     * One listener per WingtipApp value; registering again for the same app replaces the earlier
     * listener.
     */
    private final EnumMap<WingtipApp, OnDataReceivedListener> mDataReceivedListenerMap; // AppType -> Listener

    /**
     * Single connection listener; while it is null every notify method only logs an error.
     */
    private OnConnectedListener mConnectedListener;

    /**
     * Stays null until onServiceConnected runs and is cleared again by unbindSessionManager; send
     * drops data while it is null.
     */
    private ISessionManagerForInternal mSessionManager;

    private SessionManagerServiceConnection mSessionManagerConnection;

    /**
     * Null until ScmConnector reports onCreated, so connect and cancel return early before then.
     */
    private ScmController mScmController;

    /**
     * Reacts to bond, adapter-state, range-alert and ACL-connected broadcasts; the other actions
     * in the filter match no branch and are ignored.
     */
    BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver()  {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            BluetoothDevice mBluetoothDevice;

            if (action != null) {
                if ( action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED") ) {
                    Logger.v(TAG, "Received ACTION_BOND_STATE_CHANGED ");
                    // A device that has just finished bonding may become the selected device,
                    // depending on the checks in setBTdeviceBySetting.
                    int state  = intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE);
                    if ( state  == BluetoothDevice.BOND_BONDED ) {
                        mBluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        setBTdeviceBySetting(mBluetoothDevice);
                    } else if ( state  == BluetoothDevice.BOND_NONE ) {
                        mBluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        String btDeviceAddr = mBluetoothDevice.getAddress();
                        // The stored paired address, or null when none is stored or it is not a
                        // valid Bluetooth address.
                        String btPairedAddr = getPairedDeviceInfo();
                        // Forget the stored device info once the paired device has been unbonded
                        if (btDeviceAddr != null && btPairedAddr != null) {
                            // compareTo returns 0 only for identical strings, so the addresses
                            // must match exactly, including letter case.
                            if (btDeviceAddr.compareTo(btPairedAddr) == 0) {
                                DeviceProperties.removeDeviceInfo(context);
                            }
                        }
                    }
                } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    Logger.d(TAG, "ACTION_STATE_CHANGED");
                    // A missing extra yields BluetoothAdapter.ERROR, which matches no state; only
                    // STATE_ON is logged.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        Logger.d(TAG, "Bluetooth state on");
                    }
                } else if (action.equals("android.bluetooth.device.action.ACTION_IN_RANGE_ALERT")) {
                    Logger.d(TAG, "ACTION_IN_RANGE_ALERT");
                } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                    Logger.d(TAG,"ACTION_ACL_CONNECTED");

                    mBluetoothDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (mBluetoothDevice != null) {
                        BluetoothClass btClass = mBluetoothDevice.getBluetoothClass();
                        if (btClass != null) {
                            int deviceClass = btClass.getDeviceClass();
                            Logger.d(TAG, "Received " + intent.getAction() +
                                    " deviceClass = "+deviceClass);

                            // The last wrist-watch device seen on ACL connect is kept as the
                            // device sent with sendBTRangeAlert.
                            if (deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                                mAutoLockDevice = mBluetoothDevice;
                            }
                        } else {
                            Logger.d(TAG,"ACTION_ACL_CONNECTED : btClass NULL");
                        }
                    } else {
                        Logger.d(TAG,"ACTION_ACL_CONNECTED : device NULL");
                    }
                }
            }
        }
    };

    /**
     * Broadcasts the given action carrying mAutoLockDevice and the wrist-watch class; the device
     * extra is null if no wrist watch has connected since construction.
     */
    public void sendBTRangeAlert(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mAutoLockDevice);
        intent.putExtra(BluetoothDevice.EXTRA_CLASS, BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        mContext.sendBroadcast(intent);
        Logger.d(TAG, "Send Action"+action);
    }

    private final ConnectedWaitingTimer mConnectedEventWaitingTimer = new ConnectedWaitingTimer();
    /**
     * True from onSPPConnected until onDisconnected; waitingCancel uses it to decide between
     * cancelling now and waiting.
     */
    private boolean mIsSPPConnected = false;
    /**
     * The device that disconnect, cancel and the timeout logic act on. It is set by
     * setBTdeviceBySetting, cancelAutoConnection and by an SPP connected state change.
     */
    private String mSelectedBTAddress;

    /**
     * Wraps CountDownTimer with a running flag, which CountDownTimer does not expose itself.
     */
    class ConnectedWaitingTimer {
        private boolean mIsRunning = false;

        private final CountDownTimer mInnerTimer = new CountDownTimer(MAX_WAITING_TIME, WAITING_INTERVAL) {

            @Override
            public void onFinish() {
                Logger.v(TAG, "ConnectedWaitingTimer onFinish()");
                // If SPP has not connected within the full 60 s, the selected device is
                // disconnected instead of waiting any longer.
                disconnect();
                mIsRunning = false;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.v(TAG, "ConnectedWaitingTimer :" + Long.toString(millisUntilFinished));
                // Set again on every tick, so the flag stays true for the whole countdown.
                mIsRunning = true;
            }
        };

        public void start() {
            mInnerTimer.start();
            // Set here as well because the first onTick is delivered asynchronously, and isRunning
            // must be true right after start.
            mIsRunning = true;
        }

        public void cancel() {
            // The flag is cleared before the inner timer stops, so isRunning reads false at once.
            mIsRunning = false;
            mInnerTimer.cancel();
        }

        public boolean isRunning() {
            return mIsRunning;
        }
    };

    private boolean mIsSessionManagerBound;

    /**
     * Receives the payload of one incoming frame with its leading port byte already removed.
     */
    public interface OnDataReceivedListener {
        void onDataReceived(WingtipApp app, byte[] data);
    }

    /**
     * Connection-level callbacks; some arrive through mHandler and others on whichever thread
     * calls the session listener.
     */
    public interface OnConnectedListener {
        void onConnected(String deviceName, String deviceAddress);
        void onDisconnected(int reason);
        void onError();
        void onFota(int reason);
        void onFotaData(byte[] data);
        void onBondStateChanged(int state);
        void onGearFitInfo(String gearFwVersion, String gearModelNo, String cscSku, String gearSerialNo);
    }

    /**
     * The context is held both weakly and strongly; mContext is what sendBroadcast,
     * DeviceProperties and unregisterReceiver use.
     */
    public DataExchangeManager(Context context) {
        mContextRef = new WeakReference<Context>(context);
        mDataReceivedListenerMap = new EnumMap<WingtipApp, OnDataReceivedListener>(
                WingtipApp.class);
        // The no-argument Handler constructor binds to the current thread's Looper, so this must
        // be built on a thread that has one, usually the main thread.
        mHandler = new InternalHandler(this);
        mContext = context;
        mLastRSSIVal = 1;
        initialize();
    }

    /**
     * Starts three independent asynchronous setups; none of them waits for another to finish.
     */
    private void initialize() {
        Logger.d(TAG, "initialize connection manager");
        bindConnectionManager();

        Logger.d(TAG, "initialize session manager");
        bindSessionManagerService();

        registerBTService();
    }

    private void bindConnectionManager() {
        // Returns before the controller exists; mScmController is only assigned in
        // mScmConnectionListener.onCreated.
        ScmConnector.createController(mContextRef.get(), mScmConnectionListener);
    }

    /**
     * Registers mBluetoothReceiver on the weakly held context; terminate unregisters it through
     * mContext, the same object.
     */
    private void registerBTService() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.device.action.ACTION_IN_RANGE_ALERT");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACTION_OUT_OF_RANGE_ALERT");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        mContextRef.get().registerReceiver(mBluetoothReceiver, filter);
    }

    // Bluetooth
    private BluetoothDevice mAutoLockDevice;
    private Context mContext;

    /**
     * Returns the last bonded device whose lower-cased name contains the substring, or null when
     * there is no adapter, no bonded set or no match.
     */
    public BluetoothDevice getBTDevice()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice pairedbond =null;
        if (null != adapter) {
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            if (null != bondedDevices) {
                for (BluetoothDevice bond : bondedDevices) {
                    String btName = bond.getName();
                    if (null != btName) {
                        btName = btName.toLowerCase();
                        if (btName.contains("wingtip")) {
                            pairedbond = bond;
                        }
                    }
                }
            }
        }
        return pairedbond;
    }


    /**
     * Calls removeBond by reflection. Any exception, including a missing method, is logged and
     * gives false, as does a null result.
     */
    public boolean removeBond(BluetoothDevice btDevice) {
        boolean retValue = false;
        try {
            Logger.d(TAG, "Remove Bond...");
            Boolean result;
            Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
            result = (Boolean) m.invoke(btDevice, (Object[]) null);
            if (null != result) {
                retValue = result.booleanValue();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return (retValue);
    }


    public void unpair() {
        // Only the selected device is disconnected, and only if it is currently in the
        // controller's SPP connected list.
        if(isConnected(mSelectedBTAddress))
        {
            disconnect();
        }
        // The bond removed is the stored paired device, which may differ from mSelectedBTAddress.
        String addr = getPairedDeviceInfo();
        if (addr != null) {
            BluetoothAdapter currentBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = currentBluetoothAdapter.getRemoteDevice(addr);
            removeBond(device);
        }
    }

    /**
     * Connects Wingtip.
     *
     * @param address BT address of Band.
     */
    public void pair(final String address) {
        // Null and empty addresses stop here, before the waiting timer is touched.
        if (address == null || address.length() == 0) {
            Logger.w(TAG, "[WTCM] pair() method called but address is empty");
            return;
        }

        Logger.d(TAG, "pair() called : " + address);

        if (address != null) {
            // Cancelling the timer keeps an earlier waitingCancel from disconnecting this new
            // attempt when its 60 s run out.
            mConnectedEventWaitingTimer.cancel();
            connect(address, true);
        }
    }

    public void connectWingtipFromUI(final String address){
        mConnectedEventWaitingTimer.cancel();
        connect(address, true);
    }

    public void connectWingtipFromUI() {
        mConnectedEventWaitingTimer.cancel();
        // If no valid paired address is stored, connect receives null and returns after logging.
        connect(getPairedDeviceInfo(), true);
    }

    public void disconnectWingtipFromUI() {
        disconnect();
    }

    public void cancelConnectWingtipFromUI() {
       cancel();
    }

    /**
     * Posted 15 s after an SPP disconnect; a link-state disconnect or any service state change
     * removes it first.
     */
    private final Runnable mNotifyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            getDataExchangerManager().notifyDisconnected(DISCONNECTED_BY_TIMEOUT);
        }
    };

    /**
     * Uses mSelectedBTAddress, else the stored device address, and returns without action if
     * neither exists.
     */
    public void cancelAutoConnection(){
        Log.d(TAG, "cancelAutoConnection!!");
        String address = mSelectedBTAddress;
        if (address == null) {
            if (DeviceProperties.hasDeviceInfo(mContext)) {
                address = DeviceProperties.getDeviceAddress(mContext);
            }
        }

        if(address == null){
            Log.d(TAG, "deviceAddress is null");
            return;
        }

        // A cancelled connection must not later report a timeout disconnect from an earlier socket
        // close.
        mHandler.removeCallbacks(mNotifyTimeoutTask);

        ScmWearableDevice.Builder connectBuilder = new ScmWearableDevice.Builder();
        connectBuilder.setBTAddress(address);
        ScmWearableDevice connectDevice = connectBuilder.build();
        if(mScmController != null && connectDevice != null) {
            Log.d(TAG, "Do it!");
            // Remembers the cancelled address, so a later disconnect or cancel targets the same
            // device.
            mSelectedBTAddress = address;
            mScmController.cancel(connectDevice);
        }
    }

    private boolean isConnected(String address) {
        // An empty address counts as not connected without querying the controller.
        if (address == null || address.length() == 0) {
            Logger.w(TAG, "[WTCM] isConnected method called but device address is empty.");
            return false;
        }
        // Looks only at devices with an SPP connection, matching addresses by exact string
        // equality.
        for (ScmWearableDevice connectedDevice : mScmController
                .getConnectedDeviceList(BTEvent.ServiceType.SPP.ordinal())) {
            if(connectedDevice == null )
                continue;
            if (connectedDevice.getBTAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connects wingtip.
     *
     * @param address BT address of Band.
     */
    private void connect(String address, boolean secure) {
        Logger.w(TAG, "connect called!! address: " + address);

        // Null or empty addresses stop here; the secure flag does not change what follows.
        if (address == null || address.length() == 0) {
            Logger.w(TAG, "[WTCM] connect() method called but device address is empty.");
            return;
        }

        if (mScmController == null) {
            Logger.w(TAG, "[WTCM] ScmController is not initialized but try connect.");
            return;
        }
        
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Cancelling an ongoing discovery keeps the scan from slowing down the connection attempt.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        ScmWearableDevice.Builder connectBuilder = new ScmWearableDevice.Builder();
        connectBuilder.setBTAddress(address);
        // The request is asynchronous; its outcome arrives through mConnectionManagerListener as
        // service and link state changes.
        mScmController.connect(connectBuilder.build());
    }

    private void disconnect(){
        // Only logs here; the call to the controller further down checks it again.
        if (mScmController == null) {
            Logger.w(TAG, "[WTCM] ScmController is not initialized but try disconnect.");
        }

        Logger.w(TAG, "disconnect called!! address: " + mSelectedBTAddress);
        // Without a selected device there is nothing to disconnect.
        if (mSelectedBTAddress == null) {
            Logger.w(TAG, "mSelectedBTAddress is null, return!");
            return;
        }

        ScmWearableDevice.Builder disconnectBuilder = new ScmWearableDevice.Builder();
        disconnectBuilder.setBTAddress(mSelectedBTAddress);
        ScmWearableDevice disconnectDevice = disconnectBuilder.build();
        if(mScmController != null && disconnectDevice != null)
            mScmController.disconnect(disconnectDevice);
    }

    /**
     * Cancel connect wingtip from UI.
     */
    private void cancel(){
        Logger.w(TAG, "connect cancel called!!");
        if (mScmController == null) {
            Logger.w(TAG, "[WTCM] ScmController is not initialized but try connect.");
            return;
        }

        // Cancel, like disconnect, acts only on the selected device.
        if (mSelectedBTAddress == null) {
            Logger.w(TAG, "mSelectedBTAddress is null, return!");
            return;
        }

        ScmWearableDevice.Builder disconnectBuilder = new ScmWearableDevice.Builder();
        disconnectBuilder.setBTAddress(mSelectedBTAddress);
        ScmWearableDevice cancelDevice = disconnectBuilder.build();
        if(mScmController != null && cancelDevice != null){
            mScmController.cancel(cancelDevice);
        }
    }

    /**
     * Before SPP is up, the timer is restarted so that onSPPConnected can cancel the connection
     * once it arrives, or disconnect happens after 60 s. Once SPP is up, the connection is
     * cancelled at once.
     */
    public void waitingCancel() {
        Logger.w(TAG, "waitingCancel called!!");
        if(!mIsSPPConnected){
            Logger.w(TAG, "SPP was not connected yet!!");
            mConnectedEventWaitingTimer.cancel();
            mConnectedEventWaitingTimer.start();
        } else {
            cancel();
        }
    }

    /**
     * Unlike the no-argument cancel, it uses the given address without checking it for null or
     * empty and leaves mSelectedBTAddress unchanged.
     */
    public void cancelConnectWingtipFromUI(String address) {
        Logger.w(TAG, "connect cancel called!! address : " + address);
        if (mScmController == null) {
            Logger.w(TAG, "[WTCM] ScmController is not initialized but try connect.");
            return;
        }
        ScmWearableDevice.Builder disconnectBuilder = new ScmWearableDevice.Builder();
        disconnectBuilder.setBTAddress(address);
        mScmController.cancel(disconnectBuilder.build());
    }

    private void send(byte appType, byte[] data) {
        // With no session manager bound, the payload is dropped after an error log and the caller
        // is not told.
        if (mSessionManager == null)
        {
            Logger.e(TAG, "mSessionManager is NULL");
        }
        else
        {
            // Frame size is payload plus 5: one port byte and a four-byte length. A 3-byte payload
            // gives an 8-byte frame holding the port, the length 3 and the 3 bytes.
            DataComposer composer = DataComposer.newFixedDataComposer(data.length + 5);
            composer.writeByte(appType);
            composer.writeInt(data.length);
            composer.writeBytes(data);
            try {
                mSessionManager.send(composer.toByteArray());
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
    }

    public void receivedConnectedSPPMessageFromCMB() {
        Logger.d(TAG, "SPP Connected through CM");
    }

    /**
     * Carries the decoded app and payload from the session listener thread to InternalHandler.
     */
    private static class DataFromApp {
        final WingtipApp app;
        final byte[] data;

        public DataFromApp(WingtipApp app, byte[] data) {
            this.app = app;
            this.data = data;
        }
    }

    /**
     * Holds the manager weakly, so queued messages do not keep it alive; messages arriving after
     * it is collected are dropped.
     */
    private static class InternalHandler extends Handler {
        private final WeakReference<DataExchangeManager> mDataExchangeManagerRef;

        public InternalHandler(DataExchangeManager dataExchangeManager) {
            mDataExchangeManagerRef = new WeakReference<DataExchangeManager>(dataExchangeManager);
        }

        @Override
        public void handleMessage(Message msg) {
            DataExchangeManager dataExchangeManager = mDataExchangeManagerRef.get();

            if (dataExchangeManager != null) {
                switch (msg.what) {
                    case MSG_ID_DATA_RECEIVED: {
                        DataFromApp dataFromApp = (DataFromApp) msg.obj;
                        try {
                            WingtipApp app = dataFromApp.app;
                            // If no listener is registered for the app, the null lookup throws,
                            // and the catch below logs it with the app name.
                            dataExchangeManager.mDataReceivedListenerMap.get(app).onDataReceived(app,
                                    dataFromApp.data);
                        } catch (Exception e) {
                            Logger.w(TAG, "From : " + dataFromApp.app + ", " + e.getMessage(), e);
                        }
                        break;
                    }
                    case MSG_ID_ETC_DATA_RECEIVED: {

                        byte[] data = (byte[]) msg.obj;
                        // Copies the frame so its first byte can be read; byte order has no effect
                        // on a single-byte get.
                        ByteBuffer buff = ByteBuffer.allocate(data.length);
                        buff.order(ByteOrder.LITTLE_ENDIAN);
                        System.arraycopy(data, 0, buff.array(), 0, data.length);
                        byte appId = buff.get();
                        Logger.d(TAG, "Received ETC Data : port = "+appId);
                        break;
                    }

                }
            }
        }
    }

    /**
     * Gives the anonymous and inner classes a named way to reach this instance.
     */
    private DataExchangeManager getDataExchangerManager() {
        return this;
    }

    /**
     * Releases all resources associated with this instance.
     */
    public void terminate() {
        // Unbinding first also disconnects the selected device while a session manager is still
        // held.
        unbindSessionManager();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so calling terminate twice only logs.
            mContext.unregisterReceiver(mBluetoothReceiver);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        }
        mConnectedListener = null;
        mDataReceivedListenerMap.clear();
    }

    public void setOnConnectedListener(final OnConnectedListener onConnectedListener) {
        this.mConnectedListener = onConnectedListener;
    }

    public void setOnDataReceivedListener(final WingtipApp appType,
            final OnDataReceivedListener onDataReceivedListener) {
        Log.d(TAG, "DataExchangeManager IN : appType : " + appType);
        // A null listener is stored as is, and a frame for that app later fails in InternalHandler
        // and is logged.
        this.mDataReceivedListenerMap.put(appType, onDataReceivedListener);
    }

    public boolean sendBytes(WingtipApp appType, byte[] bytes) {
        // The enum ordinal becomes the port byte, matching how incoming frames map data[0] back
        // through WingtipApp.values(). The result is always true, because send reports problems
        // only through the log.
        send((byte)appType.ordinal(), bytes);
        return true;
    }

    /**
     * Each notify method forwards to mConnectedListener, and only logs when none is set.
     */
    private void notifyBondStateChanged(int state){
        if (mConnectedListener == null) {
            Logger.e(TAG, "notifyBondStateChanged : Listener is not set");
        } else {
            mConnectedListener.onBondStateChanged(state);
        }
    }

    private void notifyConnected(final String deviceName, final String deviceAddress) {
        if (mConnectedListener == null) {
            Logger.e(TAG, "notifyReceivedData : Listener is not set");
        } else {
            mConnectedListener.onConnected(deviceName, deviceAddress);
        }
    }

    private void notifyDisconnected(final int disconnectedReason) {
        if (mConnectedListener == null) {
            Logger.e(TAG, "notifyReceivedData : Listener is not set");
        } else {
            mConnectedListener.onDisconnected(disconnectedReason);
        }
    }

    private void notifyError() {
        if (mConnectedListener == null) {
            Logger.e(TAG, "notifyReceivedData : Listener is not set");
        } else {
            mConnectedListener.onError();
        }
    }

    private void notifyFota(int errorType) {
        if (mConnectedListener == null) {
            Logger.e(TAG, "notifyReceivedData : Listener is not set");
        } else {
            mConnectedListener.onFota(errorType);
        }
    }

    private void notifyFotaData(byte[] data) {
        if (mConnectedListener == null) {
            Logger.e(TAG, "notifyReceivedData : Listener is not set");
        } else {
            mConnectedListener.onFotaData(data);
        }
    }

    private void notifyGearFitInfo(String gearFwVersion, String gearModelNo, String cscSku, String gearSerialNo) {
        if (mConnectedListener == null) {
            Logger.e(TAG, "notifyGearFitInfo : Listener is not set");
        } else {
            mConnectedListener.onGearFitInfo(gearFwVersion, gearModelNo, cscSku, gearSerialNo);
        }
    }

    /**
     * Binds explicitly to SessionManager with its internal action and BIND_AUTO_CREATE, so the
     * service is created if needed.
     */
    private boolean bindSessionManagerService() {
        boolean isOk = false;
        mSessionManagerConnection = new SessionManagerServiceConnection();
        Context context = mContextRef.get();
        try {
            Intent intent = new Intent(context, SessionManager.class);
            intent.setAction("com.samsung.android.wms.communication.session_manager_for_interanal");
            isOk = context.bindService(intent, mSessionManagerConnection, Context.BIND_AUTO_CREATE);
            // Records what bindService actually returned, while the method itself returns true
            // whenever no exception was thrown.
            mIsSessionManagerBound = isOk;
            Logger.d(TAG, "doBindSessionManager : " + isOk);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage(), e);
            return isOk;
        }

        return true;
    }

    private void unbindSessionManager() {
        Logger.i(TAG, "unbindSessionManager");
        // unbindService is skipped unless a bind was recorded, and IllegalArgumentException from
        // an unknown connection is only logged.
        if (mIsSessionManagerBound) {
            Context context = mContextRef.get();
            try {
                context.unbindService(mSessionManagerConnection);
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
            mIsSessionManagerBound = false;
        }

        if (mSessionManager != null) {
            // The selected device is disconnected only when a session manager had actually
            // connected.
            disconnect();
            mSessionManager = null;
        }
    }

    private final class SessionManagerServiceConnection implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Logger.i(TAG, "onServiceConnected : " + className + ", " + service);
            // The binder is cast directly to the interface, which works only when the service runs
            // in the same process.
            mSessionManager = (ISessionManagerForInternal) service;

            try {
                // Incoming data and connection events start flowing only after this listener is
                // installed.
                mSessionManager.setEventListener(new SessionManagerEventListener());
            } catch (RemoteException e) {
                Logger.w(TAG, e.getMessage(), e);
            }

            // The bound flag is also set when bindService succeeds, so an unbind before this
            // callback runs still calls unbindService.
            mIsSessionManagerBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
        }
    }

    /**
     * These callbacks run on whichever thread the session manager uses. Data and connect events
     * are handed to mHandler, while FOTA, error and info callbacks reach the listener directly on
     * that thread.
     */
    private class SessionManagerEventListener extends
            ISessionManagerEventListener.Stub {

        @Override
        public void onDataReceived(byte[] data) {
            Logger.v(TAG, "SessionManagerEventListener onDataReceived ");
            // A frame needs at least its port byte.
            if (data == null || data.length == 0) {
                Logger.w(TAG, "SessionManagerEventListener onDataReceived : empty data");
                return;
            }
            // Ports 77 and 78 carry FOTA data
            if (data[0] == 77 || data[0] == 78) {
                getDataExchangerManager().notifyFotaData(data);
                return;
            }
            // Bytes are signed, so any value from 128 up arrives negative and fails the lower
            // bound. Ports 1 to 11 that also index a WingtipApp value are app data, and every
            // other port takes the log-only path.
            if ((data[0] < 1) || (data[0] > 11) || (data[0] >= WingtipApp.values().length)) {
                Logger.d(TAG, "received etc data : port = "+data[0]);
                mHandler.obtainMessage(MSG_ID_ETC_DATA_RECEIVED, data).sendToTarget();
                return;
            }

            // Drops the port byte: a frame {3, 10, 20} yields the payload {10, 20} for
            // WingtipApp.values()[3].
            byte[] pureBytes = new byte[data.length-1];
            System.arraycopy(data, 1, pureBytes, 0, (data.length-1));

            final WingtipApp appType = WingtipApp.values()[data[0]];
            mHandler.obtainMessage(MSG_ID_DATA_RECEIVED, new DataFromApp(appType, pureBytes))
                    .sendToTarget();
        }

        @Override
        public void onConnected(BluetoothDevice deviceInfo) {
            if (deviceInfo==null) {
                Logger.v(TAG, "SessionManagerEventListener onConnected device is null");
            }
            else {
                Logger.v(TAG, "SessionManagerEventListener onConnected " + "DeviceName : "
                        + deviceInfo.getName() + " " + "DeviceAddress : "
                        + deviceInfo.getAddress());

                // Only the device name is posted; the address is not forwarded in this message.
                mHandler.obtainMessage(MSG_ID_CONNECTED, deviceInfo.getName()).sendToTarget();
            }
        }

        @Override
        public void onDisconnected(BluetoothDevice deviceInfo) {
            // Cleared before anything else, so a waitingCancel made from now on waits again
            // instead of cancelling.
            mIsSPPConnected = false;
            if (deviceInfo==null)
                Logger.v(TAG, "SessionManagerEventListener onDisconnected " + " device is null");
            else
                Logger.v(TAG, "SessionManagerEventListener onDisconnected " + " DeviceName : "
                        + deviceInfo.getName() + " " + "DeviceAddress : "
                        + deviceInfo.getAddress());
            mHandler.obtainMessage(MSG_ID_DISCONNECTED).sendToTarget();
        }

        @Override
        public void onError(BluetoothDevice deviceInfo, int reasonCode, String errorMessage) {
            if (deviceInfo == null)
                Logger.w(TAG, "SessionManagerEventListener onError device is null reason : " + errorMessage);
            else
                Logger.v(TAG, "SessionManagerEventListener onError " + "deviceAddress : "
                        + deviceInfo.getAddress() + " reason code : " + reasonCode +" errorMessage : "+errorMessage);

            // Reason codes 8 to 14 are treated as FOTA events and forwarded with the code; other
            // codes are only logged.
            if(reasonCode==9 ||
                    reasonCode==8 ||
                    reasonCode==11 ||
                    reasonCode==10||
                    reasonCode==12||
                    reasonCode==13||
                    reasonCode==14) {
                Logger.v(TAG,"FOTA data received");
                getDataExchangerManager().notifyFota(reasonCode);
            }
        }

        @Override
        public void onGearFitInfo(String gearFwVersion, String gearModelNo, String cscSku, String gearSerialNo) throws RemoteException {
            Logger.v(TAG, "SessionManagerEventListener onGearFitInfo is called" + gearFwVersion + " " + gearModelNo + " " + cscSku + " " + gearSerialNo);
            getDataExchangerManager().notifyGearFitInfo(gearFwVersion, gearModelNo, cscSku, gearSerialNo);

        }

        @Override
        public void onSPPConnected(BluetoothDevice device) throws RemoteException {
            Logger.v(TAG, "SessionManagerEventListener onSPPConnected is called");
            mIsSPPConnected = true;
            // Reads the flag before cancel clears it; a running timer means a waitingCancel is
            // pending, so the connection is cancelled now that SPP is up.
            boolean isRunning = mConnectedEventWaitingTimer.isRunning();
            mConnectedEventWaitingTimer.cancel();
            if(isRunning)
                cancel();
        }
    }

    /**
     * array() returns the whole backing array regardless of position and limit, so the buffer must
     * be sized exactly to the FOTA payload.
     */
    public void sendFotaData(ByteBuffer data) {
        send((byte) 77, data.array());
    }

    public void sendFotaCommand(ByteBuffer data) {
        send((byte) 78, data.array());
    }

    /**
     * Without a controller, the session itself is disconnected and any exception is swallowed.
     */
    public void cancelWingtipUpdate() {
        Logger.w(TAG, "update cancel called!!");
        if (mScmController == null) {
            Logger.w(TAG, "[WTCM] ScmController is not initialized but try connect.");
            try {
                mSessionManager.disconnect();
            } catch (Exception e) {
            }
            return;
        }

        String deviceAddress = null;

        // Tries the stored address first, then the selected one.
        deviceAddress = DeviceProperties.getDeviceAddress(mContext);
        if (deviceAddress == null) {
            deviceAddress = mSelectedBTAddress;

            Logger.d(TAG, "paired device is null, set mSelectedBTAddress : "+deviceAddress);
            if ( deviceAddress==null ) {
                // When no address is known, a placeholder is used that getRemoteDevice rejects,
                // which sends control into the catch that disconnects the session.
                deviceAddress = "address";
            }
        }

        ScmWearableDevice.Builder connectBuilder = new ScmWearableDevice.Builder();
        try{
            BluetoothAdapter currentBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice throws IllegalArgumentException for a malformed address; the session
            // is then disconnected rather than a cancel being sent.
            BluetoothDevice btdevice = currentBluetoothAdapter.getRemoteDevice(deviceAddress);
            Logger.d(TAG, "Address : "+btdevice.getAddress());
            connectBuilder.setBTAddress(btdevice.getAddress());
        }
        catch (IllegalArgumentException e) {
            try {
                mSessionManager.disconnect();
            } catch (Exception ee) {
            }
            return;
        }

        ScmWearableDevice disconnectDevice = connectBuilder.build();
        // Sends a cancel for the resolved device through the controller.
        mScmController.cancel(disconnectDevice);
    }


    public void sendRequestRSSI(ByteBuffer bb) {
        Logger.v(TAG, "@@@ sendRequestRSSI");
        // Port 44 lies above 11, so incoming frames starting with 44 take the log-only path in
        // onDataReceived.
        send((byte) 44, bb.array());
    }

    ScmConnector.ConnectorListener mScmConnectionListener = new ScmConnector.ConnectorListener() {

        @Override
        public void onCreated(ScmController proxy) {
            // From here on connect, cancel and disconnect can reach the controller, and the
            // listeners below start receiving events.
            mScmController = proxy;
            mScmController.setResponseListener(mScmControllerListener);
            mScmController.setEventListener(mConnectionManagerListener);

            ScmWearableDevice.Builder connectBuilder = new ScmWearableDevice.Builder();
            // mSelectedBTAddress may still be null at this point, in which case the query is built
            // with a null address.
            connectBuilder.setBTAddress(mSelectedBTAddress);
            Logger.d(TAG,"CM Created - selected BT address : "+mSelectedBTAddress);
            // Asks for the current SPP state of the selected device.
            mScmController.getServiceState(connectBuilder.build(), BTEvent.ServiceType.SPP.ordinal());
        }

        @Override
        public void onDeleted(ScmController proxy) {
            Logger.d(TAG,"CM Disconnected");
        }
    };

    private final ScmController.EventListener mConnectionManagerListener = new ScmController.EventListener() {
        @Override
        public void onScanFinished() {
        }

        @Override
        public void onServiceStateChanged(ScmWearableDevice scmWearableDevice,
                int serviceType, int state) {
            // Any service state change removes a pending timeout, so the 15 s timer covers only
            // the gap after the most recent change.
            mHandler.removeCallbacks(mNotifyTimeoutTask);
            Logger.d(TAG, "[scmtrace] onServiceStateChanged Event Received!! serviceType: "
                    + serviceType + ", serviceState: " + state);

            if(scmWearableDevice != null) {
                // state 1: connected, state 3: disconnected
                if (serviceType == BTEvent.ServiceType.SPP.ordinal() &&
                        state == 1) {
                    // An SPP connect updates the selected address to the device that connected,
                    // whatever was selected before.
                    mSelectedBTAddress = scmWearableDevice.getBTAddress();

                    getDataExchangerManager().notifyConnected(scmWearableDevice.getBTName(),
                            mSelectedBTAddress);
                } else if (serviceType == BTEvent.ServiceType.SPP.ordinal() &&
                        state == 3) {
                    getDataExchangerManager().notifyDisconnected(DISCONNECTED_BY_SOCKET_CLOSED);
                    // After a socket close, onDisconnected is called a second time: with reason 2
                    // if the link drops within 15 s, otherwise with reason 3.
                    mHandler.postDelayed(mNotifyTimeoutTask, 15 * 1000);    // wait 15 Seconds for link state 'disconnected'
                }
            }
        }

        @Override
        public void onLinkStateChanged(ScmWearableDevice scmWearableDevice, int state) {
            Logger.d(TAG, "mSelectedBTAddress: " + mSelectedBTAddress + ", device.getBTAddress(): " + scmWearableDevice.getBTAddress());

            // Link events for any device other than the selected one are ignored; a null selection
            // ignores all of them.
            if (mSelectedBTAddress != null && mSelectedBTAddress.equals(scmWearableDevice.getBTAddress())){
                // link state 3: disconnected
                if (state == 3) {
                    // The link-level disconnect replaces the pending timeout notice.
                    mHandler.removeCallbacks(mNotifyTimeoutTask);
                    getDataExchangerManager().notifyDisconnected(DISCONNECTED_BY_ACL_DISCONNECTED);
                }
            } else
                Logger.d(TAG, "It is not wingtip device linkState");
        }

        @Override
        public void onDeviceAdded(int type, ScmWearableDevice scmWearableDevice) {
        }

        @Override
        public void onError(ScmWearableDevice scmWearableDevice, int errorCode) {
            Logger.d(TAG, "onError is called");
            // Only error code 1 reaches the listener; other codes are only logged.
            if (errorCode == 1)
            {
                Logger.d(TAG, "onError : ERROR_SPP_CONNECT_FAILED");
                getDataExchangerManager().notifyError();
            }
        }

        @Override
        public void onBondStateChanged(ScmWearableDevice scmWearableDevice, int state) {
            Logger.d(TAG, "onBondStateChanged mSelectedBTAddress: " + mSelectedBTAddress + ", device.getBTAddress(): " + scmWearableDevice.getBTAddress());
            // Bond changes reach the listener only for the selected device, matched by exact
            // address string.
            if (mSelectedBTAddress != null && mSelectedBTAddress.equals(scmWearableDevice.getBTAddress())) {
                getDataExchangerManager().notifyBondStateChanged(state);
            } else{
                Logger.d(TAG, "onBondStateChanged It is not wingtip device");
            }
        }
    };

    ScmController.ResponseListener mScmControllerListener = new ScmController.ResponseListener() {
        @Override
        public void onStartScan(int result) {
        }

        @Override
        public void onStopScan(int result) {
        }


        @Override
        public void onDeleteDevice(ScmWearableDevice scmWearableDevice, int result) {
        }

        @Override
        public void onConnect(ScmWearableDevice scmWearableDevice, ArrayList<Integer> servicelists, int result) {
        }

        @Override
        public void onDisconnect(ScmWearableDevice scmWearableDevice, ArrayList<Integer> servicelists, int result) {
        }

        @Override
        public void onCancel(ScmWearableDevice scmWearableDevice, ArrayList<Integer> servicelists, int result) {
        }
    };

    /**
     * Picks the selected device from a newly bonded device. With an emultest file on external
     * storage, any bonded device is chosen and connected; otherwise it must pass a class and name
     * check.
     */
    public void setBTdeviceBySetting(BluetoothDevice btdevice)
    {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File emulCheck = new File(rootPath+"/emultest");
        // The file is checked on every call, so adding or removing it changes behaviour without a
        // restart.
        boolean isEmulTest = emulCheck.exists();

        Log.i(TAG, "isEmulTest : "+isEmulTest);

        if (isEmulTest) {
            // TEST CODES FOR WATCH EMUL
            if (btdevice != null) {
                mSelectedBTAddress = btdevice.getAddress();
                Logger.w(TAG, "call connect");
                // The test path connects only when no valid paired address is stored.
                if(getPairedDeviceInfo() == null)
                    connect(mSelectedBTAddress, true);
            }
            // ~TEST CODES FOR WATCH EMUL
        } else {
            Logger.w(TAG, "csetBTdeviceBySetting");

                if (btdevice != null) {
                    String btDeviceName = btdevice.getName();
                    if (null != btDeviceName && btDeviceName.length() > 0) {
                        BluetoothClass btClass = btdevice.getBluetoothClass();
                        // Despite the variable name, this holds the full device class; a missing
                        // class falls back to Major.MISC, which never matches the watch class.
                        int btMajorClass = (btClass != null) ? btClass.getDeviceClass()
                                : BluetoothClass.Device.Major.MISC;
                        // Both a wrist-watch class and a fixed name substring are required; a
                        // device failing either is left unselected without a log.
                        if (btMajorClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH &&
                                btDeviceName.contains("Gear Fit")) {
                            mSelectedBTAddress = btdevice.getAddress();
                        }
                    } else {
                        Logger.w(TAG, "User request pairing another device from settingApp / device name : " + btDeviceName + "address : " + btdevice.getAddress());
                    }
                }
        }
    }

    /**
     * Returns the stored address only if getRemoteDevice accepts it as a valid Bluetooth address,
     * otherwise null.
     */
    private String getPairedDeviceInfo() {
        String pairedAddr = DeviceProperties.getDeviceAddress(mContext);

        try{
            BluetoothAdapter currentBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice btdevice = currentBluetoothAdapter.getRemoteDevice(pairedAddr);
            Logger.d(TAG, "Address : "+btdevice.getAddress());
            // Returns the address in the form getRemoteDevice reports it, not the raw stored
            // string.
            pairedAddr = btdevice.getAddress();
        }
        catch (IllegalArgumentException e) {
            pairedAddr = null;
        }

        return pairedAddr;
    }
}
