/*
 * Keeps a connected device's home screen supplied with today's calendar events and sends it only
 * what changed. Lifecycle callbacks register observers, receivers and alarms. Each trigger goes
 * through sendEventsIfChangeExists, which starts a fresh CalendarSyncTask thread: a calendar
 * change, a time or time zone change, a preference change, the daily sync alarm, or the alarm set
 * after the earliest timed event ends. The thread queries today's instances and posts the list to
 * EventManagerHandler, which hands it to onNewEventInfoReceived to be compared with mSyncedEvents
 * by id. onCreate must run before onDevicePrepared, because the latter uses the resolver and
 * preferences that onCreate sets.
 */
package com.samsung.android.wms.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.Log;

import com.samsung.android.wms.R;
import com.samsung.android.wms.protocol.HomeProtocol.EventInfo;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class EventWatcher implements IAppAdapter {
    private static final String TAG = EventWatcher.class.getSimpleName();
    private static final String ACTION_CHECK_EVENTS_ALARM
            = "com.samsung.android.wms.service.EventWatcher.CheckEvents";
    private static final String ACTION_SYNC_ALARM
            = "com.samsung.android.wms.service.EventWatcher.Sync";
    /**
     * Column read from the instances cursor; a non-null value in it marks the row as a contact's
     * birthday for the hide-birthday filter.
     */
    private static final String SPLANNER_CONTACT_ID = "contact_id";

    private static final int MESSAGE_QUERY_COMPLETED = 1;

    /**
     * Copy of the "CONTACTS_BIRTHDAY" preference, read in onDevicePrepared and on every preference
     * change, and passed by value into each new CalendarSyncTask so a running query keeps the
     * setting it started with.
     */
    private boolean mHideBirthday;

    /**
     * Column positions shared by every CalendarSyncTask; they are looked up once from the first
     * non-null cursor and reused by later queries, with -1 meaning the column is absent.
     */
    private static int sIdIndex = -1;
    private static int sTitleIndex = -1;
    private static int sColorIndex = -1;
    private static int sBeginIndex = -1;
    private static int sEndIndex = -1;
    private static int sAlldayIndex = -1;
    private static int sTimeZoneIndex = -1;
    private static int sEndTimeZoneIndex = -1;
    private static int sDescriptionIndex = -1;
    private static int sContactIdIndex = -1;

    /**
     * Set after the first lookup of column positions and never reset for the rest of the process.
     */
    private static boolean sIndexRetrived = false;

    private final AlarmManager mAlarmManager;
    /**
     * Both alarms use request code 0 but distinct actions, so they are separate PendingIntents and
     * each can be cancelled without touching the other.
     */
    private final PendingIntent mSyncIntent;
    private final PendingIntent mCheckEventsIntent;
    private final IDataSender mDataSender;
    private final Handler mHandler;
    private final String mNoTitle;

    private ContentResolver mContentResolver;
    private SharedPreferences mSPlannerPrefs;

    /**
     * The query thread currently running, or null once its result message has been handled or
     * after onDeviceLost.
     */
    private CalendarSyncTask mCalendarSyncTask;

    /**
     * The list last reported to the device, kept sorted by id so onNewEventInfoReceived can
     * binary-search it; it is replaced as a whole rather than edited, except for the clear in
     * onDeviceLost.
     */
    private List<EventInfo> mSyncedEvents = new ArrayList<>(0);

    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, intent.getAction());
            sendEventsIfChangeExists();
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener
            mSPlannerPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Reread for any key change, since the fresh value must reach the CalendarSyncTask
            // started on the next line.
            mHideBirthday = mSPlannerPrefs.getBoolean("CONTACTS_BIRTHDAY", false);
            Log.d(TAG, "onSharedPreferenceChanged : " + key);
            sendEventsIfChangeExists();
        }
    };

    /**
     * The Handler built here belongs to the constructing thread, so change callbacks arrive on
     * that thread.
     */
    private final ContentObserver mContactsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The base ContentObserver forwards this call to onChange(boolean), so a notification
            // carrying a URI still starts a sync.
            super.onChange(selfChange, uri);
            Logger.d(TAG, "onChange URI : " + uri.toString());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.d(TAG, "onChange");
            sendEventsIfChangeExists();
        }
    };

    private final BroadcastReceiver mSyncAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sync alarm fires only once, so it is re-armed for the following day each time it
            // goes off.
            sendEventsIfChangeExists();
            registerNextSync();
        }
    };

    private final BroadcastReceiver mCheckEventsAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendEventsIfChangeExists();
        }
    };

    EventWatcher(Context context, IDataSender dataSender) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent syncIntent = new Intent(ACTION_SYNC_ALARM);
        syncIntent.setPackage(context.getPackageName());
        mSyncIntent = PendingIntent.getBroadcast(context, 0, syncIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent checkEventsIntent = new Intent(ACTION_CHECK_EVENTS_ALARM);
        checkEventsIntent.setPackage(context.getPackageName());
        mCheckEventsIntent = PendingIntent.getBroadcast(context, 0,
                checkEventsIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Receives query results from the CalendarSyncTask thread; it is bound to the looper of
        // the thread running this constructor.
        mHandler = new EventManagerHandler(this);
        mDataSender = dataSender;

        mNoTitle = context.getString(R.string.clocks_event_my_event);
        // Arms the daily alarm now; onDevicePrepared arms it again, and registerNextSync cancels
        // first, so only one stays pending.
        registerNextSync();
    }

    private void registerNextSync() {
        // Cancelling first leaves one pending alarm however often this runs. Example: called at
        // 14:30, the date moves to tomorrow and the time to 00:01:00, so the refresh comes one
        // minute after the day rolls over.
        mAlarmManager.cancel(mSyncIntent);
        Calendar nextSync = Calendar.getInstance();
        nextSync.add(Calendar.DATE, 1);
        nextSync.set(Calendar.HOUR_OF_DAY, 0);
        nextSync.set(Calendar.MINUTE, 1);
        nextSync.set(Calendar.SECOND, 0);

        // RTC_WAKEUP wakes the device so the after-midnight refresh is delivered even while it
        // sleeps.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                nextSync.getTimeInMillis(), mSyncIntent);
    }

    @Override
    public void onCreate(Context context) {
        mContentResolver = context.getContentResolver();
        mSPlannerPrefs = context.getSharedPreferences(
                "SPLANNER_STATE", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onDevicePrepared(Context context) {
        // Watching descendants of the calendar root URI means any event or instance change starts
        // a new query.
        mContentResolver.registerContentObserver(CalendarContract.CONTENT_URI,
                true, mContactsObserver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(mTimeChangedReceiver, intentFilter);
        context.registerReceiver(mSyncAlarmReceiver, new IntentFilter(ACTION_SYNC_ALARM));
        context.registerReceiver(mCheckEventsAlarmReceiver, new IntentFilter(ACTION_CHECK_EVENTS_ALARM));
        registerNextSync();
        // Read before the listener is registered and before the first sync, so the first query
        // already uses the current setting.
        mHideBirthday = mSPlannerPrefs.getBoolean("CONTACTS_BIRTHDAY", false);
        mSPlannerPrefs.registerOnSharedPreferenceChangeListener(mSPlannerPreferenceChangeListener);

        // mSyncedEvents is empty after construction or onDeviceLost, so this first sync reports
        // every event of today as added.
        sendEventsIfChangeExists();
    }

    @Override
    public void onDeviceLost(Context context) {
        // Mirrors onDevicePrepared; unregisterReceiver throws IllegalArgumentException for a
        // receiver that was never registered, so this must follow onDevicePrepared.
        mContentResolver.unregisterContentObserver(mContactsObserver);
        mSPlannerPrefs.unregisterOnSharedPreferenceChangeListener(mSPlannerPreferenceChangeListener);
        context.unregisterReceiver(mTimeChangedReceiver);
        context.unregisterReceiver(mSyncAlarmReceiver);
        context.unregisterReceiver(mCheckEventsAlarmReceiver);
        mAlarmManager.cancel(mSyncIntent);
        mAlarmManager.cancel(mCheckEventsIntent);
        // Drops any queued result and stops the running query so no outdated list is compared or
        // sent after disconnect.
        mHandler.removeMessages(MESSAGE_QUERY_COMPLETED);
        if (mCalendarSyncTask != null) {
            mCalendarSyncTask.cancel();
            mCalendarSyncTask = null;
        }
        // Emptying the list makes the next onDevicePrepared send every event again.
        mSyncedEvents.clear();
    }

    List<EventInfo> getEvents() {
        // Returns a copy, so callers cannot change the synced list.
        return new ArrayList<>(mSyncedEvents);
    }

    /**
     * Matches each new event to the old list by id; removed starts as a copy of the old list and
     * loses each matched entry, so what remains has disappeared. Example: old ids {3, 7}, new ids
     * {7, 9} with 7 unchanged gives preserved {7}, added {9}, removed {3}.
     */
    private void onNewEventInfoReceived(List<EventInfo> newEvents) {
        List<EventInfo> preserved = new ArrayList<>(mSyncedEvents.size());
        List<EventInfo> added = new ArrayList<>(newEvents.size());
        List<EventInfo> removed = new ArrayList<>(mSyncedEvents);

        for (EventInfo newEvent : newEvents) {
            // binarySearch needs removed sorted by id; it is copied from mSyncedEvents, which
            // onEventInfoChanged keeps sorted, and removing elements keeps that order.
            int index = Collections.binarySearch(removed, newEvent, new EventInfoComparatorById());
            if (index < 0) {
                added.add(newEvent);
            } else {
                EventInfo old = removed.get(index);
                // A changed event with the same id goes only into added, not into removed, so the
                // device gets a single record for it.
                if (old.equals(newEvent)) {
                    preserved.add(newEvent);
                } else if (old.getId() == newEvent.getId()) {
                    added.add(newEvent);
                }
                // Taking the match out keeps it from being reported as removed; a second new event
                // with the same id then finds no match and lands in added.
                removed.remove(index);
            }
        }

        onEventInfoChanged(preserved, added, removed);
    }

    private void onEventInfoChanged(List<EventInfo> preserved,
                                    List<EventInfo> added,
                                    List<EventInfo> removed) {
        Logger.d(TAG, "------- preserved ---------");
        for (EventInfo event : preserved) {
            Logger.i(TAG, event.toString());
        }

        Logger.d(TAG, "------- added ---------");
        for (EventInfo event : added) {
            Logger.i(TAG, event.toString());
        }

        Logger.d(TAG, "------- removed ---------");
        for (EventInfo event : removed) {
            Logger.i(TAG, event.toString());
        }

        // Preserved events are not sent, and nothing is sent when the count is zero, but the
        // stored list and the check alarm are still refreshed below.
        final int changedCount = added.size() + removed.size();
        if (changedCount > 0) {
            DataComposer composer = DataComposer.newVariableDataComposer();
            // The message starts with type byte 5 and the record count, which must equal the
            // number of records written by the two loops.
            composer.writeByte((byte) 5);
            composer.writeInt(changedCount);

            for (EventInfo event : added) {
                writeEventInfo(composer, event, false);
            }

            for (EventInfo event : removed) {
                writeEventInfo(composer, event, true);
            }

            mDataSender.send(WingtipApp.HOME, composer.toByteArray());
        }

        // The new synced list is preserved plus added, sorted by id to keep the order the next
        // binary search relies on.
        mSyncedEvents = new ArrayList<>(preserved.size() + added.size());
        mSyncedEvents.addAll(preserved);
        mSyncedEvents.addAll(added);
        Collections.sort(mSyncedEvents, new EventInfoComparatorById());

        // Only timed events schedule a check; setting the same PendingIntent replaces an earlier
        // alarm, and sendEventsIfChangeExists cancels it before each query.
        long firstEndTimeOfEvents = timeOfNextEndEvent();
        if (firstEndTimeOfEvents > 0) {
            long delayForNextCheck = firstEndTimeOfEvents - System.currentTimeMillis();
            Log.d(TAG, String.format("Delay for next check : %ds", delayForNextCheck / 1000));
            // No alarm is set when the earliest end has already passed. Example: an event ending
            // at 10:00:00.000 gets an alarm at 10:00:00.500; that query adds 3 s to now, so the
            // event is filtered out and reported as removed.
            if (delayForNextCheck > 0) {
                // Check again 500ms after the earliest event ends
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, firstEndTimeOfEvents + 500L,
                        mCheckEventsIntent);
            }
        }
    }

    /**
     * Earliest end time among synced timed events; all-day events are left out. Returns 0 when
     * there is none.
     */
    private long timeOfNextEndEvent() {
        // Long.MAX_VALUE stays only when there is no timed event and is then turned into 0.
        long nextTime = Long.MAX_VALUE;
        for (EventInfo eventInfo : mSyncedEvents) {
            if (!eventInfo.isAllDay()) {
                nextTime = Math.min(nextTime, eventInfo.getEndTimeInMillis());
            }
        }

        if(nextTime == Long.MAX_VALUE) {
            nextTime = 0;
        }
        return nextTime;
    }

    /**
     * Writes one record: id, removed flag, all-day flag, color, title, begin time, end time,
     * description, then the long-event flag. Removed records keep the same field order but carry
     * empty title and description (a zero length byte) and the current time for both times, so
     * every record has the same layout.
     */
    private void writeEventInfo(DataComposer composer, EventInfo eventInfo, boolean isRemoved) {
        composer.writeLong(eventInfo.getId());
        composer.writeBoolean(isRemoved);
        composer.writeBoolean(eventInfo.isAllDay());
        composer.writeInt(eventInfo.getColor());
        if (isRemoved) {
            composer.writeByte((byte) 0); // empty string
            DataComposer.writeCurrentTimeInfo(composer);
            DataComposer.writeCurrentTimeInfo(composer);
            composer.writeByte((byte) 0); // empty string
        } else {
            String title = eventInfo.getTitle();
            // A null or empty title is sent as the localized default string read in the
            // constructor.
            if (title == null || title.length() == 0) {
                title = mNoTitle;
            }
            DataComposer.writeStringWithOneByteLength(composer, title);
            DataComposer.writeTimeInfo(composer, eventInfo.getBeginTimeInMillis());
            DataComposer.writeTimeInfo(composer, eventInfo.getEndTimeInMillis());
            DataComposer.writeStringWithOneByteLength(composer, eventInfo.getDescription());
        }
        composer.writeBoolean(eventInfo.isLongEvent());
    }

    /**
     * Restarts the query from scratch: the check alarm is cancelled because the new result
     * schedules its own, the running task is flagged to stop, and its queued result is removed, so
     * only the newest task's list is compared.
     */
    void sendEventsIfChangeExists() {
        Logger.d(TAG, "sendEventsIfChangeExists");
        mAlarmManager.cancel(mCheckEventsIntent);
        if (mCalendarSyncTask != null) {
            mCalendarSyncTask.cancel();
        }
        mHandler.removeMessages(MESSAGE_QUERY_COMPLETED);
        mCalendarSyncTask = new CalendarSyncTask(mContentResolver, mHandler, mHideBirthday);
        mCalendarSyncTask.start();
    }

    /**
     * Holds the watcher weakly so queued messages do not keep it alive; if it has been collected
     * the message is ignored.
     */
    private static final class EventManagerHandler extends Handler {
        private final WeakReference<EventWatcher> mEventManagerRef;

        public EventManagerHandler(EventWatcher eventManager) {
            this.mEventManagerRef = new WeakReference<>(eventManager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventWatcher eventManager = mEventManagerRef.get();
            if (eventManager != null) {
                switch (msg.what) {
                    case MESSAGE_QUERY_COMPLETED:
                        // Cleared first because this task has finished; a null obj means the query
                        // returned no cursor, and the synced list is then left as it was.
                        eventManager.mCalendarSyncTask = null;
                        if (msg.obj != null) {
                            @SuppressWarnings("unchecked")
                            List<EventInfo> queriedEvents = (List<EventInfo>) msg.obj;
                            eventManager.onNewEventInfoReceived(queriedEvents);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs the query off the handler's thread; cancel only sets a flag checked between rows and
     * before posting, so the provider query itself is not interrupted.
     */
    static class CalendarSyncTask extends Thread {
        private final ContentResolver mContentResolver;
        private final Handler mHandler;
        private final AtomicBoolean mIsCanceled;
        private final boolean mHideBirthday;

        private CalendarSyncTask(ContentResolver contentResolver, Handler handler, boolean hideBirthday) {
            this.mContentResolver = contentResolver;
            this.mHandler = handler;
            mIsCanceled = new AtomicBoolean(false);
            mHideBirthday = hideBirthday;
        }

        public void cancel() {
            Logger.d(TAG, "Cancel the task!");
            this.mIsCanceled.set(true);
        }

        @Override
        public void run() {
            try {
                List<EventInfo> queriedEvents = queryEvents();
                // A cancelled task posts nothing, leaving the newer task's result as the only one
                // delivered.
                if (!mIsCanceled.get()) {
                    this.mHandler.obtainMessage(MESSAGE_QUERY_COMPLETED, queriedEvents).
                            sendToTarget();
                }
            } catch (Exception e) {
                // On an exception nothing is posted, so mCalendarSyncTask stays non-null until the
                // next sendEventsIfChangeExists replaces it.
                Logger.w(TAG, e.getMessage(), e);
            }
        }

        private List<EventInfo> queryEvents() {
            // Today begins 00:00:00.000
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // The window runs from today 00:00:00.000 to 23:59:59.999 local time; the instances
            // URI takes both bounds as path segments.
            long beginTime = today.getTimeInMillis();

            Calendar end = (Calendar) today.clone();
            end.add(Calendar.DATE, 1);
            long endTime = end.getTimeInMillis() - 1;

            // An all-day event's 'begin' value is 00:00:00.000 of the day in GMT
            long alldayBegin = today.getTimeInMillis()
                    + today.getTimeZone().getOffset(today.getTimeInMillis());
            // Other events are kept only if they have not ended yet
            long now = System.currentTimeMillis();
            // Adding 3 seconds drops events ending within the next three seconds, including one
            // whose end-check alarm fired 500 ms after its end.
            now += 3000;

            Uri.Builder instanceUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(instanceUriBuilder, beginTime);
            ContentUris.appendId(instanceUriBuilder, endTime);
            Uri uri = instanceUriBuilder.build();
            String[] selectionArgs = new String[] {String.valueOf(alldayBegin), String.valueOf(now)};

            Cursor cursor = null;
            try {
                // A null projection returns all columns; the selection keeps all-day instances
                // beginning today and timed ones not yet ended, leaving out deleted or hidden
                // rows.
                cursor = mContentResolver.query(uri, null,
                        "((allDay=1 AND begin=?) OR (end>? AND allDay=0)) AND "
                                + "DELETED = 0 AND visible = 1",
                        selectionArgs, "begin ASC");
                if (cursor == null) {
                    Logger.i(TAG, "No queried data");
                    return null;
                }

                // Positions come from the first cursor and are reused on the assumption that later
                // cursors have the same columns.
                if (!sIndexRetrived) {
                    sIdIndex = cursor.getColumnIndex(CalendarContract.Instances._ID);
                    sTitleIndex = cursor.getColumnIndex(CalendarContract.Instances.TITLE);
                    sBeginIndex = cursor.getColumnIndex(CalendarContract.Instances.BEGIN);
                    sEndIndex = cursor.getColumnIndex(CalendarContract.Instances.END);
                    sColorIndex = cursor.getColumnIndex(CalendarContract.Instances.DISPLAY_COLOR);
                    sAlldayIndex = cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY);
                    sContactIdIndex = cursor.getColumnIndex(SPLANNER_CONTACT_ID);
                    sTimeZoneIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_TIMEZONE);
                    sEndTimeZoneIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_END_TIMEZONE);
                    sDescriptionIndex = cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION);
                    sIndexRetrived = true;
                }

                Logger.i(TAG, "Queried count : " + cursor.getCount());
                return retrieveEvents(cursor, today);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns an empty list when there are no rows, which reports every synced event as
         * removed; null when cancelled while reading; otherwise the list sorted for display.
         */
        private List<EventInfo> retrieveEvents(Cursor cursor, final Calendar today) {
            List<EventInfo> result;
            if (cursor.getCount() == 0) {
                result = new ArrayList<>(0);
            } else {
                result = retrieveTodayEvents(cursor);
                if (mIsCanceled.get()) {
                    result = null;
                } else {
                    // All-day events come first, ordered by title, then timed events by begin time
                    // with ties broken by title. Example: all-day "B", timed 09:00 "A", all-day
                    // "A" sort as all-day "A", all-day "B", timed "A".
                    Collections.sort(result, new Comparator<EventInfo>() {
                        @Override
                        public int compare(EventInfo o1, EventInfo o2) {
                            if (o1.isAllDay() && o2.isAllDay()) {
                                return compareTitles(o1.getTitle(), o2.getTitle());
                            }

                            if (o1.isAllDay()) {
                                return -1;
                            } else if (o2.isAllDay()) {
                                return 1;
                            }

                            if (o1.getBeginTimeInMillis() < o2.getBeginTimeInMillis()) {
                                return -1;
                            } else if (o1.getBeginTimeInMillis() > o2.getBeginTimeInMillis()) {
                                return 1;
                            } else {
                                return compareTitles(o1.getTitle(), o2.getTitle());
                            }
                        }

                        // Events without a title sort first
                        private int compareTitles(String title1, String title2) {
                            if (title1 == null) {
                                return title2 == null ? 0 : -1;
                            }
                            if (title2 == null) {
                                return 1;
                            }
                            return title1.compareTo(title2);
                        }
                    });
                }
            }

            return result;
        }

        private List<EventInfo> retrieveTodayEvents(Cursor cursor) {
            Logger.d(TAG, "Num of today event count : " + cursor.getCount());

            List<EventInfo> result = new ArrayList<>(cursor.getCount());
            EventInfo.Builder eventInfoBuilder;
            // Resets to before the first row so moveToNext starts at row 0 whatever position the
            // cursor had.
            cursor.moveToPosition(-1);
            // Cancellation is checked before each row; a partly read list is discarded by
            // retrieveEvents.
            while (cursor.moveToNext() && !mIsCanceled.get()) {
                if (sContactIdIndex != -1) {
                    Logger.d(TAG, "contact id null : " + cursor.isNull(sContactIdIndex));
                    // With hiding on, rows carrying a contact id are skipped; when the column is
                    // absent (-1) no row is skipped.
                    if (!cursor.isNull(sContactIdIndex) && (mHideBirthday == true)) {
                        Logger.d(TAG, "Birthday : " + cursor.getString(sTitleIndex));
                        continue;
                    }
                }
                eventInfoBuilder = new EventInfo.Builder();
                eventInfoBuilder.setId(cursor.getLong(sIdIndex));
                eventInfoBuilder.setTitle(cursor.getString(sTitleIndex));
                eventInfoBuilder.setColor(cursor.getInt(sColorIndex));
                eventInfoBuilder.setBeginTime(cursor.getLong(sBeginIndex));
                eventInfoBuilder.setEndTime(cursor.getLong(sEndIndex));
                eventInfoBuilder.setAllDay(cursor.getInt(sAlldayIndex) == 1);
                // Time zones and description are set only when the column is non-null; otherwise
                // the builder keeps its own defaults.
                if (!cursor.isNull(sTimeZoneIndex)) {
                    eventInfoBuilder.setBeginTimeZone(cursor.getString(sTimeZoneIndex));
                }
                if (!cursor.isNull(sEndTimeZoneIndex)) {
                    eventInfoBuilder.setEndTimeZone(cursor.getString(sEndTimeZoneIndex));
                }
                if(!cursor.isNull(sDescriptionIndex)){
                    eventInfoBuilder.setDescription(cursor.getString(sDescriptionIndex));
                }

                result.add(eventInfoBuilder.getEventInfo());
            }
            Logger.d(TAG, "Num of today result count : " + result.size());

            return result;
        }

    }

    /**
     * Compares ids explicitly rather than by subtraction, which could overflow for long values.
     */
    private static class EventInfoComparatorById implements Comparator<EventInfo> {
        @Override
        public int compare(EventInfo o1, EventInfo o2) {
            return o1.getId() < o2.getId() ? -1 : (o1.getId() > o2.getId() ? 1 : 0);
        }
    }
}
