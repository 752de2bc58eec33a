/*
 * Stand-in for the phone's messages app (package com.android.mms) in one of its roles: another app
 * that tells it a message was read (com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM
 * with NOTIFICATION_PACKAGE_NAME com.android.mms, NOTIFICATION_ITEM_URI content://sms and the
 * message ids in NOTIFICATION_ITEM_ID) gets the message rows marked read and seen in the SMS
 * provider.
 */
package stubs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

public final class MessagesAppStandIn extends BroadcastReceiver {
    private MessagesAppStandIn() {
    }

    /** The messages app installed: it listens for read notices. */
    public static void install(Application app) {
        app.registerReceiver(new MessagesAppStandIn(), new IntentFilter("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM"),
                Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int[] ids = intent.getIntArrayExtra("NOTIFICATION_ITEM_ID");
        if (!"com.android.mms".equals(intent.getStringExtra("NOTIFICATION_PACKAGE_NAME"))
                || !"content://sms".equals(intent.getStringExtra("NOTIFICATION_ITEM_URI")) || ids == null) {
            return;
        }
        ContentValues read = new ContentValues();
        read.put("read", 1);
        read.put("seen", 1);
        for (int id : ids) {
            context.getContentResolver().update(Uri.parse("content://sms/" + id), read, null, null);
        }
    }
}
