package com.samsung.android.wms.service.notification;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.android.mms.pdu.CharacterSets;
import com.samsung.android.wms.R;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractDataProtocol;
import com.samsung.android.wms.dataprotocol.NotificationMessageProtocol;
import com.samsung.android.wms.dataprotocol.NotificationSyncProtocol;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.util.ContactInfo;
import com.samsung.android.wms.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SMSAdapter implements IAppAdapter {
    private static final String TAG = "[WINGTIP_NOTI]" + SMSAdapter.class.getSimpleName();

    private static Uri MSG_PREFERENCE = Uri
            .parse("content://com.android.mms.csc.PreferenceProvider/key");

    private static String KEY_AUTO_RETREIVE = "pref_key_mms_auto_retrieval";

    public final static String CMAS_MESSAGE_SENDER_PRESIDENTIAL = "#CMAS#Presidential";

    public final static String CMAS_MESSAGE_SENDER = "#CMAS#CMASALL";

    public final static String CMAS_MESSAGE_SENDER_PREFIX = "#CMAS#";

    public static final String NEW_CMAS_MESSAGE_SENDER_PRESIDENTIAL = "#Emergency Alert#Presidential";

    public static final String NEW_CMAS_MESSAGE_SENDER = "#Emergency Alert#Alerts";

    public final static String NEW_CMAS_MESSAGE_SENDER_PREFIX = "#Emergency Alert#";

    public final static String CB_MESSAGE_SENDER = "CBmessages";

    public final static String WAP_PUSH_MESSAGE_SENDER = "Pushmessage";

    public static final String CMAS_MESSAGE_AMBER_SPR = "Amber Alert";

    public static final String CMAS_MESSAGE_AMBER = "AMBER Alert";

    public static final String CMAS_MESSAGE_SEVERE = "Severe Alert";

    public static final String CMAS_MESSAGE_EXTREME = "Extreme Alert";

    public static final String CMAS_MESSAGE_PRESIDENTIAL = "Presidential Alert";

    public static final String CMAS_MESSAGE_TMO_SEVERE = "Imminent severe alert";

    public static final String CMAS_MESSAGE_TMO_EXTREME = "Imminent extreme alert";

    public static final String CMAS_MESSAGE_CMASTEST = "Emergency Test Alert";

    public static final String CMAS_EXERCISE = "Exercise Alert";

    public static final String CMAS_OPERATOR_SERVICE = "Operator Specific";

    public static final String CMAS_RMT = "RMT Alert";

    public static final String CMAS_UNDEFINED = "Other Alerts";

    private final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    private final Uri MMS_INBOX = Uri.parse("content://mms/inbox");

    private final Uri WAP_INBOX = Uri.parse("content://mms-sms/wap-push-messages");

    private final Uri CMAS_URI = Uri.parse("content://sms/cmas");

    private final static String SELECTION_MMS_ADDESS = "type=137";

    private static final String[] ID_PROJECTION = {
        BaseColumns._ID
    };

    private static final String[] SMS_UNREAD_PROJECTION = {
            BaseColumns._ID,
            "protocol",
            "date"
        };

    private final IDataSender mDataSender;

    private WeakReference<Context> mContextRef;

    private ContentObserver mUnreadContentObserver;

    List<NotificationSmsInfo> unreadSmsMessage;

    List<SmsInfo> tempSyncSmsMessage;

    List<NotificationMmsInfo> unreadMmsMessage;

    List<Integer> unreadWAPMessage;

    List<Integer> tempSyncWAPMessage;

    List<Integer> tempSyncMMSMessage;

    Handler mContextHandler;

    /**
     * This field initializer runs inside the constructor, so new Handler() binds to the
     * constructing thread's Looper. That thread must have one. The callback only reposts the work
     * onto mContextHandler, and it does nothing until onCreate has created that handler.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mContextHandler != null) {
                mContextHandler.post(new Runnable() {
                    public void run() {
                        checkContactInfo();
                    }
                });
            }
        }
    };

    public SMSAdapter(IDataSender dataSender) {
        mDataSender = dataSender;
    }

    public void loadInitialData() {
    }

    @Override
    public void onCreate(Context context) {
        mContextRef = new WeakReference<Context>(context);

        unreadSmsMessage = new ArrayList<NotificationSmsInfo>();
        unreadMmsMessage = new ArrayList<NotificationMmsInfo>();
        try {
            unreadWAPMessage = NotificationSyncDBManager.getInstance(context).getUnreadMessage(
                    "WAP");
        } catch (Exception e) {
            Logger.i(TAG, "_TABLENAME_WAP DB Exception");
            unreadWAPMessage = new ArrayList<Integer>();
        }

        tempSyncSmsMessage = new ArrayList<SmsInfo>();
        tempSyncMMSMessage = new ArrayList<Integer>();
        tempSyncWAPMessage = new ArrayList<Integer>();

        // The lists must exist before either observer is registered, because their callbacks read
        // those lists.
        mUnreadContentObserver = new UnreadSMSContentObserver(new Handler(),
                context.getContentResolver());
        mContextRef.get().getContentResolver()
                .registerContentObserver(Uri.parse("content://mms-sms/inbox"), true,
                        mUnreadContentObserver);

        // A second HandlerThread with the same name is used, so contact checks run separately from
        // the unread scans in UnreadSMSContentObserver.
        HandlerThread smsThread = new HandlerThread(TAG);
        smsThread.start();
        mContextHandler = new Handler(smsThread.getLooper());
        mContextRef.get().getContentResolver()
                .registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
                        mObserver);

        // This runs the first scan directly, so messages already unread at startup are handled. It
        // must come after the lists above are allocated, because the scans use them.
        mUnreadContentObserver.onChange(false);
    }

    /**
     * Triggered by any change to contact phone data. It rechecks the stored entries of all three
     * types.
     */
    private void checkContactInfo() {
        Context context = mContextRef.get();
        if (context != null) {
            Logger.i(TAG, "checkContactInfo()");
            NotificationSyncDBManager.getInstance(context).checkModifiedContentInfo("SMS");
            NotificationSyncDBManager.getInstance(context).checkModifiedContentInfo("MMS");
            NotificationSyncDBManager.getInstance(context).checkModifiedContentInfo("MISSED_CALL");
        }
    }

    @Override
    public void onDestroy(Context context) {
        context.getContentResolver().unregisterContentObserver(mObserver);
        if (mUnreadContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(mUnreadContentObserver);
            ((UnreadSMSContentObserver) mUnreadContentObserver).mUnreadHandler.getLooper().quit();
        }
        if (mContextHandler != null) {
            mContextHandler.getLooper().quit();
            mContextHandler = null;
        }
    }

    /**
     * The part stream is read as UTF-8 and its lines are joined with no separator, because
     * readLine drops line terminators. A stream that fails or is missing gives an empty string.
     */
    private String getMmsText(Context context, String id) {
        Uri partURI = Uri.parse("content://mms/part/" + id);
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = context.getContentResolver().openInputStream(partURI);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String temp = reader.readLine();
                while (temp != null) {
                    sb.append(temp);
                    temp = reader.readLine();
                }
            }
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        Logger.i(TAG, "getMmsText() returns : " + sb.toString());
        return sb.toString();
    }

    private String getAddressNumber(Context context, int id) {
        String uriStr = MessageFormat.format("content://mms/{0}/addr", Integer.toString(id));
        Uri uriAddress = Uri.parse(uriStr);
        String name = null;
        Cursor cAdd = context.getContentResolver().query(uriAddress, null,
                SELECTION_MMS_ADDESS, null, null);
        // Returns null when the query yields no cursor or no matching row.
        if (cAdd != null) {
            if (cAdd.moveToFirst()) {
                do {
                    String number = cAdd.getString(cAdd.getColumnIndex("address"));
                    if (number != null) {
                        try {
                            // The loop keeps the last address that parses as a number once dashes
                            // are removed. A non-numeric address is kept only when nothing was
                            // found before it. For example, "010-1234" parses and wins over a
                            // plain-text sender. A number longer than 18 digits overflows long and
                            // is treated as non-numeric.
                            Long.parseLong(number.replace("-", ""));
                            name = number;
                        } catch (NumberFormatException nfe) {
                            if (name == null) {
                                name = number;
                            }
                        }
                    }
                } while (cAdd.moveToNext());
            }
            if (cAdd != null) {
                cAdd.close();
            }
            Logger.i(TAG, "getAddressNumber() returns : " + name);
            return name;
        }
        return name;
    }

    @Override
    public void onDevicePrepared(Context context) {
    }

    @Override
    public void onDeviceLost(Context context) {
    }

    private String getCmasService(Context context, String cmasSender) {
        Logger.v(TAG, "getCmasService()");
        if (context == null) {
            Logger.e(TAG, "context == null");
            return "";
        }

        String cmasService = null;
        // The Sprint-like branch returns fixed English labels, while the other branch uses
        // localized resources. In both, the checks run in order, so a sender containing
        // "Presidential" never reaches the later matches. When nothing matches, the result is
        // null; it is "" only when context is null.
        if (isSprint()) {
            if (cmasSender.contains("Presidential")) {
                cmasService = CMAS_MESSAGE_PRESIDENTIAL;
            } else if (cmasSender.contains("Extreme")) {
                cmasService = CMAS_MESSAGE_EXTREME;
            } else if (cmasSender.contains("Severe")) {
                cmasService = CMAS_MESSAGE_SEVERE;
            } else if (cmasSender.contains("Amber")) {
                // AMBER_Alert
                cmasService = CMAS_MESSAGE_AMBER_SPR;
            } else if (cmasSender.contains("CMASALL")
                    || cmasSender.contains(NEW_CMAS_MESSAGE_SENDER)) {
                cmasService = "Emergency Alert"; // Public Safety Messages
            } else if (cmasSender.contains("Test")) {
                cmasService = "Test Alert";
            }
        } else {
            if (cmasSender.contains("Presidential")) {
                cmasService = context.getString(R.string.cmas_presidential_alerts);
            } else if (cmasSender.contains("Extreme")) {
                cmasService = context.getString(R.string.cmas_extreme_alerts);
            } else if (cmasSender.contains("Severe")) {
                cmasService = context.getString(R.string.cmas_severe_alerts);
            } else if (cmasSender.contains("Amber")) {
                // AMBER_Alert
                cmasService = context.getString(R.string.cmas_amber_alerts);
            } else if (cmasSender.contains("CMASALL")
                    || cmasSender.contains(NEW_CMAS_MESSAGE_SENDER)) {
                // Public Safety Messages
                if (Environment.getReleaseCountry().equals("korea")) {
                    cmasService = context.getString(R.string.cmas_Message);
                } else {
                    cmasService = context.getString(R.string.cmas_Message_);
                }
            } else if (cmasSender.contains("Test")) {
                cmasService = "Test Alert";
            }
        }
        Logger.d(TAG, "getCmasService() returns : " + cmasService);
        return cmasService;
    }

    private String getCmasSender(Context context, String cmasSender, int msgId) {
        Logger.v(TAG, "getCmasSender()");
        if (context == null) {
            Logger.e(TAG, "context == null");
            return null;
        }

        int serviceCategory = 0;
        // Only general senders (CMASALL or the new Alerts sender) look up a service category. Any
        // other sender, or a missing or zero category, gives null, and the caller then falls back
        // to getCmasService.
        if (cmasSender.contains("CMASALL")
                || cmasSender.contains(NEW_CMAS_MESSAGE_SENDER)) {

            Cursor c = null;
            try {
                c = context.getContentResolver().query(CMAS_URI, new String[] {
                    "service_category"
                }, "sms_id=" + msgId, null, null);
                if (c != null && c.moveToFirst()) {
                    serviceCategory = c.getInt(0);
                    Logger.v(TAG, "Cmas service category is=" + serviceCategory);
                }
            } catch (Exception e) {
                Logger.e(TAG, "getCmasSender e=" + e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        if (serviceCategory > 0) {
            return getServiceCategory(serviceCategory);
        } else {
            return null;
        }
    }

    private String getServiceCategory(int serviceCategory) {
        String cmasService = null;

        // 0x1113–0x1114 map to extreme and 0x1115–0x111A map to severe; on TMB builds both use
        // their own labels. Values outside 0x1112–0x111F give null.
        switch (serviceCategory) {
            case 0x1112:
                cmasService = CMAS_MESSAGE_PRESIDENTIAL;
                break;
            case 0x1113:
            case 0x1114:
                cmasService = isTMobile() ? CMAS_MESSAGE_TMO_EXTREME : CMAS_MESSAGE_EXTREME;
                break;
            case 0x1115:
            case 0x1116:
            case 0x1117:
            case 0x1118:
            case 0x1119:
            case 0x111A:
                cmasService = isTMobile() ? CMAS_MESSAGE_TMO_SEVERE : CMAS_MESSAGE_SEVERE;
                break;
            case 0x111B:
                cmasService = CMAS_MESSAGE_AMBER;
                break;
            case 0x111C:
                cmasService = CMAS_RMT;
                break;
            case 0x111D:
                cmasService = CMAS_EXERCISE;
                break;
            case 0x111E:
                cmasService = CMAS_OPERATOR_SERVICE;
                break;
            case 0x111F:
                cmasService = CMAS_UNDEFINED;
                break;

            default:
                break;
        }

        return cmasService;
    }

    public boolean isInstalledPackage(String packageName) {
        Logger.v(TAG, "isInstalledPackage(" + packageName + ")");
        boolean isInstalled = false;
        Context context = mContextRef.get();
        if (context == null) {
            Logger.e(TAG, "context == null");
        } else {

            PackageManager pm = context.getPackageManager();

            try {
                // A missing package gives false. Other errors are printed and also give false.
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isInstalled;
    }

    public boolean sendLicenseCMAS() {
        boolean ret = false;
        // Both checks are required: the VZW sales code and the installed CMAS package.
        String salesCode = SystemProperties.get("ro.csc.sales_code");

        if (salesCode.equals("VZW")) {
            if (isInstalledPackage("com.sec.android.app.cmas")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True only for the four sales codes below. Any other code, including an empty property, uses
     * the localized labels.
     */
    private static boolean isSprint() {
        String currentSalesCode = SystemProperties.get("ro.csc.sales_code");

        if ("SPR".equals(currentSalesCode) || "VMU".equals(currentSalesCode)
                || "XAS".equals(currentSalesCode) || "BST".equals(currentSalesCode)) {
            return true;
        }

        return false;
    }

    private static boolean isTMobile() {
        String currentSalesCode = SystemProperties.get("ro.csc.sales_code");

        if ("TMB".equals(currentSalesCode)) {
            return true;
        }

        return false;
    }

    /**
     * A null or empty address is never treated as CMAS.
     */
    public static boolean isCmasPrefix(String body) {
        if (!TextUtils.isEmpty(body) && (body.startsWith(CMAS_MESSAGE_SENDER_PREFIX)
                || body.startsWith(NEW_CMAS_MESSAGE_SENDER_PREFIX))) {
            return true;
        }
        return false;
    }

    /**
     * A null result means the preference is auto-retrieve on. Otherwise only Boolean.TRUE counts
     * as on.
     */
    public static boolean getAutoRetreive(Context context) {
        Object result = getValue(context, KEY_AUTO_RETREIVE, "BOOLEAN", true);
        if (result == null) {
            Logger.v(TAG, "getAutoRetreive(): result == null, return false");
            result = true;
        } else {
            result = result.equals(true);
        }
        return (Boolean) result;
    }

    public static Object getValue(Context context, String key, String returnType,
            Object defaultValue) {

        ContentResolver resolver = context.getContentResolver();
        String preKey = null;
        Object returnValue = defaultValue;

        Cursor cursor = null;

        try {
            // This provider takes the return type as the selection and the key as its single
            // argument. Column 0 holds the value and column 1 the key name, which is used only in
            // the log line.
            cursor = resolver.query(MSG_PREFERENCE, null, returnType, new String[] {
                key
            }, null);

            if (cursor != null && cursor.moveToFirst()) {

                if ("STRING".equalsIgnoreCase(returnType)) {

                    returnValue = cursor.getString(0);

                } else if ("INT".equalsIgnoreCase(returnType)) {

                    returnValue = cursor.getInt(0);

                } else if ("BOOLEAN".equalsIgnoreCase(returnType)) {

                    // For BOOLEAN, only a stored 1 is true; any other integer is false.
                    int data = cursor.getInt(0);

                    if (1 == data) {

                        returnValue = true;

                    } else {

                        returnValue = false;

                    }

                } else if ("LONG".equalsIgnoreCase(returnType)) {

                    returnValue = cursor.getLong(0);

                }
                preKey = cursor.getString(1);

            }
        } catch (Exception e) {
            Logger.v(TAG, "It doesn't support PreferenceProvider");
            returnValue = defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.v(TAG, preKey + " = " + returnValue);
        return returnValue;
    }

    public class EncodedStringValue {

        private final int mCharacterSet;

        private final byte[] mData;

        public EncodedStringValue(int charset, byte[] data) {
            // The bytes are copied, so later changes to the caller's array do not affect this
            // value.
            if (data == null) {
                throw new NullPointerException("EncodedStringValue: Text-string is null.");
            }

            mCharacterSet = charset;
            mData = new byte[data.length];
            System.arraycopy(data, 0, mData, 0, data.length);
        }

        public String getString() {
            // A charset of 0 decodes with the platform default. An unsupported charset falls back
            // to ISO-8859-1, and then to the default.
            if (mCharacterSet == 0) {
                return new String(mData);
            } else {
                try {
                    String name = CharacterSets.getMimeName(mCharacterSet);

                    return new String(mData, name);
                } catch (UnsupportedEncodingException e) {
                    try {
                        return new String(mData, "iso-8859-1");
                    } catch (UnsupportedEncodingException e2) {
                        return new String(mData);
                    }
                }
            }
        }
    }

    public static class NotificationMmsInfo {

        private final int mId;

        private final int mMessageType;

        private final int mSyncState;

        public NotificationMmsInfo(int id, int messageType, int syncState) {
            mId = id;
            mMessageType = messageType;
            mSyncState = syncState;
        }
    }

    public static class NotificationSmsInfo {

        private final int mId;

        private final int mProtocol;

        private final long mDate;

        private final int mSyncState;

        private final String mAddress;

        public NotificationSmsInfo(int id, int protocol, long date, int syncState, String address) {
            mId = id;
            mProtocol = protocol;
            mDate = date;
            mSyncState = syncState;
            mAddress = address;
        }
    }

    public static class SmsInfo {

        private final int mId;

        private final int mProtocol;

        private final long mDate;

        public SmsInfo(int id, int protocol, long date) {
            mId = id;
            mProtocol = protocol;
            mDate = date;
        }
    }

    public class UnreadSMSContentObserver extends ContentObserver {

        private final Runnable smsRunnable = new Runnable() {
            @Override
            public void run() {
                getUnreadSMS();
            }
        };

        private final Runnable mmsRunnable = new Runnable() {
            @Override
            public void run() {
                getUnreadMMS();
            }
        };

        private final Runnable wapRunnable = new Runnable() {
            @Override
            public void run() {
                getUnreadWAP();
            }
        };

        private final Runnable smsDeletedRunnable = new Runnable() {
            @Override
            public void run() {
                checkDeleteSMSMessage();
            }
        };

        private final Runnable mmsDeletedRunnable = new Runnable() {
            @Override
            public void run() {
                checkDeleteMMSMessage();
            }
        };

        private final ContentResolver mContentResolver;

        public Handler mUnreadHandler;

        public int unreadSMS;

        public int unreadMMS;

        public int unreadWAP;

        public UnreadSMSContentObserver(Handler handler, ContentResolver cr) {
            super(handler);
            mContentResolver = cr;
            HandlerThread smsThread = new HandlerThread(TAG);
            smsThread.start();
            mUnreadHandler = new Handler(smsThread.getLooper());
        }

        public int getUnreadWAP() {
            Logger.v(TAG, "getUnreadWAP()");

            Cursor c = null;
            if (mContentResolver != null) {
                try {
                    // Only unread rows are counted and diffed.
                    c = mContentResolver.query(WAP_INBOX, ID_PROJECTION, "read = 0", null, null);
                    if (c != null) {
                        unreadWAP = c.getCount();
                        tempSyncWAPMessage.clear();
                        while (c.moveToNext()) {
                            int msgId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                            tempSyncWAPMessage.add(msgId);
                            Logger.d(TAG, "unread WAP messages " + msgId);
                        }
                        // The current unread ids are compared with the cached list. The id-by-id
                        // diff runs only when the count or the ids differ.
                        if (unreadWAPMessage.size() == unreadWAP
                                && unreadWAPMessage.containsAll(tempSyncWAPMessage)) {
                            // do nothing
                        } else {
                            Logger.d(TAG, unreadWAP + " unread WAP messages");

                            syncWAPIterlator();
                        }
                        c.close();
                    }
                } catch (Exception ex) {
                    Logger.e("ERROR: " + ex.toString(), "");
                }
            }

            Logger.i(TAG, "getUnreadWAP() returns : " + unreadWAP);
            return unreadWAP;
        }

        private void syncWAPIterlator() {
            Context context = mContextRef.get();

            if (context != null) {

                List<Integer> temp = new ArrayList<Integer>();

                unreadWAPMessage = NotificationSyncDBManager.getInstance(context).getUnreadMessage(
                        "WAP");

                temp.addAll(unreadWAPMessage);
                // temp = stored unread ids minus current unread ids, which are the WAP messages
                // that are no longer unread on the phone. Each one gets a read-sync.
                temp.removeAll(tempSyncWAPMessage);

                if (temp.size() > 0) {
                    for (int msgId : temp) {
                        Logger.i(TAG, "readWAP(jjs) : " + msgId);
                        sendSyncMessageToWingtip(msgId, "WAP", false, false);
                    }
                }
                unreadWAPMessage.removeAll(temp);

                temp.clear();

                temp.addAll(tempSyncWAPMessage);
                // temp = current unread ids minus stored ones, which are the new WAP messages.
                // Each is fetched and sent, then added to the in-memory list.
                temp.removeAll(unreadWAPMessage);

                for (int msgId : temp) {
                    getCheckWAP(msgId);
                }

                unreadWAPMessage.addAll(temp);
            } else {
                Logger.e(TAG, "context == null");
            }
        }

        private void getCheckWAP(int id) {
            Logger.d(TAG, "getCheckWAP(" + id + ")");

            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }

            Uri allMessage = WAP_INBOX;

            try {
                ContentResolver cr = context.getContentResolver();
                Cursor c = cr.query(allMessage, null, BaseColumns._ID + " = " + id, null, null);

                if (c != null) {
                    if (c.moveToFirst()) {
                        String host = c.getString(c.getColumnIndex("href"));
                        int thread = c.getInt(c.getColumnIndex("thread_id"));
                        long datetime = c.getLong(c.getColumnIndex("date"));
                        String body = c.getString(c.getColumnIndex("body"));
                        String text = "";
                        // The text is body, then a newline, then href when both are present.
                        // Otherwise it is whichever one is non-empty, or "" when both are empty.
                        if (!TextUtils.isEmpty(body)) {
                            if (!TextUtils.isEmpty(host)) {
                                text = body + "\n" + host;
                            } else {
                                text = body;
                            }
                        } else if (!TextUtils.isEmpty(host)) {
                            text = host;
                        }
                        sendMessageToWingtip(id, "WAP", thread, WAP_PUSH_MESSAGE_SENDER,
                                "", text, 0, datetime, 0, 0, false);
                    }
                    c.close();
                }
            } catch (IllegalArgumentException ex) {
                Logger.w(TAG, ex.getMessage(), ex);
            } catch (Exception ex) {
                Logger.w(TAG, ex.getMessage(), ex);
            }
        }

        public void checkDeleteSMSMessage() {
            Logger.d(TAG, "checkDeleteSMSMessage()");
            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }
            Cursor c = null;
            List<Integer> teleponyDBSMSmsgId = new ArrayList<Integer>();
            if (mContentResolver != null) {
                try {
                    c = mContentResolver.query(SMS_INBOX, ID_PROJECTION, null, null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            int msgId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                            teleponyDBSMSmsgId.add(msgId);
                        }
                        c.close();

                        // Only the logging happens here. The provider ids collected above are what
                        // getDeletedMessage compares the stored rows against.
                        List<Integer> deletedMsgId = NotificationSyncDBManager.getInstance(context)
                                .getDeletedMessage("SMS", teleponyDBSMSmsgId);
                        if (deletedMsgId != null) {
                            for (int msgID : deletedMsgId) {
                                Logger.i(TAG, "DELETE msgID : " + msgID);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }

        public void checkDeleteMMSMessage() {
            Logger.d(TAG, "checkDeleteMMSMessage()");

            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }
            Cursor c = null;
            List<Integer> teleponyDBMMSmsgId = new ArrayList<Integer>();
            if (mContentResolver != null) {
                try {
                    c = mContentResolver.query(MMS_INBOX, ID_PROJECTION, null, null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            int msgId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                            teleponyDBMMSmsgId.add(msgId);
                        }
                        c.close();

                        List<Integer> deletedMsgId = NotificationSyncDBManager.getInstance(context)
                                .getDeletedMessage("MMS", teleponyDBMMSmsgId);
                        if (deletedMsgId != null) {
                            for (int msgID : deletedMsgId) {
                                Logger.i(TAG, "DELETE msgID : " + msgID);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }

        public int getUnreadSMS() {
            Logger.v(TAG, "getUnreadSMS()");
            Cursor c = null;
            if (mContentResolver != null) {
                try {
                    // Rows without a thread id are excluded from the unread set.
                    c = mContentResolver.query(SMS_INBOX, SMS_UNREAD_PROJECTION,
                            "read = 0 AND thread_id NOT NULL", null, null);

                    if (c != null) {

                        unreadSMS = c.getCount();
                        tempSyncSmsMessage.clear();
                        Logger.d(TAG, unreadSMS + " unread SMS messages");
                        while (c.moveToNext()) {
                            int msgId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                            int protocol = c.getInt(c.getColumnIndex("protocol"));
                            long date = c.getLong(c.getColumnIndex("date"));
                            tempSyncSmsMessage.add(new SmsInfo(msgId, protocol, date));
                            Logger.d(TAG, "unread SMS messages " + msgId);
                        }

                        c.close();

                        syncSMSIterlator();
                    }
                } catch (IllegalArgumentException ex) {
                    Logger.w(TAG + ex.getMessage(), ex);
                } catch (Exception ex) {
                    Logger.w(TAG + ex.getMessage(), ex);
                }
            }
            Logger.i(TAG, "getUnreadSMS() returns : " + unreadSMS);
            return unreadSMS;
        }

        private void syncSMSIterlator() {

            Context context = mContextRef.get();

            if (context != null) {

                // The stored list is reloaded from the database on every pass and overwrites the
                // field, so earlier in-memory contents are not used.
                unreadSmsMessage = NotificationSyncDBManager.getInstance(context)
                        .getSmsUnreadMessage();
                boolean added = false;
                boolean isReplace = false;
                for (NotificationSmsInfo a : unreadSmsMessage) {
                    added = true;
                    // Pass 1: a stored unread row in state 1 whose id is gone from the current
                    // unread list has been read or removed on the phone, so a read-sync is sent
                    // for it.
                    if (a.mSyncState == 1) {
                        for (SmsInfo b : tempSyncSmsMessage) {
                            if (a.mId == b.mId) {
                                added = false;
                                break;
                            }
                        }
                        if (added) {
                            sendSyncMessageToWingtip(a.mId, "SMS", isCmasPrefix(a.mAddress), false);
                        }
                    }
                }

                // Pass 2: an id in the current unread list that is missing from the stored list is
                // new and is fetched and sent. A replaced message, as defined below, is sent
                // again.
                for (SmsInfo b : tempSyncSmsMessage) {
                    added = true;
                    isReplace = false;
                    for (NotificationSmsInfo a : unreadSmsMessage) {
                        if (b.mId == a.mId) {
                            added = false;
                            // Replace SMS pdu check
                            if (b.mProtocol > 0 && b.mDate != a.mDate) {
                                isReplace = true;
                            }
                            break;
                        }
                    }
                    if (added || isReplace) {
                        Logger.v(TAG, "Sms added=" + added + " isReplace=" + isReplace);
                        getCheckSMS(b.mId, isReplace);
                    }
                }
            } else {
                Logger.e(TAG, "context == null");
            }
        }

        private void getCheckSMS(int id, boolean isReplace) {
            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }
            String incommingNumber = null;
            String messageBody = null;
            int thread = 0;
            long datetime = 0;
            int protocol = 0;

            Uri allMessage = Uri.parse("content://sms/");

            try {
                ContentResolver cr = context.getContentResolver();
                Cursor c = cr.query(allMessage, null, BaseColumns._ID + " = " + id, null, null);

                if (c != null) {
                    if (c.moveToFirst()) {
                        incommingNumber = c.getString(c.getColumnIndex("address"));
                        // An address shorter than 3 characters is replaced with "", and is later
                        // shown under the unknown-address name.
                        if (incommingNumber == null || incommingNumber.length() < 3) {
                            incommingNumber = "";
                        }
                        messageBody = c.getString(c.getColumnIndex("body"));
                        thread = c.getInt(c.getColumnIndex("thread_id"));
                        datetime = c.getLong(c.getColumnIndex("date"));
                        protocol = c.getInt(c.getColumnIndex("protocol"));
                        sendMessageToWingtip(id, "SMS", thread, incommingNumber, "",
                                messageBody, 0, datetime, 0, protocol, isReplace);
                    }
                    c.close();
                }
            } catch (IllegalArgumentException ex) {
                Logger.w(TAG + ex.getMessage(), ex);
            } catch (Exception ex) {
                Logger.w(TAG + ex.getMessage(), ex);
            }
        }

        private void syncMMSIterlator(List<Integer> temp) {

            Context context = mContextRef.get();

            if (context != null) {
                List<Integer> temp2 = new ArrayList<Integer>(temp);

                // This local list shadows the field of the same name, so the field is not updated
                // here.
                List<NotificationMmsInfo> unreadMmsMessage = NotificationSyncDBManager
                        .getInstance(context).getMmsUnreadMessage();
                boolean added = false;
                // This works like the SMS diff, with one extra rule for type 130. If the row is
                // gone from the inbox, a delete-sync is sent. If it still exists and is in state
                // 2, it is skipped.
                for (NotificationMmsInfo a : unreadMmsMessage) {
                    added = true;
                    for (Integer b : temp2) {
                        if (a.mId == b) {
                            added = false;
                            break;
                        }
                    }
                    if (added) {
                        boolean isDelete = false;
                        // 130: MMS notification indication
                        if (a.mMessageType == 130) {
                            isDelete = isDeletedMmsNoti(context, a.mId);
                            if (!isDelete && a.mSyncState == 2) {
                                continue;
                            }
                        }
                        sendSyncMessageToWingtip(a.mId, "MMS", false, isDelete);
                    }
                }

                // Unread ids that are not yet stored are fetched and sent as new messages.
                for (int b : temp2) {
                    added = true;
                    for (NotificationMmsInfo a : unreadMmsMessage) {
                        if (b == a.mId) {
                            added = false;
                            break;
                        }
                    }
                    if (added) {
                        Logger.v(TAG, "Mms added=" + added);
                        getCheckMMS(b);
                    }
                }

            } else {
                Logger.e(TAG, "context == null");
            }
        }

        private byte[] getBytes(String data) {
            byte[] bytes;
            try {
                // This is called only after checkCodingScheme has confirmed that every character
                // fits in ISO-8859-1, so no character becomes '?'.
                bytes = data.getBytes("iso-8859-1");
            } catch (UnsupportedEncodingException e) {
                // Impossible to reach here!
                Logger.e(TAG, "ISO_8859_1 must be supported!", e);
                bytes = new byte[0];
            }

            return bytes;
        }

        private boolean checkCodingScheme(String str, String csnam) {
            Charset cs = Charset.forName(csnam);

            CharsetEncoder enc = cs.newEncoder();

            return enc.canEncode(str);
        }

        private void getCheckMMS(int id) {
            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }

            StringBuffer body = new StringBuffer();

            String incommingNumber = null;

            Cursor cur = null;
            Cursor query = null;

            int mmsCount = 0;

            String messageTitle = null;
            String messageType = null;

            long datetime = 0;
            int messgaeType = 0;

            String[] strProjection = {
                    "_id", "ct_t", "date", "sub", "sub_cs", "m_type"
            };

            Uri uriSMS = Uri.parse("content://mms/inbox");
            try {
                query = context.getContentResolver().query(uriSMS, strProjection,
                        BaseColumns._ID + " = " + id, null, "date DESC");

                Logger.i(TAG, "mms query ");

                if (query == null) {

                    Logger.i(TAG, "mms query is null");

                    return;
                }

                if (query.moveToFirst()) { // Check MMS

                    messageType = query.getString(query.getColumnIndex("ct_t"));

                    messageTitle = query.getString(query.getColumnIndex("sub"));
                    int enc = query.getInt(query.getColumnIndex("sub_cs"));

                    // MMS dates in the telephony provider are stored in seconds, while SMS dates
                    // are in milliseconds. Multiplying by 1000 puts both on the same scale; for
                    // example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
                    datetime = query.getLong(query.getColumnIndex("date")) * 1000L;

                    messgaeType = query.getInt(query.getColumnIndex("m_type"));

                    if (messageTitle != null) {
                        // A subject whose characters all fit in ISO-8859-1 is treated as raw bytes
                        // that were widened one per character. ISO-8859-1 maps U+0000 to U+00FF
                        // onto the byte of the same value, so getBytes recovers those bytes
                        // without loss. They are then decoded again with the charset stored in
                        // sub_cs.
                        if (checkCodingScheme(messageTitle, "ISO-8859-1")) {
                            Logger.i(TAG, "checkCodingScheme");
                            messageTitle = new EncodedStringValue(enc, getBytes(messageTitle))
                                    .getString();

                        }

                    }

                    Logger.i(TAG, "mmsType :  " + messageType + " / msgId : " + id);

                    Logger.i(TAG, "unreadMMSMessage add : " + id);

                    incommingNumber = getAddressNumber(context, id);

                    if (incommingNumber == null || incommingNumber.length() < 3) {
                        incommingNumber = "";
                    }

                    String selection = "mid=" + id;
                    Uri part = Uri.parse("content://mms/part");
                    cur = context.getContentResolver().query(part, null, selection, null, null);

                    if (cur == null) {
                        Logger.i(TAG, "cur == null");

                    } else {
                        if (cur.moveToFirst()) {
                            do {
                                String partId = cur.getString(cur.getColumnIndex("_id"));
                                String type2 = cur.getString(cur.getColumnIndex("ct"));

                                Logger.i(TAG, "partId : " + partId + " / type : " + type2);

                                if ("text/plain".equals(type2)) {

                                    String data = cur.getString(cur.getColumnIndex("_data"));
                                    Logger.i(TAG, "data : " + data);
                                    String mmsBody = null;
                                    if (data != null) {
                                        // The newline is added before the part's text is read. A
                                        // part whose text is the string "null" therefore still
                                        // adds a separator.
                                        if (body.length() > 0) {
                                            body.append("\n");
                                        }
                                        mmsBody = getMmsText(context, partId);
                                        if (!mmsBody.equals("null")) {
                                            body.append(mmsBody);
                                        }
                                    } else {
                                        if (body.length() > 0) {
                                            body.append("\n");
                                        }
                                        mmsBody = cur.getString(cur.getColumnIndex("text"));
                                        if (mmsBody != null && !mmsBody.equals("null")) {
                                            body.append(mmsBody);
                                        }
                                    }
                                } else {
                                    // Parts with application/ content types are left out of both
                                    // the body and the media count. Every other non-text part
                                    // counts as one media item.
                                    if (type2.startsWith("application/")) {
                                        // Inside a do-while, continue jumps to the moveToNext()
                                        // condition, so the cursor still advances.
                                        continue;
                                    } else {
                                        Logger.i(TAG, "else type : " + type2);
                                        mmsCount++;
                                    }
                                }

                            } while (cur.moveToNext());
                        }
                        // The notification is sent only when the part query returned a cursor.
                        // With a null cursor, the MMS is never stored or sent.
                        sendMessageToWingtip(id, "MMS", 999999, incommingNumber, messageTitle,
                                body.toString(), mmsCount, datetime, messgaeType, 0, false);
                    }
                }
            } catch (IllegalArgumentException ex) {
                Logger.w(TAG + ex.getMessage(), ex);
            } catch (Exception ex) {
                Logger.w(TAG + ex.getMessage(), ex);
            } finally {
                if (cur != null) {
                    cur.close();
                }

                if (query != null) {
                    query.close();
                }
            }
        }

        public int getUnreadMMS() {
            Logger.v(TAG, "getUnreadMms()");
            Cursor c = null;
            if (mContentResolver != null) {
                try {
                    c = mContentResolver
                            .query(MMS_INBOX,
                                    ID_PROJECTION,
                                    "(read = 0 AND (m_type = 130 OR m_type = 132) AND thread_id NOT NULL)",
                                    null, null);
                    if (c != null) {
                        unreadMMS = c.getCount();
                        tempSyncMMSMessage.clear();

                        Logger.d(TAG, unreadMMS + " unread MMS messages");

                        while (c.moveToNext()) {
                            int msgId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                            tempSyncMMSMessage.add(msgId);
                            Logger.d(TAG, "unread MMS messages msg id: " + msgId);
                        }

                        c.close();

                        syncMMSIterlator(tempSyncMMSMessage);
                    }
                } catch (Exception ex) {
                    Logger.e("ERROR: " + ex.toString(), "");
                }
            }
            return unreadMMS;
        }

        private boolean isDeletedMmsNoti(Context context, int messageId) {
            Logger.v(TAG, "isDeletedMmsNoti()");

            // Bad input reports "not deleted", so the caller keeps the row instead of sending a
            // delete.
            if (context == null || messageId <= 0) {
                Logger.e(TAG, "isDeletedMmsNoti(), context == null || msgId <= 0");
                return false;
            }

            Uri mmsUri = ContentUris.withAppendedId(MMS_INBOX, messageId);
            Cursor cursor = context.getContentResolver().query(mmsUri, ID_PROJECTION, null, null,
                    null, null);
            try {
                // Only an empty cursor means deleted. A null cursor is treated as the message
                // still existing.
                if (cursor != null && cursor.getCount() == 0) {
                    Logger.v(TAG, "isDeletedMmsNoti deleted mms noti msgId=" + messageId);
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }

        void sendSyncMessageToWingtip(int msgId, String msgType, boolean isCmas, boolean isDeleted) {
            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }
            // The row is set to state 2 before the connection is checked. The else branch below
            // overwrites that state when nothing is sent.
            long notiId = NotificationSyncDBManager.getInstance(context).setReadMessage(msgType,
                    msgId, 2);

            if (msgType.equals("MMS")) {
                // The row id returned by setReadMessage becomes a notification id: row id * 100
                // plus the ordinal for the message type. For example, row 42 with ordinal k gives
                // 4200 + k. SMS, MMS and WAP rows that share a row id stay distinct only while
                // every ordinal is below 100. This formula must match the one in
                // sendMessageToWingtip, because the wait table is keyed by the id it produces.
                notiId = notiId * 100
                        + NotificationDataBase.NotiID.NOTI_MMS_ID.ordinal();
            } else if (msgType.equals("SMS")) {
                notiId = notiId * 100
                        + NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal();
            } else if ("WAP".equals(msgType)) {
                notiId = notiId * 100
                        + NotificationDataBase.NotiID.NOTI_WAP_ID.ordinal();
            }

            Logger.d(TAG, "notiId : " + notiId);
            Logger.d(TAG, "NotificationController.isConnected() : "
                        + NotificationController.getInstance().isConnected());
            Logger.d(TAG, "NotificationSyncDBManager.getReadWAITTOSEND(notiId) : "
                        + NotificationSyncDBManager.getInstance(context)
                                .getReadWAITTOSEND(notiId));

            Logger.d(TAG, "isCmas : " + isCmas);
            Logger.d(TAG, "NotificationController.getNotificationEnable(NOTIFICATION_TYPE_MESSAGE) : "
                        + NotificationController .getInstance()
                                .getNotificationEnable(
                                        NotificationSharedType.NOTIFICATION_TYPE_MESSAGE));

            // A sync frame goes out only when three things hold: the device is connected, the id
            // has no pending entry in the wait table, and the message is CMAS or message
            // notifications are enabled. CMAS messages skip the user's message switch.
            if (NotificationController.getInstance().isConnected()
                    && !NotificationSyncDBManager.getInstance(context).getReadWAITTOSEND(notiId)
                    && (isCmas || NotificationController
                        .getInstance()
                        .getNotificationEnable(
                                NotificationSharedType.NOTIFICATION_TYPE_MESSAGE))) {

                if (!isDeleted) {
                    AbstractDataProtocol getNotificationSyncProtocol =
                            new NotificationSyncProtocol(
                                notiId);
                    ((NotificationSyncProtocol) getNotificationSyncProtocol)
                            .createSyncProtocol();

                    mDataSender.send(WingtipApp.NOTIFICATION,
                            getNotificationSyncProtocol.getByteArray());
                    Logger.v(TAG, msgType + " Sync Data Send to Wingtip, index : " + notiId);
                } else {
                    AbstractDataProtocol getNotificationSyncProtocol = new NotificationSyncProtocol(
                            notiId);
                    ((NotificationSyncProtocol) getNotificationSyncProtocol)
                            .createDeleteSyncProtocol();

                    mDataSender.send(WingtipApp.NOTIFICATION,
                            getNotificationSyncProtocol.getByteArray());
                    NotificationSyncDBManager.getInstance(context).deleteMessage(msgType, msgId);
                    Logger.v(TAG, msgType + "Delete Sync Data Send to Wingtip, index : "
                            + notiId);
                }
            } else {
                // This is the fallback when no sync frame can go out now. The row is set to state
                // 3 and the id is rebuilt from whatever setReadMessage returns for that state,
                // using the same id * 100 + ordinal rule.
                notiId = NotificationSyncDBManager.getInstance(context).setReadMessage(msgType,
                        msgId, 3);

                if (msgType.equals("MMS")) {
                    notiId = notiId * 100
                            + NotificationDataBase.NotiID.NOTI_MMS_ID.ordinal();
                } else if (msgType.equals("SMS")) {
                    notiId = notiId * 100
                            + NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal();
                } else if ("WAP".equals(msgType)) {
                    notiId = notiId * 100
                            + NotificationDataBase.NotiID.NOTI_WAP_ID.ordinal();
                }

                // If setReadWAITTOSEND succeeds, the row is set back to state 2 and a deleted MMS
                // row is removed at once. If it fails, only a deleted message changes state, to 4.
                // A message that is merely read keeps state 3.
                if (NotificationSyncDBManager.getInstance(context).setReadWAITTOSEND(notiId)) {
                    NotificationSyncDBManager.getInstance(context).setReadMessage(msgType, msgId, 2);
                    if (isDeleted) {
                        NotificationSyncDBManager.getInstance(context)
                                .deleteMessage(msgType, msgId);
                        Logger.v(TAG, "Delete mms noti msgId=" + msgId);
                    }
                    Logger.v(TAG, msgType + " Data SYNC_DONE in WAIT DB" + notiId);
                } else if (isDeleted) {
                    NotificationSyncDBManager.getInstance(context).setReadMessage(msgType, msgId, 4);

                    Logger.v(TAG, "MMS Deleted Data e in WAIT DB" + notiId);
                }

                Logger.v(TAG, msgType + " Data e in WAIT DB" + notiId);
            }
        }

        void sendMessageToWingtip(int msgId, String type, int thread, String address,
                String name,
                String body, int mms_count, long datetime, int mmsType, int protocol,
                boolean isReplace) {
            String incommingName = null;
            long index = -1;
            Context context = mContextRef.get();
            if (context == null) {
                Logger.e(TAG, "context == null");
                return;
            }

            Logger.v(TAG, "sendMessageToWingtip()");
            Logger.v(TAG, "=================================================================");
            Logger.v(TAG, "Message ID :         " + msgId);
            Logger.v(TAG, "Message Type :       " + type);
            Logger.v(TAG, "Thread ID :          " + thread);
            Logger.v(TAG, "Sender Number :      " + address);
            Logger.v(TAG, "Title :              " + ((name != null) ? name : "NULL"));
            Logger.v(TAG, "Body :               " + ((body != null) ? body : "NULL"));
            Logger.v(TAG, "MMS Count :          " + mms_count);
            Logger.v(TAG, "Message Time :       " + datetime);
            Logger.v(TAG, "Message Type :       " + mmsType);
            Logger.v(TAG, "Protocol :           " + protocol);
            Logger.v(TAG, "Is Replaced :        " + ((isReplace) ? "TRUE" : "FALSE"));
            Logger.v(TAG, "=================================================================");

            String unknownString = context.getString(R.string.unknown_address);

            // An address equal to the localized unknown-address string is treated as having no
            // number. It is blanked so that it is not sent or looked up as a contact.
            if (unknownString != null && unknownString.equals(address)) {
                incommingName = unknownString;
                address = "";
            } else if (!TextUtils.isEmpty(address)) {
                incommingName = ContactInfo.getCallerNameFromContact(context, address);
            } else {
                incommingName = unknownString;
            }

            if (isReplace) {
                // A replaced SMS updates its existing row instead of inserting a new one, so the
                // notification id stays the same and the device updates the entry in place.
                int updateCount = NotificationSyncDBManager.getInstance(context).updateMessageData(
                        type, msgId, address, incommingName, thread, 1, datetime, mmsType,
                        protocol);
                if (updateCount > 0) {
                    index = NotificationSyncDBManager.getInstance(context).getId(type, msgId);
                }
            } else {
                index = NotificationSyncDBManager.getInstance(context).putMessageData(type, msgId,
                        address, incommingName, thread, 1, datetime, mmsType, protocol);
            }

            // putMessageData returns -1 for a message that is already stored. On the replace path,
            // index also stays -1 when no row was updated. Either way nothing is sent, so a
            // message that is seen again in a later scan never produces a second notification.
            if (index == -1) {
                Logger.i(TAG, "alread sent");
                return;
            } else {
                Logger.i(TAG, "sendMessageToWingtip index : " + index);
            }

            if (type.equals("MMS")) {
                Logger.i(TAG, "added MMS");
                index = index * 100
                        + NotificationDataBase.NotiID.NOTI_MMS_ID.ordinal();

                if (name == null || name.equals("null")) {
                    name = "";
                }

                // 130: MMS notification indication, not yet retrieved
                if (mmsType == 130 && getAutoRetreive(context)) {
                    Logger.i(TAG, "Auto Receving Mode : true / " + mmsType);
                    return;
                }

                Logger.i(TAG, "Auto Receving Mode : false /" + mmsType);

                if (NotificationController
                        .getInstance()
                        .getNotificationEnable(
                                NotificationSharedType.NOTIFICATION_TYPE_MESSAGE)) {
                    AbstractDataProtocol getNotificationSyncProtocol = new NotificationMessageProtocol(
                            index, incommingName, address, name, body, datetime);
                    ((NotificationMessageProtocol) getNotificationSyncProtocol)
                            .createMessageProtocol((mms_count << 1) + 1);
                    Logger.v(TAG, "mms/sms Nofitication create");

                    // When the device is disconnected or over its limit, the built frame is
                    // dropped and the fields are queued in the wait table with the same index, so
                    // they can be sent later.
                    if (NotificationController.getInstance().isConnected()
                            && !NotificationController.getInstance().isLimit()) {
                        Logger.v(TAG, "MMS Data Send to Wingtip msgId=" + msgId
                                + " index=" + index);
                        boolean result = false;
                        boolean isBlockingMode = false;
                        // In blocking mode the notification is still sent, with a silent flag. It
                        // is not suppressed.
                        if (NotificationController.getInstance().isNotiBlocked(context)) {
                            isBlockingMode = true;
                            Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                        }
                        result = NotificationController.getInstance().sendNotification(
                                WingtipApp.NOTIFICATION,
                                getNotificationSyncProtocol.getByteArray(), isBlockingMode);
                        if (result) {
                            Logger.v(TAG, "MMS Data Send to Wingtip Succeed");
                        } else {
                            Logger.e(TAG, "MMS Data Send to Wingtip failed");
                        }
                    } else {
                        NotificationSyncDBManager.getInstance(context).putWAITTOSEND(index,
                                "", incommingName, address, name, body,
                                datetime, String.valueOf((mms_count << 1) + 1));
                        Logger.v(TAG, "MMS Data saved in WAIT DB" + index);
                    }
                } else {
                    Logger.v(TAG, "MMS Nofitication Disabled");
                }
            } else if (type.equals("SMS")) {
                Logger.i(TAG, "added SMS");
                index = index * 100
                        + NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal();
                // A CMAS alert is recognised by its address prefix, not by the body. The title
                // comes from the service category when there is one, and otherwise from the sender
                // string.
                if (isCmasPrefix(address)) {
                    String cmasString = getCmasService(context, address);
                    name = getCmasSender(context, address, msgId);

                    if (TextUtils.isEmpty(name)) {
                        name = cmasString;
                    }

                    Logger.i(TAG, "cmasString=" + cmasString);
                    AbstractDataProtocol getNotificationSyncProtocol = null;

                    try {
                        // The displayed sender is always one of two resource strings chosen by
                        // release country. The real address is blanked out of the frame.
                        if (Environment.getReleaseCountry().equals("korea")) {
                            incommingName = context.getString(R.string.cmas_Message);
                        } else {
                            incommingName = context.getString(R.string.cmas_Message_);
                        }

                        Logger.i(TAG, "cmasSender =" + incommingName);
                        getNotificationSyncProtocol = new NotificationMessageProtocol(index,
                                incommingName, "", name, body, datetime);
                        ((NotificationMessageProtocol) getNotificationSyncProtocol)
                                .createCMASProtocol();
                        Logger.v(TAG, "CMAS Nofitication create");
                    } catch (NullPointerException npe) {
                        Logger.w(TAG, npe.getMessage());
                    } catch (Exception e) {
                        Logger.w(TAG, e.getMessage());
                    }

                    // On the licensed path the alert is sent only when the stored CMAS preference
                    // is on. That send ignores isConnected and isLimit. If the preference is off,
                    // there is no return, so control falls through to the ordinary SMS handling
                    // below.
                    if (sendLicenseCMAS()) {
                        SharedPreferences preferences = context.getSharedPreferences(
                                "WMS_NOTIFICATION", Context.MODE_PRIVATE);

                        boolean result = false;
                        boolean isBlockingMode = false;
                        if (preferences.getBoolean(
                                NotificationSharedType.NOTIFICATION_TYPE_VZW_CMAS.name(), false)) {
                            if (NotificationController.getInstance().isNotiBlocked(context)) {
                                isBlockingMode = true;
                                Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                            }
                            result = NotificationController.getInstance().sendNotification(
                                    WingtipApp.NOTIFICATION,
                                    getNotificationSyncProtocol.getByteArray(), isBlockingMode);
                            if (result) {
                                Logger.v(TAG, "VZW_CMAS Data Send to Wingtip Succeed");
                            } else {
                                Logger.e(TAG, "VZW_CMAS Data Send to Wingtip failed");
                            }
                            return;
                        }
                    } else {
                        // On the unlicensed path the message-notification switch and isLimit are
                        // not consulted. The alert is either sent now or queued in the wait table
                        // with a flag of 0.
                        if (NotificationController.getInstance().isConnected()) {
                            boolean result = false;
                            boolean isBlockingMode = false;
                            if (NotificationController.getInstance().isNotiBlocked(context)) {
                                isBlockingMode = true;
                                Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                            }
                            result = NotificationController.getInstance().sendNotification(
                                    WingtipApp.NOTIFICATION,
                                    getNotificationSyncProtocol.getByteArray(), isBlockingMode);
                            if (result) {
                                Logger.v(TAG, "UnLicenced CMAS Data Send to Wingtip Succeed");
                            } else {
                                Logger.e(TAG, "UnLicenced CMAS Data Send to Wingtip failed");
                            }
                            return;
                        } else {
                            NotificationSyncDBManager.getInstance(context).putWAITTOSEND(index, "",
                                    incommingName,
                                    address, name, body, datetime, String.valueOf(0));

                            Logger.v(TAG, "CMAS Data saved in WAIT DB" + index);
                            return;
                        }
                    }
                }
                if (NotificationController.getInstance()
                        .getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE)) {
                    // Cell broadcast and unknown-address messages are shown under a fixed name
                    // with an empty address. Any other empty address also gets the unknown name.
                    if (CB_MESSAGE_SENDER.equals(address)) {
                        incommingName = context.getString(R.string.cb_msg_header);
                        address = "";
                    } else if (unknownString != null && unknownString.equals(address)) {
                        incommingName = unknownString;
                        address = "";
                    } else if (TextUtils.isEmpty(address)) {
                        incommingName = unknownString;
                    }

                    AbstractDataProtocol getNotificationSyncProtocol = new NotificationMessageProtocol(
                            index, incommingName, address,
                            "NOTITLE", body, datetime
                            );
                    ((NotificationMessageProtocol) getNotificationSyncProtocol)
                            .createMessageProtocol(0);
                    Logger.v(TAG, "SMS Nofitication create");

                    if (NotificationController.getInstance().isConnected()
                            && !NotificationController.getInstance().isLimit()) {
                        boolean result = false;
                        boolean isBlockingMode = false;
                        if (NotificationController.getInstance().isNotiBlocked(context)) {
                            isBlockingMode = true;
                            Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                        }
                        result = NotificationController.getInstance().sendNotification(
                                WingtipApp.NOTIFICATION, getNotificationSyncProtocol.getByteArray(),
                                isBlockingMode);
                        if (result) {
                            Logger.v(TAG, "SMS Data Send to Wingtip Succeed, id : " + index);
                        } else {
                            Logger.e(TAG, "SMS Data Send to Wingtip failed, id : " + index);
                        }
                    } else {
                        NotificationSyncDBManager.getInstance(context).putWAITTOSEND(index, "",
                                incommingName,
                                address, name, body, datetime, String.valueOf(0));
                        Logger.v(TAG, "SMS Data saved in WAIT DB" + index);
                    }
                } else {
                    Logger.v(TAG, "SMS Nofitication Disabled");
                }
            } else if (type.equals("WAP")) {
                // A WAP id sent from here is added to tempSyncWAPMessage. syncWAPIterlator loops
                // over its own copy, so this addition does not disturb that loop.
                SMSAdapter.this.tempSyncWAPMessage.add(msgId);

                Logger.i(TAG, "added WAP");

                index = index * 100
                        + NotificationDataBase.NotiID.NOTI_WAP_ID.ordinal();

                Logger.i(TAG, "added WAP index : " + index);

                incommingName = context.getString(R.string.push_message_sender);
                address = "";

                if (NotificationController.getInstance()
                        .getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE)) {
                    AbstractDataProtocol getNotificationSyncProtocol = new NotificationMessageProtocol(
                            index, incommingName, "", "NOTITLE", body, datetime);
                    ((NotificationMessageProtocol) getNotificationSyncProtocol)
                            .createMessageProtocol(0);

                    if (NotificationController.getInstance().isConnected()
                            && !NotificationController.getInstance().isLimit()) {
                        boolean result = false;
                        boolean isBlockingMode = false;
                        if (NotificationController.getInstance().isNotiBlocked(context)) {
                            isBlockingMode = true;
                            Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                        }
                        result = NotificationController.getInstance().sendNotification(
                                WingtipApp.NOTIFICATION, getNotificationSyncProtocol.getByteArray(),
                                isBlockingMode);
                        if (result) {
                            Logger.v(TAG, "WAP Data Send to Wingtip Succeed, id : " + index);
                        } else {
                            Logger.e(TAG, "WAP Data Send to Wingtip failed, id : " + index);
                        }
                    } else {
                        NotificationSyncDBManager.getInstance(context).putWAITTOSEND(index, "",
                                incommingName,
                                address, name, body, datetime, String.valueOf(0));
                        Logger.v(TAG, "WAP Data saved in WAIT DB" + index);
                    }
                } else {
                    Logger.v(TAG, "WAP Nofitication Disabled");
                }
            }

            Logger.v(TAG, "sendMessageToWingtip index : " + index + " type : " + type);
        }

        @Override
        public void onChange(boolean selfChange) {
            Logger.v(TAG, "onChange()");

            // Scans run only while isDefaultSmsAppForSMSAdapter() is true. Changes seen at other
            // times are ignored, not queued.
            if (mContentResolver != null && NotificationController.getInstance().isDefaultSmsAppForSMSAdapter()) {
                mUnreadHandler.removeCallbacks(smsRunnable);
                mUnreadHandler.removeCallbacks(mmsRunnable);
                mUnreadHandler.removeCallbacks(wapRunnable);
                // Posting with a delay after removing pending callbacks coalesces bursts of
                // provider changes. A rapid series of changes triggers one scan per type, 1000 ms
                // after the last change. All three scans run on the single mUnreadHandler thread,
                // so they never overlap.
                mUnreadHandler.postDelayed(smsRunnable, 1000);
                mUnreadHandler.postDelayed(mmsRunnable, 1000);
                mUnreadHandler.postDelayed(wapRunnable, 1000);
            }
            super.onChange(selfChange);
        }
    }
}
