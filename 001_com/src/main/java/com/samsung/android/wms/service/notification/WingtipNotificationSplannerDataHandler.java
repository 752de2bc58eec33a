/*
 * Turns calendar-alert action messages into a DISMISS_SNOOZE broadcast for the calendar app.
 * onDataReceived reads a data-type byte, an action byte and a long notification id. actionSPlanner
 * divides that id by 100 to get the key under which NotificationSyncDBManager keeps the alert's
 * event id, notification id and event-alert flag. Event alerts also carry a dismiss or snooze
 * flag, and for snooze the event's start and end times, which getEvent reads from the calendar
 * events provider. Other entries are broadcast with only the ids and a false flag.
 */
package com.samsung.android.wms.service.notification;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;

public class WingtipNotificationSplannerDataHandler implements DataExchangeManager.OnDataReceivedListener {
    private static final String TAG = "[WINGTIP_NOTI]" + WingtipNotificationSplannerDataHandler.class.getSimpleName();
    /**
     * Held weakly; both actSPlanner and getEvent stop early once the context has been collected.
     */
    private final WeakReference<Context> mContextRef;
    private final Handler mHandler;
    /**
     * Both branches of actionSPlanner broadcast this single action; extras tell the receiver what
     * to do.
     */
    private static final String ACTION_SPLANNER_STOP = "com.android.calendar.DISMISS_SNOOZE";

