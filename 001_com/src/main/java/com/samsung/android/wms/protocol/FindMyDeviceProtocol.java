/*
 * Constants for find-my-device messages: an intent action string, extra key names, byte search
 * states (0 searching, 1 found) and a DataType enum.
 */
package com.samsung.android.wms.protocol;

public final class FindMyDeviceProtocol {

	public static final String ACTION_FIND_MY_DEVICE = "com.samsung.android.wms.service.FIND_MY_DEVICE";
	
	public static class Keys {
		public final static String DATA_TYPE = "DATA_TYPE";
		public final static String SEARCH_STATE = "SEARCH_STATE";
		
		private Keys() {
			// no-op
		}
	}
	
	public static final class SearchStates {
		public static final byte SEARCHING = 0;
		public static final byte FOUND = 1;

		private SearchStates() {
			// no-op
		}
	}
	/**
	 * The enum has no explicit codes, so its constants' ordinals 0 to 2 follow their declaration
	 * order.
	 */
	public enum DataType {
		DATA_TYPE_SEARCH_OPTION,
		DATA_TYPE_SEARCH_STATE,
		DATA_TYPE_RESERVED,
	}
	private FindMyDeviceProtocol() {
		// no-op
	}
}
