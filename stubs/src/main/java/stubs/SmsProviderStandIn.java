/*
 * Stand-in for the phone's SMS provider (authority sms), which Robolectric lacks: the text
 * messages a run inserts (type 1 = inbox, read 0 = unread), at content://sms/, content://sms/inbox
 * and content://sms/{id}. Each change is also notified on content://mms-sms/inbox, the combined
 * inbox of texts and multimedia messages that messaging clients watch.
 */
package stubs;

import android.net.Uri;

import java.util.List;

public class SmsProviderStandIn extends TableProviderStandIn {
    public static final String AUTHORITY = "sms";
    public static final Uri INBOX = Uri.parse("content://sms/inbox");

    @Override
    protected String[] schema() {
        return new String[] {"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 1,"
                + " address TEXT, body TEXT, date INTEGER, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0,"
                + " seen INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0)"};
    }

    @Override
    protected String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String last = path.isEmpty() ? "" : path.get(path.size() - 1);
        return last.equals("inbox") ? new String[] {"sms", "type = 1"}
                : last.matches("-?\\d+") ? new String[] {"sms", "_id = ?", last} : new String[] {"sms", null};
    }

    @Override
    protected Uri[] alsoNotified() {
        return new Uri[] {Uri.parse("content://mms-sms/inbox")};
    }
}
