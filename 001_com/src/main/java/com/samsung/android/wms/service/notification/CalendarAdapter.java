/*
 * Forwards calendar event alerts to a connected device. onCreate registers a CalendarBR receiver
 * for two calendar broadcasts. An alert broadcast for an event triggers getEvent. getEvent reads
 * the event row from the calendar events provider and passes its title and start time to
 * translate. translate records the event in NotificationSyncDBManager, derives a device-side id,
 * and sends a calendar protocol message. An update broadcast sends a one-byte end message instead.
 */
package com.samsung.android.wms.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.wms.R;
import com.samsung.android.wms.data.AppName;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.dataprotocol.NotificationCalendarProtocol;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter implements IAppAdapter {

    private static final String TAG = "[WINGTIP_NOTI]" + CalendarAdapter.class.getSimpleName();

    /**
     * Extra keys read from the alert broadcast; onReceive defaults the ids to 0 and the event flag
     * to true when an extra is absent.
     */
    private static final String KEY_IS_EVENT_ALERT = "isEventAlert";
    private static final String KEY_EVENT_ID = "eventid";
    private static final String KEY_NOTIFICATION_ID = "notificationid";

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Weakly held context; the receiver reads it for the content resolver, string resources and
     * the sync database, and it is not null-checked there.
     */
    private WeakReference<Context> mContextRef;

    private final IDataSender mDataSender;

    public CalendarAdapter(IDataSender dataSender) {
        mDataSender = dataSender;
    }

    @Override
    public void onCreate(Context context) {
        mContextRef = new WeakReference<>(context);

        mBroadcastReceiver = new CalendarBR(mDataSender);

        // The filter covers the alert and update actions that CalendarBR.onReceive handles.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.android.calendar.SEND_ALERTINFO_ACTION");
        mIntentFilter.addAction("com.android.calendar.NEED_UPDATE_ACTION");
        mIntentFilter.addCategory("android.intent.category.DEFAULT"); 
        context.registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy(Context context) {
        // Must be called on the context that registered the receiver in onCreate.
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
     * Inner class, so it uses the outer mContextRef set in onCreate; it handles both calendar
     * actions on the receiving thread.
     */
    public class CalendarBR extends BroadcastReceiver {

        private final IDataSender mDataSender;
        /**
         * Buffer that is cleared and refilled for each event row in getEvent, so it holds only the
         * last event read.
         */
        List<String> dataList;

        public CalendarBR(IDataSender dataSender) {
            mDataSender = dataSender;
            dataList = new ArrayList<>();
        }

        /**
         * Sends only when connected and when the calendar notification setting is enabled; in
         * every other case it only logs, or, when not connected, does nothing after the log block.
         */
        private void translate(String body, long msgId, long Notificationid, boolean isEvent, long nAlarmTime) {
            Logger.v(TAG, "translate()");
            Logger.v(TAG, "=================================================================");
            Logger.v(TAG, "Body :                   " + ((body != null) ? body : "NULL"));
            Logger.v(TAG, "Message ID :             " + msgId);
            Logger.v(TAG, "Notification ID :        " + Notificationid);
            Logger.v(TAG, "Is Event :               " + ((isEvent) ? "TRUE" : "FALSE"));
            Logger.v(TAG, "Alarm Time:              " + nAlarmTime);
            Logger.v(TAG, "=================================================================");


            if(NotificationController.getInstance().isConnected() == true) {
                if(NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_SPLANNER)) {

                    // The sync database assigns a row id for this event and notification pair; the
                    // next line combines it with a type tag.
                    long nSplannerID = NotificationSyncDBManager.getInstance(mContextRef.get()).putSPLANNERinfo(msgId, Notificationid, isEvent);
                    // Multiplying by 100 keeps the tag in the last two digits. For example, a row
                    // id of 7 with a tag ordinal of 3 gives 703.
                    nSplannerID = nSplannerID * 100 + NotificationDataBase.NotiID.NOTI_SPLANNER_ID.ordinal();

                    String title = body;
                    // A null or empty event title is replaced by a localized default string, so
                    // the device never receives an empty title.
                    if (title == null || title.equals("")) {
                        title = mContextRef.get().getString(R.string.clocks_event_my_event);
                    }

                    NotificationCalendarProtocol calendarNotificationProtocol;
                    calendarNotificationProtocol = new NotificationCalendarProtocol(nSplannerID, title, isEvent, nAlarmTime);
                    calendarNotificationProtocol.createCalendarProtocol();
                    // Unlike the alarm path, there is no blocked check here; the message goes
                    // straight through mDataSender.
                    mDataSender.send(WingtipApp.SPLANNER_APP, calendarNotificationProtocol.getByteArray());
                    Logger.v(TAG, "sendCalendarAlert Calendar Data Send to Wingtip");
                    Logger.v(TAG, "calendar Data Send to Wingtip index : " + nSplannerID);
                } else {
                    Logger.v(TAG, "calendar Notification Disabled");
                }
            }
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.android.calendar.SEND_ALERTINFO_ACTION")) {
                Logger.d(TAG, "ServicePackages.ACTION_SEND_ALERTINFO");

                long eventid = intent.getLongExtra(KEY_EVENT_ID, 0);
                int notificationid = intent.getIntExtra(KEY_NOTIFICATION_ID, 0);
                // Only event alerts are looked up. A broadcast with the flag set to false is
                // logged and otherwise ignored.
                boolean isEventAlert = intent.getBooleanExtra(KEY_IS_EVENT_ALERT, true);

                String str = String.format("EventId : %d, nofitiId : %d, isEvent : %d", eventid, notificationid, ((isEventAlert == true) ? 1 : 0));
                Logger.i(TAG, str);

                if (isEventAlert) {
                    getEvent(eventid, notificationid, isEventAlert);
                }
            } else if (intent.getAction().equals("com.android.calendar.NEED_UPDATE_ACTION")) {
                Logger.d(TAG, "ServicePackages.CALENDAR_ACTION_RESPONSE");

                // The update action is answered with the same one-byte end message the alarm
                // adapter uses, sent to the calendar app channel and gated only by the
                // notification setting.
                if(NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_SPLANNER)) {
                    int dataType = AbstractNotificationProtocol.EDataType_ALARM.DATA_TYPE_NOTI_END.ordinal();

                    DataComposer composer = DataComposer.newVariableDataComposer();
                    composer.writeByte((byte) dataType);
                    byte[] alarmData = composer.toByteArray();

                    mDataSender.send(WingtipApp.SPLANNER_APP, alarmData);
                    Logger.v(TAG, "CALENDAR Alarm STOP Data Send to Wingtip");
                } else {
                    Logger.v(TAG, "CALENDAR Alarm Notification Disabled");
                }

            }
        }

        /**
         * Queries the events provider for one visible event by _id and calls translate once for
         * each returned row. Any exception, such as a missing or non-numeric start time, is caught
         * and logged, and nothing more is sent for that event.
         */
        private String getEvent(long eventId, long notificationid, boolean isEventAlert) { // For Calendar
            Cursor cursor = null;

            String retString = null;

            Logger.i(TAG, "getEvent: for eventId = " + eventId);

            try {
                Uri mAllAlarmsUri = Uri.parse("content://com.android.calendar/events");
                // Specify the columns to return.
                String[] EVENT_PROJECTION = new String[]{
                        "title", "dtstart", "dtend", "description", "duration", "lastDate", "eventLocation", "latitude", "longitude", "eventTimezone", "deleted", "_id"
                };
                // predicate for cursor

                String sel = " _id = " + eventId + " AND " + "visible" + " = 1";
                // eventId is a long, so the concatenated selection contains only its digits. Rows
                // not marked visible = 1 are excluded.
                cursor = mContextRef.get().getContentResolver().query(mAllAlarmsUri, EVENT_PROJECTION, sel, null, null);

                if (cursor != null) {
                    // If no row matches, the method returns without sending anything.
                    if (cursor.moveToFirst()) {
                        // For alerts:
                        int titleColumn = cursor.getColumnIndex(EVENT_PROJECTION[0]);
                        // Indexes are resolved by name because an explicit projection was given,
                        // so they follow EVENT_PROJECTION order.
                        int start_dateColumn = cursor.getColumnIndex(EVENT_PROJECTION[1]);
                        int end_dateColumn = cursor.getColumnIndex(EVENT_PROJECTION[2]);
                        int DESCRIPTION = cursor.getColumnIndex(EVENT_PROJECTION[3]);
                        int DURATION = cursor.getColumnIndex(EVENT_PROJECTION[4]);
                        int LAST_DATE = cursor.getColumnIndex(EVENT_PROJECTION[5]);
                        int EVENT_LOCATION = cursor.getColumnIndex(EVENT_PROJECTION[6]);
                        int LATITUDE = cursor.getColumnIndex(EVENT_PROJECTION[7]);
                        int LONGITUDE = cursor.getColumnIndex(EVENT_PROJECTION[8]);
                        int EVENT_TIMEZONE = cursor.getColumnIndex(EVENT_PROJECTION[9]);

                        // Retrieving values from the cursor
                        do {

                            EventStruct es = new EventStruct();
                            es.title = cursor.getString(titleColumn);
                            es.description = cursor.getString(DESCRIPTION);
                            es.dtstart = cursor.getString(start_dateColumn);
                            es.dtend = cursor.getString(end_dateColumn);
                            es.duration = cursor.getString(DURATION);
                            es.last_date = cursor.getString(LAST_DATE);
                            es.event_location = cursor.getString(EVENT_LOCATION);
                            es.latitude = cursor.getString(LATITUDE);
                            es.longitude = cursor.getString(LONGITUDE);
                            es.timezone = cursor.getString(EVENT_TIMEZONE);

                            // Coordinates are used only when both are present and neither is the
                            // string "0". For example, a latitude of "-37500000" gives
                            // abs(-37500000) / 1E6 = 37.5, so the sign is dropped.
                            if (es.latitude != null && es.longitude != null &&
                                !es.latitude.equalsIgnoreCase("0") && !es.longitude.equalsIgnoreCase("0")) {

                                double latitude = Math.abs(Double.parseDouble(es.latitude));
                                double longitude = Math.abs(Double.parseDouble(es.longitude));
                                es.geo = (latitude / 1E6) + " , " + (longitude / 1E6);
                                Logger.i(TAG, "es.geo from PROVIDER = " + es.geo);
                            } else if (es.event_location != null) { // event Geocode
                                Logger.i(TAG, "Starting geocoding for " + es.event_location);
                            }

                            // Fills the shared list with title, description, two empty slots,
                            // start time and the app name in this fixed order.
                            List<String> list = dataList;
                            list.clear();
                            list.add(es.title);
                            list.add(es.description);
                            list.add("");
                            list.add("");
                            list.add(es.dtstart);
                            list.add(AppName.S_Planner.name());

                            // A null or non-numeric dtstart makes Long.valueOf throw here. The
                            // catch below ends the loop, so no message is sent for that row.
                            translate(es.title, eventId, notificationid, isEventAlert, Long.valueOf(es.dtstart));

                            Logger.i(TAG, "title:" + es.title + ", dtstart:" + es.dtstart + ", dtend:" + es.dtend + ", description:" + es.description + ", duration:" + es.duration + ", lastDate:" + es.last_date + ", eventLocation:" + es.event_location + ", latitude:" + es.latitude + ", longitude:" + es.longitude + ", eventTimezone" + es.timezone);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                // Exceptions are only printed; the finally block still closes the cursor on every
                // path.
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return retString;
        }
    } // end of CalendarBR
    
    /**
     * Plain holder for one event row's string columns; geo is the only field that is derived
     * rather than read directly.
     */
    private static class EventStruct {
        public String title;
        public String description;
        public String dtstart;
        public String dtend;
        public String duration;
        public String last_date;
        public String event_location;
        public String geo;
        public String latitude;
        public String longitude;
        public String timezone;

        public EventStruct() {
        }
    }
}
