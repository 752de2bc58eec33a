/*
 * Builds the chat notification packet by passing index, sender, body, room name and time to the
 * shared notification encoder, and stores the result for getByteArray, which returns a single
 * reserved-type byte until createChatONProtocol has run.
 */
package com.samsung.android.wms.dataprotocol;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;

import java.util.ArrayList;
import java.util.List;

public class NotificationChatONProtocol extends AbstractNotificationProtocol {

    private byte[] dataByteArray;
    private final long mTime;
    private final List<DataTypeAndString> mDataList;

    public NotificationChatONProtocol(long index, String sender, String body, String roomName, long time) {
        super();
        mIndex = index;
        mDataList = new ArrayList<>();
        mDataList.add(new DataTypeAndString(DataType.BYTE, sender));
        // The body alone is tagged SHORT, so the encoder receives a different length type for it
        // than for sender and room name.
        mDataList.add(new DataTypeAndString(DataType.SHORT, body));
        mDataList.add(new DataTypeAndString(DataType.BYTE, roomName));
        mTime = time;
    }

    public void createChatONProtocol() {
        int notiType = EDataType.DATA_TYPE_CHATON.ordinal();
        this.dataByteArray = createNotificationProtocol(notiType, mIndex, mDataList, mTime);
    }

    @Override
    public byte[] getByteArray() {
        return dataByteArray != null ? dataByteArray : new byte[] { (byte) EDataType.DATA_TYPE_RESERVED.ordinal() };
    }
}
