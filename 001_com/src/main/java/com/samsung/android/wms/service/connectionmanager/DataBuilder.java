/*
 * Builds and parses the byte frames that the connection service exchanges with a paired wearable
 * through a DataExchanger. Each frame, as parse reads it and the builders write it, is a length
 * byte counting the four header bytes plus the payload, then main command, sub command and command
 * type bytes, then the payload. parse walks a received stream frame by frame and hands each frame
 * to process. process either stores a reported value in this object's fields and pushes derived
 * state to the exchanger, or asks a getter to build a response frame. The queued responses go out
 * as one concatenated buffer, and only after the whole stream has parsed without an exception.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.sec.android.service.connectionmanager.util.DLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
* Class for handling the exchanged data between phone and gear
*
*/
public class DataBuilder {

	private static String TAG = "DataBuilder";
	
	/**
	 * The exchanger is the only outlet: every outgoing frame goes through its sendBytes, and state
	 * learned from the peer is pushed through its setters.
	 */
	private DataExchanger mDataExchanger = null;

	// Main Command Type Define
	public static final int MAIN_GENERIC_INFORMATION = 0x01;
	/**
	 * Main command values fill the second header byte; process branches on them first and ignores
	 * frames whose main command matches neither.
	 */
	public static final int MAIN_BLUETOOTH_CONTROL = 0x02;	
	
	// Sub Command Type Define
	public static final int SUB_PLATFORM_NAME = 0x01;
	public static final int SUB_PLATFORM_VERSION = 0x02;
	public static final int SUB_MANUFACTURER = 0x03;
	
	/**
	 * Sub command values are unique only within one main command, so the value 1 means platform
	 * name under generic information but Bluetooth version under Bluetooth control.
	 */
	public static final int SUB_BLUETOOTH_VERSION = 0x01;
	public static final int SUB_MAC_ADDRESS = 0x02;
	public static final int SUB_BLUETOOTH_PROFILES = 0x03;
	public static final int SUB_BLUETOOTH_COD = 0x04;
	public static final int SUB_SUPPORTED_SERVICES = 0x05;	
	
	/**
	 * The PAN and manual-disconnect sub commands share the Bluetooth control main command with the
	 * capability queries above.
	 */
	public static final int SUB_PAN_CONFIGURATION_ON = 0x11;
	public static final int SUB_PAN_CONFIGURATION_OFF = 0x12;
	public static final int SUB_PAN_CONNETION = 0x13;
	public static final int SUB_MANUALLAY_DISCONNECTED = 0x14;	
	
	
	// Type of Command
    public static final int REQUEST = 1;
    /**
     * Command types fill the fourth header byte. process answers REQUEST frames, stores RESPONSE
     * payloads, and handles NOTIFICATION only for the manual-disconnect sub command;
     * RESPONSE_ERROR frames are logged in parse and match no branch in process.
     */
    public static final int RESPONSE = 2;
    public static final int RESPONSE_ERROR = 3;
    public static final int NOTIFICATION = 4;
    
	// Bluetooth Version
    public static final int BLUETOOTH_VER_UNKOWN = 0;
    /**
     * Numeric version codes travel as the single payload byte of a Bluetooth version frame;
     * convertBluetoothVersionType maps each code to one of the device type strings below.
     */
    public static final int BLUETOOTH_VER_30 = 1;
    public static final int BLUETOOTH_VER_40_LE = 2;
    public static final int BLUETOOTH_VER_40_DUAL = 3;
    public static final int BLUETOOTH_VER_40_P = 4;
    public static final int BLUETOOTH_VER_41 = 5;
    
	// Bluetooth Version : String
    private static final String STR_DEVICE_TYPE_CLASSIC = "DEVICE_TYPE_CLASSIC";
    private static final String STR_DEVICE_TYPE_LE = "DEVICE_TYPE_LE";
    private static final String STR_DEVICE_TYPE_DUAL = "DEVICE_TYPE_DUAL";
    private static final String STR_DEVICE_TYPE_DUAL_SAMSUNG = "DEVICE_TYPE_DUAL_SAMSUNG";
    private static final String STR_DEVICE_TYPE_DUAL_4_1 = "DEVICE_TYPE_DUAL_4_1";

    // Package Name and Services for checking P-mode
    private static String PACKAGE_NAME = "com.samsung.ble.BleAutoConnectService";
    
