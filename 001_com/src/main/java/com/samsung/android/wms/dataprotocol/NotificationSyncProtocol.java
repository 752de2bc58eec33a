/*
 * Builds short action messages that carry a type byte plus either the notification id or one
 * boolean. Each create method builds a new DataComposer and overwrites dataByteArray, so the last
 * call wins. getByteArray returns that array, or a one-byte reserved marker if no message was
 * built.
 */
package com.samsung.android.wms.dataprotocol;

import com.samsung.android.wms.service.communication.protocol.DataComposer;

public class NotificationSyncProtocol extends AbstractNotificationProtocol {
	private byte[] dataByteArray;

	public NotificationSyncProtocol(long id) {
		mIndex = id;
	}

	public void createSyncProtocol() {
		int msgType = EDataType.DATA_TYPE_READ_ACTION.ordinal();

		DataComposer dc = DataComposer.newVariableDataComposer();
		dc.writeByte((byte) msgType);
		dc.writeLong(mIndex);

		dataByteArray = dc.toByteArray();
	}

	public void createDeleteSyncProtocol() {
		int msgType = EDataType.DATA_TYPE_DELETE_ACTION.ordinal();

		DataComposer dc = DataComposer.newVariableDataComposer();
		dc.writeByte((byte) msgType);
		dc.writeLong(mIndex);

		dataByteArray = dc.toByteArray();
	}

	/**
	 * Unlike the other two messages, this one has no id, only the type byte and isDiff.
	 */
	public void createMySingleProtocol(boolean isDiff) {
		int msgType = EDataType.DATA_TYPE_READ_MYSINGLE_ACTION.ordinal();

		DataComposer dc = DataComposer.newVariableDataComposer();
		dc.writeByte((byte) msgType);
		dc.writeBoolean(isDiff);

		dataByteArray = dc.toByteArray();
	}

	@Override
	public byte[] getByteArray() {
		if (dataByteArray != null) {
			return dataByteArray;
		}

		return new byte[] { (byte) EDataType.DATA_TYPE_RESERVED.ordinal() };
	}

}
