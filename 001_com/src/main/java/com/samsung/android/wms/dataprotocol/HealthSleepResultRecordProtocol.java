package com.samsung.android.wms.dataprotocol;

import android.util.Log;

import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.service.health.WingtipHealthMessage;
import com.samsung.android.wms.service.health.structure.SleepResultRecord;

public class HealthSleepResultRecordProtocol extends AbstractHealthProtocol{
	
	private SleepResultRecord[] sleepResultRecordArray;
	 
	@Override
	/**
	 * Builds a request carrying the sleep result record data type and the current time.
	 */
	public byte[] getByteArray() {
		WingtipHealthMessage.HealthDataType healthDataType = WingtipHealthMessage.HealthDataType.DATA_TYPE_SLEEP_RESULTRECORD; 		
		
		// The request carries just the type byte and the send time.
		long timeInfo = System.currentTimeMillis();
				
	    DataComposer pcp = DataComposer.newVariableDataComposer();
	    
	    // Sent as its ordinal in HealthDataType, so that enum's order fixes the wire value.
	    pcp.writeByte((byte)healthDataType.ordinal());
	    pcp.writeLong(timeInfo);
	    
	    return pcp.toByteArray();
	}
	
	/**
	 * Reads the record count, then start time, end time and efficiency of each record.
	 */
	@Override
	public void getDataStructure(byte[] msg) {
	    DataDecomposer dcp = DataDecomposer.newDataDecomposer(msg);
		
		int numOfStruct = dcp.readInt();
		// count field plus start time, end time and efficiency per record, 4 bytes each
		int maxNumOfStruct = (msg.length - 4) / (3 * 4);
		// A negative or oversized count gives an empty array instead of reading past the payload;
		// e.g. a 28-byte payload allows at most (28 - 4) / 12 = 2 records.
		if(numOfStruct < 0 || numOfStruct > maxNumOfStruct) {
			sleepResultRecordArray = new SleepResultRecord[0];
			return;
		}
		sleepResultRecordArray = new SleepResultRecord[numOfStruct];
	    
	    for(int i=0; i<numOfStruct; i++) {
	    	sleepResultRecordArray[i] = new SleepResultRecord();
	    	sleepResultRecordArray[i].setStartTime(dcp.readInt());
	    	sleepResultRecordArray[i].setEndTime(dcp.readInt());
	    	sleepResultRecordArray[i].setEfficiency(dcp.readInt());
	    	Log.d("DOIL",(i+"   :    " +sleepResultRecordArray[i].toString() ));
	    } 
	}

	/**
	 * Null until getDataStructure or the setter runs; returns the stored array itself.
	 */
	public SleepResultRecord[] getSleepInfoArray() {
		return sleepResultRecordArray;
	}

	public void setSleepInfoArray(SleepResultRecord[] sleepResultRecordArray) {
		this.sleepResultRecordArray = sleepResultRecordArray;
	}
}
