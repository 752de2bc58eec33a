/*
 * Stand-in for the vendor chat app (package com.sec.chaton) behind its client API
 * (com.sec.chaton.clientapi, also in stubs/): a run installs it, the manager app registers its data
 * scheme through NotificationAPI.register, and each message the chat app receives is kept for
 * NotificationAPI.getNotiInfo and announced to every registered scheme with the push broadcast
 * (com.sec.chaton.chat.PUSH_RECEIVED: message_id, inbox_no, sender_id).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ChatAppStandIn {
    public static final String PACKAGE = "com.sec.chaton";
    private static final String[] COLUMNS = {"message_id", "inbox_no", "sender_name", "message", "chatroom_title",
        "participant_count", "received_time", "is_enable_noti"};
    private static final List<Object[]> sMessages = new ArrayList<Object[]>();
    private static final Set<String> sRegistered = new LinkedHashSet<String>();

    private ChatAppStandIn() {
    }

    /** Installs the chat app at this version, with no messages and no client registered yet. */
    public static void install(Application app, int versionCode) {
        sMessages.clear();
        sRegistered.clear();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void register(String dataScheme, boolean on) {
        if (on) {
            sRegistered.add(dataScheme);
        } else {
            sRegistered.remove(dataScheme);
        }
    }

    /** A message the chat app receives in a room; returns its id. */
    public static long receive(Context context, String inboxNo, String senderId, String senderName, String message,
            String roomTitle, long time) {
        long id = sMessages.size() + 1;
        sMessages.add(new Object[] {id, inboxNo, senderName, message, roomTitle, "2", time, "Y"});
        for (String scheme : sRegistered) {
            context.sendBroadcast(new Intent("com.sec.chaton.chat.PUSH_RECEIVED", Uri.parse(scheme + ":push"))
                    .putExtra("message_id", id).putExtra("inbox_no", inboxNo).putExtra("sender_id", senderId));
        }
        return id;
    }

    public static Cursor info(String inboxNo, long messageId) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : sMessages) {
            if (row[0].equals(messageId) && row[1].equals(inboxNo)) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }
}
