/*
 * Turns Bluetooth profile events and connection commands into per-device connection work for
 * wearable devices. Events arrive through onReceivedEvent, which records the profile state in
 * WearableState and republishes the raw event. It then branches on the event type to feed the
 * profile handler, raise range alerts, retry or recover connections, and post a NotifyEvent run
 * that decides whether the device as a whole became connected or disconnected. Commands arrive as
 * CVMessages in ServiceControlWorker, which records the requested service as a waiting connection
 * and sends connect, disconnect, cancel or listen work to the SPP handler, answering through
 * response. The waiting-connection map ties both paths together: a connect recorded there is
 * re-requested when a profile connects, a feature exchange succeeds or a peer search completes,
 * and it is dropped once a response goes out.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.samsung.android.wms.util.MethodReflector;
import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.receiver.ConnectionManagerNotifier;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * ServiceController manages each profile and response the event from BTService(BT Event)
 * BTEventHandler send the event thorough ControlCallback interface.
 * 
 */
public class ServiceController extends ControlMessageHandler implements
        ControlCallback {
    /**
     * Log tag shared by every DLog call in this class and its inner classes.
     */
    private static String TAG = "ServiceController";

    /**
     * Handler for each profile which manage the connection for the profile
     */
    private HashMap<BTEvent.ServiceType, ProfileHandler> mProfileHandlers = null;

    /**
     * Source of Bluetooth events; the constructor registers this controller with it under the key
     * "SERVICECONTROLLER", which makes onReceivedEvent the entry point for those events.
     */
    private BTEventHandler mBtEventHandler = null;

    /**
     * Bound to the connection manager's main looper, so every run queued by postNotifyEvent
     * executes there one after another rather than on the thread that delivered the event.
     */
    private Handler mDelayedNotifyHandler = null;

    /**
     * A single NotifyEvent is shared by all posts because its per-device last-state map must
     * survive from one event to the next; it is created once, in the constructor.
     */
    private NotifyEvent mNotifyEventTask = null;

    /**
     * Reacts to data-exchange results. Code 2 with SUCCESS (logged as after feature exchange) and
     * code 1 with a convertible device (logged as find peer completed) both re-request any
     * connection waiting for that device. Code 256 with FAIL is only logged, and other codes are
     * ignored.
     */
    private final DataExchanger.IDataExchangeEventListener mDataExchangeEventListener = new DataExchanger.IDataExchangeEventListener() {
        @Override
        public void onEvent(int eventCode, Bundle extras) {
        	DLog.d_service(TAG, "[devA] ServiceController, onEvent() eventType: " + eventCode);
        	
            if (eventCode == 2) {
                if (extras.getString("BUNDLE_CMKEY_STRING_ERRORTYPE").equals(
                        "SUCCESS")) {
                	DLog.d_service(TAG, "[MULTICONNECTION] Request Connection after Feature Exchange");
                    // The same extras bundle is passed on, so requestWaitingConnection looks for
                    // the device under the wearable-device key; if that key is missing it only
                    // logs and returns.
                    requestWaitingConnection(extras);
                }
            } else if (eventCode == 256) {
                // A FAIL result is logged with its error code only; no waiting request is cleared
                // or retried here.
                if (extras.getString("BUNDLE_CMKEY_STRING_ERRORTYPE").equals(
                        "FAIL")) {
                    int errorCode = extras.getInt("BUNDLE_CMKEY_INT_ERRORCODE");

                    DLog.d_service(TAG, "[devA] onEvent(), errorCode = " + errorCode);
                }
            } else if ( eventCode == 1) {
                DLog.d_service(TAG, "[FeatureExchange] findPeer is completed");
                // The device arrives as a nested bundle; if the converter yields null, nothing is
                // recorded and no connection is re-requested.
                Bundle deviceBundle = (Bundle) extras.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(deviceBundle);
                if ( wDevice != null ) {
                    // Marks peer search complete for this address before the waiting request is
                    // sent. The flag is reset when SPP reports DISCONNECTED in onReceivedEvent and
                    // when connectAll answers SUCCESS.
                    getConnectionManager().getWearableState().setFindPeerComplete(wDevice.getAddress(), true);
                    DLog.d_service(TAG, "[MULTICONNECTION] Request Connection after Find Peer");
                    requestWaitingConnection(extras);
                }
            }
        }
    };

    /**
     * Lock for mWaitingConnectionInfoMap. The setter, remover and clearer take it themselves;
     * readers of the map returned by getWaitingConnectionInfo must take it too, as
     * requestWaitingConnection does while it copies the map.
     */
    private final Object mWaitingConnectionInfoMutex = new Object();
    /**
     * Maps a device address to the service type name of a command still waiting to be answered,
     * for example "addr1" to "ALL"; the worker fills it and connect, connectAll and disconnectAll
     * remove entries after responding.
     */
    private final HashMap<String, String> mWaitingConnectionInfoMap = new HashMap<String, String>();
    /**
     * Disconnect commands (22) parked until the manual-disconnect command (35) arrives for the
     * same address. It is guarded by synchronizing on the map itself, not on
     * mWaitingConnectionInfoMutex.
     */
    private final HashMap<String, CVMessage> mWaitingDisconnectionInfoMap = new HashMap<String, CVMessage>();

    /**
     * Registers for Bluetooth and data-exchange events first, then builds the handler map, the
     * main-looper notify handler and the shared NotifyEvent, and registers the SPP handler last.
     */
    public ServiceController(ConnectionManager manager) {
        super(manager);

        mBtEventHandler = getConnectionManager().getBTEventHandler();
        mBtEventHandler.registerCallback(this, "SERVICECONTROLLER");

        DataExchanger de = getConnectionManager().getDataExchanger();
        de.addEventListener(mDataExchangeEventListener);

        /**
         * Create each profile and initialize
         */
        mProfileHandlers = new HashMap<BTEvent.ServiceType, ProfileHandler>();
        // Needs the connection manager's main looper to exist when the controller is built; every
        // whole-device check for the controller's lifetime runs on that looper.
        mDelayedNotifyHandler = new Handler(ConnectionManager.getCMMainLooper());
        mNotifyEventTask = new NotifyEvent();

        // Must come after mProfileHandlers is assigned, because initProfileHandler puts the SPP
        // handler into it.
        initProfileHandler();
    }

    /**
     * Shuts down and removes every profile handler; the Bluetooth callback and the data-exchange
     * listener stay registered.
     */
    public void terminate() {
        /**
         * terminate the profile handler
         */
        terminateProfileHandler();
    }

    /**
     * Only SPP is registered, so getProfileHandler returns null for GATT, HFP and PAN even though
     * its switch accepts them. The handler is initialized before it becomes visible in the map.
     */
    public void initProfileHandler() {

        SPPHandler sppHandler = new SPPHandler(getConnectionManager());
        sppHandler.initialize();

        mProfileHandlers.put(BTEvent.ServiceType.SPP, sppHandler);

    }

    /**
     * Calls terminate on each registered handler, then empties the map through its values view.
     */
    public void terminateProfileHandler() {

        Collection<ProfileHandler> handlers = mProfileHandlers.values();
        Iterator<ProfileHandler> iterator = handlers.iterator();
        while (true) {
            if (iterator.hasNext()) {
                ProfileHandler handler = iterator.next();
                handler.terminate();
            } else
                break;
        }
        // Clearing the values collection of a HashMap removes every mapping from the map itself,
        // so after this getProfileHandler returns null for every type until initProfileHandler
        // runs again.
        handlers.clear();
    }

    /**
     * The first request for an address wins. With "addr1" mapped to "ALL", a later call for
     * "addr1" with "SPP" is ignored until removeWaitingConnectionInfo or
     * clearWaitingConnectionInfo drops the entry.
     */
    private void setWaitingConnectionInfo(final String address, final String service) {
        synchronized (mWaitingConnectionInfoMutex) {
            if (!mWaitingConnectionInfoMap.containsKey(address) ){
                DLog.v_service(TAG, "[WS] set Waiting Connection Info (" + address + " / " + service + ")");
                mWaitingConnectionInfoMap.put(address, service);
            }
        }
    }

    /**
     * A null address is logged and ignored. Removing an address with no entry changes nothing,
     * since HashMap.remove then has nothing to drop.
     */
    public void removeWaitingConnectionInfo(final String address) {
        if ( address == null ) {
            DLog.v_service(TAG, "[WS] removeWaitingConnectionInfo - invalid request (address is null)");
        } else {
            synchronized (mWaitingConnectionInfoMutex) {
                DLog.v_service(TAG, "[WS] remove Waiting Connection Info (" + address + ")");
                mWaitingConnectionInfoMap.remove(address);
            }
        }
    }

    /**
     * Drops every pending connection request under the same lock the setter uses.
     */
    public void clearWaitingConnectionInfo(){
        synchronized (mWaitingConnectionInfoMutex) {
            mWaitingConnectionInfoMap.clear();
        }
    }

    /**
     * Returns the live map, not a copy, and the lock is released on return. Any caller that reads
     * or iterates it must hold mWaitingConnectionInfoMutex itself.
     */
    public HashMap<String, String> getWaitingConnectionInfo() {
        synchronized (mWaitingConnectionInfoMutex) {
            DLog.v_service(TAG, "[WS] get Waiting Connection Info");
            return mWaitingConnectionInfoMap;
        }
    }

    /**
     * Adds the device to WearableState's requested-device list unless it is already there. That
     * list gates the whole-device notification in NotifyEvent and the RSSI monitoring in
     * setRawRssi. A null device or a null WearableState is skipped.
     */
    private void setConnectionReqeustedDevice(WearableDevice wDevice) {
        DLog.d_service(TAG, "[MULTICONNECTION] set reqeusted device from Application..");

        if (wDevice == null) {
            DLog.d_service(TAG, "[MULTICONNECTION] device is null!!");
        } else {
            String address = wDevice.getAddress();
            WearableState state = getConnectionManager().getWearableState();
            if (state != null) {
                if (!state.isRequestedDeviceList(address)) {
                    state.putRequestedDeviceList(address);
                    DLog.d_service(TAG, "[MULTICONNECTION] register requested device :" + address);
                } else {
                    DLog.d_service(TAG, "[MULTICONNECTION] already registered device : " + address);
                }
            }
        }
    }

    /**
     * Supplies ControlMessageHandler with the worker that executes this controller's commands.
     */
    @Override
    protected com.samsung.android.wms.service.connectionmanager.ControlMessageHandler.Worker createWorker() {
        return new ServiceControlWorker();
    }

    /**
     * Get the appropriate profile handler with the given service type
     */
    public ProfileHandler getProfileHandler(String service) {

        // ALL is the fallback. A null name makes valueOf throw NullPointerException and an unknown
        // name throws IllegalArgumentException; both are caught here, so "XYZ" leaves serviceType
        // as ALL and the method returns null.
        BTEvent.ServiceType serviceType = BTEvent.ServiceType.ALL;
        try {
            serviceType = BTEvent.ServiceType.valueOf(service);
        } catch (Exception e) {
            DLog.d_service(TAG, "Catched *" + e.getMessage());
        }

        ProfileHandler handler = null;
        // ALL and any other constant give null. The four profile types are looked up in the map,
        // which holds only SPP, so "SPP" returns the SPP handler and "HFP" returns null.
        switch (serviceType) {
            case ALL:

                break;
            case SPP:
            case GATT:
            case HFP:
            case PAN:
                handler = mProfileHandlers.get(serviceType);
                break;
            default:

                break;
        }

        return handler;
    }

    /**
     * Delegate the profile event to appropriate profile handler
     *
     * @param service
     * @param wDevice
     * @param data
     */
    private void notifyEvent(String service, WearableDevice wDevice, Bundle data) {
        // Events whose service type has no registered handler, including "ALL" and null, are
        // dropped without a log.
        ProfileHandler handler = getProfileHandler(service);
        if (handler != null) {
            handler.onConnectionEventReceived(wDevice, data);
        }
    }

    /**
     * Only these seven reasons count as errors worth a whole-device check. Any other value, null
     * included, returns false, so "DEVICE_NOT_PAIRED" leads to a post, while an unknown reason is
     * only logged by the caller.
     */
    private boolean isError(String reason) {
        DLog.d_service(TAG, "[MULTICONNECTION] SAP Error reason: " + reason);

        if ("SPP_CLOSE_FAILED".equals(reason) ||
                "SPP_CONNECT_FAILED".equals(reason) ||
                "SPP_CREATION_FAILED".equals(reason) ||
                "SPP_READ_WRITE_FAILED".equals(reason) ||
                "DEVICE_NOT_PAIRED".equals(reason) ||
                "SAP_FRAMEWORK_INCOMPATIBLE".equals(reason) ||
                "ERROR_FATAL".equals(reason)) {
            return true;
        }

        return false;
    }

    /**
     * Both arguments are captured by the posted Runnable. post queues the run without a delay, so
     * it runs as soon as the main looper reaches it. Callers are the 533 branch and the 547 error
     * branch of onReceivedEvent.
     */
    void postNotifyEvent(final Bundle deviceBundle, final String state) {
        mDelayedNotifyHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotifyEventTask.setEventData(deviceBundle, state);
                mNotifyEventTask.run();
            }
        });
    }

    /**
     * The steps run in a fixed order. WearableState is updated first, so every later check sees
     * this event's state, including the BR/EDR flag, the last-connected device and NotifyEvent's
     * whole-device test. The raw event is then republished, and after that each event-specific
     * block runs on its own; one 533 event can pass through several of them.
     */
    @Override
    public void onReceivedEvent(int eventType, Bundle bundle, Intent intent) {
        DLog.d_service(TAG, "onReceivedEvent()");
        updateWearableState(eventType, bundle);
        notify2Subscriber(eventType, bundle);

        // The device is optional: with no bundle or no nested device bundle, bDevice stays null
        // and the blocks that need a device are skipped.
        Bundle deviceBundle = null;
        BluetoothDevice bDevice = null;
        if (bundle != null) {
            deviceBundle = (Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
        }
        if (deviceBundle != null) {
            bDevice = BluetoothDeviceConverter.convertToBluetoothDevice(deviceBundle);
        }

      //[CMSC] profile connected, BR/EDR connecting false
        if (eventType == 533 && bDevice != null) {
            if ( bundle != null){
                String service = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
                String type = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");

                // Any profile reaching CONNECTED clears the BR/EDR connecting flag that the
                // worker, connect or connectAll set before requesting the connection.
                if (BTEvent.ServiceState.CONNECTED.name().equals(service)) {
                    DLog.d_service(TAG,type + service);
                    getConnectionManager().getWearableState().setBREDRConnectingFlag(bDevice, false);
                }
            }
        }
        // [AUTOLOCK] out range event
        if (eventType == 550) {
            DLog.d_service(TAG, "[AUTOLOCK] out range event..");
            DLog.d_service(TAG, "[AUTOLOCK] send intent ACTION_OUT_OF_RANGE_ALERT");
            Intent sendIntent = new Intent("android.bluetooth.device.action.ACTION_OUT_OF_RANGE_ALERT");
            sendIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, bDevice);
            ConnectionManager.getContext().sendBroadcast(sendIntent,
                    "com.sec.android.permission.SMART_UNLOCK");
            // RSSI monitoring is re-armed only on out-of-range, not on in-range. setRawRssi itself
            // checks the manufacturer, the device and the requested-device list.
            setRawRssi(deviceBundle);
        }

        // [AUTOLOCK] in range event
        if (eventType == 551) {
            DLog.d_service(TAG, "[AUTOLOCK] in range event..");
            DLog.d_service(TAG, "[AUTOLOCK] send intent ACTION_IN_RANGE_ALERT");
            Intent sendIntent = new Intent("android.bluetooth.device.action.ACTION_IN_RANGE_ALERT");
            sendIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, bDevice);
            ConnectionManager.getContext().sendBroadcast(sendIntent,
                    "com.sec.android.permission.SMART_UNLOCK");
        }

        // Hands the whole event to the profile handler for its service type; with only SPP
        // registered, events for other types stop inside notifyEvent.
        if (eventType == 533 && bundle != null) {
            String service = "BUNDLE_CMKEY_STRING_SERVICETYPE";
            service = bundle.getString(service);

            WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(deviceBundle);

            notifyEvent(service, wDevice, bundle);
        }

        if (eventType == 533 && bundle != null) {

            String state = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");

            // The same NotifyEvent instance is reused; each post sets its own event data on the
            // main looper right before run reads it.
            // Runs on the ConnectionManager main looper, so the aggregate check happens after this
            // method has returned.
            postNotifyEvent(deviceBundle, state);
        }

        // Event 547 carries its reason under the error-code key. Only reasons listed in isError
        // trigger a whole-device check, which uses whatever service state the bundle holds.
        if (eventType == 547 && bundle != null) {

            String reason = bundle.getString("BUNDLE_CMKEY_STRING_ERRORCODE");

            if (isError(reason) == true) {
                String state = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");

                postNotifyEvent(deviceBundle, state);
            } else {
                DLog.v_service(TAG, "[MULTICONNECTION] Ignore this SAP error(" + reason + ")");
            }
        }

        if (eventType == 533 && bundle != null) {

            String state = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
            String service = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");

            if (BTEvent.ServiceType.SPP.name().equals(service)) {

                Bundle resBundle = new Bundle();
                resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

                String deviceAddress = (bDevice != null) ? bDevice.getAddress() : "";
                resBundle.putString("CM_DEVICE_ADDRESS", deviceAddress);

                String deviceName = (bDevice != null) ? bDevice.getName() : "";
                resBundle.putString("CM_DEVICE_NAME", deviceName);

                resBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", service);
                resBundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", state);


            }
        }

        // [CMAC] Request SPP Connectoin for Old Auto Connection(HFP)
        if (eventType == 533 && bDevice != null && bundle != null) {
            // Applies only to the device stored as the last-connected bleAcs address, and only
            // when HFP reaches CONNECTED. Command 21 is then requested with service ALL, so a full
            // connection follows the HFP-only reconnection.
            if (getConnectionManager().getWearableState().isLastConnectedDevice_bleAcs(bDevice.getAddress()) == true) {
                String service = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
                if(service !=null){
                    if (service.equals(BTEvent.ServiceType.HFP.name())) {
                        String state = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
                        if(state.equals(BTEvent.ServiceState.CONNECTED.name())){
                            Bundle bundleOldAC = new Bundle();
                            Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(bDevice);
                            bundleOldAC.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                            bundleOldAC.putString("BUNDLE_CMKEY_STRING_SERVICETYPE",BTEvent.ServiceType.ALL.name());
                            DLog.v_service(TAG,"[CMAC] Request SPP Connectoin for Old Auto Connection(HFP)...");
                            getConnectionManager().requestCommand(21, bundleOldAC);
                        }
                    }
                }
            }
        }

        //[MULTICONNECTION] When a profile is connected, request the waiting connection;
        // when SPP is connected, also store the device address.
        if (eventType == 533 && bDevice != null && bundle != null) {
            String state2 = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
            String service = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");

            if (BTEvent.ServiceState.CONNECTED.name().equals(state2)) {
                if (BTEvent.ServiceType.SPP.name().equals(service)) {
                    DLog.d_service(TAG,"[MULTICONNECTION][devA] SPP connected. set address to DataExchanger");
                    // DataExchanger is pointed at the address that most recently connected over
                    // SPP, and the same address is stored as a system setting through the content
                    // resolver.
                    getConnectionManager().getDataExchanger().setAddress(bDevice.getAddress());
                    
                    DLog.d_service(TAG,"[MULTICONNECTION][devA] write address in Settings");
                    Settings.System.putString(ConnectionManager.getContext().getContentResolver(), "samsung_gear_fit", bDevice.getAddress());
                    
                }
                DLog.d_service(TAG, "[MULTICONNECTION] Request Connection after SERVICE CONNECTED");
                // Every profile reaching CONNECTED, not only SPP, triggers the waiting-connection
                // check. The event bundle is passed on, because requestWaitingConnection reads the
                // device from it.
                requestWaitingConnection(bundle);

            } else if (BTEvent.ServiceState.DISCONNECTED.name().equals(state2)) {
                if(BTEvent.ServiceType.SPP.name().equals(service)){
                    // Losing SPP resets the peer-search flag that the data-exchange listener set
                    // when find peer completed.
                    getConnectionManager().getWearableState().setFindPeerComplete(bDevice.getAddress(), false);
                }
            }
        }

        //[CM Recovery]
        if (bundle != null){
            // A recovery step can come with any event type. Each of the three known steps forwards
            // the whole event bundle as command 24; any other step value is only logged.
            String strStep = bundle.getString("RECONNECTION_STRING_STEP");
            if ( strStep != null ) {
                DLog.v_service(TAG, "[RECOVERY] RECONNECTION_STRING_STEP : " + strStep);

                if (strStep.equals("MSG_SAACCESSORY_DISCONNECT")){
                    DLog.v_service(TAG,"[RECOVERY] Request Reconnect(MSG_SAACCESSORY_DISCONNECT)...");
                    getConnectionManager().requestCommand(24, bundle);
                }

                else if (strStep.equals("MSG_SAACCESSORY_CONNECT")){
                    DLog.v_service(TAG,"[RECOVERY] Request Reconnect(MSG_SAACCESSORY_CONNECT)...");
                    getConnectionManager().requestCommand(24, bundle);
                }

                else if (strStep.equals("MSG_SAACCESSORY_ERROR")){
                    DLog.v_service(TAG,"[RECOVERY] Request Reconnect(MSG_SAACCESSORY_ERROR)...");
                    getConnectionManager().requestCommand(24, bundle);
                }
            }
        }


    }

    /**
     * Starts raw RSSI monitoring only when three checks pass in order: the build manufacturer
     * equals the connection manager's company name, the bundle converts to a device, and that
     * device is in the requested-device list. The first check that fails is logged and nothing
     * else happens.
     */
    private void setRawRssi(Bundle itemBundle) {
        DLog.d_service(TAG, "[AUTOLOCK] set raw rssi..");

        BluetoothDevice bDevice = BluetoothDeviceConverter.convertToBluetoothDevice(itemBundle);

        boolean isSamsung = getConnectionManager().getCompanyName().equals(Build.MANUFACTURER);
        DLog.d_service(TAG, "[AUTOLOCK] is samsung: " + isSamsung);

        if ( !isSamsung ) {
            DLog.d_service(TAG, "[AUTOLOCK] this is not samsung device..");
        } else if ( bDevice == null ) {
            DLog.d_service(TAG, "[AUTOLOCK] Device is null!!");
        } else if ( !getConnectionManager().getWearableState().isRequestedDeviceList( bDevice.getAddress() ) ) {
            DLog.d_service(TAG, "[AUTOLOCK] this is not requested device..");
        } else {
            // random offset in [-1, 1] for the low threshold
            int diff = (int) (Math.random() * 3) - 1;
            // The method is found by its name and three int parameter types through
            // MethodReflector and invoked on bDevice. Math.random() times 3 truncates to 0, 1 or
            // 2, so diff is -1, 0 or 1 and the first argument is -71, -70 or -69; -63 and 127 are
            // fixed.
            MethodReflector.invoke(bDevice, MethodReflector.getMethod(BluetoothDevice.class,
                    "monitorRawRssi", int.class, int.class, int.class), -70 + diff, -63, 127);
            DLog.d_service(TAG, "[AUTOLOCK] monitorRawRssi(" + (-70+diff) + ", -63, 127)");
        }
    }

    /**
     * Re-issues a pending connect for the device named in bundle. It resolves the device from the
     * nested bundle, looks up the service stored by setWaitingConnectionInfo, and sends command 21
     * with that service. A null bundle, a missing device or no entry for the address is only
     * logged.
     */
    public void requestWaitingConnection(Bundle bundle) {
        if ( bundle == null ){
            DLog.w_service(TAG, "[MULTICONNECTION] RequestWaitingConnection - bundle is null");
        } else {
            Bundle deviceBundle = (Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            if ( deviceBundle == null ){
                DLog.w_service(TAG, "[MULTICONNECTION] RequestWaitingConnection - deviceBundle is null");
            } else {
                BluetoothDevice device = BluetoothDeviceConverter.convertToBluetoothDevice(deviceBundle);
                if ( device == null ) {
                    DLog.w_service(TAG, "[MULTICONNECTION] RequestWaitingConnection - device is null");
                } else {
                    String address = device.getAddress();

                    String service = BTEvent.ServiceType.ALL.name();

                    HashMap<String, String> WaitingConnectionMap;
                    synchronized (mWaitingConnectionInfoMutex) {
                        // Copying under the mutex gives a snapshot, so the lookups below run
                        // without holding the lock while worker threads keep changing the live
                        // map.
                        WaitingConnectionMap = new HashMap<String, String>(getWaitingConnectionInfo());
                    }
                    if ( WaitingConnectionMap.containsKey(address) ){

                        service = WaitingConnectionMap.get(address);
                        DLog.d_service(TAG, "[MULTICONNECTION] Waiting Connection Info (" + address + " / " + service + ")");

                        if ( service == null ) {
                            DLog.w_service(TAG, "[MULTICONNECTION] RequestWaitingConnection - no waiting connection request");
                        } else {
                            // reqBundle starts as a copy of the incoming bundle, so it keeps the
                            // device and other extras, and only the service type is replaced. For
                            // example, a waiting "ALL" turns an SPP CONNECTED event into command
                            // 21 for ALL.
                            Bundle reqBundle = new Bundle(bundle);
                            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                            reqBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", service);
                            DLog.d_service(TAG, "[MULTICONNECTION] Request Waiting Connection");
                            getConnectionManager().requestCommand(21, reqBundle);
                        }
                    } else {
                        DLog.d_service(TAG, "[MULTICONNECTION] Request Waiting Connection is not exist!");
                    }
                }
            }
        }
    }

    /**
     * Acts only on "CONNECTED"; DISCONNECTED, the other state NotifyEvent passes, does nothing.
     * When the manufacturer matches, the address becomes the last-connected device and joins the
     * auto-connection set. For every device it also becomes the bleAcs last-connected address, the
     * auto connecter is removed, and after a recovered retry command 24 resets the recovery retry
     * count.
     */
    private void setAutoConnectionDeviceList(String address, String ConnectedState) {
        if ( address ==  null) {
            DLog.d_service(TAG, "[CMAC] setAutoConnectionDeviceList - address is null..");
        } else {
            //For CMAC
            if ( ConnectedState.equals("CONNECTED") ) {

                if ( getConnectionManager().getCompanyName().equals( Build.MANUFACTURER ) ) {
                    DLog.d_service(TAG, "[CMAC] putLastConnectedDeviceAddr & putDeviceMacForACDeviceSet");

                    if (getConnectionManager().getWearableState().putLastConnectedDeviceAddr(address) == false) {
                        DLog.d_service(TAG, "[WS-SP] FAIL: putLastConnectedDeviceAddr: " + address);
                    }

                    // The auto-connection set is only extended: an address already in it is left
                    // as it is.
                    if (getConnectionManager().getWearableState().isContainDeviceSet(address) == false) {
                        DLog.d_service(TAG, "[CMAC] putDeviceMacForACDeviceSet..");
                        getConnectionManager().getWearableState().putDeviceMacForACDeviceSet(address);
                    }
                }

                DLog.d_service(TAG, "[CMAC] putLastConnectedDeviceAddr bleAcs when both Connected ..");

                if (getConnectionManager().getWearableState().putLastConnectedDeviceAddr_bleAcs(address) == false) {

                    DLog.d_service(TAG, "[WS-SP] FAIL: putLastConnectedDeviceAddr_bleAcs: " + address);

                }

                // [CMAC] Remove new ACList if both Connected
               getConnectionManager().getConnectionController().removeAutoConnecter();

                // Only when the connection controller reports a recovered retry is the reset sent,
                // as command 24 carrying the step INIT_RECOVERY_RETRY_CNT and a device bundle
                // built from the address.
                if (getConnectionManager().getConnectionController().isRetryRecoveried()){
                    Bundle bundle = new Bundle();
                    Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(address);
                    bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                    bundle.putString("RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT");
                    getConnectionManager().requestCommand(24, bundle);
                }
            }
        }

    }

    /**
     * Republishes through the connection manager with the same event code and bundle; NotifyEvent
     * also uses it for whole-device 533 events.
     */
    private void notify2Subscriber(int what, Bundle bundle) {
        getConnectionManager().publishEvent(what, bundle);
    }

    /**
     * Records one profile's state for one device. The state and type strings are mapped to enums,
     * with unknown values becoming UNKNOWN and SPP. The nested device bundle goes to a
     * BluetoothDevice and then a WearableDevice before setConnectedState is called.
     */
    private void updateWearableState(int what, Bundle bundle) {
        DLog.d_service(TAG, "update WearableState...");
        if (bundle == null) {
            return;
        }

        WearableState wearableState = getConnectionManager().getWearableState();

        String strState = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
        BTEvent.ServiceState state = convertStringToServiceState(strState);

        String strService = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
        BTEvent.ServiceType service = convertStringToServiceType(strService);

        Bundle deviceBundle = (Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");

        BluetoothDevice bluetoothDevice = BluetoothDeviceConverter
                .convertToBluetoothDevice(deviceBundle);

        WearableDevice wearableDevice = BluetoothDeviceConverter
                .convertToWearableDevice(bluetoothDevice);

        wearableState.setConnectedState(wearableDevice, service, state);
        wearableState.showState();
    }

    /**
     * Exact, case-sensitive match against four state names; null or any other string, such as
     * "connected", gives UNKNOWN.
     */
    private BTEvent.ServiceState convertStringToServiceState(String state) {
        BTEvent.ServiceState res = BTEvent.ServiceState.UNKNOWN;

        if (state == null) {
            DLog.w_service(TAG, "Error - convertStringToServiceState: state is null");
        } else if (state.equals(BTEvent.ServiceState.CONNECTED.name())) {
            res = BTEvent.ServiceState.CONNECTED;
        } else if (state.equals(BTEvent.ServiceState.CONNECTING.name())) {
            res = BTEvent.ServiceState.CONNECTING;
        } else if (state.equals(BTEvent.ServiceState.DISCONNECTED.name())) {
            res = BTEvent.ServiceState.DISCONNECTED;
        } else if (state.equals(BTEvent.ServiceState.DISCONNECTING.name())) {
            res = BTEvent.ServiceState.DISCONNECTING;
        }

        return res;
    }

    /**
     * Null and unmatched names, "ALL" included, fall back to SPP, so an ALL event is recorded in
     * WearableState as an SPP state.
     */
    private BTEvent.ServiceType convertStringToServiceType(String service) {
        BTEvent.ServiceType res = BTEvent.ServiceType.SPP;

        if (service == null) {
            DLog.w_service(TAG, "Error - convertStringToServiceType: type is null");
        } else if (service.equals(BTEvent.ServiceType.SPP.name())) {
            res = BTEvent.ServiceType.SPP;
        } else if (service.equals(BTEvent.ServiceType.HFP.name())) {
            res = BTEvent.ServiceType.HFP;
        } else if (service.equals(BTEvent.ServiceType.PAN.name())) {
            res = BTEvent.ServiceType.PAN;
        } else if (service.equals(BTEvent.ServiceType.GATT.name())) {
            res = BTEvent.ServiceType.GATT;
        }

        return res;
    }

    /**
     * Sends command 22 with service ALL for every bonded last-connected address other than
     * CurDevice's, and returns whether at least one was sent. Unbonded entries and CurDevice's own
     * address are skipped. The worker waits 2000 ms before connecting when this returns true.
     */
    private boolean DisconnectALLforOtherDevices (WearableDevice CurDevice){
        boolean isExistDisconnectedDevice = false;

        Set<String> addrSet = getConnectionManager().getWearableState().getLastConnectedDeviceAddr();
        Iterator<String> AddrIter = addrSet.iterator();

        if (AddrIter != null) {
            while (AddrIter.hasNext() ) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());

                if (device != null) {
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (!CurDevice.getAddress().equals(device.getAddress())) {
                            DLog.d_service(TAG, "[WS] disconnect ALL for other devices.....");

                            Bundle discBundle = new Bundle();
                            Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(device);

                            discBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                            discBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name());
                            getConnectionManager().requestCommand(22, discBundle);
                            isExistDisconnectedDevice = true;
                        }
                    }
                }
            }
        }
        return isExistDisconnectedDevice;
    }

    /**
     * Decides whether a single-profile event changed the state of the device as a whole. It
     * ignores transitional states, asks WearableState whether the device counts as connected or
     * disconnected for ALL, and drops repeats of the last state it notified. For a new state it
     * broadcasts the auto-lock intent and, for requested devices, publishes event 533 with service
     * ALL and updates the auto-connection and link-back data.
     */
    class NotifyEvent implements Runnable {
        private Bundle deviceBundle;
        private WearableDevice device = null;
        private String state = null;
        /**
         * Last whole-device state notified for each address. It is written only after subscribers
         * are notified, so states blocked for unrequested devices are never remembered.
         */
        private HashMap<String, String> StateMap = null;
        private final Object lastStateMutex = new Object();

        public NotifyEvent() {
            StateMap = new HashMap<String,String>();
            state = BTEvent.ServiceState.UNKNOWN.name();
        }

        /**
         * Called on the main looper just before run. A bundle that does not convert leaves device
         * null, and run then returns at once.
         */
        public void setEventData(Bundle _deviceBundle, String _state) {
            deviceBundle = _deviceBundle;
            device = BluetoothDeviceConverter.convertToWearableDevice(deviceBundle);
            state = _state;
        }

        /**
         * Writes under lastStateMutex because the map is a field shared by every run of this
         * single instance.
         */
        private void setState2Map(String mac, String lastState) {
            synchronized (lastStateMutex) {
                StateMap.put(mac, lastState);
            }
        }

        /**
         * Returns false only when the stored state equals currState. With "CONNECTED" stored, a
         * new "CONNECTED" is a duplicate, while "DISCONNECTED", or an address with no entry,
         * counts as new.
         */
        private boolean isStateChanged(String mac, String currState) {
            synchronized (lastStateMutex) {
                String laststate = StateMap.get(mac);

                if (laststate != null) {
                        if (laststate.equals(currState)) {
                             return false;
                        }
                }

                return true;
            }
        }

        @Override
        public void run() {
            if (device == null) {
                return;
            }
            // Transitional states never reach the whole-device check. Any other value, such as
            // UNKNOWN, falls through with both flags false.
            if (state.equals(BTEvent.ServiceState.CONNECTING.name())
                    || state.equals(BTEvent.ServiceState.DISCONNECTING.name())) {
                DLog.d_service(TAG, "[MULTICONNECTION] NotifyEvent state: " + state);
                return;
            }

            boolean isConnected = false;
            boolean isDisconnected = false;

            // Only the flag that matches the event's state is computed, and it is true only when
            // WearableState reports the device connected, or disconnected, for ALL. Otherwise both
            // flags stay false and only the duplicate check below can act.
            if (BTEvent.ServiceState.CONNECTED.name().equals(state)) {
                isConnected =
                        getConnectionManager().getWearableState().isConnected(device,
                                BTEvent.ServiceType.ALL);
            } else if (BTEvent.ServiceState.DISCONNECTED.name().equals(state)) {
                isDisconnected =
                        getConnectionManager().getWearableState().isDisconnected(device,
                                BTEvent.ServiceType.ALL);
            }


            // The check runs before the flags are used, but the stored state changes only after a
            // notification. An event with both flags false is therefore logged as a duplicate or
            // passes through, without changing what is stored.
            boolean isNewState = isStateChanged( device.getAddress(), state);
            if ( !isNewState ) {
                DLog.d_service(TAG, "[MULTICONNECTION] Connection all event duplicated(" + state + ") : " + device.getAddress());
                return;
            }

            // [AUTOLOCK] CONNECTED / DISCONNECTED, all profiles
            if ( isConnected ) {
                // Each new whole-device connection sends the stored auto-lock setting, true or
                // false, and re-arms RSSI monitoring for requested devices.
                DLog.d_service(TAG, "[AUTOLOCK] CONNECTED, all profiles..");

                String address = device.getAddress();
                boolean autoLockService = getConnectionManager().getWearableState().getAutoLockService(address);

                DLog.d_service(TAG, "[AUTOLOCK] autoLockService = " + autoLockService);

                Intent sendIntent = new Intent("android.bluetooth.device.action.AUTO_LOCK_SERVICE");
                sendIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device.getBluetoothDevice());
                sendIntent.putExtra("com.sec.android.service.connectionmanager.extra.AUTO_LOCK_SERVICE", autoLockService);
                DLog.d_service(TAG, "[AUTOLOCK] send intent ACTION_AUTO_LOCK_SERVICE");
                ConnectionManager.getContext().sendBroadcast(sendIntent,
                        "com.sec.android.permission.SMART_UNLOCK");

                setRawRssi(deviceBundle);
            }
            // On a whole-device disconnection the intent goes out only when auto-lock was on, and
            // then always with the value false.
            if ( isDisconnected ) {
                DLog.d_service(TAG, "[AUTOLOCK] DISCONNECTED, all profiles..");

                String address = device.getAddress();
                boolean autoLockService = getConnectionManager().getWearableState().getAutoLockService(address);

                DLog.d_service(TAG, "[AUTOLOCK] autoLockService = " + autoLockService);

                if ( autoLockService ) {
                    Intent sendIntent = new Intent("android.bluetooth.device.action.AUTO_LOCK_SERVICE");
                    sendIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device.getBluetoothDevice());
                    sendIntent.putExtra("com.sec.android.service.connectionmanager.extra.AUTO_LOCK_SERVICE", false);
                    DLog.d_service(TAG, "[AUTOLOCK] send intent ACTION_AUTO_LOCK_SERVICE");
                    ConnectionManager.getContext().sendBroadcast(sendIntent,
                            "com.sec.android.permission.SMART_UNLOCK");
                }
            }

            // broadcast event
            if (isConnected || isDisconnected) {
                // Reports the whole device with service ALL and the event's state, reusing the
                // event's original device bundle.
                Bundle resBundle = new Bundle();
                resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

                String deviceAddress = device.getAddress();
                resBundle.putString("CM_DEVICE_ADDRESS", deviceAddress);

                String deviceName = device.getName();
                resBundle.putString("CM_DEVICE_NAME", deviceName);

                String service = BTEvent.ServiceType.ALL.name();

                resBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", service);
                resBundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", state);

                //[MULTICONNECTION] checked connected event through this function,
                //lets block event if this is not requested through application.
                if (!getConnectionManager().getWearableState().isRequestedDeviceList(device.getAddress())) {
                    // Returning here also skips the link-back notice and the manual-disconnect
                    // reset below, and leaves the stored state unchanged.
                    DLog.v_service(TAG, "[devA] [WS] this device is not requested throgh Application..skip CM Service : " + device.getAddress());
                    return;
                }

                DLog.v_service(TAG, "[devA] [MULTICONNECTION] Connection all event notify : " + state + " : " + device.getAddress());
                // Published under the same code 533 as single-profile events; subscribers tell it
                // apart by the service type ALL.
                notify2Subscriber(533, resBundle);

                //For CMAC
                setAutoConnectionDeviceList( device.getAddress(), state );

                //For CM Service
                setState2Map( device.getAddress(), state );

                if (state.equals(BTEvent.ServiceState.CONNECTED.name())) {
                } else if (state.equals(BTEvent.ServiceState.DISCONNECTED.name())){
                }
            }

            // [LINKBACK] notify connected deviceAddress and deviceName for phone
            if (isConnected) {
                // Reached for a connection only when the device was in the requested list, because
                // the early return above leaves run for all other devices.
                ConnectionManagerNotifier.notifyConnectionDeviceInfo( ConnectionManager.getContext(), device.getAddress(), device.getName() ); // [CMSC]
            }

            // [MULTICONNECTION] Remove local user disconnect list while connection established.
            if (isConnected) {
                // Clears the flag that command 22 set, so an earlier manual disconnect does not
                // outlive a new full connection.
                getConnectionManager().getWearableState().putManualDisconnectFlag(device.getAddress(), false);
            }

        }
    }

    // [CMSC]
    class SPPConnectionRetryTask implements Runnable {
        /**
         * Device whose SPP connection is retried. The retry sends command 21 with ALL only if HFP
         * is still CONNECTED when run executes.
         */
        private WearableDevice mDevice = null;

        public SPPConnectionRetryTask(WearableDevice device) {
            mDevice = device;
            DLog.d_service(TAG, "SPPConnectionRetryTask for device " + device.getAddress());
        }
        @Override
        public void run() {
            DLog.d_service(TAG, "Retry SPP Connection for " + mDevice.getAddress());
            Bundle reqBundle = new Bundle();
            reqBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name());
            Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(mDevice.getAddress());
            reqBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);

            // retry only while HFP is still connected
            if ( getConnectionManager().getWearableState().getServiceState(
                    mDevice, BTEvent.ServiceType.HFP).equals(BTEvent.ServiceState.CONNECTED)) {
                DLog.d_service(TAG, "SPP Reconnection after remote fail");
                getConnectionManager().requestCommand(21, reqBundle);
            }
        }
    }

    /**
     * Executes commands. work hands each message to ConnectionManager.excutor, so validation and
     * dispatch run off the caller's thread, and connectAll is later posted back to the main
     * looper.
     */
    private class ServiceControlWorker extends Worker {

        @Override
        public void work(final CVMessage message) {
            ConnectionManager.excutor.execute(new Runnable() {

                @Override
                public void run() {
                    Bundle bundle = message.getBundle();
                    Bundle itemBundle = (Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                    final WearableDevice wDevice =
                            BluetoothDeviceConverter.convertToWearableDevice(itemBundle);

                    // Invalid requests get a FAIL response at once: no convertible wearable
                    // device, no convertible BluetoothDevice, or Bluetooth turned off. Only the
                    // last of these responses includes the device bundle.
                    if ( wDevice == null ) {
                        DLog.w_service(TAG, "[MULTICONNECTION]Wearable device is null!!");
                        Bundle resBundle = new Bundle();
                        resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        response(resBundle);
                    } else {
                        BluetoothDevice device =
                                BluetoothDeviceConverter.convertToBluetoothDevice(itemBundle);
                        if (device == null) {
                            DLog.w_service(TAG, "[MULTICONNECTION]device is null!!");
                            Bundle resBundle = new Bundle();
                            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                            response(resBundle);
                        } else {

                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            if ( !adapter.isEnabled() ) {
                                DLog.w_service(TAG, "[MULTICONNECTION][BT_OFF] invaild state!!");
                                Bundle resBundle = new Bundle();
                                resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                                resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                                response(resBundle);
                            } else {
                                // A missing service type means ALL, so sType is never null below.
                                // Every command that passes validation, including disconnect,
                                // cancel and listen, stores sType for the address if no entry is
                                // pending.
                                String sType = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE", BTEvent.ServiceType.ALL.name());

                                // [CMSC] Update Waiting Connection List
                                setWaitingConnectionInfo(wDevice.getAddress(), sType);

                                // [CMSC] Request Connectable Peer and Return
                                if (message.getCmdID() == 26) {

                                    // Command 26 only asks the SPP handler to listen. No response
                                    // is sent from this branch, and the waiting entry stored above
                                    // stays in place.
                                    ProfileHandler sppHandler = getProfileHandler(BTEvent.ServiceType.SPP.name());

                                    if (sppHandler != null && sppHandler instanceof SPPHandler) {
                                        ((SPPHandler) sppHandler).reqeustListen();
                                    }

                                } else {
                                    // Only a connect for ALL marks the device as requested by the
                                    // application, which later lets NotifyEvent publish its
                                    // whole-device events; a connect for a single profile does
                                    // not.
                                    if (message.getCmdID() == 21 && BTEvent.ServiceType.ALL.name().equals(sType)) {
                                        setConnectionReqeustedDevice(wDevice);
                                    }

                                    boolean isBonded = getConnectionManager().getWearableState().isBonded(wDevice);

                                    // On connect, an unbonded device is sent to bonding as command
                                    // 19 with only the device bundle, and this path sends no
                                    // response. All other commands continue even when the device
                                    // is unbonded.
                                    if (message.getCmdID() == 21 && !isBonded) {
                                        DLog.d_service(TAG, "[MULTICONNECTION] request to bond!!");
                                        Bundle reqBundle = new Bundle();
                                        reqBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                                        getConnectionManager().requestCommand(19, reqBundle);
                                    } else {
                                        // if bonded but no supportable services are known, request UUIDs
                                        ArrayList<String> supportableServiceList = getConnectionManager().getWearableState().getSupportableServices(device.getAddress());
                                        // A bonded device with no known supportable services gets
                                        // a getUuids call, as the log describes. Its return value
                                        // is not used, and the later steps still read the possibly
                                        // empty list.
                                        if (isBonded && (supportableServiceList == null || supportableServiceList.isEmpty())) {
                                            DLog.d_service(TAG, "[MULTICONNECTION]supportable service list is empty!! request getUuids..");
                                            device.getUuids();
                                        }

                                        if (sType.equals(BTEvent.ServiceType.ALL.name())) {

                                            if (message.getCmdID() == 21) {
                                                DLog.d_service(TAG, "[MULTICONNECTION] CMCommand.CMD_CONNECT");

                                                // Other bonded last-connected devices are
                                                // disconnected first. If any was, the connect is
                                                // delayed by 2000 ms; otherwise it is posted with no
                                                // delay.
                                                boolean isExistFlag = DisconnectALLforOtherDevices(wDevice);

                                                int waitingTime = 0;

                                                //[CMSC] Set device type for android L
                                                BluetoothDevice bDevice = BluetoothDeviceConverter.convertToBluetoothDevice(wDevice);
                                                if(bDevice != null ){
                                                    DLog.d_service(TAG,"[CMSC] set device Type for android L (> KITKAT) ");
                                                    getConnectionManager().getWearableState().setDeviceType(bDevice);
                                                }
                                                if (isExistFlag) {
                                                    waitingTime = 2000;
                                                    DLog.d_service(TAG, "[MULTICONNECTION] reset waitingTime : " + waitingTime + "msec");
                                                }

                                                // connectAll therefore runs on the manager's main
                                                // looper, not on the executor thread that validated
                                                // the command.
                                                Handler h = new Handler(getConnectionManager().getMainLooper());
                                                h.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DLog.d_service(TAG, "[MULTICONNECTION] call connectALL after waitingTime");
                                                        connectAll(wDevice, message);
                                                    }
                                                }, waitingTime);

                                            } else if (message.getCmdID() == 22) {

                                                // The entry stored a few lines above is removed
                                                // again so the disconnect leaves no pending connect
                                                // for the device. Auto connection is then stopped
                                                // for it and its address removed from the
                                                // auto-connection list.
                                                removeWaitingConnectionInfo(wDevice.getAddress());
                                                DLog.v_service(TAG, "[WS][CMAC] if Auto Connection is working...request to disconnect LE");
                                                //[CMAC] removeSingleAutoConnection
                                                getConnectionManager().getConnectionController().stopAutoConnection(device);

                                                DLog.v_service(TAG, "[MULTICONNECTION] CMCommand.CMD_DISCONNECT, Remove Auto Conneciton List for Local Disconnect");
                                                getConnectionManager().getConnectionController().removeACAddress(device.getAddress());

                                                //[MULTICONNECTION] Disconnect Notification
                                                getConnectionManager().getWearableState().putManualDisconnectFlag(device.getAddress(), true);
                                                // The disconnect is not done yet. The message is
                                                // parked by address and a notice goes to the remote
                                                // device; disconnectAll runs when command 35 arrives
                                                // for the same address. A second 22 for that address
                                                // replaces the parked message.
                                                synchronized (mWaitingDisconnectionInfoMap) {
                                                    mWaitingDisconnectionInfoMap.put(device.getAddress(), message);
                                                }
                                                DLog.d_service(TAG, "[MULTICONNECTION] User manually disconnected device. send notification msg to remote device.");
                                                getConnectionManager().getDataExchanger().sendDisconnectedNotification(wDevice);

                                            } else if (message.getCmdID() == 35){
                                                DLog.d_service(TAG, "[MULTICONNECTION] CMCommand.CMD_MANUAL_DISCONNECT");

                                                WearableDevice wd = BluetoothDeviceConverter.convertToWearableDevice(device.getAddress());

                                                CVMessage msg;
                                                synchronized (mWaitingDisconnectionInfoMap) {
                                                    // remove both fetches and clears the parked message,
                                                    // so a repeated 35, or a 35 with no earlier 22, does
                                                    // nothing.
                                                    msg = mWaitingDisconnectionInfoMap.remove(device.getAddress());
                                                }
                                                if ( msg != null ) {
                                                    disconnectAll(wd, msg);
                                                }

                                            } else if (message.getCmdID() == 36) {
                                                DLog.d_service(TAG, "[MULTICONNECTION] CMCommand.CMD_CANCEL");

                                                // Cancel disconnects at once, passing the cancel
                                                // message itself, without waiting for a remote
                                                // notice.
                                                WearableDevice wd = BluetoothDeviceConverter.convertToWearableDevice(device.getAddress());
                                                if (wd != null) {
                                                    disconnectAll(wd, message);
                                                }
                                            }

                                        } else {
                                            // A single-profile request for SPP sets the BR/EDR
                                            // flag here, and connect sets it again for any single
                                            // type.
                                            if(sType.equals(BTEvent.ServiceType.SPP.name())){

                                                //[CMSC] set BR/EDR Connecting Flag
                                                DLog.d_service(TAG,"[CMSC] set BR/EDR Connecting Flag to true ");
                                                getConnectionManager().getWearableState().setBREDRConnectingFlag(device, true);
                                            }
                                            connect(wDevice, sType, message);

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Handles a single-profile command. It sets the BR/EDR flag and asks the profile
                // handler to carry the message when the service is in the device's supportable
                // list; PAN is asked even when not listed. If there is no handler, or the service
                // is not listed and is not PAN, the response holds the device and type list but no
                // error type.
                private void connect(WearableDevice device, String service, CVMessage msg) {
                    DLog.d_service(TAG, "[MULTICONNECTION] requestSingleConnection : " + msg.getCmdID() + ", " + device.getAddress());
                    //[CMSC] set BR_EDR Connecting Flag
                    DLog.d_service(TAG,"[CMSC] set BR/EDR Connecting Flag to true - Reqeust single connection");
                    BluetoothDevice bDevice = BluetoothDeviceConverter.convertToBluetoothDevice(device);
                    // Set before any request, so the flag is up while the handler works. A refused
                    // request for a listed service clears it again; otherwise a later CONNECTED
                    // event in onReceivedEvent does.
                    getConnectionManager().getWearableState().setBREDRConnectingFlag(bDevice, true);

                    Bundle resBundle = new Bundle();
                    Bundle deviceBundle = BluetoothDeviceConverter.convertToItemBundle(device);

                    resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                    ArrayList<String> typeStrList = new ArrayList<String>();
                    typeStrList.add(service);
                    resBundle.putStringArrayList("BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST", typeStrList);

                    ArrayList<String> supportableServiceList = getConnectionManager().getWearableState().getSupportableServices(device.getAddress());

                    ProfileHandler profileHandler = getProfileHandler(service);
                    if (profileHandler != null) {
                        if ( supportableServiceList != null && supportableServiceList.contains(service) ){
                            if (profileHandler.requestMessage(msg)) {
                                resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                            } else {
                                resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                                DLog.d_service(TAG,"[CMSC] unset BR/EDR Connecting Flag");
                                getConnectionManager().getWearableState().setBREDRConnectingFlag(bDevice, false);
                            }
                        }
                        if ( service.equals(BTEvent.ServiceType.PAN.name())){
                            if (profileHandler.requestMessage(msg)) {
                                resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                            } else {
                                resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                            }
                        }
                    }

                    // A response is sent in every case, and the waiting entry is then dropped, so
                    // a later profile CONNECTED event does not re-request this command.
                    response(resBundle);

                    if(mWaitingConnectionInfoMap.containsKey(device.getAddress())){
                        removeWaitingConnectionInfo(device.getAddress());
                    }

                }

                // Answers for ALL. SPP is asked to disconnect only when a handler exists and SPP
                // is in the device's supportable list. Otherwise SppResult stays true and the
                // response is SUCCESS, for example for a device whose list is empty.
                private void disconnectAll(WearableDevice device, CVMessage msg) {
                    if ( device == null ) {
                        DLog.d_service(TAG, "[MULTICONNECTION] disconnectAll : Device Null");
                    } else {
                        DLog.d_service(TAG, "[MULTICONNECTION] disconnectAll : " + msg.getCmdID() + ", " + device.getAddress());
                        boolean SppResult = true;

                        ArrayList<String> supportableServiceList = getConnectionManager().getWearableState().getSupportableServices(device.getAddress());
                        ProfileHandler sppHandler = getProfileHandler(BTEvent.ServiceType.SPP.name());
                        if (sppHandler != null) {

                            if(supportableServiceList != null && supportableServiceList.contains(BTEvent.ServiceType.SPP.name())){
                                if (sppHandler.requestMessage(msg)){
                                    DLog.v_service(TAG, "[MULTICONNECTION] request SPP disconnection command : SUCCESS");
                                    SppResult = true;
                                }else {
                                    DLog.v_service(TAG, "[MULTICONNECTION] request SPP disconnection command : FAIL");
                                    SppResult = false;
                                }
                            }else{
                                DLog.v_service(TAG, "[MULTICONNECTION] Skip SPP disconnection (SPP not Supported)");
                            }
                        }

                        Bundle resBundle = new Bundle();
                        Bundle deviceBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                        resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                        ArrayList<String> typeStrList = new ArrayList<String>();
                        typeStrList.add(BTEvent.ServiceType.ALL.name());
                        resBundle.putStringArrayList("BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST", typeStrList);

                        if ( SppResult ) {
                            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                            DLog.v_service(TAG, "[MULTICONNECTION] multi connection response : SUCCESS");
                        } else {
                            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                            DLog.v_service(TAG, "[MULTICONNECTION] multi connection response : FAIL");
                        }

                        response(resBundle);

                        // Drops any waiting connect for the device once the answer is out, so a
                        // later CONNECTED event does not bring the connect back.
                        if(mWaitingConnectionInfoMap.containsKey(device.getAddress())){
                            removeWaitingConnectionInfo(device.getAddress());
                        }
                    }
                }

                // Drives a connect for ALL in stages chosen from the current state. If SPP is
                // disconnected it requests SPP and sends no response yet. If SPP is connected but
                // no feature-exchange item exists, it requests feature exchange as command 34 and
                // again waits. Only when SPP is up and features are known does it answer SUCCESS.
                // In between, the waiting entry lets the SPP CONNECTED event and the
                // feature-exchange success re-issue command 21.
                private void connectAll(WearableDevice device, CVMessage msg) {
                    DLog.d_service(TAG, "[MULTICONNECTION] connectAll : " + msg.getCmdID() + ", " + device.getAddress());

                    ArrayList<String> supportableServiceList = getConnectionManager().getWearableState().getSupportableServices(device.getAddress());

                    BluetoothDevice bDevice = BluetoothDeviceConverter.convertToBluetoothDevice(device);
                    if(getConnectionManager().getWearableState().isDisconnected(device, BTEvent.ServiceType.SPP)) {

                        //[CMSC] set BR_EDR Connecting Flag
                        DLog.d_service(TAG,"[CMSC] set BR/EDR Connecting Flag to true - Reqeust SPP connection");
                        // The flag goes up before SPP is requested and comes down here if the
                        // request is refused, or in onReceivedEvent when a profile reports
                        // CONNECTED.
                        getConnectionManager().getWearableState().setBREDRConnectingFlag(bDevice, true);

                        ProfileHandler sppHandler = getProfileHandler(BTEvent.ServiceType.SPP.name());
                        if (sppHandler != null) {
                            if(supportableServiceList != null && supportableServiceList.contains(BTEvent.ServiceType.SPP.name())) {
                                if (sppHandler.requestMessage(msg)) {
                                    DLog.v_service(TAG, "[MULTICONNECTION] SPP Connection Request: SUCCESS");
                                } else {
                                    DLog.v_service(TAG, "[CMSC] SPP Connection Request: FAIL");
                                    DLog.d_service(TAG, "[CMSC] unset BR/EDR Connecting Flag - SPP Fail");
                                    getConnectionManager().getWearableState().setBREDRConnectingFlag(bDevice, false);
                                }
                            }else{
                                DLog.v_service(TAG, "[MULTICONNECTION] Skip SPP Connection (SPP not Supported)");
                            }
                        }

                    } else if (getConnectionManager().getWearableState().isConnected(device, BTEvent.ServiceType.SPP) 
                            && !getConnectionManager().getWearableState().isFeatureExchangeItemExisting(device.getAddress())) {

                        // The command 34 bundle carries only the feature-exchange boolean, not the
                        // device.
                        DLog.d_service(TAG, "[MULTICONNECTION][devA] feature exchange needed");
                        Bundle reqBundle = new Bundle();
                        reqBundle.putBoolean("BUNDLE_BOOLEAN_FEATURE_EXCHANGE", true);
                        getConnectionManager().requestCommand(34, reqBundle);

                    } else {

                        // The final stage: the response names ALL and SUCCESS, and it is the only
                        // branch of connectAll that answers the caller.
                        Bundle resBundle = new Bundle();
                        Bundle deviceBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                        resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                        ArrayList<String> typeStrList = new ArrayList<String>();
                        typeStrList.add(BTEvent.ServiceType.ALL.name());
                        resBundle.putStringArrayList("BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST", typeStrList);

                        resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                        DLog.v_service(TAG, "[MULTICONNECTION] multi connection response : SUCCESS");

                        response(resBundle);

                        if(mWaitingConnectionInfoMap.containsKey(device.getAddress())){
                            removeWaitingConnectionInfo(device.getAddress());
                        }

                        // Resetting peer search after the final SUCCESS means the next find-peer
                        // completion for this address sets the flag again from scratch.
                        getConnectionManager().getWearableState().setFindPeerComplete(device.getAddress(), false);

                    }
                }


            });
        }
    }
}
