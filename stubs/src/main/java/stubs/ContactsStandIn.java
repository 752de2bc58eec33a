/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks, for the one lookup the manager app makes: PhoneLookup.CONTENT_FILTER_URI/{number} gives
 * display_name and _id of the contacts a run inserts (content://com.android.contacts/contacts with
 * display_name and number) whose number is that number. Each change is also notified on the
 * phone numbers' data URI (ContactsContract.CommonDataKinds.Phone.CONTENT_URI), which a contact's
 * number belongs to.
 */
package stubs;

import android.net.Uri;

import java.util.List;

public class ContactsStandIn extends TableProviderStandIn {
    public static final String AUTHORITY = "com.android.contacts";
    public static final Uri CONTACTS = Uri.parse("content://" + AUTHORITY + "/contacts");

    @Override
    protected String[] schema() {
        return new String[] {"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, number TEXT)"};
    }

    @Override
    protected String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.get(0).equals("phone_lookup") ? new String[] {"contacts", "number = ?", path.get(1)} : super.target(uri);
    }

    @Override
    protected Uri[] alsoNotified() {
        return new Uri[] {Uri.parse("content://" + AUTHORITY + "/data/phones")};
    }
}
