package com.samsung.android.wms.data;

/**
 * Encapsulation of Type of data in byte(s) and data type
 *
 */
public class DataTypeAndString {
	
	DataType mDataType;
	String mData;
	
	/**
	 * Default constructor
	 * @param type The type of the data
	 * @param data The data to send in string
	 */
	public DataTypeAndString(DataType type, String data) {
		// type must be non-null whenever data is non-null, since equals is called on it.
		mDataType = type;
		if(data != null) {
			mData = data;
			
			// SHORT data is cut to 250 chars and BYTE data to 50; other types keep their full
			// length.
			if(mDataType.equals(DataType.SHORT)) {
				if(mData.length() > (125 * 2)) {
					mData = mData.substring(0, (125 * 2));
				}
			} else if (mDataType.equals(DataType.BYTE)) {
				if(mData.length() > 50) {
					mData = mData.substring(0, 50);
				}
			}
		}
	}

	/**
	 * Returns the type of the data
	 * @return {@link DataType}
	 */
	public DataType getDataType() {
		return mDataType;
	}
	
	/**
	 * Returns the data in string
	 * @return {@link String}
	 */
	public String getData() {
		return mData;
	}
	
	/**
	 * Get the length of the data, in String.length's point of view
	 * @return The length of the data
	 */
	public int getLength() {
		// Throws if the constructor was given null data, since mData then stays null.
		return mData.length();
	}
}
