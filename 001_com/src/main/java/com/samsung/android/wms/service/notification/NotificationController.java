/*
 * Keeps the notification settings and the connection state for a paired peer device, and pushes
 * queued notification records to it as byte packets through IDataSender on the
 * WingtipApp.NOTIFICATION channel. onCreate must run before anything else: it holds the Context
 * weakly, loads the enable flags from the "WMS_NOTIFICATION" preferences into mNotiEnable and
 * mNotiEnableOther, registers two receivers and starts a handler thread, and onDestroy reverses
 * this. onDevicePrepared and onDeviceLost post setConnectionState to that thread. On connect it
 * drains the WAIT-TO-SEND table of NotificationSyncDBManager, then sends read and delete sync
 * records and the settings packets. Lock, screen, cover and dock state, and the system
 * blocking-mode settings, decide whether packets are wrapped in limitation start and end markers.
 */
package com.samsung.android.wms.service.notification;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.IWindowManager;

import com.android.internal.widget.LockPatternUtils;
import com.samsung.android.sdk.cup.ScupSpiCodec;
import com.samsung.android.wms.R;
import com.samsung.android.wms.data.ChatON;
import com.samsung.android.wms.data.EMail;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractDataProtocol;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.dataprotocol.NotificationCallProtocol;
import com.samsung.android.wms.dataprotocol.NotificationChatONProtocol;
import com.samsung.android.wms.dataprotocol.NotificationGeneralProtocol;
import com.samsung.android.wms.dataprotocol.NotificationMessageProtocol;
import com.samsung.android.wms.dataprotocol.NotificationSafetyProtocol;
import com.samsung.android.wms.dataprotocol.NotificationSyncProtocol;
import com.samsung.android.wms.dataprotocol.SReportProtocol;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.service.IDeviceObserver;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.context.Model;
import com.samsung.android.wms.service.context.SAContextManager;
import com.samsung.android.wms.service.context.SAMotionListener;
import com.samsung.android.wms.service.notification.NS.util.ConvertUtil;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.MethodReflector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A single shared instance is reached through getInstance(). Many methods fetch the Context from
 * mContextRef and, when it has been collected, only log and return their default.
 */
public class NotificationController implements IDeviceObserver{

	private static final String TAG = "[WINGTIP_NOTI]" + NotificationController.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	public static final String DB_ID = "DB_ID";
	public static final String DID = "DID";
	private static final String KEY_CONNECTION_STATE = "CONNECTION_STATE";
	
	private static NotificationController sInstance;
	private WeakReference<Context> mContextRef;
	private BroadcastReceiver mBroadcastReceiver;
	private CoverBroadcastReceiver mCoverBroadcastReceiver;
	private IDataSender mDataSender;
	private Set<String> mNotiEnableOther;
	/**
	 * Written only by setConnectionState. It gates the screen-off resend, sendChangedContentInfo
	 * and sendSyncToChatON.
	 */
	private boolean bConnected;
	/**
	 * Handler on the background thread made in onCreate. Connection changes and the screen-off
	 * resend are posted here, so they run one at a time in posting order and off the receiver's
	 * thread.
	 */
	private Handler mNotiifcaionHandler;
	private SAMotionListener mMotionListener;
	Model.ResponseCallbackListner mResponseCB; 
	private SAContextManager mContextManager;
	private long alramIndex;
	private String alarmName;
	private boolean isDuingAlarm;
	private boolean isSnooze;
	private long calendarIndex;
	private String calendarBody;
	private boolean isDuringCalendar;
	private boolean isEvent;
	/**
	 * Starts true in onCreate, is overwritten by the sticky cover broadcast if one exists, and is
	 * then kept current by CoverBroadcastReceiver. isLimit and runApp read it.
	 */
	private boolean mIsCoverOpen;
	private boolean mIsSmartRelayRemote;
	private LockPatternUtils mLockPatternUtils;
	/**
	 * Flags keyed by NotificationSharedType.name(). Only keys put in onCreate or through
	 * setNotificationEnable exist here. Reading any other key gives null, and unboxing that null
	 * in getNotificationEnable or isLimit throws NullPointerException.
	 */
	private HashMap<String, Boolean> mNotiEnable;
	/**
	 * Updated from ACTION_DOCK_EVENT in NotificationControllerBR. A docked phone makes isLimit
	 * return false.
	 */
	private boolean bIsDocked;
	/**
	 * Width and height, in pixels, that sendAppIconToWingtip scales every icon to before encoding
	 * it.
	 */
	public static final int moreNotiIconSize = 63;
	/**
	 * Assumed true at onCreate and then tracked from the screen on and off broadcasts. It is one
	 * of the four conditions checked by isLimit.
	 */
	private boolean bIsScreenOn;
	/**
	 * Cached once in onCreate from hasSamsungLogsProvider and returned by isSamsungPhone().
	 */
	private boolean isSamsungPhone;
	/**
	 * Set when sendChangedContentInfo is called while disconnected. On the next connect,
	 * setConnectionState asks the DB manager to recheck the SMS, MMS and MISSED_CALL content.
	 */
	private boolean isCallerChangedWhenDisconneted;

    /**
     * hasSamsungLogsProvider reports the provider present only when the component named by the
     * package and class below resolves and its authority equals this value.
     */
    private static final String SAMSUNG_LOGSPROVIDER_AUTH = "logs";
    private static final String SAMSUNG_LOGSPROVIDER_PKG = "com.sec.android.provider.logsprovider";
    private static final String SAMSUNG_LOGSPROVIDER_CLS = "com.sec.android.provider.logsprovider.LogsProvider";
    
	
	/**
	 * API level of Android KitKat. The default-SMS checks use it to decide what a null default SMS
	 * package means.
	 */
	public static final int KITKAT = 19;

	/**
	 * Creates the shared instance on the first call. The instance is unusable until onCreate has
	 * supplied the Context and the data sender.
	 */
	public static NotificationController getInstance() {
		if(sInstance == null) {
			synchronized (NotificationController.class) {
				sInstance = new NotificationController();
			}
		}
		return sInstance;
	}
	
