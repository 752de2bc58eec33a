/*
 * Stand-in for com.samsung.android.sdk.connectionmanager.ScmController, the controller of the vendor
 * connection-manager client SDK. It talks to this app's own connection manager (IConnectionManager):
 * requests go out as CVMessages with a reply Messenger, and the replies and events that come back
 * through that Messenger become the listener calls. Service types, service states, link states and
 * bond states travel as the ordinals of the connection manager's BTEvent enums. Only the members
 * the app calls are here.
 */
package com.samsung.android.sdk.connectionmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.wms.service.connectionmanager.BTEvent;
import com.samsung.android.wms.service.connectionmanager.IConnectionManager;
import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ScmController {

    public interface EventListener {
        void onScanFinished();

        void onServiceStateChanged(ScmWearableDevice device, int serviceType, int state);

        void onLinkStateChanged(ScmWearableDevice device, int state);

        void onDeviceAdded(int type, ScmWearableDevice device);

        void onError(ScmWearableDevice device, int errorCode);

        void onBondStateChanged(ScmWearableDevice device, int state);
    }

    public interface ResponseListener {
        void onStartScan(int result);

        void onStopScan(int result);

        void onDeleteDevice(ScmWearableDevice device, int result);

        void onConnect(ScmWearableDevice device, ArrayList<Integer> serviceList, int result);

        void onDisconnect(ScmWearableDevice device, ArrayList<Integer> serviceList, int result);

        void onCancel(ScmWearableDevice device, ArrayList<Integer> serviceList, int result);
    }

    private static final int MSG_TYPE_REQUEST = 2;
    private static final int CMD_CONNECT = 21;
    private static final int CMD_DISCONNECT = 22;
    private static final int CMD_CANCEL = 36;
    private static final int SYNC_SERVICE_STATE = 274;
    private static final int SYNC_CONNECTED_DEVICES = 277;
    private static final int EVENT_SCAN_FINISHED = 530;
    private static final int EVENT_LINK_STATE = 531;
    private static final int EVENT_SERVICE_STATE = 533;
    private static final int EVENT_BOND_STATE = 534;
    private static final int EVENT_ERROR = 548;

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAIL = 1;
    private static final int ERROR_UNKNOWN = 0;
    private static final int ERROR_SPP_CONNECT_FAILED = 1;

    private static final String KEY_DEVICE = "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE";
    private static final String KEY_SERVICE_TYPE = "BUNDLE_CMKEY_STRING_SERVICETYPE";
    private static final String KEY_SERVICE_STATE = "BUNDLE_CMKEY_STRING_SERVICESTATE";

    private static final AtomicLong sNextMsgId = new AtomicLong(1);

    private final String mCallerId;
    private final IConnectionManager mConnectionManager;
    private final Messenger mReplyMessenger;
    private volatile EventListener mEventListener;
    private volatile ResponseListener mResponseListener;

    ScmController(Context context, IConnectionManager connectionManager) {
        mCallerId = context.getPackageName();
        mConnectionManager = connectionManager;
        mReplyMessenger = new Messenger(new Handler(context.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                data.setClassLoader(CVMessage.class.getClassLoader());
                CVMessage event = data.getParcelable("EVT_MSG_KEY");
                if (event != null) {
                    onEvent(event.getCmdID(), event.getBundle());
                }
                CVMessage response = data.getParcelable("RES_MSG_KEY");
                if (response != null) {
                    onResponse(response.getCmdID(), response.getBundle());
                }
                return true;
            }
        }));
        CVMessage subscription = new CVMessage();
        subscription.setMessenger(mReplyMessenger);
        mConnectionManager.subscribeEvent(mCallerId, subscription);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setResponseListener(ResponseListener listener) {
        mResponseListener = listener;
    }

    public boolean connect(ScmWearableDevice device) {
        return requestAsync(CMD_CONNECT, device);
    }

    public boolean disconnect(ScmWearableDevice device) {
        return requestAsync(CMD_DISCONNECT, device);
    }

    public boolean cancel(ScmWearableDevice device) {
        return requestAsync(CMD_CANCEL, device);
    }

    /** Devices connected on the given service type (a BTEvent.ServiceType ordinal). */
    public ArrayList<ScmWearableDevice> getConnectedDeviceList(int serviceType) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVICE_TYPE, serviceTypeName(serviceType));
        Bundle result = requestSync(SYNC_CONNECTED_DEVICES, bundle);
        ArrayList<ScmWearableDevice> devices = new ArrayList<ScmWearableDevice>();
        ArrayList<Bundle> items = result == null ? null
                : result.<Bundle>getParcelableArrayList("BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST");
        if (items != null) {
            for (Bundle item : items) {
                ScmWearableDevice device = ScmWearableDevice.fromItemBundle(item);
                if (device != null) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    /** The device's state on a service type, as a BTEvent.ServiceState ordinal. */
    public int getServiceState(ScmWearableDevice device, int serviceType) {
        if (device == null) {
            return BTEvent.ServiceState.UNKNOWN.ordinal();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DEVICE, BluetoothDeviceConverter.convertToItemBundle(device.getBTAddress()));
        bundle.putString(KEY_SERVICE_TYPE, serviceTypeName(serviceType));
        Bundle result = requestSync(SYNC_SERVICE_STATE, bundle);
        int state = ordinalOf(BTEvent.ServiceState.class,
                result == null ? null : result.getString(KEY_SERVICE_STATE));
        return state < 0 ? BTEvent.ServiceState.UNKNOWN.ordinal() : state;
    }

    private boolean requestAsync(int command, ScmWearableDevice device) {
        if (device == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DEVICE, BluetoothDeviceConverter.convertToItemBundle(device.getBTAddress()));
        bundle.putString(KEY_SERVICE_TYPE, BTEvent.ServiceType.ALL.name());
        CVMessage request = new CVMessage(MSG_TYPE_REQUEST, command, bundle);
        request.setMsgID(sNextMsgId.getAndIncrement());
        request.setMessenger(mReplyMessenger);
        return mConnectionManager.requestAsync(mCallerId, request);
    }

    private Bundle requestSync(int command, Bundle bundle) {
        CVMessage request = new CVMessage(MSG_TYPE_REQUEST, command, bundle);
        request.setMsgID(sNextMsgId.getAndIncrement());
        CVMessage reply = mConnectionManager.requestSync(mCallerId, request);
        return reply == null ? null : reply.getBundle();
    }

    private void onEvent(int eventId, Bundle bundle) {
        EventListener listener = mEventListener;
        if (listener == null) {
            return;
        }
        if (eventId == EVENT_SCAN_FINISHED) {
            listener.onScanFinished();
            return;
        }
        ScmWearableDevice device = bundle == null ? null
                : ScmWearableDevice.fromItemBundle((Bundle) bundle.getParcelable(KEY_DEVICE));
        if (device == null) {
            return;
        }
        switch (eventId) {
            case EVENT_SERVICE_STATE:
                listener.onServiceStateChanged(device,
                        ordinalOf(BTEvent.ServiceType.class, bundle.getString(KEY_SERVICE_TYPE)),
                        ordinalOf(BTEvent.ServiceState.class, bundle.getString(KEY_SERVICE_STATE)));
                break;
            case EVENT_LINK_STATE:
                listener.onLinkStateChanged(device, ordinalOf(BTEvent.ServiceState.class,
                        bundle.getString("BUNDLE_CMKEY_STRING_LINKSTATE")));
                break;
            case EVENT_BOND_STATE:
                listener.onBondStateChanged(device, ordinalOf(BTEvent.BondState.class,
                        bundle.getString("BUNDLE_CMKEY_STRING_BONDSTATE")));
                break;
            case EVENT_ERROR:
                listener.onError(device,
                        "SPP_CONNECT_FAILED".equals(bundle.getString("BUNDLE_CMKEY_STRING_ERRORCODE"))
                                ? ERROR_SPP_CONNECT_FAILED : ERROR_UNKNOWN);
                break;
            default:
                break;
        }
    }

    private void onResponse(int command, Bundle bundle) {
        ResponseListener listener = mResponseListener;
        if (listener == null || bundle == null) {
            return;
        }
        ScmWearableDevice device = ScmWearableDevice.fromItemBundle((Bundle) bundle.getParcelable(KEY_DEVICE));
        ArrayList<Integer> services = new ArrayList<Integer>();
        ArrayList<String> names = bundle.getStringArrayList("BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST");
        if (names != null) {
            for (String name : names) {
                services.add(ordinalOf(BTEvent.ServiceType.class, name));
            }
        }
        int result = "SUCCESS".equals(bundle.getString("BUNDLE_CMKEY_STRING_ERRORTYPE"))
                ? RESULT_SUCCESS : RESULT_FAIL;
        switch (command) {
            case CMD_CONNECT:
                listener.onConnect(device, services, result);
                break;
            case CMD_DISCONNECT:
                listener.onDisconnect(device, services, result);
                break;
            case CMD_CANCEL:
                listener.onCancel(device, services, result);
                break;
            default:
                break;
        }
    }

    private static String serviceTypeName(int serviceType) {
        BTEvent.ServiceType[] types = BTEvent.ServiceType.values();
        return (serviceType >= 0 && serviceType < types.length ? types[serviceType]
                : BTEvent.ServiceType.ALL).name();
    }

    /** The ordinal of the named constant, or -1 for a missing or unknown name. */
    private static <E extends Enum<E>> int ordinalOf(Class<E> type, String name) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant.ordinal();
            }
        }
        return -1;
    }
}
