/*
 * Receives notification-action packets through DataExchangeManager.OnDataReceivedListener and
 * carries each action out on the phone. onDataReceived reads a leading type byte, maps it to
 * AbstractNotificationProtocol.EDataType, and hands the remaining fields to handlers that open an
 * item, mark it read, delete its sync record, send a canned reply or fetch an app icon. Most
 * handlers split a packed id into an app index (notiId % 100) and an item id (notiId / 100),
 * accept only indexes strictly between NotiID.UNKNOWN and NotiID.RESERVED, and look the item up in
 * NotificationSyncDBManager. Results reach other apps through NotificationController, broadcast
 * intents, SMS sending and system services. The only fields written after construction are the
 * last relayed id and foreground package used by smartRelayResponse.
 */
package com.samsung.android.wms.service.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;

import com.android.internal.telephony.ITelephony;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.service.context.SAMotionListener;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.service.notification.NotificationDataBase.NotiID;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SMSUtil;
import com.sec.chaton.clientapi.MessageAPI;
import com.sec.chaton.clientapi.NotificationAPI;
import com.sec.chaton.clientapi.exception.NotActivatedClientAPIException;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.List;
import org.json.JSONObject;

/**
 * Every handler first fetches the context from a weak reference and returns early if it has been
 * collected, so no path keeps the context alive.
 */
public class WingtipNotificationDataHandler implements DataExchangeManager.OnDataReceivedListener {

    private static final String TAG = "[WINGTIP_NOTI]" + WingtipNotificationDataHandler.class.getSimpleName();
    
    /**
     * Built from the combined MMS/SMS content URI plus the "wap-push-messages" path; it is sent as
     * NOTIFICATION_ITEM_URI when a WAP push item is marked read.
     */
    private static final String WAP_PUSH_MESSAGE_URI = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages").toString();

    public static final String DID = "DID";
    private static final String DISASTER_SHOW_ON_DEVICE = "com.sec.android.GeoLookout.SHOW_DISASTER";

    private static final String ACTION_SPLANNER_STOP = "com.android.calendar.DISMISS_SNOOZE";
    private static final String ACTION_ALARM_STOP = "com.samsung.sec.android.clockpackage.alarm.ALARM_STOP";

    private static final String ACTION_UPDATE_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM";
    private static final String ACTION_EMAIL_REPLY = "com.android.email.intent.action.REPLY_BACKGROUND";

    /**
     * Held weakly, so get() can return null at any time after construction; each method checks it
     * before use, except the Runnable and getMissedCallAddressNumber, which rely on exception
     * handling instead.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * Bound to the context's main looper, so Runnables posted here, such as the chat-room launch
     * in showOnDeviceResponse, run on the UI thread regardless of which thread delivered the data.
     */
    private final Handler mHandler;
    ITelephony mTelephony;
    ITelephony mTelephony2;
    
    /**
     * Last packed id handled by smartRelayResponse; -1 at start, so the first relayed id is always
     * opened unless it is itself -1.
     */
    private long mLastNotiId;
    /**
     * Package of the top task recorded right after the last smart-relay open; compared against the
     * current top package to decide whether a repeated id must be opened again.
     */
    private String mLastPackageName;

    /**
     * Keeps only a weak reference to the context and creates the main-thread handler; the
     * dataSender argument is not stored.
     */
    public WingtipNotificationDataHandler(Context context, IDataSender dataSender) {
        mContextRef = new WeakReference<Context>(context);
        mHandler = new Handler(context.getMainLooper());
        mLastNotiId = -1;
        mLastPackageName = "";
        
    }