	/**
	 * Values the peer reported in RESPONSE frames; process overwrites each one on every matching
	 * frame, and a decode failure stores an empty string rather than keeping the old value.
	 */
	private String platformName = null;
	private String platformVersion = null;
	private String manufacturer = null;
	private int bluetoothVersion = BLUETOOTH_VER_UNKOWN;
	private String macAddress = null;
	private String[] profiles = null;
	/**
	 * Holds only the first payload byte of a COD response, sign-extended when widened to int.
	 */
	private int COD = 0;
	/**
	 * One flag per service bit of the supported-services byte: index 0 for mask 0x01, index 1 for
	 * 0x02, index 2 for 0x04; index 1 alone decides whether the auto-lock service is reported.
	 */
	private final boolean[] supportedServices = new boolean[3];
	
	/**
	 * Constructor of DataBuilder
	 * @param dataExchanger
	 */
	public DataBuilder(DataExchanger dataExchanger) {
		mDataExchanger = dataExchanger;
	}
	
	/**
	 * Send request data
	 */
	public void sendRequestData(){
		// The fixed request asks the peer for its Bluetooth version and its supported services, so
		// the peer's replies land in the RESPONSE branches of process.
		byte[] data = getRequestData();
		for(int i = 0; i<data.length; i++){
			DLog.d_service(TAG, "[CMEX][jdub] send request data[" + i + "]: " + data[i]);
		}
		mDataExchanger.sendBytes(data);
	}
	
	/**
	 * Get request data
	 * @return request data
	 */
	private byte[] getRequestData(){
		// Two header-only frames back to back, {4, 2, 1, 1} and {4, 2, 5, 1}: each length is 4
		// because neither frame has a payload, main 2 is Bluetooth control, subs 1 and 5 are
		// version and supported services, and type 1 is REQUEST.
		byte[] reqData = {4, 2, 1, 1, 4, 2, 5, 1};
		return reqData;
	}
	
	/**
	 * Send a manually-disconnected notification to Gear.
	 */
	public void sendDisconnectedNotification(){
		// Header-only frame of length 4 with Bluetooth control, the manual-disconnect sub command
		// and type NOTIFICATION; when process receives this same combination it calls
		// stopAutoConnection.
		byte[] data = { 4, 2, SUB_MANUALLAY_DISCONNECTED, NOTIFICATION };
		DLog.d_service(TAG, "[CMEX] sendDisconnectedNotification!");
		mDataExchanger.sendBytes(data);
	}

	
	/**
	 * Parse the received message from Gear-side
	 * @param stream received data
	 * @return true or false
	 */
	public boolean parse(byte[] stream) {
        // Stays false unless the loop reaches the end of the stream and the queued responses are
        // sent; any exception, including a read past the end of a truncated frame, leaves it
        // false.
        boolean result = false;
		// Collects the response frames built while walking the stream, so several requests in one
		// stream are answered by a single sendBytes call.
		List<byte[]> list = new ArrayList<byte[]>();
		
		try {
			int i = 0;
			// Each pass consumes one frame, and i lands on the next length byte only if every
			// length byte matches its frame; a length of 4 or less makes pos non-positive, so no
			// payload is read and the next frame starts right after the header.
			while (i < stream.length) {
				
				int length = (int) stream[i++];
				int mainCommand = (int) stream[i++];
				int subCommand = (int) stream[i++];
				int typeOfCommand = (int) stream[i++];
				byte[] data = null;
				
				// Payload size is the length minus the four header bytes; for example, a length of
				// 11 leaves 7 payload bytes to copy into data.
				int pos = length - 4;
				if (pos > 0) {
					data = new byte[pos];
					for (int j = 0; j < pos; j++) {
						data[j] = stream[i++];
					}
				}
				
				// Error responses are only logged here; they still go on to process.
				if (typeOfCommand == RESPONSE_ERROR) {
					DLog.d_service(TAG, "[CMEX] RESPONSE_ERROR");
				}
				
				// process never calls sendBytes itself; response frames are only queued in list
				// until sendData runs below.
				process(length, mainCommand, subCommand, typeOfCommand, data, list);
				if (data!=null) {
					data = null;
				}
			}
			
			// Reached only when every frame has parsed; an exception anywhere in the stream
			// discards the responses already queued for earlier frames, because nothing has been
			// sent yet.
			sendData(list);
			result = true;
		} catch (Exception e) {
			
		}
		
		list.clear();
		
		return result;
	}
		
