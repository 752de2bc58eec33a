/*
 * Holds the schema constants for the notification sync database: table and column names, CREATE
 * TABLE statements for each notification source, sync-state codes, and the NotiID enum used to tag
 * notification ids. Callers such as ChatONAdapter.translate combine a stored row id with a NotiID
 * ordinal using NotiIDCount, and write rows with one of the SYNC states. The class holds constants
 * only and has no logic of its own.
 */
package com.samsung.android.wms.service.notification;

import android.provider.BaseColumns;

public final class NotificationDataBase implements BaseColumns {

    /**
     * Ordinals are encoded into notification ids as row * NotiIDCount + ordinal, so reordering
     * constants or inserting new ones before existing ones changes what ids already stored or sent
     * decode to. The twelve constants have ordinals 0 to 11.
     */
    public enum NotiID {
        UNKNOWN, NOTI_MISSEDCALL_ID, NOTI_SMS_ID, NOTI_MMS_ID, NOTI_EMAIL_ID,
        NOTI_MYSINGLE_ID, NOTI_CHATON_ID, NOTI_NS_ID, NOTI_SPLANNER_ID, NOTI_WAP_ID, NOTI_EAS_EMAIL_ID,
        RESERVED
    }

    public NotificationDataBase() {
    }

    /**
     * Multiplier for encoded ids; it must stay above the largest NotiID ordinal (11) so the last
     * two digits decode back to the type. For example, row 7 of SMS gives 7 * 100 + 2 = 702.
     */
    public static final int NotiIDCount = 100;

    public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;
    /**
     * Values stored in the syncState column; translate inserts ChatON rows as SYNC_SENT.
     */
    public static final int SYNC_SENT = 0x01;
    public static final int SYNC_DONE = 0x02;
    public static final int SYNC_READY = 0x03;
    public static final int SYNC_DELETED = 0x04;

    // Table Column names
    public final static String _ID = "_id";

    /**
     * Column names are shared across tables; the CREATE statements below show which table uses
     * which column.
     */
    public static final String ADDRESS = "ADDRESS"; // text

    /**
     * Every table that declares this column marks it not null, so an insert into those tables must
     * supply a sync state.
     */
    public static final String SYNC = "syncState"; // integer
    public static final String BODY = "BODY"; // text
    public static final String TITLE = "TITLE"; // text
    public static final String SENDER = "SENDER"; // text

    // SPLANNER & MYSINGLE_EMAIL Table
    public static final String NOTIFICATIONID = "notificationID";

    // SPLANNER Table
    public static final String ISEVENTALERT = "isEventAlert";

    public static final String DATE = "date"; // integer

    // EMAIL Table
    public final static String ACCOUNT_KEY = "accountKey"; // int

    // SMS & MMS & WAP Table
    public static final String THREADID = "threadID"; // integer

    // MMS Table
    public static final String MMS_MESSAGE_TYPE = "m_type";// integer

    // SMS Table
    public static final String SMS_PROTOCOL = "protocol"; // integer

    // CHATON Table
    public static final String SENDER_ID = "SENDER_ID";
    public static final String INBOX_NO = "INBOX_NO";
    public static final String PARTICIPANT_COUNT = "PARTICIPANT_COUNT";

    // NOTIFICATION SERVICE Table Column names
    public final static String EXTRA1 = "EXTRA1";
    public final static String EXTRA2 = "EXTRA2";
    public final static String EXTRA3 = "EXTRA3";
    public final static String EXTRA4 = "EXTRA4";
    public final static String PACKAGE_NAME = "packageNAME";
    public final static String MSGID = "msgID";
    public final static String LAUNCH_INTENT = "LAUNCH_INTENT";
    public final static String LAUNCH_TOACC_INTENT = "LAUNCH_TOACC_INTENT";

    // MYSINGLE_EMAIL & NOT_SEND Table columns
    public static final String TIME = "TIME_STAMP";

    public static final String _TABLENAME_MISSEDCALL = "MISSED_CALL";
    public static final String _TABLENAME_EMAIL = "EMAIL";
    public static final String _TABLENAME_CHATON = "CHATON";
    public static final String _TABLENAME_SMS = "SMS";
    public static final String _TABLENAME_MMS = "MMS";
    public static final String _TABLENAME_NS = "NOTIFICATIONSERVICE";
    public static final String _TABLENAME_WAIT_TO_SEND = "NOT_SEND";
    public static final String _TABLENAME_SPLANNER = "SPLANNER";
    public static final String _TABLENAME_MYSINGLE_EMAIL = "MYSINGLE_EMAIL";
    public static final String _TABLENAME_WAP = "WAP";

