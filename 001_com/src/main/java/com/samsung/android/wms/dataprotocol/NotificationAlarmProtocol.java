/*
 * Encodes an alarm notification for the device. The constructor keeps the message ID as the index,
 * the body as one BYTE string, the snooze flag and the alarm time. createAlarmProtocol must run
 * next to encode them into dataByteArray, which getByteArray returns. The encoded order is type
 * byte, index, each string with its length prefix, the time as an int, then the action as an int.
 */
package com.samsung.android.wms.dataprotocol;

import android.util.Log;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.util.ArrayList;
import java.util.List;

public class NotificationAlarmProtocol extends AbstractNotificationProtocol {
	
	private final List<DataTypeAndString> mDataList;
	boolean bIsSnooze;
	int mTime;
	
	private byte[] dataByteArray;
	
	public NotificationAlarmProtocol(long msgID, String alarmBody, boolean isSnooze, int alarmTime) {
		super();
		
		mIndex = msgID;
		mDataList = new ArrayList<DataTypeAndString>();
		
		// BYTE type makes DataTypeAndString cut the body to 50 characters and selects a one-byte
		// length prefix below.
		mDataList.add(new DataTypeAndString(DataType.BYTE, alarmBody));	
		bIsSnooze = isSnooze;
		mTime = alarmTime;
	}
	
	public void createAlarmProtocol() {
		// Ordinal of DATA_TYPE_ALARM in EDataType_ALARM, which is 1.
		byte protocolType = (byte)EDataType_ALARM.DATA_TYPE_ALARM.ordinal();
		byte arrayLength;	// length of byte array of the string
		short shortArrayLength;
		
	        DataComposer pcp = DataComposer.newVariableDataComposer();
	        
	        pcp.writeByte(protocolType);
	        pcp.writeLong(mIndex);
	        
	        StringBuilder sb = new StringBuilder();
	        
	        for(DataTypeAndString datatype : mDataList) {
	        	
	            byte[] buffer = DataComposer.convertToByteArray(datatype.getData());
	            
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
	        
			pcp.writeInt(mTime);
			
			// Snooze writes ordinal 1; otherwise dismiss writes 0.
			if(bIsSnooze)
				pcp.writeInt(EAlarmActionType.ALARM_ACTION_TYPE_SNOOZE.ordinal());
			else
				pcp.writeInt(EAlarmActionType.ALARM_ACTION_TYPE_DISMISS.ordinal());
	        
	    dataByteArray = pcp.toByteArray();
	}
	
	@Override
	public byte[] getByteArray() {
		// Before createAlarmProtocol runs, this returns the single byte 5, the DATA_TYPE_RESERVED
		// ordinal, so getLength reports 1.
		return dataByteArray != null ? dataByteArray : new byte[]{(byte) EDataType_ALARM.DATA_TYPE_RESERVED.ordinal()};
	}


	public String getSenderNumber() {
		String senderNumber = null;
		if(mDataList != null && mDataList.size() > 2) {
			mDataList.get(1);
		}
		return senderNumber;
	}
}
