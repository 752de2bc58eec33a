package com.samsung.android.wms.dataprotocol;

import android.util.Log;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;
import com.samsung.android.wms.data.WingtipAppName;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.util.List;

public abstract class AbstractNotificationProtocol extends AbstractDataProtocol {
	/**
	 * Message Type Information (DataType for WMS)
	 */
	public enum EDataType
	{
		DATA_TYPE_INCOMING_CALL, // === Call Notification === 
		DATA_TYPE_MISSED_CALL,
		DATA_TYPE_NOTI_END,
		
		DATA_TYPE_EMAIL, // === Gmail Notification === 
		DATA_TYPE_MESSAGE, // === Message Notification === 
		
		DATA_TYPE_ALARM, // === Common Notification === 
		DATA_TYPE_SPLANNER,			
		DATA_TYPE_WEATHER, // === WeatherTips Notification === 
		
		DATA_TYPE_WATER_INTAKE, // Water Intake Notification
		DATA_TYPE_DOSAGE_ALARM, // === Common Notification === 
		DATA_TYPE_CHATON,
		DATA_TYPE_MYSINGLE,
		DATA_TYPE_GENERAL,		
		
		DATA_TYPE_REJECT_ACTION, // === Call Notification === 
		DATA_TYPE_ALARM_ACTION, // === Common Notification === 
		DATA_TYPE_SPLANNER_ACTION,
		DATA_TYPE_DOSAGE_ACTION,
		
		DATA_TYPE_SMART_RELAY_REQUEST, //== Smart_RELAY Discovery 
		DATA_TYPE_SMART_RELAY_RESPONSE, //== Smart_RELAY Discovery_ Response 		
		
		DATA_TYPE_READ_ACTION, // === Common Notification === 
		DATA_TYPE_CONNECTION_ON,
		DATA_TYPE_CONNECTION_OFF,
		DATA_TYPE_DELETE_ACTION,
		
		DATA_TYPE_SHOW_ON_DEVICE_ACTION, //===== SView Action ==
		
		DATA_TYPE_QUICK_REPLY_MESSAGE,
		DATA_TYPE_QUICK_REPLY_ACTION,
		DATA_TYPE_REJECT_MESSAGE,
		DATA_TYPE_LIMITATION_START,
		DATA_TYPE_LIMITATION_END,
		
		DATA_TYPE_TIME_FORMAT,
		DATA_TYPE_ALERT_STYLE,
		
		DATA_TYPE_EMAIL_REPLY_MESSAGE,
		DATA_TYPE_EMAIL_REPLY_ACTION,
		
		DATA_TYPE_IMAGE,
		
		DATA_TYPE_CALL_ACTION, // === Call Notification === 
		
		DATA_TYPE_CMAS,
		DATA_TYPE_EAS,
		
		DATA_TYPE_SAFETY,
		DATA_TYPE_REPORT,
		
		DATA_TYPE_SYNC_START,
		DATA_TYPE_SYNC_END,
		
		DATA_TYPE_CALLER_INFO,
		
		DATA_TYPE_IMAGE_REQUEST,
		
		DATA_TYPE_SMART_RELAY_REMOTE_ON,
		DATA_TYPE_SMART_RELAY_REMOTE_OFF,

		DATA_TYPE_DELETE_APP_ACTION,

		// read action for read all & read my_single
		DATA_TYPE_READ_ALL_ACTION,
		DATA_TYPE_READ_MYSINGLE_ACTION,

		DATA_TYPE_DELETE_BY_MAX_ACTION,
		
		DATA_TYPE_RESERVED
	}
	
	/**
	 * Message Type Information for alarm and S Planner notifications
	 */
	public enum EDataType_ALARM
	{
		DATA_TYPE_NOTI_END,
		
		DATA_TYPE_ALARM, // === Common Notification === 
		DATA_TYPE_SPLANNER,			
		
		DATA_TYPE_ALARM_ACTION, // === Common Notification === 
		DATA_TYPE_SPLANNER_ACTION,	
		
		DATA_TYPE_RESERVED
	}
	
	/**
	 * Message Type Information for call notifications
	 */
	public enum EDataType_CALL
	{
		DATA_TYPE_INCOMING_CALL, // === Call Notification === 
		DATA_TYPE_CALL_CONNECTED,
		DATA_TYPE_CALL_ENDED,
		
		DATA_TYPE_CALL_ACTION, // === Call Notification === 
		
		DATA_TYPE_REJECT_MESSAGE,
		
