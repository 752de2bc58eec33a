/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which Robolectric
 * lacks. It keeps the events a run inserts in an in-memory SQLite table with the columns the
 * manager app reads (the alert's event, the event clock's instances of today), and notifies each
 * change under content://com.android.calendar. Instances are the events themselves (no
 * recurrence): content://com.android.calendar/instances/when/{begin}/{end} gives the events that
 * overlap the range, with begin/end taken from dtstart/dtend. Register it as the platform would:
 * Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY).
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";
    public static final Uri EVENTS = Uri.parse("content://" + AUTHORITY + "/events");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                + " dtstart INTEGER, dtend INTEGER, duration TEXT, lastDate INTEGER, allDay INTEGER DEFAULT 0,"
                + " eventLocation TEXT, latitude TEXT, longitude TEXT, eventTimezone TEXT, eventEndTimezone TEXT,"
                + " displayColor INTEGER DEFAULT 0, contact_id INTEGER, deleted INTEGER DEFAULT 0,"
                + " visible INTEGER DEFAULT 1)");
        mDb.execSQL("CREATE VIEW instances AS SELECT *, _id AS event_id, dtstart AS begin, dtend AS end FROM events");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<String>();
        String where;
        if (segments.size() == 4 && segments.get(0).equals("instances") && segments.get(1).equals("when")) {
            where = "begin <= ? AND end >= ?";
            args.add(segments.get(3));
            args.add(segments.get(2));
        } else if (segments.size() == 2 && segments.get(0).equals("events")) {
            where = "_id = ?";
            args.add(segments.get(1));
        } else if (segments.size() == 1 && segments.get(0).equals("events")) {
            where = "1";
        } else {
            // Any other path gives null here, where the platform's calendar provider throws
            // IllegalArgumentException for a URI it does not know.
            return null;
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        Cursor cursor = mDb.query(segments.get(0).equals("events") ? "events" : "instances", projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI is ignored and every insert lands in events, whereas the platform's provider
        // picks the table from the URI.
        Uri row = ContentUris.withAppendedId(EVENTS, mDb.insert("events", null, values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update("events", values, byId(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed outright here, whereas the platform's provider, for an app that is not
        // a sync adapter, only marks an event deleted.
        int count = mDb.delete("events", byId(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** events/{id} narrows the selection to that row. */
    private static String byId(Uri uri, String selection) {
        String id = uri.getPathSegments().size() == 2 ? "_id = " + ContentUris.parseId(uri) : null;
        return id == null ? selection : selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