	/**
	 * Process the received message
	 * @param length
	 * @param mainCommand
	 * @param subCommand
	 * @param typeOfCommand
	 * @param data
	 * @param list
	 */
	private void process(int length, int mainCommand, int subCommand, int typeOfCommand, byte[] data, List<byte[]> list){
		
		// Initialize at first.
		if (data == null) {
			// A header-only frame arrives as null, and the empty array makes string decoding yield
			// "" instead of throwing. Branches that read data[0] still need at least one payload
			// byte; an empty payload makes them throw, which parse catches and reports as false.
			data = new byte[0];
		}
		
		// Dispatch goes by main command, then sub command, then type; unrecognised combinations
		// fall through without effect and queue nothing.
		if (mainCommand == MAIN_GENERIC_INFORMATION) {
			if (subCommand == SUB_PLATFORM_NAME) {
				
				// In each branch, a RESPONSE stores the peer's value, while a REQUEST queues this
				// device's own value built by the matching getter; a getter that returns null
				// queues nothing.
				if (typeOfCommand == RESPONSE) {
					
					// Save Received Data
					String name = null;
					try {
						name = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						DLog.d_service(TAG, "[CMEX]catched * "+e.getMessage());
					}
	            	if( name == null ) {
	            		name = "";
	            	}
					platformName = name;
					DLog.d_service(TAG, "[CMEX][jdub] platformName: "+name);
				} else if(typeOfCommand == REQUEST) {
					DLog.d_service(TAG, "[CMEX][jdub] platformName requested");
					byte[] bytes = getPlatformName();
					if (bytes != null) {
						list.add(bytes);
					}
				}
			}
            else if (subCommand == SUB_PLATFORM_VERSION) {
				if (typeOfCommand == RESPONSE) {
            	// Save Received Data
                	String name = null;
                	try {
                		name = new String(data, "UTF-8");
                	} catch (UnsupportedEncodingException e) {
                		DLog.d_service(TAG, "[CMEX]catched * "+e.getMessage());
                	}
                	if( name == null ) {
                		name = "";
                	}
            		platformVersion = name;
                	DLog.d_service(TAG, "[CMEX][jdub] platformVersion: "+name);
                } else if(typeOfCommand == REQUEST) {
                	DLog.d_service(TAG, "[CMEX][jdub] platformVersion requested");
                	byte[] bytes = getPlatformVersion();
					if (bytes != null) {
						list.add(bytes);
					}
                }
            }
            else if (subCommand == SUB_MANUFACTURER) {
                if (typeOfCommand == RESPONSE) {
                // Save Received Data
                	String manu = null;
                	try {
                		manu = new String(data, "UTF-8");
                	} catch (UnsupportedEncodingException e) {
                		DLog.d_service(TAG, "[CMEX]catched * "+e.getMessage());
                	}
                	if( manu == null ) {
                		manu = "";
                	}
            		manufacturer = manu;
               		DLog.d_service(TAG, "[CMEX][jdub] manufacturer: "+manu);
                }
                else if(typeOfCommand == REQUEST) {
                	DLog.d_service(TAG, "[CMEX][jdub] manufacturer requested");
                	byte[] bytes = getManufacturer();
					if (bytes != null) {
						list.add(bytes);
					}
                }
            }
        }
		else if(mainCommand == MAIN_BLUETOOTH_CONTROL) {
			if (subCommand == SUB_BLUETOOTH_VERSION) {
				if (typeOfCommand == RESPONSE) {
				// Save Received Data
					bluetoothVersion = (int)data[0];
					DLog.d_service(TAG, "[CMEX][jdub] bluetoothVersion: "+convertBluetoothVersionType(data[0]));
					
					// Update Bluetooth Version and Supported Service
					if( bluetoothVersion != BLUETOOTH_VER_UNKOWN ) {
						Set<String> arrayForBluetoothVersion = getBluetoothVersionStringSet();
						mDataExchanger.setBluetoothVersion(arrayForBluetoothVersion);

                        for( int i = 0 ; i < 3 ; i++ ) {
                            supportedServices[i] = true;
                        }

						mDataExchanger.setAutoLockService(getAutoLockServiceStringSet());
						return;
					}

				}
				else if( typeOfCommand == REQUEST ) {
					DLog.d_service(TAG, "[CMEX][jdub] bluetoothVersion requested");
					// Answers with this device's own computed version from
					// getLocalBluetoothVersion, not with the stored peer value.
					byte[] bytes = getBluetoothVersion();
					if (bytes != null) {
						list.add(bytes);
					}
				}
			}
			else if (subCommand == SUB_MAC_ADDRESS) {
				if (typeOfCommand == RESPONSE) {
				// Save Received Data
                	String macAddr = null;
                	try {
                		macAddr = new String(data, "UTF-8");
                	} catch (UnsupportedEncodingException e) {
                		DLog.d_service(TAG, "[CMEX]catched * "+e.getMessage());
                	}
                	if( macAddr == null ) {
                		macAddr = "";
                	}
            		macAddress = macAddr;
            		DLog.d_service(TAG, "[CMEX][jdub] macAddress: "+macAddr);
				}
				else if( typeOfCommand == REQUEST ) {
					DLog.d_service(TAG, "[CMEX][jdub] macAddress requested");
					byte[] bytes = getMacAddress();
					if (bytes != null) {
						list.add(bytes);
					}
				}
			}
			else if (subCommand == SUB_BLUETOOTH_PROFILES) {
				if( typeOfCommand == RESPONSE ) {

					String profile = null;
					try {
						profile = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						DLog.d_service(TAG, "[CMEX]catched * "+e.getMessage());
					}

					if( profile != null ) {
						// The payload is split on single spaces, so "A B" yields two entries,
						// consecutive spaces yield empty entries, and trailing empty entries are
						// dropped.
						profiles = profile.split(" ");
					}
					for( int i = 0 ; i < profiles.length ; i++ ) {
						DLog.d_service(TAG, "[CMEX][jdub] profiles["+i+"]: " + profiles[i]);
					}
				}
				else if( typeOfCommand == REQUEST ) {
					DLog.d_service(TAG, "[CMEX][jdub] profiles requested");
					// getProfiles returns null, so a profiles request adds nothing to the response
					// list.
					byte[] bytes = getProfiles();
					if (bytes != null) {
						list.add(bytes);
					}
				}
			}
			else if (subCommand == SUB_BLUETOOTH_COD) {
				if( typeOfCommand == RESPONSE ) {
					COD = (int)data[0];
					DLog.d_service(TAG, "[CMEX][jdub] COD: " + data[0]);
				}
				else if( typeOfCommand == REQUEST ) {
					DLog.d_service(TAG, "[CMEX][jdub] COD requested");
					byte[] bytes = getCOD();
					if (bytes != null) {
						list.add(bytes);
					}
				}
			}
			else if (subCommand == SUB_SUPPORTED_SERVICES) {
				
				if (typeOfCommand == RESPONSE) {
					
					// Save Received Data
					
					/*[2] Supported Services : 8 bit길이의 value.
					===\point{SSO서비스를 구분하기 위함} *
					=== 해당 Bit가 1인경우는 해당 서비스를 사용할 수 있는 경우 임. *
					=== |<bit mask>|<service>| **
					=== |0x01|Phone calle routing| *
					=== |0x02|Auto - locking| *
					=== |0x04|Recall| */
					if (supportedServices == null) {
						// 예외처리
						return;
					}
					
					// For example, a data[0] of 0x05 sets indices 0 and 2 true and index 1 false,
					// so the auto-lock set sent below is empty; bits above 0x04 are ignored.
					if( (data[0] & 1) != 0 )
						supportedServices[0] = true;
					else 
						supportedServices[0] = false;
					
					if( (data[0] & 2) != 0 )
						supportedServices[1] = true;
					else 
						supportedServices[1] = false;
					
					if( (data[0] & 4) != 0 )
						supportedServices[2] = true;
					else 
						supportedServices[2] = false;

					DLog.d_service(TAG, "[CMEX][jdub] supported services [0]: " + supportedServices[0]);
					DLog.d_service(TAG, "[CMEX][jdub] supported services [1]: " + supportedServices[1]);
					DLog.d_service(TAG, "[CMEX][jdub] supported services [2]: " + supportedServices[2]);
					
					// Update Supported Service
                    mDataExchanger.setAutoLockService(getAutoLockServiceStringSet());

				} else if( typeOfCommand == REQUEST ) {

					DLog.d_service(TAG, "[CMEX][jdub] supportedServices requested");
					// The reply comes from getSupportedServices, which builds a fixed byte; the
					// stored peer flags do not affect it.
					byte[] bytes = getSupportedServices();
					if (bytes != null) {
						list.add(bytes);
					}
				
				}
			}
			else if ( subCommand == SUB_PAN_CONFIGURATION_ON ) {
				if ( typeOfCommand == REQUEST ) {
					// PAN commands are acted on only as REQUESTs and queue no response frame; any
					// reply to the peer is sent later through sendPanResponseData.
					configurePan();
				}
			}
			else if ( subCommand == SUB_PAN_CONFIGURATION_OFF ) {
				if ( typeOfCommand == REQUEST ) {
					disconnectPan();
				}
			}
			else if ( subCommand == SUB_MANUALLAY_DISCONNECTED ) {
				// A RESPONSE to the manual-disconnect sub command triggers the exchanger's
				// manualDisconnect, while a NOTIFICATION triggers stopAutoConnection instead.
				if( typeOfCommand == RESPONSE ) {
					DLog.d_service(TAG, "[CMEX][jdub] manually-disconnected");
					manualDisconnect();
				}
				else if( typeOfCommand == NOTIFICATION ) {
					DLog.d_service(TAG, "[CMEX] received notification for the manually-disconnected from wearable side..");
					stopAutoConnection();
				}
			}
        }
	}
	
