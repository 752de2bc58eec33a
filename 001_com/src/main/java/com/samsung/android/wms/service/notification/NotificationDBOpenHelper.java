/*
 * Keeps a local SQLite store of notification records grouped by source (messages, email, missed
 * calls, chat, notification-service and planner rows), plus a NOT_SEND table of entries waiting to
 * go out. Callers construct the helper, call open() to create or upgrade the database and fill
 * mDB, then use the put, update, query and delete methods, and finally call close(). Most methods
 * return -1, null or false right away when mDB is null. Rows carry a syncState integer that the
 * set* methods move between values, such as 3 to 2 and 4 to 2. NOT_SEND ids carry a category in
 * _id % 100, and for MySingle entries they carry a MYSINGLE_EMAIL row id in _id / 100.
 */
package com.samsung.android.wms.service.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotificationDBOpenHelper {
	/**
	 * Stays null until open() runs, which is what the null checks in the other methods test. It is
	 * public, so callers can also use the handle directly.
	 */
	public SQLiteDatabase mDB;
	private DBHelper mDBHelper;
	/**
	 * open() reads this reference once and passes whatever get() returns on to SQLiteOpenHelper.
	 */
	private final WeakReference<Context> mContext;
	private static final String TAG = "[WINGTIP_NOTI]" + NotificationSyncDBManager.class.getSimpleName();

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for databases already on the
	 * device.
	 */
	private static final int DB_VERSION = 20;
	/**
	 * The field is static, so each constructor call overwrites it, and a later open() on any
	 * instance uses the name set last.
	 */
	private static String DB_NAME;

	public NotificationDBOpenHelper(Context context) {
		mContext = new WeakReference<Context>(context);
		// The cache path and "Notification" are joined with no separator, so ".../cache" becomes
		// ".../cacheNotification". The result is an absolute file path, not a name inside the
		// databases folder.
		DB_NAME = context.getCacheDir().getAbsolutePath().concat("Notification");
	}

	/**
	 * Runs onCreate when the file has no schema yet, and onUpgrade when the stored version differs
	 * from DB_VERSION.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// msgID is declared unique in MMS, SMS, WAP, MISSED_CALL, EMAIL and CHATON, so a
			// second insert with the same msgID fails there. MYSINGLE_EMAIL, NOTIFICATIONSERVICE
			// and SPLANNER accept duplicate msgIDs.
			db.execSQL("create table MMS (_id integer primary key autoincrement, msgID integer unique,"
					+ "ADDRESS text, SENDER text, threadID integer," + "syncState interger not null,"
					+ "date integer,m_type integer);");
			db.execSQL("create table SMS (_id integer primary key autoincrement, msgID integer unique,"
					+ " ADDRESS text, SENDER text, threadID integer," + "syncState interger not null,"
					+ "date integer,protocol integer);");
			db.execSQL("create table WAP (_id integer primary key autoincrement, msgID integer unique,"
					+ "ADDRESS text, SENDER text, threadID integer,syncState interger not null,"
					+ "date integer);");
			db.execSQL("create table MISSED_CALL (_id integer primary key autoincrement, msgID integer unique,"
					+ "ADDRESS text, SENDER text, syncState interger not null);");
			db.execSQL("create table EMAIL (_id integer primary key autoincrement, msgID integer unique,"
					+ " ADDRESS text,SENDER text,TITLE text,accountKey integer,syncState interger not null);");
			db.execSQL("create table MYSINGLE_EMAIL (_id integer primary key autoincrement, msgID integer,"
					+ "notificationID integer,TIME_STAMP long,syncState interger not null);");
			db.execSQL("create table CHATON (_id integer primary key autoincrement, msgID integer unique,"
					+ "SENDER text, BODY text, TITLE text, SENDER_ID text, INBOX_NO text,"
					+ " PARTICIPANT_COUNT text," + " syncState interger not null);");
			db.execSQL("create table NOTIFICATIONSERVICE (_id integer primary key autoincrement, msgID integer,"
					+ " packageNAME text not null, EXTRA1 text, EXTRA2 text, EXTRA3 text, EXTRA4 text,"
					+ " syncState interger not null, LAUNCH_INTENT text, LAUNCH_TOACC_INTENT text);");
			// SPLANNER has no syncState column, so the syncState-based methods cannot be used on
			// it.
			db.execSQL("create table SPLANNER (_id integer primary key autoincrement, msgID integer,"
					+ " notificationID integer, isEventAlert integer);");
			// The _id here is not autoincrement. The caller supplies it, and its last two decimal
			// digits select the category used when trimming.
			db.execSQL("create table NOT_SEND (_id integer primary key, "
					+ "packageNAME text,SENDER text,ADDRESS text,"
					+ "TITLE text,BODY text, TIME_STAMP long, EXTRA1 text, EXTRA2 text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each ALTER runs in its own try, so if SQLite rejects the first one because the
			// column already exists, the second still runs. Both run on every version change,
			// whatever oldVersion is.
			try {
				db.execSQL("ALTER TABLE EMAIL ADD Column SENDER text");
			} catch (SQLException e) {
				Logger.d(TAG, e.getMessage(), e);
			}
			try {
				db.execSQL("ALTER TABLE NOT_SEND ADD Column EXTRA2 text");
			} catch (SQLException e) {
				Logger.d(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Builds a new DBHelper on every call. getWritableDatabase is what triggers onCreate or
	 * onUpgrade, and its SQLException reaches the caller. Returns this so calls can be chained
	 * after construction.
	 */
	public NotificationDBOpenHelper open() throws SQLException {
		mDBHelper = new DBHelper(mContext.get(), DB_NAME, null, DB_VERSION);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * mDB keeps its reference after closing, so the null checks elsewhere do not see a closed
	 * database. Call open() again to get a usable handle.
	 */
	public void close() {
		if (mDB != null)
			mDB.close();
	}

	/**
	 * Shared by MMS, SMS and WAP. m_type is stored only for "MMS" and protocol only for "SMS", so
	 * WAP rows get neither. Returns the new row id, -1 if insert reports failure (a duplicate
	 * msgID, for example) or mDB is null, and 0 if insert throws.
	 */
	public long putMessageData(String table, long msgID, String address, String sender, int threadID, int synState,
			long date, int m_Type, int protoCol) {
		if (mDB == null)
			return -1;
		long rtnID = 0;
		ContentValues data = new ContentValues();
		data.put("msgID", msgID);
		data.put("syncState", synState);
		data.put("ADDRESS", address);
		data.put("SENDER", sender);
		data.put("threadID", threadID);
		data.put("date", date);

		if ("MMS".equals(table))
			data.put("m_type", m_Type);

		if ("SMS".equals(table))
			data.put("protocol", protoCol);
		try {
			rtnID = mDB.insert(table, null, data);
		} catch (SQLiteConstraintException e) {
			Logger.d(TAG, e.getMessage(), e);
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage(), e);
		}
		return rtnID;
	}

	/**
	 * Returns the _id of the first row with this msgID, or 0 when there is none. This method has
	 * no mDB null check.
	 */
	public long getId(String tableName, int msgID) {
		Cursor cr = null;
		long id = 0;
		try {
			cr = mDB.query(tableName, new String[] { "_id" }, "msgID=" + msgID, null, null, null, null);
			if (cr != null && cr.moveToFirst()) {
				id = cr.getLong(0);
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return id;
	}

	/**
	 * Matches rows by msgID and rewrites the other columns, leaving msgID unchanged. Returns the
	 * number of rows changed: 0 when none match or the update throws, and -1 when mDB is null.
	 */
	public int updateMessageData(String table, long msgID, String address, String sender, int threadID, int synState,
			long date, int m_Type, int protoCol) {
		if (mDB == null)
			return -1;

		int rtnID = 0;
		ContentValues data = new ContentValues();
		data.put("syncState", synState);
		data.put("ADDRESS", address);
		data.put("SENDER", sender);
		data.put("threadID", threadID);
		data.put("date", date);

		if ("MMS".equals(table))
			data.put("m_type", m_Type);

		if ("SMS".equals(table))
			data.put("protocol", protoCol);

		try {
			rtnID = mDB.update(table, data, "msgID=" + msgID, null);
		} catch (SQLiteConstraintException e) {
			Logger.d(TAG, e.getMessage(), e);
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage(), e);
		}
		return rtnID;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or throws.
	 */
	public long putEMailData(String table, long msgID, String address, String sender, String title, int accountKey,
			int synState) {
		if (mDB == null)
			return -1;
		long rtnID = -1;
		ContentValues data = new ContentValues();
		data.put("msgID", msgID);
		data.put("ADDRESS", address);
		data.put("SENDER", sender);
		data.put("TITLE", title);
		data.put("accountKey", accountKey);
		data.put("syncState", synState);
		try {
			rtnID = mDB.insert(table, null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnID;
	}

	/**
	 * msgID is not unique in MYSINGLE_EMAIL. Other methods treat msgID -999 as a separate group,
	 * selected by their approval flag.
	 */
	public long putMySingleData(String table, int msgID, int notificationID, long timeMessage, int syncState) {
		if (mDB == null)
			return -1;
		long rtnID = -1;
		ContentValues data = new ContentValues();
		data.put("msgID", msgID);
		data.put("notificationID", notificationID);
		data.put("TIME_STAMP", timeMessage);
		data.put("syncState", syncState);
		try {
			rtnID = mDB.insert(table, null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnID;
	}

	public long putMissedCallData(String table, long msgID, String address, String sender, int synState) {
		if (mDB == null)
			return -1;
		long rtnID = -1;
		ContentValues data = new ContentValues();
		data.put("msgID", msgID);
		data.put("ADDRESS", address);
		data.put("SENDER", sender);
		data.put("syncState", synState);
		try {
			rtnID = mDB.insert(table, null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnID;
	}

	/**
	 * The table argument is not used; rows always go to CHATON. inputNumber is stored as INBOX_NO,
	 * which is the key getChatOnMsgId searches on.
	 */
	public long putChatONData(String table, String sender, String body, String title, String senderID,
			String inputNumber, long msgID, String count, int synState) {
		if (mDB == null)
			return -1;
		long rtnID = -1;
		ContentValues data = new ContentValues();
		data.put("SENDER", sender);
		data.put("BODY", body);
		data.put("TITLE", title);
		data.put("SENDER_ID", senderID);
		data.put("INBOX_NO", inputNumber);
		data.put("msgID", msgID);
		data.put("PARTICIPANT_COUNT", count);
		data.put("syncState", synState);
		try {
			rtnID = mDB.insert("CHATON", null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnID;
	}

	/**
	 * The notification id is stored in msgID. EXTRA3, EXTRA4 and both launch-intent columns are
	 * left null. Use putNSDataExt to fill them.
	 */
	public long putNSData(String table, long notiID, String packName, String extra1, String extra2, int synState) {
		if (mDB == null)
			return -1;
		long rtnID = -1;
		ContentValues data = new ContentValues();
		data.put("msgID", notiID);
		data.put("packageNAME", packName);
		data.put("EXTRA1", extra1);
		data.put("EXTRA2", extra2);
		data.put("syncState", synState);
		try {
			rtnID = mDB.insert(table, null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnID;
	}

	public long putNSDataExt(String table, long notiID, String packName, String extra1, String extra2, String extra3,
			String extra4, int synState, String intent, String toAccIntent) {
		if (mDB == null)
			return -1;
		long rtnID = -1;
		ContentValues data = new ContentValues();
		data.put("msgID", notiID);
		data.put("packageNAME", packName);
		data.put("EXTRA1", extra1);
		data.put("EXTRA2", extra2);
		data.put("syncState", synState);
		data.put("EXTRA3", extra3);
		data.put("EXTRA4", extra4);
		data.put("LAUNCH_INTENT", intent);
		data.put("LAUNCH_TOACC_INTENT", toAccIntent);
		try {
			rtnID = mDB.insert(table, null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnID;
	}

	/**
	 * The boolean is stored as 1 or 0 in isEventAlert. No syncState is written, because the table
	 * has none.
	 */
	public long putSPLANNERData(long eventID, long notiID, boolean isNotification) {
		if (mDB == null)
			return -1;
		long rtnID = -1;
		ContentValues data = new ContentValues();
		data.put("msgID", eventID);
		data.put("notificationID", notiID);
		data.put("isEventAlert", isNotification ? 1 : 0);
		try {
			rtnID = mDB.insert("SPLANNER", null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnID;
	}

	/**
	 * Same as the full form, with an empty string for extra2.
	 */
	public boolean putWAITTOSENDData(long id, String package_name, String sender, String address, String title,
			String body, long time, String extra1) {
		return putWAITTOSENDData(id, package_name, sender, address, title, body, time, extra1, "");
	}

	/**
	 * Inserts one entry, then trims the table by one row once it holds more than 100. Returns
	 * false only when mDB or a cursor is null. Exceptions are only logged, so a failed insert or
	 * trim still returns true.
	 */
	public boolean putWAITTOSENDData(long id, String package_name, String sender, String address, String title,
			String body, long time, String extra1, String extra2) {
		Logger.e(TAG, "putWAITTOSENDData()");
		if (mDB == null) {
			Logger.e(TAG, "mDB == null");
			return false;
		}

		Cursor cr = null;
		Cursor cr_MissedCall = null;
		Cursor cr_Message = null;
		Cursor cr_Other = null;

		try {
			ContentValues data = new ContentValues();

			data.put("_id", id);
			data.put("packageNAME", package_name);
			data.put("SENDER", sender);
			data.put("ADDRESS", address);
			data.put("TITLE", title);
			data.put("BODY", body);
			data.put("TIME_STAMP", time);
			data.put("EXTRA1", extra1);
			data.put("EXTRA2", extra2);

			Log.i(TAG, "insert putWAITTOSENDData / ID ; " + id + " / package_name : " + package_name + " / sender : "
					+ sender + " / address : " + address + " / title : " + title + " / body : " + body + " / time"
					+ time + " / extra1" + extra1 + " / extra2" + extra2);

			mDB.insert("NOT_SEND", null, data);

			// The full-table cursor is used only for its row count.
			cr = mDB.query("NOT_SEND", null, null, null, null, null, null);
			if (cr == null) {
				Logger.e(TAG, "cr == null");
				return false;
			}

			// Table is full: drop one entry, preferring "other" notifications, then messages, then missed calls
			if (cr.getCount() > 100L) {
				Log.i(TAG, "(cr.getCount() > MAX_DB_SIZE)");
				// The category is _id % 100 compared with NotiID ordinals. For example, _id 1234
				// gives 34 and falls into whichever group has ordinal 34.
				String query_Message = "(_id % 100) = "
						+ NotificationDataBase.NotiID.NOTI_WAP_ID.ordinal() + " OR (_id % 100) = "
						+ NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal() + " OR (_id % 100) = "
						+ NotificationDataBase.NotiID.NOTI_MMS_ID.ordinal();

				String query_MissedCall = "(_id % 100) = "
						+ NotificationDataBase.NotiID.NOTI_MISSEDCALL_ID.ordinal();

				// This is the exact complement of the message and missed-call filters, so together
				// the three queries cover every row.
				String query_Other = "(_id % 100) != "
						+ NotificationDataBase.NotiID.NOTI_WAP_ID.ordinal() + " AND (_id % 100) != "
						+ NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal() + " AND (_id % 100) != "
						+ NotificationDataBase.NotiID.NOTI_MMS_ID.ordinal() + " AND (_id % 100) != "
						+ NotificationDataBase.NotiID.NOTI_MISSEDCALL_ID.ordinal();

				cr_MissedCall = mDB.query("NOT_SEND", null, query_MissedCall, null, null, null, null);
				cr_Message = mDB.query("NOT_SEND", null, query_Message, null, null, null, null);
				cr_Other = mDB.query("NOT_SEND", null, query_Other, null, null, null, null);

				if (cr_MissedCall == null || cr_Message == null || cr_Other == null) {
					Logger.e(TAG, "cr_MissedCall == null || cr_Message == null || cr_Other == null");
					return false;
				}

				// This stays 0 only if all three cursors are empty, which the complementary
				// filters rule out once there are more than 100 rows.
				long deleteFirstId = 0;

				Log.i(TAG, "query_Message : " + query_Message + " / count : " + cr_Message.getCount());
				Log.i(TAG, "query_MissedCall : " + query_MissedCall + " / count : " + cr_MissedCall.getCount());
				Log.i(TAG, "query_Other : " + query_Other + " / count : " + cr_Other.getCount());

				// Picks the first row each query returns, with no ORDER BY, and checks the other
				// group first, then messages, then missed calls.
				if (cr_Other.moveToFirst()) {
					deleteFirstId = cr_Other.getLong(cr_Other.getColumnIndex("_id"));

					Log.i(TAG, "last id(cr_other : " + deleteFirstId);

				} else if (cr_Message.moveToFirst()) {
					deleteFirstId = cr_Message.getLong(cr_Message.getColumnIndex("_id"));
				} else if (cr_MissedCall.moveToFirst()) {
					deleteFirstId = cr_MissedCall.getLong(cr_MissedCall.getColumnIndex("_id"));
				}

				// Only one row is removed per call, so 101 rows drop back to 100 after each insert
				// that overflows.
				mDB.delete("NOT_SEND", "_id=" + deleteFirstId, null);
			}

		} catch (IllegalArgumentException ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		} catch (Exception ex) {
			Logger.w(TAG + ex.getMessage(), ex);

		}
		// The cursors are closed after the catch blocks, so a logged exception still releases
		// them.
		if (cr != null) {
			cr.close();
			cr = null;
		}
		if (cr_MissedCall != null) {
			cr_MissedCall.close();
			cr_MissedCall = null;
		}
		if (cr_Message != null) {
			cr_Message.close();
			cr_Message = null;
		}
		if (cr_Other != null) {
			cr_Other.close();
			cr_Other = null;
		}
		return true;
	}

	/**
	 * Deletes the NOT_SEND entry with this _id. Returns true only when the entry existed. With a
	 * null mDB, the resulting exception is caught and the method returns false.
	 */
	public boolean setReadWAITTOSENDData(long notiID) {
		Cursor cr = null;
		try {
			Logger.d(TAG, "tester1 , setReadWAITTOSENDData(), id : " + notiID);

			cr = mDB.query("NOT_SEND", null, "_id= " + notiID, null, null, null, null);
			if (cr == null)
				return false;

			if (cr.getCount() > 0) {
				mDB.delete("NOT_SEND", "_id=" + notiID, null);

				if (cr != null) {
					cr.close();
					cr = null;
				}
				return true;
			}

		} catch (IllegalArgumentException ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		} catch (Exception ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		}
		if (cr != null) {
			cr.close();
			cr = null;
		}
		return false;
	}

	/**
	 * Finds MySingle NOT_SEND entries whose EXTRA1 is the text "true" or "false" matching
	 * bApproval. It marks each linked MYSINGLE_EMAIL row with syncState 2, then deletes the
	 * entries. Returns false only on a null cursor or an exception.
	 */
	public boolean setReadWAITTOSENDDataforMySingle(boolean bApproval) {
	    Cursor cr = null;

	    try {
	        Logger.d(TAG, " setReadWAITTOSENDDataforMySingle(), isApproval : " + bApproval);

	        String query_app_mysingle = "(_id % 100) = "
	                + NotificationDataBase.NotiID.NOTI_MYSINGLE_ID.ordinal();

	        String query_extra1  = "EXTRA1 = ?";
	        String[] args_extra1 = { String.valueOf(bApproval) };

	        Logger.d(TAG, "setReadWAITTOSENDDataforMySingle(), query : " + query_app_mysingle + " AND " + query_extra1);

	        cr = mDB.query("NOT_SEND", null, query_app_mysingle + " AND " + query_extra1, args_extra1, null, null, null);
	        if (cr == null)
	            return false;

	        if (cr.getCount() > 0) {

	            // The cursor starts before the first row, so moveToNext visits every row,
	            // including the first.
	            while (cr.moveToNext()) {
	                // update MYSINGLE_EMAIL table...
	                long id = cr.getLong(cr.getColumnIndex("_id")) / 100L;
	                Logger.d(TAG, "setReadWAITTOSENDDataforMySingle(), update : " + id);

	                ContentValues data = new ContentValues();
	                data.put("syncState", 2);

	                mDB.update("MYSINGLE_EMAIL", data, "_id = " + id, null);
	            }

	            Logger.d(TAG, "setReadWAITTOSENDDataforMySingle(), _TABLENAME_WAIT_TO_SEND : " + query_app_mysingle + " AND " + query_extra1);

	            // Deletes with the same filter and arguments after the update loop, so the update
	            // loop still reads the rows these deletes remove.
	            mDB.delete("NOT_SEND", query_app_mysingle + " AND " + query_extra1, args_extra1);
	        }

	    } catch (IllegalArgumentException ex) {
	        Logger.w(TAG + ex.getMessage(), ex);
	        return false;
	    } catch (Exception ex) {
	        Logger.w(TAG + ex.getMessage(), ex);
	        return false;
	    } finally {
	        if (cr != null) {
	            cr.close();
	            cr = null;
	        }
	    }
	    return true;
	}

	/**
	 * Only tests whether a NOT_SEND entry with this _id exists, without changing it. Errors and a
	 * missing entry both give false.
	 */
	public boolean getReadWAITTOSENDData(long notiID) {
		Cursor cr = null;
		try {
			cr = mDB.query("NOT_SEND", null, "_id= " + notiID, null, null, null, null);
			if (cr == null) {
				Logger.d(TAG, "tester1 , cr == null");
				return false;
			}

			if (cr.getCount() > 0) {
				Logger.d(TAG, "tester1 , cr.getCount() : " + cr.getCount());

				if (cr != null) {
					cr.close();
					cr = null;
				}
				return true;
			}

		} catch (IllegalArgumentException ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		} catch (Exception ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		}
		if (cr != null) {
			cr.close();
			cr = null;
		}
		return false;
	}

	/**
	 * Rows come back newest _id first. The caller owns the returned cursor and must close it.
	 * Returns null when mDB is null or the query throws.
	 */
	public Cursor getUnreadData(String tableName, String[] columns, String where, String[] whereArgs) {
		if (mDB == null)
			return null;
		Cursor cr = null;
		try {
			cr = mDB.query(tableName, columns, where, whereArgs, null, null, "_id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cr;
	}

	/**
	 * Only _id and msgID are returned, for rows whose syncState equals state, newest first.
	 */
	public Cursor getUnreadData(String tableName, int state) {
		if (mDB == null)
			return null;
		Cursor cr = null;
		try {
			cr = mDB.query(tableName, new String[] { "_id", "msgID" }, "syncState = " + state, null, null, null,
					"_id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cr;
	}

	/**
	 * isApproval selects rows with msgID -999. Otherwise every other msgID is selected. Both are
	 * also filtered on syncState.
	 */
	public Cursor getUnreadDataMySingle(String tableName, int state, boolean isApproval) {
		if (mDB == null)
			return null;
		Cursor cr = null;

		String query_approval;
		if (isApproval)
			query_approval = "msgID = -999";
		else
			query_approval = "msgID != -999";
		try {
			cr = mDB.query(tableName, new String[] { "_id", "msgID" }, "syncState = " + state + " AND "
					+ query_approval, null, null, null, "_id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cr;
	}

	/**
	 * Sets syncState on every row with this msgID, then returns the largest matching _id (the
	 * first row under _id DESC), or 0 when none match. An exception from the update is not caught
	 * here and reaches the caller.
	 */
	public long setReadData(String tableName, long cid, int syncState) {
		if (mDB == null)
			return -1;
		long rtnID = 0;
		ContentValues data = new ContentValues();
		data.put("syncState", syncState);
		mDB.update(tableName, data, "msgID=" + cid, null);
		Cursor cr = null;

		try {
			cr = mDB.query(tableName, new String[] { "_id" }, "msgID = " + cid, null, null, null, "_id DESC");
			if (cr == null)
				return 0;
			if (cr.moveToNext()) {
				rtnID = cr.getLong(cr.getColumnIndex("_id"));
			}
			cr.close();
			cr = null;
		} catch (IllegalArgumentException ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		} catch (Exception ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		}
		if (cr != null) {
			cr.close();
			cr = null;
		}

		return rtnID;
	}

	/**
	 * Only rows currently at syncState 1 are changed, split by the -999 msgID marker as in
	 * getUnreadDataMySingle.
	 */
	public void setReadMySingle(String tableName, boolean isAppoval, int syncState) {
		if (mDB == null)
			return;
		String where = "syncState=1";
		if (isAppoval)
			where = "msgID= -999 AND " + where;
		else
			where = "msgID!= -999 AND " + where;

		Logger.i(TAG, "setReadMySingle where : " + where);
		ContentValues data = new ContentValues();
		data.put("syncState", syncState);
		try {
			mDB.update(tableName, data, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same lookup as in setReadData, without the update. It returns -1 rather than 0 when no
	 * row matches.
	 */
	public long getSyncIndex(String tableName, int cid) {
		if (mDB == null)
			return -1;
		long rtnID = -1;
		Cursor cr = null;

		try {
			cr = mDB.query(tableName, new String[] { "_id" }, "msgID=" + cid, null, null, null, "_id DESC");
			if (cr == null)
				return rtnID;
			if (cr.moveToFirst())
				rtnID = cr.getLong(cr.getColumnIndex("_id"));

		} catch (IllegalArgumentException ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		} catch (Exception ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		}
		if (cr != null) {
			cr.close();
			cr = null;
		}
		return rtnID;
	}

	/**
	 * Collects msgIDs for this INBOX_NO at syncState 1, newest first. Returns null only when the
	 * cursor is null. An exception, including one from a null mDB, leaves an empty or partial
	 * list.
	 */
	public ArrayList<Long> getChatOnMsgId(String tableName, String inputNumber) {
		ArrayList<Long> msgIdList = new ArrayList<Long>();
		Cursor cr = null;

		try {
			cr = mDB.query(tableName, new String[] { "msgID" }, "INBOX_NO = ? AND syncState = 1",
					new String[] { inputNumber }, null, null, "_id DESC");
			if (cr == null)
				return null;
			while (cr.moveToNext()) {
				msgIdList.add(cr.getLong(cr.getColumnIndex("msgID")));
			}
		} catch (IllegalArgumentException ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		} catch (Exception ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		}
		if (cr != null) {
			cr.close();
			cr = null;
		}
		return msgIdList;
	}

	/**
	 * Returns every MMS column for rows with this msgID, so the caller can read m_type.
	 */
	public Cursor getMessageType(int cid) {
		if (mDB == null)
			return null;
		Cursor cr = null;
		try {
			cr = mDB.query("MMS", null, "msgID=" + cid, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cr;
	}

	/**
	 * Looks the row up by _id, not msgID. The caller closes the cursor.
	 */
	public Cursor getMessageAddress(String tableName, long cid) {
		if (mDB == null)
			return null;

		Cursor cr = null;
		try {
			cr = mDB.query(tableName, null, "_id= " + cid, null, null, null, "_id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cr;
	}

	public Cursor getNotificationMsg(String tableName, long cid) {
		if (mDB == null)
			return null;

		Cursor cr = null;
		try {
			cr = mDB.query(tableName, null, "_id= " + cid, null, null, null, "_id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cr;
	}

	/**
	 * The caller can tell from the cursor's row count whether this msgID is already stored.
	 */
	public Cursor getCheckAlreadySent(String tableName, int cid) {
		if (mDB == null)
			return null;
		Cursor cr = null;
		try {
			cr = mDB.query(tableName, new String[] { "_id", "msgID" }, "msgID= " + cid, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cr;
	}

	/**
	 * Returns every NOT_SEND entry in no set order. The caller closes the cursor.
	 */
	public Cursor getWAITTOSENDCursor() {
		if (mDB == null)
			return null;
		Cursor cr = null;
		try {
			cr = mDB.query("NOT_SEND", null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cr;
	}

	public Cursor getEmailCursor(long notiId) {
		if (mDB == null)
			return null;
		Cursor cr = null;
		try {
			cr = mDB.query("EMAIL", null, "_id= " + notiId, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cr;
	}

	/**
	 * Removes all waiting entries but keeps the table.
	 */
	public void setDeleteAllWAITTOSEND() {
		if (mDB == null)
			return;
		try {
			mDB.delete("NOT_SEND", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the named table. The schema stays in place.
	 */
	public void deleteAllTable(String tableName) {
		if (mDB == null)
			return;
		try {
			mDB.delete(tableName, null, null);
			Logger.d(TAG, "deleteAllTable : " + tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows at syncState 3 become 2. Rows in any other state are left as they are.
	 */
	public void setReadSyncDone(String tableName) {
		if (mDB == null)
			return;

		ContentValues data = new ContentValues();
		data.put("syncState", 2);
		try {
			mDB.update(tableName, data, "syncState=3", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like setReadSyncDone, limited to MYSINGLE_EMAIL and to one side of the -999 msgID split.
	 */
	public void setReadSyncDoneForMySingle(boolean isAppoval) {
	    if (mDB == null)
	        return;

	    String table = "MYSINGLE_EMAIL";
	    String where;
	    if(isAppoval)
	        where = "msgID= -999";
	    else
	        where = "msgID!= -999";

	    ContentValues data = new ContentValues();
	    data.put("syncState", 2);
	    try {
	        mDB.update(table, data, "syncState=3 AND " + where, null);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Rows at syncState 4 become 2.
	 */
	public void setDeleteSyncDone(String tableName) {
		if (mDB == null)
			return;

		ContentValues data = new ContentValues();
		data.put("syncState", 2);
		try {
			mDB.update(tableName, data, "syncState=4", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites only SENDER, for the row whose _id is notiID.
	 */
	public void setMessageChangedCallerInfo(String tableName, long notiID, String sender) {
		if (mDB == null)
			return;
		ContentValues data = new ContentValues();
		data.put("SENDER", sender);
		try {

			mDB.update(tableName, data, "_id=" + notiID, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Cursor getTableCursor(String tableName) {
		if (mDB == null)
			return null;
		Cursor cr = null;
		try {
			cr = mDB.query(tableName, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cr;
	}

	/**
	 * Removes every row with this msgID, which can be more than one in tables without the unique
	 * constraint.
	 */
	public void setDeleteTableWithMsgId(String tableName, int msgId) {
		if (mDB == null)
			return;
		try {
			mDB.delete(tableName, "msgID= " + msgId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like setReadData, but matches NOTIFICATIONSERVICE rows on EXTRA2, compared with cid written
	 * as a bare number. Returns the newest matching _id, or 0.
	 */
	public long setReadDiasasterData(int cid, int syncState) {
		if (mDB == null)
			return -1;
		long rtnID = 0;
		ContentValues data = new ContentValues();
		data.put("syncState", syncState);
		mDB.update("NOTIFICATIONSERVICE", data, "EXTRA2=" + String.valueOf(cid), null);
		Cursor cr = null;

		try {
			cr = mDB.query("NOTIFICATIONSERVICE", new String[] { "_id" }, "EXTRA2 = " + String.valueOf(cid), null,
					null, null, "_id DESC");
			if (cr == null)
				return 0;
			if (cr.moveToNext()) {
				rtnID = cr.getLong(cr.getColumnIndex("_id"));
			}
			cr.close();
			cr = null;
		} catch (IllegalArgumentException ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		} catch (Exception ex) {
			Logger.w(TAG + ex.getMessage(), ex);
		}
		if (cr != null) {
			cr.close();
			cr = null;
		}
		return rtnID;
	}

	/**
	 * Deletes the package's rows from NOT_SEND first, then from NOTIFICATIONSERVICE. If the first
	 * delete throws, the second is skipped. The package name is bound as an argument.
	 */
	public void deleteDBNSPackageName(String packName) {
		if (mDB == null)
			return;
		try {
			mDB.delete("NOT_SEND", "packageNAME= ?", new String[] { packName });
			mDB.delete("NOTIFICATIONSERVICE", "packageNAME= ?", new String[] { packName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteDBNSNotiId(long notiId) {
		if (mDB == null)
			return;
		try {

			mDB.delete("NOTIFICATIONSERVICE", "_id=" + notiId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads accountKey as text and parses it. A missing row, or a value that does not parse
	 * (including null), leaves the result at -1.
	 */
	public int accountKEY(long notiId) {
	    int rtnAccKey = -1;
	    if (mDB == null)
	        return rtnAccKey;

	    Cursor cr = null;
	    try {
	        cr = mDB.query("EMAIL", null, "_id = " + notiId, null, null, null, "_id DESC");
	        if (cr == null)
	            return rtnAccKey;
	        if (cr.moveToNext())
	            rtnAccKey = Integer.valueOf(cr.getString(cr.getColumnIndex("accountKey")));
	        cr.close();
	        cr = null;

	    } catch (IllegalArgumentException ex) {
	        Logger.w(TAG + ex.getMessage(), ex);
	    } catch (Exception ex) {
	        Logger.w(TAG + ex.getMessage(), ex);
	    }
	    if (cr != null) {
	        cr.close();
	        cr = null;
	    }
	    return rtnAccKey;
	}

	/**
	 * Returns the newest _id whose EXTRA1 contains title, or -1. Any % or _ in title acts as a
	 * LIKE wildcard.
	 */
	public long get_GEO_NEWS_ID(String NS_TABLE, String packageName, String title) {

		long returnvalue = -1;
		if (mDB == null) {
			return returnvalue;
		}

		Cursor cr = null;
		String where;

		where = "packageNAME = ? AND EXTRA1 like ?";
		Logger.i(TAG, "where : " + where);
		try {
			cr = mDB.query(NS_TABLE, null, where, new String[] { packageName, "%" + title + "%" }, null, null, "_id DESC");

			if (cr.moveToNext()) {
				Logger.i(TAG, "cr : " + cr.getCount());
				returnvalue = cr.getLong(cr.getColumnIndex("_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cr != null) {
			cr.close();
			cr = null;
		}
		return returnvalue;
	}
	
	/**
	 * Overwrites the package, extras and syncState of the row with this _id. Returns true whenever
	 * mDB is set, even if no row matched or the update threw.
	 */
	public boolean putNSData_GEO_NEWS_UPDATE(String tableName, long update_NotiID, String packName, String extra1, String extra2, int syncState) {
		if (mDB == null)
			return false;

		try {
			ContentValues data = new ContentValues();
			data.put("packageNAME", packName);
			data.put("EXTRA1", extra1);
			data.put("EXTRA2", extra2);
			data.put("syncState", syncState);

			mDB.update(tableName, data, "_id = " + update_NotiID, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
