/*
 * Forwards new messages from the com.sec.chaton app to the connected Wingtip device. onCreate
 * registers one receiver for push, read and package-added broadcasts, starts a background
 * HandlerThread, and registers with NotificationAPI when the package is installed. Push broadcasts
 * are posted to that thread, where sendMessageToWingtip reads the message through NotificationAPI
 * and translate stores it, builds a payload and sends it through NotificationController, or queues
 * it in the wait-to-send table. The static ChatON.isChatONLite flag, set from the installed
 * version code, picks the payload format, and onDestroy undoes what onCreate set up.
 */
package com.samsung.android.wms.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import com.samsung.android.wms.data.ChatON;
import com.samsung.android.wms.data.EMail;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.dataprotocol.NotificationChatONProtocol;
import com.samsung.android.wms.dataprotocol.NotificationGeneralProtocol;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.util.Logger;
import com.sec.chaton.clientapi.NotificationAPI;
import com.sec.chaton.clientapi.exception.NotActivatedClientAPIException;
import com.sec.chaton.clientapi.exception.NotAvailableClientAPIException;

import java.lang.ref.WeakReference;

/**
 * Of the IAppAdapter callbacks, only onCreate and onDestroy do work; onCreate must run first
 * because it creates the receiver, the handler and the context reference the rest of the class
 * uses.
 */
public class ChatONAdapter implements IAppAdapter {

    private final static String ACTION_CHATON_PUSH_RECEIVED = "com.sec.chaton.chat.PUSH_RECEIVED";
    private final static String ACTION_CHATON_MESSAGE_IS_READ = "com.sec.chaton.chat.MESSAGE_IS_READ";
    private final static String DATASCHEME = "com.samsung.android.wms";
    public static final String TAG = "[WINGTIP_NOTI]" + ChatONAdapter.class.getSimpleName();
    /**
     * Null when the no-argument constructor is used; onCreate hands it to the receiver as it
     * stands.
     */
    private IDataSender mDataSender;
    /**
     * Held weakly so the adapter does not keep the context alive; isInstalledPackage and translate
     * check get() for null before using it.
     */
    private WeakReference<Context> mContextRef;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Bound to the looper of the thread started in onCreate, so posted push and read work runs one
     * item at a time off the thread that delivers broadcasts; null until onCreate runs.
     */
    private Handler mChatOnHandler;
    /**
     * Version-code threshold: an installed versionCode at or above it sets ChatON.isChatONLite to
     * true, anything below sets it to false (305701999 gives false, 305702000 gives true).
     */
    private final int ChatONLiteVersion = 305702000;

    public ChatONAdapter(IDataSender dataSender) {
        mDataSender = dataSender;
    }

    public ChatONAdapter() {
    }

    @Override
    public void onCreate(Context context) {
        // One filter carries all three actions and both schemes, so a broadcast matches when its
        // action is any of the three and its scheme is either one; onReceive then sorts the
        // broadcasts by action.
        IntentFilter filter = new IntentFilter();
        mBroadcastReceiver = new ChatONBR(mDataSender);
        mContextRef = new WeakReference<Context>(context);
        filter.addAction(ACTION_CHATON_PUSH_RECEIVED);
        filter.addDataScheme(DATASCHEME);
        filter.addAction(ACTION_CHATON_MESSAGE_IS_READ);
        filter.addDataScheme(DATASCHEME);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(mBroadcastReceiver, filter);

        // The thread is named with TAG and lives until onDestroy quits its looper.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mChatOnHandler = new Handler(thread.getLooper());

        // When the package is missing now, the ACTION_PACKAGE_ADDED branch of the receiver
        // registers later, once it is installed.
        if (isInstalledPackage("com.sec.chaton")) {
            Logger.i(TAG, "chatOn is Installed.");
            registerChatOnAPI(context);
        } else {
            Logger.i(TAG, "chatOn is not Installed.");
        }
        // getPackageInfo throws NameNotFoundException when the package is not installed, which is
        // caught silently and leaves isChatONLite at whatever value it already had.
        PackageInfo pInfo = null;
        try {
            pInfo = mContextRef.get().getPackageManager().getPackageInfo("com.sec.chaton", PackageManager.GET_META_DATA);
            if (pInfo.versionCode < ChatONLiteVersion) {
                ChatON.isChatONLite = false;
            } else {
                ChatON.isChatONLite = true;
            }
            Logger.i(TAG, "ChatOn App ver : " + pInfo.versionName + " / " + pInfo.versionCode + " / "
                    + EMail.isSupportQuickReply);
        } catch (PackageManager.NameNotFoundException ex) {
        }
    }

