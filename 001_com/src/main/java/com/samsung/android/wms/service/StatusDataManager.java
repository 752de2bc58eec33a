/*
 * Keeps the phone's copy of the connected device's settings and status in step with the device
 * over the STATUS_MANAGER channel. Most setters build a small packet whose first byte is a message
 * type, send it through mDataSender and store the value in mRepository. onDataReceived decodes
 * incoming packets by the same type bytes, stores what the device reports and rebroadcasts it
 * inside this package as a STATUS_DATA intent; requestStatus answers queries from the stored
 * values through that same broadcast. onDevicePrepared requests the device's info, pushes clock
 * order, smart relay, safety and language state, and registers the receivers and observer that
 * onDeviceLost removes. Safety assistance contacts are kept as a JSON array in the repository,
 * behind a weakly held cache.
 */
package com.samsung.android.wms.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.Wallpapers;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.protocol.ELanguage;
import com.samsung.android.wms.protocol.StatusProtocol.SafetyAssistanceContact;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.service.context.SAMotionListener;
import com.samsung.android.wms.service.notification.NotificationController;
import com.samsung.android.wms.service.notification.QuickReplyMessage;
import com.samsung.android.wms.service.notification.RejectWithMessage;
import com.samsung.android.wms.util.HomeLayoutUtil;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SysInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives decoded packets for the STATUS_MANAGER app through onDataReceived and follows the
 * connection through the IDeviceObserver callbacks; every outgoing packet goes to the same
 * STATUS_MANAGER app.
 */
final class StatusDataManager implements DataExchangeManager.OnDataReceivedListener, IDeviceObserver {
    /**
     * Callbacks for device-reported values that are passed on directly rather than only broadcast:
     * the version (type 0), battery (type 11) and device info (type 23) are delivered from
     * onDataReceived, and onSOSReceived is not called anywhere in this class.
     */
    public interface OnStatusReceivedListener {
        void onVersioReceived(String version);
        void onBatteryReceived(byte batteryPercent, byte batteryStatus);
        void onSOSReceived(String message, SafetyAssistanceContact[] contacts);
        void onDeviceInfoReceived(String swVersion, String modelNumber, String cscSku, String serialNumber);
    }
    
    private static final String TAG = StatusDataManager.class.getSimpleName();
    
    /**
     * Sink for every outgoing packet; each packet's first byte is the message type that the
     * receiving side switches on, mirroring the switch in onDataReceived.
     */
    private final IDataSender mDataSender;
    /**
     * Held weakly and dereferenced with get() on most paths without a null check; only the type 15
     * and type 23 handlers check for a cleared context first.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * Named "STATUSDATA" store that keeps the last value sent or received for each setting, so
     * that requestStatus can answer without asking the device.
     */
    private final SimpleRepository mRepository;
    private final OnStatusReceivedListener mOnStatusReceivedListener;
    private final WallpaperReceiver mWallpaperReceiver;
    /**
     * Stays null until onDevicePrepared creates and registers it, which is why onDeviceLost checks
     * it before unregistering.
     */
    private LocaleChangeReceiver mLocaleChangeReceiver;
    
    /**
     * Settings.System keys shared with other components; setAvailableSendHelpMessage writes two of
     * them together, and sendHelpMessage toggles BLOCK_EMERGENCY_MESSAGE, which declareObserver
     * watches.
     */
    private static final String AUTOMATIC_SENDING_INTERVAL = "automatic_sending_interval";
    private static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";
    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";
    /**
     * Used both as the fallback for a stored message that was never saved and as the text passed
     * to sendHelpMessage when the device reports an SOS.
     */
    private static final String DEFAULT_SAFETY_ASSISTANCE_MESSAGE = "SOS";
    private static final String SEND_DUAL_CAPTURED_IMAGE = "send_dual_captured_image";
    private static final String BLOCK_EMERGENCY_MESSAGE = "block_emergency_message";
    /**
     * Empty until the device reports a type 0 packet; onDeviceLost clears it again so
     * requestStatus bit 262144 never returns a previous connection's version.
     */
    private String mVersionInfo = "";
    /** The band's model number from its device info (23), reported with the version. */
    private String mModelNumber = "";
    /**
     * The WeakReference lets the garbage collector drop the parsed array at any time; loadContacts
     * then rebuilds it from the stored JSON, so the repository string stays the source of truth.
     */
    private WeakReference<SafetyAssistanceContact[]> mContactsRef; // cache
    
