/*
 * The common part of the stand-ins for other apps' content providers (SMS, call log, contacts,
 * e-mail, alarms), which Robolectric lacks: the rows a run inserts live in in-memory SQLite tables
 * with the columns the manager app reads, content://{authority}/{table}[/{id}] reaches them, and
 * each change is notified on its URI and on the URIs the platform's provider also notifies.
 * Register a subclass as the platform would: Robolectric.setupContentProvider(Class, authority).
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

public abstract class TableProviderStandIn extends ContentProvider {
    private SQLiteDatabase mDb;

    /** The CREATE statements of the tables. */
    protected abstract String[] schema();

    /** The table a URI names, the row filter (or null) and its arguments: {table}[/{id}]. */
    protected String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() > 1 ? new String[] {path.get(0), "_id = ?", path.get(1)} : new String[] {path.get(0), null};
    }

    /** Further URIs notified on each change. */
    protected Uri[] alsoNotified() {
        return new Uri[0];
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        for (String statement : schema()) {
            mDb.execSQL(statement);
        }
        return true;
    }

    private static String and(String filter, String selection) {
        return filter == null ? selection : selection == null ? filter : filter + " AND (" + selection + ")";
    }

    /** The filter's arguments, then the selection's. */
    private static String[] args(String[] target, String[] selectionArgs) {
        List<String> args = new ArrayList<String>(Arrays.asList(target).subList(2, target.length));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        Cursor cursor = mDb.query(target[0], projection, and(target[1], selection), args(target, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, mDb.insert(target(uri)[0], null, values));
        changed(row);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = mDb.update(target[0], values, and(target[1], selection), args(target, selectionArgs));
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = mDb.delete(target[0], and(target[1], selection), args(target, selectionArgs));
        changed(uri);
        return count;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        for (Uri also : alsoNotified()) {
            getContext().getContentResolver().notifyChange(also, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
