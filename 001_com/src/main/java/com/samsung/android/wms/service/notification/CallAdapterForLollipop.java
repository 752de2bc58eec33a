/*
 * Turns phone call events into notifications for a connected wearable: incoming-call alerts,
 * call-end signals and unread missed calls. onCreate must run first. It registers a caller-name
 * broadcast receiver, one PhoneStateListener per SIM slot and a call-log ContentObserver whose
 * work runs on a private HandlerThread, then pushes the unread missed calls already in the log.
 * The listeners share the bCalling flag, callIndex and messageTime with the receiver, so a ringing
 * call can be announced once by number and again when a caller name arrives. Alerts funnel through
 * translate, which checks NotificationController settings before sending; missed calls are also
 * recorded through NotificationSyncDBManager so that later log changes can be synced as read.
 */
package com.samsung.android.wms.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.samsung.android.telephony.MultiSimManager;
import com.samsung.android.wms.data.IncomingPhoneNumber;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractDataProtocol;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType;
import com.samsung.android.wms.dataprotocol.NotificationCallProtocol;
import com.samsung.android.wms.dataprotocol.NotificationSyncProtocol;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.notification.NotificationDataBase.NotiID;
import com.samsung.android.wms.util.ContactInfo;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.MethodReflector;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Implements IAppAdapter; block and unblock have no effect here, and the device prepared and lost
 * hooks are empty.
 */
public class CallAdapterForLollipop implements IAppAdapter {
    private static final String TAG = "[WINGTIP_NOTI]" + CallAdapterForLollipop.class.getSimpleName();
    private final IDataSender mDataSender;
    private WeakReference<Context> mContextRef;
    /**
     * True from a confirmed ringing state until the call is answered (OFFHOOK), goes idle, or the
     * ringing handler throws. It is shared by both SIM listeners and the caller-name receiver, and
     * it decides whether IDLE triggers the missed-call lookup.
     */
    private boolean bCalling;

    /**
     * Obtained by reflection in onCreate; it stays null if that fails and is only used to log the
     * call state while ringing.
     */
    ITelephony mTelephony;
    /**
     * Time of the current ringing event, set by the ringing handler and reused by CallBR so that a
     * name update carries the same timestamp as the first alert.
     */
    long messageTime;
    TelephonyManager telephony;
    /**
     * Result of the vendor isVideoCall probe for the current ringing call; translate receives its
     * inverse as the voice-call flag.
     */
    private boolean isVideoCall;

    /**
     * Receives the caller-name broadcast that the ringing handler requests with GET_CALLER_NAME,
     * and resends the incoming-call alert with that name.
     */
    private class CallBR extends BroadcastReceiver {

        public CallBR(IDataSender mDataSender) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the incoming extra supplies the name; active and background are read just for
            // the log line.
            String incomingCall = intent.getStringExtra("incoming");
            String activeCall = intent.getStringExtra("active");
            String backgroundCall = intent.getStringExtra("background");
            Logger.i(TAG, "CNAP : incoming : " + incomingCall + " / activeCAll : " + activeCall + " / backgroundCall : " + backgroundCall);
            String sender = "";
            if (incomingCall != null && !incomingCall.equals("")) {
                sender = incomingCall;
            }

