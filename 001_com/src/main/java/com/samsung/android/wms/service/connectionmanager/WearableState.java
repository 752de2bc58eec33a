/*
 * Keeps the connection bookkeeping for paired wearable devices, keyed by Bluetooth address string,
 * both in memory and in SharedPreferences. Per-device service states live in mConnectedProfileSet
 * as one four-digit decimal number with one digit per service. setConnectedState writes that
 * number through getCode and updateState, and getServiceState, isConnected and isDisconnected read
 * it back. State changes are accepted only for addresses first added through
 * putRequestedDeviceList, and initialize re-registers every saved connected address that way with
 * all services disconnected. Separate locks guard the profile and device maps, the bonded list,
 * the BR/EDR flag map and the supportable-service lists. Helper parsers read the Appearance and
 * manufacturer-specific fields of BLE advertising data to recognise supported devices.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.SparseIntArray;

import com.samsung.android.wms.service.connectionmanager.BTEvent.ServiceState;
import com.samsung.android.wms.service.connectionmanager.BTEvent.ServiceType;
import com.samsung.android.wms.util.MethodReflector;
import com.sec.android.service.connectionmanager.helper.BluetoothDeviceConverter;
import com.sec.android.service.connectionmanager.recovery.AutoConnectSet;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class mananges multiple wearable device state 
*/

public class WearableState {
	/**
	 * Log tag prefix used by every DLog call in this class.
	 */
	private static String TAG = "[CM]" + WearableState.class.getSimpleName();
	
	/* COD for Specific Wearable Devices */
	private static final int COD_GEAR1 = 704;
	/**
	 * All three class-of-device values are equal, so every appearance that getCOD maps yields the
	 * same class value.
	 */
	private static final int COD_GEAR2 = 704;
	private static final int COD_WINGTIP = 704;

	/* Apperance for Specific Wearable Devices */
	private static final int APPEARANCE_GEAR1 = 64;
	/**
	 * GEAR2 and WINGTIP share one appearance value, so setCODMappingTable ends up with two keys,
	 * not three; the later put for the shared key overwrites the earlier one with an equal value.
	 */
	private static final int APPEARANCE_GEAR2 = 192;
	private static final int APPEARANCE_WINGTIP = 192;
	
	/* Manufacture Data */
	public static final int MANUFACTURE_DATA_LEN = 9;
	/**
	 * AD type byte that marks a manufacturer-specific structure in BLE advertising data; as a Java
	 * byte it is negative, which matches the signed dataType the parsers read.
	 * MANUFACTURE_DATA_LEN is the minimum structure length, counting the type byte, that the
	 * manufacturer parsers accept: 9 leaves eight data bytes, enough for the reads at data offsets
	 * 0 to 6.
	 */
	public static final byte MANUFACTURER_FLAG = (byte) 0xff;
	public static final int COMPANY_ID = 0x75;
	/**
	 * These offsets describe where the device id and purpose sit in the manufacturer data, but
	 * checkDeviceId and checkPurposeType skip literal 4 and 6 bytes rather than reading these
	 * constants.
	 */
	public static final int DEVICE_ID_OFFSET = 0x4;
	public static final int PURPOSE_TYPE_OFFSET = 0x6;
	/**
	 * filterScanRecordforSupportedDevice accepts a record only when the company, device id and
	 * purpose equal COMPANY_ID, B2_DEVICE_ID and ADV_PURPOSE_ID.
	 */
	public static final int B2_DEVICE_ID = 0x1;
	public static final int ADV_PURPOSE_ID = 0x1;

	/* Shared Preferecene keys */
	private static final String PREF_NAME_CONNECTED_WEARABLE = "PREF_NAME_CONNECTED_WEARABLE";
	/**
	 * Key of the set of last connected addresses; the same key name is reused inside the separate
	 * BLE ACS preference file.
	 */
	private static final String PREF_KEY_CONNECTED_WEARABLE = "PREF_KEY_CONNECTED_WEARABLE";
	/**
	 * Holds a single string of the form address/flag, so only the most recently written address
	 * keeps a manual-disconnect marker.
	 */
	private static final String PREF_KEY_MANUAL_DISCONNECT = "PREF_KEY_MANUAL_DISCONNECT";
	private static final String PREF_NAME_CONNECTED_WEARABLE_BLEACS = "PREF_NAME_CONNECTED_WEARABLE_BLEACS";
	/**
	 * Preference file whose keys are device addresses and whose values are the feature strings
	 * stored for that device.
	 */
	private static final String PREF_NAME_DEVICE_FEATURE = "PREF_NAME_DEVICE_FEATURE";
	/**
	 * Separator between address and flag in the manual-disconnect string; an address must not
	 * contain it, or the split in getManualDisconnectFlag yields more than two parts.
	 */
	private static String DELIMITER = "/";

	/* General */
	private final Object mMutex = new Object();
	/**
	 * Address to four-digit state code: the digit at 10^k holds the state ordinal of the service
	 * whose ordinal is k. Every key here also has an entry in mDeviceMap, because
	 * setConnectedState and removeState change both maps together under mMutex.
	 */
	private HashMap<String, Integer> mConnectedProfileSet = null;
	/**
	 * Address to the WearableDevice object last passed to setConnectedState for it;
	 * getConnectedDevices returns these objects.
	 */
	private HashMap<String, WearableDevice> mDeviceMap = null;

	/* Non-Acs Mode */
	private Set<String> mConnectedDeviceSet = null;
	/**
	 * mConnectedDeviceSet and this set are in-memory copies of the persisted last-connected
	 * addresses for two preference files; each put or remove method changes the copy and then
	 * rewrites the whole set.
	 */
	private Set<String> mConnectedDeviceSet_bleAcs = null;

	
	/* ACS Mode */
	private HashMap<String, AutoConnectSet> mMultiACDeviceSet = null;
	

	/**
	 * Addresses whose state updates setConnectedState accepts; filled by putRequestedDeviceList
	 * and cleared only by initialize.
	 */
	private Set<String> mRequestedDeviceList = null;
	
	/**
	 * Bonded addresses without duplicates, guarded by mBondedListMutex rather than mMutex.
	 */
	private ArrayList<String> mBondedDeviceList = null;
	private Object mBondedListMutex = null;
	/**
	 * Per-address BR/EDR connecting flag guarded by mBrEdrConnectionMutex; an address never set
	 * reads as false.
	 */
	HashMap<String, Boolean> mBrEdrConnectionStateMap = new HashMap<String, Boolean>();
	private final Object mBrEdrConnectionMutex = new Object();
	
	/**
	 * Address to the service names found for it, guarded by mSupportServiceListMutex; isConnected
	 * and isDisconnected consult these lists for ServiceType.ALL.
	 */
	private HashMap<String, ArrayList<String>> mSupportableServicesMap = null;
	/**
	 * Maps GATT appearance values to class-of-device values; SparseIntArray returns 0 for a
	 * missing key.
	 */
	private final SparseIntArray mCODMappingTable = new SparseIntArray(3);
	/**
	 * Per-address find-peer completion flag, read and written without a lock.
	 */
	private final HashMap<String, Boolean> mFindPeerMap = new HashMap<String, Boolean>();
	private final Object mSupportServiceListMutex = new Object();
	
	/**
	 * Link feature codes; DUAL equals EDR | LE (1 | 2 = 3), so the values combine as bit flags.
	 */
	public static final int BLUETOOTH_LINK_FEATURE_UNKNOWN = 0;
	public static final int BLUETOOTH_LINK_FEATUREE_LE = 2;
	public static final int BLUETOOTH_LINK_FEATURE_EDR = 1;
	public static final int BLUETOOTH_LINK_FEATURE_DUAL = 3;
	
