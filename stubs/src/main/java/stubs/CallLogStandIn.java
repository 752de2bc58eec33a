/*
 * Stand-in for the phone's call log provider (authority call_log, CallLog.Calls.CONTENT_URI =
 * content://call_log/calls), which Robolectric lacks: the calls a run logs, as the phone app logs
 * them (type 3 = missed, is_read 0 = not seen yet).
 */
package stubs;

public class CallLogStandIn extends TableProviderStandIn {
    public static final String AUTHORITY = "call_log";

    @Override
    protected String[] schema() {
        return new String[] {"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
                + " duration INTEGER DEFAULT 0, date INTEGER, is_read INTEGER DEFAULT 0, new INTEGER DEFAULT 1)"};
    }
}
