/*
 * Stand-in for com.sec.chaton.clientapi.exception.NotAvailableClientAPIException, thrown by the
 * messenger app's client API when that app cannot serve it.
 */
package com.sec.chaton.clientapi.exception;

public class NotAvailableClientAPIException extends Exception {

    public NotAvailableClientAPIException(String message) {
        super(message);
    }
}
