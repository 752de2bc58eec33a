/*
 * Keeps home-screen clock settings in a SimpleRepository named "HOMEDATA" and mirrors them to the
 * device over the HOME channel as short messages whose first byte is a type. onDevicePrepared
 * registers broadcast receivers, sends a request byte and then pushes every stored setting.
 * onDeviceLost cancels the alarm and unregisters those receivers, so the two calls must come in
 * pairs or unregisterReceiver throws. Second-city data for the dual clock arrives by broadcast, is
 * stored, and is sent with its offset and daylight flag. An alarm is then set for the zone's next
 * transition so the data is resent after it. Messages from the device update the stored clock type
 * or style-clock selection, or open an activity, and requestHomeData answers in-app queries with a
 * package-local broadcast.
 */
package com.samsung.android.wms.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.samsung.android.wms.external.SecClockApp;
import com.samsung.android.wms.external.WeatherDaemonConnector;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.protocol.HomeProtocol.ClockType;
import com.samsung.android.wms.protocol.HomeProtocol.VisibleOption;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.service.styleclock.StyleClockManager;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.TimeZoneUtil;
import com.samsung.android.wms.util.WakeLockUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

class HomeDataManager implements DataExchangeManager.OnDataReceivedListener, IDeviceObserver {

    private static final String TAG = HomeDataManager.class.getSimpleName();

    /**
     * Added past the computed transition time so that, when the alarm fires, inDaylightTime
     * already sees the zone's new state.
     */
    private static final long DELAY_FOR_TRANSITION_CHECK = 500l;

    /**
     * Defaults returned when the repository has no stored value; sendClockInfo uses them too.
     */
    private static final byte DEFAULT_EVENT_CLOCK_EVENT_TO_SHOW = 0x00;
    private static final byte DEFAULT_EVENT_CLOCK_DURATION = 3; // in seconds.

    /**
     * Action of the private alarm broadcast that mSecondClockTransitionAlarmReceiver listens for.
     */
    private static final String ACTION_SECOND_CLOCK_TRANSITION_ALARM = "com.samsung.android.wms.service.HomeDataManager.SecondClockTransition";
    private static final String ACTION_REQUEST_CITYINFO = "watchdualclock.request.CITYINFO";

    private final WeakReference<Context> mContextRef;

    private final IDataSender mDataSender;
    private final SimpleRepository mRepository;

    private final StyleClockManager mStyleClockManager;

    private final AlarmManager mAlarmManager;
    private final PendingIntent mSecondClockTransitionIntent;

