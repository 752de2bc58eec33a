/*
 * Keeps a connected device's clock settings in step with the phone. It caches the 12/24-hour
 * setting and two date-format order codes. On each relevant change it packs them with time-zone
 * offset and daylight-saving data into a message for the HOME app, and sends a short time-format
 * message to the NOTIFICATION app. Content observers, broadcast receivers, a call-state listener
 * and an hourly alarm all lead to sendCurrentTimeInfo. onCreate must run first to obtain the
 * system services, and onDevicePrepared and onDeviceLost must be paired because one registers
 * every listener and the other removes them.
 */
package com.samsung.android.wms.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.util.DateFormatUtil;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.TimeZoneUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

final class SystemSettingsWatcher implements IAppAdapter {

    private static final String TAG = SystemSettingsWatcher.class.getSimpleName();

    /**
     * Used both as the PendingIntent's action and as mTimeSyncAlarmReceiver's filter, so the two
     * stay identical.
     */
    private final static String ACTION_TIMESYNC_ALARM = "com.samsung.android.wms.service.SystemSettingsWatcher.TimeSync";

    private WeakReference<Context> mContextRef;
    private ContentResolver mContentResolver;
    private TelephonyManager mTelephonyManager;
    private AlarmManager     mAlarmManager;
    private PendingIntent    mTimeSyncIntent;
    /**
     * Set while a call is active and for 30 seconds after it goes idle; while set, the next
     * ACTION_TIME_CHANGED is swallowed instead of resent.
     */
    private boolean mWasCallOccurred;
    /**
     * Each holds 0, 1 or 2 as mapped by readDateFormat, and stays 0 until a context is available.
     */
    private byte mTextDateFormatType = 0;
    private byte mNumberDateFormatType = 0;
    private boolean mIsTimeDisplay24;
    private final IDataSender mDataSender;
    private final Handler mHandler;

    public SystemSettingsWatcher(IDataSender sender) {
        mDataSender = sender;
        // The no-argument Handler binds to the Looper of the constructing thread, which later runs
        // the delayed call-state clear task.
        mHandler = new Handler();
    }

    @Override
    public void onCreate(Context context) {
        mContextRef = new WeakReference<Context>(context);
        mContentResolver = context.getContentResolver();
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent timesyncIntent = new Intent(ACTION_TIMESYNC_ALARM);
        // setPackage keeps the alarm broadcast inside this app; FLAG_CANCEL_CURRENT drops any
        // earlier PendingIntent with the same action and request code 0, so only this instance can
        // fire.
        timesyncIntent.setPackage(context.getPackageName());
        mTimeSyncIntent = PendingIntent.getBroadcast(context, 0, timesyncIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The cached settings are read here, again whenever a device is prepared, and refreshed
        // by the observers and locale receiver.
        readTimeDisplay();
        readDateFormat();
    }

    @Override
    public void onDevicePrepared(Context context) {
        // Every registration here has a matching removal in onDeviceLost; unregistering a receiver
        // that was never registered throws IllegalArgumentException, so onDeviceLost must only
        // follow this method.
        mContentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.TIME_12_24),
                true, mTimeDisplayObserver);

        mContentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.DATE_FORMAT),
                true, mDateFormatObserver);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        context.registerReceiver(mTimeChangedReceiver, intentFilter);

        context.registerReceiver(mTimeSyncAlarmReceiver, new IntentFilter(ACTION_TIMESYNC_ALARM));
        context.registerReceiver(mLocaleChangedReciver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        readTimeDisplay();
        readDateFormat();
        // This send also arms the first hourly resync alarm.
        sendCurrentTimeInfo();
    }

    @Override
    public void onDeviceLost(Context context) {
        mContentResolver.unregisterContentObserver(mTimeDisplayObserver);
        mContentResolver.unregisterContentObserver(mDateFormatObserver);

        // Stops the hourly resync so nothing is sent after the device is gone; removing
        // mCallStateClearTask below discards a pending clear, leaving mWasCallOccurred as it was.
        mAlarmManager.cancel(mTimeSyncIntent);

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        context.unregisterReceiver(mTimeChangedReceiver);
        context.unregisterReceiver(mTimeSyncAlarmReceiver);
        context.unregisterReceiver(mLocaleChangedReciver);

        mHandler.removeCallbacks(mCallStateClearTask);
    }

    @Override
    public void onDestroy(Context context) {

    }

    private void readTimeDisplay() {
        // An unset setting defaults to 24; any stored value other than 24, such as 12, selects
        // 12-hour display.
        mIsTimeDisplay24 = Settings.System.getInt(mContentResolver,
                Settings.System.TIME_12_24, 24) == 24 ? true : false;
    }

    private void readDateFormat() {
        // If the context has been collected, both cached codes keep their previous values.
        Context context = mContextRef.get();

        if (context != null) {
            int textFormatOrderType = DateFormatUtil.getTextDateFormatOrders(context);

            // Collapses the helper's result so any other code, say 5, is sent as 2, keeping the
            // byte on the wire in the range 0 to 2.
            switch (textFormatOrderType) {
                case 0:
                    mTextDateFormatType = 0;
                    break;

                case 1:
                    mTextDateFormatType = 1;
                    break;

                default:
                    mTextDateFormatType = 2;
                    break;
            }

            int numberFormatOrderType = DateFormatUtil.getNumberDateFormatOrders(context);

            switch (numberFormatOrderType) {
                case 0:
                    mNumberDateFormatType = 0;
                    break;

                case 1:
                    mNumberDateFormatType = 1;
                    break;

                default:
                    mNumberDateFormatType = 2;
                    break;
            }
        }
    }

    private void sendCurrentTimeInfo() {
        Calendar now = Calendar.getInstance();

        DataComposer composer = DataComposer.newVariableDataComposer();
        // The HOME payload is positional: a leading 1, the composer's current-time block, then the
        // fields below in exactly this order, so the reader must decode them in the same sequence.
        composer.writeByte((byte) 1);
        DataComposer.writeCurrentTimeInfo(composer);

        TimeZone timezone = now.getTimeZone();
        long milliseconds = now.getTimeInMillis();

        Logger.i(TAG, String.format("current time : %d", System.currentTimeMillis()));

        // Only the raw offset is used, without daylight saving: UTC+5:30 is 19800000 ms, giving
        // 330 minutes, 5 hours and 30 minutes; negative zones truncate toward zero, so UTC-3:30
        // gives -210 minutes, -3 hours and -30 minutes.
        int offsetInMins = timezone.getRawOffset() / 60000;
        Logger.i(TAG, String.format("offset : %d mins", offsetInMins));

        int offsetHours = offsetInMins / 60;
        int offsetMins = offsetInMins % 60;

        Logger.i(TAG, "text Date format type : " + mTextDateFormatType);

        Logger.i(TAG, "number Date format type : " + mNumberDateFormatType);

        // Transition instants are converted from milliseconds to whole seconds.
        int prevTransition = (int) (TimeZoneUtil.prevTransition(timezone, milliseconds) / 1000L);
        int nextTransition = (int) (TimeZoneUtil.nextTransition(timezone, milliseconds) / 1000L);

        Logger.i(TAG, "prev transition : " + prevTransition);
        Logger.i(TAG, "next transition : " + nextTransition);

        composer.writeInt(offsetHours);
        composer.writeInt(offsetMins);
        composer.writeByte(mTextDateFormatType);
        composer.writeBoolean(mIsTimeDisplay24);
        composer.writeBoolean(timezone.inDaylightTime(now.getTime()));
        composer.writeByte(mNumberDateFormatType);
        composer.writeBoolean(timezone.useDaylightTime());
        composer.writeInt(prevTransition);
        composer.writeInt(nextTransition);
        // DST savings go out in seconds, e.g. 3600000 ms becomes 3600.
        composer.writeInt(timezone.getDSTSavings() / 1000);

        mDataSender.send(WingtipApp.HOME, composer.toByteArray());

        // Send data to notification
        // send time type
        int notiType = AbstractNotificationProtocol.EDataType.DATA_TYPE_TIME_FORMAT.ordinal();

        {
            DataComposer composer2 = DataComposer.newVariableDataComposer();
            // Write data type
            composer2.writeByte((byte) notiType);
            // 1 means 24-hour display and 0 means 12-hour.
            composer2.writeByte((byte) (mIsTimeDisplay24 ? 1 : 0));

            byte[] dataByteArray = composer2.toByteArray();

            mDataSender.send(WingtipApp.NOTIFICATION, dataByteArray);

            Log.i(TAG, "Send to Wingtip(Notification) : DATA_TYPE_TIME_FORMAT : " + mIsTimeDisplay24);

        }

        // Resend the time info again in an hour
        mAlarmManager.cancel(mTimeSyncIntent);
        // Every send pushes the next sync one hour ahead, so the alarm only fires after an hour
        // with no other send; RTC_WAKEUP wakes the phone for it.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, mTimeSyncIntent);
    }

    private final ContentObserver mTimeDisplayObserver =
            new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    readTimeDisplay();

                    sendCurrentTimeInfo();
                }
            };


    private final ContentObserver mDateFormatObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            readDateFormat();

            sendCurrentTimeInfo();
        }
    };

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(TAG, "onCallStateChanged : " + state);

            // A ringing or off-hook state cancels any pending clear, so the flag lasts the whole
            // call; going idle schedules the clear 30 seconds later to cover a time update
            // arriving just after hang-up.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                mHandler.removeCallbacks(mCallStateClearTask);

                mWasCallOccurred = true;
            } else {
                mHandler.postDelayed(mCallStateClearTask, 30000L);
            }
        }
    };

    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, intent.getAction());

            // The first TIME_SET after a call only clears the call flag
            // and sends nothing.
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                    && mWasCallOccurred) {
                mWasCallOccurred = false;
            } else {
                // Reached for every time-zone change and for a time change with no recent call.
                sendCurrentTimeInfo();
            }
        }
    };

    /**
     * Re-reads the date format and resends the time info when the locale changes.
     */
    private final BroadcastReceiver mLocaleChangedReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readDateFormat();

            sendCurrentTimeInfo();
        }
    };

    private final BroadcastReceiver mTimeSyncAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendCurrentTimeInfo();
        }
    };

    /**
     * Posted only from the idle branch of the call-state listener and run on mHandler's thread.
     */
    private final Runnable mCallStateClearTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Clear call state flag!");

            mWasCallOccurred = false;
        }
    };

}
