package com.samsung.android.wms.service.communication;

/**
 * Sends a byte message to the app given by appType. msg must be non-null and non-empty.
 */
public interface IDataSender {
    /**
     *
     * @param appType : destination
     * @param msg : msg to send
     * @return true if send operation succeed
     */
    boolean send(WingtipApp appType, byte[] msg);


    /**
     * @param appType : destination
     * @param msg : msg to send
     * @param copyBuffer : need to make deep-copy of message?
     * @return true if send operation succeed
     */
    boolean send(WingtipApp appType, byte[] msg, boolean copyBuffer);
}
