/*
 * Checks the band's actions on phone notifications. Each test has the phone show something through
 * NotificationRelayJobTest's helpers and reads the frame the band got for it. It then sends the
 * band's answer on that app's port with band() and checks what the phone did: an ended call, a
 * sent SMS, a broadcast to the mail, alarm or calendar app, a read SMS or a started activity. The
 * EndingTelecom shadow counts endCall. @Before resets the process, that counter and the last SMS,
 * so each test starts empty.
 */
package com.samsung.android.wms.service.notification;

import static com.samsung.android.wms.service.notification.NotificationRelayJobTest.ANNA;
import static com.samsung.android.wms.service.notification.NotificationRelayJobTest.connectedInPocket;
import static com.samsung.android.wms.service.notification.NotificationRelayJobTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EAlarmActionType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.ECallActionType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType_ALARM;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType_CALL;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.function.Predicate;

import org.json.JSONObject;

import stubs.MessagesAppStandIn;
import stubs.SmsProviderStandIn;
import stubs.WristbandStandIn;

/** The band's replies, sent on the port the app listens on, reach the phone's apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BandReplyJobTest.EndingTelecom.class)
public class BandReplyJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The platform's telecom service, which ends the ringing call (Robolectric's only answers false). */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        /**
         * Static, so it outlives a single test; phone() sets it back to 0.
         */
        static int sEnded;

        @Implementation
        @Override
        public boolean endCall() {
            // Counts each call and reports success, so a reject shows up as a count of 1.
            sEnded++;
            return true;
        }
    }

    @Before
    public void phone() {
        com.samsung.android.wms.AppHost.newProcess();
        // Platform setup shared with the relay test.
        NotificationRelayJobTest.platform(mApp);
        EndingTelecom.sEnded = 0;
        // Clears the text left by an earlier test, so textSent() sees only this test's SMS.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** The band sends these bytes on the app's port. */
    private static void band(WingtipApp app, Object... fields) {
        // Writes the fields in the order given, each at its own width: long, int or byte; any
        // other field must be an enum, written as its ordinal in one byte.
        DataComposer c = DataComposer.newVariableDataComposer();
        for (Object field : fields) {
            if (field instanceof Long) {
                c.writeLong((Long) field);
            } else if (field instanceof Integer) {
                c.writeInt((Integer) field);
            } else if (field instanceof Byte) {
                c.writeByte((Byte) field);
            } else {
                // A field of any other type fails this cast with ClassCastException.
                c.writeByte((byte) ((Enum<?>) field).ordinal());
            }
        }
        // The band sends on the port numbered by the WingtipApp's ordinal.
        WristbandStandIn.current().send(app.ordinal(), c.toByteArray());
    }

    private Intent broadcast(Predicate<Intent> which) {
        // A one-element array lets the polling lambda hand back the match.
        Intent[] found = new Intent[1];
        WristbandStandIn.idleUntil(() -> {
            // Scans every broadcast sent so far and keeps the first match, so tests clear the list
            // before looking for a second broadcast with the same action.
            for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
                if (which.test(intent)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 5000);
        // Fails if no match appeared within 5000.
        assertTrue("no such broadcast", found[0] != null);
        return found[0];
    }

    private static ShadowSmsManager.TextSmsParams textSent() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Waits up to 5000 for a sent SMS; the shadow keeps only the last one.
        WristbandStandIn.idleUntil(() -> sms.getLastSentTextMessageParams() != null, 5000);
        return sms.getLastSentTextMessageParams();
    }

    /** The band's notification id of a new SMS from Anna. */
    private static long smsOnTheBand() {
        NotificationRelayJobTest.sms(ANNA, "Call me");
        // The band's message frame starts with the notification id as a long, and the band's
        // answers must carry that id.
        return frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_MESSAGE).readLong();
    }

    private void ringing() {
        connectedInPocket();
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, ANNA);
        // The incoming-call frame must reach the band before the band rejects the call.
        frame(WingtipApp.CALL_APP, EDataType_CALL.DATA_TYPE_INCOMING_CALL.ordinal());
    }

    @Test
    public void rejectFromTheBandEndsTheRingingCall() {
        ringing();
        band(WingtipApp.CALL_APP, EDataType_CALL.DATA_TYPE_CALL_ACTION, ECallActionType.CALL_ACTION_TYPE_REJECT);
        assertTrue(WristbandStandIn.idleUntil(() -> EndingTelecom.sEnded == 1, 5000));
    }

    @Test
    public void rejectWithAMessageTextsTheCallerTheChosenReply() {
        ringing();
        // The trailing 0 is the index of the chosen reject message.
        band(WingtipApp.CALL_APP, EDataType_CALL.DATA_TYPE_CALL_ACTION, ECallActionType.CALL_ACTION_TYPE_REJECT_MESSAGE, 0);
        ShadowSmsManager.TextSmsParams sent = textSent();
        assertEquals(ANNA, sent.getDestinationAddress());
        assertEquals(RejectWithMessage.getInstance().getRejectWithMessage(0), sent.getText());
        assertTrue(sent.getText().length() > 0);
    }

    @Test
    public void quickReplyToAnSmsTextsItsSender() {
        connectedInPocket();
        long id = smsOnTheBand();
        // Byte 0 picks the first quick reply, and the id ties the reply to the SMS.
        band(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_QUICK_REPLY_ACTION, (byte) 0, id);
        ShadowSmsManager.TextSmsParams sent = textSent();
        assertEquals(ANNA, sent.getDestinationAddress());
        assertEquals(QuickReplyMessage.getInstance().getQuickMessage(0), sent.getText());
        assertTrue(sent.getText().length() > 0);
    }

    @Test
    public void quickReplyToAMailAsksTheMailAppToSendItWithTheMailsSubject() throws Exception {
        connectedInPocket();
        // The subject holds quotes, so it must survive JSON escaping into the title.
        NotificationRelayJobTest.mail(mApp, "Re: \"Q3\" plan");
        long id = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_EMAIL).readLong();
        band(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_QUICK_REPLY_ACTION, (byte) 0, id);
        Intent reply = broadcast(i -> "com.android.email.intent.action.REPLY_BACKGROUND".equals(i.getAction()));
        // The mail app's request carries a JSON string in the data extra, with the reply under
        // param.
        JSONObject param = new JSONObject(reply.getStringExtra("data")).getJSONObject("param");
        assertEquals("Re: \"Q3\" plan", param.getString("title"));
        assertEquals(QuickReplyMessage.getInstance().getQuickMessage(0), param.getString("msg"));
    }

    @Test
    public void readOnTheBandMarksTheSmsReadInTheMessagesApp() {
        MessagesAppStandIn.install(mApp);
        connectedInPocket();
        long id = smsOnTheBand();
        band(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_READ_ACTION, id);
        assertTrue(WristbandStandIn.idleUntil(() -> {
            try (Cursor unread = mApp.getContentResolver().query(SmsProviderStandIn.INBOX, null, "read = 0", null, null)) {
                return unread.getCount() == 0;
            }
        }, 5000));
    }

    @Test
    public void showOnPhoneOpensTheSmsConversation() {
        connectedInPocket();
        long id = smsOnTheBand();
        band(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_SHOW_ON_DEVICE_ACTION, id);
        Intent[] shown = new Intent[1];
        // The assignment inside the poll keeps the activity that was started.
        assertTrue(WristbandStandIn.idleUntil(() -> (shown[0] = shadowOf(mApp).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, shown[0].getAction());
        // Conversation 1 of the messages provider, opened in that package.
        assertEquals("content://mms-sms/conversations/1", shown[0].getDataString());
        assertEquals("com.android.mms", shown[0].getPackage());
    }

    @Test
    public void dismissAndSnoozeOnTheBandStopTheRingingAlarm() {
        connectedInPocket();
        NotificationRelayJobTest.alarm(mApp);
        frame(WingtipApp.ALARM_APP, EDataType_ALARM.DATA_TYPE_ALARM.ordinal());
        band(WingtipApp.ALARM_APP, EDataType_ALARM.DATA_TYPE_ALARM_ACTION, EAlarmActionType.ALARM_ACTION_TYPE_SNOOZE);
        // The default is true, so only an explicit false passes: snooze stops the alarm without
        // dismissing it.
        assertEquals(false, broadcast(i -> i.getAction().endsWith("alarm.ALARM_STOP")).getBooleanExtra("bDismiss", true));
        // Cleared, or the next lookup would find the snooze broadcast again.
        shadowOf(mApp).clearBroadcastIntents();
        band(WingtipApp.ALARM_APP, EDataType_ALARM.DATA_TYPE_ALARM_ACTION, EAlarmActionType.ALARM_ACTION_TYPE_DISMISS);
        // The default is false, so dismiss must send true.
        assertEquals(true, broadcast(i -> i.getAction().endsWith("alarm.ALARM_STOP")).getBooleanExtra("bDismiss", false));
    }

    @Test
    public void snoozeAndDismissOnTheBandAnswerTheCalendarsAlert() {
        // Calendar notifications reach the band only once this type is enabled.
        connectedInPocket().setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_SPLANNER.name(), true);
        long event = NotificationRelayJobTest.calendarAlert(mApp);
        // The calendar frame starts with the band's id for the alert, which both actions send
        // back.
        long id = frame(WingtipApp.SPLANNER_APP, EDataType_ALARM.DATA_TYPE_SPLANNER.ordinal()).readLong();
        band(WingtipApp.SPLANNER_APP, EDataType_ALARM.DATA_TYPE_SPLANNER_ACTION, EAlarmActionType.ALARM_ACTION_TYPE_SNOOZE, id);
        Intent snooze = broadcast(i -> "com.android.calendar.DISMISS_SNOOZE".equals(i.getAction()));
        assertEquals(event, snooze.getLongExtra("eventid", 0));
        // The event id, notification id 5 and the event times come from the alert that
        // calendarAlert set up.
        assertEquals(5, snooze.getIntExtra("notificationid", 0));
        assertEquals(false, snooze.getBooleanExtra("bDismiss", true));
        assertEquals(1700003600000L, snooze.getLongExtra("eventstart", 0));
        assertEquals(1700007200000L, snooze.getLongExtra("eventend", 0));
        shadowOf(mApp).clearBroadcastIntents();
        band(WingtipApp.SPLANNER_APP, EDataType_ALARM.DATA_TYPE_SPLANNER_ACTION, EAlarmActionType.ALARM_ACTION_TYPE_DISMISS, id);
        assertEquals(true, broadcast(i -> "com.android.calendar.DISMISS_SNOOZE".equals(i.getAction())).getBooleanExtra("bDismiss", false));
    }
}
