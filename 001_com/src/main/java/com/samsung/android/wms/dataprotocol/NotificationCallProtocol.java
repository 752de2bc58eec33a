/*
 * Builds call-related notification packets as byte arrays: a missed-call packet through the shared
 * notification encoder, an incoming-call packet written field by field, and a call-ended packet
 * holding only its type byte. Each create method overwrites the one stored array, so getByteArray
 * returns whichever packet was built last, or a one-byte reserved-type packet if none was built
 * yet. The sender name and number kept from the constructor feed the missed and incoming packets.
 */
package com.samsung.android.wms.dataprotocol;

import android.util.Log;

import com.samsung.android.wms.data.DataType;
import com.samsung.android.wms.data.DataTypeAndString;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationCallProtocol extends AbstractNotificationProtocol {
    private byte[] dataByteArray;
    private final long mTime;
    private final List<DataTypeAndString> mDataList;

    /**
     * Sender and then number are stored in this order; getSenderNumber reads position 1, so the
     * order must stay.
     */
    public NotificationCallProtocol(long index, String sender, String sendernumber, long time) {
        this.mIndex = index;
        this.mDataList = new ArrayList();
        this.mDataList.add(new DataTypeAndString(DataType.BYTE, sender));
        this.mDataList.add(new DataTypeAndString(DataType.BYTE, sendernumber));
        this.mTime = time;
    }

    public void createMissedCallProtocol() {
        int notiType = EDataType.DATA_TYPE_MISSED_CALL.ordinal();
        this.dataByteArray = this.createNotificationProtocol(notiType, this.mIndex, this.mDataList, this.mTime);
    }

    public void createIncomingCallProtocol(boolean callType) {
        int notiType = EDataType_CALL.DATA_TYPE_INCOMING_CALL.ordinal();
        DataComposer dataComposer = DataComposer.newVariableDataComposer();
        // Layout: type byte, 8-byte index, call-kind flag, length-prefixed sender and number, then
        // time info.
        dataComposer.writeByte((byte) notiType);
        dataComposer.writeLong(this.mIndex);
        // A true callType is written as 0 and false as 1.
        if (callType) {
            dataComposer.writeByte((byte) 0);
        } else {
            dataComposer.writeByte((byte) 1);
        }

        StringBuilder sb = new StringBuilder();
        Iterator<DataTypeAndString> iterator = this.mDataList.iterator();

        while (iterator.hasNext()) {
            DataTypeAndString dataTypeAndString = iterator.next();
            byte[] bytes = DataComposer.convertToByteArray(dataTypeAndString.getData());
            // Both entries are tagged BYTE, so each length goes out as a single byte; the SHORT
            // branch is not reached with this constructor.
            if (dataTypeAndString.getDataType() == DataType.BYTE) {
                dataComposer.writeByte((byte) bytes.length);
            } else if (dataTypeAndString.getDataType() == DataType.SHORT) {
                dataComposer.writeShort((short) bytes.length);
            }

            // Collects the encoded lengths for the log, e.g. "5 11 " for a 5-byte name and an
            // 11-byte number.
            sb.append(bytes.length + " ");
            dataComposer.writeBytes(bytes);
        }

        Log.i("jjs", sb.toString());
        DataComposer.writeTimeInfo(dataComposer, this.mTime);
        this.dataByteArray = dataComposer.toByteArray();
    }

    public void createCallEndProtocol() {
        int notiType = EDataType_CALL.DATA_TYPE_CALL_ENDED.ordinal();
        DataComposer dataComposer = DataComposer.newVariableDataComposer();
        dataComposer.writeByte((byte) notiType);
        this.dataByteArray = dataComposer.toByteArray();
    }

    public byte[] getByteArray() {
        return this.dataByteArray != null ? this.dataByteArray : new byte[]{(byte) EDataType.DATA_TYPE_RESERVED.ordinal()};
    }

    public String getSenderNumber() {
        String sendernumber = null;
        if (this.mDataList != null && this.mDataList.size() > 1) {
            sendernumber = this.mDataList.get(1).getData();
        }

        return sendernumber;
    }
}
