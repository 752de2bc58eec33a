/*
 * Wraps android.util.Log so that calls with a null message are dropped, and adds helpers that turn
 * stack traces and byte arrays into strings. A bounded history of LogEntry objects lives in sLogs,
 * and only LogHandler changes it, on the main looper, in response to add and clear messages. add
 * and clear do nothing while sHandler is null, and copyLogs returns a snapshot list. p logs at
 * verbose level, the same as v.
 */
package com.samsung.android.wms.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.wms.service.communication.WingtipApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/*
 * Logger with capabilities to keep logging history.
 */
public final class Logger {

    private static final int MSG_ID_ADD_ENTRY = 1;
    private static final int MSG_ID_CLEAR = 2;

    private static final boolean LOGGING_ENABLED = false;

    private static final int MAX_BYTES_LENGTH_TO_LOG = 256;

    private static final boolean PRIVATE_INFO_ENABLED = true;

    /**
     * Every change to sLogs goes through this handler, so adds and clears are applied one at a
     * time on a single looper.
     */
    private static Handler sHandler;
    private static List<LogEntry> sLogs = new ArrayList<LogEntry>();
    /**
     * Upper bound on the history; when an add makes the size 2049, the oldest entry at index 0 is
     * dropped.
     */
    private static int sMaxLogging = 2048;

    private Logger() {
    }

    public static void init() {
        if (!LOGGING_ENABLED) {
            return;
        }
    }

    /**
     * The entry is appended later, when the handler runs, so a copyLogs call made right after may
     * not include it yet.
     */
    private static void add(LogEntry entry) {
        if (sHandler != null) {
            sHandler.obtainMessage(MSG_ID_ADD_ENTRY, entry).sendToTarget();
        }
    }

    /**
     * A null message is dropped silently; the tag is passed on unchanged.
     */
    public static void i(String tag, String msg) {
        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (msg != null) {
            Log.i(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (msg != null) {
            Log.d(tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        if (msg != null) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (msg != null) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * Print items private for Logger output
     */
    public static void p(String tag, String msg) {
        if (msg != null) {
        	Log.v(tag, msg);
        }
    	
    }

    public static void p(String tag, String msg, Throwable tr) {
        if (msg != null) {
        	Log.v(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (msg != null) {
            Log.w(tag, msg);
        }
    }

    /**
     * tr must be non-null; if its getMessage() is null, the three-argument overload logs nothing.
     */
    public static void w(String tag, Throwable tr) {
        w(tag, tr.getMessage(), tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (msg != null) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (msg != null) {
            Log.e(tag, msg);
        }
    }

    /**
     * tr must be non-null; a throwable with no message produces no output.
     */
    public static void e(String tag, Throwable tr) {
        e(tag, tr.getMessage(), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (msg != null) {
            Log.e(tag, msg, tr);
        }
    }

    public static List<LogEntry> copyLogs() {
        // Returns a new list, so callers can change it without touching the history; the LogEntry
        // objects themselves are shared.
        return new ArrayList<LogEntry>(sLogs);
    }

    public static void clear() {
        if (sHandler != null) {
            sHandler.sendEmptyMessage(MSG_ID_CLEAR);
        }
    }

    /**
     * Converts stacktrace to string
     * 
     * @param ex
     *            throwable
     * @return stack traces of the throwable and its causes
     */
    public static String stackTraceToString(Throwable ex) {
        Throwable current = ex;
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        // Each cause is printed again on its own, so for A caused by B the output is A's trace,
        // which already has B's "Caused by" section, followed by B's trace.
        while (current != null) {
            current.printStackTrace(printWriter);
            current = current.getCause();
        }
        String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }

    public static String dataToString(String tag, byte[] data) {

        // At most 256 bytes are shown; a 300-byte array prints only its first 256 values. data
        // must be non-null.
        final int length = Math.min(data.length, MAX_BYTES_LENGTH_TO_LOG);

        // Sized for about four characters per byte plus room for the tag.
        StringBuilder buffer = new StringBuilder(length * 4 + 128);

        if (tag != null) {
            buffer.append(tag);
        }

        int i;

        buffer.append(" { ");
        for (i = 0; i < length; i++) {
            // Bytes print as signed decimals, so 0xFF shows as -1; every value is followed by ",
            // ", so {1, 2} with tag "t" gives "t { 1, 2,  }".
            buffer.append(String.format("%d", data[i])).append(", ");
        }
        buffer.append(" }");

        return buffer.toString();
    }

    public static String dataToString(String tag, WingtipApp app, byte[] data) {

        final int length = Math.min(data.length, MAX_BYTES_LENGTH_TO_LOG);

        StringBuilder buffer = new StringBuilder(length * 4 + 128);

        if (tag != null) {
            buffer.append(tag);
        }

        int i;

        // The app's name follows the tag directly, with no separator.
        buffer.append(app.name());
        buffer.append(" { ");
        for (i = 0; i < length; i++) {
            buffer.append(String.format("%d", data[i])).append(", ");
        }
        buffer.append(" }");

        return buffer.toString();
    }

    public static String dataToString(String tag, byte[] data, int length) {

        // Uses the caller's length instead of data.length, so length must not exceed data.length
        // unless it is above 256; zero or a negative length gives "{  }".
        final int resultLength = Math.min(length, MAX_BYTES_LENGTH_TO_LOG);

        StringBuilder buffer = new StringBuilder(resultLength * 4 + 128);

        if (tag != null) {
            buffer.append(tag);
        }

        int i;

        buffer.append(" { ");
        for (i = 0; i < resultLength; i++) {
            // Appending a byte adds its signed decimal value, the same text as the format call in
            // the other overloads.
            buffer.append(data[i]).append(", ");
        }
        buffer.append(" }");

        return buffer.toString();
    }

    /**
     * Fixed record of one log call; the timestamp is taken when the entry is constructed.
     */
    public static class LogEntry {

        private final long mTimestamp;
        private final String mTag;
        private final int mLevel;
        private final String mText;

        private final Throwable mThrowable;

        public LogEntry(String tag, int level, String text) {
            this(tag, level, text, null);
        }

        public LogEntry(String tag, int level, String text, Throwable throwable) {
            this.mTimestamp = System.currentTimeMillis();
            this.mTag = tag;
            this.mLevel = level;
            this.mText = text;
            this.mThrowable = throwable;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public String getTag() {
            return mTag;
        }

        public int getLevel() {
            return mLevel;
        }

        public String getText() {
            return mText;
        }

        public Throwable getThrowable() {
            return mThrowable;
        }
    }

    private static class LogHandler extends Handler {

        public LogHandler() {
            // Bound to the main looper, so every change to the history happens on the main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_ADD_ENTRY:
                    // Messages whose obj is not a LogEntry are ignored.
                    if (msg.obj instanceof LogEntry) {
                        LogEntry logEntry = (LogEntry) msg.obj;
                        sLogs.add(logEntry);
                        if (sLogs.size() > sMaxLogging) {
                            sLogs.remove(0);
                        }
                    }
                    break;
                case MSG_ID_CLEAR:
                    sLogs.clear();
                    break;
                default:
            }
        }
    }
}
