/*
 * Runs as the long-lived Android service that links the phone to one paired wearable through a
 * DataExchangeManager, fanning incoming traffic out to per-channel handlers and pushing phone-side
 * events back through a shared DataQueueingWorker. Connection state moves from onConnected,
 * through an optional EULA wait, to acceptConnection, and back through onDisconnected or onError;
 * each step updates plain fields, system settings, the foreground notification and a list of
 * IDeviceObserver objects. Firmware update steps arrive from installer broadcasts and FOTA
 * callbacks, and they open PopupActivity screens or send short FOTA command buffers. UI code binds
 * through LocalBinder and drives everything via the anonymous IServiceInterface, which mostly
 * delegates to HomeDataManager, StatusDataManager and NotificationController.
 */
package com.samsung.android.wms.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.IVoIPInterface;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.BidiFormatter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.sdk.cup.ScupService;
import com.samsung.android.wms.Manifest;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentIntent;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.preference.ServicePreference;
import com.samsung.android.wms.protocol.HomeProtocol;
import com.samsung.android.wms.protocol.StatusProtocol;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.DataQueueingWorker;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.update.PopupActivity;
import com.samsung.android.wms.service.communication.update.UpdateInfo;
import com.samsung.android.wms.service.communication.update.UpdateScenario;
import com.samsung.android.wms.service.deviceregistration.DeviceRegistrationService;
import com.samsung.android.wms.service.deviceregistration.IDeviceRegistration;
import com.samsung.android.wms.service.health.SHealthAdapter;
import com.samsung.android.wms.service.health.WingtipHealthDataHandler;
import com.samsung.android.wms.service.notification.AlarmAdapter;
import com.samsung.android.wms.service.notification.CalendarAdapter;
import com.samsung.android.wms.service.notification.CallAdapter;
import com.samsung.android.wms.service.notification.CallAdapterForLollipop;
import com.samsung.android.wms.service.notification.ChatONAdapter;
import com.samsung.android.wms.service.notification.EmailAdapter;
import com.samsung.android.wms.service.notification.NS.db.NotificationStatusDBProvider;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.service.notification.NotificationAdapter;
import com.samsung.android.wms.service.notification.NotificationController;
import com.samsung.android.wms.service.notification.QuickReplyMessage;
import com.samsung.android.wms.service.notification.RejectWithMessage;
import com.samsung.android.wms.service.notification.SMSAdapter;
import com.samsung.android.wms.service.notification.WeatherAdapter;
import com.samsung.android.wms.service.notification.WingtipNotificationAlarmDataHandler;
import com.samsung.android.wms.service.notification.WingtipNotificationCallDataHandler;
import com.samsung.android.wms.service.notification.WingtipNotificationCallDataHandlerForLollipop;
import com.samsung.android.wms.service.notification.WingtipNotificationDataHandler;
import com.samsung.android.wms.service.notification.WingtipNotificationSplannerDataHandler;
import com.samsung.android.wms.util.HomeLayoutUtil;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SysInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives connect, disconnect, error and FOTA callbacks as the DataExchangeManager listener and
 * starts device registration as IDeviceRegistration; all connection state lives in fields that
 * these callbacks, the receivers and the binder interface read and write.
 */
public class WingtipManagerService extends Service implements DataExchangeManager.OnConnectedListener, IDeviceRegistration
{

    /**
     * Log tag
     */
    private final static String TAG = WingtipManagerService.class.getSimpleName();  
    /**
     * Both installer actions are honoured only from senders holding CONNECT_ACCESS, because
     * onCreate registers mUpdateStateReceiver with that permission.
     */
    private static final String ACTION_WINGTIP_INSTALLER = "gear_fit_firmware_upgrade_start";
    private static final String ACTION_INSTALLER_UPDATE_PERIOD = "com.samsung.android.gearfitinstaller.updateperiod";
    /**
     * Starts as an empty string, but onConnected replaces it with getAliasName's result, which is
     * null when the Bluetooth alias is null and "No Name" when the lookup throws.
     */
    private String mConnectedDeviceName = "";
    /**
     * Keys the per-device EULA flag in ServicePreference and is written to the connected-id system
     * setting while connected.
     */
    private String mConnectedDeviceAddress = "";
    /**
     * Created once in onCreate; every channel handler is registered on it, and every outgoing FOTA
     * command goes through it.
     */
    private DataExchangeManager mDataExchangeManager;
    /**
     * Started in onCreate and handed to each handler and adapter, so they all queue outgoing data
     * through this one worker.
     */
    private DataQueueingWorker mDataQueueingWorker;    
    private FindMyDeviceController mFindMyDeviceController;    
    /**
     * Kept separately from mAppAdapters so setTransferInterval can reach startTimer directly.
     */
    private SHealthAdapter mSHealthAdaper;
    
    private HomeDataManager mHomeDataManager;
    private StatusDataManager mStatusDataManager;
    /**
     * The connected and disconnected notifications use different ids, so the disconnected one
     * posted with nm.notify survives stopForeground(true) and is cancelled again on the next
     * connect.
     */
    private static final int NOTI_ID_FOREGROUND = 1;
    private static final int NOTI_ID_DISCONNECTED = 3;
    /**
     * Public so code outside this class can post or cancel the download notification under an id
     * that does not clash with the two private ones.
     */
    public static final int NOTI_ID_DOWNLOAD_UPDATE = 2; 
    private WeatherWatcher mWeatherWatcher;
    private EventWatcher mEventWatcher;
    private WingtipHealthDataHandler mHealthDataHandler;
    /**
     * Set by startWingtipUpdate and consumed by the first battery report that follows, whether it
     * comes through onFotaData or onBatteryReceived; cleared again on disconnect, so one update
     * request yields at most one battery decision.
     */
    private boolean mReadyForUpdate;
    /**
     * Set when a new firmware popup was due but the EULA was not yet accepted;
     * requestUpdateState(0) clears it and retries updatePopup.
     */
    private boolean mWaitEula;
    
    /**
     * True from onConnected until onDisconnected; acceptConnection and notifyEulaAccepted both
     * require it, so a late EULA acceptance after a drop does nothing.
     */
    private boolean mIsConnectionReady;
    /**
     * True only between acceptConnection and the next onDisconnected or onError; the delayed
     * connect effects and the locale receiver check it before acting.
     */
    private boolean mIsConnected;
    /**
     * Set by onVersioReceived and cleared on disconnect or error, so updatePopup never compares a
     * version left over from an earlier connection.
     */
    private boolean mVersionReceived;
    private String mVersionInfo;
    // Device info retrieved from Gear Fit
    private String mSwVersion = null;
    /**
     * Filled piecewise by onDeviceInfoReceived; registerDevice sends all four values and then
     * resets each to null.
     */
    private String mCscSku = null;
    private String mSerialNumber = null;
    private String mModelNumber = null;
    
    
    /**
     * Overwritten by every installer broadcast and passed into the version, not-supported and
     * low-battery popups.
     */
    private String mReleaseNote = null;
    private static final String WINGTIP_INSTALLER = "com.samsung.android.gearfitinstaller";
    
    
    /**
     * Built by initAdapters; each adapter gets onCreate there and onDestroy in destoryAdapters,
     * and all of them also join mDeviceObserevers.
     */
    private List<IAppAdapter> mAppAdapters;

    /**
     * Device observers
     */
    private List<IDeviceObserver> mDeviceObserevers;
    
    // multi connection property
    private static final String WMS_CONNECTED_ID = "connected_wearable_id";
    /**
     * Holds "1" or "0" depending on auto-lock availability while connected, and is reset to "0" on
     * disconnect.
     */
    private static final String WMS_CONNECTED = "wmanager_connected";

    /**
     * Any stored alert-on-call value other than 0 counts as enabled in isNotifyDuringCallsEnabled.
     */
    private static final int ALERTONCALL_OFF = 0;
    private static final String ALERTONCALL_MODE = "alertoncall_mode";

    /**
     * The same binder instance is returned to every client, so all bound components share
     * mInterface.
     */
    private final IBinder  mBinder = new LocalBinder();

