/*
 * Relays phone notifications to a connected peer and keeps a local notification-sync database in
 * step with what the peer has read. onCreate builds one NotificationBR, registers it under two
 * filters and starts a handler thread. The receiver dispatches on the intent action. Panel
 * notifications are parsed, stored and re-broadcast as an internal ALERT intent, which the same
 * receiver hands to translate. Removals become internal SYNC_HOST broadcasts. Common-notification
 * alert and check intents are posted to the handler thread and handled by alertCommonNoti and
 * syncCommonNoti. While the peer is disconnected or limited, alert payloads are queued with
 * putWAITTOSEND instead of being sent.
 */
package com.samsung.android.wms.service.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;

import com.samsung.android.wms.R;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractDataProtocol;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.dataprotocol.NotificationGeneralProtocol;
import com.samsung.android.wms.dataprotocol.NotificationSyncProtocol;
import com.samsung.android.wms.dataprotocol.SReportProtocol;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.notification.NS.ParseAlgorithm;
import com.samsung.android.wms.service.notification.NS.SamsungNotification;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.service.notification.NS.util.ConvertUtil;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SysInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements the IAppAdapter lifecycle. onCreate must run before any broadcast is delivered,
 * because it creates the context reference, both package sets and the handler that the receiver
 * relies on.
 */
public class NotificationAdapter implements IAppAdapter {
    private static final String TAG = "[WINGTIP_NOTI]" + NotificationAdapter.class.getSimpleName();

    /**
     * These extra keys are shared by the intent built in the panel branch and by the ALERT branch
     * that reads it back, so both sides must use the same strings.
     */
    private static final String KEY_NOTIFICATION_APP_NAME = "NOTIFICATION_APP_NAME";
    private static final String KEY_NOTIFICATION_TIME = "NOTIFICATION_TIME";
    private static final String KEY_NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    private static final String KEY_NOTIFICATION_TEXT_MESSAGE = "NOTIFICATION_TEXT_MESSAGE";
    private static final String KEY_NOTIFICATION_TEXT_GROUP = "NOTIFICATION_TEXT_GROUP";
    private static final String KEY_NOTIFICATION_VIBRATE = "NOTIFICATION_VIBRATION";
    private static final String KEY_SEQUENCE_NUMBER= "SEQUENCE_NUMBER";

    /**
     * Held weakly so the adapter does not keep the context alive. The helper methods return early
     * when get() yields null.
     */
    private WeakReference<Context> mContextRef;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Runs common-notification work off the receiver thread. It is created on a HandlerThread in
     * onCreate, and its looper is quit in onDestroy.
     */
    private Handler mGeneralHandler;
    /**
     * Used directly only for read-sync packets in syncCommonNoti. Alert packets go through
     * NotificationController.sendNotification instead.
     */
    private final IDataSender mDataSender;
	/**
	 * Packages whose vibrate flag from the ALERT intent is honoured. translate forces vibration on
	 * for any package not in this set.
	 */
	private Set<String> forControlNotiVibrateApps;

    /**
     * Non-static inner class, so it can reach the adapter's handler, package sets and helper
     * methods. It keeps its own sender reference, which shadows the outer field inside onReceive.
     */
    public class NotificationBR extends BroadcastReceiver{
    	private final IDataSender mDataSender;
		public NotificationBR(final IDataSender dataSender) {
			mDataSender = dataSender;
		}
		