    /**
     * MISSED_CALL, SMS, MMS, EMAIL, CHATON and WAP declare msgID unique, so inserting a repeated
     * msgID there violates the constraint; NOTIFICATIONSERVICE, SPLANNER and MYSINGLE_EMAIL allow
     * repeats.
     */
    public static final String _CREATE_MISSEDCALL = "create table "
            + _TABLENAME_MISSEDCALL + " (" + _ID + " integer primary key autoincrement, " + MSGID
            + " integer unique," + ADDRESS + " text, " + SENDER + " text, "
            + SYNC + " interger not null);";

    public static final String _CREATE_SMS = "create table " + _TABLENAME_SMS + " ("
            + _ID + " integer primary key autoincrement, " + MSGID
            + " integer unique, " + ADDRESS + " text, " + SENDER + " text, "
            + THREADID + " integer," + SYNC + " interger not null," + DATE
            + " integer," + SMS_PROTOCOL + " integer);";

    public static final String _CREATE_MMS = "create table " + _TABLENAME_MMS + " ("
            + _ID + " integer primary key autoincrement, " + MSGID
            + " integer unique," + ADDRESS + " text, " + SENDER + " text, "
            + THREADID + " integer," + SYNC + " interger not null,"
            + DATE + " integer," + MMS_MESSAGE_TYPE + " integer);";

    public static final String _CREATE_EMAIL = "create table " + _TABLENAME_EMAIL + " ("
            + _ID + " integer primary key autoincrement, " + MSGID
            + " integer unique, " + ADDRESS + " text," + SENDER + " text,"
            + TITLE + " text," + ACCOUNT_KEY + " integer," + SYNC
            + " interger not null"
            + ");";

    /**
     * Adds the ChatON-only columns SENDER_ID, INBOX_NO and PARTICIPANT_COUNT, all text, beside the
     * shared sender, body and title columns.
     */
    public static final String _CREATE_CHATON = "create table " + _TABLENAME_CHATON + " ("
            + _ID + " integer primary key autoincrement, " + MSGID
            + " integer unique," + SENDER + " text, " + BODY + " text, "
            + TITLE + " text, " + SENDER_ID + " text, " + INBOX_NO + " text, "
            + PARTICIPANT_COUNT + " text, " + SYNC + " interger not null);";

    /**
     * PACKAGE_NAME is not null here, and msgID is not unique, so several rows may share one msgID.
     */
    public static final String _CREATE_NS = "create table " + _TABLENAME_NS
            + " (" + _ID + " integer primary key autoincrement, " + MSGID
            + " integer, " + PACKAGE_NAME + " text not null, "
            + EXTRA1 + " text, " + EXTRA2 + " text, "
            + EXTRA3 + " text, " + EXTRA4 + " text, " + SYNC + " interger not null, "
            + LAUNCH_INTENT + " text, " + LAUNCH_TOACC_INTENT + " text);";

    /**
     * _ID is a plain integer primary key without autoincrement, so the caller supplies it;
     * ChatONAdapter passes the encoded notification index, and a repeated id conflicts with the
     * existing row.
     */
    public static final String _CREATE_WAIT_TO_SEND = "create table " + _TABLENAME_WAIT_TO_SEND
            + " (" + _ID + " integer primary key, " + PACKAGE_NAME + " text,"
            + SENDER + " text," + ADDRESS + " text," + TITLE + " text," + BODY
            + " text, " + TIME + " long, " + EXTRA1 + " text, " + EXTRA2
            + " text);";

    /**
     * The only table with no syncState column; it keeps the notificationID and isEventAlert flag
     * beside msgID.
     */
    public static final String _CREATE_SPLANNER = "create table " + _TABLENAME_SPLANNER + " ("
            + _ID + " integer primary key autoincrement, " + MSGID + " integer, "
            + NOTIFICATIONID + " integer, " + ISEVENTALERT + " integer);";

    public static final String _CREATE_MYSINGLE_EMAIL = "create table " + _TABLENAME_MYSINGLE_EMAIL
            + " (" + _ID + " integer primary key autoincrement, " + MSGID + " integer,"
            + NOTIFICATIONID + " integer," + TIME + " long," + SYNC
            + " interger not null);";

    /**
     * Same layout as the SMS table, without the protocol column.
     */
    public static final String _CREATE_WAP = "create table " + _TABLENAME_WAP + " ("
            + _ID + " integer primary key autoincrement, " + MSGID
            + " integer unique," + ADDRESS + " text, " + SENDER + " text, "
            + THREADID + " integer," + SYNC + " interger not null,"
            + DATE + " integer);";

}
