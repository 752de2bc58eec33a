/*
 * Stand-in for com.sec.chaton.clientapi.NotificationAPI, the notification client API of a vendor
 * messenger app. That app is not on this device, so every call reports it unavailable, which the
 * callers already catch.
 */
package com.sec.chaton.clientapi;

import android.content.Context;
import android.database.Cursor;

import com.sec.chaton.clientapi.exception.NotActivatedClientAPIException;
import com.sec.chaton.clientapi.exception.NotAvailableClientAPIException;

public final class NotificationAPI {

    private NotificationAPI() {
    }

    static NotAvailableClientAPIException unavailable() {
        return new NotAvailableClientAPIException("the messenger app is not installed");
    }

    public static void register(Context context, String dataScheme, String key)
            throws NotAvailableClientAPIException {
        throw unavailable();
    }

    public static void deregister(Context context, String dataScheme)
            throws NotAvailableClientAPIException {
        throw unavailable();
    }

    public static Cursor getNotiInfo(Context context, String inboxNo, long messageId)
            throws NotActivatedClientAPIException, NotAvailableClientAPIException {
        throw unavailable();
    }

    public static void reqFullMessage(Context context, long requestId, String senderId,
            String inboxNo, long messageId)
            throws NotActivatedClientAPIException, NotAvailableClientAPIException {
        throw unavailable();
    }
}