            // Sends only while a ringing call is still pending and a non-empty name came back. It
            // reuses callIndex, the stored number and messageTime from the ringing handler, so
            // this second alert carries the same index and time as the first one.
            if (bCalling && !sender.equals("")) {
                String phonenumber = IncomingPhoneNumber.incomingPhoneNumber;
                translate(AbstractNotificationProtocol.EDataType.DATA_TYPE_INCOMING_CALL, callIndex, sender, phonenumber, 0, messageTime, isVideoCall ? false : true);
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Index of the current incoming call, set to the wall-clock time in milliseconds when ringing
     * is confirmed; zero until the first call rings.
     */
    private long callIndex;

    public CallAdapterForLollipop(IDataSender dataSender) {
        super();
        mDataSender = dataSender;
    }

    @Override
    public void onCreate(Context context) {
        bCalling = false;
        mContextRef = new WeakReference<Context>(context);
        mBroadcastReceiver = new CallBR(mDataSender);
        mContextRef = new WeakReference<Context>(context);
        // Registers for the caller-name reply before any listener can send the request for it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.phone.CALLER_NAME");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(mBroadcastReceiver, filter);


        callIndex = 0;

        // Listener for the default subscription; slot 0 is what it records in
        // IncomingPhoneNumber.incomingSlotId when it sees a ringing call.
        mPhoneStateListener = new MyPhoneStateListener(0);
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


        // On multi-SIM devices a second listener watches slot 1 through a TelephonyManager bound
        // to that slot's subscription. Both the listener and that manager are kept so onDestroy
        // can stop them.
        if (MultiSimManager.getSimSlotCount() > 1) {
            Logger.i(TAG, "isSupportMultisim : " + MultiSimManager.getSimSlotCount());

            MyPhoneStateListener mPhoneStateListener_SIM_1 = new MyPhoneStateListener(1);
            TelephonyManager telephonySim1 = telephony.createForSubscriptionId(SubscriptionManager.getSubscriptionId(1));
            telephonySim1.listen(mPhoneStateListener_SIM_1, PhoneStateListener.LISTEN_SERVICE_STATE);
            telephonySim1.listen(mPhoneStateListener_SIM_1, PhoneStateListener.LISTEN_CALL_STATE);
            mPhoneStateListenerSim1 = mPhoneStateListener_SIM_1;
            mTelephonySim1 = telephonySim1;
        }

        // Fetches the hidden ITelephony binder by reflection on the TelephonyManager's runtime
        // class; any failure is only logged and leaves mTelephony null.
        try {
            Class c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            mTelephony = (ITelephony) m.invoke(telephony);
        } catch (ClassNotFoundException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Logger.w(TAG, e.getMessage(), e);
        }

        // Call-log changes are handled on this worker thread, so the queries in checkContentInfo
        // run off the thread that delivers observer callbacks. The observer is registered only
        // after the handler exists.
        final HandlerThread workerThread = new HandlerThread(TAG);
        workerThread.start();
        mWorkerThread = workerThread;
        mContextHandler = new Handler(workerThread.getLooper());
        mContextRef.get().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mObserver);

        isVideoCall = false;

        // loadInitialData runs on the calling thread, so onCreate returns only after the call-log
        // query and its sends are done.
        loadInitialData(); // send the unread missed calls already in the call log
    }

    /**
     * Handler on the worker thread; onDestroy sets it to null, after which observer callbacks post
     * nothing.
     */
    Handler mContextHandler;
    private MyPhoneStateListener mPhoneStateListener;
    private MyPhoneStateListener mPhoneStateListenerSim1;
    private TelephonyManager mTelephonySim1;
    private HandlerThread mWorkerThread;
    /**
     * Built with a Handler for the thread that constructs this adapter, so that thread needs a
     * Looper. Each change only posts checkContentInfo to the worker thread.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mContextHandler != null) {
                mContextHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkContentInfo();
                    }

                });
            }
        }
    };

    /**
     * Lets NotificationSyncDBManager reconcile its MISSED_CALL records with the changed log. Then,
     * once the call log holds no unread missed call, it tells the wearable which stored missed
     * calls are now read.
     */
    private void checkContentInfo() {
        Logger.i(TAG, "checkContentInfo()");
        NotificationSyncDBManager.getInstance(mContextRef.get()).checkModifiedContentInfo("MISSED_CALL");
        Logger.i(TAG, "clear Callog()");
        if (!hasMissedCall()) {
            syncMissedCallToWingtip();
        }
    }

