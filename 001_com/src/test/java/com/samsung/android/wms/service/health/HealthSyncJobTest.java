package com.samsung.android.wms.service.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SCoaching;
import com.samsung.android.sdk.health.sensor.SGoal;
import com.samsung.android.sdk.health.sensor.SHeartRateMonitor;
import com.samsung.android.sdk.health.sensor.SPedometer;
import com.samsung.android.sdk.health.sensor.SProfile;
import com.samsung.android.sdk.health.sensor.SSleep;
import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.service.health.structure.DashboardUserProfile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.HealthAppStandIn;
import stubs.WristbandStandIn;

/** The health app's sync request, the band's records to the health app, its profile and goals back. */
@RunWith(RobolectricTestRunner.class)
public class HealthSyncJobTest {
    /**
     * Action prefix of the full health app; package-visible so ExerciseGpsJobTest can reuse it.
     */
    static final String SHEALTH = "com.samsung.android.shealth.";
    /**
     * Action prefix of the lite health app, whose dashboard sync uses its own actions and extras.
     */
    private static final String LITE = "com.samsung.android.litehealth.";
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** A Samsung phone (the health relay runs only there) whose activation was done earlier. */
    @Before
    public void samsungPhone() {
        AppHost.newProcess();
        ShadowBuild.setManufacturer("samsung");
        // commit() writes the flag synchronously, so it is in place before any test connects.
        mApp.getSharedPreferences("WM_ISSERVER_CONNECTED", 0).edit().putBoolean("is_server_connected", true).commit();
    }

    static Bundle startTime() {
        Bundle extras = new Bundle();
        extras.putLong("EXTRA_START_TIME", 0L);
        return extras;
    }

    static Intent await(HealthAppStandIn health, String action, int count) {
        // Waits up to 10000 for at least count broadcasts of that action; the action name is the
        // failure message.
        assertTrue(action, WristbandStandIn.idleUntil(() -> health.received(action).size() >= count, 10000));
        // Returns the count-th broadcast, at index count - 1, so a count of 1 gives the first.
        return health.received(action).get(count - 1);
    }

    @Test
    public void theBandsRecordsReachTheHealthAppAsItsParcelables() {
        HealthAppStandIn health = HealthAppStandIn.installed(mApp);
        AppHost.connected(mApp);
        health.send(SHEALTH + "ACTION_REQUEST_SYNC", startTime());

        Intent data = await(health, "ACTION_DATA_SEND", 1);
        // The data goes to the health app's package only.
        assertEquals(HealthAppStandIn.APP, data.getPackage());
        Parcelable[] steps = data.getParcelableArrayExtra("EXTRA_PEDOMETER");
        // Two pedometer records, the second holding the band's STEPS total.
        assertEquals(2, steps.length);
        assertEquals(WristbandStandIn.STEPS, ((SPedometer) steps[1]).totalStep);
        assertEquals(WristbandStandIn.HEART_RATE, ((SHeartRateMonitor) data.getParcelableArrayExtra("EXTRA_HEART_MONITOR")[0]).heartRate);
        assertEquals(6000, data.<SGoal>getParcelableExtra("EXTRA_PEDOMETER_GOAL").goal);
        assertEquals(40000L, data.<SCoaching>getParcelableExtra("EXTRA_COACHING_VAR").maxMET);
        // Both sleep periods with their samples, the first (from sample 0) included.
        Parcelable[] sleep = data.getParcelableArrayExtra("EXTRA_SLEEP");
        assertEquals(2, sleep.length);
        assertArrayEquals(new int[] {1, 2, 1}, ((SSleep) sleep[0]).status);
        assertArrayEquals(new int[] {2, 2}, ((SSleep) sleep[1]).status);
        // 600000 ms is ten minutes between the first two samples of the first period.
        assertEquals(600000L, ((SSleep) sleep[0]).time[1] - ((SSleep) sleep[0]).time[0]);
    }

    @Test
    public void theHealthAppsProfileAndGoalReachTheBandAndTheBandEndsTheSync() {
        HealthAppStandIn health = HealthAppStandIn.installed(mApp);
        SProfile profile = new SProfile();
        profile.time = 1700000000000L;
        profile.age = 35;
        profile.height = 175f;
        profile.weight = 70f;
        profile.birthday = 500000000000L;
        SGoal goal = new SGoal();
        goal.time = 1700000000000L;
        goal.goal = 8000;
        health.coachingResponse = new Bundle();
        health.coachingResponse.putParcelable("EXTRA_USER_PROFILE", profile);
        health.coachingResponse.putParcelable("EXTRA_PEDOMETER_GOAL", goal);
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        health.send(SHEALTH + "ACTION_REQUEST_SYNC", startTime());

        // WM_SYNC's isSync turns true once the band ends the sync; only then is its payload
        // checked.
        assertTrue(WristbandStandIn.idleUntil(() -> mApp.getSharedPreferences("WM_SYNC", 0).getBoolean("isSync", false), 10000));
        // The first payload on port 2 whose first byte is 2 is the one carrying the goal and
        // profile.
        byte[] frame = band.received(2).stream().filter(p -> p[0] == 2).findFirst().get();
        DataDecomposer d = DataDecomposer.newWrappingDecomposer(frame);
        // Skips the six leading bytes before the records.
        d.readBytes(1 + 4 + 1);
        assertEquals(1, d.readInt()); // the pedometer goal
        // Times go to the band in seconds: 1700000000000 ms / 1000 = 1700000000.
        assertEquals(1700000000, d.readInt());
        assertEquals(8000, d.readInt());
        assertEquals(0, d.readInt()); // the profile
        assertEquals(1700000000, d.readInt());
        assertEquals(35, d.readInt());
        assertEquals(175f, d.readFloat(), 0f);
        assertEquals(70f, d.readFloat(), 0f);
        // Skips the five ints between weight and birthday.
        d.readBytes(5 * 4);
        // A birthday of 500000000000 ms is sent as 500000000 s.
        assertEquals(500000000, d.readInt());
        // Position equal to limit means no bytes follow the birthday.
        assertEquals(d.getLimit(), d.getPosition());
    }