	/**
	 * A null device or an address never set returns false; the map lookup is repeated so the
	 * Boolean is unboxed only after the null check.
	 */
	public boolean isBREDRConnecting(BluetoothDevice device){
		
		if(device==null){
			DLog.d_service(TAG, "device is null!!");
			return false;
		}
		
		synchronized (mBrEdrConnectionMutex) {
			
			if(mBrEdrConnectionStateMap!=null && mBrEdrConnectionStateMap.get(device.getAddress()) !=null){
				return mBrEdrConnectionStateMap.get(device.getAddress());
			}
		}
		

		
		return false;
		
	}

	/**
	 * Stores the flag for the device address and replaces any earlier value; the map is created
	 * first if absent, so the put cannot hit a null map.
	 */
	public void setBREDRConnectingFlag(BluetoothDevice device, boolean b){
		
		if(device==null){
			DLog.d_service(TAG, "device is null!!");
			return;
		}
		
		if(b){
			DLog.d_service(TAG, "set BR/EDR Connecting Flag");
		}else{
			DLog.d_service(TAG, "unset BR/EDR Connecting Flag");
			
		}
		
		
		synchronized (mBrEdrConnectionMutex) {
			if(mBrEdrConnectionStateMap==null){
				mBrEdrConnectionStateMap = new HashMap<String, Boolean>();
			}
			mBrEdrConnectionStateMap.put(device.getAddress(), b);
		}
		
	}
	
	/**
	 * Every collection is created before initialize runs, because initialize clears them and then
	 * loads saved addresses; initialize reads preferences through ConnectionManager.getContext, so
	 * that context must be available before construction.
	 */
	public WearableState(ConnectionManager cm){
		DLog.d_service(TAG, "Create WearableState");
		
		mConnectedProfileSet = new HashMap<String, Integer>();
		mDeviceMap = new HashMap<String, WearableDevice>();
		mConnectedDeviceSet = new HashSet<String>();
		mConnectedDeviceSet_bleAcs = new HashSet<String>();
		mBondedDeviceList = new ArrayList<String>();
		mMultiACDeviceSet = new HashMap<String, AutoConnectSet>();
		mSupportableServicesMap = new HashMap<String, ArrayList<String>>();
		mRequestedDeviceList = new HashSet<String>();
		
		mBondedListMutex = new Object();
		
		initialize();
	}
	
	/**
	 * Initialize wearable data set in SDK Memory
	 */
	public void initialize(){
		// Resets tracked state to what is persisted; the bonded list, BR/EDR flags, find-peer map
		// and feature preferences are left as they are.
		DLog.d_service(TAG, "[WS] Init WearableState");
		
		synchronized (mMutex) {
			mConnectedProfileSet.clear();
			mDeviceMap.clear();
			mConnectedDeviceSet.clear();
			mConnectedDeviceSet_bleAcs.clear();
			mMultiACDeviceSet.clear();
			mRequestedDeviceList.clear();
			
		}
		synchronized (mSupportServiceListMutex) {
			mSupportableServicesMap.clear();
		}
		// The puts overwrite equal entries, so repeated initialize calls leave the same two
		// entries.
		setCODMappingTable();
		
		/* Read Connected Device List from Shared Preference */
		mConnectedDeviceSet = new HashSet<String>(getLastConnectedDeviceAddr());
		mConnectedDeviceSet_bleAcs = new HashSet<String>(getLastConnectedDeviceAddr_bleAcs());
		
		if (mConnectedDeviceSet == null) {
			DLog.w_service(TAG, "[WS-SP] Nothing to be saved");
		} else {
			DLog.d_service(TAG, "[WS-SP] Number of Saved address: "
					+ mConnectedDeviceSet.size());
			// Each saved address is marked as requested and, through putRequestedDeviceList, given
			// an entry with every service DISCONNECTED, so later setConnectedState calls for it
			// are accepted.
			for (String address : mConnectedDeviceSet) {
				DLog.d_service(TAG, "[WS-SP] set Connected Device: "
						+ address);
				// update the status into HashMap or Hashset
				putRequestedDeviceList(address);
			}
		}
		
	}
	
	/**
	 * Set the device COD mapping table
	 */
	private void setCODMappingTable(){
		mCODMappingTable.put(APPEARANCE_GEAR1, COD_GEAR1);
		mCODMappingTable.put(APPEARANCE_GEAR2, COD_GEAR2);
		mCODMappingTable.put(APPEARANCE_WINGTIP, COD_WINGTIP);
	}
	
	/**
	 * Returns COD mapped to the appearance value
	 *
	 * @param appearance value defined in GATT 
	 */
	public int getCOD(int appearance){
		
		// SparseIntArray.get returns 0 for an unmapped key, so an appearance outside the table
		// yields 0; for example 64 or 192 yield 704, while 128 yields 0.
		Integer res = mCODMappingTable.get(appearance);
		
		if(res == null){
			DLog.w_service(TAG, "No matched COD!");
			return 0;
		}else{
			return res.intValue();
		}
	}
	
