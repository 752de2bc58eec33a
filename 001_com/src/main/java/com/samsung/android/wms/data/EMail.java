/*
 * Holds one process-wide mutable flag, isSupportQuickReply, which starts false.
 */
package com.samsung.android.wms.data;

public class EMail {
	public static boolean isSupportQuickReply = false;	
}
