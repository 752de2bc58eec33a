/*
 * Stand-in for the e-mail app's provider (authority com.android.email.provider), absent here: the
 * mail a run delivers, in the tables and columns the manager app reads (message, attachment,
 * body, account, hostauth, policies), at content://com.android.email.provider/{table}[/{id}].
 */
package stubs;

import android.net.Uri;

public class EmailProviderStandIn extends TableProviderStandIn {
    public static final String AUTHORITY = "com.android.email.provider";

    public static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, displayName TEXT, subject TEXT, snippet TEXT,"
                    + " accountKey INTEGER, timeStamp INTEGER, flagAttachment INTEGER DEFAULT 0, fromList TEXT,"
                    + " flagRead INTEGER DEFAULT 0)",
            "CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageKey INTEGER)",
            "CREATE TABLE body (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageKey INTEGER, htmlContent TEXT)",
            "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, hostAuthKeyRecv INTEGER, emailAddress TEXT)",
            "CREATE TABLE hostauth (_id INTEGER PRIMARY KEY AUTOINCREMENT, protocol TEXT)",
            "CREATE TABLE policies (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER, name TEXT, value INTEGER)"};
    }
}