    @Override
    public void onDataReceived(WingtipApp appType, byte[] data) {
        Logger.i(TAG, "Notification onDataReceived");
        DataDecomposer decomposer = DataDecomposer.newWrappingDecomposer(data);
        // The first byte is the EDataType ordinal; a value outside 0..values().length-1 is logged
        // and the whole packet is dropped before any other field is read.
        int ordinal = decomposer.readByte();
        AbstractNotificationProtocol.EDataType[] dataTypes = AbstractNotificationProtocol.EDataType.values();
        if (ordinal < 0 || ordinal >= dataTypes.length) {
            Logger.e(TAG, "unknown data type : " + ordinal);
            return;
        }
        final AbstractNotificationProtocol.EDataType dataType = dataTypes[ordinal];
        Logger.i(TAG, "in : "+dataType.toString());
        // REJECT, ALARM, SPLANNER and CALL actions are only logged; no payload is read for them.
        switch (dataType) {
            case DATA_TYPE_REJECT_ACTION :
				Logger.i(TAG, "DATA_TYPE_REJECT_ACTION");
                break;
            case DATA_TYPE_ALARM_ACTION:
				Logger.i(TAG, "DATA_TYPE_ALARM_ACTION");
                break;
            case DATA_TYPE_SPLANNER_ACTION :
				Logger.i(TAG, "DATA_TYPE_SPLANNER_ACTION");
                break;
            case DATA_TYPE_SMART_RELAY_RESPONSE :
                // Payload is one long packed id, handled like a show-on-device request but with
                // duplicate suppression.
                long notiId = decomposer.readLong();
                smartRelayResponse(notiId);
                break;
            case DATA_TYPE_READ_ACTION :
                // ID is packed as item id * 100 + notification app index.
				Logger.i(TAG, "DATA_TYPE_READ_ACTION");
                final long syncNotiId = decomposer.readLong();
				syncNotification(syncNotiId);
                break;
            case DATA_TYPE_DELETE_ACTION :
				Logger.i(TAG, "DATA_TYPE_DELETE_ACTION");
                final long deleteNotiId = decomposer.readLong();
                deleteNotification(deleteNotiId);
                break;
            case DATA_TYPE_SHOW_ON_DEVICE_ACTION :
				Logger.i(TAG, "DATA_TYPE_SHOW_ON_DEVICE_ACTION");
                final long showOnDeviceId = decomposer.readLong();
                showOnDeviceResponse(showOnDeviceId);
                break;
            case DATA_TYPE_QUICK_REPLY_ACTION :
                Logger.i(TAG, "DATA_TYPE_QUICK_REPLY_ACTION");
                // Quick reply carries one byte selecting the canned message in QuickReplyMessage,
                // followed by the packed id of the item to answer.
                byte type = decomposer.readByte();
                long message_number = decomposer.readLong();
                actionQuickReply(type, message_number);
                break;
            case DATA_TYPE_CALL_ACTION :
				Logger.i(TAG, "DATA_TYPE_CALL_ACTION");
                break;
            case DATA_TYPE_IMAGE_REQUEST :
                Logger.i(TAG, "DATA_TYPE_IMAGE_REQUEST");
                // One byte gives the length passed to readString, then the package name is decoded
                // as UCS-2; the icon for that package is sent back through NotificationController.
                int packageNameLength = decomposer.readByte();
                String packageName = decomposer.readString(packageNameLength, Charset.forName("UCS-2"));
                requestIconImage(packageName);
                break;
            case DATA_TYPE_SMART_RELAY_REMOTE_ON:
                Logger.i(TAG,"@@@ DATA_TYPE_SMART_RELAY_REMOTE_ON");
                // Turns on the remote smart-relay flag first, then registers the "Wingtip" motion
                // listener only when SAMotionListener reports motion listening enabled.
                NotificationController.getInstance().setIsSmartRelayRemote(true);
                
        		if (SAMotionListener.getInstance().getMotionListenerEnable()) {
        		    NotificationController.getInstance().registerMotionListener("Wingtip", true);
        		}
        		break;
            case DATA_TYPE_DELETE_BY_MAX_ACTION :
                Logger.i(TAG, "DATA_TYPE_DELETE_BY_MAX_ACTION");
                // Payload is one packed id; only NS items have anything removed.
                long id = decomposer.readLong();
                deleteByMaxAction(id);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the sync-database row when the peer drops an item because of its own limit; every
     * app index other than NOTI_NS_ID falls into an empty case and nothing changes.
     */
    private void deleteByMaxAction(long notiId) {
        Logger.i(TAG,"deleteByMaxAction("+notiId+")");
        Context context = mContextRef.get();
        if(context == null) {
            Logger.e(TAG,"context == null");
            return;
        }
        
		// For example 4203 gives index 3 and item id 42; a negative id gives a negative remainder
		// (-305 % 100 = -5), which is at most UNKNOWN.ordinal() and is rejected.
		int notiAppIndex = (int) (notiId % 100L);
	    if (notiAppIndex <= NotificationDataBase.NotiID.UNKNOWN.ordinal()) {
	    	Logger.i(TAG, "notiAppIndex("+notiAppIndex+") <= NotificationDataBase.NotiID.UNKNOWN.ordinal()");
	    } else if (notiAppIndex >= NotificationDataBase.NotiID.RESERVED.ordinal()) {
	    	Logger.i(TAG,"notiAppIndex("+notiAppIndex+") >= NotificationDataBase.NotiID.RESERVED.ordinal()");
	    } else {
	    	// Safe to index values() here because the two checks above keep the index strictly
	    	// between UNKNOWN and RESERVED.
	    	NotiID notiApp = NotiID.values()[(int) (notiId % 100L)];
	    	long itemId = notiId / 100L;
	      
	    	switch(notiApp){
	    		case NOTI_NS_ID :
	    			// Looks the context up from the weak reference again rather than reusing the
	    			// checked local.
	    			NotificationSyncDBManager.getInstance(mContextRef.get()).deleteNSDBFromNotiID(itemId);
	    			Logger.i(TAG, "NOTI_NS_ID db delte done");
	    		    
	    		    break;
	    		case UNKNOWN:
	    			break;
	    	    case NOTI_MISSEDCALL_ID:
	    	    	break;
	    	    case NOTI_SMS_ID:
	    	    	break;
	    	    case NOTI_MMS_ID:
	    	    	break;
	    	    case NOTI_EMAIL_ID:
	    	    	break;
	    	    case NOTI_EAS_EMAIL_ID:
	    	    	break;
	    	    case NOTI_WAP_ID :
	    	    	break;
	    	    case NOTI_CHATON_ID:
	    	    	break;
	    	    case NOTI_MYSINGLE_ID:
	    	    	break;
	    	    case RESERVED:
	    	    		break;
	    	    default:
	    	    	break;
	    	}
	    }
    }

    private void requestIconImage(String packageName) {
        NotificationController.getInstance().sendAppIconToWingtip(packageName);
        Logger.i(TAG, "requestIconImage : packageName - " + packageName);
    }

    /**
     * Opens the item on the phone unless the same id arrives again while the app opened for it is
     * still in front. Example: id 4203 arrives twice; the first call differs from mLastNotiId and
     * opens it, the second is skipped if the current top package contains the recorded one.
     */
    private void smartRelayResponse(long notiId) {
        Logger.d(TAG, "smartRelayResponse(" + notiId + ")");
        
        String currentPackageName = "";

        Context context = mContextRef.get();
        
        if (context == null) {
            Logger.e(TAG, "context == null");
            return;
        }
                
        // Reads only the single top running task; when the list is empty the current package stays
        // empty.
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);        
    
        if (info != null && info.size() > 0) {
                currentPackageName = info.get(0).topActivity.getPackageName();
            }
    
        Logger.d(TAG, "current package name :  "+currentPackageName);

        // A new id always opens; a repeated id opens only when the current top package no longer
        // contains the package recorded after the previous open.
        if (notiId != mLastNotiId) {
            showOnDeviceResponse(notiId);
        }else {
            if (!currentPackageName.contains(mLastPackageName)) {
                showOnDeviceResponse(notiId);
            }
        }

        // State is updated after the open decision, so the next call compares against this id
        // whether or not it was opened.
        mLastNotiId = notiId;
        
        // Queried again after showOnDeviceResponse so the recorded package reflects what is on top
        // after the launch request; if the list is empty the previous value is kept.
        List<ActivityManager.RunningTaskInfo> lastInfo = am.getRunningTasks(1);
        if (lastInfo != null && lastInfo.size() > 0) {
            mLastPackageName = lastInfo.get(0).topActivity.getPackageName();
        }
        
        Logger.d(TAG, "last package name :  "+mLastPackageName);
        
    }
    
    /**
     * Handles an explicit delete from the peer; like deleteByMaxAction, only NS items have their
     * sync row removed, and all other app indexes are accepted but do nothing.
     */
    private void deleteNotification(long notiId) {
        Logger.i(TAG, "deleteNotification(" + notiId + ")");
        Context context = mContextRef.get();
        if(context == null) {
            Logger.e(TAG, "context == null");
            return;
        }
		// Same split and range check as the other handlers: index = notiId % 100, item id = notiId
		// / 100, valid only strictly between UNKNOWN and RESERVED.
		int notiAppIndex = (int) (notiId % 100L);
	    if (notiAppIndex <= NotificationDataBase.NotiID.UNKNOWN.ordinal()) {
	    	Logger.i(TAG, "notiAppIndex("+notiAppIndex+") <= NotificationDataBase.NotiID.UNKNOWN.ordinal()");
	        }else if (notiAppIndex >= NotificationDataBase.NotiID.RESERVED.ordinal()) {
	    	Logger.i(TAG, "notiAppIndex("+notiAppIndex+") >= NotificationDataBase.NotiID.RESERVED.ordinal()");
	        }else {
	    	NotiID notiApp = NotiID.values()[(int) (notiId % 100L)];
	    	long itemId = notiId / 100L;
	    	switch(notiApp){
	    		case UNKNOWN:
	    			break;
	    	    case NOTI_MISSEDCALL_ID:
	    	    	break;
	    	    case NOTI_SMS_ID:
	    	    	break;
	    	    case NOTI_MMS_ID:
	    	    	break;
	    	    case NOTI_EMAIL_ID:
	    	    	break;
	    	    case NOTI_EAS_EMAIL_ID:
	    	    	break;
	    	    case NOTI_WAP_ID :
	    	    	break;
	    	    case NOTI_CHATON_ID:
	    	    	break;
	    	    case NOTI_MYSINGLE_ID:
	    	    	break;
	    	    case NOTI_NS_ID :
	    		    Logger.d(TAG, "NS delete Success, noti id = " + itemId);
	    			// Deletes by the item id (id with the app index stripped), not by the packed
	    			// id.
	    			NotificationSyncDBManager.getInstance(context).deleteNSDBFromNotiID(itemId);
	    		    break;
	    	    case RESERVED:
	    	    		break;
	    	    default:
	    	    	break;
	    	} 
	    }
    }

    /**
     * Sends the canned reply chosen by type to the sender of the item named by the packed id. SMS,
     * MMS and missed-call items are answered by text message; email items by a background-reply
     * broadcast. Any exception thrown inside, including from database lookups or sending, is
     * caught and printed, so a failed reply produces no error to the caller.
     */
    private void actionQuickReply(byte type, long notiId) {
        try {
            Logger.i(TAG, "actionQuickReply(), type : " + type + " notiId : " + notiId);
            
            Context context = mContextRef.get();
            
            if(context == null) {
                Logger.e(TAG, "context == null");
                return;            
            }
        	// Example: notiId 1205 gives index 5 and item id 12; the item id is what the database
        	// lookups below expect.
        	int notiAppIndex = (int) (notiId % 100L);
        	Logger.i(TAG, "notiAppIndex : " + notiAppIndex);
        	if(notiAppIndex <= NotificationDataBase.NotiID.UNKNOWN.ordinal()) {
        	    Logger.i(TAG, "notiAppIndex("+notiAppIndex+") <= NotificationDataBase.NotiID.UNKNOWN.ordinal()");
        	} else if(notiAppIndex >= NotificationDataBase.NotiID.RESERVED.ordinal()) {
        	    Logger.i(TAG,"notiAppIndex("+notiAppIndex+") >= NotificationDataBase.NotiID.RESERVED.ordinal()");
        	} else {
        		NotiID notiApp = NotiID.values()[(int) (notiId % 100L)];
        		Logger.i(TAG, "Noti. App. : " +notiApp);
        		long itemId = notiId / 100L;
        	      
        		switch (notiApp) {
        		    case NOTI_SMS_ID:
                        Logger.i(TAG, "Noti. App. : NOTI_SMS_ID");
                        // The address is looked up by item id in the "SMS" table; the reply text
                        // is resolved from the byte index at send time.
                        String phoneNumber = NotificationSyncDBManager.getInstance(context).getMessageAddress("SMS", itemId);
                        String reply1 = QuickReplyMessage.getInstance().getQuickMessage(type);
                        Logger.i(TAG, "NOTI_SMS_ID QuickReply : Reply : index : " + type + "/ String : " + reply1 +" / phoneNumber : "+phoneNumber);
                        
                        // When Config.isSamsungDevice() is true the send goes through SMSUtil,
                        // otherwise through the platform default SmsManager as a single text with
                        // no sent or delivery intents.
                        if(Config.isSamsungDevice()){
                            SMSUtil.sendSms(context, phoneNumber, reply1, false);
                        } else{
                            SmsManager.getDefault().sendTextMessage(phoneNumber, null, reply1, null, null);
                        }
                        Logger.i(TAG, "send sms : phoneNum : " + phoneNumber + " message : " + reply1);
        		        break;
        		    case NOTI_MMS_ID:
                        Logger.i(TAG, "Noti. App. : NOTI_MMS_ID");
        		        // 1. phone number
                        String phoneNumberMms = NotificationSyncDBManager.getInstance(context).getMessageAddress("MMS", itemId);
                        
                        // 2. message
                        String reply2 = QuickReplyMessage.getInstance().getQuickMessage(type);
                        Logger.i(TAG, "NOTI_MMS_ID QuickReply : Reply : index : " + type + "/ String : " + reply2);
                        if(Config.isSamsungDevice()){
                            SMSUtil.sendSms(context, phoneNumberMms, reply2, false);
                        } else{
                            // MMS items are answered with a plain SMS to the address stored for
                            // the MMS entry, not with an MMS.
                            SmsManager.getDefault().sendTextMessage(phoneNumberMms, null, reply2, null, null);
                        }
                        Logger.i(TAG, "send sms : phoneNum : " + phoneNumberMms + " message : " + reply2);
                        
        		        break;
        		    case NOTI_EMAIL_ID:
        		        
        		        // NOTI_EMAIL_ID falls through into the NOTI_EAS_EMAIL_ID case on purpose,
        		        // so both email kinds share one reply path; each if only picks the
        		        // matching log line.
        		        if (NotiID.NOTI_EMAIL_ID == notiApp) {
        		            Logger.i(TAG, "Noti. App. : NOTI_EMAIL_ID");
        		        }
        		    case NOTI_EAS_EMAIL_ID:
        		        if (NotiID.NOTI_EAS_EMAIL_ID == notiApp) {
        		            Logger.i(TAG, "Noti. App. : NOTI_EAS_EMAIL_ID");
        		        }

        		        // A null cursor ends the whole method without sending anything.
        		        Cursor emailCr = NotificationSyncDBManager.getInstance(context).getEmailCursor(itemId);
        		        
        		        if(emailCr == null) {
        		            Logger.e(TAG, "emailCr == null");
        		            return;
        		        }

        		            // Only the first row is used; with no row nothing is sent, but the
        		            // cursor is still closed below.
        		            if (emailCr.moveToNext()) {
        		                long emailMsgId = emailCr.getLong(emailCr.getColumnIndex("msgID"));
        		                String emailTitle = emailCr.getString(emailCr.getColumnIndex("TITLE"));
        		                String emailAddress = emailCr.getString(emailCr.getColumnIndex("ADDRESS"));
        		                int accountId = emailCr.getInt(emailCr.getColumnIndex("accountKey"));
        		                String senderID = emailCr.getString(emailCr.getColumnIndex("SENDER"));
        		                
        		                Logger.i(TAG, "email id : " + emailMsgId + " / title : " + emailTitle + " / address : " + emailAddress + " / sender : " +senderID + " / accountKey : "+accountId);
                                
                                String reply3 = QuickReplyMessage.getInstance().getQuickMessage(type);
                                Logger.i(TAG, "NOTI_EMAIL_ID QuickReply : Reply : index : " + type + "/ String : " + reply3);

                                String emailDataIntent = "";
                                // The sender column decides the account-id field: when it is null
                                // or the literal "null", the numeric accountKey is written
                                // unquoted; otherwise the sender string is written quoted.
                                if(senderID == null || senderID.equals("null")){
                                    Logger.i(TAG, "Email Quick Reply : sender is null");
                                    // JSON is assembled by hand; every string value goes through
                                    // JSONObject.quote so quotes and control characters in the
                                    // title, reply or address stay valid JSON, while numeric
                                    // fields are appended as-is.
                                    emailDataIntent = 
                                            "{\"msgId\":\"email-reply-req\","+
                                                            "\"param\":{\"action\":\"intent.action.email.notifications.reply\","+
                                                            "\"title\":"+JSONObject.quote(emailTitle)+","+
                                                            "\"account-id\":"+accountId+","+
                                                            "\"application\":\"email\","+
                                                            "\"original-msg-id\":"+emailMsgId+","+
                                                            "\"msg\":"+JSONObject.quote(reply3)+","+
                                                            "\"recipient-id\":"+JSONObject.quote(emailAddress)+
                                                            "}"+
                                            "}";
                                } else{
                                    Logger.i(TAG, "Email Quick Reply : sender is not null");
                                    emailDataIntent = 
                                        "{\"msgId\":\"email-reply-req\","+
                                                        "\"param\":{\"action\":\"intent.action.email.notifications.reply\","+
                                                        "\"title\":"+JSONObject.quote(emailTitle)+","+
                                                        "\"account-id\":"+JSONObject.quote(senderID)+","+
                                                        "\"application\":\"email\","+
                                                        "\"original-msg-id\":"+emailMsgId+","+
                                                        "\"msg\":"+JSONObject.quote(reply3)+","+
                                                        "\"recipient-id\":"+JSONObject.quote(emailAddress)+
                                                        "}"+
                                        "}";
                                }

        		                Logger.i(TAG, "email data : " + emailDataIntent);
                                
                                // The action string equals ACTION_EMAIL_REPLY; the JSON travels in
                                // the "data" extra with an empty "signature" extra.
                                Intent emailIntent = new Intent();
                                emailIntent.setAction("com.android.email.intent.action.REPLY_BACKGROUND");
                                emailIntent.putExtra("data", emailDataIntent);
                                emailIntent.putExtra("signature","");
                                context.sendBroadcast(emailIntent);

        		            }
        		            // Reached on both the row and no-row paths, so the cursor is closed in
        		            // either case unless an exception is thrown first.
        		            if (emailCr != null) {
        		                emailCr.close();
        		            }
                		break;
        		    case NOTI_MYSINGLE_ID:
        		        break;
        		    case NOTI_CHATON_ID:
        		        break;
        		    case NOTI_MISSEDCALL_ID:
        		        Logger.i(TAG, "Noti. App. : NOTI_MISSEDCALL_ID");
        		        // The stored message id is the call-log row id, narrowed to int for the
        		        // lookup below.
        		        long msgID = NotificationSyncDBManager.getInstance(context).getNotificationMsgID("MISSED_CALL", itemId);
        		        
        		        // Blocks the calling thread for about two seconds inside the lookup; an
        		        // empty result still reaches the send calls below.
        		        String address = getMissedCallAddressNumber((int)msgID);

        		        String reply4 = QuickReplyMessage.getInstance().getQuickMessage(type);
                        Logger.i(TAG, "NOTI_SMS_ID QuickReply : Reply : index : " + type + "/ String : " + reply4);
                        
                        if(Config.isSamsungDevice()){
                            SMSUtil.sendSms(context, address, reply4, false);
                        } else{
                            SmsManager.getDefault().sendTextMessage(address, null, reply4, null, null);
                        }
                        Logger.i(TAG, "send missed call : phoneNum : " + address + " message : " + reply4);
        		        
        		        break;
        		    case NOTI_NS_ID:
        		        break;
        		    case UNKNOWN:
        		        break;
        		    case NOTI_WAP_ID:
        		        break;
        		    case RESERVED:
        		        break;
        		    default:
        		        break;
        		}
            } 
        } catch(Exception e){
                 e.printStackTrace();
        }
    }
    
    /**
     * Looks up one call-log row by _id and returns its number only when the row is a missed call;
     * every other outcome, including a missing row, another call type or any exception, yields an
     * empty string.
     */
    private String getMissedCallAddressNumber(int msgId) {
        Logger.d(TAG, "getMissedCallAddressNumber(" + msgId + ")");
        Logger.d(TAG, "CALL_END, From checkMissedCall()");
        
        // Sleeps 2000 ms before querying; an interrupt only prints the stack trace and the query
        // still runs.
        try { Thread.sleep(2000); } catch(InterruptedException e) { e.printStackTrace(); }

        final String[] strFields = new String[] { 
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE, 
                CallLog.Calls.DURATION, 
                CallLog.Calls._ID, 
                CallLog.Calls.DATE
                };

        final String strOrder =  CallLog.Calls.DATE + " DESC";
        String address = "";
        Cursor callCursor = null;
        
        try {
            // The id is concatenated into the selection rather than passed as an argument; if the
            // context has been collected, get() returns null and the resulting
            // NullPointerException is caught below.
            callCursor = mContextRef.get().getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, "_id = "+msgId, null, strOrder);
            
            if (callCursor == null) {
                Logger.e(TAG, "callCursor == null" );
            } else {
                if (!callCursor.moveToFirst()) {
                    Logger.d(TAG, "mCallCursor size is 0");
                } else {
                    address = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.NUMBER));

                    // The values -1 and -2 in the number column are treated like a missing number
                    // and replaced with an empty string.
                    if (address == null || address.equals("-1") || address.equals("-2")) {
                        address = "";
                    }
                    
                    // type 3 is a missed call
                    String callType = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.TYPE));
                    // The type is checked after the number is read, so a non-missed call returns
                    // empty even when a number was found.
                    if(callType == null || !callType.equals("3")) {
                        return "";
                    }else {
                        Logger.i(TAG, address);
                    }
                }
            }

        } catch (NullPointerException e) {
            Logger.w(TAG, e.getMessage(), e);
            return "";
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
            return "";
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
            return "";
        } finally {
            // Runs on every path, including the early return for a non-missed call, so the cursor
            // is always closed once opened.
            if(callCursor != null) {
                callCursor.close();
            }
        }
        
        return address;
        
    }
    
    /**
     * Opens the item on the phone, choosing the target app from the index part of the packed id.
     * Unlike the other handlers, the context is checked only after the id passes the range check,
     * so an invalid id is logged even when the context is gone.
     */
    private void showOnDeviceResponse(long notiId) {
        Logger.i(TAG, "showOnDeviceResponse id : " + notiId);
        
        int notiAppIndex = (int) (notiId % 100L);
        if (notiAppIndex <= NotificationDataBase.NotiID.UNKNOWN.ordinal()) {
            Logger.i(TAG, "NotificationDataBase.NotiID.UNKNOWN.ordinal()");
        } else if (notiAppIndex >= NotificationDataBase.NotiID.RESERVED.ordinal()) {
            Logger.i(TAG, "NotificationDataBase.NotiID.RESERVED.ordinal()");
        } else {
            NotiID notiApp = NotiID.values()[(int) (notiId % 100L)];
            long itemId = notiId / 100L;
            Context context = mContextRef.get();
            if(context == null) {
                return;
            }

            long msgId = 0;
            switch (notiApp) {
                case NOTI_MISSEDCALL_ID:
                    // Missed calls open the phone history view without a message id.
                    NotificationController.getInstance().runApp("Wingtip", "PHONE", "HISTORY", null);
                    Logger.i(TAG, "call NOTI_MISSEDCALL_ID");
                    break;
                    
                case NOTI_SMS_ID:
                    msgId = NotificationSyncDBManager.getInstance(context).getNotificationMsgID("SMS", itemId);
                    // The stored message id is passed as a decimal string, e.g. msgId 57 becomes
                    // "57".
                    NotificationController.getInstance().runApp("Wingtip", "SMS", "DETAIL_VIEW", String.format("%d", msgId));
                    Logger.i(TAG, "call NOTI_SMS_ID: " + msgId);
                    
                    break;
                    
                case NOTI_MMS_ID:
                    msgId = NotificationSyncDBManager.getInstance(context).getNotificationMsgID("MMS", itemId);
                    NotificationController.getInstance().runApp("Wingtip", "MMS", "DETAIL_VIEW", String.format("%d", msgId));

                    Logger.i(TAG, "call NOTI_MMS_ID : " + msgId);
                    
                    break;
                    
                case NOTI_EMAIL_ID:
                // Both email kinds share the "EMAIL" table and the same DETAIL_VIEW launch.
                case NOTI_EAS_EMAIL_ID:
                    msgId = NotificationSyncDBManager.getInstance(context).getNotificationMsgID("EMAIL", itemId);
                    NotificationController.getInstance().runApp("Wingtip", "EMAIL", "DETAIL_VIEW", String.format("%d", msgId));
                    Logger.i(TAG, "call NOTI_EMAIL_ID: " + msgId);
                    
                    break;
                    
                case NOTI_MYSINGLE_ID:
                    msgId = NotificationSyncDBManager.getInstance(context).getNotificationMsgID("MYSINGLE_EMAIL", itemId);
                    NotificationController.getInstance().runApp("Wingtip", "MOBILEMYSINGLE", "DETAIL_VIEW", String.format("%d", msgId));
                    Logger.i(TAG, "call NOTI_MYSINGLE_ID: " + msgId);
                    
                    break;
                    
                case NOTI_CHATON_ID:
                    // With no stored info nothing is launched; with info but a null inbox number
                    // the launch is still posted.
                    Bundle data = NotificationSyncDBManager.getInstance(context).getChatONinfo(itemId);
                    
                    if (data != null) {
                        final String inboxNo = data.getString("INBOX_NO");
            
                        if (inboxNo != null) {
                            Logger.i(TAG, "ChatON NOTI_CHATON_ID" + inboxNo);
                        } else {
                            Logger.i(TAG, "inboxNo is null");
                        }
                            
                        // The launch is posted to the main-thread handler, so it runs after this
                        // method returns and the context is fetched again at that time.
                        mHandler.post( new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent intent = MessageAPI.buildChatRoomWithInboxNo(mContextRef.get(), inboxNo);
                                    // Set because the activity is started from a context that may
                                    // not be an Activity, which requires a new task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                                 
                                    mContextRef.get().startActivity(intent);
                
                                    Logger.i(TAG, "ChatON NOTI_CHATON_ID_run : " + inboxNo);
                                    // Only reached when startActivity did not throw; the screen is
                                    // woken and the keyguard dismissed only when
                                    // NotificationController reports it locked.
                                    NotificationController.getInstance().wakeUpScreen();
                                    if(NotificationController.getInstance().isKeyLocked()){
                                        NotificationController.getInstance().dismissKeyguard(); 
                                    }                                
                                    
                                } catch (SecurityException e) {
                                    Logger.w(TAG, e.getMessage(), e);
                                } catch (Exception e) {
                                    Logger.w(TAG, e.getMessage(), e);
                                }
                            }
                        });
                    }                   
                    
                    break;
                    
                case NOTI_NS_ID:
                    String packageName = NotificationSyncDBManager.getInstance(context).getNSPackageName(itemId);
                    
                    // Items from com.sec.android.GeoLookout are opened by broadcast with the id
                    // kept in extra1; all other NS packages are launched directly.
                    if(packageName.equals("com.sec.android.GeoLookout")) {
                        // Screen wake and keyguard dismissal happen before the broadcast is sent.
                        String did = NotificationSyncDBManager.getInstance(context).getNSExtra1(itemId);
                        NotificationController.getInstance().wakeUpScreen();
                        if(NotificationController.getInstance().isKeyLocked()){
                            NotificationController.getInstance().dismissKeyguard(); 
                        }    
                        Intent sendIntent = new Intent(); 
                        sendIntent.setAction(DISASTER_SHOW_ON_DEVICE);
                        sendIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.sec.android.GeoLookout");
                        sendIntent.putExtra(DID, did); 
                        
                        context.sendBroadcast(sendIntent);
                        
                        Logger.i(TAG, "launch DID : " + did +" / packageName : "+packageName);

                    } else {
                        // A stored launch value is preferred when non-empty; otherwise the stored
                        // package name is launched.
                        String launchPackageName = NotificationSyncDBManager.getInstance(context).getNSLaunchIntent(itemId);
                        if ((launchPackageName != null) && (launchPackageName.length() > 0)) {
                            Logger.i(TAG, "launching by launch intent");
                            NotificationController.getInstance().runNSLaunchApp(launchPackageName);
                        } else {
                            Logger.i(TAG, "launching by packageName");
                            NotificationController.getInstance().runNSLaunchApp(packageName);
                        }
                        Logger.i(TAG, "launch packageName : " + launchPackageName);                        
                    }
                    
                    break;
                    
                case NOTI_WAP_ID:
                    msgId = NotificationSyncDBManager.getInstance(context).getNotificationMsgID("WAP", itemId);
                    NotificationController.getInstance().runApp("Wingtip", "WAP_PUSH", "DETAIL_VIEW", String.format("%d", msgId));
                    // Same launch pattern as SMS but for the WAP_PUSH target and "WAP" table.
                    Logger.i(TAG, "call NOTI_MMS_ID: " + msgId);
                    break;
                default:
                    break;
            } 
        } 
    }
    
    /**
     * Marks the notification with the given packed id as read on the phone.
     */
    private void syncNotification(long notiId) {
        // Converts the app index into the table name used by the overload below; ChatON items
        // additionally request the full message and sync the inbox before the generic step runs.
        Logger.i(TAG, "From Wingtip Sync index : " + notiId);
        Context context = mContextRef.get();
        if(context == null) {
            return;
        }
        // Example: 4207 gives index 7 and item id 42; an index outside the open range ends the
        // method with only a log line.
        int notiAppIndex = (int) (notiId % 100L);
        if (notiAppIndex <= NotificationDataBase.NotiID.UNKNOWN.ordinal()) {
            Logger.i(TAG, "NotificationDataBase.NotiID.UNKNOWN.ordinal()");
        } else if (notiAppIndex >= NotificationDataBase.NotiID.RESERVED.ordinal()) {
            Logger.i(TAG, "NotificationDataBase.NotiID.RESERVED.ordinal()");
        } else {
            Logger.i(TAG, "notiAppIndex : " + notiAppIndex);
            NotiID notiApp = NotiID.values()[(int) (notiId % 100L)];
            long itemId = notiId / 100L;
            Logger.i(TAG, "notiApp : " + notiApp+ " / notiId : "+itemId );
            
            String type = null;
            switch (notiApp) {
                case NOTI_MISSEDCALL_ID:
                    type = "MISSED_CALL";
                    break;
                    
                case NOTI_SMS_ID:
                    type = "SMS";
                    break;
                    
                case NOTI_MMS_ID:
                    type = "MMS";
                    break;
                    
                case NOTI_EMAIL_ID:
                case NOTI_EAS_EMAIL_ID:
                    type = "EMAIL";
                    break;
                    
                case NOTI_MYSINGLE_ID:
                    type = "MYSINGLE_EMAIL";
                    break;
                    
                case NOTI_CHATON_ID:
                    type = "CHATON";
                    // If no chat info is stored, the method returns here and the generic read-sync
                    // is skipped entirely.
                    Bundle data = NotificationSyncDBManager.getInstance(context).getChatONinfo(itemId);

                    if (data != null) {
                        // The current time in milliseconds serves as the request id passed to
                        // NotificationAPI.reqFullMessage.
                        long requestID = System.currentTimeMillis();
                        String senderID = data.getString("SENDER_ID");
                        String inboxNo = data.getString("INBOX_NO");
                        long messageID	= data.getLong("msgID");                    
                        try {
                            // sendSyncToChatON runs only if reqFullMessage did not throw; a
                            // NotActivatedClientAPIException or any other exception is logged and
                            // the generic sync below still runs.
                            NotificationAPI.reqFullMessage(context, requestID, senderID, inboxNo, messageID);
                            NotificationController.getInstance().sendSyncToChatON(inboxNo);
                        } catch (NotActivatedClientAPIException e) {
                            Logger.w(TAG, e.getMessage(), e);
                        } catch (Exception e) {
                            Logger.w(TAG, e.getMessage(), e);
                        }
                    } else {
                        return;
                    }
                    break;
                    
                case NOTI_WAP_ID:
                    type = "WAP";
                    break;   
                    
                case NOTI_NS_ID:
                    type = "NOTIFICATIONSERVICE";
                    break;
                case UNKNOWN:
                    break;
                default:
                    break;
            }

            // Passes the item id, not the packed id; a null type is handled by the overload.
            syncNotification(type, itemId);
        }
    }

    /**
     * Marks one item read on the phone for the given table name. NS items are removed from the
     * panel or, for GeoLookout, by broadcast; every other type becomes one
     * ACTION_UPDATE_NOTIFICATION_ITEM broadcast carrying the stored message id. Package-private,
     * so other classes in this package can call it directly with a table name and item id.
     */
    void syncNotification(String type, long notiId) {
        Logger.i(TAG, "syncNotification, type : "+type+" / notiId : "+notiId);
        
        
        Context context = mContextRef.get();
        if(context == null) {
            return;
        }
        
        // A null type comes from an index with no table name in the caller and ends the sync with
        // nothing sent.
        if (type == null) {
            Logger.i(TAG, "type is null");
            return;
        }

        if (type.equals("NOTIFICATIONSERVICE")) {
            long msgID = NotificationSyncDBManager.getInstance(context).getNotificationMsgID(type, notiId);
            String packageName = NotificationSyncDBManager.getInstance(context).getNSPackageName(notiId);
            
            Logger.i(TAG, "_TABLENAME_NS : notiId : " + notiId + " / msgId : " + msgID + " / package :" + packageName);
            
            // Entries from com.android.phone are skipped completely, so they are neither cleared
            // nor marked read in the database.
            if(packageName.equals("com.android.phone")) {
                Logger.i(TAG, "package : NOTI_PACKAGE_CALL is not Sync.");
            }else {
                // GeoLookout items are removed by broadcast using the stored extras: extra1 as the
                // DID, extra2 parsed with Integer.valueOf as the notification id.
                if(packageName.equals("com.sec.android.GeoLookout")) {
                    Intent updateIntent = new Intent("com.sec.android.GeoLookout.REMOVE_NOTIFICATION");
                    updateIntent.setAction("com.sec.android.GeoLookout.REMOVE_NOTIFICATION");
                    
                    String did = NotificationSyncDBManager.getInstance(context).getNSExtra1(notiId);
                    String Notification_ID = NotificationSyncDBManager.getInstance(context).getNSExtra2(notiId);
                    
                    updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.sec.android.GeoLookout");
                    updateIntent.putExtra(DID, did);
                    updateIntent.putExtra("NOTIFICATION_ID", Integer.valueOf(Notification_ID));
                    
                    Logger.i(TAG, "ServicePackages.NOTI_PACKAGE_EMAIL_DISASTER");
                    Logger.i(TAG, "DID : " + did + " / Notification_ID" + Notification_ID);

                    context.sendBroadcast(updateIntent);
                } else {
                    // For other packages the panel entry is cleared through the global system
                    // listener only when one is set; the database row is marked read in either
                    // case.
                    if (null !=  Config.gSystemListener) {
                        Logger.i(TAG, "Config.gSystemListener != null && !packageName.equals(DISASTER_PACKAGE)");
                        Config.gSystemListener.clearNotificationFromPanel((int) msgID, packageName, null);
                    }
                }
                // The item id is narrowed to int for setReadMessage; the value 2 is passed as the
                // read state as stored.
                NotificationSyncDBManager.getInstance(context).setReadMessage("NOTIFICATIONSERVICE", (int) notiId, 2);
            }
        }else{
            // Types without a matching branch below, such as CHATON, still send this broadcast
            // with only the item id array.
            Intent updateIntent = new Intent(ACTION_UPDATE_NOTIFICATION_ITEM);
            updateIntent.setAction(ACTION_UPDATE_NOTIFICATION_ITEM);
            
            long msgID = NotificationSyncDBManager.getInstance(context).getNotificationMsgID(type, notiId);
            // The receiver gets an int array holding one message id, narrowed from the stored
            // long.
            int[] read_messageIds = {(int) msgID };
            
            updateIntent.putExtra("NOTIFICATION_ITEM_ID", read_messageIds); 

            if (type.equals("SMS")) {
                updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.android.mms");
                updateIntent.putExtra("NOTIFICATION_ITEM_URI", "content://sms");     
                Logger.i(TAG, "SMS Read : " + read_messageIds[0]);
            } else if (type.equals("MMS")) {
                updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.android.mms");
                updateIntent.putExtra("NOTIFICATION_ITEM_URI", "content://mms");
                Logger.i(TAG, "MMS Read : " + read_messageIds[0]);
            } else if (type.equals("WAP")) {
                updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.android.mms");
                updateIntent.putExtra("NOTIFICATION_ITEM_URI", WAP_PUSH_MESSAGE_URI);
                Logger.i(TAG, "WPM Read : " + read_messageIds[0]);                
            } else if (type.equals("MISSED_CALL")) {
                // On SDK levels above 20 the missed-call notification is cancelled through
                // TelecomManager; any exception is printed and ignored, and the update broadcast
                // is still sent, without a package name.
                if(Build.VERSION.SDK_INT > 20) {
                    Logger.i(TAG, "This is Android L");
                    try {
                        TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
                        if(telecomManager != null) {
                            telecomManager.cancelMissedCallsNotification();
                            Logger.i(TAG, "Called telecomManager.cancelMissedCallsNotification()");
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    
                }else{
                    //for Android version lower than L
                    updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.android.phone");
                    Logger.i(TAG, "CALL Read : " + read_messageIds[0]);
                }
            } else if (type.equals("EMAIL")) {
                updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.android.email");
                Logger.i(TAG, "EMAIL Read : " + read_messageIds[0]);
            } else if (type.equals("MYSINGLE_EMAIL")) {                    
                // With no stored info the method returns and no broadcast is sent for this item.
                Bundle data = NotificationSyncDBManager.getInstance(context).getMySingleInfo(notiId);
                if(data == null)
                    return;
                long notificationId = data.getLong("notificationID");
                
                // Only the stored notificationID values 4 and 2 add a package name and
                // NOTIFICATION_ID; any other value is logged and the broadcast goes out with only
                // the item id.
                if (notificationId == 4){
                    updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.sds.mobiledesk");
                    updateIntent.putExtra("NOTIFICATION_ID", 4);
                    Logger.i(TAG, "MYSINGLE Approval Read : " + read_messageIds[0]);
                } else if (notificationId == 2) {
                    updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.sds.mobiledesk");
                    updateIntent.putExtra("NOTIFICATION_ID", 2);
                    Logger.i(TAG, "MYSINGLE Mail Read : " + read_messageIds[0]);
                } else {
                    Logger.i(TAG, "MYSINGLE Read : incorrect msgId : " + read_messageIds[0]);
                }
            }
            // Sent for every non-NS type that reaches here, whether or not a package name was
            // added.
            context.sendBroadcast(updateIntent);                

        }

    }

}