		DATA_TYPE_RESERVED
	}
	
	// Reject action. 
	public enum ERejectActionType
	{
		REJECT_ACTION_TYPE_REJECT,
		REJECT_ACTION_TYPE_REJECT_WITH_MESSAGE_0, 
		REJECT_ACTION_TYPE_REJECT_WITH_MESSAGE_1, 
		REJECT_ACTION_TYPE_REJECT_WITH_MESSAGE_2, 
		REJECT_ACTION_TYPE_REJECT_WITH_MESSAGE_3,
		REJECT_ACTION_TYPE_REJECT_WITH_MESSAGE_4,
		REJECT_ACTION_TYPE_REJECT_WITH_MESSAGE_MAX,
		REJECT_ACTION_TYPE_RESERVED
	}
	
	// Call action type; the band sends its ordinal after DATA_TYPE_CALL_ACTION.
	public enum ECallActionType
	{
		CALL_ACTION_TYPE_REJECT,
		CALL_ACTION_TYPE_REJECT_MESSAGE,
		CALL_ACTION_TYPE_RESERVED
	}
	
	// Alarm action type
	public enum EAlarmActionType
	{
		ALARM_ACTION_TYPE_DISMISS,
		ALARM_ACTION_TYPE_SNOOZE,
		ALARM_ACTION_TYPE_RESERVED
	}
	
	// Email Reply Action. 
	public enum EEMailReplyActionType
	{
		EMAIL_REPLY_ACTION_MESSAGE_0, 
		EMAIL_REPLY_ACTION_MESSAGE_1, 
		EMAIL_REPLY_ACTION_MESSAGE_2, 
		EMAIL_REPLY_ACTION_MESSAGE_3,
		EMAIL_REPLY_ACTION_MESSAGE_4,
		EMAIL_REPLY_ACTION_MESSAGE_5,
		EMAIL_REPLY_ACTION_MESSAGE_6,
		EMAIL_REPLY_ACTION_MESSAGE_MAX,
		EMAIL_REPLY_ACTION_RESERVED
	}
	
	// Reject message type. 
	public enum ERejectMessageType
	{
		REJECT_MESSAGE_TYPE_NONE, 
		REJECT_MESSAGE_TYPE_1, 
		REJECT_MESSAGE_TYPE_2, 
		REJECT_MESSAGE_TYPE_3,
		REJECT_MESSAGE_TYPE_4,
		REJECT_MESSAGE_TYPE_5,
		REJECT_MESSAGE_TYPE_MAX,
		REJECT_ACTION_TYPE_RESERVED
	}
	
	// Quick Reply Action. 
	public enum EQuickReplyActionType
	{
		QUICK_REPLY_ACTION_MESSAGE_0, 
		QUICK_REPLY_ACTION_MESSAGE_1, 
		QUICK_REPLY_ACTION_MESSAGE_2, 
		QUICK_REPLY_ACTION_MESSAGE_3,
		QUICK_REPLY_ACTION_MESSAGE_4,
		QUICK_REPLY_ACTION_MESSAGE_5,
		QUICK_REPLY_ACTION_MESSAGE_6,
		QUICK_REPLY_ACTION_MESSAGE_7,
		QUICK_REPLY_ACTION_MESSAGE_8,
		QUICK_REPLY_ACTION_MESSAGE_9,
		QUICK_REPLY_ACTION_MESSAGE_MAX,
		QUICK_REPLY_ACTION_RESERVED
	}	

	// weather information enum
	public enum EWeatherType
	{
		WEATHER_TYPE_CLEAR, 
		WEATHER_TYPE_COLD,
		WEATHER_TYPE_FLURRIES,
		WEATHER_TYPE_FOG, 
		WEATHER_TYPE_HAIL, 
		WEATHER_TYPE_HEAVY_RAIN,
		WEATHER_TYPE_HOT,
		WEATHER_TYPE_ICE, 
		WEATHER_TYPE_MOSTLY_CLEAR, 
		WEATHER_TYPE_MOSTLY_CLOUDY, 
		WEATHER_TYPE_MOSTLY_CLOUDY_FLURRIES, 
		WEATHER_TYPE_MOSTLY_CLOUDY_THUNDER_SHOWER, 
		WEATHER_TYPE_PARTLY_SUNNY,
		WEATHER_TYPE_PARTLY_SUNNY_SHOWERS,
		WEATHER_TYPE_RAIN, 
		WEATHER_TYPE_RAIN_SNOW, 
		WEATHER_TYPE_SANDSTORM, 
		WEATHER_TYPE_SHOWERS, 
		WEATHER_TYPE_SNOW, 
		WEATHER_TYPE_SUNNY,
		WEATHER_TYPE_THUNDERSTORMS,	
		WEATHER_TYPE_WINDY,
		WEATHER_TYPE_RESERVED,
	}
	
