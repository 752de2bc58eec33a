/*
 * Runs as an Android service that starts the connection-management components once Bluetooth is
 * usable and hands them out to clients and to each other. onCreate records the application
 * context, creates the subscriber manager and a start-up receiver, then checks the adapter,
 * polling once a second on the main looper while it is not ready; a start intent carrying STATE_ON
 * can also start setup. initialize builds the data exchanger, policy, Bluetooth event handler,
 * controllers and the two message queues at most once, guarded by mIsCMInitialized, and terminate
 * tears them down. Clients reach the service through its binder: commands go into the dispatcher
 * queue, while events and responses leave through the publisher queue. The static context,
 * instance and looper accessors share one lock.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.wms.util.MethodReflector;
import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.discovery.BluetoothScanner;
import com.sec.android.service.connectionmanager.discovery.LeNBluetoothScanner;
import com.sec.android.service.connectionmanager.discovery.OnlyBluetoothScanner;
import com.sec.android.service.connectionmanager.policy.PolicyDecision;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionManager extends Service implements IConnectionManager {
    private static String TAG = "ConnectionManager";
    private static String companyName = "samsung";
    // executor for async task
    public static ExecutorService excutor = Executors.newCachedThreadPool();

    /**
     * Set in onCreate and again in initialize and never cleared here, so getContext and
     * getCMMainLooper work from onCreate onward.
     */
    private static Context mContext = null;
    /**
     * Set only by initialize and cleared by terminate, so getInstance returns null until Bluetooth
     * setup has actually run.
     */
    private static ConnectionManager mInstance = null;

    private static Object mContextMutex = new Object();

    private static final int MSG_BT_ADAPTER_ENABLE_RETRY = 101;
    /**
     * With the one-second delay used below, this allows about 30 seconds of polling before giving
     * up.
     */
    private static int MAX_RETRY_COUNT = 30;

    /**
     * Gates requestAsync and requestSync and decides whether terminate has components to tear
     * down; nothing shown resets it to false.
     */
    private boolean mIsCMInitialized = false;
    /**
     * Caches the result of verifyRandomLEaddress, so the adapter is queried only until one check
     * reaches a definite answer.
     */
    private boolean mIsRandomLEFlagUpdated = false;
    private boolean mIsRandomLESupported = false;
    private String hostRandomLEAddress = null;

    private WearableState mWearableState = null;
    private MessageDispatcher mMessageDispatcher = null;
    private MessagePublisher mMessagePublisher = null;
    private DiscoveryController mDiscoveryController = null;
    private ConnectionController mConnectionController = null;
    private ServiceController mServiceController = null;
    private BTEventHandler mBTEventHandler = null;
    private SubscriberManager mSubscriberManager = null;
    private PolicyDecision mPolicyDecision = null;
    private DataExchanger mDataExchanger = null;
    private BluetoothManager mBtManager = null;
    /**
     * Counts every attempt, the first one included, so it is 1 after onCreate.
     */
    private int mBtAdapterEnableRetryCount = 0;
    private BluetoothCheckHandler mCheckHandler = null;
    private ServiceLauncher mServiceLauncher = null;

    @Override
    public void onCreate() {
        DLog.d_service(TAG, "[CMINIT] onCreate..");
        // The context must be stored before preInitialize, because getCMMainLooper dereferences it
        // to build the retry handler.
        synchronized (mContextMutex) {
            mContext = getApplicationContext();
        }
        preInitialize();
        startConnectionManager();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.d_service(TAG, "[CMINIT] onStartCommand..");
        if (intent != null) {
            boolean isStateOn = intent.getBooleanExtra("STATE_ON", false);
            // A STATE_ON start starts setup directly; the flag check keeps a repeated intent from
            // rebuilding the components.
            if (isStateOn) {
                if (!mIsCMInitialized) {
                    DLog.d_service(TAG,
                            "[CMINIT] Bluetooth state on intent received. start initialize!");
                    initialize();
                }
            }
        } else {
            // A null intent is swapped for an empty one before being passed to the base class.
            intent = new Intent();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.d_service(TAG, "[CMINIT] onBind..");
        return bindServiceManager(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        DLog.d_service(TAG, "[CMINIT] onRebind..");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DLog.d_service(TAG, "[CMINIT] onUnbind..");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        DLog.d_service(TAG, "[CMINIT] onDestroy..");
        terminate();
        super.onDestroy();
    }

    @TargetApi(18)
    private void startConnectionManager() {
        // Example: onCreate makes the count 1; each retry raises it, and once the 30th attempt
        // still fails, the handler sees 30 < 30 as false and stops.
        mBtAdapterEnableRetryCount++;
        BluetoothAdapter mBtAdapter = null;
        // On API 18 and above the adapter comes from the BluetoothManager system service; older
        // releases use the default adapter.
        if (Build.VERSION.SDK_INT >= 18) {//Build.VERSION_CODES.JELLY_BEAN_MR2
            if (mBtManager == null) {
                mBtManager = (BluetoothManager) getContext()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
            }
            // If the system service is not available yet, the same one-second retry path is used
            // as for a disabled adapter.
            if (mBtManager == null) {
                DLog.v_service(
                        TAG,
                        "[CMINIT] BluetoothManager is not ready, Trying after 1 sec delay, trial count = "
                                + mBtAdapterEnableRetryCount);
                if (mCheckHandler == null) {
                    mCheckHandler = new BluetoothCheckHandler(getCMMainLooper());
                }
                Message msg = mCheckHandler.obtainMessage(MSG_BT_ADAPTER_ENABLE_RETRY);
                mCheckHandler.sendMessageDelayed(msg, 1000);
                return;
            } else {
                mBtAdapter = mBtManager.getAdapter();
            }
        } else {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A null adapter schedules no retry, so after this only a STATE_ON start intent can still
        // start initialize.
        if (mBtAdapter == null) {
            DLog.d_service(TAG, "[CMINIT] BluetoothAdapter is null..");
        } else {
            if (mBtAdapter.isEnabled()) {
                DLog.v_service(TAG, "[CMINIT] BluetoothAdapter is enabled, start initialize!");
                initialize();
            } else {
                DLog.v_service(
                        TAG,
                        "[CMINIT] BluetoothAdapter is not enabled, Trying after 1 sec delay, trial count = "
                                + mBtAdapterEnableRetryCount);
                if (mCheckHandler == null) {
                    mCheckHandler = new BluetoothCheckHandler(getCMMainLooper());
                }
                Message msg = mCheckHandler.obtainMessage(MSG_BT_ADAPTER_ENABLE_RETRY);
                mCheckHandler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    private void preInitialize() {
        // The subscriber manager and receiver exist from onCreate onward, which lets subscriptions
        // work before Bluetooth setup is done.
        mSubscriberManager = new SubscriberManager(this);
        mCheckHandler = new BluetoothCheckHandler(getCMMainLooper());
        mServiceLauncher = new ServiceLauncher();
        // The receiver stays registered only until initialize or terminate runs, which unregisters it.
        mServiceLauncher.registerReceiver(this);
    }

    private void initialize() {
        synchronized (mContextMutex) {
            mContext = getApplicationContext();
            mInstance = this;
        }
        if (mIsCMInitialized) {
            DLog.d_service(TAG, "[CMINIT] Connection manager was already initialized..");
        } else {
            // The receiver is unregistered and the reference cleared here, so terminate finds null
            // and does not unregister it a second time.
            mServiceLauncher.unregisterReceiver(this);
            mServiceLauncher = null;
            // The flag is raised before the components are built, so a nested call to initialize
            // takes the already-initialized branch.
            mIsCMInitialized = true;
            DLog.setVersion(getVersion());
            DLog.v_service(TAG, "[CMINIT] SDK version : " + Build.VERSION.SDK_INT);
            mDataExchanger = new DataExchanger(this);
            mDataExchanger.initialize();
            mWearableState = new WearableState(this);
            boolean enableLeHandler = false;
            mPolicyDecision = PolicyDecision.getInstance();
            loadRulePaser();
            // Enable the LE handler when the BLE module policy allows it
            if (mPolicyDecision != null) {
                // The policy is looked up by SDK level; only the exact value ENABLE turns on the
                // LE handler, and a null result leaves it off.
                String enableBle = mPolicyDecision.getPolicy(Build.VERSION.SDK_INT, "BLE",
                        "MODULE_POLICY");
                if (enableBle != null) {
                    if (enableBle.equals("ENABLE")) {
                        DLog.d_service(TAG, "initialize BTEventHandler policy");
                        enableLeHandler = true;
                    }
                }
            }
            mBTEventHandler = new BTEventHandler(this, enableLeHandler);
            mConnectionController = new ConnectionController(this);
            // If no policy instance is available, the scanner stays null and is passed to the
            // discovery controller that way.
            BluetoothScanner scanner = null;
            if (mPolicyDecision != null) {
                String enableBle = mPolicyDecision.getPolicy(Build.VERSION.SDK_INT, "BLE",
                        "MODULE_POLICY");
                if ("ENABLE".equals(enableBle)) {
                    // The LE scanner needs the scan callback from the Bluetooth event handler,
                    // which is why that handler is created first.
                    scanner = new LeNBluetoothScanner(getCMMainLooper(),
                            mBTEventHandler.getLeScanCallback());
                } else {
                    scanner = new OnlyBluetoothScanner(getCMMainLooper());
                }
            }
            mDiscoveryController = new DiscoveryController(this, scanner);
            mServiceController = new ServiceController(this);
            mMessagePublisher = new MessagePublisher(this);
            mMessageDispatcher = new MessageDispatcher(this);
            // The queues start only after every controller exists, so commands taken from the
            // dispatcher can reach them.
            mMessagePublisher.start();
            mMessageDispatcher.start();
            mConnectionController.restartAutoConnection();
        }
    }

    private void terminate() {
        synchronized (mContextMutex) {
            mInstance = null;
        }
        if (mCheckHandler != null) {
            // Dropping a pending retry keeps the handler from calling startConnectionManager after
            // the service is destroyed.
            mCheckHandler.removeMessages(MSG_BT_ADAPTER_ENABLE_RETRY);
        }
        if (mServiceLauncher != null) {
            mServiceLauncher.unregisterReceiver(this);
            mServiceLauncher = null;
        }
        // These components exist only after initialize, so they are torn down only when the flag
        // is set.
        if (mIsCMInitialized) {
            mDataExchanger.terminate();
            mDataExchanger = null;
            mMessageDispatcher.setStopFlag();
            mMessageDispatcher = null;
            mMessagePublisher.setStopFlag();
            mMessagePublisher = null;
            mWearableState = null;
            mDiscoveryController.terminate();
            mDiscoveryController = null;
            mConnectionController.terminate();
            mConnectionController = null;
            mServiceController.terminate();
            mServiceController = null;
            mBTEventHandler.terminate();
            mBTEventHandler = null;
        }
        // The subscriber manager is always created in preInitialize, so it is released whether or
        // not Bluetooth setup ran.
        mSubscriberManager.terminate();
        mSubscriberManager = null;
        mPolicyDecision = null;
    }

    /**
     * @see "Internal Method"
     */
    private IBinder bindServiceManager(Intent intent) {
        String strAction = intent.getAction();

        IBinder ret = mBinder;
        // An intent with no action gets a null binder, so the client receives no service
        // interface.
        if(strAction == null) {
            DLog.d_service(TAG, "[CMINIT] intent.getAction() == null!");
            ret = null;
        }
        else {
            DLog.d_service(TAG,"[CMINIT] Intent Action Name: " + intent.getAction().toString());
        }

        return ret;
    }

    public class ConnectionManagerBinder extends Binder {
        /**
         * Callers in the same process can cast the binder they receive to this class and call
         * getService to get the running service.
         */
        public IConnectionManager getService(){
            return ConnectionManager.this;
        }
    }

    private final IBinder mBinder = new ConnectionManagerBinder();

    public IBinder asBinder() {
        return mBinder;
    }

    public DiscoveryController getDiscoveryController() {
        return mDiscoveryController;
    }

    public ConnectionController getConnectionController() {
        return mConnectionController;
    }

    public ServiceController getServiceController() {
        return mServiceController;
    }

    public WearableState getWearableState() {
        return mWearableState;
    }

    public BTEventHandler getBTEventHandler() {
        return mBTEventHandler;
    }

    public MessagePublisher getMessagePublisher() {
        return mMessagePublisher;
    }

    public SubscriberManager getSubscriberManager() {
        return mSubscriberManager;
    }

    public DataExchanger getDataExchanger() {
        return mDataExchanger;
    }

    public static Context getContext() {
        synchronized (mContextMutex) {
            return mContext;
        }
    }

    /**
     * Throws if called before onCreate has stored a context; other components use it to create
     * handlers on the main thread.
     */
    public static Looper getCMMainLooper() {
        synchronized (mContextMutex) {
            return mContext.getMainLooper();
        }
    }

    public static ConnectionManager getInstance() {
        synchronized (mContextMutex) {
            return mInstance;
        }
    }

    private void loadRulePaser() {
        if (mPolicyDecision == null) {
            return;
        }
        mPolicyDecision.init(this);
    }

    /**
     * Internal callers send commands this way: message ID -1 and no reply messenger; before
     * initialize or after terminate the dispatcher is null and the command is silently dropped.
     */
    public void requestCommand(int commandId, Bundle bundle) {
        // message type 2: command
        CVMessage requestMessage = new CVMessage(2, commandId, bundle);
        requestMessage.setMsgID(-1);
        requestMessage.setMessenger(null);
        if (mMessageDispatcher != null) {
            DLog.d_service(TAG, "internal request command : " + commandId);
            mMessageDispatcher.putQ(requestMessage);
        }
    }

    /**
     * Events published before initialize or after terminate are dropped, because the publisher
     * only exists between the two.
     */
    public void publishEvent(int eventId, Bundle bundle) {
        // message type 4: event
        CVMessage eventMessage = new CVMessage(4, eventId, bundle);
        if (mMessagePublisher != null) {
            DLog.d_service(TAG, "publishEvent : " + eventId);
            mMessagePublisher.putQ(eventMessage);
        }
    }

    /**
     * @see "Internal Method"
     */
    private boolean requestAsyncCmd(String subscriber, CVMessage command) {
        return mMessageDispatcher.putQ(command);
    }

    /**
     * @see "Internal Method"
     */
    private CVMessage requestSyncCmd(String subscriber, CVMessage command) {
        return mMessageDispatcher.requestSync(command);
    }

    /**
     * @see "Internal Method"
     */
    private boolean requestEventSubscription(String subscriber, CVMessage command) {
        // The subscriber is registered by the messenger carried in the command; the subscriber
        // string is only logged.
        return mSubscriberManager.registerEventSubscriber(command.getMessenger());
    }

    /**
     * @see "Internal Method"
     */
    private void requestEventUnsubscription(String subscriber, CVMessage command) {
        mSubscriberManager.unregisterEventSubscriber(command.getMessenger());
    }

    @Override
    public boolean requestAsync(String subscriber, CVMessage command) {
        DLog.d_service(TAG, "requestAsync : " + subscriber);
        boolean ret = false;
        // Returns false without queueing anything until Bluetooth setup has run.
        if (mIsCMInitialized == false) {
            DLog.d_service(TAG, "[CMINIT] connection manager was not initialized.");
        } else {
            ret =  requestAsyncCmd(subscriber,command);
        }
        return ret;
    }

    @Override
    public CVMessage requestSync(String subscriber, CVMessage command) {
        DLog.d_service(TAG, "requestSync : " + subscriber);
        CVMessage msg = null;
        if(mIsCMInitialized == false) {
            DLog.d_service(TAG, "[CMINIT] connection manager was not initialized.");
            // Callers get an empty CVMessage instead of null before initialization, so they need
            // not check for null.
            msg = new CVMessage();
        }
        else {
            msg = requestSyncCmd(subscriber,command);
        }
        return msg;
    }

    @Override
    public boolean subscribeEvent(String subscriber, CVMessage command) {
        DLog.d_service(TAG, "subscribeEvent : " + subscriber);
        return requestEventSubscription(subscriber,command);
    }

    @Override
    public void unsubscribeEvent(String subscriber, CVMessage command) {
        DLog.d_service(TAG, "unsubscribeEvent : " + subscriber);
        requestEventUnsubscription(subscriber,command);
    }

    /**
     * Always returns the fixed string unknown, which initialize passes to the logger.
     */
    private String getVersion() {
        String version = "unknown";
        return version;
    }

    public String getCompanyName(){
        return companyName;
    }

    class BluetoothCheckHandler extends Handler {
        public BluetoothCheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BT_ADAPTER_ENABLE_RETRY:
                    // Each retry calls startConnectionManager again, which raises the count; once
                    // the limit is reached, polling stops for good.
                    if (mBtAdapterEnableRetryCount < MAX_RETRY_COUNT) {
                        startConnectionManager();
                    } else {
                        DLog.d_service(
                                TAG,
                                "[CMINIT] Failed to Start Connection manager..waiting for Bluetooth enable..");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The check runs lazily on first use and repeats on later calls only if it ended before a
     * definite answer.
     */
    public boolean isRandomLESupported() {
        if(!mIsRandomLEFlagUpdated){
            verifyRandomLEaddress();
        }
        return mIsRandomLESupported;
    }

    public String getHostLEAddress() {
        // Returns null until isRandomLESupported has found a usable address; this getter never
        // starts the check itself.
        return hostRandomLEAddress;
    }

    private void verifyRandomLEaddress() {

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns without setting the cached flag, so the next call tries again.
        if(adapter == null){
            DLog.d_service(TAG," verifyRandomLEaddress : adapter is null");
            return;
        }

        int localBluetoothVersion  = DataBuilder.getLocalBluetoothVersion();

        // 5: Bluetooth 4.1
        if (localBluetoothVersion == DataBuilder.BLUETOOTH_VER_41) {
            DLog.d_service(TAG, " localBluetoothVersion is BLUETOOTH_VER_41 ");
            // The getLEAddress method is looked up and invoked by reflection on the default
            // adapter.
            String address = (String) MethodReflector.invoke(adapter,
                    MethodReflector.getMethod(BluetoothAdapter.class, "getLEAddress"));
            DLog.d_service(TAG, "getLEAddress : random Le address: " + address);

            // A null or empty address also leaves the flag unset, so it is checked again later.
            if (address == null || address.isEmpty()) {
                DLog.d_service(TAG, "random LE adress is not available");
                return;
            }
            // An all-zero address, with or without 0x prefixes, counts as a definite no: the
            // cached result becomes unsupported with no host address.
            if (address.equals("0x00:0x00:0x00:0x00:0x00:0x00")) {
                DLog.d_service(TAG, "random LE adress is - 0x00:0x00:0x00:0x00:0x00:0x00 ");
                hostRandomLEAddress = null;
                mIsRandomLESupported = false;
                mIsRandomLEFlagUpdated = true;
                return;
            }
            if (address.equals("00:00:00:00:00:00")) {
                DLog.d_service(TAG, "random LE adress is - 00:00:00:00:00:00 ");
                hostRandomLEAddress = null;
                mIsRandomLESupported = false;
                mIsRandomLEFlagUpdated = true;
                return;
            }
            // Any other non-empty address is kept as the host LE address and marks random LE as
            // supported.
            mIsRandomLESupported = true;
            hostRandomLEAddress = address;
            mIsRandomLEFlagUpdated = true;

        } else {
            DLog.d_service(TAG, " localBluetoothVersion is not BLUETOOTH_VER_41 , "+ localBluetoothVersion );
            // Any other local Bluetooth version gives a definite no without querying the adapter.
            mIsRandomLESupported = false;
            mIsRandomLEFlagUpdated = true;
        }

    }
}
