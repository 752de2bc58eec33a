/*
 * Forwards alarm alerts from the clock app to a connected device by listening for the clock's
 * alarm started and stopped broadcasts. onCreate registers an AlarmBR receiver, and onDestroy
 * unregisters it. On a start broadcast, the receiver looks up the alarm row by id in the clock's
 * alarm content provider and builds an alarm protocol message from it. On a stop broadcast, it
 * sends a one-byte end message instead. The outer isAlarm flag and the weakly held context are
 * shared with the receiver, so duplicate start or stop broadcasts are ignored until the opposite
 * event arrives.
 */
package com.samsung.android.wms.service.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.dataprotocol.NotificationAlarmProtocol;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;

public class AlarmAdapter implements IAppAdapter {

    private static final String TAG = "[WINGTIP_NOTI]" + AlarmAdapter.class.getSimpleName();

    /**
     * Intent extra that carries the alarm row id on a start broadcast; onReceive falls back to 0
     * when it is missing.
     */
    private static final String KEY_ALERT_ALARM_ID = "alertAlarmID";
    // true while an alarm alert is running
    private boolean isAlarm;

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Held weakly so this adapter does not keep the context alive; translate checks it for null,
     * and getAlarmData reads it for the content resolver.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Alarm table of the clock app's provider; getAlarmData queries every row of it and matches
     * the id itself.
     */
    private final Uri mAlarmDBUri = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");

    /**
     * The same sender is passed to AlarmBR, which uses it directly for the stop message.
     */
    private final IDataSender mDataSender;

    public AlarmAdapter(IDataSender dataSender) {
        mDataSender = dataSender;
    }

