/*
 * Lists the two categories a protocol message is tagged with: Health or Notification.
 */
package com.samsung.android.wms.data;

public enum WingtipAppName {
	Health,
	Notification,
}
