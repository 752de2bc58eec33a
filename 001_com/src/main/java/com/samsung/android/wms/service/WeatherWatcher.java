/*
 * Relays current-location weather to the connected watch's home screen. A broadcast receiver,
 * lifecycle callbacks and preference changes trigger a send. Weather is read either from a
 * content-provider row or from system settings, then encoded with DataComposer and passed to the
 * IDataSender. The flags mIsConnected and mIsClockSelected are shared between the callbacks and
 * gate every broadcast-triggered send. onCreate must run first, because it creates the receiver
 * and the weak context reference the other paths dereference. A static snapshot of the last sent
 * icon, city and validity is exposed through static getters.
 */
package com.samsung.android.wms.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.wms.external.ConvertWeatherUtil;
import com.samsung.android.wms.external.WeatherDaemonConnector;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.support.FunctionChecker;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SysInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as both the app adapter driven by device lifecycle callbacks and the listener for the
 * private "HOMEDATA" preferences, which it registers only while a device is prepared.
 */
final public class WeatherWatcher implements IAppAdapter, SharedPreferences.OnSharedPreferenceChangeListener {
    private final static String TAG = WeatherWatcher.class.getSimpleName();

    public static final String KEY_LOCALE = "aw_daemon_service_key_locale";
    public static final String KEY_USE_CURRENT_LOCATION = "aw_daemon_service_use_current_location";
    public static final String KEY_LOC_CODE = "aw_daemon_service_key_loc_code";
    public static final String KEY_TIME_ZONE = "aw_daemon_service_key_time_zone";

    /**
     * Settings.System names the separated-daemon path reads for the city, current, high and low
     * temperatures, icon number and update time.
     */
    public static final String KEY_CITY_NAME = "aw_daemon_service_key_city_name";
    public static final String KEY_CURRENT_TEMP = "aw_daemon_service_key_current_temp";
    public static final String KEY_UPDATE_TIME = "aw_daemon_service_key_updated_time";
    public static final String KEY_HIGH_TEMP = "aw_daemon_service_key_high_temp";
    public static final String KEY_LOW_TEMP = "aw_daemon_service_key_low_temp";
    public static final String KEY_ICON_NUM = "aw_daemon_service_key_icon_num";
    public static final String KEY_ICON_NUM_2 = "aw_daemon_service_key_weather_icon_num";
    public static final String KEY_WEATHER_TEXT = "aw_daemon_service_key_weather_text";
    public static final String KEY_DETAIL_INFO = "aw_daemon_service_key_detail_info";
    public static final String KEY_CURRENT_LOC = "aw_daemon_service_key_current_location_setting";
    public static final String KEY_AUTOREFRESH_INTERVAL = "aw_daemon_service_key_autorefresh_interval";

    public static final String KEY_CITY_STATE = "aw_daemon_service_key_city_state";
    public static final String KEY_COUNTRY_NAME = "aw_daemon_service_key_country_name";

    public static final String KEY_SUNRISE_TIME = "aw_daemon_service_key_sunrise_time";
    public static final String KEY_SUNSET_TIME = "aw_daemon_service_key_sunset_time";

    /**
     * The setting holds 0 for Fahrenheit or 1 for centigrade. When it is absent,
     * DEFAULT_TEMP_SCALE makes the separated path report centigrade.
     */
    public static final String KEY_TEMP_SCALE = "aw_daemon_service_key_temp_scale";
    public static final int TEMP_SCALE_FAHRENHEIT = 0;
    public static final int TEMP_SCALE_CENTIGRADE = 1;
    public static final int DEFAULT_TEMP_SCALE = TEMP_SCALE_CENTIGRADE;

    /**
     * Set from the first broadcast that carries a CpType extra and kept until the next onCreate
     * clears it, so later broadcasts never change it.
     */
    private static String sCpType = null;

