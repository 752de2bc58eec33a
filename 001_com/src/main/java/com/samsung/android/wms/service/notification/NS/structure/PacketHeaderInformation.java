/*
 * Holds packet header values as plain ints, each starting at 0. Each value has a getter and setter
 * pair that stores and returns it unchanged.
 */
package com.samsung.android.wms.service.notification.NS.structure;

public class PacketHeaderInformation {
	
	//protocol version
	private int header_ProtocolVersion=0;
	
	//whether the notification is urgent or not
	private int header_Urgent=0;
	
	//type of the notification
	private int header_Type=0;
	
	//about the category of the notification
	private int header_CategoryID=0;
	
	//application the notification comes from
	private int header_AppId=0;
	
	//Device id
	private int header_DevID=0;
	//sequence number of the notification
	private int header_SequenceNumber=0 ;
	
	public int getHeader_ProtocolVersion() {
		return header_ProtocolVersion;
	}
	public void setHeader_ProtocolVersion(int header_ProtocolVersion) {
		this.header_ProtocolVersion = header_ProtocolVersion;
	}
	public int getHeader_Urgent() {
		return header_Urgent;
	}
	/**
	 * Any int is stored; nothing here limits the urgent value to 0 or 1.
	 */
	public void setHeader_Urgent(int header_Urgent) {
		this.header_Urgent = header_Urgent;
	}
	public int getHeader_Type() {
		return header_Type;
	}
	public void setHeader_Type(int header_Type) {
		this.header_Type = header_Type;
	}
	public int getHeader_CategoryID() {
		return header_CategoryID;
	}
	public void setHeader_CategoryID(int header_CategoryID) {
		this.header_CategoryID = header_CategoryID;
	}
	public int getHeader_AppId() {
		return header_AppId;
	}
	public void setHeader_AppId(int header_AppId) {
		this.header_AppId = header_AppId;
	}
	public int getHeader_DevID() {
		return header_DevID;
	}
	/**
	 * The device id is an int here, while AppData keeps its device id as a String, so values
	 * moving between the two need a conversion.
	 */
	public void setHeader_DevID(int header_DevID) {
		this.header_DevID = header_DevID;
	}
	public int getHeader_SequenceNumber() {
		return header_SequenceNumber;
	}
	/**
	 * Stored exactly as set, with no wrap-around or uniqueness handling.
	 */
	public void setHeader_SequenceNumber(int header_SequenceNumber) {
		this.header_SequenceNumber = header_SequenceNumber;
	}
	

}
