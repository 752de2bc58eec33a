/*
 * Encodes a calendar notification for the device, in the same layout as the alarm message but with
 * the SPLANNER type and a long event time. The constructor keeps the message ID as the index, the
 * body as one BYTE string, a flag and the time. createCalendarProtocol must run next to fill
 * dataByteArray for getByteArray. The order is type byte, index, each length-prefixed string, the
 * time through DataComposer.writeTimeInfo, then an action ordinal as an int.
 */
package com.samsung.android.wms.dataprotocol;

import android.util.Log;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.util.ArrayList;
import java.util.List;

public class NotificationCalendarProtocol extends AbstractNotificationProtocol {
	
	private final List<DataTypeAndString> mDataList;
	private final boolean bIsEvent;
	
	long mTime;
	
	private byte[] dataByteArray;
	
	public NotificationCalendarProtocol(long msgID, String alarmBody, boolean isDismiss, long calendarAlarmTime) {
		super();
		
		mIndex = msgID;
		mDataList = new ArrayList<DataTypeAndString>();
		
		mDataList.add(new DataTypeAndString(DataType.BYTE, alarmBody));	
		bIsEvent = isDismiss;
		mTime = calendarAlarmTime;
	}
	
	public void createCalendarProtocol() {
		// DATA_TYPE_SPLANNER in EDataType_ALARM has ordinal 2.
		byte protocolType = (byte)EDataType_ALARM.DATA_TYPE_SPLANNER.ordinal();
		byte arrayLength;	// length of byte array of the string
		short shortArrayLength;
	        DataComposer pcp = DataComposer.newVariableDataComposer();
	        
	        pcp.writeByte(protocolType);
	        pcp.writeLong(mIndex);
	        
	        StringBuilder sb = new StringBuilder();
	        
	        for(DataTypeAndString datatype : mDataList) {
	        	
	            byte[] buffer = DataComposer.convertToByteArray(datatype.getData());
	            
	            // Only BYTE and SHORT entries get a length prefix; an entry of any other type
	            // writes its bytes with no length.
	            if(datatype.getDataType() == DataType.BYTE) {
		            arrayLength = (byte)buffer.length;
		            pcp.writeByte(arrayLength);
	            } else if(datatype.getDataType() == DataType.SHORT) {
	            	   shortArrayLength = (short)buffer.length;
			            pcp.writeShort(shortArrayLength);
	            }
			           
	            sb.append(buffer.length + " ");
	            
	            pcp.writeBytes(buffer);
	        }
	        
	        Log.i("jjs",sb.toString());
	        
			DataComposer.writeTimeInfo(pcp, mTime);
			
			// The flag picks between the snooze ordinal 1 and the dismiss ordinal 0.
			if(bIsEvent)
				pcp.writeInt(EAlarmActionType.ALARM_ACTION_TYPE_SNOOZE.ordinal());
			else
				pcp.writeInt(EAlarmActionType.ALARM_ACTION_TYPE_DISMISS.ordinal());
	        
	    dataByteArray = pcp.toByteArray();
	}
	
	@Override
	public byte[] getByteArray() {
		// Until createCalendarProtocol runs, this returns one byte, 5, the DATA_TYPE_RESERVED
		// ordinal.
		return dataByteArray != null ? dataByteArray : new byte[]{(byte) EDataType_ALARM.DATA_TYPE_RESERVED.ordinal()};
	}
}
