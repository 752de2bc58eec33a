package com.samsung.android.wms.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Process;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EAlarmActionType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType_ALARM;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType_CALL;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EWeatherType;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.service.notification.NS.WingtipNotificationListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.AlarmProviderStandIn;
import stubs.CalendarProviderStandIn;
import stubs.CallLogStandIn;
import stubs.ChatAppStandIn;
import stubs.ContactsStandIn;
import stubs.EmailProviderStandIn;
import stubs.SmsProviderStandIn;
import stubs.WeatherDaemonStandIn;
import stubs.WristbandStandIn;

/** Each source's news reaches the band stand-in as the protocol the code builds. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRelayJobTest {
    static final String ANNA = "+4930123456";
    static final String CHAT = "org.example.chat";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        AppHost.newProcess();
        platform(mApp);
    }

    /** The platform's and other apps' providers, as the phone has them; messages go to com.android.mms. */
    static void platform(Application app) {
        Robolectric.setupContentProvider(SmsProviderStandIn.class, SmsProviderStandIn.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLogStandIn.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsStandIn.AUTHORITY);
        Robolectric.setupContentProvider(EmailProviderStandIn.class, EmailProviderStandIn.AUTHORITY);
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
        Robolectric.setupContentProvider(AlarmProviderStandIn.class, AlarmProviderStandIn.AUTHORITY);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        ContentValues anna = new ContentValues();
        anna.put("display_name", "Anna");
        anna.put("number", ANNA);
        app.getContentResolver().insert(ContactsStandIn.CONTACTS, anna);
    }

    /** The band connected and the phone's screen off (in a pocket): news goes to the band. */
    static IServiceInterface connectedInPocket() {
        Application app = RuntimeEnvironment.getApplication();
        IServiceInterface service = AppHost.connected(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        WristbandStandIn.idleUntil(() -> false, 300, 100); // the adapters' first scans pass
        return service;
    }

    /** The first payload of this type the band got on this port, read past its type byte. */
    static DataDecomposer frame(WingtipApp app, EDataType type) {
        return frame(app, type.ordinal());
    }

    static DataDecomposer frame(WingtipApp app, int type) {
        WristbandStandIn band = WristbandStandIn.current();
        byte[][] found = new byte[1][];
        WristbandStandIn.idleUntil(() -> {
            for (byte[] payload : band.received(app.ordinal())) {
                if (payload.length > 0 && payload[0] == type) {
                    found[0] = payload;
                    return true;
                }
            }
            return false;
        }, 10000);
        assertTrue("no " + type + " on " + app, found[0] != null);
        DataDecomposer d = DataDecomposer.newDataDecomposer(found[0]);
        d.readByte();
        return d;
    }

    static String byteString(DataDecomposer d) {
        return d.readString(d.readByte() & 0xFF);
    }

    static String shortString(DataDecomposer d) {
        return d.readString(d.readShort());
    }

    /** A text message the phone receives into its inbox, unread. */
    static void sms(String address, String body) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", 1700000000000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SmsProviderStandIn.INBOX, sms);
    }

    @Test
    public void aNewUnreadSmsReachesTheBandWithSenderTextAndTime() {
        connectedInPocket();
        sms("+4915112345", "Running late");

        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_MESSAGE);
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal(), d.readLong());
        assertEquals(0, d.readByte());
        assertEquals("+4915112345", byteString(d)); // no contact: the number stands for the name
        assertEquals("+4915112345", byteString(d));
        byteString(d);
        assertEquals("Running late", shortString(d));
        assertEquals(1700000000000L, d.readLong());
    }

    @Test
    public void anIncomingCallRingsOnTheBandThenEndsAsAMissedCall() {
        connectedInPocket();
        ShadowTelephonyManager phone = shadowOf(mApp.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, ANNA);
        DataDecomposer d = frame(WingtipApp.CALL_APP, EDataType_CALL.DATA_TYPE_INCOMING_CALL.ordinal());
        d.readLong();
        assertEquals(0, d.readByte()); // a voice call
        assertEquals("Anna", byteString(d));
        assertEquals(ANNA, byteString(d));

        ContentValues missed = new ContentValues();
        missed.put("number", ANNA);
        missed.put("type", CallLog.Calls.MISSED_TYPE);
        missed.put("date", 1700000000000L);
        mApp.getContentResolver().insert(CallLog.Calls.CONTENT_URI, missed);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Robolectric hands the listeners a null number outside ringing; the platform an empty one.
        Iterable<PhoneStateListener> listeners = ReflectionHelpers.callInstanceMethod(phone, "getListenersForFlags",
                ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        for (PhoneStateListener listener : listeners) {
            listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        }
        frame(WingtipApp.CALL_APP, EDataType_CALL.DATA_TYPE_CALL_ENDED.ordinal());
        d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_MISSED_CALL);
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_MISSEDCALL_ID.ordinal(), d.readLong());
        assertEquals("Anna", byteString(d));
        assertEquals(ANNA, byteString(d));
        assertEquals(1700000000000L, d.readLong());
    }

    /** Another app's notification as the system hands it to the listener (an app that sets its content view). */
    static void post(String pkg, int id, String title, String text, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        Notification.Builder builder = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setTicker(title);
        Notification notification = builder.build();
        notification.contentView = builder.createContentView();
        notification.flags |= flags;
        Robolectric.buildService(WingtipNotificationListenerService.class).create().get().onNotificationPosted(
                new StatusBarNotification(pkg, pkg, id, null, 10123, 0, notification, Process.myUserHandle(), null, 1700000000000L));
    }

    @Test
    public void anotherAppsNotificationReachesTheBandThroughTheListener() {
        connectedInPocket().setNotificationEnabledOtherApps(CHAT, true);
        post(CHAT, 7, "Lee", "Lunch?", 0);
        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_GENERAL);
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_NS_ID.ordinal(), d.readLong());
        d.readBoolean();
        assertEquals(CHAT, byteString(d));
        byteString(d); // the app's name
        assertEquals("Lee", byteString(d));
        byteString(d);
        byteString(d);
        assertEquals("Lunch?", shortString(d).trim());
        assertEquals(1700000000000L, d.readLong());
    }

    /** A mail the e-mail app delivers to its provider and announces, as it does. */
    static void mail(Application app, String subject) {
        ContentValues row = new ContentValues();
        row.put("protocol", "imap");
        app.getContentResolver().insert(EmailProviderStandIn.uri("hostauth"), row);
        row = new ContentValues();
        row.put("hostAuthKeyRecv", 1);
        row.put("emailAddress", "me@example.org");
        app.getContentResolver().insert(EmailProviderStandIn.uri("account"), row);
        row = new ContentValues();
        row.put("displayName", "Bob");
        row.put("fromList", "bob@example.org\u0002Bob");
        row.put("subject", subject);
        row.put("snippet", "Agenda attached");
        row.put("accountKey", 1);
        row.put("timeStamp", 1700000000000L);
        int id = (int) ContentUris.parseId(app.getContentResolver().insert(EmailProviderStandIn.uri("message"), row));
        app.sendBroadcast(new Intent("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM")
                .putExtra("NOTIFICATION_PACKAGE_NAME", "com.android.email").putExtra("NOTIFICATION_ITEM_ID", new int[] {id}));
    }

    @Test
    public void aNewMailReachesTheBandWithSenderSubjectAndSnippet() {
        connectedInPocket();
        mail(mApp, "Meeting");
        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_EMAIL);
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_EMAIL_ID.ordinal(), d.readLong());
        assertEquals(0, d.readInt()); // attachments
        d.readBoolean();
        assertEquals(false, d.readBoolean()); // no image
        assertEquals("Bob", byteString(d));
        assertEquals("bob@example.org", byteString(d));
        assertEquals("Meeting", byteString(d));
        assertEquals("Agenda attached", shortString(d));
        assertEquals(1700000000000L, d.readLong());
    }

    /** The calendar app's alert for an event it holds, as it broadcasts it; returns the event id. */
    static long calendarAlert(Application app) {
        ContentValues event = new ContentValues();
        event.put("title", "Dentist");
        event.put("dtstart", 1700003600000L);
        event.put("dtend", 1700007200000L);
        long id = ContentUris.parseId(app.getContentResolver().insert(CalendarProviderStandIn.EVENTS, event));
        app.sendBroadcast(new Intent("com.android.calendar.SEND_ALERTINFO_ACTION")
                .putExtra("eventid", id).putExtra("notificationid", 5).putExtra("isEventAlert", true));
        return id;
    }

    /** The clock app's alarm going off, as it broadcasts it; returns the alarm id. */
    static int alarm(Application app) {
        ContentValues alarm = new ContentValues();
        alarm.put("alarmtime", 730);
        alarm.put("name", "Wake up");
        int id = (int) ContentUris.parseId(app.getContentResolver().insert(AlarmProviderStandIn.ALARMS, alarm));
        app.sendBroadcast(new Intent("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT")
                .putExtra("alertAlarmID", id));
        return id;
    }

    @Test
    public void aCalendarAlertReachesTheBandWithTheEventsTitleAndStart() {
        connectedInPocket().setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_SPLANNER.name(), true);
        calendarAlert(mApp);
        DataDecomposer d = frame(WingtipApp.SPLANNER_APP, EDataType_ALARM.DATA_TYPE_SPLANNER.ordinal());
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_SPLANNER_ID.ordinal(), d.readLong());
        assertEquals("Dentist", byteString(d));
        assertEquals(1700003600000L, d.readLong());
    }

    @Test
    public void anAlarmGoingOffReachesTheBandWithItsNameAndTime() {
        connectedInPocket();
        int id = alarm(mApp);
        DataDecomposer d = frame(WingtipApp.ALARM_APP, EDataType_ALARM.DATA_TYPE_ALARM.ordinal());
        assertEquals(id, d.readLong());
        assertEquals("Wake up", byteString(d));
        assertEquals(730, d.readInt());
        assertEquals(EAlarmActionType.ALARM_ACTION_TYPE_DISMISS.ordinal(), d.readInt());
    }

    @Test
    public void aChatMessageReachesTheBandThroughTheChatAppsPush() {
        ChatAppStandIn.install(mApp, 300000000);
        connectedInPocket().setNotificationEnabledOtherApps(ChatAppStandIn.PACKAGE, true);
        ChatAppStandIn.receive(mApp, "inbox-4", "lee@chat", "Lee", "On my way", "Climbing", 1700000000000L);
        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_CHATON);
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_CHATON_ID.ordinal(), d.readLong());
        assertEquals("Lee", byteString(d));
        assertEquals("On my way", shortString(d));
        assertEquals("Climbing", byteString(d));
        assertEquals(1700000000000L, d.readLong());
    }

    @Test
    public void aWeatherWidgetsAlertReachesTheBandWithTheClocksCityAndWeather() {
        WeatherDaemonStandIn daemon = WeatherDaemonStandIn.install(mApp, true);
        connectedInPocket().setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_WEATHER.name(), true);
        daemon.setCurrentWeather("Seoul", 23.5, 26, 18, 7); // cloudy
        frame(WingtipApp.HOME, 9); // the weather clock has its data
        mApp.sendBroadcast(new Intent("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM")
                .putExtra("NOTIFICATION_PACKAGE_NAME", "com.sec.android.widgetapp.ap.hero.accuweather"));
        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_WEATHER);
        d.readLong();
        assertEquals("Seoul", byteString(d));
        assertEquals(EWeatherType.WEATHER_TYPE_MOSTLY_CLOUDY.ordinal(), d.readInt());
    }

    @Test
    public void whileTheBandIsAwayNewsQueuesAndIsSentWhenItIsBack() {
        connectedInPocket();
        WristbandStandIn band = WristbandStandIn.current();
        band.setInRange(false);
        assertTrue(WristbandStandIn.idleUntil(() -> !NotificationController.getInstance().isConnected(), 10000));
        sms("+4915112345", "Running late");
        WristbandStandIn.idleUntil(() -> false, 1500);
        assertEquals(1, NotificationSyncDBManager.getInstance(mApp).getWAITTOSENDCursor().getCount());

        band.setInRange(true);
        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_MESSAGE);
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal(), d.readLong());
        d.readByte();
        byteString(d);
        byteString(d);
        byteString(d);
        assertEquals("Running late", shortString(d));
        assertEquals(0, NotificationSyncDBManager.getInstance(mApp).getWAITTOSENDCursor().getCount());
    }

    @Test
    public void aMailQueuedWhileTheBandIsAwayReachesItWithTheMailsOwnTime() {
        connectedInPocket();
        WristbandStandIn band = WristbandStandIn.current();
        band.setInRange(false);
        assertTrue(WristbandStandIn.idleUntil(() -> !NotificationController.getInstance().isConnected(), 10000));
        mail(mApp, "Meeting"); // received at 1700000000000L, long before now
        WristbandStandIn.idleUntil(() -> false, 1500);
        assertEquals(1, NotificationSyncDBManager.getInstance(mApp).getWAITTOSENDCursor().getCount());

        band.setInRange(true);
        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_EMAIL);
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_EMAIL_ID.ordinal(), d.readLong());
        d.readInt();
        d.readBoolean();
        d.readBoolean();
        byteString(d);
        byteString(d);
        assertEquals("Meeting", byteString(d));
        assertEquals("Agenda attached", shortString(d));
        assertEquals(1700000000000L, d.readLong());
    }

    @Test
    public void theListenerSkipsOngoingNotificationsAndTheSettingsAnAppSwitchedOff() {
        connectedInPocket().setNotificationEnabledOtherApps(CHAT, true);
        post(CHAT, 1, "Upload", "50 %", Notification.FLAG_ONGOING_EVENT);
        post("org.example.off", 2, "Sale", "Shoes", 0);
        post(CHAT, 3, "Lee", "Second", 0);
        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_GENERAL);
        d.readLong();
        d.readBoolean();
        assertEquals(CHAT, byteString(d));
        byteString(d);
        assertEquals("Lee", byteString(d));
        WristbandStandIn.idleUntil(() -> false, 500);
        int general = 0;
        for (byte[] payload : WristbandStandIn.current().received(WingtipApp.NOTIFICATION.ordinal())) {
            general += payload[0] == EDataType.DATA_TYPE_GENERAL.ordinal() ? 1 : 0;
        }
        assertEquals(1, general);
    }

    @Test
    public void aContactSavedLaterRenamesTheSendersNumberOnTheBandOnce() {
        connectedInPocket();
        sms("+4915112345", "Running late");
        frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_MESSAGE);
        ContentValues ben = new ContentValues();
        ben.put("display_name", "Ben");
        ben.put("number", "+4915112345");
        mApp.getContentResolver().insert(ContactsStandIn.CONTACTS, ben);
        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_CALLER_INFO);
        assertEquals(100 + NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal(), d.readLong());
        assertEquals("Ben", byteString(d));

        ben.put("display_name", "Carla");
        ben.put("number", "+4917000000");
        mApp.getContentResolver().insert(ContactsStandIn.CONTACTS, ben);
        WristbandStandIn.idleUntil(() -> false, 1000);
        int renames = 0;
        for (byte[] payload : WristbandStandIn.current().received(WingtipApp.NOTIFICATION.ordinal())) {
            renames += payload[0] == EDataType.DATA_TYPE_CALLER_INFO.ordinal() ? 1 : 0;
        }
        assertEquals(1, renames);
    }
}
