/*
 * Defines the table and column names for stored notification records and builds the CREATE TABLE
 * statement that NotificationStatusDBProvider runs when it creates or rebuilds the database.
 */
package com.samsung.android.wms.service.notification.NS.db;

public class DBTables {
	public static class TABLE_NOTIFICATION {
		public static final String TABLE_NAME = "NotificationStatusDBProvider";
		public static final String KEY_APP_PACKAGE = "applicationPackage";
		public static final String KEY_ID = "id";
		public static final String KEY_TIME = "time";
		public static final String KEY_LINE1 = "line1";
		public static final String KEY_LINE2 = "line2";
		public static final String KEY_THUMBNAILURL = "thumbnailUrl";
		public static final String KEY_SOURCE = "source";
		public static final String KEY_STATUS = "status";
		public static final String KEY_NOTIFICATION_ID = "notification_id";
		public static final String KEY_TAG = "tag";
		
		/**
		 * The column order here is also the order SELECT * returns, and getAllNotifications reads
		 * that result by index: id 0, notification_id 1, package 2, time 3, line1 4, line2 5,
		 * thumbnailUrl 6, tag 7, status 8, source 9. Because id is INTEGER PRIMARY KEY, SQLite
		 * uses it as the row id.
		 */
		public static String getCreateString() {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append("(")
				.append(KEY_ID).append(" INTEGER PRIMARY KEY, ")
				.append(KEY_NOTIFICATION_ID).append(" INTEGER, ")
				.append(KEY_APP_PACKAGE).append(" TEXT, ")
				.append(KEY_TIME).append(" INTEGER, ")
				.append(KEY_LINE1).append(" TEXT, ")
				.append(KEY_LINE2).append(" TEXT, ")
				.append(KEY_THUMBNAILURL).append(" TEXT, ")
				.append(KEY_TAG).append(" TEXT, ")
				.append(KEY_STATUS).append(" INTEGER, ")
				.append(KEY_SOURCE).append(" INTEGER)");
				
			return builder.toString();
		}
	}


}