	/**
	 * Get the received Bluetooth version as a string set
	 * @return Set of Bluetooth version strings
	 */
    public Set<String> getBluetoothVersionStringSet() {
    	
        // Reflects the last version the peer reported; before any response arrives, it is built
        // from BLUETOOTH_VER_UNKOWN.
        Set<String> array = new HashSet<String>();
        array.add( convertBluetoothVersionType( bluetoothVersion ) );
        
        return array;

    }
    
    /**
     * @param int typeOfBluetoothVersion
     * @return String typeOfBluetoothVersionString
     */
    private static String convertBluetoothVersionType(int typeOfBluetoothVersion){
    	String typeOfBluetoothVersionString = "UNKOWN";
    	
    	switch( typeOfBluetoothVersion ) {
    	case BLUETOOTH_VER_UNKOWN : 
    		typeOfBluetoothVersionString = "UNKOWN";
    		
    		break;
    	case BLUETOOTH_VER_30 : 
    		typeOfBluetoothVersionString = STR_DEVICE_TYPE_CLASSIC;
    		
    		break;
    	case BLUETOOTH_VER_40_LE : 
    		typeOfBluetoothVersionString = STR_DEVICE_TYPE_LE;
    		
    		break;
    	case BLUETOOTH_VER_40_DUAL : 
    		typeOfBluetoothVersionString = STR_DEVICE_TYPE_DUAL;
    		
    		break;
    	case BLUETOOTH_VER_40_P : 
    		typeOfBluetoothVersionString = STR_DEVICE_TYPE_DUAL_SAMSUNG;
    		
    		break;
    	case BLUETOOTH_VER_41 : 
    		typeOfBluetoothVersionString = STR_DEVICE_TYPE_DUAL_4_1;
    		
    		break;
        }
    	
        // Unknown and unmatched codes both reach this point as "UNKOWN" and are replaced, so the
        // method never returns "UNKOWN"; for example, code 9 maps to DEVICE_TYPE_DUAL_SAMSUNG, the
        // same string as BLUETOOTH_VER_40_P.
        if( typeOfBluetoothVersionString.equals("UNKOWN") ) {
        	typeOfBluetoothVersionString = "DEVICE_TYPE_DUAL_SAMSUNG";
        }
    	
    	return typeOfBluetoothVersionString;
    }
    
