/*
 * Stand-in for the clock app's alarm provider (authority com.samsung.sec.android.clockpackage),
 * absent here: the alarms a run sets, at content://com.samsung.sec.android.clockpackage/alarm. The
 * manager app reads the columns by position (0 _id, 1 active with 2 meaning snoozed, 3 alerttime,
 * 4 alarmtime, 7-10 the snooze fields, 20 name); the columns between them, which nothing reads,
 * only keep those positions.
 */
package stubs;

import android.net.Uri;

public class AlarmProviderStandIn extends TableProviderStandIn {
    public static final String AUTHORITY = "com.samsung.sec.android.clockpackage";
    public static final Uri ALARMS = Uri.parse("content://" + AUTHORITY + "/alarm");

    @Override
    protected String[] schema() {
        StringBuilder unread = new StringBuilder();
        for (int i = 11; i < 20; i++) {
            unread.append(" unused").append(i).append(" INTEGER,");
        }
        return new String[] {"CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER DEFAULT 1,"
                + " unused2 INTEGER, alerttime INTEGER, alarmtime INTEGER, unused5 INTEGER, unused6 INTEGER,"
                + " snzactive INTEGER DEFAULT 0, snzduration INTEGER DEFAULT 5, snzrepeat INTEGER DEFAULT 3,"
                + " snzcount INTEGER DEFAULT 0," + unread + " name TEXT)"};
    }
}
