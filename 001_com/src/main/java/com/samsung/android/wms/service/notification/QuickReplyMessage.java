/*
 * Keeps the phone's list of quick-reply texts in a private SharedPreferences file and pushes that
 * list to the connected device over IDataSender. initialQuickReplyMessage must run first, because
 * it sets the shared context, preferences, sender and default resource ids that every later call
 * reads. setQuickReplyMessage rewrites storage, the in-memory map and the device copy together.
 * getQuickReplyMessage reads from storage, while getQuickMessage reads from the map. On a locale
 * change, resetQuickReplyMessage records the previous locale, and setTrans re-renders any stored
 * text still equal to a default in that locale, saves and resends the list, then hands the current
 * default locale to NotificationController.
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

public class QuickReplyMessage {
    private static final String TAG = "[WINGTIP_NOTI]" + QuickReplyMessage.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance work: other threads see a fully
     * built instance, not a half-constructed one.
     */
    private static volatile QuickReplyMessage sInstance = null;
    /**
     * Key for the stored count; the entries themselves are stored under the prefix below plus a
     * zero-based index, e.g. WMS_QUICK_MESSAGES_0 to WMS_QUICK_MESSAGES_6 for the seven defaults.
     */
    private final String QUICK_MESSAGE_SIZE = "WMS_QUICK_SIZE";
    private final String QUICK_MESSAGE_PREFERENCES_KEY = "WMS_QUICK_MESSAGES_";
    private static int mQuickMessagesSize = 0;

    /**
     * These static fields are shared by the whole process. The map mirrors the stored entries
     * under the same keys, so getQuickMessage can answer without reading storage.
     */
    private static Map<String, String> mapQuickMessages = new HashMap<String, String>();
    private static IDataSender mDataSender;
    private static SharedPreferences pref = null;
    private static Context cxt = null;
    String[] defaultQuickMessages;
    /**
     * Locale the stored texts were written in. Only resetQuickReplyMessage sets it, and
     * getTranslateStiring reads it.
     */
    Locale beforLan;
    /**
     * Resource ids in the same order as defaultQuickMessages; they let untouched default texts be
     * recognised across locale changes.
     */
    private List<Integer> defualtStringID;

    private QuickReplyMessage() {
    }

    /**
     * The lock is taken only while sInstance is null, and the second check stops two racing
     * threads from each building an instance.
     */
    public static QuickReplyMessage getInstance() {
        if (sInstance == null) {
            synchronized (QuickReplyMessage.class) {
                if (sInstance == null) {
                    sInstance = new QuickReplyMessage();
                }
            }
        }
        return sInstance;
    }

    /**
     * Copies cxt's configuration, swaps in the given locale and resolves resid through a context
     * built from it. cxt itself keeps its own locale.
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
     * Returns the current-locale form of temp when temp equals one of the defaults rendered in
     * beforLan, and the first matching id wins. Texts the user wrote come back unchanged. For
     * example, a default stored while the phone was in English matches its English rendering after
     * a language switch and is returned in the new language.
     */
    public String getTranslateStiring(String temp) {
        Logger.i(TAG, "locale lan: " + beforLan.getLanguage() + " country : " + beforLan.getCountry());
        for (int i : defualtStringID) {
            if (translate(beforLan, i).equals(temp)) {
                return cxt.getString(i);
            }
        }
        return temp;
    }

    public void resetQuickReplyMessage(Locale lo) {
        beforLan = lo;
        setTrans();

    }

    public void initialQuickReplyMessage(Context context, IDataSender dataSender) {

        String quick_reply1 = context.getString(R.string.quick_reply_action_message_2);
        String quick_reply2 = context.getString(R.string.quick_reply_action_message_3);
        String quick_reply3 = context.getString(R.string.quick_reply_action_message_7);
        String quick_reply5 = context.getString(R.string.email_quick_reply_action_message_3);
        String quick_reply6 = context.getString(R.string.email_quick_reply_action_message_4);
        String quick_reply7 = context.getString(R.string.email_quick_reply_action_message_6);
        String quick_reply8 = context.getString(R.string.email_quick_reply_action_message_5);
        defualtStringID = new ArrayList<Integer>();
        defualtStringID.add(R.string.quick_reply_action_message_2);
        defualtStringID.add(R.string.quick_reply_action_message_3);
        defualtStringID.add(R.string.quick_reply_action_message_7);
        defualtStringID.add(R.string.email_quick_reply_action_message_3);
        defualtStringID.add(R.string.email_quick_reply_action_message_4);
        defualtStringID.add(R.string.email_quick_reply_action_message_6);
        defualtStringID.add(R.string.email_quick_reply_action_message_5);
        cxt = context;
        Logger.i(TAG, "" + quick_reply1);
        defaultQuickMessages = new String[]{quick_reply1, quick_reply2, quick_reply3, quick_reply5, quick_reply6, quick_reply7,
                quick_reply8};
        mDataSender = dataSender;
        pref = context.getSharedPreferences("WMS_NOTIFICATION_QUICKREPLY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        mapQuickMessages.clear();
        // A result of -1 means the count key was never written, i.e. first run. A stored 0 means
        // the list was emptied, and no branch runs, so the map stays empty.
        mQuickMessagesSize = pref.getInt(QUICK_MESSAGE_SIZE, -1);
        Logger.i(TAG, "QuickReplyMessage / " + mQuickMessagesSize);
        // First run: seeds both storage and the map with all seven defaults, which are saved by
        // the commit at the end.
        if (mQuickMessagesSize == -1) {
            editor.putInt(QUICK_MESSAGE_SIZE, defaultQuickMessages.length);
            for (int i = 0; i < defaultQuickMessages.length; i++) {
                editor.putString(QUICK_MESSAGE_PREFERENCES_KEY + i, defaultQuickMessages[i]);
                mapQuickMessages.put(QUICK_MESSAGE_PREFERENCES_KEY + i, defaultQuickMessages[i]);
            }
        } else if (mQuickMessagesSize > 0) {
            // Worked case: a stored count of 9 loads indexes 0 to 6 with the matching default as
            // fallback when a key is missing, and indexes 7 and 8 with "" as fallback.
            for (int i = 0; i < mQuickMessagesSize; i++) {
                if (i >= defaultQuickMessages.length) {
                    mapQuickMessages.put(QUICK_MESSAGE_PREFERENCES_KEY + i,
                            pref.getString(QUICK_MESSAGE_PREFERENCES_KEY + i, ""));
                } else {
                    mapQuickMessages.put(QUICK_MESSAGE_PREFERENCES_KEY + i,
                            pref.getString(QUICK_MESSAGE_PREFERENCES_KEY + i, defaultQuickMessages[i]));
                }

            }
        }
        // The count is taken from the map so that it matches what getQuickMessage can serve.
        mQuickMessagesSize = mapQuickMessages.size();
        Logger.i(TAG, "QuickReplyMessage / " + mQuickMessagesSize);
        // commit writes the seeded values to disk before returning.
        editor.commit();
    }

    /**
     * Does nothing until initialQuickReplyMessage has set pref. Replaces the whole list: the count
     * and each entry are stored, the map is rebuilt, and each message goes out as its own packet
     * carrying the total count and its index. Entries at higher indexes left over from a longer
     * earlier list stay in storage but are not read, because every reader stops at the stored
     * count.
     */
    public void setQuickReplyMessage(String[] quickmassages) {
        if (pref != null) {
            mapQuickMessages.clear();
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(QUICK_MESSAGE_SIZE, quickmassages.length);
            if (quickmassages.length > 0) {
                for (int i = 0; i < quickmassages.length; i++) {
                    mapQuickMessages.put(QUICK_MESSAGE_PREFERENCES_KEY + i, quickmassages[i].toString());
                    editor.putString(QUICK_MESSAGE_PREFERENCES_KEY + i, quickmassages[i].toString());
                    sendQuickReplyMessageToWingtip(quickmassages.length, i, quickmassages[i].toString());
                }
            } else if (quickmassages.length == 0) {
                // An empty list still sends one packet with size 0, index 0 and empty text, so the
                // device learns the list is now empty.
                sendQuickReplyMessageToWingtip(quickmassages.length, 0, "");
                Logger.i(TAG, "length = 0");
            }
            if (quickmassages.length > 0) {
                for (int i = 0; i < quickmassages.length; i++) {
                    Logger.i(TAG, "set / " + i + "=" + quickmassages[i]);
                }
            }
            editor.commit();
            mQuickMessagesSize = mapQuickMessages.size();
        }
    }

    /**
     * Packet layout: one byte for the data type (the enum ordinal), one byte for the total count,
     * one byte for the index, two bytes for the length of the encoded text, then the text bytes.
     * The packet is sent to WingtipApp.NOTIFICATION. The count and index are cast to byte, so only
     * their low 8 bits go out. Nothing is sent when there is no sender.
     */
    private void sendQuickReplyMessageToWingtip(int size, int index, String quickmassages) {
        if (mDataSender != null) {
            int notiType = AbstractNotificationProtocol.EDataType.DATA_TYPE_QUICK_REPLY_MESSAGE.ordinal();
            DataComposer composer = DataComposer.newVariableDataComposer();
            composer.writeByte((byte) notiType); //data type
            composer.writeByte((byte) size); // quick reply size
            composer.writeByte((byte) index); // quick reply message index
            byte[] dataBytes = DataComposer.convertToByteArray(quickmassages);
            composer.writeShort((short) dataBytes.length); // quick reply message length
            composer.writeBytes(dataBytes); // quick reply message
            mDataSender.send(WingtipApp.NOTIFICATION, composer.toByteArray());
            Logger.i(TAG, "Send to Wingtip :QUICKMESSAGES : " + size + " / " + index + " : " + quickmassages);
        }
    }

    /**
     * Reads from storage, maps each text through getTranslateStiring, then lets
     * setQuickReplyMessage store and resend the full list, so the device gets the list even when
     * no text changed. Last, NotificationController receives the language and country of
     * Locale.getDefault(), not of beforLan.
     */
    public void setTrans() {
        String[] before = getQuickReplyMessage();
        if (before.length > 0) {
            for (int i = 0; i < before.length; i++) {
                before[i] = getTranslateStiring(before[i]);
                Logger.i(TAG, "setTrans() get / " + i + "=" + before[i]);
            }
        }
        setQuickReplyMessage(before);
        Locale lo = Locale.getDefault();
        Logger.i(TAG, "setLan locale / " + lo.getLanguage() + lo.getCountry());
        NotificationController.getInstance().setLan(lo.getLanguage(), lo.getCountry());
    }

    /**
     * Reads from storage rather than the map. A missing count (-1) or 0 yields an empty array, and
     * a missing entry yields "". A new array is built on each call, so callers such as setTrans
     * may overwrite its elements.
     */
    public String[] getQuickReplyMessage() {
        int quickSize = pref.getInt(QUICK_MESSAGE_SIZE, -1);
        List<String> mListQuickReplyMessage = new ArrayList<String>();
        if (quickSize > 0) {
            for (int i = 0; i < quickSize; i++) {
                mListQuickReplyMessage.add(pref.getString(QUICK_MESSAGE_PREFERENCES_KEY + i, ""));
                Logger.i(TAG, "getFromPref / " + pref.getString(QUICK_MESSAGE_PREFERENCES_KEY + i, ""));
            }
        }
        String[] quickmassages = mListQuickReplyMessage.toArray(new String[mListQuickReplyMessage.size()]);

        if (quickmassages.length > 0) {
            for (int i = 0; i < quickmassages.length; i++) {
                Logger.i(TAG, "get / " + i + "=" + quickmassages[i]);
            }
            return quickmassages;
        }
        return quickmassages;
    }

    /**
     * Served from the map. Any index at or beyond the map size gives "". A negative index passes
     * that check, but its key (e.g. WMS_QUICK_MESSAGES_-1) is absent, so the null lookup is turned
     * into "".
     */
    public String getQuickMessage(int index) {
        String msg;
        if (index >= mapQuickMessages.size()) {
            Logger.i(TAG, "Out of index : " + index);
            Logger.i(TAG, "Out of index : " + mQuickMessagesSize);
            msg = "";
        } else {
            msg = mapQuickMessages.get(QUICK_MESSAGE_PREFERENCES_KEY + index);
            Logger.i(TAG, "getQuickMessage / index : " + index + " / msg : " + msg);
            if (msg == null) {
                msg = "";
            }
        }
        return msg;
    }
}