	public void onCreate(Context context, IDataSender dataSender) {
		// A weak reference keeps the controller from holding the Context alive. It is set only
		// once, so a later onCreate with a different Context keeps the first one.
		if(mContextRef == null) mContextRef = new WeakReference<Context>(context);
		
		if(mNotiEnable == null) mNotiEnable = new HashMap<String, Boolean>();
		alramIndex = 0;
		alarmName = "";
		isSnooze = false;
		mIsCoverOpen = true;
		bIsDocked = false;
		bIsScreenOn = true;
		// hasSamsungLogsProvider reads mContextRef, so this call must come after the reference is
		// set above.
		isSamsungPhone = hasSamsungLogsProvider();
		mLockPatternUtils = new LockPatternUtils(context);
		isCallerChangedWhenDisconneted = false;
		mDataSender = dataSender;
		mIsSmartRelayRemote = false;
		// The filter lists connection, screen, dock, time and package actions, but
		// NotificationControllerBR only acts on screen on, screen off and dock events.
		this.mBroadcastReceiver = new NotificationControllerBR();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.android.wms.service.CONNECTION_CHANGED");
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON); 
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF); 
		intentFilter.addAction(Intent.ACTION_DOCK_EVENT);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		
		context.registerReceiver(mBroadcastReceiver, intentFilter);
		
		SharedPreferences pref = context.getSharedPreferences("WMS_NOTIFICATION", 0);
		
		// Package names whose notifications are enabled, plus the NOTIFICATION_INIT_MODE marker
		// that sendFirstTimeSetting adds. An empty set is used when nothing is stored.
		mNotiEnableOther= pref.getStringSet(NotificationSharedType.NOTIFICATION_OTHER_APP.name(), new HashSet<String>());
		
		// The stored value wins when present. Otherwise the defaults are true for every type
		// loaded here except weather and splanner, which default to false.
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_ALARM.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_ALARM.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_EMAIL.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_EMAIL.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_INCOMING_CALL.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_INCOMING_CALL.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_MISSED_CALL.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_MISSED_CALL.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_WEATHER.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_WEATHER.name(), false));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_SPLANNER.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_SPLANNER.name(), false));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_ENABLED.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_ENABLED.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_VOICE_MAIL.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_VOICE_MAIL.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_auEmail.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_auEmail.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_AreaMail.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_AreaMail.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_Docomo_Mailer.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_Docomo_Mailer.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_auSMS.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_auSMS.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_auDisaster.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_auDisaster.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_Disaster_App.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_Disaster_App.name(), true));
		mNotiEnable.put(NotificationSharedType.NOTIFICATION_TYPE_VZW_CMAS.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_VZW_CMAS.name(), true));

		// The default for NOTIFICATION_LIMIT follows the lock setting. With no lock screen it
		// defaults to off, otherwise on. A stored value overrides either default.
		if(isLockScreenNone()) {
			if(DEBUG) Logger.i(TAG, "isLockScreenNone() true");
			mNotiEnable.put(NotificationSharedType.NOTIFICATION_LIMIT.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_LIMIT.name(), false));
		} else {
			if(DEBUG) Logger.i(TAG, "isLockScreenNone() false");
			mNotiEnable.put(NotificationSharedType.NOTIFICATION_LIMIT.name(), pref.getBoolean(NotificationSharedType.NOTIFICATION_LIMIT.name(), true));
		}
		
		// Motion events come back through ResponseCallback, which answers MOTION_RECEIVED with
		// requestSmartRelay.
		mResponseCB = new ResponseCallback();
		mMotionListener = SAMotionListener.getInstance();
		mMotionListener.init(context);
		mMotionListener.setMotionListenerCallBack(mResponseCB);
		
		mCoverBroadcastReceiver = new CoverBroadcastReceiver();
		
		IntentFilter coverOpenedIntentFilter = new IntentFilter("com.samsung.cover.OPEN");
		
		// For a sticky broadcast, registerReceiver returns the last intent sent for the action.
		// The cover state is therefore known at once. When there is none, mIsCoverOpen stays at
		// the true set above.
		Intent coverIntent = context.registerReceiver(mCoverBroadcastReceiver, coverOpenedIntentFilter);
		
		if(coverIntent != null){
			mIsCoverOpen = coverIntent.getBooleanExtra("coverOpen",false);
		}
		// If onCreate runs again, the previous thread's looper is quit before a new thread
		// replaces it, so the old worker stops.
		if(mNotiifcaionHandler != null) mNotiifcaionHandler.getLooper().quit();
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		
		mNotiifcaionHandler = new Handler(thread.getLooper());
		}

	/**
	 * Unregisters both receivers and quits the worker looper. If the Context has been collected,
	 * the receivers are left registered, but the looper is still quit.
	 */
	public void onDestroy() {
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG, "context == null");
		else {
			if(mBroadcastReceiver != null) context.unregisterReceiver(mBroadcastReceiver);
			if(mCoverBroadcastReceiver != null) context.unregisterReceiver(mCoverBroadcastReceiver);
		}
		if(mNotiifcaionHandler != null) mNotiifcaionHandler.getLooper().quit();
	}
	
	/**
	 * Change device communication state
	 * @param connectionState <b>TRUE</b>, if wingtip development connected. <b>Otherwise</b> FALSE
	 */
	public void setConnectionState(boolean connectionState){
		// Runs on the worker thread when posted from onDevicePrepared or onDeviceLost. On connect
		// the order is: queued notifications, caller-info rechecks, first-time defaults, then the
		// preview and screen-off settings. On disconnect only the flag changes.
		Context context = mContextRef.get();
		if(context == null) {
			Logger.e(TAG, "context == null");
			return;
		}
		
		Logger.i(TAG, "ConnectionState Chagned : " + connectionState); //connection state log
		this.bConnected = connectionState;
		Logger.i(TAG, "setConnectionState : " + isLimit());
		
		if(bConnected){
			sendNewNotiToWingtip();
			// The flag is not cleared here. Only a sendChangedContentInfo made while connected
			// clears it.
			if(isCallerChangedWhenDisconneted){
				NotificationSyncDBManager.getInstance(context).checkModifiedContentInfo("SMS");
				NotificationSyncDBManager.getInstance(context).checkModifiedContentInfo("MMS");
				NotificationSyncDBManager.getInstance(context).checkModifiedContentInfo("MISSED_CALL");
			}
			sendFirstTimeSetting(); // first Time Setting
			sendPreviewSettingAndScreenOffTOWingtip(); // Preview setting Set
		}else {
			if(DEBUG) Logger.d(TAG, "bConnected == FALSE");
		}
	}

	/**
	 * To synchronize notification check/delete action, send corresponding data
	 * packet to wingtip development
	 * @param NotiID the notification ID to be deleted
	 */
	public void sendDeleteSyncToWingtip(long NotiID){
		// Unlike sendSyncDeletedData, this sends the id unchanged, so any app-ordinal suffix must
		// already be part of NotiID.
		AbstractDataProtocol protocol= new NotificationSyncProtocol(NotiID);
		((NotificationSyncProtocol) protocol).createDeleteSyncProtocol();
		mDataSender.send(WingtipApp.NOTIFICATION, protocol.getByteArray());

		if(DEBUG) Logger.v(TAG, "Sync(Deleted) to Wingtip index : "+NotiID);
	}

	/**
	 * Applies the default enabled packages once. NOTIFICATION_INIT_MODE is stored inside the
	 * other-apps set as a marker, and adding it at the end stops this block from running again for
	 * the same preferences. Which extra packages are enabled depends on
	 * Environment.getReleaseCountry() and the ro.csc.sales_code property.
	 */
	private void sendFirstTimeSetting(){

		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			// first initialization
			boolean isFirstTime = mNotiEnableOther.contains(NotificationSharedType.NOTIFICATION_INIT_MODE.name());
			if(isFirstTime == false){
				
				if(Environment.getReleaseCountry().equals("japan")) {
					NotificationController.getInstance().setNotificationEnableOtherApps("com.sec.android.app.saareamailprovider", true);
					NotificationController.getInstance().setNotificationEnableOtherApps("com.kddi.android.email", true);
					NotificationController.getInstance().setNotificationEnableOtherApps("com.kddi.android.cmail", true);
					NotificationController.getInstance().setNotificationEnableOtherApps("com.sec.android.app.sadisasterprovider", true);
					NotificationController.getInstance().setNotificationEnableOtherApps("com.sec.android.app.saspmodemailerprovider", true);
					
				} else if(SystemProperties.get("ro.csc.sales_code").equals("VZW")){
					NotificationController.getInstance().setNotificationEnableOtherApps("com.verizon.messaging.vzmsgs", true);
					
				} else if(SystemProperties.get("ro.csc.sales_code").equals("ATT")) {
					NotificationController.getInstance().setNotificationEnableOtherApps("com.att.android.mobile.attmessages", true);
				}

				NotificationController.getInstance().setNotificationEnableOtherApps(NotificationSharedType.NOTIFICATION_INIT_MODE.name(), true);
				NotificationController.getInstance().setNotificationEnableOtherApps("com.sds.mobiledesk", true);
				
				if(DEBUG) Logger.d(TAG, "sendFirstTimeSetting , isFirstTime - true");

			} else if(DEBUG) Logger.d(TAG, "sendFirstTimeSetting , isFirstTime - false");
		}
	}

	/**
	 * Uses reflection to call the overload of isLockScreenDisabled that takes a user id, passing
	 * the current user. Any failure, such as the method being absent or the call throwing, is
	 * logged, and the method returns false.
	 */
	public boolean isLockScreenNone() {
		boolean isNone = false;
		if(mLockPatternUtils != null){
			try {
				// The platform now asks for the user whose lock screen is meant.
				Method m = LockPatternUtils.class.getMethod("isLockScreenDisabled", int.class);
				Boolean result  = (Boolean) m.invoke(mLockPatternUtils, UserHandle.myUserId());
				if(DEBUG) Logger.d(TAG,"isLockScreenDisabled : " + result);

				return result;
			} catch (Exception e) {					// getMethod(), invoke() -> Exception
				Logger.e(TAG, e.getMessage(), e);
			}
		}
		return isNone;
	}
	
	/**
	 * Builds a one-byte packet holding the DATA_TYPE_SMART_RELAY_REQUEST ordinal. ResponseCallback
	 * calls it when a motion event arrives.
	 */
	private void requestSmartRelay() {
		int notiType = AbstractNotificationProtocol.EDataType.DATA_TYPE_SMART_RELAY_REQUEST.ordinal();
		DataComposer composer = DataComposer.newVariableDataComposer();
		composer.writeByte((byte) notiType);
		
		byte[] dataByteArray = composer.toByteArray();
		mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);
		if(DEBUG) Logger.i(TAG, "Send to Wingtip : DATA_TYPE_SMART_RELAY_REQUEST");

	}
	
	/**
	 * Forwards a motion registration request for "MOTION_SMART_RELAY" to the shared
	 * SAMotionListener. The unregister call below always passes true for the last argument.
	 */
	public void registerMotionListener(String peerId, boolean isAlert){
		
		mMotionListener.process(peerId, Model.ProfileMessage.CONTEXT_REGISTERMOTION_REQ, "MOTION_SMART_RELAY",isAlert);
	}
	
	public void unregisterMotionListener(String peerId){
		mMotionListener.process(peerId, Model.ProfileMessage.CONTEXT_UNREGISTERMOTION_REQ, "MOTION_SMART_RELAY",true);
	}

	/**
	 * wakeUpScreen already dismisses the keyguard, and the keyguard is dismissed again if it still
	 * reports locked. The SAContextManager is created lazily with the shared callback and is
	 * reused by runApp.
	 */
	public void runNSLaunchApp(String packageName){
		this.wakeUpScreen();
		if(isKeyLocked()) this.dismissKeyguard();
		if(mContextManager == null){
			mContextManager= new SAContextManager(mContextRef.get(), mResponseCB);
		}
		mContextManager.launchAppByPackageName(packageName);
	}
	
    /**
     * Wakes the screen and clears the keyguard before the launch request. The last argument,
     * !mIsCoverOpen, marks the request when the cover is closed.
     */
    public void runApp(String peerId, String appName, String reqType, String itemId) {
 
    	Logger.i(TAG,"runApp" + this.mIsCoverOpen); //logcat
    	Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			if( mContextManager == null )
			{
				mContextManager = new SAContextManager(context, mResponseCB);
			}
			this.wakeUpScreen();
			if(isKeyLocked()) this.dismissKeyguard();
			mContextManager.start(peerId, Model.ProfileMessage.CONTEXT_LAUNCHAPPLICATION_REQ,appName, reqType, itemId, !this.mIsCoverOpen);
		}
    }
    
	public boolean isCoverOpen() {
		return mIsCoverOpen;
	}

	/**
	 * Tracks the cover state from the cover-open broadcast. An intent without the "coverOpen"
	 * extra counts as closed.
	 */
	public class CoverBroadcastReceiver extends BroadcastReceiver {
		private static final String COVER_OPEN =	"com.samsung.cover.OPEN";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (COVER_OPEN.equals(action)) {
				mIsCoverOpen = intent.getBooleanExtra("coverOpen", false);
				if(DEBUG)Logger.d(TAG, "onReceive - mIsCoverOpen : " + mIsCoverOpen);
			}
		}
	}
	
	//Send WAIT TO Send - all notificatin data
	private void sendNewNotiToWingtip(){
		if(DEBUG)Logger.i(TAG, "sendNewNotiToWingtip()");

		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			Cursor cr = NotificationSyncDBManager.getInstance(context).getWAITTOSENDCursor();
			if(cr != null){
				getInstance().sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_SYNC_START);
				sendDBDataToWingtip();
				getInstance().sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_SYNC_END);
			}

			// Each list holds the DB row ids for one table name. sendSyncData turns each id into
			// id*100 + the NotiID ordinal passed here.
			sendSyncData(NotificationSyncDBManager.getInstance(context).getUnSendSyncData("EMAIL"), NotificationDataBase.NotiID.NOTI_EMAIL_ID.ordinal());
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip NOTI_EMAIL_ID ");

			sendSyncData(NotificationSyncDBManager.getInstance(context).getUnSendSyncData("MISSED_CALL"), NotificationDataBase.NotiID.NOTI_MISSEDCALL_ID.ordinal());
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip NOTI_MISSEDCALL_ID ");

			sendSyncData(NotificationSyncDBManager.getInstance(context).getUnSendSyncData("MMS"), NotificationDataBase.NotiID.NOTI_MMS_ID.ordinal());
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip NOTI_MMS_ID ");

			sendSyncData(NotificationSyncDBManager.getInstance(context).getUnSendSyncData("NOTIFICATIONSERVICE"), NotificationDataBase.NotiID.NOTI_NS_ID.ordinal());
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip NOTI_NS_ID ");

			sendSyncData(NotificationSyncDBManager.getInstance(context).getUnSendSyncData("SMS"), NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal());
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip NOTI_SMS_ID ");

			sendSyncData(NotificationSyncDBManager.getInstance(context).getUnSendSyncData("CHATON"), NotificationDataBase.NotiID.NOTI_CHATON_ID.ordinal());
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip NOTI_CHATON_ID ");
			
			sendSyncData(NotificationSyncDBManager.getInstance(context).getUnSendSyncData("WAP"), NotificationDataBase.NotiID.NOTI_WAP_ID.ordinal());
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip NOTI_WAP_ID ");
			
			//Delete Sync
			sendSyncDeletedData(NotificationSyncDBManager.getInstance(context).getDeletedSyncData("MMS"), NotificationDataBase.NotiID.NOTI_MMS_ID.ordinal());
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip(Delted) NOTI_MMS_ID ");
			
			// getUnSendSyncDataForMySingle returns a flag, not a list. Both the true and false
			// variants are queried, and a packet goes out only for a variant that returns true.
			sendSyncDataForMySingle(NotificationSyncDBManager.getInstance(context).getUnSendSyncDataForMySingle(true), true);
			sendSyncDataForMySingle(NotificationSyncDBManager.getInstance(context).getUnSendSyncDataForMySingle(false), false);
			if(DEBUG) Logger.i(TAG, "sendDBDataToWingtip NOTI_MYSINGLE_ID ");
			
			if(cr != null){
				cr.close();
			}
		}
	}

	/**
	 * Walks every WAIT-TO-SEND row, chooses a protocol from the last two digits of its _id, and
	 * sends one packet per row. Every row is then deleted from the table, and the cursor is closed
	 * in finally. An exception that leaves the loop skips the delete, so the rows are kept for the
	 * next pass.
	 */
	private void sendDBDataToWingtip() {		// update Wingtip
		if(DEBUG)Logger.i(TAG, "sendDBDataToWingtip()");
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			Cursor cr = NotificationSyncDBManager.getInstance(context).getWAITTOSENDCursor();
			if(cr == null){
				Logger.e(TAG, "sendDBDataToWingtip(), cr==null");
				return;
			}
			try {
				while(cr.moveToNext()){
					long notiId = cr.getLong(cr.getColumnIndex("_id"));
					if(DEBUG) Logger.v(TAG, "sendDBDataToWingtip() notiId : "+notiId);
		
					NotificationDataBase.NotiID app = NotificationDataBase.NotiID.UNKNOWN;
		
					// The _id carries the app ordinal in its last two digits. For example, 4207 %
					// 100 = 7, which maps to NotiID.values()[7]. Values that are not strictly
					// between UNKNOWN and RESERVED stay UNKNOWN. Those rows reach the default
					// case, send nothing, and are still removed by the table delete.
					long notiIDtemp = notiId % 100;
					if((notiIDtemp < NotificationDataBase.NotiID.RESERVED.ordinal()) && (notiIDtemp > NotificationDataBase.NotiID.UNKNOWN.ordinal())){
						app = NotificationDataBase.NotiID.values()[(int)notiIDtemp];
					}
					if(DEBUG) Logger.v(TAG, "sendDBDataToWingtip() app : "+app.toString());
		
					final String packageName = cr.getString(cr.getColumnIndex("packageNAME"));
					final String title = cr.getString(cr.getColumnIndex("TITLE"));
					final String body = cr.getString(cr.getColumnIndex("BODY"));
					final String sender = cr.getString(cr.getColumnIndex("SENDER"));
					// The ADDRESS column holds a different value for each type: the phone address
					// for calls and messages, or a warning flag for the GeoLookout rows below.
					final String paramObj = cr.getString(cr.getColumnIndex("ADDRESS"));
					final long messageTime = cr.getLong(cr.getColumnIndex("TIME_STAMP"));
					final String extra1 = cr.getString(cr.getColumnIndex("EXTRA1"));
					final String extra2 = cr.getString(cr.getColumnIndex("EXTRA2"));
		
					switch(app){
		
						case NOTI_MISSEDCALL_ID:
							
						{
							AbstractDataProtocol callNotificationProtocol = new NotificationCallProtocol(notiId, sender, paramObj, messageTime);
							((NotificationCallProtocol) callNotificationProtocol).createMissedCallProtocol();
							mDataSender.send(WingtipApp.NOTIFICATION, callNotificationProtocol.getByteArray());
							if(DEBUG){
								Logger.v(TAG, "MissedCall Data Send to Wingtip"+notiId);
								Logger.v(TAG, "MissedCall Data : sender : "+sender + " / address : "+paramObj);
							}
							break;
						}
							
						// WAP, MMS and SMS rows share one message path.
						case NOTI_WAP_ID:
							
						case NOTI_MMS_ID:
							
						case NOTI_SMS_ID:
							
						{						
							AbstractDataProtocol smsNotificationProtocol;
							// An address with a CMAS prefix replaces the sender with the localized
							// cmas_Message label, sends an empty address, and uses the CMAS packet
							// format.
							if(SMSAdapter.isCmasPrefix(paramObj)){
								smsNotificationProtocol = new NotificationMessageProtocol(notiId, context.getString(R.string.cmas_Message), "", title, body, messageTime);
								((NotificationMessageProtocol) smsNotificationProtocol).createCMASProtocol();
								if(DEBUG){
									Logger.v(TAG, "CMAS Data Send to Wingtip"+notiId);
								}
							}else{
								smsNotificationProtocol = new NotificationMessageProtocol(notiId, sender, paramObj, title, body, messageTime);
								// EXTRA1 must parse as a byte. If it does not, the failure is
								// logged and the send below still goes out, even though
								// createMessageProtocol did not run.
								try{
									((NotificationMessageProtocol) smsNotificationProtocol).createMessageProtocol(Byte.valueOf(extra1).byteValue());
									if(DEBUG){
										Logger.v(TAG, "SMS/MMS Data Send to Wingtip"+notiId);
									}
								}catch(NumberFormatException e){
									Logger.w(TAG, e.getMessage(), e);
								}
							}
							mDataSender.send(WingtipApp.NOTIFICATION, smsNotificationProtocol.getByteArray());
							break;
						}
							
						case NOTI_EMAIL_ID:
							
						{
							AbstractDataProtocol EmailNotificationProtocol;
							EmailNotificationProtocol = new NotificationMessageProtocol(notiId, sender, paramObj, title, body, messageTime);
							boolean hasImage = false;
							// Only the exact string "TRUE" in EXTRA2 marks an attached image.
							// EXTRA1 goes through Integer.parseInt, so a null or non-numeric value
							// throws out of the loop.
							if(extra2 != null && extra2.equals("TRUE"))  hasImage = true; 
							((NotificationMessageProtocol) EmailNotificationProtocol).createEMailProtocol(Integer.parseInt(extra1), EMail.isSupportQuickReply, hasImage);
		
							mDataSender.send(WingtipApp.NOTIFICATION, EmailNotificationProtocol.getByteArray());
							if(DEBUG) Logger.v(TAG, "Email Data Send to Wingtip"+notiId);
							break;
						}
		
						case NOTI_MYSINGLE_ID:
							
						{
							AbstractDataProtocol mysingleNotificationProtocol;
							// Boolean.valueOf gives true only for "true" in any letter case. A
							// null or any other value gives false.
							mysingleNotificationProtocol = new NotificationMessageProtocol(notiId, sender, paramObj, title, body, messageTime);
							((NotificationMessageProtocol) mysingleNotificationProtocol).createMySingleProtocol(Boolean.valueOf(extra1));
		
							mDataSender.send(WingtipApp.NOTIFICATION, mysingleNotificationProtocol.getByteArray());
							if(DEBUG) Logger.v(TAG, "MySingle Data Send to Wingtip"+notiId);
							break;
						}
		
						// Rows of this type send nothing but are still removed by the table delete
						// after the loop.
						case NOTI_EAS_EMAIL_ID:
							if(DEBUG) Logger.v(TAG, "EAS TYPE DOESN'T USE..");
							break;
							
						case NOTI_CHATON_ID:
					
						{	String chatONPackageName = "com.sec.chaton";
							String ChatONAppName;
					
							try{
								// Uses the installed app's label as the display name, and falls
								// back to the package name when the package cannot be found.
								ChatONAppName = (String) context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(chatONPackageName, PackageManager.GET_UNINSTALLED_PACKAGES));
							}catch(PackageManager.NameNotFoundException e){
								ChatONAppName = chatONPackageName;
							}
					
							// The static ChatON.isChatONLite flag chooses the format. The general
							// format sends the row as launchable, with an empty address and title.
							// The other format uses the dedicated chat packet.
							if(ChatON.isChatONLite)
							{
								AbstractDataProtocol chatONNotificationProtocol = new NotificationGeneralProtocol(notiId, chatONPackageName, ChatONAppName, sender, "" , "", body, true, messageTime); 
								((NotificationGeneralProtocol) chatONNotificationProtocol).createGeneralProtocol();
								mDataSender.send(WingtipApp.NOTIFICATION, chatONNotificationProtocol.getByteArray());
							}else
							{		
								AbstractDataProtocol chatONNotificationProtocol = new NotificationChatONProtocol(notiId, sender , body, title, messageTime);
								((NotificationChatONProtocol) chatONNotificationProtocol).createChatONProtocol();
							
								mDataSender.send(WingtipApp.NOTIFICATION, chatONNotificationProtocol.getByteArray());
							}
							if(DEBUG) Logger.v(TAG, "CHATON Data Send to Wingtip index : "+ notiId);
							break;
						}			
					
						case NOTI_NS_ID:
							
						{
							String appName;		// GetApp Name
							try {
								// Same label lookup with the same fallback, this time for the
								// row's own package.
								appName = (String) mContextRef.get().getPackageManager().getApplicationLabel(mContextRef.get().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES));
							} catch (PackageManager.NameNotFoundException e) {
								appName = packageName;
								Logger.w(TAG, "Couldn't find App. Name. Set Package Name(" + appName + ") as App. Name."); 
							}
		
							if(DEBUG) Logger.d(TAG, "App. Name : "+appName);
		
							// Rows from this package become safety packets. EXTRA1 must parse as
							// an int disaster type, and an ADDRESS of exactly "1" marks a warning.
							// createSafetyProtocol returns the packet bytes directly.
							if(packageName.equals("com.sec.android.GeoLookout")){
								
								int disasterType = Integer.parseInt(extra1);
								
								boolean isWarning = false;
								if(paramObj.equals("1")) isWarning = true;
								
								AbstractDataProtocol safetyNotificationProtocol = new NotificationSafetyProtocol(notiId, disasterType, title, body, messageTime, isWarning);
								mDataSender.send(WingtipApp.NOTIFICATION, ((NotificationSafetyProtocol) safetyNotificationProtocol).createSafetyProtocol());
			 	
								Logger.i(TAG,"sendDBDataToWingtip : Disaster notiId : " + notiId + " / disasterType : "+ disasterType + " / packageName : "+ packageName + " / title : "+title + " / address : "+paramObj + " / body : "+body + " / messageTime : "+messageTime); //logcat
								if(DEBUG) Logger.v(TAG, "safetyNotificationProtocol Data Send to Wingtip index : "+ notiId);
								break;
							}else if(packageName.equals("com.android.mms")){ // deliver 
								
								final String address = body; // for deliver, address is in body
								
								AbstractDataProtocol sReportNotificationProtocol;
								sReportNotificationProtocol = new SReportProtocol(notiId, sender , address, messageTime);
								((SReportProtocol) sReportNotificationProtocol).createSReportProtocol();					

								mDataSender.send(WingtipApp.NOTIFICATION, sReportNotificationProtocol.getByteArray());
								if(DEBUG) Logger.v(TAG, "delivery Report Data Send to Wingtip index : "+ notiId);
								break;
							}
		
							
							// The app is sent as launchable only if it has a launcher activity.
							// isVoiceCallJustForPanelNoti overrides that to false for the phone
							// package while voice mail is enabled.
							boolean isAppLaunchable = isLaunchable(packageName);
							if(isVoiceCallJustForPanelNoti(packageName)){
								if(DEBUG) Logger.d(TAG, "packageName : "+packageName +", isVoiceCallJustForPanelNoti() == true ");
								isAppLaunchable =  false;
							}
		
							// A non-empty EXTRA1 that is not "true" wraps this packet in
							// limitation markers. For example, "false" is wrapped, while "true",
							// an empty value or null is sent plain. The same test at the end sends
							// the matching end marker.
							if(extra1 != null && !extra1.equals("") && !Boolean.valueOf(extra1) ){
								getInstance().sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_START);
								if(DEBUG) Logger.v(TAG, "no Vibrate");
							}
		
							AbstractDataProtocol generalNotificationProtocol = new NotificationGeneralProtocol(notiId, packageName, appName, sender, paramObj, title, body, isAppLaunchable, messageTime);
							((NotificationGeneralProtocol) generalNotificationProtocol).createGeneralProtocol();
	
							mDataSender.send(WingtipApp.NOTIFICATION, generalNotificationProtocol.getByteArray());
		
							if(extra1 != null && !extra1.equals("") && !Boolean.valueOf(extra1) ){
								getInstance().sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_END);
							}
							if(DEBUG) Logger.v(TAG, "GeneralNotification Data Send to Wingtip index : "+ notiId);
							break;
						}
		
						default: break;
					}
				}
		
				// Clears the whole queue, rows that sent nothing included, once the loop has
				// finished.
				NotificationSyncDBManager.getInstance(context).setDeleteAllWAITTOSEND();
				
			} finally {
				if(cr != null){
					cr.close();
				}
			}
		}
	}

	/**
	 * Resolves every MAIN/LAUNCHER activity and looks for one whose application matches
	 * packageName. The sort by display name does not change the result, since any match ends the
	 * search. With a collected Context the result is false.
	 */
	public boolean isLaunchable(String packageName){
		
		boolean isAppLaunchable = false;

		if(DEBUG) Logger.d(TAG, "isLaunchable("+packageName+")");
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			PackageManager packageManager = context.getPackageManager();

			Intent launchableIntent = new Intent(Intent.ACTION_MAIN, null);
			launchableIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(launchableIntent, 0);

			if(apps != null && apps.size() > 0){

				Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
				for(ResolveInfo launchableInfo : apps){
					ActivityInfo activity = launchableInfo.activityInfo;
					if(packageName.equals(activity.applicationInfo.packageName)){
						isAppLaunchable = true;
						if(DEBUG) Logger.d(TAG, "Found from launchable package list.");
						break;
					}
		 		}
			}else if( apps == null ){
				Logger.e(TAG,"apps == null");
			}else {
				Logger.e(TAG,"apps.size() : "+ apps.size());
			}

			if(DEBUG) Logger.d(TAG, packageName+" is "+ (isAppLaunchable?"launchable":"not launchable"));
		}

		return isAppLaunchable;
	}
	
	/**
	 * Returns true only for "com.android.phone" while the voice mail flag is on. Through
	 * getNotificationEnable, that also requires the master NOTIFICATION_ENABLED flag.
	 */
	public boolean isVoiceCallJustForPanelNoti(String packageName){
		if( packageName.equals("com.android.phone")					&&
			NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_VOICE_MAIL) ){		//"Voice mail" ON
				return true;
		}
		return false;
	}

	/**
	 * Posted to the worker thread on screen off while connected. The count check closes its cursor
	 * before sendDBDataToWingtip opens a new one, and the limitation markers wrap the whole batch.
	 * Nothing is sent when the queue is empty.
	 */
	private void sendLimitNotiToWingtip(){
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			Cursor cr = NotificationSyncDBManager.getInstance(context).getWAITTOSENDCursor();
			if(cr == null) Logger.e(TAG , "sendLimitNotiToWingtip(), cr == null");
			else{
				boolean bExistData = (cr.getCount()>0) ? true : false;
				Logger.i(TAG, "sendLimitNotiToWingtip : "+bExistData);
				cr.close();
		
				if(bExistData){
					sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_START);
					sendDBDataToWingtip();
					sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_END);
				}
			}
		}
	}
	
	/**
	 * Packet layout: a type byte, an int app type, a one-byte name length, then the name bytes.
	 * Because the length fits in one byte, the name must encode to at most 255 bytes. A null
	 * package name returns before anything is sent. For DATA_TYPE_GENERAL, the package's rows are
	 * also deleted from the NS table.
	 */
	public void send_APP_DELETE_ToWingtip(AbstractNotificationProtocol.EDataType type, String packageName){

		Context context = mContextRef.get();
		if(context == null) Logger.i(TAG, "send_APP_DELETE_ToWingtip context is null");
		else{
			int notiType = AbstractNotificationProtocol.EDataType.DATA_TYPE_DELETE_APP_ACTION.ordinal();

			DataComposer composer = DataComposer.newVariableDataComposer();

			int appType = type.ordinal();
			composer.writeByte((byte) notiType);
			composer.writeInt(appType);

			if(packageName == null) return;

			byte [] dataBytes = DataComposer.convertToByteArray(packageName);

			composer.writeByte((byte) dataBytes.length);
			composer.writeBytes(dataBytes);

			byte[] dataByteArray = composer.toByteArray();
			mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);
			Logger.v(TAG, "send_APP_DELETE_ToWingtip : "+type.toString());

			if( type == AbstractNotificationProtocol.EDataType.DATA_TYPE_GENERAL){
				Logger.v(TAG, "send_APP_DELETE_ToWingtip pacakgeName : "+packageName + " / DB delete from NS DB");
				NotificationSyncDBManager.getInstance(context).deleteDBDateFromNSPackageName(packageName);
			}
		}
	}

	/**
	 * Sends a one-byte packet holding the event's ordinal. The send methods use it to bracket
	 * batches with start and end markers.
	 */
	public void sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType eType) {

		int notiType = eType.ordinal();
		DataComposer composer = DataComposer.newVariableDataComposer();
		composer.writeByte((byte) notiType);
		byte[] dataByteArray = composer.toByteArray();
		mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);

		if(DEBUG) Logger.v(TAG, "sendSyncEventToWingtip : "+ eType.toString());
	}

	/**
	 * Each DB id is combined with the app ordinal before sending. For example, id 42 with appNum 7
	 * becomes 4207, the form that sendDBDataToWingtip decodes with % 100.
	 */
	private void sendSyncDeletedData(List<Long> syncData, int appNum){
		if(syncData != null){
			for(Long sync : syncData){
				sync = sync*100 + appNum;
				AbstractDataProtocol protocol = new NotificationSyncProtocol(sync);
				((NotificationSyncProtocol) protocol).createDeleteSyncProtocol();
				mDataSender.send(WingtipApp.NOTIFICATION, protocol.getByteArray());
				if(DEBUG) Logger.v(TAG, "Sync(Deleted) to Wingtip index : "+sync);
			}
		}else if(DEBUG) Logger.e(TAG, "sendSyncDeletedData(NULL, "+appNum+")");
	}
	
	/**
	 * Two lookups: the account row with the given _id supplies hostAuthKeyRecv, and the hostauth
	 * row with that _id supplies its protocol. The result is true only when the protocol is
	 * exactly "eas". A failure, a null cursor or a missing row gives false, and both cursors are
	 * closed in finally.
	 */
	public boolean isEASAccount(int accountId){
		boolean isEAS = false;
		Cursor cursor = null;
		Cursor c2 = null;

		final String AUTHORITY_ACCOUNT = "content://com.android.email.provider/account/";
		final String AUTHORITY_HOST = "content://com.android.email.provider/hostauth/";
		
		Uri account_uri = Uri.parse(AUTHORITY_ACCOUNT);
		Uri hostAuth_uri = Uri.parse(AUTHORITY_HOST);

		try {
			cursor = mContextRef.get().getContentResolver().query(account_uri, null, "_id =" +  accountId, null, null);
			if(cursor == null) return false;

			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long hostAuthId = cursor.getLong(cursor.getColumnIndex("hostAuthKeyRecv")); 
				c2 = mContextRef.get().getContentResolver().query(hostAuth_uri, null, "_id =" +  hostAuthId, null, null);
				if(c2 != null && c2.getCount() > 0) {
					c2.moveToFirst();
					String protocol = c2.getString(c2.getColumnIndex("protocol"));
					if("eas".equals(protocol)) isEAS = true;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null ) cursor.close();
			if (c2 != null ) c2.close();
		}
		if(DEBUG) Logger.i(TAG, "isEAS mail :  "+ isEAS);

		return isEAS;
	}

	/**
	 * Same id*100 + appNum encoding as sendSyncDeletedData, but it builds a read-sync packet
	 * instead of a delete.
	 */
	private void sendSyncData(List<Long> syncData, int appNum){
		if(syncData != null){
			for(Long sync : syncData){
				sync = sync*100 + appNum;
				AbstractDataProtocol protocol = new NotificationSyncProtocol(sync);
				((NotificationSyncProtocol) protocol).createSyncProtocol();
				mDataSender.send(WingtipApp.NOTIFICATION, protocol.getByteArray());
				if(DEBUG) Logger.v(TAG, "Sync to Wingtip index : "+sync);
			}
		}else if(DEBUG) Logger.e(TAG, "sendSyncData(NULL, "+appNum+")");
	}
	
	/**
	 * Sends nothing when data is false. Otherwise it sends a sync packet with id 0 that carries
	 * only the approval flag.
	 */
	private void sendSyncDataForMySingle(boolean data, boolean isApproval){
		if(data){
			AbstractDataProtocol protocol = new NotificationSyncProtocol(0L);
			((NotificationSyncProtocol) protocol).createMySingleProtocol(isApproval);
			mDataSender.send(WingtipApp.NOTIFICATION, protocol.getByteArray());
			if(DEBUG) Logger.v(TAG, "MySingle Sync to Wingtip isApproval : "+ isApproval);
		}
	}

	public boolean isConnected() {
		return this.bConnected;
	}
	/**
	 * True only when the limit flag is set and the phone is in active use: not key-locked, screen
	 * on, cover open and not docked. For example, with the flag on but the keyguard locked, the
	 * result is false and notifications are sent without limitation.
	 */
	public boolean isLimit(){
		
		boolean result = false;
		if(mNotiEnable.get(NotificationSharedType.NOTIFICATION_LIMIT.name())){
			boolean isLock = isKeyLocked();
			
			Logger.i(TAG, "isLockMode : " + isLock + "/ bIsScreenOn : " + bIsScreenOn + "/ mIsCoverOpen " + mIsCoverOpen+"/ bIsDocked "+bIsDocked); //isLimit() log

			if(!isLock && bIsScreenOn && mIsCoverOpen && !bIsDocked) 
			{
				Logger.i(TAG, "isLimit() returns TRUE");
				result = true; // user is using the phone: unlocked, screen on, cover open, not docked
			}
			else
			{
				Logger.i(TAG, "isLimit() returns FALSE, LimitNoti. Checked, but User doesn't using phone at this moment so transmit Noti. exactly");
				result = false;
			}
		}else {
			Logger.i(TAG, "isLimit() returns FALSE, LimitNoti. Unchecked");
			result = false;
		}
		return result;
	}

	/**
	 * Persists the flag with two commits, one for the remove and one for the put, and then updates
	 * mNotiEnable. An exception from the editor is logged, and the in-memory map is left
	 * unchanged.
	 */
	public void setNotificationEnable(NotificationSharedType type, boolean enableMode) {
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			try {
				SharedPreferences pref =  context.getSharedPreferences("WMS_NOTIFICATION",0);
				SharedPreferences.Editor editor = pref.edit();

				editor.remove(type.name());
				editor.commit();
				editor.putBoolean(type.name(), enableMode);
				editor.commit();

				mNotiEnable.put(type.name(), enableMode);
				Logger.i(TAG, "set "+type.name() + " - "+enableMode);						// Processing status monitoring logcat
			} catch (IllegalArgumentException iae) {
				Logger.w(TAG, iae.getMessage(), iae);
			} catch (NullPointerException npe) {
				Logger.w(TAG, npe.getMessage(), npe);
			} catch (Exception e) {
				Logger.w(TAG, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Enabling adds the package. Disabling removes it only if present. Either way the whole set is
	 * written back. Disabling a non-null package also sends an APP_DELETE packet of type
	 * DATA_TYPE_GENERAL, which purges that package's NS rows. For example, disabling "a.b" removes
	 * it, saves the set, and sends the delete.
	 */
	public void setNotificationEnableOtherApps(String packageName, boolean enableMode) {			// store package name in preferences
			Context context = mContextRef.get();
			if(context == null) Logger.e(TAG , "context == null");
			else{
				try {
					SharedPreferences pref =  context.getSharedPreferences("WMS_NOTIFICATION",0);
					SharedPreferences.Editor editor = pref.edit();
					
					if(mNotiEnableOther.contains(packageName) && !enableMode) mNotiEnableOther.remove(packageName);
					else if(enableMode)  mNotiEnableOther.add(packageName);

					editor.remove(NotificationSharedType.NOTIFICATION_OTHER_APP.name());
					editor.commit();
					editor.putStringSet(NotificationSharedType.NOTIFICATION_OTHER_APP.name(), mNotiEnableOther);
					editor.commit();
					if(packageName != null && !enableMode){
						send_APP_DELETE_ToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_GENERAL, packageName);
					}
					Logger.i(TAG, "set "+packageName + " - "+enableMode);						// Processing status monitoring logcat
				} catch (IllegalArgumentException iae) {
					Logger.w(TAG, iae.getMessage(), iae);
				} catch (NullPointerException npe) {
					Logger.w(TAG, npe.getMessage(), npe);
				} catch (Exception e) {
					Logger.w(TAG, e.getMessage(), e);
				}
			}
		}
	
	/**
	 * Two package groups use icons bundled in the app's resources, and every other package uses
	 * its installed app icon. The bitmap is scaled to 63x63 with filtering and encoded with
	 * ScupSpiCodec. Packet layout: an image type byte, a one-byte name length, the name bytes, a
	 * 16-bit encoded length, then the encoded bytes. Nothing is sent when either bitmap is null,
	 * and exceptions are only printed.
	 */
	public void sendAppIconToWingtip(String packageName){
		Logger.i(TAG, "sendAppIconToWingtip,  packageName : "+packageName);
	
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG, "context == null");
		else{
			try{
				Bitmap icon = null;
				Bitmap temp = null;
				if(packageName.equals("com.android.phone")){
					icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.manager_noti_voice_mail);
					Logger.i(TAG, "ServicePackages.NOTI_PACKAGE_CALL ");
				}else if(packageName.equals("com.sec.android.app.shealth") || packageName.equals("com.sec.android.app.shealthlite")){
					icon = BitmapFactory.decodeResource(context.getResources(),  R.drawable.wt_icon_shealth_63);
					Logger.i(TAG, "ServicePackages.PACKAGE_HEALTH ");
				}else{
					icon = getThumbnailFromPackageName(packageName);
					Logger.i(TAG, "other");
				}

				if(icon != null) temp = Bitmap.createScaledBitmap(icon, moreNotiIconSize, moreNotiIconSize, true);

				if(icon == null || temp == null){
					Logger.i(TAG, "sendAppIconToWingtip,  iconBitmap == null || resizedIconBitmap == null");
				}else {
					if(DEBUG) Logger.i(TAG, "image size, height : "+temp.getHeight()+" / width : "+temp.getWidth());

					DataComposer composer = DataComposer.newVariableDataComposer();	
					composer.writeByte((byte) AbstractNotificationProtocol.EDataType.DATA_TYPE_IMAGE.ordinal()); //  IMAGE(Bitmap) data

					byte [] dataBytes = DataComposer.convertToByteArray(packageName);
					composer.writeByte((byte) dataBytes.length);
					composer.writeBytes(dataBytes);

					byte[] spiEnc = ScupSpiCodec.encode(temp);

					composer.writeShort((short) spiEnc.length); //16bit
					composer.writeBytes(spiEnc);

					byte[] dataByteArray = composer.toByteArray();
					mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);

					if(DEBUG) Logger.i(TAG, "send to AppIcon Bitmap image to Wingtip  bipmap size : "+ spiEnc.length);
				}
			}catch (Exception echgrError) {
				echgrError.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the Context is gone, the package is unknown or the conversion throws.
	 */
	private Bitmap getThumbnailFromPackageName(String packageName){
		Bitmap bitmap = null;

		try{

			Context context = mContextRef.get();
			if(context == null) Logger.e(TAG , "context == null");
			else{
				Drawable drawable = context.getPackageManager().getApplicationIcon(packageName);

				if(drawable == null){
					if(DEBUG) Logger.d(TAG, "drawable is null");
				}else{
					bitmap = ConvertUtil.convertDrawableToBitmap(drawable);
				}
			}
		}catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * The master NOTIFICATION_ENABLED flag is checked first. When it is off, the result is false
	 * for every type. When it is on, the type's own stored flag is returned.
	 */
	public boolean getNotificationEnable(NotificationSharedType NotificationMode) {
		
		boolean result = false;
		
		if(mNotiEnable.get(NotificationSharedType.NOTIFICATION_ENABLED.name())){  // TRUE , when all notification are enabled
			Logger.i(TAG, "getNotificationEnable type(true) : "+ NotificationMode.toString()); //notification check

			result = mNotiEnable.get(NotificationMode.name());
			
		}else {																		// FALSE , when all notification are disabled
			Logger.i(TAG, "getNotificationEnable type(false) : "+ NotificationMode.toString()); //notification check
		}
		
		return result;
	}
	
	/**
	 * Uses the same master-flag gate, then checks whether the package is in the enabled other-apps
	 * set.
	 */
	public boolean getNotificationEnableOtherApps(String packageName) {
		
		boolean result = false;
		
		if(mNotiEnable.get(NotificationSharedType.NOTIFICATION_ENABLED.name())){  // TRUE , when all notification are enabled
			if( mNotiEnableOther.contains(packageName)) {
				Logger.i(TAG, "getNotificationEnableOtherApps type(true) : "+ packageName); //notification check
				result = true;
			}else {
				Logger.i(TAG, "getNotificationEnableOtherApps type(false) : "+ packageName); //notification check
				result = false;
			}
		}else {																		// FALSE , when all notification are disabled
			Logger.e(TAG, "getNotificationEnableOtherApps(), mNotiEnable.get(NotificationSharedType.NOTIFICATION_ENABLED.name()) == FALSE");
		}
		
		return result;
	}
	
	/**
	 * Takes the package name from a package: URI. For example, "package:com.example.app" gives
	 * "com.example.app", and an intent without data gives null.
	 */
	private String getPackageName(Intent intent){
		String result = null;
		Uri uri = intent.getData();
		if(uri != null) result = uri.getSchemeSpecificPart();

		return result;
	}
	
	/**
	 * Reports KeyguardManager.inKeyguardRestrictedInputMode(). isKeyLocked, below, uses
	 * isKeyguardLocked() instead.
	 */
	public boolean isLockOn(){
		boolean isLockModeOn = false;

		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			KeyguardManager km = (KeyguardManager)context.getSystemService("keyguard");

			if(km.inKeyguardRestrictedInputMode()){
				isLockModeOn = true;
			}
		}

		return isLockModeOn;
	}
	
	/**
	 * Takes a full wake lock that forces the screen on. The 5000 ms timeout releases it
	 * automatically, so no release call is needed. The keyguard is then dismissed.
	 */
	public void wakeUpScreen(){
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			//turn the screen on
			PowerManager power = (PowerManager) context.getSystemService("power");

			PowerManager.WakeLock wakeUp = power.newWakeLock(
					PowerManager.FULL_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP
					, TAG);
			//screen on
			wakeUp.acquire(5000L);

			this.dismissKeyguard();
		}
	}
	/**
	 * @return <b>true</b> if key guard is visible, otherwise <b>false</b>
	 */
	public boolean isKeyLocked(){
		boolean bResult = false;
		
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
			bResult = keyguardManager.isKeyguardLocked();

		}

		return bResult;
	}

	/**
	 * Dismiss the key guard.
	 */
	public void dismissKeyguard(){
		// Reaches the window manager through its system binder, so no Context is needed. A remote
		// failure is only printed.
		android.view.IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
		try{
			wm.dismissKeyguard(null, null);
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns true at once for either of the two listed sales codes. Otherwise, a null default SMS
	 * package counts as false on API 19 and later and as true before it. A non-null package counts
	 * only when it equals "com.android.mms".
	 */
	public boolean isDefaultSmsApp() {
		boolean result = false;

		if(SystemProperties.get("ro.csc.sales_code").equals("VZW")  || SystemProperties.get("ro.csc.sales_code").equals("ATT")) return true;
		
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			Method getDefaultSmsPackage = MethodReflector.getMethod("android.provider.Telephony$Sms", "getDefaultSmsPackage", (new Class[]{Context.class}));
	        String defaultSmsApplication = (String)MethodReflector.invoke(null, getDefaultSmsPackage, new Object[]{
	        		context
	        }); 
	        
	        int sdkVersion = android.os.Build.VERSION.SDK_INT;
			
	        if(defaultSmsApplication==null) {
				if(sdkVersion >= KITKAT) {
					if(DEBUG) Logger.d(TAG, "SDK ver.(" + sdkVersion + ") >= KITKAT. defaultSmsApplication is null return false");
					result = false;	
				} else {
					if(DEBUG) Logger.d(TAG, "SDK ver.(" + sdkVersion + ") < KITKAT. defaultSmsApplication is null return true");
					result = true;
				}	
			} else {
				if(defaultSmsApplication.equals("com.android.mms")){
					if(DEBUG) Logger.d(TAG, "DefaultSmsApp is com.android.mms");
					result = true;	
				} else {
					if(DEBUG) Logger.d(TAG, "default sms is not samsung's, return false");
					result = false;	
				}
			}
		}
		
		return result;
	}
	/**
	 * Same decision as isDefaultSmsApp, without the sales-code shortcut.
	 */
	public boolean isDefaultSmsAppForSMSAdapter() {
		boolean result = false;

		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			Method getDefaultSmsPackage = MethodReflector.getMethod("android.provider.Telephony$Sms", "getDefaultSmsPackage", (new Class[]{Context.class}));
	        String defaultSmsApplication = (String)MethodReflector.invoke(null, getDefaultSmsPackage, new Object[]{
	        		context
	        }); 
	        
	        int sdkVersion = android.os.Build.VERSION.SDK_INT;
	        
	        if(defaultSmsApplication==null) {
				if(sdkVersion >= KITKAT) {
					if(DEBUG) Logger.d(TAG, "SDK ver.(" + sdkVersion + ") >= KITKAT. defaultSmsApplication is null return false");
					result = false;	
				} else {
					if(DEBUG) Logger.d(TAG, "SDK ver.(" + sdkVersion + ") < KITKAT. defaultSmsApplication is null return true");
					result = true;
				}	
			} else {
				if(defaultSmsApplication.equals("com.android.mms")){
					if(DEBUG) Logger.d(TAG, "DefaultSmsApp is com.android.mms");
					result = true;	
				} else {
					if(DEBUG) Logger.d(TAG, "default sms is not samsung's, return false");
					result = false;	
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the label of the default SMS app. Returns an empty string when the Context is gone,
	 * no default is reported, or the package cannot be found.
	 */
	public String DefaultSmsAppName() {

		String defaultSmsApplication = "";
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else {
			Method getDefaultSmsPackage = MethodReflector.getMethod("android.provider.Telephony$Sms", "getDefaultSmsPackage", (new Class[]{Context.class}));
	        defaultSmsApplication = (String)MethodReflector.invoke(null, getDefaultSmsPackage, new Object[]{
	        		context
	        });
	        
	        if(defaultSmsApplication!=null) {
	        	String appName;
	        	
				try {
					appName = (String) mContextRef.get().getPackageManager().getApplicationLabel(mContextRef.get().getPackageManager().getApplicationInfo(defaultSmsApplication, PackageManager.GET_UNINSTALLED_PACKAGES));
					defaultSmsApplication = appName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					defaultSmsApplication = "";
				}
	        } else {
	        	defaultSmsApplication = "";
	        }	        
		}
		return defaultSmsApplication;
	}
	
	/**
	 * Builds a packet with a DATA_TYPE_ALERT_STYLE type byte followed by the position as an int.
	 */
	public void setNotificationPopupStyle(int position) {
		int notiType = AbstractNotificationProtocol.EDataType.DATA_TYPE_ALERT_STYLE.ordinal();
		DataComposer composer = DataComposer.newVariableDataComposer();
		
		composer.writeByte((byte) notiType);
		
		composer.writeInt(position);
		
		byte[] dataByteArray = composer.toByteArray();
		mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);

		if(DEBUG) Logger.i(TAG, "Send to Wingtip : DATA_TYPE_ALERT_STYLE : " + position);
	}
	
	/**
	 * When connected, it sends a caller-info packet (type byte, long id, one-byte name length,
	 * name bytes), clears the pending flag and returns true. When disconnected, it sets the flag
	 * and returns false, so setConnectionState rechecks caller data on the next connect.
	 */
	public boolean sendChangedContentInfo(long notiId, String newSender) {
		boolean result = false;

		if(NotificationController.getInstance().isConnected()){
			result = true;
			int notiType = AbstractNotificationProtocol.EDataType.DATA_TYPE_CALLER_INFO.ordinal();
			DataComposer composer = DataComposer.newVariableDataComposer();
			
			composer.writeByte((byte) notiType);
			composer.writeLong(notiId);
	
			byte[] dataBytes = DataComposer.convertToByteArray(newSender);
			composer.writeByte((byte) dataBytes.length);
			composer.writeBytes(dataBytes);
			
			byte[] dataByteArray = composer.toByteArray();
	
			mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);
	
			if(DEBUG) Logger.i(TAG, "Send to Wingtip : DATA_TYPE_CALLER_INFO : notiId :"+notiId+" / Sender : "+ newSender);
			
			isCallerChangedWhenDisconneted = false;
			
		}else {
			isCallerChangedWhenDisconneted = true;
		}

		return result;
	}
	
	/**
	 * Sends two DATA_TYPE_ALERT_STYLE packets built from the stored flags, both defaulting to
	 * false. The first carries 3 or 2 for the preview flag, and the second carries 0 or 1 for the
	 * screen-off flag.
	 */
	public void sendPreviewSettingAndScreenOffTOWingtip() {
		
		Logger.e(TAG, "sendPreviewSettingAndScreenOffTOWingtip()");
		Context context = mContextRef.get();
		if(context == null) Logger.e(TAG , "context == null");
		else{
			SharedPreferences pref = context.getSharedPreferences("WMS_NOTIFICATION",0);
			
			boolean isPreviesMessage = pref.getBoolean(NotificationSharedType.NOTIFICATION_PREVIEWMESSAGE.name(), false);
			boolean isScreenOff = pref.getBoolean(NotificationSharedType.NOTIFICATION_SCREENOFF.name(), false );
			
			int notiType = AbstractNotificationProtocol.EDataType.DATA_TYPE_ALERT_STYLE.ordinal();
			DataComposer composer = DataComposer.newVariableDataComposer();
			
			composer.writeByte((byte) notiType);
			Logger.e(TAG, "NOTIFICATION_PREVIEWMESSAGE : "+isPreviesMessage);
			if(isPreviesMessage) composer.writeInt(3);
			else composer.writeInt(2);
	
			byte[] dataByteArray = composer.toByteArray();
			mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);
	
			// Without this reset, the second packet would still contain the bytes of the first.
			composer.reset();
	
			composer.writeByte((byte) notiType);
			Logger.e(TAG, "NOTIFICATION_SCREENOFF : "+isScreenOff);
			if(isScreenOff) composer.writeInt(0);
			else composer.writeInt(1);
	
			dataByteArray = composer.toByteArray();
	
			mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);
		}
	}

	/**
	 * Saves the flag, then resends both settings packets, since each packet is built from the
	 * stored values.
	 */
	public void setPreviewMessage(boolean enable) {
		setNotificationEnable(NotificationSharedType.NOTIFICATION_PREVIEWMESSAGE, enable);
		sendPreviewSettingAndScreenOffTOWingtip();
	}

	public void setScreenoff(boolean enable) {
		setNotificationEnable(NotificationSharedType.NOTIFICATION_SCREENOFF, enable);
		sendPreviewSettingAndScreenOffTOWingtip();
	}

	/**
	 * Only saves the flag. No packet is sent.
	 */
	public void setMoreNotification(boolean enable) {
		setNotificationEnable(NotificationSharedType.NOTIFICATION_MORE_NOTIFICATION, enable);
	}

	/**
	 * Only screen and dock events change state here. Screen off also posts a resend of the queued
	 * notifications to the worker thread, so the DB work and sending do not run in onReceive.
	 */
	public class NotificationControllerBR extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			}else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				bIsScreenOn = true;
			}else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				bIsScreenOn = false;
				
				mNotiifcaionHandler.post(new Runnable()
				{
					public void run() 
					{
						if(bConnected) sendLimitNotiToWingtip();
					}
				});
				
			}else if (intent.getAction().equals(Intent.ACTION_DOCK_EVENT)) {
				// A missing extra gives -1 and leaves bIsDocked unchanged. Any state other than
				// undocked counts as docked.
				int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
				if(state != -1){
					if(state == Intent.EXTRA_DOCK_STATE_UNDOCKED) bIsDocked = false;
					else  bIsDocked = true;
				}
			
			}
		}
	}
	
	/**
	 * The synchronized onResponse handles one callback at a time. Only "MOTION_RECEIVED" causes a
	 * packet, the smart relay request.
	 */
	private final class ResponseCallback implements Model.ResponseCallbackListner {

		@Override
		public synchronized void onResponse(String appName, String viewType) {
			Logger.d(TAG, "ResponseCallback : onResponse" + viewType);
			if(viewType.equals("MOTION_RECEIVED")){
				Logger.d(TAG, "@@@ ResponseCallback : onResponse  : MOTION_RECEIVED");
				requestSmartRelay();
			} else if(viewType.equals("APP_LAUNCHED")) Logger.d(TAG, "ResponseCallback : onResponse  : APP_LAUNCHED");
		}
		
	}

	
	public boolean getIsSmartRelayRemote() {
		return mIsSmartRelayRemote;
	}

	public void setIsSmartRelayRemote(boolean mIsSmartRelayRemote) {
		this.mIsSmartRelayRemote = mIsSmartRelayRemote;
	}

	/**
	 * Posts the state change to the worker thread, so onCreate must already have created the
	 * handler.
	 */
	@Override
	public void onDevicePrepared(Context context) {
		Logger.i(TAG,"onDevicePrepared");
		mNotiifcaionHandler.post(new Runnable() {
			
			@Override
			public void run() {
				NotificationController.getInstance().setConnectionState(true);
				
			}
		});
	}

	@Override
	public void onDeviceLost(Context context) {
		Logger.i(TAG,"onDeviceLost");
		mNotiifcaionHandler.post(new Runnable() {
			
			@Override
			public void run() {
				NotificationController.getInstance().setConnectionState(false);
				
			}
		});
	}

	/**
	 * For each message id of the inbox, the row is marked read with value 2 and its DB id is
	 * turned into a combined id. If the device is connected, the chat package is enabled and the
	 * id is not waiting, a read-sync packet is sent. Otherwise the row is set to 3, and back to 2
	 * when setReadWAITTOSEND returns true. Any exception is logged and stops the loop.
	 */
	public void sendSyncToChatON(String inboxNo) {
		try {
			Context context = mContextRef.get();
			if(context == null) Logger.e(TAG , "context == null");
			else{
				Logger.w(TAG, "ACTION_CHATON_MESSAGE_IS_READ : inbox_no : "+inboxNo);
				ArrayList<Long> arrayCHATON = NotificationSyncDBManager.getInstance(context).getChatOnMsgId(inboxNo);

				for (Long chaton : arrayCHATON) {
					Logger.w(TAG, "ACTION_CHATON_MESSAGE_IS_READ : inbox_no: "+ inboxNo+" , msgId: "+chaton);
					long notiId = NotificationSyncDBManager.getInstance(context).setReadMessageWithMsgId("CHATON", chaton, 2);
					// Applies the same suffix encoding as sendSyncData. For example, a returned id
					// of 15 becomes 1500 plus the NOTI_CHATON_ID ordinal.
					notiId = notiId*100 + NotificationDataBase.NotiID.NOTI_CHATON_ID.ordinal();
					Logger.d(TAG, "NotificationController.isConnected() : "+NotificationController.getInstance().isConnected());

					Logger.d(TAG, "NotificationController.getNotificationEnable(CHAT_ON) : "+ NotificationController.getInstance().getNotificationEnableOtherApps("com.sec.chaton"));
					Logger.d(TAG, "getReadWAITTOSEND(notiId) : "+NotificationSyncDBManager.getInstance(mContextRef.get()).getReadWAITTOSEND(notiId));

					if(NotificationController.getInstance().isConnected() &&
							NotificationController.getInstance().getNotificationEnableOtherApps("com.sec.chaton")	&&
							(NotificationSyncDBManager.getInstance(context).getReadWAITTOSEND(notiId) == false)){

						AbstractDataProtocol protocol= new NotificationSyncProtocol(notiId);
						((NotificationSyncProtocol) protocol).createSyncProtocol();
						mDataSender.send(WingtipApp.NOTIFICATION, protocol.getByteArray());
						if(DEBUG) Logger.v(TAG, "ChatON Sync Data Send to Wingtip index : "+notiId);
					}else {
						NotificationSyncDBManager.getInstance(context).setReadMessageWithMsgId("CHATON",chaton, 3);
						if(NotificationSyncDBManager.getInstance(context).setReadWAITTOSEND(notiId)){
							NotificationSyncDBManager.getInstance(context).setReadMessageWithMsgId("CHATON", chaton, 2);
						}
						if(DEBUG) Logger.v(TAG, "ChatON Data deleted in WAIT DB"+notiId);
					}
				}
			}
		} catch (Exception e) {
			Logger.i(TAG, "Exception ACTION_CHATON_MESSAGE_IS_READ ");
			e.printStackTrace();
		}
		
	}
	
	/**
	     * Get the existence of the Samsung LogsProvider.
	     */
	public boolean hasSamsungLogsProvider() {
	    	
		boolean hasSamsungLogsProvider = false;
    	
		try {
			ComponentName name = new ComponentName(SAMSUNG_LOGSPROVIDER_PKG, SAMSUNG_LOGSPROVIDER_CLS);
			ProviderInfo info = mContextRef.get().getPackageManager().getProviderInfo(name,	PackageManager.GET_META_DATA);
				
			String authority = info.authority;
		
			if (SAMSUNG_LOGSPROVIDER_AUTH.equals(authority)) {
				hasSamsungLogsProvider = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return hasSamsungLogsProvider;
	}

	public boolean isSamsungPhone() {
		return isSamsungPhone;
	}
	
	/**
	 * Returns the saved language and country. If either is missing, both are taken from the
	 * default locale.
	 */
	public Locale getBeforeLan(){
		
		SharedPreferences pref = mContextRef.get().getSharedPreferences("WMS_NOTIFICATION", 0);
		String language = pref.getString("WMS_LANGUAGE", null);
		String country = pref.getString("WMS_COUNTRY", null);
		
		if(language == null || country == null){
			Locale local = Locale.getDefault();
			language = local.getLanguage();
			country = local.getCountry();
		}
		
		Locale locale =  new Locale(language, country);


		Logger.i(TAG, "language : " + language + "/ language : " + country);
		
		return locale;
	}
	
	/**
	 * Saves the pair that getBeforeLan reads back.
	 */
	public void setLan(String lng, String country){
		SharedPreferences pref = mContextRef.get().getSharedPreferences("WMS_NOTIFICATION", 0);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString("WMS_LANGUAGE", lng);
		editor.putString("WMS_COUNTRY", country);
		editor.commit();
	}
	

	/**
	 * With isNoti set, the data is sent between limitation start and end markers. The end marker
	 * is sent even if the data send fails. The result reflects only the data send, not the
	 * markers.
	 */
	public boolean sendNotification(WingtipApp serviceType, byte[] data, boolean isNoti) {
		
		boolean result = false;
		
		if(isNoti){
			if(DEBUG) Logger.d(TAG, "sendNotification(), Blocking mode is On --> Silent Noti.");
			sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_START);
			
			result = mDataSender.send(serviceType, data);

			sendSyncEventToWingtip(AbstractNotificationProtocol.EDataType.DATA_TYPE_LIMITATION_END);
			if(result == false)
			{
				Logger.e(TAG, "mDataSender.send(appType, msg) == false");
			}
		}else {
			result = mDataSender.send(serviceType, data);
			if(result == false)
			{
				Logger.e(TAG, "mDataSender.send(appType, msg) == false");
			}
		}
		return result;
	}
	
	/**
	 * True only for the six listed package names. Null gives false.
	 */
	public boolean isCommonNoti(String pkgName){
		boolean result = false;
		if (pkgName == null) return false;
		
		if( (pkgName.equals("com.kddi.android.email")) 	||
			(pkgName.equals("com.kddi.android.cmail")) ||
			(pkgName.equals("com.sec.android.app.saspmodemailerprovider")) ||
			(pkgName.equals("com.sec.android.app.saareamailprovider") || (pkgName.equals("com.sec.android.app.sadisasterprovider"))
					|| (pkgName.equals("com.sec.android.app.cmas"))  ) )
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Four of the packages are checked against their own type flags, so the master flag applies
	 * too. Every other package, including the rest of the isCommonNoti list, returns true. pkgName
	 * must be non-null.
	 */
	public boolean isEnabledForCommonNoti(String pkgName){
		boolean result = false;
		
		if(pkgName.equals("com.kddi.android.email")) {
			
			if(DEBUG) Logger.d(TAG, "getNotificationEnable(NOTI_PACKAGE_EMAIL_AU) : "+NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_auEmail));
			if( NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_auEmail) ){	
				result = true;
			}else if(DEBUG) Logger.d(TAG, "It is not checked");
			
		}else if(pkgName.equals("com.sec.android.app.saspmodemailerprovider")) {
			
			if(DEBUG) Logger.d(TAG, "getNotificationEnable(NOTI_PACKAGE_EMAIL_DOCOMO) : "+NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_Docomo_Mailer));
			if( NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_Docomo_Mailer) ){
				result = true;
			}else if(DEBUG) Logger.d(TAG, "It is not checked");
				
		}else if(pkgName.equals("com.kddi.android.cmail")) {
			
			if(DEBUG) Logger.d(TAG, "getNotificationEnable(NOTI_PACKAGE_SMS_AU) : "+NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_auSMS));
			if( NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_auSMS) ){
				result = true;
			}else if(DEBUG) Logger.d(TAG, "It is not checked");
				
		}else if(pkgName.equals("com.sec.android.app.saareamailprovider")) {
			
			if(DEBUG) Logger.d(TAG, "getNotificationEnable(NOTI_PACKAGE_EMAIL_AREAMAIL) : "+NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_AreaMail));
			if( NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_AreaMail) ){  
				result = true;				
			} else if(DEBUG) Logger.d(TAG, "It is not checked");
			
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Blocking mode counts as on only when the system setting "dormant_switch_onoff" is exactly 1.
	 * A missing setting reads as 0.
	 */
	public boolean isBlockingMode(Context context){
		boolean bResult = false;
		
		int isBlockingModeOn = Settings.System.getInt(context.getContentResolver(), "dormant_switch_onoff", 0);
		if(DEBUG) Logger.d(TAG, "isBlockingModeOn = ["+isBlockingModeOn+"]");
		
		if(isBlockingModeOn == 1) bResult = true; // when Blocking mode is on
			
		return bResult;
	}
	
	/**
	 * True only when blocking mode and its incoming-call option are both 1, and either the
	 * "always" setting is 1 or the current minute of the day falls in the start-to-end window.
	 */
	public boolean isIncomingCallBlocked(Context context){
		boolean bResult = false;
		
		int isBlockingModeOn = Settings.System.getInt(context.getContentResolver(), "dormant_switch_onoff", 0);
		int isIncomingCallChecked = Settings.System.getInt(context.getContentResolver(), "dormant_disable_incoming_calls", 0);
		if(DEBUG) Logger.d(TAG, "isBlockingModeOn = ["+isBlockingModeOn+"] and isIncomingCallChecked = ["+isIncomingCallChecked+"]..."); 
		
		if(isIncomingCallChecked == 1 && isBlockingModeOn == 1){ // when Incoming Call is rejected in Blocking mode
			
			int isBlockingModeAlways = Settings.System.getInt(context.getContentResolver(), "dormant_always", 0);
			if(DEBUG) Logger.d(TAG, "isBlockingModeAlways = ["+isBlockingModeAlways+"]");
			
			if(isBlockingModeAlways == 1){ // always mode
				bResult = true;
			}else{
				
				Calendar c = Calendar.getInstance();
				int curTime = c.get(c.HOUR_OF_DAY) * 60 + c.get(c.MINUTE); // min
				int startTime = Settings.System.getInt(context.getContentResolver(),
						"dormant_start_hour", 0)*60
						+ Settings.System.getInt(context.getContentResolver(),
								"dormant_start_min", 0); // min
				int endTime = Settings.System.getInt(context.getContentResolver(),
						"dormant_end_hour", 0)*60
						+ Settings.System.getInt(context.getContentResolver(),
								"dormant_end_min", 0); // min
				
				// Minutes since midnight are compared. For example, start 10:00 = 600 and end
				// 19:00 = 1140 block from 600 up to, but not including, 1140.
				if(startTime < endTime){ // ex > Start Time - 10:00 , End Time - 19:00
					if(curTime >= startTime && curTime < endTime) bResult = true; // on
				} else if(startTime > endTime){ // ex > Start Time - 22:00 , End Time - 06:00
					// The window wraps midnight. For example, start 22:00 = 1320 and end 06:00 =
					// 360: 23:30 = 1410 is blocked, and 07:00 = 420 is not.
					if(curTime < endTime || curTime >= startTime) bResult = true; // on
				} else{ // ex > Start Time = Stop Time - 23:00 , 23:00
					// Equal start and end, including both unset at 0, block the whole day.
					bResult = true;
				}
			}
		}
		
		
		return bResult;
	}
	
	/**
	 * Same window logic as isIncomingCallBlocked, but gated on the notification option
	 * "dormant_disable_notifications".
	 */
	public boolean isNotiBlocked(Context context){
		boolean bResult = false;
		
		int isBlockingModeOn = Settings.System.getInt(context.getContentResolver(), "dormant_switch_onoff", 0);
		int isNotificationChecked = Settings.System.getInt(context.getContentResolver(), "dormant_disable_notifications", 0);
		if(DEBUG) Logger.d(TAG, "isBlockingModeOn = ["+isBlockingModeOn+"] and isNotificationChecked = ["+isNotificationChecked+"]..."); 
		
		if(isNotificationChecked == 1 && isBlockingModeOn == 1){ // when Notification is rejected in Blocking mode
			
			int isBlockingModeAlways = Settings.System.getInt(context.getContentResolver(), "dormant_always", 0);
			if(DEBUG) Logger.d(TAG, "isBlockingModeAlways = ["+isBlockingModeAlways+"]");
			
			if(isBlockingModeAlways == 1){ // always mode
				bResult = true;
			}else{
				
				Calendar c = Calendar.getInstance();
				int curTime = c.get(c.HOUR_OF_DAY) * 60 + c.get(c.MINUTE); // min
				int startTime = Settings.System.getInt(context.getContentResolver(),
						"dormant_start_hour", 0)*60
						+ Settings.System.getInt(context.getContentResolver(),
								"dormant_start_min", 0); // min
				int endTime = Settings.System.getInt(context.getContentResolver(),
						"dormant_end_hour", 0)*60
						+ Settings.System.getInt(context.getContentResolver(),
								"dormant_end_min", 0); // min
				
				if(startTime < endTime){ // ex > Start Time - 10:00 , End Time - 19:00
					if(curTime >= startTime && curTime < endTime) bResult = true; // on
				} else if(startTime > endTime){ // ex > Start Time - 22:00 , End Time - 06:00
					if(curTime < endTime || curTime >= startTime) bResult = true; // on
				} else{ // ex > Start Time = Stop Time - 23:00 , 23:00
					bResult = true;
				}
			}
		}
		
		
		return bResult;
	}
	
	/**
	 * Same window logic again, gated on "dormant_disable_alarm_and_timer".
	 */
	public boolean isAlarmBlocked(Context context){
		boolean bResult = false;
		
		int isBlockingModeOn = Settings.System.getInt(context.getContentResolver(), "dormant_switch_onoff", 0);
		int isAlarmChecked = Settings.System.getInt(context.getContentResolver(), "dormant_disable_alarm_and_timer", 0);
		if(DEBUG) Logger.d(TAG, "isBlockingModeOn = ["+isBlockingModeOn+"] and isAlarmChecked = ["+isAlarmChecked+"]..."); 
		
		if(isAlarmChecked == 1 && isBlockingModeOn == 1){ // when Alarm is rejected in Blocking mode
			
			int isBlockingModeAlways = Settings.System.getInt(context.getContentResolver(), "dormant_always", 0);
			if(DEBUG) Logger.d(TAG, "isBlockingModeAlways = ["+isBlockingModeAlways+"]");
			
			if(isBlockingModeAlways == 1){ // always mode
				bResult = true;
			}else{
				
				Calendar c = Calendar.getInstance();
				int curTime = c.get(c.HOUR_OF_DAY) * 60 + c.get(c.MINUTE); // min
				int startTime = Settings.System.getInt(context.getContentResolver(),
						"dormant_start_hour", 0)*60
						+ Settings.System.getInt(context.getContentResolver(),
								"dormant_start_min", 0); // min
				int endTime = Settings.System.getInt(context.getContentResolver(),
						"dormant_end_hour", 0)*60
						+ Settings.System.getInt(context.getContentResolver(),
								"dormant_end_min", 0); // min
				
				if(startTime < endTime){ // ex > Start Time - 10:00 , End Time - 19:00
					if(curTime >= startTime && curTime < endTime) bResult = true; // on
				} else if(startTime > endTime){ // ex > Start Time - 22:00 , End Time - 06:00
					if(curTime < endTime || curTime >= startTime) bResult = true; // on
				} else{ // ex > Start Time = Stop Time - 23:00 , 23:00
					bResult = true;
				}
			}
		}
		
		
		return bResult;
	}

}
