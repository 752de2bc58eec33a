/*
 * Immutable pair of a message ID and a message type string, set once at construction and read
 * through getters.
 */
package com.samsung.android.wms.data;

public class NotificationSyncData {
	private final int msgID;
	private final String msgType;
	
	public NotificationSyncData(int msgID, String msgType) {
		this.msgID = msgID;
		this.msgType = msgType;
	}
	
	public int getMsgID() {
		return msgID;
	}
	
	public String getMsgType() {
		return msgType;
	}
	
}
