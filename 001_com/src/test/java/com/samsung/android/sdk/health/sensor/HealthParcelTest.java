/*
 * Puts parcelable arrays into intents under the action and extra names the health broadcast uses,
 * runs each intent through a Parcel with throughParcel, and compares every field of the copy with
 * what went in. Every field gets a distinct value, so a field written and read back in a different
 * order, or one left out, fails an assertion.
 */
package com.samsung.android.sdk.health.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import com.samsung.android.wms.service.health.structure.DashboardUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Health data survives the parcel of the broadcast that hands it to the health apps. */
@RunWith(RobolectricTestRunner.class)
public class HealthParcelTest {

    private static Intent throughParcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read from the end of what was
        // written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unparcelled on first access with this loader, so the health classes in them
        // can be found.
        copy.setExtrasClassLoader(HealthParcelTest.class.getClassLoader());
        return copy;
    }

    @Test
    public void exerciseKeepsItsGpsTrackAndTheExtraOfTheLastPoint() {
        SExercise exercise = new SExercise();
        exercise.location = new SLocation[2];
        for (int i = 0; i < 2; i++) {
            exercise.location[i] = new SLocation();
            // Every field differs between the two points, so a point read into the wrong slot
            // shows: point 1 gives time 1000, speed 3.5, altitude 11, latitude 38.5 and longitude
            // 128.
            exercise.location[i].time = 1000L * i;
            exercise.location[i].speed = 2.5f + i;
            exercise.location[i].altitude = 10.0 + i;
            exercise.location[i].latitude = 37.5 + i;
            exercise.location[i].longitude = 127.0 + i;
        }
        // Only the last point gets an extra; the null check on point 0 shows that a missing extra
        // stays null rather than turning into an empty one.
        exercise.location[1].extra = new SExtra();
        exercise.location[1].extra.inclineDistance = 12.5f;

        Intent intent = new Intent("com.samsung.android.shealth.ACTION_DATA_SEND");
        intent.putExtra("EXTRA_EXERCISE_RESULT", new SExercise[] { exercise });
        SExercise copy = (SExercise) throughParcel(intent).getParcelableArrayExtra("EXTRA_EXERCISE_RESULT")[0];

        assertEquals(2, copy.location.length);
        assertEquals(1000L, copy.location[1].time);
        assertEquals(3.5f, copy.location[1].speed, 0f);
        assertEquals(11.0, copy.location[1].altitude, 0);
        assertEquals(38.5, copy.location[1].latitude, 0);
        assertEquals(128.0, copy.location[1].longitude, 0);
        assertNull(copy.location[0].extra);
        assertEquals(12.5f, copy.location[1].extra.inclineDistance, 0f);
    }

    @Test
    public void dashboardProfileKeepsEveryField() {
        Intent intent = new Intent("com.samsung.android.litehealth.DASHBOARD_ACTION_DATA_SEND");
        intent.putExtra("EXTRA_LITE_USERPROFILE", new DashboardUserProfile[] {
                new DashboardUserProfile(1000L, 30, 175.5f, 70.25f, 1, 2, 3, 4, 5000L, 6) });
        DashboardUserProfile p = (DashboardUserProfile) throughParcel(intent)
                .getParcelableArrayExtra("EXTRA_LITE_USERPROFILE")[0];

        assertEquals(1000L, p.getTimeStamp());
        assertEquals(30, p.getAge());
        assertEquals(175.5f, p.getHeight(), 0f);
        assertEquals(70.25f, p.getWeight(), 0f);
        assertEquals(1, p.getGender());
        assertEquals(2, p.getWeightUnit());
        assertEquals(3, p.getHeightUnit());
        assertEquals(4, p.getActivityClass());
        assertEquals(5000L, p.getBirthday());
        assertEquals(6, p.getDistanceUnit());
    }
}
