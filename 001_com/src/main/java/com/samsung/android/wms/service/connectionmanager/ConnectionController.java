/*
 * Coordinates Bluetooth bonding, service discovery and auto-connection for wearable devices on
 * behalf of ConnectionManager. Bluetooth events arrive through onReceivedEvent from the
 * BTEventHandler this controller registers with. Each event is first republished to subscribers,
 * then turned into wearable-state updates or into commands sent back through requestCommand.
 * Commands reach ConnectionControlWorker, which runs them on ConnectionManager.excutor and
 * dispatches by ID to pairing, unpairing, recovery or auto-connect handling. The auto-connect
 * handler is shared state: it is created lazily from the API level and a maker check, and read or
 * replaced by stopAutoConnection, removeAutoConnecter and requestAutoConnect, while connection
 * requests after bonding or discovery go through one delayed task so that bursts collapse into a
 * single request.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothUuid;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;

import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.policy.PolicyDecision;
import com.sec.android.service.connectionmanager.recovery.ReConnectHandler;
import com.sec.android.service.connectionmanager.recovery.RecoveryHandler;
import com.sec.android.service.connectionmanager.recovery.SamsungBLESdkAutoConnectHandler;
import com.sec.android.service.connectionmanager.recovery.SmLEAutoConnectHandler;
import com.sec.android.service.connectionmanager.recovery.StandardAutoConnectHandler;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionController extends ControlMessageHandler implements ControlCallback {

    private static String TAG = "ConnectionController";

    //FOR SERVICE DISCOVERY
    private static String SESSION_MANAGER_UUID = "9c86c750-870d-11e3-baa7-0800200c9a66";
    /**
     * Source of Bluetooth events and of the GATT callbacks handed to the LE auto-connect handlers;
     * taken from ConnectionManager in the constructor and used without a null check.
     */
    private BTEventHandler mBtEventHandler = null;
    /**
     * Set true when the adapter reports STATE_OFF and false on STATE_ON in onReceivedEvent; read
     * through isSetRecoveryFlag.
     */
    private boolean RecoveryFlag = false;

    /**
     * Auto-connect handler shared by every device; null until initialize or requestAutoConnect
     * creates one, and set back to null by removeAutoConnecter. Which subclass it holds depends on
     * the API level and the maker check.
     */
    private RecoveryHandler mAutoConnecter = null;
    /**
     * Reconnection handler, obtained once in the constructor; command 24 is forwarded to it and
     * isRetryRecoveried asks it.
     */
    private RecoveryHandler mRecoveryHandler = null;
    private PolicyDecision mPolicyDecision = null;
    private ConnectionManager mConntionManager = null;
    /**
     * Bound to the looper of the thread that constructs this controller; only
     * mAutoConnectionRunner is posted to it, so removeCallbacks on it cancels any pending restart.
     */
    private final Handler mAutoConnectionHandler = new Handler();
    /**
     * Gates requestAutoConnect; while false, requestAutoConnect calls checkAutoConnecter again
     * before deciding.
     */
    private boolean mIsAutoConnectionEnable = false;

    /**
     * Runs on ConnectionManager's main looper and carries mConnectionRequestTask, the single
     * delayed waiting-connection request.
     */
    private Handler mConnectionRequestHandler = null;
    private ConnectionReqeustTask mConnectionRequestTask = null;


    /**
     * ConnectionManager must already hold a BTEventHandler and a DataExchanger, since both are
     * used here and in initialize without null checks.
     */
    public ConnectionController(ConnectionManager cm) {
    	super(cm);

    	mConntionManager = cm;
		mBtEventHandler = getConnectionManager().getBTEventHandler();
		mBtEventHandler.registerCallback(this, "CONNECTIONCONTROLLER");
		mPolicyDecision = PolicyDecision.getInstance();
		mRecoveryHandler = ReConnectHandler.getInstance(mConntionManager);

        mConnectionRequestHandler = new Handler(ConnectionManager.getCMMainLooper());
        mConnectionRequestTask = new ConnectionReqeustTask();

		initialize();

	}

	/**
	 * Posted by restartAutoConnection with a 1000 ms delay; stopAutoConnection and
	 * cancelAutoConnectionRunner remove it before it fires.
	 */
	Runnable mAutoConnectionRunner = new Runnable(){
		@Override
		public void run(){
		postedAutoConnection();
		}
	};

	/**
	 * True when ConnectionManager's company name equals Build.MANUFACTURER; it decides the
	 * auto-connect handler kind and which branch the Bluetooth off/on handling in onReceivedEvent
	 * takes.
	 */
	private boolean mIsSamsungDevice = false;
	/**
	 * Sets the enable flag and maker flag, then creates the auto-connect handler eagerly only when
	 * the maker matches and the API level is exactly 17. It seeds wearable state from the adapter
	 * and finally subscribes to data-exchange events; on other devices mAutoConnecter stays null
	 * until the first auto-connect command.
	 */
	private void initialize(){

		mIsAutoConnectionEnable = (checkAutoConnecter()) ? true: false;
        mIsSamsungDevice = (getConnectionManager().getCompanyName().equals(Build.MANUFACTURER))?true:false;
		if (mIsSamsungDevice && Build.VERSION.SDK_INT == 17){
            DLog.d_service(TAG,  "[CMAC] auto connection support by SamsungBLESdkAutoConnectHandler..");
            mAutoConnecter = SamsungBLESdkAutoConnectHandler.getInstance(mConntionManager, mBtEventHandler.getSamsungGattCallback());
        }
		initWearableState();

		DataExchanger de = getConnectionManager().getDataExchanger();
        de.addEventListener(mDataExchangeEventListener);
	}

    /**
     * Only the auto-connect handler is terminated here; the reconnection handler and the
     * data-exchange listener are left as they are.
     */
    public void terminate() {
        if (mAutoConnecter != null){
            mAutoConnecter.terminate();
        }
    }

	/**
	 * Bonded addresses are loaded before supportable services are computed;
	 * updateSupportableServices walks the wearable state's bonded list, not the adapter's.
	 */
	private void initWearableState() {
	    DLog.d_service(TAG,  "init ConnectionController... ");
		updateBondedDevices();
		updateSupportableServices();
	}

	/**
	 * For each device that wearable state lists as bonded, converts it to a BluetoothDevice and
	 * records its services from cached UUIDs through setServiceDiscovery.
	 */
	private void updateSupportableServices() {
		DLog.d_service(TAG,  "Update Supportable Services...");
		WearableState wearableState = mConntionManager.getWearableState();
		CopyOnWriteArrayList<WearableDevice> devicelist = wearableState.getBondedDevices();
		for(WearableDevice wDevice : devicelist){
			BluetoothDevice bDevice = BluetoothDeviceConverter.convertToBluetoothDevice(wDevice);
			setServiceDiscovery(bDevice);
		}

	}

	/**
	 * Copies every address the adapter reports as bonded into wearable state. It only adds, so
	 * addresses already stored that the adapter no longer bonds are not removed here. Also called
	 * after a failed createBond in requestPairing.
	 */
	private void updateBondedDevices(){
		DLog.d_service(TAG,  "update Bonded Devices...");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    	Set<BluetoothDevice> bondedDeviceList = adapter.getBondedDevices();
    	if(bondedDeviceList == null){
    	    DLog.d_service(TAG,  "bondedDeviceList is null");
    	}else{
    		for(BluetoothDevice device : bondedDeviceList){
    		    DLog.d_service(TAG,  "adapter bonded device: " + device.getAddress());
    		    getConnectionManager().getWearableState().addAdapterBondedDevice(device.getAddress());
    		}
    	}

	}

	/**
	 * Supplies the worker that ControlMessageHandler uses for commands, so every command for this
	 * controller goes through ConnectionControlWorker.work.
	 */
	@Override
	protected ControlMessageHandler.Worker createWorker() {
		return new ConnectionControlWorker();
	}

	/**
	 * Delegates to the DataExchanger; the listener registered in initialize only logs the events
	 * it receives.
	 */
	private void doFeatureExchange() {
		DataExchanger de = getConnectionManager().getDataExchanger();
		de.doFeatureExchange();
	}

	/**
	 * Called for command 33; the body is empty, so that command does nothing beyond its log line.
	 */
	private void doFindPeer() {

	}

	/**
	 * Calls BluetoothDevice.createBond by reflection, looked up with getMethod as a public
	 * no-argument method. Returns true only when the call yields Boolean true. A null result or
	 * any exception (missing method, access, or one thrown inside) gives false and is logged,
	 * never rethrown.
	 */
	private boolean createBond(BluetoothDevice device){
		boolean result = false;
		try{
		    DLog.d_service(TAG,  "Create Bond...");
		    Boolean returnValue;
			returnValue = (Boolean)device.getClass().getMethod("createBond").invoke(device);
			if (returnValue == null) {
			    DLog.w_service(TAG,  "[MULTICONNECTION] createBond() returns null!!");
			} else {
			    result = returnValue;
			}
		}catch (Exception e){
		    DLog.w_service(TAG,  e.getMessage());
		}
		return result;
	}

	/**
	 * Same reflective pattern as createBond, for removeBond; requestUnpairing maps true to SUCCESS
	 * and false to FAIL.
	 */
	private boolean removeBond(BluetoothDevice device){
		boolean result = false;
		try{
		    DLog.d_service(TAG,  "Remove Bond...");
		    Boolean returnValue;
			returnValue = (Boolean)device.getClass().getMethod("removeBond").invoke(device);
			if (returnValue == null) {
			    DLog.w_service(TAG,  "[MULTICONNECTION] removeBond() returns null!!");
			} else {
			    result = returnValue;
			}
		}catch (Exception e){
		    DLog.w_service(TAG,  e.getMessage());
		}
		return result;
	}

	/**
	 * Every event reaching onReceivedEvent is republished here first, before this controller acts
	 * on it.
	 */
	private void notify2Subscriber(int event, Bundle bundle){
		getConnectionManager().publishEvent(event, bundle);
	}

	/**
	 * Uses the UUIDs the device already reports through getUuids, so no new fetch is started. Only
	 * the session manager UUID is checked: if present, SPP is the one service recorded for the
	 * address in wearable state, otherwise nothing is recorded. A null device or a null UUID array
	 * returns silently, and an empty array only logs.
	 */
	private void setServiceDiscovery(BluetoothDevice device){

		if(device != null){
		    ArrayList<String> services = new ArrayList<String>();
            ParcelUuid[] uuids = device.getUuids();
            if(uuids != null){
                DLog.d_service(TAG,  "[SDP] Device address: " + device.getAddress());
                DLog.d_service(TAG,  "[SDP] Number of Uuids: " + uuids.length);
                if(uuids.length > 0){
                    //SESSION_MANAGER
                    if(BluetoothUuid.containsAnyUuid(uuids, new ParcelUuid[] {ParcelUuid.fromString(SESSION_MANAGER_UUID)})){
                        DLog.d_service(TAG,  "[SDP] SAP supported");
                        String serviceName = BTEvent.ServiceType.SPP.name();
                        services.add(serviceName);

                    }else{
                        DLog.w_service(TAG,  "[SDP] SAP not supported");
                    }

                    // The list can hold at most SPP here, so this branch runs exactly when the
                    // session manager UUID matched.
                    if(services.size() > 0){
                        String address = device.getAddress();
                        getConnectionManager().getWearableState().addSupportableServices(address, services);
                    }else{
                        DLog.w_service(TAG,  "[SDP] HFP & SAP not supported");
                    }

                }else{
                    DLog.w_service(TAG,  "[SDP] No supportable services");
                }
            }//end of if(uuids != null)
		}//end of if(device != null)
	}

	//[MULTICONNECTION] check the requested device
	private void reqeustWaitingConnectionTask(Bundle bundle) {

        // Schedules the waiting-connection request 500 ms later, but only for a device the
        // application asked for, as listed in wearable state's requested list. Any pending task is
        // removed first and the shared task takes the new bundle, so calls within 500 ms collapse
        // into one. For example, a bonded event at t=0 and a UUID-fetch event at t=200 ms give a
        // single request at t=700 ms carrying the second bundle. The outer bundle must be
        // non-null.
        DLog.d_service(TAG,  "reqeustWaitingConnectionTask()");
	    Bundle deviceBundle = (Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
        WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(deviceBundle);
        if (wDevice == null) {
            DLog.w_service(TAG,  "wDevice is null!");
        } else if (!getConnectionManager().getWearableState().isRequestedDeviceList(wDevice.getAddress())) {
            DLog.w_service(TAG,  "No requested device by Application");
        } else {
            mConnectionRequestHandler.removeCallbacks(mConnectionRequestTask);
            mConnectionRequestTask.setBundle(bundle);
            mConnectionRequestHandler.postDelayed(mConnectionRequestTask, 500);
        }
    }

	/**
	 * Each event ID is tested in its own if block, not else-if, so an ID with several blocks (537,
	 * 531) runs them all in source order. Several blocks read intent extras without null checks,
	 * so those events need a non-null intent. deviceBundle and bDevice are derived once, up front,
	 * from the bundle's wearable-device entry and may be null.
	 */
	@Override
	public void onReceivedEvent(int event, Bundle bundle, Intent intent) {
	    DLog.d_service(TAG,  "onReceivedEvent()");
		notify2Subscriber(event, bundle);
		BluetoothDevice bDevice = null;
		Bundle deviceBundle = null;
		if(bundle != null){
			deviceBundle = (Bundle)bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
		}
		if(deviceBundle != null){
			bDevice = BluetoothDeviceConverter.convertToBluetoothDevice(deviceBundle);
		}

		// bonding event & service discovery start & auto connect
		if(event == 534){
			if(bundle != null){
				String state = bundle.getString("BUNDLE_CMKEY_STRING_BONDSTATE");
				// This reads the current bond state (EXTRA_BOND_STATE); the previous state is read
				// separately below.
				int prevBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				// On a drop to BOND_NONE any running auto-connect for the device is stopped. Only
				// a BONDED to NONE transition also removes the address from the adapter-bonded
				// set, so a failed bonding attempt (BONDING to NONE) leaves that set alone.
				if(prevBondState == BluetoothDevice.BOND_NONE){
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
					if (previousBondState == BluetoothDevice.BOND_BONDED) {

						DLog.d_service(TAG,  "[CMAC] ACTION_BOND_STATE_CHANGED : BOND_BONDED -> BOND_NONE");
						stopAutoConnection(device);
						getConnectionManager().getWearableState().removeAdapterBondedDevice(device.getAddress());

					} else {
						stopAutoConnection(device);
					}
				}

				// A BONDED state string records the address as adapter-bonded and then reads its
				// cached UUIDs. The address comes from the intent's EXTRA_DEVICE, while discovery
				// uses bDevice from the bundle.
				if(state != null){
					if(state.equals("BONDED")){
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						getConnectionManager().getWearableState().addAdapterBondedDevice(device.getAddress());

						DLog.d_service(TAG,  "[SDP] setServiceDiscovery after BONDING");
					    DLog.d_service(TAG,  "[SDP] intent action: " + intent.getAction());
					    setServiceDiscovery(bDevice);
					}
				}

				//[jdub] After BONDED, removeFeatureExchangeItem()
				if(state != null){
					// The stored feature-exchange item for the address is dropped both when
					// bonding completes here and when the bond is removed in the NONE block below.
					if(state.equals("BONDED") && bDevice != null){
					    DLog.d_service(TAG,  "[jdub] BONDED, removeFeatureExchangeItem()");
						getConnectionManager().getWearableState().removeFeatureExchangeItem(bDevice.getAddress());
					}
				}

			//request after bonded
				if(state != null){
					// Runs after the service-discovery step above, so SPP support may already be
					// recorded when the waiting connection is scheduled; the task itself fires 500
					// ms later.
					if(state.equals("BONDED")){
						DLog.d_service(TAG,  "[MULTICONNECTION] Request Connection after Bonded!");
						reqeustWaitingConnectionTask(bundle);
					}
				}

			//check the bonded complete
				if(state != null){
			  		// While bonding is in progress the address is taken out of the adapter-bonded
			  		// set; it is added back only when BONDED arrives.
			  		if(state.equals("BONDING")){
					  	DLog.d_service(TAG,  "[MULTICONNECTION] Request Connection after Bonding!");
					  	if(bDevice != null){
							DLog.d_service(TAG,  "[MULTICONNECTION] Request Connection after Bonding! addr " + bDevice.getAddress());
							getConnectionManager().getWearableState().removeAdapterBondedDevice(bDevice.getAddress());
						}
					}
				}

				//[jdub] After UNBONDED, removeFeatureExchangeItem()
				if(state != null && bDevice != null){
					if(state.equals("NONE")){
					    DLog.d_service(TAG,  "[jdub] UNBONDED, removeFeatureExchangeItem()");
					    if (getConnectionManager().getWearableState().removeFeatureExchangeItem(bDevice.getAddress())) {
					        DLog.d_service(TAG,  "FeatureExchangeItem removed!");
					    }else {
					        DLog.d_service(TAG,  "removeFeatureExchangeItem() - FAIL");
					    }
					}
				}
			}
		}

		// service discovery
		if(event == 549){
		    // Acts only when wearable state already treats the bundle's device as bonded. Then the
		    // refreshed UUIDs are recorded and, if the adapter is enabled, a waiting connection is
		    // scheduled. Unbonded devices are skipped here, and the BONDED path of the bond-state
		    // block performs discovery for them instead.
		    boolean skipCondition = false;
		    if(deviceBundle != null){
		        WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(deviceBundle);
		        if (wDevice != null) {
		            skipCondition = getConnectionManager().getWearableState().isBonded(wDevice);
		        }
		    }
			if(bundle != null && bDevice != null && skipCondition){
				DLog.d_service(TAG,  "[MULTICONNECTION] setServiceDiscovery after FETCH UUID");
				setServiceDiscovery(bDevice);
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if(adapter.isEnabled()){
                    DLog.d_service(TAG,  "[MULTICONNECTION] Request Connection after SERVICE DISCOVERY");
                    reqeustWaitingConnectionTask(bundle);
                }else{
                    DLog.w_service(TAG,  "[MULTICONNECTION] bt is not enabled!");
                }
			} else {
			    DLog.d_service(TAG,  "[MULTICONNECTION] skip setServiceDiscovery because not enough condition.!");
			}
		}

		// auto connect start ACTION_ACL_CONNECTED
		if(event == 536){

			// Starts the auto-connect sequence for the device from the intent, at the step that
			// waits for the GATT service binding. Command 23 is the ID ConnectionControlWorker
			// dispatches to requestAutoConnect.
			Bundle request = new Bundle();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(device);
			request.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
			request.putString("AUTO_CONNECTION_STRING_STEP", "MSG_WAIT_FOR_CM_GATTSERVICE_BINDING");
			getConnectionManager().requestCommand(23, request);

		}

		// reset wearable state when bluetooth is turned off
		if(event == 537){
			// On STATE_OFF every bonded wearable is marked DISCONNECTED for all service types and
			// pending waiting-connection info is cleared, before the auto-connect handling in the
			// next 537 block.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if(state == BluetoothAdapter.STATE_OFF){
				DLog.v_service(TAG,  "[WS] resetWearableState()...");

				CopyOnWriteArrayList<WearableDevice> devices = getConnectionManager().getWearableState().getBondedDevices();
				for(WearableDevice device : devices){
				    DLog.v_service(TAG,  "[WS] Reset Wearable State(DISCONNECTED) - "+ device.getAddress());
					getConnectionManager().getWearableState().setConnectedState(device, BTEvent.ServiceType.ALL, BTEvent.ServiceState.DISCONNECTED);
				}
				getConnectionManager().getServiceController().clearWaitingConnectionInfo();
			}
		}
		if(event == 537){
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			// TURNING_OFF stops auto-connect for every last-connected address. STATE_OFF makes the
			// same stop call again and then sets the recovery flag.
			if(state == BluetoothAdapter.STATE_TURNING_OFF){
			    DLog.d_service(TAG,  "[CMAC] recevie BluetoothAdapter.STATE_TURNING_OFF");
				stopAutoConnectionAll();

			}else if(state == BluetoothAdapter.STATE_OFF){
			    DLog.d_service(TAG,  "[CMAC] recevie BluetoothAdapter.STATE_OFF");
			    DLog.d_service(TAG,  "[CMAC] wait for 500ms");
			    stopAutoConnectionAll();
			    setRecoveryFlag(true);
			    // When the maker does not match, the requested addresses are saved as
			    // last-connected so that postedAutoConnection, scheduled on STATE_ON through
			    // restartAutoConnection, restarts them. When it matches, command 24 asks the
			    // recovery handler to reset its retry count for each requested address, but only
			    // while isRetryRecoveried reports true.
			    if(!mIsSamsungDevice){
			        DLog.d_service(TAG,  "[CMAC OTHER] this device is made by other company");
			        DLog.d_service(TAG,  "[CMAC OTHER] put LastConnectedDeviceAddr for other company");
			        Iterator<String> iter = getConnectionManager().getWearableState().getRequestedDeviceList().iterator();
			        while(iter.hasNext()){
			        String addr = iter.next();
			            if (addr != null){
			                // A false result is only logged; the loop goes on with the remaining
			                // addresses.
			                if(!getConnectionManager().getWearableState().putLastConnectedDeviceAddr(addr)){
    			                DLog.d_service(TAG,  "[CMAC OTHER] it is not put Last Connected Device");
    			            }
			            }
			        }
			    } else {
			        DLog.d_service(TAG,  "[CMAC] this device is made by our company");
			        Iterator<String> iter = getConnectionManager().getWearableState().getRequestedDeviceList().iterator();
			        while(iter.hasNext()){
                    String addr = iter.next();
                        if (addr != null){
                            DLog.d_service(TAG,  "[CMAC] it is not put Last Connected Device - INIT_RECOVERY_RETRY_CNT");
                            if (getConnectionManager().getConnectionController().isRetryRecoveried()) {
                                Bundle bundles = new Bundle();
                                Bundle itemBundles = BluetoothDeviceConverter.convertToItemBundle(addr);
                                bundles.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundles);
                                bundles.putString("RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT");
                                getConnectionManager().requestCommand(24, bundles);
                            }
                        }
			        }
			    }
			    // This handler binds to the calling thread's looper, so this path needs a Looper
			    // thread. The STATE_OFF auto-connect step is sent 500 ms later, after the stop
			    // commands above have already been requested.
			    final Handler mHandler = new Handler();
			    mHandler.postDelayed( new Runnable() {
			      @Override
			      public void run() {
			        Bundle bundle = new Bundle();
			        bundle.putString("AUTO_CONNECTION_STRING_STEP", "ACTION_STATE_CHANGED");
			        bundle.putInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE", BluetoothAdapter.STATE_OFF);
			        getConnectionManager().requestCommand(23, bundle);
			        }
			    }, 500);

			} else if(state == BluetoothAdapter.STATE_ON){
			    DLog.d_service(TAG,  "[CMAC] recevie BluetoothAdapter.STATE_ON");
			    // STATE_ON clears the recovery flag. On non-matching makers auto-connect restarts
			    // from the saved addresses after 1000 ms, and on every device the STATE_ON step is
			    // sent at once.
			    setRecoveryFlag(false);
			    if(!mIsSamsungDevice){
    			    DLog.d_service(TAG,  "[CMAC OTHER] this device is made by other company");
    			    DLog.d_service(TAG,  "[CMAC OTHER] start Auto Connection");
    			    restartAutoConnection();
			    }
			    Bundle bundles = new Bundle();
			    bundles.putString("AUTO_CONNECTION_STRING_STEP", "ACTION_STATE_CHANGED");
			    bundles.putInt("BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE", BluetoothAdapter.STATE_ON);
			    getConnectionManager().requestCommand(23, bundles);

			}
		}
		// Only logs the profile state; nothing else reads it.
		if(event == 544){
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,0);
			DLog.d_service(TAG,  "profile state change, state is " + state);
		}
		if(event == 537){
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			// A second STATE_ON block: every requested address is set DISCONNECTED for all service
			// types and a DISCONNECTED notification is posted for it.
			if(state == BluetoothAdapter.STATE_ON){
				Set<String> devAddrList = getConnectionManager().getWearableState().getRequestedDeviceList();
				DLog.d_service(TAG,  "[WS] Connection all event: BT-ON -> Device state initialized to DISCONNECTED ");
				for(String s : devAddrList){
					WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(s);
					Bundle dBundle = BluetoothDeviceConverter.convertToItemBundle(wDevice);
					getConnectionManager().getWearableState().setConnectedState(wDevice, BTEvent.ServiceType.ALL, BTEvent.ServiceState.DISCONNECTED);

					getConnectionManager().getServiceController().postNotifyEvent(dBundle, BTEvent.ServiceState.DISCONNECTED.name());
				}
			}
		}
		// For a DISCONNECTED link state, the disconnect reason and link type are copied from the
		// intent into an ACL-disconnected auto-connect step. The step is delayed 500 ms when the
		// reason equals RecoveryHandler's remote-disconnect code and 0 ms otherwise. Either way it
		// is posted to the calling thread's looper, so it runs after the synchronous state reset
		// in the next 531 block.
		if(event == 531){
			if(bundle != null && deviceBundle != null){
				if(bundle.getString("BUNDLE_CMKEY_STRING_LINKSTATE").equals("DISCONNECTED")) {
					Bundle request = new Bundle();
					request.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
					request.putString("AUTO_CONNECTION_STRING_STEP", "ACTION_ACL_DISCONNECTED");
					int reason = intent.getIntExtra("android.bluetooth.device.extra.DISCONNECTION_REASON",0);
					int linkType = intent.getIntExtra("android.bluetooth.device.extra.LINKTYPE", 0);
					request.putInt("android.bluetooth.device.extra.DISCONNECTION_REASON", reason);
					request.putInt("android.bluetooth.device.extra.LINKTYPE", linkType);
					DLog.d_service(TAG,  "[CMAC] received link state changed event, reason is " + reason + " linktype is " + linkType);
					long delayTime = 0;
					if (reason == RecoveryHandler.getRemoteDisconnectReasonCode()){
    					DLog.d_service(TAG,  "[CMAC] delayTime is 500ms");
						delayTime = 500;
					}
					final Handler mHandler = new Handler();
					final Bundle Botherrequest = request;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getConnectionManager().requestCommand(23, Botherrequest);
						}
					}, delayTime);
				}
			}
		}
		// Release Remote state When ACL_DISCONNECTED
		if(event == 531){

			// Marks the device DISCONNECTED for all service types and posts the notification
			// synchronously, before the delayed auto-connect step above runs.
			if(bundle != null && deviceBundle != null){
				if(bundle.getString("BUNDLE_CMKEY_STRING_LINKSTATE").equals("DISCONNECTED")) {
					DLog.d_service(TAG,  "[WS] Connection all event: ACL_DISCONNECTED -> Device state initialized to DISCONNECTED ");
					WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(deviceBundle);
					getConnectionManager().getWearableState().setConnectedState(wDevice, BTEvent.ServiceType.ALL, BTEvent.ServiceState.DISCONNECTED);

					getConnectionManager().getServiceController().postNotifyEvent(deviceBundle, BTEvent.ServiceState.DISCONNECTED.name());
				}
			}
		}
		// Both IDs forward the received bundle unchanged as command 23, so the auto-connect step
		// is whatever that bundle already carries.
		if(event == 545){
			if(bundle != null){
				getConnectionManager().requestCommand(23, bundle);
			}
		}
		if(event == 546){
			if(bundle != null){
				getConnectionManager().requestCommand(23, bundle);
			}
		}

	}

	/**
	 * Always cancels the pending restart runner first, which affects every device, not just this
	 * one. A STOP_AUTO_CONNECTION command is sent only when a handler exists and reports this
	 * device as running, so stopping an idle device sends nothing.
	 */
	public void stopAutoConnection(BluetoothDevice device) {

		mAutoConnectionHandler.removeCallbacks(mAutoConnectionRunner);

	    if(device == null){
	         DLog.d_service(TAG,  "[CMAC] stopAutoConnection : device is null");
	    } else {
	        if (mAutoConnecter == null ) {
	            DLog.d_service(TAG,  "[CMAC] stopAutoConnection - mAutoConnecter is null");
	        } else if(isAutoConnectionRunning(device)) {
	            Bundle request = new Bundle();
                Bundle itemBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                request.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                request.putString("AUTO_CONNECTION_STRING_STEP", "STOP_AUTO_CONNECTION");
                getConnectionManager().requestCommand(23, request);

	        }
	    }

	}
	 /**
	  * Cancels the pending restart runner; it is shared by all devices, so any scheduled restart
	  * is dropped.
	  */
	 public void cancelAutoConnectionRunner(BluetoothDevice device) {
	      if (mAutoConnectionHandler != null) {
	        DLog.d_service(TAG,  "[CMAC] cancel AutoConnectionRunner...");
	        mAutoConnectionHandler.removeCallbacks(mAutoConnectionRunner);
	        }
	    }

	/**
	 * Stops auto-connect for each address in wearable state's last-connected set through
	 * stopAutoConnection. It does nothing when there is no handler or the set is empty.
	 */
	public void stopAutoConnectionAll() {
		if (mAutoConnecter == null ) {
            DLog.d_service(TAG,  "[CMAC] stopAutoConnectionAll - mAutoConnecter is null");
        } else{
			Set<String> addrSet = getConnectionManager().getWearableState().getLastConnectedDeviceAddr();
			Iterator<String> AddrIter = addrSet.iterator();

			if(addrSet.isEmpty()){
			    DLog.d_service(TAG,  "[CMAC] stopAutoConnectionAll - addrSet is Empty");
			} else {
				if (AddrIter != null){
					while(AddrIter.hasNext()){
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
						if (device != null) {
                            DLog.d_service(TAG,  "[CMAC] stopAutoConnectionAll - send message for stop auto connect (bt off)");
                            stopAutoConnection(device);
                        }
					}
				}
			}
		}
	}

	/**
	 * False whenever no handler exists, so a missing handler counts as not running.
	 */
	public boolean isAutoConnectionRunning(BluetoothDevice device) {
	    boolean result = false;
	    if(mAutoConnecter == null){
	        DLog.d_service(TAG,  "[CMAC] isAutoConnectionRunning : mAutoConnecter is null");
	    }else{
	        result = mAutoConnecter.isAutoConnectionRunning(device);
	    }
	    return result;

	}
    /**
     * Reports the flag set by the adapter STATE_OFF and STATE_ON handling in onReceivedEvent.
     */
    public boolean isSetRecoveryFlag(){
        DLog.d_service(TAG,  "[CMAC] getChangedBTStateFlag : " + RecoveryFlag);
        return RecoveryFlag;
    }
    private void setRecoveryFlag(boolean flag){
        DLog.d_service(TAG,  "[CMAC] setChangedBTStateFlag : " + flag);
        RecoveryFlag = flag;
    }
    /**
     * False when no reconnection handler exists, otherwise the handler's answer. Consulted on
     * STATE_OFF before asking the handler to reset its retry count.
     */
    public boolean isRetryRecoveried(){
        boolean result = false;
        if(mRecoveryHandler == null){
            DLog.d_service(TAG,  "[CMAC] isAutoConnectionRunning : mRecoveryHandler is null");
        }else{
            result = mRecoveryHandler.isRetryRecoveried();
        }
        return result;
    }
    /**
     * Runs 1000 ms after restartAutoConnection. For each last-connected address it clears the
     * BR/EDR connecting flag, then sends a RESTART_AUTO_CONNECT step as command 23. The addresses
     * come from wearable state, which the STATE_OFF branch fills for non-matching makers.
     */
    private void postedAutoConnection(){
        Set<String> addrSet = getConnectionManager().getWearableState().getLastConnectedDeviceAddr();
        Iterator<String> AddrIter = addrSet.iterator();
        if(addrSet.isEmpty()){
            DLog.d_service(TAG,  "[CMAC] restartAutoConnection - addrSet is Empty");
        } else {
            if (AddrIter != null){
                while(AddrIter.hasNext()){
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
                    if(device != null) {
                        WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(device);
                        getConnectionManager().getWearableState().setBREDRConnectingFlag(BluetoothDeviceConverter.convertToBluetoothDevice(wDevice), false);
                        Bundle bundle = new Bundle();
                        Bundle devBundle = BluetoothDeviceConverter.convertToItemBundle(device);
                        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", devBundle);
                        bundle.putString("AUTO_CONNECTION_STRING_STEP", "RESTART_AUTO_CONNECT");
                        DLog.d_service(TAG,  "[CMAC] requestCommand re start" + device.getAddress());
                        getConnectionManager().requestCommand(23, bundle);
                    }
                }
            }
        }
    }
    /**
     * Each call posts its own run; stopAutoConnection and cancelAutoConnectionRunner remove every
     * pending one.
     */
    public void restartAutoConnection() {
        mAutoConnectionHandler.postDelayed(mAutoConnectionRunner, 1000); //Delay 1000ms
    }

	/**
	 * Closes and drops the handler so that requestAutoConnect picks a new one next time. The
	 * exception is the matching-maker API 17 case, whose handler created in initialize is kept.
	 */
	public void removeAutoConnecter() {
		if (mIsSamsungDevice && Build.VERSION.SDK_INT == 17) {
		    DLog.d_service(TAG,  "[CMAC] skip remove auto connector");

		} else if (mAutoConnecter != null) {

	        mAutoConnecter.close();
	        mAutoConnecter = null;
	        DLog.d_service(TAG,  "[CMAC] mAutoConnecter is set null!");
	    }
	}

	/**
	 * Both branches set true, so the result is true at every API level. It also writes
	 * mIsAutoConnectionEnable itself, besides the assignment at each call site.
	 */
	private boolean checkAutoConnecter(){
		boolean returnValue = false;
		DLog.d_service(TAG,  "[CMAC] auto connection support...android API level is " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT < 17) {
			returnValue = true;
		} else {
			returnValue = true;
		}
		mIsAutoConnectionEnable = returnValue;
		return returnValue;
	}

    /**
     * For each last-connected address, checks host and wearable Bluetooth versions through
     * PolicyDecision. A null version or a missing PolicyDecision returns at once, skipping the
     * remaining addresses. SmLEAutoConnectHandler is assigned only when the module policy for this
     * API level and BLE is ENABLE and the auto-connection policy is LE_NON_STANDARD; otherwise
     * mAutoConnecter is left unchanged.
     */
    private void createConnectionManagerAutoConnecter() {

        if(getConnectionManager().getWearableState() != null){
            Set<String> addresslist = getConnectionManager().getWearableState().getLastConnectedDeviceAddr();

            DLog.d_service(TAG,  "[CMAC] createConnectionManagerAutoConnecter : create AC module");
            for(String address : addresslist){
                String hDeviceBTType = getConnectionManager().getWearableState().getLocalBluetoothVersion();
                String wDeviceBTType = getConnectionManager().getWearableState().getBluetoothVersion(address);
                DLog.d_service(TAG,  "[CMAC] createAutoConnecter : wearable deviceBTType is " + wDeviceBTType);
                DLog.d_service(TAG,  "[CMAC] createAutoConnecter : host deviceBTType is " + hDeviceBTType);
                if (wDeviceBTType == null || hDeviceBTType == null){
                    DLog.d_service(TAG,  "[CMAC] createAutoConnecter : BT version is null (" + hDeviceBTType + ", " + wDeviceBTType + ")");
                    return;
                }

                if (mPolicyDecision == null) {
                    DLog.d_service(TAG,  "[CMAC] createAutoConnecter : mPolicyDecision is null");
                    return;
                }
                String modPolicyResult = mPolicyDecision.getPolicy(Build.VERSION.SDK_INT, "BLE", "MODULE_POLICY");
                String acPolicyResult = mPolicyDecision.getPolicy(hDeviceBTType, wDeviceBTType, "AUTO_CONNECTION_POLICY");
                DLog.d_service(TAG,  "[CMAC] createAutoConnecter : mPolicyDecision - " + modPolicyResult);
                if (modPolicyResult != null && modPolicyResult.equals("ENABLE")) {
                    DLog.d_service(TAG,  "[CMAC] createAutoConnecter : mPolicyDecision - " + acPolicyResult);
                    if (acPolicyResult != null && acPolicyResult.equals("LE_NON_STANDARD")) {
                        if (mBtEventHandler != null && mConntionManager != null) {
                          DLog.d_service(TAG, "CM BLE Auto-Connecter is created");

                            mAutoConnecter = SmLEAutoConnectHandler.getInstance(mConntionManager, mBtEventHandler.getGattCallback());

                        }
                    } else {
                        DLog.d_service(TAG,  "[CMAC] createAutoConnecter : AC PolicyResult is not suitable");
                    }
                } else {
                    DLog.d_service(TAG,  "[CMAC] createAutoConnecter : SmLEAutoConnectHandler is not created as Policy Result");
                }

            }
        }
    }

    /**
     * Removes the address from the last-connected set, so postedAutoConnection and
     * stopAutoConnectionAll skip it, and from the AC device set if it is there; each failure is
     * only logged.
     */
    public void removeACAddress(String Addr){
        if(Addr == null){
            DLog.d_service(TAG,  "[CMAC] removeACAddress - Addr is null");
        } else {
            DLog.d_service(TAG,  "[CMAC] removeACAddress : removeACDeviceSet and removeLastConnectedDeviceAddr");
            if (!mConntionManager.getWearableState().removeLastConnectedDeviceAddr(Addr)) {
                DLog.d_service(TAG, "[CMAC] FAIL: removeLastConnectedDeviceAddr: " + Addr);
            }
            if (mConntionManager.getWearableState().isContainDeviceSet(Addr)) {
                mConntionManager.getWearableState().removeACDeviceSet(Addr);
            } else {
                DLog.d_service(TAG, "[CMAC] FAIL: removeACDeviceSet: " + Addr);
            }
        }

    }

	/**
	 * Each command is run on ConnectionManager.excutor, off the thread that delivered it, so its
	 * calls into wearable state and the handlers happen on that executor.
	 */
	private class ConnectionControlWorker extends ControlMessageHandler.Worker {


		public ConnectionControlWorker() {
			super();
		}
		@Override
		public void work(final CVMessage message) {

            ConnectionManager.excutor.execute(new Runnable() {
                @Override
                public void run() {

                    // The message bundle is read without a null check. When it holds a
                    // wearable-device entry, the device and its current SPP state are resolved
                    // once for all cases. Without one, device stays null and pairing or unpairing
                    // answer FAIL.
                    Bundle bundle = message.getBundle();
                    Bundle itemBundle = (Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");

                    BluetoothDevice device = null;
                    BTEvent.ServiceState currentstate = null;
                     if(itemBundle != null){
                        device = BluetoothDeviceConverter.convertToBluetoothDevice(itemBundle);
                        WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(itemBundle);
                        currentstate = ConnectionController.this.getConnectionManager().getWearableState().getServiceState(wDevice, BTEvent.ServiceType.SPP);
                        DLog.d_service(TAG,  "[" + (wDevice!=null?wDevice.getAddress():"") + "] device current State: " + currentstate.toString());

                    }

                    // The log lines name the IDs: 34 feature exchange, 33 find peer, 19 pairing,
                    // 20 unpairing, 24 reconnect, 23 auto-connect. Any other ID is ignored.
                    switch(message.getCmdID()){
                    case 34:
                        DLog.d_service(TAG,  "[jdub] CMD_FEATURE_EXCHANGE");
                        doFeatureExchange();
                        break;
                    case 33:
                        DLog.d_service(TAG,  "[jdub] CMD_FIND_PEER");
                        doFindPeer();
                        break;
                    case 19:
                        DLog.d_service(TAG,  "[WS] CMD_PAIRING");
                        requestPairing(device, currentstate, itemBundle);
                        
                        //[MULTICONNECTION]
                        WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(device);
                        if (wDevice != null && getConnectionManager().getWearableState().isBonded(wDevice)) {
                            DLog.d_service(TAG,  "[WS] CMD_PAIRING: the device already bonded!");
                            reqeustWaitingConnectionTask(bundle);
                        }
                        break;

                    case 20:
                        DLog.d_service(TAG,  "[WS] CMD_UNPAIRING");
                        requestUnpairing(device, currentstate, itemBundle);
                        break;
                    case 24:
                        DLog.d_service(TAG,  "CMD_RECONNECT");
                        // Recovery commands are passed through with the whole message bundle,
                        // including its step string.
                        if (mRecoveryHandler != null){
                           mRecoveryHandler.sendCommandMessage(device, bundle);
                        } else {
                            DLog.d_service(TAG,  "[RECOVERY] mRecoveryHandler is null");
                        }
                        break;
                    case 23:
                        requestAutoConnect(device, bundle);
                        break;
                    default:
                        break;
                    }
                }

                // Rechecks the enable flag, then creates the handler on first use. The first
                // matching branch wins: maker match with API exactly 17 gives the handler also
                // created in initialize; API 17 or lower gives StandardAutoConnectHandler; maker
                // match above 17 gives SmLEAutoConnectHandler; anything else gives
                // StandardAutoConnectHandler. For example, a matching device on API 16 gets the
                // standard handler, and so does a non-matching one on API 21. The command is then
                // forwarded with the original bundle.
                private void requestAutoConnect(BluetoothDevice device, Bundle bundle){
	                if(!mIsAutoConnectionEnable){
	                    mIsAutoConnectionEnable = (checkAutoConnecter())? true : false;
	                }
	                if(!mIsAutoConnectionEnable){
	                    DLog.d_service(TAG,  "[CMAC] AutoConnection instance will be NOT created.. mIsAC is " + mIsAutoConnectionEnable);
	                } else {

	                    if (mAutoConnecter == null) {
	                      if (mIsSamsungDevice && Build.VERSION.SDK_INT == 17) {
	                          DLog.d_service(TAG,  "[CMAC] auto connection support by SamsungBLESdkAutoConnectHandler..");
                              mAutoConnecter = SamsungBLESdkAutoConnectHandler.getInstance(mConntionManager, mBtEventHandler.getSamsungGattCallback());
                          } else if (Build.VERSION.SDK_INT <= 17) {
    	                        DLog.d_service(TAG,  "[CMAC] auto connection support by StandardAutoConnectHandler..");
    	                        mAutoConnecter = StandardAutoConnectHandler.getInstance(mConntionManager);
                          } else if (mIsSamsungDevice) {
                              DLog.d_service(TAG,  "[CMAC] auto connection support by SmLEAutoConnectHandler..");
                              mAutoConnecter = SmLEAutoConnectHandler.getInstance(mConntionManager, mBtEventHandler.getGattCallback());
                          } else {
                              DLog.d_service(TAG,  "[CMAC] auto connection support by StandardAutoConnectHandler..");
                              mAutoConnecter = StandardAutoConnectHandler.getInstance(mConntionManager);

                          }
    	                }
	                    if(mAutoConnecter != null) {
	                        mAutoConnecter.sendCommandMessage(device, bundle);
	                    }
	                    else {
	                        DLog.d_service(TAG,  "[CMAC] AutoConnection instance is null");
	                    }
	                }
                }

                // Always answers through response with the wearable-device entry and SUCCESS or
                // FAIL. SUCCESS reflects only removeBond's return value, not the final bond state.
                private void requestUnpairing(BluetoothDevice device, BTEvent.ServiceState currentstate,Bundle itemBundle) {
                    Bundle resBundle = new Bundle();
                    resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                    if(device != null ){
                        if(removeBond(device)){
                            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                        } else {
                            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        }
                        response(resBundle);
                    }else{
                        DLog.w_service(TAG,  "Bluetooth Device is null");
                        resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        response(resBundle);
                    }
                }

                // SUCCESS and a true result mean only that createBond returned true; the bond
                // itself is reported later as BONDED through onReceivedEvent.
                private boolean requestPairing(BluetoothDevice device,
                        BTEvent.ServiceState currentstate, Bundle itemBundle) {
                    boolean result = false;
                    Bundle resBundle = new Bundle();
                    resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                    if(device != null ){
                      // When createBond fails, the adapter bonded list is refreshed, and this
                      // happens before the already-bonded check in CMD_PAIRING. A response is sent
                      // in every case.
                      if(createBond(device)){
                          resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                          response(resBundle);
                          result = true;
                      } else {
                          DLog.w_service(TAG,  "[MULTICONNECTION] create bond fail!! -> update bonded devices");
                          updateBondedDevices();
                          resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                          response(resBundle);
                      }
                    }else{
                        DLog.w_service(TAG,  "Bluetooth Device is null");
                        resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        response(resBundle);
                    }
                    return result;
                }

            });

        }
	}

    /**
     * Registered in initialize, this listener only logs. For eventType 2 the error string must be
     * present, since equals is called on it; for eventType 256 the error code is logged.
     */
    private final DataExchanger.IDataExchangeEventListener mDataExchangeEventListener = new DataExchanger.IDataExchangeEventListener() {

        @Override
        public void onEvent(int eventType, Bundle bundle) {
            DLog.d_service(TAG,  "[jdub] ConnectionController, onEvent() eventType: "+ eventType);

            if (eventType == 2) {
                String errorString = bundle.getString("BUNDLE_CMKEY_STRING_ERRORTYPE");

                if (errorString.equals("SUCCESS")) {
                    // succeed feature exchange
                    DLog.d_service(TAG,  "[FeatureExchange] FeatureExchange is completed");
                }
            } else if (eventType == 256) {
                int errorCode = bundle.getInt("BUNDLE_CMKEY_INT_ERRORCODE");
                DLog.d_service(TAG,  "onEvent(), errorCode = "+ errorCode);
                // session fail
            }
        }

    };

    /**
     * One instance is reused for every request, and setBundle overwrites the previous bundle. Only
     * the latest bundle set before run is delivered to requestWaitingConnection. Resetting and
     * reposting both happen in reqeustWaitingConnectionTask, on the main-looper handler.
     */
    class ConnectionReqeustTask implements Runnable {

        private Bundle bundle = null;

        public void setBundle(Bundle bundle) {

            this.bundle = bundle;
        }

        @Override
        public void run() {
            getConnectionManager().getServiceController().requestWaitingConnection(bundle);
        }

    }
}