    /**
     * @param None
     * @return Set AutoLockServiceStringSet
     */
    public Set<String> getAutoLockServiceStringSet() {

        // Returns a new set on each call; it holds "AUTO_LOCK_SERVICE" exactly when the 0x02 flag
        // is set and is empty otherwise.
        Set<String> array = new HashSet<String>();
        
        if( supportedServices[1] ) {
        	array.add("AUTO_LOCK_SERVICE");
    	}
        
        return array;
    }

    /**
     * @param String className
	 * @return boolean true or false
     */
    private static boolean isServiceExisting(String className) {
        boolean isServiceFound = false;
        // Needs ConnectionManager to hold a Context; passing Integer.MAX_VALUE requests running
        // services without a count limit.
        ActivityManager activityManager = (ActivityManager) ConnectionManager.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (services != null) {

	        for (ActivityManager.RunningServiceInfo service : services) {
	            // Compares the exact class name of each running service and stops at the first
	            // match.
	            if (className.equals(service.service.getClassName())) {
	                isServiceFound = true;
	                break;
	            }
	        }
	    } else {

	        isServiceFound = false;
	    }
        return isServiceFound;
    }

    /**
     * @param boolean isServiceFound
	 * @return int bluetoothVersion
     */
    private static int getLocalBluetoothVersion(boolean isServiceFound) {
    	// The running-service check picks BLUETOOTH_VER_40_P or BLUETOOTH_VER_40_DUAL, and the
    	// system property read below can raise the result to BLUETOOTH_VER_41.
    	int bluetoothVersion = BLUETOOTH_VER_UNKOWN;
    	if( isServiceFound ) {
    		bluetoothVersion = BLUETOOTH_VER_40_P;
    	}
    	else {
    		bluetoothVersion = BLUETOOTH_VER_40_DUAL;
    	}
    	
    	try{
    		// android.os.SystemProperties is reached through reflection; any failure in lookup,
    		// instantiation or invocation is logged and keeps the version chosen above.
    		Class systemProperties = Class.forName("android.os.SystemProperties");
    		Object systemPropertiesInstance = systemProperties.newInstance();
  
    		Class[] paramString = new Class[1];
    		paramString[0] = String.class;
  
    		Method methodGet = systemProperties.getDeclaredMethod("get",
    		paramString);

    		String version = (String)methodGet.invoke(systemPropertiesInstance, "persist.service.bdroid.version");
    		DLog.d_service(TAG, "[SystemProperties] BT version(system): "+version);
    		// Any non-empty property value selects BLUETOOTH_VER_41 regardless of the service
    		// check; the content of the value is not parsed.
    		if( version != null && version.length() != 0 ) {
    			bluetoothVersion = BLUETOOTH_VER_41;
    		}

    	}catch( Exception e ){
    		DLog.d_service(TAG, "[SystemProperties] Exception");
    	}
    	
    	return bluetoothVersion;
    }
    
