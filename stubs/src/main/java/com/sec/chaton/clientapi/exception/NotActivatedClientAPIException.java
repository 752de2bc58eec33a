/*
 * Stand-in for com.sec.chaton.clientapi.exception.NotActivatedClientAPIException, thrown by the
 * messenger app's client API when the app's account is not activated.
 */
package com.sec.chaton.clientapi.exception;

public class NotActivatedClientAPIException extends Exception {
}