    /**
	 * Disaster Information enum
	 */
	public enum ESafetyType
	{
		SAFETY_TYPE_EARTHQUAKE, 
		SAFETY_TYPE_AVALANCHE,
		SAFETY_TYPE_EXCESSIVE_HEAT,
		SAFETY_TYPE_EXTREAM_COLD,
		SAFETY_TYPE_EXCESSIVE_WIND,
		SAFETY_TYPE_FLOOD,
		SAFETY_TYPE_THUNDERSTORM,
		SAFETY_TYPE_TSUNAMI,
		SAFETY_TYPE_TYPHOON,
		SAFETY_TYPE_VOLCANO,
		SAFETY_TYPE_WILDFIRE,
		SAFETY_TYPE_AIRPOLLUTION,
		SAFETY_TYPE_STORMSURGE,
		SAFETY_TYPE_HIGH_SEAS,
		SAFETY_TYPE_HEAVY_SNOW,
		SAFETY_TYPE_HEAVY_RAIN,
		SAFETY_TYPE_DROUGHT,
		SAFETY_TYPE_RAIN_STORM,
		SAFETY_TYPE_SNOW_STORMS,
		SAFETY_TYPE_FROST,
		SAFETY_TYPE_HEAVY_FOG,
		SAFETY_TYPE_HAIL,
		SAFETY_TYPE_ROAD_ICING,
		SAFETY_TYPE_COLD,
		SAFETY_TYPE_LIGHTING,
		SAFETY_TYPE_FOREST_FIRE,
		SAFETY_TYPE_ROAD_SNOW,
		SAFETY_TYPE_OTHERS,	
		SAFETY_TYPE_CHN_DROUGHT,
		SAFETY_TYPE_RESERVED,
	}
	
	/**
	 * Package-private Constructor
	 */
	AbstractNotificationProtocol() {
		// Package-private, so only classes in this package can extend it.
		super(WingtipAppName.Notification);
	}
	
	/** 
	 * Create the Notification Protocol.
	 * @param index. Index of the current protocol for Notification
	 * @param dataType. Type of the Data corresponding to {@link EDataType}.
	 * @param msgList. A message List containing the Text to send for the Wingtip Device.
	 * @param timeInfo. Time information when the Notification has arrived.
	 */
	public byte[] createNotificationProtocol(int dataType, long index, List<DataTypeAndString> msgList, long timeInfo) {
		// Only the low 8 bits of dataType survive the cast.
		byte protocolType = (byte)dataType;
		byte arrayLength;	// length of byte array of string
		short shortArrayLength;
		
		// Layout: type byte, index as a long, then for each string a length prefix followed by its
		// bytes, then the time info.
		DataComposer pcp = DataComposer.newVariableDataComposer();
		
		pcp.writeByte(protocolType);
		pcp.writeLong(index);
        
		StringBuilder sb = new StringBuilder();
		
        // msgList must be non-null; an empty list writes no strings, only type, index and time.
        for(DataTypeAndString datatypeAndString : msgList) {
       	
        	byte[] data = DataComposer.convertToByteArray(datatypeAndString.getData());
        	
        	// BYTE strings get a byte prefix and SHORT strings a short prefix; every other type is
        	// written with no length prefix at all.
        	if(datatypeAndString.getDataType() == DataType.BYTE) {
        		// The length counts converted bytes, not chars; over 127 the cast wraps, e.g. 200
        		// is written as -56 and means 200 only if read unsigned.
        		arrayLength = (byte) data.length;
                pcp.writeByte(arrayLength);
        	} else if(datatypeAndString.getDataType() == DataType.SHORT) {
        		// A short prefix wraps above 32767 in the same way.
        		shortArrayLength = (short)data.length;
                pcp.writeShort(shortArrayLength);
        	}
        	
        	// Only feeds the log line below; it has no effect on the payload.
        	sb.append(data.length + " ");
        	pcp.writeBytes(data);
        }
        
        Log.i("jjs",sb.toString());
        
        DataComposer.writeTimeInfo(pcp, timeInfo);
        
        return pcp.toByteArray();
	}
}