    /**
     * @param None
	 * @return int bluetoothVersion
     */
    public static int getLocalBluetoothVersion() {
    	// Queries the running services on every call, so each version request from the peer
    	// repeats the lookup.
    	boolean isServiceFound = isServiceExisting(PACKAGE_NAME);
    	return getLocalBluetoothVersion(isServiceFound);
    }
    
    /**
     * @param None
	 * @return Set bluetoothVersionMap
     */
    public static Set<String> getLocalBluetoothVersionStringSet() {
    	// Same conversion as getBluetoothVersionStringSet, applied to this device's computed
    	// version instead of the peer's.
    	int version = getLocalBluetoothVersion();
        Set<String> array = new HashSet<String>();
        array.add( convertBluetoothVersionType( version ) );
        
        return array;
    }

    /**
     * @param None
	 * @return byte[] stream
     */
	private byte[] getPlatformName() {
	
		// "Android" encodes to 7 UTF-8 bytes, giving the header {11, 1, 1, 2} followed by those
		// bytes.
		String str = "Android";
		byte[] platformName = null;
		try {
				platformName = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			DLog.d_service(TAG, "catched * "+e.getMessage());
		}
		if (platformName == null) {
			return null;
		}
		
		int pos = platformName.length;
		byte[] stream = new byte[4 + pos];
		// The length byte counts the four header bytes plus the payload, all stored in one byte.
		stream[0] = (byte)(4 + pos);		// Length
		stream[1] = (byte) MAIN_GENERIC_INFORMATION;	// Main
		stream[2] = (byte) SUB_PLATFORM_NAME;// Sub
		stream[3] = (byte) RESPONSE;		// Type
	
		for (int i=0; i<pos; i++) {
			stream[4 + i] = platformName[i];
		}
		
		return stream;
	
	}
	
    /**
     * @param None
	 * @return byte[] stream
     */
	private byte[] getPlatformVersion() {
		
		// The SDK level is sent as decimal text rather than as a binary number; for example, level
		// 23 becomes the two bytes of "23" and a frame length of 6.
		int os = Build.VERSION.SDK_INT;

		byte[] platformVersion = null;
		try {
			platformVersion = String.valueOf(os).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			DLog.d_service(TAG, "catched * "+e.getMessage());
		}
		if (platformVersion == null) {
			return null;
		}
		
		int pos = platformVersion.length;
		byte[] stream = new byte[4 + pos];
		stream[0] = (byte)(4 + pos);		// Length
		stream[1] = (byte) MAIN_GENERIC_INFORMATION;	// Main
		stream[2] = (byte) SUB_PLATFORM_VERSION;    // Sub
		stream[3] = (byte) RESPONSE;		// Type
		
		for (int i=0; i<pos; i++) {
			stream[4 + i] = platformVersion[i];
		}
		
		return stream;
		
	}