    /**
     * The control surface for bound UI code; most methods forward to a manager created in
     * onCreate, so they must not be called before the service is created.
     */
    private final IServiceInterface mInterface = new IServiceInterface()
    {

        @Override
        public void requestConnectionState()
        {
            // Reports the current state with reason -1 and then calls requestUpdateState(0), which
            // shows an update popup that was held back while the EULA was pending.
            broadcastConnectionChanged(false, -1);
            requestUpdateState(0);
        }

        @Override
        public boolean notifyEulaAccepted()
        {
            // Returns false unless a connection is waiting for acceptance (ready but not yet
            // connected) and a device address is known; for example, after onConnected with an
            // unchecked EULA, both conditions hold.
            boolean success = false;
            if (mIsConnectionReady && !mIsConnected)
            {
                if ((mConnectedDeviceAddress != null) && (!mConnectedDeviceAddress.isEmpty())) 
                {
                    // The flag is stored per address before acceptConnection runs, so the next
                    // onConnected for the same device accepts at once.
                    success = ServicePreference.setEulaChecked(getApplicationContext(), mConnectedDeviceAddress, true);
                    if (success) 
                    {
                        acceptConnection();
                    }
                }
            }
            return success;
        }

        @Override
        public boolean setClockOption(HomeProtocol.ClockType type, HomeProtocol.VisibleOption option, boolean enabled)
        {
            return mHomeDataManager.setClockOption(type, option, enabled);
        }

        @Override
        public boolean getClockOption(HomeProtocol.ClockType type, HomeProtocol.VisibleOption option)
        {
            return mHomeDataManager.getClockOption(type, option);
        }

        @Override
        public void requestHomeData(int type)
        {
            mHomeDataManager.requestHomeData(type);
        }

        @Override
        public boolean setClockType(HomeProtocol.ClockType type)
        {
            // For the weather clock the watcher first sends weather visibility, and only then does
            // the clock type change go out.
            if (type == HomeProtocol.ClockType.WEATHER)
                mWeatherWatcher.sendWeatherVisibleIfDisabled();
            return mHomeDataManager.setClockType(type);
        }
        
        @Override
        public void sendWeatherVisibleIfDisabled()
        {
            mWeatherWatcher.sendWeatherVisibleIfDisabled();
        }                    

        @Override
        public boolean setEventClockDuration(int sec)
        {
            return mHomeDataManager.setEventClockDuration(sec);
        }

        @Override
        public int getEventClockDuration()
        {
            return mHomeDataManager.getEventClockDuration();
        }

        @Override
        public boolean setEventClockEventToShow(byte eventToShow)
        {
            return mHomeDataManager.setEventClockEventToShow(eventToShow);
        }

        @Override
        public byte getEventClockEventToShow()
        {
            return mHomeDataManager.getEventClockEventToShow();
        }

        @Override
        public boolean isFindMyDeviceOnGoing()
        {
            return mFindMyDeviceController.isOngoing();
        }

        @Override
        public List<HomeProtocol.EventInfo> getSyncedEvents()
        {
            return mEventWatcher.getEvents();
        }

        @Override
        public void setCustomClock(String packageName)
        {
            mHomeDataManager.setCustomClock(packageName);
        }

        @Override
        public boolean setStyleClock(String styleClockId)
        {
            return mHomeDataManager.setStyleClock(styleClockId);
        }

        @Override
        public void setSmartRelay(boolean enable)
        {
            mStatusDataManager.setSmartRelayEnabled(enable);
        }

        @Override
        public void setAutoLock(boolean enable)
        {
            mStatusDataManager.setAutoLockEnabled(enable);
        }

        @Override
        public void setWakeupByGesture(byte wakeupByGestureType)
        {
            mStatusDataManager.setWakeupByGesture(wakeupByGestureType);
        }

        @Override
        public void setWakeupByGestureEnabled(boolean enable)
        {
            mStatusDataManager.setWakeupByGestureEnabled(enable);
        }

        @Override
        public void setScreenTimout(byte screenTimout)
        {
            mStatusDataManager.setScreenTimeout(screenTimout);
        }

        @Override
        public boolean setHomeBgColor(int color)
        {
            return mStatusDataManager.setHomeBgColor(color);
        }

        @Override
        public boolean setHomeBgWallpaper(int id)
        {
            return mStatusDataManager.setHomeBgWallpaper(id);
        }

        @Override
        public boolean setHomeBgImage(int id, byte[] originaImageData, byte[] wallPageImageData)
        {
            return mStatusDataManager.setHomeBgImage(id, originaImageData,wallPageImageData);
        }

        @Override
        public void setFontSize(byte fontSize)
        {
            mStatusDataManager.setFontSize(fontSize);
        }

        @Override
        public boolean setSafetyAssistanceEnabled(boolean isEnabled)
        {
            return mStatusDataManager.setSafetyAssistanceEnabled(isEnabled);
        }

        @Override
        public boolean setSafetyAssistanceMessage(String message)
        {
            return mStatusDataManager.setSafetyAssistanceMessage(message);
        }

        @Override
        public boolean setSafetyAssistanceInterval(int interval)
        {
            return mStatusDataManager.setSafetyAssistanceInterval(interval);
        }

        @Override
        public boolean addSafetyAssistanceContacts(Bundle bundle)
        {
            return mStatusDataManager.addSafetyAssistanceContacts(bundle);
        }

        @Override
        public boolean removeSafetyAssistanceContacts(String[] contacts)
        {
            return mStatusDataManager.removeSafetyAssistanceContacts(contacts);
        }

        @Override
        public boolean startWingtipUpdate()
        {
            // Marks that the next battery report decides between the low-battery popup and the
            // waiting step; the single-byte command 2 asks the device to start.
            mReadyForUpdate = true;
            ByteBuffer requestBuff = ByteBuffer.allocate(1);
            requestBuff.put((byte) 2);
            mDataExchangeManager.sendFotaCommand(requestBuff);
            return true;
        }

        @Override
        public boolean cancelWingtipUpdate()
        {
            mDataExchangeManager.cancelWingtipUpdate();
            // send cancel downloading broadcast
            Intent i = new Intent("com.samsung.android.wms.service.DOWNLOADING_CANCELED");
            // Restricting the broadcast to this package keeps other apps from receiving the cancel
            // notice.
            i.setPackage(getPackageName());
            sendBroadcast(i);
            return true;
        }

        @Override
        public boolean requestUpdateState(int flags)
        {
            // Only a zero flags value retries the held-back popup, and it does so once, because
            // mWaitEula is cleared before updatePopup runs.
            if (mWaitEula && flags == 0)
            {
                mWaitEula = false;
                updatePopup();
            }
               
            return true;
        }

        @Override
        public boolean setShowUpdatePrgressInNotification(boolean show)
        {
            // mUpdateManager is never assigned in this class, so while it is null the call returns
            // true without doing anything.
            return mUpdateManager == null || mUpdateManager.setShowPrgressInNotification(show);
        }

        @Override
        public void requestStatus(int statusType)
        {
            mStatusDataManager.requestStatus(statusType);
        }

        @Override
        public void setSearchState(byte on)
        {
            FindMyDeviceController.sendSearchState(mDataQueueingWorker, on);
        }

        @Override
        public void setNotificationEnabled(String appName, boolean enable)
        {
            // Enum.valueOf throws IllegalArgumentException when appName is not the exact name of a
            // NotificationSharedType constant.
            NotificationController.getInstance().setNotificationEnable(NotificationSharedType.valueOf(appName),
                    enable);
        }

        @Override
        public void setNotificationEnabledOtherApps(String appName, boolean enable)
        {
            NotificationController.getInstance().setNotificationEnableOtherApps(appName, enable);
        }

        @Override
        public void connectWingtip()
        {
            mDataExchangeManager.connectWingtipFromUI();
        }

        @Override
        public void disconnectWingtip()
        {
            mDataExchangeManager.disconnectWingtipFromUI();
        }

        @Override
        public void unpair()
        {
            mDataExchangeManager.unpair();
        }

        @Override
        public void pair(String macAddress)
        {
            mDataExchangeManager.pair(macAddress);
        }

        @Override
        public void setNotificationPopupStyle(int style)
        {
            NotificationController.getInstance().setNotificationPopupStyle(style);
        }

        @Override
        public void setWingtipLanguage(int languageType)
        {
            mStatusDataManager.setWingtipLanguage(languageType);
        }

        @Override
        public void setPressType(int press_type)
        {
            // The press mode is stored in the WM_SETTING_PRESSMODE preferences with a synchronous
            // commit before being forwarded, so the value persists even if sending fails.
            SharedPreferences sharepref = getSharedPreferences("WM_SETTING_PRESSMODE",MODE_PRIVATE);
            SharedPreferences.Editor editor = sharepref.edit();
            editor.putInt("press_mode", press_type);
            editor.commit();
            mStatusDataManager.setPressType(press_type);
        }

        @Override
        public void setShakeToControl(boolean shakeToControl)
        {
            mStatusDataManager.setShakeToControlEnabled(shakeToControl);
        }

        @Override
        public void setTransferInterval(int position, boolean isConnected)
        {
            // The position is an index into the auto-transfer choices; acceptConnection reads the
            // saved one back from WM_AUTO_TRANSFER on each connect.
            mSHealthAdaper.startTimer(position, isConnected);
        }        
        
        @Override
        public void cancelConnectWingtip()
        {
            mDataExchangeManager.cancelConnectWingtipFromUI();
        }

        @Override
        public void setQuickReplyMessage(String[] messages)
        {
            QuickReplyMessage.getInstance().setQuickReplyMessage(messages);
        }

        @Override
        public String[] getQuickReplyMessage()
        {
            return QuickReplyMessage.getInstance().getQuickReplyMessage();
        }

        @Override
        public void setPreviewMessage(boolean enable)
        {
            NotificationController.getInstance().setPreviewMessage(enable);
        }

        @Override
        public void setScreenoff(boolean enable)
        {
            NotificationController.getInstance().setScreenoff(enable);
        }

        @Override
        public void setMoreNotification(boolean enable)
        {
            NotificationController.getInstance().setMoreNotification(enable);
        }

        @Override
        public void connectWingtip(String mac)
        {
            mDataExchangeManager.connectWingtipFromUI(mac);            
        }
        
        @Override
        public boolean isConnected() 
        {
            return mIsConnected;
        }

        @Override
        public void setHomeLayout(byte[] status, byte option)
        {
            mStatusDataManager.setHomeLayout(status);
        }

        @Override
        public byte[] getHomeLayout()
        {
            return mStatusDataManager.getHomeLayout();
        }

		@Override
		public void waitingCancel()
		{
			mDataExchangeManager.waitingCancel();
			
		}

        @Override
        public String[] getRejectMessage()
        {
            return RejectWithMessage.getInstance().getRejectWithMessage();
        }

        @Override
        public void setRejectMessage(String[] messages)
        {
            RejectWithMessage.getInstance().setRejectWithMessage(messages);
        }

        @Override
        public void nofifyDeviceRename()
        {
            // Looks up the alias again from Bluetooth so a renamed device shows its new name in
            // the foreground notification and in the saved alias preference.
            enableForegroundMode(getAliasName(mConnectedDeviceAddress));
        }
       
    };
    private UpdateManager mUpdateManager;