    /**
     * The offset and daylight flag sent for the second city depend on the current time, so a time
     * or zone change on the phone triggers a resend.
     */
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, intent.getAction());
            sendDualClockSecondCity();
        }
    };

    /**
     * Asks for city info again for the stored "uniqueid"; if no id has been stored, nothing is
     * broadcast. mCityChangedReceiver listens on the matching response action.
     */
    private final BroadcastReceiver mLocaleChangedReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRepository.contains("uniqueid")) {
                int id = mRepository.loadInt("uniqueid");
                Intent iRequest = new Intent();
                iRequest.setAction(ACTION_REQUEST_CITYINFO);
                iRequest.putExtra("uniqueid", id);
                context.sendBroadcast(iRequest);
            }
        }
    };

    /**
     * Any exception, for example a null extras bundle, is caught and logged so the broadcast is
     * dropped. Missing int extras read as 0. A missing city name or zone id is still stored, but
     * the send step then returns without sending.
     */
    private final BroadcastReceiver mCityChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, intent.getAction());
            try {
                Bundle datas = intent.getExtras();
                String cityName = (String) datas.get("cityname");
                int gmt = datas.getInt("gmt");
                int uniqueid = datas.getInt("uniqueid");
                String timezoneid = (String) datas.get("timezoneid");
                Log.d(TAG, "cityname = " + cityName);
                Log.d(TAG, "gmt = " + gmt);
                Log.d(TAG, "uniqueid = " + uniqueid);
                Log.d(TAG, "timezoneid = " + timezoneid);
                setDualClockSecondCity(uniqueid, timezoneid, cityName);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Fired by the alarm from registerTransitionAlarm. Resending recomputes the daylight flag and
     * schedules the following transition.
     */
    private final BroadcastReceiver mSecondClockTransitionAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendDualClockSecondCity();
        }
    };

    /**
     * Created in the constructor, so it binds to the Looper of the constructing thread. It is
     * passed to helpers when device messages start activities.
     */
    private final Handler mHandler;

    /**
     * Only fields are set up here; receivers are registered later, in onDevicePrepared.
     */
    HomeDataManager(Context context, IDataSender dataSender) {
        mContextRef = new WeakReference<>(context);
        mDataSender = dataSender;

        mStyleClockManager = new StyleClockManager(context, dataSender);
        mRepository = new SimpleRepository(context, "HOMEDATA");

        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(ACTION_SECOND_CLOCK_TRANSITION_ALARM);
        intentAlarm.setPackage(context.getPackageName()); // the alarm is delivered only inside this app.
        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent. The same object is then
        // used for both set and cancel, so cancel always matches the pending alarm.
        mSecondClockTransitionIntent = PendingIntent.getBroadcast(context, 0, intentAlarm,
                PendingIntent.FLAG_CANCEL_CURRENT);

        mHandler = new Handler();
    }

    // --------------------------------------------------------------------------
    // IDeviceObserver
    // --------------------------------------------------------------------------
    @Override
    public void onDevicePrepared(Context context) {
        // Receivers go up before the sends below, so the second-city alarm scheduled by
        // sendClockInfo already has a receiver.
        mStyleClockManager.onDevicePrepared(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(mTimeChangedReceiver, filter);

        // onDeviceLost repeats this same check to decide whether to unregister the city receiver.
        if (SecClockApp.isClockAvailable(context)) {
            Log.d(TAG, "registerReceiver for dual clock.");
            IntentFilter filterCC = new IntentFilter();
            filterCC.addAction("watchdualclock.response.CITYINFO");
            filterCC.addAction("watchdualclock.WATCH_DUALCLOCK_SETTINGINFO");
            context.registerReceiver(mCityChangedReceiver, filterCC);
        }

        context.registerReceiver(mSecondClockTransitionAlarmReceiver, new IntentFilter(
                ACTION_SECOND_CLOCK_TRANSITION_ALARM));

        context.registerReceiver(mLocaleChangedReciver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        // First a single zero byte (type 0, no payload), then the full stored state.
        sendRequestInfo();
        sendClockInfo();
    }

    @Override
    public void onDeviceLost(Context context) {
        mStyleClockManager.onDeviceLost(context);

        // Cancelling the alarm stops any further transition broadcast from arriving after the
        // receivers are gone.
        mAlarmManager.cancel(mSecondClockTransitionIntent);

        context.unregisterReceiver(mTimeChangedReceiver);

        if (SecClockApp.isClockAvailable(context)) {
            context.unregisterReceiver(mCityChangedReceiver);
        }
        context.unregisterReceiver(mSecondClockTransitionAlarmReceiver);

        context.unregisterReceiver(mLocaleChangedReciver);
    }

    // --------------------------------------------------------------------------
    // Event Clock
    // --------------------------------------------------------------------------
    boolean setEventClockDuration(int second) {
        // Saved first, and sent only if the save succeeded, as type 3 followed by a four-byte int.
        // The same pattern applies to the events-to-show byte as type 4.
        boolean success = mRepository.saveInt(
                "EVENT_CLOCK_DURATION", second);

        if (success) {
            send((byte) 3, second);
        }

        return success;
    }

    int getEventClockDuration() {
        return mRepository.loadInt("EVENT_CLOCK_DURATION", DEFAULT_EVENT_CLOCK_DURATION);
    }

    boolean setEventClockEventToShow(byte byteValue) {
        boolean success = mRepository.saveByte(
                "EVENT_CLOCK_EVENTS_TO_SHOW", byteValue);

        if (success) {
            send((byte) 4, byteValue);
        }

        return success;
    }

    byte getEventClockEventToShow() {
        return mRepository.loadByte(
                "EVENT_CLOCK_EVENTS_TO_SHOW", DEFAULT_EVENT_CLOCK_EVENT_TO_SHOW);
    }

    // --------------------------------------------------------------------------
    // Dual Clock
    // --------------------------------------------------------------------------
    private boolean setDualClockSecondCity(int unique, String timezoneId, String cityName) {
        // All three values go in one commit, so the zone id, city name and id are stored together.
        // Nothing is sent if the commit fails.
        boolean success = mRepository.edit()
                .putString("DUAL_CLOCK_SECOND_TIMEZONE_ID",
                        timezoneId)
                .putString("DUAL_CLOCK_SECOND_CITY_NAME",
                        cityName)
                .putInt("uniqueid",
                        unique)
                .commit();

        if (success) {
            sendDualClockSecondCity(timezoneId, cityName);
        }

        return success;
    }

    /**
     * With no stored zone id, the two bytes {6, 0} are sent in place of a city record, and no
     * transition alarm is scheduled.
     */
    private void sendDualClockSecondCity() {
        if (mRepository.contains("DUAL_CLOCK_SECOND_TIMEZONE_ID")) {
            sendDualClockSecondCity(
                    mRepository.loadString("DUAL_CLOCK_SECOND_TIMEZONE_ID"),
                    mRepository.loadString("DUAL_CLOCK_SECOND_CITY_NAME"));
        } else {
            mDataSender.send(WingtipApp.HOME, new byte[]{
                    6, 0});
        }
    }

    /**
     * If either value is null, nothing is sent and the alarm is not rescheduled.
     */
    private void sendDualClockSecondCity(String timezoneId, String cityName) {
        if (timezoneId == null || cityName == null) {
            return;
        }

        DataComposer composer = DataComposer.newVariableDataComposer();
        composer.writeByte((byte) 6);
        DataComposer.writeStringWithOneByteLength(composer, cityName);

        TimeZone timezone = TimeZone.getTimeZone(timezoneId);
        Calendar calendar = Calendar.getInstance();
        // getRawOffset excludes daylight saving. For +5:30, 19,800,000 ms gives 330 minutes, sent
        // as hour 5 and minute 30. For -3:30, -210 gives -3 and -30, since Java division truncates
        // toward zero and both parts keep the sign.
        int offsetMinute = timezone.getRawOffset() / 60000;
        Logger.i(TAG, "id : " + timezoneId + ", city : " + cityName + ", offset : " + offsetMinute);
        composer.writeInt(offsetMinute / 60); // offset hour
        composer.writeInt(offsetMinute % 60); // offset minute
        // Daylight saving goes as a separate flag for the current moment, because the offset above
        // leaves it out.
        boolean dst = timezone.inDaylightTime(calendar.getTime());
        Logger.i(TAG, "daylight time : " + dst);
        composer.writeBoolean(dst);

        mDataSender.send(WingtipApp.HOME, composer.toByteArray());

        // Rescheduled after every successful send, so each send arms the next transition.
        registerTransitionAlarm(timezoneId);
    }

    /**
     * Cancelling first keeps at most one transition alarm pending. If nextTransition returns now,
     * no alarm is set. For a transition two hours ahead the delay is 7,200,000 + 500 = 7,200,500
     * ms, on the elapsed-realtime clock, so wall-clock changes do not shift it. The time-change
     * receiver resends and reschedules anyway.
     */
    private void registerTransitionAlarm(String timezoneId) {
        mAlarmManager.cancel(mSecondClockTransitionIntent);

        long now = System.currentTimeMillis();
        long nextTransition = TimeZoneUtil.nextTransition(timezoneId, now);

        if (nextTransition != now) {
            long nextTransitionDelay = (nextTransition - now) + DELAY_FOR_TRANSITION_CHECK;
            Log.d(TAG, String.format("next transition is in %ss", nextTransitionDelay / 1000));

            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + nextTransitionDelay,
                    mSecondClockTransitionIntent);
        }
    }

    // --------------------------------------------------------------------------
    // Clock Type
    // --------------------------------------------------------------------------
    void setCustomClock(String pkgName) {
        mStyleClockManager.setCustomClock(pkgName);
    }

    /**
     * Returns true only when clockId already matches the stored selection for this device address
     * and the type switch to STYLE succeeds. Otherwise it hands the request to StyleClockManager
     * and returns false; the outcome is handled later by the type 14 branch of onDataReceived.
     */
    boolean setStyleClock(String clockId) {
        final String key = makeKeyForStyleClock(mContextRef.get());

        if (clockId.equals(mRepository.loadString(key)) && setClockType(ClockType.STYLE)) {
            return true;
        }
        mStyleClockManager.setStyleClock(clockId);
        return false;
    }

    /**
     * Returns false, with nothing sent, if saving the type fails or, for DEFAULT_STYLE, if
     * removing the stored style-clock selection fails. On success the device gets type 2 and the
     * type byte.
     */
    boolean setClockType(ClockType type) {
        boolean success = mRepository.saveByte("CLOCK_TYPE", type.asByteValue());

        if (!success) {
            return false;
        }

        if (type == ClockType.DEFAULT_STYLE) {
            final String key = makeKeyForStyleClock(mContextRef.get());
            if (!mRepository.remove(key)) {
                return false;
            }
        }

        send((byte) 2, type.asByteValue());
        return true;
    }

    // --------------------------------------------------------------------------
    // Clock Option
    // --------------------------------------------------------------------------
    boolean setClockOption(ClockType clockType, VisibleOption visibleOption, boolean show) {
        // Sent only after a successful save, so the device never sees a value that was not stored.
        boolean success = mRepository.saveBoolean(makeKey(clockType, visibleOption), show);

        if (success) {
            sendOption(clockType, visibleOption, show);
        }

        return success;
    }

    boolean getClockOption(ClockType clockType, VisibleOption visibleOption) {
        return mRepository.loadBoolean(makeKey(clockType, visibleOption),
                visibleOption.getDefaultValue());
    }

    /**
     * Keys are built from enum constant names, so renaming a ClockType or VisibleOption constant
     * leaves earlier stored values unread.
     */
    private static String makeKey(ClockType clockType, VisibleOption visibleOption) {
        return clockType.name() + "_" + visibleOption.name();
    }

    /**
     * Four-byte message: type 11, the clock type byte, the option byte, and 1 to show or 0 to
     * hide.
     */
    private void sendOption(ClockType clockType, VisibleOption visibleOption, boolean show) {
        final byte showValue = (byte) (show ? 1 : 0);
        Log.d(TAG, clockType + " - " + visibleOption + " : " + show);
        mDataSender.send(WingtipApp.HOME, new byte[]{
                11,
                clockType.asByteValue(),
                visibleOption.asByteValue(),
                showValue});
    }

    // --------------------------------------------------------------------------
    // Send/Receive
    // --------------------------------------------------------------------------
    private void sendRequestInfo() {
        mDataSender.send(WingtipApp.HOME, new byte[1]);
    }

    private void send(byte type, byte byteValue) {
        DataComposer composer = DataComposer.newFixedDataComposer(2);
        composer.writeByte(type);
        composer.writeByte(byteValue);
        mDataSender.send(WingtipApp.HOME, composer.toByteArray());
    }

    /**
     * Fixed size 5: one type byte plus the four bytes written by writeInt.
     */
    private void send(byte type, int intValue) {
        DataComposer composer = DataComposer.newFixedDataComposer(5);
        composer.writeByte(type);
        composer.writeInt(intValue);
        mDataSender.send(WingtipApp.HOME, composer.toByteArray());
    }

    /**
     * Sends every option of each clock type whose option array is not null, then events-to-show
     * (type 4), then duration (type 3), then the second city. That last step may also schedule the
     * transition alarm.
     */
    private void sendClockInfo() {
        for (ClockType type : ClockType.values()) {
            VisibleOption[] options = type.getVisibleOptions();
            if (options != null) {
                for (VisibleOption option : options) {
                    boolean value = getClockOption(type, option);
                    sendOption(type, option, value);
                }
            }
        }

        send((byte) 4,
                mRepository.loadByte("EVENT_CLOCK_EVENTS_TO_SHOW",
                        DEFAULT_EVENT_CLOCK_EVENT_TO_SHOW));

        send((byte) 3,
                mRepository.loadInt("EVENT_CLOCK_DURATION",
                        DEFAULT_EVENT_CLOCK_DURATION));

        sendDualClockSecondCity();
    }

    /**
     * Walks the set bits from highest to lowest, fills extras for each, and clears it until none
     * remain. For flags 5 (binary 101): bit 4 is filled and cleared, bit 2 is skipped, bit 1 is
     * filled, and the loop ends. With flags 0 the loop is skipped and an empty bundle is still
     * broadcast. An exception stops the broadcast and is only logged.
     */
    void requestHomeData(int requestFlags) {
        try {
            int currentFlag = Integer.highestOneBit(requestFlags);
            Bundle extras = new Bundle();

            while (requestFlags != 0) {
                if ((requestFlags & currentFlag) != 0) {
                    fillExtra(currentFlag, extras);
                    requestFlags &= ~currentFlag;
                }
                currentFlag >>= 1;
            }
            sendBroadcast(extras);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Only flag 1 adds anything; every other bit leaves the bundle unchanged.
     */
    private void fillExtra(int flag, Bundle extras) {
        switch (flag) {
            case 1: { // clock type
                // The stored byte is used as an index into ClockType.values(). Out-of-range values
                // add no extras, not even the style-clock id.
                final int index = mRepository.loadByte("CLOCK_TYPE");
                if (index >= 0 && index < ClockType.values().length) {
                    ClockType clockType = ClockType.values()[index];
                    extras.putSerializable("CLOCK_TYPE", clockType);

                    final String key = makeKeyForStyleClock(mContextRef.get());
                    extras.putString("STYLE_CLOCK_SELECTED_ID",
                            mRepository.loadString(key));
                }
                break;
            }
        }
    }

    @Override
    public void onDataReceived(WingtipApp appType, byte[] data) {
        DataDecomposer decomposer = DataDecomposer.newWrappingDecomposer(data);

        // Unknown types fall through the switch and are ignored; no branch sends a reply.
        final byte type = decomposer.readByte();
        Logger.i(TAG, "onDataReceived : type is " + type);
        switch (type) {
            case 2: { // clock type
                // Values outside the ClockType range are dropped without a reply.
                byte value = decomposer.readByte();
                if (value >= 0 && value < ClockType.values().length) {
                    mRepository.saveByte("CLOCK_TYPE", value);
                }
                break;
            }
            case 8: { // set city name
                Context context = mContextRef.get();
                SecClockApp.startAddCityActivity(context, mHandler);
                break;
            }
            case 12: { // weather settings
                Context context = mContextRef.get();
                WakeLockUtil.wake(context, mHandler);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // Activity.
                WeatherDaemonConnector.startSettingActivity(context,  Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            }
            case 14: { // style clock set result
                int result = decomposer.readByte();
                Log.d(TAG, "STYLE_CLOCK_SET_RESULT : " + result);

                // A non-null id means the style clock took effect, so the type STYLE and that id
                // are committed together. A null id clears only the selection key and leaves
                // CLOCK_TYPE as it was.
                String clockId = mStyleClockManager.onResultReceived(result);
                if (clockId != null) {
                    Log.d(TAG, "STYLE_CLOCK_SET_RESULT id : " + clockId);
                    mRepository.edit()
                            .putInt("CLOCK_TYPE", ClockType.STYLE.asByteValue())
                            .putString(makeKeyForStyleClock(mContextRef.get()), clockId)
                            .commit();
                } else {
                    mRepository.remove(makeKeyForStyleClock(mContextRef.get()));
                }
                break;
            }
            case 17: { // style clock removed
                mRepository.remove(makeKeyForStyleClock(mContextRef.get()));
                break;
            }
        }
    }

    /**
     * The device address is part of the key, so each device keeps its own style-clock selection.
     */
    private static String makeKeyForStyleClock(Context context) {
        return "STYLE_CLOCK_SELECTED_ID_"
                + DeviceProperties.getSafeDeviceAddress(context);
    }

    private void sendBroadcast(Bundle extras) {
        Context context = mContextRef.get();
        Intent intent = new Intent("com.samsung.android.wms.service.HOMEDATA");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