    /**
     * Fires whenever BLOCK_EMERGENCY_MESSAGE changes, including the two writes made by
     * sendHelpMessage, and tells the device through a two-byte type 13 packet; it is registered
     * only between onDevicePrepared and onDeviceLost.
     */
    private final ContentObserver declareObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A missing setting reads as 0, which takes the else branch and sends 1.
            int status = Settings.System.getInt(mContextRef.get().getContentResolver(), BLOCK_EMERGENCY_MESSAGE, 0);
            DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
            dataComposer.writeByte((byte) 13);
            // The sent byte is the inverse of the setting: a stored 1 goes out as 0 and any other
            // value goes out as 1.
            if (status == 1) {
                dataComposer.writeByte((byte) 0);
            } else {
                dataComposer.writeByte((byte) 1);
            }
            mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        }
    }; 

    /**
     * Only stores references and builds helpers; nothing is sent or registered until
     * onDevicePrepared.
     */
    StatusDataManager(Context context, IDataSender dataSender, OnStatusReceivedListener listener) {
        mContextRef = new WeakReference<Context>(context);
        mDataSender = dataSender;
        // The repository is tied to the context passed here, not to the weak reference, so it
        // keeps working after mContextRef is cleared.
        mRepository = new SimpleRepository(context, "STATUSDATA");
        mOnStatusReceivedListener = listener;
        mWallpaperReceiver = new WallpaperReceiver(this);
    }

    /**
     * Runs when a device connects. The type 1 request goes out first, followed by the locally held
     * clock order, smart relay and safety state, then the language after the observers are
     * registered.
     */
    @Override
    public void onDevicePrepared(Context context) {
        // Clears the wallpaper image ids before any image exchange, so the type 15 handler can
        // tell when the device first reports its saved ids.
        Wallpapers.resetImageId();
        sendRequestAllInfo();
        sendStatusInfo();
        
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);

        mLocaleChangeReceiver = new LocaleChangeReceiver();
        // Registered against the stored context rather than the one passed in, matching the
        // unregister call in onDeviceLost.
        mContextRef.get().registerReceiver(mLocaleChangeReceiver, filter);
        
        // The second argument true also delivers changes to descendant URIs of the setting.
        mContextRef.get().getContentResolver().registerContentObserver(Settings.System.getUriFor(BLOCK_EMERGENCY_MESSAGE), true, declareObserver);
 
        // Sends the current locale as a type 10 packet, so a device that connects already has the
        // phone's language.
        setLanguageToWingtip();
        
        mWallpaperReceiver.start(context);
    }

    /**
     * Reacts to system locale changes by resending the clock order, whose sort depends on
     * localized names, and the language.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The work runs on a new thread rather than the receiver's main-thread callback; it
            // reads resources and sends two packets.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendClocksOrder(context);
                    setLanguageToWingtip();
                }
            }).start();
        }
    }

    /**
     * Undoes the registrations made in onDevicePrepared and forgets the version and model reported
     * by the disconnected device.
     */
    @Override
    public void onDeviceLost(Context context) {
        mVersionInfo = "";
        mModelNumber = "";
        // Guards against a lost event that arrives without an earlier prepared event, when no
        // receiver exists yet.
        if(mLocaleChangeReceiver!=null){
            mContextRef.get().unregisterReceiver(mLocaleChangeReceiver);
        }
        mContextRef.get().getContentResolver().unregisterContentObserver(declareObserver);
        // Marks wallpapers unavailable before stopping the receiver, so the type 15 handler must
        // see a fresh handshake to enable them again.
        mWallpaperReceiver.setAvailable(context, false);
        mWallpaperReceiver.stop(context);
    }
    
    /**
     * The value is stored twice: in the WMS_NOTIFICATION preferences, which sendStatusInfo and
     * checkInitialSmartRelayStatus read, and in the repository, which requestStatus reads. Both
     * must be updated to keep the two readers consistent.
     */
    void setSmartRelayEnabled(boolean enable) {
        SharedPreferences pref =
                mContextRef.get().getSharedPreferences("WMS_NOTIFICATION",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NotificationSharedType.NOTIFICATION_TYPE_SMARTRELAY.name(), enable);
        // commit writes synchronously, so the preference is on disk before the type 4 packet goes
        // out.
        editor.commit();
        
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 4);
        dataComposer.writeBoolean(enable);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        
        mRepository.saveBoolean("SMART_RELAY_ENABLED", enable);
    }

    /**
     * Reads only the WMS_NOTIFICATION preference; when smart relay was previously on, it
     * re-enables the motion listener and the system motion settings, and when it was off it does
     * nothing.
     */
    void checkInitialSmartRelayStatus(){
        SharedPreferences pref =
                mContextRef.get().getSharedPreferences("WMS_NOTIFICATION",
                        Context.MODE_PRIVATE);
        boolean isSmartRelayPrevVal = pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_SMARTRELAY.name(), 
                false);
        if(isSmartRelayPrevVal) {
            Logger.i(TAG,"@@@ isSmartRelayPrevVal : true");
            SAMotionListener.getInstance().setMotionListenerEnable(true);

            prepareSystemSettingsMotion();
        }
    }
    
    /**
     * When master_motion is not already 1 (including the -1 returned when it is missing), turns on
     * master_motion and motion_engine, announces the change by broadcast and records
     * wmanager_smart_relay as 1; when motion was already on, it records 0 instead.
     */
    private void prepareSystemSettingsMotion() {
        ContentResolver mContentResolver = mContextRef.get().getContentResolver();
        if (getSystemSettingsMotionValue() != 1) {
            Settings.System.putInt(mContextRef.get().getContentResolver(), "master_motion", 1);
            try {
                Settings.System.putInt(mContentResolver, "motion_engine", 1);
                Intent motion_changed = new Intent("com.sec.motions.MOTIONS_SETTINGS_CHANGED");
                motion_changed.putExtra("isEnable", true);
                mContextRef.get().sendBroadcast(motion_changed);
                Settings.System.putInt(mContentResolver, "wmanager_smart_relay", 1);
            } catch (Exception e) {
                // If any step after master_motion fails, wmanager_smart_relay is set to 0,
                // although master_motion has already been written as 1.
                e.printStackTrace();
                Log.e(TAG, "onCheckedChanged :: err - " + e);
                Settings.System.putInt(mContentResolver, "wmanager_smart_relay", 0);
            }
        } else {
            Settings.System.putInt(mContentResolver, "wmanager_smart_relay", 0);
        }
    }
    
    /**
     * Returns master_motion, or -1 when that setting does not exist. motion_engine is read only
     * for logging; if it is missing, the exception is caught after isMotionValue has already been
     * assigned, so the master value is still returned.
     */
    private int getSystemSettingsMotionValue() {
        int isMotionValue = -1;
        ContentResolver mContentResolver = mContextRef.get().getContentResolver();
        try {
            isMotionValue = Settings.System.getInt(mContentResolver, "master_motion");
            int m = Settings.System.getInt(mContentResolver, "motion_engine");
            Log.d(TAG, "MOTION_ENGINE" + m);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getSystemSettingsMotionValue" + isMotionValue);
        return isMotionValue;
    }

    /**
     * Type 3 packet with a one-byte flag; the device reports changes back with the same type,
     * handled in onDataReceived.
     */
    void setAutoLockEnabled(boolean enable) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 3);
        dataComposer.writeBoolean(enable);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        mRepository.saveBoolean("AUTO_LOCK_ENABLED", enable);
    }
    
    /**
     * Type 17 packet, mirrored by the type 17 branch of onDataReceived, which stores device-side
     * changes under the same key.
     */
    public void setShakeToControlEnabled(boolean enable) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 17);
        dataComposer.writeBoolean(enable);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        mRepository.saveBoolean("SHAKE_CONTROL_ENABLED", enable);
    }

    /**
     * Type 5 carries a gesture byte rather than a flag, where 0 means disabled. Enabling resends
     * the stored gesture, or 1 when none was stored, so the chosen gesture survives a disable and
     * re-enable.
     */
    void setWakeupByGestureEnabled(boolean enable) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 5);
        byte gesture = (!enable) ? (byte) 0x00 
                : mRepository.loadByte("WAKEUP_BY_GESTURE_VALUE",
                        (byte) 1);
        dataComposer.writeByte(gesture);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        mRepository.saveBoolean("WAKEUP_BY_GESTURE_ENABLED", enable);
    }

    /**
     * Sends a specific gesture type without changing WAKEUP_BY_GESTURE_ENABLED. A type of 0
     * therefore disables the gesture on the device, while the stored enabled flag stays as it was.
     */
    void setWakeupByGesture(byte type) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 5);
        dataComposer.writeByte(type);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        mRepository.saveByte("WAKEUP_BY_GESTURE_VALUE", type);
    }

    /**
     * Type 6 packet; the timeout byte is stored as received, and requestStatus returns 0 when
     * nothing was stored.
     */
    void setScreenTimeout(byte type) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 6);
        dataComposer.writeByte(type);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        mRepository.saveByte("SCREEN_TIMEOUT", type);
    }

    /**
     * Two-byte type 8 packet; the index is truncated to a byte, so only values 0 to 255 keep their
     * meaning on the wire.
     */
    private void sendHomeBgWallpaper(int index) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 8);
        dataComposer.writeByte((byte) index);
        Log.d(TAG, String.format("sendHomeBgWallpaper : %d ", index));
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
    }

    /**
     * HOME_BG_TYPE 1 marks the wallpaper mode (0 is color, 2 is image). Both keys are committed in
     * one edit, and the device is told only when the commit succeeds, so the stored state and the
     * device never diverge on a failed write.
     */
    boolean setHomeBgWallpaper(int index) {
        Log.d(TAG, String.format("setHomeBgWallpaper : %d ", index));
        boolean returnValue =  mRepository.edit()
                .putInt("HOME_BG_TYPE", 1)
                .putInt("HOME_BG_WALLPAPER", index)
                .commit();
        if(returnValue){
            sendHomeBgWallpaper(index);
        }
        return returnValue;
    }
    
    /**
     * One-byte type 11 request; the answer arrives asynchronously as a type 11 packet in
     * onDataReceived and is broadcast from there.
     */
    void requestBatteryStatus() {
        mDataSender.send(WingtipApp.STATUS_MANAGER, new byte[] { 11 });
    }
    
    /**
     * Five bytes: the type byte 7 followed by the color as a four-byte int.
     */
    private void sendHomeBgColor(int color) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(5);
        dataComposer.writeByte((byte) 7);
        dataComposer.writeInt(color);
        Log.d(TAG, String.format("sendHomeBgColor : %X ", color));
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
    }

    /**
     * Same commit-then-send order as setHomeBgWallpaper, with HOME_BG_TYPE 0 for the solid-color
     * mode.
     */
    boolean setHomeBgColor(int color) {
        Log.d(TAG, String.format("setHomeBgColor : %X ", color));
        boolean returnValue = mRepository.edit()
                                                .putInt("HOME_BG_TYPE", 0)
                                                .putInt("HOME_BG_COLOR", color)
                                                .commit();
        if(returnValue){
            sendHomeBgColor(color);
        }
        return returnValue;
    }

    /**
     * Index -1 uploads a new image into the next of three rotating slots; any other index only
     * selects an image the device already holds. Either way, the selected id is saved and a type
     * 15 packet is sent with false as the sender's third argument.
     */
    boolean sendHomeBgImage(int index, byte[] image, byte[] thumbnail) {
        DataComposer dataComposer;
        if (index == -1) {
            // A new upload needs both arrays, since their lengths are written into the packet; a
            // selection ignores them, which lets onDataReceived pass nulls.
            if(image==null || thumbnail ==null){
                return false;
            }
            // Slots rotate modulo 3: a last saved id of 0 gives 1, and 2 wraps to 0. The new slot
            // becomes both the last saved and the selected image.
            int lastSaveIndex = (Wallpapers.getLastSavedImageId()+1) % 3;
            Wallpapers.setLastSavedImageId(lastSaveIndex);
            Wallpapers.setSelecetdImageId(lastSaveIndex);
            // One type byte plus three ints (index, image length, thumbnail length) plus both
            // payloads; for example, a 1000-byte image and a 100-byte thumbnail give 1 + 1000 +
            // 100 + 12 = 1113 bytes.
            dataComposer = DataComposer.newFixedDataComposer(1 + image.length + thumbnail.length + 4 * 3);
            dataComposer.writeByte((byte) 15);
            dataComposer.writeInt(index);
            dataComposer.writeInt(image.length);
            dataComposer.writeBytes(image);
            dataComposer.writeInt(thumbnail.length);
            dataComposer.writeBytes(thumbnail);
            Log.d(TAG, "sendHomeBgImage : send image");
        } else { //select image in wear
            // The selection packet keeps the same layout with both lengths 0 and no payload: 13
            // bytes in total.
            dataComposer = DataComposer.newFixedDataComposer(1 + 4 * 3);
            dataComposer.writeByte((byte) 15);
            dataComposer.writeInt(index);
            dataComposer.writeInt(0); //zero value for image and thumbnail length
            dataComposer.writeInt(0);
            Wallpapers.setSelecetdImageId(index);
            Log.d(TAG, "sendHomeBgImage : selected id - "+index);
        }
        // Saves whichever id ended up selected: the new slot for an upload, the given index for a
        // selection.
        mRepository.saveInt("HOME_BG_IMAGE_SELECTED_ID", Wallpapers.getSelectedImageId());
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray(),false);
        return true;
    }

    boolean setHomeBgImage(int index, byte[] image, byte[] thumbnail) {
        // The image mode is recorded before sending; if the save fails, nothing is sent and false
        // is returned.
        boolean returnValue = mRepository.saveInt("HOME_BG_TYPE",2);
        return  (returnValue) ? sendHomeBgImage(index, image, thumbnail) : false;
    }

    /**
     * The font size is written as a four-byte int, so this packet is five bytes long, while the
     * incoming type 9 packet carries a single byte.
     */
    void setFontSize(byte fontSize) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(5);
        dataComposer.writeByte((byte) 9);
        dataComposer.writeInt(fontSize);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        mRepository.saveByte("FONT_SIZE", fontSize);
    }

    /**
     * Enabling is refused when the emergency contact group has no members: enable is then forced
     * to false, and that false value is what gets written to the system settings, sent to the
     * device and stored. The returned value reports only whether the repository save succeeded.
     */
    boolean setSafetyAssistanceEnabled(boolean enable) {
        Logger.i(TAG,"@@@ setSafetyAssistanceEnabled : " + enable);

        if (!queryEmergencyContactSize()) {
            Logger.i(TAG, "@@@ setSafetyAssistanceEnabled : in");
            enable = false;
        }

        // Updates the two Settings.System flags before the device is told, using the possibly
        // overridden value.
        setAvailableSendHelpMessage(enable);

        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 13);
        dataComposer.writeBoolean(enable);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        return mRepository.saveBoolean("SAFETY_ASSISTANCE_ENABLED", enable);
    }

    /**
     * Only stores the text. The help message goes out on an SOS from the device.
     */
    boolean setSafetyAssistanceMessage(String message) {
        Logger.i(TAG, "Save SOS Message : " + message);

        return mRepository.saveString("SAFETY_ASSISTANCE_MESSAGE", message);
    }

    /**
     * Stored only; requestStatus returns it under bit 16384, with 0 when unset.
     */
    boolean setSafetyAssistanceInterval(int interval) {
        return mRepository.saveInt("SAFETY_ASSISTANCE_INTERVAL", interval);
    }
    
    /**
     * Sends a raw language index as a type 10 packet and stores it; setLanguageToWingtip sends the
     * same type, but computes the index from the system locale.
     */
    void setWingtipLanguage(int languageType) {
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 10);
        dataComposer.writeByte((byte) languageType);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        mRepository.saveInt("WINGTIP_LANGUAGE", languageType);
    }

    /**
     * Expects a Parcelable array under SAFETY_ASSISTANCE_CONTACTS; returns false when it is
     * absent, when the merged list would exceed four contacts, or when serialization fails.
     */
    boolean addSafetyAssistanceContacts(Bundle bundle) {
        boolean returnValue = false;
        Parcelable[] parcelables = bundle.getParcelableArray("SAFETY_ASSISTANCE_CONTACTS");
        if (parcelables != null) {
            SafetyAssistanceContact[] contacts = new SafetyAssistanceContact[parcelables.length];
            System.arraycopy(parcelables, 0, contacts, 0, parcelables.length);
            try {
                returnValue = addContact(contacts);
            } catch (JSONException e) {
                Logger.w(TAG, e.getMessage(), e);
            }
        }
        return returnValue;
    }

    /**
     * Drops every stored contact whose id matches any of the given ids, then saves the rest. The
     * list is saved even when nothing matched, so the result reports the save, not whether
     * anything was removed.
     */
    boolean removeSafetyAssistanceContacts(String[] ids) {
        SafetyAssistanceContact[] contacts = loadContacts();
        ArrayList<SafetyAssistanceContact> contactList = new ArrayList<SafetyAssistanceContact>();
        // Copied into an ArrayList because removing through the iterator is not possible on the
        // array that loadContacts returns, which may also be the cached array.
        for (SafetyAssistanceContact contact : contacts) {
            contactList.add(contact);
        }

        boolean returnValue = false;
        Iterator<SafetyAssistanceContact> iter = contactList.iterator();
        while (iter.hasNext()) {
            SafetyAssistanceContact contact = iter.next();
            for (int i = 0; i < ids.length; i++) {
                if (contact.getId().equals(ids[i])) {
                    iter.remove();
                    break;
                }
            }
        }

        try {
            returnValue = saveContact(contactList.toArray(new SafetyAssistanceContact[0]));
        } catch (JSONException e) {
            Logger.w(TAG, e.getMessage(), e);
        }
        return returnValue;
    }

    /**
     * Appends the new contacts after the existing ones without checking for duplicate ids, so
     * adding the same contact twice stores it twice if the limit of four allows.
     */
    private boolean addContact(SafetyAssistanceContact[] newContacts) throws JSONException {
        SafetyAssistanceContact[] contacts = loadContacts();
        SafetyAssistanceContact[] mergedContacts = new SafetyAssistanceContact[newContacts.length + contacts.length];
        System.arraycopy(contacts, 0, mergedContacts, 0, contacts.length);
        System.arraycopy(newContacts, 0, mergedContacts, contacts.length, newContacts.length);
        return saveContact(mergedContacts);
    }

    /**
     * Rejects any list longer than four without storing it. On success, the cache is pointed at
     * the same array that was saved, so the next loadContacts skips parsing.
     */
    private boolean saveContact(SafetyAssistanceContact[] newContacts) throws JSONException {
        boolean returnValue = false;
        if (newContacts.length <= 4) {
            JSONArray jsonArray = new JSONArray();
            for (SafetyAssistanceContact contact : newContacts) {
                jsonArray.put(contact.toJSONObject());
            }

            if (mRepository.saveString("SAFETY_ASSISTANCE_CONTACTS", jsonArray.toString())) {
                mContactsRef = new WeakReference<SafetyAssistanceContact[]>(newContacts);
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Returns the cached array when the weak reference still holds it; otherwise it parses the
     * stored JSON string. It never returns null.
     */
    private SafetyAssistanceContact[] loadContacts() {
        SafetyAssistanceContact[] contacts = null;
        if (mContactsRef != null) {
            contacts = mContactsRef.get();
        }
        if (contacts == null) {
            String safetyAssistantContacts = mRepository.loadString("SAFETY_ASSISTANCE_CONTACTS", "");
            
            JSONArray jsonArray;
            try {
                // The default empty string is not valid JSON, so when nothing is stored this
                // throws and falls back to an empty array, giving zero contacts.
                jsonArray = new JSONArray(safetyAssistantContacts);
            } catch (JSONException e) {
                Logger.w(TAG, e.getMessage(), e);
                jsonArray = new JSONArray();
            }

            int count = jsonArray.length();
            contacts = new SafetyAssistanceContact[count];
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    contacts[i] = new SafetyAssistanceContact(jsonArray.getJSONObject(i));
                }
                // The cache is set only after every element parsed successfully.
                mContactsRef = new WeakReference<SafetyAssistanceContact[]>(contacts);
            } catch (JSONException e) {
                Logger.w(TAG, e.getMessage(), e);
                // A single malformed element discards all contacts and returns an empty array,
                // which stays uncached, so parsing is retried on the next call.
                contacts = new SafetyAssistanceContact[0];
            }
        }
        return contacts;
    }

    /**
     * One-byte type 1 request, sent first in onDevicePrepared.
     */
    private void sendRequestAllInfo() {
        mDataSender.send(WingtipApp.STATUS_MANAGER, new byte[] { 1 });
    }

    /**
     * One-byte type 23 request; the answer is decoded by the type 23 branch of onDataReceived.
     */
    void sendRequestDeviceInfo(){
        mDataSender.send(WingtipApp.STATUS_MANAGER, new byte[] { 23 });
    }

    /**
     * Sends a type 16 packet listing clock ids sorted by their localized names. For example, if
     * the digital name sorts before the event name and that before the pedometer name, the ids go
     * out as 0, 3, 2, followed by the fixed trailing bytes 5 and 6.
     */
    private void sendClocksOrder(Context context) {
        List<Pair<String, Byte>> clockNames = new ArrayList<Pair<String, Byte>>();
        clockNames.add(new Pair<String, Byte>(context.getString(R.string.clocks_digital_clock), Byte.valueOf((byte) 0)));
        clockNames.add(new Pair<String, Byte>(context.getString(R.string.clocks_event_clock), Byte.valueOf((byte) 3)));
        clockNames.add(new Pair<String, Byte>(context.getString(R.string.clocks_pedometers_clock), Byte.valueOf((byte) 2)));
        // The dual clock (4), and the weather clock (1) when Environment reports weather as
        // available, are listed only when SysInfo's device check passes.
        if (SysInfo.isSamsungDevice()) {
            clockNames.add(new Pair<String, Byte>(context.getString(R.string.clocks_dual_clock), Byte.valueOf((byte) 4)));
            if (Environment.isWeatherAvailable(context)) {
                clockNames.add(new Pair<String, Byte>(context.getString(R.string.clocks_weather_clock),
                        Byte.valueOf((byte) 1)));
            }
        }
        // String.compareTo orders by UTF-16 code units, not by locale collation, so accented or
        // non-Latin names sort by their code values.
        Collections.sort(clockNames, new Comparator<Pair<String, Byte>>() {
            @Override
            public int compare(Pair<String, Byte> lhs, Pair<String, Byte> rhs) {
                return lhs.first.compareTo(rhs.first);
            }
        });
        DataComposer dataComposer = DataComposer.newVariableDataComposer();
        dataComposer.writeByte((byte) 16);
        for (Pair<String, Byte> clockPair : clockNames) {
            dataComposer.writeByte(clockPair.second);
        }
        // These two ids are always appended after the sorted entries, whatever the locale or
        // device.
        dataComposer.writeByte((byte) 5);
        dataComposer.writeByte((byte) 6);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
    }

    /**
     * Pushes the phone-side state at connection time: clock order first, then smart relay from the
     * WMS_NOTIFICATION preferences, then the safety flag from the repository.
     */
    private void sendStatusInfo() {
        Context context = mContextRef.get();
        sendClocksOrder(context);
        DataComposer dataComposer = DataComposer.newVariableDataComposer();
        
        // UserSettings
        SharedPreferences pref =
                mContextRef.get().getSharedPreferences("WMS_NOTIFICATION",
                        Context.MODE_PRIVATE);
        // Replaces the variable composer created above; each setting goes out as its own two-byte
        // packet.
        dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 4);
        dataComposer.writeBoolean(pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_SMARTRELAY.name(),false));
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        
        // Type 13 with the stored safety flag; the same type is also sent by declareObserver and
        // setSafetyAssistanceEnabled.
        dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 13);
        dataComposer.writeBoolean(mRepository.loadBoolean("SAFETY_ASSISTANCE_ENABLED", false));
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
    }

    /**
     * Returns the index of the last element equal to key, or 0 when key is absent; it is called
     * only after hasCup has confirmed a 0 is present.
     */
    private int getAppIndex(ArrayList<Byte> byteArrayList, byte key) {
        int i, index = 0;
        for (i = 0; i < byteArrayList.size(); i++) {
            if (byteArrayList.get(i) == key) {
                index = i;
            }
        }
        return index;
    }
    
    private boolean hasCup(ArrayList<Byte> byteArrayList) {
        return byteArrayList.contains((byte) 0);
    }

    private boolean hasSleep(ArrayList<Byte> byteArrayList) {
        return byteArrayList.contains((byte) 11);
    }

    /**
     * Unboxes element by element; every layout path goes through this helper before sending,
     * storing or broadcasting.
     */
    private byte[] arrayListToByteArray(ArrayList<Byte> byteArrayList) {
        byte[] returnValue = new byte[byteArrayList.size()];
        for (int i = 0; i < byteArrayList.size(); i++) {
            returnValue[i] = byteArrayList.get(i);
        }

        return returnValue;
    }

    /**
     * True when HomeLayoutUtil finds either the cup service or the cup activity on the phone.
     */
    private boolean checkCup() {
        HomeLayoutUtil findCup = new HomeLayoutUtil(mContextRef);

        return findCup.findCupService() || findCup.findCupActivity();
    }
    
    /**
     * Treats status as a bit mask and walks from the highest set bit down, calling fillExtra once
     * for each set bit and sending everything in a single broadcast. For example, status 6 visits
     * bit 4 (gesture enabled), then bit 2 (smart relay); bits with no case add nothing.
     */
    void requestStatus(int status) {
        int bitToCheck = Integer.highestOneBit(status);
        Bundle results = new Bundle();
        int remain = status;
        while (remain != 0) {
            if ((remain & bitToCheck) != 0) {
                fillExtra(bitToCheck, results);
                remain &= ~bitToCheck;
            }
            bitToCheck = bitToCheck >> 1;
        }
        sendBroadcast(results);
    }
    
    /**
     * Fills the bundle from stored values for one bit. Bit 64 instead sends a battery request to
     * the device, whose reply is broadcast later from onDataReceived, and bit 2048 also rewrites
     * the emergency system settings from the stored flag.
     */
    private void fillExtra(int bit, Bundle results) {
        switch (bit) {
        case 2:
            // These keys are read without an explicit default, so the repository's own default
            // applies when the value was never stored.
            results.putBoolean("SMART_RELAY_ENABLED",
                    mRepository.loadBoolean("SMART_RELAY_ENABLED"));
            break;
        case 4:
            results.putBoolean("WAKEUP_BY_GESTURE_ENABLED",
                    mRepository.loadBoolean("WAKEUP_BY_GESTURE_ENABLED", true));
            break;
        case 8:
            results.putByte("WAKEUP_BY_GESTURE_VALUE",
                    mRepository.loadByte("WAKEUP_BY_GESTURE_VALUE",
                            (byte) 1));
            break;
        case 16:
            results.putByte("SCREEN_TIMEOUT",
                    mRepository.loadByte("SCREEN_TIMEOUT",
                            (byte) 0));
            break;
        case 32:
            results.putByte("FONT_SIZE",
                    mRepository.loadByte("FONT_SIZE",
                            (byte) 1));
            break;
        case 2048: {
            boolean enable = mRepository.loadBoolean("SAFETY_ASSISTANCE_ENABLED", false);
            results.putBoolean("SAFETY_ASSISTANCE_ENABLED", enable);

            setAvailableSendHelpMessage(enable);
        }
            break;
        case 16384:
            int interval = mRepository.loadInt("SAFETY_ASSISTANCE_INTERVAL", 0);
            results.putInt("SAFETY_ASSISTANCE_INTERVAL", interval);
            break;
        case 8192:
            String message = mRepository.loadString("SAFETY_ASSISTANCE_MESSAGE", DEFAULT_SAFETY_ASSISTANCE_MESSAGE);
            Logger.i(TAG, "Saved SOS Message : " + message);
            results.putString("SAFETY_ASSISTANCE_MESSAGE", message);
            break;
        case 4096:
            // Bit 4096 queries the contacts provider on every request instead of reading a stored
            // value.
            results.putBoolean("SAFETY_ASSISTANCE_CONTACTS_EXIST", queryEmergencyContactSize());
            break;
        case 32768:
            results.putParcelableArray("SAFETY_ASSISTANCE_CONTACTS", loadContacts());
            break;
        case 131072:
            results.putBoolean("AUTO_LOCK_ENABLED",
                    mRepository.loadBoolean("AUTO_LOCK_ENABLED"));
            break;
        case 65536:
            results.putBoolean("SHAKE_CONTROL_ENABLED",
                    mRepository.loadBoolean("SHAKE_CONTROL_ENABLED"));
            break;
        case 64:
            DataComposer dataComposer = DataComposer.newFixedDataComposer(1);
            dataComposer.writeByte((byte) 11);
            mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
            break;
        case 262144:
            // Both values come from fields held in memory for the current connection and are empty
            // strings until the device reports them.
            results.putString("VERSION_INFO", mVersionInfo);
            results.putString("MODEL_NUMBER", mModelNumber);
            break;
        case 524288:
            results.putInt("DOUBLE_PRESS_HOME_KEY", mRepository.loadInt("DOUBLE_PRESS_HOME_KEY"));
            break;
        case 1048576:
            results.putByteArray("HOME_LAYOUT_ORDER_LAYOUT", mRepository.loadByteArray("HOME_LAYOUT_ORDER_LAYOUT"));
            break;
        default:
                break;
        }
    }

    /**
     * Reads a type byte, then the fields that type defines. Most branches store the value under
     * the same key used by the matching setter and broadcast it; wallpaper and color branches echo
     * the value back to the device, and unknown types are only logged.
     */
    @Override
    public void onDataReceived(WingtipApp app, byte[] data) {
        DataDecomposer dataDecomposer = DataDecomposer.newWrappingDecomposer(data);
        byte type = dataDecomposer.readByte();
        Logger.i(TAG, "onDataReceived : type is " + type);
        switch (type) {
        // Four strings, each preceded by a one-byte length, in the order software version, model
        // number, CSC SKU, serial. Only the model number is kept; the rest go to the listener and
        // the log.
        case 23: {
            Context context = mContextRef.get();
            if(context !=null) {
                int swVersionLength = dataDecomposer.readByte();
                String swVersion = dataDecomposer.readString(swVersionLength);

                int modelNumberLength = dataDecomposer.readByte();
                String modelNumber = dataDecomposer.readString(modelNumberLength);

                int cscSkuLength = dataDecomposer.readByte();
                String cscSku = dataDecomposer.readString(cscSkuLength);

                int serialLength = dataDecomposer.readByte();
                String serialNumber = dataDecomposer.readString(serialLength);
                mModelNumber = modelNumber;

                if(mOnStatusReceivedListener!=null) {
                    mOnStatusReceivedListener.onDeviceInfoReceived(swVersion, modelNumber, cscSku, serialNumber);
                }
                Logger.d(TAG, "SW Version : " + swVersion + ", Model Number : " + modelNumber + 
                        ", CSC SKU : " + cscSku + ", Serial : " + serialNumber);
            }
            break;
        }
        // Version string with a one-byte length prefix; it is kept in mVersionInfo and broadcast
        // on its own so open screens update without a requestStatus call.
        case 0: {
            int length = dataDecomposer.readByte();
            String version = dataDecomposer.readString(length);
            Logger.i(TAG, "Version info : " + version);
            mOnStatusReceivedListener.onVersioReceived(version);
            mVersionInfo = version;

            Bundle data1 = new Bundle();
            data1.putString("VERSION_INFO", mVersionInfo);
            sendBroadcast(data1);
        }
            break;
        // Gesture byte 0 means disabled, and only the enabled flag is stored; any other value is
        // stored both as the gesture and as enabled, matching how setWakeupByGestureEnabled
        // encodes it.
        case 5: {
            byte gestureType = dataDecomposer.readByte();
            Bundle results = new Bundle();
            if (gestureType == 0) {
                results.putBoolean("WAKEUP_BY_GESTURE_ENABLED", false);
                mRepository.saveBoolean("WAKEUP_BY_GESTURE_ENABLED", false);
            } else {
                results.putBoolean("WAKEUP_BY_GESTURE_ENABLED", true);
                results.putByte("WAKEUP_BY_GESTURE_VALUE", gestureType);
                mRepository.saveBoolean("WAKEUP_BY_GESTURE_ENABLED", true);
                mRepository.saveByte("WAKEUP_BY_GESTURE_VALUE", gestureType);
            }
            sendBroadcast(results);
        }
            break;
        // Only the repository copy is updated here; the WMS_NOTIFICATION preference that
        // sendStatusInfo sends at the next connection is not changed by a device-side report.
        case 4:
            boolean enable = dataDecomposer.readBoolean();
            Bundle results = new Bundle();
            results.putBoolean("SMART_RELAY_ENABLED", enable);
            sendBroadcast(results);
            
            mRepository.saveBoolean("SMART_RELAY_ENABLED", enable);
            break;
        case 6: {
            byte timeout = dataDecomposer.readByte();
            Bundle resultsForTimeout = new Bundle();
            resultsForTimeout.putByte("SCREEN_TIMEOUT", timeout);
            sendBroadcast(resultsForTimeout);
            mRepository.saveByte("SCREEN_TIMEOUT", timeout);
        }
            break;
        case 9: {
            byte fontSize = dataDecomposer.readByte();
            Bundle data1 = new Bundle();
            data1.putByte("FONT_SIZE", fontSize);
            sendBroadcast(data1);
            mRepository.saveByte("FONT_SIZE", fontSize);
        }
            break;
        case 3: {
            boolean enabled = dataDecomposer.readBoolean();
            Bundle results1 = new Bundle();
            results1.putBoolean("AUTO_LOCK_ENABLED", enabled);
            sendBroadcast(results1);
            mRepository.saveBoolean("AUTO_LOCK_ENABLED", enabled);
        }
            break;
        case 17:
            boolean enable1 = dataDecomposer.readBoolean();
            Bundle results1 = new Bundle();
            results1.putBoolean("SHAKE_CONTROL_ENABLED", enable1);
            sendBroadcast(results1);
            mRepository.saveBoolean("SHAKE_CONTROL_ENABLED", enable1);
            break;
        // Two single-byte ids: the selected image and the last saved slot. A stored last-saved id
        // of -2 enables wallpapers before the new ids are recorded.
        case 15:
            int selectedImageId = dataDecomposer.readByte();
            int lastImageSaveId = dataDecomposer.readByte();
            Logger.d(TAG, "selectedImageId : " + selectedImageId + ", lastImageSaveId : " + lastImageSaveId);
            if(Wallpapers.getLastSavedImageId() == -2) {
                Context context = mContextRef.get();
                if(context!=null) {
                    mWallpaperReceiver.setAvailable(context, true);
                }
            }
            Wallpapers.setSelecetdImageId(selectedImageId);
            Wallpapers.setLastSavedImageId(lastImageSaveId);
            // When an image is selected (not -1), the image mode is stored and the selection is
            // echoed back to the device as a type 15 packet without payload.
            if (selectedImageId != -1) {
                mRepository.edit()
                        .putInt("HOME_BG_IMAGE_SELECTED_ID", 0)
                        .putInt("HOME_BG_TYPE", 2).commit();
                sendHomeBgImage(selectedImageId, null, null);
            }
            break;
        // The device's wallpaper choice is stored as the wallpaper mode and sent back as a type 8
        // packet.
        case 8:
            int wallpaperId = dataDecomposer.readByte();
            mRepository.edit()
                    .putInt("HOME_BG_WALLPAPER", wallpaperId)
                    .putInt("HOME_BG_TYPE", 1).commit();
            sendHomeBgWallpaper(wallpaperId);
            break;
        case 7:
            // Forces the alpha byte to full opacity, so 0x00336699 becomes 0xFF336699, and the
            // resulting color is stored and echoed back.
            int color = 0xFF000000 | dataDecomposer.readInt();
            mRepository.edit()
                .putInt("HOME_BG_COLOR", color)
                .putInt("HOME_BG_TYPE", 0).commit();
            sendHomeBgColor(color);
            break;
        // A 12-byte layout of app ids, adjusted to whether the cup app exists on the phone (id 0),
        // then broadcast and stored whether or not it changed.
        case 18:
            byte[] homeLayout = dataDecomposer.readBytes(12);
            Logger.v(TAG, "HOME_LAYOUT_ORDER start");
            Logger.d(TAG, "HOME_LAYOUT_ORDER : " + Arrays.toString(homeLayout));

            if (homeLayout == null) {
                Logger.v(TAG, "Home layout byte is null.");
                break;
            }

            ArrayList<Byte> byteArraylist = byteArraytoArrayList(homeLayout);

            Logger.v(TAG, "check cup start");
            if (checkCup()) {
                Logger.v(TAG, "check cup is true");

                // With the cup present on the phone but missing from the layout, id 0 overwrites
                // the last slot when sleep (11) is listed and the second-to-last otherwise. For
                // example, with 11 present, a 12-entry layout ending in 7 ends in 0 instead, and
                // the corrected layout is sent back.
                if (!hasCup(byteArraylist)) {
                    if (hasSleep(byteArraylist)) {
                        byteArraylist.set(byteArraylist.size() - 1, (byte) 0);
                    } else {
                        byteArraylist.set(byteArraylist.size() - 2, (byte) 0);
                    }
                    
                    setHomeLayout(arrayListToByteArray(byteArraylist));
                }
            } else {
                Logger.v(TAG, "check cup is false");
                // With no cup on the phone, id 0 is removed, leaving 11 entries, which are sent
                // back to the device.
                if (hasCup(byteArraylist)) {
                    int cupIndex = getAppIndex(byteArraylist, (byte) 0);
                    byteArraylist.remove(cupIndex);
                    
                    
                    setHomeLayout(arrayListToByteArray(byteArraylist));
                }
            }
            
            Bundle homeLayoutUpdate = new Bundle();
            homeLayoutUpdate.putByteArray("HOME_LAYOUT_ORDER_LAYOUT", arrayListToByteArray(byteArraylist));
            sendBroadcast(homeLayoutUpdate);
            mRepository.saveByteArray("HOME_LAYOUT_ORDER_LAYOUT", arrayListToByteArray(byteArraylist));
            
            Logger.v(TAG, "HOME_LAYOUT_ORDER Receive : " + Arrays.toString(arrayListToByteArray(byteArraylist)));
            break;
        // Battery values go to the listener and the screens; they are not stored.
        case 11:
            byte batteryPercent = dataDecomposer.readByte();
            byte batteryStatus = dataDecomposer.readByte();
            mOnStatusReceivedListener.onBatteryReceived(batteryPercent, batteryStatus);
            Bundle battery = new Bundle();
            battery.putByteArray("BATTERY_INFO", new byte[] {batteryPercent, batteryStatus});
            sendBroadcast(battery);
            break;
        // An SOS from the device triggers the help message only when safety assistance is stored
        // as enabled; otherwise it is only logged.
        case 13: {
            Logger.d(TAG, "SOS received");
            boolean enabled = mRepository.loadBoolean("SAFETY_ASSISTANCE_ENABLED", false);
            if (enabled) {
                Bundle extras = new Bundle();
                extras.putString("SAFETY_ASSISTANCE_MESSAGE", DEFAULT_SAFETY_ASSISTANCE_MESSAGE);
                sendHelpMessage(DEFAULT_SAFETY_ASSISTANCE_MESSAGE);
            }
        }
            break;
        // The device asks for a language resource by its index into ELanguage;
        // sendLanguageToWingtip replies with the asset file as a type 20 packet.
        case 19:
            byte requestLanguage = dataDecomposer.readByte();
            Logger.d(TAG, "Request Language : " + requestLanguage);
            sendLanguageToWingtip(requestLanguage);
            break;
        // The single byte is sign-extended into an int, then broadcast and stored under the same
        // key that setPressType writes.
        case 21:
            int pressType = dataDecomposer.readByte();

            Bundle bundleData = new Bundle();
            bundleData.putInt("DOUBLE_PRESS_HOME_KEY", pressType);
            sendBroadcast(bundleData);
            mRepository.saveInt("DOUBLE_PRESS_HOME_KEY", pressType);

            Logger.v(TAG, "DOUBLE_PRESS_LAUNCH_APP_TYPE Receive : " + pressType);
            break;
        // Only 0 and 1 are applied; other values are logged and ignored.
        case 24:
            int orientation = dataDecomposer.readByte();
            Logger.d(TAG,"orientation : " + orientation);
            if(orientation >=0 && orientation <=1)
                DeviceProperties.setCurrentScreenOrientation(mContextRef.get(), orientation);
            break;
        default:
            Logger.e(TAG, "Can't handle : " + type);
            break;
        }
        
    }
    
    /**
     * Converts a list position into the stored value in steps of 10, so position 3 stores 30.
     */
    private void setInterval(int position) {
        int interval = position * 10;
        Settings.System.putInt(mContextRef.get().getContentResolver(), AUTOMATIC_SENDING_INTERVAL, interval);
        Logger.d(TAG, "Set Interval : " + interval);
    }
    
    /**
     * Writes the same 0 or 1 to both the location consent key and the emergency message key, so
     * the two always change together.
     */
    private void setAvailableSendHelpMessage(boolean isChecked) {
        final int enabled = isChecked ? 1 : 0;
        Settings.System.putInt(mContextRef.get().getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, enabled);
        Settings.System.putInt(mContextRef.get().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, enabled);
        Logger.d(TAG, "Set Emercency message : " + enabled);
    }
    
    /**
     send help message using build-in app.
     @param message string for message
     */
    private void sendHelpMessage(String message) {
        // Writes BLOCK_EMERGENCY_MESSAGE as 0, sends the trigger broadcast, then writes 1. Each
        // write notifies declareObserver while it is registered, so the device receives a type 13
        // packet for each change.
        final int enabled = 0;
        Settings.System.putInt(mContextRef.get().getContentResolver(), BLOCK_EMERGENCY_MESSAGE, enabled);

        Intent broadintent = new Intent("android.intent.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA"); 
        broadintent.setType("emergencymessage/URI");
        mContextRef.get().sendBroadcast(broadintent);

        Settings.System.putInt(mContextRef.get().getContentResolver(), BLOCK_EMERGENCY_MESSAGE, 1);
        Logger.d(TAG, "Send Help Message Using default app");
    }
    
    // send Press Type to gear
    public void setPressType(int value){
        // Two-byte type 21 packet; the value is truncated to a byte on the wire but stored as an
        // int.
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 21);
        dataComposer.writeByte((byte) value);
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
        
        mRepository.saveInt("DOUBLE_PRESS_HOME_KEY", value);
        Logger.d(TAG,"setPressType :" + Integer.toString(value));
    }
    
    /**
     * Empty bundles are dropped, so a requestStatus with no matching bits broadcasts nothing. The
     * intent is limited to this app's own package.
     */
    private void sendBroadcast(Bundle results) {
        if (results.size() != 0) {
            Context context = mContextRef.get();
            Intent intent = new Intent("com.samsung.android.wms.service.STATUS_DATA");
            intent.setPackage(context.getPackageName());
            intent.putExtras(results);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Returns true only when the group query returns at least one row; a null cursor or an
     * IllegalArgumentException leaves the size at -1 and gives false.
     */
    private boolean queryEmergencyContactSize() {
        Logger.d(TAG, "@@@ queryEmergencyContactSize");

        int nSize = -1;
        String[] PROJECTION = { ContactsContract.PhoneLookup.DISPLAY_NAME};
        ContentResolver cr = mContextRef.get().getContentResolver();
        Cursor c = null;

       
        // Builds a groups URI addressed by the title ICE with emergency and defaultId query
        // parameters; the contacts provider interprets this path and these parameters.
        Uri uri = ContactsContract.Groups.CONTENT_URI.buildUpon()
                .appendEncodedPath("title")
                .appendEncodedPath("ICE")
                .appendEncodedPath("contacts")
                .appendQueryParameter("emergency", "1")
                .appendQueryParameter("defaultId", "3").build();
        try{
            c=cr.query(uri, PROJECTION, null, null, null);
            if (c != null) {
                nSize = c.getCount();
            }
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Logger.d(TAG,"@@@ queryEmergencyContactSize" + nSize);

        if(nSize > 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Joins language and country codes, maps a few regional variants onto the supported base
     * locale, and falls back to enGB when ELanguage has no matching constant. For example, de and
     * CH give deCH, which becomes deDE.
     */
    private void setLanguageToWingtip() {
        Locale locale = Locale.getDefault();
        String language = String.format("%s%s", locale.getLanguage(), locale.getCountry());
        if (language.equals("deAT") || language.equals("deCH")) {
            language = "deDE";
        } else if (language.equals("frBE") || language.equals("frCH")) {
            language = "frFR";
        } else if (language.equals("arIL")) {
            language = "arAE";
        } else if (language.equals("nlBE")) {
            language = "nlNL";
        }
        ELanguage languateType = null;
        try {
            // valueOf throws IllegalArgumentException for any unlisted code, such as a locale with
            // no country; that exception leads to the enGB fallback below.
            languateType = ELanguage.valueOf(language);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        }
        if (languateType == null) {
            languateType = ELanguage.enGB;
        }
        Logger.d(TAG,"language Type"+ languateType.name());
        
        DataComposer dataComposer = DataComposer.newFixedDataComposer(2);
        dataComposer.writeByte((byte) 10);
        // The wire value is the enum ordinal, so reordering or inserting ELanguage constants
        // changes which language the device receives.
        dataComposer.writeByte((byte) languateType.ordinal());
        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());

        // After the language packet, the quick reply and reject message lists are reset using the
        // locale that NotificationController recorded before the change.
        Locale beforeLan = NotificationController.getInstance().getBeforeLan();
        
        QuickReplyMessage.getInstance().resetQuickReplyMessage(beforeLan);
        RejectWithMessage.getInstance().resetRejectMessage(beforeLan);
    }

    /**
     * Looks up the requested index in ELanguage.values() and sends the matching asset file as type
     * 20: an int size followed by the bytes. A negative or too-large index throws, is logged, and
     * nothing is sent.
     */
    private void sendLanguageToWingtip(byte requestLanaguage) {
        Resources res = mContextRef.get().getResources();
        AssetManager assetManager = res.getAssets();
        
        AssetManager.AssetInputStream ais = null;
        
        try {
            ELanguage[] type = ELanguage.values();
            ELanguage lan = type[requestLanaguage];
            String resourceName;

            if(lan==null){
                resourceName = "String_Res/enUS.res";
            } else {
                // Asset names follow the constant name, for example String_Res/enGB.res for enGB.
                resourceName = "String_Res/".concat(lan.name()).concat(".res");
            }
            
            ais = (AssetManager.AssetInputStream) assetManager.open(resourceName);
            BufferedInputStream input = new BufferedInputStream(ais);
            DataComposer dataComposer = DataComposer.newVariableDataComposer();
            dataComposer.writeByte((byte) 20);

            // The buffer is sized from available() and filled by one read call, and that same size
            // is what gets written into the packet.
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            dataComposer.writeInt(size);
            Logger.d(TAG, "Send Language Size : " + size);
            dataComposer.writeBytes(buffer);

            mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
            Logger.d(TAG, "Send Language Complete");
            
        } catch (IOException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IndexOutOfBoundsException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }
        // The asset stream is closed here as well, after the buffered wrapper, so it is released
        // even when an exception skipped input.close().
        if (ais != null) {
            try {
                ais.close();
            } catch (IOException e) {
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    private ArrayList<Byte> byteArraytoArrayList(byte[] byteArray) {
        ArrayList<Byte> arrayList = new ArrayList<Byte>();
        for (int i = 0; i < byteArray.length; i++) {
            arrayList.add(byteArray[i]);
        }
        return arrayList;
    }

    /**
     * Stores the layout before sending it as a type 18 packet; no length check is made, so the
     * layout is sent with whatever length it has.
     */
    public void setHomeLayout(byte[] layout) {
        Logger.d(TAG,"setHomeLayout : " +Arrays.toString(layout));

        DataComposer dataComposer = DataComposer.newVariableDataComposer();
        dataComposer.writeByte((byte) 18);
        dataComposer.writeBytes(layout);

        mRepository.saveByteArray("HOME_LAYOUT_ORDER_LAYOUT", layout);

        mDataSender.send(WingtipApp.STATUS_MANAGER, dataComposer.toByteArray());
    }

    /**
     * Returns the stored layout from whichever path saved it last: the setter or the type 18
     * handler.
     */
    public byte[] getHomeLayout() {
        return mRepository.loadByteArray("HOME_LAYOUT_ORDER_LAYOUT");
    }
}