    /**
     * Last icon number that passed the 1..22 range check, used as a fallback for out-of-range
     * icons. It is static, so onCreate resets it to 1.
     */
    private static byte mIconHistory = 1;
    /**
     * Weak, so get() can return null once the context is gone. sendIfHasWeatherInfo and the hourly
     * task check for this before using it.
     */
    private static WeakReference<Context> mContextRef;
    private final IDataSender mDataSender;
    private SharedPreferences mPref;

    /**
     * Mirrors the last visibility value sent to the watch; sendWeatherVisibleIfDisabled consults
     * it.
     */
    private boolean mIsUseCurrentLocationEnabled;
    /**
     * Volatile because the receiver and handler callbacks read these flags that the lifecycle
     * callbacks write.
     */
    private volatile boolean mIsConnected = false;
    private volatile boolean mIsClockSelected = false;
    private BroadcastReceiver mWeatherDateSyncReceiver;

    private final Handler mHandler;

    private final SimpleDateFormat mDateFormat;

    /**
     * Snapshot of the last successful send: set after each weather message and cleared by
     * resetWeatherDataAll when current location is disabled.
     */
    public static boolean sIsValid = false;
    public static byte sIcon = 0;
    public static String sLocation = "";

    public WeatherWatcher(final IDataSender dataSender) {
        mDataSender = dataSender;
        mDateFormat = new SimpleDateFormat();
        // The no-argument Handler binds to the constructing thread's looper, so the hourly task
        // and its reposts run on that thread.
        mHandler = new Handler();
    }

    @Override
    public void onCreate(Context context) {
        // Statics outlive instances, so cached provider type and icon history are cleared before a
        // new receiver is registered.
        sCpType = null;
        mContextRef = new WeakReference<Context>(context);

        mIconHistory = 1;

        mWeatherDateSyncReceiver = new WeatherDateSyncReceiver();
        // The receiver re-checks these same two actions before acting.
        IntentFilter intentFilter = new IntentFilter("com.sec.android.weatherprovider.action.ACTION_INFORM_WEATHER_DATA_TO_CLIENT");
        intentFilter.addAction("com.sec.android.widgetapp.ap.accuweatherdaemon.action.SEND_INFO_TO_CLOCK");
        context.registerReceiver(mWeatherDateSyncReceiver, intentFilter);

        WeatherDaemonConnector.initParam(context);
    }

    @Override
    public void onDestroy(Context context) {
        // Passing false asks the daemon connector to stop weather requests before the receiver
        // goes away.
        WeatherDaemonConnector.requestWeatherInfo(mContextRef.get(), false);
        context.unregisterReceiver(mWeatherDateSyncReceiver);
    }

    @Override
    public void onDevicePrepared(final Context context) {
        // Must be set before onWeatherClockSelected below, which sends only while connected.
        mIsConnected = true;
        mPref = context.getSharedPreferences("HOMEDATA", Context.MODE_PRIVATE);
        mPref.registerOnSharedPreferenceChangeListener(this);

        Log.e(TAG, "onDevicePrepared - check weatherprovider exists!");
        SysInfo.installWeatherProvider(context);

        // A missing CLOCK_TYPE reads as 0; the value is logged and handed on.
        int clockType = mPref.getInt("CLOCK_TYPE", 0);
        Log.i(TAG, "onDevicePrepared - requestWeatherInfo! ("+clockType+")");
        onWeatherClockSelected(clockType);

        // Pushes whatever weather is already stored with code 200, which getErrorTypeOf maps to
        // error type 0. The request below then asks the daemon for fresh data, which arrives later
        // through the receiver.
        sendIfHasWeatherInfo(200);
        WeatherDaemonConnector.requestWeatherInfo(mContextRef.get(), true);
        // The first visibility check runs one hour later; the task then reposts itself each hour
        // until onDeviceLost removes it.
        mHandler.postDelayed(mCheckWeatherInfoTask, AlarmManager.INTERVAL_HOUR);
    }