    /**
     * Does nothing when deviceAlias is null; otherwise it replaces any disconnected notification
     * with a launcher-opening connected notification, saves the alias, and promotes the service to
     * the foreground.
     */
    private void enableForegroundMode(String deviceAlias)
    {
        if (deviceAlias != null)
        {
            NotificationManager notiMsgManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears the disconnected notice left by disableForeground so both notifications never
            // show at once.
            notiMsgManager.cancel(NOTI_ID_DISCONNECTED);

            // unicodeWrap isolates the alias so a right-to-left name does not reorder the
            // surrounding localized text.
            String notiContent = getString(R.string.noti_content,
                    BidiFormatter.getInstance().unicodeWrap(deviceAlias, true));

            Intent intentMain = ContentIntent.getMainIntent(getBaseContext());
            intentMain.setAction(Intent.ACTION_MAIN);
            intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 and flags 0 mean that repeated calls reuse the same PendingIntent
            // identity for the launcher intent.
            PendingIntent intent = PendingIntent.getActivity(WingtipManagerService.this, 0, intentMain, 0);
            Notification noti = createNotification(notiContent, true);
            noti.contentIntent = intent;

            // Saving the alias here keeps WM_DEVICE_ALIAS_NAME in step with whatever name the
            // notification currently shows.
            SharedPreferences sharepref = getSharedPreferences("WM_DEVICE_ALIAS_NAME",MODE_PRIVATE);
            SharedPreferences.Editor editor = sharepref.edit();
            editor.putString("alias_name", deviceAlias);
            editor.commit();

            // Reusing NOTI_ID_FOREGROUND makes a repeated call, from a rename or a locale change,
            // update the existing notification in place.
            startForeground(NOTI_ID_FOREGROUND, noti);
        }
    }

