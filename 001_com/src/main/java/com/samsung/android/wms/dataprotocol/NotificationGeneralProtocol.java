package com.samsung.android.wms.dataprotocol;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the notification of any other app. Layout: type byte, index long, launchable flag byte
 * (1 when the band may open the app on the phone), then package, app name, sender, address and
 * title (byte length each), body (short length) and the time.
 */
public class NotificationGeneralProtocol extends AbstractNotificationProtocol {
	private byte[] dataByteArray;
	private final long mTime;
	private final boolean mLaunchable;
	private final List<DataTypeAndString> mDataList;

	public NotificationGeneralProtocol(long index, String packageName, String appName, String sender, String address,
			String title, String body, boolean launchable, long time) {
		mIndex = index;
		mDataList = new ArrayList<DataTypeAndString>();
		mDataList.add(new DataTypeAndString(DataType.BYTE, packageName));
		mDataList.add(new DataTypeAndString(DataType.BYTE, appName));
		mDataList.add(new DataTypeAndString(DataType.BYTE, sender));
		mDataList.add(new DataTypeAndString(DataType.BYTE, address));
		mDataList.add(new DataTypeAndString(DataType.BYTE, title));
		mDataList.add(new DataTypeAndString(DataType.SHORT, body));
		mLaunchable = launchable;
		mTime = time;
	}

	public void createGeneralProtocol() {
		DataComposer dc = DataComposer.newVariableDataComposer();
		dc.writeByte((byte) EDataType.DATA_TYPE_GENERAL.ordinal());
		dc.writeLong(mIndex);
		dc.writeBoolean(mLaunchable);
		for (DataTypeAndString data : mDataList) {
			byte[] bytes = DataComposer.convertToByteArray(data.getData());
			if (data.getDataType() == DataType.BYTE) {
				dc.writeByte((byte) bytes.length);
			} else {
				dc.writeShort((short) bytes.length);
			}
			dc.writeBytes(bytes);
		}
		DataComposer.writeTimeInfo(dc, mTime);
		dataByteArray = dc.toByteArray();
	}

	@Override
	public byte[] getByteArray() {
		// Until createGeneralProtocol runs, only the reserved type byte is returned.
		return dataByteArray != null ? dataByteArray : new byte[] { (byte) EDataType.DATA_TYPE_RESERVED.ordinal() };
	}
}
