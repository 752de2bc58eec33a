package com.samsung.android.wms.dataprotocol;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the message notifications: SMS/MMS, CMAS, e-mail and MySingle. Layout: type byte, index
 * long, the kind's own fields, then sender, address and title (byte length each), body (short
 * length) and the time. Each create method replaces the previous payload.
 */
public class NotificationMessageProtocol extends AbstractNotificationProtocol {
	private byte[] dataByteArray;
	private final long mTime;
	private final List<DataTypeAndString> mDataList;

	public NotificationMessageProtocol(long index, String sender, String address, String title, String body, long time) {
		mIndex = index;
		mDataList = new ArrayList<DataTypeAndString>();
		mDataList.add(new DataTypeAndString(DataType.BYTE, sender));
		mDataList.add(new DataTypeAndString(DataType.BYTE, address));
		mDataList.add(new DataTypeAndString(DataType.BYTE, title));
		mDataList.add(new DataTypeAndString(DataType.SHORT, body));
		mTime = time;
	}

	/**
	 * @param messageType 0 for an SMS; for an MMS, (part count << 1) + 1. Sent as one byte.
	 */
	public void createMessageProtocol(int messageType) {
		DataComposer dc = startProtocol(EDataType.DATA_TYPE_MESSAGE);
		dc.writeByte((byte) messageType);
		dataByteArray = finishProtocol(dc);
	}

	public void createCMASProtocol() {
		dataByteArray = createNotificationProtocol(EDataType.DATA_TYPE_CMAS.ordinal(), mIndex, mDataList, mTime);
	}

	public void createEMailProtocol(int attachedFiles, boolean isSupportQuickReply, boolean hasImage) {
		DataComposer dc = startProtocol(EDataType.DATA_TYPE_EMAIL);
		dc.writeInt(attachedFiles);
		dc.writeBoolean(isSupportQuickReply);
		dc.writeBoolean(hasImage);
		dataByteArray = finishProtocol(dc);
	}

	/**
	 * @param isApproval true for an approval request, false for a mail.
	 */
	public void createMySingleProtocol(boolean isApproval) {
		DataComposer dc = startProtocol(EDataType.DATA_TYPE_MYSINGLE);
		dc.writeBoolean(isApproval);
		dataByteArray = finishProtocol(dc);
	}

	private DataComposer startProtocol(EDataType type) {
		DataComposer dc = DataComposer.newVariableDataComposer();
		dc.writeByte((byte) type.ordinal());
		dc.writeLong(mIndex);
		return dc;
	}

	private byte[] finishProtocol(DataComposer dc) {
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
		return dc.toByteArray();
	}

	@Override
	public byte[] getByteArray() {
		// Until a create method runs, only the reserved type byte is returned.
		return dataByteArray != null ? dataByteArray : new byte[] { (byte) EDataType.DATA_TYPE_RESERVED.ordinal() };
	}
}