    /**
     * Falls back to the passed context when the weak reference is gone. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and that exception is logged
     * and ignored.
     */
    @Override
    public void onDestroy(Context context) {
        Context ctx = mContextRef != null ? mContextRef.get() : null;
        if (ctx == null) {
            ctx = context;
        }
        if (ctx != null) {
            if (mBroadcastReceiver != null) {
                try {
                    ctx.unregisterReceiver(mBroadcastReceiver);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getMessage(), e);
                }
                mBroadcastReceiver = null;
            }
            ctx.getContentResolver().unregisterContentObserver(mObserver);
        }
        // LISTEN_NONE detaches each listener from the TelephonyManager it was registered on.
        if (telephony != null && mPhoneStateListener != null) {
            telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
        if (mTelephonySim1 != null && mPhoneStateListenerSim1 != null) {
            mTelephonySim1.listen(mPhoneStateListenerSim1, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListenerSim1 = null;
            mTelephonySim1 = null;
        }
        // The handler is nulled before quitSafely, so the observer stops posting, while tasks
        // already queued before the quit may still finish.
        mContextHandler = null;
        if (mWorkerThread != null) {
            mWorkerThread.quitSafely();
            mWorkerThread = null;
        }
    }

    /* block / unblock - function in CallAdapter is no effect */
    public void block(String appName) {
    }

    public boolean unblock(String appName) {
        return true;
    }

    @Override
    public void onDevicePrepared(Context context) {}

    @Override
    public void onDeviceLost(Context context) {}

    /**
     * Sends one call event to the wearable according to eType: incoming calls and call ends go to
     * CALL_APP, missed calls to NOTIFICATION, and any other type is ignored. msgId is only logged.
     * Returns early if the context has been collected.
     */
    private void translate(EDataType eType, long index, String sender, String number, int msgId, long msgTime, boolean isVoiceCall) {
        Context mContext = mContextRef.get();

        if (mContext == null) {
            Logger.e(TAG, "context == null");
            return;
        }
        Logger.v(TAG, "translate()");
        Logger.v(TAG, "=================================================================");
        Logger.v(TAG, "EDataType :              " + eType);
        Logger.v(TAG, "Index :                  " + index);
        Logger.v(TAG, "Sender :                 " + (sender != null ? sender : "NULL"));
        Logger.v(TAG, "Number :                 " + (number != null ? number : "NULL"));
        Logger.v(TAG, "Message ID :             " + msgId);
        Logger.v(TAG, "Message Time :           " + msgTime);
        Logger.v(TAG, "Is Voice Call :          " + (isVoiceCall ? "TRUE" : "FALSE"));
        Logger.v(TAG, "=================================================================");

        // Incoming calls need the incoming-call setting on. They are dropped entirely, not queued,
        // when NotificationController reports incoming calls blocked.
        if (eType == EDataType.DATA_TYPE_INCOMING_CALL) {
            if (NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_INCOMING_CALL)) {
                NotificationCallProtocol callNotificationProtocol = new NotificationCallProtocol(index, sender, number, msgTime);
                callNotificationProtocol.createIncomingCallProtocol(isVoiceCall);

                boolean isBlocking = false;

                if (NotificationController.getInstance().isIncomingCallBlocked(mContext)) {
                    Logger.d(TAG, "isIncomingCallBlocked() == true");
                    isBlocking = true;
                }

                if(!isBlocking) {
                    // The third argument is false here, while the missed-call branch passes true
                    // when it sends a notification silently.
                    if (NotificationController.getInstance().sendNotification(WingtipApp.CALL_APP, callNotificationProtocol.getByteArray(), false)) {
                        Logger.v(TAG, "Call(Incoming_call) Data Send to Wingtip Succeed");
                    } else {
                        Logger.e(TAG, "Call(Incoming_call) Data Send to Wingtip failed");
                    }
                } else {
                    Logger.d(TAG, "isIncomingCallBlocked() == true, --> Skip this Noti.");
                }


            } else {
                Logger.v(TAG, "Call(Incoming_call) Notification Disabled");
            }
        } else if (eType == EDataType.DATA_TYPE_MISSED_CALL) {
            if (NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_MISSED_CALL)) {
                // Missed calls are sent only while connected and not limited. Otherwise they are
                // saved with putWAITTOSEND under the same index, which syncMissedCallToWingtip
                // later checks with getReadWAITTOSEND.
                if (NotificationController.getInstance().isConnected() && !NotificationController.getInstance().isLimit()) {
                    boolean isBlocking = false;
                    NotificationCallProtocol callNotificationProtocol = new NotificationCallProtocol(index, sender, number, msgTime);
                    callNotificationProtocol.createMissedCallProtocol();

                    // A blocked state does not drop a missed call; it is still sent, with the
                    // silent flag set to true.
                    if (NotificationController.getInstance().isNotiBlocked(mContext)) {
                        Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                        isBlocking = true;
                    }

                    if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, callNotificationProtocol.getByteArray(), isBlocking)) {
                        Logger.v(TAG, "MissedCall Data Send to Wingtip Succeed");
                    } else {
                        Logger.e(TAG, "MissedCall Data Send to Wingtip failed");
                    }

                    Logger.i(TAG, "MissedCall send to Wingtip;  index : " + index + " value(number) : " + number + " sender : " + sender);
                } else {
                    Logger.v(TAG, "Call(MISSED_CALL) Notification Disabled1");
                    NotificationSyncDBManager.getInstance(mContextRef.get()).putWAITTOSEND(index, "", sender, number, "", "", msgTime, "");
                }

            } else {
                Logger.v(TAG, "Call(MISSED_CALL) Notification Disabled2");
            }
        } else if (eType == EDataType.DATA_TYPE_NOTI_END) {
            // Call-end uses the incoming-call setting and goes straight through mDataSender
            // without the blocking checks, so an end event is sent whenever incoming-call
            // notifications are on.
            if (NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_INCOMING_CALL)) {
                NotificationCallProtocol callNotificationProtocol = new NotificationCallProtocol(index, sender, number, msgTime);
                callNotificationProtocol.createCallEndProtocol();
                mDataSender.send(WingtipApp.CALL_APP, callNotificationProtocol.getByteArray());
                Logger.v(TAG, "Call(CALL_END) Data Send to Wingtip");
            } else {
                Logger.v(TAG, "Call(CALL_END) Notification Disabled");
            }
        }
    }

    /**
     * One instance per SIM slot; mSlotId only tags which slot rang. For each call, RINGING sends
     * the alert and sets bCalling. OFFHOOK (answered) clears the flag and sends a call end. IDLE
     * with the flag still set means the call ended unanswered, so checkMissedCall runs. An
     * answered call never reaches checkMissedCall, because bCalling is already false by IDLE.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        int mSlotId = 0;
        /**
         * The platform's listener no longer takes a SIM slot (its Integer form is a subscription
         * id, refused for newer targets); the slot's subscription is chosen by the TelephonyManager
         * it listens on.
         */
        MyPhoneStateListener(int simSlotId) {
            super();
            mSlotId = simSlotId;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            long messageTime;

            // A null number ends handling for every state, so such updates neither start nor end a
            // call.
            if (incomingNumber == null) {
                return;
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (bCalling) {
                        Logger.d(TAG, "MyPhoneStateListener CALL_STATE_IDLE");
                        bCalling = false;
                        checkMissedCall();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (bCalling) {
                        bCalling = false;
                    Logger.d(TAG, "MyPhoneStateListener (CALL_STATE_OFFHOOK) :" + incomingNumber);
                    messageTime = System.currentTimeMillis();
                    translate(EDataType.DATA_TYPE_NOTI_END, callIndex, "", "", 0, messageTime, false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // A Restricted number is treated like an unknown one and becomes empty, which
                    // later yields an empty sender.
                    if (incomingNumber != null && incomingNumber.equalsIgnoreCase("Restricted")) {
                        incomingNumber = "";
                    }
                    if (mTelephony != null) {
                        try {
                            Logger.i(TAG, "mTelephony  is not null /  " + mTelephony.getCallState());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.i(TAG, "mTelephony  is null");
                    }

                    try {
                        // ITelephony.isRinging is gone from the platform; the public call state tells the same.
                        if (telephony.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                            // The ringing time doubles as the call's index and is shared with
                            // CallBR and the OFFHOOK end event; ringing at time T ms gives index T
                            // for both the alert and its end.
                            callIndex = System.currentTimeMillis();
                            // Asks the phone app for the caller name. The answer arrives as
                            // CALLER_NAME in CallBR, which acts only while bCalling is true;
                            // bCalling is set a few lines below.
                            Intent intent = new Intent();
                            intent.setAction("com.android.phone.GET_CALLER_NAME");
                            mContextRef.get().sendBroadcast(intent);
                            Logger.d(TAG, "sendBroadcast com.android.phone.GET_CALLER_NAME");

                            // The number and slot are published in IncomingPhoneNumber, where
                            // CallBR reads the number back.
                            IncomingPhoneNumber.incomingPhoneNumber = incomingNumber;
                            IncomingPhoneNumber.incomingSlotId = mSlotId;
                            bCalling = true;
                            Logger.d(TAG, "MyPhoneStateListener (CALL_STATE_RINGING) :" + incomingNumber + " SimSlot : " + mSlotId);

                            String sender;
                            // Empty and anonymous numbers get no contact lookup; both the sender
                            // and the stored number become empty.
                            if (incomingNumber.equals("") || incomingNumber.equals("anonymous")) {
                                sender = "";
                                incomingNumber = "";
                                IncomingPhoneNumber.incomingPhoneNumber = incomingNumber;
                            } else {
                                sender = ContactInfo.getCallerNameFromContact(mContextRef.get(), incomingNumber);
                            }
                            CallAdapterForLollipop.this.messageTime = System.currentTimeMillis();
                            // A vendor member: false where the platform lacks it.
                            isVideoCall = Boolean.TRUE.equals(MethodReflector.invoke(telephony,
                                    MethodReflector.getMethod(TelephonyManager.class, "isVideoCall")));
                            // This first alert carries the contact name or an empty one; CallBR
                            // may follow with a caller-name version under the same index.
                            translate(EDataType.DATA_TYPE_INCOMING_CALL, callIndex, sender, incomingNumber, 0, CallAdapterForLollipop.this.messageTime, isVideoCall ? false : true);
                        }
                    } catch (Exception e) {
                        // Any failure, including a collected context, cancels the pending call, so
                        // IDLE will not run the missed-call lookup.
                        e.printStackTrace();
                        bCalling = false;
                    }
                    Logger.i(TAG, "isVideoCall() : " + isVideoCall);
                    break;
                default:
                    Logger.d(TAG, "other state");
                    break;
            }
        }
    }

    /**
     * Runs when an unanswered call goes idle. It sends a call end, then reads only the newest
     * unread missed call from the log and hands it to sendMissedCallToWingtip. The two-second
     * sleep blocks whichever thread calls it.
     */
    public void checkMissedCall() {
        // Get sender and number
        long currentTime = System.currentTimeMillis();
        long messageTime;
        Logger.d(TAG, "CALL_END, From checkMissedCall()");
        messageTime = currentTime;
        // The end event is indexed by the current time, not by callIndex.
        translate(EDataType.DATA_TYPE_NOTI_END, currentTime, "", "", 0, messageTime, false);

        String sender = "";
        String number = "";
        String cnapStr = "";
        int id;
        Cursor mCallCursor = null;

        String[] strFields = {
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls._ID,
                CallLog.Calls.DATE,
                CallLog.Calls.IS_READ,
        };

        /* Sort Option */
        String strOrder = CallLog.Calls._ID + " DESC";

        // Selects unread missed calls only; with the _ID DESC order, moveToFirst below picks the
        // most recently inserted one.
        String strWhere = CallLog.Calls.TYPE + " = "
                + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.IS_READ + " = 0";

        try {
            // Waits two seconds so that the log row for the call that just ended can be written
            // before the query.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // The vendor log provider is queried with a null projection, which returns all columns
            // and makes the extra name columns readable. Other phones use the public CallLog with
            // strFields.
            if (NotificationController.getInstance().isSamsungPhone()) {
                Uri uri = Uri.parse("content://logs/historys/");
                mCallCursor = mContextRef.get().getContentResolver().query(uri, null, strWhere, null, strOrder);
            } else {
                mCallCursor = mContextRef.get().getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, strFields, strWhere, null, strOrder);
            }

            if (mCallCursor == null) {
                return;
            } else {
                if (mCallCursor.moveToFirst()) {
                    id = mCallCursor.getInt(mCallCursor.getColumnIndex(android.provider.CallLog.Calls._ID));
                    number = mCallCursor.getString(mCallCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                    messageTime = mCallCursor.getLong(mCallCursor.getColumnIndex(CallLog.Calls.DATE));
                    if (NotificationController.getInstance().isSamsungPhone()) {
                        // cnap_name is forwarded to sendMissedCallToWingtip as the fallback name.
                        cnapStr = mCallCursor.getString(mCallCursor.getColumnIndex("cnap_name"));
                        String fname = mCallCursor.getString(mCallCursor.getColumnIndex("fname"));
                        String lname = mCallCursor.getString(mCallCursor.getColumnIndex("lname"));
                        String bname = mCallCursor.getString(mCallCursor.getColumnIndex("bname"));

                        if ((fname != null && fname.length() != 0) || (lname != null && lname.length() != 0)) {
                            if (fname != null && lname == null) {
                                sender = fname;
                            } else if (fname == null && lname != null) {
                                sender = lname;
                            } else {
                                sender = fname + " " + lname;
                            }

                        } else if ((bname != null && bname.length() != 0) || (cnapStr != null && cnapStr.length() != 0)) {
                            if (bname != null) {
                                sender = bname;
                            } else {
                                sender = cnapStr;
                            }
                        }

                        Logger.d(TAG, "cnapStr : " + cnapStr + " fname : " + fname + " lname : " + lname + " bname : " + bname);
                    }

                    // Number values -1, -2 and -3 are replaced with an empty string, so no contact
                    // lookup runs for them.
                    if (number == null || number.equals("-1") || number.equals("-2") || number.equals("-3")) {
                        number = "";
                    }

                    sendMissedCallToWingtip(id, "MISSED_CALL", number, cnapStr, messageTime);
                } else {
                    Logger.d(TAG, "mCallCursor size is 0");
                }
            }
        } catch (NullPointerException e) {
            // Exceptions are only logged; the cursor is closed after the try in every case that
            // opened one.
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }

        if (mCallCursor != null) {
            mCallCursor.close();
        }
    }

    /**
     * Reports whether the public CallLog holds at least one unread missed call, whatever the phone
     * type. It returns false when the query yields no cursor or throws.
     */
    private boolean hasMissedCall() {
        boolean rvalue = false;
        Logger.d(TAG, "Call data Changed, From HasMissedCall()");

        Cursor mCallCursor = null;

        String[] strFields = {
                CallLog.Calls.TYPE,
                CallLog.Calls.IS_READ,
        };

        String strWhere = CallLog.Calls.TYPE + " = "
                + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.IS_READ + " = 0";

        try {
            mCallCursor = mContextRef.get().getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, strFields, strWhere, null, null);

            if (mCallCursor == null) {
                return false;
            } else {
                if (mCallCursor.moveToFirst()) {
                    rvalue = true;
                }
            }
        } catch (NullPointerException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }

        if (mCallCursor != null) {
            mCallCursor.close();
        }
        return rvalue;
    }

    /**
     * For each unread missed call stored by NotificationSyncDBManager, the key builds the index
     * and the value identifies the record. Each record is first given status 2 and then synced
     * under the same index that translate used; key 42 gives 4200 plus the NOTI_MISSEDCALL_ID
     * ordinal.
     */
    private void syncMissedCallToWingtip() {
        Logger.i(TAG, "syncMissedCallToWingtip");
        // 1.Get missed call record from db file
        try {
            Map<Long, Integer> unreadMissedCall = NotificationSyncDBManager.getInstance(mContextRef.get()).getUnreadMissedCallMessage();
            if (unreadMissedCall != null) {
                for (Map.Entry<Long, Integer> entry : unreadMissedCall.entrySet()) {
                    Logger.i(TAG, "callKEY : " + String.valueOf(entry.getKey()));
                    NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("MISSED_CALL", entry.getValue(), 2);

                    long index = entry.getKey() * 100L + NotiID.NOTI_MISSEDCALL_ID.ordinal();
                    // The sync goes out only when connected, with missed-call notifications on,
                    // and when getReadWAITTOSEND returns false for the index. Otherwise the record
                    // gets status 3 and the waiting entry is marked read, and status 2 is restored
                    // when that marking succeeds.
                    if (NotificationController.getInstance().isConnected() && NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_MISSED_CALL) && !NotificationSyncDBManager.getInstance(mContextRef.get()).getReadWAITTOSEND(index)) {
                        AbstractDataProtocol syncNotificationProtocol = new NotificationSyncProtocol(index);
                        ((NotificationSyncProtocol) syncNotificationProtocol).createSyncProtocol();
                        mDataSender.send(WingtipApp.NOTIFICATION, syncNotificationProtocol.getByteArray());
                        Logger.v(TAG, "MissedCall Sync Data Send to Wingtip , index : " + index);
                    } else {
                        NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("MISSED_CALL", entry.getValue(), 3);
                        boolean isRead = NotificationSyncDBManager.getInstance(mContextRef.get()).setReadWAITTOSEND(index);
                        if (isRead) {
                            NotificationSyncDBManager.getInstance(mContextRef.get()).setReadMessage("MISSED_CALL", entry.getValue(), 2);
                        }
                        Logger.v(TAG, "MissedCall Data in WAIT DB" + index);
                    }
                }
            }
        } catch (Exception e) {
            Logger.i(TAG, "Exception syncMissedCallToWingtip ");
            e.printStackTrace();
        }
    }

    /**
     * Resolves a display name, records the call with putMissedCallData and, when that returns a
     * positive index, sends it through translate; sTable is only logged.
     */
    void sendMissedCallToWingtip(int id, String sTable, String number, String cnapStr, long msgTime) {
        Logger.v(TAG, "sendMissedCallToWingtip()");
        Logger.v(TAG, "=================================================================");
        Logger.v(TAG, "Message ID :             " + id);
        Logger.v(TAG, "Table :                  " + (sTable == null ? "NULL" : sTable));
        Logger.v(TAG, "Number :                 " + (number != null ? number : "NULL"));
        Logger.v(TAG, "CNAP String :            " + (cnapStr != null ? cnapStr : "NULL"));
        Logger.v(TAG, "Message Time :           " + msgTime);
        Logger.v(TAG, "=================================================================");

        String sender = "";

        if (number != null && !number.equals("")) {
            sender = ContactInfo.getCallerNameFromContact(mContextRef.get(), number);
        }

        if (sender == null) {
            sender = "";
        }

        // The CNAP name is used when the contact lookup gives nothing or just echoes the number.
        // For example, number 5551234 with no contact and cnapStr X gives sender X.
        if (sender.equals("") || sender.equals(number)) {
            if (cnapStr != null && !cnapStr.equals("")) {
                sender = cnapStr;
            }
        }

        // The last argument 1 is passed as the record's initial status; a result of zero or less
        // means nothing is sent.
        long index = NotificationSyncDBManager.getInstance(mContextRef.get()).putMissedCallData(id, number, sender, 1);

        if (index > 0) {
            // Multiplying by 100 leaves the last two decimal digits for the notification type's
            // ordinal, so index 7 becomes 700 plus that ordinal; syncMissedCallToWingtip builds
            // the same value.
            index = index * 100L + NotiID.NOTI_MISSEDCALL_ID.ordinal();
            translate(EDataType.DATA_TYPE_MISSED_CALL, index, sender, number, id, msgTime, false);
        } else {
            Logger.i(TAG, "index < 0 : " + index);
        }
    }

    /**
     * Sends each unread missed call present at startup, oldest first by DATE. It uses the same
     * column handling as checkMissedCall but loops over all rows instead of taking only the first.
     */
    public void loadInitialData() {
        long currentTime = System.currentTimeMillis();

        int id;
        String sender = "";
        String number = "";
        String cnapStr = "";

        long messageTime;

        String[] strFields = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION,
                CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.IS_READ,
        };
        String strOrder = CallLog.Calls.DATE + " ASC";

        String strWhere = CallLog.Calls.TYPE + " = "
                + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.IS_READ + " = 0"; //status Defalut - Unread

        Cursor mCallCursor = null;
        // An empty result is only logged, exceptions are logged and swallowed, and the cursor is
        // closed after the try whenever one was opened.
        try {
            if (NotificationController.getInstance().isSamsungPhone()) {
                Uri uri = Uri.parse("content://logs/historys/");
                mCallCursor = mContextRef.get().getContentResolver().query(uri, null, strWhere, null, strOrder);
            } else {
                mCallCursor = mContextRef.get().getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, strFields, strWhere, null, strOrder);
            }

            if (mCallCursor == null) {
                return;
            } else {
                if (mCallCursor.moveToFirst()) {
                    do {
                        id = mCallCursor.getInt(mCallCursor.getColumnIndex(android.provider.CallLog.Calls._ID));
                        number = mCallCursor.getString(mCallCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                        messageTime = mCallCursor.getLong(mCallCursor.getColumnIndex(CallLog.Calls.DATE));
                        if (NotificationController.getInstance().isSamsungPhone()) {
                            cnapStr = mCallCursor.getString(mCallCursor.getColumnIndex("cnap_name"));
                            String fname = mCallCursor.getString(mCallCursor.getColumnIndex("fname"));
                            String lname = mCallCursor.getString(mCallCursor.getColumnIndex("lname"));
                            String bname = mCallCursor.getString(mCallCursor.getColumnIndex("bname"));

                            if (((fname != null && fname.length() != 0) || (lname != null && lname.length() != 0))) {
                                if (fname != null && lname == null) {
                                    sender = fname;
                                } else if (fname == null && lname != null) {
                                    sender = lname;
                                } else {
                                    sender = fname + " " + lname;
                                }
                            } else if ((bname != null && bname.length() != 0) || (cnapStr != null && cnapStr.length() != 0)) {
                                if (bname != null) {
                                    sender = bname;
                                } else {
                                    sender = cnapStr;
                                }
                            }
                            Logger.d(TAG, "cnapStr : " + cnapStr + " fname : " + fname + " lname : " + lname + " bname : " + bname);
                        }
                        // As in checkMissedCall, these number values become empty, so
                        // sendMissedCallToWingtip skips the contact lookup and can only fall back
                        // to cnapStr.
                        if (number == null || number.equals("-1") || number.equals("-2") || number.equals("-3")) {
                            number = "";
                        }

                        // Each row goes through putMissedCallData and translate separately. When
                        // the wearable is not connected, the rows end up in the wait store instead
                        // of being sent.
                        sendMissedCallToWingtip(id, "MISSED_CALL", number, cnapStr, messageTime);
                    } while (mCallCursor.moveToNext());
                } else {
                    Logger.d(TAG, "mCallCursor size is 0");
                }
            }
        } catch (NullPointerException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }

        if (mCallCursor != null) {
            mCallCursor.close();
        }
    }

}