        /**
         * The ALERT, SYNC_HOST and panel branches do their work inline in this call. The two
         * common-notification branches only check the package and then post to mGeneralHandler.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	Logger.i(TAG, "NOTIFICAITON onReceived");
            if(intent.getAction().equals("com.samsung.android.wms.notification.ALERT")) {
            	Logger.i(TAG, "ServicePackages.ACTION_NOTIFICATION_RECEIVED");
            	
            	// Defaults apply when extras are absent: -1 for the sequence number and the time,
            	// and vibration on. The panel branch never puts a vibrate extra, so its alerts
            	// arrive here with true.
            	int index = intent.getIntExtra(KEY_SEQUENCE_NUMBER, -1);
            	String packageName = intent.getStringExtra(KEY_NOTIFICATION_APP_NAME);
            	long time = intent.getLongExtra(KEY_NOTIFICATION_TIME, -1);
            	String title = intent.getStringExtra(KEY_NOTIFICATION_TITLE);
            	String textmessage = intent.getStringExtra(KEY_NOTIFICATION_TEXT_MESSAGE);
            	String addressText = intent.getStringExtra(KEY_NOTIFICATION_TEXT_GROUP);
            	boolean isVibrate = intent.getBooleanExtra(KEY_NOTIFICATION_VIBRATE, true);
            	
            	StringBuilder logBuilder = new StringBuilder();
                logBuilder.append(" index : " + index);
                logBuilder.append(" packageName : " + packageName);
                logBuilder.append(" time : " + time);
                logBuilder.append(" title : " + title);
                logBuilder.append(" textMessage : " + textmessage);
                logBuilder.append(" addressText : " + addressText);
                logBuilder.append(" isVibrate : " + isVibrate);
                
                Logger.i(TAG, logBuilder.toString());
                
            	translate(index, packageName, title, addressText, "", textmessage, time, isVibrate);
            }else if(intent.getAction().equals("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM")) {

                // This action uses a different package-name key than the ALERT branch.
                String package_name = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");

                Logger.d(TAG, "ServicePackages.ACTION_ALERT_NOTIFICATION_ITEM : package_name :" + package_name );
                // Only packages the controller reports as common notifications are handled here.
                // Everything else is logged and dropped.
                if (NotificationController.getInstance().isCommonNoti(package_name)) {
                    Logger.d(TAG, "COMMON_NOTI_RECEIVED : " + package_name);

                    // The intent is captured by the runnable and read later on the handler thread.
                    // Package lookups, database writes and sending therefore happen outside the
                    // receiver callback.
                    mGeneralHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "COMMON_NOTI_RECEIVED");

                            alertCommonNoti(intent);
                        }
                    });
                } else {
                    Logger.v(TAG, "NotificationAdapter does not handle this package");
                }
            }else if(intent.getAction().equals("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM")) {
                final String packageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");

                // Same gate as the alert path. A package that is not a common notification is
                // ignored without logging.
                if(NotificationController.getInstance().isCommonNoti(packageName)){
                    Logger.d(TAG, "COMMON_NOTI_SYNC_RECEIVED : " + packageName);
                    Logger.d(TAG, "****************** SYNC TEST ");
                    mGeneralHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncCommonNoti(intent);
                        }
                    });
                }
            }else if(intent.getAction().equals("com.system.action.NOTIFICATION")) {
                try{
                    Logger.d(TAG, "PANEL NOTI RECEIVED on 4.2.2");
                    // The panel data is expected inside a bundle extra. A missing bundle, or a
                    // failed device check, falls through to the "extra not found" log.
                    Bundle extra = intent.getBundleExtra("com.system.notification.DashNotificationManagerService.Notification"); 
                    boolean isDashTracker = Config.isSamsungDevice();
                    if(extra != null && isDashTracker){
                        Logger.d(TAG, "Config.isSamsungDevice() == true --> SAMSUNG PANEL NOTI");
                        
                        String packageName = extra.getString("notification_package");
                        int nID = extra.getInt("notification_id");
                        Notification nt = (Notification)extra.getParcelable("notification");
                        SamsungNotification sNotification;  
                        // -1 is the default when the type extra is missing. It matches no case, so
                        // nothing is done.
                        int nType = intent.getIntExtra("com.system.notification.DashNotificationManagerService.Type", -1);
                        extra.getBoolean("notification_urgentFlag", false);

                        Logger.d(TAG, "TYPE = " + nType);
                    	
                    	// Filtered packages and notification ids are skipped
                    	if ((samsungAppPackageNames.contains(packageName)) // If it is Samsung app
                    			|| (packageName.equals("com.android.phone") && nID != 5)
                    			|| (packageName.equals("com.android.mms") && nID != 888)
                    			|| packageName.equals("com.sec.android.app.saspmodemailerprovider")
                    			|| packageName.equals("com.kddi.android.email")
                    			|| packageName.equals("com.kddi.android.cmail")
                    			|| packageName.equals("jp.co.nttdocomo.carriermail")) {
                    		// Returning here skips storage and broadcast entirely for the listed
                    		// packages. The phone package is let through only for notification id
                    		// 5, and mms only for id 888.
                    		return;
                    	}
                    	
                        // Per the logs, types 1 and 2 add a notification and type 3 removes one.
                        // Any other value leaves the switch without action.
                        switch (nType) {
                            case 1:
                            case 2:
                            {
                                Logger.d(TAG, "Type : " + nType + " New notification is Added"); 
                                sNotification = new SamsungNotification(packageName, nt.when, nID, "null");
                                String noti_title = "";
                                if (nt.tickerText != null) {
                                  noti_title = nt.tickerText.toString();
                                } else {
                                    Logger.d(TAG, "there is no tickerText");
                                }
                                // Ongoing notifications are skipped
                                if((nt.flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT){
                                    Logger.d(TAG, "This Notification is On-Going, let's skip it [ "+ sNotification.getPackage() +"]");
                                    // break leaves the whole switch, so an ongoing notification is
                                    // neither stored in the database nor re-broadcast.
                                    break;
                                }
                                

                                Logger.d(TAG, "packageName = " + sNotification.getPackage()); 
                                Logger.d(TAG, "System.currentTimeMillis() " + System.currentTimeMillis());
                                Logger.d(TAG, "notification.getPostTime() " + sNotification.getTime()); 
                                Logger.d(TAG, "notif.tickerText() " + noti_title);
                                // Any exception from parsing through sending is caught here and
                                // logged, and no ALERT intent is sent.
                                try { 
                                   StringBuffer line1 = new StringBuffer();
                                   StringBuffer line2 = new StringBuffer();
                                   StringBuffer line3 = new StringBuffer();
                                   try {
                                     // Looper.prepare throws a RuntimeException when the current
                                     // thread already has a Looper. That case is caught and logged
                                     // so parsing continues either way.
                                     Looper.prepare();
                                   } catch (RuntimeException e) {
                                     Logger.d(TAG, "Exception while Looper.prepare(); e : " + e.toString());
                                     e.printStackTrace();
                                   }
                                   
                                   ParseAlgorithm alg = new ParseAlgorithm(sNotification, nt);
                                   alg.parse(context, line1, line2, line3);

                                   Logger.d(TAG, "line 1 = " +  line1 + ", line2 = " + line2);
                                   if (line1.length() == 0 || line1.toString().equals("")) {
                                       line1.append(noti_title);
                                       Logger.d(TAG, "updated line 1 = " +  line1);
                                   }
                                   sNotification.setLine1(line1.toString());
                                   sNotification.setLine2(line2.toString());
                                   sNotification.setLine3(line3.toString());

                                   // The bitmap is converted to resized bytes first and recycled
                                   // afterwards, so it must not be used after recycle().
                                   Bitmap bitmap = Config.getThumbnailFromPackageName(sNotification.getPackage());
                                   if (bitmap == null) {
                                       Logger.d(TAG, "bitmap is null");
                                   } else {
                                       sNotification.setThumbnail(ConvertUtil.convertResizeBitmapToByte(bitmap));
                                       bitmap.recycle();
                                   }
                                   
                                   Logger.d(TAG, "eventType == NotificationType.NOTIFICATION");
                                   
                                   // Without a database provider the sequence number is never set,
                                   // and the ALERT intent carries whatever value the object was
                                   // built with.
                                   if (Config.gDbProvider != null) {
                                	   int notificationSequenceNumber = Config.gDbProvider.addNotification(sNotification);
                                	   sNotification.setSequenceNumber(notificationSequenceNumber);
                                	   Logger.d(TAG, "pushed to DB nID =  " + sNotification.getNotificationID() + ", seq ID = " + notificationSequenceNumber);
								   } else {
								       Logger.e(TAG, "DB Provider == null");
								   }

                                   Intent i = new Intent("com.samsung.android.wms.notification.ALERT");
                                   i.setPackage(context.getPackageName());
                                   i.putExtra(KEY_SEQUENCE_NUMBER, sNotification.getSequenceNumber());
                                   i.putExtra(KEY_NOTIFICATION_APP_NAME, sNotification.getPackage());
                                   i.putExtra(KEY_NOTIFICATION_TIME,sNotification.getTime());
                                   i.putExtra(KEY_NOTIFICATION_TITLE, sNotification.getLine1());
                                   i.putExtra(KEY_NOTIFICATION_TEXT_MESSAGE, sNotification.getLine2());
                                   i.putExtra(KEY_NOTIFICATION_TEXT_GROUP, sNotification.getLine3());
                                   // The pop-up flag is sent as an int: 1 when set, otherwise 0.
                                   i.putExtra("NOTIFICATION_POPUP", sNotification.getIsPopUp()?1:0);
                                   
                                   // For any source other than 2, the resized thumbnail bytes
                                   // stored above are sent. Source 2 instead re-reads the package
                                   // icon and converts it without resizing.
                                   if(sNotification.getSource() != 2) {
                                       
                                       i.putExtra("NOTIFICATION_THUMBNAIL", ConvertUtil.byteArraytoString(sNotification.getThumbnail()));
                                   }else {
                                       Bitmap bitmap_fitThumb = Config.getThumbnailFromPackageName(sNotification.getPackage());
                                       if(bitmap_fitThumb == null) {
                                           // Leaving the switch here means no ALERT intent is sent
                                           // when source 2 has no icon. The empty-bytes check just
                                           // below has the same effect.
                                           break;
                                       }
                                       byte[] fitThumData = ConvertUtil.convertBitmapToByte(bitmap_fitThumb);
                                       if(fitThumData == null || fitThumData.length == 0) {
                                           break;
                                       }
                                       i.putExtra("NOTIFICATION_THUMBNAIL", ConvertUtil.byteArraytoString(fitThumData));
                                       
                                   }
                                   
                                   // Launch targets are added only when non-empty, so receivers
                                   // must treat a missing extra as "no launch target".
                                   if (sNotification.getLaunchApplication().length() > 0) {
                                	   i.putExtra("NOTIFICATION_LAUNCH_IN_HOST", sNotification.getLaunchApplication());
                                   }
                                   
                                   if (sNotification.getLaunchAccApplication().length() > 0) {
                                	   i.putExtra("NOTIFICATION_LAUNCH_IN_ACC", sNotification.getLaunchAccApplication());
                                   }
                                   
                                   // The database row is written before this broadcast. When
                                   // translate later drops the alert, the row stays.
                                   context.sendBroadcast(i);
                                } catch (Exception e) {
                                    Logger.e(TAG, "Could not parse Notification object, e : " + e.toString()); 
                                    e.printStackTrace();
                                }
                            }   
                            break;

                        case 3: {   
                            Logger.d(TAG, "Type : " + nType + " Notification removed"); 
                            // Only the package and notification id of this object are used below;
                            // no text is parsed for removals.
                            sNotification = new SamsungNotification(packageName, nt.when, nID, "null");
                            List<Integer> list_of_seq_ids = new ArrayList<Integer>();                           
                                  
                            Logger.d(TAG, "eventType == NotificationType.NOTIFICATION_REMOVED");
                            
                            // Without a database provider nothing can be looked up, so the removal
                            // is skipped entirely.
                            if (Config.gDbProvider == null) {
                                Logger.e(TAG, "Config.gDbProvider == null");
                                break;
                            }
                            
                            // An empty result means the rows were already deleted, for example
                            // after a sync from the peer. No broadcast is sent in that case.
                            if (Config.gDbProvider.getDBIDByNotificationID(sNotification.getNotificationID(), packageName).size() == 0) {
                                Logger.d(TAG, "notification already removed from DB. Probably synced from gear. We have nothing to do.");
                                break;
                            }
                                
                            // A notification id may have several sequence numbers in the DB;
                            // those of this package are removed and broadcast for sync.
                            list_of_seq_ids = Config.gDbProvider.getDBIDByNotificationID(sNotification.getNotificationID(), packageName);
                            
                            // One intent object is reused, and its extras are overwritten before
                            // each send. For sequence ids [7, 9], row 7 is deleted and a SYNC_HOST
                            // with 7 is sent, then the same happens for 9.
                            Intent i = new Intent("com.samsung.android.wms.notification.SYNC_HOST");                                
                            Iterator<Integer> it = list_of_seq_ids.iterator();
                            
                            while(it.hasNext()){
                                Integer seqNumb = it.next();
                                // Each row is deleted before its broadcast, so the SYNC_HOST
                                // handler works from the sync table rather than from this
                                // database.
                                Config.gDbProvider.deleteNotificationbySequenceNumber(seqNumb);
                                i.putExtra(KEY_SEQUENCE_NUMBER, seqNumb.intValue());
                                i.putExtra(KEY_NOTIFICATION_APP_NAME, sNotification.getPackage());
                                
                                context.sendBroadcast(i);
                            }
                        }
                            break;
                    }

                    }else{ 
                        Logger.d(TAG, "extra not found");
                    }
                }catch(Exception e){
                    Logger.d(TAG, "Exception parsting PANEL NOTI. " + e.getMessage());
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals("com.samsung.android.wms.notification.SYNC_HOST")) {
                int msgID;
                msgID = intent.getIntExtra(KEY_SEQUENCE_NUMBER, -1);
                String packageName = intent.getStringExtra(KEY_NOTIFICATION_APP_NAME);
                
                if(NotificationController.getInstance().getNotificationEnableOtherApps(packageName)) {
                	// update read status in NS Data DB
                	long notiId = NotificationSyncDBManager.getInstance(context).setReadMessage(
                			"NOTIFICATIONSERVICE", msgID, 2);

                	// A result of zero or less is only logged, and nothing is sent or queued.
                	if (notiId <= 0) {
                		Logger.i(TAG, "NS Data .setReadMessage = notiId" + notiId);
                    } else {
                    	// Same id encoding as translate. Row 42 becomes 4200 plus the NOTI_NS_ID
                    	// ordinal, so the id can be recovered while ordinals stay below 100.
                    	notiId = notiId * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();
                        // A sync packet is sent only when the peer is connected, the setting is
                        // still on, and the waiting-to-send table does not already report this id
                        // as read. Otherwise the else branch records the read locally.
                        if(NotificationController.getInstance().isConnected() &&
                            NotificationController.getInstance().getNotificationEnableOtherApps(packageName) &&
                            !NotificationSyncDBManager.getInstance(context).getReadWAITTOSEND(notiId)) {
                        	// make protocol packet and send
                            AbstractDataProtocol generalSyncNotificationProtocol = new NotificationSyncProtocol(notiId);
                            ((NotificationSyncProtocol) generalSyncNotificationProtocol).createSyncProtocol();       
                            // Sends through the receiver's own sender reference, not the adapter's
                            // field.
                            mDataSender.send(WingtipApp.NOTIFICATION, generalSyncNotificationProtocol.getByteArray());
                            Logger.i(TAG, "NS Data to SYNC = " + notiId);
                        } else {
                        	// The row is set to state 3, and then the queued entry is marked read.
                        	// Only when that succeeds is the row set back to state 2.
                        	NotificationSyncDBManager.getInstance(context).setReadMessage(
                    				"NOTIFICATIONSERVICE", msgID, 3);
                        	
                        	boolean ret = NotificationSyncDBManager.getInstance(context).setReadWAITTOSEND(notiId);
                        	if(ret) {
                        		NotificationSyncDBManager.getInstance(context).setReadMessage(
                        				"NOTIFICATIONSERVICE", msgID, 2);
                        	}
                		}
                    }
                }
            }
        }
    }
    
    /**
     * Packages in this set are dropped by the panel branch before any parsing. It is filled in
     * onCreate.
     */
    private HashSet<String> samsungAppPackageNames;
    /**
     * Only stores the sender. onCreate still has to run before the adapter handles any broadcast.
     */
    public NotificationAdapter(IDataSender dataSender) { mDataSender = dataSender; }

