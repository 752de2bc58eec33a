/*
 * Wraps a notification database helper behind one shared instance and turns its cursors into
 * lists, maps, bundles and plain values for callers that track how far each notification has been
 * synced. Most write methods pass straight through to the helper, often with a fixed table name.
 * The read methods share one pattern: query, walk the cursor, log any exception and close the
 * cursor in a finally block. The sync-state methods first collect row ids for a given state and
 * then ask the helper to mark the table, so reading before marking matters. getInstance is the
 * only way to get an instance, and it also stores the weak context reference that
 * checkModifiedContentInfo needs for contact and call-log lookups.
 */
package com.samsung.android.wms.service.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.wms.util.ContactInfo;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationSyncDBManager {
    /**
     * Prefix for every log entry from this class; in the warning calls the exception message is
     * joined straight onto it, with no separator.
     */
    private static final String TAG = "[WINGTIP_NOTI]" + NotificationSyncDBManager.class.getSimpleName();

    /**
     * Created and opened once in the constructor and used for every database call; nothing in this
     * class closes it, so it lives as long as the singleton.
     */
    private final NotificationDBOpenHelper mNotificationDBHelper;
    /**
     * Created lazily, and read and written only while holding the class lock in getInstance.
     */
    private static NotificationSyncDBManager mSyncManager = null;

    /**
     * Builds the manager on the first call only. Later calls return the same object and ignore
     * their context argument, so contact and call-log lookups always use the context from the
     * first call. Locking on the class stops two threads from each building and opening a helper.
     */
    public static NotificationSyncDBManager getInstance(Context context) {
        synchronized (NotificationSyncDBManager.class) {
            if (mSyncManager == null) {
                mSyncManager = new NotificationSyncDBManager(context);
                // Held weakly so the manager does not keep the first caller's context alive; once
                // that context is collected, checkModifiedContentInfo returns without doing
                // anything.
                mContextRef = new WeakReference<Context>(context);
            }
            return mSyncManager;
        }
    }

    /**
     * Opening the helper here lets every public method query at once, without a separate open
     * step.
     */
    private NotificationSyncDBManager(Context context) {
        mNotificationDBHelper = new NotificationDBOpenHelper(context);
        mNotificationDBHelper.open();
    }

    /**
     * Columns read back for each SMS row in getSmsUnreadMessage; the loop there looks each one up
     * by name, so the two must stay in step.
     */
    private static final String[] NOTIFICATION_SMS_UNREAD_PROJECTION = {
        "msgID",
        "protocol",
        "date",
        "syncState",
        "ADDRESS"
    };

    private final static String[] NOTIFICATION_MMS_UNREAD_PROJECTION = {
        "msgID",
        "m_type",
        "syncState"
    };

    /**
     * Matches MMS rows whose syncState is 1 or whose m_type is 130, whatever value the other
     * column holds.
     */
    private final static String NOTIFICATION_MMS_UNREAD_SELECTION = "syncState = 1 OR m_type = 130";

    /**
     * Like most writers below, forwards its arguments unchanged and returns whatever the helper
     * returns; methods without a table argument supply a fixed table name.
     */
    public long putMessageData(String table, int msgID, String number, String sender, int threadId, int sync, long date, int messageType, int protocol) { 
        return mNotificationDBHelper.putMessageData(table, msgID, number, sender, threadId, sync, date, messageType, protocol);
    }

    public long getId(String tableName, int msgId) { 
        return mNotificationDBHelper.getId(tableName, msgId);
    }

    public int updateMessageData(String table, int msgID, String number, String sender, int threadId, int sync, long date, int messageType, int protocol) {
        return mNotificationDBHelper.updateMessageData(table, msgID, number, sender, threadId, sync, date, messageType, protocol);
    }

    public long putMissedCallData(int msgID, String number, String sender, int sync) {
        return mNotificationDBHelper.putMissedCallData("MISSED_CALL", msgID, number, sender, sync);
    }

    public long putEmailData(String tableName, int msgId, String address, String sender, String title, int accountKey, int syncState) {
        return mNotificationDBHelper.putEMailData(tableName, msgId, address, sender, title, accountKey, syncState);

    }

    public long putMySingleData(String tableName, int msgId, int notifiactionID, long messageTime, int syncState) {
        return mNotificationDBHelper.putMySingleData(tableName, msgId, notifiactionID, messageTime, syncState);

    }

    public long putChatONData(String sender, String message, String roomName, String senderID, String inboxNo, long messageID, String participantCount, int sync) {
        return mNotificationDBHelper.putChatONData("CHATON", sender, message, roomName, senderID, inboxNo, messageID, participantCount, sync);
    }

    public long putNSData(int msgId, String packageName, String extraInfo1, String extraInfo2, int syncState) {
        return mNotificationDBHelper.putNSData("NOTIFICATIONSERVICE", msgId, packageName, extraInfo1, extraInfo2, syncState);
    }

    /**
     * Pairs with putNSData_GEO_NEWS_UPDATE, which takes a notification id plus the same package
     * and extra fields; both work on the NOTIFICATIONSERVICE table.
     */
    public long get_GEO_NEWS_UPDATED_NotiID(String packageName, String extraInfo1) {
        return mNotificationDBHelper.get_GEO_NEWS_ID("NOTIFICATIONSERVICE", packageName, extraInfo1);
    }

    public boolean putNSData_GEO_NEWS_UPDATE(long notiId, String packageName, String extraInfo1, String extraInfo2, int syncState) {
        return mNotificationDBHelper.putNSData_GEO_NEWS_UPDATE("NOTIFICATIONSERVICE", notiId, packageName, extraInfo1, extraInfo2, syncState);
    }

    public long putNSDataExt(int msgId, String packageName, String extraInfo1, String extraInfo2, String extraInfo3, String extraInfo4, int syncState, String launchIntent, String launchToAppIntent) {
        return mNotificationDBHelper.putNSDataExt("NOTIFICATIONSERVICE", msgId, packageName, extraInfo1, extraInfo2, extraInfo3, extraInfo4, syncState, launchIntent, launchToAppIntent);
    }

    /**
     * Returns every SMS row whose syncState is not 4, as info objects. If an exception occurs, the
     * rows read so far are kept and returned, so a caller can get a partial list instead of an
     * error; an empty list means either no rows or an early failure.
     */
    public List<SMSAdapter.NotificationSmsInfo> getSmsUnreadMessage() {

        List<SMSAdapter.NotificationSmsInfo> unreadMsg = new ArrayList<SMSAdapter.NotificationSmsInfo>();
        Cursor cr = null;

        try {
            cr = mNotificationDBHelper
                  .getUnreadData("SMS",
                                 NOTIFICATION_SMS_UNREAD_PROJECTION,
                                 "syncState != 4",
                                 null);

            // A null cursor from the helper is treated the same as an empty result.
            if (cr != null) {
                while (cr.moveToNext()) {
                    int id       = cr.getInt(cr.getColumnIndex("msgID"));
                    int protocol = cr.getInt(cr.getColumnIndex("protocol"));
                    long date = cr.getLong(cr.getColumnIndex("date"));
                    int syncState = cr.getInt(cr.getColumnIndex("syncState"));
                    String address = cr.getString(cr.getColumnIndex("ADDRESS"));
                    unreadMsg.add(new SMSAdapter.NotificationSmsInfo(id, protocol, date, syncState, address));
                }
            }
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            // Closing in finally covers every path, including the exception paths, so callers
            // never hold this cursor.
            if (cr != null)
                cr.close();
        }
        return unreadMsg;
    }

    /**
     * MMS counterpart: it uses NOTIFICATION_MMS_UNREAD_SELECTION instead of a syncState exclusion,
     * and each entry carries the message type instead of protocol, date and address.
     */
    public List<SMSAdapter.NotificationMmsInfo> getMmsUnreadMessage() {

        List<SMSAdapter.NotificationMmsInfo> unreadMsg = new ArrayList<SMSAdapter.NotificationMmsInfo>();
        Cursor cr = null;

        try {
            cr = mNotificationDBHelper
                  .getUnreadData("MMS",
                                 NOTIFICATION_MMS_UNREAD_PROJECTION, 
                                 NOTIFICATION_MMS_UNREAD_SELECTION,
                                 null);

            if (cr != null) {
                while (cr.moveToNext()) {
                    int id = cr.getInt(cr.getColumnIndex("msgID"));
                    int messageType = cr.getInt(cr.getColumnIndex("m_type"));
                    int syncState = cr.getInt(cr.getColumnIndex("syncState"));
                    unreadMsg.add(new SMSAdapter.NotificationMmsInfo(id, messageType, syncState));
                }
            }
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)    
                cr.close();
        }
        return unreadMsg;
    }

    /**
     * Collects msgID from each row that the helper returns for state argument 1 in the given
     * table. Exceptions are logged and the partial list is returned.
     */
    public List<Integer> getUnreadMessage(String tableName) {

        List<Integer> unreadMsg = new ArrayList<Integer>();
        Cursor cr = null;

        try {
            cr = mNotificationDBHelper
                  .getUnreadData(tableName,
                                 1);

            if (cr != null) {
                while (cr.moveToNext())
                    unreadMsg.add(cr.getInt(cr.getColumnIndex("msgID")));
            }
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return unreadMsg;
    }

    /**
     * Same state-1 query as getUnreadMessage but fixed to MYSINGLE_EMAIL, and it collects each
     * row's _id as a long instead of msgID.
     */
    public List<Long> getUnreadMySingleNotiID() {
        List<Long> unreadMsg = new ArrayList<Long>();
        Cursor cr = null;
        try {
            cr = mNotificationDBHelper
                    .getUnreadData("MYSINGLE_EMAIL",
                            1);

            if (cr != null) {
                while (cr.moveToNext())
                    unreadMsg.add(cr.getLong(cr.getColumnIndex("_id")));
            }
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return unreadMsg;
    }

    /**
     * Maps each returned row's _id to its msgID. The lint suppression covers using a HashMap with
     * boxed Long keys, and the map keeps no row order.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Long, Integer> getUnreadMissedCallMessage() {

        Map<Long, Integer>  unreadNotificationMsg = new HashMap<Long, Integer>();
        Cursor cr = null;

        try {
            cr = mNotificationDBHelper
                  .getUnreadData("MISSED_CALL",
                                 1);

            if (cr != null) {
                while (cr.moveToNext()) 
                    unreadNotificationMsg.put(cr.getLong(cr.getColumnIndex("_id")), 
                                              cr.getInt(cr.getColumnIndex("msgID")));
            }

        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return unreadNotificationMsg;
    }

    /**
     * setReadMessage and setReadMessageWithMsgId both call the helper's setReadData and differ
     * only in whether the id is an int or a long.
     */
    public long setReadMessage(String tableName, int msgID, int syncState) {
        return mNotificationDBHelper.setReadData(tableName, msgID, syncState);
    }

    public void setReadMySingle(String tableName, boolean isAppoval, int syncState) {
        mNotificationDBHelper.setReadMySingle(tableName, isAppoval, syncState);
    }

    public long setReadMessageWithMsgId(String tableName, long msgID, int syncState) {
        return mNotificationDBHelper.setReadData(tableName, msgID, syncState);
    }

    /**
     * Reads m_type from the first row the helper returns for msgId. A result of -1 means no
     * cursor, no row or a failed read, so callers must treat -1 as not found.
     */
    public int getMessageType(int msgId) {
        Cursor cr = null;
        int messageType = -1;
        try {
            cr = mNotificationDBHelper.getMessageType(msgId);
            if (cr == null)        
               return messageType;

            // moveToFirst returning false leaves the -1 default in place.
            if (cr.moveToFirst())
                messageType = cr.getInt(cr.getColumnIndex("m_type"));
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return messageType;
    } 

    public String getMessageAddress(String tableName, long syncIndex) {
        Cursor cr = null;
        String address = null;

        try {
            cr = mNotificationDBHelper.getNotificationMsg(tableName, syncIndex);

            if (cr == null)
               return address;
            // On a fresh cursor, moveToNext lands on the first row, so only the first match is
            // read; a missing row leaves address null.
            if (cr.moveToNext())
                address = cr.getString(cr.getColumnIndex("ADDRESS"));

        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }

        return address;
    }

    /**
     * Same row lookup as getMessageAddress but returns msgID; -1 stands for no cursor, no row or a
     * failed read.
     */
    public int getNotificationMsgID(String tableName, long syncIndex) {
        Cursor cr = null;
        int msgID = -1;
        try {
            cr = mNotificationDBHelper.getNotificationMsg(tableName, syncIndex);

            if (cr == null)
               return msgID;

            if (cr.moveToNext())
                msgID =  cr.getInt(cr.getColumnIndex("msgID"));

        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return msgID;
    }

    /**
     * Copies four CHATON columns from the row at syncIndex into a new Bundle. An empty bundle
     * means no row or a failed read; getLong on an absent key yields 0, so containsKey is the way
     * to tell an absent row from a msgID of 0.
     */
    public Bundle getChatONinfo(long syncIndex) {
        Cursor cr = null;
        Bundle bundle = new Bundle();
        try {
            cr = mNotificationDBHelper.getNotificationMsg("CHATON", syncIndex);

            if (cr == null)
               return bundle;

            if (cr.moveToNext()) {
                bundle.putString("SENDER_ID", cr.getString(cr.getColumnIndex("SENDER_ID")));
                bundle.putString("INBOX_NO", cr.getString(cr.getColumnIndex("INBOX_NO")));
                bundle.putLong("msgID", cr.getLong(cr.getColumnIndex("msgID")));
                bundle.putString("PARTICIPANT_COUNT", cr.getString(cr.getColumnIndex("PARTICIPANT_COUNT")));
            }

        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)    
                cr.close();
        }
        return bundle;
    }

    /**
     * Returns the helper's list itself; the empty list built here is returned only when the helper
     * throws.
     */
    public ArrayList<Long> getChatOnMsgId(String inboxNum) {
        ArrayList<Long> msgIdList = new ArrayList<Long>();
        try {
            msgIdList = mNotificationDBHelper.getChatOnMsgId("CHATON",inboxNum);

        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } 
        return msgIdList;
    }

    /**
     * MYSINGLE_EMAIL version of getChatONinfo with three long values; an empty bundle again means
     * no row or a failure.
     */
    public Bundle getMySingleInfo(long syncIndex) {
        Cursor cr = null;
        Bundle bundle = new Bundle();

        try {
            cr = mNotificationDBHelper.getNotificationMsg("MYSINGLE_EMAIL", syncIndex);

            if (cr == null)
               return bundle;

            if (cr.moveToNext()) {
                bundle.putLong("msgID",  cr.getLong(cr.getColumnIndex("msgID")));
                bundle.putLong("notificationID",  cr.getLong(cr.getColumnIndex("notificationID")));
                bundle.putLong("TIME_STAMP", cr.getLong(cr.getColumnIndex("TIME_STAMP")));
            }

        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return bundle;
    }

    public String getNSPackageName(long syncIndex) {
        Cursor cr = null;
        // The empty-string default is returned for a null cursor, a missing row or a failed read
        // alike.
        String packageName = "";
        try {
            cr = mNotificationDBHelper.getNotificationMsg("NOTIFICATIONSERVICE", syncIndex);
            if (cr == null)
                return packageName;

            if (cr.moveToNext()) {
                packageName = cr.getString(cr.getColumnIndex("packageNAME"));
            }

        } catch (NumberFormatException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return packageName;
    }

    /**
     * Unlike getNSPackageName, the fallback is split: a null cursor gives "", but a missing row or
     * a failed read gives null, so callers must handle both.
     */
    public String getNSExtra1(long syncIndex) {
        Cursor cr = null;
        String extraInfo = null;

        try {
            cr = mNotificationDBHelper.getNotificationMsg("NOTIFICATIONSERVICE", syncIndex);
            if (cr == null)
                return "";

            if (cr.moveToNext()) {
                extraInfo = cr.getString(cr.getColumnIndex("EXTRA1"));
            }

        } catch (NumberFormatException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return extraInfo;
    }

    /**
     * Same lookup and the same split fallback as getNSExtra1, reading EXTRA2 instead.
     */
    public String getNSExtra2(long syncIndex) {
        Cursor cr = null;
        String extraInfo = null;

        try {
            cr = mNotificationDBHelper.getNotificationMsg("NOTIFICATIONSERVICE", syncIndex);
            if (cr == null)
                return "";

            if (cr.moveToNext()) {
                extraInfo = cr.getString(cr.getColumnIndex("EXTRA2"));
            }

        } catch (NumberFormatException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return extraInfo;
    }

    /**
     * Falls back to "" like getNSPackageName, but failures are logged at debug level with only the
     * message and no stack trace.
     */
    public String getNSLaunchIntent(long syncIndex) {
        Cursor cr = null;
        String intentID = "";

        try {
            cr = mNotificationDBHelper.getNotificationMsg("NOTIFICATIONSERVICE", syncIndex);
            if (cr == null)
                return intentID;

            if (cr.moveToNext()) {
                intentID = cr.getString(cr.getColumnIndex("LAUNCH_INTENT"));
            }

        } catch (NumberFormatException ex) {
            Logger.d(TAG, ex.getMessage());
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return intentID;
    }

    public long putSPLANNERinfo(long msgId, long notificationId, boolean isEvent) {
        return mNotificationDBHelper.putSPLANNERData(msgId, notificationId, isEvent);
    }

    /**
     * isEventAlert is stored as an int, and only 1 maps to true; 0, 2 or any other value reads as
     * false.
     */
    public Bundle getSPLANNERinfo(long syncIndex) {
        Cursor cr = null;
        Bundle bundle = new Bundle();

        try {
            cr = mNotificationDBHelper.getNotificationMsg("SPLANNER", syncIndex);

            if (cr == null)
               return bundle;

            if (cr.moveToNext()) {
                bundle.putLong("msgID",  cr.getLong(cr.getColumnIndex("msgID")));
                bundle.putLong("notificationID",  cr.getLong(cr.getColumnIndex("notificationID")));
                bundle.putBoolean("isEventAlert",  (cr.getInt(cr.getColumnIndex("isEventAlert")) == 1 ? true : false));
            }

        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return bundle;
    }

    /**
     * Two overloads that differ only in the trailing extra2 value, each forwarded to the matching
     * helper method.
     */
    public boolean putWAITTOSEND(long id, String packName, String sender, String address, String title, String body, long time, String extra1) {
        return mNotificationDBHelper.putWAITTOSENDData(id, packName, sender, address, title, body, time, extra1);
    }

    public boolean putWAITTOSEND(long id, String packName, String sender, String address, String title, String body, long time, String extra1, String extra2) {
        return mNotificationDBHelper.putWAITTOSENDData(id, packName, sender, address, title, body, time, extra1, extra2);
    }

    /**
     * WAITTOSEND read and delete operations are thin forwards; the returned booleans come straight
     * from the helper.
     */
    public boolean setReadWAITTOSEND(long msgID) {
        return mNotificationDBHelper.setReadWAITTOSENDData(msgID);
    }

    public boolean setReadWAITTOSENDforMySingle(boolean isAppoval) {
        return mNotificationDBHelper.setReadWAITTOSENDDataforMySingle(isAppoval);
    }

    public boolean getReadWAITTOSEND(long msgID) {
        return mNotificationDBHelper.getReadWAITTOSENDData(msgID);
    }

    /**
     * Hands the helper's cursor to the caller, who must close it; getEmailCursor below works the
     * same way.
     */
    public Cursor getWAITTOSENDCursor(){
        return mNotificationDBHelper.getWAITTOSENDCursor();
    }

    public Cursor getEmailCursor(long id){
        return mNotificationDBHelper.getEmailCursor(id);
    }

    /**
     * Returns true only when the helper's already-sent query yields at least one row. A null
     * cursor, zero rows or an exception all give false.
     */
    public Boolean getCheckSentEmailData( String tableName, int id){
        Cursor cr = null;
        try {
            cr = mNotificationDBHelper.getCheckAlreadySent(tableName,id);

            if (cr == null) {
                return false;
            }
            int num = cr.getCount();
            cr.close();
            if ( num >0){
                return true;
            }
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null )
                cr.close();
        }
        return false;
    }

    public void setDeleteAllWAITTOSEND(){
        mNotificationDBHelper.setDeleteAllWAITTOSEND();
    }

    public void setDeleteTable(String tableName){
        mNotificationDBHelper.deleteAllTable(tableName);
    }

    /**
     * Collects the _id of every row at state 3 in the table, then calls the helper's
     * setReadSyncDone for the whole table. Reading before marking is what lets the ids be
     * returned. If the loop throws, setReadSyncDone is not called and the partial list is
     * returned.
     */
    public List<Long> getUnSendSyncData(String tableName) {
        List<Long> unreadMsg = new ArrayList<Long>();
        Cursor cr = null;
        try {
            cr = mNotificationDBHelper
                    .getUnreadData(tableName,3);

            // This log line runs even when the cursor turns out to be null.
            Logger.i(TAG, "getUnSendSyncData Sync_ready table : " + tableName);

            if (cr == null) {
                return unreadMsg;
            }

            Logger.i(TAG, "getUnSendSyncData Sync_ready count : " + cr.getCount());
            while (cr.moveToNext()) {
                unreadMsg.add(cr.getLong(cr.getColumnIndex("_id")));
                Logger.i(TAG, "getUnSendSyncData add : " + cr.getLong(cr.getColumnIndex("_id")));
            }
            mNotificationDBHelper.setReadSyncDone(tableName);
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return unreadMsg;
    }

    /**
     * Reports only whether any MYSINGLE_EMAIL row at state 3 matches the approval flag. When at
     * least one does, setReadSyncDoneForMySingle runs for that flag before true is returned. No
     * ids come back, so the caller cannot tell which rows were pending.
     */
    public boolean getUnSendSyncDataForMySingle(boolean isApproval) {
        boolean result = false;
        String tableName = "MYSINGLE_EMAIL";
        Cursor cr = null;
        try {
            cr = mNotificationDBHelper.getUnreadDataMySingle(tableName,  3, isApproval);
            Logger.i(TAG, "getUnSendSyncData Sync_ready table : " +   tableName);

            if(cr == null){
                return  result;
            }

            Logger.i(TAG, "getUnSendSyncData Sync_ready count (isApproval) "+isApproval+" : " +   cr.getCount());


            // The count check alone decides the result; rows are never read.
            if(cr.getCount()>0){
                Logger.i(TAG,"cr.getCount() > 0");
                mNotificationDBHelper.setReadSyncDoneForMySingle(isApproval);
                cr.close();
                return true;
            }
            else{
                Logger.i(TAG,"cr.getCount() <= 0");
            }

        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return result;
    }

    /**
     * Mirror of getUnSendSyncData for state 4, followed by setDeleteSyncDone for the table. This
     * is the same state that getSmsUnreadMessage excludes.
     */
    public List<Long> getDeletedSyncData(String tableName) {
        List<Long> deletedMsg = new ArrayList<>();
        Cursor cr = null;
        try {
            cr = mNotificationDBHelper
                    .getUnreadData(tableName,4);

            Logger.i(TAG, "getDeletedSyncData Sync_ready table : " + tableName);

            if (cr == null) {
                return deletedMsg;
            }

            Logger.i(TAG, "getDeletedSyncData Sync_ready count : " + cr.getCount());
            while (cr.moveToNext()) {
                deletedMsg.add(cr.getLong(cr.getColumnIndex("_id")));
                Logger.i(TAG, "getDeletedSyncData add : " + cr.getLong(cr.getColumnIndex("_id")));
            }
            mNotificationDBHelper.setDeleteSyncDone(tableName);
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.w(TAG + ex.getMessage(), ex);
        } finally {
            if (cr != null)
                cr.close();
        }
        return deletedMsg;
    }

    /**
     * Compares the table with the ids the caller still holds. Every msgID in the table that is not
     * in teleponyMessagemsgID is deleted and returned. For example, a table holding 5, 7 and 9
     * with a list of [5, 9] deletes 7 and returns [7]. A null cursor returns null, not an empty
     * list.
     */
    public List<Integer> getDeletedMessage(String tableName, List<Integer> teleponyMessagemsgID) {
        Cursor cr = null;
        List<Integer> deleteMessageId = new ArrayList<>();

        try {
            cr = mNotificationDBHelper.getTableCursor(tableName);

            if (cr == null)
                return null;

            while (cr.moveToNext()) {
                deleteMessageId.add(cr.getInt(cr.getColumnIndex("msgID")));
            }
            cr.close();
        } catch (Exception e) {        }

        // removeAll runs outside the try, so ids read before a swallowed failure are still
        // compared and deleted. It removes every occurrence by Integer equality, and a null list
        // makes it throw to the caller.
        deleteMessageId.removeAll(teleponyMessagemsgID);

        // Each leftover id is deleted by its own helper call, so a msgID stored in two rows is
        // deleted twice.
        for(int i : deleteMessageId){
            mNotificationDBHelper.setDeleteTableWithMsgId(tableName, i);
        }
        return deleteMessageId;
    }

    public void deleteMessage(String tableName, int msgId) {
        mNotificationDBHelper.setDeleteTableWithMsgId(tableName, msgId);
    }
    /**
     * Set once in getInstance together with the singleton, and read only by
     * checkModifiedContentInfo.
     */
    private static WeakReference<Context> mContextRef = null;

    /**
     * Walks every row of the table and, where the contact name for the stored address no longer
     * matches the stored sender, pushes the new name through the controller. The row is rewritten
     * only when that push reports a connection, so a row that still differs is checked again on a
     * later call.
     */
    public void checkModifiedContentInfo(String tableName) {
        Cursor cr = null;
        Cursor mCallCursor = null;
        try{
            // Returns silently once the weakly held context has been collected.
            Context context = mContextRef.get();
            if(context == null) return;
            cr = mNotificationDBHelper.getTableCursor(tableName);
            if(cr != null)
            while(cr.moveToNext()) {
                String address = cr.getString(cr.getColumnIndex("ADDRESS"));
                String sender = cr.getString(cr.getColumnIndex("SENDER"));
                long syncIndex = cr.getLong(cr.getColumnIndex("_id"));
                int msgId = cr.getInt(cr.getColumnIndex("msgID"));


                // A null ADDRESS or SENDER throws here or on the sender comparison below; the
                // outer catch then ends the loop and leaves later rows unchecked.
                if(!address.equals("")){
                    String strAddress = ContactInfo.getCallerNameFromContact(context, address);
                    if(!sender.equals(strAddress)){
                        // The notification id packs 100 times the row _id plus the table's NotiID
                        // ordinal; for example, _id 12 with an ordinal of 3 gives 1203. Tables
                        // other than SMS, MMS and MISSED_CALL keep the raw _id.
                        if(tableName.equals("SMS"))
                            syncIndex = 100L * syncIndex + NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal();

                         else if(tableName.equals("MMS"))
                                syncIndex = 100L * syncIndex + NotificationDataBase.NotiID.NOTI_MMS_ID.ordinal();

                        else if(tableName.equals("MISSED_CALL")) {
                                 // Taken only when the contact lookup returned the unchanged
                                 // address and isSamsungPhone holds; otherwise the contact result
                                 // is used as the new sender.
                                 if(strAddress.equals(address) && NotificationController.getInstance().isSamsungPhone()) {
                                            // No contact name found; look the caller up in the device call log
                                            String where = "_id =  " + msgId;
                                            // The previous row's call-log cursor is closed before
                                            // the next query, so at most one is open; finally
                                            // closes the last one.
                                            if(mCallCursor != null && mCallCursor.isClosed() == false)
                                                mCallCursor.close();
                                            mCallCursor = context.getContentResolver().query(
                                                    Uri.parse("content://logs/historys/"),
                                                    null, where, null, null);

                                            // A null result returns from the whole method, so the
                                            // remaining rows are skipped in this pass, while
                                            // finally still closes both cursors.
                                            if (mCallCursor == null) {
                                                return;
                                            }
                                            if (mCallCursor.moveToFirst()) {
                                                String str = "";
                                                String cnapStr = "";
                                                String fname = "";
                                                String lname = "";
                                                String bname = "";

                                                cnapStr = mCallCursor.getString(mCallCursor.getColumnIndex("cnap_name"));
                                                fname = mCallCursor.getString(mCallCursor.getColumnIndex("fname"));
                                                lname = mCallCursor.getString(mCallCursor.getColumnIndex("lname"));
                                                bname = mCallCursor.getString(mCallCursor.getColumnIndex("bname"));

                                                // Name preference is first and last name, then
                                                // bname, then cnap_name, and str stays "" if all are
                                                // empty. For example, fname "Ann" with lname null
                                                // gives "Ann", and both set gives "Ann Lee".
                                                if ((fname != null && fname.length() != 0)
                                                        || (lname != null && lname.length() != 0)) {

                                                    if (fname != null &&  lname == null) {
                                                        str = fname;
                                                    } else if (fname == null &&  lname != null) {
                                                        str = lname;
                                                    } else {
                                                        str = fname + " " + lname;
                                                    }
                                                } else if (bname != null && bname.length() != 0) {
                                                    str = bname;
                                                } else if (cnapStr != null && cnapStr.length() != 0) {
                                                    str = cnapStr;
                                                }
                                                Logger.d(TAG, "checkModifiedContentInfo cnapStr : " + cnapStr + " fname : " + fname + " lname : " + lname
                                                        + " bname : " + bname + " sender : " + sender);
                                                // A call-log name equal to the stored sender skips
                                                // the row before any id is packed or anything is
                                                // sent; any other value, even "", becomes the new
                                                // sender.
                                                if (!sender.equals(str)) {
                                                    strAddress = str;
                                                } else {
                                                    continue;
                                                }
                                            } else {
                                                // With no call-log row for msgId, strAddress stays
                                                // the raw address and the update goes ahead with it.
                                                Logger.d(TAG, "NLoggersed call log which is not in callog");
                                            }
                                        }
                                   syncIndex = 100L * syncIndex + NotificationDataBase.NotiID.NOTI_MISSEDCALL_ID.ordinal();
                        }
                        Logger.i(TAG,"table : "+tableName+" / notiId : " + syncIndex + " / old sender : " +sender + " / new sender : " + strAddress);

                        // At this point syncIndex holds the packed notification id, not the row
                        // id.
                        boolean isConnected = NotificationController.getInstance().sendChangedContentInfo(syncIndex, strAddress);

                        if(isConnected) {
                            // Re-reads _id from the cursor because syncIndex was overwritten with
                            // the packed id, and the row update needs the real row id.
                            mNotificationDBHelper.setMessageChangedCallerInfo(tableName, cr.getLong(cr.getColumnIndex("_id")), strAddress);
                        }
                    }
                }
            }
            } catch (Exception e) {
                // Failures go to printStackTrace instead of Logger and end the loop for all rows
                // not yet checked.
                e.printStackTrace();
            } finally {
                if (cr != null)
                    cr.close();
                if(mCallCursor != null)
                    mCallCursor.close();
            }
    }

    /**
     * Forwards to the helper method of the same spelling and returns its result unchanged.
     */
    public long setReadDiasaster(int notificaitonID, int syncDone) {
        return mNotificationDBHelper.setReadDiasasterData(notificaitonID, syncDone);
    }

    /**
     * NOTIFICATIONSERVICE rows can be removed either by package name here or by notification id
     * below; both are forwarded unchanged.
     */
    public void deleteDBDateFromNSPackageName(String packageName){
        mNotificationDBHelper.deleteDBNSPackageName(packageName);
    }

    public void deleteNSDBFromNotiID(long notiID){
        mNotificationDBHelper.deleteDBNSNotiId(notiID);
    }

    /**
     * Returns the helper's account key for the given row id with no fallback or error handling
     * here.
     */
    public int getAccountKey(long id) {
        return mNotificationDBHelper.accountKEY(id);
    }
}
