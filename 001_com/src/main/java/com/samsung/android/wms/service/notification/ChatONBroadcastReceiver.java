/*
 * Listens for the ChatON registered and deregistered broadcasts and calls ChatONAdapter's static
 * registerChatOnAPI or deregisterChatOnAPI, so registration can be refreshed without an adapter
 * instance.
 */
package com.samsung.android.wms.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.wms.util.Logger;

public class ChatONBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "[WINGTIP_NOTI]" + ChatONAdapter.class.getSimpleName();
    private final static String ACTION_CHATON_REGISTERED = "com.sec.chaton.ACTION_REGISTERED";
    private final static String ACTION_CHATON_DEREGISTERED = "com.sec.chaton.ACTION_DEREGISTERED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent, or an intent with any other action, falls through to the branch that only
        // logs.
        if (intent != null && intent.getAction().equals(ACTION_CHATON_REGISTERED)) {
            Logger.w(TAG, "ACTION_CHATON_REGISTERED");
            ChatONAdapter.registerChatOnAPI(context);
        } else if (intent != null && intent.getAction().equals(ACTION_CHATON_DEREGISTERED)) {
            Logger.w(TAG, "ACTION_CHATON_DEREGISTERED");
            ChatONAdapter.deregisterChatOnAPI(context);
        } else {
            Logger.w(TAG, "another action");
        }
    }

}