    @Override
    public void onCreate(Context context) {
        Logger.i(TAG, "NOTIFICAITON onCreate");
        // The same receiver instance is used for both registrations below.
        mBroadcastReceiver = new NotificationBR(mDataSender);
        mContextRef = new WeakReference<Context>(context);
        samsungAppPackageNames = new HashSet<String>();
        forControlNotiVibrateApps = new HashSet<String>();
        // Only this one package keeps the vibrate flag from its alert; see the check in translate.
        forControlNotiVibrateApps.add("com.kakao.talk");

        samsungAppPackageNames.add("com.android.email");
        samsungAppPackageNames.add("com.sds.mobiledesk");
        samsungAppPackageNames.add("com.sec.android.app.clockpackage");
        samsungAppPackageNames.add("com.android.calendar");
        samsungAppPackageNames.add("com.sec.chaton");
        samsungAppPackageNames.add("com.sec.android.widgetapp.ap.hero.accuweather");
        samsungAppPackageNames.add("com.sec.android.GeoLookout");
        // A dedicated thread with its own looper backs mGeneralHandler. onDestroy quits that
        // looper, which ends the thread's loop.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mGeneralHandler = new Handler(thread.getLooper());

        // The alert and the sync request come only from this app's listener service and adapter.
        IntentFilter ownFilter = new IntentFilter();
        ownFilter.addAction("com.samsung.android.wms.notification.ALERT");
        ownFilter.addAction("com.samsung.android.wms.notification.SYNC_HOST");
        SysInfo.registerNotExported(context, mBroadcastReceiver, ownFilter);

        IntentFilter intentFilter = new IntentFilter();
        // The panel action is registered only on API level 17 and below.
        if(SysInfo.getOSAPIVersion() <= 17){
            intentFilter.addAction("com.system.action.NOTIFICATION"); 
        }
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
        intentFilter.addAction("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM");
        // Registered with the platform call directly, unlike the non-exported filter above.
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy(Context context) {
        // The receiver is unregistered first so no new work is posted. quit() then stops the
        // looper without running messages still queued.
        context.unregisterReceiver(mBroadcastReceiver);
        mGeneralHandler.getLooper().quit();
    }
    
    /**
     * No work is done when a device becomes ready. Queued items are not sent from here.
     */
    @Override
    public void onDevicePrepared(Context context) {

    }

    /**
     * No work is done when the device is lost either.
     */
    @Override
    public void onDeviceLost(Context context) {
        
    }

    /**
     * Turns one ALERT broadcast into a peer packet. It applies the settings filter, resolves the
     * app label, fills empty title and body, stores a row with putNSData and encodes its id. It
     * then builds a delivery report for mms or a general packet for other packages, and either
     * sends it or queues it.
     */
    private void translate(int index, String packageName, String title, String addressText, 
            String subText, String textMessage, long time, boolean isVibrate) {
        Context mContext = mContextRef.get();
        if(mContext == null) {
            Logger.e(TAG, "context == null");
            return;
        }
        Logger.v(TAG, "translate()");
        Logger.v(TAG, "=================================================================");
        Logger.v(TAG, "Message ID :             " + index);
        Logger.v(TAG, "Package Name :           " + (packageName != null ? packageName : "NULL"));
        Logger.v(TAG, "Sender :                 " + (title != null ? title : "NULL"));
        Logger.v(TAG, "Address :                " + (addressText != null ? addressText : "NULL"));
        Logger.v(TAG, "Title :                  " + (subText != null ? subText : "NULL"));
        Logger.v(TAG, "Body :                   " + (textMessage != null ? textMessage : "NULL"));
        Logger.v(TAG, "Message Time :           " + time);
        Logger.v(TAG, "isVibrate :              " + isVibrate);
        Logger.v(TAG, "=================================================================");

        /* <Block Noti rule NO.1>
         * We will check the notification settings.
         * If it is false, we are going to discard any notification here.
         */
        if(packageName == null || !(NotificationController.getInstance().getNotificationEnableOtherApps(packageName) 
                || (packageName.equals("com.android.phone") && NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_VOICE_MAIL))
                || (packageName.equals("com.android.mms") && NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE)))) {
            // Reached when the package is null, or the per-app setting is off and neither
            // exception applies. For example, mms with the per-app setting off but the message
            // setting on still passes.
            Logger.v(TAG, "Disable Notification generalNotification packageNamae : " + packageName);
            return;
        }
        
