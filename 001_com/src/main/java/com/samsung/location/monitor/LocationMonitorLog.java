/*
 * Writes log lines to the Android log with a version prefix. When a log.conf marker exists under
 * the LocationMonitor folder on external storage, it also appends them to log.txt in the same
 * folder. checkDebugMode must be called to pick up the marker, because file logging is off until
 * then. resultLog flattens a result and the monitor settings into one comma-separated line.
 */
package com.samsung.location.monitor;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

public class LocationMonitorLog {
    final private String TAG = "LocationMonitor";

    final private String VERSION = "[v1.62]";

    /**
     * File logging stays off until checkDebugMode sees the marker file.
     */
    private boolean mDebugMode = false;

    /**
     * The lock is per instance, so it serializes file writes from one logger but not across
     * instances.
     */
    final private Object sLock = new Object();

    final private String LOG_FILE;

    final private int mHashCode;

    /**
     * The hash code identifies the owning monitor in result lines, next to the callback's hash.
     */
    public LocationMonitorLog(int hashCode) {
        LOG_FILE = Environment.getExternalStorageDirectory().getPath()
                + File.separator
                + "LocationMonitor"
                + File.separator + "log.txt";
        mHashCode = hashCode;
    }

    /* File logging is enabled only while log.conf exists */
    public void checkDebugMode() {
        File fp = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator
                + "LocationMonitor"
                + File.separator + "log.conf");
        // Deleting or creating the marker takes effect only on the next call here.
        mDebugMode = fp.exists();
    }

    public void generalLog(String log) {
        log = VERSION + log;
        Log.i(TAG, log);
        writeFileLog(log);
    }

    public void resultLog(LocationMonitorResult result, int hashCode, int type, int pType,
            boolean wc, boolean baro, boolean pedo, int altiResult, String additional,
            float averageIncline, float averageDecline) {
        StringBuffer sb = new StringBuffer();

        // The field order here is the column order of the log line. The additional string must
        // carry its own leading comma.
        sb.append(VERSION).append("[").append(mHashCode).append(",").append(hashCode).append("],")
                .append(result.location.getTime()).append(",");
        sb.append(result.location.getProvider()).append(",").append(result.totalDistance)
                .append(",").append(result.inclineDistance).append(",");
        sb.append(result.declineDistance).append(",").append(result.flatDistance).append(",")
                .append(result.inclineTime).append(",");
        sb.append(result.declineTime).append(",").append(result.flatTime).append(",")
                .append(result.standStillTime).append(",");
        sb.append(result.location.getAltitude()).append(",").append(result.maxAltitude).append(",")
                .append(result.minAltitude).append(",");
        sb.append(result.location.getSpeed()).append(",").append(result.maxSpeed).append(",")
                .append(result.averageSpeed).append(",");
        sb.append(result.pace).append(",").append(result.maxPace).append(",")
                .append(result.averagePace).append(",");
        sb.append(result.consumedCalorie).append(",").append(result.stepCount).append(",type")
                .append(type).append(",pType");
        sb.append(pType).append(",").append(wc).append(",").append(baro).append(",").append(pedo)
                .append(",").append(altiResult);
        sb.append(additional).append(",").append(averageIncline).append(",")
                .append(averageDecline);
        String log = sb.toString();
        Log.i(TAG, log);
        writeFileLog(log);
    }

    private void writeFileLog(String log) {
        if (mDebugMode == false) {
            return;
        }

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. The prefix is year, month and day, then a
        // dash, then hour, minute and second, all zero-padded.
        String strTime = String.format("[%04d%02d%02d-%02d%02d%02d] ",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));

        synchronized (sLock) {
            PrintStream ps = null;

            File file = new File(LOG_FILE);
            try {
                // The file is opened in append mode for each line and closed in finally. A failed
                // write, such as a missing folder, is only logged as a warning.
                ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(file, true)),
                        false, "utf-8");

                ps.println(strTime + log);
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }
    }
}
