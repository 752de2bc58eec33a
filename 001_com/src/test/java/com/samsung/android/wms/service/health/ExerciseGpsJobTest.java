package com.samsung.android.wms.service.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import com.samsung.android.sdk.health.sensor.SExercise;
import com.samsung.android.sdk.health.sensor.SLocation;
import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.location.monitor.AltitudeTask;
import com.samsung.location.monitor.LocationMonitor;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AltitudeServer;
import stubs.HealthAppStandIn;
import stubs.WristbandStandIn;

/** Exercise with GPS: the band's exercise tracked by the phone's GPS, the track out with the result. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseGpsJobTest {
    /**
     * Message numbers the band receives on the health port; each payload begins with one of them.
     */
    private static final int GPS_DATA = 13;
    private static final int GPS_GPSON = 16;
    private static final int GPS_GPSOFF = 17;
    private static final int GPS_RESULT = 22;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final LocationManager mLocations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void samsungPhoneWithGps() {
        // Reuses the other test's setup: a fresh process, the manufacturer and an activation
        // already marked done.
        new HealthSyncJobTest().samsungPhone();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mLocations).setLocationEnabled(true);
        shadowOf(mLocations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        battery(80);
    }

    private void battery(int level) {
        // Sent sticky, so a receiver registered later still gets the last level; with a scale of
        // 100 the level is the percentage.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The payloads the band took on the health port whose message number (an int) is this. */
    private static List<byte[]> received(WristbandStandIn band, int message) {
        // Compares only the first two of the four bytes, which matches a number under 128 written
        // low byte first; byte is signed, so numbers from 128 up would never match, and payloads
        // under 4 bytes are skipped.
        return band.received(2).stream().filter(p -> p.length >= 4 && p[0] == message && p[1] == 0).collect(Collectors.toList());
    }

    private static Location fix(int i) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Each point lies 0.0001 degrees further north, so six points span 0.0005 degrees, about
        // 55 m; that is why the result's distance must exceed 20.
        fix.setLatitude(37.5 + i * 0.0001);
        fix.setLongitude(127.0);
        fix.setAltitude(30);
        fix.setSpeed(5f);
        fix.setAccuracy(5f);
        return fix;
    }

    @Test
    public void theBandsCyclingIsTrackedAndTheTrackGoesOutWithTheExerciseResult() {
        HealthAppStandIn health = HealthAppStandIn.installed(mApp);
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        // Exercise type 3 is the value later checked on the synced record.
        band.startExercise(3);
        assertTrue(WristbandStandIn.idleUntil(() -> received(band, GPS_GPSON).size() == 1, 5000));
        // Idles 300 after GPS on, so the job has time before the first location is simulated.
        WristbandStandIn.idleUntil(() -> false, 300);
        for (int i = 0; i < 6; i++) {
            shadowOf(mLocations).simulateLocation(fix(i));
            // Idles between locations so each arrives as a separate, later sample.
            WristbandStandIn.idleUntil(() -> false, 1100, 100);
        }
        // Not every location has to produce a GPS data message, so three of the six are enough.
        assertTrue(received(band, GPS_DATA).size() >= 3);
        band.endExercise();
        assertTrue(WristbandStandIn.idleUntil(() -> received(band, GPS_RESULT).size() == 1, 5000));
        DataDecomposer result = DataDecomposer.newWrappingDecomposer(received(band, GPS_RESULT).get(0));
        // Skips the result's leading int to reach the distance float.
        result.readInt();
        float distance = result.readFloat();
        assertTrue("distance " + distance, distance > 20);

        // A sync from time 0 must then carry the finished exercise with the same distance, within
        // 0.01, and its track.
        health.send(HealthSyncJobTest.SHEALTH + "ACTION_REQUEST_SYNC", HealthSyncJobTest.startTime());
        Intent data = HealthSyncJobTest.await(health, "ACTION_DATA_SEND", 1);
        SExercise exercise = (SExercise) data.getParcelableArrayExtra("EXTRA_EXERCISE_RESULT")[0];
        assertEquals(3, exercise.type);
        assertEquals(distance, exercise.distance, 0.01);
        SLocation[] track = exercise.location;
        assertTrue(track.length >= 3);
        assertEquals(127.0, track[0].longitude, 1e-9);
        // The track keeps the order of the locations: latitude grows with each one, so the last
        // point lies north of the first.
        assertTrue(track[track.length - 1].latitude > track[0].latitude);
    }

    /** The altitude look-up EngineGPS starts with a barometer, in a region with a pressure service. */
    @Test
    public void theAltitudeLookUpTurnsTheReportedSeaLevelPressureIntoAnAltitude() throws Exception {
        // try-with-resources closes the server, and the finally clears both properties even when
        // an assertion fails.
        try (AltitudeServer server = new AltitudeServer()) {
            System.setProperty("wms.altitude.weathernews.url", server.url());
            System.setProperty("wms.altitude.accuweather.url", server.url());
            server.seaLevelPressure = 1020;
            // Both pressure services point at the same server, so each must give the same
            // altitude.
            for (int service : new int[] {LocationMonitor.PSERVICE_WEATHERNEWS, LocationMonitor.PSERVICE_ACCUWEATHER}) {
                // A one-element array lets the callback lambda store the result; 0 means no answer
                // has come yet.
                float[] altitude = {0};
                new AltitudeTask(a -> altitude[0] = a).execute(service, 37.5, 127.0, 900f);
                assertTrue(WristbandStandIn.idleUntil(() -> altitude[0] != 0, 5000));
                // With a sea level pressure of 1020 and a local pressure of 900, getAltitude gives
                // about 1043 m; the task's value must match it within 0.01.
                assertEquals(SensorManager.getAltitude(1020f, 900f), altitude[0], 0.01f);
            }
        } finally {
            System.clearProperty("wms.altitude.weathernews.url");
            System.clearProperty("wms.altitude.accuweather.url");
        }
    }

    @Test
    public void theBandsGpsRequestIsRefusedWhenTheBatteryRunsLowOrGpsIsOff() {
        AppHost.connected(mApp);
        WristbandStandIn band = WristbandStandIn.current();
        battery(4); // after the service started
        band.startExercise(3);
        // At 4 percent the job refuses GPS and answers with a single GPS off message.
        assertTrue(WristbandStandIn.idleUntil(() -> received(band, GPS_GPSOFF).size() == 1, 5000));

        battery(80);
        // The battery is fine again but the GPS provider is off, which must give a second refusal
        // and never a GPS on.
        shadowOf(mLocations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        band.startExercise(4);
        assertTrue(WristbandStandIn.idleUntil(() -> received(band, GPS_GPSOFF).size() == 2, 5000));
        assertTrue(received(band, GPS_GPSON).isEmpty());
    }
}