	/**
	 * Returns whether the device is Wearble or not
	 * 
	 * @param cod class of bluetooth device 
	 */
	public boolean isWearable(BluetoothClass cod) { 
		
		// True only when the major class is WEARABLE and the full device class is
		// WEARABLE_WRIST_WATCH; a null class returns false. The hash code appears only in log
		// lines.
		DLog.d_service(TAG, "[WEARABLE] isWearable(COD)");
		boolean result = false;
		
		if(cod==null){
			DLog.w_service(TAG, "[WEARABLE] cod is null");
			return result;
		}
			
		int majorDeviceClass = cod.getMajorDeviceClass();
		int deviceClass = cod.getDeviceClass();
		int hashcode = cod.hashCode();		
		
		DLog.d_service(TAG, "[WEARABLE] isWearable() - majorDeviceClass: "
				+ majorDeviceClass);
		DLog.d_service(TAG, "[WEARABLE] isWearable() - deviceClass: "
				+ deviceClass);
		DLog.d_service(TAG, "[WEARABLE] isWearable() - cod hashcode: "
				+ hashcode);
		
		if(majorDeviceClass == BluetoothClass.Device.Major.WEARABLE
				&& deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH ){
			
			DLog.d_service(TAG, "[WEARABLE] " + hashcode 
					+ ": isWearable() - WEARABLE && WEARABLE_WRIST_WATCH");
			result = true;
		}else{
			DLog.d_service(TAG, "[WEARABLE] " + hashcode
					+ ": This is NOT an wearable device");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns whether the device is Wearble or not
	 * 
	 * @param device target bluetooth device
	 * @return whethter the target device is Wearable device or not
	 */
	public boolean isWearableDevice(BluetoothDevice device) {

		// The device must be non-null, since its address is read for the log before anything else;
		// the decision comes from isWearable on the device's Bluetooth class.
		DLog.d_service(TAG, "[WEARABLE] isWearableDevice("
				+ device.getAddress() + ")");

		BluetoothClass cod = device.getBluetoothClass();
		return isWearable(cod);
	}
	
	/**
	 * Checks the appearance type
	 *  
	 * @param scanRecord the advertising data of bluetooth device
	 * @return the appearance type field value
	 */
	public int checkAppearanceType(byte[] scanRecord)
	{
		// Walks AD structures, each a length byte followed by a type byte and length-1 data bytes;
		// scanRecord must be non-null. Returns the first Appearance field (type 0x19) whose length
		// is 3, read little-endian: bytes 03 19 C0 00 give 0xC0 | 0x00 << 8 = 192. Without such a
		// field it returns -1.
		DLog.d_service(TAG, "checkAppearance_Type -- start");
		int currentPos = 0;
		int appearanceVal = -1;
		// The loop needs a length and a type byte ahead. length is a signed byte, so a value above
		// 127 reads as negative and ends the walk, as does one that overruns the array.
		while (currentPos < scanRecord.length  - 2) {
			int length = scanRecord[currentPos++];
			if (length <= 0 || length > scanRecord.length - currentPos) {
				break;
			}
			byte dataType = scanRecord[currentPos++];
			switch (dataType) {
			case 0x19:
				if (length == 3) {
					appearanceVal = scanRecord[currentPos++] & 0xFF;
					appearanceVal |= (scanRecord[currentPos++] & 0xFF) << 8;
					DLog.d_service(TAG,"appearance packet tpye is present  value : "+ appearanceVal);
					return appearanceVal;
				}
				// An Appearance field of another length is skipped like any structure: the type
				// byte was already consumed, so length-1 bytes remain.
				currentPos += (length - 1);
				break;
			default:
				currentPos += length - 1;
				break;
			}
		}
		DLog.d_service(TAG, "checkAppearance_Type -- end");
		return -1;
	}

	/**
	 * Filterings adv data
	 *  
	 * @param scanRecord the advertising data of bluetooth device
	 * @return whether the proper vaule is exist or not
	 */
	/*package*/  boolean filterScanRecordforSupportedDevice(byte[] scanRecord)
	{
		// Each of the three parsers rescans the record from the start and stops at the first
		// manufacturer-specific structure of length 9 or more, so all three read the same
		// structure. The result is true only when none returns -1 and all three equal the expected
		// constants.
		DLog.d_service(TAG, "filterScanRecordforSupportedDevice -- start");		
		boolean result = false;
		int company = checkCompanyType(scanRecord);

		if (company != -1) {
			int deviceTypeVal = checkDeviceId(scanRecord);			
			if (deviceTypeVal != -1) {
				int purposeVal = checkPurposeType(scanRecord);
				if (purposeVal != -1) {

					DLog.d_service(TAG, " filterScanRecordforSupportedDevice Company: "
							+ company + "purpose Val: " + purposeVal
							+ "deviceType Val: " + deviceTypeVal);
					if (company == COMPANY_ID && deviceTypeVal == B2_DEVICE_ID
							&& purposeVal == ADV_PURPOSE_ID) {
							result = true;						
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Company Type Fetch
	 *  
	 * @param scanRecord the advertising data of bluetooth device
	 * @return Company Type value 
	 */
	public int checkCompanyType(byte[] scanRecord)
	{
		// Reads the first two data bytes of the first manufacturer-specific structure of length at
		// least MANUFACTURE_DATA_LEN, first byte high: data 00 75 gives (0 << 8) | 0x75 = 0x75,
		// equal to COMPANY_ID. Shorter manufacturer structures are skipped and the search goes on;
		// -1 means none was found.
		DLog.d_service(TAG, " checkCompanyType -- start");
		int currentPos = 0;
		int companyType = -1;
				
		while (currentPos < scanRecord.length  - 2) {
			int length = scanRecord[currentPos++];
            if (length <= 0 || length > scanRecord.length - currentPos) {
               break;
          	}
                
			byte dataType = scanRecord[currentPos++];
			
			switch (dataType) {
			case MANUFACTURER_FLAG:
				DLog.d_service(TAG, " checkCompanyType manufacture Data Len: "+length);
				if (length >= MANUFACTURE_DATA_LEN) {
					byte c1 = (byte) (scanRecord[currentPos++] & 0xFF);
					byte c2 = (byte) (scanRecord[currentPos++] & 0xFF);
					companyType = (c1 << 8) | c2;
					DLog.d_service(TAG,
							"Company packet tpye is present  value : "
									+ companyType);
					return companyType;
				}
				currentPos += (length - 1);
				break;
			default:
				currentPos += (length - 1);
				break;
			}
		}
		DLog.d_service(TAG, "checkCompanyType -- end");

		return -1;
	}
	
	/**
	 * Device ID Type Fetch
	 *  
	 * @param scanRecord the advertising data of bluetooth device
	 * @return Device ID Type value 
	 */
	public int checkDeviceId(byte[] scanRecord)
	{
		// Same walk as checkCompanyType, but after the type byte it skips four data bytes and
		// reads data bytes 4 and 5 big-endian, so 00 01 gives 1, equal to B2_DEVICE_ID. The length
		// check guarantees eight data bytes, so both reads stay inside the structure.
		DLog.d_service(TAG, " checkDeviceId -- start");
		int currentPos = 0;
		int deviceTypeVal = -1;
		while (currentPos < scanRecord.length  - 2) {
			int length = scanRecord[currentPos++];
            if (length <= 0 || length > scanRecord.length - currentPos) {
               break;
            }
            byte dataType = scanRecord[currentPos++];
            switch (dataType) {
			case MANUFACTURER_FLAG:
				DLog.d_service(TAG, " checkDeviceId manufacture Data Len: "+length);
				if (length >= MANUFACTURE_DATA_LEN) {
					currentPos += 4;
					byte c1 = (byte) (scanRecord[currentPos++] & 0xFF);
					byte c2 = (byte) (scanRecord[currentPos++] & 0xFF);
					deviceTypeVal = (c1 << 8) | c2;
					DLog.d_service(TAG,
							"checkDeviceId  value : "
									+ deviceTypeVal);
					return deviceTypeVal;
				}
				currentPos += (length - 1);
				break;
			default:
				currentPos += (length - 1);
				break;
			}
		}
		DLog.d_service(TAG, "checkDeviceId -- end");

		return -1;
	}
	
	/**
	 * Purpose Type Fetch
	 *  
	 * @param scanRecord the advertising data of bluetooth device
	 * @return Purpose Type value 
	 */
	public int checkPurposeType(byte[] scanRecord)
	{
		// Skips six data bytes and returns data byte 6 as a signed value; a purpose byte of 0x01
		// returns 1, matching ADV_PURPOSE_ID.
		DLog.d_service(TAG, " checkPurposeType -- start");
		int currentPos = 0;
		int purposeVal = -1;
		while (currentPos < scanRecord.length  - 2) {
			int length = scanRecord[currentPos++];
            if (length <= 0 || length > scanRecord.length - currentPos) {
               break;
            }
            byte dataType = scanRecord[currentPos++];
            switch (dataType) {
			case MANUFACTURER_FLAG:
				DLog.d_service(TAG, " checkPurposeType manufacture Data Len: "+length);
				if (length >= MANUFACTURE_DATA_LEN) {
					currentPos += 6;
					purposeVal = scanRecord[currentPos++];
					DLog.d_service(TAG,
							"checkPurposeType  value : "
									+ purposeVal);
					return purposeVal;
				}
				currentPos += (length - 1);
				break;
			default:
				currentPos += (length - 1);
				break;
			}
		}
		DLog.d_service(TAG, "checkPurposeType -- end");

		return -1;
	}
	
	/**
	 * Sets the fetched state
	 *  
	 * @param device bluetooth device detected
	 * @param service service type {@link BTEvent.ServiceType}
	 * @param state state type {@link BTEvent.ServiceState}
	 */
	public void setConnectedState(WearableDevice device, ServiceType service, ServiceState state) {

		// Rejects null devices and addresses missing from the requested list, then computes the
		// digit code. Under mMutex it drops UNKNOWN, creates an entry if the address has none,
		// merges the code into the stored value with updateState and remembers the device object.
		DLog.d_service(TAG, "[WS] Updating Connection State...");

		if (device == null) {
			DLog.w_service(TAG, "[WS] unkwon device..");
			return;
		}
		
		// check before adding to set
		Set<String> HmDeviceList = getRequestedDeviceList();
		if(!HmDeviceList.contains(device.getAddress())){
			DLog.d_service(TAG, "[WS] Not Requested By Application - "+ device.getAddress());
			return;
		}
		DLog.d_service(TAG, "[WS] Requested By Application - "+ device.getAddress());
		
		String address = device.getAddress();
		int code = getCode(service, state);
		
		synchronized (mMutex) {
			// UNKNOWN is dropped before any map change, so it never overwrites a stored digit.
			if (state == ServiceState.UNKNOWN) {
				DLog.w_service(TAG, "[WS][UNKWON] device address: " + address);
				return;
			}

			// Bond Test
			if (mConnectedProfileSet.containsKey(address) == false) {

				if (service == ServiceType.ALL) {
					DLog.d_service(TAG, "[WS] set BONDED(" + address + ")3333");
					code = getCode(ServiceType.ALL, ServiceState.DISCONNECTED);
					mConnectedProfileSet.put(address, code);
				} else {
					// For a single service on a new address, a disconnect state creates no entry;
					// any other state becomes the starting value, with zero digits for the other
					// services.
					if (state == ServiceState.DISCONNECTING
							|| state == ServiceState.DISCONNECTED) {
						DLog.w_service(TAG, "[WS][UNBONDED] ignore CHANGED SERVICE STATE("
										+ address + ")");
						return;
					} else {
						DLog.d_service(TAG, "[WS][BONDED] update BONDED and CHANGED SERVICE STATE("
										+ address + "): " + code);
					}

					mConnectedProfileSet.put(address, code);
				}
			}

			// Merges digit by digit, so only the digits that are non-zero in code change; for
			// example stored 3333 and code 10 give 3313.
			int updatedstate = updateState(mConnectedProfileSet.get(address), code);
			mConnectedProfileSet.put(address, updatedstate);
			// Stored in the same locked block as the profile entry, which keeps each key of
			// mConnectedProfileSet paired with a device object.
			mDeviceMap.put(address, device);

			DLog.d_service(TAG, "[WS][" + state.toString() + "] device address: "
					+ address + " / code: " + code);			
		}
		showState();
	}
	
	/**
	 * Removes device for Unpair 
	 *  
	 * @param device bluetooth device
	 */

	public void removeState(WearableDevice device) {
		
		// Drops the profile and device entries together under mMutex; an unknown address is a
		// no-op. The requested list, persisted addresses and service lists stay, so a later
		// setConnectedState for the address can create a new entry.
		DLog.d_service(TAG, "[WS] remove Connection State (unpairing)");
		
		if (device == null) {
			DLog.w_service(TAG, "[WS] Device is null");
			return;
		}

		String address = device.getAddress();
		
		if(address == null){
			DLog.w_service(TAG, "[WS] Device address is null");
			return;
		}
		
		synchronized (mMutex) {
			if (mConnectedProfileSet.containsKey(address)) {
				mConnectedProfileSet.remove(address);
				mDeviceMap.remove(address);
				DLog.d_service(TAG, "[WS][UNPARING] removed device address: " + address);
			}
        }
    }
	
	/**
	 * Adds bonded bluetooth device
	 *  
	 * @param address ble address
	 */
	public void addAdapterBondedDevice(String address){
		
		// The contains check keeps each address once, which removeAdapterBondedDevice relies on,
		// since ArrayList.remove deletes only the first match.
		synchronized(mBondedListMutex){
			if(!mBondedDeviceList.contains(address)){
				DLog.d_service(TAG, "[WS] Add Adapter Bonded Device: " + address);
				mBondedDeviceList.add(address);				
			}
		}
	}
	
	/**
	 * Removes bonded bluetooth device
	 *  
	 * @param address ble address
	 */

	public void removeAdapterBondedDevice(String address){
		
		synchronized(mBondedListMutex){
			if(mBondedDeviceList.contains(address)){
				DLog.d_service(TAG, "[WS] remove Adapter Bonded Device: " + address);
				mBondedDeviceList.remove(address);				
			}
		}
	}
	
	/**
	 * Returns whether the target device is bonded or not
	 *  
	 * @param device wearabledevice Connectmanager API
	 * @return Returns whether the target device is bonded or not
	 */
	public boolean isBonded(WearableDevice device){
		
		// The device must be non-null; the answer comes from the adapter-bonded list, not from
		// mConnectedProfileSet.
		synchronized(mBondedListMutex){
			return mBondedDeviceList.contains(device.getAddress());
		}
	}
	
	
	/**
	 * Returns bonded device list
	 *  
	 * @return Returns bonded device list
	 */
	public CopyOnWriteArrayList<WearableDevice> getBondedDevices(){
		
		// Builds a new list under mBondedListMutex by converting each bonded address, so callers
		// get a snapshot that later bond changes do not alter.
		DLog.d_service(TAG, "[WS] Get Bonded Devices...");

		CopyOnWriteArrayList<WearableDevice> deviceList = new CopyOnWriteArrayList<WearableDevice>();

		
		synchronized (mBondedListMutex) {
			for (String address : mBondedDeviceList) {
				DLog.d_service(TAG, "[WS] Bonded device: " + address);
				
				WearableDevice wDevice = BluetoothDeviceConverter.convertToWearableDevice(address);
				
				deviceList.add(wDevice); 
			}
		}

		return deviceList;
		
	}
	
	/**
	 * Returns the devices connected for the given service
	 * 
	 * @param service service type
	 * @return list of connected devices
	 */
	public CopyOnWriteArrayList<WearableDevice> getConnectedDevices(ServiceType service) {

		// Collects devices whose state for the service counts as connected by isConnected;
		// re-entering mMutex inside isConnected works because Java monitors are reentrant. Depends
		// on every profile key having a device in mDeviceMap, since isConnected reads the device's
		// address.
		DLog.d_service(TAG, "[WS] Get Connected Devices for service type ...");

		CopyOnWriteArrayList<WearableDevice> deviceList = new CopyOnWriteArrayList<WearableDevice>();

		synchronized (mMutex) {
			Set<String> addresses = mConnectedProfileSet.keySet();

			for (String address : addresses) {
				if (isConnected(mDeviceMap.get(address), service)) {
					deviceList.add(mDeviceMap.get(address));
					DLog.d_service(TAG, "[WS] Connected device(" + service + "): "
							+ address);
				}

			}
		}
		return deviceList;
	}
	
	/**
	 * Returns the devices connected for all supported services
	 * 
	 * @return list of connected devices
	 */
	public CopyOnWriteArrayList<WearableDevice> getConnectedDevices() {

		// Uses isConnected with ServiceType.ALL, so the result follows that method's rule based on
		// each device's supportable-service list.
		DLog.d_service(TAG, "[WS] Get Connected Devices for service type ALL ...");

		
		
		CopyOnWriteArrayList<WearableDevice> deviceList = new CopyOnWriteArrayList<WearableDevice>();
		synchronized (mMutex) {
			Set<String> addresses = mConnectedProfileSet.keySet();
			for (String address : addresses) {
				if(isConnected(mDeviceMap.get(address), ServiceType.ALL)){
				
					deviceList.add(mDeviceMap.get(address));
					DLog.d_service(TAG, "[WS] Connected device(HFP & SPP): "
							+ address);
				}

			}
		}
		return deviceList;
	}
	
	/**
	 * Returns whether the target device is connected device or not
	 * 
	 * @param address ble address
	 * @return Returns whether the target device is connected device or not
	 */
	public boolean isConnectedDevices(String address){
		
		// Only the HFP digit decides here; address must be non-null because equals is called on
		// it.
		CopyOnWriteArrayList<WearableDevice> devices = getConnectedDevices(ServiceType.HFP);
		for(WearableDevice device : devices)
		{
			if(address.equals(device.getAddress()))
				return true;
		}
		return false;
	}

	/**
	 * Returns the state of the given service for the device
	 * 
	 * @param device bluetooth device
	 * @param service service type
	 * @return ServiceState
	 */
	public ServiceState getServiceState(WearableDevice device, ServiceType service){
		
		// A null device, a null address or an address with no entry all give UNKNOWN.
		if(device==null){
			DLog.d_service(TAG, "[WS] Get Service State...: Device Null");
			return ServiceState.UNKNOWN;
		}
		
		DLog.d_service(TAG, "[WS] Get Service State...");
		
		String address = device.getAddress();
		ServiceState res = ServiceState.UNKNOWN;
		
		if(address == null){
			DLog.w_service(TAG, "[WS] getServiceState ERROR -> address is null");
			return ServiceState.UNKNOWN;
		}
		
		synchronized(mMutex){
			if (mConnectedProfileSet != null) {
				
				if(mConnectedProfileSet.get(address)==null){
					return ServiceState.UNKNOWN;
				}
				
				int[] temp = convertIntToArray(mConnectedProfileSet.get(address));
				
				// Picks the digit at 10^ordinal of the service, which needs the service ordinal to
				// be 0 to 3. The literal cases 1 to 4 must stay in step with the ServiceState
				// ordinals getCode stores; a zero digit, as left for services never set, reads as
				// UNKNOWN.
				switch (temp[3 - service.ordinal()]) {
				case 1:
					res = ServiceState.CONNECTED;
					break;
				case 2:
					res = ServiceState.CONNECTING;
					break;
				case 3:
					res = ServiceState.DISCONNECTED;
					break;
				case 4:
					res = ServiceState.DISCONNECTING;
					break;
				default:
					res = ServiceState.UNKNOWN;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Get the connection state code corresponding to (service + state)
	 * 
	 * @param service service type
	 * @param state ServiceState
	 * @return value of State
	 */
	private int getCode(ServiceType service, ServiceState state){
		
		// Places the state ordinal in the decimal digit 10^ordinal of the service: a state with
		// ordinal 1 for the service with ordinal 2 gives 100. For ALL the same ordinal goes into
		// the SPP, HFP, PAN and GATT digits. Math.pow works in doubles, and the cast back to int
		// is exact for these small powers.
		int res = 0;

		if(service ==ServiceType.ALL){
			res = (int)(
				Math.pow(10, ServiceType.SPP.ordinal()) * state.ordinal()
				+Math.pow(10, ServiceType.HFP.ordinal()) * state.ordinal()
				+Math.pow(10, ServiceType.PAN.ordinal()) * state.ordinal()
				+Math.pow(10, ServiceType.GATT.ordinal()) * state.ordinal()
				);
		}else{
			res =(int)(Math.pow(10, service.ordinal()) * state.ordinal());
		}

		return res;
	}
	
	/**
	 * Updates the Connection States
	 *  
	 * @param state recent state
	 * @param code target state
	 * @return updated total state
	 */
	private int updateState(int state, int code){
		
		// A zero digit in code means leave unchanged, so a state whose ordinal is 0 can never be
		// written through this path.
		int[] arrayState = convertIntToArray(state);
		int[] arrayCode = convertIntToArray(code);
		
		for(int i=0;i<4;i++){
			if(arrayCode[i] != 0){
				arrayState[i] = arrayCode[i];
			}
		}
		
		return convertArrayToInt(arrayState);
	}
	
	/**
	 * Splits a stored state value into its four decimal digits, most significant first.
	 * 
	 * @param number target value
	 * @return array of values
	 */
	private int[] convertIntToArray(int number){
		
		// Works from the lowest digit up: 3313 becomes {3, 3, 1, 3}, and a value above 9999 keeps
		// only its last four digits.
		int[] array = new int[4];
		int temp = number;
		
		for(int i=3;i>=0;i--){
			array[i] = temp % 10;
			temp /= 10;
		}
		
		return array;
	}
	
	/**
	 * Joins four decimal digits, most significant first, into a stored state value.
	 * 
	 * @param array digits of the state
	 * @return total service state value
	 */
	private int convertArrayToInt(int[] array){
		
		// Inverse of convertIntToArray: {3, 3, 1, 3} gives 3*1000 + 3*100 + 1*10 + 3 = 3313.
		int res = 0;
		
		for(int i=0;i<4;i++){
			res += (array[i] * (int)Math.pow(10, 3-i));
		}
		
		return res;
	}
	
	/**
	 * Returns whether it's connected or not. Checks the HashMap <i>mConnectedProfileSet</i>
	 * 
	 * @param device bluetooth device
	 * @param service service type
	 * @return boolean value
	 */
	public boolean isConnected(WearableDevice device, ServiceType service) {
		
		// device must be non-null. For a single service the result is whether its digit equals the
		// CONNECTED ordinal. For ALL it needs a non-empty supportable-service list, and then only
		// an SPP entry is checked: false if SPP is listed and not CONNECTED, otherwise true.
		String address = device.getAddress(); 
		
		if(address == null){
			DLog.w_service(TAG, "[WS] isConnected ERROR -> address is null");
			return false;
		}
		
		synchronized(mMutex){
			if (mConnectedProfileSet != null) {
				
				if(mConnectedProfileSet.get(address)==null){
					DLog.w_service(TAG, "[WS] the device is not paired");
					return false;
				}
				
				int[] temp = convertIntToArray(mConnectedProfileSet.get(address));
				
				if(service == ServiceType.ALL){
					
					ArrayList<String> servicelist = getSupportableServices(address);
					
					if(servicelist==null || servicelist.size()==0){
						DLog.w_service(TAG, "[WS] isConnected : False(no service)");
						return false;
					}else{
						for(String servicename : servicelist){
							ServiceType temp_s = ServiceType.ALL;
							boolean isIn =true;
							// valueOf throws for names outside the enum; the catch leaves temp_s
							// as ALL, so that name is skipped.
							try{
								temp_s = ServiceType.valueOf(servicename);
							}catch(Exception e){
								DLog.d_service(TAG, "Catched *" + e.getMessage());
							}
							// only the SPP state decides the result
							switch (temp_s) {
							case ALL:
								break;
							case GATT:
								break;
							case PAN:
								break;
							case HFP:
								break;
							case SPP:
								isIn =(temp[3-temp_s.ordinal()] == ServiceState.CONNECTED.ordinal());
								break;
							default:
								break;
							}
							if(isIn == false){
								DLog.d_service(TAG, "[WS] isConnected : False ("+service+")");
								return false;
							}				
						}
						DLog.d_service(TAG, "[WS] isConnected : True ("+service+")");
						return true;
					}
					
				}else{
					if(temp[3-service.ordinal()] == ServiceState.CONNECTED.ordinal()){
						DLog.d_service(TAG, "[WS] isConnected : True ("+service+")");
						return true;
					}
				}
			}
			DLog.d_service(TAG, "[WS] isConnected : False ("+service+")");
			return false;
		}
	}
	
	/**
	 * Returns whether it's disconnected or not. Checks the HashMap <i>mConnectedProfileSet</i>
	 * 
	 * @param device bluetooth devrice
	 * @param service service type
	 * @return boolean value
	 */
	public boolean isDisconnected(WearableDevice device, ServiceType service) {
		
		// Mirrors isConnected: for ALL, SPP passes when its digit is DISCONNECTED or UNKNOWN and
		// an empty service list gives false; for a single service only DISCONNECTED counts. An
		// address with no entry gives false, so a device never seen is neither connected nor
		// disconnected.
		String address = device.getAddress(); 
		
		if(address == null){
			DLog.w_service(TAG, "[WS] isDisconnected ERROR -> address is null");
			return false;
		}
		
		synchronized(mMutex){
			if (mConnectedProfileSet != null) {
				
				if(mConnectedProfileSet.get(address)==null){
					DLog.w_service(TAG, "[WS] the device is not paired");
					return false;
				}
				
				int[] temp = convertIntToArray(mConnectedProfileSet.get(address));
				
				if(service == ServiceType.ALL){
					
					ArrayList<String> servicelist = getSupportableServices(address);
					
					if(servicelist==null || servicelist.size()==0){
						DLog.w_service(TAG, "[WS] isDisconnected() - service list is empty");
						return false;
					}else{
						for(String servicename : servicelist){
							ServiceType temp_s = ServiceType.ALL;
							boolean isIn =true;
							try{
								temp_s = ServiceType.valueOf(servicename);
							}catch(Exception e){
								DLog.d_service(TAG, "Catched *" + e.getMessage());
							}
							// only the SPP state decides the result
							switch (temp_s) {
							case ALL:
								break;
							case GATT:
								break;
							case PAN:
								break;
							case HFP:
								break;
							case SPP:
								isIn = ((temp[3-temp_s.ordinal()] == ServiceState.DISCONNECTED.ordinal()) 
										|| (temp[3-temp_s.ordinal()] == ServiceState.UNKNOWN.ordinal()));
								
								break;
							default:
								break;
							}
							if(isIn==false){
								DLog.w_service(TAG, "[WS] isDisconnected : False ("+service+")");
								return false;
							}				
						}
						DLog.d_service(TAG, "[WS] isDisconnected : True ("+service+")");
						return true;
					}
					
				}else{
					if(temp[3-service.ordinal()] == ServiceState.DISCONNECTED.ordinal()){
						DLog.d_service(TAG, "[WS] isDisconnected : True ("+service+")");
						return true;
					}
				}
			}
			DLog.d_service(TAG, "[WS] isDisConnected : False ("+service+")");

			return false;
		}
	}
	

	public void showState(){
	}

	/**
	 * Adds the address to the in-memory set and rewrites the whole set to preferences; an address
	 * already present returns true without a write. Otherwise the result is the commit result.
	 */
	public boolean putLastConnectedDeviceAddr(String address) {

		boolean mResult = false;
		DLog.d_service(TAG, "[WS-SP] putLastConnectedDeviceAddr: " + address);

		if (mConnectedDeviceSet == null) {
			DLog.d_service(TAG, "[WS-SP] mPrefSet is null");
			return false;
		}

			if (mConnectedDeviceSet.contains(address)) {
				DLog.d_service(TAG, "[WS-SP] address already exist in mPrefSet");
				return true;
			}

			if (!mConnectedDeviceSet.add(address)) {
				DLog.d_service(TAG, "[WS-SP] error: mPrefSet.add");
			}

			// write to the file
			mResult = updatePrefStringSet(
					PREF_NAME_CONNECTED_WEARABLE, 
					PREF_KEY_CONNECTED_WEARABLE,
					mConnectedDeviceSet);
		return mResult;	
	}

	/**
	 * Removes the address and rewrites the set; an absent address returns true without a write.
	 */
	public boolean removeLastConnectedDeviceAddr(String address){
		boolean mResult = false;
		DLog.d_service(TAG, "[WS-SP] removeLastConnectedDeviceAddr: " + address);

		if (mConnectedDeviceSet == null) {
			DLog.d_service(TAG, "[WS-SP] mPrefSet is null");
			return false;
		}

			if (!mConnectedDeviceSet.contains(address)) {
				DLog.d_service(TAG, "[WS-SP] address does not already exist in mPrefSet");
				return true;
			}

			if (!mConnectedDeviceSet.remove(address)) {
				DLog.d_service(TAG, "[WS-SP] error: mPrefSet.remove");
			}

			// write to the file
			mResult = updatePrefStringSet(
					PREF_NAME_CONNECTED_WEARABLE, 
					PREF_KEY_CONNECTED_WEARABLE,
					mConnectedDeviceSet);
		return mResult;	
	}
	
	/**
	 * Reads the persisted set, an empty set when nothing is saved; callers must not modify the
	 * returned set.
	 */
	public Set<String> getLastConnectedDeviceAddr(){
		return getPrefStringSet(PREF_NAME_CONNECTED_WEARABLE, PREF_KEY_CONNECTED_WEARABLE);
	}
	
	/**
	 * Returns whether the address is in the saved connected device set.
	 * 
	 * @param address ble address
	 * @return Returns whether the target device is connected device or not
	 */
	public boolean isConnectedDeviceAddr(String address){
		
		// Answers from the in-memory copy loaded by initialize and kept by the put and remove
		// methods, not from preferences; an address appears here only after a put.
		DLog.d_service(TAG, "[WS-SP] isConnectedDeviceAddr : " + address + " contains : " +
				mConnectedDeviceSet.contains(address));
		return mConnectedDeviceSet.contains(address);
	}

	
	/**
	 * Writes address/flag into one preference string, overwriting the marker of any other address;
	 * the flag true for address A becomes "A/true". A null address returns false, otherwise the
	 * commit result.
	 */
	public boolean putManualDisconnectFlag(String address, boolean flag){
		boolean res = true;
		
		if(address==null){
			DLog.d_service(TAG, "[CMAC] putManualDisconnectFlag : address is null..");
			return false;
		}else{
			
			DLog.d_service(TAG, "[CMAC] putManualDisconnectFlag: "+ address + "("+flag+")");
			res =  putPrefString(PREF_NAME_CONNECTED_WEARABLE, 
					PREF_KEY_MANUAL_DISCONNECT, address+DELIMITER+flag);
			
		}
		return res;
	}
	
	/**
	 * True only when the stored string splits into exactly two parts, the first equals the address
	 * and the second parses as true. With nothing stored the value is the empty string, which
	 * splits into one part and gives false. Boolean.valueOf accepts "true" in any case and does
	 * not throw.
	 */
	public boolean getManualDisconnectFlag(String address){
		boolean res = false;
		
		if(address==null){
			DLog.d_service(TAG, "[CMAC] getManualDisconnectFlag : address is null..");
			return false;
		}else{
			String result = getPrefString(PREF_NAME_CONNECTED_WEARABLE, 
					PREF_KEY_MANUAL_DISCONNECT);
			
			String[] ad = result.split(DELIMITER);
			
			if(ad!=null && (ad.length==2)){
				if(ad[0].equals(address)){
					try{
						res = Boolean.valueOf(ad[1]);
					}catch(Exception e){
						res = false;
					}
				}else{
					res = false;
				}
			}
			
			DLog.d_service(TAG, "[CMAC] getManualDisconnectFlag: "+ address + "("+res+")");
		}
		return res;
	}
	
	/**
	 * Same add-and-rewrite logic as putLastConnectedDeviceAddr, but for the BLE ACS set and its
	 * own preference file.
	 */
	public boolean putLastConnectedDeviceAddr_bleAcs(String address){
		boolean mResult = false;

		if (mConnectedDeviceSet_bleAcs == null) {
			DLog.d_service(TAG, "[WS-SP] putLastConnectedDeviceAddr_bleAcs mPrefSet is null");
			return false;
		}

			if (mConnectedDeviceSet_bleAcs.contains(address)) {
				DLog.d_service(TAG, "[WS-SP] putLastConnectedDeviceAddr_bleAcs address already exist in mPrefSet");
				return true;
			}

			if (!mConnectedDeviceSet_bleAcs.add(address)) {
				DLog.d_service(TAG, "[WS-SP] putLastConnectedDeviceAddr_bleAcs error: mPrefSet.add");
			}
			DLog.d_service(TAG, "[WS-SP] putLastConnectedDeviceAddr_bleAcs: " + address);

			// write to the file
			mResult = updatePrefStringSet(
					PREF_NAME_CONNECTED_WEARABLE_BLEACS, 
					PREF_KEY_CONNECTED_WEARABLE,
					mConnectedDeviceSet_bleAcs);
		return mResult;	
		
	}
	
	public Set<String> getLastConnectedDeviceAddr_bleAcs(){
		return getPrefStringSet(PREF_NAME_CONNECTED_WEARABLE_BLEACS, PREF_KEY_CONNECTED_WEARABLE);
	}
	
	/**
	 * Reads the preference file on each call rather than mConnectedDeviceSet_bleAcs; a missing key
	 * gives an empty set, so the result is false.
	 */
	public boolean isLastConnectedDevice_bleAcs(String address){
		
		Set<String> addrSet = getLastConnectedDeviceAddr_bleAcs();

		if (addrSet == null) {
			DLog.d_service(TAG, "[WS-SP] isLastConnectedDevice_bleAcs is null..");
			return false;
		}else{
			
			DLog.d_service(TAG, "[WS-SP] isLastConnectedDevice_bleAcs : " + address + " contains : " +
					addrSet.contains(address));
			
			return addrSet.contains(address);
		}
		
	}	
	
	/**
	 * Merges the new strings with those already stored for the address into a fresh HashSet, since
	 * the set returned by getStringSet must not be modified, and writes the union with duplicates
	 * collapsed. With nothing stored the given set is written as is; feature must be non-null.
	 */
	public boolean addFeatureExchangeItem(String address, Set<String> feature){
		Set<String> items = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
		
		if (items.size()>0) {
			
			Set<String> array = new HashSet<String>(); 
			
			Iterator<String> iter = items.iterator();
			while( iter.hasNext()) {
				String item = iter.next();
				array.add(item);
			}
			
			iter = feature.iterator();
			while( iter.hasNext()) {
				String item = iter.next();
				array.add(item);
			}
			
			return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, array);
		} else {
			
			return putPrefStringSet(PREF_NAME_DEVICE_FEATURE, address, feature);
		}
	}
	
	public Set<String> getFeatureExchangeItem(String address){
		return getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
	}
	
	
	/**
	 * Deletes the address key from the feature file and returns the commit result.
	 */
	public boolean removeFeatureExchangeItem(String address){
		return removePrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
	}	
	
	/**
	 * True when at least one feature string is stored for the address.
	 */
	public boolean isFeatureExchangeItemExisting(String address){
		Set<String> array = getPrefStringSet(PREF_NAME_DEVICE_FEATURE, address);
		return array.size() > 0;
		
	}
	
	/**
	 * An empty map or an address never set gives false, as does a stored false.
	 */
	public boolean isFindPeerComplete(String address) {
		if (mFindPeerMap.isEmpty()) {
			return false;
		}
		Boolean complete = mFindPeerMap.get(address);
		return complete != null && complete;
	}
	
	public void setFindPeerComplete(String address, boolean b){
		mFindPeerMap.put(address, b);
	}
	
	/**
	 * Returns the first stored feature string starting with DEVICE_TYPE, or the dual default when
	 * none exists. Set iteration order is unspecified, so with several such strings any one of
	 * them may be returned.
	 */
	public String getBluetoothVersion(String address){

		String btVersion = "DEVICE_TYPE_DUAL_SAMSUNG";
		
		Set<String> items = getFeatureExchangeItem(address);
		Iterator<String> iter = items.iterator();

		while( iter.hasNext()) {
			String item = iter.next();
			boolean contains = item.startsWith("DEVICE_TYPE");
			if (contains) {
				DLog.d_service(TAG, "[rvale] DEVICE_TYPE, found");
				btVersion = item;
				break;
			}
		}
		return btVersion;
	}
	
	/**
	 * Looks up the local adapter's own address in the feature file, so it finds a stored type only
	 * if features were saved under that key; getDefaultAdapter must not return null here.
	 */
	public String getLocalBluetoothVersion(){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String address = adapter.getAddress();
		
		return getBluetoothVersion(address);
	}
	
	
	/**
	 * Always true; the address is not used.
	 */
	public boolean getAutoLockService(String address) {
		return true;
	}
	
	/**
	 * Replaces the shared preference string set stored under the key
	 * 
	 * @param PrefName
	 * @param PrefKey
	 * @param set
	 * @return true (Successfully saved)
	 */
	private boolean updatePrefStringSet(String PrefName, String PrefKey, Set<String> set){
		
		// Removes the key and commits, then puts the set and commits again. Only the second commit
		// decides the return value, and if it fails the key stays removed. Mode 0 is
		// Context.MODE_PRIVATE.
		SharedPreferences pref = ConnectionManager.getContext().getSharedPreferences(PrefName, 0);
		SharedPreferences.Editor editor = pref.edit();
		
		// Delete key
		editor.remove(PrefKey);
		editor.commit();
		
		// Put new set
		editor.putStringSet(PrefKey, set);
		return editor.commit();
	}
	
	/**
	 * Saves the shared preference string set under the key
	 * 
	 * @param PrefName
	 * @param PrefKey
	 * @param set
	 * @return true (Successfully saved)
	 */
	private boolean putPrefStringSet(String PrefName, String PrefKey, Set<String> set){
		// Writes the set in one commit without removing the old value first.
		SharedPreferences pref = ConnectionManager.getContext().getSharedPreferences(PrefName, 0);
		SharedPreferences.Editor editor = pref.edit();
		
		// Put new set
		editor.putStringSet(PrefKey, set);
		return editor.commit();
	}
	 
	private boolean removePrefStringSet(String PrefName, String PrefKey){
		SharedPreferences pref = ConnectionManager.getContext().getSharedPreferences(PrefName, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(PrefKey);
		return editor.commit();
	}
	
	/**
	 * A missing key yields a new empty HashSet, so callers never get null.
	 */
	private Set<String> getPrefStringSet(String PrefName, String PrefKey){
		SharedPreferences pref = ConnectionManager.getContext().getSharedPreferences(PrefName, 0);
		return pref.getStringSet(PrefKey, new HashSet<String>());
	}
	 
	private boolean putPrefString(String prefName, String prefKey, String value){
		SharedPreferences pref = ConnectionManager.getContext().getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(prefKey, value);
		return editor.commit();
	}

	
	private boolean removePrefString(String prefName, String prefKey){
		SharedPreferences pref = ConnectionManager.getContext().getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(prefKey);
		return editor.commit();
	}

	/**
	 * A missing key yields the empty string, which getManualDisconnectFlag splits without a null
	 * check.
	 */
	private String getPrefString(String prefName, String prefKey){
		SharedPreferences pref = ConnectionManager.getContext().getSharedPreferences(prefName, 0);
		return pref.getString(prefKey, "");
	}

	
	
	/**
	 * Closes the GATT profile proxy held by the set and clears its reference, only when an adapter
	 * exists and the platform is API 18 or newer; otherwise the set is left as it is.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void closeAutoConnectSet(AutoConnectSet acSet){
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
				adapter.closeProfileProxy(BluetoothProfile.GATT, acSet.getBluetoothGatt());
				DLog.d_service(TAG, "putDeviceMacForACDeviceSet, call closeProfileProxy for Gatt instance");
				
				acSet.setBluetoothGatt(null);
			}
		}
	}
	
	/**
	 * Registers a new AutoConnectSet for the device, closing any previous one
	 * 
	 * @param macAddr target device
	 */
	public void putDeviceMacForACDeviceSet(String macAddr) {
		
		// Always installs a fresh AutoConnectSet for the address, and a set it replaces is closed
		// so its GATT proxy is released; a null address does nothing.
		if ((mMultiACDeviceSet != null) && (macAddr != null)) {
			AutoConnectSet deviceSet = new AutoConnectSet();
				AutoConnectSet prevSet = mMultiACDeviceSet.put(macAddr,
						deviceSet);
				if (prevSet != null) {
					DLog.d_service(TAG, "putDeviceMacForACDeviceSet, AutoConnectSet is alread exist");
					closeAutoConnectSet(prevSet);
				}
		}

	}
	
	/**
	 * Returns AutoConnectSet. An instance saves the info and objects of the autoConnect device
	 *  
	 * @param macAddr target device
	 * @return AutoConnectSet
	 */
	public AutoConnectSet getACDeviceSet(String macAddr){
		// Null for a null address or an address with no registered set.
		if((mMultiACDeviceSet != null) && (macAddr != null)){
			return mMultiACDeviceSet.get(macAddr);
		}else{
				return null;
		}
	}
	
	/**
	 * Updates AutoConnectSet
	 * 
	 * @param macAddr
	 * @param deviceSet
	 */
	public void updateACdeviceSet(String macAddr, AutoConnectSet deviceSet) {
		// Replaces the stored set without closing the old one, unlike putDeviceMacForACDeviceSet.
		if ((mMultiACDeviceSet != null) && (macAddr != null)) {
			mMultiACDeviceSet.put(macAddr, deviceSet);
		}
	}
	
	/**
	 * Returns whether mDeviceSet contains this address or not
	 * 
	 * @param macAddr device address
	 * @return whether mDeviceSet contains this address or not
	 */
	public boolean isContainDeviceSet(String macAddr){
		if((mMultiACDeviceSet != null) && (macAddr != null)){
			return mMultiACDeviceSet.containsKey(macAddr);
		}else{
			return true;
		}
	}
	
	/**
	 * Removes AutoConnectSet
	 * 
	 * @param macAddr
	 */
	public void removeACDeviceSet(String macAddr) {
		// Removes the set and, if one was registered, closes its GATT proxy.
		if ((mMultiACDeviceSet != null) && (macAddr != null)) {
			AutoConnectSet removeSet = mMultiACDeviceSet.remove(macAddr);
			if (removeSet != null) {
				DLog.d_service(TAG, "removeACDeviceSet, removed AutoConnectSet is exist");
				closeAutoConnectSet(removeSet);
			}
		}
	}
	
	/**
	 * Adds the address to the requested set, then seeds an entry with every service DISCONNECTED;
	 * the add must come first because setConnectedState ignores addresses not yet requested. A
	 * null or duplicate address returns false and seeds nothing.
	 */
	public boolean putRequestedDeviceList(String macAddr) {		
		DLog.d_service(TAG, "[WS-SP] putRequestedDeviceList : " + macAddr);
		
		if (macAddr == null) {
			DLog.d_service(TAG, "[WS-SP] macAddr is null");
			return false;
		}
		
		if (mRequestedDeviceList == null) {
			DLog.d_service(TAG, "[WS-SP] RequestedDeviceList is null");
			return false;
		}
		
			if (mRequestedDeviceList.contains(macAddr)) {
				DLog.d_service(TAG, "[WS-SP] address already exist in RequestedDeviceList");
				return false;
			}
			
			
			if (!mRequestedDeviceList.add(macAddr)) {
				DLog.d_service(TAG, "[WS-SP] error: RequestedDeviceList.add");
				return false;
			}
			
	    	WearableDevice device = BluetoothDeviceConverter.convertToWearableDevice(macAddr);
	    	setConnectedState(device, ServiceType.ALL, ServiceState.DISCONNECTED);
    		
		return true;
	}
	
	/**
	 * Returns the live set, not a copy, so changes made by callers alter which addresses
	 * setConnectedState accepts.
	 */
	public Set<String> getRequestedDeviceList(){
		
		return mRequestedDeviceList;
	}
	
	public boolean isRequestedDeviceList(String macAddr) {
		boolean mResult = false;
		
		if (macAddr == null) {
			DLog.d_service(TAG, "[WS-SP] macAddr is null");
			return false;
		}
		
		if (mRequestedDeviceList == null) {
			DLog.d_service(TAG, "[WS-SP] RequestedDeviceList is null");
			return false;
		}
		
			mResult = mRequestedDeviceList.contains(macAddr);
    		
		return mResult;
	}
	
	/**
	 * Stores the caller's list itself for the address, replacing any earlier one; a null or empty
	 * list leaves the stored list unchanged.
	 */
	public void addSupportableServices(String address, ArrayList<String> services){
		
		synchronized (mSupportServiceListMutex) {
			DLog.v_service(TAG, "[SDP] add Supportable Services");
			
			if(services == null || services.size()==0){
				
				DLog.w_service(TAG, "[SDP] no supportable services!! (WARNING: Not Updated)");
				
			}else{
				for(String service : services){
					DLog.v_service(TAG, "[SDP] add Supportable Service: " + service);
				}
				
				mSupportableServicesMap.put(address, services);
			}
		}
		
	}
	
	/**
	 * Returns the stored list itself, or a new empty list when none or an empty one is stored, so
	 * the result is never null.
	 */
	public ArrayList<String> getSupportableServices(String address){
		
		synchronized (mSupportServiceListMutex) {
			ArrayList<String> res = mSupportableServicesMap.get(address);
			
			if(res == null || res.isEmpty()){
				
				DLog.v_service(TAG, "[SDP] No Supportable Service");
				res = new ArrayList<String>();
			}
			
			for(String service : res){
				DLog.v_service(TAG, "[SDP] Supportable Service: " + service);
			}
			
			return res;
		}
		
	}
	
	/**
	 * Sets the device type to dual mode on versions above KitKat
	 * 
	 * @param device bluetooth device
	 * @return boolean success or failure
	 */
	public boolean setDeviceType(BluetoothDevice device) {
		// Above KitKat it calls setDeviceTypeAndDmtSupport(DEVICE_TYPE_DUAL, true) on the device
		// through reflection, and the result is true only when that call returns Boolean.TRUE. A
		// null device, a missing or disabled adapter, a NoSuchMethodError or an older platform all
		// give false.
		boolean result = false;
		
		if (device == null) {
			DLog.d_service(TAG, "[CMWS] setDeviceType : device is null");
			return false;
		}
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || adapter.isEnabled() == false) {
			DLog.d_service(TAG, " : adapter is null or not enalbed");
			return false;
		} 
		
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			try{
				result = Boolean.TRUE.equals(MethodReflector.invoke(device, MethodReflector.requireMethod(
						BluetoothDevice.class, "setDeviceTypeAndDmtSupport", int.class, boolean.class),
						BluetoothDevice.DEVICE_TYPE_DUAL, true));
			}catch(NoSuchMethodError e){
				DLog.d_service(TAG, "No Such method Error");
				return false;
			}
			
			DLog.d_service(TAG, "[CMWS] setDeviceType : android version is more than  kitkat. result:"+ result);
			
		} else {
			DLog.d_service(TAG, "[CMWS] setDeviceType : android version is not more than kitkat. "
					+" result:"+ result);
		}

		return result;
	}

}