    /**
     * @param None
	 * @return byte[] stream
     */
	private byte[] getManufacturer() {
		
		// The manufacturer string from Build is sent as UTF-8 with the same header layout, under
		// SUB_MANUFACTURER.
		String str = Build.MANUFACTURER;
		byte[] platformName = null;
		try {
				platformName = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			DLog.d_service(TAG, "catched * "+e.getMessage());
		}
		if (platformName == null) {
			return null;
		}
		
		int pos = platformName.length;
		byte[] stream = new byte[4 + pos];
		stream[0] = (byte)(4 + pos);		// Length
		stream[1] = (byte) MAIN_GENERIC_INFORMATION;	// Main
		stream[2] = (byte) SUB_MANUFACTURER;// Sub
		stream[3] = (byte) RESPONSE;		// Type

		for (int i=0; i<pos; i++) {
			stream[4 + i] = platformName[i];
		}
		
		return stream;
		
	}
	
    /**
     * @param None
	 * @return byte[] stream
     */
	private byte[] getBluetoothVersion() {
		
		final int BT_VERSION_TYPE = 1;	// uint8
		
		// The version is computed fresh on each call, from the running services and the system
		// property.
		int _bluetoothVersion = getLocalBluetoothVersion();
		byte[] _btVer = new byte[5];
		_btVer[0] = (byte)(4+	BT_VERSION_TYPE);	// Length
		_btVer[1] = (byte) MAIN_BLUETOOTH_CONTROL;		// Main
		_btVer[2] = (byte) SUB_BLUETOOTH_VERSION;	// Sub
		_btVer[3] = (byte)RESPONSE;						// Type
		// The version code travels as one payload byte; for example, BLUETOOTH_VER_41 gives the
		// frame {5, 2, 1, 2, 5}.
		_btVer[4] = (byte)_bluetoothVersion;
		
		return _btVer;
	}

    /**
     * @param None
	 * @return byte[] stream
     */
	private byte[] getMacAddress() {
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
		String btAddr = bluetoothAdapter.getAddress();
		// A null address skips frame building and returns null, so process queues nothing for this
		// request.
		if (btAddr != null) {
			byte[] macAddress = null;
			try {
				macAddress = btAddr.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				DLog.d_service(TAG, "catched * "+e.getMessage());
			}
			if (macAddress != null) {
				int pos = btAddr.length();
				byte[] stream = new byte[4 + pos]; 
				stream[0] = (byte)(4 + pos);		// Length
				stream[1] = (byte) MAIN_BLUETOOTH_CONTROL;		// Main
				stream[2] = (byte) SUB_MAC_ADDRESS;				// Sub
				stream[3] = (byte) RESPONSE;		// Type
				
				for (int i=0; i<pos; i++) {
					stream[4 + i] = macAddress[i];
				}
				
				return stream;
			}
		}

		return null;
		
	}
	
    /**
     * @param None
	 * @return byte[] stream
     */
	private byte[] getProfiles() {
		return null;
	}

    /**
     * @param None
	 * @return byte[] _COD
     */
	private byte[] getCOD() {

		byte[] _localCOD = new byte[7];
		
		// Three payload bytes after the header give length 7; the payload is fixed and is not read
		// from the local adapter.
		_localCOD[0] = (byte)(4 + 3 /* length of localCOD */);	// Length
		_localCOD[1] = (byte)MAIN_BLUETOOTH_CONTROL;			// Main
		_localCOD[2] = (byte)SUB_BLUETOOTH_COD;					// Sub
		_localCOD[3] = (byte)RESPONSE;							// Type
		_localCOD[4] = (byte)0xCC;
		_localCOD[5] = (byte)0xBB;
		_localCOD[6] = (byte)0xAA;
		
		return _localCOD;

	}
	