    @Test
    public void theLiteAppsDashboardGetsTheBandsSummaryAndItsProfileReachesTheBand() {
        HealthAppStandIn lite = HealthAppStandIn.liteInstalled(mApp);
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        lite.send(LITE + "DASHBOARD_ACTION_REQUEST_SYNC", startTime());

        Intent data = await(lite, "DASHBOARD_ACTION_DATA_SEND", 1);
        assertEquals(HealthAppStandIn.LITE, data.getPackage());
        Parcel steps = Parcel.obtain();
        // The lite step record is read by writing it to a Parcel and reading its fields back in
        // order: a leading long, then the step count.
        data.getParcelableArrayExtra("EXTRA_LITE_PEDORESULT")[0].writeToParcel(steps, 0);
        // Rewinds the Parcel so the reads start at the first field.
        steps.setDataPosition(0);
        steps.readLong();
        assertEquals(WristbandStandIn.STEPS, steps.readInt());
        assertEquals(1, data.getParcelableArrayExtra("EXTRA_LITE_HRMRESULT").length);

        Bundle response = new Bundle();
        // Same time, age, height and weight as the full app's profile.
        response.putParcelable("EXTRA_LITE_USERPROFILE", new DashboardUserProfile(1700000000000L, 35, 175f, 70f, 0, 0, 0, 1, 0L, 0));
        lite.send(LITE + "DASHBOARD_ACTION_USER_RESPONSE", response);
        // The lite profile reaches the band on port 2 in a payload whose first byte is 24.
        assertTrue(WristbandStandIn.idleUntil(() -> band.received(2).stream().anyMatch(p -> p[0] == 24), 5000));
        DataDecomposer profile = DataDecomposer.newWrappingDecomposer(band.received(2).stream().filter(p -> p[0] == 24).findFirst().get());
        // Skips ten leading bytes; the time in seconds and the age follow.
        profile.readBytes(1 + 4 + 1 + 4);
        assertEquals(1700000000, profile.readInt());
        assertEquals(35, profile.readInt());
    }

    @Test
    public void aSyncRequestWhileTheBandIsAwayIsAnsweredWithSyncError() {
        HealthAppStandIn health = HealthAppStandIn.installed(mApp);
        IServiceInterface service = AppHost.connected(mApp);
        // Disconnects and waits, so the request arrives while the band is away.
        service.disconnectWingtip();
        assertTrue(WristbandStandIn.idleUntil(() -> !service.isConnected(), 5000));
        health.send(SHEALTH + "ACTION_REQUEST_SYNC", startTime());

        Intent error = await(health, "SYNC_ERROR", 1);
        assertEquals(HealthAppStandIn.APP, error.getPackage());
        // Error code 3 with action DEVICE_DISCONNECTED goes to the app's package, and no data is
        // sent.
        assertEquals(3, error.getIntExtra("EXTRA_ERROR_CODE", -1));
        assertEquals("DEVICE_DISCONNECTED", error.getStringExtra("EXTRA_ACTION_NAME"));
        assertTrue(health.received("ACTION_DATA_SEND").isEmpty());
    }

    /** A record whose layout the phone does not know (GPS info has none) cannot be read past. */
    @Test
    public void syncDataWithARecordTypeThePhoneCannotReadIsRejectedWhole() {
        HealthAppStandIn health = HealthAppStandIn.installed(mApp);
        AppHost.connected(mApp);
        WristbandStandIn.current().extraRecordType = WingtipHealthMessage.HealthDataType.DATA_TYPE_GPS_INFO.ordinal();
        List<String> errors = new ArrayList<>();
        // Collects the DATA_RECEIVING_ERROR broadcasts the service sends.
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getAction());
            }
        }, new IntentFilter("com.samsung.android.wms.app.DATA_RECEIVING_ERROR"));
        health.send(SHEALTH + "ACTION_REQUEST_SYNC", startTime());

        assertTrue(WristbandStandIn.idleUntil(() -> !errors.isEmpty(), 10000));
        // The error came and no data was sent at all, not even the records before the unreadable
        // one.
        assertTrue(health.received("ACTION_DATA_SEND").isEmpty());
    }
}