        String appName;
        // The phone package is labelled with the voice-mail string instead of its installed label.
        if(packageName.equals("com.android.phone")){
            appName = mContext.getString(R.string.notifications_voice_mail);
        }else{
            try {
                // GET_UNINSTALLED_PACKAGES lets the label lookup also match packages whose data
                // remains after uninstall. An unknown package falls back to its package name.
                appName = (String) mContext.getPackageManager().getApplicationLabel(mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES));
            } catch (PackageManager.NameNotFoundException e) {
                appName = packageName;
            }
        }
        
        Logger.i(TAG, "Appname : " + appName);
        
        // An empty sender falls back to the app name. A null or empty body becomes the
        // abnormalNotification string.
        if (title == null || title.equals("")) {
            title = appName;
        }
        if (textMessage == null || textMessage.equals("")) {
            Logger.d(TAG, "body.equals(blank) --> Add default value : 2131427564");
            textMessage = mContext.getString(R.string.abnormalNotification);
        }

        // The stored row id is scaled by 100 and offset by the NOTI_NS_ID ordinal. For row 42 the
        // packet id is 4200 plus that ordinal, the same encoding the sync paths use.
        long notiId = NotificationSyncDBManager.getInstance(mContext).putNSData(index, packageName, "", "", 1);
        notiId = notiId * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();

