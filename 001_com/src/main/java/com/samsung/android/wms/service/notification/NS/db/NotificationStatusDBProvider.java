/*
 * Stores notification records in a local SQLite table through a SQLiteOpenHelper. Callers can
 * insert, fetch, update and delete rows either by the table's own primary key (the sequence
 * number) or by notification id, optionally narrowed by package or tag. The data methods share one
 * pattern: get a database from the helper, run one statement, copy results into plain values, then
 * close the cursor and database before returning. Failures are caught and logged rather than
 * thrown, so callers get a default instead: 0, null, or an empty or partly filled list. The schema
 * comes from DBTables, and the readers depend on its column order.
 */
package com.samsung.android.wms.service.notification.NS.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.wms.service.notification.NS.SamsungNotification;
import com.samsung.android.wms.service.notification.NS.db.DBTables.TABLE_NOTIFICATION;
import com.samsung.android.wms.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class NotificationStatusDBProvider extends SQLiteOpenHelper  {
	
	private final static String TAG = "NotificationStatusDBProvider";
    /**
     * Raising this value makes the framework call onUpgrade on the next open, which discards every
     * stored row.
     */
    private final static int DATABASE_VERSION = 2;
    private final static String DATABASE_NAME = "notificationManager";
    
    
    /**
     * Nothing is opened here; the framework creates or opens the database file on the first
     * getReadableDatabase or getWritableDatabase call, using the default cursor factory.
     */
    public NotificationStatusDBProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The framework calls this only when the database file does not exist yet; onUpgrade also
    	// calls it after dropping the table.
    	Logger.d(TAG, "onCreate");
    	db.execSQL(TABLE_NOTIFICATION.getCreateString());
    	Logger.d(TAG, "onCreate Complete");
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Logger.d(TAG, "onUpgrade");
        // The old and new version numbers are ignored: any upgrade drops the whole table and
        // recreates it empty, so no data is carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION.TABLE_NAME);
        onCreate(db);
    }
    
    
    /**
     * adding notification to DB
     * */
    public int addNotification(SamsungNotification notification) {
        // Returns the row id produced by the insert. Because id is INTEGER PRIMARY KEY, this is
        // the id column itself, the sequence number that getNotificationByDBID and
        // deleteNotificationbySequenceNumber take. The id is left out of the values, so SQLite
        // assigns it. A failed insert gives -1 from SQLiteDatabase.insert, while an exception or a
        // null database leaves the result at 0.
        SQLiteDatabase db = null;
        int insertID = 0;
 
        try {
        	db = this.getWritableDatabase();
        	if(db == null) {
        		return insertID;
        	}
 
	        ContentValues values = new ContentValues();
	        values.put(TABLE_NOTIFICATION.KEY_NOTIFICATION_ID, notification.getNotificationID());
	        values.put(TABLE_NOTIFICATION.KEY_APP_PACKAGE, notification.getPackage());
	        values.put(TABLE_NOTIFICATION.KEY_TIME, notification.getTime());
	        values.put(TABLE_NOTIFICATION.KEY_LINE1, notification.getLine1());
	        values.put(TABLE_NOTIFICATION.KEY_LINE2, notification.getLine2());
	        values.put(TABLE_NOTIFICATION.KEY_THUMBNAILURL, notification.getThumbnailUrl());
	        values.put(TABLE_NOTIFICATION.KEY_TAG, notification.getTag());
	        values.put(TABLE_NOTIFICATION.KEY_SOURCE, notification.getSource());
	        // New rows always start with status 0, and no reader in this class copies the status
	        // column back into a notification.
	        values.put(TABLE_NOTIFICATION.KEY_STATUS, 0);
	        
	        insertID = (int)db.insert(TABLE_NOTIFICATION.TABLE_NAME, null, values);
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(Exception e1){
        	Logger.w(TAG, e1.getMessage(), e1);
        }
        
        // The database is closed after each insert, so the next call reopens it through the
        // helper.
        if(db != null)
        	db.close();
        
        return insertID;
    }
 
    /**
     * Get single notification by Sequence Number from DB
     * */
    public SamsungNotification getNotificationByDBID(int sequenceNumber) {
    	// Looks up by the primary key, so at most one row can match. Returns null when nothing
    	// matches or when a numeric column fails to parse.
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	SamsungNotification samsungNoti = null;
    	
    	try {
        
	        db = this.getReadableDatabase();
	        // The projection order matters: the constructor below reads columns by position 0 to 9
	        // and skips index 8 (status).
	        cursor = db.query(TABLE_NOTIFICATION.TABLE_NAME, new String[] {
	        		TABLE_NOTIFICATION.KEY_ID, TABLE_NOTIFICATION.KEY_NOTIFICATION_ID, 
	        		TABLE_NOTIFICATION.KEY_APP_PACKAGE, TABLE_NOTIFICATION.KEY_TIME,
	        		TABLE_NOTIFICATION.KEY_LINE1, TABLE_NOTIFICATION.KEY_LINE2,
	        		TABLE_NOTIFICATION.KEY_THUMBNAILURL, TABLE_NOTIFICATION.KEY_TAG,
	        		TABLE_NOTIFICATION.KEY_STATUS, TABLE_NOTIFICATION.KEY_SOURCE }, 
	        		TABLE_NOTIFICATION.KEY_ID + "=?",
	                new String[] {
	        		String.valueOf(sequenceNumber) 
	                }, null, null, null, null);
	        
	        // With no matching row, both handles are closed here and null is returned without
	        // building an object.
	        if(cursor == null || cursor.getCount() <= 0) {
	        	if(db != null) {
	        		db.close();
	        		db = null;
	        	}
				if(cursor != null)
					cursor.close();
	        	return samsungNoti;
	        }
			       
	        if (cursor.moveToFirst()) {
		        try {
					// Numeric columns are read as strings and parsed. A NULL stored value gives a
					// null string, so parseInt or parseLong throws NumberFormatException, which
					// the inner catch logs, leaving the result null. The argument order is id,
					// notification id, package, time, line1, line2, thumbnail URL, tag, source.
					samsungNoti = new SamsungNotification(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)),
							cursor.getString(2), Long.parseLong(cursor.getString(3)), cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7), Integer.parseInt(cursor.getString(9)));
		        } catch(Exception e) {
		        	Logger.w(TAG, e.getMessage(), e);
		        }
	        }
        } catch(NumberFormatException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage());
        }
		catch (Exception e) {
			e.printStackTrace();
		}
        
        if(db != null)
        	db.close();
        
		if(cursor != null)
			cursor.close();
		
        return samsungNoti;
    }
    
    /**
     * Get single notification by Notification ID from DB
     * */
    public SamsungNotification getNotificationByNotificationID(int notificationid) {
    	// notification_id is not unique, so several rows may match, for example the same id posted
    	// by two packages. Only the first row the cursor returns is used.
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	SamsungNotification samsungNoti  = null;
    	
    	try {
        
	        db = this.getReadableDatabase();
	        cursor = db.query(TABLE_NOTIFICATION.TABLE_NAME, new String[] {
	        		TABLE_NOTIFICATION.KEY_ID, TABLE_NOTIFICATION.KEY_NOTIFICATION_ID, 
	        		TABLE_NOTIFICATION.KEY_APP_PACKAGE, TABLE_NOTIFICATION.KEY_TIME,
	        		TABLE_NOTIFICATION.KEY_LINE1, TABLE_NOTIFICATION.KEY_LINE2,
	        		TABLE_NOTIFICATION.KEY_THUMBNAILURL, TABLE_NOTIFICATION.KEY_TAG,
	        		TABLE_NOTIFICATION.KEY_STATUS, TABLE_NOTIFICATION.KEY_SOURCE }, 
	        		TABLE_NOTIFICATION.KEY_NOTIFICATION_ID + "=?",
	                new String[] {
	        		String.valueOf(notificationid) 
	                }, null, null, null, null);
	        
	        if(cursor == null) {
	        	if(db != null)
	        		db.close();
	        	return null;
	        }
				
	        // Only a null cursor is handled above. For an empty result moveToFirst returns false
	        // and the getString calls throw; the generic catch prints the error, so the method
	        // still returns null.
	        cursor.moveToFirst();
	        samsungNoti = new SamsungNotification(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)),
	        		cursor.getString(2), Long.parseLong(cursor.getString(3)), cursor.getString(4), cursor.getString(5),
	        		cursor.getString(6), cursor.getString(7), Integer.parseInt(cursor.getString(9)));
	    } catch(NumberFormatException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage());
        }
		catch (Exception e) {
			e.printStackTrace();
		}
        
        if(db != null)
        	db.close();
        
		if(cursor != null)
			cursor.close();
		
        return samsungNoti;
    }
    
    /**
     * Get ID's by Notification ID and package from DB - a list
     * */
    public List<Integer> getDBIDByNotificationID(int notificationid, String packageName) {
    	// Collects the primary-key ids of every row that matches both the notification id and the
    	// package; only column 0 of the projection is read. The list is empty when nothing matches
    	// or the query fails.
    	List<Integer> idList = new ArrayList<Integer>();
    	SQLiteDatabase db = null;
        Cursor cursor = null;
    	
    	try {
        
	        db = this.getReadableDatabase();
	        cursor = db.query(TABLE_NOTIFICATION.TABLE_NAME, new String[] {
	        		TABLE_NOTIFICATION.KEY_ID, TABLE_NOTIFICATION.KEY_NOTIFICATION_ID, 
	        		TABLE_NOTIFICATION.KEY_APP_PACKAGE, TABLE_NOTIFICATION.KEY_TIME,
	        		TABLE_NOTIFICATION.KEY_LINE1, TABLE_NOTIFICATION.KEY_LINE2,
	        		TABLE_NOTIFICATION.KEY_THUMBNAILURL, TABLE_NOTIFICATION.KEY_TAG,
	        		TABLE_NOTIFICATION.KEY_STATUS }, 
	        		TABLE_NOTIFICATION.KEY_NOTIFICATION_ID + "=? AND " + TABLE_NOTIFICATION.KEY_APP_PACKAGE + "=?",
	                new String[] {
	        		String.valueOf(notificationid), 
	        		packageName
	                }, null, null, null, null);
	        
	    } catch(NumberFormatException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage());
        }
		catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Both branches close the database and cursor the same way; the count check only decides
    	// whether the rows are walked.
    	if (cursor != null && cursor.getCount() > 0) {
    		// looping through all rows and adding to list
    		try {
		        if (cursor.moveToFirst()) {
		            do {
		            	try {
		            		// A row whose id cannot be parsed is logged and skipped, and the loop
		            		// goes on with the next row.
		            		idList.add(Integer.parseInt(cursor.getString(0)));
		            	} catch (Exception e) {
				        	Logger.d(TAG, "error : " + e.toString());
				        	e.printStackTrace();
				        }
		            } while (cursor.moveToNext());
		        }
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
	        
	        if(db != null)
	        	db.close();
			if(cursor != null)
				cursor.close();
		} else {
	        if(db != null)
	        	db.close();
			if(cursor != null)
				cursor.close();
		}
	    return idList;
    
	}
    
    /**
     * Get ID's by Notification ID and tag from DB - a list
     * */
    public List<Integer> getDBIDByNotificationIDAndTag(int notificationid, String tag) {
    	// Works like getDBIDByNotificationID but filters on tag instead of package. An empty
    	// result makes moveToFirst return false, so the loop is skipped and an empty list is
    	// returned.
    	List<Integer> idList = new ArrayList<Integer>();
    	SQLiteDatabase db = null;
        Cursor cursor = null;
    	
    	try {
        
	        db = this.getReadableDatabase();
	        cursor = db.query(TABLE_NOTIFICATION.TABLE_NAME, new String[] {
	        		TABLE_NOTIFICATION.KEY_ID, TABLE_NOTIFICATION.KEY_NOTIFICATION_ID, 
	        		TABLE_NOTIFICATION.KEY_APP_PACKAGE, TABLE_NOTIFICATION.KEY_TIME,
	        		TABLE_NOTIFICATION.KEY_LINE1, TABLE_NOTIFICATION.KEY_LINE2,
	        		TABLE_NOTIFICATION.KEY_THUMBNAILURL, TABLE_NOTIFICATION.KEY_TAG,
	        		TABLE_NOTIFICATION.KEY_STATUS }, 
	        		TABLE_NOTIFICATION.KEY_NOTIFICATION_ID + "=? AND " + TABLE_NOTIFICATION.KEY_TAG + "=?",
	                new String[] {
	        		String.valueOf(notificationid), 
	        		tag
	                }, null, null, null, null);
	        
	    } catch(NumberFormatException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage());
        }
		catch (Exception e) {
			e.printStackTrace();
		}
        
	    // looping through all rows and adding to list
	    if (cursor != null && cursor.moveToFirst()) {
	        do {
	        	try {
	        		idList.add(Integer.parseInt(cursor.getString(0)));
	        	} catch (Exception e) {
		        	Logger.d(TAG, "error : " + e.toString());
		        	e.printStackTrace();
		        }
	        } while (cursor.moveToNext());
	    }
	        
	    if(db != null)
	    	db.close();
	    	if(cursor != null)
				cursor.close();
		
	    return idList;
    }
    
    /**
     * Get all notifications from DB
     * */
    public List<SamsungNotification> getAllNotifications() {
    	// Reads every row with SELECT *, so the column positions follow the CREATE TABLE order in
    	// DBTables: index 8 is status (skipped) and 9 is source. Unlike the id lookups, one
    	// unparseable row ends the whole loop through the outer catch, and the rows read before it
    	// are still returned. For example, if the third of five rows has a NULL time, the list
    	// holds two notifications.
    	List<SamsungNotification> notificationList = new ArrayList<SamsungNotification>();
    	SQLiteDatabase db = null;
        Cursor cursor = null;
    	    	
        // Select All Query
        try {
	        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION.TABLE_NAME;
	 
	        db = this.getWritableDatabase();
	        cursor = db.rawQuery(selectQuery, null);
			    
	        // looping through all rows and adding to list
	        if (cursor.moveToFirst()) {
	            do {
	            	SamsungNotification samsungNoti = new SamsungNotification();
	            	samsungNoti.setSequenceNumber(Integer.parseInt(cursor.getString(0)));
	            	samsungNoti.setNotificationID(Integer.parseInt(cursor.getString(1)));
	            	samsungNoti.setPackageName(cursor.getString(2));
	            	samsungNoti.setTime(Long.parseLong(cursor.getString(3)));
	            	samsungNoti.setLine1(cursor.getString(4));
	            	samsungNoti.setLine2(cursor.getString(5));
	            	samsungNoti.setThumbnailUrl(cursor.getString(6));
	            	samsungNoti.setTag(cursor.getString(7));
	            	samsungNoti.setSource(Integer.parseInt(cursor.getString(9)));
	            	notificationList.add(samsungNoti);
	            } while (cursor.moveToNext());
	        }
        } catch (Exception e) {
        	Logger.d(TAG, "error : " + e.toString());
        	e.printStackTrace();
        }
		        
        if(cursor != null)
        	cursor.close();
        if(db != null)
		    db.close();
        
        return notificationList;
    }
 
    /**
     * Updating a notification
     * */
    public int updateNotification(SamsungNotification notification) {
        // Rewrites every row whose notification_id equals this notification's id, replacing all
        // columns including package and tag, and resets status to 0. For example, if rows from two
        // packages both hold notification id 5, both are overwritten with these values. Returns
        // the number of rows changed, or 0 when nothing matched or an exception was caught.
        SQLiteDatabase db = null;
        int returnStatus = 0;
        ContentValues values = new ContentValues();
        values.put(TABLE_NOTIFICATION.KEY_NOTIFICATION_ID, notification.getNotificationID()); // Notification ID 
        values.put(TABLE_NOTIFICATION.KEY_APP_PACKAGE, notification.getPackage());
        values.put(TABLE_NOTIFICATION.KEY_TIME, notification.getTime());
        values.put(TABLE_NOTIFICATION.KEY_LINE1, notification.getLine1());
        values.put(TABLE_NOTIFICATION.KEY_LINE2, notification.getLine2());
        values.put(TABLE_NOTIFICATION.KEY_THUMBNAILURL, notification.getThumbnailUrl());
        values.put(TABLE_NOTIFICATION.KEY_TAG, notification.getTag());
        values.put(TABLE_NOTIFICATION.KEY_STATUS, 0);
        values.put(TABLE_NOTIFICATION.KEY_SOURCE, notification.getSource());
 
        try {
        	db = this.getWritableDatabase();
 
	        // updating row
	        returnStatus =  db.update(TABLE_NOTIFICATION.TABLE_NAME, values, TABLE_NOTIFICATION.KEY_NOTIFICATION_ID + " = ?",
	                new String[] { String.valueOf(notification.getNotificationID()) });
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(Exception e1){
        	Logger.w(TAG, e1.getMessage(), e1);
        }
        
        if(db != null)
        	db.close();
        
        return returnStatus;
    }
 
    /**
     * Deleting a notification
     * */
    public void deleteNotification(SamsungNotification notification) {
        // Matches on notification id alone, so every row with that id is removed whatever its
        // package or tag. The object's sequence number is not used.
        SQLiteDatabase db = null;
        try {
        	db = this.getWritableDatabase();
	        db.delete(TABLE_NOTIFICATION.TABLE_NAME, TABLE_NOTIFICATION.KEY_NOTIFICATION_ID + " = ?",
	                new String[] {
	        		String.valueOf(notification.getNotificationID())
	                });
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(Exception e1){
        	Logger.w(TAG, e1.getMessage(), e1);
        }
        
        if(db != null)
        	db.close();
    }
    
    /**
     * Deleting a notification
     * */
    public void deleteNotificationbyID(int nID) {
        // Does the same removal as deleteNotification but takes the id directly.
        SQLiteDatabase db = null;
        
        try {
        	db = this.getWritableDatabase();
	        db.delete(TABLE_NOTIFICATION.TABLE_NAME, TABLE_NOTIFICATION.KEY_NOTIFICATION_ID + " = ?",
	                new String[] {
	        		String.valueOf(nID)
	                });
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(Exception e1){
        	Logger.w(TAG, e1.getMessage(), e1);
        }
        
        if(db != null)
        	db.close();
    }
    
    /**
     * Deleting a notification
     * */
    public void deleteNotificationbyIDTag(int nID, String tag) {
        // Removes only rows whose tag also matches; rows with a NULL tag never satisfy tag = ? in
        // SQL.
        SQLiteDatabase db = null;
        
        try {
        	db = this.getWritableDatabase();
	        db.delete(TABLE_NOTIFICATION.TABLE_NAME, TABLE_NOTIFICATION.KEY_NOTIFICATION_ID + "=? AND " 
	        		+ TABLE_NOTIFICATION.KEY_TAG + "=?",
	                new String[] {
	        		String.valueOf(nID), 
	        		tag
	                });
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(Exception e1){
        	Logger.w(TAG, e1.getMessage(), e1);
        }
        
        if(db != null)
        	db.close();
    }
    
    
 
    /**
     * Getting notifications Count
     * */
    public int getNotificationsCount() {
    	// Counts by loading every row with SELECT * and reading the cursor's size. The result is 0
    	// if opening or querying fails.
    	int count = 0;
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATION.TABLE_NAME;
        SQLiteDatabase db = null;
        
        try {
        	db = this.getReadableDatabase();
	        Cursor cursor = db.rawQuery(countQuery, null);
	        count = cursor.getCount();
	        cursor.close();
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(Exception e1){
        	Logger.w(TAG, e1.getMessage(), e1);
        }
        
        if(db != null)
        	db.close();
        
	    // return count
	    return count;
    }
	
	/**
     * Delete all notifications from DB
     * */
    public void clearNotificationDB() {
    	// A delete with no where clause removes all rows but keeps the table. Because id is
    	// INTEGER PRIMARY KEY without AUTOINCREMENT, SQLite hands out ids from 1 again once the
    	// table is empty, so sequence numbers from before the clear can come back.
    	SQLiteDatabase db = null;
    	try {
	        db = this.getWritableDatabase();
	        db.delete(TABLE_NOTIFICATION.TABLE_NAME,null,null);
        } catch(IllegalArgumentException e){
        	Logger.w(TAG, e.getMessage(), e);
        } catch(Exception e1){
        	Logger.w(TAG, e1.getMessage(), e1);
        }
        
        if(db != null)
        	db.close();
        
    }

    /**
     * Deletes the single row whose primary key equals a sequence number as returned by
     * addNotification.
     */
    public void deleteNotificationbySequenceNumber(int sequenceNumber) {
        SQLiteDatabase db = null;
        
        try {
        	db = this.getWritableDatabase();
	        db.delete(TABLE_NOTIFICATION.TABLE_NAME, TABLE_NOTIFICATION.KEY_ID + " = ?",
	                new String[] {
	        		String.valueOf(sequenceNumber)
	                });
	    } catch(Exception e) {
        	Logger.w(TAG, e.getMessage(), e);
        } finally {
        	try {
				// The close runs in finally. If getWritableDatabase failed and db is still null,
				// the exception from isOpen is swallowed by the empty catch, so the call ends
				// quietly.
				if(db.isOpen())
					db.close();
			} catch (Exception e) { }
        }
    }
    

}
