/*
 * Holds the shared string constants for policy names, the module name and the ENABLE/DISABLE
 * result values that PolicyDecision returns.
 */
package com.sec.android.service.connectionmanager.policy;

public class PolicyType {

	public static final String POLICY_TYPE_AUTO_CONNECTION_POLICY = "AUTO_CONNECTION_POLICY";
	public static final String POLICY_TYPE_MODULE_POLICY ="MODULE_POLICY";

	public static final String RUNNING_MODULE_BLE = "BLE";

	public static final String RESULT_ENABLE = "ENABLE";
	public static final String RESULT_DISABLE = "DISABLE";

	public static final String POLICY_NO_POLICY = "NO_POLICY";
	public static final String POLICY_LE_NON_STANDARD = "LE_NON_STANDARD";
}
