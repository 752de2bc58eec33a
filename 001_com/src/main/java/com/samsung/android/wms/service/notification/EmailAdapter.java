package com.samsung.android.wms.service.notification;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.BaseColumns;

import com.samsung.android.wms.R;
import com.samsung.android.wms.data.EMail;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractDataProtocol;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.dataprotocol.NotificationMessageProtocol;
import com.samsung.android.wms.dataprotocol.NotificationSafetyProtocol;
import com.samsung.android.wms.dataprotocol.NotificationSyncProtocol;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailAdapter implements IAppAdapter {
    private static final String TAG = "[WINGTIP_NOTI]" + EmailAdapter.class.getSimpleName();

    public static final String DID = "DID";
    public static final String DB_ID = "DB_ID";
    private static final String KEY_NOTIFICATION_PACKAGE_NAME = "NOTIFICATION_PACKAGE_NAME";
    private static final String KEY_NOTIFICATION_ITEM_ID = "NOTIFICATION_ITEM_ID";
    private static final String KEY_NOTIFICATION_ITEM_IDENTIFIER = "NOTIFICATION_ITEM_IDENTIFIER";
    private static final String KEY_NOTIFICATION_CUSTOM_FIELD1 = "NOTIFICATION_CUSTOM_FIELD1";
    private static final String KEY_NOTIFICATION_CUSTOM_FIELD2 = "NOTIFICATION_CUSTOM_FIELD2";
    private static final String KEY_NOTIFICATION_CONTACT_NAME = "NOTIFICATION_CONTACT_NAME";
    private static final String KEY_NOTIFICATION_MAIN_TEXT = "NOTIFICATION_MAIN_TEXT";
    private static final String KEY_NOTIFICATION_TEXT_MESSAGE = "NOTIFICATION_TEXT_MESSAGE";
    private static final String KEY_NOTIFICATION_ID = "NOTIFICATION_ID";
    private static final String KEY_NOTIFICATION_TIME = "NOTIFICATION_TIME";
    private static final String EMAIL_URI = "content://com.android.email.provider/message";
    private static final String EMAIL_BODY_URI = "content://com.android.email.provider/body";
    private static final String EMIAL_ATTACHE_URI = "content://com.android.email.provider/attachment";
    private static final String EMAIL_ACCOUNT_URI = "content://com.android.email.provider/account";
    private final IDataSender mDataSender;

    WeakReference<Context> mContextRef;
    private BroadcastReceiver mBroadcastReceiver;

    private Handler mMailHandler;
    private UnreadEMailContentObserver mUnreadEMailContentObserver;
    private List<Integer> unreadEmail;

    private boolean isSyncMode;

    public EmailAdapter(IDataSender dataSender) {
        mDataSender = dataSender;
    }

    String sender = "No sender";
    String address = "No address";
    String title = "No title";
    String body = "No Bydy";

    @Override
    public void onCreate(Context context) {
        Logger.i(TAG, "onCreate");
        mBroadcastReceiver = new EmailBR(mDataSender);
        mContextRef = new WeakReference<>(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
        intentFilter.addAction("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(mBroadcastReceiver, intentFilter);

        unreadEmail = new ArrayList<Integer>();
        mUnreadEMailContentObserver = new UnreadEMailContentObserver(new Handler(), mContextRef.get().getContentResolver());
        context.getContentResolver().registerContentObserver(Uri.parse(EMAIL_URI), true, mUnreadEMailContentObserver);

        isSyncMode = false;

        // Runs the mail work in the background
        HandlerThread mailHandlerThread = new HandlerThread(TAG);
        mailHandlerThread.start();
        mMailHandler = new Handler(mailHandlerThread.getLooper());

        // Quick reply is available from app version code 4420000.
        try {
            PackageInfo pInfo = mContextRef.get().getPackageManager().getPackageInfo("com.android.email", PackageManager.GET_META_DATA);
            if (pInfo.versionCode >= 4420000) {
                EMail.isSupportQuickReply = true;
            } else {
                EMail.isSupportQuickReply = false;
            }
            Logger.i(TAG, "Email App ver : " + pInfo.versionName + " / " + pInfo.versionCode + " / " + EMail.isSupportQuickReply);
        } catch (PackageManager.NameNotFoundException e) { }
    }

    @Override
    public void onDestroy(Context context) {
        context.unregisterReceiver(mBroadcastReceiver);
        context.getContentResolver().unregisterContentObserver(mUnreadEMailContentObserver);
        mMailHandler.getLooper().quit();
    }
    private void mySingleTranslate(int msgId, int notificationId, String sender, String address, String title, String body, long messageTime) {
        // For debugging
        Context context = mContextRef.get();
        if (context == null) {
            Logger.e(TAG, "context == null");
            return;
        } else {
            Logger.v(TAG, "mySingleTranslate()");
            Logger.v(TAG, "=================================================================");
            Logger.v(TAG, "Message ID :             " + msgId);
            Logger.v(TAG, "Notification ID :        " + notificationId);
            Logger.v(TAG, "Sender :                 " + (sender != null ? sender : "NULL"));
            Logger.v(TAG, "Address :                " + (address != null ? address : "NULL"));
            Logger.v(TAG, "Title :                  " + (title != null ? title : "NULL"));
            Logger.v(TAG, "Body :                   " + (body != null ? body : "NULL"));
            Logger.v(TAG, "Message Time :           " + messageTime);
            Logger.v(TAG, "=================================================================");
        }

        if (NotificationController.getInstance().getNotificationEnableOtherApps("com.sds.mobiledesk")) {
            boolean isAlreadySent = NotificationSyncDBManager.getInstance(mContextRef.get()).getCheckSentEmailData("MYSINGLE_EMAIL", msgId);
            boolean msgIdIsApproval = false;

            if (msgId == -999) {
                isAlreadySent = false;
                msgIdIsApproval = true;
            }

            if (!isAlreadySent) {
                long index = NotificationSyncDBManager.getInstance(mContextRef.get()).putMySingleData("MYSINGLE_EMAIL", msgId, notificationId, messageTime, 1);
                index = index * 100 + NotificationDataBase.NotiID.NOTI_MYSINGLE_ID.ordinal();

                NotificationMessageProtocol mysingleNotificationProtocol =
                        new NotificationMessageProtocol(index, sender, address, title, body, messageTime);
                mysingleNotificationProtocol.createMySingleProtocol(msgIdIsApproval);


                if (NotificationController.getInstance().isConnected() && !NotificationController.getInstance().isLimit()) {

                    boolean isBlockingMode;
                    if (NotificationController.getInstance().isNotiBlocked(context)) {
                        Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                        isBlockingMode = true;
                    } else {
                        isBlockingMode = false;
                    }


                    if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, mysingleNotificationProtocol.getByteArray(), isBlockingMode)) {
                        Logger.v(TAG, "MySingle Data Send to Wingtip Succeed");
                    } else {
                        Logger.e(TAG, "MySingle Data Send to Wingtip failed");
                    }

                } else {
                    NotificationSyncDBManager.getInstance(mContextRef.get()).putWAITTOSEND(index, "com.sds.mobiledesk", sender, address, title, body, messageTime, msgIdIsApproval + "");
                    Logger.v(TAG, "MySingle Data saved in WAIT DB : " + index);
                }
                Logger.i(TAG, "MySingle_translate :: index : " + index + " table : " + "MYSINGLE_EMAIL" + " sender : " + sender + " address : " + address + " title : " + title + " body : " + body);
            }
        } else {
            Logger.v(TAG, "MySingle Notification Disabled");
        }
    }


    private void emailTranslate(int msgId, String sender, String address, String senderAddr, String title, String body, boolean isEAS, int accountKey, long messageTime, int attachedFiles, boolean hasImage) {
        // For debugging
        Context context = mContextRef.get();
        if (context == null) {
            Logger.e(TAG, "context == null");
            return;
        } else {
            Logger.v(TAG, "emailTranslate()");
            Logger.v(TAG, "=================================================================");
            Logger.v(TAG, "Message ID :             " + msgId);
            Logger.v(TAG, "Sender :                 " + (sender != null ? sender : "NULL"));
            Logger.v(TAG, "Address :                " + (address != null ? address : "NULL"));
            Logger.v(TAG, "SenderAddress :          " + (senderAddr != null ? senderAddr : "NULL"));
            Logger.v(TAG, "Title :                  " + (title != null ? title : "NULL"));
            Logger.v(TAG, "Body :                   " + (body != null ? body : "NULL"));
            Logger.v(TAG, "Is EAS :                 " + (isEAS ? "TRUE" : "FALSE"));
            Logger.v(TAG, "Account Key :            " + accountKey);
            Logger.v(TAG, "Message Time :           " + messageTime);
            Logger.v(TAG, "Num of Attached files :  " + attachedFiles);
            Logger.v(TAG, "isSupportQuickReply   :  " + EMail.isSupportQuickReply);
            Logger.v(TAG, "Has Image :              " + hasImage);
            Logger.v(TAG, "=================================================================");
        }

        if (title == null || title.equals("No title")) {
            title = "";
        }

        if (NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_EMAIL)) {
            boolean isAlreadySent = NotificationSyncDBManager.getInstance(mContextRef.get()).getCheckSentEmailData("EMAIL", msgId);    // table name EMAIL

            if (!isAlreadySent) {
                long index;
                index = NotificationSyncDBManager.getInstance(mContextRef.get()).putEmailData("EMAIL", msgId, address, senderAddr, title, accountKey, 1);   // table name EMAIL

                if (isEAS) {
                    if (isITPolicyAccount(accountKey)) {
                        Logger.i(TAG, "isITPolicyAccount is true");
                        body = mContextRef.get().getString(R.string.EAS_Mail_Body);
                    } else {
                        Logger.i(TAG, "isITPolicyAccount is false");
                    }
                }

                index = index * 100 + NotificationDataBase.NotiID.NOTI_EMAIL_ID.ordinal();

                NotificationMessageProtocol emailNotificationProtocol =
                        new NotificationMessageProtocol(index, sender, address, title, body, messageTime);
                emailNotificationProtocol.createEMailProtocol(attachedFiles, EMail.isSupportQuickReply, hasImage);

                if (NotificationController.getInstance().isConnected() && !NotificationController.getInstance().isLimit()) {

                    boolean isBlockingMode;
                    if (NotificationController.getInstance().isNotiBlocked(context)) {
                        Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                        isBlockingMode = true;
                    } else {
                        isBlockingMode = false;
                    }

                    if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, emailNotificationProtocol.getByteArray(), isBlockingMode)) {
                        Logger.v(TAG, "Email Data Send to Wingtip Succeed");
                    } else {
                        Logger.e(TAG, "Email Data Send to Wingtip failed");
                    }

                } else {
                    NotificationSyncDBManager.getInstance(mContextRef.get()).putWAITTOSEND(index, "",
                            sender, address, title, body, messageTime, String.valueOf(attachedFiles), (hasImage ? "TRUE" : "FALSE"));
                    Logger.v(TAG, "EMAIL Data saved in WAIT DB : " + index);
                }
                Logger.i(TAG, "[jjs] " + "index : " + index + " / isEAS : " + isEAS + " / table : " + "EMAIL" + " / sender : " + sender + " / address : " + address + " / title : " + title + " / body : " + body + "/ attached files : " + attachedFiles);
            } else {
                Logger.v(TAG, "msgId(" + msgId + ") was already sent --> do not send it again");
            }
        } else {
            Logger.v(TAG, "Email Notification Disabled");
        }
    }


    public boolean isITPolicyAccount(int accountId) {
        String uriStr = "content://com.android.email.provider/policies/";
        Cursor cursor = null;

        Uri uri = Uri.parse(uriStr);

        // Check account
        Context context = mContextRef.get();
        if (context == null) {
            return false;
        }

        try {
            cursor = context.getContentResolver().query(uri, null, "account_id =" + accountId + " AND name = 'PasswordMode'",
                    null, null);
            if (cursor == null) {
                return false;
            }
            boolean passwordMode = false;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int passMode = cursor.getInt(cursor.getColumnIndex("value"));
                if (passMode > 0) {
                    passwordMode = true;
                }
            }
            return passwordMode;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    private void deleteMySingleFromDB() {
        try {
            Logger.d(TAG, "deleteMySingleFromDB()");
            NotificationSyncDBManager.getInstance(mContextRef.get()).setDeleteTable("MYSINGLE_EMAIL");
            NotificationController.getInstance().send_APP_DELETE_ToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_MYSINGLE, "");
            Logger.d(TAG, "deleteMySingleFromDB() Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncDiasaterToWingtip(Intent intent) {

        int notificaitonID = intent.getExtras().getInt(KEY_NOTIFICATION_ID);

        if (notificaitonID >= 0) {

            Logger.v(TAG, "Diasaster notificaitonID : " + notificaitonID);

            try {

                if (NotificationController.getInstance().isConnected()) {
                    long notiId = NotificationSyncDBManager.getInstance(mContextRef.get()).setReadDiasaster(notificaitonID, 2);
                    if (notiId < 0) {
                        Logger.v(TAG, "notiId < 0");
                    } else {
                        notiId = notiId * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();
                        AbstractDataProtocol syncNotificationProtocol = new NotificationSyncProtocol(notiId);
                        ((NotificationSyncProtocol) syncNotificationProtocol).createSyncProtocol();
                        mDataSender.send(WingtipApp.NOTIFICATION, syncNotificationProtocol.getByteArray());
                        Logger.v(TAG, "Diasaster Sync Data Send to Wingtip index : " + notiId);
                    }
                } else {
                    long notiId = NotificationSyncDBManager.getInstance(mContextRef.get()).setReadDiasaster(notificaitonID, 3);
                    if (notiId < 0) {
                        Logger.v(TAG, "notiId < 0");
                    } else {
                        notiId = notiId * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();
                        if (NotificationSyncDBManager.getInstance(mContextRef.get()).setReadWAITTOSEND(notiId)) {
                            NotificationSyncDBManager.getInstance(mContextRef.get()).setReadDiasaster(notificaitonID, 2);
                        }
                        Logger.v(TAG, "Diasaster Data in WAIT DB" + notiId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void syncMySingleToWingtip(Intent intent) {
        boolean isApproval = false;
        Logger.w(TAG, "syncMySingleToWingtip()");

        try {
            int mailId = intent.getIntExtra(KEY_NOTIFICATION_ITEM_IDENTIFIER, 0);
            Logger.w(TAG, "syncMySingleToWingtip() mailId : " + mailId);

            if (mailId != 0) {
                if (mailId == -999)
                    isApproval = true;

                if (NotificationController.getInstance().isConnected()) {
                    NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMySingle("MYSINGLE_EMAIL", isApproval, 2);
                    AbstractDataProtocol syncNotificationProtocol = new NotificationSyncProtocol(0L);
                    ((NotificationSyncProtocol) syncNotificationProtocol).createMySingleProtocol(isApproval);
                    mDataSender.send(WingtipApp.NOTIFICATION, syncNotificationProtocol.getByteArray());
                    Logger.v(TAG, "MySingle Sync Data Send to Wingtip isApproval : " + isApproval);
                } else {
                    NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMySingle("MYSINGLE_EMAIL", isApproval, 3);
                    NotificationSyncDBManager.getInstance(mContextRef.get()).setReadWAITTOSENDforMySingle(isApproval);
                    Logger.v(TAG, "MySingle Wait to Sync");
                }
            }
        } catch (Exception e) {
            Logger.i(TAG, "Exception " + "syncMySingleToWingtip ");
            e.printStackTrace();
        }
    }

    private void alertDisaster(Intent intent) {
        try {
            Logger.i(TAG, "DISASTER");
            int msgID = intent.getIntExtra(KEY_NOTIFICATION_ITEM_IDENTIFIER, -1);
            String did = intent.getStringExtra(KEY_NOTIFICATION_CUSTOM_FIELD2);
            int notificationId = intent.getIntExtra(KEY_NOTIFICATION_ID, 0);

            title = intent.getStringExtra(KEY_NOTIFICATION_CUSTOM_FIELD1);  // Message Title
            sender = title;
            body = intent.getStringExtra(KEY_NOTIFICATION_TEXT_MESSAGE);

            sendDisasterDataToWingtip(notificationId, msgID, did, title, body);
        } catch (Exception e) {
            Logger.i(TAG, "Exception " + "alertDisaster ");
            e.printStackTrace();
        }
    }

    private void alertMySingle(Intent intent) {
        try {
            Logger.i(TAG, "MySingle");
            sender = intent.getStringExtra(KEY_NOTIFICATION_CONTACT_NAME);
            title = intent.getStringExtra(KEY_NOTIFICATION_MAIN_TEXT);
            body = intent.getStringExtra(KEY_NOTIFICATION_TEXT_MESSAGE);
            int mailId = intent.getIntExtra(KEY_NOTIFICATION_ITEM_IDENTIFIER, 0);
            int notificationId = intent.getIntExtra(KEY_NOTIFICATION_ID, 0);
            long time = intent.getLongExtra(KEY_NOTIFICATION_TIME, 0);

            address = "No address";
            mySingleTranslate(mailId, notificationId, sender, address, title, body, time);
        } catch (Exception e) {
            Logger.i(TAG, "Exception " + "alertMySingle ");
            e.printStackTrace();
        }
    }

    private void sendDisasterDataToWingtip(int notificationID, int disasterType, String did,
                                           String title, String body) {
        // For debugging
        Context context = mContextRef.get();
        if (context == null) {
            Logger.e(TAG, "context == null");
            return;
        } else {
            Logger.v(TAG, "sendDisasterDataToWingtip()");
            Logger.v(TAG, "=================================================================");
            Logger.v(TAG, "Notification ID :        " + notificationID);
            Logger.v(TAG, "Disaster Type :          " + disasterType);
            Logger.v(TAG, "DID :                    " + (did != null ? did : "NULL"));
            Logger.v(TAG, "Title :                  " + (title != null ? title : "NULL"));
            Logger.v(TAG, "Body :                   " + (body != null ? body : "NULL"));
            Logger.v(TAG, "=================================================================");
        }

        String packageName = "com.sec.android.GeoLookout";
        String address = "";
        String sender = title;
        Logger.i(TAG, "packageName : " + packageName);

        long messageTime = System.currentTimeMillis();

        if (did != null) {
            String[] didArray = did.split("//");
            boolean isWarning = false;

            Logger.i(TAG, "didArray.length : " + didArray.length);
            if (didArray.length > 1) {//	did : 0 : warning, 1 : state, 2: did
                Logger.i(TAG, "didArray[0] : " + didArray[0]);
                if (didArray[0].equalsIgnoreCase("warning")) {
                    isWarning = true;
                    address = "1";
                    Logger.i(TAG, "warning : true");
                } else {
                    isWarning = false;
                    address = "0";
                    Logger.i(TAG, "warning : false");
                }
            }
            if (didArray.length < 2) {
                Logger.i(TAG, "didArray.length : under 2");
                return;
            }

            // If state is NEW, insert DB, UDPATE : update DB, CANCEL : delete DB and delete not. in watch

            long index = -1;
            if (didArray[1].equalsIgnoreCase("new")) {
                Logger.i(TAG, "state is new");
                index = NotificationSyncDBManager.getInstance(mContextRef.get()).putNSData(disasterType, packageName, did,
                            String.valueOf(notificationID), 1);
            } else if (didArray[1].equalsIgnoreCase("update")) {
                Logger.i(TAG, "state is update");
                // select DB ID from table and change update.
                String onlyDid = didArray[2];
                index = NotificationSyncDBManager.getInstance(mContextRef.get()).get_GEO_NEWS_UPDATED_NotiID(packageName, onlyDid);
                Logger.i(TAG, "state is update : notiID : " + index);

                if (index == -1) {
                    index = NotificationSyncDBManager.getInstance(mContextRef.get()).putNSData(disasterType, packageName, did,
                            String.valueOf(notificationID), 1);
                    Logger.i(TAG, "state is update : index(-1) = " + index);
                } else {
                    NotificationSyncDBManager.getInstance(mContextRef.get()).putNSData_GEO_NEWS_UPDATE(index, packageName, did, String.valueOf(notificationID), 1);
                    Logger.i(TAG, "state is update : index = " + index);
                }
            } else if (didArray[1].equalsIgnoreCase("cancel")) {
                Logger.i(TAG, "state is cancel");
                String onlyDid = didArray[2];
                index = NotificationSyncDBManager.getInstance(mContextRef.get()).get_GEO_NEWS_UPDATED_NotiID(packageName, onlyDid);
                if (index != -1) {  // index == -1 means there is not been sent 'NEW' data to wingtip
                    index = index * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();
                    Logger.i(TAG, "state is cancel : notiID : " + index);
                    NotificationController.getInstance().sendDeleteSyncToWingtip(index);
                    NotificationSyncDBManager.getInstance(mContextRef.get()).deleteNSDBFromNotiID(index);
                }
                return;
            } else {
                Logger.i(TAG, "state is unknown");
                return;
            }

            index = index * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();
            Logger.i(TAG, "index = " + index);

            NotificationSafetyProtocol safetyNotificationProtocol = new NotificationSafetyProtocol(index,
                   disasterType, title, body, messageTime, isWarning);

            if ( NotificationController.getInstance().isConnected() && !NotificationController.getInstance().isLimit()) {

                Logger.i(TAG, "[jjs] Disaster index : " + index + " / disasterType : " + disasterType  + " / packageName : " + packageName + " / title : " + title +  " / address : " + address  + " / body : " + body + " / messageTime : " + messageTime);

                boolean isBlockingMode;
                if (NotificationController.getInstance().isNotiBlocked(context)) {
                    Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                    isBlockingMode = true;
                } else {
                    isBlockingMode = false;
                }

                if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, safetyNotificationProtocol.createSafetyProtocol(), isBlockingMode)) {
                    Logger.v(TAG, "Disaster Data Send to Wingtip Succeed");
                } else {
                    Logger.e(TAG, "Disaster Data Send to Wingtip failed");
                }
            } else {
                NotificationSyncDBManager.getInstance(mContextRef.get()).putWAITTOSEND(index, packageName, sender, address, title,
                        body, Calendar.getInstance().getTimeInMillis(), String.valueOf(disasterType));
                Logger.i(TAG, "Disaster DB insert");
            }
        }
    }

    public void alertEmail(Intent intent) {
        Cursor cursor = null;
        try {
            String notificationPackageName = intent.getStringExtra(KEY_NOTIFICATION_PACKAGE_NAME);
            Logger.i(TAG, "alertEmail(), PackageName : " + notificationPackageName);

            int[] messageIds = intent.getIntArrayExtra(KEY_NOTIFICATION_ITEM_ID);

            if (messageIds == null) {
                Logger.i(TAG, "NOTIFICATION_ITEM_ID is null --> just return");
                return;
            }

            StringBuffer idString = new StringBuffer();
            int idCount = 0;
            for (int msgId: messageIds) {
                idString.append("_id = ");
                idString.append(msgId);

                idCount++;

                if (idCount >= messageIds.length || idCount >= 20) {
                    break;
                }
                idString.append(" OR ");
            }
            Logger.i(TAG, "Email ids : " + idString.toString());

            cursor = mContextRef.get().getContentResolver().query(Uri.parse(EMAIL_URI),
                    null, "(" + idString.toString() + ") AND flagRead = 0", null, "timeStamp DESC");

            if (cursor == null) {
                Logger.e(TAG, "cursor == null --> just return");
                return;
            }

            if (cursor != null && cursor.moveToFirst()) {
                NotificationController.getInstance().sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_SYNC_START);
                isSyncMode = true;
                do {
                    int msgId = cursor.getInt(cursor.getColumnIndex("_id"));
                    sender = cursor.getString(cursor.getColumnIndex("displayName"));
                    title = cursor.getString(cursor.getColumnIndex("subject"));
                    body = cursor.getString(cursor.getColumnIndex("snippet"));
                    int accountKey = cursor.getInt(cursor.getColumnIndex("accountKey"));
                    long timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                    int flagAttachment = cursor.getInt(cursor.getColumnIndex("flagAttachment"));
                    int attachedFiles = 0;

                    if (flagAttachment > 0) {
                        Cursor attachfileCr = mContextRef.get().getContentResolver().query(Uri.parse(EMIAL_ATTACHE_URI), null,
                                "messageKey" + " = " + msgId, null, null);
                        if (attachfileCr != null) {
                            attachedFiles = attachfileCr.getCount();
                            attachfileCr.close();
                        }
                    }

                    String senderAddress = getEmailSender(accountKey);
                    boolean hasImage = checkImageExist(msgId);

                    address = cursor.getString(cursor.getColumnIndex("fromList"));
                    Logger.i(TAG, "address : " + address);
                    // Keep only the part before the \u0002 separator
                    int indexof = (address != null) ? address.indexOf("\u0002") : -1;
                    if (indexof != -1) {
                        address = address.substring(0, indexof);
                    }

                    if (isEASAccount(accountKey)) {
                        Logger.i(TAG, "email - isEAS : true id : " + msgId + ", name:" + sender + ", sender:" + senderAddress + ", subject:" + title + ", timeStamp:" + timeStamp + ", body:" + body + ", flagAttachment : " + flagAttachment + ", hasImage:" + hasImage);
                        emailTranslate(msgId, sender, address, senderAddress, title, body, true, accountKey, timeStamp, attachedFiles, hasImage);
                    } else {
                        Logger.i(TAG, "email - isEAS : false id : " + msgId + ", name:" + sender + ", sender:" + senderAddress + ", subject:" + title + ", timeStamp:" + timeStamp + ", body:" + body + ", flagAttachment : " + flagAttachment + ", hasImage:" + hasImage);
                        emailTranslate(msgId, sender, address, senderAddress, title, body, false, accountKey, timeStamp, attachedFiles, hasImage);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.i(TAG, "email Exception : ");
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        if (isSyncMode) {
            NotificationController.getInstance().sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_SYNC_END);
            isSyncMode = false;
        }
    }

    private String getEmailSender(int accountKey) {
        Logger.v(TAG, "getEmailSender(" + accountKey + ")");
        Cursor cursor = null;

        Context context = mContextRef.get();
        if (context == null) {
            Logger.e(TAG, "getEmailSender(), context == null");
            return null;
        }
        String emailAddress = null;

        try {
            Uri uri = Uri.parse(EMAIL_ACCOUNT_URI);
            cursor = context.getContentResolver().query(uri, null, "_id=?", new String[] {String.valueOf(accountKey)}, null);

            if (cursor == null) {
                Logger.i(TAG, "cursor == null --> just return");
                return null;
            }

            if (cursor.moveToFirst()) {
                do {
                    emailAddress = cursor.getString(cursor.getColumnIndex("emailAddress"));
                    Logger.d(TAG, "Sender : " + (emailAddress != null ? emailAddress : "NULL"));

                    if (emailAddress != null) {
                        Logger.d(TAG, "getEmailSender(" + accountKey + ") returns " + emailAddress);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return emailAddress;
                    }
                } while (cursor.moveToNext());
            } else {
                Logger.e(TAG, "cursor.moveToFirst() returned false");
            }
        } catch (Exception e) {
            Logger.i(TAG, "getEmailSender(), e : ");
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    private boolean checkImageExist(int msgId) {
        Logger.v(TAG, "checkImageExist(" + msgId + ")");
        Cursor cursor = null;

        Context context = mContextRef.get();
        if (context == null) {
            Logger.e(TAG, "checkImageExist(), context == null");
            return false;
        }
        boolean hasImage = false;

        try {
            Uri uri = Uri.parse(EMAIL_BODY_URI);
            cursor = context.getContentResolver().query(uri, null, "messageKey=" + msgId, null, null);

            if (cursor == null) {
                Logger.i(TAG, "cursor == null --> just return");
                return false;
            }

            if (cursor.moveToFirst()) {
                String htmlBody = cursor.getString(cursor.getColumnIndex("htmlContent"));
                boolean result = parseHtmlATag(htmlBody);

                // True when the HTML body has an image tag with a source
                if (result) {
                    Logger.i(TAG, "parseHtmlATag() == true");
                    hasImage = true;
                } else {
                    Logger.i(TAG, "parseHtmlATag() == false");
                    hasImage = false;
                }
            } else {
                Logger.e(TAG, "cursor.moveToFirst() returned false");
            }

        } catch (Exception e) {
            Logger.i(TAG, "Email Exception : ");
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return hasImage;
    }

    private boolean parseHtmlATag(String htmlBody) {

        boolean result = false;
        if (htmlBody != null) {

            String s = htmlBody.toUpperCase();
            String REG_EXPRE_FOR_IMG = "<IMG+.*?>";

            Pattern p = Pattern.compile(REG_EXPRE_FOR_IMG);
            Matcher m = p.matcher(s);
            String imgTag;

            while (m.find()) {
                imgTag = m.group();

                if (imgTag != null) {
                    if (imgTag.contains("SRC=\"") || imgTag.contains("SRC='")) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            Logger.e(TAG, "htmlBody == null");
        }
        return result;
    }

    public boolean isEASAccount(int accountId) {
        String uriStr = "content://com.android.email.provider/account/";
        String uriStr2 = "content://com.android.email.provider/hostauth/";
        Cursor cursor = null;
        Cursor cursor2 = null;
        boolean isEAS = false;

        Uri uri = Uri.parse(uriStr);
        Uri uri2 = Uri.parse(uriStr2);

        try {
            cursor = mContextRef.get().getContentResolver().query(uri, null, "_id =" + accountId,
                    null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long hostAuth = cursor.getLong(cursor.getColumnIndex("hostAuthKeyRecv"));
                cursor2 = mContextRef.get().getContentResolver().query(uri2, null, "_id =" + hostAuth,
                        null, null);
                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    isEAS = "eas".equals(cursor2.getString(cursor2.getColumnIndex("protocol")));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }

        Logger.i(TAG, "isEAS mail :  " + isEAS);
        return isEAS;
    }

    @Override
    public void onDevicePrepared(Context context) {

    }

    @Override
    public void onDeviceLost(Context context) {

    }

    public class UnreadEMailContentObserver extends ContentObserver {
        private final ContentResolver mContentResolver;

        public UnreadEMailContentObserver(Handler handler, ContentResolver cr) {
            super(handler);
            mContentResolver = cr;
        }

        private final Runnable emailRunnable = new Runnable() {
            @Override
            public void run() {
                syncUnreadEmail();
            }
        };

        private void syncUnreadEmail() {

            if (mContentResolver == null) {
                Logger.e(TAG, "mContentResolver == null");
                return;
            }

            Cursor cursor = null;

            try {
                unreadEmail = NotificationSyncDBManager.getInstance(mContextRef.get()).getUnreadMessage("EMAIL");

                if (unreadEmail != null && unreadEmail.size() > 0) {
                    Logger.d(TAG, "syncUnreadEmail(), unreadEmail != null && unreadEmail.size() == " + unreadEmail.size());
                    StringBuilder sb = new StringBuilder();
                    sb.append("IN ( ");
                    if (unreadEmail.size() > 0) {
                        for (Integer unreadId : unreadEmail) {
                            Logger.i(TAG, "unread : " + unreadId);
                            sb.append(unreadId + ", ");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    sb.append(" )");

                    cursor = mContextRef.get().getContentResolver().query(Uri.parse(EMAIL_URI),
                            null, "_id " + sb + " AND flagRead = 0", null, "timeStamp DESC");

                    if (cursor == null) {
                        Logger.e(TAG, "cursor == null");
                        return;
                    }

                    List<Integer> tempEmail = new ArrayList<Integer>();
                    while (cursor.moveToNext()) {
                        tempEmail.add(cursor.getInt(cursor.getColumnIndex("_id")));
                    }

                    unreadEmail.removeAll(tempEmail);

                    for (Integer readId : unreadEmail) {
                        Logger.i(TAG, "read : " + readId);
                        sendSyncToWingtip(NotificationDataBase.NotiID.NOTI_EMAIL_ID, readId);
                    }
                }
            } catch (NullPointerException e) {
                Logger.w(TAG, e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e.getMessage(), e);
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage(), e);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            mMailHandler.removeCallbacks(emailRunnable);
            mMailHandler.postDelayed(emailRunnable, 1000);
            super.onChange(selfChange);
        }

        public void sendSyncToWingtip(NotificationDataBase.NotiID notiNum, int msgId) {
            long notiId = -1;
            if (notiNum == NotificationDataBase.NotiID.NOTI_EMAIL_ID) {
                notiId = NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("EMAIL", msgId, 2);
                NotificationSyncDBManager.getInstance(mContextRef.get()).getAccountKey(notiId);
                if (notiId == -1) {
                    Logger.e(TAG, "cannot found notiId");
                } else {
                    notiId = notiId * 100 + NotificationDataBase.NotiID.NOTI_EMAIL_ID.ordinal();

                    if (NotificationController.getInstance().isConnected() &&
                            NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_EMAIL) &&
                            !NotificationSyncDBManager.getInstance(mContextRef.get()).getReadWAITTOSEND(notiId)) {
                        boolean isDeleted = isDeletedEmail(msgId);

                        if(isDeleted) {
                            AbstractDataProtocol syncNotificationProtocol = new NotificationSyncProtocol(notiId);
                            ((NotificationSyncProtocol) syncNotificationProtocol).createSyncProtocol();
                            mDataSender.send(WingtipApp.NOTIFICATION, syncNotificationProtocol.getByteArray());
                            Logger.v(TAG, "Email Delete Sync Data Send to Wingtip, index : " + notiId);
                        } else {
                            AbstractDataProtocol syncNotificationProtocol = new NotificationSyncProtocol(notiId);
                            ((NotificationSyncProtocol) syncNotificationProtocol).createSyncProtocol();
                            mDataSender.send(WingtipApp.NOTIFICATION, syncNotificationProtocol.getByteArray());
                            Logger.v(TAG, "EMail Sync Data Send to Wingtip index : " + notiId);
                        }
                    } else {
                        NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("EMAIL", msgId, 3);
                        if (NotificationSyncDBManager.getInstance(mContextRef.get()).setReadWAITTOSEND(notiId)) {
                            NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("EMAIL", msgId, 2);
                        }
                        Logger.v(TAG, "EMAIL Data deleted in WAIT DB" + notiId);
                    }
                }
            }
        }

        private boolean isDeletedEmail(int msgId) {
            boolean result = true;
            if (mContentResolver != null) {
                Uri uri = ContentUris.withAppendedId(Uri.parse(EMAIL_URI), msgId);
                Cursor cursor = mContentResolver.query(uri, new String[]{BaseColumns._ID}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    result = false;
                }

                if (cursor != null) {
                    cursor.close();
                }

            }
            return result;
        }

    }

    private class EmailBR extends BroadcastReceiver {
        public EmailBR(IDataSender dataSender) {}

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM")) { // ACTION_ALERT_NOTIFICATION_ITEM
                Logger.d(TAG, "ACTION_ALERT_NOTIFICATION_ITEM received");
                final String notificationPackageName = intent.getStringExtra(KEY_NOTIFICATION_PACKAGE_NAME);

                Logger.d(TAG, "ServicePackages.ACTION_ALERT_NOTIFICATION_ITEM : package_name :" + notificationPackageName);

                if ("com.sds.mobiledesk".equals(notificationPackageName)) { //MYSINGLE
                    String custom_filed = intent.getStringExtra(KEY_NOTIFICATION_CUSTOM_FIELD1);
                    if (custom_filed != null && custom_filed.equalsIgnoreCase("MYSINGLE_ACCOUNT_REMOVED")) {
                        Logger.d(TAG, custom_filed);
                        mMailHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                deleteMySingleFromDB();
                            }
                        });
                    } else {
                        mMailHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                alertMySingle(intent);
                            }
                        });
                    }
                } else if ("com.android.email".equals(notificationPackageName)) { //EMAIL
                    mMailHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            alertEmail(intent);
                        }
                    });
                } else if ("com.sec.android.GeoLookout".equals(notificationPackageName)) { //DISASTER
                    mMailHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            alertDisaster(intent);
                        }
                    });
                }
            } else if (intent.getAction().equals("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM")) { // ACTION_CHECK_NOTIFICATION_ITEM
                final String notificationPackageName = intent.getStringExtra(KEY_NOTIFICATION_PACKAGE_NAME);

                Logger.d(TAG, "ServicePackages.ACTION_CHECK_NOTIFICATION_ITEM : package_name :" + notificationPackageName);

                if ("com.sds.mobiledesk".equals(notificationPackageName)) {
                    mMailHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncMySingleToWingtip(intent);
                        }
                    });
                } else if ("com.sec.android.GeoLookout".equals(notificationPackageName)) {
                    mMailHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncDiasaterToWingtip(intent);
                        }
                    });
                }
            } else {
                Logger.d(TAG, "other");
            }
        }
    }
}
