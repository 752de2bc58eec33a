/*
 * Mutable bag of notification header fields: version, urgent and reserved flags, type, source,
 * sequence number, category, attribute count and app id. Plain getters and setters read and write
 * them with no validation or range checks.
 */
package com.samsung.android.wms.service.notification.NS.structure;

public class NotificationHeaderComponent {
	
	/**
	 * Every field starts at its Java default until a setter runs, so an untouched header reads as
	 * version 0, type 0, and neither urgent nor reserved.
	 */
	private int   __ver;
	private boolean __reserved;
	private boolean __isUrgent;
	private int   __type;
	private int   __source;
	private int   __notificationSequenceNumber;
	private int   __categoryID;
	private int   __attributeCount;
	private int   __appID;

	
	public int getVer() {
		return __ver;
	}
	public void setVer(int ver) {
		this.__ver = ver;
	}
	public boolean isUrgent() {
		return __isUrgent;
	}
	public void setUrgent(boolean isUrgent) {
		this.__isUrgent = isUrgent;
	}
	public int getType() {
		return __type;
	}
	public void setType(int type) {
		this.__type = type;
	}
	public int getNotificationSequenceNumber() {
		return __notificationSequenceNumber;
	}
	public void setNotificationSequenceNumber(int notificationSequenceNumber) {
		this.__notificationSequenceNumber = notificationSequenceNumber;
	}
	public int getSource() {
		return __source;
	}
	public void setSource(int source) {
		this.__source = source;
	}
	public boolean isReserved() {
		return __reserved;
	}
	public void setReserved(boolean reserved) {
		this.__reserved = reserved;
	}
	public int getAttributeCount() {
		return __attributeCount;
	}
	/**
	 * The count is stored as given; nothing here ties it to an actual number of attributes.
	 */
	public void setAttributeCount(int attributeCount) {
		this.__attributeCount = attributeCount;
	}
	public int getAppID() {
		return __appID;
	}
	public void setAppID(int appID) {
		this.__appID = appID;
	}
	public int getCategoryID() {
		return __categoryID;
	}
	public void setCategoryID(int categoryID) {
		this.__categoryID = categoryID;
	}

}