    public WingtipNotificationSplannerDataHandler(Context context, IDataSender dataSender) {
        mContextRef = new WeakReference<>(context);
        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void onDataReceived(WingtipApp appType, byte[] data) {

        Logger.i(TAG, "Notification_Splanner onDataReceived");

        // Layout: a data-type byte, an EAlarmActionType ordinal byte, then an 8-byte notification
        // id. A message whose first byte is not DATA_TYPE_SPLANNER_ACTION is ignored.
        DataDecomposer decomposer = DataDecomposer.newWrappingDecomposer(data);
        int dataTypeIndex = decomposer.readByte();
        if (dataTypeIndex == AbstractNotificationProtocol.EDataType_ALARM.DATA_TYPE_SPLANNER_ACTION.ordinal()) {
            dataTypeIndex = decomposer.readByte();
            // The action byte is not range-checked here; actionSPlanner maps it and tolerates
            // unknown values.
            long notiId  = decomposer.readLong();
            actionSPlanner(dataTypeIndex, notiId);
        }
    }

    /**
     * Resolves the stored entry for notiId and broadcasts ACTION_SPLANNER_STOP with extras built
     * from it.
     */
    private void actionSPlanner(int actionYtpe, long notiId){
        Log.i(TAG,"actionSPlanner + actionYtpe : " + actionYtpe + " notiId : " + notiId);
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        // Example: notiId 123456 gives key 1234, so ids differing only in their last two digits
        // resolve to the same stored entry.
        long notiKey = notiId / 100;
        Bundle data = NotificationSyncDBManager.getInstance(context).getSPLANNERinfo(notiKey);


        // With no stored entry for the key, nothing is broadcast.
        if(data != null) {

            long notificationId = data.getLong("notificationID");
            long eventId = data.getLong("msgID");
            boolean isEventAlert = data.getBoolean("isEventAlert");
            Log.i(TAG,"actionSPlanner / notificationId : " + notificationId  + " / eventId : " + eventId  + " / isEventAlert : " + isEventAlert);
            if(isEventAlert) {
                Intent mSendCalIntent = new Intent();
                mSendCalIntent.setAction(ACTION_SPLANNER_STOP);
                mSendCalIntent.putExtra("eventid", eventId);
                // The receiver gets the notification id narrowed to an int.
                mSendCalIntent.putExtra("notificationid", (int)notificationId);
                mSendCalIntent.putExtra("isEventAlert", true);

                AbstractNotificationProtocol.EAlarmActionType[] alarmActionTypes = AbstractNotificationProtocol.EAlarmActionType.values();
                // An out-of-range byte yields null, which matches neither branch below, so the
                // intent is still sent but without a bDismiss extra.
                AbstractNotificationProtocol.EAlarmActionType dataType =
                        (actionYtpe >= 0 && actionYtpe < alarmActionTypes.length) ? alarmActionTypes[actionYtpe] : null;
                if(dataType == AbstractNotificationProtocol.EAlarmActionType.ALARM_ACTION_TYPE_SNOOZE) {
                    // time[0] is the event start and time[1] its end, both as read from the
                    // provider.
                    long[] time = getEvent(eventId, notificationId, isEventAlert);
                    mSendCalIntent.putExtra("eventstart", time[0]);
                    mSendCalIntent.putExtra("eventend", time[1]);
                    mSendCalIntent.putExtra("bDismiss", false);
                    Log.i(TAG,"sendBroadcast - eventAlert : ALARM_ACTION_TYPE_SNOOZE");

                }else if(dataType == AbstractNotificationProtocol.EAlarmActionType.ALARM_ACTION_TYPE_DISMISS) {
                    mSendCalIntent.putExtra("bDismiss", true);
                    Log.i(TAG,"sendBroadcast - eventAlert : ALARM_ACTION_TYPE_DISMISS");
                }

                context.sendBroadcast(mSendCalIntent);

            }else {
                // Non-event entries ignore the action byte entirely and always go out with
                // isEventAlert false.
                Intent mSendCalIntent = new Intent();
                mSendCalIntent.setAction(ACTION_SPLANNER_STOP);
                mSendCalIntent.putExtra("eventid", eventId);
                mSendCalIntent.putExtra("notificationid", (int)notificationId);
                mSendCalIntent.putExtra("isEventAlert", false);
                context.sendBroadcast(mSendCalIntent);
                Log.i(TAG,"sendBroadcast - task");

            }

        }
    }

    /**
     * Returns {dtstart, dtend} of the visible event whose _id is eventID. Both entries stay zero
     * when no row matches or the query fails. Returns an empty array when the context is gone.
     */
    private long[] getEvent(long eventID, long notificationID, boolean isEventAlert) {
        Log.i(TAG,"getEvent: for eventId = " + eventID);

        Context context = mContextRef.get();
        if (context == null) {
            return new long[]{};
        }

        long event[] =  new long[2];

        String[] projection =
                new String[]{
                        "title",
                        "dtstart",
                        "dtend",
                        "description",
                        "duration",
                        "lastDate",
                        "eventLocation",
                        "latitude",
                        "longitude",
                        "eventTimezone",
                        "deleted",
                        "_id"
                };

        // Restricts to that event id and to rows whose visible column is 1.
        String where =  " _id = " + eventID
                + " AND visible = " + 1/*true*/;


        Cursor managedCursor = null;
        try {
            Uri uri = Uri.parse("content://com.android.calendar/events");
            managedCursor = context.getContentResolver().query(uri, projection, where, null,  null);

            // The loop walks every returned row, so the values kept are those of the last row; a
            // unique _id gives one row.
            if ((managedCursor != null) && managedCursor.moveToFirst()) {
                String start;
                String end;


                final int startColumn = managedCursor.getColumnIndex(projection[1]);
                final int endColumn = managedCursor.getColumnIndex(projection[2]);

                do {
                    start = managedCursor.getString(startColumn);
                    end = managedCursor.getString(endColumn);

                    // A null or non-numeric value throws here. The exception is caught below, and
                    // any entry not yet assigned stays zero.
                    event[0] = Long.parseLong(start);
                    event[1] = Long.parseLong(end);
                } while (managedCursor.moveToNext());


                return event;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (managedCursor != null)
                managedCursor.close();
        }
        // Reached when the cursor is null or empty, or after an exception; the array holds
        // whatever was assigned before that point.
        return event;
    }
}
