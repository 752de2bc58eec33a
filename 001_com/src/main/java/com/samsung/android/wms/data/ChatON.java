/*
 * Holds a single process-wide mutable flag, isChatONLite, which starts false.
 */
package com.samsung.android.wms.data;

public class ChatON {
	public static boolean isChatONLite = false;
}