        // MMS is sent as a delivery report
        if (packageName.equals("com.android.mms")) {
            // The report is built before the connection check. It is sent only when the peer is
            // connected, not limited and the sender is set; otherwise it is queued with an empty
            // vibrate field.
            SReportProtocol sReportNotificationProtocol = new SReportProtocol(notiId, title, textMessage, time);
            sReportNotificationProtocol.createSReportProtocol();
            if (NotificationController.getInstance().isConnected() && !NotificationController.getInstance().isLimit() && mDataSender != null) {
            	boolean isBlockingMode = false;
            	if (NotificationController.getInstance().isNotiBlocked(mContext)) {
                    Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                    isBlockingMode = true;
                }
				if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, sReportNotificationProtocol.getByteArray(), isBlockingMode)) {
				    Logger.v(TAG, "delivery Report Data Send to Wingtip Succeed, index : " + notiId);
				} else {
					Logger.e(TAG, "delivery Report Data Send to Wingtip Failed, index : " + notiId);
				}
			} else {
				// The queued entry stores the raw title, address, sub text and body for a later
				// send.
				NotificationSyncDBManager.getInstance(mContext).putWAITTOSEND(notiId, packageName, title, addressText, subText, textMessage, time, String.valueOf(""));
            }
        } else {
            // True for every package except phone. Phone passes only when voice-mail notifications
            // are enabled.
            if (!packageName.equals("com.android.phone")  // Voice Mail Noti
                    || NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_VOICE_MAIL)) {
				boolean enable_voice_call = NotificationController.getInstance()
						.isLaunchable(packageName);
				// Even a launchable package is sent as not launchable when the controller marks it
				// as panel-only for voice calls.
				if (NotificationController.getInstance().isVoiceCallJustForPanelNoti(packageName)) {
					Logger.d(TAG, "packageName : " + packageName + ", isVoiceCallJustForPanelNoti() == true ");
					enable_voice_call = false; // panel-only voice call notifications are not launchable
				}

                NotificationGeneralProtocol generalNotificationProtocol = new NotificationGeneralProtocol(notiId, packageName, appName, title, addressText, subText, textMessage, enable_voice_call, time);
                generalNotificationProtocol.createGeneralProtocol();
				if (NotificationController.getInstance().isConnected() && !NotificationController.getInstance().isLimit() && mDataSender != null) {
					boolean isBlocking = false;
					if (NotificationController.getInstance().isNotiBlocked(mContext)) {
						Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
						isBlocking = true;
					}
					// For a package outside the set, a false flag is forced to true. For the one
					// package in the set, false wraps the send between LIMITATION_START and
					// LIMITATION_END events.
					if(!forControlNotiVibrateApps.contains(packageName.toString())){
						isVibrate = true;
					}
					if(!isVibrate){
						NotificationController.getInstance().sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_START);
						Logger.v(TAG,"no Vibrate");
					}
					if(NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, generalNotificationProtocol.getByteArray(), isBlocking)) {
					    Logger.v(TAG, "generalNotification Data Send to Wingtip Succeed, index : " + notiId);
					} else {
						Logger.e(TAG, "generalNotification Data Send to Wingtip Failed, index : " + notiId);
					}
					if(!isVibrate){
						NotificationController.getInstance().sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_END);
					}
				} else {
					// In this branch isVibrate has not been forced, so the queued value is the
					// flag from the intent, stored as "true" or "false".
					NotificationSyncDBManager.getInstance(mContext).putWAITTOSEND(notiId, packageName, title, addressText, subText, textMessage,
							time, String.valueOf(isVibrate));
                }
            }
        }
    }
    
    /******
     *  Let's build interface for Common notification
     */
    private static final String KEY_NOTIFICATION_MAIN_TEXT = "NOTIFICATION_MAIN_TEXT";
    /**
     * Extra keys read by the common-notification paths. KEY_NOTIFICATION_ID is the id that
     * syncCommonNoti looks up in the sync table.
     */
    private static final String KEY_NOTIFICATION_ITEM_IDENTIFIER = "NOTIFICATION_ITEM_IDENTIFIER";
    private static final String KEY_NOTIFICATION_LAUNCH_INTENT = "NOTIFICATION_LAUNCH_INTENT";
    private static final String KEY_NOTIFICATION_LAUNCH_TOACC_INTENT = "NOTIFICATION_LAUNCH_TOACC_INTENT";
    private static final String KEY_NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     * Runs on the handler thread. It reads the common-notification extras, applies defaults and
     * the enable check, sends CMAS packages to their own path, then stores a row and sends or
     * queues a general packet. Any exception is printed and the alert is dropped.
     */
    private void alertCommonNoti(Intent intent) {
        try {
            Context mContext = mContextRef.get();
            if(mContext == null) {
                return;
            }
            String packageName = intent.getExtras().getString("NOTIFICATION_PACKAGE_NAME", "");
            // A missing time defaults to the moment of handling, and missing texts default to
            // empty strings.
            long time = intent.getExtras().getLong(KEY_NOTIFICATION_TIME, System.currentTimeMillis());
            String mainText = intent.getExtras().getString(KEY_NOTIFICATION_MAIN_TEXT, "");
            String bodyText = intent.getExtras().getString(KEY_NOTIFICATION_TEXT_MESSAGE, "");
            String launchIntent = intent.getExtras().getString(KEY_NOTIFICATION_LAUNCH_INTENT);
			String accLaunchIntent = intent.getExtras().getString(KEY_NOTIFICATION_LAUNCH_TOACC_INTENT);
            int itemIdentifier;
            try {
                // The item identifier defaults to -1 and is stored as the row's message id in
                // putNSDataExt.
                itemIdentifier = intent.getExtras().getInt(KEY_NOTIFICATION_ITEM_IDENTIFIER, -1);
            } catch (ClassCastException e) {
                itemIdentifier = -1;
                e.printStackTrace();
            }

            Logger.v(TAG, "alertCommonNoti()");
            Logger.v(TAG, "=================================================================");
            Logger.v(TAG, "Package Name :           " + (packageName != null ? packageName : "NULL"));
            Logger.v(TAG, "Time :                   " + time);
            Logger.v(TAG, "Title :                  " + (mainText != null ? mainText : "NULL"));
            Logger.v(TAG, "Body :                   " + (bodyText != null ? bodyText : "NULL"));
            Logger.v(TAG, "LAUNCH_INTENT :          " + (launchIntent != null ? launchIntent : "NULL"));
            Logger.v(TAG, "LAUNCH_TO_APP_INTENT :   " + (accLaunchIntent != null ? accLaunchIntent : "NULL"));
            Logger.v(TAG, "=================================================================");

            if(packageName == null) {
                packageName = "";
            }
            
            // With no launch intent, the package name is used instead. For example, a package
            // "a.b" with no launch extra is checked for launchability and stored with launch
            // intent "a.b".
            if(launchIntent == null || launchIntent.equals("")) {
                launchIntent = packageName;
                Logger.d(TAG, "launchIntent.equals(blank) --> change it to package name : " + launchIntent);
            }
            
            // Disabled packages return before the CMAS check, so CMAS also needs this setting on.
            if (!NotificationController.getInstance().isEnabledForCommonNoti(packageName)) {
                Logger.d(TAG, "NotificationController.getInstance().isEnabledForCommonNoti(" + packageName
                        + ") == false");
                return;
            }

            // CMAS VWX
            if(packageName.equals("com.sec.android.app.cmas")){
                // CMAS returns before any database write here; send_CMAS_VWX_Noti stores its own
                // row.
                Logger.d(TAG, "packageName.equals(com.sec.android.app.cmas) --> call send_CMAS_VWX_Noti()");
                send_CMAS_VWX_Noti(packageName, time, mainText, bodyText, launchIntent, accLaunchIntent, itemIdentifier);
                return;
            }

            // Getting application name
            String appName;
            try {
                // Same label lookup and package-name fallback as translate.
                appName = (String) mContextRef.get().getPackageManager().getApplicationLabel(mContextRef.get().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES));
            } catch (PackageManager.NameNotFoundException e2) {
                appName = packageName;
            }

            Logger.i(TAG, "App. Name : " + appName);
                
            // Both launch intents are stored with the row, and its id is encoded the same way as
            // in translate.
            long notiId = NotificationSyncDBManager.getInstance(mContext).putNSDataExt(itemIdentifier, packageName, "","", "", "", 1, launchIntent, accLaunchIntent);
            notiId = notiId * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();

            if (bodyText.equals("")) {
                Logger.d(TAG, "body.equals(blank) --> Add default value : 2131427564");
                bodyText = mContext.getString(R.string.abnormalNotification); 
            }
			
			Logger.d(TAG, "last check the launch intent : " + launchIntent);
			boolean enable_voice_call = NotificationController.getInstance().isLaunchable(launchIntent);
            // The argument order matches translate's call. The app name fills the title and
            // address slots, mainText the sub-text slot and bodyText the message slot.
            NotificationGeneralProtocol generalNotificationProtocol = new NotificationGeneralProtocol(notiId, packageName, appName, appName, appName, mainText, bodyText, enable_voice_call, time);
            // Unlike translate, there is no sender null check. The packet bytes are created only
            // when sending, and a queued entry keeps mainText as its sub text.
            if (NotificationController.getInstance().isConnected() && !NotificationController.getInstance().isLimit()) {
                generalNotificationProtocol.createGeneralProtocol();
                boolean isBlockingMode = false;
                if (NotificationController.getInstance().isNotiBlocked(mContext)) {
                    Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                    isBlockingMode = true;
                }
                if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, generalNotificationProtocol.getByteArray(), isBlockingMode)) {
                    Logger.v(TAG, "GeneralNotification Data Send to Wingtip Succeed");
                } else {
                    Logger.e(TAG, "GeneralNotification Data Send to Wingtip failed");
                }
            } else {
                NotificationSyncDBManager.getInstance(mContext).putWAITTOSEND(notiId, packageName, "", "", mainText, bodyText, time, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Handles a check intent on the handler thread. It marks the row read by its notification id,
	 * then sends a sync packet or records the read locally, using the same state steps as the
	 * SYNC_HOST branch.
	 */
	private void syncCommonNoti(Intent intent) {
		Context mContext = mContextRef.get();
		if (mContext == null) {
			return;
		}
		int msgID = -1;
		String packageName = "";
		try {
			msgID = intent.getIntExtra(KEY_NOTIFICATION_ID, -1);
			packageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}

		Logger.d(TAG, "PackageName : " + packageName + ", nID : " + msgID);

		// update read status in NS Data DB
		long notiId = NotificationSyncDBManager.getInstance(mContext).setReadMessage(
				"NOTIFICATIONSERVICE", msgID, 2);
		// An id that is not in the sync table ends the call without sending or queuing anything.
		if (notiId <= 0) {
			Logger.d(TAG, "Cannot found notiId from Sync Table, notiId : " + notiId);
			return;
		} else {
			notiId = notiId * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();
		}

		// Gated on the common-notification setting instead of the per-app setting used by the
		// SYNC_HOST branch.
		if (NotificationController.getInstance().isConnected() && NotificationController.getInstance().isEnabledForCommonNoti(packageName) &&
				!NotificationSyncDBManager.getInstance(mContext).getReadWAITTOSEND(notiId)) {
			AbstractDataProtocol generalSyncNotificationProtocol = new NotificationSyncProtocol(notiId);
			((NotificationSyncProtocol) generalSyncNotificationProtocol).createSyncProtocol();
			mDataSender.send(WingtipApp.NOTIFICATION, generalSyncNotificationProtocol.getByteArray());
			Logger.i(TAG, "NS Data to SYNC = " + notiId);
		} else {
			// State 3 is written first. If marking the queued entry read succeeds, the row goes
			// back to state 2.
			NotificationSyncDBManager.getInstance(mContext).setReadMessage(
				"NOTIFICATIONSERVICE", msgID, 3);
				boolean ret = NotificationSyncDBManager.getInstance(mContext).setReadWAITTOSEND(notiId);
				if (ret) {
					NotificationSyncDBManager.getInstance(mContext).setReadMessage(
						"NOTIFICATIONSERVICE", msgID, 2);
				}
		}
	}

    /**
     * CMAS is sent only while the peer is connected. When disconnected nothing is stored or
     * queued, unlike the general path.
     */
    private void send_CMAS_VWX_Noti(String packageName, long time, String mainText, String bodyText, String launchIntent, String slaunchToAppIntent, int itemIdentifier)
    {
        Context mContext =  mContextRef.get();
        if(mContext == null){
            return;
        }
        Logger.d(TAG, "getNotificationEnable(NOTI_PACKAGE_CMAS_VWZ) : " + NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_VZW_CMAS));
        if(!NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_VZW_CMAS)){
            Logger.d(TAG, "It is not checked");
            return;
        }

        if(NotificationController.getInstance().isConnected()) {
            // Getting application name
            String appName;
            try {
                appName = (String) mContext.getPackageManager().getApplicationLabel(mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES));
            } catch (PackageManager.NameNotFoundException e2) {
                appName = packageName;
            }

            Logger.i(TAG, "appname : " + appName);

            // When the license check passes, a preference stored under the CMAS type name can
            // still block sending. It defaults to true, so a missing key lets the alert through.
            if(sendLicenseCMAS()){
                SharedPreferences pref = mContext.getSharedPreferences("WMS_NOTIFICATION", Context.MODE_PRIVATE);
                if(!pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_VZW_CMAS.name(), true)){
                    Logger.i(TAG, "dddd : " + pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_VZW_CMAS.name(), true));
                    return;
                }
            }

            // The row is stored only after every gate has passed, with the same id encoding as the
            // other paths.
            long notiId = NotificationSyncDBManager.getInstance(mContext).putNSDataExt(itemIdentifier, packageName, "", "", "", "", 1, launchIntent, slaunchToAppIntent);
            notiId = notiId * 100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal();

			Logger.d(TAG, "last check the launch intent : " + launchIntent);
			boolean enable_voice_call = NotificationController.getInstance().isLaunchable(launchIntent);
			NotificationGeneralProtocol generalNotificationProtocol = new NotificationGeneralProtocol(notiId, packageName, appName, appName, appName, mainText, bodyText, enable_voice_call, time);

            generalNotificationProtocol.createGeneralProtocol();

            boolean isBlockingMode = false;
            if (NotificationController.getInstance().isNotiBlocked(mContext)) {
                Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
                isBlockingMode = true;
            }

            // The limit flag is not checked here, unlike alertCommonNoti.
            if (NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, generalNotificationProtocol.getByteArray(), isBlockingMode)) {
                Logger.v(TAG, "GeneralNotification Data Send to Wingtip Succeed");
            } else {
                Logger.e(TAG, "GeneralNotification Data Send to Wingtip failed");
            }
        }
    }

    /**
     * Returns true only when the sales-code system property equals the one code compared here and
     * the CMAS package is installed.
     */
    public boolean sendLicenseCMAS(){
        String salesCodeProp = "ro.csc.sales_code";
        if(SystemProperties.get(salesCodeProp).equals("VZW")){
            return isInstalledPackage("com.sec.android.app.cmas");
        }else{
            return false;
        }
    }

    /**
     * True when getApplicationInfo finds the package. A missing package or a cleared context gives
     * false; other exceptions are printed and also give false.
     */
    public boolean isInstalledPackage(String checkPackageName){
        boolean result = false;
        Context mContext =  mContextRef.get();
        if(mContext == null){
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getApplicationInfo(checkPackageName, PackageManager.GET_META_DATA);
            result = true;
        } catch (PackageManager.NameNotFoundException e){
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Picks a label from the first keyword found in cmasType, testing in the order shown. For
     * example, "Extreme Severe" gives the Extreme label. The text-view branch uses localized
     * strings, and the other branch uses fixed English names.
     */
    public String getCmasService(String cmasType, boolean forTextView) {
    	String cmasService = null;
    	Context mContext = mContextRef.get();
    	if(mContext == null){
            return "";
        }
        
    	if (forTextView) {
    		if (cmasType.contains("Presidential")) {
                cmasService = mContext.getString(R.string.cmas_presidential_alerts);
            } else if (cmasType.contains("Extreme")) {
                cmasService = mContext.getString(R.string.cmas_extreme_alerts);
            } else if (cmasType.contains("Severe")) {
                cmasService = mContext.getString(R.string.cmas_severe_alerts);
            } else if (cmasType.contains("Amber")) {
                cmasService = mContext.getString(R.string.cmas_amber_alerts);
            } else if (cmasType.contains("CMASALL")) {
            	// For CMASALL, the release country chooses between two message strings.
            	if (Environment.getReleaseCountry().equals("korea")) {
					cmasService = mContext.getString(R.string.cmas_Message);
				} else {
					cmasService = mContext.getString(R.string.cmas_Message_);
				}
            } else if (cmasType.contains("Test")) {
            	cmasService = mContext.getString(R.string.cmas_cmas_test_message);
            }
		} else {
			if (cmasType.contains("Presidential")) {
                cmasService = "Presidential alerts";
            } else if (cmasType.contains("Extreme")) {
                cmasService = "Extreme alerts";
            } else if (cmasType.contains("Severe")) {
                cmasService = "Severe alerts";
            } else if (cmasType.contains("Amber")) {
                cmasService = "AMBER alerts";
            } else if (cmasType.contains("CMASALL")) {
            	cmasService = "Emergency alerts";
            }
		}
    	
    	// Null is returned when no keyword matches, and also for "Test" outside the text-view
    	// branch. An empty string is returned only when the context is gone.
    	return cmasService;
    }
}