    @Override
    public void onDeviceLost(final Context context) {
        // Clearing the flag makes later broadcasts log instead of sending. Removing the callbacks
        // ends the hourly chain.
        mIsConnected = false;
        if (mPref != null) {
            mPref.unregisterOnSharedPreferenceChangeListener(this);
        }
        Log.e(TAG, "onDeviceLost - will stop sending messages!");
        WeatherDaemonConnector.requestWeatherInfo(mContextRef.get(), false);
        mHandler.removeCallbacks(mCheckWeatherInfoTask);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the CLOCK_TYPE key matters; any other key changed in "HOMEDATA" is ignored.
        if (key.equals("CLOCK_TYPE"))
        {
            Log.i(TAG,"Clock type changed >>>>>>>>>>>>>>>>");
            int clockType = 0;
            if (mPref != null) {
                clockType = mPref.getInt("CLOCK_TYPE", 0);
            }
            onWeatherClockSelected(clockType);
        }
    }

    /**
     * Marks the weather clock as selected so broadcasts start sending, and pushes current data
     * right away if a device is connected.
     */
    private void onWeatherClockSelected(int clockType) {
        Log.i(TAG,"Weather Clock Selected >>>>>>>>>>>>>>>>");
        mIsClockSelected = true;
        if (mIsConnected) {
            Log.i(TAG,"Send If Has Weather Info >>>>>>>>>>>>>>>>>>>>>>>>>>");
            sendIfHasWeatherInfo(200);
        } else {
            Log.d(TAG, "Device is not connected - Exceptional case occured");
        }
    }

    /**
     * Visibility message of two bytes: type 10, then 1 for visible or 0 for hidden. The value is
     * remembered in mIsUseCurrentLocationEnabled after the send.
     */
    private void sendWeatherVisible(boolean isVisible) {
        byte visible = (byte) ((isVisible) ? 1 : 0);
        Log.i(TAG, "sendWeatherVisible : " + isVisible);
        mDataSender.send(WingtipApp.HOME, new byte[] { 10, visible });
        mIsUseCurrentLocationEnabled = isVisible;
    }

