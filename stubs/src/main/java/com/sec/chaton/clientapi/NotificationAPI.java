/*
 * Stand-in for com.sec.chaton.clientapi.NotificationAPI, the notification client API of a vendor
 * messenger app. Without that app on the device every call reports it unavailable, which the
 * callers already catch; with it (stubs.ChatAppStandIn) a client registers its data scheme for the
 * app's push broadcasts and reads a pushed message's details.
 */
package com.sec.chaton.clientapi;

import android.content.Context;
import android.database.Cursor;

import com.sec.chaton.clientapi.exception.NotActivatedClientAPIException;
import com.sec.chaton.clientapi.exception.NotAvailableClientAPIException;

import stubs.ChatAppStandIn;

public final class NotificationAPI {

    private NotificationAPI() {
    }

    static NotAvailableClientAPIException unavailable() {
        return new NotAvailableClientAPIException("the messenger app is not installed");
    }

    private static void available(Context context) throws NotAvailableClientAPIException {
        if (!ChatAppStandIn.installed(context)) {
            throw unavailable();
        }
    }

    public static void register(Context context, String dataScheme, String key)
            throws NotAvailableClientAPIException {
        available(context);
        ChatAppStandIn.register(dataScheme, true);
    }

    public static void deregister(Context context, String dataScheme)
            throws NotAvailableClientAPIException {
        available(context);
        ChatAppStandIn.register(dataScheme, false);
    }

    public static Cursor getNotiInfo(Context context, String inboxNo, long messageId)
            throws NotActivatedClientAPIException, NotAvailableClientAPIException {
        available(context);
        return ChatAppStandIn.info(inboxNo, messageId);
    }

    public static void reqFullMessage(Context context, long requestId, String senderId,
            String inboxNo, long messageId)
            throws NotActivatedClientAPIException, NotAvailableClientAPIException {
        throw unavailable();
    }
}