    @Override
    public void onCreate(Context context) {
        // onCreate must run before any broadcast reaches the receiver, since the receiver reads
        // this reference and the flag below.
        mContextRef = new WeakReference<>(context);

        // Starting with no alarm running means the first start broadcast is always processed.
        isAlarm = false;

        mBroadcastReceiver = new AlarmBR(mDataSender);

        // The receiver listens for the two alert actions that onReceive distinguishes; any other
        // action only logs.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT");
        mIntentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT");
        mIntentFilter.addCategory("android.intent.category.DEFAULT"); 
        context.registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy(Context context) {
        // Unregisters the receiver created in onCreate, so it must be called with a context that
        // registered it.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDevicePrepared(Context context) {
        // no-op
    }

    @Override
    public void onDeviceLost(Context context) {
        // no-op
    }

    /**
     * Non-static inner class, so it reads and writes the outer isAlarm flag and mContextRef that
     * onCreate set.
     */
    public class AlarmBR extends BroadcastReceiver {

        private final IDataSender mDataSender;

        public AlarmBR(IDataSender dataSender) {
            mDataSender = dataSender;
        }

        /**
         * Gates on connection state first, then on the alarm notification setting. For
         * DATA_TYPE_ALARM it builds the full alarm protocol from the row values and sends it
         * through NotificationController. For DATA_TYPE_NOTI_END it ignores the other arguments
         * and sends a one-byte message through mDataSender. Any other type does nothing.
         */
        private void translate(final AbstractNotificationProtocol.EDataType DataType, final long DataIndex, final String alarmName, final boolean isSnooze, final int alarmTime) {
            Logger.v(TAG, "translate()");
            Logger.v(TAG, "=================================================================");
            Logger.v(TAG, "EDataType :              " + DataType);
            Logger.v(TAG, "Data index :             " + DataIndex);
            Logger.v(TAG, "Alarm Name :             " + ((alarmName != null) ? alarmName : "NULL"));
            Logger.v(TAG, "Is Snooze :              " + ((isSnooze) ? "TRUE" : "FALSE"));
            Logger.v(TAG, "Alarm Time :             " + alarmTime);
            Logger.v(TAG, "=================================================================");

            // If the context has been collected, nothing is sent, even when connected.
            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }

            if(NotificationController.getInstance().isConnected() == true) {
                if (DataType == AbstractNotificationProtocol.EDataType.DATA_TYPE_ALARM) {
                    NotificationAlarmProtocol alarmNotificationProtocol = null;

                    if(NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_ALARM)) {
                        alarmNotificationProtocol = new NotificationAlarmProtocol(DataIndex, alarmName, isSnooze, alarmTime);
                        alarmNotificationProtocol.createAlarmProtocol();

                        // silent_mode only reaches sendNotification when it is false. When the
                        // alarm is blocked, the notification is skipped entirely rather than sent
                        // silently.
                        boolean silent_mode = false;
                        if(NotificationController.getInstance().isAlarmBlocked(context)) {
                            Logger.d(TAG, "isAlarmBlocked() == true, send Noti. silently");
                            silent_mode =  true;
                        }
                        if(silent_mode == false){                      
                            if (NotificationController.getInstance().sendNotification(WingtipApp.ALARM_APP, alarmNotificationProtocol.getByteArray(), silent_mode) == true) {
                                Logger.v(TAG, "sendAlarmAlert Alarm Data Send to Wingtip Succeed");
                            } else {
                                Logger.e(TAG, "sendAlarmAlert Alarm Data Send to Wingtip failed");
                            }
                        } else { // isAlarmBlocked() == true --> Skip this Noti.
                            Logger.d(TAG, "isAlarmBlocked() == true, --> Skip this Noti.");
                        }
                    } else {
                        Logger.v(TAG, "Alarm Notification Disabled");
                    }
                } else if ( DataType == AbstractNotificationProtocol.EDataType.DATA_TYPE_NOTI_END )  { // DATA_TYPE_NOTI_END
                    if(NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_ALARM)) {
                        // The stop payload is a single byte holding the ordinal of
                        // DATA_TYPE_NOTI_END in EDataType_ALARM, written by a variable-length
                        // composer.
                        int dataType = AbstractNotificationProtocol.EDataType_ALARM.DATA_TYPE_NOTI_END.ordinal();

                        DataComposer composer = DataComposer.newVariableDataComposer();
                        composer.writeByte((byte) dataType);
                        byte[] alarmData = composer.toByteArray();

                        // Sent straight through mDataSender rather than
                        // NotificationController.sendNotification, so no isAlarmBlocked check
                        // applies to the stop message.
                        mDataSender.send(WingtipApp.ALARM_APP, alarmData);
                        Logger.v(TAG, "Alarm STOP Data Send to Wingtip");
                    } else {
                        Logger.v(TAG, "Alarm STOP Notification Disabled");
                    }
                }               
            } else {
                Logger.v(TAG, "Not connected or Limit mode");
            }
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT")) {
                Logger.d(TAG, "ServicePackages.ACTION_ALARM_STARTED_IN_ALERT");
                int idInt = intent.getIntExtra(KEY_ALERT_ALARM_ID, 0);
                    // Duplicate start broadcasts are dropped while isAlarm is set. The flag is set
                    // even if no row matches the id, so a later stop still sends the end message.
                    if(!isAlarm) {
                        getAlarmData(idInt);
                        isAlarm = true;
                    }
                    else {
                        Logger.d(TAG, "alread run Alarm");
                    }
            } else if (intent.getAction().equals("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT")) {
                Logger.d(TAG, "ServicePackages.ACTION_ALARM_STOPPED_IN_ALERT ");
                // A stop without a prior start sends nothing. The name, snooze flag and time
                // passed here are placeholders, because the NOTI_END branch of translate does not
                // read them.
                if(isAlarm) {
                        translate(AbstractNotificationProtocol.EDataType.DATA_TYPE_NOTI_END, 0, "", true, 0);
                    isAlarm = false;
                }
                else {
                    Logger.d(TAG, "already stop alarm");
                }
            } else {
                Logger.d(TAG, "another action");
            }
        }

        @SuppressLint("DefaultLocale")
        private boolean getAlarmData(int id) { // For Alarm
            Logger.d(TAG, " getAlarmData() : alarm  id " + id);

            Uri mAllAlarmsUri = mAlarmDBUri;
            // A null projection returns the provider's own column order. The fixed indexes below
            // depend on that order, and column 0 is compared with the requested id.
            Cursor cursor = mContextRef.get().getContentResolver().query(mAllAlarmsUri, null, null, null, null);

            if (cursor != null) {
                Logger.d(TAG, "no of columns are " + cursor.getColumnCount());
                if (cursor.moveToFirst()) {
                    do {
                        // get the id from the table
                        int redId = cursor.getInt(0);
                        // Each row whose first column equals the id triggers its own translate
                        // call. Rows are scanned linearly, and the scan continues after a match.
                        if (redId == id) {
                            long DataIndex = id;
                            String alarmName = cursor.getString(20); // 20 : Alarm Name Column
                            int alarmTime = cursor.getInt(4); // 4 : Alarm Time Column
                            boolean isSnooze = ( cursor.getInt(1) == 2 ) ? true : false; // 1 : Active Column, 2 is treated as snooze

                            translate(AbstractNotificationProtocol.EDataType.DATA_TYPE_ALARM, DataIndex, alarmName, isSnooze, alarmTime);

                            // Logs the matched row's values for diagnostics only; these extra
                            // columns are not sent.
                            String temp = String.format("name:%s,  alarmtime:%d, active:%d, snzactive:%d, alertime:%d, snzduration:%d, snzrepeat :%d, snzcount:%d", cursor.getString(20),cursor.getInt(4), cursor.getInt(1), cursor.getInt(7), cursor.getLong(3), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10));
                            Logger.i(TAG, "Alram : " + temp);
                        }

                    } while (cursor.moveToNext());
                }
                // The cursor is closed only on this path; a null cursor means nothing is sent, but
                // the caller still marks the alarm as running.
                cursor.close();
            }
            return true;

        }
    }
}
