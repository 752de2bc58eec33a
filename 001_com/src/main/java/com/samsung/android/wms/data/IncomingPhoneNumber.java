/*
 * Keeps an incoming phone number and slot ID as process-wide mutable statics, starting as an empty
 * string and 0.
 */
package com.samsung.android.wms.data;

public class IncomingPhoneNumber {
	/**************************************************************************************
	 * For ProcessingNotifiction : to manage incomingPhoneNumber*
	 **************************************************************************************/
	public static String incomingPhoneNumber = "";
	public static int incomingSlotId = 0;	
}
