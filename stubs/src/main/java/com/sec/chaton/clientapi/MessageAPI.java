/*
 * Stand-in for com.sec.chaton.clientapi.MessageAPI, the chat-room client API of a vendor messenger
 * app. That app is not on this device, so the call reports it unavailable, which the caller
 * already catches.
 */
package com.sec.chaton.clientapi;

import android.content.Context;
import android.content.Intent;

import com.sec.chaton.clientapi.exception.NotAvailableClientAPIException;

public final class MessageAPI {

    private MessageAPI() {
    }

    public static Intent buildChatRoomWithInboxNo(Context context, String inboxNo)
            throws NotAvailableClientAPIException {
        throw NotificationAPI.unavailable();
    }
}
