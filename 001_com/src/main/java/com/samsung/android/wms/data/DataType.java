package com.samsung.android.wms.data;

/**
 * Indicates the type of data for payload.
 */
public enum DataType {
	
	/** 1 Byte Type */
	BYTE,
	/** 2 Byte Type */
	SHORT,
	/** 4 Byte Type */
	INT,
	/** 8 Byte Type */
	LONG,
	/** 4 Byte Type - for floating point numbers */
	FLOAT,
	/** 8 Byte Type - for floating point numbers */
	DOUBLE,
	/** 0/1 to Boolean Type */
	BIT,
}
