/*
 * Receives posted and removed status-bar notifications, drops a fixed set of packages, ongoing
 * events and non-matching ids, and turns each remaining one into a SamsungNotification. A posted
 * notification is parsed for title and body by ParseAlgorithm, given an app thumbnail, stored
 * through Config.gDbProvider for a sequence number, and announced in a package-local
 * NOTIFICATION_ALERT broadcast. A removal deletes the matching stored rows and sends an
 * OTHER_ACCESSORY_SYNC broadcast per row. clearNotificationFromPanel works the other way, deleting
 * a stored row and cancelling the system notification. onCreate builds the package set and weak
 * context that both callbacks use.
 */
package com.samsung.android.wms.service.notification.NS;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.service.notification.NS.util.ConvertUtil;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens for notifications, stores them and broadcasts alerts for them.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class WingtipNotificationListenerService extends NotificationListenerService {
    private static final String TAG = "[WINGTIP_NOTI]" + WingtipNotificationListenerService.class.getSimpleName();

    /**
     * Weak reference to the application context, used for view inflation and for every broadcast
     * sent here.
     */
    private WeakReference<Context> mContextRef;

    private static final String ACTION_NOTIFICATION_SYNC = "com.samsung.android.wms.notification.SYNC";

    /**
     * Packages whose notifications both callbacks ignore outright; filled once in onCreate.
     */
    private Set<String> samsungAppPackageNames;

    /**
     * Extra keys read with Bundle.getString, which yields null when the key is absent, so
     * extraName and extraContent may be null.
     */
    private static final String KEY_CATEGORY_NAME = "com.sec.swc.notification.extra.name";
    private static final String KEY_CATEGORY_CONTENT = "com.sec.swc.notification.extra.content";

    /**
     * Static, so it is shared across instances; onCreate resets it from the SDK level: 5 below API
     * 21, 3 from API 21 on.
     */
    private static int VOICEMAIL_NOTIFICATION_ID = 5;

    @Override
    public void onCreate() {
        super.onCreate();

        mContextRef = new WeakReference<Context>(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        // Publishes this instance through the shared Config.gSystemListener field; onDestroy
        // clears it only while it still refers to this instance, so a newer instance's entry
        // survives.
        Config.gSystemListener = this;
        intentFilter.addAction(ACTION_NOTIFICATION_SYNC);

        samsungAppPackageNames = new HashSet<String>();
        samsungAppPackageNames.add("com.android.email");
        samsungAppPackageNames.add("com.sds.mobiledesk");
        samsungAppPackageNames.add("com.sec.android.app.clockpackage");
        samsungAppPackageNames.add("com.android.calendar");
        samsungAppPackageNames.add("com.sec.chaton");
        samsungAppPackageNames.add("com.sec.android.widgetapp.ap.hero.accuweather");
        samsungAppPackageNames.add("com.sec.android.GeoLookout");

        if (Build.VERSION.SDK_INT < 21) { // Android L
            VOICEMAIL_NOTIFICATION_ID = 5;
        } else {
            VOICEMAIL_NOTIFICATION_ID = 3;
        }
    }

    @Override
    public void onDestroy() {
        if (Config.gSystemListener == this) {
            Config.gSystemListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (samsungAppPackageNames.contains(sbn.getPackageName())) {
            return; // Samsung app, not parsed here
        }

        // Only process phone notifications with the voicemail notification ID
        if (sbn.getPackageName().equals("com.android.phone") && sbn.getId() != VOICEMAIL_NOTIFICATION_ID) {
            return;
        }
        // Only process MMS notifications with ID = 888
        if (sbn.getPackageName().equals("com.android.mms") && sbn.getId() != 888) {
            return;
        }

        // Skip these email apps
        if (sbn.getPackageName().equals("com.sec.android.app.saspmodemailerprovider") ||
                sbn.getPackageName().equals("com.kddi.android.email") ||
                sbn.getPackageName().equals("com.kddi.android.cmail") ||
                sbn.getPackageName().equals("jp.co.nttdocomo.carriermail")) {
            return;
        }

        // Masking with FLAG_ONGOING_EVENT drops notifications that carry that flag alongside any
        // other flags.
        if ((sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT) {
            Logger.d(TAG, "This Notification is On-Going, let's skip it [ " + sbn.getPackageName() + "]");
            return;
        }

        Logger.d(TAG, "onNotificationPosted() id : " + sbn.getId() + " package : " + sbn.getPackageName());
        final SamsungNotification sNotification = new SamsungNotification(sbn.getPackageName(), sbn.getPostTime(),
                sbn.getId(), sbn.getTag());

        // A null tag is stored as the literal string "null", which clearNotificationFromPanel
        // relies on.
        if (sNotification.getTag() == null) {
            sNotification.setTag("null");
        }
        sNotification.setExtraName(sbn.getNotification().extras.getString(KEY_CATEGORY_NAME));
        sNotification.setExtraContent(sbn.getNotification().extras.getString(KEY_CATEGORY_CONTENT));

        // The ticker text, or empty, fills line1 later if parsing finds no title.
        String tickerText = "";
        if (sbn.getNotification().tickerText != null) {
            tickerText = sbn.getNotification().tickerText.toString();
        } else {
        	Logger.d(TAG, "there is no tickerText");
        }

        Logger.d(TAG, "packageName = " + sNotification.getPackage());
        Logger.d(TAG, "System.currentTimeMillis() " + System.currentTimeMillis());
        Logger.d(TAG, "notification.getPostTime() " + sNotification.getTime());
        Logger.d(TAG, "notif.tickerText() " + tickerText);

        try {
            final StringBuffer line1 = new StringBuffer();
            final StringBuffer line2 = new StringBuffer();
            final StringBuffer line3 = new StringBuffer();

            try {
            	// Looper.prepare throws RuntimeException when the current thread already has a
            	// Looper; that case is logged and parsing continues.
            	Looper.prepare();
            }
            catch (RuntimeException e) {
                Logger.d(TAG, "Exception while Looper.prepare(); e : " + e.toString());
                e.printStackTrace();
            }

            ParseAlgorithm alg = new ParseAlgorithm(sNotification, sbn.getNotification());
            // Fills line1 and line2 in place; line3 stays empty because parse never writes it.
            alg.parse(mContextRef.get(), line1, line2, line3);

            Logger.d(TAG, "line 1 = " + line1 + ", line2 = " + line2);

            // Example: no title view found and ticker "New message" gives line1 "New message";
            // with no ticker, line1 stays empty.
            if (line1.length() == 0 || line1.toString().equals("")) {
                line1.append(tickerText);
                Logger.d(TAG, "updated line 1 = " + line1);
            }

            sNotification.setLine1(line1.toString());
            sNotification.setLine2(line2.toString());
            sNotification.setLine3(line3.toString());

            // The bitmap is converted to resized bytes for storage and then recycled, so it must
            // not be used again; the API_FIRST branch below fetches a fresh one.
            Bitmap bitmap = Config.getThumbnailFromPackageName(sNotification.getPackage());

            if (bitmap == null) {
            	Logger.d(TAG, "bitmap is null");
            } else {
            	sNotification.setThumbnail(ConvertUtil.convertResizeBitmapToByte(bitmap));
                bitmap.recycle();
            }

            Logger.d(TAG, "eventType == NotificationType.NOTIFICATION");

            // Without a provider the sequence number keeps its 0 default, and the broadcast still
            // goes out with that value.
            if(Config.gDbProvider != null) {
                int notificationSequenceNumber = Config.gDbProvider.addNotification(sNotification);
                sNotification.setSequenceNumber(notificationSequenceNumber);
                Logger.d(TAG, "pushed to DB nID =  " + sNotification.getNotificationID() + ", seq ID = " + notificationSequenceNumber);
            } else {
                Logger.e(TAG, "DB Provider == null");
            }

            boolean isVibrate = false;

            // Any nonzero alert type sets the vibration extra, so sound only (2) also yields true.
            if (getAlertType(sbn) == 0) {
                Logger.d(TAG, "Vibrate : false ");
            } else {
                isVibrate = true;
                Logger.d(TAG, "Vibrate : true ");
            }

            Intent intent = new Intent(CustomInternalIntents.NOTIFICATION_ALERT);
            // setPackage restricts delivery to receivers in this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("SEQUENCE_NUMBER", sNotification.getSequenceNumber());
            intent.putExtra("NOTIFICATION_APP_NAME", sNotification.getPackage());
            intent.putExtra("NOTIFICATION_TIME", sNotification.getTime());
            intent.putExtra("NOTIFICATION_TITLE", sNotification.getLine1());
            intent.putExtra("NOTIFICATION_TEXT_MESSAGE", sNotification.getLine2());
            intent.putExtra("NOTIFICATION_TEXT_GROUP", sNotification.getLine3());
            intent.putExtra("NOTIFICATION_POPUP", sNotification.getIsPopUp() ? 1 : 0);
            intent.putExtra("NOTIFICATION_VIBRATION", isVibrate);

            // Notifications built here keep source 0, so the first branch runs and sends the
            // stored resized thumbnail, if any, as a string.
            if (sNotification.getSource() != NotificationSource.NOTIFICATION_SOURCE_API_FIRST) {
                byte[] thm = sNotification.getThumbnail();

                if (thm != null) {
                    intent.putExtra("NOTIFICATION_THUMBNAIL", ConvertUtil.byteArraytoString(thm));
                }
            }
            else {
            	// In this branch a missing bitmap or an empty byte array ends the method before
            	// any broadcast is sent.
            	bitmap = Config.getThumbnailFromPackageName(sNotification.getPackage());
                if (bitmap != null) {
                    byte[] thm = ConvertUtil.convertBitmapToByte(bitmap);
                    if (thm == null || thm.length == 0)
                    	return;
                    intent.putExtra("NOTIFICATION_THUMBNAIL", ConvertUtil.byteArraytoString(thm));
                } else {
                	return;
                }
            }

		    // The launch strings default to empty, so these extras are added only when a setter
		    // stored non-empty text.
		    if (sNotification.getLaunchApplication().length() > 0) {
		        intent.putExtra("NOTIFICATION_LAUNCH_IN_HOST", sNotification.getLaunchApplication());
		    }

            if (sNotification.getLaunchAccApplication().length() > 0) {
                intent.putExtra("NOTIFICATION_LAUNCH_IN_ACC", sNotification.getLaunchAccApplication());
            }

            mContextRef.get().sendBroadcast(intent);

        } catch (Exception e) {
        	Logger.e(TAG, "Could not parse Notification object, e : " + e.toString());
        	e.printStackTrace();
        }
    }

    /**
     * Encodes the alert as bits: 1 for vibration and 2 for sound, giving 0 to 3. Vibration counts
     * when the pattern has a nonzero entry or DEFAULT_VIBRATE is set; sound counts when the URI is
     * non-empty or DEFAULT_SOUND is set. Example: pattern {0, 300} plus a sound URI gives 1 + 2 =
     * 3; pattern {0, 0} with no defaults adds nothing.
     */
    private int getAlertType(StatusBarNotification sbn) {
        boolean bVibrate = false;
        boolean bSound = false;
        int iAlertType = 0; // NA

        Logger.d(TAG, "sbn.getNotification().defaults = " + sbn.getNotification().defaults);

        if (sbn.getNotification().vibrate != null) {
            for (int i = 0; i < sbn.getNotification().vibrate.length; i++) {
                if (sbn.getNotification().vibrate[i] != 0) {
                    Logger.d(TAG, "vibrate pattern found");
                    bVibrate = true;
                    break;
                }
            }
        }

        if (((sbn.getNotification().defaults & Notification.DEFAULT_VIBRATE) != 0)) {
            Logger.d(TAG, "default vibration set");
            bVibrate = true;
        }
        if (sbn.getNotification().sound != null && sbn.getNotification().sound.toString().length() > 0) {
            Logger.d(TAG, "sound URI found");
            bSound = true;
         }
        if (((sbn.getNotification().defaults & Notification.DEFAULT_SOUND) != 0)) {
            Logger.d(TAG, "default sound set");
            bSound = true;
         }

        if (bVibrate)
        	iAlertType += 1;
        if (bSound)
        	iAlertType += 2;

        Logger.d(TAG, "iAlertType = " + iAlertType);
        return iAlertType;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (samsungAppPackageNames.contains(sbn.getPackageName())) {
            return; // Samsung app, not parsed here
        }

        Logger.d(TAG, "onNotificationRemoved()");
        // Only the id and package of this object feed the lookup; when Config.gDbProvider is null,
        // nothing is deleted or sent.
        SamsungNotification sNotification = new SamsungNotification(sbn.getPackageName(), sbn.getPostTime(),
                sbn.getId(), sbn.getTag());

        Logger.d(TAG, "eventType == NotificationType.NOTIFICATION_REMOVED");
        if(Config.gDbProvider == null) {
            Logger.e(TAG, "Config.gDbProvider == null");
        }
        else {
            // The lookup matches the notification id and package, not the tag, so another app's
            // rows with the same id stay.
            List<Integer> notiSequenceNumbers = Config.gDbProvider.getDBIDByNotificationID(sNotification.getNotificationID(), sNotification.getPackage());
            if (notiSequenceNumbers.size() == 0) { // Already removed from the DB, nothing to do
                Logger.d(TAG, "notification already removed from DB. Probably synced from gear. We have nothing to do.");
                return;
            } else {
                List<Integer> list_of_seq_ids = Config.gDbProvider.getDBIDByNotificationID(sNotification.getNotificationID(), sNotification.getPackage());


                Intent intent = new Intent(CustomInternalIntents.OTHER_ACCESSORY_SYNC);
                intent.setPackage(getPackageName());
                // One broadcast is sent per stored sequence number of this package. The same Intent
                // is reused, and its extras are overwritten on each pass.
                for (Integer seqNumb : list_of_seq_ids) {
                    Config.gDbProvider.deleteNotificationbySequenceNumber(seqNumb);
                    intent.putExtra("SEQUENCE_NUMBER", seqNumb);
                    intent.putExtra("NOTIFICATION_APP_NAME", sNotification.getPackage());
                    mContextRef.get().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Deletes the stored row for seqNum and asks the system to cancel the matching notification.
     * Config.gDbProvider must be set, since it is used without a check; an unknown seqNum does
     * nothing. The cancel uses the stored notification id and tag, while the tag argument is only
     * logged.
     */
    public void clearNotificationFromPanel(int seqNum, String packageName, String tag) {
        Logger.d(TAG, "Notification Service, calling clear id = " + seqNum + ", pkg = " + packageName);
        SamsungNotification noti = Config.gDbProvider.getNotificationByDBID(seqNum);

        if(noti == null) {
            return;
        }

        Config.gDbProvider.deleteNotificationbySequenceNumber(seqNum);
        String notiTag = null;
        // The stored "null" marker maps back to a null tag.
        if (!noti.getTag().equals("null")) {
           notiTag = noti.getTag();
        }

        Logger.d(TAG, "Notification Service, Tag : " + tag);

        // cancelNotification(pkg, tag, id) is the package-based NotificationListenerService form;
        // packageName comes from the caller, not from the stored row.
        cancelNotification(packageName, notiTag, noti.getNotificationID());
    }

    /**
     * Action strings for the package-local broadcasts sent above.
     */
    public class CustomInternalIntents {
        public static final String NOTIFICATION_ALERT = "com.samsung.android.wms.notification.ALERT";
        public static final String OTHER_ACCESSORY_SYNC = "com.samsung.android.wms.notification.SYNC_HOST";
    }

    /**
     * Values compared with SamsungNotification.getSource; only NOTIFICATION_SOURCE_API_FIRST
     * changes the thumbnail path here.
     */
    public class NotificationSource {
        public static final int NOTIFICATION_SOURCE_NA = -1;
        public static final int NOTIFICATION_SOURCE_PANEL = 0;
        public static final int NOTIFICATION_SOURCE_API_FIRST = 2;
        public static final int NOTIFICATION_SOURCE_API_SECOND = 3;
    }
}
