/*
 * Turns the update alarm into a broadcast with the doQuery action, which carries no extras and no
 * target package, so any receiver registered for that action can start the update query.
 */
package com.samsung.android.wms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateAlarmReceiver extends BroadcastReceiver {
	public static final String CREATE_ONE = "com.samsung.android.wms.service.UpdateAlarmReceiver.createone";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("GearFitInstallerService" , "ALARM FOR UPDATE CAME!!");
		Intent intent_query = new Intent();
		intent_query.setAction("com.samsung.android.wms.service.UpdateAlarmReceiver.doQuery");
		context.sendBroadcast(intent_query);
		Log.d("GearFitInstallerService" , "Do Query !!");
	}
}