    /**
     * Returns true only when the context is still alive and getApplicationInfo finds the package;
     * NameNotFoundException means not installed, and any other exception is printed and also
     * yields false.
     */
    private boolean isInstalledPackage(String packageName) {
        Context context = mContextRef.get();
        boolean isInstall = false;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isInstall;
    }

    /**
     * Static so ChatONBroadcastReceiver can call it without an adapter instance. A null context is
     * logged and ignored, and every exception from register is logged and swallowed, so the caller
     * never learns whether registration worked.
     */
    public static void registerChatOnAPI(Context context) {
        if (context == null) {
            Logger.i(TAG, "context is null");
            return;
        }
        try {
            NotificationAPI.register(context, DATASCHEME, "11111111");
        } catch (NotAvailableClientAPIException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (SecurityException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Mirror of registerChatOnAPI for the same DATASCHEME, with the same null handling and the
     * same logged-and-swallowed exceptions.
     */
    public static void deregisterChatOnAPI(Context context) {
        if (context == null) {
            Logger.i(TAG, "context is null");
            return;
        }
        try {
            NotificationAPI.deregister(context, DATASCHEME);
        } catch (NotAvailableClientAPIException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (SecurityException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Deregisters from the API, then unregisters the receiver and nulls it so a second call skips
     * unregisterReceiver, then quits the looper, which discards any posted work still waiting to
     * run.
     */
    @Override
    public void onDestroy(Context context) {
        deregisterChatOnAPI(context);
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mChatOnHandler != null) {
            mChatOnHandler.getLooper().quit();
        }
    }

    @Override
    public void onDevicePrepared(Context context) {
    }

    @Override
    public void onDeviceLost(Context context) {
    }

    /**
     * Non-static inner class, so it reads the outer mChatOnHandler and mContextRef; it must
     * therefore be created after onCreate has set them.
     */
    public class ChatONBR extends BroadcastReceiver {
        private final IDataSender mDataSender;

        public ChatONBR(IDataSender sender) {
            mDataSender = sender;
        }

        /**
         * Runs on the thread that delivers broadcasts: push and read handling is posted to the
         * handler thread, while package-added is handled inline. Intents with any other action,
         * and null intents, are only logged.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && intent.getAction().equals(ACTION_CHATON_PUSH_RECEIVED)) {
                mChatOnHandler.post(new Runnable() {
                    public void run() {
                        sendMessageToWingtip(context, intent);
                    }
                });
            } else if (intent != null && intent.getAction().equals(ACTION_CHATON_MESSAGE_IS_READ)) {
                mChatOnHandler.post(new Runnable() {
                    public void run() {
                        syncDataToWingtip(intent);
                    }
                });
            } else if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                Logger.w(TAG, "ACTION_PACKAGE_ADDED");
                // For a package: URI the scheme-specific part is the package name; only
                // com.sec.chaton is acted on, compared ignoring case.
                final String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName != null && packageName.equalsIgnoreCase("com.sec.chaton")) {
                    Logger.w(TAG, "ACTION_PACKAGE_ADDED thie is ChatON");
                    registerChatOnAPI(context);
                    // Repeats the version check from onCreate so isChatONLite matches the version
                    // that was just installed.
                    PackageInfo pInfo = null;
                    try {
                        pInfo = mContextRef.get().getPackageManager().getPackageInfo("com.sec.chaton", PackageManager.GET_META_DATA);
                        if (pInfo.versionCode < ChatONLiteVersion) {
                            ChatON.isChatONLite = false;
                        } else {
                            ChatON.isChatONLite = true;
                        }
                        Logger.i(TAG, "ChatOn App ver : " + pInfo.versionName + " / " + pInfo.versionCode + " / "
                                + EMail.isSupportQuickReply);
                    } catch (PackageManager.NameNotFoundException ex) {
                    }
                }
            } else {
                Logger.w(TAG, "another action");
            }
        }

        /**
         * Logs the fields, and when notifications for com.sec.chaton are enabled, stores the
         * message, derives a notification index, builds the payload and then either sends it now
         * or queues it. It returns early when the context has been collected.
         */
        private void translate(long received_time, String sender_name, String message, String chatroom_title, String sender_id,
                String inbox_no, long messageID, String participant_count, boolean isVibration) {

            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }
            Logger.v(TAG, "translate()");
            Logger.v(TAG, "=================================================================");
            Logger.v(TAG, "Message Time :           " + received_time);
            Logger.v(TAG, "Sender :                 " + (sender_name != null ? sender_name : "NULL"));
            Logger.v(TAG, "Message :                " + (message != null ? message : "NULL"));
            Logger.v(TAG, "Room Name :              " + (chatroom_title != null ? chatroom_title : "NULL"));
            Logger.v(TAG, "Sender ID :              " + (sender_id != null ? sender_id : "NULL"));
            Logger.v(TAG, "Inbox No. :              " + (inbox_no != null ? inbox_no : "NULL"));
            Logger.v(TAG, "Message ID :             " + messageID);
            Logger.v(TAG, "isVibration :             " + isVibration);
            Logger.v(TAG, "Participant Count :      "
                    + (participant_count != null ? participant_count : "NULL"));
            Logger.v(TAG, "=================================================================");

            if (NotificationController.getInstance().getNotificationEnableOtherApps("com.sec.chaton")) {
                // putChatONData stores the row with state SYNC_SENT and returns its row id. For
                // example, row 42 becomes 42 * 100 + 6 = 4206, since NOTI_CHATON_ID has ordinal 6.
                long index = NotificationSyncDBManager.getInstance(mContextRef.get()).putChatONData(sender_name, message,
                        chatroom_title, sender_id, inbox_no, messageID,
                        participant_count, NotificationDataBase.SYNC_SENT);
                // Row id in the upper digits, notification type in the last two
                index = index * NotificationDataBase.NotiIDCount
                        + NotificationDataBase.NotiID.NOTI_CHATON_ID.ordinal();

                String packageName = "com.sec.chaton";
                String pkgLabel = packageName;
                // If the label lookup throws NameNotFoundException, pkgLabel stays the package
                // name.
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    pkgLabel = (String) packageManager.getApplicationLabel(appInfo);
                } catch (PackageManager.NameNotFoundException ee) {
                }
                byte[] data = null;
                // The lite format is the general protocol carrying package name, label, sender and
                // message, with two empty strings; it omits the room title. The other format is
                // the ChatON protocol, which carries sender, message and room title.
                if (ChatON.isChatONLite) {
                    NotificationGeneralProtocol chatONNotificationProtocol = new NotificationGeneralProtocol(index,
                            packageName, pkgLabel, sender_name, "", "", message, true, received_time);
                    chatONNotificationProtocol.createGeneralProtocol();
                    data = chatONNotificationProtocol.getByteArray();
                } else {
                    NotificationChatONProtocol chatONNotificationProtocol = new NotificationChatONProtocol(index,
                            sender_name, message, chatroom_title, received_time);
                    chatONNotificationProtocol.createChatONProtocol();
                    data = chatONNotificationProtocol.getByteArray();
                }

                // Sends now only when a device is connected and the limit is not reached;
                // otherwise the message is queued and the send is skipped.
                if (NotificationController.getInstance().isConnected()
                        && !NotificationController.getInstance().isLimit()) {
                    // A blocked state does not stop the send: it passes bForceDirectCall as true
                    // to sendNotification.
                    boolean bForceDirectCall = false;
                    if (NotificationController.getInstance().isNotiBlocked(context)) {
                        bForceDirectCall = true;
                        Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                    }
                    // A message without vibration is sent between LIMITATION_START and
                    // LIMITATION_END sync events; the end event goes out whether or not the send
                    // succeeded.
                    if (!isVibration) {
                        NotificationController.getInstance().sendSyncEventToWingtip(
                                AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_START);
                        Logger.v(TAG, "no Vibrate");
                    }
                    if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, data,
                            bForceDirectCall)) {
                        Logger.v(TAG, "ChatOn Data Send to Wingtip Succeed");
                    } else {
                        Logger.e(TAG, "ChatOn Data Send to Wingtip failed");
                    }

                    if (!isVibration) {
                        NotificationController.getInstance().sendSyncEventToWingtip(
                                AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_END);
                    }
                    Logger.w(TAG, "ChatON Data Send to Wingtip index : " + index);
                } else {
                    // Queues the encoded index under the "CHATON" tag with the vibration flag
                    // stored as the text "true" or "false", so the message can be rebuilt and sent
                    // later.
                    NotificationSyncDBManager.getInstance(mContextRef.get()).putWAITTOSEND(index, "CHATON",
                            sender_name, "", chatroom_title, message, received_time,
                            String.valueOf(isVibration));
                }
            } else {
                Logger.w(TAG, "ChatON Notification Disabled");
            }
        }

        /**
         * Forwards the broadcast's inbox_no extra, null if absent, to NotificationController.
         */
        private void syncDataToWingtip(Intent intent) {
            String inboxNo = intent.getStringExtra("inbox_no");
            NotificationController.getInstance().sendSyncToChatON(inboxNo);
        }

        /**
         * Reads message_id, defaulting to -1, and inbox_no from the push intent, then looks up the
         * full message through NotificationAPI. Only the cursor's first row is read, and the
         * cursor is closed in finally. A null cursor, or any exception from the lookup or the
         * reads, is logged and no notification is sent.
         */
        private void sendMessageToWingtip(Context context, Intent intent) {
            String sender_name = null;
            String chatroom_title = null;
            String inbox_no = null;
            String sender_id = null;
            String message = null;
            String participant_count = null;
            String is_enable_noti = "Y";
            Boolean isVibration = true;
            long received_time = -1L;
            long messageID = intent.getLongExtra("message_id", -1L);

            inbox_no = intent.getStringExtra("inbox_no");
            sender_id = intent.getStringExtra("sender_id");
            Logger.w(TAG, "ACTION_CHATON_MESSAGE_IS_READ : MessagID : " + messageID + " inbox_no : " + inbox_no);

            try {
                Cursor cur = NotificationAPI.getNotiInfo(context, inbox_no, messageID);

                if (cur != null) {
                    try {
                    cur.moveToNext();
                    sender_name = cur.getString(cur.getColumnIndex("sender_name"));
                    message = cur.getString(cur.getColumnIndex("message"));
                    chatroom_title = cur.getString(cur.getColumnIndex("chatroom_title"));
                    participant_count = cur.getString(cur.getColumnIndex("participant_count"));
                    received_time = cur.getLong(cur.getColumnIndex("received_time"));

                    // Older ChatON versions lack this column
                    try {
                        // When the column is absent, getColumnIndex gives -1, the read throws and
                        // is caught, and is_enable_noti keeps its default "Y", which means
                        // vibration stays on.
                        is_enable_noti = cur.getString(cur.getColumnIndex("is_enable_noti"));
                    } catch (Exception e) {
                        Logger.w(TAG, "NotificationAPI.IS_ENABLE_NOTI Exception(cause chaton is old version");
                    }

                    isVibration = true;

                    // Vibration is on only for exactly "Y"; any other value, such as "N", turns it
                    // off.
                    if (is_enable_noti.equals("Y")) {
                        isVibration = true;
                        Logger.w(TAG, "isEnableNoti.equals(Y)");
                    } else {
                        isVibration = false;
                        Logger.w(TAG, "isEnableNoti.equals(N)");
                    }

                    // A negative time, whether the -1 default or a negative stored value, is
                    // replaced by the current time.
                    if (received_time < 0) {
                        received_time = System.currentTimeMillis();
                    }

                    translate(received_time, sender_name, message, chatroom_title, sender_id, inbox_no,
                            messageID, participant_count, isVibration);
                    Logger.w(TAG, "Recevied ChatON Message : " + sender_name + " , " + message + " , "
                            + chatroom_title + " , " + sender_id + " , " + inbox_no + " , "
                            + messageID + " , " + participant_count);
                    } finally {
                        cur.close();
                    }
                }
            } catch (NotActivatedClientAPIException e) {
                Logger.w(TAG, "NotActivatedClientAPIException");
            } catch (NotAvailableClientAPIException e) {
                Logger.w(TAG, e.getMessage(), e);
            } catch (SecurityException e) {
                Logger.w(TAG, e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e.getMessage(), e);
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
    }
}
