/*
 * Turns alarm actions received from the watch into local broadcasts. onDataReceived reads a first
 * byte as the data type. Only when it equals the ordinal of DATA_TYPE_ALARM_ACTION does it read a
 * second byte as an EAlarmActionType index and pass it to actionAlarm; other messages are dropped
 * silently. Dismiss and snooze both broadcast the alarm-stop action and differ only in the
 * bDismiss extra.
 */
package com.samsung.android.wms.service.notification;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;

public class WingtipNotificationAlarmDataHandler implements DataExchangeManager.OnDataReceivedListener {
	private static final String TAG = "[WINGTIP_NOTI]" + WingtipNotificationAlarmDataHandler.class.getSimpleName();
	/**
	 * Held weakly; if the context has been collected, incoming actions are logged and dropped.
	 */
	private final WeakReference<Context> mContextRef;
	private static final String ACTION_ALARM_STOP = "com.samsung.sec.android.clockpackage.alarm.ALARM_STOP";

	public WingtipNotificationAlarmDataHandler(Context context, IDataSender dataSender) {
		mContextRef = new WeakReference<Context>(context);
	}

	@Override
	public void onDataReceived(WingtipApp appType, byte[] data) {
		Logger.i(TAG, "Notification_Alarm onDataReceived");
		DataDecomposer decomposer = DataDecomposer.newWrappingDecomposer(data);
		int dataType = decomposer.readByte();
		if (dataType == AbstractNotificationProtocol.EDataType_ALARM.DATA_TYPE_ALARM_ACTION.ordinal()) {
			dataType = decomposer.readByte();
			actionAlarm(dataType);
		}
	}

	private void actionAlarm(int type) {
		Logger.i(TAG, "ALARM_ACTION");
		Context context = mContextRef.get();
		if (context == null) {
			Logger.e(TAG, "context == null");
		} else {
			AbstractNotificationProtocol.EAlarmActionType[] actionTypes = AbstractNotificationProtocol.EAlarmActionType.values();
			// Checks the index before using it on values(), so an out-of-range byte is logged and
			// ignored rather than throwing ArrayIndexOutOfBoundsException.
			if (type < 0 || type >= actionTypes.length) {
				Logger.e(TAG, "unknown ALARM_type : " + type);
				return;
			}
			AbstractNotificationProtocol.EAlarmActionType dataType = actionTypes[type];
			Logger.i(TAG, "ALARM_type : " + dataType.toString());

			final String bdismiss = "bDismiss";
			Intent sendIntent = new Intent();
			sendIntent.setAction(ACTION_ALARM_STOP);

			// A second byte equal to the ordinal of ALARM_ACTION_TYPE_DISMISS sends ALARM_STOP
			// with bDismiss true. One equal to SNOOZE sends it with false, and any other valid
			// value sends nothing.
			if (dataType == AbstractNotificationProtocol.EAlarmActionType.ALARM_ACTION_TYPE_DISMISS) {
				sendIntent.putExtra(bdismiss, true);
				context.sendBroadcast(sendIntent);
				Logger.i(TAG, "sendIntent : ALARM_ACTION_TYPE_DISMISS");
			} else if (dataType == AbstractNotificationProtocol.EAlarmActionType.ALARM_ACTION_TYPE_SNOOZE) {
				sendIntent.putExtra(bdismiss, false);
				context.sendBroadcast(sendIntent);
				Logger.i(TAG, "sendIntent : ALARM_ACTION_TYPE_SNOOZE");
			} else {
				Logger.i(TAG, "ALARM_ACTION_RESERVED");
			}
		}
	}
}