    /**
     * @param None
	 * @return byte[] _services
     */
	// Supported Services : 8 bit길이의 value.
	private byte[] getSupportedServices() {
		
		final byte SUPPORTED_SERVICE_PHONE_CALL = 	0x01;
		final byte SUPPORTED_SERVICE_AUTO_LOCK = 		0x02;
		
		byte localSupportedServices = 0;
		// 0x01 | 0x02 gives 0x03, so the reply frame is {5, 2, 5, 2, 3}, with the 0x01 and 0x02
		// bits set and the 0x04 bit clear.
		localSupportedServices |= (SUPPORTED_SERVICE_PHONE_CALL | SUPPORTED_SERVICE_AUTO_LOCK);
		
		byte[] _services = new byte[5];
		_services[0] = (byte)(4 + 1);				// Length
		_services[1] = MAIN_BLUETOOTH_CONTROL;			// Main
		_services[2] = SUB_SUPPORTED_SERVICES;			// Sub
		_services[3] = RESPONSE;						// Type
		_services[4] = localSupportedServices;	// Supported Services 
		
		return _services;

	}

	/**
	 * Send the collected data
	 * @param list
	 */
	private void sendData(List<byte[]> list) {
		
		// An empty list sends nothing, so a stream holding only responses or notifications
		// produces no outgoing bytes.
		if (list.size() > 0) {
			
			int i = 0;
			int size = 0;
			
			// The first pass sums the frame sizes so the buffer is allocated once, and the second
			// pass copies frames in the order process queued them; for example, version and
			// supported-services replies of 5 bytes each give a 10-byte buffer with the version
			// frame first.
			for (i=0; i<list.size(); i++) {
				byte[] data = list.get(i);
				size = size + data.length;
			}
			
			byte[] buf = new byte[size];
			int pos = 0;
			
			for (i=0; i<list.size(); i++) {
				byte[] data = list.get(i);
				
				for (int j=0; j<data.length; j++) {
					buf[pos] = data[j];
					pos++;
				}
			}
			

			DLog.d_service(TAG, "[jdub] send response data");
			for(i = 0; i<buf.length; i++){
				DLog.d_service(TAG, "[jdub] send response data[" + i + "]: " + buf[i]);
			}
			mDataExchanger.sendBytes(buf);
			
		}
		
	}

	/**
	 * Call configurePan() of DataExchanger
	 */
	private void configurePan() {
		mDataExchanger.configurePan();
	}

	/**
	 * Call disconnectPan() of DataExchanger
	 */
	private void disconnectPan() {
		mDataExchanger.disconnectPan();
	}
	
	/**
	 * Call manualDisconnect() of DataExchanger
	 */
	private void manualDisconnect() {
		mDataExchanger.manualDisconnect();
	}
	
	/**
	 * Call stopAutoConnection() of DataExchanger
	 */
	private void stopAutoConnection(){
		mDataExchanger.stopAutoConnection();
	}

	/**
	 * Send the pan connection result to Gear-side
	 * @param result (true or false)
	 * @param errorMessage
	 */
	public void sendPanResponseData(boolean result, String errorMessage) {

		// On success this side sends a header-only REQUEST frame {4, 2, 0x13, 1}, not a response;
		// on failure it sends a RESPONSE_ERROR frame carrying the message text.
		if (result) {
			
			DLog.d_service(TAG, "[jdub] send pan connection request");
			
			byte[] bytes = new byte[4];
			bytes[0] = 4;				// Length
			bytes[1] = MAIN_BLUETOOTH_CONTROL;	// Main
			bytes[2] = SUB_PAN_CONNETION;	// Sub
			bytes[3] = REQUEST;			// Type
			
			mDataExchanger.sendBytes(bytes);

		} else {

			DLog.d_service(TAG, "[jdub] send error response");
			
			byte[] buf = null;
			try {
				buf = errorMessage.getBytes("UTF-8");
				if (buf == null) {
					return;	
				}
			} catch (UnsupportedEncodingException e) {
				
			}
			
			// An encoding failure leaves buf null, and nothing is sent.
			if (buf != null) {
				// The frame size is taken from the UTF-8 byte count of the message, and the payload
				// holds its UTF-8 bytes, copied one for one.
				int length = buf.length; 
				byte[] bytes = new byte[4+length];
				bytes[0] = (byte)(4+length);	// Length
				bytes[1] = MAIN_BLUETOOTH_CONTROL;	// Main
				bytes[2] = SUB_PAN_CONNETION;		// Sub
				bytes[3] = RESPONSE_ERROR;
				
				for (int i=0; i<length; i++) {
					bytes[4+i] = buf[i];
				}
				
				mDataExchanger.sendBytes(bytes);
			}
			
		}
		
	}
	
}