    /**
     * Drops foreground state and its notification, then posts a separate auto-cancelling notice
     * under NOTI_ID_DISCONNECTED that names the last device.
     */
    private void disableForeground()
    {
        stopForeground(true);
        // Skips the notice when the alias lookup returned null; the default empty name still
        // produces a notice.
        if (mConnectedDeviceName != null)
        {
            String s_disconn = BidiFormatter.getInstance().unicodeWrap(mConnectedDeviceName, true)
                    + " " + getString(R.string.disconnected);
            Notification noti = createNotification(s_disconn, false);

            Intent intent = ContentIntent.getMainIntent(this);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);

            PendingIntent mainIntent = PendingIntent.getActivity(this, 0, intent, 0);
            noti.contentIntent = mainIntent;

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTI_ID_DISCONNECTED, noti);
        }
    }

    /**
     * Builds the shared notification; isConnected chooses only the icon, and on API level 21 an
     * accent color is also set.
     */
    private Notification createNotification(String content, boolean isConnected)
    {
       
        Notification noti;
      
        Notification.Builder builder = new Notification.Builder(this);
        if (isConnected)
        {
        	if(SysInfo.getOSAPIVersion() == 21)
        	{
                builder.setSmallIcon(R.drawable.indicator_connected_fit);
                builder.setColor(0xA9B8C7);
        	}
        	else
        	{
                builder.setSmallIcon(R.drawable.indicator_connected_fit);
        	}

        }
        else
        {
        	if(SysInfo.getOSAPIVersion() == 21)
        	{
                builder.setSmallIcon(R.drawable.indicator_disconnected_fit);
                builder.setColor(0xA9B8C7);
        	}
        	else
        	{
                builder.setSmallIcon(R.drawable.indicator_disconnected_fit);
        	}

        }
        builder.setTicker(content);
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getText(R.string.noti_title));
        builder.setContentText(content);
        // Auto-cancel lets a tap dismiss the disconnected notice; the foreground notification
        // stays while the service remains in the foreground.
        builder.setAutoCancel(true);
        noti = builder.build();

        return noti;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Every client receives the same in-process binder, so callers must run in this app's
        // process in order to cast it to LocalBinder.
        return mBinder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A restarted service can be handed a null intent, so an empty one is substituted before
        // the superclass sees it.
        intent = intent == null ? new Intent() : intent;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate()
    {
        // Setup order matters: the exchange manager and the queueing worker must exist before any
        // handler is built with them, and each handler is registered for its channel before
        // observers and adapters are wired.
        super.onCreate();

        Logger.d(TAG, "onCreate()");

        // Watches the shared connected-wearable setting so a different wearable taking over can
        // disconnect this one, through multiconnectionObserver.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("connected_wearable"), true, multiconnectionObserver);

        mDataExchangeManager = new DataExchangeManager(getApplicationContext());
        mDataExchangeManager.setOnConnectedListener(this);        
        
        mDataQueueingWorker = new DataQueueingWorker(mDataExchangeManager);
        // The worker is started before any handler or adapter is created, so anything queued
        // during setup has a running consumer.
        mDataQueueingWorker.start();
        
        mFindMyDeviceController = new FindMyDeviceController(getApplicationContext());
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.FIND_MY_WINGTIP, mFindMyDeviceController);

        
        //Configure WingtipHealthDataHandler only for Samsung devices.
        if(Config.isSamsungDevice()){        	
            // On other devices mHealthDataHandler stays null, yet it is still registered for the
            // health channel and added to the observer list, where the observer loops skip null
            // entries.
            mHealthDataHandler = new WingtipHealthDataHandler(getApplicationContext(), mDataQueueingWorker);
        }
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.HEALTH, mHealthDataHandler);

        mHomeDataManager = new HomeDataManager(getApplicationContext(), mDataQueueingWorker);
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.HOME, mHomeDataManager);

        // mStatusReceivedListener is a field initializer, so it already exists when onCreate
        // passes it in.
        mStatusDataManager = new StatusDataManager(getApplicationContext(), mDataQueueingWorker,
        		mStatusReceivedListener);
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.STATUS_MANAGER, mStatusDataManager);
        
        // check initial Smart relay status
        mStatusDataManager.checkInitialSmartRelayStatus();
        
        WingtipNotificationDataHandler notificationDataHandler = new WingtipNotificationDataHandler(getApplication(), mDataQueueingWorker);
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.NOTIFICATION, notificationDataHandler);

        // Below API level 21 the older call handler serves the call channel; from 21 on, the
        // variant for that level does, matching the adapter choice in initAdapters.
        if(Build.VERSION.SDK_INT < 21){

          WingtipNotificationCallDataHandler notificationCallDataHandler = new WingtipNotificationCallDataHandler (getApplication(), mDataQueueingWorker);
          mDataExchangeManager.setOnDataReceivedListener(WingtipApp.CALL_APP, notificationCallDataHandler);
        }else{
          WingtipNotificationCallDataHandlerForLollipop notificationCallDataHandlerForLollipop = new WingtipNotificationCallDataHandlerForLollipop (getApplication(), mDataQueueingWorker);
          mDataExchangeManager.setOnDataReceivedListener(WingtipApp.CALL_APP, notificationCallDataHandlerForLollipop);
        }
        
        WingtipNotificationAlarmDataHandler notificationAlarmDataHandler = new WingtipNotificationAlarmDataHandler (getApplication(), mDataQueueingWorker);
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.ALARM_APP, notificationAlarmDataHandler);
        
        WingtipNotificationSplannerDataHandler notificationSplannerDataHandler = new WingtipNotificationSplannerDataHandler (getApplication(), mDataQueueingWorker);
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.SPLANNER_APP, notificationSplannerDataHandler); 
        
        GuestureDataManager guestureDataManager = new GuestureDataManager(getApplication(), mDataQueueingWorker);        
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.GESTURE_SERVICE, guestureDataManager);
        
        // Both lists must exist before initAdapters fills mAppAdapters and the observers are
        // gathered from it.
        mDeviceObserevers = new ArrayList<IDeviceObserver>();
        
        mAppAdapters = new ArrayList<IAppAdapter>();
        // Set notification manager
        NotificationController.getInstance().onCreate(getApplication(), mDataQueueingWorker);

        // Init application adapters
        initAdapters();

        // Adapters come first, so they receive prepared and lost events before the home, health,
        // status and notification observers.
        mDeviceObserevers.addAll(mAppAdapters);
        mDeviceObserevers.add(mHomeDataManager);
        mDeviceObserevers.add(mHealthDataHandler);
        mDeviceObserevers.add(mStatusDataManager);
        mDeviceObserevers.add(NotificationController.getInstance());
        
        // These static Config values are set only when still null, so a re-created service keeps
        // the provider and context from its first creation.
        if ( Config.gDbProvider == null ) {
            Config.gDbProvider = new NotificationStatusDBProvider(this);
        }
        
        if ( Config.gMainServiceContext == null ) {
            Config.gMainServiceContext = getApplicationContext();
        }
        
        // Init QuickReplyMessage
        QuickReplyMessage.getInstance().initialQuickReplyMessage(getApplicationContext(), mDataQueueingWorker);
        // Init RejectMessage
        RejectWithMessage.getInstance().initial(getApplicationContext(), mDataQueueingWorker);
        
        try
        {
            // Failures in starting the companion service are deliberately swallowed so they cannot
            // abort onCreate.
            Intent contextProviderIntent = new Intent().setComponent(new ComponentName(getPackageName(), ScupService.class.getName()));
            startService(contextProviderIntent);
        }
        catch (Exception e)
        {
        }
        Logger.d(TAG , "Installing Weather Provider APK Now~!!!!");
        SysInfo.installWeatherProvider(this);
        
        Logger.d(TAG , "Installing Gear Fit Installer APK Now~!!!!");
        SysInfo.installGearFitInstaller(this);

        // A locale change rebuilds the foreground notification so its localized text is refreshed.
        registerReceiver(mLocaleChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        
        // add code for receiving below broadcast intent 
        // Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED
        IntentFilter actions = new IntentFilter();
		actions.addAction(Intent.ACTION_PACKAGE_ADDED);
		actions.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		actions.addDataScheme("package");
		registerReceiver(mPackageStateReceiver, actions);
		
		//Receiving Firmware Upgrade intent from Installer App, which holds CONNECT_ACCESS
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ACTION_WINGTIP_INSTALLER);
		iFilter.addAction(ACTION_INSTALLER_UPDATE_PERIOD);
		// The sender must hold CONNECT_ACCESS, so only apps with that permission can trigger
		// update popups or reset the update alarm.
		registerReceiver(mUpdateStateReceiver, iFilter, Manifest.permission.CONNECT_ACCESS, null);
		

		// Registered with the same permission; onDestroy unregisters it together with the other
		// receivers.
		registerReceiver(onFromInstaller, new IntentFilter("com.samsung.android.gearfitinstaller"+".disconnect"), Manifest.permission.CONNECT_ACCESS, null);
        
	}
    
	
	
    /**
     * Stops automatic reconnection when the installer broadcasts its disconnect action; an
     * existing link is left for DataExchangeManager to handle.
     */
    BroadcastReceiver onFromInstaller = new BroadcastReceiver() 
    {
        
        @Override
        public void onReceive(Context c, Intent intent) 
        {
           
            Logger.d(TAG, "Close from GearFitInsatller!!");
            mDataExchangeManager.cancelAutoConnection();
        }  
    };


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        // Undoes onCreate: the installer receiver, the settings observer, the adapters, the
        // notification controller and the three other receivers are released, so each registration
        // in onCreate needs a matching release here.
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
        unregisterReceiver(onFromInstaller);
        getContentResolver().unregisterContentObserver(multiconnectionObserver);

        // Gives each adapter its onDestroy callback, in the same order as onCreate, before the
        // shared controller is reset.
        destoryAdapters();
        // Reset notification manager;
        NotificationController.getInstance().onDestroy();
        
        unregisterReceiver(mLocaleChangedReceiver);
        unregisterReceiver(mPackageStateReceiver);
        unregisterReceiver(mUpdateStateReceiver);
    }
    
    /**
     * Checks whether a Gear plugin or watch manager package is installed.
     */
    private boolean hasGearPackage()
    {
        // Scans every installed application and returns true on the first package name that
        // contains any of three companion-app fragments; false when none match.
        boolean hasGear = false;
        PackageManager pManager = getPackageManager();
        // Flags 0 asks for basic ApplicationInfo only, which is enough for the package-name test
        // below.
        List<ApplicationInfo> appsEur = pManager.getInstalledApplications(0);
        
        for (ApplicationInfo info : appsEur)
        {
            String pName = info.packageName;
            if(pName != null)
            {
                if(pName.contains("com.samsung.android.gear2plugin") || pName.contains("com.samsung.android.gear1plugin")
                        || pName.contains("com.samsung.android.app.watchmanager"))
                {
                    hasGear = true;
                    break;
                }
            }
        }
        
        return hasGear;
    }    

    /**
     * Init adapters
     */
    private void initAdapters()
    {
        // Inserted at index 0 so the settings watcher is the first adapter created, notified and
        // destroyed.
        mAppAdapters.add(0, new SystemSettingsWatcher(mDataQueueingWorker));
        
        mSHealthAdaper = new SHealthAdapter(mDataQueueingWorker);
        mAppAdapters.add(mSHealthAdaper);
        mAppAdapters.add(new SMSAdapter(mDataQueueingWorker));
        // The call adapter follows the same API level 21 split as the call data handler chosen in
        // onCreate.
        if (Build.VERSION.SDK_INT < 21)
        {// in case of Lollipop under.
            mAppAdapters.add(new CallAdapter(mDataQueueingWorker));
        }
        else
        {// in case of Lollipop.
            mAppAdapters.add(new CallAdapterForLollipop(mDataQueueingWorker));
        }
        mAppAdapters.add(new EmailAdapter(mDataQueueingWorker));        
        mAppAdapters.add(new AlarmAdapter(mDataQueueingWorker));
        mAppAdapters.add(new CalendarAdapter(mDataQueueingWorker));
        mAppAdapters.add(new ChatONAdapter(mDataQueueingWorker));
        mAppAdapters.add(new NotificationAdapter(mDataQueueingWorker));
        mAppAdapters.add(new WeatherAdapter(mDataQueueingWorker));
        
        mWeatherWatcher = new WeatherWatcher(mDataQueueingWorker);
        mAppAdapters.add(mWeatherWatcher);
        
        mEventWatcher = new EventWatcher(getApplicationContext(),mDataQueueingWorker);
        mAppAdapters.add(mEventWatcher);
        // The media controller is both a channel listener and an adapter, so it gets channel data
        // as well as lifecycle and device events.
        MediaController mediaControllerHandler = new MediaController(getApplicationContext(), mDataQueueingWorker);
        mDataExchangeManager.setOnDataReceivedListener(WingtipApp.MEDIA_CONTROLLER, mediaControllerHandler);
        mAppAdapters.add(mediaControllerHandler);

        // On create to every adapters
        for (IAppAdapter adapter : mAppAdapters)
        {
            // Runs only after every adapter has been added, so each onCreate sees the list
            // complete.
            adapter.onCreate(getApplicationContext());
        }
    }

    /**
     * Do on destory to every adapters
     */
    private void destoryAdapters()
    {
        // Gives each adapter its onDestroy callback in list order; the observer list is left
        // untouched.
        for (IAppAdapter adapter : mAppAdapters)
        {
            adapter.onDestroy(getApplicationContext());
        }
    }

    /**
     * The reply comes back through mStatusReceivedListener.onDeviceInfoReceived, which calls
     * registerDevice once all four values are non-empty.
     */
    private void requestDeviceInfo()
    {
        mStatusDataManager.sendRequestDeviceInfo();
    }

    /**
     * Notifies Deivce is prepared
     */
    private void notifyDevicePrepared()
    {
        Logger.d(TAG, "Get received version info & connected?" + mVersionReceived + " : " + mIsConnected);
        // Returns without notifying when the link dropped before this point, so observers never
        // see a prepared event without a connection.
        if (!mIsConnected)
        {
            return;
        }

        // send prepared events to observers.
        for (IDeviceObserver obserever : mDeviceObserevers)
        {
            // Null entries are skipped; mHealthDataHandler is null on devices where it was not
            // created.
            if ( obserever == null ) {
                Logger.d(TAG, "notifyDevicePrepared : observer is null.");
                continue;
            }
            obserever.onDevicePrepared(getApplicationContext());
        }

    }
   
    /**
     * Returns the system Bluetooth alias for the address, "No Name" when the lookup throws (for
     * example on an invalid MAC), or null when the device has no alias.
     */
    private String getAliasName(String macAddr)
    {
        String aliasName = "No Name";
        try
        {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(macAddr);
            // getAlias is not in the public Bluetooth SDK, so an error from it is caught by the
            // general Exception branch.
            aliasName = device.getAlias();
        }
        catch(IllegalArgumentException ex){
            Logger.d(TAG, ex.getMessage());
        }
        catch(Exception e){
            Logger.d(TAG, e.getMessage());
        }

        return aliasName;
    }
     
    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnected(String deviceName, String deviceMacAddress)
    {
        Logger.v(TAG, "onConnected : " + deviceName + " ( " + deviceMacAddress + " )");        
        // for show Wingtip alias name in Gear Fit manager.
        mConnectedDeviceName = getAliasName(deviceMacAddress);
        // The address is stored before the EULA check so notifyEulaAccepted can later key the
        // acceptance to this device.
        mConnectedDeviceAddress = deviceMacAddress;
        mIsConnectionReady = true;
        // get check EUla Emulation file exist.
        
        boolean isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The EULA bypass needs both a debuggable build and an emultest file in external storage;
        // a release build never skips the EULA this way.
        File emulFileChecker = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/emultest");
        boolean isEmulTest = isDebuggable && emulFileChecker.exists();
        Logger.i(TAG, "isEmulTest : " + isEmulTest);
        
        // A device whose EULA was accepted earlier is accepted at once; otherwise the connection
        // waits in the ready state until notifyEulaAccepted.
        if ( isEmulTest || (ServicePreference.isEulaChecked(this, deviceMacAddress)) )
        {
            acceptConnection();
        }
        else
        {
            Logger.v(TAG, "Eula is not checked");
            // Ask for EULA acceptance before the connection is accepted
            ConnectionStateReceiver.sendBroadcast(this, false, mConnectedDeviceName,
            		-2147483647, false);
        }

    }

    private void acceptConnection()
    {
        // Both guards make repeated calls harmless: only the first call after onConnected, before
        // any disconnect, does the work.
        if (!mIsConnected && mIsConnectionReady)
        {
            Logger.v(TAG, "acceptConnection");
            
            // Records in the shared settings whether auto-lock may rely on this connection.
            if (com.samsung.android.wms.external.Environment.isAutoLockAvailable(this))
            {
                Settings.System.putString(getContentResolver(), WMS_CONNECTED, "1");
            }
            else
            {
                Settings.System.putString(getContentResolver(), WMS_CONNECTED, "0");
            }
            // The two-byte FOTA command 1,1 goes to the device as the first step of every accepted
            // connection.
            ByteBuffer FotaBuff = ByteBuffer.allocate(2);
            FotaBuff.put((byte)1);
            FotaBuff.put((byte)1);
            mDataExchangeManager.sendFotaCommand(FotaBuff);

            // Set before the delayed task is scheduled, so that task sees true unless a disconnect
            // or error lands within the delay.
            mIsConnected = true;

            // Write device name to prefernece
            DeviceProperties.saveDeviceName(WingtipManagerService.this, mConnectedDeviceName, mConnectedDeviceAddress);
            // make a delay before showing the notification & broadcasting the connection state
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips the sound, the notification and the broadcast when the link dropped
                    // within the delay, so a quick disconnect does not leave a stale foreground
                    // notice.
                    if (mIsConnected)
                    {
                        makeNotifyEffect(R.raw.sound_bt_connected);
                        enableForegroundMode(mConnectedDeviceName);
                        broadcastConnectionChanged(false,0);
                    }
                }
            }, 1000);           

            // Observers receive onDevicePrepared synchronously here, before the delayed connected
            // broadcast.
            notifyDevicePrepared();
            // Publishes the device address, which onDisconnected clears again.
            Settings.System.putString(getContentResolver(), WMS_CONNECTED_ID, mConnectedDeviceAddress);
            Logger.d(TAG, "connection state" + Settings.System.getString(getContentResolver(), WMS_CONNECTED_ID));
            Logger.d(TAG, "==================================================================================");

            SharedPreferences sharepref = getSharedPreferences("WM_AUTO_TRANSFER", MODE_PRIVATE);
            // With no saved choice, position 0 is used.
            int position = sharepref.getInt("auto_position", 0);
            // On disconnect the interval is reset with position 4, and this line restores the
            // user's choice on every accepted connection.
            mInterface.setTransferInterval(position, true);
            
            // These shared settings name this manager as the active wearable; onDisconnected
            // clears them only if they still hold this manager's value.
            Settings.System.putString(getContentResolver(), "connected_wearable",
                    "Wingtip");
            Settings.System.putString(getContentResolver(), "device_fixed_name",
                    "Gear Fit");
            Settings.System.putString(getContentResolver(), "connected_wearable_alias_name",
                    mConnectedDeviceName);
         
            try
            {
                // Announces the plugin switch to other apps; any failure to send is logged so the
                // rest of the connect sequence still runs.
                Intent intent = new Intent("com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI");
                intent.putExtra("plugin", "Wingtip");
                sendBroadcast(intent);
                
            }
            catch(IllegalArgumentException ex){
                Logger.w(TAG, ex.getMessage());
            }
            catch(Exception e){
                Logger.w(TAG, e.getMessage());
            }
            
            // Asked last, so the device-info reply arrives after observers were prepared and
            // settings were published.
            requestDeviceInfo();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisconnected(int reason)
    {
        Logger.v(TAG, "WingtipManagerService - onDisconnected: " + reason);

        // Cleared first, so a pending EULA acceptance can no longer complete for the dropped link.
        mIsConnectionReady = false;
        // Position 4 is passed whether or not a connection was fully accepted.
        mInterface.setTransferInterval(4,true);
        
        // The full teardown runs only for an accepted connection; a drop during the EULA wait just
        // reports the new state.
        if (mIsConnected)
        {
            mIsConnected = false;
            Logger.i(TAG, "onDisconnected");
            broadcastConnectionChanged(false, reason);
            // The version and update-ready flags are reset so the next connection starts its
            // update flow fresh.
            mVersionReceived = false;
            mReadyForUpdate = false;
            makeNotifyEffect(R.raw.sound_bt_disconnected);            
            // Replaces the foreground notification with the disconnected notice named after the
            // last device.
            disableForeground();

            // send lost events to observers.
            for (IDeviceObserver obserever : mDeviceObserevers)
            {
                if ( obserever == null ) {
                    Logger.d(TAG, "onDisconnected : observer is null.");
                    continue;
                }
                obserever.onDeviceLost(getApplicationContext());
            }

            Settings.System.putString(getContentResolver(), WMS_CONNECTED, "0");
            Settings.System.putString(getContentResolver(), WMS_CONNECTED_ID, "");
            Logger.d(TAG, "connection state" + Settings.System.getString(getContentResolver(), WMS_CONNECTED_ID));

            String temp = Settings.System.getString(getContentResolver(), "connected_wearable");
            // Only this manager's value is cleared, so another wearable that took over the setting
            // keeps its entry.
            if((temp != null) && temp.equals("Wingtip"))
            {
                Settings.System.putString(getContentResolver(), "connected_wearable", "");
                Settings.System.putString(getContentResolver(), "device_fixed_name", "");
            }
        }
        else
        {
            // Reached when the link dropped before acceptance; the state is reported with the same
            // reason code.
            mIsConnected = false;
            Logger.i(TAG, "onDisconnected if");
            broadcastConnectionChanged(false, reason);
        }  
        
    }
    
    /**
     * The current mIsConnected and device name are read when the broadcast is sent, so callers
     * must update state before calling this.
     */
    private void broadcastConnectionChanged(boolean connectionFail, int reason)
    {
        ConnectionStateReceiver.sendBroadcast(this, mIsConnected, mConnectedDeviceName, reason,
                connectionFail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError()
    {
        // Unlike onDisconnected, an error reports a failure and clears connection and version
        // state without notifying observers or touching system settings.
        Logger.v(TAG, "onError");
        mIsConnected = false;
        broadcastConnectionChanged(true, 0);
        mVersionReceived = false;
        disableForeground();
    }

    private void updatePopup()
    {
        // Nothing happens until a version has arrived, so the first call normally comes from
        // onVersioReceived.
        if (mVersionReceived)
        {
            if (UpdateInfo.hasNewFirmware(this, mVersionInfo))
            {
                // The update popup is shown only once the EULA for this address was accepted;
                // before that, the popup is deferred.
                boolean isEula = ServicePreference.isEulaChecked(this, mConnectedDeviceAddress);
                if (isEula)
                {
                    Logger.d(TAG, "CBA");
                    Intent intent = new Intent();
                    intent.setClass(this, PopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("status", "checkversion");
                    startActivity(intent);
                }
                else
                {
                    // requestUpdateState(0) later consumes this flag and calls updatePopup again.
                    mWaitEula = true;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFota(int reason)
    {
	        Logger.v(TAG, "onFota : " + reason);
	        
			// Reasons 9 and 11 are raised by mUpdateStateReceiver after the installer's version
			// check; the others come from DataExchangeManager, and any unlisted reason is ignored.
			switch (reason) 
			{
			// Sends the FOTA command 1,0 and then opens the version-negotiation popup with the
			// release note from the latest installer broadcast.
			case 9:
				Logger.d(TAG, "SessionManager onDataReceived is called");
				ByteBuffer FotaBuff = ByteBuffer.allocate(2);
				FotaBuff.put((byte) 1);
				FotaBuff.put((byte) 0);
				mDataExchangeManager.sendFotaCommand(FotaBuff);
				
				Intent intent = new Intent();
				intent.setClass(this, PopupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("status", "versionnego");
				intent.putExtra("releaseNote", mReleaseNote );
				startActivity(intent);
				
	            break;
	        case 10:
	        	// Prepares mUpdater so onFotaData can route non-'N' packets to it.
	        	mUpdater.init(mDataExchangeManager, this);	            
	            break;
			// Same command 1,0 as reason 9, but the popup reports the version as not supported.
			case 11:
				Logger.d(TAG, "SessionManager onDataReceived is called");
				ByteBuffer NotsupBuff = ByteBuffer.allocate(2);
				NotsupBuff.put((byte) 1);
				NotsupBuff.put((byte) 0);
				mDataExchangeManager.sendFotaCommand(NotsupBuff);
				
				Intent intent2 = new Intent();
				intent2.setClass(this, PopupActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent2.putExtra("status", "notsupported");
				intent2.putExtra("releaseNote", mReleaseNote );
				startActivity(intent2);
				
				break;
	        case 12:
	        	// Reads a serial number from backup/notification_restore, then the backup named
	        	// SERIAL_<serial>, and sends it back in a restore command with tag byte 9.
	        	String path = getApplicationContext().getFilesDir().getPath() + "/backup/";
				String serialNumber = null;
				File fileRename = new File(path + "notification_restore"); 
	        	
				if ( fileRename.exists() ) {				
					Logger.d(TAG, "currentFile.exists() is true");
					FileInputStream fis_file = null;
					try {
						fis_file = new FileInputStream(fileRename);
						int readCount = (int)fileRename.length();
						if ( readCount > 0 ) {
							byte[] buffr = new byte[readCount];
							fis_file.read(buffr);
							serialNumber  = new String(buffr,"UTF-8");
						}
						else {
							Logger.d(TAG, "backupFileName is null. Set default serial number.");
							// An empty restore file falls back to the serial "0000", so the lookup
							// below searches for SERIAL_0000.
							serialNumber = "0000"; 
						}					
					} 
					catch (Exception e) 
					{
					    e.printStackTrace();
					} finally {
					    if ( fis_file != null ) {
					        try {
					            fis_file.close();
					        } catch (IOException e) {
					            e.printStackTrace();
					        }
					    }
					         
					}
				}
				else {			        				
					Logger.d(TAG, "currentFile.exists() is false");
				}
				
				// serialNumber stays null when the restore file is missing or reading it threw;
				// then the empty restore reply below is sent.
				if ( serialNumber != null )				
				{	
					// When this backup file is missing, only a log line is written and no restore
					// command is sent at all.
					File file2 = new File(path + "SERIAL_" + serialNumber);
					
					if (file2.exists()) 
					{
						Logger.d(TAG, "backupFile.exists() is true");
	
						try 
						{
							FileInputStream fis_encrypt = new FileInputStream(file2);
							
							byte[] buffer = null;
							int readCount = (int)file2.length();						
							if ( readCount > 0 ) {
								buffer = new byte[readCount];
								fis_encrypt.read(buffer);
							}
							fis_encrypt.close();	
							Logger.d(TAG, "readCount = " + readCount);
							
							if ( readCount > 0 && buffer != null )
							{
								//Restore Notification list
								ByteBuffer restoreBuff = ByteBuffer.allocate(readCount + 5);
								// The layout is tag byte, big-endian int length, then the bytes; a
								// 10-byte backup gives a 15-byte buffer holding 9, 0,0,0,10 and
								// the data.
								restoreBuff.put((byte)9);
								restoreBuff.putInt(readCount);
								restoreBuff.put(buffer);
								mDataExchangeManager.sendFotaCommand(restoreBuff);
							}
							else
							{
								// An empty backup gets tag 9, length 4 and a zero int, which fills
								// exactly 9 bytes.
								ByteBuffer restoreBuff = ByteBuffer.allocate(9);
								restoreBuff.put((byte)9);
								restoreBuff.putInt(4);
								restoreBuff.putInt(0);
								mDataExchangeManager.sendFotaCommand(restoreBuff);
							}
	
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						} 
					} 
					else 
					{
						// Unlike the missing restore file, a missing backup file produces no
						// reply.
						Logger.d(TAG, "backupFile.exists() is false");						 
					}
				}
				else
				{
					// The same 9-byte empty restore reply as for an empty backup.
					ByteBuffer restoreBuff = ByteBuffer.allocate(9);
					restoreBuff.put((byte)9);
					restoreBuff.putInt(4);
					restoreBuff.putInt(0);
					mDataExchangeManager.sendFotaCommand(restoreBuff);
				}	         
	            break;
	        case 13:
	        	Logger.d(TAG, "WINGTIP_NOTIFICATION_BACKUP_COMPLETE");
				// Reasons 13 and 14 differ only in the second byte of the tag-8 reply: 1 for 13, 0
				// for 14.
				ByteBuffer CompleteBuff1 = ByteBuffer.allocate(2);
				CompleteBuff1.put((byte)8);
				CompleteBuff1.put((byte)1);
				mDataExchangeManager.sendFotaCommand(CompleteBuff1);
	            break;
	        case 14:	        	
	        	Logger.d(TAG, "WINGTIP_NOTIFICATION_BACKUP_COMPLETE");
				ByteBuffer CompleteBuff2 = ByteBuffer.allocate(2);
				CompleteBuff2.put((byte)8);
				CompleteBuff2.put((byte)0);
				mDataExchangeManager.sendFotaCommand(CompleteBuff2);
	            break;
	        default:
	            break;
	        }
    }

    /**
     * Handles FOTA data received from wearable device.
     * 
     * @param data data that received from wearable device
     */
    @Override
    public void onFotaData(byte[] data)
    {
        // Packets that start with 'N' are confirmations whose subtype is in data[1]; every other
        // packet goes to mUpdater, so data must hold at least one byte.
        if (data[0] == 'N')
        {
            byte confirm = data[1];
            switch (confirm)
            {
            case 3:
                // Subtype 3 carries the battery percent in data[2] and the state in data[3], so
                // such a packet must be at least 4 bytes long.
                int percent = data[2];
                int batteryState = data[3];

                Logger.v(TAG, "FOTA batteryPercent : " + percent + " batteryState : " + batteryState);
                if (mReadyForUpdate)
                {
                    mReadyForUpdate = false;
                    // The threshold is 30: a report of 29 opens the low-battery popup, while 30
                    // sends command 4,0 and opens the waiting popup.
                    if (percent < 30)
                    {
                        Intent intent_lowbat = new Intent();
                        intent_lowbat.setClass(this, PopupActivity.class);
                        intent_lowbat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent_lowbat.putExtra("status", "Lowbattery");
                        intent_lowbat.putExtra("releaseNote", mReleaseNote );
                        startActivity(intent_lowbat);
					}
					else
					{
						// Unlike onBatteryReceived, this path passes the release note to the
						// low-battery popup only; the waiting popup gets no note.
						ByteBuffer FotaBuff = ByteBuffer.allocate(2);
						FotaBuff.put((byte) 4);
						FotaBuff.put((byte) 0);
						mDataExchangeManager.sendFotaCommand(FotaBuff);
						Intent intent_waiting = new Intent();
						intent_waiting.setClass(this, PopupActivity.class);
						intent_waiting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent_waiting.putExtra("status", "waiting");
						startActivity(intent_waiting);
					}
				}
				break;
            default:
                Logger.v(TAG, "Unknown FotaData received" + confirm);
                break;
            }
        }
        else
        {
            // A false result from mUpdater counts as a failed update step and is only logged.
            if (!mUpdater.handle(mDataExchangeManager, data)) {
                Logger.d(TAG, "UpdateFail");				
            	
                 
                 // The four reason bytes are logged only when the packet is long enough to hold
                 // them.
                 if (data.length >= 5) {
                 Logger.d(TAG ,"reason:" + ((int) data[1])+ ","
                 + ((int) data[2])+ ","
                 + ((int) data[3])+ ","
                 + ((int) data[4]));
                 }       
            }          

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBondStateChanged(int state)
    {
    }
    
    /**
     * Play sound and vibrate.
     */
    private void makeNotifyEffect(final int resourceId) {
        // During a call, a sound plays on the voice-call stream only when alert-on-call is
        // enabled; otherwise vibrate mode gives a 100 ms vibration, normal mode plays the sound,
        // and silent mode does nothing.
        boolean isCalling = isCalling();

        if (isCalling) {
            if (isNotifyDuringCallsEnabled()) {
                playNotifySound(resourceId, isCalling);
            }
        } else {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Ringer modes other than vibrate and normal fall through, so silent mode produces no
            // effect.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(100);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    playNotifySound(resourceId, isCalling);
                    break;
            }
        }
    }
    
    /**
     * Play notification sound.
     */
    private void playNotifySound(int resourceId, final boolean isCalling) {
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // During a call the sound goes to the voice-call stream, so it is heard in the earpiece
        // rather than on the notification stream.
        final int streamType = isCalling ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_NOTIFICATION;

        // A muted stream skips playback entirely, including creating the player and requesting
        // audio focus.
        if (audioManager.getStreamVolume(streamType) == 0) {
            Logger.d(TAG, "playNotifySound() - current volume is 0, streamType: " + streamType);
            return;
        }

        MediaPlayer mp = new MediaPlayer();
        AssetFileDescriptor fd = getResources().openRawResourceFd(resourceId);
        boolean started = false;
        try {
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // On completion, focus is abandoned outside calls and the player released, so each
            // played sound releases its own MediaPlayer.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!isCalling) {
                        audioManager.abandonAudioFocus(null);
                    }
                    if (mp != null) {
                        mp.release();
                    }
                }
            });
            mp.setAudioStreamType(streamType);
            mp.prepare();
            // Transient focus is requested only outside a call, matching the abandon in the
            // completion listener.
            if (!isCalling) {
                audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            mp.start();
            started = true;
        } catch (IllegalArgumentException ke) {
            Logger.d(TAG, "playNotiSound() - IllegalArgumentException");
        } catch (IllegalStateException ke) {
            Logger.d(TAG, "playNotiSound() - IllegalStateException");
        } catch (IOException e) {
            Logger.d(TAG, "playNotiSound() - IOException");
        } finally {
            try {
                // If playback never started, the focus requested above is given back here; the
                // descriptor is closed in every case.
                if (audioManager != null && !started) {
                    audioManager.abandonAudioFocus(null);
                }
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                Logger.w(TAG, e.getMessage());
            }catch (Exception e) {
                Logger.w(TAG, e.getMessage());
			}
        }
    }

    private boolean isCalling() 
    {
        // Starts as idle, so devices without the VoIP check, or a failed lookup, rely on the
        // telephony and audio-mode tests alone.
        boolean isVoipIdle = true;
        // VoIP state can only be queried on Samsung devices
        if (Config.isSamsungDevice()) {                        
            try {
                IVoIPInterface voipService = IVoIPInterface.Stub
                        .asInterface(ServiceManager.checkService("voip"));
                if (voipService != null && !voipService.isVoIPIdle()) {
                    isVoipIdle = false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                Logger.w(TAG, e.getMessage());
            }
        }
        
        TelephonyManager phone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Any telephony state other than idle, ringing or off-hook, counts as a call.
        boolean checkTeleCall = (phone.getCallState() == TelephonyManager.CALL_STATE_IDLE);
        
        int checkOTherCall = 0;
        int checkOTherCall2 = -1;
        AudioManager aman = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(aman != null){
            checkOTherCall = aman.getMode();
            checkOTherCall2 = aman.getMode(); 
        }
        // MODE_IN_COMMUNICATION marks an in-app voice or video call that the telephony state does
        // not report.
        boolean isCommunicationIdle = (checkOTherCall != AudioManager.MODE_IN_COMMUNICATION);
        boolean retBool;
        // Returns false only when all three checks show idle; any single active source makes the
        // result true.
        if(isVoipIdle && checkTeleCall && isCommunicationIdle && checkOTherCall2 != AudioManager.MODE_IN_COMMUNICATION) {
            retBool = false;
        }
        else {
            retBool = true;
        }
        
        Logger.d(TAG, "isCalling() - is calling now? " + retBool);
        return retBool;
    } 

    private boolean isNotifyDuringCallsEnabled() 
    {
        // The setting defaults to 1 when absent, so alerts during calls stay on unless the value
        // is exactly 0.
        return Settings.System.getInt(getContentResolver(), ALERTONCALL_MODE, 1) != ALERTONCALL_OFF;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGearFitInfo(String deviceVersion, String modelNumber, String cscSku, String serialNumber)
    {
        Logger.v(TAG, "onGearFitInfo is called" + deviceVersion + " " + modelNumber + " " + cscSku + " " + serialNumber);
        Logger.v(TAG, "onGearFitInfo is called for CSC_SKU. CSC_SKU =  " + cscSku);

        // Pass the device info on to the Gear Fit installer service
        ComponentName installerComponent = new ComponentName(WINGTIP_INSTALLER,
                WINGTIP_INSTALLER + ".GearFitInstallerService");
        // An explicit component makes the installer's service, and no other, receive the four
        // device values as extras.
        Intent installerIntent = new Intent(Intent.ACTION_MAIN);
        installerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        installerIntent.setComponent(installerComponent);
        installerIntent.putExtra("deviceversion", deviceVersion);
        installerIntent.putExtra("modelnumber", modelNumber);
        installerIntent.putExtra("cscsku", cscSku);
        installerIntent.putExtra("serialnumber", serialNumber);
        startService(installerIntent);

        // The CSC value is also kept in the STATUSDATA repository so it can still be read after
        // the device disconnects.
        new SimpleRepository(getApplicationContext(), "STATUSDATA").saveString("CSC_SKU", cscSku);
    }
    
    /**
     * Returns the shared mInterface, giving in-process clients typed access without AIDL.
     */
    public class LocalBinder extends Binder
    {
        public IServiceInterface getService()
        {
            return mInterface;
        }
    }

    /**
     * The Handler delivers onChange on the thread that created this field, which during
     * construction of the service is normally the main thread.
     */
    private final ContentObserver multiconnectionObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            String multiconnection = Settings.System.getString(getContentResolver(),
                    "connected_wearable");
            // Disconnects only when the setting names one of two other wearables and
            // hasGearPackage finds a companion app installed; an empty value or this manager's own
            // value is ignored.
            if (multiconnection != null && (multiconnection.equals("Gear2") || multiconnection.equals("Gear1")))
            {
                if(hasGearPackage())
                {
                    mDataExchangeManager.disconnectWingtipFromUI();
                }
            }
        }
    };
    

    
    /**
     * Skipped while disconnected, so a locale change never resurrects the foreground notification.
     */
    private final BroadcastReceiver mLocaleChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(mIsConnected){
                enableForegroundMode(mConnectedDeviceName);
            }
        }
    };  
    
    /**
     * Receives StatusDataManager's parsed replies; the version feeds the update popup, the battery
     * report feeds the pending update, and complete device info triggers registration.
     */
    private final StatusDataManager.OnStatusReceivedListener mStatusReceivedListener = new StatusDataManager.OnStatusReceivedListener()
	{
		@Override
		public void onVersioReceived(String version)
		{
			// The version is stored before updatePopup runs, since updatePopup checks
			// mVersionReceived and mVersionInfo.
			mVersionReceived = true;
			mVersionInfo = version;
			updatePopup();
		}

		@Override
		public void onBatteryReceived(byte percentage, byte state)
		{
            // Mirrors subtype 3 in onFotaData, so whichever battery report arrives first after
            // startWingtipUpdate consumes the request.
            if (mReadyForUpdate)
            {
                mReadyForUpdate = false;
                if (percentage < 30)
                {
                    Intent intent_lowBattery = new Intent();
                    intent_lowBattery.setClass(WingtipManagerService.this, PopupActivity.class);
                    intent_lowBattery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent_lowBattery.putExtra("status", "Lowbattery");
                    startActivity(intent_lowBattery);
                }
                else
                {
                    ByteBuffer FotaBuff = ByteBuffer.allocate(2);
                    FotaBuff.put((byte) 4);
                    FotaBuff.put((byte) 0);
                    mDataExchangeManager.sendFotaCommand(FotaBuff);
                    Intent waitingIntent = new Intent();
                    waitingIntent.setClass(WingtipManagerService.this, PopupActivity.class);
                    waitingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    waitingIntent.putExtra("status", "waiting");
                    startActivity(waitingIntent);
                }
            }
        }

		@Override
		public void onDeviceInfoReceived(String swVersion, String modelNumber, String cscSku, String serialNumber)
		{			
			Logger.d(TAG, "DeviceInfo : " + swVersion + " , " + modelNumber + " , " + cscSku + " , " +  serialNumber);
			// Each value is stored only if every earlier one is non-empty; for example, with an
			// empty cscSku, the version and model are kept but registration waits.
			if(!TextUtils.isEmpty(swVersion))
			{
				mSwVersion = swVersion;
				if(!TextUtils.isEmpty(modelNumber))
				{
					mModelNumber = modelNumber;
					if(!TextUtils.isEmpty(cscSku))
					{
						mCscSku = cscSku;
						if(!TextUtils.isEmpty(serialNumber))
						{
						    // Registration starts only when all four values are non-empty in this
						    // same call.
						    mSerialNumber = serialNumber;
						    Logger.d(TAG +"DRS|", "registerDevice()");
						    registerDevice();
						}
					}
				}
			}

		}
		
		@Override
		public void onSOSReceived(String status, StatusProtocol.SafetyAssistanceContact[] contactArr) {
			
			
		}
	};  
	
  /**
   * Created with the service; onFota reason 10 initialises it and onFotaData hands it every packet
   * that does not start with 'N'.
   */
  UpdateScenario mUpdater = new UpdateScenario();

  // Package added/removed receiver
  private final BroadcastReceiver mPackageStateReceiver = new BroadcastReceiver() 
  {
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {   
      // Handles only package added and removed; the layout changes only when the presence of the
      // cup service or activity matches the event.
      String strAction = intent.getAction();
      intent.getData().getSchemeSpecificPart();
      Logger.d(TAG, "mPackageStateReceiver onReceived : " + strAction);
      if (strAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) 
      {
        Logger.d(TAG, "mPackageStateReceiver onReceived : ACTION_PACKAGE_ADDED");
        // After an install, when the cup component exists and the home layout lacks entry 0, one
        // slot is replaced with 0.
        if ( checkCup(context) )
        {
          byte[] homeLayoutArray;
          homeLayoutArray = mStatusDataManager.getHomeLayout();
          
          Logger.d(TAG, "loadHomeLayoutByteArray : " + Arrays.toString(homeLayoutArray));
          // Works on a boxed copy, and the result is written back in one setHomeLayout call.
          ArrayList<Byte> arrayList = byteArraytoArrayList(homeLayoutArray);
          try {

          
            // Already having entry 0 leaves the layout unchanged, so repeated install broadcasts
            // do not add it twice.
            if ( !hasApp(arrayList, (byte)0) ) {
              // With both 11 and 12 present, the last 12 becomes 0: for example, [1,11,12,5]
              // becomes [1,11,0,5].
              if ( hasApp(arrayList, (byte)11) && hasApp(arrayList, (byte)12) ) {
                int index = getAppIndex(arrayList, (byte)12);
                arrayList.set(index, (byte)0);
               } 
              else
              {
                // Otherwise the second-to-last slot is overwritten: for example, [1,2,3] becomes
                // [1,0,3]; a layout with fewer than two entries throws here and is caught below.
                arrayList.set((arrayList.size()-2),(byte)0);
              }          
              
              mStatusDataManager.setHomeLayout(arrayListToByteArray(arrayList));
              Logger.d(TAG, "repository save " + arrayList.toString());
            }            
          }
          catch( ArrayIndexOutOfBoundsException e )
          {
            Logger.d(TAG, e.getMessage());
          }
          catch(Exception e){
            Logger.d(TAG, e.getMessage());
          }

        }
      }

      // After an uninstall with no cup component left, entry 0 is removed and 12 is appended, so
      // the layout length stays the same.
      if (strAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED))
      {
        Logger.d(TAG, "mPackageStateReceiver onReceived : ACTION_PACKAGE_REMOVED");
        if ( !(checkCup(context) ) ) 
        {//cup not exist
          byte[] homeLayoutByteArray;
          homeLayoutByteArray = mStatusDataManager.getHomeLayout();     
          ArrayList<Byte> arrayList = byteArraytoArrayList(homeLayoutByteArray);
          if ( hasApp(arrayList, (byte)0) ) {//has app exist
            
            // getAppIndex returns the last position of 0, and remove(int) removes by position: for
            // example, [1,0,3] becomes [1,3], then [1,3,12].
            int index = getAppIndex(arrayList, (byte)0);
            arrayList.remove(index);
            arrayList.add((byte)12);
              
            mStatusDataManager.setHomeLayout(arrayListToByteArray(arrayList));
            Logger.d(TAG, "repository save " + arrayList.toString());
            
          }
        }
      }
    }
  };
  


  // Receives the firmware upgrade request from the installer app
  private final BroadcastReceiver mUpdateStateReceiver = new BroadcastReceiver()
  {
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
       // The intent must carry extras, since getExtras() is dereferenced directly for both
       // actions.
       String strAction = intent.getAction();
       // The release note is stored for either action, so the popups show the note from the latest
       // broadcast.
       String m_version = intent.getExtras().getString("deviceVersion");
       mReleaseNote      = intent.getExtras().getString("releaseNote"); 
       
       Logger.d(TAG, "mUpdateStateReceiver onReceived : " + strAction + "/ releaseNote : "+mReleaseNote );
       
       if (strAction.equalsIgnoreCase(ACTION_WINGTIP_INSTALLER))
       {
    	   
         
         Logger.d(TAG, "receveid action : " + ACTION_WINGTIP_INSTALLER +" " + m_version);
         
         // The installer's version decides the popup: not supported leads to onFota(11), anything
         // else to onFota(9).
         boolean isNotSupported = UpdateInfo.isNotSupportVersion(context, m_version);         
       
         if ( isNotSupported )
         {
        	 onFota(11);
         }
         else
         {
			onFota(9);
         }
                   
       }
       else if (strAction.equalsIgnoreCase(ACTION_INSTALLER_UPDATE_PERIOD))
       {
         // A missing update_period extra falls back to 24 hours.
         setUpdateAlarm(intent.getLongExtra("update_period", 24));
       }
    }
  };


  // The installer's check runs again every period (hours): UpdateAlarmReceiver turns the alarm into
  // doQuery. The one PendingIntent makes a new period replace the alarm set before.
  private void setUpdateAlarm(long hours)
  {
    // The action and component stay the same on every call, so PendingIntent matching returns the
    // same broadcast, and setRepeating replaces the earlier alarm.
    Intent alarm = new Intent(this, UpdateAlarmReceiver.class).setAction(UpdateAlarmReceiver.CREATE_ONE);
    // Hours become milliseconds: 24 hours gives 24 × 3,600,000 = 86,400,000 ms, used both as the
    // first delay and as the repeat interval.
    long period = hours * AlarmManager.INTERVAL_HOUR;
    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + period, period,
        PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
  }

//Converting arraylist to bytearray
  private byte[] arrayListToByteArray(ArrayList<Byte> arraylist){
    // Unboxes each element into a new array of the same length and order.
    byte[] temp = new byte[arraylist.size()];

    for ( int i = 0; i < arraylist.size(); i++ ) {

      temp[i] = arraylist.get(i);
    }      

    return temp;
  }
  

  // Returns the last index of appByte, or 0 if it is not in the list
  private int getAppIndex(ArrayList<Byte> arrayList, byte appByte) {

    // Starting at 0 makes a missing entry indistinguishable from one at position 0, so callers
    // check hasApp first.
    int index = 0;
    
    for ( int i = 0 ; i < arrayList.size(); i++) {
      // The Byte element is unboxed and compared by value; the loop keeps going, so the last match
      // wins.
      if ( arrayList.get(i) == appByte ) {
        index = i;
      }
    }
    return index;
  }

//Converting bytearray to arraylist
  private ArrayList<Byte> byteArraytoArrayList(byte[] data){

   // Boxes each byte in order; a null data array throws NullPointerException.
   ArrayList<Byte> list = new ArrayList<Byte>();
   
    for ( int i = 0; i < data.length; i++ ) {
      list.add(Byte.valueOf(data[i]));
    }
    
    return list;
  }
  
  private boolean hasApp( ArrayList<Byte> list, byte b ) {
    boolean result = false;
    // b is autoboxed to Byte, so contains compares by value through Byte.equals.
    result = list.contains(b);
    return result;
  }
  
  /**
   * Returns true when HomeLayoutUtil finds either a cup service or a cup activity installed.
   */
  private boolean checkCup(Context context) {
    boolean result = false;
    
    HomeLayoutUtil homeLayoutUtil = new HomeLayoutUtil( new WeakReference<Context>(context));
    
    // The context is wrapped in a WeakReference, so HomeLayoutUtil does not keep the receiver's
    // context alive.
    if ( homeLayoutUtil.findCupService() || homeLayoutUtil.findCupActivity() ) {
      result = true;
    } else {
      result = false;
    }
    
    return result;
  }
  
  @Override
  public void registerDevice()
  {
	// Passes the four stored values to DeviceRegistrationService as extras; onDeviceInfoReceived
	// calls this only once all four are set.
	Intent devRegSvc = new Intent(this, DeviceRegistrationService.class);
	devRegSvc.putExtra("DEVICE_REGISTRATION_SW_VERSION", mSwVersion);
	devRegSvc.putExtra("DEVICE_REGISTRATION_MODEL_NUMBER", mModelNumber);
	devRegSvc.putExtra("DEVICE_REGISTRATION_CSC_SKU", mCscSku);
	devRegSvc.putExtra("DEVICE_REGISTRATION_SERIAL_NUMBER", mSerialNumber);
	startService(devRegSvc);
	
	// Clearing the fields makes the next registration wait for a new, complete set from
	// onDeviceInfoReceived.
	mSwVersion = null;
	mModelNumber = null;
	mSerialNumber = null;
	mCscSku = null;
  }

}
