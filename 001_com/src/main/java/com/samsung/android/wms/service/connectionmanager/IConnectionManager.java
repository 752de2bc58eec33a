package com.samsung.android.wms.service.connectionmanager;

import com.sec.android.api.iface.CVMessage;

/**
 * Entry points through which callers, identified by ID, subscribe to events and send synchronous
 * or asynchronous command messages.
 */
public interface IConnectionManager {

	public boolean subscribeEvent(String callerID, CVMessage eventInfo);
	
	public CVMessage requestSync(String callerID, CVMessage command);
	
	public boolean requestAsync(String callerID, CVMessage command);
	
	public void unsubscribeEvent(String callerID, CVMessage eventInfo);
	
	
}
