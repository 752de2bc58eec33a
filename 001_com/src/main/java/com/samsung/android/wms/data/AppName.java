package com.samsung.android.wms.data;

/**
 * Indicates the names of applications
 */
public enum AppName {
	/**
	 * Ordinals follow declaration order, so inserting a name shifts every later ordinal.
	 */
	SHealth,
	Alarm,
	Email,
	Call,
	SMS,
	S_Planner,
	MySingle,
	ChatOn,
	Whether
}