    /**
     * Reduces a daemon error code to the one-byte error type in the weather message. For example,
     * -1, 203 and 204 give 1; 201 and 202 give 2; 200 or the receiver's Integer.MIN_VALUE default
     * give 0.
     */
    private static byte getErrorTypeOf(final int errorCode) {
        switch (errorCode) {
            case -1:
            case 203:
            case 204:
                return 1;

            case 201:
            case 202:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Hourly visibility check: if current location has become disabled it sends hidden, and it
     * always reschedules itself, even when the context is gone.
     */
    private final Runnable mCheckWeatherInfoTask = new Runnable() {
        @Override
        public void run() {
            Context context = mContextRef.get();
            if(context != null) {
                if(!WeatherDaemonConnector.isUseCurrentLocationEnabled(context)) {
                    sendWeatherVisible(false);
                }
            }
            mHandler.postDelayed(mCheckWeatherInfoTask, AlarmManager.INTERVAL_HOUR);
        }
    };

    /**
     * Sends hidden only on a transition: the last value sent was visible and the connector now
     * reports current location disabled.
     */
    void sendWeatherVisibleIfDisabled() {
        Context context = mContextRef.get();
        if(context != null) {
            Log.d(TAG,"sendWeatherVisibleIfDisabled : " + mIsUseCurrentLocationEnabled);
            if(mIsUseCurrentLocationEnabled) {
                boolean weatherVisible = WeatherDaemonConnector.isUseCurrentLocationEnabled(context);
                if(!weatherVisible) {
                    sendWeatherVisible(false);
                }
            }
        }
    }

    /**
     * Entry point for a weather push. It returns if the context is gone. When current location is
     * disabled it sends hidden and clears the static snapshot. Otherwise it sends visible, then
     * reads weather from the source matching the daemon version.
     */
    private void sendIfHasWeatherInfo(final int errorCode) {
        Log.d(TAG,"sendIfHasWeatherInfo  >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        Context context = mContextRef.get();
        if(context == null) {
            Log.d(TAG,"context is null.  >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            return;
        }

        if(!WeatherDaemonConnector.isUseCurrentLocationEnabled(context)) {
            sendWeatherVisible(false);
            resetWeatherDataAll();
            return;
        }

        sendWeatherVisible(true);

        if(WeatherDaemonConnector.getDaemonVersion().equals(WeatherDaemonConnector.WEATHER_DAEMON_VER_LOCAL)) {
            Log.d(TAG, "Send if unified daemon has weather information");
            sendIfHasWeatherInfoWithUnifiedDaemon(context, errorCode);
        }
        else {
            Log.d(TAG, "Send if seperated daemon has weather information");
            sendIfHasWeatherInfoWithSepDaemon(context, errorCode);
        }
    }

    /**
     * Queries the weather-info content provider and sends the first row whose LOCATION is
     * "cityId:current". With no such row, or a null cursor, nothing beyond the visibility message
     * is sent.
     */
    private void sendIfHasWeatherInfoWithUnifiedDaemon(Context context, int errorCode) {

        Cursor cursor = null;

        ContentResolver resolver = context.getContentResolver();

        if (resolver == null) {
            return;
        }

        try {

            cursor = resolver.query(WeatherDaemonConnector.WEATHER_URI_WEATHERINFO, null, null, null, null);

            Log.d(TAG, "sendIfHasWeatherInfoWithUnifiedDaemon.db result : " + (cursor == null ? "NULL result" : cursor.getCount()));

            if (cursor == null) {
                return;
            }
            String loc = null;
            int locationIdx = cursor.getColumnIndex("LOCATION");
            while (cursor.moveToNext()) {
                loc = cursor.getString(locationIdx);
                Log.w(TAG,"sendIfHasWeatherInfoWithUnifiedDaemon.Location : " + loc);
                if (loc == null || !"cityId:current".equals(loc)) {
                    continue;
                }

                String date = cursor.getString(cursor.getColumnIndex("TODAY_DATE"));
                // TODAY_DATE is expected to hold epoch milliseconds as text. A non-numeric or null
                // value only produces a log entry and does not stop the send.
                try {
                    Log.d(TAG, "DB Date : " + mDateFormat.format(new Date(Long.parseLong(date))) + ", Today : " + mDateFormat.format(Calendar.getInstance().getTime()));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(),e);
                }
                sendWeatherInfo(context, errorCode, cursor);
                // only the current-location row is sent
                break;
            }

        } catch(IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // The cursor is closed on every path, including early return and exceptions thrown
            // while building the message.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the weather message from the cursor's current row and sends it. Any parse or column
     * error propagates to the caller's catch blocks, and then nothing is sent.
     */
    private void sendWeatherInfo(final Context ctx, final int errorCode, final Cursor cursor) {
        Log.i(TAG, "Start sending weatherinfo with UniDaemon!");

        int tempIdx = cursor.getColumnIndex("WEATHER_ICON_NUM");

        if (tempIdx >= 0) {
            byte icon = (byte) cursor.getInt(tempIdx);
        }

        String city = cursor.getString(cursor.getColumnIndex("NAME"));
        // Temperatures are sent as hundredths, truncated toward zero; for example 21.5 becomes
        // 2150 and -3.25 becomes -325.
        int temp   = (int) (cursor.getDouble(cursor.getColumnIndex("TODAY_TEMP")) * 100);

        boolean isCentigrade = false;


        // On devices the connector flags, the scale comes from a local settings table instead of
        // the row's TEMP_SCALE column.
        if(WeatherDaemonConnector.is13Devices()) {
            isCentigrade = WeatherDaemonConnector.checkCentigradeFromLocalSettingTable(mContextRef.get());
        }
        else {
            if(cursor.getInt(cursor.getColumnIndex("TEMP_SCALE")) == TEMP_SCALE_CENTIGRADE)
                isCentigrade = true;
        }

        // UPDATE_DATE is stored as a numeric string and handed to writeTimeInfo as a long.
        long updatedTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("UPDATE_DATE")));

        int todayHigh = (int) (cursor.getDouble(cursor.getColumnIndex("TODAY_HIGH_TEMP"))*100);
        int todayLow = (int) (cursor.getDouble(cursor.getColumnIndex("TODAY_LOW_TEMP"))*100);
        byte todayWeatherIcon = (byte) cursor.getInt(cursor.getColumnIndex("TODAY_ICON_NUM"));

        int tomorrowHigh = (int) (cursor.getDouble(cursor.getColumnIndex("ONEDAY_HIGH_TEMP"))*100);
        int tomorrowLow = (int) (cursor.getDouble(cursor.getColumnIndex("ONEDAY_LOW_TEMP"))*100);
        byte tomorrowWeatherIcon = (byte) cursor.getInt(cursor.getColumnIndex("ONEDAY_ICON_NUM"));

        int dayAfterTomorrowHigh = (int) (cursor.getDouble(cursor.getColumnIndex("TWODAY_HIGH_TEMP"))*100);
        int dayAfterTomorrowLow = (int) (cursor.getDouble(cursor.getColumnIndex("TWODAY_LOW_TEMP"))*100);
        byte dayAfterTomorrowIcon = (byte) cursor.getInt(cursor.getColumnIndex("TWODAY_ICON_NUM"));


        // The icon sent in the header comes from ConvertWeatherUtil for the configured provider
        // version, not from the row's icon columns.
        byte validWeatherIcon = (byte) ConvertWeatherUtil.getWeatherIcon(ctx, WeatherDaemonConnector.WEATHER_CP_VER);
        Log.d(TAG, "UNI Now Weather Icon("+ WeatherDaemonConnector.WEATHER_CP_VER +") : " +validWeatherIcon);

        StringBuilder str = new StringBuilder(1024);
        str.append("errorCode").append(" = ").append(errorCode);
        str.append(", weatherIcon").append(" = ").append(validWeatherIcon);
        str.append(", city").append(" = ").append(city);
        str.append(", temp").append(" = ").append(temp/100.0);
        str.append(", isCentigrade").append(" = ").append(isCentigrade);
        str.append(", updateDate").append(" = ").append(updatedTime);
        str.append(", oneDayHigh").append(" = ").append(todayHigh/100.0);
        str.append(", oneDayLow").append(" = ").append(todayLow/100.0);
        str.append(", oneDayIcon").append(" = ").append(todayWeatherIcon);
        str.append(", twoDayHigh").append(" = ").append(tomorrowHigh/100.0);
        str.append(", twoDayLow").append(" = ").append(tomorrowLow/100.0);
        str.append(", twoDayIcon").append(" = ").append(tomorrowWeatherIcon);
        str.append(", threeDayHigh").append(" = ").append(dayAfterTomorrowHigh/100.0);
        str.append(", threeDayLow").append(" = ").append(dayAfterTomorrowLow/100.0);
        str.append(", threeDayIcon").append(" = ").append(dayAfterTomorrowIcon);
        Log.d(TAG, str.toString());

        // Icon numbers 1..22 are accepted and remembered; anything else, including 0 or a negative
        // byte, triggers the retry below.
        if (validWeatherIcon > 0 && validWeatherIcon <= 22) {
            // do not change
            mIconHistory = validWeatherIcon;
        } else {
            try {
                // Asks the daemon for a one-time update, waits one second on the calling thread,
                // then re-reads the icon from system settings. Any exception leaves the
                // out-of-range value in place.
                WeatherDaemonConnector.requestWeatherInfoOneTimeForChina(mContextRef.get(), true);
                Thread.sleep(1000);
                validWeatherIcon = (byte) Settings.System.getInt(mContextRef.get().getContentResolver(), "aw_daemon_service_key_weather_icon_num", 0);
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage());
            }
            if (validWeatherIcon > 0 && validWeatherIcon <= 22) {
                // use the re-read icon number
            } else {
                // Still out of range, so the last accepted icon is sent; e.g. a re-read of 0 after
                // a history of 7 sends 7.
                validWeatherIcon = mIconHistory;
            }
            // The one-time request is switched off again whether or not the retry succeeded.
            WeatherDaemonConnector.requestWeatherInfoOneTimeForChina(mContextRef.get(), false);
            Log.e(TAG,"Weather Icon is out of range~!!!! >>>>>>>>>>>>>>>>>>>>>>>");
        }

        // Layout: type byte 9, city with a one-byte length, header icon, current temperature,
        // scale flag, error type and update time. Three forecast slots of icon, high and low
        // follow, then one trailing flag.
        DataComposer dataComposer = DataComposer.newVariableDataComposer();
        dataComposer.writeByte((byte) 9);
        DataComposer.writeStringWithOneByteLength(dataComposer, city);
        dataComposer.writeByte(validWeatherIcon);
        dataComposer.writeInt(temp);
        dataComposer.writeBoolean(isCentigrade);
        dataComposer.writeByte(getErrorTypeOf(errorCode));
        DataComposer.writeTimeInfo(dataComposer, updatedTime);
        dataComposer.writeByte(todayWeatherIcon);
        dataComposer.writeInt(todayHigh);
        dataComposer.writeInt(todayLow);
        dataComposer.writeByte(tomorrowWeatherIcon);
        dataComposer.writeInt(tomorrowHigh);
        dataComposer.writeInt(tomorrowLow);
        dataComposer.writeByte(dayAfterTomorrowIcon);
        dataComposer.writeInt(dayAfterTomorrowHigh);
        dataComposer.writeInt(dayAfterTomorrowLow);
        // The unified path always ends with false; the separated path writes the result of
        // isSinaWeather here.
        dataComposer.writeBoolean(false);

        mDataSender.send(WingtipApp.HOME, dataComposer.toByteArray());

        // The snapshot is updated only after the message has been handed to the sender.
        sIcon = validWeatherIcon;
        sLocation = city;
        sIsValid = true;
    }

    /**
     * Reads weather from system settings and sends it only when an update time is stored. A
     * missing KEY_UPDATE_TIME reads as -1, and then nothing is sent.
     */
    private void sendIfHasWeatherInfoWithSepDaemon(Context context, int errorCode) {

        Log.i(TAG, "Start sending weatherinfo with SepDaemon!");

        final long updatedTime = Settings.System.getLong(context.getContentResolver(), KEY_UPDATE_TIME, -1);

        if (updatedTime >= 0) {
            final String city = Settings.System.getString(context.getContentResolver(), KEY_CITY_NAME);

            int intCurrentTemp;
            String currentTemp = Settings.System.getString(context.getContentResolver(), KEY_CURRENT_TEMP);
            if (currentTemp != null) {
                // Same hundredths scaling as the unified path; e.g. "18.75" becomes 1875.
                intCurrentTemp = (int) (Double.parseDouble(currentTemp) * 100);
            } else {
                // 99900 is sent in place of a missing current temperature, and likewise for
                // missing high and low values below.
                intCurrentTemp = 99900;
            }

            String highTemp = Settings.System.getString(context.getContentResolver(), KEY_HIGH_TEMP);
            int intHighTemp = (highTemp != null) ? (int) (Double.parseDouble(highTemp) * 100) : 99900;
            String lowTemp = Settings.System.getString(context.getContentResolver(), KEY_LOW_TEMP);
            int intLowTemp = (lowTemp != null) ? (int) (Double.parseDouble(lowTemp) * 100) : 99900;
            // The raw stored icon is captured here before the converted header icon replaces
            // byteWeatherIcon.
            byte byteWeatherIcon = (byte) Settings.System.getInt(context.getContentResolver(), KEY_ICON_NUM_2, 0);


            boolean isCentigrade = false;
            if(WeatherDaemonConnector.is13Devices()) {
                isCentigrade = WeatherDaemonConnector.checkCentigradeFromLocalSettingTable(mContextRef.get());
                Log.i(TAG,"Get Centigrade Value from Local DB! : " + isCentigrade + " >>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            else {
                if(Settings.System.getInt(context.getContentResolver(), KEY_TEMP_SCALE, DEFAULT_TEMP_SCALE) == TEMP_SCALE_CENTIGRADE)
                    isCentigrade = true;
                Log.i(TAG,"Get Centigrade Value from Sytem DB! : " + isCentigrade + " >>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

            // forecast slots carry the icon number as stored in the settings
            final byte oneDayIcon = byteWeatherIcon;
            final byte twoDayIcon = byteWeatherIcon;
            final byte threeDayIcon = byteWeatherIcon;

            // From here byteWeatherIcon holds the converted header icon; the forecast slots above
            // keep the raw stored value.
            byteWeatherIcon = (byte) ConvertWeatherUtil.getWeatherIcon(context, WeatherDaemonConnector.WEATHER_CP_VER);
            Log.d(TAG, "SEP Now Weather Icon("+ WeatherDaemonConnector.WEATHER_CP_VER +") : " +byteWeatherIcon);

            StringBuilder str = new StringBuilder(1024);
            str.append("errorCode").append(" = ").append(errorCode);
            str.append(", weatherIcon").append(" = ").append(byteWeatherIcon);
            str.append(", city").append(" = ").append(city);
            str.append(", temp").append(" = ").append(intCurrentTemp/100.0);
            str.append(", isCentigrade").append(" = ").append(isCentigrade);
            str.append(", updateDate").append(" = ").append(updatedTime);
            str.append(", oneDayHigh").append(" = ").append(intHighTemp/100.0);
            str.append(", oneDayLow").append(" = ").append(intLowTemp/100.0);
            str.append(", oneDayIcon").append(" = ").append(oneDayIcon);
            str.append(", twoDayHigh").append(" = ").append(intHighTemp/100.0);
            str.append(", twoDayLow").append(" = ").append(intLowTemp/100.0);
            str.append(", twoDayIcon").append(" = ").append(twoDayIcon);
            str.append(", threeDayHigh").append(" = ").append(intHighTemp/100.0);
            str.append(", threeDayLow").append(" = ").append(intLowTemp/100.0);
            str.append(", threeDayIcon").append(" = ").append(threeDayIcon);
            Log.d(TAG,  str.toString());

            // Same 1..22 check, retry-after-one-second and history fallback as in sendWeatherInfo,
            // using the local context.
            if (byteWeatherIcon > 0 && byteWeatherIcon <= 22) {
                // do not change
                mIconHistory = byteWeatherIcon;
            }
            else {
                try {
                    WeatherDaemonConnector.requestWeatherInfoOneTimeForChina(context, true);
                    Thread.sleep(1000);
                    byteWeatherIcon = (byte) Settings.System.getInt(context.getContentResolver(), KEY_ICON_NUM_2, 0);
                } catch (Exception e) {
                    Logger.w(TAG, e.getMessage());
                }
                if(byteWeatherIcon>0 && byteWeatherIcon <= 22) {
                    // use the re-read icon number
                }
                else {
                    byteWeatherIcon = mIconHistory;
                }
                WeatherDaemonConnector.requestWeatherInfoOneTimeForChina(context, false);
                Log.e(TAG,"Weather Icon is out of range~!!!! >>>>>>>>>>>>>>>>>>>>>>>");
            }

            final DataComposer dataComposer = DataComposer.newVariableDataComposer();
            dataComposer.writeByte((byte) 9);
            DataComposer.writeStringWithOneByteLength(dataComposer, city);
            dataComposer.writeByte(byteWeatherIcon);
            dataComposer.writeInt(intCurrentTemp);
            dataComposer.writeBoolean(isCentigrade);
            dataComposer.writeByte(getErrorTypeOf(errorCode));
            DataComposer.writeTimeInfo(dataComposer, updatedTime);

            // Only the first forecast slot carries the high and low temperatures. The second and
            // third slots repeat the raw icon and send zero for both temperatures.
            dataComposer.writeByte(oneDayIcon);
            dataComposer.writeInt(intHighTemp);
            dataComposer.writeInt(intLowTemp);

            dataComposer.writeByte(twoDayIcon);
            dataComposer.writeInt(0);
            dataComposer.writeInt(0);

            dataComposer.writeByte(threeDayIcon);
            dataComposer.writeInt(0);
            dataComposer.writeInt(0);


            // True only when the connector reports the named package as present (a result of 1).
            dataComposer.writeBoolean(isSinaWeather(mContextRef.get()));

            mDataSender.send(WingtipApp.HOME, dataComposer.toByteArray());

            // The snapshot records the icon actually sent, which may be the history fallback.
            sIcon = byteWeatherIcon;
            sLocation = city;
            sIsValid = true;
        }
    }


    /**
     * Maps FunctionChecker's result to a boolean: 1 gives true, and any other value gives false.
     */
    private boolean isSinaWeather(Context context) {
        return (FunctionChecker.isPackageExist(context, "com.sec.android.daemonapp.ap.sinaweather") == 1) ? true : false;
    }

    /**
     * Handles weather-data broadcasts from the daemons. It records the provider type once, then
     * pushes weather only while a device is connected and the weather clock is selected.
     */
    private class WeatherDateSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "action - " + action);
            if (action.equals("com.sec.android.weatherprovider.action.ACTION_INFORM_WEATHER_DATA_TO_CLIENT") ||
                    action.equals("com.sec.android.widgetapp.ap.accuweatherdaemon.action.SEND_INFO_TO_CLOCK")) {
                // Only the first intent with a non-null CpType extra configures the URI
                // parameters; an intent without the extra leaves sCpType null, so a later one can
                // still set it.
                if(sCpType==null) {
                    sCpType = intent.getStringExtra("CpType");
                    if(sCpType!=null) {
                        Log.w(TAG,"First time receiving Cp Type : " + sCpType);
                        if(mContextRef!=null) {
                            WeatherDaemonConnector.setUriParam(sCpType, mContextRef.get());
                        }
                    }
                } else {
                    Log.d(TAG,"Cp Type already received : " + sCpType);
                }
                // A missing Error_Code extra becomes Integer.MIN_VALUE, which getErrorTypeOf
                // reports as error type 0.
                final int errorCode = intent.getIntExtra("Error_Code", Integer.MIN_VALUE);
                Log.i(TAG, "Weather Data onReceived : error - " + errorCode);
                if (mIsConnected && mIsClockSelected) {
                    sendIfHasWeatherInfo(errorCode);
                } else if (!mIsConnected) {
                    Log.d(TAG, "Device is not connected - Will not send any data");
                } else if (!mIsClockSelected) {
                    Log.d(TAG, "Weather Clock is not selected - Will not send any data");
                }
            }
        }
    }

    /**
     * Clears the snapshot so getIsValid reports false until the next successful send.
     */
    public static void resetWeatherDataAll() {
        sIsValid = false;
        sIcon = 0;
        sLocation = "";
    }

    /**
     * Returns the header icon from the last successful send, or 0 after a reset.
     */
    public static byte getIcon() {
        return sIcon;
    }

    public static String getLocation() {
        return sLocation;
    }

    public static boolean getIsValid() {
        return sIsValid;
    }


}
