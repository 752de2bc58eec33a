/*
 * Holds a report's id, title, description and time, and hands them to the inherited
 * createNotificationProtocol under the DATA_TYPE_REPORT type. createSReportProtocol caches the
 * result; before that call, getByteArray yields a one-byte reserved marker.
 */
package com.samsung.android.wms.dataprotocol;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;

import java.util.ArrayList;
import java.util.List;

public class SReportProtocol extends AbstractNotificationProtocol {
	private final List<DataTypeAndString> mDataList;
	private final long mTime;
	private byte[] dataByteArray;

	public SReportProtocol(long id, String title, String desc,
			long time) {
		mIndex = id;
		mDataList = new ArrayList<DataTypeAndString>();
		// Same shape as the safety message's list: the title is tagged BYTE, then the description
		// is tagged SHORT.
		mDataList.add(new DataTypeAndString(DataType.BYTE, title));
		mDataList.add(new DataTypeAndString(DataType.SHORT, desc));
		mTime = time;
	}

	public void createSReportProtocol() {
		int msgType = EDataType.DATA_TYPE_REPORT.ordinal();

		byte[] data = createNotificationProtocol(msgType, mIndex, mDataList, mTime);

		dataByteArray = data;
	}

	public byte[] getByteArray() {
		if (dataByteArray != null) {
			return dataByteArray;
		}

		return new byte[] { (byte) EDataType.DATA_TYPE_RESERVED.ordinal() };
	}
}
