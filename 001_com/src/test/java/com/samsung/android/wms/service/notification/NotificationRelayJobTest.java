package com.samsung.android.wms.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EDataType;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.List;

import stubs.SmsProviderStandIn;
import stubs.WristbandStandIn;

/** S5: each source's news reaches the band stand-in as the protocol the code builds. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRelayJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        AppHost.newProcess();
        Robolectric.setupContentProvider(SmsProviderStandIn.class, SmsProviderStandIn.AUTHORITY);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
    }

    /** The band connected and the phone's screen off (in a pocket): news goes to the band. */
    void connectedInPocket() {
        AppHost.connected(mApp);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        WristbandStandIn.idleUntil(() -> false, 100);
    }

    /** The first payload of this type the band got on this port, read past its type byte. */
    static DataDecomposer frame(WingtipApp app, EDataType type) {
        WristbandStandIn band = WristbandStandIn.current();
        byte[][] found = new byte[1][];
        WristbandStandIn.idleUntil(() -> {
            for (byte[] payload : band.received(app.ordinal())) {
                if (payload.length > 0 && payload[0] == type.ordinal()) {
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

    @Test
    public void aNewUnreadSmsReachesTheBandWithSenderTextAndTime() {
        connectedInPocket();
        ContentValues sms = new ContentValues();
        sms.put("address", "+4915112345");
        sms.put("body", "Running late");
        sms.put("date", 1700000000000L);
        mApp.getContentResolver().insert(SmsProviderStandIn.INBOX, sms);

        DataDecomposer d = frame(WingtipApp.NOTIFICATION, EDataType.DATA_TYPE_MESSAGE);
        assertEquals(1 * 100 + NotificationDataBase.NotiID.NOTI_SMS_ID.ordinal(), d.readLong());
        assertEquals(0, d.readByte());
        assertEquals("+4915112345", byteString(d));
        assertEquals("+4915112345", byteString(d));
        byteString(d);
        assertEquals("Running late", shortString(d));
        assertEquals(1700000000000L, d.readLong());
    }
}
