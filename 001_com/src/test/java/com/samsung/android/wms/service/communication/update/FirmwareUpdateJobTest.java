package com.samsung.android.wms.service.communication.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.Manifest;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.WristbandStandIn;

/** The installer's firmware broadcast on the main screen, the update popup, the transfer to the band. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateJobTest {
    /**
     * Progress and cancel actions the update job broadcasts; the tests only count how many of each
     * were sent.
     */
    private static final String STATE = "com.samsung.android.wms.service.DOWNLOADING_STATE";
    private static final String CANCELED = "com.samsung.android.wms.service.DOWNLOADING_CANCELED";
    /** The two images of assets/firmware/WB01AA.tar, boot.bin and firmware.bin. */
    private static final int IMAGE_BYTES = 608 + 1035;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();

    /** The band linked, the main screen up; the installer's broadcast brings the offer with its note. */
    private Dialog offer() throws Exception {
        // The popup can only appear over the main screen, so the launch is awaited before the
        // broadcast is sent.
        mHost.launch();
        mHost.await(ContentsActivity.class);
        shadowOf(mApp).grantPermissions(Manifest.permission.CONNECT_ACCESS); // as the installer holds it
        mApp.sendBroadcast(new Intent("gear_fit_firmware_upgrade_start")
                .putExtra("deviceVersion", "WB01A9").putExtra("releaseNote", "Step counter fixes"));
        mHost.await(PopupActivity.class);
        // The host's description of the screen must carry the release note in brackets; passing
        // describe() as the message prints the whole screen if it does not.
        assertTrue(mHost.describe(), mHost.describe().contains("[Step counter fixes]"));
        return mHost.dialog();
    }

    /**
     * Scans every broadcast sent since the test began, in send order, and keeps those with the
     * given action; an empty list means none went out.
     */
    private List<Intent> broadcasts(String action) {
        return shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void installStreamsTheFirmwareImagesToTheBandWithProgressUntilTheBandReboots() throws Exception {
        WristbandStandIn band = AppHost.pairedEarlier(mApp);
        offer().findViewById(R.id.text_ok).performClick();
        // Waits up to 20000 for the band to hold exactly 608 + 1035 = 1643 bytes, both images; a
        // partial or repeated transfer never equals this, and the wait times out.
        assertTrue(WristbandStandIn.idleUntil(() -> band.firmwareBytes() == IMAGE_BYTES, 20000));
        // Once the transfer is done the popup closes and the host settles back on the main screen.
        assertEquals(ContentsActivity.class, mHost.settle().getClass());
        assertTrue(mHost.started.contains("PopupActivity"));
        // At least one progress broadcast and no cancel broadcast show that the transfer ran to
        // its end.
        assertFalse(broadcasts(STATE).isEmpty());
        assertTrue(broadcasts(CANCELED).isEmpty());
    }

    @Test
    public void aDownloadErrorClosesThePopupWithItsProgressNotification() throws Exception {
        AppHost.pairedEarlier(mApp);
        offer().findViewById(R.id.text_ok).performClick();
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        // Notification id 1 is the download's progress notification; it must exist before the
        // error is sent, or its removal would prove nothing.
        assertTrue(WristbandStandIn.idleUntil(() -> shadowOf(notifications).getNotification(1) != null, 20000));
        mApp.sendBroadcast(new Intent("com.samsung.android.wms.service.DOWNLOADING_ERROR"));
        // Runs the main looper for 5 seconds so the error receiver can cancel the notification.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void aBandBelowThirtyPercentGetsTheLowBatteryNoticeWhoseOkCancelsTheUpdate() throws Exception {
        WristbandStandIn band = AppHost.pairedEarlier(mApp);
        // 20 percent is below the 30 percent the update needs, so OK in the offer leads to the low
        // battery notice instead of a transfer.
        band.setBattery(20);
        offer().findViewById(R.id.text_ok).performClick();
        mHost.settle();
        assertTrue(mHost.describe(), mHost.describe().contains(mApp.getString(R.string.paired_low_battery)));
        // The notice's OK ends the update with exactly one cancel broadcast, and nothing arrives
        // on the band's port 77.
        mHost.dialog().findViewById(R.id.text_ok).performClick();
        assertEquals(ContentsActivity.class, mHost.settle().getClass());
        assertEquals(1, broadcasts(CANCELED).size());
        assertTrue(band.received(77).isEmpty());
    }

    @Test
    public void exitCancelsTheUpdateAndNoFirmwareGoesToTheBand() throws Exception {
        WristbandStandIn band = AppHost.pairedEarlier(mApp);
        // Cancel in the offer declines before any transfer starts, so the firmware byte count
        // stays at 0.
        offer().findViewById(R.id.text_cancel).performClick();
        assertEquals(ContentsActivity.class, mHost.settle().getClass());
        assertEquals(1, broadcasts(CANCELED).size());
        assertTrue(band.received(77).isEmpty());
        assertEquals(0, band.firmwareBytes());
    }
}
