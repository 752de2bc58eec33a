package com.samsung.android.wms.dataprotocol;

import com.samsung.android.wms.data.WingtipAppName;

/**
 * Description of a Message to be transferred between WMS and Wingtip Device
 */
public abstract class AbstractDataProtocol {
	
	private final WingtipAppName mWingtipAppName;
	
	/**
	 * Package-private so subclasses here can set it; stays 0 unless a subclass assigns it.
	 */
	long mIndex;
	
	/**
	 * Default Constructor
	 * @param wingtipAppName Set the WingtipAppName for this message.
	 */
	protected AbstractDataProtocol(WingtipAppName wingtipAppName) {
		mWingtipAppName = wingtipAppName;
	}

	/**
	 * Get the WingtipAppName
	 * @return {@link WingtipAppName}
	 */
	public WingtipAppName getWingtipAppName() {
		return mWingtipAppName;
	}
	
	/**
	 * Get the index of this message.
	 * @return. The index of this message
	 */
	public long getmIndex() {
		return mIndex;
	}
	
	/**
	 * Generate the binary form of this message
	 * @return. byte array of this message
	 */
	public abstract byte[] getByteArray();
	
	/**
	 * Get the Length of the Data.
	 * @return. The length of the byte array/message, or -1 if there is none.
	 */
	public int getLength() {
		// Builds the whole payload on every call, so this costs as much as getByteArray; -1 only
		// when that returns null.
		byte[] data = getByteArray();
		
		return data != null? data.length : -1;
	}
	
}
