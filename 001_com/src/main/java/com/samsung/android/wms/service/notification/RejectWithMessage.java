/*
 * Keeps the list of call-reject texts in its own SharedPreferences file and sends it to the
 * device's call app over IDataSender. It uses the same storage layout and packet format as the
 * quick-reply list, but with a single default text. initial must run first to set the shared
 * context, preferences, sender and the default's resource id. setRejectWithMessage rewrites
 * storage, map and device copy together, while sendRejectMessageToWingtip resends the stored list
 * without changing it. resetRejectMessage records the previous locale, and setTrans re-renders the
 * default text in the current locale, then stores and resends the list.
 */
package com.samsung.android.wms.service.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.samsung.android.wms.R;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RejectWithMessage {
    private static final String TAG = "[WINGTIP_NOTI]" + RejectWithMessage.class.getSimpleName();
    /**
     * Count written on first run, when storage receives only the default text at index 0.
     */
    static final int DEFAULT_REJECT_MESSAGE_COUNT = 1;
    static final String IS_DEFUATLE_REJECT_WITH_MEESAGE = "IS_DEFUATLE_REJECT_WITH_MEESAGE";
    static final String STRING_REJECT_WITH_MESSAGE = "STRING_REJECT_WITH_MESSAGE";

    private static volatile RejectWithMessage sInstance = null;
    /**
     * Key for the stored count; entries are stored under the prefix below plus a zero-based index,
     * e.g. WMS_REJECT_MESSAGES_0.
     */
    private final String REJECT_MESSAGE_SIZE = "WMS_REJECT_SIZE";
    private final String REJECT_MESSAGE_PREFERENCES_KEY = "WMS_REJECT_MESSAGES_";
    private static int mRejectMessagesSize = 0;

    private static Map<String, String> mapRejectMessages = new HashMap<String, String>();
    private static IDataSender mDataSender;
    private static SharedPreferences pref = null;
    private static Context cxt = null;
    private static String defaultStr = "";
    private static int defualtStringID=0;
    /**
     * Locale the stored texts were written in. resetRejectMessage sets it before
     * getTranslateStiring reads it.
     */
    Locale beforLan;

    /**
     * cxt is assigned before defaultString() runs, because that call resolves its text through
     * cxt. A stored count of -1 means first run and seeds the single default. A stored 0 leaves
     * the map empty. Otherwise each entry is loaded with the default text as fallback, e.g. a
     * count of 3 with key _2 missing gives the default at index 2.
     */
    public void initial(Context context, IDataSender dataSender) {
        cxt = context;
        mDataSender = dataSender;
        pref = cxt.getSharedPreferences("WMS_NOTIFICATION_REJECT_WITH_MESSAGE", Context.MODE_PRIVATE);
        defaultStr = defaultString();
        SharedPreferences.Editor editor = pref.edit();
        mapRejectMessages.clear();
        // getTranslateStiring needs this id; it names the same resource that defaultStr was read
        // from.
        defualtStringID=R.string.email_quick_reply_action_message_3;
        mRejectMessagesSize = pref.getInt(REJECT_MESSAGE_SIZE, -1);
        Logger.i(TAG, "RejectMessage / " + mRejectMessagesSize);
        if (mRejectMessagesSize == -1) {
            editor.putInt(REJECT_MESSAGE_SIZE, RejectWithMessage.DEFAULT_REJECT_MESSAGE_COUNT);
            editor.putString(REJECT_MESSAGE_PREFERENCES_KEY + 0, defaultStr);
            mapRejectMessages.put(REJECT_MESSAGE_PREFERENCES_KEY + 0, defaultStr);
        } else if (mRejectMessagesSize > 0) {
            for (int i = 0; i < mRejectMessagesSize; i++) {
                mapRejectMessages.put(REJECT_MESSAGE_PREFERENCES_KEY + i, pref.getString(REJECT_MESSAGE_PREFERENCES_KEY + i, defaultStr));
            }
        }
        // The count is taken from the map so that it matches what getRejectWithMessage(int)
        // serves. commit then writes to disk before returning.
        mRejectMessagesSize = mapRejectMessages.size();
        Logger.i(TAG, "QuickReplyMessage / " + mRejectMessagesSize);
        editor.commit();
    }

    public static RejectWithMessage getInstance() {
        if (sInstance == null) {
            synchronized (RejectWithMessage.class) {
                if (sInstance == null) {
                    sInstance = new RejectWithMessage();
                }
            }
        }
        return sInstance;
    }

    /**
     * Does nothing before initial has set pref. Replaces the whole list, and each entry goes out
     * as its own packet with the total count and its index. An empty array sends a single packet
     * with size 0, index 0 and empty text. Higher-index entries from a longer earlier list stay
     * stored but unread.
     */
    public void setRejectWithMessage(String[] rejectMassages) {
        if (pref != null) {
            mapRejectMessages.clear();
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(REJECT_MESSAGE_SIZE, rejectMassages.length);
            if (rejectMassages.length > 0) {
                for (int i = 0; i < rejectMassages.length; i++) {
                    mapRejectMessages.put(REJECT_MESSAGE_PREFERENCES_KEY + i, rejectMassages[i].toString());
                    editor.putString(REJECT_MESSAGE_PREFERENCES_KEY + i, rejectMassages[i].toString());
                    sendREJECTMessageToWingtip(rejectMassages.length, i, rejectMassages[i].toString());
                }
            } else if (rejectMassages.length == 0) {
                sendREJECTMessageToWingtip(rejectMassages.length, 0, "");
                Logger.i(TAG, "length = 0");
            }
            if (rejectMassages.length > 0) {
                for (int i = 0; i < rejectMassages.length; i++) {
                    Logger.i(TAG, "set / " + i + "=" + rejectMassages[i]);
                }
            }
            editor.commit();
            mRejectMessagesSize = mapRejectMessages.size();
        }
    }

    /**
     * Resolves resid under the given locale through a context built from a copy of cxt's
     * configuration, leaving cxt's locale unchanged.
     */
    public String translate(Locale locale, int resid) {
        String trasString;
        Configuration conf = new Configuration(cxt.getResources().getConfiguration());
        conf.setLocale(locale);
        Context localizedContext = cxt.createConfigurationContext(conf);
        trasString = localizedContext.getString(resid);
        return trasString;
    }

    /**
     * Only the one default text can be recognised. Text equal to its rendering under beforLan is
     * replaced by its rendering in cxt's current locale, and any other text is returned unchanged.
     */
    public String getTranslateStiring(String temp) {
        Logger.i(TAG, "locale lan: " + beforLan.getLanguage() + " country : " + beforLan.getCountry());
        if (translate(beforLan, defualtStringID).equals(temp)) {
            return cxt.getString(defualtStringID);
        }
        return temp;
    }

    /**
     * Unlike the quick-reply version, no locale is handed to NotificationController. The whole
     * list is stored and resent even when no text changed.
     */
    public void setTrans() {
        String[] before = getRejectWithMessage();
        if (before.length > 0) {
            for (int i = 0; i < before.length; i++) {
                before[i] = getTranslateStiring(before[i]);
                Logger.i(TAG, "setTrans() get / " + i + "=" + before[i]);
            }
        }
        setRejectWithMessage(before);
    }

    /**
     * Same packet layout as the quick-reply list: type byte (ordinal from EDataType_CALL), count
     * byte, index byte, two-byte length, then text bytes. It is sent to WingtipApp.CALL_APP. When
     * the sender is null, the packet is only logged and dropped.
     */
    private void sendREJECTMessageToWingtip(int size, int index, String rejectmessage) {
        Logger.i(TAG, "sendRejcetMesageToWingtip()");
        if (mDataSender == null) {
            Logger.i(TAG, "mDataSender is null");
        } else {
            int notiType = AbstractNotificationProtocol.EDataType_CALL.DATA_TYPE_REJECT_MESSAGE.ordinal();
            DataComposer composer = DataComposer.newVariableDataComposer();
            composer.writeByte((byte) notiType); //data type
            composer.writeByte((byte) size); // REJECT MESSAGE SIZE
            composer.writeByte((byte) index); // REJECT MESSAGE INDEX
            byte[] dataBytes = DataComposer.convertToByteArray(rejectmessage);
            composer.writeShort((short) dataBytes.length); // REJECT MESSAGE LENGTH
            composer.writeBytes(dataBytes); //REJECT MESSAGE
            mDataSender.send(WingtipApp.CALL_APP, composer.toByteArray());
            Logger.i(TAG, "Send to Wingtip :REJECT_MESSAGE : length : " + dataBytes.length + " / string : " + rejectmessage);
        }
    }

    private String defaultString() {
        return cxt.getString(R.string.email_quick_reply_action_message_3);
    }

    public void resetRejectMessage(Locale lo) {
        beforLan = lo;
        setTrans();
    }

    /**
     * Reads from storage. A missing count (-1) or 0 gives an empty array, a missing entry gives
     * "", and a new array is built on each call.
     */
    public String[] getRejectWithMessage() {
        int rejectSize = pref.getInt(REJECT_MESSAGE_SIZE, -1);
        List<String> mListRejectMessage = new ArrayList<String>();
        if (rejectSize > 0) {
            for (int i = 0; i < rejectSize; i++) {
                mListRejectMessage.add(pref.getString(REJECT_MESSAGE_PREFERENCES_KEY + i, ""));
                Logger.i(TAG, "getFromPref / " + pref.getString(REJECT_MESSAGE_PREFERENCES_KEY + i, ""));
            }
        }
        String[] rejectMassages = mListRejectMessage.toArray(new String[mListRejectMessage.size()]);

        if (rejectMassages.length > 0) {
            for (int i = 0; i < rejectMassages.length; i++) {
                Logger.i(TAG, "get / " + i + "=" + rejectMassages[i]);
            }
            return rejectMassages;
        }
        return rejectMassages;
    }

    /**
     * Served from the map. Any index at or beyond its size gives "", and a negative index finds no
     * key, so it also yields "".
     */
    public String getRejectWithMessage(int index) {
        String msg;
        if (index >= mapRejectMessages.size()) {
            Logger.i(TAG, "Out of index : " + index);
            Logger.i(TAG, "Out of index : " + mRejectMessagesSize);
            msg = "";
        } else {
            msg = mapRejectMessages.get(REJECT_MESSAGE_PREFERENCES_KEY + index);
            Logger.i(TAG, "getRejectMessage / index : " + index + " / msg : " + msg);
            if (msg == null) {
                msg = "";
            }
        }
        return msg;
    }

    /**
     * Resends the stored list unchanged, one packet per entry. When the count is missing (-1) or
     * 0, it sends one packet with size 0, index 0 and empty text, matching what
     * setRejectWithMessage sends for an empty list. Storage and map are not modified.
     */
    public void sendRejectMessageToWingtip() {
        int rejectSize = pref.getInt(REJECT_MESSAGE_SIZE, -1);
        List<String> mListRejectMessage = new ArrayList<String>();
        if (rejectSize > 0) {
            for (int i = 0; i < rejectSize; i++) {
                String msg = pref.getString(REJECT_MESSAGE_PREFERENCES_KEY + i, "");
                mListRejectMessage.add(msg);
                Logger.i(TAG, "getFromPref / " + msg);
                sendREJECTMessageToWingtip(rejectSize, i, msg);
            }
        } else {
            Logger.i(TAG, " qSize <= 0 ");
            sendREJECTMessageToWingtip(0, 0, "");
        }
        String[] rejectMassages = mListRejectMessage.toArray(new String[mListRejectMessage.size()]);

        if (rejectMassages.length > 0) {
            for (int i = 0; i < rejectMassages.length; i++) {
                Logger.i(TAG, "get / " + i + "=" + rejectMassages[i]);
            }
            return;
        }
    }
}
